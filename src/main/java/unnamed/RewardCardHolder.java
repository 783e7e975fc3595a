/*
 * List holder for the reward card. Its RewardCardPresenter decides what to show, and the holder
 * either shows the header's reward cards or hides the whole container. onBind passes the shared
 * context and the card id to the header.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmgame.common.view.CmGameHeaderView;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.RewardCardDescInfo;

import java.util.List;

public class RewardCardHolder extends BaseCardViewHolder implements RewardCardView {
    private ViewGroup container;
    private CmGameHeaderView header;

    RewardCardHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    @Override
    protected RewardCardPresenter createPresenter() {
        return new RewardCardPresenter(this);
    }

    private void initViews() {
        this.container = (ViewGroup) this.itemView.findViewById(Res.IdRes2.cmgame_sdk_incentives_root);
        // The header is looked up inside the container, so the container id must exist in the
        // inflated layout.
        this.header = (CmGameHeaderView) this.container.findViewById(Res.IdRes2.cmgame_sdk_header_view);
    }

    @Override
    protected void onBind(CubeLayoutInfo layoutInfo, CubeContext cubeContext, int position) {
        this.header.setCubeContext(cubeContext);
        this.header.setTemplateId(layoutInfo.getId());
    }

    @Override
    public void showRewards(List<RewardCardDescInfo.Data> rewards) {
        // Rewards show only when SdkConfig.isMuted() is true and the list has entries; otherwise
        // the container is hidden.
        if (SdkConfig.isMuted() && CollectionUtils.isNotEmpty(rewards)) {
            this.container.setVisibility(View.VISIBLE);
            this.header.showRewardCards(rewards);
        } else {
            hideRewards();
        }
    }

    @Override
    public void hideRewards() {
        // GONE rather than INVISIBLE, so the hidden card takes no space in the list.
        this.container.setVisibility(View.GONE);
    }
}
