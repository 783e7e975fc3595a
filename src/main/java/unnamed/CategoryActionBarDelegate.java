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

    /** The "my gifts" screen's listener: told of its back arrow and item taps. */
    public void setTabSelectListener(final TabSelectListener listener) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.onTitleBack();
            }
        });
        tabSelectListener = listener;
    }

    /** Told of item taps (the screen's ActionBarActivity hands them on). */
    public TabSelectListener tabSelectListener;

    public void setActionBarListener(final CategoryActionBarListener listener) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.onActionBarBack();
            }
        });
    }
}
