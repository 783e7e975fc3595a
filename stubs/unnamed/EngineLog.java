// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

import android.util.Log;

/** The engine's log. */
public class EngineLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
