package unnamed;

import com.priravan.market.util.StringFormatUtils;

/**
 * File sizes as text for the clean-up screens; the formatting is that of
 * {@link StringFormatUtils#formatFileSize(long, boolean)}.
 */
public class SizeFormatter {

    public static String format(long size) {
        return StringFormatUtils.formatFileSize(size);
    }

    public static String formatSize(long size) {
        return StringFormatUtils.formatFileSize(size);
    }

    public static String formatSize(long size, boolean useFormatter) {
        return StringFormatUtils.formatFileSize(size, useFormatter);
    }

    /** The formatted size split into its number and its unit, e.g. {"1.5", "M"}. */
    public static String[] formatParts(long size) {
        String text = StringFormatUtils.formatFileSize(size);
        int i = text.length();
        while (i > 0 && Character.isLetter(text.charAt(i - 1))) {
            i--;
        }
        return new String[] {text.substring(0, i), text.substring(i)};
    }
}
