/*
 * Builds a tabbed channel screen whose tabs and page contents come from one of three channel
 * requests (group, news or video), chosen by getFirstType, each tab's type13 and getChannelType.
 * The first load runs through isFrameEnabled into applyTabBarStyle, which fills the tab list,
 * calls initPages to allocate per-page storage, and keeps the first page's content. Other pages
 * load on demand through onPageTouch or pull-to-refresh, both calling selectTab, and
 * createPageView then builds a list view and an adapter suited to that tab. Per-page state sits in
 * parallel arrays and SparseArrays keyed by page position, so initPages must run before any page
 * is loaded or built. Last-load markers live in AppPrefs2 under keys made from a fixed prefix, the
 * cooperation id and the page position.
 */
package unnamed;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts as the pull and refresh listener for every page and as an activity-result listener; it is
 * registered with the context in isFrameEnabled and unregistered in onStop.
 */
public class ChannelPage extends BaseRankGroup implements PullRefreshLayout.OnPullEventListener, PullRefreshLayout.OnRefreshListener, PreferenceManager.OnActivityResultListener {
    /**
     * The request that last loaded each page, handed to the news and video adapters in
     * createPageView.
     */
    protected ApiRequest[] pageLoaders;
    /**
     * Each pull layout wraps the list view at the same index and is what createPageView returns as
     * the page view.
     */
    private PullRefreshLayout[] pullRefreshers;
    private MarketListView[] listViews;
    private AdapterHost[] pageAdapters;
    /**
     * Content list per page; its element type depends on the tab kind and is cast to the matching
     * type in createPageView.
     */
    private ArrayList<? extends Object>[] pageItems;
    private ArrayList<RankTab> tabs = new ArrayList();
    /**
     * Banner items per page, set only for group-type pages and read by attachHeader.
     */
    private SparseArray<List<AppDownloadInfo>> headerItemsByPage = new SparseArray<>();
    /**
     * Banner holders per page, looked up by the pager touch dispatcher for the currently selected
     * page.
     */
    private SparseArray<BannerHolder> headerViews = new SparseArray<>();
    /**
     * Full top-item list per group page, passed to GroupListAdapter.
     */
    private SparseArray<List<AppBaseInfo2>> pageItemLists = new SparseArray<>();
    /**
     * First top item per group page, used by attachHeader to build the decorator view and kept
     * current by its update callback.
     */
    private SparseArray<AppBaseInfo2> firstItemsByPage = new SparseArray<>();
    /**
     * Containers are added to their list once and later only have their children swapped, so the
     * header position stays fixed across refreshes.
     */
    private SparseArray<RelativeLayout> headerLayouts = new SparseArray();
    /**
     * Despite the name, each container here is added to the list with addHeaderView.
     */
    private SparseArray<RelativeLayout> footerLayouts = new SparseArray();
    /**
     * Decorator item views per page from createItemView, bound to the GroupListAdapter in
     * createPageView.
     */
    private SparseArray<BaseItem> pageDecorators = new SparseArray();
    /**
     * Index of the tab whose content came with the initial request; chosen in initPages and 0
     * unless a tab matches.
     */
    private int selectedIndex;
    /**
     * Set once more than five tabs arrive; reported through canScroll.
     */
    private boolean scrollable = false;
    /**
     * Items requested per page load, also the starting capacity of each page list.
     */
    private int pageSize = 20;
    RelativeLayout container = null;
    /**
     * Wraps the tab bar and pager container; every page adapter receives it through setBanner.
     */
    FloatingBannerView refreshHelper = null;
    /**
     * Last page docked without a flip, used by onActivityResult to find the adapter to update.
     */
    private int currentPosition;

