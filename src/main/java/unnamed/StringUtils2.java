/*
 * Gives StringUtils helpers further names: most methods here pass their arguments unchanged to an
 * inherited StringUtils method and return its result, with highlightText and highlight both
 * calling getHighLightText. Only toColorString and copyToClipboard do work of their own.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;

import com.priravan.common.util.StringUtils;

import java.util.List;

/**
 * Other name of {@link StringUtils}; isEmpty is inherited, the renamed members delegate.
 */
public class StringUtils2 extends StringUtils {

    public static String orDefault(String str, String defValue) {
        return getUrlEncodedString(str, defValue);
    }

    public static int toInt(String str) {
        return parseInt(str);
    }

    public static List<Integer> findMatchIndices(String text, String target) {
        return countIndex(text, target);
    }

    public static boolean matches(String text, String wildcard, boolean ignoreCase) {
        return matchByWildcard(text, wildcard, ignoreCase);
    }

    public static SpannableStringBuilder highlightText(CharSequence text, int color, int start, int end) {
        return getHighLightText(text, color, start, end);
    }

    public static SpannableStringBuilder highlight(CharSequence text, int color, int start, int end) {
        return getHighLightText(text, color, start, end);
    }

    /** The color as "#RRGGBB". */
    public static String toColorString(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads with zeros, so 0xFF0000FF
        // gives "#0000FF".
        return String.format("#%06X", color & 0xFFFFFF);
    }

    public static void copyToClipboard(Context context, String text) {
        // The service can come back null, and then nothing is copied; the clip is plain text with
        // no label.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
