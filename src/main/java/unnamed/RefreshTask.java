package unnamed;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.UpdateIgnoredActivity;

/** Rebuilds a screen's list on the UI thread after the data under it changed. */
public class RefreshTask implements Runnable {

    private final UpdateIgnoredActivity ignoredActivity;

    public RefreshTask(UpdateIgnoredActivity activity) {
        this.ignoredActivity = activity;
    }

    @Override
    public void run() {
        if (ignoredActivity != null) {
            java.util.List items = AppManager.getInstance(ignoredActivity).getIgnoredUpdateList();
            UpdateIgnoredActivity.setItems(ignoredActivity, items);
            IgnoredUpdateAdapter adapter = UpdateIgnoredActivity.getAdapter(ignoredActivity);
            if (adapter != null) {
                adapter.setItems(items);
            }
        }
    }
}