    /**
     * Runs the initial load. The first output list of the request supplies the tabs, and the
     * content lists tell which kind of page came back. Returns true on status 200, false when the
     * network is disabled, and otherwise true unless the status counts as a server error.
     */
    private boolean applyTabBarStyle() {
        ArrayList webList = new ArrayList<>();
        ArrayList itemList = new ArrayList<>();
        List adList = new ArrayList<>();
        ArrayList<AppDownloadInfo> topItems = new ArrayList<>();
        ArrayList<AppBaseInfo2> topItemList = new ArrayList<>();
        ArrayList items = new ArrayList<>();
        AtomicInteger appTotal = new AtomicInteger(0);
        AtomicLong first_news_id = new AtomicLong(0);
        int ret;
        ApiRequest request;
        // getFirstType returns 1 as defined here, so the group request is taken unless a subclass
        // overrides it.
        if (getFirstType() == 1) {
            request = new CooperateChannelGroupRequest(context);
            request.setPath(StatsReporter.getPath());
            // Compared with selectTab, this passes 1 in the first input slot and 0 as the
            // last-load marker, and it asks for the tab list in the first output slot.
            ret = request.setInput(1, getID(), getCooID(), 0, pageSize, 0)
                    .setOutput(adList, topItems, topItemList, items, appTotal, first_news_id)
                    .send();
        } else if (getChannelType() == 1) {
            // The news and video requests put the tab list second in their outputs, after their
            // content list.
            request = new CooperateChannelNewsRequest(getActivity(), getRelativeWapName(), getRelativeWapId());
            request.setPath(StatsReporter.getPath());
            ret = request.setInput(getCooID(), getID(), 1, 0, pageSize, 0)
                    .setOutput(webList, adList, appTotal, first_news_id)
                    .send();
        } else {
            request = new CooperateChannelVideoRequest(getActivity(), getRelativeWapName(), getRelativeWapId());
            request.setPath(StatsReporter.getPath());
            ret = request.setInput(getCooID(), getID(), 1, 0, pageSize, 0)
                    .setOutput(itemList, adList, appTotal, first_news_id)
                    .send();
        }
        if (200 == ret) {
            // With no tabs returned, initPages is skipped, the page arrays stay unallocated and
            // getPageCount reports 0.
            if (adList.size() > 0) {
                tabs.addAll(adList);
                // initPages must come first: it allocates the arrays written just below and picks
                // selectedIndex.
                initPages(first_news_id.get());
                // Reports the selected index offset from a base; for example, index 2 reports
                // 54853634.
                StatsReporter.report(selectedIndex + 54853632);
                pageLoaders[selectedIndex] = request;
                // A non-empty webList means news content and a non-empty itemList means video;
                // otherwise the group outputs are split into banner items, the first top item, the
                // full top list and the main items.
                if (webList.size() > 0) {
                    pageItems[selectedIndex] = webList;
                } else if (itemList.size() > 0) {
                    pageItems[selectedIndex] = itemList;
                } else {
                    headerItemsByPage.put(selectedIndex, topItems);
                    // pollFirstUnready takes its item from topItemList, which is then stored too;
                    // the two entries are kept apart.
                    firstItemsByPage.put(selectedIndex, AdapterItemFactory.pollFirstUnready(topItemList));
                    pageItemLists.put(selectedIndex, topItemList);
                    pageItems[selectedIndex] = items;
                }
            }
            // Zero or one tab gives a single page, six or more make the tab bar scrollable, and
            // two to five change neither.
            if (tabs.size() <= 1) {
                setSinglePage(true);
            } else if (tabs.size() > 5) {
                scrollable = true;
            }
            return true;
        } else if (!MarketApplication.isNetworkDisabled()) {
            return !ApiRequest.isServerError(ret);
        } else {
            return false;
        }
    }

