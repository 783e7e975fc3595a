package unnamed;

import android.content.Context;

import com.priravan.market.analysis.behavior.BehaviorAnalyze;

/**
 * Other name of {@link BehaviorAnalyze} (as {@link EventLogger} is), which has a private
 * constructor: this class holds the one BehaviorAnalyze and passes each event on to
 * {@link BehaviorAnalyze#set(String, int)}.
 */
public class EventRecorder {

    private static EventRecorder sInstance;

    private final BehaviorAnalyze mAnalyze;

    private EventRecorder(Context context) {
        mAnalyze = BehaviorAnalyze.getInstance(context);
    }

    public static synchronized EventRecorder getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventRecorder(context);
        }
        return sInstance;
    }

    public void record(String key, int id) {
        mAnalyze.set(key, id);
    }
}
