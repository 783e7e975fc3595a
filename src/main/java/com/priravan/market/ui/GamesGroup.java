/*
 * Builds a tabbed page of game listings and keeps each tab's data, view and refresh logic
 * together. initTab fixes the tab list, loadPage fetches a page's first data into member lists,
 * and createLoadedView then builds a list and adapter over those same lists, so a position's
 * loadPage must run before its view is built. Four static tabs (TAB_TREND, TAB_ONLINE, TAB_SINGLE,
 * TAB_CATEGORY) each pair a request protocol, an inner adapter class and a header holder. Dynamic
 * tabs, recognised as TabInfo.DynamicTabInfo, are handed to DynamicTabMainPageManager by their
 * launch flag. Cache listeners later deliver refreshed data, update the shared fields and post
 * header refreshes to the activity, and every holder and adapter is null-checked because
 * onActivityDestroy clears them.
 */
package com.priravan.market.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.SectionGridView;
import com.priravan.common.ui.widget.TagView;
import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DynamicTabMainPageManager;
import com.priravan.market.control.GiftManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.LaunchCommonInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.model.SubjectDetailCommentGroupInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.CategoryGroupTagProtocol;
import com.priravan.market.net.protocol.GameOnlineListProtocol;
import com.priravan.market.net.protocol.GameSingleListProtocol;
import com.priravan.market.net.protocol.GameTabListProtocol;
import com.priravan.market.net.protocol.HotAppBannersProtocol;
import com.priravan.market.net.protocol.HotTopBatchProtocol;
import com.priravan.market.net.protocol.HotTopProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.CategoryInfoAdapter;
import com.priravan.market.ui.adapter.GameFastAscendAdapter;
import com.priravan.market.ui.adapter.NewFeaturedListAdapter;
import com.priravan.market.ui.adapter.NewServerAdapter;
import com.priravan.market.ui.adapter.SubjectDetailCommentAdapter;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.holder.FeatureHeaderHolder;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.CustomWebViewPage;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;
import com.priravan.market.ui.widget.PullToRefreshViewWrapper;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with GiftManager in the constructor and unregisters in onActivityDestroy; gift
 * changes arrive through giftDataChanage.
 */
