package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Asks for root once per tip key (or each time when forced), so the app caches can be cleared;
 * the check is the settings' (AppSettings.requestRootAccess), run off the main thread.
 */
public class RootChecker {

    private static RootChecker instance;
    private final Context context;

    private RootChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RootChecker getInstance(Context context) {
        if (instance == null) {
            instance = new RootChecker(context);
        }
        return instance;
    }

    public void requestRoot(Activity activity, boolean force, String tipKey, boolean showTip) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!force && preferences.getBoolean(tipKey, false)) {
            return;
        }
        preferences.edit().putBoolean(tipKey, true).apply();
        ThreadUtils.execute(new Runnable() {
            @Override public void run() {
                AppSettings.getInstance(context).requestRootAccess();
            }
        });
    }
}
