package unnamed;

import com.priravan.common.util.MD5;

/**
 * Names of cache files.
 */
public class FileNameUtil {

    private FileNameUtil() {
    }

    /**
     * The MD5 hex of the url's UTF-8 bytes: a name of fixed length and without path characters.
     */
    public static String toBaseName(String url) {
        return MD5.encodeToString(url.getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }
}
