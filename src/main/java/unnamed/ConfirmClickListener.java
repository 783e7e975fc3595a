/*
 * Game gifts and app gifts are merged into one list, every one whose isEnabled flag is set is
 * deleted, and a RefreshTask is then posted so the list redraws after the deletions.
 */
package unnamed;

import android.content.DialogInterface;

import com.priravan.market.control.GiftManager;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.LocalGiftActivity;

import java.util.ArrayList;
import java.util.List;

/** The "my gifts" delete confirmation: removes the checked local gifts, then refreshes the screen's list. */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final LocalGiftActivity activity;

    public ConfirmClickListener(LocalGiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GiftManager manager = GiftManager.getInstance(activity);
        // The loop walks this new copy rather than the manager's own lists, so delLocalGiftInfo
        // does not change the list being iterated.
        List<GiftInfo> gifts = new ArrayList<GiftInfo>(manager.getLocationGameGiftInfos());
        gifts.addAll(manager.getLocationAppGiftInfos());
        for (GiftInfo gift : gifts) {
            if (gift.isEnabled()) {
                manager.delLocalGiftInfo(gift);
            }
        }
        activity.post(new RefreshTask(activity));
    }
}