    /**
     * Loads one page's content on the calling thread and stores it in the per-page slots for pos.
     * With refresh set it also shows a count toast and saves the new markers. Its return rule
     * matches applyTabBarStyle.
     */
    private  boolean selectTab(int pos, final boolean refresh) {
        ArrayList webList = new ArrayList<>();
        ArrayList itemList = new ArrayList<>();
        ArrayList<AppDownloadInfo> adList = new ArrayList<>();
        ArrayList<AppBaseInfo2> topItems = new ArrayList<>();
        ArrayList items = new ArrayList<>();
        AtomicInteger total = new AtomicInteger(0);
        AtomicLong newsId = new AtomicLong(0);
        // The stored value is the news id saved by saveRefreshTime and is sent as the last-load
        // marker; with getCooID() returning 0 and pos 3 the key is "CooperateSubChannelGroup03".
        long refreshTime = AppPrefs2.getInstance(this.getActivity()).getLastUpdateTimestampCommit("CooperateSubChannelGroup"+getCooID()+ pos);
        int ret;
        final ApiRequest request;
        // getTab returns null for pos past the tab list, so callers must pass a valid position.
        if (this.getTab(pos).getType13() == 1) {

            request = new CooperateChannelGroupRequest(this.context);
            request.setPath(StatsReporter.getPath());
            // Uses the same output slots as the initial group request but passes null for the tab
            // list, so adList here receives the banner items.
            ret = request.setInput(0, this.getTab(pos).getTabId(), this.getCooID(), 0, this.pageSize, refreshTime)
                    .setOutput(null, adList, topItems, items, total, newsId)
                    .send();
        } else if(this.getChannelType() == 1)
        {
            request = new CooperateChannelNewsRequest(this.getActivity(), this.getRelativeWapName(), this.getRelativeWapId());
            request.setPath(StatsReporter.getPath());
            // null replaces the tab-list slot; only the news items and counters are read back.
            ret = request.setInput(this.getCooID(), this.getTab(pos).getTabId(), 0, 0, this.pageSize, refreshTime)
                    .setOutput(webList, null, total, newsId)
                    .send();

        }else {

            request = new CooperateChannelVideoRequest(this.getActivity(),this.getRelativeWapName(),this.getRelativeWapId());
            request.setPath(StatsReporter.getPath());
            ret = request.setInput(this.getCooID(), this.getTab(pos).getTabId(), 0, 0, this.pageSize, refreshTime)
                    .setOutput(itemList, null, total, newsId)
                    .send();
        }

        if (200 == ret) {
            // Replaces the page's stored request with the one that produced the current content.
            this.pageLoaders[pos] = request;
            if (webList.size() > 0) {
                this.pageItems[pos] = webList;
            } else if (itemList.size() > 0) {
                this.pageItems[pos] = itemList;
            } else {
                this.headerItemsByPage.put(pos, adList);
                this.firstItemsByPage.put(pos, AdapterItemFactory.pollFirstUnready(topItems));
                this.pageItemLists.put(pos, topItems);
                this.pageItems[pos] = items;
            }
            // Only pull-to-refresh passes true; on-demand loads from onPageTouch leave the toast
            // and markers alone.
            if (refresh) {
                if (total.get() > 0) {
                    this.getActivity().showCurrentToast((CharSequence) this.getActivity().getThemeResources().getString(2131559652, new Object[]{Integer.valueOf(total.get())}), 0);
                }
                // The key suffix is the cooperation id followed by pos, the same form read at the
                // top of this method.
                saveRefreshTime(newsId.get(),""+getCooID()+pos);
                saveLoadTime( System.currentTimeMillis(),""+getCooID()+pos);
            }
            return true;
        } else if (!MarketApplication.isNetworkDisabled()) {
            return !ApiRequest.isServerError(ret);
        } else {
            return false;
        }
    }

    /**
     * Writes through the commit setter, the value selectTab reads back as the last-load marker.
     */
    private void saveRefreshTime(long refreshTime,String key)
    {
        AppPrefs2.getInstance(this.getActivity()).setLastUpdateTimestampCommit(refreshTime, "CooperateSubChannelGroup"+key);
    }

    /**
     * Writes under the same key through a separate setter; nothing in this class reads it back.
     */
    private void saveLoadTime(long loadTime,String key)
    {
        AppPrefs2.getInstance(this.getActivity()).setLastUpdateTimestampCooperate(loadTime, "CooperateSubChannelGroup"+key);
    }

    /**
     * Finds the tab matching getID and getFirstType (the last match wins), seeds both markers for
     * every tab with the initial news id and the current time, and allocates per-page storage.
     */
    private void initPages(long newsid) {
        for (int i = 0; i < tabs.size(); i++) {
            RankTab rankTab = tabs.get(i);
            if (rankTab.getTabId() == getID()) {
                if (getFirstType() == rankTab.getType13()) {
                    selectedIndex = i;
                }
            }
            saveRefreshTime(newsid,""+getCooID()+i);
            saveLoadTime( System.currentTimeMillis(),""+getCooID()+i);
        }
        // Arrays get at least one slot, but only the first getPageCount entries receive empty
        // lists.
        int pageCount = Math.max(getPageCount(), 1);
        pageItems = new ArrayList[pageCount];
        listViews = new MarketListView[pageCount];
        pullRefreshers = new PullRefreshLayout[pageCount];
        pageAdapters = new AdapterHost[pageCount];
        pageLoaders = new ApiRequest[pageCount];
        for (int i = 0; i < getPageCount(); i++) {
            pageItems[i] = new ArrayList(pageSize);
        }
    }

