package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The title bar of the category and list screens: its back arrow goes to the screen's listener,
 * or closes the screen when it has none.
 */
public class CategoryActionBarDelegate extends ActionBarDelegate {

    public CategoryActionBarDelegate(final MarketBaseActivity activity) {
        super(activity);
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                activity.finish();
            }
        });
    }

    // The "my gifts" screen's short names: a(listener) its back arrow and item taps, a(id, iconRes,
    // title) adds an item.

    public void a(final TabSelectListener listener) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.l_();
            }
        });
        tabSelectListener = listener;
    }

    /** Told of item taps (the screen's ActionBarActivity hands them on). */
    public TabSelectListener tabSelectListener;

    public void a(int itemId, int iconRes, CharSequence title) {
        addItem(itemId, iconRes, title);
    }

    public void setActionBarListener(final CategoryActionBarListener listener) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.onActionBarBack();
            }
        });
    }
}
