/*
 * Null-safe string checks for emptiness, digit-only input and links that end in .html with an
 * optional query.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() < 1;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 输入的流程是否是数字
     */
    public static boolean isDigits(String number) {
        // Blank input is rejected first because [0-9]* also matches an empty string; "007" passes,
        // while " 7" and "-1" fail.
        if (isBlank(number)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(number);
        return isNum.matches();
    }


    /**
     * 判断是否是后缀为.html 的链接
     */
    public static boolean isHtmlUrl(String s) {
        if (s != null && s.length() > 0) {
            // At least one character must precede html: "a.html?x=1" matches, "a.html#top" does
            // not.
            return s.matches("(?:.+).html(\\?.*)?");
        }
        return false;
    }
}
