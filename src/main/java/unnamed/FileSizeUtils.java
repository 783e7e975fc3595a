package unnamed;

import com.priravan.market.util.StringFormatUtils;

/** A size in bytes as the user reads it (KB, MB, GB). */
public class FileSizeUtils {

    public static String format(long size) {
        return StringFormatUtils.formatFileSize(size);
    }
}
