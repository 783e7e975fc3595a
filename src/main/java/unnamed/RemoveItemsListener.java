/*
 * On any dialog button, onClick passes the stored list itself, not a copy, to
 * GoManageActivity.removeFavoriteItems. Any change made to that list is seen by whoever built the
 * listener.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

import cn.ralrenex.market.gui.GoManageActivity;

/** Removing the given favourites is confirmed. */
public class RemoveItemsListener implements DialogInterface.OnClickListener {
    private final GoManageActivity activity;
    private final List items;

    public RemoveItemsListener(GoManageActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GoManageActivity.removeFavoriteItems(activity, items);
    }
}
