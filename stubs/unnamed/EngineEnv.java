// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

import android.content.Context;

/** The engine's environment: its lc configuration, the expected signature, whether it may run. */
public class EngineEnv {
    public static Object lcConfig;
    public static String signatureMd5;

    /** The stand-in has no engine, so it is never enabled. */
    public static boolean isEnabled(Context context) {
        return false;
    }
}
