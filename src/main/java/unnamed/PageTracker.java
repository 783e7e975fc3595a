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

    // Each tracked event or page is a counter under its name (and number).

    public void trackEvent(int event) {
        count("event_" + event);
    }

    public void trackFirstTab() {
        count("tab_1");
    }

    public void trackSecondTab() {
        count("tab_2");
    }

    public void trackThirdTab() {
        count("tab_3");
    }

    public void trackSearchPage() {
        count("search_page");
    }

    /** A search is counted as found something or not. */
    public void trackSearchResult(boolean found) {
        count(found ? "search_found" : "search_failed");
    }

    public void recordFirstPage() {
        recordPage(1);
    }

    public void recordThirdPage() {
        recordPage(3);
    }

    public void recordPage(int page) {
        count("page_" + page);
    }

    public void logView(int view) {
        count("view_" + view);
    }

    /** A timed stretch (a load) begins; logEnd counts it and adds its length. */
    public void logStart(int what) {
        prefs.edit().putLong("start_" + what, System.currentTimeMillis()).apply();
    }

    public void logEnd(int what) {
        long start = prefs.getLong("start_" + what, 0);
        count("done_" + what);
        if (start > 0) {
            prefs.edit().putLong("time_" + what, prefs.getLong("time_" + what, 0)
                    + System.currentTimeMillis() - start).remove("start_" + what).apply();
        }
    }

    /** A visit of the category page is counted. */
    public void record() {
        count("category_visits");
    }

    private void count(String key) {
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** A session begins: counts it and notes when. */
    public void start() {
        prefs.edit().putInt("sessions", prefs.getInt("sessions", 0) + 1)
                .putLong("session_start", System.currentTimeMillis()).apply();
    }
}