    /**
     * Only the upper bound is checked; a negative pos reaches tabs.get and throws.
     */
    private RankTab getTab(int pos) {
        if (tabs == null || pos >= tabs.size()) {
            return null;
        }
        return tabs.get(pos);
    }

    @Override
    public void onStop() {
        // Only group adapters have release; the news and video adapters are left as they are.
        if (pageAdapters != null) {
            for (AdapterHost adapter : pageAdapters) {
                if (adapter instanceof GroupListAdapter) {
                    ((GroupListAdapter) adapter).release();
                }
            }
        }
        // Pairs with registerListeners in isFrameEnabled.
        context.unregisterListeners(this);
        super.onStop();
    }

    @Override
    protected boolean canRetry() {
        // createPageView also relies on this to refuse building pages before any tabs exist.
        return tabs != null && tabs.size() > 0;
    }

    @Override
    public boolean hasPageItems(int pos) {
        // Requires initPages to have run, since pageItems is indexed directly.
        return pageItems[pos] != null && pageItems[pos].size() > 0;
    }

    /**
     * Starts the initial load; returns false without registering when the activity is gone or
     * finishing.
     */
    @Override
    protected boolean isFrameEnabled() {
        LogUtils.e("loadPageData()");
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        context.registerListeners(this);
        return applyTabBarStyle();
    }

    @Override
    public boolean onPageTouch(int pos, View pageView) {
        if (pos < 0 || pos >= getPageCount()) {
            return false;
        }
        if (pos == selectedIndex) {
            return true;
        }
        return selectTab(pos, false);
    }

    @Override
    protected boolean canScroll() {
        return this.scrollable;
    }

    @Override
    protected void onRetry() {
        // A retry reselects the page chosen by the initial load.
        setTabSelected(selectedIndex, false);
    }

    /**
     * Returns 1 here, so in this class the news branches and the second id base are used.
     */
    public int getChannelType() {
        return 1;
    }

    public int getCooID() {
        return 0;
    }

    public int getID() {
        return 0;
    }

    public int getFirstType() {
        return 1;
    }

    /**
     * Every tab matching both the id and the type13 value is selected in turn, so with several
     * matches the last one ends up selected.
     */
    public void setTabSelectedFor(int nTabTo, int nTab13) {
        for (int i = 0; i < tabs.size(); i++) {
            RankTab rankTab = tabs.get(i);
            if (rankTab.getTabId() == nTabTo) {
                if (nTab13 == rankTab.getType13()) {
                    setTabSelected(i, true);
                }
            }
        }
    }

    public ChannelPage(MarketBaseActivity activity, boolean isPrimaryPage) {
        super(activity, isPrimaryPage);
    }

    @Override
    public long getRootUiNode() {
        if (getChannelType() == 2) {
            return 54853632;
        }
        return 54919168;
    }

    @Override
    public long getItemId2(int pos) {
        if (getChannelType() == 2) {
            return (long) (pos + 54853632 + 1);
        }
        return (long) (pos + 54919168 + 1);
    }

    public int getRelativeWapId() {
        return 0;
    }

    public String getRelativeWapName()
    {
        return null;
    }

    @Override
    public long getPageId(int pos) {
        if (getChannelType() == 2) {
            return (long) ((pos + 1 << 8) + 54853632);
        }
        return (long) ((pos + 1 << 8) + 54919168);
    }

    @Override
    public void scrollToTop(int pos) {
        // The list view stays null until createPageView has built that page.
        if (pos < listViews.length && pos >= 0 && listViews[pos] != null) {
            listViews[pos].setSelection(0);
        }
    }

    @Override
    public void onPullEvent(PullRefreshLayout layout, int state) {
    }