public class GamesGroup extends MainGroup implements GiftManager.GiftDataChangeObserver,
        MarketWebViewLoadingFrame.OnWebViewScrollListener {

    /**
     * The four TAB_ values are both tab ids and indexes into sTabName: initTab gives each default
     * tab an id equal to its index, and every switch on getTabId compares against these constants.
     */
    public static final int TAB_TREND = 0;

    public static final int TAB_ONLINE = 1;

    public static final int TAB_SINGLE = 2;

    public static final int TAB_CATEGORY = 3;

    /**
     * Passed as the list type argument to HotTopBatchProtocol, HotTopProtocol and
     * HotAppBannersProtocol in every featured-tab request.
     */
    public static final String HOT_TOP_GAME = "0";

    /**
     * Order must match the TAB_ constants, because initTab uses one loop index both as the tab id
     * and as the index into this array; in hot-only mode only the first entry is used.
     */
    private static int[] sTabName = new int[] { R.string.tab_games_choice,
            R.string.tab_games_online, R.string.tab_games_single,
            R.string.tab_games_category, };

    /**
     * Passed to FeatureHeaderHolder as its item count when the featured view is built.
     */
    public static final int DEFAULT_RECOMMEND_ITEM_COUNT = 3;

    /**
     * 游戏tab页是否需要自动滚动
     */
    public static final boolean RECOMMEND_AUTOPLAY = true;

    /**
     * 精选页的ListView
     */
    private MarketListView mLstTrend;

    /**
     * Created in createLoadedView for TAB_TREND before GameTrendAdapter, whose constructor reads
     * this field; nulled in onActivityDestroy, after which posted cache refreshes skip it.
     */
    private FeatureHeaderHolder mFeatureHeaderHolder;

    /**
     * 精选页的头View
     */
    private View mFeaturedHeaderView;

    /**
     * 精选Adapter
     */
    private GameTrendAdapter mTrendAdapter;

    /**
     * The three CommonHeaderHolder fields are built in createLoadedView and nulled in
     * onActivityDestroy; the cache listeners' posted runnables test them for null before
     * refreshing banners.
     */
    private CommonHeaderHolder mOnlineHeaderHolder;

    private CommonHeaderHolder mSingleHeaderHolder;

    private CommonHeaderHolder mCategoryHeader;

    /**
     * Featured apps from the TAB_TREND load; this class only appends to it, and the same list
     * object is given to GameTrendAdapter.
     */
    private List<NewListAppInfo> mDataTrend = new ArrayList<NewListAppInfo>(20);

    /**
     * 精选上位的单图banner
     */
    private BannerInfo mTopTrendBanner;

    /**
     * 游戏分页页的轮播广告
     */
    private List<BannerInfo> mTrendBanner = new ArrayList<BannerInfo>();

    /**
     * Passed as an output to requestData in the TAB_TREND load and read back in createLoadedView,
     * where at least five comma-separated fields are parsed, so the trend load must run before the
     * trend view is built.
     */
    private StringBuilder mCardData = null;

    /**
     * Ad images shared with FeatureHeaderHolder; the trend load passes it to requestData, and
     * GameThrendCacheListener clears and refills it on the main thread.
     */
    private List<AdsImageInfo> mDataAds = new ArrayList<AdsImageInfo>(3);

    /**
     * The first label card from the trend load; GameThrendCacheListener replaces it, or sets it to
     * null when the cached label list is empty.
     */
    private BannerMultipleLabelInfo mBannerFourLabelInfo = null;

    /**
     * First entry of the category protocol's open-card list; the category cache listener resets it
     * to null before taking a new one.
     */
    private BannerMultipleLabelInfo mCategoryLabelInfo = null;

    /**
     * Unlike the single-player listener, the online cache listener leaves this label unchanged
     * when no label list arrives.
     */
    private BannerMultipleLabelInfo mOnlineLabelInfo = null;

    /**
     * GameSingleCacheListener clears this before each refresh, so it stays null unless the cache
     * delivers a non-empty label list.
     */
    private BannerMultipleLabelInfo mSingleLabelInfo = null;

    /**
     * Re-read from DataPref on each TAB_TREND load and passed to requestData; GameTrendAdapter
     * uses it to raise its loaded count past the card section, and only when it is positive.
     */
    private int mRequestHotCount = 0;

    // ///////////////////////网游/////////////////////

    private MarketListView mListOnline;

    /**
     * Online-tab data; loadPage appends the first page of up to 20 items and the same list object
     * is given to OnlineAdapter.
     */
    private List<AppInfo> mDataOnline = new ArrayList<AppInfo>(20);

    /**
     * Chosen from the online banners by TopBannerUtils.getTopBanner, passed to the online header
     * holder and replaced by the online cache listener.
     */
    private BannerInfo mTopOnlineBanner;

    private List<BannerInfo> mOnlineBannerList = new ArrayList<BannerInfo>();

    private OnlineAdapter mOnlineAdapter;

    /**
     * Created in the TAB_ONLINE load and handed to OnlineAdapter's super constructor, so it is
     * still null if the view is built before that load; the cache listener passes it again to
     * setData.
     */
    private GameOnlineListProtocol mOnlineProtocol = null;

    // ////////////////////单机//////////////////

    private MarketListView mListSingle;

    private List<AppInfo> mDataSingle = new ArrayList<AppInfo>(20);

    private List<BannerInfo> mSingleBannerList = new ArrayList<BannerInfo>();

    private BannerInfo mTopSingleBanner;

    private SingleAdapter mSingleAdapter;

    /**
     * Same role as mOnlineProtocol for the single-player tab: set in loadPage, read by
     * SingleAdapter's constructor and by GameSingleCacheListener.
     */
    private GameSingleListProtocol mSingleProtocol;

    /**
     * The category load clears this list before refilling it, while mCategoryLableInfos below is
     * only appended to.
     */
    private List<CategoryInfo> mCategoryInfos = new ArrayList<CategoryInfo>();

    private List<BannerMultipleLabelInfo> mCategoryLableInfos = new ArrayList<BannerMultipleLabelInfo>();

    private SectionGridView mGridGameCategory;

    private CategoryInfoAdapter mCategoryAdapter;

    private MarketListView mCateListView;

    private GameFastAscendAdapter mGameFastAscendAdapter;

    /**
     * Kept so currentTabClicked can scroll the list of the 1703936-flag dynamic tab back to the
     * top.
     */
    private MarketListView mGameFastAscendListView;

    /**
     * Cleared and passed to DynamicTabMainPageManager.loadPage for flag 1703936, then given to
     * createLoadedView and checked by hasContent.
     */
    private List<BaseGroupInfo<AppInfo>> prominentGroupInfo = new ArrayList<BaseGroupInfo<AppInfo>>();

    /* 游戏包/游戏辅助 */
    private MarketListView mPacketAssistListView;

    /**
     * Cleared together with mNewServerBannerInfos before each 4718592-flag load; the same objects
     * are then passed to the created list view and read by hasContent.
     */
    private List<BaseGroupInfo<NewServerInfo>> mNewServerGroupData = new ArrayList<BaseGroupInfo<NewServerInfo>>(20);

    private List<BannerInfo> mNewServerBannerInfos = new ArrayList<BannerInfo>();

    private NewServerAdapter mNewServerAdapter;

    private MarketListView mNewServerListView;

    /** 自建tab:评论 */
    private List<SubjectDetailCommentGroupInfo> mCommentGroupInfos;

    private SubjectDetailCommentAdapter mCommentAdapter;

    private SubjectInfoNew subjectInfoNew;

    private MarketListView mSsbActListView;

    /**
     * Replaced with a new list on each 55640064-flag load; hasContent treats null or empty as no
     * content.
     */
    private List<SubscribeActionAppInfo> mSsbActAppInfos;

    /**
     * Built once in initTab; every position-based method indexes into it, several without a null
     * or bounds check, so init must have run first.
     */
    private List<TabInfo> mTabInfoList;

    /**
     * Set in initTab from DataPref; when true the stored tab list is ignored, a single default tab
     * is built and onLayoutView hides the tab bar.
     */
    private boolean isHotOnly;

    private SubscribeActionAppActivity.SubscribeActionAppListAdapter mSsbActAppAdapter;

    private DynamicTabMainPageManager.SubScribeAppActionCacheListener mSsbListener;

    /**
     * Created on each 1703936-flag load; createLoadedView later hands it mGameFastAscendAdapter.
     */
    DynamicTabMainPageManager.ProminentCacheListener cacheListener;

    /**
     * Registration happens at construction, so giftDataChanage can be called before any tab has
     * loaded; the matching unregister is in onActivityDestroy.
     */
    public GamesGroup(MainActivity activity, boolean flag) {
        super(activity, flag);
        GiftManager.getInstance(getContext()).registerDataChangeObserver(this);
    }

    public SectionGridView getGridGameCategory() {
        return this.mGridGameCategory;
    }

    private void initTab() {

        // Resolves the tab list from preferences: hot-only mode forces the defaults, otherwise the
        // stored game tab list is parsed and the defaults are used only when parsing yields null.
        List<TabInfo> tabInfos;

        /**
         * mainpage tab info
         */
        isHotOnly = DataPref.getInstance(getActivity()).isGameGroupHot();

        if (isHotOnly) {

            tabInfos = null;

        } else {

            tabInfos = GameTabListProtocol.parseTabList(DataPref.getInstance(
                    getActivity()).getGameTabList());
        }

        // Default tabs: one (TAB_TREND) in hot-only mode, otherwise four with ids 0 to 3 and type
        // 1, named from sTabName through the activity theme; for example with isHotOnly false the
        // loop runs for indexes 0..3 and the tab with id 2 gets the TAB_SINGLE name.
        if (tabInfos == null) {

            tabInfos = new ArrayList<TabInfo>(isHotOnly ? 1 : sTabName.length);

            for (int index = 0; index < (isHotOnly ? 1 : sTabName.length); index++) {
                final TabInfo tabInfo = new TabInfo();
                tabInfo.setTabId(index);
                tabInfo.setType(1);
                tabInfo.setTabName(getActivity().getThemeString(
                        sTabName[index]));

                tabInfos.add(tabInfo);
            }
        }

        // parseTabInfo fills this fresh list from tabInfos plus the stored branch tab data under
        // the "DATA_GAME" key; in hot-only mode the stored branch data is not read.
        mTabInfoList = new ArrayList<TabInfo>();

        DynamicTabMainPageManager.parseTabInfo(
                tabInfos,
                mTabInfoList,
                isHotOnly ? "" : DataPrefBranch.getInstance(getActivity())
                        .getMainPageTabGameInfo(), "DATA_GAME");
    }

    /**
     * The pager has exactly as many pages as parseTabInfo produced.
     */
    @Override
    public int getPageCount() {
        return mTabInfoList.size();
    }

    /**
     * Joins the third MainActivity.mTabName entry and this tab's name with a hyphen, so a tab
     * named X yields mTabName[2] followed by "-X"; the superclass is used only when the list is
     * null.
     */
    @Override
    protected String getBDTjName(int position) {
        if (mTabInfoList != null) {
            final TabInfo tabInfo = mTabInfoList.get(position);
            return MainActivity.mTabName[2] + "-"
                    + tabInfo.getTabName();
        }
        return super.getBDTjName(position);
    }

    public boolean isHotOnly() {
        return isHotOnly;
    }

    /**
     * The tab bar is hidden after the superclass has laid out the view, and only in hot-only mode.
     */
    @Override
    protected void onLayoutView() {
        super.onLayoutView();
        if (isHotOnly)
            getTabBar().setVisibility(View.GONE);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabInfoList.get(position).getTabName();
    }

    @Override
    protected List<TabInfo> getTabInfos() {
        return mTabInfoList;
    }

    /**
     * Fetches one page's data and returns whether the page counts as loaded. A dynamic tab with no
     * launch info fails at once; other dynamic tabs go to DynamicTabMainPageManager by flag, along
     * with the member lists that createLoadedView and hasContent read later. Static tabs request
     * their first page synchronously and copy the results into member lists on code 200.
     */
    @Override
    public boolean loadPage(int position, View v) {
        LogUtils.d("position:" + position);
        final TabInfo tabInfo = mTabInfoList.get(position);
        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            // 动态Tab
            final TabInfo.DynamicTabInfo info = (TabInfo.DynamicTabInfo) tabInfo;
            if (info.getLaunchBaseInfo() == null) {
                return false;
            }

            final DynamicTabMainPageManager manager = DynamicTabMainPageManager
                    .getInstance(getActivity());

            // 65552 and 1507328 take the same call, passing the launch info as both the second and
            // third argument.
            switch (info.getLaunchBaseInfo().getFlag()) {
                // 网页
                case 65552:
                case 1507328:
                    return manager.loadPage(getActivity(), info
                            .getLaunchBaseInfo().getFlag(), info
                            .getLaunchBaseInfo(), info.getLaunchBaseInfo());

                // 评论
                case 1376256:
                    // A fresh one-slot list on each load, passed as the output for the comment
                    // data together with subjectInfoNew.
                    mCommentGroupInfos = new ArrayList<SubjectDetailCommentGroupInfo>(
                            1);
                    return manager
                            .loadPage(
                                    getActivity(),
                                    info.getLaunchBaseInfo().getFlag(),
                                    ((LaunchCommonInfo) info.getLaunchBaseInfo())
                                            .getId(), mCommentGroupInfos,
                                    subjectInfoNew);

                // 游戏包/游戏辅助
                case 55705600:
                    return manager.loadPage(getMainActivity(), info
                            .getLaunchBaseInfo().getFlag());

                // A new list and a new cache listener are made on every load of this flag.
                case 55640064:
                    mSsbActAppInfos = new ArrayList<SubscribeActionAppInfo>();
                    mSsbListener = new DynamicTabMainPageManager.SubScribeAppActionCacheListener(
                            getActivity());

                    return manager.loadPage(getActivity(), info
                            .getLaunchBaseInfo().getFlag(), mSsbActAppInfos,
                            mSsbListener);
                // Cleared in place, not replaced: the same list objects are handed to
                // createLoadedView and read by hasContent.
                case 4718592:
                    mNewServerGroupData.clear();
                    mNewServerBannerInfos.clear();
                    return manager.loadPage(getActivity(), info
                            .getLaunchBaseInfo().getFlag(),
                            mNewServerGroupData, mNewServerBannerInfos);
                // The listener is created before the list is cleared and is passed alongside it;
                // createLoadedView later attaches the adapter to this listener.
                case 1703936:
                    cacheListener = new DynamicTabMainPageManager.ProminentCacheListener(getActivity());
                    prominentGroupInfo.clear();
                    return manager
                            .loadPage(getActivity(), info.getLaunchBaseInfo()
                                    .getFlag(), prominentGroupInfo,
                                    cacheListener);

                // Any other flag loads with only the flag, and createLoadedView returns that
                // manager view without the banner wrapper.
                default:
                    return manager.loadPage(getActivity(), info
                            .getLaunchBaseInfo().getFlag());
            }
        }

        switch (tabInfo.getTabId()) {

            // One batch request receives output lists for apps, banners and labels, plus mDataAds,
            // the report params in objs and the card attributes in mCardData; the local offset is
            // not passed to it.
            case TAB_TREND:
                // 加载数据
                int offset = 0;
                int count = 20;
                List<NewListAppInfo> appInfos = new ArrayList<NewListAppInfo>(
                        count);
                List<BannerInfo> bannerInfos = new ArrayList<BannerInfo>();
                mCardData = new StringBuilder();
                GameThrendCacheListener listener = new GameThrendCacheListener();

                HotTopBatchProtocol mRequestBatchProtocol = new HotTopBatchProtocol(
                        getActivity());
                mRequestBatchProtocol.setOnRecommedCacheRefreshListener(listener);
                // Re-read on every trend load, so a GameTrendAdapter built afterwards sees the
                // latest preference value.
                mRequestHotCount = DataPref.getInstance(mActivity)
                        .getGameHotCount();

                List<BannerMultipleLabelInfo> labelInfos = new ArrayList<BannerMultipleLabelInfo>();
                Object[] objs = new Object[2];
                int retCode = mRequestBatchProtocol.requestData(appInfos,
                        bannerInfos, (List) labelInfos, mDataAds, HOT_TOP_GAME,
                        getPath(), mRequestHotCount,
                        objs, mCardData);

                // On 200 the results are appended to mDataTrend and mTrendBanner and only the
                // first label card is kept; any other code yields true unless
                // JSONProtocol.isServerError reports a server error.
                if (200 == retCode) {

                    // objs becomes the report params that createBackgroundView later passes to the
                    // background web view.
                    setRpParams(objs);

                    // 处理数据
                    mDataTrend.addAll(appInfos);
                    if (labelInfos.size() > 0) {
                        mBannerFourLabelInfo = labelInfos.get(0);
                    }

                    mTopTrendBanner = TopBannerUtils.getTopBanner(bannerInfos);
                    mTrendBanner.addAll(bannerInfos);
                    return true;
                }

                return !JSONProtocol.isServerError(retCode);

            // The protocol is kept in mOnlineProtocol because OnlineAdapter's constructor and the
            // online cache listener reuse it; the first request asks for offset 0 and count 20.
            case TAB_ONLINE:
                // 加载数据
                offset = 0;
                count = 20;
                List<AppInfo> appList = new ArrayList<AppInfo>(count);
                bannerInfos = new ArrayList<BannerInfo>();
                labelInfos = new ArrayList<BannerMultipleLabelInfo>();

                mOnlineProtocol = new GameOnlineListProtocol(getActivity());
                mOnlineProtocol
                        .setOnCacheRefreshListener(new GameOnlineCacheListener());
                mOnlineProtocol.setPath(getPath());
                retCode = mOnlineProtocol.setInput(offset, count).setOutput(
                        appList, bannerInfos, labelInfos).request();

                if (200 == retCode) {
                    // 处理数据
                    mDataOnline.addAll(appList);
                    mTopOnlineBanner = TopBannerUtils.getTopBanner(bannerInfos);
                    mOnlineBannerList.addAll(bannerInfos);
                    if (labelInfos.size() > 0) {
                        mOnlineLabelInfo = labelInfos.get(0);
                    }
                    return true;
                }

                return !JSONProtocol.isServerError(retCode);

            case TAB_SINGLE:
                // 加载数据
                offset = 0;
                count = 20;
                appList = new ArrayList<AppInfo>(count);
                bannerInfos = new ArrayList<BannerInfo>();
                labelInfos = new ArrayList<BannerMultipleLabelInfo>();

                mSingleProtocol = new GameSingleListProtocol(getActivity());
                mSingleProtocol
                        .setOnCacheRefreshListener(new GameSingleCacheListener());
                mSingleProtocol.setPath(getPath());
                retCode = mSingleProtocol.setInput(offset, count).setOutput(
                        appList, bannerInfos, labelInfos).request();

                if (200 == retCode) {
                    // 处理数据
                    mDataSingle.addAll(appList);
                    mTopSingleBanner = TopBannerUtils.getTopBanner(bannerInfos);
                    mSingleBannerList.addAll(bannerInfos);
                    if (labelInfos.size() > 0) {
                        mSingleLabelInfo = labelInfos.get(0);
                    }
                    return true;
                }

                return !JSONProtocol.isServerError(retCode);
            // Unlike the other static tabs, success here also needs the network enabled, and with
            // the network disabled the load fails whatever the return code.
            case TAB_CATEGORY:

                GameCacheListener mCacheListener = new GameCacheListener();
                CategoryGroupTagProtocol categoryProtocol = new CategoryGroupTagProtocol(
                        getActivity());
                categoryProtocol.setOnCacheRefreshListener(mCacheListener);
                categoryProtocol.setPath(getPath());
                final List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();
                final List<BannerMultipleLabelInfo> chaMultipleLabelInfos = new ArrayList<BannerMultipleLabelInfo>();
                final List<BannerMultipleLabelInfo> openCardData = new ArrayList<BannerMultipleLabelInfo>();
                // The three output lists receive categories, per-category labels and the open card
                // whose first entry becomes the header label; setInput(1) and the trailing 2 are
                // passed as they stand.
                retCode = categoryProtocol.setInput(1).setOutput(categoryInfos,
                        chaMultipleLabelInfos, openCardData,
                        2).request();
                if (200 == retCode
                        && !MarketApplication.isNetworkDisabled()) {
                    // Only the category list is cleared before refilling; the label list keeps its
                    // earlier entries.
                    if (!mCategoryInfos.isEmpty())
                        mCategoryInfos.clear();
                    if (openCardData.size() > 0) {
                        mCategoryLabelInfo = openCardData.get(0);
                    }
                    mCategoryInfos.addAll(categoryInfos);
                    mCategoryLableInfos.addAll(chaMultipleLabelInfos);

                    return true;
                } else if (!MarketApplication.isNetworkDisabled()) {
                    return !JSONProtocol.isServerError(retCode);
                }
                return false;
        }

        // A static tab whose id matches none of the four constants counts as loaded.
        return true;
    }

    /**
     * Only the TAB_TREND page gets a background, a web view built from the report params stored by
     * the trend load; dynamic tabs, other static tabs and a missing activity all give null.
     */
    @Override
    public View createBackgroundView(int position) {
        if (getActivity() == null)
            return null;
        final TabInfo tabInfo = mTabInfoList.get(position);
        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            return null;
        }

        switch (tabInfo.getTabId()) {

            case TAB_TREND:
                return MarketBaseActivity.createAndLoadBackgroundWebView(
                        getActivity(), getRpParams());

            case TAB_ONLINE:
                break;

            case TAB_SINGLE:
                break;

            case TAB_CATEGORY:
                break;
        }

        return null;
    }

    /**
     * Builds the page view from the lists loadPage filled. Most pages are an AbsoluteBannerLayout
     * holding the content list plus a GifImageView banner stored in mGifViews[position], and the
     * list adapter's fling and idle callbacks go to that layout.
     */
    @Override
    public View createLoadedView(final int position) {
        if (getActivity() == null)
            return null;
        final TabInfo tabInfo = mTabInfoList.get(position);

        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            final TabInfo.DynamicTabInfo info = (TabInfo.DynamicTabInfo) tabInfo;
            // The analysis event is posted before the null launch-info check, so it fires even
            // when no view is returned.
            postAnalysis("BK_GAME_DYNAMIC_TAB",
                    tabInfo.getTabId());
            if (info.getLaunchBaseInfo() == null) {
                return null;
            }

            // getTagId looks up the tab id for the captured position in mTabInfoList each time it
            // is called instead of fixing it at construction.
            final AbsoluteBannerLayout root = new AbsoluteBannerLayout(
                    getActivity()) {

                @Override
                protected int getTagId() {
                    if (mTabInfoList == null)
                        return super.getTagId();
                    return mTabInfoList.get(position).getTabId();
                }
            };

            final View view;
            final DynamicTabMainPageManager manager = DynamicTabMainPageManager
                    .getInstance(getActivity());

            switch (info.getLaunchBaseInfo().getFlag()) {

                // 网页
                case 65552:
                case 1507328:
                    view = manager.createLoadedView(getActivity(), this, info
                            .getLaunchBaseInfo().getFlag(),
                            info, null,
                            root);
                    getViewPager().addInterceptorView(view);
                    break;

                // 游戏包/游戏辅助
                case 55705600:
                    view = manager.createLoadedView(getActivity(), this, info
                            .getLaunchBaseInfo().getFlag(), info);

                    // The view is a pull-to-refresh wrapper, and the list inside it is kept for
                    // currentTabClicked; a ListView with header views wraps its adapter in
                    // HeaderViewListAdapter, so the ImageListAdapter is unwrapped before the
                    // listener is attached.
                    mPacketAssistListView = (MarketListView) ((PullToRefreshViewWrapper) view)
                            .getWrapperListView();

                    ListAdapter mAdapter = mPacketAssistListView.getAdapter();
                    if (mAdapter instanceof HeaderViewListAdapter) {
                        ((ImageListAdapter) ((HeaderViewListAdapter) mAdapter)
                                .getWrappedAdapter())
                                .setOnScrollFlingAndIdleListener(root);
                    } else {
                        ((ImageListAdapter) mAdapter)
                                .setOnScrollFlingAndIdleListener(root);
                    }
                    break;
                case 55640064:
                    view = manager.createLoadedView(getActivity(), this, info
                            .getLaunchBaseInfo().getFlag(), mSsbActAppAdapter,
                            mSsbActAppInfos);

                    // This flag's view is the MarketListView itself, so it is cast directly and
                    // its adapter is cast to ImageListAdapter without unwrapping.
                    mSsbActListView = (MarketListView) view;
                    mSsbActListView.setBottomOverlay(getNaviBar());
                    ((ImageListAdapter) ((ListView) view).getAdapter())
                            .setOnScrollFlingAndIdleListener(root);
                    break;
                case 4718592:
                    view = manager.createLoadedView(getActivity(), this, info
                            .getLaunchBaseInfo().getFlag(),
                            mNewServerGroupData, mNewServerBannerInfos,
                            mNewServerAdapter);

                    mNewServerListView = (MarketListView) view;
                    mNewServerListView.setBottomOverlay(getNaviBar());

                    // Handled both with and without a header wrapper, in the same way as the
                    // 55705600 case.
                    ListAdapter adapter = mNewServerListView.getAdapter();
                    if (adapter instanceof HeaderViewListAdapter) {
                        ((ImageListAdapter) ((HeaderViewListAdapter) adapter)
                                .getWrappedAdapter())
                                .setOnScrollFlingAndIdleListener(root);
                    } else {
                        ((ImageListAdapter) adapter)
                                .setOnScrollFlingAndIdleListener(root);
                    }
                    break;
                case 1703936:
                    view = manager.createLoadedView(getActivity(), this, info
                            .getLaunchBaseInfo().getFlag(),
                            mGameFastAscendAdapter, prominentGroupInfo);
                    // Passes mGameFastAscendAdapter to the listener created by the matching
                    // loadPage; skipped when no such load created one.
                    if (cacheListener != null)
                        cacheListener.setGameFastAscendAdapter(mGameFastAscendAdapter);

                    MarketListView listView = (MarketListView) view;
                    listView.setBottomOverlay(getNaviBar());
                    mGameFastAscendListView = listView;
                    ((ImageListAdapter) ((ListView) view).getAdapter())
                            .setOnScrollFlingAndIdleListener(root);

                    break;
                default:
                    // 其他类型的动态页不包在banner布局里
                    return manager.createLoadedView(getActivity(), this, info
                            .getLaunchBaseInfo().getFlag());
            }

            // Shared tail for the wrapped dynamic types: content first, then a GifImageView banner
            // registered as a pager touch interceptor; 16777216 is also the value getPopDisplay
            // returns for dynamic tabs.
            root.addContentView(view);

            mGifViews[position] = new GifImageView(getActivity());
            addPagerTouchInterceptor(mGifViews[position]);
            root.addBannerView(mGifViews[position],
                    16777216);

            return root;
        }

        switch (tabInfo.getTabId()) {

            case TAB_TREND: {

                final AbsoluteBannerLayout root = new AbsoluteBannerLayout(
                        getActivity());
                mLstTrend = new MarketListView(getActivity());
                // The header holder must exist before GameTrendAdapter is built, because the
                // adapter's constructor passes GamesGroup.this.mFeatureHeaderHolder to its
                // superclass.
                mFeatureHeaderHolder = new FeatureHeaderHolder(getActivity(),
                        this, mLstTrend, mDataAds, mBannerFourLabelInfo,
                        mTopTrendBanner, DEFAULT_RECOMMEND_ITEM_COUNT,
                        false);
                // The five fields are read in order as cardEnabled, newBanenrCnt, filterCnt,
                // isRequestBatch and a flag that calls blockLoadMore; for example
                // "true,3,2,false,true" gives cards enabled, counts 3 and 2, batch off and
                // load-more blocked, and the string needs at least five fields.
                String[] adsAttr = mCardData.toString().split(",");
                mTrendAdapter = new GameTrendAdapter(getActivity(), mDataTrend,
                        mTrendBanner, mLstTrend, getPath(), this,
                        Boolean.valueOf(adsAttr[0]),
                        Integer.parseInt(adsAttr[1]),
                        Integer.parseInt(adsAttr[2]),
                        Boolean.parseBoolean(adsAttr[3]));
                if (Boolean.valueOf(adsAttr[4]))
                    mTrendAdapter.blockLoadMore();
                // Holder and adapter are linked both ways, and the header root view is then
                // attached as the adapter's header view.
                mTrendAdapter.setListHeader(mFeatureHeaderHolder);
                mFeatureHeaderHolder.setAdapter(mTrendAdapter);

                mFeaturedHeaderView = mFeatureHeaderHolder.getRootView();
                mTrendAdapter.setOnScrollFlingAndIdleListener(root);
                mLstTrend.setBottomOverlay(getNaviBar());

                mTrendAdapter.setHeaderView(mFeaturedHeaderView);

                TopBannerUtils.setSingleBannerHolder(mTrendAdapter,
                        mFeatureHeaderHolder.getSingleBanner());

                mTrendAdapter.setMultiLabelHolder(mFeatureHeaderHolder
                        .getLadel());
                addPagerTouchInterceptor(mFeatureHeaderHolder.getLabelView());
                // Pushes the loaded label, single banner and ads into the header before the list
                // receives its adapter.
                refreshListRecommendView();
                mLstTrend.setAdapter(mTrendAdapter);
                mLstTrend.setNextFocusDownId(getNaviBar().getId());
                // Observation started here is stopped in onActivityDestroy.
                mTrendAdapter.startObserveAppState();

                root.addContentView(mLstTrend);
                mGifViews[position] = new GifImageView(getActivity());
                addPagerTouchInterceptor(mGifViews[position]);
                // The banner flag 512 matches what getPopDisplay returns for TAB_TREND.
                root.addBannerView(mGifViews[position],
                        512);
                return root;
            }
            case TAB_ONLINE: {

                final AbsoluteBannerLayout root = new AbsoluteBannerLayout(
                        getActivity());
                mListOnline = new MarketListView(getActivity());
                // OnlineAdapter's constructor reads mOnlineProtocol, which the TAB_ONLINE load
                // set.
                mOnlineAdapter = new OnlineAdapter(getActivity(), mDataOnline,
                        mOnlineBannerList, mListOnline, this, getPath());
                mOnlineAdapter.setOnScrollFlingAndIdleListener(root);

                // 1024 is used as the header's display flag, the banner flag below and
                // getPopDisplay's value for this tab; the overrides give top-banner indexes 0 to 4
                // and the multi-label the same node ids that OnlineAdapter returns for its banners
                // and label.
                mOnlineHeaderHolder = new CommonHeaderHolder(getActivity(),
                        mListOnline, mOnlineLabelInfo, mTopOnlineBanner,
                        1024, mOnlineAdapter, this) {
                    @Override
                    public int getTopBannerClickNode(int index) {
                        switch (index) {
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
                                return super.getTopBannerClickNode(index);
                        }
                    }

                    @Override
                    public int getMultiLableNode() {
                        return 4980748;
                    }
                };
                mOnlineAdapter.setListHeader(mOnlineHeaderHolder);
                TopBannerUtils.setSingleBannerHolder(mOnlineAdapter,
                        mOnlineHeaderHolder.getTopSingleHolder());
                // Unlike the trend tab, the header is added to the ListView itself, so the list
                // wraps OnlineAdapter in a HeaderViewListAdapter.
                mListOnline.addHeaderView(mOnlineHeaderHolder.getRootView(),
                        null, true);

                mListOnline.setBottomOverlay(getNaviBar());

                mListOnline.setAdapter(mOnlineAdapter);
                mListOnline.setNextFocusDownId(getNaviBar().getId());
                mOnlineAdapter.startObserveAppState();

                root.addContentView(mListOnline);
                mGifViews[position] = new GifImageView(getActivity());
                addPagerTouchInterceptor(mOnlineHeaderHolder.getLabelView());
                addPagerTouchInterceptor(mGifViews[position]);
                root.addBannerView(mGifViews[position],
                        1024);
                return root;
            }
            case TAB_SINGLE: {

                final AbsoluteBannerLayout root = new AbsoluteBannerLayout(
                        getActivity());
                mListSingle = new MarketListView(getActivity());
                mSingleAdapter = new SingleAdapter(getActivity(), mDataSingle,
                        mSingleBannerList, mListSingle, this, getPath());
                // Same structure as the online tab with display flag 2048, and node ids that again
                // match SingleAdapter's banner and label ids.
                mSingleHeaderHolder = new CommonHeaderHolder(getActivity(),
                        mListSingle, mSingleLabelInfo, mTopSingleBanner,
                        2048, mSingleAdapter, this) {
                    @Override
                    public int getTopBannerClickNode(int index) {
                        switch (index) {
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
                                return super.getTopBannerClickNode(index);
                        }
                    }

                    @Override
                    public int getMultiLableNode() {
                        return 4915218;
                    }
                };
                mSingleAdapter.setOnScrollFlingAndIdleListener(root);
                mSingleAdapter.setListHeader(mSingleHeaderHolder);
                TopBannerUtils.setSingleBannerHolder(mSingleAdapter,
                        mSingleHeaderHolder.getTopSingleHolder());
                mListSingle.addHeaderView(mSingleHeaderHolder.getRootView(),
                        null, true);
                mListSingle.setBottomOverlay(getNaviBar());

                mListSingle.setAdapter(mSingleAdapter);
                mListSingle.setNextFocusDownId(getNaviBar().getId());
                mSingleAdapter.startObserveAppState();

                root.addContentView(mListSingle);
                mGifViews[position] = new GifImageView(getActivity());
                addPagerTouchInterceptor(mSingleHeaderHolder.getLabelView());

                addPagerTouchInterceptor(mGifViews[position]);
                root.addBannerView(mGifViews[position],
                        2048);
                return root;
            }
            case TAB_CATEGORY: {
                AbsoluteBannerLayout root = new AbsoluteBannerLayout(
                        getActivity());
                // generateDivider is overridden with an empty body, so this list skips
                // MarketListView's divider step.
                mCateListView = new MarketListView(getActivity()) {
                    @Override
                    public void generateDivider() {
                    }
                };
                // Built over the category and label lists that the TAB_CATEGORY load filled; the
                // null second argument and the trailing 2 are passed as they stand.
                mCategoryAdapter = new CategoryInfoAdapter(getActivity(),
                        mCategoryInfos, null, mCateListView,
                        mCategoryLableInfos, 2);
                mCategoryAdapter.setOnScrollFlingAndIdleListener(root);
                // The category header has no top banner and overrides only the multi-label node;
                // its display flag 4096 matches getPopDisplay.
                mCategoryHeader = new CommonHeaderHolder(getActivity(),
                        mCateListView, mCategoryLabelInfo, null,
                        4096, mCategoryAdapter, this) {
                    @Override
                    public int getMultiLableNode() {
                        return 4325378;
                    }
                };
                mCategoryAdapter.setListHeader(mCategoryHeader);
                mCateListView.addHeaderView(mCategoryHeader.getRootView(),
                        null, true);
                mCateListView.setBottomOverlay(getNaviBar());
                mCateListView.setAdapter(mCategoryAdapter);
                root.addContentView(mCateListView);

                mGifViews[position] = new GifImageView(getActivity());
                addPagerTouchInterceptor(mCategoryHeader.getLabelView());
                addPagerTouchInterceptor(mGifViews[position]);
                root.addBannerView(mGifViews[position],
                        4096);
                return root;
            }

        }

        // Reached only for a static tab id outside the four constants.
        return mGridGameCategory;
    }

    /**
     * Reports whether a page already has data: dynamic types with their own lists check those
     * lists and other dynamic types defer to the superclass, while static tabs check their list
     * for size greater than 0.
     */
    @Override
    public boolean hasContent(int position) {
        final TabInfo tabInfo = mTabInfoList.get(position);
        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            final TabInfo.DynamicTabInfo info = (TabInfo.DynamicTabInfo) tabInfo;
            if (info.getLaunchBaseInfo() == null) {
                return false;
            }

            switch (info.getLaunchBaseInfo().getFlag()) {

                case 1376256:
                    return mCommentGroupInfos != null
                            && mCommentGroupInfos.size() > 0;
                case 4718592:
                    return mNewServerGroupData != null
                            && mNewServerGroupData.size() > 0;
                case 1703936:
                    return prominentGroupInfo != null
                            && prominentGroupInfo.size() > 0;
                case 55640064:
                    return mSsbActAppInfos != null && mSsbActAppInfos.size() > 0;
                default:
                    return super.hasContent(position);
            }
        }

        switch (tabInfo.getTabId()) {

            case TAB_TREND:
                return mDataTrend != null && mDataTrend.size() > 0;

            case TAB_ONLINE:
                return mDataOnline != null && mDataOnline.size() > 0;

            case TAB_SINGLE:
                return mDataSingle != null && mDataSingle.size() > 0;

            case TAB_CATEGORY:
                return mCategoryInfos != null && mCategoryInfos.size() > 0;
        }
        // The superclass is called with the tab id, for static ids outside the four constants.
        return super.hasContent(tabInfo.getTabId());
    }

    /**
     * Does nothing until the trend header exists. The label holder gets data and is set up only
     * when a label card was loaded, the single banner is set even when mTopTrendBanner is null,
     * and the trend adapter is then redrawn through the activity.
     */
    private void refreshListRecommendView() {
        if (mFeatureHeaderHolder == null)
            return;
        boolean isTopBanner = mBannerFourLabelInfo != null;
        if (isTopBanner) {
            if (mFeatureHeaderHolder.getLadel() != null) {
                mFeatureHeaderHolder.getLadel().setData(mBannerFourLabelInfo);
                mFeatureHeaderHolder.getLadel().setupHolder();
            }
        }

        if (mFeatureHeaderHolder.getSingleBanner() != null)
            mFeatureHeaderHolder.setSingleBannerData(mTopTrendBanner);

        mFeatureHeaderHolder.refreshAdsView();
        mFeatureHeaderHolder.refreshLabelView();

        getActivity().refreshAdapterViewSafe(mTrendAdapter);

    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    /**
     * Resets the activity's menu item when hosted by MainActivity, then flushes any pending banner
     * change for this page.
     */
    @Override
    public void onPageRefresh(int position) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).changeMenuItem(false);
        }

        handleRefreshBanner(position);
    }

    /**
     * Runs the same banner check after the superclass has handled docking.
     */
    @Override
    public void onPageDocked(int position, boolean scrollIdle) {
        super.onPageDocked(position, scrollIdle);
        handleRefreshBanner(position);
    }

    /**
     * Positions at or past the end of mTabInfoList and dynamic tabs are ignored; only the online
     * and single-player adapters have banner-change flags to flush.
     */
    private void handleRefreshBanner(int position) {
        if (position >= mTabInfoList.size()) {
            return;
        }
        final TabInfo tabInfo = mTabInfoList.get(position);
        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            // 动态tab
            return;
        }

        switch (tabInfo.getTabId()) {

            case TAB_TREND:
                break;

            case TAB_CATEGORY:
                break;

            case TAB_ONLINE:
                refreshBanner(mOnlineAdapter);
                break;

            case TAB_SINGLE:
                refreshBanner(mSingleAdapter);
                break;

        }
    }

    /**
     * The change flag is cleared before the redraw, so repeated docking or refreshing redraws once
     * per banner change; a null adapter means that tab's view was never built.
     */
    private void refreshBanner(AppInfoListAdapter adapter) {
        if (adapter == null)
            return;

        if (adapter.getBannerDataChange()) {
            adapter.setBannerDataChange(false);
            getActivity().refreshAdapterViewSafe(adapter);
        }
    }

    /**
     * Notifies whichever static list adapters exist, then lets the dynamic manager resume its
     * assist page.
     */
    @Override
    public void refreshListInner() {
        if (mTrendAdapter != null)
            mTrendAdapter.notifyDataSetChanged();

        if (mOnlineAdapter != null)
            mOnlineAdapter.notifyDataSetChanged();

        if (mSingleAdapter != null)
            mSingleAdapter.notifyDataSetChanged();

        DynamicTabMainPageManager.getInstance(mActivity).onAssistPageResume(
                this);
    }

    /**
     * More than five tabs makes the bar scrollable, otherwise the superclass decides; for example
     * 6 tabs gives true and 4 tabs defers.
     */
    @Override
    protected boolean isScrollableTab() {
        return mTabInfoList != null && mTabInfoList.size() > 5 ? true : super
                .isScrollableTab();
    }

    /**
     * Stops app-state observation on every adapter that exists, destroys and nulls each header
     * holder and unregisters the gift observer added in the constructor; with the holders null,
     * runnables already posted by cache listeners skip their refresh.
     */
    @Override
    public void onActivityDestroy() {

        if (mTrendAdapter != null) {
            mTrendAdapter.stopObserveAppState();
        }

        if (mOnlineAdapter != null) {
            mOnlineAdapter.stopObserveAppState();
        }

        if (mSingleAdapter != null) {
            mSingleAdapter.stopObserveAppState();
        }

        if (mSsbActAppAdapter != null)
            mSsbActAppAdapter.stopObserveAppState();
        if (mCommentAdapter != null)
            mCommentAdapter.stopObserveAppState();

        if (mFeatureHeaderHolder != null) {
            mFeatureHeaderHolder.onActivityDestroy();
            mFeatureHeaderHolder = null;
        }

        if (mOnlineHeaderHolder != null) {
            mOnlineHeaderHolder.onActivityDestroy();
            mOnlineHeaderHolder = null;
        }

        if (mSingleHeaderHolder != null) {
            mSingleHeaderHolder.onActivityDestroy();
            mSingleHeaderHolder = null;
        }

        if (mCategoryHeader != null) {
            mCategoryHeader.onActivityDestroy();
            mCategoryHeader = null;
        }
        GiftManager.getInstance(getContext()).unregisterDataChangeObserver(
                this);
    }

    /**
     * Any key release first dismisses the activity's own dialogs, then the superclass handles the
     * key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        getActivity().dismissAllSelfDialogSafe();
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Out-of-range positions give 0. A dynamic tab's node is the position plus one shifted into
     * the high 32 bits, plus a fixed base, plus the tab id: position 0 with tab id 7 gives
     * 4294967296 + 6597069766656 + 7 = 6601364733959. Static tabs return fixed ids and an unknown
     * id gives 0.
     */
    @Override
    public long getOpNode(int position) {
        if (position >= mTabInfoList.size()) {
            return 0;
        }
        final TabInfo tabInfo = mTabInfoList.get(position);
        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            return ((position + 1L) << 32) + 6597069766656L
                    + tabInfo.getTabId();
        }

        switch (tabInfo.getTabId()) {

            case TAB_TREND:
                return 4194310L;

            case TAB_ONLINE:
                return 4194311L;

            case TAB_SINGLE:
                return 4194312L;

            case TAB_CATEGORY:
                return 4194313L;
        }
        return 0;
    }

    /**
     * Dynamic tabs ask DynamicTabMainPageManager; static tabs return fixed ids, and the click ids
     * their adapters return lie just above them, for example OnlineAdapter's item click 4980737 is
     * the online value here plus 1.
     */
    @Override
    public long getUiNode(int position) {
        if (position >= mTabInfoList.size()) {
            return 0;
        }
        final TabInfo tabInfo = mTabInfoList.get(position);

        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            return DynamicTabMainPageManager.getInstance(getActivity())
                    .getUiNode((TabInfo.DynamicTabInfo) tabInfo);
        }

        switch (tabInfo.getTabId()) {

            case TAB_TREND:
                return 4259840L;

            case TAB_ONLINE:
                return 4980736L;

            case TAB_SINGLE:
                return 4915200L;

            case TAB_CATEGORY:
                return 4325376L;

        }
        return 0;
    }

    /**
     * mTabInfoList is built before super.init() runs; getPageCount and getPageTitle would throw on
     * a null list.
     */
    @Override
    protected void init() {
        initTab();
        super.init();
    }

    /**
     * Any gift change, whatever its code, redraws the adapter that getTabAdapter returns.
     */
    @Override
    public void giftDataChanage(int code) {
        getActivity().refreshAdapterViewSafe(getTabAdapter());
    }

    /**
     * Tapping the tab that is already selected scrolls its content to the top: web dynamic tabs
     * scroll the current web view to 0,0 and list tabs select item 0. Each view field is
     * null-checked because it exists only after createLoadedView built that page, and flags not
     * listed do nothing.
     */
    @Override
    public void currentTabClicked(int position) {
        final TabInfo tabInfo = mTabInfoList.get(position);
        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            final TabInfo.DynamicTabInfo info = (TabInfo.DynamicTabInfo) tabInfo;
            if (info.getLaunchBaseInfo() == null) {
                return;
            }

            switch (info.getLaunchBaseInfo().getFlag()) {
                // 网页回到顶部
                case 65552:
                case 1507328:
                    CustomWebViewPage webPage = DynamicTabMainPageManager
                            .getInstance(getActivity()).getCurrentWebPage(this);
                    if (webPage != null)
                        webPage.getWebView().scrollTo(0, 0);
                    break;
                case 1703936:
                    if (mGameFastAscendListView != null)
                        mGameFastAscendListView.setSelection(0);
                    break;
                case 4718592:
                    if (mNewServerListView != null)
                        mNewServerListView.setSelection(0);
                    break;
                case 55640064:
                    if (mSsbActListView != null)
                        mSsbActListView.setSelection(0);
                    break;
                case 55705600:
                    if (mPacketAssistListView != null)
                        mPacketAssistListView.setSelection(0);
                    break;
            }
            return;
        }

        switch (tabInfo.getTabId()) {

            case TAB_TREND:
                if (mLstTrend != null)
                    mLstTrend.setSelection(0);
                break;

            case TAB_ONLINE:
                if (mListOnline != null)
                    mListOnline.setSelection(0);
                break;

            case TAB_SINGLE:
                if (mListSingle != null)
                    mListSingle.setSelection(0);
                break;

            case TAB_CATEGORY:
                if (mCateListView != null)
                    mCateListView.setSelection(0);
                break;
        }
    }

    @Override
    public boolean onScrollScreen() {
        return onScrollOneScreen();
    }

    /**
     * Dynamic tabs use their own tab id as the pop tag; static tabs and out-of-range positions
     * defer to the superclass.
     */
    @Override
    public int getPopTagId(int position) {
        if (position >= mTabInfoList.size()) {
            return super.getPopTagId(position);
        }
        final TabInfo tabInfo = mTabInfoList.get(position);
        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            return tabInfo.getTabId();
        }
        return super.getPopTagId(position);
    }

    /**
     * Values match the banner flags passed to addBannerView in createLoadedView: 16777216 for
     * dynamic tabs, 1024 online, 2048 single, 4096 category, and 512 for the trend tab and any
     * other id.
     */
    @Override
    public int getPopDisplay(int position) {
        if (position >= mTabInfoList.size()) {
            return super.getPopDisplay(position);
        }
        final TabInfo tabInfo = mTabInfoList.get(position);
        if (tabInfo instanceof TabInfo.DynamicTabInfo) {
            return 16777216;
        }

        switch (tabInfo.getTabId()) {

            case TAB_ONLINE:
                return 1024;

            case TAB_SINGLE:
                return 2048;

            case TAB_CATEGORY:
                return 4096;

            default:
                return 512;
        }
    }

    @Override
    public long getRootUiNode() {
        return 4194304L;
    }

    @Override
    public void onPrepareTab(int position, TagView view) {
    }

    @Override
    public boolean showPopTabFlag() {
        return true;
    }

    /**
     * Pages the featured list through one of three protocols, chosen by whether the card section
     * is over and whether a batch request has been made, and keeps the loaded count at or above
     * mRequestHotCount past the card end.
     */
    class GameTrendAdapter extends NewFeaturedListAdapter {
        private String mPath;

        /**
         * Set by clickRefresh and consumed by the next getNextPageData, which adds a suffix to the
         * request path for that one request.
         */
        private boolean clickRefreshed;

        /**
         * Starts as the batch flag parsed from mCardData and becomes true after the first old-list
         * batch request, so later pages use HotTopProtocol.
         */
        private boolean isRequestBatch = false;

        public GameTrendAdapter(MarketBaseActivity activity,
                List<NewListAppInfo> data, List<BannerInfo> bannerData,
                ListView listView, String path, PageGroup pageGroup,
                boolean cardEnabled, int newBanenrCnt, int filterCnt,
                boolean isRequestBatch) {
            super(activity, data, bannerData, listView, GamesGroup.this.mFeatureHeaderHolder,
                    pageGroup, cardEnabled, newBanenrCnt, filterCnt,
                    isRequestBatch);
            setMoreEnabled(true);

            this.isRequestBatch = isRequestBatch;
            this.mPath = path;
            // Example: with mRequestHotCount 20 and getPosCardEnd() 6, the loaded count starts at
            // 26; nothing changes when the hot count is 0 or the card section is not over.
            if (isRequstFirstP() && isCardOver() && mRequestHotCount > 0) {
                setLoadedCount(mRequestHotCount + getPosCardEnd());
            }
        }

        @Override
        protected int getLastMoreProtocolType() {
            // The more-protocol types count from 0 in the order getMoreData first ran them: with no cards
            // (isRequstFirstP) only HotTopProtocol pages, type 0; else banners 0, batch 1, HotTopProtocol 2.
            return isRequstFirstP() ? 0 : 2;
        }

        @Override
        public List<NewListAppInfo> getData() {
            return super.getData();
        }

        /**
         * After the superclass appends a page, the loaded count is raised to hot count plus card
         * end whenever it falls short: card end 6, hot count 20 and loaded 15 give 15 - 6 = 9 <
         * 20, so it becomes 26, while a loaded count of 30 is left alone.
         */
        @Override
        protected void handleLoadMore(List<? extends NewListAppInfo> data) {
            super.handleLoadMore(data);
            if (isRequestBatch && isCardOver() && mRequestHotCount > 0
                    && getLoadedCount() - getPosCardEnd() < mRequestHotCount) {
                setLoadedCount(mRequestHotCount + getPosCardEnd());
            }
        }

        /**
         * Before the card section ends the next page comes from HotAppBannersProtocol; after it,
         * HotTopProtocol once batch mode is on, otherwise a single HotTopBatchProtocol old-list
         * request that also turns batch mode on. A pending click refresh adds a path suffix to
         * that request only.
         */
        @Override
        protected JSONProtocol getNextPageData(List<NewListAppInfo> newInfo,
                List<BannerInfo> newBanner, int offset, int count) {

            if (isCardOver()) {
                if (isRequestBatch) {
                    HotTopProtocol mHotTopProtocol = new HotTopProtocol(
                            getActivity());
                    if (this.clickRefreshed) {
                        mHotTopProtocol.setPath(mPath + ",4259845");
                        this.clickRefreshed = false;
                    } else {
                        mHotTopProtocol.setPath(mPath);
                    }
                    return mHotTopProtocol.setInput(offset,
                            count, HOT_TOP_GAME, this).setOutput(newInfo,
                            newBanner);
                } else {
                    HotTopBatchProtocol mRequestBatchProtocol = new HotTopBatchProtocol(
                            getActivity());
                    mRequestBatchProtocol
                            .setOnRecommedCacheRefreshListener(new GameThrendCacheListener());

                    String realPath = mPath;
                    if (this.clickRefreshed) {
                        // The batch request uses a different path suffix from the other two
                        // protocols.
                        realPath = mPath + ",3211269";
                        this.clickRefreshed = false;
                    }
                    // Set here, so every later page after the cards goes to HotTopProtocol.
                    isRequestBatch = true;
                    return mRequestBatchProtocol.requetOldListData(newInfo,
                            newBanner, HOT_TOP_GAME, realPath,
                            mRequestHotCount, this, offset);
                }
            } else {
                HotAppBannersProtocol mNewTopProtocol = new HotAppBannersProtocol(
                        getActivity());
                if (this.clickRefreshed) {
                    mNewTopProtocol.setPath(mPath + ",4259845");
                    this.clickRefreshed = false;
                } else {
                    mNewTopProtocol.setPath(mPath);
                }

                return mNewTopProtocol
                        .setInput(offset, count, HOT_TOP_GAME, this)
                        .setOutput(newInfo, newBanner);
            }
        }

        /**
         * The flag is set before delegating, so a page request made during the superclass refresh
         * already sees it.
         */
        @Override
        protected void clickRefresh() {
            this.clickRefreshed = true;
            super.clickRefresh();
        }

        /**
         * Banner positions 0 to 4 map to consecutive fixed ids, and other positions use the
         * superclass value; getBannerSelfClickNode repeats the position-0 id.
         */
        @Override
        public int getBannerClickNode(int themeFlag, int position) {
            switch (position) {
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
            }
            return super.getBannerClickNode(themeFlag, position);
        }

        @Override
        public int getBannerSelfClickNode() {
            return 4259846;
        }

        @Override
        public int getBannerFourIconClickNode(int position) {
            return 4259851;
        }

        @Override
        public int getLableClickNode() {
            return 4259852;
        }

        @Override
        protected int getOnItemClickNode() {
            return 4259841;
        }

        /**
         * Only operator ids 0, 5 and 8 have nodes; any other id gives 0.
         */
        @Override
        protected int getOperatorClickNode(int id) {
            switch (id) {
                case 0:
                    return 4259842;
                case 5:
                    return 4259843;
                case 8:
                    return 4259844;
            }
            return 0;
        }
    }

    /**
     * Adapter for the online list; its first page comes from loadPage through mOnlineProtocol and
     * each later page from a new GameOnlineListProtocol.
     */
    class OnlineAdapter extends AppInfoListAdapter {
        private String mPath;

        private boolean clickRefreshed;

        public OnlineAdapter(MarketBaseActivity activity,
                List<? extends AppInfo> appData, List<BannerInfo> bannerData,
                ListView listView, PageGroup pageGroup, String path) {
            super(activity, appData, bannerData, listView, pageGroup,
                    GamesGroup.this.mOnlineProtocol);
            this.mPath = path;

            setToEndEnabled(true);
        }

        @Override
        protected void clickRefresh() {
            this.clickRefreshed = true;
            super.clickRefresh();
        }

        @Override
        public int getBannerClickNode(int themeFlag, int position) {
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
            }
            return super.getBannerClickNode(themeFlag, position);
        }

        @Override
        public int getBannerSelfClickNode() {
            return 4980742;
        }

        @Override
        public int getBannerFourIconClickNode(int position) {
            return 4980747;
        }

        @Override
        public int getLableClickNode() {
            return 4980748;
        }

        /**
         * A new protocol for every page, with the click-refresh suffix applied to one request and
         * then cleared; the result of setOutput is cast back to AppListProtocol for the
         * superclass.
         */
        @Override
        protected AppListProtocol getNextPageData(List<AppInfo> data,
                List<BannerInfo> bannerData, int offset, int count) {
            final GameOnlineListProtocol proto = new GameOnlineListProtocol(
                    getActivity());
            if (this.clickRefreshed) {
                proto.setPath(mPath + ",4980741");
                this.clickRefreshed = false;
            } else {
                proto.setPath(mPath);
            }
            return (AppListProtocol) proto.setInput(offset, count, "").setOutput(data,
                    bannerData);
        }

        @Override
        protected int getOnItemClickNode() {
            return 4980737;
        }

        @Override
        protected int getOperatorClickNode(int id) {
            switch (id) {
                case 0:
                    return 4980738;
                case 5:
                    return 4980739;
                case 8:
                    return 4980740;
            }
            return 0;
        }

        /**
         * Builds the size text from the app's size, id, package name and version code through
         * AppManager.
         */
        @Override
        protected CharSequence getCenterInfoText(int position, AppInfo appInfo) {
            return AppManager.getDownloadSizeText(getActivity(),
                    appInfo.getAppSize(), appInfo.getAid(),
                    appInfo.getPackageName(), appInfo.getAppVersionCode());
        }

        /**
         * The download count followed by the themed downloadnums string, for example 1200 followed
         * by that suffix.
         */
        @Override
        protected CharSequence getCenterRightInfoText(int position,
                AppInfo appInfo) {
            return appInfo.getDownloadNumber()
                    + getActivity().getThemeString(R.string.downloadnums);
        }
    }

    /**
     * Mirrors OnlineAdapter for the single-player list, using mSingleProtocol for the first page,
     * GameSingleListProtocol for later pages and its own node ids.
     */
    class SingleAdapter extends AppInfoListAdapter {
        private boolean clickRefreshed;

        private String mPath;

        public SingleAdapter(MarketBaseActivity activity,
                List<? extends AppInfo> appData, List<BannerInfo> bannerData,
                ListView listView, PageGroup pageGroup, String path) {
            super(activity, appData, bannerData, listView, pageGroup,
                    GamesGroup.this.mSingleProtocol);
            this.mPath = path;

            setToEndEnabled(true);
        }

        @Override
        protected void clickRefresh() {
            this.clickRefreshed = true;
            super.clickRefresh();
        }

        @Override
        protected CharSequence getCenterInfoText(int position, AppInfo appInfo) {
            return AppManager.getDownloadSizeText(getActivity(),
                    appInfo.getAppSize(), appInfo.getAid(),
                    appInfo.getPackageName(), appInfo.getAppVersionCode());
        }

        @Override
        protected CharSequence getCenterRightInfoText(int position,
                AppInfo appInfo) {
            return appInfo.getDownloadNumber()
                    + getActivity().getThemeString(R.string.downloadnums);
        }

        /**
         * Same per-page protocol and one-shot suffix handling as OnlineAdapter, with this tab's
         * suffix.
         */
        @Override
        protected AppListProtocol getNextPageData(List<AppInfo> data,
                List<BannerInfo> bannerData, int offset, int count) {
            final GameSingleListProtocol proto = new GameSingleListProtocol(
                    getActivity());
            if (this.clickRefreshed) {
                proto.setPath(mPath + ",4915211");
                this.clickRefreshed = false;
            } else {
                proto.setPath(mPath);
            }
            return (AppListProtocol) proto.setInput(offset, count, "").setOutput(data,
                    bannerData);
        }

        @Override
        public int getBannerClickNode(int themeFlag, int position) {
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
            }
            return super.getBannerClickNode(themeFlag, position);
        }

        @Override
        public int getBannerSelfClickNode() {
            return 4915212;
        }

        @Override
        public int getBannerFourIconClickNode(int position) {
            return 4915217;
        }

        @Override
        public int getLableClickNode() {
            return 4915218;
        }

        @Override
        protected int getOnItemClickNode() {
            return 4915207;
        }

        @Override
        protected int getOperatorClickNode(int id) {
            switch (id) {
                case 0:
                    return 4915208;
                case 5:
                    return 4915209;
                case 8:
                    return 4915210;
            }
            return 0;
        }
    }

    /**
     * Receives cached online data as varargs: index 0 apps, 1 banners, 2 an optional label list.
     * With at least two entries it replaces the adapter's data and banners and posts a header
     * refresh; with one entry only the app list is replaced; a null array, a missing adapter or no
     * activity are ignored.
     */
    class GameOnlineCacheListener implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheRefreshed(final int retCode,
                Object... retCachedAppList) {
            final MarketBaseActivity activity = getActivity();

            if (retCachedAppList != null && mOnlineAdapter != null
                    && activity != null) {

                // 处理过期数据
                if (retCachedAppList.length >= 2) {
                    // 更新banner数据
                    List<BannerInfo> banner = (List<BannerInfo>) retCachedAppList[1];
                    mTopOnlineBanner = TopBannerUtils.getTopBanner(banner);
                    mOnlineAdapter.setData((List<AppInfo>) retCachedAppList[0],
                            banner, mOnlineProtocol);

                    // The label changes only when index 2 is a list: an empty list sets it to
                    // null, while a missing index keeps the previous label.
                    if (retCachedAppList.length >= 3 && retCachedAppList[2] instanceof List<?>) {
                        List<BannerMultipleLabelInfo> infos = (List<BannerMultipleLabelInfo>) retCachedAppList[2];
                        mOnlineLabelInfo = infos.size() > 0 ? infos.get(0)
                                : null;

                    }
                    // The runnable reads the fields when it runs, so it shows the latest banner
                    // and label even if another refresh arrived in between, and it skips the
                    // refresh once onActivityDestroy has nulled the holder.
                    activity.post(new Runnable() {
                        public void run() {
                            if (mOnlineHeaderHolder != null)
                                // 刷新会很耗时,需在主线程处理
                                mOnlineHeaderHolder.refreshBanner(mOnlineLabelInfo,
                                        mTopOnlineBanner);
                        }
                    });
                } else if (retCachedAppList.length >= 1) {
                    mOnlineAdapter
                            .setData((List<AppInfo>) retCachedAppList[0]);
                }

            }
        }

        @Override
        public void onCacheExpired() {
        }

    }

    /**
     * Same layout and flow as the online listener, except the label is cleared before the refresh,
     * so a cache without a non-empty label list removes the header label.
     */
    class GameSingleCacheListener implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheRefreshed(int retCode, Object... retCachedAppList) {
            MarketBaseActivity activity = getActivity();
            if (retCachedAppList != null && mSingleAdapter != null
                    && activity != null) {

                // 处理过期数据
                if (retCachedAppList.length >= 2) {
                    // 更新banner数据
                    List<BannerInfo> banner = (List<BannerInfo>) retCachedAppList[1];
                    mTopSingleBanner = TopBannerUtils.getTopBanner(banner);

                    mSingleLabelInfo = null;
                    mSingleAdapter.setData((List<AppInfo>) retCachedAppList[0],
                            banner, mSingleProtocol);

                    if (retCachedAppList.length >= 3 && retCachedAppList[2] instanceof List<?>) {
                        List<BannerMultipleLabelInfo> infos = (List<BannerMultipleLabelInfo>) retCachedAppList[2];
                        if (infos.size() > 0) {
                            mSingleLabelInfo = infos.get(0);
                        }
                    }
                    activity.post(new Runnable() {
                        public void run() {
                            if (mSingleHeaderHolder != null)
                                // 刷新会很耗时,需在主线程处理
                                mSingleHeaderHolder.refreshBanner(mSingleLabelInfo,
                                        mTopSingleBanner);
                        }
                    });
                } else if (retCachedAppList.length >= 1) {
                    mSingleAdapter
                            .setData((List<AppInfo>) retCachedAppList[0]);
                }

            }
        }

        @Override
        public void onCacheExpired() {
        }

    }

    /**
     * Applies refreshed category data only for return code 200. Indexes 1 (labels) and 0
     * (categories) are read without a length check, so the array needs at least two entries; the
     * header label is reset, taken from index 2 when that is a non-empty list, and the header
     * refresh is posted with no top banner.
     */
    class GameCacheListener implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheRefreshed(int retCode, Object... retCachedAppList) {
            final MarketBaseActivity activity = getActivity();
            if (retCachedAppList != null && activity != null
                    && retCode == 200
                    && mCategoryAdapter != null) {

                mCategoryAdapter
                        .setLables((List<BannerMultipleLabelInfo>) retCachedAppList[1]);
                mCategoryAdapter
                        .setData((List<CategoryInfo>) retCachedAppList[0]);

                mCategoryLabelInfo = null;
                if (retCachedAppList.length >= 3 && retCachedAppList[2] instanceof List<?>) {
                    List<BannerMultipleLabelInfo> labelInfos = (List<BannerMultipleLabelInfo>) retCachedAppList[2];
                    if (labelInfos.size() > 0) {
                        mCategoryLabelInfo = labelInfos.get(0);
                    }
                }

                activity.post(new Runnable() {

                    public void run() {
                        if (mCategoryHeader != null)
                            mCategoryHeader.refreshBanner(mCategoryLabelInfo,
                                    null);
                    }
                });
            }

        }

        @Override
        public void onCacheExpired() {
        }

    }

    /**
     * Merges cached featured data into GameTrendAdapter. The array length picks the path: five or
     * more entries also carry ads and labels and are merged on the main thread, three or four
     * carry banners, and one or two carry only apps; each completed merge unblocks load-more.
     */
    class GameThrendCacheListener implements JSONProtocol.OnCacheRefreshListener {

        /**
         * Blocks load-more until a later onCacheRefreshed merges data and unblocks it; does
         * nothing before the trend adapter exists.
         */
        @Override
        public void onCacheExpired() {
            if (mTrendAdapter != null)
                mTrendAdapter.blockLoadMore();
        }

        @Override
        public void onCacheRefreshed(final int retCode,
                final Object... retCachedAppList) {
            if (retCachedAppList != null && mTrendAdapter != null
                    && getActivity() != null) {

                // Layout for five or more entries: 0 apps, 1 banners, 2 ads, 3 labels, 4 the
                // protocol that produced the data.
                if (retCachedAppList.length >= 5) {

                    List<BannerMultipleLabelInfo> infos = (List<BannerMultipleLabelInfo>) retCachedAppList[3];
                    if (infos != null) {
                        mBannerFourLabelInfo = infos.size() > 0 ? infos.get(0)
                                : null;
                    }

                    getActivity().post(new Runnable() {
                        @Override
                        public void run() {

                            // mDataAds is cleared and refilled in place because the header holder
                            // holds the same list; checkAdsAttached is then called with the trend
                            // list and the refreshed ads.
                            if (mFeatureHeaderHolder != null
                                    && mTrendAdapter != null) {
                                // 更新banner数据
                                mDataAds.clear();
                                if (retCachedAppList[2] instanceof List) {
                                    mDataAds.addAll((List<AdsImageInfo>) retCachedAppList[2]);
                                }
                                mFeatureHeaderHolder
                                        .setBannerFourLabelInfo(mBannerFourLabelInfo);
                                mFeatureHeaderHolder.checkAdsAttached(mLstTrend,
                                        mDataAds);
                            }
                            List<BannerInfo> banner = (List<BannerInfo>) retCachedAppList[1];
                            mTopTrendBanner = TopBannerUtils
                                    .getTopBanner(banner);

                            if (mTrendAdapter != null) {
                                List<NewListAppInfo> infos = null;
                                // Data from HotAppBannersProtocol replaces the card section: its
                                // size becomes the card end, the filter count resets to 0 and the
                                // new-banner count becomes the banner count. If both are zero the
                                // runnable returns early, skipping setData, unblockLoadMore and
                                // the single-banner update.
                                if (retCachedAppList[4] instanceof HotAppBannersProtocol) {
                                    infos = (List<NewListAppInfo>) retCachedAppList[0];

                                    mTrendAdapter.setPosCardEnd(infos.size());
                                    mTrendAdapter.setFilterCnt(0);
                                    mTrendAdapter.setNewBanenrCnt(banner != null ? banner.size() : 0);
                                    LogUtils.e("分支一11111111111111111");
                                    if (infos.size() <= 0
                                            && mTrendAdapter.getNewBanenrCnt() <= 0) {
                                        return;
                                    }

                                } else {
                                    // Otherwise the cache follows the card section: with no card
                                    // end (-1 or 0) it replaces everything, else the first
                                    // getPosCardEnd() current items are kept and the cache is
                                    // appended. For example card end 6, 30 current items and 20
                                    // cached give 6 + 20 = 26 items; with only 4 current items all
                                    // 4 are kept, giving 24.
                                    if (mTrendAdapter.getPosCardEnd() == -1
                                            || mTrendAdapter.getPosCardEnd() == 0) {
                                        infos = (List<NewListAppInfo>) retCachedAppList[0];
                                        LogUtils.e("分支一22222222222222=="
                                                + infos.size());

                                    } else {
                                        List<NewListAppInfo> firstInfo = mTrendAdapter
                                                .getData();
                                        if (firstInfo.size() > mTrendAdapter
                                                .getPosCardEnd()) {
                                            infos = new ArrayList<NewListAppInfo>(
                                                    firstInfo.subList(
                                                            0,
                                                            mTrendAdapter
                                                                    .getPosCardEnd()));
                                        } else {
                                            infos = new ArrayList<NewListAppInfo>(
                                                    firstInfo);
                                        }
                                        infos.addAll((List<NewListAppInfo>) retCachedAppList[0]);
                                    }
                                    // The old filter count resets for either non-card merge.
                                    mTrendAdapter.setFilterOldCnt(0);
                                }
                                mTrendAdapter.setData(infos, banner);
                                mTrendAdapter.unblockLoadMore();
                            }

                            if (mFeatureHeaderHolder != null)
                                // 刷新会很耗时,需在主线程处理
                                mFeatureHeaderHolder
                                        .setSingleBannerData(mTopTrendBanner);
                        }
                    });
                } else if (retCachedAppList.length >= 3) {
                    // The banner refresh is posted, but the list merge below runs on the calling
                    // thread.
                    List<BannerInfo> banner = (List<BannerInfo>) retCachedAppList[1];
                    mTopTrendBanner = TopBannerUtils.getTopBanner(banner);
                    getActivity().post(new Runnable() {

                        @Override
                        public void run() {
                            if (mFeatureHeaderHolder != null)
                                // 刷新会很耗时,需在主线程处理
                                mFeatureHeaderHolder
                                        .setSingleBannerData(mTopTrendBanner);
                        }
                    });
                    List<NewListAppInfo> firstInfo = null;
                    List<NewListAppInfo> infos = null;
                    // Index 4 is read only when present. With three or four entries the else
                    // branch below is taken.
                    if (retCachedAppList.length > 4
                            && retCachedAppList[4] instanceof HotAppBannersProtocol) {
                        infos = (List<NewListAppInfo>) retCachedAppList[0];
                        // banner更新

                        mTrendAdapter.setPosCardEnd(infos.size());
                        mTrendAdapter.setFilterCnt(0);
                        mTrendAdapter.setNewBanenrCnt(banner.size());
                        LogUtils.e("分支二11111111111111111");
                        if (infos.size() <= 0
                                && mTrendAdapter.getNewBanenrCnt() <= 0) {
                            return;
                        }
                    } else {
                        // Same card-end merge as in the five-entry path.
                        if (mTrendAdapter.getPosCardEnd() == -1
                                || mTrendAdapter.getPosCardEnd() == 0) {
                            infos = (List<NewListAppInfo>) retCachedAppList[0];
                            LogUtils.e("分支二22222222222222==" + infos.size());

                        } else {
                            firstInfo = mTrendAdapter.getData();
                            if (firstInfo.size() > mTrendAdapter
                                    .getPosCardEnd()) {
                                infos = new ArrayList<NewListAppInfo>(
                                        firstInfo.subList(
                                                0,
                                                mTrendAdapter
                                                        .getPosCardEnd()));
                            } else {
                                infos = new ArrayList<NewListAppInfo>(
                                        firstInfo);
                            }
                            infos.addAll((List<NewListAppInfo>) retCachedAppList[0]);
                        }
                        mTrendAdapter.setFilterOldCnt(0);
                    }
                    mTrendAdapter.setData(infos, banner);
                    mTrendAdapter.unblockLoadMore();

                } else if (retCachedAppList.length >= 1) {
                    // Apps only: the merge keeps the card section in the same way, and setData is
                    // called without banners.
                    LogUtils.e(((List<NewListAppInfo>) retCachedAppList[0])
                            .size() + "++++++++++++");
                    LogUtils.e("++++++++++++++++=========3");
                    List<NewListAppInfo> infos = null;
                    if (mTrendAdapter.getPosCardEnd() == -1
                            || mTrendAdapter.getPosCardEnd() == 0) {
                        infos = (List<NewListAppInfo>) retCachedAppList[0];
                        LogUtils.e("分支三11111111111111111");
                    } else {
                        List<NewListAppInfo> firstInfo = mTrendAdapter
                                .getData();
                        if (firstInfo.size() > mTrendAdapter.getPosCardEnd()) {
                            infos = new ArrayList<NewListAppInfo>(
                                    firstInfo.subList(0,
                                            mTrendAdapter.getPosCardEnd()));
                        } else {
                            infos = new ArrayList<NewListAppInfo>(firstInfo);
                        }
                        infos.addAll((List<NewListAppInfo>) retCachedAppList[0]);
                    }
                    mTrendAdapter.setFilterOldCnt(0);
                    mTrendAdapter.setData(infos);
                    mTrendAdapter.unblockLoadMore();
                }
            }
        }

    }
}
