package unnamed;

import android.util.Log;

import com.priravan.common.util.LogUtils;

/**
 * Log of the game SDK screens, under the caller's tag. Verbose and debug lines are written only
 * while the app's log switch is on; the other levels always are. The callers use several names
 * for one level (debug/d, info/log, error/e/logError).
 */
public class GameLog {

    private GameLog() {
    }

    public static void verbose(String tag, String msg) {
        if (LogUtils.isDebugable()) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (LogUtils.isDebugable()) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void e(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void logError(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }
}
