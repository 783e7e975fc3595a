/*
 * View for a reward card, told either to show reward entries or to hide.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.RewardCardDescInfo;

import java.util.List;

public interface RewardCardView extends BaseView{
    void showRewards(List<RewardCardDescInfo.Data> data);

    void hideRewards();
}
