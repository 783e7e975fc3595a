/*
 * Ranking adapter for one page that keeps its loading view so it can read the owner's cachedCount,
 * and reports rank kind 1.
 */
package unnamed;

import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

class PageRankAdapter extends GameRankAdapter {

    final PageLoadView loadView;


    PageRankAdapter(PageLoadView loadView,
            MarketBaseActivity context,
            List<AppInfo> listItems,
            List<AppBaseInfo2> bannerItems, ListView listView,
            TabInfo2 tabInfo,
            SparseArray<ArrayList<AppCardView>> lruItems,
            SparseArray<LinearLayout> lruContainers, int position,
            ProtocolRequest loader) {

        super(context, listItems, bannerItems, listView, tabInfo, lruItems, lruContainers,
                position, loader);
        this.loadView = loadView;
    }

    /**
     * Example: with cachedCount 40, a loaded count of 20 on page 0 is raised to 40, while 60 stays
     * as it is.
     */
    @Override
    protected void updateLoadedCount(List<? extends AppInfo> output) {

        super.updateLoadedCount(output);
        // The first page never counts fewer items than were cached
        if (loadView.position == 0) {

            if (getLoadedCountSnapshot() < loadView.owner.cachedCount) {
                setLoadedCount(loadView.owner.cachedCount);
            }
        }
    }

    /**
     * Every page adapter of this type reports rank kind 1.
     */
    @Override
    public int getRankKind() {

        return 1;
    }

}
