package unnamed;

import com.priravan.market.ui.MarketBaseActivity;

/** The older screens' title bar: a navigation title bar to which the screen adds its own items. */
public class ActionBarDelegate extends NavigationTitleBar {

    public ActionBarDelegate(MarketBaseActivity activity) {
        super(activity);
    }

    public void addItem(int itemId, int iconRes, CharSequence title) {
        addActionItem(new ActionBarItem(itemId, Integer.valueOf(iconRes), title));
    }
}
