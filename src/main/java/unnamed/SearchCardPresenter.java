/*
 * Reads the search card from CardCache, shows its name and passes its hot keywords to
 * SearchDataManager.
 */
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class SearchCardPresenter extends BasePresenter<SearchCardView> {
    public SearchCardPresenter(SearchCardView view) {
        super(view);
    }

    @Override
    public void bindData(CubeLayoutInfo layoutInfo, int position) {
        SearchCardInfo hotkey = (SearchCardInfo) CardCache.getInstance().getCard(getCubeKey(), layoutInfo.getId());
        if (hotkey != null) {
            getView().setSearchData(hotkey);
            SearchDataManager.setHotKeywords(hotkey.getHotKey());
        }
        // Reported on every bind, whether or not a card was cached.
        SearchDataReporter.report("search_page", null);
    }
}
