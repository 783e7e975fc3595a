package unnamed;

import android.content.Context;

/** What the older Go screens keep about the user: the search words and the stats; clear() drops them. */
public class DataStore {
    private static DataStore instance;
    private final Context context;

    private DataStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DataStore(context);
        }
        return instance;
    }

    public void clear() {
        context.getSharedPreferences("go_favorites", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("go_stats", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
