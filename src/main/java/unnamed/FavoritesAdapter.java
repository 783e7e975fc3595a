/*
 * Lists GoManageActivity's favourite softs and shows a row as ticked while it is in
 * FavoritesManager's selected list. toggle edits that list, then refreshes the page's bottom bar
 * and the rows.
 */
package unnamed;

import java.util.Vector;

import cn.ralrenex.market.gui.GoManageActivity;

/** The favourites on the Go manage page; ticked ones are selected (FavoritesManager). */
public class FavoritesAdapter extends CheckableListAdapter {
    /**
     * The activity is kept so the favourites manager can be looked up on each call instead of
     * being cached.
     */
    private final GoManageActivity activity;

    public FavoritesAdapter(GoManageActivity activity, Vector favorites) {
        super(activity, favorites);
        this.activity = activity;
    }

    /**
     * Swaps the inherited items field directly; the selected list is left as it is.
     */
    public void setItems(Vector favorites) {
        items = favorites;
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(Object item) {
        // Each item must be a SoftItem, or the cast throws.
        return ((SoftItem) item).getName();
    }

    @Override
    protected boolean isChecked(Object item) {
        // contains compares with equals, so a row is ticked when an equal item is selected.
        return GoManageActivity.getFavoritesManager(activity).getSelectedItems().contains(item);
    }

    /** Ticks or unticks a favourite. */
    public void toggle(SoftItem item) {
        // remove returns false when the item was not there, so one call unticks a selected item or
        // else ticks it; the list never gets the same item twice.
        java.util.List selected = GoManageActivity.getFavoritesManager(activity).getSelectedItems();
        if (!selected.remove(item)) {
            selected.add(item);
        }
        activity.updateFavoritesBottomBar();
        notifyDataSetChanged();
    }
}
