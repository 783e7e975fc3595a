/*
 * Reads the reward card's data from CardCache by cube key and card id and filters out entries that
 * cannot be shown. It then tells the view to show the rest, or to hide when there is no data.
 */
package unnamed;

import android.text.TextUtils;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.RewardCardDescInfo;

import java.util.Iterator;
import java.util.List;

public class RewardCardPresenter extends BasePresenter<RewardCardView> {
    RewardCardPresenter(RewardCardView view) {
        super(view);
    }

    @Override
    public void bindData(CubeLayoutInfo layoutInfo, int position) {
        RewardCardDescInfo info = (RewardCardDescInfo) CardCache.getInstance().getCard(getCubeKey(), layoutInfo.getId());
        if (info == null || CollectionUtils.isEmpty(info.getData())) {
            getView().hideRewards();
            return;
        }
        List<RewardCardDescInfo.Data> dataList = info.getData();
        removeInvalid(dataList);
        // If filtering removed every entry, the list passed here is empty and
        // RewardCardHolder.showRewards hides the card.
        getView().showRewards(dataList);
    }

    private void removeInvalid(List<RewardCardDescInfo.Data> dataList) {
        Iterator<RewardCardDescInfo.Data> iter = dataList.iterator();
        while (iter.hasNext()) {
            if (!isValidReward(iter.next())) {
                iter.remove();
            }
        }
    }

    /**
     * An entry is valid only with a non-empty name, a non-empty icon, and a target that UriRouter
     * can handle.
     */
    private boolean isValidReward(RewardCardDescInfo.Data data) {
        if (TextUtils.isEmpty(data.getName())) {
            return false;
        }
        if (TextUtils.isEmpty(data.getIcon())) {
            return false;
        }
        return UriRouter.canHandleUrl(data.getTarget());
    }
}
