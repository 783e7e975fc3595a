/*
 * Builds the game section of the main screen as a row of swipeable tabs: four built-in pages (a
 * main feed, two paged app lists and a category grid) and any server-configured launch tabs. Tab
 * descriptions are read from preferences in loadTabs, which onInitTabs runs before the base class
 * sets up its tabs. For each page, onPageTouch runs the first fetch into the fragment's list
 * fields and returns whether the page may be shown, and createPageView later builds the list view,
 * adapter and banner header around those same lists. Inner adapters issue follow-up page requests,
 * and the callback classes write responses back into the shared paging and banner fields and
 * refresh headers on the UI thread through post2. onRelease releases adapters and headers and
 * removes the gift listener that the constructor registered.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.LaunchCommonInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubscribeActionAppActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;

import java.util.ArrayList;
import java.util.List;

public class GameTabFragment extends BaseTabFragment implements MarketWebViewLoadingFrame.ScrollListener, GiftManager.GiftStateListener {
    /**
     * Fallback tab titles as theme string resource ids. The array length sets how many default
     * tabs are built when no stored tab list is used, and entry i titles the default tab whose id
     * is i.
     */
    private static int[] TAB_TITLE_RES_IDS = {2131559538, 2131559539, 2131559540, 2131559537};

    /**
     * First request for tab 2, created in onPageTouch. RankAppAdapter's constructor and
     * RankCallback both read this field, so the tab must be touched before its page is created.
     */
    private ConsoleGameListRequest rankRequest;
    /**
     * First banner item of the feed page, taken from the banner list of the first fetch or of a
     * MainFeedCallback response; it stays null when no banner came back.
     */
    private ItemList feedFirstItem;
    /**
     * First banner item of the grid page; GridCategoryCallback resets it to null before reading a
     * new banner list.
     */
    private ItemList gridFirstItem;
    /**
     * First banner item of the app list page, handed to its BannerSection header.
     */
    private ItemList appListFirstItem;
    /**
     * First banner item of the rank page; RankCallback clears it on every response with at least
     * two results.
     */
    private ItemList rankFirstItem;
    /**
     * Paging entry that pollFirstUnready picked from the feed's page list; refreshFeed and
     * MainFeedCallback pass it to the flipper panel as its category.
     */
    private AppBaseInfo2 feedPaging;
    /** 主分页适配器 */
    private MainFeedAdapter mainFeed;
    /**
     * Adapter for tab 2, null until createPageView builds that page; refreshTabAdapter and
     * RankCallback check for null before using it.
     */
    private RankAppAdapter rankAdapter;
    private AppListAdapter appListAdapter;
    private CategoryListAdapter gridAdapter;

    /**
     * Output list for launch id 55640064, replaced with a new list on every touch of such a tab
     * and then passed to createTabView.
     */
    private List<SubscribeActionAppInfo> subjectList;

    /**
     * Exposes the grid field that createPageView also returns for built-in tab ids it does not
     * handle.
     */
    public PinnedHeaderGridView getGridGameCategory() {
        return gridGameCategory;
    }

    /**
     * Passed to createTabView for launch id 55640064 and released in onRelease when set.
     */
    private SubscribeActionAppActivity.SubscribeAppAdapter subscribeAction;
    /**
     * Passed to createTabView for launch id 1703936 and attached to contentCallback afterwards.
     */
    private SubjectSectionAdapter subjectSection;

    /** tab栏listview控件 */
    private MarketListView subscribeListView;
    /**
     * List views are kept so scrollPageToTop can jump back to the first row; each stays null until
     * its page is created.
     */
    private MarketListView rankListView;
    private MarketListView subjectViewB;
    private MarketListView gridListView;
    private MarketListView subjectListView;
    private MarketListView appListView;
    /**
     * List view unwrapped from the ListWrapperView built for launch id 55705600.
     */
    private MarketListView wrappedListView;
    /** feed流视图 */
    private MarketListView feedListView;

    /**
     * Adapter handed to createTabView for launch id 4718592.
     */
    private NewServerListAdapter subscribeAdapter;

    /**
     * Filled by handleLaunchAction for launch id 4718592; cleared together with
     * subscribeItemsPages before each refill so repeated touches do not stack items.
     */
    private List<GenericList<NewServerInfo>> subscribeItems = new ArrayList<>(20);
    private List<AppBaseInfo2> subscribeItemsPages = new ArrayList<>();
    /** feed流数据 */
    private List<AppListInfo> feedItems = new ArrayList<>(20);
    /**
     * Accumulated feed pages, shared by reference with MainFeedAdapter; the first fetch only
     * appends to it.
     */
    private List<AppBaseInfo2> feedPages = new ArrayList<>();
    /** 主分页参数 */
    private StringBuilder feedParams = null;
    /**
     * Feed categories, written by HotTopList during the first fetch and cleared and refilled in
     * place by MainFeedCallback, so the list object given to the flipper panel is the one that
     * changes.
     */
    private List<AppDownloadInfo> feedCategories = new ArrayList<>(3);
    /**
     * Output list for launch id 1703936, cleared on every touch before handleLaunchAction refills
     * it.
     */
    private List<GenericList<AppInfo>> subjectEntries = new ArrayList<>();

    private DynamicWebManager.SubscribeCallback subjectListener;
    private SubscribeActionAppAdapterHelper subjectHelper;

    /**
     * Feed offset read from AppPrefs during tab 0's first fetch; MainFeedAdapter keeps its loaded
     * count at least this far past getOffset() when it is positive.
     */
    private int feedOffset = 0;
    private List<AppInfo> rankItems = new ArrayList<>(20);
    private List<AppBaseInfo2> rankPages = new ArrayList<>();
    /**
     * Banner headers of tabs 1, 2 and 3. They are created in createPageView and released and set
     * to null in onRelease, and every callback runnable checks them for null before refreshing.
     */
    private BannerSection appListHeaderAdapter,rankHeaderAdapter,gridHeaderAdapter;

    /**
     * First request for tab 1; AppListAdapter's constructor and AppListCallback read it, so it
     * must be set before the page is created.
     */
    private OnlineGameListRequest appListRequest = null;
    /**
     * Rank paging entry, from the first fetch or from RankCallback, passed to the rank header on
     * refresh.
     */
    private AppBaseInfo2 rankPaging;
    private AppBaseInfo2 appListPaging;
    private List<AppInfo> appListItems = new ArrayList<>(20);
    private List<AppBaseInfo2> appListPages = new ArrayList<>();
    /** 游戏分类数据 */
    private List<CategoryInfo> gridCategories = new ArrayList<>();
    private PinnedHeaderGridView gridGameCategory;
    /**
     * Navigator items from the category request; a successful fetch appends to this list while
     * gridCategories is cleared first.
     */
    private List<ItemList> gridPages = new ArrayList<>();

    /**
     * Output list for launch id 1376256, recreated on every touch; canPreloadPage checks it is
     * non-empty.
     */
    private List<MainFeedTab> mainFeedTabs;
    /**
     * Tab descriptions in page order, built by loadTabs. Every position-based method indexes this
     * list, so loadTabs must have run through onInitTabs before any of them is called.
     */
    private List<TabInfo2> tabInfos;

    /** 是否只有一个tab */
    private boolean singleTab;
    /**
     * Created on each touch of launch id 1703936 and given the subjectSection adapter once that
     * page view exists.
     */
    DynamicWebManager.AdapterCallback contentCallback;

    /**
     * Registers this fragment as a gift state listener; onRelease removes it. The singleTab
     * argument only goes to the base class, and the field is set again from preferences in
     * loadTabs.
     */
    public GameTabFragment(final MainActivity activity, boolean singleTab) {
        super(activity, singleTab);
        GiftManager.getInstance(getContext()).addStateListener(this);


    }
    /**
     * Builds tabInfos. In single-tab mode the stored list is skipped and one default tab is made;
     * otherwise the stored game tab list is parsed, and if parsing returns null four defaults are
     * made. Example: multi-tab mode with an unparsable list gives tabs with ids 0 to 3, type 1 and
     * titles from TAB_TITLE_RES_IDS. buildMainTabs then fills tabInfos from these items and the
     * stored main tab preference, or an empty string in single-tab mode.
     */
    private void loadTabs() {
        singleTab = AppPrefs.getInstance(getActivity()).isOswchsBit30();
        List<TabInfo2> items = singleTab ? null :
                GameTabListRequest.parseTabList(AppPrefs.getInstance(getActivity()).getGameTabList());
        if (items == null) {
            // The loop bound repeats the capacity expression, so single-tab mode builds exactly
            // one default tab with id 0.
            items = new ArrayList<>(singleTab ? 1 : TAB_TITLE_RES_IDS.length);
            for (int i = 0; i < (singleTab ? 1 : TAB_TITLE_RES_IDS.length); ++i) {
                TabInfo2 tabInfo = new TabInfo2();
                tabInfo.setTabId(i);
                tabInfo.setType13(1);
                tabInfo.setTabName(getActivity().getThemeString(TAB_TITLE_RES_IDS[i]));
                items.add(tabInfo);
            }
        }

        // A fresh list on each call, so running tab setup again replaces the previous tabs instead
        // of appending to them.
        tabInfos = new ArrayList<>();
        DynamicWebManager.buildMainTabs(items, tabInfos, singleTab ? "" : AppPrefs2.getInstance(getActivity()).getMainPageTabGame(),
                "DATA_GAME");
    }

    @Override
    public int getPageCount() {
        // Requires loadTabs to have filled tabInfos.
        return tabInfos.size();
    }

    /**
     * True only in single-tab mode, as read from preferences in loadTabs.
     */
    public boolean applyTabBarStyle() {
        return singleTab;
    }

    @Override
    protected void relayoutTabBar() {
        // The base layout runs first so that hiding the bar in single-tab mode is not undone by
        // it.
        super.relayoutTabBar();
        if (singleTab) {
            getTabBar().setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getTabTitle(int position) {
        return tabInfos.get(position).getTabName();
    }

    @Override
    protected List<TabInfo2> getTabInfos() {
        return tabInfos;
    }

    /**
     * Runs the first data load for the page at position and reports whether it may be shown.
     * Launch tabs hand off to DynamicWebManager with an output container chosen by launch id.
     * Built-in tabs choose by tab id: a 200 status merges the fetched data into the fields and
     * returns true, and any other status returns true unless ProtocolRequest reports it as a
     * server error.
     */
    @Override
    public boolean onPageTouch(final int position, View v) {
        Logger.info("position:" + position);
        TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            TabInfo2.LaunchTab launchTab = (TabInfo2.LaunchTab) tabInfo;
            // A launch tab without launch info cannot be loaded.
            if (launchTab.getLaunchInfo6() == null) {
                return false;
            }
            DynamicWebManager manager = DynamicWebManager.getInstance(getActivity());
            switch (launchTab.getLaunchInfo6().getLaunchId()) {
                case 65552:
                case 1507328:
                    return manager.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getLaunchId(),launchTab.getLaunchInfo6(), launchTab.getLaunchInfo6());
                case 1703936:
                    contentCallback = new DynamicWebManager.AdapterCallback(getActivity());
                    // Cleared before the call so a second touch starts from empty output.
                    subjectEntries.clear();
                    return manager.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getLaunchId(), subjectEntries, contentCallback);
                case 4718592:
                    subscribeItems.clear();
                    subscribeItemsPages.clear();
                    return manager.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getLaunchId(),subscribeItems,subscribeItemsPages);
                case 55640064:
                    // A new list and callback on each touch instead of reusing the old ones.
                    subjectList = new ArrayList<>();
                    subjectListener = new DynamicWebManager.SubscribeCallback(getActivity());
                    return manager.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getLaunchId(),subjectList,subjectListener);
                case 55705600:
                    return manager.handleLaunchAction(getMainActivity(), launchTab.getLaunchInfo6().getLaunchId());
                case 1376256:
                    // Fresh single-slot output list. The cast below requires the launch info for
                    // this id to be a LaunchCommonInfo, whose time value goes to the request.
                    mainFeedTabs = new ArrayList<>(1);

                    return manager.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getLaunchId(),((LaunchCommonInfo) launchTab.getLaunchInfo6()).getTime(), mainFeedTabs, subjectInfo);
                default:
                    return manager.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getLaunchId());
            }
        }

        // Built-in tabs are chosen by tab id, not by position, so a reordered tab list still loads
        // the right data.
        switch (tabInfo.getTabId()) {
            case 0:
                // The locals shadow the fields of the same names; results reach the fields only on
                // status 200, so a failed fetch leaves earlier data untouched.
                final ArrayList<AppListInfo> feedItems = new ArrayList<>(20);
                ArrayList<AppBaseInfo2> feedPages = new ArrayList<>();
                feedParams = new StringBuilder();
                MainFeedCallback mainCallback = new MainFeedCallback();
                HotTopList hotTopList = new HotTopList(getActivity());
                hotTopList.setListener(mainCallback);
                feedOffset = AppPrefs.getInstance(activity).getFeedOffset();
                List<AppBaseInfo2> bannerInfos = new ArrayList<>();
                // Two-slot output that setRpParams stores; getPageHeaderView reads it back through
                // getRpParams to build the feed header.
                Object[] output = new Object[2];
                // Besides the locals, this call writes straight into the feedCategories field and
                // appends the feed parameter text to feedParams, which createPageView later
                // splits.
                int status = hotTopList.loadHotTopList(feedItems,
                        feedPages, bannerInfos, feedCategories, "0", getPath(),
                        feedOffset, output, feedParams);
                if (200 == status) {
                    setRpParams(output);
                    this.feedItems.addAll(feedItems);
                    if (bannerInfos.size() > 0) {
                        this.feedFirstItem = (ItemList) bannerInfos.get(0);
                    }
                    // The entry picked by pollFirstUnready becomes feedPaging before the pages are
                    // appended to the field list.
                    feedPaging = AdapterItemFactory.pollFirstUnready(feedPages);
                    this.feedPages.addAll(feedPages);
                    return true;
                } else {
                    // Example: a network status that isServerError rejects still counts as shown,
                    // while a server error returns false.
                    return !ProtocolRequest.isServerError(status);
                }
            case 1:
                final ArrayList<AppInfo> lastItems = new ArrayList<>(20);
                final ArrayList<AppBaseInfo2> lastPages = new ArrayList<>();
                final List lastFeeds = new ArrayList<>();
                appListRequest = new OnlineGameListRequest(getActivity());
                appListRequest.setCallback(new AppListCallback());
                appListRequest.setPath(getPath());
                // Asks for the range starting at 0 with size 20 and fills items, pages and banner
                // feeds in one call; send returns the status.
                int status3 = appListRequest.setRange(0, 20).fetchInto(lastItems, lastPages,lastFeeds).send();
                if (200 == status3) {
                    appListItems.addAll(lastItems);
                    appListPaging = AdapterItemFactory.pollFirstUnready(lastPages);
                    appListPages.addAll(lastPages);
                    if (lastFeeds.size() > 0) {
                        this.appListFirstItem = (ItemList) lastFeeds.get(0);
                    }
                    return true;
                } else {
                    return !ProtocolRequest.isServerError(status3);
                }
            case 2:
                final ArrayList<AppInfo> ranks = new ArrayList<>(20);
                ArrayList<AppBaseInfo2> rankPages = new ArrayList<>();
                final List rankFeeds = new ArrayList<>();
                rankRequest = new ConsoleGameListRequest(getActivity());
                rankRequest.setCallback(new RankCallback());
                rankRequest.setPath(getPath());
                int status4 = rankRequest.setRange(0, 20).fetchInto(ranks, rankPages,rankFeeds).send();
                if (200 == status4) {
                    // Appends, so a second successful touch adds another first page to rankItems.
                    rankItems.addAll(ranks);
                    rankPaging = AdapterItemFactory.pollFirstUnready(rankPages);
                    this.rankPages.addAll(rankPages);
                    if (rankFeeds.size() > 0) {
                        this.rankFirstItem = (ItemList) rankFeeds.get(0);
                    }
                    return true;
                } else {
                    return !ProtocolRequest.isServerError(status4);
                }
            case 3:
                GridCategoryCallback calalogCallback = new GridCategoryCallback();
                CategoryListProtocol request = new CategoryListProtocol(getActivity());
                request.setCallback(calalogCallback);
                request.setPath(getPath());
                ArrayList<CategoryInfo> categories = new ArrayList<>();
                ArrayList<ItemList> navigators = new ArrayList<>();
                List banners = new ArrayList<>();
                // fetchInto gets categories, navigators, banners and the value 2; the status
                // decides whether the lists are merged.
                int status5 = request.setInput(1).fetchInto(categories, navigators,banners, 2).send();
                // Success also needs the network to be enabled; in that case the category list is
                // cleared before refilling, so it always holds only the latest result.
                if (200 == status5 && !MarketApplication.isNetworkDisabled()) {
                    if (!gridCategories.isEmpty()) {
                        gridCategories.clear();
                    }
                    if (banners.size() > 0) {
                        this.gridFirstItem = (ItemList) banners.get(0);
                    }
                    gridCategories.addAll(categories);
                    this.gridPages.addAll(navigators);
                    return true;
                } else {
                    // With the network disabled the page is refused whatever the status.
                    return !MarketApplication.isNetworkDisabled() && !ProtocolRequest.isServerError(status5);
                }
        }

        // Built-in tab ids outside 0 to 3 are treated as loaded.
        return true;
    }
    private SubjectInfoNew subjectInfo ;

    @Override
    public View getPageHeaderView(int position) {
        if (getActivity() == null) {
            return null;
        }
        TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            return null;
        }
        switch (tabInfo.getTabId()) {
            case 0:
                return MarketBaseActivity.createBackgroundWebView(getActivity(), getRpParams());
        }
        return null;
    }

    @Override
    public View createPageView(final int position) {
        if (getActivity() == null) {
            return null;
        }

        final TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            final TabInfo2.LaunchTab launchTab = (TabInfo2.LaunchTab) tabInfo;
            // Reported before the launch info check, so tabs without launch info are also counted.
            reportEvent("BK_GAME_DYNAMIC_TAB", tabInfo.getTabId());
            if (launchTab.getLaunchInfo6() == null) {
                return null;
            }

            FloatingBannerView bannerLayout = new FloatingBannerView(getActivity()) {

                // Reads tabInfos when the tag is asked for, falling back to the base tag while the
                // list is null.
                @Override
                protected int getTagId() {
                    if (tabInfos == null) {
                        return super.getTagId();
                    }
                    return tabInfos.get(position).getTabId();
                }
            };
            View tabView;
            DynamicWebManager manager = DynamicWebManager.getInstance(getActivity());

            switch (launchTab.getLaunchInfo6().getLaunchId()) {
                case 65552:
                case 1507328:
                    tabView = manager.createTabView(
                            getActivity(), this, launchTab.getLaunchInfo6().getLaunchId(), launchTab,null, bannerLayout);
                    // Web-based launch tabs are also registered with the view pager.
                    getViewPager().addPageView(tabView);
                    break;

                case 55705600:
                    tabView = manager.createTabView(getActivity(), this, launchTab.getLaunchInfo6().getLaunchId(), launchTab);
                    wrappedListView = (MarketListView) ((ListWrapperView) tabView).getWrapperListView();
                    ListAdapter adapter3 = wrappedListView.getAdapter();
                    // When the list has header views, ListView wraps the adapter in a
                    // HeaderViewListAdapter, so the real adapter must be unwrapped to reach its
                    // ListItemController.
                    if (adapter3 instanceof HeaderViewListAdapter) {
                        ((ListItemController) ((HeaderViewListAdapter) adapter3).getWrappedAdapter()).setScrollCallback(bannerLayout);
                    } else {
                        ((ListItemController) adapter3).setScrollCallback(bannerLayout);
                    }
                    break;
                case 4718592:
                    tabView = manager.createTabView(
                            getActivity(), this, launchTab.getLaunchInfo6().getLaunchId(),subscribeItems,subscribeItemsPages,subscribeAdapter);
                    subscribeListView = (MarketListView) tabView;
                    subscribeListView.setBottomOverlay(getNaviBar());
                    ListAdapter adapter2 = subscribeListView.getAdapter();
                    if (adapter2 instanceof HeaderViewListAdapter){
                        ListItemController listItemController = (ListItemController) ((HeaderViewListAdapter) adapter2).getWrappedAdapter();
                        listItemController.setScrollCallback(bannerLayout);
                    } else {
                        ((ListItemController) adapter2).setScrollCallback(bannerLayout);
                    }
                    break;

                case 55640064:
                    tabView = manager.createTabView(
                            getActivity(), this, launchTab.getLaunchInfo6().getLaunchId(),subscribeAction,subjectList);

                    subjectListView = (MarketListView) tabView;
                    subjectListView.setBottomOverlay(getNaviBar());

                    ListAdapter adapter = ((ListView) tabView).getAdapter();
                    ((ListItemController) adapter).setScrollCallback(bannerLayout);
                    break;
                case 1703936:
                    tabView = manager.createTabView(
                            getActivity(), this, launchTab.getLaunchInfo6().getLaunchId(),subjectSection,subjectEntries);

                    // The callback exists only if this tab was touched first through onPageTouch.
                    if (contentCallback != null) {
                        contentCallback.setAdapter(subjectSection);
                    }
                    subjectViewB = (MarketListView) tabView;
                    subjectViewB.setBottomOverlay(getNaviBar());
                    adapter = ((ListView) tabView).getAdapter();
                    ((ListItemController) adapter).setScrollCallback(bannerLayout);
                    break;

                default:
                    // Unhandled launch ids get the manager's view as is, with no banner wrapper
                    // and no gif header.
                    return manager.createTabView(getActivity(), this, launchTab.getLaunchInfo6().getLaunchId());
            }


            bannerLayout.setContentView(tabView);
            // One gif header per position, stored in the base class array by position.
            gifImageViews[position] = new GifImageView(getActivity());
            addHeaderView2(gifImageViews[position]);
            // The flag equals what getPageFlag returns for launch tabs.
            bannerLayout.setGifView(gifImageViews[position], 16777216);
            return bannerLayout;
        }
        switch (tabInfo.getTabId()) {

            case 0:// 主分页

                FloatingBannerView bannerLayout= new FloatingBannerView(getActivity());

                feedListView = new MarketListView(getActivity());
                // The flipper panel must exist before MainFeedAdapter is built, because the
                // adapter's constructor passes the feedAdapter field to its superclass.
                feedAdapter = new AdsFlipperPanel2(getActivity(), this, feedListView, feedCategories, feedFirstItem, feedPaging,
                        3, false);
                // Requires feedParams to hold at least five comma-separated values from tab 0's
                // fetch: pending refresh, two ints, show-more and suspend. Example:
                // "true,3,5,false,true" gives pendingRefresh true, 3 and 5, no more items, and
                // then suspends the adapter.
                String[] feedParam = feedParams.toString().split(",");
                mainFeed = new MainFeedAdapter(getActivity(), feedItems,
                        feedPages,
                        feedListView, getPath(), this,
                        Boolean.valueOf(feedParam[0]), Integer.parseInt(feedParam[1]),
                        Integer.parseInt(feedParam[2]),  Boolean.parseBoolean(feedParam[3]));
                if (Boolean.valueOf(feedParam[4]))
                {
                    mainFeed.suspend();
                }

                // Adapter and panel are linked both ways before the header view is taken from the
                // panel.
                mainFeed.setAdsPanel(feedAdapter);
                feedAdapter.setAdapter(mainFeed);
                feedHeaderView = feedAdapter.getContainer();
                mainFeed.setScrollListener((PageScrollListener) bannerLayout);
                feedListView.setBottomOverlay(getNaviBar());
                mainFeed.setHeaderView(feedHeaderView);
                AdapterItemFactory.notifyItem(mainFeed, feedAdapter.getAdapterContainer());
                mainFeed.setFlipper(feedAdapter.getFlipper());
                addHeaderView2(feedAdapter.getFlipperView());
                // Pushes the current banner and paging into the panel before the adapter is
                // attached to the list.
                refreshFeed();
                feedListView.setAdapter(mainFeed);
                feedListView.setNextFocusDownId(getNaviBar().getId());
                // The first page is requested only after the adapter is attached to the list.
                mainFeed.loadFirstPage();
                bannerLayout.setContentView(feedListView);
                gifImageViews[position] = new GifImageView(getActivity());
                addHeaderView2(gifImageViews[position]);
                // 512 matches getPageFlag for tab 0.
                bannerLayout.setGifView(gifImageViews[position], 512);
                return bannerLayout;
            case 1:
                FloatingBannerView  bannerLayout1 = new FloatingBannerView(getActivity());
                appListView = new MarketListView(getActivity());
                // The constructor reads appListRequest, so tab 1 must already have been touched.
                appListAdapter = new AppListAdapter(getActivity(), appListItems, appListPages, appListView, this, getPath());
                appListAdapter.setBannerSetting(bannerLayout1);
                // Header section for tab 1 with flag 1024, overriding item ids for positions 0 to
                // 4 and falling back to the base for the rest.
                appListHeaderAdapter = new BannerSection(getActivity(), appListView, appListFirstItem, appListPaging,
                        1024, appListAdapter, this)
                {

                    @Override
                    public int getItemIdAt(int position) {
                        switch (position) {
                            case 0:
                                return 4980742;
                            case 1:
                                return 4980743;
                            case 2:
                                return 4980744;
                            case 3:
                                return 4980745;
                            case 4:
                                return 4980746;
                            default:
                                return super.getItemIdAt(position);
                        }
                    }

                    @Override
                    public int getHeaderHeight() {
                        return 4980748;
                    }
                };
                appListAdapter.setHeaderSection(appListHeaderAdapter);
                AdapterItemFactory.notifyItem(appListAdapter, appListHeaderAdapter.getContent());
                // Header added before setAdapter, which older Android ListView versions require
                // for addHeaderView.
                appListView.addHeaderView(appListHeaderAdapter.getListRoot(),null,true);
                appListView.setBottomOverlay(getNaviBar());

                appListView.setAdapter(appListAdapter);
                appListView.setNextFocusDownId(getNaviBar().getId());
                // Paired with unregisterListeners in onRelease.
                appListAdapter.registerListeners();
                bannerLayout1.setContentView(appListView);
                gifImageViews[position] = new GifImageView(getActivity());
                addHeaderView2(appListHeaderAdapter.getTopView());
                addHeaderView2(gifImageViews[position]);
                bannerLayout1.setGifView(gifImageViews[position], 1024);
                return bannerLayout1;
            case 2:
                FloatingBannerView  bannerLayout2 = new FloatingBannerView(getActivity());
                rankListView = new MarketListView(getActivity());
                rankAdapter = new RankAppAdapter(getActivity(),rankItems,rankPages,rankListView, this, getPath());
                // Same build as tab 1 but with flag 2048 and the rank item ids; the constructor
                // above reads rankRequest, set in onPageTouch.
                rankHeaderAdapter = new BannerSection(getActivity(), rankListView, rankFirstItem, rankPaging,
                        2048, rankAdapter, this)
                {

                    @Override
                    public int getItemIdAt(int position) {
                        switch (position) {
                            case 0:
                                return 4915212;
                            case 1:
                                return 4915213;
                            case 2:
                                return 4915214;
                            case 3:
                                return 4915215;
                            case 4:
                                return 4915216;
                            default:
                                return super.getItemIdAt(position);
                        }
                    }

                    @Override
                    public int getHeaderHeight() {
                        return 4915218;
                    }
                };
                rankAdapter.setBannerSetting(bannerLayout2);
                rankAdapter.setHeaderSection(rankHeaderAdapter);
                AdapterItemFactory.notifyItem(rankAdapter, rankHeaderAdapter.getContent());
                rankListView.addHeaderView(rankHeaderAdapter.getListRoot(),null,true );
                rankListView.setBottomOverlay(getNaviBar());

                rankListView.setAdapter(rankAdapter);
                rankListView.setNextFocusDownId(getNaviBar().getId());
                rankAdapter.registerListeners();
                bannerLayout2.setContentView(rankListView);
                gifImageViews[position] = new GifImageView(getActivity());

                addHeaderView2(rankHeaderAdapter.getTopView());
                addHeaderView2(gifImageViews[position]);
                bannerLayout2.setGifView(gifImageViews[position], 2048);
                return bannerLayout2;
            case 3:
                FloatingBannerView  bannerLayout3 = new FloatingBannerView(getActivity());
                // The empty override keeps this list from running its scroller setup.
                gridListView = new MarketListView(getActivity()){
                    @Override
                    public void initScroller() {
                    }
                };


                gridAdapter = new CategoryListAdapter(getActivity(), gridCategories,null,gridListView, gridPages,2);
                gridAdapter.setBannerSetting(bannerLayout3);
                // The grid header has no paging entry, flag 4096, and overrides only the header
                // height.
                gridHeaderAdapter = new BannerSection(getActivity(), gridListView, gridFirstItem, null,
                        4096, gridAdapter, this)
                {

                    @Override
                    public int getHeaderHeight() {
                        return 4325378;
                    }
                };
                gridAdapter.setHeaderSection(gridHeaderAdapter);
                gridListView.addHeaderView(gridHeaderAdapter.getListRoot(),null,true);
                gridListView.setBottomOverlay(getNaviBar());

                gridListView.setAdapter(gridAdapter);
                bannerLayout3.setContentView(gridListView);
                gifImageViews[position] = new GifImageView(getActivity());

                addHeaderView2(gridHeaderAdapter.getTopView());
                addHeaderView2(gifImageViews[position]);
                bannerLayout3.setGifView(gifImageViews[position], 4096);
                return bannerLayout3;
            default:
                break;
        }
        // Built-in tab ids outside 0 to 3 return the grid field.
        return gridGameCategory;
    }

    @Override
    public boolean canPreloadPage(int position) {
        TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            TabInfo2.LaunchTab launchTab = (TabInfo2.LaunchTab) tabInfo;
            if (launchTab.getLaunchInfo6() == null) {
                return false;
            }
            switch (launchTab.getLaunchInfo6().getLaunchId()) {
                case 4718592:
                    return subscribeItems != null && subscribeItems.size() > 0;
                case 1703936:
                    return subjectEntries != null && subjectEntries.size() > 0;
                case 55640064:
                    return subjectList != null && subjectList.size() > 0;
                case 1376256:
                    return mainFeedTabs != null && mainFeedTabs.size()>0 ;
                default:
                    return super.canPreloadPage(position);
            }
        }

        switch (tabInfo.getTabId()) {
            case 0:
                return feedItems != null && feedItems.size() > 0;
            case 1:
                return appListItems != null && appListItems.size() > 0;
            case 2:
                return rankItems != null && rankItems.size()>0;
            case 3:
                return gridCategories != null && gridCategories.size() > 0;

        }

        // For built-in tab ids outside 0 to 3 the base class is called with the tab id in place of
        // the position.
        return super.canPreloadPage(tabInfo.getTabId());
    }
    /**
     * Pushes the current feed banner item and paging entry into the flipper panel, updates ad and
     * flipper visibility and notifies the feed adapter. Does nothing before the feed page has
     * built its panel.
     */
    private void refreshFeed()
    {
        if (feedAdapter == null)
            return;

        final boolean hasCarousel = feedFirstItem != null;
        if (hasCarousel && feedAdapter.getFlipper() != null) {
            feedAdapter.getFlipper().setFilter(feedFirstItem);
            feedAdapter.getFlipper().hasContent();
        }
        // The category is set only once the panel has an adapter container.
        if (feedAdapter.getAdapterContainer() != null) {
            feedAdapter.setCategory(feedPaging);
        }
        feedAdapter.updateAdsVisibility();
        feedAdapter.updateFlipperVisibility();
        getActivity().notifyAdapterChanged(mainFeed);
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
    }

    /**
     * Leaves fullscreen whenever the host is a MainActivity, then refreshes the page's adapter.
     */
    @Override
    public void loadPage(int position) {

        // 还原全屏状态
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setFullscreen(false);
        }
        refreshTabAdapter(position);
    }

    @Override
    public void onPageDocked(int position, boolean visible) {
        super.onPageDocked(position, visible);
        refreshTabAdapter(position);
    }

    /**
     * Only tabs 1 and 2 have adapters to refresh; launch tabs, other ids and positions past the
     * end are ignored.
     */
    private void refreshTabAdapter(int position) {
        if (position >= tabInfos.size()) {
            return;
        }
        final TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            return;
        }
        switch (tabInfo.getTabId()) {
            case 1:
                updateAdapterState(appListAdapter);
                break;
            case 2:
                updateAdapterState(rankAdapter);
                break;
            default:
                break;
        }
    }

    /**
     * Null means the page has not been created yet. An adapter that is ready has its pending
     * refresh cleared and is redrawn through the activity.
     */
    private void updateAdapterState(FeatureListAdapter2 adapter) {
        if (adapter == null) {
            return;
        }

        if (adapter.isReady()) {
            adapter.setPendingRefresh(false);
            getActivity().notifyAdapterChanged(adapter);
        }
    }

    @Override
    protected boolean usesPagerTabBar() {
        // Example: six tabs always use the pager tab bar; five or fewer leave the choice to the
        // base class.
        if (tabInfos != null && tabInfos.size() > 5) {
            return true;
        }
        return super.usesPagerTabBar();
    }

    @Override
    public void onRelease() {
        if (mainFeed != null) {
            mainFeed.release();
        }
        if (appListAdapter != null) {
            appListAdapter.unregisterListeners();
        }
        if (rankAdapter != null) {
            rankAdapter.unregisterListeners();
        }
        if (subscribeAction != null) {
            subscribeAction.release();
        }
        if (subjectHelper != null) {
            subjectHelper.release();
        }
        if (feedAdapter != null) {
            feedAdapter.release();
            feedAdapter = null;
        }
        if (appListHeaderAdapter != null) {
            appListHeaderAdapter.release();
            appListHeaderAdapter = null;
        }
        if (rankHeaderAdapter != null) {
            rankHeaderAdapter.release();
            rankHeaderAdapter = null;
        }
        if (gridHeaderAdapter != null) {
            gridHeaderAdapter.release();
            gridHeaderAdapter = null;
        }
        GiftManager.getInstance(getContext()).removeStateListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The activity handles the key first, then the base class decides the result.
        getActivity().handleKeyUp();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public long getTabUiNode(int position) {
        if (position >= tabInfos.size()) {
            return 0L;
        }
        TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            // 动态tab的节点由位置和tab id计算
            return (position + 1L << 32) + 6597069766656L + tabInfo.getTabId();
        }
        switch (tabInfo.getTabId()) {
            case 0:
                return 4194310L;
            case 1:
                return 4194311L;
            case 2:
                return 4194312L;
            case 3:
                return 4194313L;
            default:
                return 0L;
        }
    }

    @Override
    public long getPageUiNode(int position) {
        if (position >= tabInfos.size()) {
            return 0L;
        }
        TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            return DynamicWebManager.getInstance(getActivity()).getPageUiNode((TabInfo2.LaunchTab) tabInfo);
        }
        switch (tabInfo.getTabId()) {
            case 0:
                return 4259840L;
            case 1:
                return 4980736L;
            case 2:
                return 4915200L;
            case 3:
                return 4325376L;
            default:
                return 0L;
        }
    }

    @Override
    protected void onInitTabs() {
        loadTabs();
        super.onInitTabs();
    }

    @Override
    public void onTabDataChanged(int position) {
        getActivity().notifyAdapterChanged(getTabAdapter());
    }

    @Override
    public void scrollPageToTop(int position) {
        TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            TabInfo2.LaunchTab launchTab = (TabInfo2.LaunchTab) tabInfo;
            if (launchTab.getLaunchInfo6() == null) {
                return;
            }
            switch (launchTab.getLaunchInfo6().getLaunchId()) {
                case 65552:
                case 1507328:
                    WebPageView webPage = DynamicWebManager.getInstance(getActivity()).findWebPage(this);
                    if (webPage != null) {
                        webPage.getWebView().scrollTo(0, 0);
                    }
                    break;
                case 1703936:
                    if (subjectViewB != null) {
                        subjectViewB.setSelection(0);
                    }
                    break;
                case 4718592:
                    if (subscribeListView != null) {
                        subscribeListView.setSelection(0);
                    }
                    break;
                case 55640064:
                    if (subjectListView != null) {
                        subjectListView.setSelection(0);
                    }
                    break;
                case 55705600:
                    if (wrappedListView != null) {
                        wrappedListView.setSelection(0);
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        switch (tabInfo.getTabId()) {
            case 0:
                if (feedListView != null) {
                    feedListView.setSelection(0);
                }
                break;
            case 1:
                if (appListView != null) {
                    appListView.setSelection(0);
                }
                break;
            case 2:
                if (rankListView != null) {
                    rankListView.setSelection(0);
                }
                break;
            case 3:
                if (gridListView != null) {
                    gridListView.setSelection(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getPageTagId(int position) {
        if (position >= tabInfos.size()) {
            return super.getPageTagId(position);
        }
        TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            return tabInfo.getTabId();
        }
        return super.getPageTagId(position);
    }

    @Override
    public int getPageFlag(int position) {
        if (position >= tabInfos.size()) {
            return super.getPageFlag(position);
        }
        TabInfo2 tabInfo = tabInfos.get(position);
        if (tabInfo instanceof TabInfo2.LaunchTab) {
            return 16777216;
        }
        int flag = 512;
        switch (tabInfo.getTabId()) {
            case 1:
                flag = 1024;
                break;
            case 2:
                flag = 2048;
                break;
            case 3:
                flag = 4096;
                break;
            default:
                break;
        }
        return flag;
    }

    @Override
    public boolean isTabPage() {
        return true;
    }

    @Override
    public void onStateChanged(int state, GiftState info) {}

    @Override
    public long getRootUiNode() {
        return 4194304L;
    }

    /**
     * Paged list adapter for tab 2. The first page comes from rankRequest given to the superclass;
     * later pages come from loadPage through createRankRequest. markReload sets a flag that adds a
     * suffix to the path of the next request only.
     */
    class RankAppAdapter extends FeatureListAdapter2
    {
        private boolean refreshPending = false;
        private String categoryParam;

        @Override
        protected ProtocolRequest loadPage(List itemsAll, List items, int loadType, int start) {
            return createRankRequest(itemsAll,items,loadType,start);
        }

        public RankAppAdapter(MarketBaseActivity activity, List<? extends AppInfo> items,
                List<AppBaseInfo2> pages, ListView listView, BaseFramePage parent, String categoryParam)
        {
            // Reads rankRequest at construction time, so onPageTouch for tab 2 must have run.
            super(activity, items, pages, listView, parent, GameTabFragment.this.rankRequest);
            this.categoryParam = categoryParam;
            setHasMore2(true);
        }

        @Override
        protected void markReload()
        {
            // Consumed and cleared by the next createRankRequest call.
            refreshPending = true;
            super.markReload();
        }

        @Override
        protected CharSequence buildItemLabel(int position, AppInfo itemInfo2)
        {
            return AppManager.buildDownloadStatus(getHostActivity(), itemInfo2.isShowBanner(),
                    itemInfo2.getCategoryName(), itemInfo2.getCommentList(), itemInfo2.getDescription());
        }

        @Override
        protected CharSequence getItemDescription(int position, AppInfo itemInfo2)
        {
            // Download count followed by a theme string.
            return itemInfo2.getDownloadCount()
                    + getHostActivity().getThemeString(2131558935);
        }

        /**
         * Example: categoryParam "p" after markReload gives the path "p,4915211" and clears the
         * flag, so the following requests use "p" again.
         */
        protected PagedAppRequest createRankRequest(List<AppInfo> itemsAll, List<AppBaseInfo2> items, int loadType, int start)
        {
            ConsoleGameListRequest request = new ConsoleGameListRequest(getHostActivity());
            if (refreshPending)
            {
                request.setPath(categoryParam + ",4915211");
                refreshPending = false;
            }
            else
            {
                request.setPath(categoryParam);
            }

            // The range is built from loadType and start with an empty extra argument; items and
            // pages go into the lists the superclass supplies.
            return (PagedAppRequest) request.setRange(loadType, start, "").fetchInto(itemsAll,items);
        }

        @Override
        public int getBannerSpan(int position, int loadType)
        {
            // Spans for loadType 0 to 4; other types fall back to the base class.
            switch (loadType)
            {
                case 0:
                    return 4915212;
                case 1:
                    return 4915213;
                case 2:
                    return 4915214;
                case 3:
                    return 4915215;
                case 4:
                    return 4915216;
                default:
                    return super.getBannerSpan(position, loadType);
            }
        }

        @Override
        public int getExtraCount() {
            return 4915212;
        }

        @Override
        protected int getFeatureType(int position) {
            // Only positions 0, 5 and 8 carry a feature type; every other position returns 0.
            switch (position) {
                case 0:
                    return 4915208;
                case 5:
                    return 4915209;
                case 8:
                    return 4915210;
                default:
                    return 0;
            }
        }

        @Override
        public int getHeaderSpan(int loadType) {
            return 4915217;
        }

        @Override
        protected int getTopIndex() {
            return 4915207;
        }

        @Override
        public int getPadding() {
            return 4915218;
        }
    }

    /**
     * Paged list adapter for tab 1, built like RankAppAdapter but with the first page from
     * appListRequest, OnlineGameListRequest for further pages and its own path suffix and ids.
     */
    class AppListAdapter extends FeatureListAdapter2
    {
        private boolean refreshPending = false;

        private String categoryParam;


        @Override
        protected ProtocolRequest loadPage(List itemsAll, List items, int loadType, int start) {
            return createRankRequest(itemsAll,items,loadType,start);
        }

        public AppListAdapter(MarketBaseActivity activity,  List<? extends AppInfo> items,
                              List<AppBaseInfo2> pages, ListView listView, BaseFramePage parent, String categoryParam)
        {
            // Reads appListRequest at construction time, so onPageTouch for tab 1 must have run.
            super(activity, items, pages, listView, parent, GameTabFragment.this.appListRequest);
            this.categoryParam = categoryParam;
            setHasMore2(true);

        }

        @Override
        protected void markReload()
        {
            refreshPending = true;
            super.markReload();
        }

        @Override
        protected CharSequence buildItemLabel(int position, AppInfo itemInfo2)
        {
            return AppManager.buildDownloadStatus(getHostActivity(), itemInfo2.isShowBanner(),
                    itemInfo2.getCategoryName(), itemInfo2.getCommentList(), itemInfo2.getDescription());
        }

        @Override
        protected CharSequence getItemDescription(int position, AppInfo itemInfo2)
        {
            return itemInfo2.getDownloadCount()
                    + getHostActivity().getThemeString(2131558935);
        }

        /**
         * Despite its name this builds an OnlineGameListRequest. After markReload the path gets
         * ",4980741" once, then the flag is cleared.
         */
        protected PagedAppRequest createRankRequest(List<AppInfo> itemsAll, List<AppBaseInfo2> items, int loadType, int start)
        {
            OnlineGameListRequest request = new OnlineGameListRequest(getHostActivity());
            if (refreshPending)
            {
                request.setPath(categoryParam + ",4980741");
                refreshPending = false;
            }
            else
            {
                request.setPath(categoryParam);
            }

            return (PagedAppRequest) request.setRange(loadType, start, "").fetchInto(itemsAll,items);
        }

        @Override
        public int getBannerSpan(int position, int loadType)
        {
            switch (loadType)
            {
                case 0:
                    return 4980742;
                case 1:
                    return 4980743;
                case 2:
                    return 4980744;
                case 3:
                    return 4980745;
                case 4:
                    return 4980746;
                default:
                    return super.getBannerSpan(position, loadType);
            }
        }

        @Override
        public int getExtraCount() {
            return 4980742;
        }

        @Override
        protected int getFeatureType(int position) {
            switch (position) {
                case 0:
                    return 4980738;
                case 5:
                    return 4980739;
                case 8:
                    return 4980740;
                default:
                    return 0;
            }
        }

        @Override
        public int getHeaderSpan(int loadType) {
            return 4980747;
        }

        @Override
        protected int getTopIndex() {
            return 4980737;
        }

        @Override
        public int getPadding() {
            return 4980748;
        }
    }

    /** 轮播图视图 */
    private AdsFlipperPanel2 feedAdapter;
    /** 顶部轮播图视图 */
    private View feedHeaderView;



    /*第一页分页主页*/
    class MainFeedAdapter extends HeaderAppListAdapter
    {
        public MainFeedAdapter(MarketBaseActivity activity, List<AppListInfo> items,
                List<AppBaseInfo2> sections, ListView listView, String categoryParam,
                BaseFramePage parent, boolean pendingRefresh, int id1, int id2, boolean showMoreItems)
        {
            // Passes the outer feedAdapter field, which createPageView builds before this adapter.
            super(activity, items, sections, listView, GameTabFragment.this.feedAdapter, parent, pendingRefresh, id1, id2, showMoreItems);
            setShowFooter(true);
            this.hasMore = showMoreItems;
            this.feedParamsText = categoryParam;
            // Example: compact mode, loading complete, feedOffset 10 and getOffset() 4 start the
            // loaded count at 14.
            if(isCompactMode()&&isLoadingComplete()&& feedOffset >0) {
                setLoadedCount(feedOffset+getOffset());
            }

        }

        @Override
        protected int getLayoutType() {

            // Compact mode uses layout type 1, otherwise 2.
            if (isCompactMode())
                return 1;
            return 2;
        }

        @Override
        public List<AppListInfo> getItems() {
            return super.getItems();
        }
        @Override
        protected void onItemsAppended(List<? extends AppListInfo> update) {
            super.onItemsAppended(update);
            if(hasMore && isLoadingComplete() && feedOffset >0) {
                int tempOff =  getLoadedCount() - getOffset();
                if (tempOff <  feedOffset) {
                    setLoadedCount(feedOffset+getOffset());
                }
            }
        }

        /**
         * Set by markReload and cleared by the next createRequest, which adds a reload suffix to
         * that request's path.
         */
        private boolean reloadPending;
        /**
         * Starts from the showMoreItems constructor argument; createRequest sets it to true after
         * one HotTopList request.
         */
        private boolean hasMore = false;
        private String feedParamsText;
        /**
         * Picks the request type for the next page. Before loading is complete a HotBannerLoader
         * is used; afterwards PagedListRequest2 is used when hasMore is set, and otherwise a
         * HotTopList with the stored feed offset, which also sets hasMore. Each branch consumes
         * reloadPending by adding its own suffix once.
         */
        @Override
        protected ProtocolRequest createRequest(List<AppListInfo> items, List<AppBaseInfo2> pages,
                int loadType, int start)
        {
            if (isLoadingComplete())
            {
                if (hasMore)
                {
                    PagedListRequest2 request = new PagedListRequest2(getHostActivity());
                    if (reloadPending)
                    {
                        request.setPath(feedParamsText + ",4259845");
                        reloadPending = false;
                    }
                    else
                    {
                        request.setPath(feedParamsText);
                    }

                    return request.setRange(loadType, start, "0", this).fetchInto(items, pages);
                }
                else
                {
                    HotTopList request = new HotTopList(getHostActivity());
                    request.setListener(new MainFeedCallback());
                    String pathString;
                    if (reloadPending)
                    {
                        pathString = feedParamsText + ",3211269";
                        reloadPending = false;
                    }
                    else
                    {
                        pathString = feedParamsText;
                    }
                    // Set before the request is returned, so the next load after this one goes
                    // through PagedListRequest2.
                    hasMore = true;
                    return request.loadHotTopList(items, pages, "0", pathString, feedOffset, this, loadType);
                }
            }
            else
            {
                HotBannerLoader loader = new HotBannerLoader(getHostActivity());
                if (reloadPending)
                {
                    loader.setPath(feedParamsText + ",4259845");
                    reloadPending = false;
                }
                else
                {
                    loader.setPath(feedParamsText);
                }

                return loader.setRange(loadType, start, "0", this).fetchInto(items, pages);
            }
        }

        @Override
        protected void markReload()
        {
            reloadPending = true;
            super.markReload();
        }

        @Override
        public int getItemLayoutId(int position, int viewType)
        {
            // Layout ids for view types 0 to 4; other types use the base class.
            switch (viewType)
            {
                case 0:
                    return 4259846;
                case 1:
                    return 4259847;
                case 2:
                    return 4259848;
                case 3:
                    return 4259849;
                case 4:
                    return 4259850;
                default:
                    return super.getItemLayoutId(position, viewType);
            }
        }

        @Override
        protected int getSectionId(int position) {
            // Only positions 0, 5 and 8 have a section id.
            switch (position) {
                case 0:
                    return 4259842;
                case 5:
                    return 4259843;
                case 8:
                    return 4259844;
                default:
                    return 0;
            }
        }

        @Override
        public int getFooterId(int loadType)
        {
            return 4259851;
        }

        @Override
        protected int getEmptyId() {
            return 4259841;
        }

        @Override
        public int getHeaderId() {
            return 4259846;
        }

        @Override
        public int getLoadingId() {
            return 4259852;
        }

    }

    /**
     * Handles category grid responses. With status 200 and the grid adapter built, it replaces
     * pages from result[1] and categories from result[0], takes the first banner from result[2]
     * when present, and posts a header refresh to the UI thread.
     */
    class GridCategoryCallback implements ProtocolRequest.ProtocolCallback {
        @Override
        public void onResponse(int status, Object... result) {
            MarketBaseActivity activity = getActivity();
            if (result == null || activity == null){
                return;
            }
            if (status == 200){
                if (gridAdapter != null){
                    gridAdapter.updateItems((List) result[1]);
                    gridAdapter.replaceItems((List) result[0]);
                    // Cleared first so a missing or empty banner list removes the old banner.
                    gridFirstItem = null;
                    if (result.length >= 3 && (result[2] instanceof List))
                    {
                        List list = (List) result[2];
                        if (list.size() > 0)
                        {
                            gridFirstItem = (ItemList) list.get(0);
                        }
                    }
                    // The runnable checks the header again because onRelease may set it to null
                    // before the post runs.
                    activity.post2(new Runnable() {

                        @Override
                        public void run()
                        {
                            if (gridHeaderAdapter != null)
                                gridHeaderAdapter.refresh(gridFirstItem, null);
                        }
                    });

                }
            }
        }

        @Override
        public void onPrepare() {

        }
    }
    /** 排行数据回调  */
    class RankCallback implements ProtocolRequest.ProtocolCallback
    {
        /**
         * Two or more results apply items and pages to the rank adapter with rankRequest and
         * refresh the header on the UI thread; one result only replaces the items. Responses are
         * ignored once the adapter or activity is gone.
         */
        @Override
        public void onResponse(int status, Object... result)
        {
            MarketBaseActivity activity = getActivity();
            if (result == null || rankAdapter == null || activity == null)
            {
                return;
            }
            if (result.length >= 2)
            {
                List list = (List) result[1];
                rankPaging = AdapterItemFactory.pollFirstUnready(list);
                // Reset before reading banners so a response without a banner list clears the
                // header banner.
                rankFirstItem = null;
                rankAdapter.applyItems((List) result[0], list, rankRequest);

                if (result.length >= 3 && (result[2] instanceof List))
                {
                    List list2 = (List) result[2];
                    if (list2.size() > 0)
                    {
                        rankFirstItem = (ItemList) list2.get(0);
                    }
                }
                // Header refresh runs on the UI thread and is skipped once onRelease has cleared
                // the header.
                activity.post2(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (rankHeaderAdapter != null)
                        rankHeaderAdapter.refresh(rankFirstItem, rankPaging);
                    }
                });
            }
            else if (result.length >= 1) {
                rankAdapter.replaceItems((List) result[0]);
            }
        }

        @Override
        public void onPrepare()
        {
        }
    }
    /** 最新数据回调  */
    class AppListCallback implements ProtocolRequest.ProtocolCallback
    {
        /**
         * Same flow as RankCallback for tab 1, except the banner item is reset only when result[2]
         * is a list, so an earlier banner survives a response without one.
         */
        @Override
        public void onResponse(int status, Object... result)
        {
            MarketBaseActivity activity = getActivity();
            if (result == null || appListAdapter == null || activity == null)
            {
                return;
            }
            if (result.length >= 2)
            {
                List list = (List) result[1];
                appListPaging = AdapterItemFactory.pollFirstUnready(list);
                appListAdapter.applyItems((List) result[0], list, appListRequest);
                if (result.length >= 3 && (result[2] instanceof List))
                {
                    List list2 = (List) result[2];
                    appListFirstItem = null;
                    if (list2.size() > 0)
                    {
                        appListFirstItem = (ItemList) list2.get(0);
                    }
                }
                activity.post2(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (appListHeaderAdapter != null)
                        appListHeaderAdapter.refresh(appListFirstItem, appListPaging);
                    }
                });
            }
            else if (result.length >= 1) {
                appListAdapter.replaceItems((List) result[0]);
            }
        }

        @Override
        public void onPrepare()
        {
        }
    }

    /**
     * Handles feed responses. onPrepare suspends the feed adapter and onResponse resumes it after
     * replacing items, except on the early empty-response returns. The number of results decides
     * the path: five or more carry banners and categories, three or four carry pages, and one or
     * two carry only items.
     */
    class MainFeedCallback implements ProtocolRequest.ProtocolCallback
    {
        @Override
        public void onPrepare()
        {
            if (mainFeed != null )
                mainFeed.suspend();
        }

        @Override
        public void onResponse(int status, Object... result)
        {
            if (result == null || mainFeed == null || getActivity() == null)
            {
                return;
            }
            // Layout for five or more results: result[0] items, result[1] pages, result[2]
            // categories, result[3] banners and result[4] the request that produced them.
            if (result.length >= 5)
            {
                final List bannerList = (List) result[3];
                if (bannerList != null) {
                    // The banner is cleared only when a banner list is present; a null list keeps
                    // the old one.
                    feedFirstItem = null;
                    if ( bannerList.size() > 0)
                    {
                        feedFirstItem = (ItemList) bannerList.get(0);
                    }
                }
                // All adapter and panel updates for this path run on the UI thread.
                getActivity().post2(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (feedAdapter != null && mainFeed != null)
                        {
                            // Cleared and refilled in place, keeping the same list object that was
                            // passed to the panel.
                            feedCategories.clear();
                            if (result[2] instanceof List)
                            {
                                feedCategories.addAll((List<AppDownloadInfo>) result[2]);
                            }

                            feedAdapter.setFilter(feedFirstItem);

                            feedAdapter.updateAds(feedListView, feedCategories);
                        }

                        List pages = (List) result[1];
                        feedPaging = AdapterItemFactory.pollFirstUnready(pages);
                        if (mainFeed != null)
                        {
                            List<AppListInfo> items = null;
                            // A HotBannerLoader response sets offset to the item count, total to 0
                            // and page index to the page count; when both are empty it returns
                            // before replacing items, resuming or setting the category.
                            boolean isPl2 = result[4] instanceof HotBannerLoader;
                            if (isPl2) {
                                items = (List<AppListInfo>) result[0];
                                mainFeed.setOffset(items.size());
                                mainFeed.setTotalCount(0);
                                mainFeed.setPageIndex(pages != null ?pages.size(): 0);
                                Logger.error("分支一11111111111111111");
                                if (items.size() <= 0 && mainFeed.getPageIndex() <= 0) {
                                    return;
                                }
                            } else {
                                // Offset -1 or 0 takes the response as is; otherwise the first
                                // offset old items are kept and the new ones appended. Example:
                                // offset 4, ten old items and six new ones give 4 + 6 = 10 items;
                                // with only three old items, 3 + 6.
                                if (mainFeed.getOffset() == -1 || mainFeed.getOffset() == 0) {   //不计算offset或第一次分页
                                    items = (List<AppListInfo>) result[0];
                                    Logger.error("分支一22222222222222==" + ((List<AppListInfo>) result[0]).size());
                                } else {
                                    //保留offset条数据
                                    List<AppListInfo> temp;
                                    List<AppListInfo> oldItems = mainFeed.getItems();
                                    if (oldItems.size() > mainFeed.getOffset()) {
                                        temp = new ArrayList<AppListInfo>(oldItems.subList(0, mainFeed.getOffset()));
                                    } else {
                                        temp = new ArrayList<AppListInfo>(oldItems);
                                    }
                                    temp.addAll((List<AppListInfo>) result[0]);
                                    items = temp;
                                }
                                // Resets the loaded offset once the merge is done.
                                mainFeed.setLoadedOffset(0);
                            }
                            mainFeed.replaceItemsAndBanners(items, pages);
                            // Pairs with the suspend in onPrepare.
                            mainFeed.resume();

                        }
                        if (feedAdapter != null )feedAdapter.setCategory(feedPaging);
                    }
                });

            }
            else if (result.length >= 3)
            {
                // For three or four results the pages come from result[1]; only the category
                // update is posted, while the items are replaced on the calling thread.
                List list = (List) result[1];
                feedPaging = AdapterItemFactory.pollFirstUnready(list);
                getActivity().post2(new Runnable() {

                    @Override
                    public void run() {
                        if (feedAdapter != null )
                            feedAdapter.setCategory(feedPaging);
                    }
                });
                List<AppListInfo> items = null;
                boolean isPl2 = result.length > 4 && result[4] instanceof HotBannerLoader;
                if (isPl2) {
                    items = (List<AppListInfo>) result[0];
                    mainFeed.setOffset(items.size());
                    mainFeed.setTotalCount(0);
                    mainFeed.setPageIndex(list.size());
                    Logger.error("分支二11111111111111111");
                    if (items.size() <= 0 && mainFeed.getPageIndex() <= 0) {
                        return;
                    }
                } else {
                    // Same offset rule as the five-result path: keep the first offset old items
                    // and append the response.
                    if (mainFeed.getOffset() == -1 || mainFeed.getOffset() == 0) {   //不计算offset或第一次分页
                        items = (List<AppListInfo>) result[0];
                        Logger.error("分支二22222222222222==" + ((List<AppListInfo>) result[0]).size());
                    } else {
                        //保留offset条数据
                        List<AppListInfo> temp;
                        List<AppListInfo> oldItems = mainFeed.getItems();
                        if (oldItems.size() > mainFeed.getOffset()) {
                            temp = new ArrayList<AppListInfo>(oldItems.subList(0, mainFeed.getOffset()));
                        } else {
                            temp = new ArrayList<AppListInfo>(oldItems);
                        }
                        temp.addAll((List<AppListInfo>) result[0]);
                        items = temp;
                    }
                    mainFeed.setLoadedOffset(0);
                }
                mainFeed.replaceItemsAndBanners(items, list);
                mainFeed.resume();
            }
            else if (result.length >= 1)
            {
                // One or two results carry only items, merged by the same offset rule and applied
                // with replaceItems, which leaves banners and pages unchanged.
                Logger.error(((List<AppListInfo>) result[0]).size() + "++++++++++++");
                Logger.error("++++++++++++++++=========" + 3);
                List<AppListInfo> items = null;
                if (mainFeed.getOffset() == -1 || mainFeed.getOffset() ==0) {   //不计算offset或第一次分页
                    items = (List<AppListInfo>) result[0];
                    Logger.error("分支三11111111111111111");
                } else {
                    //保留offset条数据
                    List<AppListInfo> oldItems = mainFeed.getItems();
                    if (oldItems.size() > mainFeed.getOffset())
                        items = new ArrayList<AppListInfo>(oldItems.subList(0, mainFeed.getOffset()));
                    else
                        items = new ArrayList<AppListInfo>(oldItems);
                    items.addAll((List<AppListInfo>) result[0]);
                }
                // Reset here as in the other paths, just before the items are replaced and the
                // adapter resumes.
                mainFeed.setLoadedOffset(0);
                mainFeed.replaceItems(items);
                mainFeed.resume();
            }
        }
    }
}
