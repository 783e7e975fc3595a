// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

import android.content.Context;

/** Starts the engine's parts after the settings are in place; the stand-in engine has none. */
public class EngineInitializer {
    public static void init(Context context) {
        EngineLog.debug("EngineInitializer", "no engine parts to start");
    }
}
