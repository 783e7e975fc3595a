package unnamed;

import android.content.Context;

import com.priravan.market.analysis.behavior.BehaviorAnalyze;

/**
 * Other name of {@link BehaviorAnalyze}, which has a private constructor: this class holds the one
 * BehaviorAnalyze and passes each event on to {@link BehaviorAnalyze#set(String, int)}.
 */
public class EventLogger {

    private static EventLogger sInstance;

    private final BehaviorAnalyze mAnalyze;

    private EventLogger(Context context) {
        mAnalyze = BehaviorAnalyze.getInstance(context);
    }

    public static synchronized EventLogger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventLogger(context);
        }
        return sInstance;
    }

    public void logEvent(String key, int id) {
        mAnalyze.set(key, id);
    }

    public void log(String key, int id) {
        mAnalyze.set(key, id);
    }

    public void record(String key, int id) {
        mAnalyze.set(key, id);
    }

    public void setValue(String key, int id) {
        mAnalyze.set(key, id);
    }
}
