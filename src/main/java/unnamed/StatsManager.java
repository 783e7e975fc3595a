package unnamed;

import android.content.Context;
import android.content.Intent;

import com.priravan.market.analysis.behavior.BehaviorAnalyze;

/**
 * Statistics of the phone-clean and QR screens: keyed events go to the market's behaviour counts
 * (BehaviorAnalyze.set), pages and actions to the path analysis log (StatsReporter); and the
 * share of the clean result through the system's share chooser.
 */
public class StatsManager {

    private static StatsManager instance;
    private final Context context;

    private StatsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new StatsManager(context);
        }
        return instance;
    }

    public void recordPage(int page, int module, int from) {
        StatsReporter.recordPath("page/" + page + "/" + module, "from " + from);
    }

    public void recordAction(int action, int module) {
        StatsReporter.recordPath("action/" + action + "/" + module, "");
    }

    public void recordEvent(String event, int value) {
        BehaviorAnalyze.getInstance(context).set(event, value);
    }

    public void record(String event, int value) {
        BehaviorAnalyze.getInstance(context).set(event, value);
    }

    public void share(String content, int titleResId, int type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, context.getString(titleResId));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
