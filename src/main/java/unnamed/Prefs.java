/*
 * Reads the clean screen's settings from the app's default shared preferences through one shared
 * instance built on the application context, so all callers see the same values. Only the last
 * clean time is written here; the other three keys are only read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The phone-clean screen's settings in the default preferences: whether memory is cleaned too,
 * whether the share button shows and what it shares, and when the phone was last cleaned.
 */
public class Prefs {

    private static final String KEY_MEMORY_CLEAN = "CLEAN_MEMORY_ENABLED";
    private static final String KEY_SHARE = "CLEAN_SHARE_ENABLED";
    private static final String KEY_SHARE_CONTENT = "CLEAN_SHARE_CONTENT";
    private static final String KEY_LAST_CLEAN_TIME = "LAST_CLEAN_TIME";

    private static Prefs instance;
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized Prefs getInstance(Context context) {
        if (instance == null) {
            instance = new Prefs(context);
        }
        return instance;
    }

    public boolean isMemoryCleanEnabled() {
        // Memory cleaning is on unless turned off; sharing is off until turned on.
        return preferences.getBoolean(KEY_MEMORY_CLEAN, true);
    }

    public boolean isShareEnabled() {
        return preferences.getBoolean(KEY_SHARE, false);
    }

    public String getShareContent() {
        return preferences.getString(KEY_SHARE_CONTENT, "");
    }

    public long getLastCleanTime() {
        // 0 means no clean has been recorded yet.
        return preferences.getLong(KEY_LAST_CLEAN_TIME, 0);
    }

    /**
     * apply saves to disk in the background, but the new time is readable at once from these
     * preferences.
     */
    public void setLastCleanTime(long time) {
        preferences.edit().putLong(KEY_LAST_CLEAN_TIME, time).apply();
    }
}
