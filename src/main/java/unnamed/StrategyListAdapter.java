/*
 * Feeds StrategyItemView rows for a game's strategy list inside GameDetailLayout. Rows are bound
 * from the items the superclass holds; paging is off, since isLoadMoreEnabled returns false and
 * requestData returns 0 without fetching. A click on a row reports a stats action, shows the
 * parent's web container and loads the item's URL there.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.app.RecentGameService;
import com.priravan.market.model.AreaItemInfo;

import java.util.List;

public class StrategyListAdapter extends LoadMoreAdapter<AreaItemInfo> {
    private String gameId;
    /**
     * Used on click to show the web container and load the chosen item's URL.
     */
    private GameDetailLayout parentLayout;
    public StrategyListAdapter(GameDetailLayout parentLayout, Context context, List<? extends AreaItemInfo> items, ListView listView, RecentGameService service, String gameId) {
        super(context, items, listView, service);
        this.parentLayout = parentLayout;
        this.gameId = gameId;

    }

    @Override
    protected int requestData(List<AreaItemInfo> areaItemInfos, List<AppBaseInfo2> appBaseInfo2s, int start, int limit) {
        return 0;
    }

    /**
     * Reuses view when it is already a StrategyItemView, otherwise builds one. The subtitle joins
     * a fixed label, the browse count, a separator and getAtime().
     */
    @Override
    protected ItemView createItemView(int i, ItemView view) {
        StrategyItemView itemView1 = null;
        if (view != null && view instanceof StrategyItemView) {
            itemView1 = (StrategyItemView) view;
        } else {
            // adapterContext is the context held by the superclass.
            itemView1 = new StrategyItemView(adapterContext);
        }
        AreaItemInfo itemInfo = (AreaItemInfo) getItem(i);


        itemView1.setTitle(itemInfo.getAname());
        itemView1.setPosition(i);
        itemView1.setData(itemInfo);
        itemView1.setSubtitle("浏览：" + itemInfo.getBrowseCount() + "｜" + itemInfo.getAtime());
        return itemView1;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the item list are ignored.
        if (position >= 0 && position < getItems().size()) {
            StatsReporter.reportAction(51445761L);
            // The container is shown before loading, and the path passed along is the stats path
            // as it stands at click time.
            parentLayout.setSecondContainerVisible(true);
            AreaItemInfo strategyItem = (AreaItemInfo) getItems().get(position);
            parentLayout.showSecondContainer(strategyItem.getUrl(), StatsReporter.getPath());

        }
    }
}
