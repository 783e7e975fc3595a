// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

import android.util.Log;

/** The engine's lc part: the stand-in keeps the log level and logs its start. */
public class LcSdk {
    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void init(Object config) {
        if (logLevel <= Log.DEBUG) {
            Log.d("LcSdk", "init " + config);
        }
    }
}
