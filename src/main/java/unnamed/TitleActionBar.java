package unnamed;

import com.priravan.market.ui.widget.ActionItem;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * The title bar with a back arrow under the name its screens use: a {@link NavigationTitleBar}
 * whose item calls, written here under other names, pass on to the {@link ActionBar} members.
 */
public class TitleActionBar extends NavigationTitleBar {

    /** The listener form some screens implement; the same callback as OnNavigationListener. */
    public interface NavigationListener extends OnNavigationListener {
    }

    public TitleActionBar(MarketBaseActivity activity) {
        super(activity);
    }

    /** The view filling the whole bar beneath its items; none by default. */
    public View createView() {
        return super.createExtraView();
    }

    @Override
    public View createExtraView() {
        return createView();
    }

    /** The title in the middle of the bar, between the left view and the items; screens may give their own. */
    public View createTitleView() {
        return super.createCenterView();
    }

    @Override
    public View createCenterView() {
        return createTitleView();
    }

    /** Told when the selected navigation item changes, with the item that was left. */
    protected void onNavigationChanged(BubbleTagView oldView) {
    }

    public void setFlags(int id, int visibility) {
        setItemVisibility(id, visibility);
    }

    public void setAction(int id, int visibility) {
        setItemVisibility(id, visibility);
    }

    public void setViewVisibility(int id, int visibility) {
        setItemVisibility(id, visibility);
    }

    public void setGroupVisibility(int id, int visibility) {
        setItemVisibility(id, visibility);
    }

    public void setActionVisibility(int id, int visibility) {
        setItemVisibility(id, visibility);
    }

    public void setItemVisible(int id, int visibility) {
        setItemVisibility(id, visibility);
    }

    public void showAction(int id, boolean visible) {
        setItemVisibility(id, visible ? View.VISIBLE : View.GONE);
    }

    public void setGroupEnabled(int id, boolean enabled) {
        setItemEnabled(id, enabled);
    }

    public void addItem(ActionItem actionItem) {
        addActionItem(actionItem);
    }

    public void addItem(int itemId, int id, CharSequence title) {
        addSubItem(itemId, id, title);
    }

    public void addMenuItem(int id, Integer iconRes, CharSequence title) {
        addActionItem(id, iconRes, title);
    }

    public void setItem(int id, Integer iconRes, CharSequence title) {
        addActionItem(id, iconRes, title);
    }

    public TabBadgeView getItem(int itemId) {
        return getItemView(itemId);
    }

    public TabBadgeView getTabBadge(int itemId) {
        return getItemView(itemId);
    }

    public TabBadgeView getActionItemView(int itemId) {
        return getItemView(itemId);
    }
}
