/*
 * Loading frame for one tab page of a DailyPageView. loadContent fetches the tab's ranked apps and
 * banners with a RankAppListRequest and stores them in the owner's lists for this position.
 * createContentView then creates or reuses the page's PageRankAdapter, binds it to the page's
 * list, shows the current list and removes this frame from its parent.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

class PageLoadView extends StatefulFrameLayout {

    final DailyPageView owner;
    final int tabIndex;


    PageLoadView(DailyPageView owner, Context context, int index) {

        super(context);
        this.owner = owner;
        this.tabIndex = index;
    }

    @Override
    public boolean loadContent(View oldV) {

        // A negative index never loads.
        if (tabIndex < 0) {
            return false;
        }

        // The first page is filled by the owner's initial load
        if (tabIndex == 0) {
            return true;
        }

        List<AppInfo> ainfos = new ArrayList<AppInfo>();
        List<AppBaseInfo2> extra = new ArrayList<AppBaseInfo2>();

        // Data calls use the inherited position, which createPage sets through setPosition to the
        // same index it passes as tabIndex.
        TabInfo2 tabInfo2 = owner.getItem(position);

        // The callback is bound to the owner instance and receives later asynchronous responses
        // for this position.
        DailyPageView.LoaderCallback callback = owner.new LoaderCallback(position);
        owner.loaders[position] = new RankAppListRequest(owner.activity);
        owner.loaders[position].setCallback(callback);

        int code = owner.loaders[position]
                .setInput(0, 20, tabInfo2.getTabId())
                .setOutput(ainfos, extra)
                .send();

        // 200 with the network enabled stores the results and succeeds; 200 with it disabled
        // fails; another code with the network enabled succeeds unless it is a server error, and
        // fails otherwise.
        if (200 == code) {
            if (!MarketApplication.isNetworkDisabled()) {
                owner.appLists[position].addAll(ainfos);
                owner.extraLists[position].addAll(extra);
                return true;
            }
        } else if (!MarketApplication.isNetworkDisabled()) {
            return !ProtocolRequest.isServerError(code);
        }

        return false;
    }

    @Override
    public View createContentView() {

        // An adapter, once created, is reused when the page is shown again.
        if (owner.adapters[position] == null) {
            owner.adapters[position] = new PageRankAdapter(this, owner.activity,
                    owner.appLists[position],
                    owner.extraLists[position],
                    owner.listViews[position],
                    owner.getItem(position),
                    owner.pageItems, owner.pageContainers,
                    position,
                    owner.loaders[position]
            );
        }
        // The first page starts from the count cached before its load.
        if (position == 0 && owner.cachedCount > 0) {
            owner.adapters[position].setLoadedCount(owner.cachedCount);
        }
        if (owner.loadedListener != null) {
            owner.loadedListener.onViewLoaded(owner.listViews[position]);
        }

        owner.listViews[position].setAdapter(owner.adapters[position]);
        owner.adapters[position].setScrollListener(owner.dailyLayout);
        owner.adapters[position].prepare();
        owner.adapters[position].setLoadMoreEnabled(true);
        // This shows the owner's current page's list, which can differ from this page's list if
        // the tab changed meanwhile.
        owner.listViews[owner.currentPage].setVisibility(View.VISIBLE);

        // The list now shows the page, so this loading view removes itself
        ViewParent vp = this.getParent();
        if (vp instanceof ViewGroup) {
            ((ViewGroup) vp).removeView(this);
        }
        // Returns no content view; the page's list shows the content instead.
        return null;
    }

}
