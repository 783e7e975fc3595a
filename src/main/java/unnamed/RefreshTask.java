package unnamed;

import cn.ralrenex.market.gui.GoMainActivity;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.LocalGiftActivity;
import com.priravan.market.ui.UpdateIgnoredActivity;

/**
 * Brings a screen up to date on the UI thread after the data under it changed. Two screens use this name: the Go
 * main screen (its badges), the ignored-updates screen (its list) and the "my gifts" screen (its list).
 */
public class RefreshTask implements Runnable {
    private final GoMainActivity main;
    private final UpdateIgnoredActivity ignoredActivity;
    private LocalGiftActivity localGift;

    public RefreshTask(GoMainActivity main) {
        this.main = main;
        this.ignoredActivity = null;
    }

    public RefreshTask(UpdateIgnoredActivity activity) {
        this.main = null;
        this.ignoredActivity = activity;
    }

    public RefreshTask(LocalGiftActivity activity) {
        this.main = null;
        this.ignoredActivity = null;
        this.localGift = activity;
    }

    @Override
    public void run() {
        if (localGift != null) {
            // The screen's list is the only child of its list container.
            android.view.ViewGroup container = (android.view.ViewGroup) localGift.findViewById(com.priravan.market.R.id.icon_listview_layout);
            ((GiftListView) container.getChildAt(0)).reload();
            return;
        }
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
