package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;

/** The clean page's clicks, counted through {@link StatsManager}. */
public class ClickTracker {
    private final Context context;
    private final StatsManager stats;

    private ClickTracker(Context context) {
        this.context = context;
        this.stats = StatsManager.getInstance(context);
    }

    public static ClickTracker get(Context context) {
        return new ClickTracker(context);
    }

    public void track(String event, int value) {
        stats.record(event, value);
    }

    public void trackClean(int action, int module) {
        stats.recordAction(action, module);
    }

    /** Opens the deep-clean app when it is installed, and counts the entry. */
    public void openDeepClean(String packageName, int titleResId, int from) {
        stats.recordPage(titleResId, from, 0);
        if (!TextUtil.isEmpty(packageName) && AppManager.getInstance(context).isInstalled(packageName)) {
            AppLauncher.launch(context, packageName);
        }
    }
}
