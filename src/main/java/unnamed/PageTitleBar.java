package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** The title bar that the "more gifts" screen makes in createTitleActionBar(). */
public class PageTitleBar extends TitleActionBar {

    public PageTitleBar(MarketBaseActivity activity) {
        super(activity);
    }
}
