/*
 * Delegate for "card_reward" cards: it inflates the incentives layout and creates a
 * RewardCardHolder, binding through CubeLayoutDelegate.
 */
package unnamed;

import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class RewardCardDelegate extends CubeLayoutDelegate<RewardCardHolder> {
    public RewardCardDelegate(CubeContext cubeContext) {
        super(cubeContext);
    }

    @Override
    public int getLayoutId() {
        return Res.LayoutRes2.cmgame_sdk_item_view_incentives;
    }

    @Override
    public boolean isForItem(CubeLayoutInfo data, int position) {
        // The constant comes first, so a card with a null view type simply does not match.
        return "card_reward".equals(data.getView());
    }

    @Override
    public RewardCardHolder createViewHolder(View itemView) {
        return new RewardCardHolder(itemView);
    }
}
