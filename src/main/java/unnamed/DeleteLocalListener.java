/*
 * Hands the list given at construction to GoManageActivity.removeLocalItems. The field holds a
 * reference, so the removal acts on the list's contents at click time.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

import cn.ralrenex.market.gui.GoManageActivity;

/** Deleting the ticked APKs is confirmed: their files go. */
public class DeleteLocalListener implements DialogInterface.OnClickListener {
    private final GoManageActivity activity;
    private final List items;

    public DeleteLocalListener(GoManageActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GoManageActivity.removeLocalItems(activity, items);
    }
}
