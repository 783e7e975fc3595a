/*
 * Strips trailing characters found in a given set, scanning back for the first character outside
 * it.
 */
package unnamed;

public class TrimUtil {

    /**
     * 去除尾部指定字符
     */
    public static String trimTrailing(String text, char[] trims) {
        int endIndex = -1;
        for (int i = text.length() - 1; i >= 0; --i) {
            char c = text.charAt(i);
            if (!containsChar(c, trims)) {
                endIndex = i + 1;
                break;
            }
        }
        // endIndex stays -1 when every character is in the set or text is empty: "ab.." with {'.'}
        // gives "ab", ".." gives "".
        return endIndex > 0 ? text.substring(0, endIndex) : "";
    }

    private static boolean containsChar(char c, char[] items) {
        for (char item : items) {
            if (c == item) {
                return true;
            }
        }
        return false;
    }
}
