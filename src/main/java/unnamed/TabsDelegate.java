/*
 * Delegate for "tabs" cards: it inflates the tabs layout and creates a TabsViewHolder, binding
 * through CubeLayoutDelegate.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class TabsDelegate extends CubeLayoutDelegate<TabsViewHolder> {
    public TabsDelegate(CubeContext cubeContext) {
        super(cubeContext);
    }

    @Override
    public int getLayoutId() {
        return Res.LayoutRes2.cmgame_sdk_item_view_tabs;
    }

    @Override
    public boolean isForItem(CubeLayoutInfo data, int position) {
        // TextUtils.equals accepts null on either side, so a card with no view type simply does
        // not match.
        return TextUtils.equals(data.getView(), "tabs");
    }

    @Override
    public TabsViewHolder createViewHolder(View itemView) {
        return new TabsViewHolder(itemView);
    }
}
