package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers of the screens written in the second naming style. Where the common helper
 * {@link com.priravan.common.util.StringUtils} already does the work, the call is passed on.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** With trim set, a string of only whitespace counts as empty too. */
    public static boolean isEmpty(String str, boolean trim) {
        return str == null || (trim ? str.trim().length() == 0 : str.length() == 0);
    }

    public static boolean hasText(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    /** Blank is null or whitespace only; with trim unset only null and "" count. */
    public static boolean isBlank(String str, boolean trim) {
        return isEmpty(str, trim);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** Never null: null comes back as "". */
    public static CharSequence safeString(CharSequence str) {
        return str == null ? "" : str;
    }

    /** Null-safe compare; null sorts before any string. */
    public static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    public static int toInt(String str) {
        return com.priravan.common.util.StringUtils.parseInt(str, 0);
    }

    public static int parseInt(String str, int defValue) {
        return com.priravan.common.util.StringUtils.parseInt(str, defValue);
    }

    public static long toLong(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String encode(String str, String key) {
        return com.priravan.common.util.StringUtils.encode(str, key);
    }

    public static char[] bytesToChars(byte[] data) {
        return com.priravan.common.util.StringUtils.getUtf8Chars(data);
    }

    public static String truncate(String str, int maxLength, boolean ellipsis) {
        return com.priravan.common.util.StringUtils.substring(str, maxLength, ellipsis);
    }

    /** Text that carries HTML markup is shown rendered; other text as it is. */
    public static CharSequence formatText(CharSequence text) {
        if (text == null) {
            return "";
        }
        String str = text.toString();
        if (str.indexOf('<') >= 0 && str.indexOf('>') > str.indexOf('<')) {
            return com.priravan.common.util.StringUtils.getHighLightTextByHtml(str);
        }
        return text;
    }

    public static CharSequence toDisplayText(String text) {
        return formatText(text);
    }

    /** The text, rendered from html when html carries markup. */
    public static CharSequence format(CharSequence text, String html) {
        return html == null ? safeString(text) : formatText(html);
    }

    public static CharSequence formatTitle(CharSequence text, String html) {
        return format(text, html);
    }

    public static SpannableStringBuilder highlightRange(String text, int color, int start, int end) {
        return com.priravan.common.util.StringUtils.getHighLightText(text, color, start, end);
    }

    /** The session state's name for highlightRange. */
    public static SpannableStringBuilder colorSpan(String text, int color, int start, int end) {
        return highlightRange(text, color, start, end);
    }

    public static SpannableStringBuilder applyColorSpan(String text, int color, int start, int end) {
        return com.priravan.common.util.StringUtils.getHighLightText(text, color, start, end);
    }

    public static void linkifyText(TextView textView, int color, String text, String[] keys,
            View.OnClickListener[] listeners) {
        com.priravan.common.util.StringUtils.setTextHighLightWithClick(textView, color, text, keys, listeners);
    }

    /** Passwords take printable ASCII only: whitespace, control and non-ASCII characters are refused. */
    public static boolean isForbiddenChar(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0x21 || c > 0x7e) {
                return true;
            }
        }
        return false;
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }
}
