/*
 * Builds a tab pager's data. The cached tabs card lists child cubes, and every "sub_tab" child
 * with its own cached entry supplies an id, a title and its list of cube layouts. The three lists
 * stay index-aligned and go together to the view's setTabs.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.TabStubDescInfo;
import com.cmcm.cmgame.gamedata.bean.TabsDescInfo;

import java.util.ArrayList;
import java.util.List;

class TabsPresenter extends BasePresenter<CardListView> {

    private TabsDescInfo tabsDesc;
    private List<List<CubeLayoutInfo>> tabCubeData;
    private List<String> tabTitles;
    private List<String> tabIds;

    TabsPresenter(CardListView view) {
        super(view);
    }

    @Override
    public void bindData(CubeLayoutInfo bean, int position) {
        loadTabs(bean);
    }

    private void loadTabs(CubeLayoutInfo bean) {
        String cubeId = bean.getId();
        String cubeKey = getCubeContext().getCubeKey();
        tabsDesc = (TabsDescInfo) CardCache.getInstance().getCard(cubeKey, cubeId);
        // On a cache miss nothing is sent to the view, so tabs from an earlier bind stay as they
        // were.
        if (tabsDesc == null) {
            return;
        }
        buildSubTabs();
        getView().setTabs(tabIds, tabTitles, tabCubeData);
    }

    private void buildSubTabs() {
        List<CubeLayoutInfo> cubeInfoList = tabsDesc.getData();
        tabCubeData = new ArrayList<>(cubeInfoList.size());
        tabTitles = new ArrayList<>(cubeInfoList.size());
        tabIds = new ArrayList<>(cubeInfoList.size());
        String view;
        for (CubeLayoutInfo cubeLayoutInfo : cubeInfoList) {
            view = cubeLayoutInfo.getView();
            if ("sub_tab".equals(view)) {
                String id = cubeLayoutInfo.getId();
                TabStubDescInfo info = (TabStubDescInfo) CardCache.getInstance().getCard(getCubeKey(), id);
                // A sub-tab missing from the cache is skipped in all three lists at once, which
                // keeps their indexes aligned.
                if (info != null) {
                    tabIds.add(id);
                    tabCubeData.add(info.getData());
                    tabTitles.add(info.getTitle());
                }
            }
        }
    }
}
