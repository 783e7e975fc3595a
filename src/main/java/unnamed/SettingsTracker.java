package unnamed;

import android.content.Context;

/** Counts which setting the user changed, as the settings screen does ("SETTING" events). */
public class SettingsTracker {
    private static SettingsTracker instance;
    private final EventLogger logger;

    private SettingsTracker(Context context) {
        logger = EventLogger.getInstance(context);
    }

    public static synchronized SettingsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void trackSetting(int id) {
        logger.logEvent("SETTING", id);
    }
}
