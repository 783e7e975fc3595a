package unnamed;

import android.util.SparseIntArray;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The title bar of AreaListActivity as that screen names it: its title, the visibility of the
 * bar's items and what back does. ActionBarActivity shows getTitleBar() as the screen's title bar
 * (createDialog). The bar is made when it is asked for, so a {@link DialogBuilder} that builds the
 * download settings' dialog makes none.
 */
public class Dialog {

    private final MarketBaseActivity activity;
    private CharSequence barTitle;
    private final SparseIntArray itemVisibility = new SparseIntArray();
    private NavigationTitleBar.OnNavigationListener backListener;

    public Dialog(MarketBaseActivity activity) {
        this.activity = activity;
    }

    protected void setBarTitle(CharSequence title) {
        barTitle = title;
    }

    /** Shows (0) or hides (8) one of the bar's items, as ActionBar.setItemVisibility. */
    public void setButton(int itemId, int visibility) {
        itemVisibility.put(itemId, visibility);
    }

    /** What the bar's back arrow does. */
    public void setDismissListener(NavigationTitleBar.OnNavigationListener listener) {
        backListener = listener;
    }

    public ActionBarDelegate getTitleBar() {
        CategoryActionBarDelegate bar = new CategoryActionBarDelegate(activity);
        bar.setTitle(barTitle);
        for (int i = 0; i < itemVisibility.size(); i++) {
            bar.setItemVisibility(itemVisibility.keyAt(i), itemVisibility.valueAt(i));
        }
        if (backListener != null) {
            bar.setOnNavigationListener(backListener);
        }
        return bar;
    }
}
