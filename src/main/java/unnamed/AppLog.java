/*
 * Passes messages and throwables to LogUtilsLocal's file writers; only logDebug goes through
 * log2FileWhenSplash, and getStackTrace returns text without logging anything.
 */
package unnamed;

import com.priravan.market.util.LogUtilsLocal;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Other name of com.priravan.market.util.LogUtilsLocal used by the renamed copies: every call goes
 * to the local file log there.
 */
public class AppLog {

    /**
     * String.valueOf turns a null msg into "null" rather than failing.
     */
    public static void log(Object msg) {
        LogUtilsLocal.log2File(String.valueOf(msg));
    }

    /**
     * Throwables go to LogUtilsLocal's Throwable overload, so how the trace is written is decided
     * there.
     */
    public static void log(Throwable e) {
        LogUtilsLocal.log2File(e);
    }

    public static void debug(String msg) {
        LogUtilsLocal.log2File(msg);
    }

    public static void info(String msg) {
        LogUtilsLocal.log2File(msg);
    }

    public static void write(String msg) {
        LogUtilsLocal.log2File(msg);
    }

    public static void logDebug(String msg) {
        LogUtilsLocal.log2FileWhenSplash(msg);
    }

    public static void error(Throwable e) {
        LogUtilsLocal.log2File(e);
    }

    public static void logError(Throwable e) {
        LogUtilsLocal.log2File(e);
    }

    public static void logException(Throwable e) {
        LogUtilsLocal.log2File(e);
    }

    public static void report(Throwable e) {
        LogUtilsLocal.log2File(e);
    }

    /**
     * Prints the whole trace, causes included, into a StringWriter and returns that text; nothing
     * reaches the log.
     */
    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
