package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** A category of games (soft type 2). */
public class GamesCategoryView extends CategoryView {

    public GamesCategoryView(MarketBaseActivity activity, boolean showTitle) {
        super(activity, showTitle, 2);
    }
}
