/*
 * Registers the banner card with the list: items whose view type is "banner" get the banner layout
 * and a BannerCardViewHolder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class BannerItemProvider extends CubeLayoutDelegate {
    @Override
    public RecyclerView.ViewHolder createViewHolder(View rootView) {
        return createBannerCardViewHolder(rootView);
    }

    @Override
    public boolean isForItem(Object item, int position) {
        return isBannerLayout((CubeLayoutInfo)item, position);
    }

    public BannerItemProvider( CubeContext cubeContext) {
        super(cubeContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_item_view_banner;
    }

    public boolean isBannerLayout(CubeLayoutInfo item, int position) {
        return "banner".equals(item.getView());
    }

    public BannerCardViewHolder createBannerCardViewHolder(View itemView) {
        return new BannerCardViewHolder(itemView);
    }
}
