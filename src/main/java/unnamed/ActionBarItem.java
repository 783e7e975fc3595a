package unnamed;

import com.priravan.market.ui.widget.ActionItem;

/** An item the older screens add to their title bar; its view carries it as its tag. */
public class ActionBarItem extends ActionItem {

    public ActionBarItem(int itemId, Integer iconRes, CharSequence title) {
        super(itemId, itemId, iconRes, title);
    }
}
