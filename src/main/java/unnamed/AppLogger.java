package unnamed;

import com.priravan.market.util.LogUtilsLocal;

/**
 * Other name of com.priravan.market.util.LogUtilsLocal used by the renamed copies: every call goes
 * to the local file log there.
 */
public class AppLogger {

    public static void log(Object msg) {
        LogUtilsLocal.log2File(String.valueOf(msg));
    }

    public static void log(Throwable e) {
        LogUtilsLocal.log2File(e);
    }

    public static void debug(String msg) {
        LogUtilsLocal.log2File(msg);
    }

    public static void info(String msg) {
        LogUtilsLocal.log2File(msg);
    }

    public static void warn(String msg) {
        LogUtilsLocal.log2File(msg);
    }

    public static void e(String msg) {
        LogUtilsLocal.log2File(msg);
    }

    public static void error(Throwable e) {
        LogUtilsLocal.log2File(e);
    }

    public static void logError(Throwable e) {
        LogUtilsLocal.log2File(e);
    }
}
