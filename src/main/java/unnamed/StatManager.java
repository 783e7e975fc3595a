package unnamed;

import android.content.Context;

/** Counts uses of a screen's parts under a key ({@link EventLogger}). */
public class StatManager {

    private final Context context;

    private StatManager(Context context) {
        this.context = context;
    }

    public static StatManager from(Context context) {
        return new StatManager(context);
    }

    public void record(String key, int id) {
        EventLogger.getInstance(context).record(key, id);
    }
}
