// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

import android.content.Context;

/** The engine's configuration: whether its signature is checked, whether it has started once. */
public class EngineConfig {
    public static boolean signatureCheckEnabled = true;

    private static EngineConfig sInstance;

    private final Context context;

    private EngineConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EngineConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EngineConfig(context);
        }
        return sInstance;
    }

    public void setInitialized(boolean initialized) {
        context.getSharedPreferences("optimizer_engine", Context.MODE_PRIVATE).edit()
                .putBoolean("initialized", initialized).apply();
    }
}
