/*
 * Registers the group card: items whose view type is "card_half" get the group layout and a
 * VideoGroupViewHolder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class VideoGroupItemProvider extends CubeLayoutDelegate {
    @Override
    public RecyclerView.ViewHolder createViewHolder(View rootView) {
        return createVideoGroupViewHolder(rootView);
    }

    @Override
    public boolean isForItem(Object item, int position) {
        return isHalfGroupLayout((CubeLayoutInfo)item, position);
    }

    public VideoGroupItemProvider( CubeContext cubeContext) {
        super(cubeContext);
    }

    @Override
    public int getLayoutId() {
        // This layout must contain the recycler id that VideoGroupViewHolder looks up.
        return R.layout.cmgame_sdk_item_view_group;
    }

    public boolean isHalfGroupLayout(CubeLayoutInfo item, int position) {
        return "card_half".equals(item.getView());
    }

    public VideoGroupViewHolder createVideoGroupViewHolder(View itemView) {
        return new VideoGroupViewHolder(itemView);
    }
}
