/*
 * Card row holding a TabsPagerView; its TabsPresenter passes tab data in through setTabs.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;

import com.cmcm.cmgame.TabsPagerView;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

import java.util.List;

class TabsViewHolder extends BaseCardViewHolder implements CardListView {

    private TabsPagerView tabsPagerView;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    TabsViewHolder(@NonNull View itemView) {
        super(itemView);
        tabsPagerView = (TabsPagerView) itemView.findViewById(R.id.cmgamesdk_tabs_pager_view);
    }

    public TabsPresenter newPresenter() {
        return new TabsPresenter(this);
    }

    @Override
    public void setTabs(List<String> tabIds, List<String> tabTitles, List<List<CubeLayoutInfo>> data) {
        // The pager gets the presenter's cube context before its tabs are bound; ids, titles and
        // per-tab layouts arrive in matching order.
        CubeContext cubeContext = getPresenter().getCubeContext();
        tabsPagerView.setCubeContext(cubeContext);
        tabsPagerView.bindTabs(tabIds, tabTitles, data);
    }
}