    @Override
    public int getPageCount() {
        // 0 both before the initial load and when no tabs came back.
        if (tabs == null || tabs.size() <= 0) {
            return 0;
        }
        return tabs.size();
    }

    @Override
    public CharSequence getTabTitle(int pos) {
        if( getTab(pos)!=null)
        {
            return getTab(pos).getTabName();
        }
        return null;
    }

    @Override
    public void onPageDocked(int pos, boolean flip) {
        if(!flip)
        {
            currentPosition = pos;
            if(isLoading())
            {
                RankTab rankTab = null;
                if(tabs.size()>pos)
                {
                    rankTab = tabs.get(pos);
                }
                setLaunchedParams(getChannelType(),rankTab,getCooID(),getRelativeWapId());
            }
        }
        super.onPageDocked(pos, flip);
    }

    /**
     * The same value is passed to attachGifView in initTabBarLayout and to the pop banner calls in
     * onStart.
     */
    public int getPopDisplay() {
        return 4194304;
    }

    @Override
    protected void initTabBarLayout() {
        removeView(container);
        container = new RelativeLayout(context);
        RelativeLayout.LayoutParams tabBareLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getDimensionPixelSize(2131165996));
        ViewGroup viewGroup = (ViewGroup) getTabBar().getParent();
        // Android allows a view only one parent, so the tab bar and pager are detached before
        // being added here.
        if (viewGroup != null) {
            viewGroup.removeView(getTabBar());
        }
        container.addView(getTabBar(), tabBareLP);
        RelativeLayout.LayoutParams pagerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup = (ViewGroup) getViewPager().getParent();
        if (viewGroup != null) {
            viewGroup.removeView(getViewPager());
        }
        // The BELOW rule places the pager below the tab bar, so the tab bar must already be in the
        // container with its id.
        pagerLP.addRule(RelativeLayout.BELOW, getTabBar().getId());
        pagerLP.topMargin  = context.getDimensionPixelSize(2131166102);
        container.addView(getViewPager(), pagerLP);
        // The floating banner reports the cooperation id as its tag and wraps the whole container.
        refreshHelper = new FloatingBannerView(getActivity()) {
            @Override
            protected int getTagId() {
                return ChannelPage.this.getCooID();
            }
        };
        refreshHelper.setContentView(container);
        // The gif view is added both as a header and to the floating banner.
        GifImageView gifImageView =new GifImageView(getActivity());
        addHeaderView2(gifImageView);
        refreshHelper.attachGifView(gifImageView,0, 4194304);
        RelativeLayout.LayoutParams containerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The floating banner, not the container, becomes this view's child.
        addView(refreshHelper, containerLP);

    }

    @Override
    public View createPageView(final int index) {
        // This range check also guarantees getTab(index) below is non-null.
        if (!canRetry() || index < 0 || index >= getPageCount()) {
            return null;
        }
        if (tabs != null) {
            if (tabs.size() == 1) {
                setSinglePage(true);
            } else {
                setSinglePage(false);
            }
        }
        listViews[index] = new MarketListView(context);
        pullRefreshers[index] = new PullRefreshLayout(getActivity(), listViews[index]);
        pullRefreshers[index].setHeaderTexts(2131559741, 2131559743, 2131559742);
        pullRefreshers[index].setOnRefreshListener(this);
        pullRefreshers[index].setOnPullEventListener(this);
        // onRefresh reads this position back to know which page to reload.
        pullRefreshers[index].setPosition(index);
        if (getTab(index).getType13() == 1) {
            GroupListAdapter adapter = new GroupListAdapter(context, (List<TextStyleList>) pageItems[index], pageItemLists.get(index), listViews[index], this, getTab(index),getCooID());
            attachHeader(index, adapter);
            AdapterItemFactory.bindItem(adapter, pageDecorators.get(index));
            adapter.load();
            pageAdapters[index] = adapter;
        } else if (getChannelType() == 1) {
            pageAdapters[index] = new ProductAdapter(context, (List<WebItemData>) pageItems[index], null, listViews[index], pageLoaders[index],getTab(index).getTabId(),getCooID());
        }else {
            pageAdapters[index] = new RecommendAdapter(context, (List<CooperateVideoLineInfo>) pageItems[index], null, listViews[index], pageLoaders[index],getTab(index).getTabId(),getCooID());
        }
        // refreshHelper is the floating banner built in initTabBarLayout.
        pageAdapters[index].setBanner(refreshHelper);
        listViews[index].setAdapter(pageAdapters[index]);
        pageAdapters[index].setLoadEnabled(true);
        return pullRefreshers[index];
    }

    /**
     * Fills the banner and decorator containers for a group page. headerItemsByPage must already
     * hold an entry for pos, which the group branch of the load methods stores. Containers are
     * created and added to the list only the first time; later calls clear and refill them.
     */
    private void attachHeader(final int pos, AdapterHost sourceAdapter) {
        View headerView = null;
        BannerHolder pagerHolder = new BannerHolder(context);
        if (headerItemsByPage.get(pos).size() > 0) {
            // Builds a pager from this page's banner items; the second argument is passed as it
            // stands.
            headerView = pagerHolder.createPagerView(headerItemsByPage.get(pos), 6);
            headerViews.put(pos, pagerHolder);
            addHeaderView2(headerView);
            // One dispatcher serves all pages; it forwards touches to the banner of the currently
            // selected page and returns false when that page has none.
            if (!hasPagerTouchDispatcher()) {
                setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {
                    @Override
                    public boolean dispatch(MotionEvent event) {
                        BannerHolder parentPagerHolder = (BannerHolder) headerViews.get(getSelection());
                        return parentPagerHolder != null && parentPagerHolder.getTouchGuard().dispatch(event);
                    }
                });
            }
        }
        RelativeLayout headerContainer = headerLayouts.get(pos);
        if (headerView != null) {
            if (headerContainer != null) {
                headerContainer.removeAllViews();
                headerContainer.addView(headerView);
            } else {
                headerContainer = new RelativeLayout(context);
                headerContainer.addView(headerView);
                headerLayouts.put(pos, headerContainer);
                listViews[pos].addHeaderView(headerContainer);
            }
        } else if (headerContainer != null) {
            headerContainer.removeAllViews();
        }

        // Item ids come from getPageTypeId, and the callback stores updated info so
        // firstItemsByPage follows later changes.
        BaseItem itemView = AdapterItemFactory.createItemView(context, listViews[pos], firstItemsByPage.get(pos), true,
                false, sourceAdapter, new AdapterItemFactory.ItemIdProvider() {
                    @Override
                    public long getItemId(int pos) {
                        return ChannelPage.this.getPageTypeId(pos);
                    }
                }, new AdapterItemFactory.ItemCallback() {
                    @Override
                    public void onItemUpdated(AppBaseInfo2 info) {
                        firstItemsByPage.put(pos, info);
                    }
                }, this);
        RelativeLayout footerContainer = footerLayouts.get(pos);
        // A non-null item view is always stored as the page's decorator, but only a PageRootView
        // is placed into the list.
        if (itemView != null) {
            pageDecorators.put(pos, itemView);
            if (itemView instanceof PageRootView) {
                View itemRoot = ((PageRootView) itemView).getRootView();
                if (footerContainer != null) {
                    footerContainer.removeAllViews();
                    footerContainer.addView(itemRoot);
                } else {
                    footerContainer = new RelativeLayout(context);
                    footerContainer.addView(itemRoot);
                    footerLayouts.put(pos, footerContainer);
                    listViews[pos].addHeaderView(footerContainer);
                }
            }
        } else if (footerContainer != null) {
            footerContainer.removeAllViews();
        }
    }

    /**
     * Adds an offset of 4 to 8 for ids 0 to 4 to the current counter's count; for example, id 2
     * with a count of 10 gives 16. Other ids, or no counter, give 0.
     */
    public long getPageTypeId(int adId) {
        StatCounter bcr = StatsReporter.getCurrentCounter();
        if (bcr == null) {
            return 0;
        }
        switch (adId) {
            case 0:
                return 4L + bcr.getCount();
            case 1:
                return 5L + bcr.getCount();
            case 2:
                return 6L + bcr.getCount();
            case 3:
                return 7L + bcr.getCount();
            case 4:
                return 8L + bcr.getCount();
            default:
                return 0;
        }
    }



    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only for this request code with data present and currentPosition inside the tab
        // list.
        if(requestCode == 19079474&&data!=null &&tabs.size()>currentPosition)
        {
            String id = data.getStringExtra("EXTRA_ID");
            RankTab tab = tabs.get(currentPosition);
            if(pageAdapters!=null&&!StringUtils.isBlank(id))
            {
                AdapterHost pageAdapter = pageAdapters[currentPosition];
                // Increase the counter shown for the item the returned id belongs to
                try {
                if(tab.getType13()==1&&pageAdapter instanceof GroupListAdapter)
                {
                    // The labelled break leaves both loops after the first cell with a matching
                    // id.
                    outter:for(TextStyleList textStyleList:((GroupListAdapter) pageAdapter).getGroups())
                    {
                        for(VideoCellInfo cell:textStyleList.getCells())
                        {
                            // Only cells of kind 1 carry web item content to compare.
                            if(cell.getKind()==1)
                            {
                               WebItemData webItemData = cell.getContent();
                                if(id.equals(webItemData.getId()))
                                {
                                    long number = Long.parseLong(webItemData.getLabel2());
                                    webItemData.setLabel2((number+1)+"");
                                    break outter;
                                }
                            }
                        }
                    }
                } else if(tab.getType13() == 2&&pageAdapter instanceof ProductAdapter){
                    // News tabs are matched by type13 2 and searched through the adapter's flat
                    // item list.
                    for(WebItemData webItemData:((ProductAdapter) pageAdapter).getItems())
                    {
                        if(id.equals(webItemData.getId()))
                        {
                            long number = Long.parseLong(webItemData.getLabel2());
                            webItemData.setLabel2((number+1)+"");
                            break ;
                        }
                    }
                }
                }catch(Exception e)
                {
                    
                }
                // Runs whether or not an item matched or the update threw.
                getActivity().refreshPage(pageAdapter);
            }
        }
        // Always returns false.
        return false;
    }

    @Override
    public void onRefresh(final PullRefreshLayout refreshLayout) {
        if (MarketApplication.isNetworkDisabled()) {
            postDelayed(new Runnable() {
                public void run() {
                    ChannelPage.this.getActivity().showCurrentToast((CharSequence) ChannelPage.this.getActivity().getThemeString(2131559725), 0);
                    refreshLayout.onRefreshComplete();
                }
            }, 1000);
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                long start = System.currentTimeMillis();
                // selectTab writes the per-page slots from this background thread before any UI
                // swap is posted.
                final boolean success = selectTab(refreshLayout.getPosition(), true);
                long timeSpent = System.currentTimeMillis() - start;
                // Keep the refresh indicator visible for a minimum time
                if (timeSpent < 1800) {
                    try {
                        Thread.sleep(2200 - timeSpent);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (ChannelPage.this.getActivity() == null || ChannelPage.this.getActivity().isFinishing()) {
                    return;
                }
                ChannelPage.this.post(new Runnable() {
                            public void run() {
                                refreshLayout.onRefreshComplete();
                            }
                        }
                );
                // success can be true after a non-server failure, so the size check keeps an empty
                // list from being applied.
                final int position = refreshLayout.getPosition();
                if (success && pageItems[position].size() > 0) {
                    post(new Runnable() {
                        public void run() {
                            // The header is rebuilt first because selectTab has just replaced the
                            // banner items and first item that attachHeader reads.
                            if (getTab(position).getType13() == 1) {
                                attachHeader(position, pageAdapters[position]);
                                ((GroupListAdapter) pageAdapters[position]).setGroups(pageItems[position]);
                            } else {
                                ((PagedListAdapter2) pageAdapters[position]).replaceItems(pageItems[position]);
                            }
                        }
                    });
                }
            }
        });
    }
    @Override
    public void onStart() {
        // Shows the pop banner and then dismisses it straight away, with the same display value
        // and cooperation id.
        super.onStart();
        BaseTabFragment.showPopBanner(context,getPopDisplay(),getCooID());
        BaseTabFragment.dismissPopBanner(context,getPopDisplay(),getCooID());
    }

    @Override
    public void onTabUnselected(int pos) {
    }
}
