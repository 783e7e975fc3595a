package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** A category of apps (soft type 1). */
public class AppsCategoryView extends CategoryView {

    public AppsCategoryView(MarketBaseActivity activity, boolean showTitle) {
        super(activity, showTitle, 1);
    }
}
