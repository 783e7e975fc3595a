/*
 * Static wrappers over android.util.Log, all using the tag LogUtil. log and logError write at
 * error level, and debug behaves like logDebug.
 */
package unnamed;

import android.util.Log;

public class LogUtil {
    public static void logError(String key, String msg) {
        // key and msg are joined with no separator.
        Log.e("LogUtil", key + msg);
    }

    public static void logDebug(String msg) {
        Log.d("LogUtil", msg);
    }

    public static void logVerbose(String msg) {
        Log.v("LogUtil", msg);
    }

    public static void logInfo(String msg) {
        Log.i("LogUtil", msg);
    }

    public static void debug(String msg) {
        Log.d("LogUtil", msg);
    }

    public static void log(String msg) {
        Log.e("LogUtil", msg);
    }

    public static void logException(Throwable e) {
        Log.e("LogUtil", String.valueOf(e.getMessage()), e);
    }
}
