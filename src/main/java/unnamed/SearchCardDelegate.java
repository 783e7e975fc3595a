/*
 * Delegate for "card_search" cards: it inflates the search layout and creates a SearchCardHolder,
 * binding through CubeLayoutDelegate.
 */
package unnamed;

import android.view.View;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class SearchCardDelegate extends CubeLayoutDelegate<SearchCardHolder> {
    public SearchCardDelegate(CubeContext cubeContext) {
        super(cubeContext);
    }

    @Override
    public int getLayoutId() {
        return Res.LayoutRes2.cmgame_sdk_item_view_search;
    }

    @Override
    public boolean isForItem(CubeLayoutInfo data, int position) {
        // The constant comes first, so a card with a null view type simply does not match.
        return "card_search".equals(data.getView());
    }

    @Override
    public SearchCardHolder createViewHolder(View itemView) {
        return new SearchCardHolder(itemView);
    }
}
