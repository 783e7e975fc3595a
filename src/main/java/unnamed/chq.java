package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** The title bar that the "more gifts" screen makes in createTitleActionBar(). */
public class chq extends TitleActionBar {

    public chq(MarketBaseActivity activity) {
        super(activity);
    }
}
