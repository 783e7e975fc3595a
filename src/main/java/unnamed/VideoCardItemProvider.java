/*
 * Registers the video grid card: items whose view type is "card_video" get the group card layout
 * and a VideoCardViewHolder, whose presenter loads the data.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class VideoCardItemProvider extends CubeLayoutDelegate {
    @Override
    public RecyclerView.ViewHolder createViewHolder(View rootView) {
        return createVideoCardViewHolder(rootView);
    }

    @Override
    public boolean isForItem(Object item, int position) {
        return isVideoCardLayout((CubeLayoutInfo)item, position);
    }

    public VideoCardItemProvider( CubeContext cubeContext) {
        super(cubeContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_item_view_group_card;
    }

    public boolean isVideoCardLayout(CubeLayoutInfo item, int position) {
        return "card_video".equals(item.getView());
    }

    public VideoCardViewHolder createVideoCardViewHolder(View itemView) {
        return new VideoCardViewHolder(itemView);
    }
}
