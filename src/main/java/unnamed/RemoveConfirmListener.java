/*
 * On any dialog button, onClick logs the selected and installed counts, then removes the selected
 * favourites. removeFavoriteItems gets a copy of the selected list, so the caller's list is not
 * handed over. The installed list is only counted.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

import cn.ralrenex.market.gui.GoManageActivity;

/** Removing the ticked favourites is confirmed (installed ones among them stay installed). */
public class RemoveConfirmListener implements DialogInterface.OnClickListener {
    private final GoManageActivity activity;
    private final List selected;
    private final List installed;

    public RemoveConfirmListener(GoManageActivity activity, List selected, List installed) {
        this.activity = activity;
        this.selected = selected;
        this.installed = installed;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.debug("removing " + selected.size() + " favourites, " + installed.size() + " installed");
        GoManageActivity.removeFavoriteItems(activity, new java.util.ArrayList(selected));
    }
}
