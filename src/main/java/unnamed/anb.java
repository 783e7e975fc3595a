package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** The "more gifts" title bar: a title and a back arrow that goes to its {@link TitleBackListener} listener. */
public class anb extends PageTitleBar {

    public anb(MarketBaseActivity activity) {
        super(activity);
    }

    public void a(final TitleBackListener listener) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.onTitleBack();
            }
        });
    }

    public void a(String title) {
        setTitle(title);
    }
}
