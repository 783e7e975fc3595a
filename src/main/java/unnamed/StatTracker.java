package unnamed;

import android.content.Context;

import com.priravan.market.analysis.behavior.BehaviorAnalyze;

/**
 * Other name of {@link BehaviorAnalyze}: records one behaviour event under its key.
 */
public class StatTracker {
    private final BehaviorAnalyze analyze;

    private StatTracker(Context context) {
        analyze = BehaviorAnalyze.getInstance(context);
    }

    public static StatTracker getInstance(Context context) {
        return new StatTracker(context);
    }

    public void record(String key, int id) {
        analyze.set(key, id);
    }
}
