package unnamed;

import android.text.SpannableStringBuilder;

/**
 * Other name of {@link com.priravan.common.util.StringUtils#getHighLightText}: text with one coloured range.
 */
public class SpanUtils {

    public static SpannableStringBuilder colorText(String text, int color, int start, int end) {
        return com.priravan.common.util.StringUtils.getHighLightText(text, color, start, end);
    }

    /** The text as one line: line breaks become spaces. */
    public static CharSequence normalizeText(CharSequence text) {
        return text == null ? "" : text.toString().replace('\n', ' ');
    }
}
