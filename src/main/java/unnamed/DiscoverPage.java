/*
 * Builds a paged discovery screen that runs in one of two modes chosen in isFrameEnabled: when a
 * loading controller (loadingState) is created it serves a single page titled from TAB_IDS,
 * otherwise tabs fetched through CooperateChannelGroupRequest each become a page. For ordinary
 * tabs, the fetched banners, sub item, group items and groups are kept in SparseArrays keyed by
 * tab position, and createPageView turns them into a pull-to-refresh list backed by the nested
 * GroupListAdapter. Launch tabs instead pass their own lists and callbacks to DynamicWebManager,
 * first for loading in onPageTouch and then for view creation in createPageView. A pull refresh
 * re-fetches one page on a background thread through selectTab and posts the header rebinding and
 * data reset back to the UI thread. Nearly every per-page method branches first on whether
 * loadingState is null, so that null check acts as the mode switch the rest of the class relies
 * on.
 */
package unnamed;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubscribeActionAppActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiscoverPage extends BaseRankGroup implements PullRefreshLayout.OnPullEventListener, PullRefreshLayout.OnRefreshListener, PreferenceManager.OnActivityResultListener {
    /**
     * Page titles used only in the loading-controller mode; its length is the page count in that
     * mode, so with one entry that mode shows exactly one page.
     */
    private static final int[] TAB_IDS;

    /**
     * Non-null only in single-page mode; while it is set, position 0 is delegated to it and the
     * tab list is not consulted. onStop recycles it and sets it back to null.
     */
    private AppListController loadingState;
    /**
     * Tabs built in isFrameEnabled from the fetch result; the index in this list is the key used
     * by every per-page SparseArray below.
     */
    private List<RankTab> tabs;
    /**
     * Set to true once onRetry has run and returned by applyTabBarStyle.
     */
    private boolean dataLoaded;

    /**
     * Page last reported by onTabChanged; -1 means none yet, and onVisible then falls back to page
     * 0.
     */
    private int selectedPage = -1;
    /**
     * Starts as the tab id passed in the PAGE_CHANNEL_ID intent extra, then isFrameEnabled
     * replaces it with that tab's index, or 0 when no tab matches.
     */
    private int channelId;

    /**
     * Banner items per tab position; bindPageHeader only builds a banner header when this page's
     * list is non-empty.
     */
    private SparseArray<List<AdsItem>> pageItems;
    /**
     * Banner touch interceptors per position; the pager's touch dispatcher looks up the one for
     * the currently selected page here.
     */
    private SparseArray<TouchInterceptor> pageAdapters;

    /**
     * Fetched app items per position, passed to GroupListAdapter as its extra items.
     */
    private SparseArray<List<AppItem>> pageGroupItems;
    /**
     * Group sections per position; canPreloadPage treats a non-empty list as loaded, and selectTab
     * replaces the list on each successful fetch.
     */
    private SparseArray<List<AppItemData>> pageGroups;
    /**
     * Single item per position taken from the fetched items with pollFirstUnready; bindPageHeader
     * turns it into a card view, and the card's change callback writes updates back here.
     */
    private SparseArray<AppItem> pageSubItems;
    private SparseArray<ListView> pageListViews;
    /**
     * Card views built from pageSubItems, handed to AdapterItemFactory.notifyItem when the page
     * view is created.
     */
    private SparseArray<BaseCardView> pageListHelpers;
    /**
     * Header containers reused across refreshes so a re-bind swaps the banner inside rather than
     * adding a second list header.
     */
    private SparseArray<RelativeLayout> pageHeaderLayouts;
    /**
     * Containers for the card view; despite the name each is added to the list with addHeaderView,
     * after the banner container.
     */
    private SparseArray<RelativeLayout> pageFooterLayouts;
    private SparseArray<PullRefreshLayout> pageRefreshViews;

    /**
     * Adapters of ordinary tab pages by position; onStop unregisters each one and onActivityResult
     * edits the one at currentPosition.
     */
    private SparseArray<GroupListAdapter> pageSubAdapters;
    private SubscribeActionAppActivity.SubscribeAppAdapter subscribeAction;
    private MarketListView recommendListView, rankListView, subscribeListView, topListView;
    /**
     * Filled by DynamicWebManager when the recommend launch tab is touched, then handed to the
     * same manager to build that tab's list.
     */
    private List<CommentGroupItem<AppInfo>> recommendItems;
    /**
     * Filled together with subscribeItems when the rank launch tab is touched; canPreloadPage
     * treats it as loaded once it has any entry.
     */
    private List<CommentGroupItem<NewServerInfo>> rankItems;
    private List<AppItem> subscribeItems;
    private AppListAdapter groupHelper;
    DynamicWebManager.AdapterCallback tabHelper;
    private NewServerListAdapter extraHelper;
    private DynamicWebManager.SubscribeCallback subscribeHelper;
    /**
     * Page last docked by a tap or programmatic selection rather than a drag; onActivityResult
     * uses it to pick the adapter to update.
     */
    private int currentPosition;
    /**
     * Created afresh each time the subscribe launch tab is touched and passed to DynamicWebManager
     * to be filled.
     */
    private List<SubscribeActionItem> pendingItems;

    static {
        TAB_IDS = new int[] {
                R.string.title_page_anzhi_sub
        };
    }

    /**
     * Creates every per-page map and list up front so lookups by position return null instead of
     * throwing before any page is fetched.
     */
    public DiscoverPage(MarketBaseActivity activity, boolean autoInit) {
        super(activity, autoInit, false);
        pageItems = new SparseArray<List<AdsItem>>();
        pageAdapters = new SparseArray<TouchInterceptor>();
        pageGroupItems = new SparseArray<List<AppItem>>();
        pageGroups = new SparseArray<List<AppItemData>>();
        pageSubItems = new SparseArray<AppItem>();
        pageListHelpers = new SparseArray<BaseCardView>();
        pageListViews = new SparseArray<ListView>();
        pageHeaderLayouts = new SparseArray<RelativeLayout>();
        pageFooterLayouts = new SparseArray<RelativeLayout>();
        pageRefreshViews = new SparseArray<PullRefreshLayout>();
        pageSubAdapters = new SparseArray<GroupListAdapter>();
        recommendItems = new ArrayList<CommentGroupItem<AppInfo>>();
        rankItems = new ArrayList<CommentGroupItem<NewServerInfo>>(20);
        subscribeItems = new ArrayList<AppItem>();
    }

    @Override
    public long getRootUiNode() {
        // The returned node value depends only on whether the loading controller is present.
        return loadingState == null ? 54788096L : 41943040L;
    }

    @Override
    public long getItemId2(int position) {
        if (position == 0 && loadingState != null) {
            return loadingState.getPageId();
        }
        else if (loadingState == null) {
            RankTab t = tabs.get(position);
            long nodeId;
            if (t instanceof RankTab.LaunchTab) {
                nodeId = ((long) position + 1L << 32) + 7696581394432L + (long) t.getTabId();
            }
            else {
                nodeId = position + 54788096 + 2;
            }

            return nodeId;
        }

        return 0;
    }

    @Override
    public long getPageId(int position) {
        if (position == 0 && loadingState != null) {
            return loadingState.getPageType();
        }
        else if (loadingState == null) {
            if (tabs != null) {
                RankTab t = tabs.get(position);
                if (t instanceof RankTab.LaunchTab) {
                    return DynamicWebManager.getInstance(getActivity()).mapLaunchTypeToTabId((RankTab.LaunchTab) t);
                }
            }

            return 54788096 + ((position + 1) << 8);
        }

        return 0;
    }

    @Override
    public void scrollToTop(int tabIndex) {
        if (tabIndex == 0 && loadingState != null) {
            loadingState.scrollToTop();
        }
        else {
            RankTab t = tabs.get(tabIndex);
            if (t instanceof RankTab.LaunchTab) {
                RankTab.LaunchTab dynamicTab = (RankTab.LaunchTab) t;
                if (dynamicTab.getLaunchInfo6() == null) {
                    return;
                }

                // The instance is fetched but not used in this method.
                DynamicWebManager.getInstance(getActivity());
                switch (dynamicTab.getLaunchInfo6().getActionType()) {
                    case 55705600:
                        if (topListView != null) {
                            topListView.setSelection(0);
                        }
                        break;
                    case 4718592:
                        if (rankListView != null) {
                            rankListView.setSelection(0);
                        }
                        break;
                    case 55640064:
                        if (subscribeListView != null) {
                            subscribeListView.setSelection(0);
                        }
                        break;
                    case 1703936:
                        if (recommendListView != null) {
                            recommendListView.setSelection(0);
                        }
                        break;
                    case 65552:
                    case 1507328:
                        WebPageDelegate webPage = DynamicWebManager.getInstance(activity).getCurrentWebTab(this);
                        if (webPage != null) {
                            webPage.getWebView2().scrollTo(0, 0);
                        }
                        break;
                }
            }
            else {
                // The list view is looked up by the tab position it was stored under.
                ListView listView = pageListViews.get(tabIndex);
                if (listView != null) {
                    listView.setSelection(0);
                }
            }
        }
    }

    @Override
    protected boolean usesPagerTabBar() {
        // A pager-style tab bar is forced in tab mode only when there are more than five tabs;
        // otherwise the base class decides.
        return loadingState == null && tabs != null && tabs.size() > 5 ? true : super.usesPagerTabBar();
    }

    @Override
    public int getPageCount() {
        // tabs must be set whenever loadingState is null, since its size is read without a null
        // check.
        if (loadingState == null) {
            return tabs.size();
        }

        return TAB_IDS.length;
    }

    @Override
    public CharSequence getTabTitle(int tabIndex) {
        if (loadingState == null) {
            // In tab mode the title comes from the tab; in loading mode the index selects a string
            // resource from TAB_IDS.
            return tabs.get(tabIndex).getTabName();
        }

        return activity.getThemeString(TAB_IDS[tabIndex]);
    }

    @Override
    protected boolean isFrameEnabled() {
        if (activity != null && !activity.isFinishing()) {
            if (isPopEnabled()) {
                // Registered before the fetch so onActivityResult can update visit counts; onStop
                // unregisters it only in tab mode.
                activity.registerActivityResultListener(this);
                channelId = getMainActivity().getIntent().getIntExtra("PAGE_CHANNEL_ID", 0);
                tabs = new ArrayList<RankTab>();
                final List<AdsItem> pageAdd = new ArrayList<AdsItem>();
                final List<AppItem> pageGroupItem = new ArrayList<AppItem>();
                final AtomicInteger errorCount = new AtomicInteger(0);
                final AtomicLong cacheTime = new AtomicLong(0);
                final List<AppItemData> groupItems = new ArrayList<AppItemData>();
                CooperateChannelGroupRequest fetcher = new CooperateChannelGroupRequest(activity);
                fetcher.setStatPath(StatsReporter.getPath());
                List<RankTab> verticalTabs = new ArrayList<RankTab>();
                // The tab output list is passed here, unlike in selectTab, so this one request
                // returns both the tab definitions and the first page's content; the counters
                // report skipped entries and the server cache time.
                int statusCode = fetcher.setParams(1, channelId, 1, 0, 20, 0).setOutput(verticalTabs, pageAdd, pageGroupItem, groupItems, errorCount, cacheTime).execute();
                if (200 == statusCode) {
                    // Merges the fetched vertical tabs with locally stored main-tab data into
                    // tabs; the result order defines every position key.
                    DynamicWebManager.buildMainTabs(verticalTabs, tabs, AppSettings2.getInstance(getActivity()).getMainTabData(), "DATA_COORPERATE");
                    RankTab t = null;
                    int i = 0;
                    // Converts channelId from a tab id into a tab index. Example: tab ids 10, 25,
                    // 30 and an extra of 25 give channelId 1; an extra of 99 matches nothing, so
                    // the check after the loop sets 0.
                    for (; i < tabs.size(); i++) {
                        t = tabs.get(i);
                        if (channelId == t.getTabId()) {
                            channelId = i;
                            break;
                        }
                    }

                    if (i >= tabs.size()) {
                        channelId = 0;
                    }

                    // When tabs is empty, t keeps its null value; null is not a LaunchTab, so the
                    // content below is stored under key 0.
                    t = channelId < tabs.size() ? tabs.get(channelId) : t;
                    if (!(t instanceof RankTab.LaunchTab)) {
                        // Only ordinary tabs get the prefetched content; a launch tab loads its
                        // data later through DynamicWebManager when touched.
                        saveCacheTime(cacheTime.get(), channelId);
                        saveFetchTime(System.currentTimeMillis(), channelId);

                        // Stats node for an ordinary tab uses the same formula as getItemId2,
                        // index + 2 plus the base.
                        int nodeId = channelId + 2 + 54788096;
                        StatsReporter.setCurrentNode(nodeId);
                        pageItems.put(channelId, pageAdd);
                        // The sub item is taken before the item list is stored, so the list stored
                        // next is the one pollFirstUnready was given.
                        pageSubItems.put(channelId, AdapterItemFactory.pollFirstUnready(pageGroupItem));
                        pageGroupItems.put(channelId, pageGroupItem);
                        pageGroups.put(channelId, groupItems);
                    }

                    return true;
                }

                return false;
            }

            loadingState = new AppListController(this);
            return true;
        }

        return false;
    }

    @Override
    protected boolean canRetry() {
        if (loadingState == null) {
            // In tab mode the page only proceeds when at least one tab exists; loading mode always
            // proceeds.
            return tabs != null && tabs.size() > 0;
        }

        return true;
    }

    public boolean applyTabBarStyle() {
        return dataLoaded;
    }

    /**
     * Maps a tab id to its index; an unknown id or null tabs returns 0, which is also a valid
     * first index.
     */
    public int findTabPosition(int tabId) {
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabId == tabs.get(i).getTabId()) {
                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    protected void onRetry() {
        if (loadingState == null) {
            if (tabs.size() > 1) {
                setTabBarVisibility(View.VISIBLE);
            }
            else {
                setTabBarVisibility(View.GONE);
            }

            setTabSelected(channelId, false);
        }
        else {
            setTabBarVisibility(View.GONE);
        }

        dataLoaded = true;
    }

    @Override
    public boolean onPageTouch(int position, View view) {
        if (activity != null && !activity.isFinishing()) {
            if (position == 0 && loadingState != null) {
                return loadingState.hasData();
            }
            else if (loadingState == null) {
                RankTab t = tabs.get(position);
                if (t instanceof RankTab.LaunchTab) {
                    RankTab.LaunchTab dynamicTab = (RankTab.LaunchTab) t;
                    if (dynamicTab.getLaunchInfo6() == null) {
                        return false;
                    }

                    DynamicWebManager webManager = DynamicWebManager.getInstance(getActivity());
                    switch (dynamicTab.getLaunchInfo6().getActionType()) {
                        case 65552:
                        case 1507328:
                            // Web-based launch types only need the launch info itself.
                            return webManager.handleLaunchAction(getActivity(), dynamicTab.getLaunchInfo6().getActionType(),
                                    new Object[] { dynamicTab.getLaunchInfo6() });
                        case 1703936:
                            // A new callback is created on each touch; createPageView later binds
                            // it to the recommend adapter so results can reach the list.
                            tabHelper = new DynamicWebManager.AdapterCallback(getActivity());
                            // Lists are cleared before being refilled so repeated touches do not
                            // append duplicates.
                            recommendItems.clear();
                            return webManager.handleLaunchAction(getActivity(), dynamicTab.getLaunchInfo6().getActionType(),
                                    new Object[] { recommendItems, tabHelper });
                        case 4718592:
                            rankItems.clear();
                            subscribeItems.clear();
                            return webManager.handleLaunchAction(getActivity(), dynamicTab.getLaunchInfo6().getActionType(),
                                    new Object[] { rankItems, subscribeItems });
                        case 55640064:
                            subscribeHelper = new DynamicWebManager.SubscribeCallback(getActivity());
                            // A new list replaces the old one, so createPageView must run after
                            // this touch to receive the same instance.
                            pendingItems = new ArrayList<SubscribeActionItem>();
                            return webManager.handleLaunchAction(getActivity(), dynamicTab.getLaunchInfo6().getActionType(),
                                    new Object[] { pendingItems, subscribeHelper });
                        case 55705600:
                        default:
                            return webManager.handleLaunchAction(getActivity(), dynamicTab.getLaunchInfo6().getActionType(),
                                    new Object[0]);
                    }
                }

                // Skips the fetch for the channel prefetched in isFrameEnabled as long as its
                // groups are still present.
                if (channelId == position && canPreloadPage(position)) {
                    return true;
                }

                // Other ordinary tabs are fetched synchronously without saving timestamps or
                // showing the error toast.
                return selectTab(position, false);
            }

            return true;
        }

        return false;
    }

    /**
     * Fetches the first 20 items of the tab at position, sending the stored cache time under
     * "DiscoverGroup" + position. On HTTP 200 it replaces all four per-position entries with new
     * lists; any other status leaves the old data and returns false. With load true it also
     * reports skipped entries and saves both timestamps.
     */
    private boolean selectTab(int position, boolean load) {
        List<AdsItem> pageAdd = new ArrayList<AdsItem>();
        final List<AppItem> pageGroupItem = new ArrayList<AppItem>();
        final List<AppItemData> groupItems = new ArrayList<AppItemData>();
        final AtomicInteger errorCount = new AtomicInteger(0);
        final AtomicLong cacheTime = new AtomicLong(0);
        long cacheTimeLong = AppSettings2.getInstance(getActivity()).getLastUpdateTimestampCommit("DiscoverGroup" + position);
        CooperateChannelGroupRequest fetcher = new CooperateChannelGroupRequest(activity);
        fetcher.setStatPath(StatsReporter.getPath());
        // Passing null for the tab output asks only for the page content, not the tab list.
        int statusCode = fetcher.setParams(0, tabs.get(position).getTabId(), 1, 0, 20, cacheTimeLong).setOutput(null, pageAdd, pageGroupItem, groupItems,
                errorCount, cacheTime).execute();
        if (200 == statusCode) {
            pageItems.put(position, pageAdd);
            pageSubItems.put(position, AdapterItemFactory.pollFirstUnready(pageGroupItem));
            pageGroupItems.put(position, pageGroupItem);
            pageGroups.put(position, groupItems);
            if (load) {
                // A toast is shown only when the server reported at least one skipped entry, with
                // that count formatted into the message.
                if (errorCount.get() > 0) {
                    getActivity().showToast(
                            getActivity().getThemeResources().getString(R.string.group_list_discover_note, errorCount.get()), 0);
                }

                saveCacheTime(cacheTime.get(), position);
                saveFetchTime(System.currentTimeMillis(), position);
            }

            return true;
        }

        return false;
    }

    private void saveCacheTime(long time, int position) {
        // Stores the server cache time; selectTab reads this value back through the matching
        // getter and sends it with the next request.
        AppSettings2.getInstance(getActivity()).setLastUpdateTimestampCommit(time, "DiscoverGroup" + position);
    }

    private void saveFetchTime(long time, int position) {
        // Stores the local fetch time under the same key through a separate setter, so it does not
        // overwrite the server cache time.
        AppSettings2.getInstance(getActivity()).setLastUpdateTimestampCooperate(time, "DiscoverGroup" + position);
    }

    @Override
    public boolean canPreloadPage(int position) {
        if (position == 0 && loadingState != null) {
            loadingState.startLoading();
        }
        else if (loadingState == null) {
            RankTab t = tabs.get(position);
            if (t instanceof RankTab.LaunchTab) {
                RankTab.LaunchTab dynamicTab = (RankTab.LaunchTab) t;
                if (dynamicTab.getLaunchInfo6() == null) {
                    return false;
                }

                DynamicWebManager.getInstance(getActivity());
                switch (dynamicTab.getLaunchInfo6().getActionType()) {
                    case 4718592:
                        return rankItems != null && rankItems.size() > 0;
                    case 55640064:
                        return pendingItems != null && pendingItems.size() > 0;
                    case 1703936:
                        return recommendItems != null && recommendItems.size() > 0;
                    default:
                        return super.canPreloadPage(position);
                }
            }

            // Ordinary tabs count as loaded only with a non-empty groups list; null means never
            // fetched.
            List<AppItemData> groups = pageGroups.get(position);
            return groups != null && groups.size() > 0;
        }

        return true;
    }

    @Override
    public void onPageSelected(int position) {
        // The keyboard is hidden before the base class handles the page change.
        getActivity().hideKeyboard();
        super.onPageSelected(position);
    }

    @Override
    public void onPageDocked(int position, boolean fromDragging) {
        if (!fromDragging) {
            currentPosition = position;
        }

        int tabId = channelId;
        if (tabs != null && tabs.size() > position) {
            RankTab t = tabs.get(position);
            tabId = t.getTabId();
        }

        setLaunchedParams(tabId);
        super.onPageDocked(position, fromDragging);
        if (getVisibility() == View.VISIBLE && !fromDragging) {
            RankTab.LaunchTab dynamicTab = getCurrentSelectedDynamicTab();
            if (dynamicTab != null) {
                BannerExposureTracker.getInstance().onTabShown(dynamicTab);
            }
        }
    }

    @Override
    public void setTabSelected(int position, boolean reselect) {
        // While the page is still loading, docking is triggered directly so currentPosition and
        // launch parameters are set before the base class selects the tab.
        if (isLoading()) {
            onPageDocked(position, false);
        }

        super.setTabSelected(position, reselect);
    }

    @Override
    public boolean isPageIsolated(int position) {
        if (tabs != null) {
            RankTab t = tabs.get(position);
            if (t instanceof RankTab.LaunchTab) {
                RankTab.LaunchTab dynamicTab = (RankTab.LaunchTab) t;
                if (dynamicTab.getLaunchInfo6() != null) {
                    switch (dynamicTab.getLaunchInfo6().getActionType()) {
                        case 65552:
                        case 1507328:
                            return true;
                    }
                }
            }
        }

        return super.isPageIsolated(position);
    }

    @Override
    public View createPageView(final int position) {
        if (getActivity() == null) {
            return null;
        }
        if (position == 0 && loadingState != null) {
            return loadingState.createView(null);
        }
        else if (loadingState == null) {
            final RankTab t = tabs.get(position);
            GifBannerView navigationView = new GifBannerView(getActivity()) {
                @Override
                protected int getTagId() {
                    // Reads the tab id at call time rather than capturing it, falling back to the
                    // base tag id once tabs is null.
                    return tabs == null ? super.getTagId() : tabs.get(position).getTabId();
                }
            };

            View contentView;
            if (t instanceof RankTab.LaunchTab) {
                RankTab.LaunchTab dynamicTab = (RankTab.LaunchTab) t;
                // The event is reported before the launch-info check, so tabs without launch info
                // are counted too.
                reportEvent("BK_COORPERATE_DYNAMIC_TAB", t.getTabId());
                if (dynamicTab.getLaunchInfo6() == null) {
                    return null;
                }

                DynamicWebManager webManager = DynamicWebManager.getInstance(getActivity());
                switch (dynamicTab.getLaunchInfo6().getActionType()) {
                    case 65552:
                    case 1507328: {
                        contentView = webManager.createTabView(getActivity(),
                                this, dynamicTab.getLaunchInfo6().getActionType(), new Object[] { dynamicTab, null, navigationView });
                        // Web views are registered with the pager as inner views.
                        getViewPager().addInnerView(contentView);
                        break;
                    }
                    case 1703936: {
                        contentView = webManager.createTabView(getActivity(),
                                this, dynamicTab.getLaunchInfo6().getActionType(), new Object[] { groupHelper, recommendItems });
                        // tabHelper exists only after onPageTouch ran for this tab, so without a
                        // prior touch the callback never gets the adapter.
                        if (tabHelper != null) {
                            tabHelper.setAdapter(groupHelper);
                        }
                        // Kept so scrollToTop can reset this list later.
                        recommendListView = (MarketListView) contentView;
                        recommendListView.setBottomOverlay(getNaviBar());
                        ((AdapterHost) ((ListView) contentView).getAdapter()).setScrollCallback(navigationView);
                        break;
                    }
                    case 4718592: {
                        contentView = webManager.createTabView(getActivity(),
                                this, dynamicTab.getLaunchInfo6().getActionType(), new Object[] { rankItems, subscribeItems, extraHelper });
                        rankListView = (MarketListView) contentView;
                        rankListView.setBottomOverlay(getNaviBar());
                        // A ListView wraps its adapter in HeaderViewListAdapter once headers or
                        // footers are present, so the real adapter is unwrapped before its scroll
                        // callback is set.
                        ListAdapter adapter = rankListView.getAdapter();
                        if (adapter instanceof HeaderViewListAdapter) {
                            HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter) adapter;
                            ((AdapterHost) headerViewAdapter.getWrappedAdapter()).setScrollCallback(navigationView);
                        }
                        else {
                            ((AdapterHost) adapter).setScrollCallback(navigationView);
                        }
                        break;
                    }
                    case 55640064: {
                        contentView = webManager.createTabView(getActivity(),
                                this, dynamicTab.getLaunchInfo6().getActionType(), new Object[] { subscribeAction, pendingItems });
                        if (subscribeHelper != null) {
                            subscribeHelper.setAdapter(subscribeAction);
                        }
                        subscribeListView = (MarketListView) contentView;
                        subscribeListView.setBottomOverlay(getNaviBar());
                        ((AdapterHost) ((ListView) contentView).getAdapter()).setScrollCallback(navigationView);
                        break;
                    }
                    case 55705600: {
                        contentView = webManager.createTabView(getActivity(),
                                this, dynamicTab.getLaunchInfo6().getActionType(), new Object[] { dynamicTab });
                        // This type returns a PullRefreshLayout, so the list is taken from inside
                        // it rather than cast directly.
                        topListView = (MarketListView) ((PullRefreshLayout) contentView).getWrapperListView();
                        ListAdapter adapter = topListView.getAdapter();
                        if (adapter instanceof HeaderViewListAdapter) {
                            HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter) adapter;
                            ((AdapterHost) headerViewAdapter.getWrappedAdapter()).setScrollCallback(navigationView);
                        }
                        else {
                            ((AdapterHost) adapter).setScrollCallback(navigationView);
                        }

                        break;
                    }
                    default: {
                        // Other launch types return their view without the banner wrapper
                        return webManager.createTabView(getActivity(),
                                this, dynamicTab.getLaunchInfo6().getActionType(), new Object[0]);
                    }
                }
            }
            else {
                MarketListView view = new MarketListView(activity);
                PullRefreshLayout refreshLayout = new PullRefreshLayout(getActivity(), view);
                refreshLayout.setLabels(R.string.swipe_to_refresh, R.string.release_to_refresh, R.string.refreshing);
                refreshLayout.setOnRefreshListener(this);
                refreshLayout.setOnPullEventListener(this);
                // The layout id is set to the tab position; onRefresh reads it back with getId()
                // to know which page to re-fetch.
                refreshLayout.setId(position);

                GroupListAdapter subAdapter = new GroupListAdapter(activity, pageGroups
                        .get(position), pageGroupItems.get(position), view, this, tabs
                        .get(position), 1);

                // Headers are bound before setAdapter because older ListView versions reject
                // addHeaderView once an adapter is set.
                bindPageHeader(position, view, subAdapter);
                subAdapter.registerListeners();
                subAdapter.setShowFooter(true);
                // Passes the adapter and the card view that bindPageHeader just stored for this
                // position.
                AdapterItemFactory.notifyItem(subAdapter, pageListHelpers.get(position));

                // The banner view receives the list's scroll events.
                subAdapter.setScrollCallback((ScrollStateListener) navigationView);
                view.setBottomOverlay(null);
                view.setAdapter(subAdapter);
                pageSubAdapters.put(position, subAdapter);
                pageListViews.put(position, view);
                contentView = refreshLayout;
            }

            navigationView.setContentView(contentView);
            gifImageViews[position] = new GifImageView(getActivity());
            addHeaderView2(gifImageViews[position]);
            navigationView.setGifView(gifImageViews[position], 2097152);
            return navigationView;
        }

        return null;
    }

    @Override
    public RankTab.LaunchTab getCurrentSelectedDynamicTab() {
        int position = getSelection();
        // Uses the pager's current selection; an index outside tabs, or an ordinary tab, gives
        // null.
        if (tabs != null && position < tabs.size() && position >= 0) {
            RankTab t = tabs.get(position);
            if (t instanceof RankTab.LaunchTab) {
                return (RankTab.LaunchTab) t;
            }
        }

        return null;
    }

    /**
     * Builds or rebuilds the list headers for one page: a banner from pageItems when non-empty,
     * then a card view from pageSubItems. Each header lives in a RelativeLayout kept per position,
     * so on a later call the container's content is replaced and the list keeps a single copy of
     * each header. Runs at page creation and again after each successful refresh.
     */
    private void bindPageHeader(final int position, ListView listView, AdapterHost subAdapter) {
        TouchInterceptor touchInterceptor = new TouchInterceptor(activity, this);
        View headerView = null;
        if (pageItems != null && pageItems.get(position).size() > 0) {
            headerView = touchInterceptor.createBannerView(pageItems.get(position), 6);
            pageAdapters.put(position, touchInterceptor);
            // addHeaderView2 is called on the page itself, separately from adding the banner to
            // the list.
            addHeaderView2(headerView);

            // Only one pager touch dispatcher is installed; it finds the interceptor of whichever
            // page is selected when the touch arrives, so it serves every page.
            if (!hasPagerTouchDispatcher()) {
                setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {
                    @Override
                    public boolean dispatch(MotionEvent event) {
                        TouchInterceptor interceptor = pageAdapters.get(getSelection());
                        if (interceptor != null) {
                            return interceptor.getTouchGuard().handleTouch(event);
                        }

                        return false;
                    }
                });
            }
        }

        RelativeLayout linearLayout = pageHeaderLayouts.get(position);
        // When the refreshed data has no banners, the existing container is emptied rather than
        // removed, leaving an empty header in the list.
        if (headerView != null) {
            if (linearLayout != null) {
                linearLayout.removeAllViews();
                linearLayout.addView(headerView);
            }
            else {
                linearLayout = new RelativeLayout(activity);
                linearLayout.addView(headerView);
                pageHeaderLayouts.put(position, linearLayout);
                listView.addHeaderView(linearLayout);
            }
        }
        else {
            if (linearLayout != null) {
                linearLayout.removeAllViews();
            }
        }

        // Creates the card view for this page's sub item; its id provider maps view indices
        // through getTagIdByIndex.
        BaseCardView itemView = AdapterItemFactory.createCardView(activity, listView, pageSubItems.get(position),
                true, false, subAdapter, new AdapterItemFactory.ItemIdProvider() {
                    @Override
                    public long getTagId(int viewId) {
                        return getTagIdByIndex(viewId);
                    }
                }, new AdapterItemFactory.ItemCallback() {
                    @Override
                    public void onItemChanged(AppItem item) {
                        // The item is stored under the page position as its key.
                        pageSubItems.put(position, item);
                    }
                }, this);

        // The card container follows the same reuse rule as the banner container; only ItemView
        // card views are shown.
        RelativeLayout linearLayout2 = pageFooterLayouts.get(position);
        if (itemView != null) {
            pageListHelpers.put(position, itemView);
            if (itemView instanceof ItemView) {
                View footerView = ((ItemView) itemView).getRootView();
                if (linearLayout2 != null) {
                    linearLayout2.removeAllViews();
                    linearLayout2.addView(footerView);
                }
                else {
                    linearLayout2 = new RelativeLayout(activity);
                    linearLayout2.addView(footerView);
                    pageFooterLayouts.put(position, linearLayout2);
                    listView.addHeaderView(linearLayout2);
                }
            }
        }
        else {
            if (linearLayout2 != null) {
                linearLayout2.removeAllViews();
            }
        }
    }

    @Override
    public void loadPage(int position) {}

    @Override
    public void onStop() {
        if (loadingState == null) {
            activity.unregisterActivityResultListener(this);
            for (int i = 0; i < pageSubAdapters.size(); i++) {
                GroupListAdapter subAdapter = pageSubAdapters.valueAt(i);
                subAdapter.unregisterListeners();
            }
        }
        else {
            loadingState.refreshAdapter();
            loadingState.recycle();
            loadingState = null;
        }

        super.onStop();
    }

    public long getTagIdByIndex(int index) {
        // Returns the current session's base tag id plus index + 4 for indices 0 to 4, so index 2
        // gives base + 6; any other index, or no session, gives 0.
        StatSession sess = StatsReporter.getCurrentSession();
        if (sess == null) {
            return 0;
        }

        switch (index) {
            case 0:
                return (sess.getBaseTagId() + 4L);
            case 1:
                return (sess.getBaseTagId() + 5L);
            case 2:
                return (sess.getBaseTagId() + 6L);
            case 3:
                return (sess.getBaseTagId() + 7L);
            case 4:
                return (sess.getBaseTagId() + 8L);
            default:
                return 0;
        }
    }

    @Override
    public void onRefresh(final PullRefreshLayout view) {
        if (MarketApplication.isNetworkDisabled()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().showToast(getActivity().getThemeString(
                            R.string.no_network_available), 0);
                    view.onRefreshComplete();
                }
            }, 1000L);
            return;
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.currentTimeMillis();
                // Runs with load true, so timestamps are saved and the skipped-entry toast can
                // appear.
                final boolean selected = selectTab(view.getId(), true);
                final long endTime = System.currentTimeMillis();
                final long reqTimeCost = endTime - startTime;

                // Keep the refresh indicator visible for a minimum time
                if (reqTimeCost < 1800L) {
                    try {
                        Thread.sleep(2200L - reqTimeCost);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Stops without ending the refresh when the activity has gone.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                post(new Runnable() {
                    @Override
                    public void run() {
                        view.onRefreshComplete();
                    }
                });

                final int position = view.getId();
                // Only a successful fetch with at least one group rebuilds the page; otherwise the
                // list keeps its previous content.
                if (selected && pageGroups.get(position).size() > 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ListView listView = pageListViews.get(position);
                            AdapterHost subAdapter = pageSubAdapters.get(position);
                            // Runs on the UI thread because it changes list headers;
                            // bindPageHeader reads the pageItems and pageSubItems that selectTab
                            // just replaced.
                            bindPageHeader(position, listView, subAdapter);
                            GroupListAdapter groupAdapter = pageSubAdapters.get(position);
                            // The adapter is given the new groups list, since selectTab stored a
                            // new list instance under this position.
                            groupAdapter.resetData(pageGroups.get(position));
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 19079474 && data != null) {
            String itemId = data.getStringExtra("EXTRA_ID");
            if (pageSubAdapters != null && !TextUtil.isEmpty(itemId)) {
                GroupListAdapter adapter = pageSubAdapters.get(currentPosition);
                if (adapter != null) {
                    // Increase the visit count of the first matching item
                    search:
                    for (AppItemData group : adapter.getSections2()) {
                        Iterator<VideoCellInfo> iterator = group.getCells().iterator();
                        while (iterator.hasNext()) {
                            VideoCellInfo cellInfo = iterator.next();
                            try {
                                if (cellInfo.getKind() == 1) {
                                    WebItemData webInfo = cellInfo.getContent();
                                    if (itemId.equals(webInfo.getItemId())) {
                                        // The count is stored as a string, so it is parsed,
                                        // incremented and turned back into text: "41" becomes
                                        // "42". A count that does not parse throws and is
                                        // swallowed, leaving that cell unchanged.
                                        webInfo.setVisitCount("" + (Long.parseLong(webInfo.getVisitCount()) + 1L));
                                        break search;
                                    }
                                }
                            }
                            catch (Exception ignored) {}
                        }
                    }

                    getActivity().notifyAdapter(adapter);
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Before any tab change selectedPage is -1, so both popups use page 0's tab id.
        PopupDisplayHelper.showPopup(activity, getPopDisplay(), getPopTabId(selectedPage == -1 ? 0 : selectedPage));
        PopupDisplayHelper.showFloatPopup(activity, getPopDisplay(), getPopTabId(selectedPage != -1 ? selectedPage : 0));
    }

    @Override
    public void onTabChanged(int position) {
        super.onTabChanged(position);
        // selectedPage is updated only when popups are enabled, and popups are shown only when the
        // page actually changes.
        if (isPopEnabled() && selectedPage != position) {
            selectedPage = position;
            PopupDisplayHelper.showPopup(activity, getPopDisplay(), getPopTabId(position));
            PopupDisplayHelper.showFloatPopup(activity, getPopDisplay(), getPopTabId(position));
        }
    }

    public int getPopDisplay() {
        // The returned display mode depends only on isPopEnabled.
        if (isPopEnabled()) {
            return 2097152;
        }

        return 65536;
    }

    public int getPopTabId(int position) {
        // Returns -1 when popups are disabled or position is not a valid tab index.
        if (isPopEnabled()) {
            if (tabs != null && tabs.size() > 0 && tabs.size() > position) {
                return tabs.get(position).getTabId();
            }

            return -1;
        }

        return -1;
    }

    private boolean isPopEnabled() {
        return false;
    }

    @Override
    public void onPullEvent(PullRefreshLayout view, int state) {}

    /**
     * Adapter for ordinary tab pages. Sections are AppItemData groups whose children are
     * VideoCellInfo cells, mapped to one of five view types by the cell kind and a sort or column
     * value. More items are fetched with the same request class, paged by from and count.
     */
    public static class GroupListAdapter extends
            BaseListAdapter<VideoCellInfo, AppItemData, Void> {
        private RankTab dynamicTab;
        private int sourceType;

        public GroupListAdapter(MarketBaseActivity activity, List<AppItemData> items,
                                List<AppItem> subItems, ListView alv, BaseFramePage frame,
                                RankTab tab, int sourceType) {
            super(activity, items, alv, frame);
            // A missing tab is replaced with a default RankTab so loadItems can read a tab id.
            if (tab == null) {
                dynamicTab = new RankTab();
            }
            else {
                dynamicTab = tab;
            }

            // A value of 1 makes createChildView use each section's own source type.
            this.sourceType = sourceType;

            if (subItems != null) {
                setExtraItems(subItems);
            }
        }

        @Override
        protected List<AppItemData> getSections2() {
            return super.getSections2();
        }

        @Override
        public long getItemTagId(int groupPosition, int childPosition) {
            StatSession sess = StatsReporter.getCurrentSession();
            if (sess == null) {
                return 0;
            }

            switch (childPosition) {
                case 0:
                    return (sess.getBaseTagId() + 4L);
                case 1:
                    return (sess.getBaseTagId() + 5L);
                case 2:
                    return (sess.getBaseTagId() + 6L);
                case 3:
                    return (sess.getBaseTagId() + 7L);
                case 4:
                    return (sess.getBaseTagId() + 8L);
                default:
                    return 0;
            }
        }

        @Override
        public BaseItemView<AppItemData> createHeaderHolder() {
            AppItemHolder2 header = new AppItemHolder2(getActivity3(),
                    new AppItemData(), this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 0);
            header.getRootView().setLayoutParams(layoutParams);
            header.getRootView().setVisibility(View.GONE);
            return header;
        }

        @Override
        protected int getPreloadCount() {
            // Loads ahead five items more than the base class would.
            return super.getPreloadCount() + 5;
        }

        @Override
        public Object getCellItem(int groupPosition, int childPosition, int itemId) {
            // Sections are indexed by childPosition and the cell by itemId; groupPosition is not
            // used.
            if (getSections2() != null) {
                return getSections2().get(childPosition).getCell(itemId);
            }

            return null;
        }

        @Override
        protected void attachSubItems(List<AppItem> items) {
            if (items == null) {
                return;
            }

            int startSectionIndex = sections == null ? 0 : sections.size();

            for (AppItem item : items) {
                if (item.getAppId() < sections.size() && !item.isEnabled()) {
                    continue;
                }

                item.setAppId(startSectionIndex - 1);
                item.setEnabled(true);
            }
        }

        @Override
        protected ItemView createGroupView(int groupPosition, int childPosition,
                             ItemView convertView) {
            AppItemHolder2 itemView;
            if (convertView instanceof AppItemHolder2) {
                itemView = (AppItemHolder2) convertView;
                itemView.setItemData(getSections2().get(childPosition));
            }
            else {
                itemView = new AppItemHolder2(getActivity3(), getSections2().get(childPosition), this);
            }

            itemView.updatePosition(groupPosition);
            itemView.bindData();
            return itemView;
        }

        @Override
        protected int getChildViewType(int groupPosition, int childPosition, int type) {
            int viewType = super.getChildViewType(groupPosition, childPosition, type);
            if (viewType == 3) {
                Object obj = getChildItem(groupPosition, childPosition, type);
                if (obj instanceof VideoCellInfo) {
                    VideoCellInfo cellInfo = (VideoCellInfo) obj;
                    if (cellInfo.getKind() == 1) {
                        WebItemData webInfo = cellInfo.getContent();
                        if (webInfo != null) {
                            if (webInfo.getSortIndex() == 1) {
                                return 37;
                            }
                            if (webInfo.getSortIndex() == 3) {
                                return 38;
                            }
                            if (webInfo.getSortIndex() == 2) {
                                return 41;
                            }
                        }
                    }
                    else if (cellInfo.getKind() == 2) {
                        CooperateVideoLineInfo lineInfo = cellInfo.getLineInfo();
                        if (lineInfo != null) {
                            if (lineInfo.isSingleColumn() == 1) {
                                return 39;
                            }
                            if (lineInfo.isSingleColumn() == 2) {
                                return 40;
                            }
                        }
                    }
                }
            }

            return viewType;
        }

        @Override
        protected ItemView createChildView(int groupPosition, int childPosition, int type,
                             ItemView convertView) {
            Object object = getChildItem(groupPosition, childPosition, type);
            if (!(object instanceof VideoCellInfo)) {
                return null;
            }

            VideoCellInfo cellInfo = (VideoCellInfo) object;
            int viewType = getChildViewType(groupPosition, childPosition, type);
            // With sourceType 1 the section at childPosition supplies the value; any other
            // sourceType is used as is.
            int sourceType = this.sourceType == 1 ? getSections2()
                    .get(childPosition).getSourceType() : this.sourceType;
            switch (viewType) {
                case 37: {
                    WebItemView itemView;
                    if (convertView instanceof WebItemView) {
                        itemView = (WebItemView) convertView;
                        itemView.bindItem(cellInfo.getContent(), sourceType);
                    }
                    else {
                        itemView = new WebItemView(getActivity3(), cellInfo.getContent(), this, sourceType);
                    }

                    itemView.updatePosition(groupPosition);
                    itemView.bindData();
                    return itemView;
                }
                case 38: {
                    SquareWebItemView itemView;
                    if (convertView instanceof SquareWebItemView) {
                        itemView = (SquareWebItemView) convertView;
                        itemView.bindItem(cellInfo.getContent(), sourceType);
                    }
                    else {
                        itemView = new SquareWebItemView(getActivity3(), cellInfo.getContent(), this, sourceType);
                    }

                    itemView.updatePosition(groupPosition);
                    itemView.refreshViews();
                    return itemView;
                }
                case 39: {
                    RecommendBannerView itemView;
                    if (convertView instanceof RecommendBannerView) {
                        itemView = (RecommendBannerView) convertView;
                        itemView.bindItem(cellInfo.getLineInfo(), sourceType);
                    }
                    else {
                        itemView = new RecommendBannerView(getActivity3(), cellInfo.getLineInfo(), this, sourceType);
                    }

                    itemView.updatePosition(groupPosition);
                    itemView.refreshViews();
                    return itemView;
                }
                case 40: {
                    TripleAppCard itemView;
                    if (convertView instanceof TripleAppCard) {
                        itemView = (TripleAppCard) convertView;
                        itemView.bindItem(cellInfo.getLineInfo(), sourceType);
                    }
                    else {
                        itemView = new TripleAppCard(getActivity3(), cellInfo.getLineInfo(), this, sourceType);
                    }

                    itemView.updatePosition(groupPosition);
                    itemView.refreshViews();
                    return itemView;
                }
                case 41: {
                    SingleAppCard itemView;
                    if (convertView instanceof SingleAppCard) {
                        itemView = (SingleAppCard) convertView;
                        itemView.bindItem(cellInfo.getContent(), sourceType);
                    }
                    else {
                        itemView = new SingleAppCard(getActivity3(), cellInfo.getContent(), this, sourceType);
                    }

                    itemView.updatePosition(groupPosition);
                    itemView.bindData();
                    return itemView;
                }
                default:
                    return null;
            }
        }

        @Override
        protected int loadItems(List<AppItemData> outGroups,
                        List<AppItem> outSubItems, int from, int count) {
            CooperateChannelGroupRequest fetcher = new CooperateChannelGroupRequest(
                    getActivity3());
            fetcher.setStatPath(StatsReporter.getPath());
            int statusCode = fetcher.setParams(0,
                    dynamicTab.getTabId(), sourceType, from, count, 0).setOutput(null, null,
                    outSubItems, outGroups).execute();
            return statusCode;
        }

        @Override
        public void onHostChanged(AppItemHost<?> host) {}

        @Override
        protected void onPackageUpdated(String packageName, Integer errorCode) {
            if (packageName == null) {
                return;
            }

            try {
                List<ItemView> items2 = getItemViews();
                for (int i = 0; i < items2.size(); i++) {
                    refreshItem(packageName, items2.get(i));
                }
            }
            catch (IndexOutOfBoundsException ignored) {}
        }

        @Override
        protected void onItemUpdated(long id, Integer errorCode) {
            try {
                List<ItemView> items2 = getItemViews();
                for (int i = 0; i < items2.size(); i++) {
                    refreshItem(id, items2.get(i));
                }
            }
            catch (IndexOutOfBoundsException ignored) {}
        }

        @Override
        protected boolean isLoadMoreEnabled() {
            return true;
        }

        @Override
        protected CharSequence getGroupTitle(int position) {
            return null;
        }

        @Override
        protected int loadMore(List<AppItemData> result, int groupId, int color) {
            return 0;
        }
    }
}
