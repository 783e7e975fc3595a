package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The subjects the user has opened from a push or the discover list, each with its session. */
public class CollectionManager {

    private static CollectionManager sInstance;

    private final SharedPreferences prefs;

    private CollectionManager(Context context) {
        prefs = context.getSharedPreferences("subject_collection", Context.MODE_PRIVATE);
    }

    public static synchronized CollectionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CollectionManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addSubject(String url, String sessionId) {
        prefs.edit().putString(url, sessionId).apply();
    }

    public boolean hasSubject(String url) {
        return prefs.contains(url);
    }
}
