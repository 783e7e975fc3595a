/*
 * Gives the inherited LogUtils levels more names: each static method forwards its arguments
 * unchanged to one of v, d, i, w, e or log2File, so a call under any of these names logs exactly
 * like the level it maps to.
 */
package unnamed;

import com.priravan.common.util.LogUtils;

/**
 * Other name of {@link LogUtils}; e, d, i, w, v and log2File are inherited, the other names
 * delegate to them.
 */
public class Logger extends LogUtils {

    /**
     * isDebug and isEnabled both report isDebugable, so they always agree.
     */
    public static boolean isDebug() {
        return isDebugable();
    }

    public static boolean isEnabled() {
        return isDebugable();
    }

    public static void verbose(Object... msgs) {
        v(msgs);
    }

    public static void logVerbose(Object... msgs) {
        v(msgs);
    }

    /**
     * debug, log, logDebug, print, trace and logTrace all log at the d level.
     */
    public static void debug(Object... msgs) {
        d(msgs);
    }

    public static void log(Object... msgs) {
        d(msgs);
    }

    public static void logDebug(Object... msgs) {
        d(msgs);
    }

    public static void print(Object... msgs) {
        d(msgs);
    }

    public static void trace(Object... msgs) {
        d(msgs);
    }

    public static void logTrace(Object... msgs) {
        d(msgs);
    }

    public static void info(Object... msgs) {
        i(msgs);
    }

    public static void logInfo(Object... msgs) {
        i(msgs);
    }

    public static void logMessage(Object... msgs) {
        i(msgs);
    }

    public static void warn(Object... msgs) {
        w(msgs);
    }

    public static void logWarn(Object... msgs) {
        w(msgs);
    }

    public static void logWarning(Object... msgs) {
        w(msgs);
    }

    /**
     * Every error and exception name from here down to logThrowable passes its arguments to e as
     * given.
     */
    public static void error(Object... msgs) {
        e(msgs);
    }

    public static void logError(Object... msgs) {
        e(msgs);
    }

    public static void logException(Object... msgs) {
        e(msgs);
    }

    public static void exception(Object... msgs) {
        e(msgs);
    }

    public static void printException(Object... msgs) {
        e(msgs);
    }

    public static void printStackTrace(Object... msgs) {
        e(msgs);
    }

    public static void logThrowable(Object... msgs) {
        e(msgs);
    }

    /**
     * Only this two-argument form writes to a file, passing the message and path to log2File.
     */
    public static void logToFile(String msg, String path) {
        log2File(msg, path);
    }

    /**
     * This varargs form writes no file; it logs at the i level, the same as info.
     */
    public static void logToFile(Object... msgs) {
        i(msgs);
    }
}
