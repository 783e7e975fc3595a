package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Usage counts of the older Go screens: sessions started (start) and pages recorded (record). */
public class PageTracker {
    private static PageTracker instance;
    private final SharedPreferences prefs;

    private PageTracker(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("go_stats", Context.MODE_PRIVATE);
    }

    public static synchronized PageTracker getInstance(Context context) {
        if (instance == null) {
            instance = new PageTracker(context);
        }
        return instance;
    }

    /** A session begins: counts it and notes when. */
    public void start() {
        prefs.edit().putInt("sessions", prefs.getInt("sessions", 0) + 1)
                .putLong("session_start", System.currentTimeMillis()).apply();
    }
}
