/*
 * Adapter delegate that claims cube layout items whose view is "card_recent_play" and creates a
 * RecentPlayViewHolder over the recent-play item layout.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class RecentPlayCard extends CubeLayoutDelegate {

  @Override
  public boolean isForItem(Object item, int position) {
    // Casts every item to CubeLayoutInfo, so an item of another type throws ClassCastException
    // here.
    return isRecentPlay((CubeLayoutInfo) item, position);
  }

  @Override
  public int getLayoutId() {
    return Res.layout.cmgame_sdk_item_view_recent_play;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(View view) {
    return newViewHolder(view);
  }

  public RecentPlayCard(CubeContext cubeContext) {
    super(cubeContext);
  }

  public boolean isRecentPlay(CubeLayoutInfo cubeLayoutInfo, int position) {
    // Only the view name decides the match; position does not affect the result.
    return "card_recent_play".equals(cubeLayoutInfo.getView());
  }

  public RecentPlayViewHolder newViewHolder(View view) {
    return new RecentPlayViewHolder(view);
  }
}
