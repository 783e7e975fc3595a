package unnamed;

import android.content.Context;

import com.priravan.market.util.StringFormatUtils;

import org.apache.http.Header;

/**
 * Other name of {@link StringFormatUtils} (whose StringType and header helpers it inherits); the
 * members its callers use under other names pass on to the ones that do the same.
 */
public class FormatUtils extends StringFormatUtils {

    public static final String EMPTY = BLANK_STRING;
    public static final String SPACE = BOTTOM_STRING_DIVIDER;
    /** Separator around the ids in the stored list of closed pop banners. */
    public static final String ID_SEPARATOR = POPBANNER_STRING_DIVIDER;
    public static final String PLACEHOLDER = POPBANNER_STRING_DIVIDER;
    /** Separator inside a composite banner id. */
    public static final String FIELD_SEPARATOR = POPBANNER_SAME_ADD_DIVIDER;

    public static String nullToEmpty(String str) {
        return getNoneNullString(str);
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    public static String formatSize(long size, boolean useFormatter) {
        return formatFileSize(size, useFormatter);
    }

    /** A size given as text; text that is no number counts as 0. */
    public static String formatSize(String size) {
        long value = 0;
        try {
            value = Long.parseLong(size.trim());
        } catch (RuntimeException e) {
            // null or not a number
        }
        return formatFileSize(value);
    }

    public static String formatProgressSize(int size, boolean twoPointer) {
        return simpleFormatSize(size, twoPointer);
    }

    public static String formatFileSizeTrimmed(long size) {
        return formatFileTotalSize(size);
    }

    public static CharSequence formatSizeRange(Context context, long realSize, long oldSize, int color,
            boolean hasIcon) {
        return getDeltaSizeText(context, realSize, oldSize, color, hasIcon);
    }

    public static CharSequence formatSizeWithLabel(Context context, long realSize, int color, boolean hasIcon) {
        return getDeltaSizeTextForZero(context, realSize, color, hasIcon);
    }

    public static String[] split(String source, String divider) {
        return StringToArray(source, divider);
    }

    public static String join(String[] sources, String divider, int start, int end) {
        return ArrayToString(sources, divider, start, end);
    }

    public static String getFileName(Header disposition) {
        return getFileNameFromHeader(disposition);
    }

    public static StringType classify(String input) {
        return getStringType(input);
    }

    public static String maskEmail(String email) {
        return getStarLikeByEmail(email);
    }

    public static String maskString(String phoneNum, int repeat) {
        return getStarLikeByPhoneNum(phoneNum, repeat);
    }
}
