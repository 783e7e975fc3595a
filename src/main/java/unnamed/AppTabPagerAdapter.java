/*
 * Supplies the pages of a tabbed app screen: up to three local tabs (a card feed, an optional
 * daily page and a category list) merged with server-configured launch tabs, whose data and views
 * come from DynamicWebManager. initTabs must run before anything else, because it builds tabInfos,
 * and nearly every method indexes that list by position. For each page, onPageTouch fetches first
 * data into shared fields such as cardItems, paramBuilder, categoryInfos, serverGroups or
 * dailyItems. createPageView then builds the page around those same lists, so the fetch must come
 * first. CardCallback and CategoryCallback write later results into the shared fields and post
 * view updates through runOnUi, and onRelease frees the helpers the pages hold.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubscribeActionAppActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;

import java.util.ArrayList;
import java.util.List;

public class AppTabPagerAdapter extends DynamicTabPager implements MarketWebViewLoadingFrame.ScrollListener {
    /**
     * These tab-type values are static and are reassigned by initTabConfig, so every instance sees
     * the layout chosen last. Local tab ids equal their index in tabInfos, which makes each value
     * a position: with the daily tab they are app 0, daily 1, list 2; without it they are app 0,
     * list 1, daily -1, and no tab has id -1.
     */
    public static int TAB_TYPE_LIST = 1;
    public static int TAB_TYPE_APP = 0;
    public static int TAB_TYPE_DAILY = 2;

    /**
     * String resource ids for the local tab titles, one per local tab and in tab order.
     * initTabConfig replaces the array, so its length decides how many local tabs initTabs
     * creates.
     */
    private static int[] tabTitleIds = {2131559531, 2131559530, 2131559527};

    /**
     * Local tabs followed by the dynamic tabs from mergeTabs. The list is null until initTabs
     * runs, and getPageCount, getTabTitle and the position lookups dereference it directly.
     */
    private List<RankTab> tabInfos;
    /**
     * Read from user preferences in initTabs. When set, only the first local tab is built and the
     * tab bar is hidden.
     */
    private boolean isSingleTab;

    private MarketListView cardListView;
    private CardListAdapter cardAdapter;
    /**
     * The app tab's first page of items. onPageTouch refills this same list object in place, and
     * the same object is handed to CardListAdapter.
     */
    private List<AppListInfo> cardItems = new ArrayList<AppListInfo>(20);
    /**
     * Banners of the app tab's first page. onPageTouch clears it for every local tab, not only the
     * app tab.
     */
    private List<AppBaseInfo2> headerList = new ArrayList<AppBaseInfo2>();
    /**
     * Extra entries filled by loadFirstPage. The AdsPanel is built on this list object, so
     * CardCallback clears and refills it in place rather than replacing it.
     */
    private List<AppDownloadInfo> extraList = new ArrayList<AppDownloadInfo>(3);
    private AdsPanel cardPageHelper;
    /**
     * Filled by loadFirstPage with comma-separated settings. createPageView splits it and reads
     * five entries from it.
     */
    private StringBuilder paramBuilder = null;
    private View cardView;
    /**
     * First card returned with the app tab data. It is shown by the AdsPanel, and CardCallback
     * replaces it with each new full result.
     */
    private ItemList firstCard = null;
    /**
     * First header card of the category tab. It is shown by categoryHeaderView and replaced by
     * CategoryCallback.
     */
    private ItemList secondCard = null;
    /**
     * Banner chosen by BannerUtils.pickBanner from the latest banner list, then pushed into the
     * AdsPanel.
     */
    private AppBaseInfo2 headerInfo;
    /**
     * Card limit from preferences, read on each app-tab fetch. CardListAdapter adds it to the card
     * end position to cap its item count.
     */
    private int cardOffset = 0;
    boolean loaded = false;

    private PinnedHeaderGridView gridAppCategory;
    public PinnedHeaderGridView getGridAppCategory() {
        return gridAppCategory;
    }

    private boolean hasDailyTab;
    private MarketListView categoryListView;
    private CategoryListAdapter categoryAdapter;
    private BannerSection categoryHeaderView;
    private DailyPageView dailyView;

    /**
     * Category tab data, refilled in place by onPageTouch. The same list objects are given to
     * CategoryListAdapter.
     */
    private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();
    private List<ItemList> categoryCards = new ArrayList<ItemList>();

    /**
     * Replaced with a new list by each onPageTouch for action type 55640064. hasPageData checks
     * it, and createPageView passes it to the launch view.
     */
    private List<SubscribeActionAppInfo> dailyItems;
    private SubscribeActionAppActivity.SubscribeAppAdapter subscribeListener;
    private MarketListView subscribeListView;
    /**
     * Created with the dailyItems fetch in onPageTouch. createPageView binds it to the subscribe
     * adapter once the view exists.
     */
    private DynamicWebManager.SubscribeCallback listDataLoader;

    private AppListAdapter launchPageAdapter;
    private MarketListView appListView;
    /**
     * Groups filled by the launch action for type 1703936. The list is cleared before each fetch,
     * so only fresh results count for hasPageData.
     */
    private List<GenericList<AppInfo>> appInfoGroups = new ArrayList<GenericList<AppInfo>>();

    /**
     * Server groups and headers for action type 4718592. Both lists are cleared before each fetch
     * and then handed unchanged to the launch view.
     */
    private List<GenericList<NewServerInfo>> serverGroups = new ArrayList<GenericList<NewServerInfo>>(20);
    private List<AppBaseInfo2> serverHeaders = new ArrayList<AppBaseInfo2>();
    private NewServerListAdapter serverAdapter;
    private MarketListView serverListView;

    /**
     * List view of a 55705600 launch page, kept so scrollPageToTop can reset it.
     */
    private MarketListView dynamicListView;

    /**
     * Created per 1703936 fetch in onPageTouch and bound to launchPageAdapter in createPageView.
     */
    DynamicWebManager.AdapterCallback pageLoader;


    /**
     * The tab list is not built here; it comes from initTabs.
     */
    public AppTabPagerAdapter(MainActivity parentActivity, boolean isSingleTab) {
        super(parentActivity, isSingleTab);
    }

    @Override
    public int getPageCount() {
        return tabInfos.size();
    }

    @Override
    public CharSequence getTabTitle(int position) {
        return tabInfos.get(position).getTabName();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public boolean onPageTouch(int position, View view) {
        // Fetches the data a page needs before its view is built. The result is true when data is
        // ready, or when the code is not classed as an error by DataRequest.isErrorCode. Launch
        // tabs are handed to DynamicWebManager.handleLaunchAction, with output lists chosen by
        // action type. A launch tab without launch info returns false.
        LogUtil.e("position loadPage=" + position);
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            RankTab.LaunchTab launchTab = (RankTab.LaunchTab) rankTab;
            if (launchTab.getLaunchInfo6() == null) {
                return false;
            }
            DynamicWebManager dMgr = DynamicWebManager.getInstance(getActivity());
            switch (launchTab.getLaunchInfo6().getActionType()) {
                // Action types 65552 and 1507328 pass the launch info itself as the only argument.
                case 65552: {
                    Object[] args = new Object[]{
                            launchTab.getLaunchInfo6()};
                    return dMgr.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getActionType(), args);
                }
                case 1507328: {
                    Object[] args = new Object[]{
                            launchTab.getLaunchInfo6()};
                    return dMgr.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getActionType(), args);
                }
                // A fresh AdapterCallback and the cleared appInfoGroups list are the outputs.
                // createPageView later ties pageLoader to launchPageAdapter so the results can
                // reach the adapter.
                case 1703936: {
                    pageLoader = new DynamicWebManager.AdapterCallback(getActivity());
                    appInfoGroups.clear();
                    Object[] args = new Object[]{appInfoGroups, pageLoader};
                    return dMgr.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getActionType(), args);
                }
                case 4718592: {
                    serverGroups.clear();
                    serverHeaders.clear();

                    Object[] serverArgs = new Object[]{serverGroups, serverHeaders};
                    return dMgr.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getActionType(), serverArgs);
                }
                // A new dailyItems list is made on each fetch, so the list given to any earlier
                // view is no longer the field.
                case 55640064: {
                    {
                        listDataLoader = new DynamicWebManager.SubscribeCallback(getActivity());
                        dailyItems = new ArrayList<SubscribeActionAppInfo>();
                        Object[] serverArgs = new Object[]{dailyItems, listDataLoader};
                        return dMgr.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getActionType(), serverArgs);
                    }
                }
                // Any other action type gets an empty argument array.
                default: {
                    return dMgr.handleLaunchAction(getActivity(), launchTab.getLaunchInfo6().getActionType(), new Object[0]);
                }
            }
        }
        // Local tabs are matched by id against the current TAB_TYPE values set by initTabConfig.
        int tabType = rankTab.getTabId();
        headerList.clear();
        if (tabType == TAB_TYPE_APP) {
            ArrayList<AppBaseInfo2> banners = new ArrayList<>();
            paramBuilder = new StringBuilder();
            ArrayList<AppListInfo> items = new ArrayList<>(20);
            CardCallback callback = new CardCallback();
            CardPageRequest request = new CardPageRequest(getActivity());
            request.setLoadCallback(callback);
            // The card limit is re-read before every first-page request. It is passed as the
            // request limit and is also used later by CardListAdapter.
            cardOffset = UserPrefs.getInstance(ownerActivity).getCardLimit();
            List<AppBaseInfo2> firstCards = new ArrayList<>();
            // Two slots filled by the request. setRpParams stores them so that onPageLoaded can
            // build the extra view.
            Object[] rpParams = new Object[2];
            // Fills items, banners, first cards, extraList and paramBuilder in a single call. Only
            // a 200 code copies the results into the shared fields.
            int code = request.loadFirstPage(items, banners, firstCards, extraList, "1", getPath(), cardOffset, rpParams, paramBuilder);
            if (200 == code) {
                setRpParams(rpParams);
                // clear and addAll keep the list object that CardListAdapter already holds,
                // instead of replacing it.
                cardItems.clear();
                cardItems.addAll(items);
                // Only the first returned card is kept. An empty list leaves the previous
                // firstCard in place.
                if (firstCards.size() > 0) {
                    firstCard = (ItemList) firstCards.get(0);
                }
                headerInfo = BannerUtils.pickBanner(banners);
                headerList.addAll(banners);
                return true;
            }
            // Codes other than 200 still report success unless DataRequest classes them as errors.
            return !DataRequest.isErrorCode(code);
        }
        // The daily tab fetches nothing here, because DailyPageView loads itself in
        // createPageView.
        if (tabType == TAB_TYPE_DAILY) {
            return true;
        }
        if (tabType == TAB_TYPE_LIST) {
            CategoryCallback callback = new CategoryCallback();
            CategoryRequest request = new CategoryRequest(getActivity());
            request.setCallback(callback);
            request.setPath(getPath());
            ArrayList categories = new ArrayList<>();
            ArrayList cards = new ArrayList<>();
            List headerCards = new ArrayList<>();
            // Requests the category data with a single parameter of 0 and three output lists:
            // categories, cards and header cards.
            int code = request.setParams(new Object[]{Integer.valueOf(0)}).setOutputs(categories, cards, headerCards).request();
            // Success also requires the network not to be disabled. Otherwise the shared category
            // lists keep their old contents.
            if (200 == code && !MarketApplication.isNetworkDisabled()) {
                if (!categoryInfos.isEmpty()) {
                    categoryInfos.clear();
                }
                if (headerCards.size() > 0) {
                    secondCard = (ItemList) headerCards.get(0);
                }
                categoryInfos.addAll(categories);
                categoryCards.clear();
                categoryCards.addAll(cards);
                return true;
            }
            // With the network disabled the result is false whatever the code was.
            if (!MarketApplication.isNetworkDisabled()) {
                return !DataRequest.isErrorCode(code);
            }
            return false;
        }
        // A tab id matching no TAB_TYPE counts as ready.
        return true;
    }

    @Override
    protected List<RankTab> getTabInfos() {
        return tabInfos;
    }

    @Override
    public View onPageLoaded(int position) {
        // Only the app tab gets an extra view. It is built from the rpParams stored by
        // onPageTouch; every other tab gets null.
        if (getActivity() == null) {
            return null;
        }
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            return null;
        }
        if (rankTab.getTabId() == TAB_TYPE_APP) {
            return MarketBaseActivity.createRpView(getActivity(), getRpParams());
        }
        return null;
    }

    @Override
    public boolean hasPageData(int position) {
        // Launch tabs with action types 1703936, 4718592 or 55640064 report data when their shared
        // list is non-empty. The app and list tabs check cardItems and categoryInfos. Other cases
        // defer to the base class.
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            RankTab.LaunchTab launchTab = (RankTab.LaunchTab) rankTab;
            if (launchTab.getLaunchInfo6() == null) {
                return false;
            }
            int actionType = launchTab.getLaunchInfo6().getActionType();
            if (actionType != 1703936) {
                if (actionType != 4718592) {
                    if (actionType != 55640064) {
                        return super.hasPageData(position);
                    }
                    return dailyItems != null && dailyItems.size() > 0;
                }
                return serverGroups != null && serverGroups.size() > 0;
            }
            return appInfoGroups != null && appInfoGroups.size() > 0;
        }
        int tabType = rankTab.getTabId();
        if (tabType == TAB_TYPE_APP) {
            return cardItems != null && cardItems.size() > 0;
        }
        if (tabType == TAB_TYPE_LIST) {
            return categoryInfos != null && categoryInfos.size() > 0;
        }
        return super.hasPageData(tabType);
    }

    @Override
    public View createPageView(int position) {
        // Each page is wrapped in a PageFrame with its own GifImageView as loading view. The
        // number passed to setLoadingView equals what getPageType returns for that tab: 64 app,
        // 524288 daily, 128 list, 8388608 launch.
        if (getActivity() == null) {
            return null;
        }
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            // The dynamic-tab event is logged before the launch info is checked, so it is logged
            // even when no view is built.
            logTabEvent("BK_APP_DYNAMIC_TAB", rankTab.getTabId());
            RankTab.LaunchTab launchTab = (RankTab.LaunchTab) rankTab;
            if (launchTab.getLaunchInfo6() == null) {
                return null;
            }
            // This frame reports its tab's id as tag id, looked up in tabInfos at call time. It
            // falls back to the base value when tabInfos is null.
            PageFrame pageFrame = new PageFrame(getActivity()) {
                @Override
                protected int getTagId() {
                    if (AppTabPagerAdapter.this.tabInfos == null) {
                        return super.getTagId();
                    }
                    return AppTabPagerAdapter.this.tabInfos.get(position).getTabId();
                }
            };
            DynamicWebManager dMgr = DynamicWebManager.getInstance(getActivity());
            int actionType = launchTab.getLaunchInfo6().getActionType();
            View view;
            // Action types 65552 and 1507328 receive the tab, null and the frame. Their view is
            // also registered with the ViewPager through addScrollChild.
            if (actionType != 65552 && actionType != 1507328) {
                if (actionType != 1703936) {
                    if (actionType != 4718592) {
                        if (actionType != 55640064) {
                            if (actionType != 55705600) {
                                // Unknown action types return the manager's view as it is, without
                                // a PageFrame or a loading gif.
                                return dMgr.createLaunchView(getActivity(), this, launchTab.getLaunchInfo6().getActionType(), new Object[0]);
                            }
                            view = dMgr.createLaunchView(getActivity(), this, launchTab.getLaunchInfo6().getActionType(), new Object[]{launchTab});
                            // The 55705600 view is a ListViewWrapper. Its inner list is kept in
                            // dynamicListView for scrollPageToTop. A HeaderViewListAdapter is
                            // unwrapped so the frame reaches the PageFrameAware adapter beneath
                            // it.
                            ListAdapter adapter = (dynamicListView = (MarketListView) ((ListViewWrapper) view).getWrapperListView()).getAdapter();
                            if (adapter instanceof HeaderViewListAdapter) {
                                ((PageFrameAware) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).setPageFrame(pageFrame);
                            } else {
                                ((PageFrameAware) adapter).setPageFrame(pageFrame);
                            }
                        } else {
                            // The subscribe page receives the adapter and the dailyItems list
                            // filled by onPageTouch. Binding listDataLoader afterwards lets
                            // results that arrive later reach that adapter.
                            view = dMgr.createLaunchView(getActivity(), this, launchTab.getLaunchInfo6().getActionType(), new Object[]{subscribeListener, dailyItems});
                            if (listDataLoader != null) {
                                listDataLoader.setAdapter(subscribeListener);
                            }
                            MarketListView listView = (MarketListView) view;
                            listView.setBottomOverlay(getNaviBar());
                            subscribeListView = listView;
                            ((PageFrameAware) ((ListView) view).getAdapter()).setPageFrame(pageFrame);
                        }
                    } else {
                        // Server groups and headers filled by onPageTouch are shown as they are.
                        // The adapter is unwrapped the same way as for 55705600 when the list has
                        // headers.
                        view = dMgr.createLaunchView(getActivity(), this, launchTab.getLaunchInfo6().getActionType(), new Object[]{serverGroups, serverHeaders, serverAdapter});
                        MarketListView listView = (MarketListView) view;
                        serverListView = listView;
                        listView.setBottomOverlay(getNaviBar());
                        ListAdapter adapter = listView.getAdapter();
                        if (adapter instanceof HeaderViewListAdapter) {
                            ((PageFrameAware) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).setPageFrame(pageFrame);
                        } else {
                            ((PageFrameAware) adapter).setPageFrame(pageFrame);
                        }
                    }
                } else {
                    // The app-group page receives launchPageAdapter and the appInfoGroups filled
                    // by onPageTouch, and pageLoader is then pointed at that adapter.
                    view = dMgr.createLaunchView(getActivity(), this, launchTab.getLaunchInfo6().getActionType(), new Object[]{launchPageAdapter, appInfoGroups});
                    if (pageLoader != null) {
                        pageLoader.setAdapter(launchPageAdapter);
                    }
                    MarketListView listView = (MarketListView) view;
                    appListView = listView;
                    listView.setBottomOverlay(getNaviBar());
                    ((PageFrameAware) listView.getAdapter()).setPageFrame(pageFrame);
                }
            } else {
                view = dMgr.createLaunchView(getActivity(), this, launchTab.getLaunchInfo6().getActionType(), new Object[]{launchTab, null, pageFrame});
                getViewPager().addScrollChild(view);
            }
            pageFrame.setPageView(view);
            // gifViews is indexed by position, so rebuilding a page replaces its earlier loading
            // view in the array.
            gifViews[position] = new GifImageView(getActivity());
            addGifView(gifViews[position]);
            pageFrame.setLoadingView(gifViews[position], 8388608);
            return pageFrame;
        }
        if (rankTab.getTabId() == TAB_TYPE_APP) {
            PageFrame pageFrame = new PageFrame(getActivity());
            cardListView = new MarketListView(getActivity());
            // The panel is built on the extraList, firstCard and headerInfo that onPageTouch just
            // filled.
            cardPageHelper = new AdsPanel(getActivity(), this, cardListView, extraList, firstCard, headerInfo, 2, false);
            // comma separated card settings filled in by the first page request
            String[] params = paramBuilder.toString().split(",");
            // Reads paramBuilder as isCardOver, posCardEnd, cardPageSize and cardsLoaded, plus a
            // block flag in entry five. For example, "true,10,20,false,false" gives card mode
            // over, card end 10, page size 20, cards not yet loaded and no blocking. At least five
            // entries are needed, with the second and third numeric.
            cardAdapter = new CardListAdapter(getActivity(), cardItems, headerList, cardListView, getPath(), this, Boolean.valueOf(params[0]), Integer.parseInt(params[1]),
                    Integer.parseInt(params[2]), Boolean.valueOf(params[3]));
            // A true fifth setting stops the adapter from loading further pages.
            if (Boolean.valueOf(params[4])) {
                LogUtil.e("block!!!");
                cardAdapter.blockLoading();
            }
            // Adapter and panel reference each other. Both links are set before the panel's view
            // is taken as the list header.
            cardAdapter.setAdsPanel(cardPageHelper);
            cardPageHelper.setListAdapter(cardAdapter);
            cardView = cardPageHelper.getView();
            cardAdapter.setPageContainer((PageContainer) pageFrame);
            BannerUtils.bindBanner(cardAdapter, cardPageHelper.getBannerView());
            cardAdapter.setFooterView(cardPageHelper.getFooterView());
            addGifView(cardPageHelper.getGifView());
            cardAdapter.setHeaderView(cardView);
            // This must run after cardAdapter exists, because it refreshes that adapter after
            // pushing firstCard and headerInfo into the panel.
            bindAdsPanel();
            cardListView.setBottomOverlay(getNaviBar());
            cardListView.setAdapter(cardAdapter);
            cardListView.setNextFocusDownId(getNaviBar().getId());
            // Loading starts only after the adapter is attached to the list and has its header and
            // footer.
            cardAdapter.startLoading();
            pageFrame.setPageView(cardListView);
            gifViews[position] = new GifImageView(getActivity());
            addGifView(gifViews[position]);
            pageFrame.setLoadingView(gifViews[position], 64);
            return pageFrame;
        }
        if (rankTab.getTabId() == TAB_TYPE_DAILY) {
            PageFrame pageFrame = new PageFrame(getActivity());
            // The daily page loads its own data through load(). The listener reports the finished
            // view with the daily page type 524288.
            dailyView = new DailyPageView(getActivity());
            dailyView.setDailyLayout(pageFrame);
            dailyView.setLoadedViewListerner(new DailyPageView.OnViewLoadedListener() {
                @Override
                public void onViewLoaded(View view) {
                    MarketBaseActivity.onPageViewLoaded(AppTabPagerAdapter.this.getActivity(), view, 524288);
                }
            });
            dailyView.load();
            pageFrame.setPageView(dailyView);
            gifViews[position] = new GifImageView(getActivity());
            addGifView(gifViews[position]);
            pageFrame.setLoadingView(gifViews[position], 524288);
            return pageFrame;
        }
        if (rankTab.getTabId() == TAB_TYPE_LIST) {
            PageFrame pageFrame = new PageFrame(getActivity());
            // This list view overrides onScrollEnd with an empty body, so reaching the end of the
            // category list does nothing.
            categoryListView = new MarketListView(getActivity()) {
                @Override
                public void onScrollEnd() {}
            };
            // The adapter works on the categoryInfos and categoryCards lists filled by
            // onPageTouch.
            categoryAdapter = new CategoryListAdapter(getActivity(), categoryInfos, null, categoryListView, categoryCards, 1);
            categoryAdapter.setPageFrame(pageFrame);
            // The header shows secondCard and reports the fixed UI node 3276802.
            categoryHeaderView = new BannerSection(getActivity(), categoryListView, secondCard, null, 128, categoryAdapter, this) {
                @Override
                public int getUiNode() {
                    return 3276802;
                }
            };
            categoryAdapter.setBannerSection(categoryHeaderView);
            // The header is added before setAdapter, since older platform versions of ListView
            // require headers to be added first.
            categoryListView.addHeaderView(categoryHeaderView.getView(), null, true);
            categoryListView.setBottomOverlay(getNaviBar());
            categoryListView.setAdapter(categoryAdapter);
            pageFrame.setPageView(categoryListView);
            gifViews[position] = new GifImageView(getActivity());
            // Both the header's gif view and the page's loading gif are registered.
            addGifView(categoryHeaderView.getGifView());
            addGifView(gifViews[position]);
            pageFrame.setLoadingView(gifViews[position], 128);
            return pageFrame;
        }
        // A local tab id matching no TAB_TYPE gets no page view.
        return null;
    }

    /**
     * Resets the app-tab panel from the current firstCard and headerInfo, then refreshes
     * cardAdapter. It does nothing before the panel exists or after onRelease has cleared it.
     */
    private void bindAdsPanel() {
        if (cardPageHelper == null) {
            return;
        }
        cardPageHelper.reset();
        cardPageHelper.clearAds();
        cardPageHelper.setItemList(firstCard);
        cardPageHelper.setBanner(headerInfo);
        getActivity().refreshAdapter(cardAdapter);
    }

    @Override
    public void onPageSelected(int position) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderShown(false);
        }
        refreshPendingAdapter(position);
    }

    @Override
    public void onTabSelected(int position, boolean smooth) {
        super.onTabSelected(position, smooth);
        refreshPendingAdapter(position);
    }

    /**
     * Only the app tab's adapter is checked. Launch tabs and positions past the tab list are
     * ignored.
     */
    private void refreshPendingAdapter(int position) {
        if (position >= tabInfos.size()) {
            return;
        }
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            return;
        }
        if (rankTab.getTabId() == TAB_TYPE_APP) {
            refreshIfPending(cardAdapter);
        }
    }

    /**
     * The pending flag is cleared before refreshing, so one request produces exactly one refresh.
     */
    private void refreshIfPending(RefreshableAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (adapter.isRefreshPending()) {
            adapter.setRefreshPending(false);
            getActivity().refreshAdapter(adapter);
        }
    }

    @Override
    public void onRelease() {
        if (cardAdapter != null) {
            cardAdapter.release();
        }
        if (dailyView != null) {
            dailyView.release();
        }
        if (subscribeListener != null) {
            subscribeListener.release();
        }
        if (cardPageHelper != null) {
            cardPageHelper.release();
            cardPageHelper = null;
        }
        if (categoryHeaderView != null) {
            categoryHeaderView.release();
            categoryHeaderView = null;
        }
    }

    @Override
    protected boolean isTabScrollable() {
        // More than five tabs makes the tab bar scrollable; otherwise the base class decides.
        return tabInfos != null && tabInfos.size() > 5 ? true : super.isTabScrollable();
    }

    @Override
    public long getTabUiNode(int position) {
        if (position >= tabInfos.size()) {
            return 0L;
        }
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            return (position + 1L << 32) + 5497558138880L + rankTab.getTabId();
        }
        int tabType = rankTab.getTabId();
        if (tabType == TAB_TYPE_APP) {
            return 3145729L;
        }
        if (tabType == TAB_TYPE_DAILY) {
            return 3145731L;
        }
        if (tabType == TAB_TYPE_LIST) {
            return 3145730L;
        }
        return 0L;
    }

    @Override
    public long getPageUiNode(int position) {
        if (position >= tabInfos.size()) {
            return 0L;
        }
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            return DynamicWebManager.getInstance(getActivity()).getLaunchUiNode((RankTab.LaunchTab) rankTab);
        }
        int tabType = rankTab.getTabId();
        if (tabType == TAB_TYPE_APP) {
            return 3211264L;
        }
        if (tabType == TAB_TYPE_DAILY) {
            return 42205184L;
        }
        if (tabType == TAB_TYPE_LIST) {
            return 3276800L;
        }
        return 0L;
    }

    @Override
    protected void initTabs() {
        initTabConfig();
        isSingleTab = UserPrefs.getInstance(getActivity()).isSingleTabMode();
        List<RankTab> tabs = new ArrayList<>(isSingleTab ? 1 : tabTitleIds.length);
        for (int i = 0; i < (isSingleTab ? 1 : tabTitleIds.length); i++) {
            RankTab tab = new RankTab();
            tab.setTabId(i);
            tab.setTabType(1);
            tab.setTabName(getActivity().getResString(tabTitleIds[i]));
            tabs.add(tab);
        }
        tabInfos = new ArrayList<>();
        // local tabs are merged with the server configured dynamic tabs
        DynamicWebManager.mergeTabs(tabs, tabInfos, isSingleTab ? "" : ServerConfig.getInstance(getActivity()).getAppTabConfig(), "DATA_APP");
        // The base setup runs only after tabInfos holds the merged list.
        super.initTabs();
    }

    public void initTabConfig() {
        // Only a daily-tab switch value of 1 enables the daily tab. Without it there are two
        // titles, and list becomes id 1.
        hasDailyTab = UserPrefs.getInstance(getActivity()).getDailyTabSwitch() == 1;
        if (hasDailyTab) {
            tabTitleIds = new int[]{2131559531, 2131559530, 2131559527};
            TAB_TYPE_APP = 0;
            TAB_TYPE_DAILY = 1;
            TAB_TYPE_LIST = 2;
        } else {
            tabTitleIds = new int[]{2131559531, 2131559527};
            TAB_TYPE_APP = 0;
            TAB_TYPE_LIST = 1;
            TAB_TYPE_DAILY = -1;
        }
    }

    public boolean isSingleTab() {
        return isSingleTab;
    }

    @Override
    protected void setupTabBar() {
        super.setupTabBar();
        // The base class builds the tab bar first, so it exists before it is hidden.
        if (isSingleTab) {
            // GONE: the tab bar is hidden and takes no space in single-tab mode.
            getTabBar().setVisibility(View.GONE);
        }
    }

    @Override
    public void scrollPageToTop(int position) {
        // Moves a page to its top. Web launch pages scroll the content view of the frame found for
        // this pager. List pages select row 0, and the daily page calls scrollToTop. Each view is
        // null-checked because it exists only after createPageView.
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            RankTab.LaunchTab launchTab = (RankTab.LaunchTab) rankTab;
            if (launchTab.getLaunchInfo6() == null) {
                return;
            }
            int actionType = launchTab.getLaunchInfo6().getActionType();
            if (actionType != 65552 && actionType != 1507328) {
                if (actionType != 1703936) {
                    if (actionType != 4718592) {
                        if (actionType != 55640064) {
                            if (actionType == 55705600 && dynamicListView != null) {
                                dynamicListView.setSelection(0);
                            }
                        } else if (subscribeListView != null) {
                            subscribeListView.setSelection(0);
                        }
                    } else if (serverListView != null) {
                        serverListView.setSelection(0);
                    }
                } else if (appListView != null) {
                    appListView.setSelection(0);
                }
            } else {
                DynamicWebFrame webFrame = DynamicWebManager.getInstance(getActivity()).findWebFrame(this);
                if (webFrame != null) {
                    webFrame.getContentView().scrollTo(0, 0);
                }
            }
            return;
        }
        int tabType = rankTab.getTabId();
        if (tabType == TAB_TYPE_APP) {
            if (cardListView != null) {
                cardListView.setSelection(0);
            }
        } else if (tabType == TAB_TYPE_LIST) {
            if (categoryListView != null) {
                categoryListView.setSelection(0);
            }
        } else if (tabType == TAB_TYPE_DAILY && dailyView != null) {
            dailyView.scrollToTop();
        }
    }

    @Override
    public int getTabTagId(int position) {
        // Launch tabs use their own tab id as tag id. Local tabs and out-of-range positions use
        // the base value.
        if (position >= tabInfos.size()) {
            return super.getTabTagId(position);
        }
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            return rankTab.getTabId();
        }
        return super.getTabTagId(position);
    }

    @Override
    public int getPageType(int position) {
        if (position >= tabInfos.size()) {
            return super.getPageType(position);
        }
        RankTab rankTab = tabInfos.get(position);
        if (rankTab instanceof RankTab.LaunchTab) {
            return 8388608;
        }
        int tabType = rankTab.getTabId();
        int pageType = 64;
        if (tabType == TAB_TYPE_DAILY) {
            pageType = 524288;
        } else if (tabType == TAB_TYPE_LIST) {
            pageType = 128;
        }
        return pageType;
    }

    @Override
    public boolean isTabPagerReady() {
        return true;
    }

    @Override
    public long getRootUiNode() {
        return 3145728L;
    }

    /**
     * Card-feed adapter for the app tab. It picks a request type by stage: more-cards, first card
     * page or plain app list. A pending refresh adds a path suffix to the next request only.
     */
    class CardListAdapter extends CardListAdapterBase {
        /**
         * Set by onRefresh and cleared by the next createRequest, so only one request carries the
         * refresh suffix.
         */
        private boolean refreshRequested = false;
        /**
         * Starts from the fourth paramBuilder setting. createRequest sets it once it issues the
         * card page request, so later card-stage loads use CardMoreRequest.
         */
        private boolean cardsLoaded = false;
        private String path;

        public CardListAdapter(MarketBaseActivity activity, List<AppListInfo> list, List<AppBaseInfo2> headers, ListView view, String path, TabPageHost host,
                boolean isCardOver, int posCardEnd, int cardPageSize, boolean cardsLoaded) {
            super(activity, list, headers, view, AppTabPagerAdapter.this.cardPageHelper, host, isCardOver, posCardEnd, cardPageSize, cardsLoaded);
            this.cardsLoaded = cardsLoaded;
            this.path = path;
            LogUtil.e("==========");
            LogUtil.e("isCardOver:" + isCardOver + ",posCardEnd:" + posCardEnd);
            LogUtil.e("==========");
            // Caps the item count at card limit plus card end. For example, cardOffset 30 and card
            // end 10 give a maximum of 40 items.
            if (isCardMode() && isCardStage() && AppTabPagerAdapter.this.cardOffset > 0) {
                setMaxCount(AppTabPagerAdapter.this.cardOffset + getCardEndPosition());
            }
        }

        @Override
        protected void appendData(List<? extends AppListInfo> list) {
            super.appendData(list);
            // After each append, the cap is set again while fewer than cardOffset items follow the
            // card end. For example, 25 items with card end 10 leaves 15, which is below 30, so
            // the maximum becomes 40.
            if (cardsLoaded && isCardStage() && AppTabPagerAdapter.this.cardOffset > 0
                    && getDataCount() - getCardEndPosition() < AppTabPagerAdapter.this.cardOffset) {
                setMaxCount(AppTabPagerAdapter.this.cardOffset + getCardEndPosition());
            }
        }

        @Override
        protected int getPreloadPages() {
            // Card mode preloads one page ahead; list mode preloads two.
            return isCardMode() ? 1 : 2;
        }

        @Override
        public List<AppListInfo> getItems() {
            return super.getItems();
        }

        @Override
        protected DataRequest createRequest(List<AppListInfo> list, List<AppBaseInfo2> headers, int start, int count) {
            // In the card stage, once cards are loaded, more cards come from CardMoreRequest. The
            // first card-stage call issues CardPageRequest.loadNextPage with a CardCallback
            // instead. Outside the card stage, a plain AppListRequest is used. A refresh appends
            // ",3211269" in the card stage and ",4259845" in list mode.
            if (isCardStage()) {
                if (cardsLoaded) {
                    CardMoreRequest moreRequest = new CardMoreRequest(getOwnerActivity());
                    if (refreshRequested) {
                        moreRequest.setPath(path + ",3211269");
                        refreshRequested = false;
                    } else {
                        moreRequest.setPath(path);
                    }
                    return moreRequest.setParams(Integer.valueOf(start), Integer.valueOf(count), "1", this).setOutputs(list, headers);
                }
                CardPageRequest pageRequest = new CardPageRequest(getOwnerActivity());
                pageRequest.setLoadCallback(new CardCallback());
                String requestPath;
                if (refreshRequested) {
                    requestPath = path + ",3211269";
                    refreshRequested = false;
                } else {
                    requestPath = path;
                }
                // Set before the request returns, so the next card-stage call takes the more-cards
                // branch whatever this request's outcome.
                cardsLoaded = true;
                return pageRequest.loadNextPage(list, headers, "1", requestPath, AppTabPagerAdapter.this.cardOffset, this, start);
            }
            AppListRequest listRequest = new AppListRequest(getOwnerActivity());
            if (refreshRequested) {
                listRequest.setPath(path + ",4259845");
                refreshRequested = false;
            } else {
                listRequest.setPath(path);
            }
            return listRequest.setParams(Integer.valueOf(start), Integer.valueOf(count), "1", this).setOutputs(list, headers);
        }

        @Override
        public int getItemUiNode(int position, int index) {
            // Item indexes 0 to 4 map to consecutive nodes 3211270 to 3211274, and others fall
            // back to the base class. Index 0 shares its node with getFirstItemUiNode.
            switch (index) {
                case 0:
                    return 3211270;
                case 1:
                    return 3211271;
                case 2:
                    return 3211272;
                case 3:
                    return 3211273;
                case 4:
                    return 3211274;
                default:
                    return super.getItemUiNode(position, index);
            }
        }

        @Override
        protected void onRefresh() {
            refreshRequested = true;
            super.onRefresh();
        }

        @Override
        protected int getLoadLimit() {
            return super.getLoadLimit();
        }

        @Override
        protected int getTypeUiNode(int type) {
            // Type 0 maps to 3211266, 5 to 3211267 and 8 to 3211268; any other type gives 0.
            if (type != 0) {
                if (type != 5) {
                    if (type != 8) {
                        return 0;
                    }
                    return 3211268;
                }
                return 3211267;
            }
            return 3211266;
        }

        @Override
        public int getMoreUiNode(int position) {
            return 3211275;
        }

        @Override
        protected int getListUiNode() {
            return 3211265;
        }

        @Override
        public int getFirstItemUiNode() {
            return 3211270;
        }

        @Override
        public int getBottomUiNode() {
            return 3211277;
        }
    }

    /**
     * Handles later category results. Adapter cards, categories and secondCard are updated on the
     * callback's thread, and only the header redraw is posted to the UI thread. Non-200 codes and
     * null results are ignored.
     */
    class CategoryCallback implements DataRequest.Callback {
        @Override
        public void onResult(int code, Object... results) {
            MarketBaseActivity activity = AppTabPagerAdapter.this.getActivity();
            if (results != null && activity != null) {
                if (code == 200) {
                    List categories = (List) results[0];
                    List cards = (List) results[1];
                    if (AppTabPagerAdapter.this.categoryAdapter != null) {
                        AppTabPagerAdapter.this.categoryAdapter.setCards(cards);
                        AppTabPagerAdapter.this.categoryAdapter.setCategories(categories);
                    }
                    // The third result is optional. When present, an empty list clears secondCard
                    // to null.
                    if (results.length >= 3 && results[2] instanceof List) {
                        List headerCards = (List) results[2];
                        AppTabPagerAdapter.this.secondCard = headerCards.size() > 0 ? (ItemList) headerCards.get(0) : null;
                    }
                    activity.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (AppTabPagerAdapter.this.categoryHeaderView != null) {
                                AppTabPagerAdapter.this.categoryHeaderView.update(AppTabPagerAdapter.this.secondCard, null);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onLoadBlocked() {}
    }

    /**
     * Handles app-tab card results by array length. Five or more entries hold items, banners,
     * extras, cards and the source request, and are applied on the UI thread. Three or four
     * entries update banners and items. One or two entries replace only the items.
     */
    class CardCallback implements DataRequest.Callback {
        @Override
        public void onLoadBlocked() {
            // A blocked load stops the card adapter from fetching further pages.
            if (AppTabPagerAdapter.this.cardAdapter != null) {
                AppTabPagerAdapter.this.cardAdapter.blockLoading();
            }
        }

        @Override
        public void onResult(int code, Object... result) {
            MarketBaseActivity activity = AppTabPagerAdapter.this.getActivity();
            // Results are dropped when the adapter is not yet built or the activity is gone or
            // finishing.
            if (result != null && AppTabPagerAdapter.this.cardAdapter != null && activity != null && !activity.isFinishing()) {
                if (result.length >= 5) {
                    if (result[3] instanceof List) {
                        List cards = (List) result[3];
                        // firstCard is updated on the callback's thread before the UI work is
                        // posted. An empty card list sets it to null.
                        AppTabPagerAdapter.this.firstCard = cards.size() > 0 ? (ItemList) cards.get(0) : null;
                    }
                    activity.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // The activity is checked again because it may finish between posting
                            // and running.
                            if (activity.isFinishing()) {
                                return;
                            }
                            if (AppTabPagerAdapter.this.cardPageHelper != null) {
                                // Refilled in place because the AdsPanel holds this same list
                                // object.
                                AppTabPagerAdapter.this.extraList.clear();
                                if (result[2] instanceof List) {
                                    AppTabPagerAdapter.this.extraList.addAll((List) result[2]);
                                }
                                if (AppTabPagerAdapter.this.cardPageHelper.getAdView() != null) {
                                    AppTabPagerAdapter.this.cardPageHelper.showAds(AppTabPagerAdapter.this.cardListView, AppTabPagerAdapter.this.extraList);
                                }
                                AppTabPagerAdapter.this.cardPageHelper.setItemList(AppTabPagerAdapter.this.firstCard);
                            }
                            List banners = (List) result[1];
                            AppTabPagerAdapter.this.headerInfo = BannerUtils.pickBanner(banners);
                            if (AppTabPagerAdapter.this.cardPageHelper != null) {
                                AppTabPagerAdapter.this.cardPageHelper.setBanner(AppTabPagerAdapter.this.headerInfo);
                            }
                            if (AppTabPagerAdapter.this.cardAdapter != null) {
                                // A result from an AppListRequest replaces the whole list and
                                // resets the page counters. Any other source keeps the items up to
                                // the card end and appends the new ones. For example, card end 10,
                                // 25 current items and 20 new items give 10 + 20 = 30 items.
                                boolean fromAppList = result[4] instanceof AppListRequest;
                                List items;
                                if (fromAppList) {
                                    items = (List) result[0];
                                    AppTabPagerAdapter.this.cardAdapter.setFirstPageSize(items.size());
                                    AppTabPagerAdapter.this.cardAdapter.setLoadedCount(0);
                                    AppTabPagerAdapter.this.cardAdapter.setBannerCount(banners != null ? banners.size() : 0);
                                    LogUtil.e("\u5206\u652f\u4e0011111111111111111");
                                    // With no items and no extras, the adapter keeps its old data
                                    // and is not refreshed.
                                    if (items.size() <= 0 && AppTabPagerAdapter.this.cardAdapter.getExtraCount() <= 0) {
                                        return;
                                    }
                                } else {
                                    // A card end of -1 or 0 means no card prefix is kept, so the
                                    // result replaces the list.
                                    if (AppTabPagerAdapter.this.cardAdapter.getCardEndPosition() != -1 && AppTabPagerAdapter.this.cardAdapter.getCardEndPosition() != 0) {
                                        List current = AppTabPagerAdapter.this.cardAdapter.getItems();
                                        if (current.size() > AppTabPagerAdapter.this.cardAdapter.getCardEndPosition()) {
                                            items = new ArrayList<>(current.subList(0, AppTabPagerAdapter.this.cardAdapter.getCardEndPosition()));
                                        } else {
                                            items = new ArrayList<>(current);
                                        }
                                        items.addAll((List) result[0]);
                                    } else {
                                        items = (List) result[0];
                                        LogUtil.e("\u5206\u652f\u4e0022222222222222==" + items.size());
                                    }
                                    // The page index returns to 0 after the merge.
                                    AppTabPagerAdapter.this.cardAdapter.setPageIndex(0);
                                }
                                LogUtil.e(items.size() + "++++++++++++" + (banners != null ? banners.size() : 0));
                                LogUtil.e("++++++++++++++++=========1");
                                AppTabPagerAdapter.this.cardAdapter.resetData(items, banners);
                                AppTabPagerAdapter.this.cardAdapter.refreshView();
                            }
                        }
                    });
                } else if (result.length >= 3) {
                    // In this branch only the panel banner update is posted to the UI thread. The
                    // item reset below runs on the callback's thread.
                    List banners = (List) result[1];
                    AppTabPagerAdapter.this.headerInfo = BannerUtils.pickBanner(banners);
                    activity.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (AppTabPagerAdapter.this.cardPageHelper != null) {
                                AppTabPagerAdapter.this.cardPageHelper.setBanner(AppTabPagerAdapter.this.headerInfo);
                            }
                        }
                    });
                    List items;
                    if (result.length > 4 && result[4] instanceof AppListRequest) {
                        items = (List) result[0];
                        AppTabPagerAdapter.this.cardAdapter.setFirstPageSize(items.size());
                        AppTabPagerAdapter.this.cardAdapter.setLoadedCount(0);
                        AppTabPagerAdapter.this.cardAdapter.setBannerCount(banners.size());
                        LogUtil.e("\u5206\u652f\u4e8c11111111111111111");
                        if (items.size() <= 0 && AppTabPagerAdapter.this.cardAdapter.getExtraCount() <= 0) {
                            return;
                        }
                    } else {
                        if (AppTabPagerAdapter.this.cardAdapter.getCardEndPosition() != -1 && AppTabPagerAdapter.this.cardAdapter.getCardEndPosition() != 0) {
                            List current = AppTabPagerAdapter.this.cardAdapter.getItems();
                            if (current.size() > AppTabPagerAdapter.this.cardAdapter.getCardEndPosition()) {
                                items = new ArrayList<>(current.subList(0, AppTabPagerAdapter.this.cardAdapter.getCardEndPosition()));
                            } else {
                                items = new ArrayList<>(current);
                            }
                            items.addAll((List) result[0]);
                        } else {
                            items = (List) result[0];
                            LogUtil.e("\u5206\u652f\u4e8c22222222222222==" + items.size());
                        }
                        AppTabPagerAdapter.this.cardAdapter.setPageIndex(0);
                    }
                    LogUtil.e(items.size() + "++++++++++++" + banners.size());
                    LogUtil.e("++++++++++++++++=========2");
                    AppTabPagerAdapter.this.cardAdapter.resetData(items, banners);
                    AppTabPagerAdapter.this.cardAdapter.refreshView();
                } else if (result.length >= 1) {
                    LogUtil.e(((List) result[0]).size() + "++++++++++++");
                    LogUtil.e("++++++++++++++++=========3");
                    List items;
                    if (AppTabPagerAdapter.this.cardAdapter.getCardEndPosition() != -1 && AppTabPagerAdapter.this.cardAdapter.getCardEndPosition() != 0) {
                        List current = AppTabPagerAdapter.this.cardAdapter.getItems();
                        if (current.size() > AppTabPagerAdapter.this.cardAdapter.getCardEndPosition()) {
                            items = new ArrayList<>(current.subList(0, AppTabPagerAdapter.this.cardAdapter.getCardEndPosition()));
                        } else {
                            items = new ArrayList<>(current);
                        }
                        items.addAll((List) result[0]);
                    } else {
                        items = (List) result[0];
                        LogUtil.e("\u5206\u652f\u4e0911111111111111111");
                    }
                    AppTabPagerAdapter.this.cardAdapter.setPageIndex(0);
                    AppTabPagerAdapter.this.cardAdapter.setItems(items);
                    AppTabPagerAdapter.this.cardAdapter.refreshView();
                }
            }
        }
    }

}
