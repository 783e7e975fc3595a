// Stand-in for the phone-optimizer SDK (com.daldato.optimizer; these of its classes are imported under these names), which no registry serves: its engine is off, so nothing starts.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the engine's settings. */
public class SettingsStore {
    private static SettingsStore sInstance;

    private final SharedPreferences prefs;

    private SettingsStore(Context context) {
        prefs = context.getSharedPreferences("optimizer_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsStore(context);
        }
        return sInstance;
    }

    public void apply(String key, Object value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, String.valueOf(value)).apply();
        }
    }
}
