package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** Title bar of the older screen layer as the Weibo share screen names it: its back arrow tells a BackListener. */
public class ActionBarWrapper extends NavigationTitleBar {

    public ActionBarWrapper(MarketBaseActivity activity) {
        super(activity);
    }

    public void setBackListener(final BackListener listener) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.onBack();
            }
        });
    }
}
