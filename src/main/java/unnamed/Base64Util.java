package unnamed;

/**
 * Base64 on one line (no line breaks), for UTF-8 text and for raw bytes; the text form is
 * {@link com.priravan.common.util.Base64}.
 */
public class Base64Util {

    public static String encode(String str) {
        return com.priravan.common.util.Base64.encodeToString(str);
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return com.priravan.common.util.Base64.decode(str);
    }

    /** The paging web screen's name for decode. */
    public static byte[] decodeB(String str) {
        return decode(str);
    }
}
