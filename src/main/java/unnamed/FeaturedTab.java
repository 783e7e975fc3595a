/*
 * Builds and drives a one-page home featured tab whose layout comes from a stored column mode: a
 * two-column grid for mode 2, a plain list for mode 1, and a pull-to-refresh list for any other
 * value. loadPageData calls fetchData until a 200 response sets dataLoaded, and fetchData fills
 * the shared lists that the mode's adapter and ad panel also hold. Cache listeners later replace
 * those lists on the UI thread and push them into whichever adapter exists. getPageView calls
 * setupAdapter once to create the views lazily. Pull-to-refresh loads on a background executor and
 * merges into featuredAdapter. onStop unregisters adapter listeners and pauses the ad panels.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import com.priravan.market.control.DownloadManager;

@SuppressLint("NewApi")
public class FeaturedTab extends DynamicTabPager implements PullRefreshLayout.RefreshListener {
    /**
     * One title resource per page, indexed by position in getPageTitle and initTabs; getPageCount
     * returns 1, so only index 0 is ever valid.
     */
    private static final int[] titleResIds = {2131559536};
    /**
     * Shared by reference with the grid and list adapters; fetchData clears it and the batch
     * request refills it, and HomeBatchCacheListener later swaps its contents on the UI thread.
     */
    private List<AppInfo> appList = new ArrayList<AppInfo>(40);
    /**
     * Card list shared with all three adapters; processPromoItems may remove the promo card from
     * it before the adapters see it.
     */
    private List<CardInfo> itemList = new ArrayList<CardInfo>();
    /**
     * First card with version code 10 or 11 that processPromoItems pulled out of a card list, or
     * null; it is handed to the ad panels at creation and reapplied as their filter by the attach
     * methods.
     */
    private ItemList promoItem = null;
    /**
     * Ad list filled by the page requests and replaced by the cache listeners; the ad panels
     * receive this same list instance.
     */
    private List<AppDownloadInfo> adsList = new ArrayList<AppDownloadInfo>(3);
    private HomeFeedAdapter gridAdapter;
    private FeaturedListAdapter listAdapter;
    private HomeFeaturedAdapter featuredAdapter;
    private InterceptingGridView gridView;
    private InterceptingListView listView;
    private PullRefreshLayout pullToRefresh;
    public boolean layoutAttached = false;

    /**
     * Passed into HomeRecommendBatch and read back to set the list adapter's refreshing state, so
     * both see the same flag.
     */
    private AtomicBoolean firstLoadPending = new AtomicBoolean(true);
    /**
     * Read once in the constructor from HomePrefs; getPageView returns a view for 0, 1 and 2,
     * while setupAdapter treats every value other than 1 and 2 like 0.
     */
    private int pageMode = 0;//tab mode: list = 1 grid = 2 other
    /**
     * Pull-to-refresh page items, filled by FeaturedPageLoader and replaced from
     * RecommendCacheListener params[0].
     */
    private List<AppListItem> bannerList = new ArrayList<>();
    /**
     * Response and total counts written by FeaturedPageLoader and by RecommendCacheListener
     * params[1] and params[2]; featuredAdapter is constructed with these same AtomicInteger
     * instances.
     */
    private AtomicInteger responseCount = new AtomicInteger(0);
    private AtomicInteger totalCount = new AtomicInteger(0);
    /**
     * Cards from which fetchData's pull-to-refresh branch extracts the promo card, kept apart from
     * itemList.
     */
    private List<CardInfo> cacheItems = new ArrayList<>();
    /**
     * Sem banner cards and pop banners for the pull-to-refresh layout; only the first pop banner
     * is ever passed to gifBanner.
     */
    private List<CardInfo> semBannerList = new ArrayList<>();
    private List<PopBannerInfo> semPopBanners = new ArrayList<>();
    /**
     * Ad count that goes with adsList; TypedAdsPanel takes a snapshot of it at creation and
     * updateAds receives later values.
     */
    private AtomicInteger adsCount = new AtomicInteger(0);
    private AdsPanel homeController;
    private TypedAdsPanel homeBatchController;
    /**
     * Set true only on a 200 response; once true, loadPageData stops calling fetchData.
     */
    private boolean dataLoaded = false;//过滤多次刷新的再次请求
    /**
     * Set at the start of setupAdapter so getPageView builds the views at most once.
     */
    private boolean viewsInitialized = false;

    private List<TabInfo> tabInfos;
    private TextView emptyView;
    private AnimatorGroup bannerAnimator;
    /**
     * Refresh message from the last successful pull refresh with items, or null; animateHint uses
     * it as a format string for the new-item count.
     */
    private String bannerText;
    private View headerView;

    /**
     * Wraps the view pager and receives every touch in onTouchEvent; created in initContentView.
     */
    FloatingBannerView gifBanner;
    private MainActivity mainActivity;

    /**
     * Grid first, then list; in the pull-to-refresh layout listView is the list inside
     * pullToRefresh, so that list is what is returned.
     */
    private AbsListView getFeaturedView() {
        if (gridView != null) {
            return gridView;
        } else if (listView != null) {
            return listView;
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getActivity().getResString(titleResIds[position]);
    }

    @Override
    protected void initContentView() {
        // A view can have only one parent, so the pager is removed from its current parent before
        // FloatingBannerView takes it as content and is added to fill this layout.
        ViewGroup vg = (ViewGroup) getViewPager().getParent();
        if (vg != null) {
            vg.removeView(getViewPager());
        }

        this.gifBanner = new FloatingBannerView(getActivity());
        this.gifBanner.setContentView(getViewPager());
        // The gif view is registered as a horizontal scroll view and docked into the floating
        // banner.
        gifImageViews[0] = new GifImageView(getActivity());
        addHorizontalScrollView(gifImageViews[0]);
        gifBanner.setGifView(gifImageViews[0], 4);

        RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(gifBanner, bannerLp);

        // The empty view is added on top with a fixed height from a dimension resource and stays
        // hidden until animateHint shows it.
        this.emptyView = createEmptyView();
        int height = getActivity().getDimenPx(2131165931);
        RelativeLayout.LayoutParams emptyTextLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        addView(emptyView, emptyTextLp);
    }

    /**
     * Requests the data for the current page mode.
     *
     * @return true if the data was loaded or the failure is not retryable
     */
    private boolean fetchData() {
        // Stays -1 until a request returns; the branch taken depends only on pageMode, so modes 1
        // and 2 share the batch request and every other mode uses the featured page loader.
        int ret = -1;
        if (pageMode == 1 || pageMode == 2) {

            // The request uses these lists as outputs, so they are emptied first to avoid keeping
            // rows from an earlier fetch.
            adsList.clear();
            appList.clear();
            itemList.clear();

            HomeBatchCacheListener cacheListener = new HomeBatchCacheListener();
            HomeRecommendBatch indexRequest = new HomeRecommendBatch(this.getActivity(), pageMode, firstLoadPending);
            indexRequest.setListener(cacheListener);
            // Receives two values from requestBatch that are stored by setRpParams only on a 200
            // status and later read by getRpView.
            Object[] results = new Object[2];
            ret = indexRequest.requestBatch(adsList, appList, itemList, getPath(), results);
            // When the preference is on, the freshly loaded app list is also handed to
            // DownloadManager.
            if (AppPrefs.getInstance(getActivity()).isDownNoContentUseHomeCommend()) {
                DownloadManager.getInstance(getActivity()).setNoContentCommends(appList);
            }
            // Runs whatever the status, so promoItem goes back to null when the new card list has
            // no promo card.
            processPromoItems(itemList);

            boolean shouldReturn = true;
            if (200 == ret) {
                setRpParams(results);
                dataLoaded = true;
            } else {
                // Only a server error makes this return false; any other failure counts as final.
                shouldReturn = !ProtocolRequest.isServerError(ret);
            }
            return shouldReturn;
        } else {

            adsList.clear();
            bannerList.clear();
            itemList.clear();
            cacheItems.clear();

            // The featured page loader fills nine outputs in one call, while
            // RecommendCacheListener may later replace them from the cache.
            FeaturedPageLoader indexRequest = new FeaturedPageLoader(getActivity());
            RecommendCacheListener cacheListener = new RecommendCacheListener();
            indexRequest.setListener(cacheListener);
            if(MainActivity.isAnzhiChannel()){
                //去掉首页公告弹框
                gifBanner.suppressBanner();
            }
            ret = indexRequest.fetchFeaturedPage(adsList, adsCount, bannerList, responseCount, totalCount, itemList, cacheItems, semBannerList, semPopBanners, getPath());
            // Here the promo card is taken from cacheItems, not itemList, so itemList keeps all
            // its cards.
            processPromoItems(cacheItems);

            boolean shouldReturn = true;
            if (200 == ret) {
                dataLoaded = true;
                // Only the first pop banner is shown; an empty list clears it by passing null.
                if (semPopBanners.size() > 0) {
                    gifBanner.setSemPopBannerInfo(semPopBanners.get(0));
                } else {
                    gifBanner.setSemPopBannerInfo(null);
                }
            } else {
                shouldReturn = !ProtocolRequest.isServerError(ret);
            }
            return shouldReturn;
        }
    }

    @Override
    protected void initTabs() {
        // A single tab with id 0 and type 1 is built, and tabInfos is filled before super.initTabs
        // runs, so getTabInfos already returns it during that call.
        tabInfos = new ArrayList<>();
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTabId(0);
        tabInfo.setTabType(1);
        tabInfo.setTabName(getActivity().getResString(titleResIds[0]));
        tabInfos.add(tabInfo);
        super.initTabs();
    }

    @Override
    protected List<TabInfo> getTabInfos() {
        return tabInfos;
    }

    @Override
    public boolean isPageEnabled(int position) {
        return true;
    }

    @Override
    protected boolean isTabBarShown() {
        return false;
    }

    @Override
    public long getUiNodeId(int position) {
        // Tab id 0 maps to fixed node and page ids; any other tab id yields 0.
        return tabInfos.get(position).getTabId() == 0 ? 1048577L : 0;
    }

    @Override
    public long getPageId(int position) {
        return tabInfos.get(position).getTabId() == 0 ? 1114112L : 0;
    }

    @Override
    public boolean loadPageData(int position, View view) {
        // Fetches only until the first success. Example: the first call gets status 500,
        // dataLoaded stays false and tab 0 reports false, so the next call fetches again; after a
        // 200 it returns true without a request.
        TabInfo mTabInfo = tabInfos.get(position);
        if (!dataLoaded) {
            fetchData();
        }
        boolean loaded = false;
        if (mTabInfo.getTabId() == 0) {
            loaded = dataLoaded;
        } else {
            loaded = true;
        }
        return loaded;
    }

    /**
     * The tab bar is hidden and pageMode is read once here, so a changed column preference only
     * takes effect in a new instance.
     */
    public FeaturedTab(MainActivity parent, boolean rtl) {
        super(parent, rtl);
        setTabBarVisibility(View.GONE);
        mainActivity = parent;
        pageMode = HomePrefs.getInstance(mainActivity).getHomeColumnMode();
    }

    /**
     * Scans in order and removes the first card with version code 10 or 11 from the given list,
     * storing it as promoItem. Example: [A v3, B v10, C v11] gives promoItem B and leaves [A, C].
     * The list passed in is modified, and AppManager is refreshed whether or not a promo was
     * found.
     */
    private void processPromoItems(List<CardInfo> cards) {
        promoItem = null;
        for (int i = 0; i < cards.size(); i++) {
            CardInfo card = cards.get(i);
            if (card != null && (card.getVersionCode() == 10 || card.getVersionCode() == 11)) {
                promoItem = (ItemList) card;
                if (cards.size() > i) {
                    cards.remove(i);
                }
                break;
            }
        }
        //推送赚金币中心模拟广告
        if (promoItem != null && AppPrefs.getInstance(getContext()).isEarnCoinEnabled()) {
            if (!StringUtils.isEmpty((CharSequence) AppPrefs.getInstance(getContext()).getRawPref("KEY_ONTTZSDPURKN"))) {
                //此处模拟广告位事件
                RecommendTabInfo tabInfo = new RecommendTabInfo();
                tabInfo.setHintText("-1");
                tabInfo.setLabel("赚金币");
                tabInfo.setColor(Color.parseColor("#825FFF"));
                tabInfo.setIconUrl(AppPrefs.getInstance(getContext()).getRawPref("KEY_ONTTZSDPURKN"));
                tabInfo.setLaunchInfo(new LaunchBaseInfo());
                // containsItem keeps the synthetic entry from being added twice, since this method
                // runs on every fetch and on each cache result.
                if (!promoItem.containsItem(tabInfo)) {
                    promoItem.addItem(tabInfo);
                }
            }
        }
        AppManager appManager = AppManager.getInstance(getActivity());
        appManager.refresh();
    }

    private void setupAdapter() {
        // Set before building, and each branch builds only while its view is still null, so
        // repeated calls do not create a second adapter or panel.
        viewsInitialized = true;
        if (pageMode == 2) {
            if (gridView == null) {
                gridView = new InterceptingGridView(getActivity());
                gridView.setId(R.id.list_recommend_id);
                gridView.setNumColumns(2);
                // The ad panel is created first because the adapter takes it as an argument, and
                // it is given the promoItem current at this moment.
                homeController = new AdsPanel(getActivity(), this, gridView, adsList, promoItem, 1, true);
                gridAdapter = new HomeFeedAdapter(getActivity(), appList, itemList, gridView, homeController, this);
                homeController.setAdapter(gridAdapter);
                headerView = homeController.getContainer();
                gridAdapter.setHeaderView(headerView);
                gridAdapter.setScrollListener((ScrollListener) gifBanner);
                gridAdapter.setLoadMoreEnabled(true);

                AdapterItemFactory.notifyItem(gridAdapter, homeController.getAdapterContainer());
                gridAdapter.setFlipper(homeController.getFlipper());
                addHorizontalScrollView(homeController.getFlipperView());
                // Both homeController and gridAdapter exist by now, so attachGrid applies the
                // promo filter before the grid gets its adapter.
                attachGrid();

                gridView.setBottomOverlay(getNaviBar());
                gridView.setAdapter(gridAdapter);
                gridView.setNextFocusDownId(getNaviBar().getId());
                // Listeners are registered only after the adapter is attached; onStop unregisters
                // them.
                gridAdapter.registerListeners();
                fetchFeedback();
            }
        } else if (pageMode == 1) {
            if (listView == null) {
                listView = new InterceptingListView(getActivity());
                listView.setId(R.id.list_recommend_id);
                homeController = new AdsPanel(getActivity(), this, listView, adsList, promoItem, 1, false);

                listAdapter = new FeaturedListAdapter(getActivity(), appList, itemList, listView, this,
                        33);
                // The list adapter starts in the refreshing state while the first load is still
                // pending.
                listAdapter.setRefreshing(firstLoadPending.get());
                homeController.setAdapter(listAdapter);
                headerView = homeController.getContainer();
                listAdapter.setLoadMoreEnabled(true);

                listAdapter.setScrollListener((ScrollListener) gifBanner);
                listAdapter.setAdsPanel(homeController);
                listAdapter.setHeaderView(headerView);

                AdapterItemFactory.notifyItem(listAdapter, homeController.getAdapterContainer());
                listAdapter.setFlipper(homeController.getFlipper());
                addHorizontalScrollView(homeController.getFlipperView());

                attachList();

                listView.setBottomOverlay(getNaviBar());
                listView.setAdapter(listAdapter);
                listView.setNextFocusDownId(getNaviBar().getId());
                listAdapter.registerListeners();
                fetchFeedback();
            }
        } else {
            // Any pageMode other than 1 and 2 reaches this branch: listView is wrapped by a
            // pull-to-refresh layout whose refresh events come to onRefresh.
            if (pullToRefresh == null) {
                listView = new InterceptingListView(getActivity());

                pullToRefresh = new PullRefreshLayout(getActivity(), listView, false, true);
                pullToRefresh.setId(R.id.anzhi_swrf_widget);
                pullToRefresh.setHeaderTexts(2131559741,
                        2131559743, 2131559742);
                pullToRefresh.setOnRefreshListener(this);

                listView.setId(R.id.list_recommend_id);
                // TypedAdsPanel gets the ad count as it stands now; later counts reach it through
                // updateAds.
                homeBatchController = new TypedAdsPanel(getActivity(), this, listView, adsList,
                        promoItem, 1, false, adsCount.get());
                // The featured adapter shares bannerList, itemList and the two count objects, so
                // the cache listener's writes to them are visible to it.
                featuredAdapter = new HomeFeaturedAdapter(getActivity(), bannerList, itemList, listView,
                        homeBatchController, this, 33, totalCount, responseCount);
                Logger.debug("SemBanner HomeGroup mSemBannerList size=" + semBannerList.size());
                if (semBannerList.size() > 0) {
                    featuredAdapter.setSemBanners(semBannerList);
                }
                homeBatchController.setAdapter(featuredAdapter);
                headerView = homeBatchController.getContainer();
                featuredAdapter.setLoadMoreEnabled(true);

                featuredAdapter.setScrollListener((ScrollListener) gifBanner);
                featuredAdapter.setAdsPanel(homeBatchController);
                featuredAdapter.setHeaderView(headerView);

                featuredAdapter.setFlipper(homeBatchController.getFlipper());
                addHorizontalScrollView(homeBatchController.getFlipperView()); // 设置左右拉动控件

                attachFeatured();
                listView.setBottomOverlay(getNaviBar());
                listView.setAdapter(featuredAdapter);
                // With sem banners present the list starts at position 2.
                if (semBannerList.size() > 0) {
                    listView.setSelection(2);
                }
                listView.setNextFocusDownId(getNaviBar().getId()); // 设置点击下键时focus移至导航栏
                featuredAdapter.registerListeners();

                fetchFeedback();
                ((MainActivity) getActivity()).onFeaturedListReady();
            }
        }
    }

    /**
     * Runs one automatic pull refresh per install: the refresh starts only when there are no sem
     * banners, but the preference is marked done either way, so later calls do nothing.
     */
    public void showGuideDelayed() {
        if (null != pullToRefresh) {
            if (!HomePrefs.getInstance(getActivity()).isAutoPullComplete()) {
                if (semBannerList.size() <= 0) {
                    pullToRefresh.setRefreshing(true, 0);
                }
                HomePrefs.getInstance(getActivity()).setAutoPullComplete(true);
            }
        }
    }

    /**
     * This view is the hint that animateHint fades in and out after a pull refresh; it starts
     * hidden.
     */
    private TextView createEmptyView() {
        TextView emptyView = new TextView(context);
        emptyView.setText(2131559403);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimenPx(2131166026));
        emptyView.setBackgroundResource(2131099965);
        emptyView.setTextColor(getActivity().getColorRes(2131099963));
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    /**
     * The animator group is built once: fade in over 1000 ms, hold 500 ms, fade out over 1000 ms,
     * 2500 ms in total, and the listener receives the hint view. A hint is shown only when
     * hasPageHint(size) is true; with size 5, the 5 is formatted into the trimmed bannerText.
     */
    private void animateHint(final TextView hintView, int size) {

        if (bannerAnimator == null) {
            // 动画组
            PropertyAnimator animator1 = PropertyAnimator.create(hintView, "alpha",
                    new float[]{0.1f, 1.0f});
            animator1.setDuration(1000);
            PropertyAnimator animator2 = PropertyAnimator.create(hintView, "alpha",
                    new float[]{1.0f, 1.0f});
            animator2.setDuration(500);
            PropertyAnimator animator3 = PropertyAnimator.create(hintView, "alpha",
                    new float[]{1.0f, 0.1f});
            animator3.setDuration(1000);
            bannerAnimator = new AnimatorGroup();
            bannerAnimator.playSequentially(animator1, animator2, animator3);
            bannerAnimator.addListener(new HideAnimatorListener(hintView));
        }
        if (hasPageHint(size)) {
            // 需要显示新的提示
            if (bannerAnimator.isRunning()) {
                bannerAnimator.cancel();
            }
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(String.format(bannerText.trim(), size));
            bannerAnimator.start();
        }
    }

    public HomeFeaturedAdapter getFeaturedPageAdapter() {
        return featuredAdapter;
    }

    /**
     * Cache callback for the grid and list modes: params[0] is the app list, params[1] the card
     * list and params[2] the ads when there are at least three entries. All changes to shared
     * lists and adapters are posted to the UI thread.
     */
    class HomeBatchCacheListener implements ProtocolRequest.ProtocolCallback {

        @Override
        public void onPrepare() {
        }

        @Override
        public void onResult(int status, Object... params) {
            Logger.info("homeBatch [onCacheRefreshed] with RecommendCache");
            // Null or empty params, or a missing activity, end the callback without touching any
            // list.
            if (params == null) {
                return;
            }

            final MarketBaseActivity activity = getActivity();
            if (activity == null)
                return;
            if (params.length < 1)
                return;
            if (params.length >= 3) {
                activity.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        adsList.clear();
                        // params[2] is read inside the posted runnable; the new ads go to
                        // whichever of the two views exists.
                        adsList.addAll((List<AppDownloadInfo>) params[2]);
                        if (homeController == null)
                            return;
                        if (gridView != null) {
                            homeController.updateAds(gridView, adsList);
                        }
                        if (listView != null) {
                            homeController.updateAds(listView, adsList);
                        }
                        Logger.debug("homeBatch udpate mAdsHolder ");
                    }
                });
            }

            // The app list is copied before posting, so the runnable works on a snapshot taken at
            // callback time.
            final List<AppInfo> list = new ArrayList<AppInfo>((List<AppInfo>) params[0]);
            activity.runOnUi(new Runnable() {

                @Override
                public void run() {
                    appList.clear();
                    if (list.size() > 0) {
                        appList.addAll(list);
                    }
                    if (gridAdapter != null) {
                        gridAdapter.setAppList(appList);
                    }
                    if (listAdapter != null) {
                        listAdapter.setAppList(appList);
                    }
                    Logger.debug("homeBatch RecommendCache udpate data ");
                }
            });

            // The card list is optional; without it only the ads and apps are updated.
            if (params.length < 2 || params[1] == null) {
                return;
            }

            if (params[1] instanceof List) {
                final List<CardInfo> list1 = new ArrayList<CardInfo>((List<CardInfo>) params[1]);
                activity.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        itemList.clear();
                        itemList.addAll(list1);
                        // processPromoItems removes the promo card from itemList before the
                        // adapters receive it.
                        processPromoItems(itemList);//判断是否显示赚金币入口
                        if (gridAdapter != null) {
                            gridAdapter.setCards(itemList);
                            attachGrid();
                        }
                        if (listAdapter != null) {
                            listAdapter.setCards(itemList);
                            // The list adapter's refreshing state is synced again with
                            // firstLoadPending after new cards arrive.
                            listAdapter.setRefreshing(firstLoadPending.get());
                            attachList();
                        }
                    }
                });
            }
        }
    }

    /**
     * Cache callback for the pull-to-refresh mode. Params by index: 0 page items, 1 response
     * count, 2 total count, 3 cards, 4 promo source cards, 5 ads, 6 ad count, 7 sem banner cards,
     * 8 pop banners; each group is used only when params is long enough.
     */
    class RecommendCacheListener implements ProtocolRequest.ProtocolCallback {

        @Override
        public void onPrepare() {
            // Starts the adapter's refresh state; the card update below stops it again.
            if (featuredAdapter != null) {
                featuredAdapter.startRefreshing();
            }
        }

        @Override
        public void onResult(int status, Object... params) {
            Logger.info("[onCacheRefreshed] with RecommendCache");
            if (params == null) {
                return;
            }

            final MarketBaseActivity activity = getActivity();
            if (activity == null)
                return;
            if (params.length < 1)
                return;
            // Indexes 5 and 6 both need at least seven entries; the ad count is copied out of the
            // AtomicInteger it arrives in.
            if (params.length >= 7) {
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        adsList.clear();
                        adsList.addAll((List<AppDownloadInfo>) params[5]);
                        adsCount.set(((AtomicInteger) params[6]).get());
                        if (homeBatchController == null)
                            return;
                        if (listView != null) {
                            homeBatchController.updateAds(listView, adsList, adsCount.get());
                            Logger.debug(" udpate mAdsHolder ");
                        }
                    }
                });
            }
            // At least nine entries are needed to read index 8; an empty or null pop banner list
            // clears the floating pop banner.
            if (params.length > 8) {
                final List<CardInfo> sList = new ArrayList<CardInfo>((List<CardInfo>) params[7]);
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        semBannerList.clear();
                        semBannerList.addAll(sList);
                        List<PopBannerInfo> popBanners = (List<PopBannerInfo>) params[8];
                        if (featuredAdapter != null) {
                            featuredAdapter.setSemBanners(semBannerList);
                        }
                        if (null != popBanners && popBanners.size() > 0) {
                            gifBanner.setSemPopBannerInfo(popBanners.get(0));
                        } else {
                            gifBanner.setSemPopBannerInfo(null);
                        }
                    }
                });
            }
            // params.length >= 1 is already checked, so params[0] is always read and replaces
            // bannerList.
            final List<AppListItem> list = new ArrayList<AppListItem>((List<AppListItem>) params[0]);
            activity.runOnUi(new Runnable() {

                @Override
                public void run() {
                    bannerList.clear();
                    if (list.size() > 0) {
                        bannerList.addAll(list);
                    }
                    if (featuredAdapter != null) {
                        featuredAdapter.setListItems(bannerList);
                    }
                }
            });

            // The count is stored on the calling thread and only handed to the adapter on the UI
            // thread.
            if (params.length > 1 && params[1] != null && params[1] instanceof AtomicInteger) {
                responseCount.set(((AtomicInteger) params[1]).get());
                activity.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        if (featuredAdapter != null) {
                            featuredAdapter.setResponseCount(responseCount.get());
                        }
                    }
                });
            }
            if (params.length > 2 && params[2] != null && params[2] instanceof AtomicInteger) {
                // The adapter gets the totalCount object itself, not a copy of its value.
                totalCount.set(((AtomicInteger) params[2]).get());
                activity.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        if (featuredAdapter != null) {
                            featuredAdapter.setFirstPageCount(totalCount);
                        }
                    }
                });
            }

            // Cards and promo sources must both be lists; the promo card is taken from the copied
            // proms, so itemList keeps every card.
            if (params.length > 4 && params[3] != null && params[3] instanceof List && params[4] != null
                    && params[4] instanceof List) {
                final List<CardInfo> list1 = new ArrayList<CardInfo>((List<CardInfo>) params[3]);
                final List<CardInfo> proms = new ArrayList<CardInfo>((List<CardInfo>) params[4]);
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        itemList.clear();
                        itemList.addAll(list1);
                        processPromoItems(proms);//判断是否显示赚金币入口
                        if (featuredAdapter != null) {
                            featuredAdapter.setCards(itemList);
                            attachFeatured();
                            // Stops the refresh state that onPrepare started, but only when the
                            // card lists were present.
                            featuredAdapter.stopRefreshing();
                        }
                    }
                });
            }
        }
    };

    /**
     * True only when count > 0 and bannerText is non-null and not blank; a count of 0 or no
     * refresh message means no hint.
     */
    public boolean hasPageHint(int count) {
        // 检查是否需要显示页面提示
        return count > 0 && bannerText != null
                && !StringUtils.isEmpty((CharSequence) bannerText.trim());
    }

    public PullRefreshLayout getPullToRefreshWrapper() {
        return pullToRefresh;
    }

    /**
     * With the network disabled, a toast is shown and the refresh is completed after a one-second
     * delay. Otherwise the load runs on BackgroundExecutor and the result is posted back; the
     * refresh is always completed there, and featuredAdapter is used only when items came back.
     */
    @Override
    public void onRefresh(final PullRefreshLayout refreshLayout) {
        if (MarketApplication.isNetworkDisabled()) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (context != null && !getActivity().isFinishing()) {
                        getActivity().showToast(getActivity().getResString(2131559725), Toast.LENGTH_SHORT);
                        refreshLayout.onRefreshComplete();
                    }
                }
            }, 1000);
        } else {
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    final List<PageInfo> loadedItems = new ArrayList<PageInfo>();
                    final boolean loaded = loadRecommendations(loadedItems);
                    // Nothing is posted once the context is gone or the activity is finishing, so
                    // the refresh indicator is left as is in that case.
                    if (context != null && !getActivity().isFinishing()) {
                        Logger.debug("pulltorefresh load: " + loaded + ", size " + loadedItems.size());
                        post(new Runnable() {

                            @Override
                            public void run() {
                                // The hint count is the number updateItems reports, and stays 0
                                // when the load failed or returned nothing.
                                int size = 0;
                                if (loaded && loadedItems.size() > 0) {
                                    size = featuredAdapter.updateItems(loadedItems);
                                }
                                refreshLayout.onRefreshComplete();
                                if (emptyView != null) {
                                    animateHint(emptyView, size);
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * On status 200 the output list and bannerText are reset, and both are filled only when items
     * came back. Example: a 200 with no items leaves newItems empty and bannerText null and
     * returns true, so onRefresh shows no hint. Any other status leaves newItems unchanged and
     * returns false only for a server error.
     */
    public boolean loadRecommendations(List<PageInfo> newItems) {
        List<PageInfo> items = new ArrayList<>();
        PullRefreshLoader loader = new PullRefreshLoader(getActivity());
        StatsReporter.pushUiNode(1114135L);
        loader.setPath(StatsReporter.getPath());
        int status = loader.setParams().setOutputs(items).request();

        if (status == 200) {
            newItems.clear();
            bannerText = null;

            if (items.size() > 0) {
                newItems.addAll(items);
                bannerText = loader.getRefreshMessage();
            }
            return true;
        } else {
            return !ProtocolRequest.isServerError(status);
        }

    }

    /**
     * Only tab 0 has an rp view, built from the params stored by setRpParams on a successful batch
     * fetch.
     */
    @Override
    public View getRpView(int position) {
        if (getActivity() == null)
            return null;

        if (tabInfos.get(position).getTabId() == 0) {
            return MarketBaseActivity.createRpView(this.getActivity(), getRpParams());
        } else {
            return null;
        }
    }

    /**
     * Views are built on first request. Tab 0 gets the grid for mode 2, the list for mode 1 and
     * the pull-to-refresh wrapper for mode 0; other tabs and other mode values get null.
     */
    @Override
    public View getPageView(int position) {
        if (getActivity() == null) {
            return null;
        }

        if (!viewsInitialized) {
            setupAdapter();
        }

        if (tabInfos.get(position).getTabId() == 0) {
            if (pageMode == 2) {
                return gridView;
            } else if (pageMode == 1) {
                return listView;
            } else if (pageMode == 0) {
                return pullToRefresh;
            }
        }
        return null;
    }

    /**
     * Only while the banner is in the Dock state and the event lands inside the shown gif view;
     * every other touch goes on to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches on the docked gif banner are taken so the banner handles the click
        if (gifImageViews != null && gifImageViews.length > 0 && gifImageViews[0] != null && gifImageViews[0].isShown() &&
                gifImageViews[0].isEventInside(ev) && gifBanner.getGifViewStatus() == FloatingBannerView.BannerState.Dock) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once initContentView has run, every touch that reaches this view is handled by the
        // floating banner.
        if (gifBanner != null) {
            return gifBanner.handleTouch(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void loadPage(int page) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderCollapsed(false);
        }
        updateTab(page);

    }

    @Override
    public void onPageDocked(int page, boolean onScreen) {
        super.onPageDocked(page, onScreen);
        updateTab(page);
        if (page != 0) {
            mainActivity.onLeaveFeaturedPage();
        }
    }

    @Override
    public void onLayoutAttached(View rootView) {
        layoutAttached = true;
        if (rootView == null) {
            return;
        }
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        if (viewTreeObserver == null) {
            return;
        }
        viewTreeObserver.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mainActivity != null) {
                            mainActivity.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (MainActivity.getCurrentActivity() == mainActivity) {
                                        showHomePromptDelayed();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * The prompt is read when this runs and shown after 3000 ms, but only when the preference
     * allows it and the activity has a prompt.
     */
    public void showHomePromptDelayed() {
        AppPrefs prefs = AppPrefs.getInstance(context);
        final HomePrompt prompt = ((MainActivity) context).getHomePrompt();
        if (prefs.isHomePromptEnabled() && prompt != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (prompt != null) {
                        prompt.show();
                    }
                }
            }, 3000L);
        }
    }

    /**
     * Out-of-range indexes and a missing tab list are ignored; for tab 0 only the first existing
     * adapter, checked grid, list then featured, is reset.
     */
    private void updateTab(int selectedTabIndex) {
        if (tabInfos == null || selectedTabIndex < 0 || selectedTabIndex >= tabInfos.size()) {
            return;
        }

        final TabInfo tabInfo = tabInfos.get(selectedTabIndex);
        if (tabInfo.getTabId() == 0) {
            if (gridAdapter != null) {
                resumeGridAdapter(gridAdapter);
            } else if (listAdapter != null) {
                resumeCardAdapter(listAdapter);
            } else if (featuredAdapter != null) {
                resumeFeaturedAdapter(featuredAdapter);
            }
        }
    }

    /**
     * A grid adapter left in the loading-more state is cleared and redrawn; otherwise nothing
     * changes.
     */
    private void resumeGridAdapter(HomeFeedAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (adapter.isLoadingMore()) {
            adapter.setLoadingMore(false);
            getActivity().notifyAdapterChanged(adapter);
        }
    }

    /**
     * Clears the has-more flag when it is set and redraws; an adapter without that flag is left
     * alone.
     */
    private void resumeCardAdapter(LoadMoreAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (adapter.getHasMore()) {
            adapter.setHasMore(false);
            getActivity().notifyAdapterChanged(adapter);
        }
    }

    private void resumeFeaturedAdapter(HomeFeaturedAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (adapter.isLoadingMore()) {
            adapter.setLoadingMore(false);
            getActivity().notifyAdapterChanged(adapter);
        }
    }

    /**
     * Listeners are unregistered, ad holders stopped and both ad panels paused and set to null.
     * After this the attach methods return early because they check for a null panel, and the grid
     * loses its adapter.
     */
    @Override
    public void onStop() {
        if (gridAdapter != null) {
            gridAdapter.unregisterListeners();
        }
        if (listAdapter != null) {
            listAdapter.unregisterListeners();
        }
        if (featuredAdapter != null) {
            featuredAdapter.unregisterListeners();
        }

        if (homeController != null && homeController.getAdsHolder() != null) {
            homeController.getAdsHolder().setRunning(false);
        }

        if (homeController != null) {
            homeController.pauseAds();
            homeController = null;
        }
        if (homeBatchController != null && homeBatchController.getAdsHolder() != null) {
            homeBatchController.getAdsHolder().setRunning(false);
        }
        if (homeBatchController != null) {
            homeBatchController.pauseAds();
            homeBatchController = null;
        }

        if (gridView != null) {
            gridView.setAdapter(null);
            gridView = null;
        }
    }

    /**
     * The stats path is read on the calling thread; on the message executor the cache is disabled
     * while feedback loads under FeedbackCache.lock and enabled again afterwards. A toast with the
     * unresolved count is posted only when that count is positive and the cache reports no change.
     */
    private void fetchFeedback() {
        Logger.info("Fetch Feedback List");
        final String path = StatsReporter.getPath();
        final Context appContext = getActivity().getApplicationContext();

        MessageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final FeedbackCache feedCache = FeedbackCache.getInstance(appContext);
                feedCache.setEnabled(false);
                synchronized (FeedbackCache.lock) {
                    final int unresolved = feedCache.loadFeedbacks(path);
                    feedCache.setEnabled(true);
                    Logger.info("MessageThread over! ," + unresolved + "," + feedCache.isEnabled());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // 有未读消息提示
                            if (unresolved > 0 && !feedCache.isChanged()) {
                                MarketApplication.getInstance().showToastSafe(appContext.getString(2131559185, unresolved), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The promo filter is reapplied here because promoItem can change on each fetch or cache
     * result after the panel was created.
     */
    private void attachGrid() {
        if (homeController == null || gridAdapter == null) {
            return;
        }
        homeController.setFilter(promoItem);
        homeController.updateFlipperVisibility();
        getActivity().notifyAdapterChanged(gridAdapter);
    }

    private void attachList() {
        if (homeController == null || listAdapter == null) {
            return;
        }
        homeController.setFilter(promoItem);
        homeController.updateFlipperVisibility();
        getActivity().notifyAdapterChanged(listAdapter);
    }

    /**
     * Same as the other attach methods, except that the typed panel also refreshes its ads holder
     * before its flipper visibility.
     */
    private void attachFeatured() {
        if (homeBatchController == null || featuredAdapter == null) {
            return;
        }
        homeBatchController.setFilter(promoItem);
        homeBatchController.updateAdsHolder();
        homeBatchController.updateFlipperVisibility();

        getActivity().notifyAdapterChanged(featuredAdapter);
    }


    /**
     * Tab 0 jumps to the first row of the current view; in the pull-to-refresh mode it also starts
     * a refresh unless the activity's mask is showing.
     */
    @Override
    public void scrollToTop(int position) {
        if (tabInfos.get(position).getTabId() == 0) {
            if (getFeaturedView() != null) {
                getFeaturedView().setSelection(0);
            }
            if (null != pullToRefresh && !((MainActivity) getActivity()).isMaskShowing()) {
                pullToRefresh.setRefreshing(true, 0);
            }
        }
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public long getRootUiNode() {
        return 1048576L;
    }

    /**
     * List-mode adapter that pages through FeatureRecommendProtocol. The request writes its
     * response size into loadedCount and its ids into requestedIds, and hasResponded records
     * whether any page has come back with status 200.
     */
    class FeaturedListAdapter extends AbstractAppListAdapter {

        private AtomicInteger loadedCount = new AtomicInteger();
        private boolean hasResponded = false;
        private List<String> requestedIds = new ArrayList<String>();
        private boolean refreshPending = false;

        public FeaturedListAdapter(MarketBaseActivity activity, List<AppInfo> cards,
                List<CardInfo> promotes, ListView gridView, PageGroup pageGroup, int listStyle) {
            // setupAdapter assigns homeController before building this adapter, so the panel
            // passed here already exists.
            super(activity, cards, promotes, gridView, FeaturedTab.this.homeController, pageGroup, listStyle);
            setPagingEnabled(true);
            setResponseCount(0);
            requestedIds.clear();
        }

        public void setRefreshing(boolean refreshing) {
            if (refreshing) {
                startRefreshing();
            } else {
                stopRefreshing();
            }
        }

        @Override
        protected int onLoadMore(int itemCount, int requestSize) {
            Logger.info("Req onLoadMore before  item count:" + itemCount + " total RespCount\uff1a" + getTotalResponseCount() + " requestSize:" + requestSize);
            List<AppInfo> newApps = new Vector<>(requestSize);
            List<CardInfo> newAds = new Vector<>();
            int status = requestItems(newApps, newAds, getNextStart(), requestSize);
            int responseSize = getLoadedCount(status);
            int added = 0;
            if (responseSize > 0) {
                responseTotal = addResponseCount(responseTotal, responseSize);
                added = appendApps(newApps);
                appendAds(newAds, 0);
                Logger.info("Rsp onLoadMore after total RespCount " + getTotalResponseCount() + ",responseSize " + responseSize
                        + " realsize after filter invalidate " + (newApps.size() + newAds.size()));
            } else {
                Logger.info("Rsp onLoadMore after total RespCount " + getTotalResponseCount() + " responseSize:" + responseSize + ",no data or error");
            }
            setNoMore(isLastPage(responseSize, requestSize));
            if (!isStatusOk(status)) {
                setRefreshing(true);
                getHostActivity().runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        FeaturedListAdapter.this.setNoMore(true);
                        FeaturedListAdapter.this.setFooterVisible(true);
                        FeaturedListAdapter.this.setLoading(false);
                    }
                });
            }
            return added;
        }

        /**
         * A 200 also marks the adapter as having responded; any other status counts as zero rows.
         */
        protected int getLoadedCount(int status) {
            if (status == 200) {
                hasResponded = true;
                return loadedCount.get();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isAllLoaded() {
            if (!hasResponded) {
                setNoMore(true);
            }
            return super.isAllLoaded();
        }
        @Override
        protected void onAppsLoaded(List<? extends AppInfo> newList) {
            setNoMore(true);
        }

        @Override
        protected ProtocolRequest createRequest(final List<AppInfo> newList,
                final List<CardInfo> newProms,
                int pageStart, int pageCount) {

            final FeatureRecommendProtocol indexRequest = new FeatureRecommendProtocol(hostActivity);
            indexRequest.setCount(getPageSize());

            if (refreshPending) {
                indexRequest.setPath(FeaturedTab.this.getPath() + ",1114134");
                refreshPending = false;
            } else {
                indexRequest.setPath(FeaturedTab.this.getPath());
            }
            indexRequest.setParams(pageStart, pageCount).setOutputs(newList, newProms, loadedCount, requestedIds);
            return indexRequest;
        }

        @Override
        protected void reload() {
            refreshPending = true;
            super.reload();
        }

        @Override
        protected int appendApps(List<? extends AppInfo> newList) {
            if (newList != null && newList.size() > 0) {
                appItems.addAll(newList);
                return newList.size();
            }
            return 0;
        }

        @Override
        protected void appendAds(final List<CardInfo> newAds, final int flipPos) {
            if (newAds != null && newAds.size() > 0) {
                if (adItems == null) {
                    adItems = new CopyOnWriteArrayList<>();
                }
                adItems.addAll(newAds);
                if (adItems.size() > 0 && !hasResponded) {
                    bindAds(adItems, 0, false);
                }
            }

        }

        @Override
        public int getFlipUiNode(int pageId, int flipPos) {
            switch (flipPos) {
                case 0:
                    return 1114123;
                case 1:
                    return 1114124;
                case 2:
                    return 1114125;
                case 3:
                    return 1114126;
                case 4:
                    return 1114127;
                default:
                    return super.getFlipUiNode(pageId, flipPos);
            }
        }

        @Override
        public int getTopUiNode() {
            return 1114123;
        }

        @Override
        public boolean isHomeList() {
            return true;
        }

        @Override
        protected int getListPageId() {
            return 1114113;
        }

        @Override
        public int getOpenOperation() {
            return 1114130;
        }

        @Override
        protected int getDownloadOperation(int type) {
            switch (type) {
                case 0:
                    return 1114114;
                case 5:
                    return 1114115;
                case 8:
                    return 1114116;
                default:
                    return 0;
            }
        }

        @Override
        public int getDividerUiNode(int pageId) {
            return 1114128;
        }
    }
}
