package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** Title bar of the older screen layer: a navigation title bar whose back arrow calls the callback. */
public class ActionBarController extends ActionBarWrapper {

    public ActionBarController(MarketBaseActivity activity) {
        super(activity);
    }

    public void setCallback(OnNavigationListener callback) {
        setOnNavigationListener(callback);
    }

    /** The back arrow asks the screen to close. */
    public void setCallback(final ActivityCallback callback) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                callback.onCloseRequested();
            }
        });
    }

    /** The back arrow goes to the page's host. */
    public void setPageHost(final PageHost host) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                host.onNavigateBack();
            }
        });
    }

    public void setEllipsize(android.text.TextUtils.TruncateAt where) {
        getTitle().setSingleLine(true);
        getTitle().setEllipsize(where);
    }
}
