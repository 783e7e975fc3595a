package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** The "more gifts" title bar: a title and a back arrow that goes to its {@link TitleBackListener}. */
public class BackTitleBar extends PageTitleBar {

    public BackTitleBar(MarketBaseActivity activity) {
        super(activity);
    }

    public void setTitleBackListener(final TitleBackListener listener) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.onTitleBack();
            }
        });
    }
}
