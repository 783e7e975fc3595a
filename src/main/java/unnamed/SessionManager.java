package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether the older Go screens run for the first time (until the welcome is confirmed). */
public class SessionManager {
    private static SessionManager instance;
    private final SharedPreferences prefs;

    private SessionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("go_market", Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public boolean isFirstLaunch() {
        return !prefs.getBoolean("welcomed", false);
    }

    public void setWelcomed() {
        prefs.edit().putBoolean("welcomed", true).apply();
    }
}
