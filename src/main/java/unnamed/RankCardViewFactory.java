/*
 * Layout delegate for ranking cards. It claims items whose CubeLayoutInfo view is "ranking",
 * supplies the ranking item layout, and creates a RankCardViewHolder for each.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

/**
 * 排行榜卡片工厂
 */
public class RankCardViewFactory extends CubeLayoutDelegate {

    public RankCardViewFactory(CubeContext layoutContext) {
        super(layoutContext);
    }

    @Override
    public int getLayoutId() {
        return R.LayoutRes2.cmgame_sdk_item_view_rank;
    }

    @Override
    public boolean isForItem(Object item, int position) {
        // Assumes every item offered is a CubeLayoutInfo; anything else fails the cast.
        CubeLayoutInfo groupInfo = (CubeLayoutInfo) item;
        return isRankingCard(groupInfo, position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return createViewHolder2(itemView);
    }

    public boolean isRankingCard(CubeLayoutInfo cardInfo, int offset) {
        // The offset is not used; a null view simply does not match.
        return "ranking".equals(cardInfo.getView());
    }

    public RankCardViewHolder createViewHolder2(View view) {
        return new RankCardViewHolder(view);
    }
}
