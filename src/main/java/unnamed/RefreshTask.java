package unnamed;

import cn.ralrenex.market.gui.GoMainActivity;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.UpdateIgnoredActivity;

/**
 * Brings a screen up to date on the UI thread after the data under it changed. Two screens use this name: the Go
 * main screen (its badges) and the ignored-updates screen (its list).
 */
public class RefreshTask implements Runnable {
    private final GoMainActivity main;
    private final UpdateIgnoredActivity ignoredActivity;

    public RefreshTask(GoMainActivity main) {
        this.main = main;
        this.ignoredActivity = null;
    }

    public RefreshTask(UpdateIgnoredActivity activity) {
        this.main = null;
        this.ignoredActivity = activity;
    }

    @Override
    public void run() {
        if (main != null) {
            GoMainActivity.refreshBadge(main);
            return;
        }
        java.util.List items = AppManager.getInstance(ignoredActivity).getIgnoredUpdateList();
        UpdateIgnoredActivity.setItems(ignoredActivity, items);
        IgnoredUpdateAdapter adapter = UpdateIgnoredActivity.getAdapter(ignoredActivity);
        if (adapter != null) {
            adapter.setItems(items);
        }
    }
}
