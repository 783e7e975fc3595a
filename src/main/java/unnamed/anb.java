package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** The "more gifts" title bar: a title and a back arrow that goes to its {@link and} listener. */
public class anb extends PageTitleBar {

    public anb(MarketBaseActivity activity) {
        super(activity);
    }

    public void a(final and listener) {
        setOnNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate() {
                listener.b_();
            }
        });
    }

    public void a(String title) {
        setTitle(title);
    }
}
