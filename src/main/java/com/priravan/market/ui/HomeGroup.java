/*
 * Builds and feeds the home screen page group, which has one featured tab shown in one of three
 * layouts picked by a stored flag: a paged list inside a pull-to-refresh wrapper, a single list,
 * or a two-column grid. On the first loadPage, loadRecommendData runs a protocol request that
 * fills shared lists and counters in place. Cache listeners registered on those protocols later
 * copy newer data and post it to the UI thread, where the same list objects are cleared, refilled
 * and handed to the adapters. createLoadedView builds the view once through createRecommendView
 * and returns the widget that matches the flag. A pull refresh loads on a background executor,
 * posts the result to the page adapter and fades a message bar in and out, while onActivityDestroy
 * stops adapter observers and releases the header holders.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.FeedbackManager;
import com.priravan.market.csj.CSJInteractionHolder;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.LabelItemInfo;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.model.PullRefreshInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.FeatureRecommendAppListProtocol;
import com.priravan.market.net.protocol.HomeFeaturePageListProtocol;
import com.priravan.market.net.protocol.HomePullRefreshProtocol;
import com.priravan.market.net.protocol.HomeRecommendAppListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.FeaturedAdapter;
import com.priravan.market.ui.adapter.FeaturedListAdapter;
import com.priravan.market.ui.adapter.HomeFeaturedAppListAdapter;
import com.priravan.market.ui.holder.FeatureHeaderHolder;
import com.priravan.market.ui.holder.FeatureHeaderNewHolder;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ObservableGridView;
import com.priravan.market.ui.widget.ObservableListView;
import com.priravan.market.ui.widget.PullToRefreshViewWrapper;
import com.priravan.market.ui.zhiyoo.RecommendGroup;
import com.priravan.market.util.TopBannerUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements OnRefreshListener because the paged layout registers this group as the listener of
 * its PullToRefreshViewWrapper, so onRefresh below runs when the user pulls that list down.
 */
public class HomeGroup extends MainGroup implements PullToRefreshViewWrapper.OnRefreshListener {
    /**
     * Only the starting capacity of mDataFeatured; the list still grows past 40 entries when a
     * request or cache returns more.
     */
    private static final int HOME_LIST_INIT_COUNT = 40;
    /**
     * Indexed by tab position; it has one entry, which matches TAB_FEATURED being 0 and
     * getPageCount returning 1, so any position other than 0 is out of range here.
     */
    private static final int[] TAB_NAMES = { R.string.tab_featured };
    public static final boolean RECOMMEND_AUTOPLAY = true;
    public static final int DEFAULT_RECOMMEND_ITEM_COUNT = 3;
    public static final String SOARING_TOP_CATEGORY_ID = "1";
    public static final String SOARING_TOP_APP = "1";
    public static final int TAB_FEATURED = 0;
    
    /**
     * The three values mFeatureListFlg can take; each one selects both the request protocol in
     * loadRecommendData and the widget built in createRecommendView.
     */
    public static final int HOME_FEATURE_PAGE_LIST = 0;
    public static final int HOME_FEATURE_SINGLE_LIST = 1;
    public static final int HOME_FEATURE_DOUBLE_LIST = 2;

    private List<TabInfo> mTabInfos;

    /**
     * Shared by reference with the grid and single-list adapters and filled in place by
     * HomeRecommendAppListProtocol, so updates clear and refill this same instance rather than
     * replacing it.
     */
    private List<AppInfo> mDataFeatured = new ArrayList<AppInfo>(HOME_LIST_INIT_COUNT);
    private List<BannerInfo> mFeaturedBannerList = new ArrayList<BannerInfo>();
    
    private FeatureHeaderHolder mFeatureHeaderHolder;
    private FeatureHeaderNewHolder mFeatureHeaderNewHolder;
    /**
     * Reset to null and then set by handleFeaturedBannerData to the first banner of type 10 or 11,
     * which is taken out of its list; header holders read it through the refresh helpers.
     */
    private BannerMultipleLabelInfo mBannerFourLabelInfo = null;
    /**
     * Shared with whichever header holder is built; both cache listeners clear and refill it on
     * the UI thread and then ask the holder to re-attach the ads.
     */
    private List<AdsImageInfo> mDataAds = new ArrayList<AdsImageInfo>(DEFAULT_RECOMMEND_ITEM_COUNT);
    
    public boolean isIconShake = false;
    
    AbsoluteBannerLayout homeBannerLayout;
    
    private MainActivity mMainActivity;
    
    private PullToRefreshViewWrapper mWrapper;
    /**
     * Starts blocked; the object itself goes to HomeRecommendAppListProtocol, and its current
     * value is copied into the single-list adapter on creation and after each banner cache
     * refresh.
     */
    private AtomicBoolean mBlockedLoadMore = new AtomicBoolean(true);
    
    private HomeFeaturedAppListAdapter mFeaturedPageAdapter;
    
    private ObservableListView mListFeatured;
    private FeaturedAdapter mAdapterGridFeatured;
    private HomeFeaturedListAdapter mAdapterListFeatured;
    
    private ObservableGridView mGridFeatured;
    private View mFeaturedHeaderView;
    /**
     * Only a default; the constructor overwrites it from DataPrefBranch, and no other line changes
     * it afterwards.
     */
    private int mFeatureListFlg = HOME_FEATURE_PAGE_LIST;
    
    /**
     * Paged-layout data; the list and both counters go to HomeFeaturePageListProtocol as outputs
     * and to the page adapter constructor, so all three see the same objects.
     */
    private List<FeaturedAppInfo> mFeaturedAppInfo = new ArrayList<FeaturedAppInfo>();
    private AtomicInteger mLoadedCnt = new AtomicInteger(0);
    /**
     * The cache listener hands this same AtomicInteger to the page adapter, so a value set by a
     * later cache refresh is seen by the adapter without a new call.
     */
    private AtomicInteger mNextReqCnt = new AtomicInteger(0);
    
    private List<BannerInfo> mFeaturedFilterBannerList =  new ArrayList<BannerInfo>();
    private List<BannerInfo> mSemBannerList = new ArrayList<BannerInfo>();
    private List<PopBannerInfo> mPopBannerList = new ArrayList<PopBannerInfo>();
    /**
     * Written by the page protocol and by FeaturedPageCacheListener; its current value picks how
     * the new header holder lays out ads.
     */
    private AtomicInteger mAdsStyle = new AtomicInteger(0);
    private TextView mTopUpdateView;
    private AnimatorSet mAnimatorSet;
    /**
     * Set only when a request returns 200, so a failed load leaves it false and the next loadPage
     * tries again.
     */
    private boolean mRecommendDataLoaded = false;
    /**
     * Set at the start of createRecommendView so the view tree is built at most once, however
     * often createLoadedView is called.
     */
    private boolean mRecommendUILoaded = false;
    
    /**
     * Set by loadPullData from the pull response and used as a format string with the update
     * count; null or blank means no message bar is shown.
     */
    private String mTopUpdateMsg;

    /**
     * Created in createLoadedView only when the switch bits allow it and destroyed in
     * onActivityDestroy.
     */
    private CSJInteractionHolder mCsjHolder = null;
    
    /**
     * The layout flag is read once here; every later branch tests the stored field, so a changed
     * preference only takes effect in a new HomeGroup.
     */
    public HomeGroup(MainActivity context, boolean needSwipeBack){
        super(context, needSwipeBack);
        setTabBarVisibility(View.GONE);
        mMainActivity = context;
        
        //新首页的样式控制
        mFeatureListFlg = DataPrefBranch.getInstance(context).getHomeFeatureListFlg();
    }
    
    /**
     * The grid wins when it exists; the paged and single-list layouts both keep their list in
     * mListFeatured. Returns null until createRecommendView has run.
     */
    private AbsListView getFeaturedView(){
        if (mGridFeatured != null){
            return mGridFeatured;
        }
        if (mListFeatured != null){
            return mListFeatured;
        }
        return null;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // position indexes TAB_NAMES, which has one entry, so only position 0 is valid.
        return getActivity().getThemeString(TAB_NAMES[position]);
    }

    @Override
    protected void onLayoutView() {
        // A view can have only one parent in Android, so the pager must be detached from its
        // current parent before addContentView can add it again.
        ViewGroup parent = (ViewGroup)getViewPager().getParent();
        if(null != parent){
            parent.removeView(getViewPager());
        }
        homeBannerLayout = new AbsoluteBannerLayout(getActivity());
        RelativeLayout.LayoutParams params;
        homeBannerLayout.addContentView(getViewPager());
        // Slot 0 of the inherited mGifViews array; onInterceptTouchEvent checks this same view,
        // and registering it as a pager touch interceptor keeps its touches apart from pager
        // swipes.
        mGifViews[0] = new GifImageView(getActivity());
        addPagerTouchInterceptor(mGifViews[0]);
        homeBannerLayout.addBannerView(mGifViews[0], 4);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(homeBannerLayout, params);
        
        // Created hidden; playUpdateAnimation makes it visible only when a pull refresh brings new
        // items and a message.
        mTopUpdateView = createDataUpdateView();
        int mUpdateViewHeight = getActivity().getThemeDimensionPixel(R.dimen.recommend_update_height);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mUpdateViewHeight);
        addView(mTopUpdateView, params);
    }
    
    /**
     * Cache listener for the paged layout. outParams is positional: 0 featured apps, 1 loaded
     * count, 2 next request count, 3 banners, 4 filter banners, 5 ads, 6 ads style, 7 sem banners,
     * 8 pop banners. Each group is applied on the UI thread through activity.post and only when
     * the array is long enough to hold it.
     */
    class FeaturedPageCacheListener implements JSONProtocol.OnCacheRefreshListener{

        @Override
        public void onCacheExpired() {
            // Load-more stays blocked while the cache is stale; the banner branch of
            // onCacheRefreshed unblocks it once fresh data has been applied.
            if (mFeaturedPageAdapter != null){
                mFeaturedPageAdapter.blockLoadMore();
            }
        }

        @Override
        public void onCacheRefreshed(final int code, final Object... outParams) {
            LogUtils.d("[onCacheRefreshed] with RecommendCache");
            if (outParams == null) return;
            MarketBaseActivity activity = getActivity();
            if (activity == null) return;
            if (outParams.length < 1) return;
            // A length of at least 7 guarantees indices 5 and 6; this list is read inside the
            // runnable, when it runs, rather than copied first like the others.
            if (outParams.length >= 7) {
                activity.post(new Runnable(){ @Override public void run(){
                    mDataAds.clear();
                    mDataAds.addAll((List<AdsImageInfo>)outParams[5]);
                    mAdsStyle.set(((AtomicInteger)outParams[6]).get());
                    if (mFeatureHeaderNewHolder != null &&
                        mListFeatured != null){
                        mFeatureHeaderNewHolder.checkAdsAttached(mListFeatured, mDataAds, mAdsStyle.get());
                        LogUtils.e(" udpate mAdsHolder ");
                    }
                }});
            }
            
            // More than 8 means index 8 exists; index 7 is copied now, while the pop banner list
            // at index 8 is read later inside the runnable.
            if(outParams.length > 8) {
                final List<BannerInfo> semBanner = new ArrayList<BannerInfo>((List<BannerInfo>)outParams[7]);
                activity.post(new Runnable(){ @Override public void run(){
                    mSemBannerList.clear();
                    mSemBannerList.addAll(semBanner);
                    final List<PopBannerInfo> popbanner = (List<PopBannerInfo>) outParams[8];
                    if(mFeaturedPageAdapter != null) {
                        mFeaturedPageAdapter.setSemBannerData(mSemBannerList);
                    }
                    // Only the first pop banner is shown; an empty or null list clears the pop
                    // banner on the layout.
                    if(null != popbanner && popbanner.size() > 0) {
                        homeBannerLayout.setSemPopBannerInfo(popbanner.get(0));
                    } else {
                        homeBannerLayout.setSemPopBannerInfo(null);
                    }
                }});
            }
            // Index 0 is read unconditionally because the length check above ensures at least one
            // element; copying before posting keeps the posted data fixed if the source list
            // changes meanwhile.
            final List<FeaturedAppInfo> copy = new ArrayList<FeaturedAppInfo>((List<FeaturedAppInfo>)outParams[0]);
            activity.post(new Runnable(){ @Override public void run(){
                mFeaturedAppInfo.clear();
                // An empty copy leaves mFeaturedAppInfo cleared, and that empty list is still
                // pushed to the adapter.
                if (copy.size() > 0){
                    mFeaturedAppInfo.addAll(copy);
                }
                if (mFeaturedPageAdapter != null){
                    mFeaturedPageAdapter.setData(mFeaturedAppInfo);
                }
            }});
            if (outParams.length > 1 && outParams[1] != null
                    && outParams[1] instanceof AtomicInteger) {
                // The counter is set now, on the calling thread, but read when the runnable runs,
                // so a later refresh landing first would make the adapter see that newer value.
                mLoadedCnt.set(((AtomicInteger) outParams[1]).get());
                activity.post(new Runnable() { @Override public void run() {
                    if (mFeaturedPageAdapter != null) {
                        mFeaturedPageAdapter.setLoadedCount(mLoadedCnt.get());
                    }
                }});
            }
            
            if (outParams.length > 2 && outParams[2] != null
                    && outParams[2] instanceof AtomicInteger) {
                mNextReqCnt.set(((AtomicInteger) outParams[2]).get());
                activity.post(new Runnable() {@Override public void run() {
                    if (mFeaturedPageAdapter != null) {
                        // Passes the AtomicInteger itself rather than its value, so the adapter
                        // keeps tracking later sets.
                        mFeaturedPageAdapter.setNextReqCnt(mNextReqCnt);
                    }
                }});
            }
            
            // recommendCache `s banner data
            if (outParams.length > 4 && outParams[3] != null
                    && outParams[3] instanceof List && outParams[4] != null
                    && outParams[4] instanceof List) {
                final List<BannerInfo> banners = new ArrayList<BannerInfo>(
                        (List<BannerInfo>) outParams[3]);
                final List<BannerInfo> filterBanners = new ArrayList<BannerInfo>((List<BannerInfo>) outParams[4]);
                // handleFeaturedBannerData scans the filter-banner copy, may remove the type 10 or
                // 11 banner from it and updates mBannerFourLabelInfo; the header refresh then
                // shows that label, and unblocking load-more closes the block set in
                // onCacheExpired.
                activity.post(new Runnable() {@Override public void run(){
                    mFeaturedBannerList.clear();
                    mFeaturedBannerList.addAll(banners);
                    handleFeaturedBannerData(filterBanners);
                    if (mFeaturedPageAdapter != null) {
                        mFeaturedPageAdapter.setBannerData(mFeaturedBannerList);
                        refreshPageListRecommendView();
                        mFeaturedPageAdapter.unblockLoadMore();
                    }
                }});
            }
        }
        
    }

    /**
     * Cache listener for the single-list and grid layouts. outParams is positional: 0 apps, 1
     * banners, 2 ads; each part is posted to the UI thread and pushed to whichever adapters exist.
     */
    class RecommendCacheListener implements JSONProtocol.OnCacheRefreshListener {

        @Override
        public void onCacheRefreshed(final int code, final Object... outParams) {
            LogUtils.d("homeBatch [onCacheRefreshed] with RecommendCache");
            if (outParams == null) return;
            MarketBaseActivity activity = getActivity();
            if (activity == null) return;
            if (outParams.length < 1) return;
            // At least 3 elements are needed for the ads at index 2.
            if (outParams.length >= 3) {
                activity.post(new Runnable() { @Override public void run() {
                    mDataAds.clear();
                    mDataAds.addAll((List<AdsImageInfo>) outParams[2]);
                    // This return leaves only the runnable, so the ads list is updated even when
                    // no header holder exists yet.
                    if (mFeatureHeaderHolder == null) return;
                    if (mGridFeatured != null){
                        mFeatureHeaderHolder.checkAdsAttached(mGridFeatured, mDataAds);
                    }
                    if (mListFeatured != null){
                        mFeatureHeaderHolder.checkAdsAttached(mListFeatured, mDataAds);
                    }
                    LogUtils.e("homeBatch udpate mAdsHolder ");
                }});
            }

            // Copied before posting so the UI thread sees a fixed snapshot; an empty copy leaves
            // the featured list cleared.
            final List<AppInfo> copy = new ArrayList<AppInfo>(
                    (List<AppInfo>) outParams[0]);
            activity.post(new Runnable() { @Override public void run() {
                mDataFeatured.clear();
                if (copy.size() > 0) {
                    mDataFeatured.addAll(copy);
                }
                if (mAdapterGridFeatured != null){
                    mAdapterGridFeatured.setData(mDataFeatured);
                }
                if (mAdapterListFeatured != null){
                    mAdapterListFeatured.setData(mDataFeatured);
                }
                LogUtils.e("homeBatch RecommendCache udpate data ");
            }});
            
            // recommendCache `s banner data
            if (outParams.length >= 2 && outParams[1] != null
                    && outParams[1] instanceof List) {
                final List<BannerInfo> banners = new ArrayList<BannerInfo>(
                        (List<BannerInfo>) outParams[1]);
                activity.post(new Runnable() {@Override public void run(){
                    mFeaturedBannerList.clear();
                    mFeaturedBannerList.addAll(banners);
                    // Unlike the paged path, the label banner is removed from mFeaturedBannerList
                    // itself, so the list given to the adapters below no longer contains it.
                    handleFeaturedBannerData(mFeaturedBannerList);
                    if (mAdapterGridFeatured != null) {
                        mAdapterGridFeatured.setBannerData(mFeaturedBannerList);
                        refreshGridRecommendView();
                    }
                    if (mAdapterListFeatured != null) {
                        mAdapterListFeatured.setBannerData(mFeaturedBannerList);
                        // Reapplies the current block state, which the recommend protocol may have
                        // changed, so the adapter's load-more footer matches it.
                        mAdapterListFeatured.setBlockLoadMore(mBlockedLoadMore.get());
                        refreshListRecommendView();
                    }
                }});
            }
        }

        @Override
        public void onCacheExpired() {
        }
    }

    /**
     * Runs the request synchronously and fills the shared lists in place. Returns true on 200,
     * false when JSONProtocol marks the code as a server error, and true for any other code, but
     * mRecommendDataLoaded is set only on 200, so loadPage retries on the next call.
     */
    private boolean loadRecommendData(){
        if(mFeatureListFlg == HOME_FEATURE_SINGLE_LIST || mFeatureListFlg == HOME_FEATURE_DOUBLE_LIST) {
            // The protocol writes its results into these lists, so they are emptied first to drop
            // data from an earlier attempt.
            mDataAds.clear();
            mDataFeatured.clear();
            mFeaturedBannerList.clear();
            RecommendCacheListener cacheListener = new RecommendCacheListener();
            
            HomeRecommendAppListProtocol recommendProtocol = new HomeRecommendAppListProtocol(getActivity(), mFeatureListFlg, mBlockedLoadMore);
            recommendProtocol.setOnRecommedCacheRefreshListener(cacheListener);
            
            // Two-slot output array filled by the protocol; on success it is handed to
            // setRpParams.
            Object[] ret = new Object[2];
            int resCode = recommendProtocol.requestData(mDataAds, mDataFeatured, mFeaturedBannerList, getPath(), ret);
            // When this preference is on, the download manager gets the featured list whatever the
            // result code was.
            if (DataPref.getInstance(getActivity()).isUseHomeCommendForDown()) {
                DownloadManager.getInstance(getActivity()).setNoContentCommends(mDataFeatured);
            }        
            // Runs even after a failed request, so the label info reflects whatever the protocol
            // managed to fill.
            handleFeaturedBannerData(mFeaturedBannerList);
            if (200 == resCode) {
                setRpParams(ret);
                mRecommendDataLoaded = true;
                return true;
            }
            return !JSONProtocol.isServerError(resCode);
        } else {
            // Paged layout: every list and counter is passed to HomeFeaturePageListProtocol as an
            // output, and the page cache listener is registered before the request so later cache
            // data can reach the adapter.
            mDataAds.clear();
            mFeaturedAppInfo.clear();
            mFeaturedBannerList.clear();
            mFeaturedFilterBannerList.clear();
            FeaturedPageCacheListener cacheListener = new FeaturedPageCacheListener();
            
            HomeFeaturePageListProtocol recommendProtocol = new HomeFeaturePageListProtocol(getActivity());
            recommendProtocol.setOnPageCacheRefreshListener(cacheListener);
            if(MainActivity.isInSemMode()) {
                homeBannerLayout.setInSemShow();
            }
            int resCode = recommendProtocol.requestData(mDataAds, mAdsStyle, mFeaturedAppInfo, mLoadedCnt, mNextReqCnt,
                    mFeaturedBannerList,mFeaturedFilterBannerList, mSemBannerList, mPopBannerList, getPath());
            // Here the filter-banner list, not the main banner list, is scanned for the type 10 or
            // 11 label banner.
            handleFeaturedBannerData(mFeaturedFilterBannerList);
            if (200 == resCode) {
                mRecommendDataLoaded = true;
                // Only the first pop banner is used; with none, the pop banner on the layout is
                // cleared.
                if(mPopBannerList.size() > 0) {
                	homeBannerLayout.setSemPopBannerInfo(mPopBannerList.get(0));
                } else {
                	homeBannerLayout.setSemPopBannerInfo(null);
                }
                return true;
            }
            return !JSONProtocol.isServerError(resCode);
        }

    }
    
    @Override
    protected void initPage(){
        mTabInfos = new ArrayList<TabInfo>();

        // featured
        TabInfo tabInfo = new TabInfo();
        tabInfo.setTabId(TAB_FEATURED);
        tabInfo.setType(1);
        tabInfo.setTabName(getActivity().getThemeString(TAB_NAMES[TAB_FEATURED]));
        mTabInfos.add(tabInfo);
        
        super.initPage();
    }

    @Override
    public boolean loadPage(int position, View refreshView) {
        TabInfo tabInfo = mTabInfos.get(position);
        if (!mRecommendDataLoaded) {
            loadRecommendData();
        }
        if (tabInfo.getTabId() == TAB_FEATURED){
            return mRecommendDataLoaded;
        }
        return true;
    }
    
    
    /**
     * Resets the label info, then finds the first banner of type 10 or 11, casts it to
     * BannerMultipleLabelInfo, removes it from the given list and stops. Example: types [1, 10,
     * 11] give the label the type-10 banner and leave [1, 11]. The list passed in is changed,
     * which is why the cache listeners pass copies. The deleted-banner cache is set up after the
     * scan in every case.
     */
    private void handleFeaturedBannerData(List<BannerInfo> banners){
        mBannerFourLabelInfo = null;
        BannerInfo bannerInfo;
        for (int i = 0; i < banners.size(); i++){
            bannerInfo = banners.get(i);
            if (bannerInfo != null 
                    && (bannerInfo.getType() == 10
                    || bannerInfo.getType() == 11)){
                mBannerFourLabelInfo = (BannerMultipleLabelInfo)bannerInfo;
                
                if (banners.size() > i)
             	   banners.remove(i);
                // An extra label item is added only when the preference switch is on and the
                // stored icon value is not empty; its id is "-1".
                if(mBannerFourLabelInfo != null && DataPref.getInstance(getContext()).isTZSDK_ON() && !StringUtils.isEmpty(DataPref.getInstance(getContext()).getTZSDKINFO("KEY_ONTTZSDPURKN"))) {
             	   LabelItemInfo itemInfo = new LabelItemInfo();
             	   itemInfo.setId("-1");
             	   itemInfo.setTitle("赚金币");
             	   itemInfo.setBgPureColor(Color.parseColor("#825FFF"));
             	   itemInfo.setIconUrl(DataPref.getInstance(getContext()).getTZSDKINFO("KEY_ONTTZSDPURKN"));
             	  itemInfo.setLaunchParam(new com.priravan.market.model.LaunchBaseInfo());
             	   // Checked so repeated calls on the same label object do not add the item twice.
             	   if(!mBannerFourLabelInfo.isContainLadelItem(itemInfo)) {
             		   mBannerFourLabelInfo.addLadelItem(itemInfo);
             	   }
                }
                // Only the first matching banner is handled; later type 10 or 11 banners stay in
                // the list.
                break;
            }
        }
        
        AppManager.getInstance(getActivity()).initDeletedBannerCache();
    }
    
    /**
     * Builds the widget, header holder and adapter for the stored layout. Each branch is guarded
     * by a null check and wired in one order: holder on the shared lists, adapter on the same
     * lists, holder linked to adapter, header view set, labels refreshed, adapter attached,
     * app-state observing started, then the feedback fetch.
     */
    private void createRecommendView(){
        mRecommendUILoaded = true;

        if (mFeatureListFlg == HOME_FEATURE_DOUBLE_LIST){
            if (mGridFeatured == null){
                mGridFeatured = new ObservableGridView(getActivity());
                mGridFeatured.setId(R.id.id_stickynavlayout_contentview);
                // Two columns; items are laid out in pairs across the grid.
                mGridFeatured.setNumColumns(2);
                mFeatureHeaderHolder = new FeatureHeaderHolder(getActivity(), this, mGridFeatured, mDataAds,
                        mBannerFourLabelInfo, 1, true);
                mAdapterGridFeatured = new FeaturedAdapter(getActivity(), mDataFeatured, mFeaturedBannerList, 
                        mGridFeatured, mFeatureHeaderHolder, this);
                mFeatureHeaderHolder.setAdapter(mAdapterGridFeatured);
                mFeaturedHeaderView = mFeatureHeaderHolder.getRootView();
                mAdapterGridFeatured.setHeaderView(mFeaturedHeaderView);
                mAdapterGridFeatured.setOnScrollFlingAndIdleListener(homeBannerLayout);
                mAdapterGridFeatured.setToEndEnabled(true);
                TopBannerUtils.setSingleBannerHolder(mAdapterGridFeatured,
                        mFeatureHeaderHolder.getSingleBanner());
                mAdapterGridFeatured.setMultiLabelHolder(mFeatureHeaderHolder.getLadel());
                addPagerTouchInterceptor(mFeatureHeaderHolder.getLabelView());
                // Runs before setAdapter so the label info from the data load is on the header
                // when the grid first draws.
                refreshGridRecommendView();
                mGridFeatured.setBottomOverlay(getNaviBar());
                mGridFeatured.setAdapter(mAdapterGridFeatured);
                mGridFeatured.setNextFocusDownId(getNaviBar().getId());
                // Paired with stopObserveAppState in onActivityDestroy.
                mAdapterGridFeatured.startObserveAppState();
                startFeedbackThread();
            }
        } else if (mFeatureListFlg == HOME_FEATURE_SINGLE_LIST){
            if (mListFeatured == null){
                mListFeatured = new ObservableListView(getActivity());
                mListFeatured.setId(R.id.id_stickynavlayout_contentview);
                // Must be assigned before the adapter below is built, because the
                // HomeFeaturedListAdapter constructor reads this outer field.
                mFeatureHeaderHolder = new FeatureHeaderHolder(getActivity(), this, mListFeatured, mDataAds,
                        mBannerFourLabelInfo, 1, false);
                // 33 is passed as the adapter's firstBatchCount.
                mAdapterListFeatured = new HomeFeaturedListAdapter(getActivity(), mDataFeatured, mFeaturedBannerList,
                        mListFeatured, this, 33);
                mAdapterListFeatured.setBlockLoadMore(mBlockedLoadMore.get());
                mFeatureHeaderHolder.setAdapter(mAdapterListFeatured);
                mFeaturedHeaderView = mFeatureHeaderHolder.getRootView();
                mAdapterListFeatured.setToEndEnabled(true);
                mAdapterListFeatured.setOnScrollFlingAndIdleListener(homeBannerLayout);
                mAdapterListFeatured.setListHeader(mFeatureHeaderHolder);
                mAdapterListFeatured.setHeaderView(mFeaturedHeaderView);
                TopBannerUtils.setSingleBannerHolder(mAdapterListFeatured,
                        mFeatureHeaderHolder.getSingleBanner());
                mAdapterListFeatured.setMultiLabelHolder(mFeatureHeaderHolder.getLadel());
                addPagerTouchInterceptor(mFeatureHeaderHolder.getLabelView());
                refreshListRecommendView();
                mListFeatured.setBottomOverlay(getNaviBar());
                mListFeatured.setAdapter(mAdapterListFeatured);
                mListFeatured.setNextFocusDownId(getNaviBar().getId());
                mAdapterListFeatured.startObserveAppState();
                startFeedbackThread();
            }
        }else{
            // The paged layout is guarded by mWrapper, since the wrapper is what createLoadedView
            // returns for this flag.
            if (mWrapper == null){
                mListFeatured = new ObservableListView(getActivity());
                mWrapper = new PullToRefreshViewWrapper(getActivity(),mListFeatured,false,true);
                mWrapper.setId(R.id.home_pull_wrapper);
                mWrapper.setHeaderTextResId(R.string.update_refresh_state_tip_pull,R.string.update_refresh_state_tip_release,R.string.update_refresh_state_tip_refreshing);
                // Registers this group so a pull gesture calls onRefresh.
                mWrapper.setOnRefreshListener(this);
                mListFeatured.setId(R.id.id_stickynavlayout_contentview);
                mFeatureHeaderNewHolder = new FeatureHeaderNewHolder(getActivity(), this, mListFeatured, mDataAds,
                        mBannerFourLabelInfo, 1, false, mAdsStyle.get());
                mFeaturedPageAdapter = new HomeFeaturedAppListAdapter(getActivity(), mFeaturedAppInfo, mFeaturedBannerList,
                mListFeatured, mFeatureHeaderNewHolder, this, 33, mNextReqCnt, mLoadedCnt);
                LogUtils.e("SemBanner HomeGroup mSemBannerList size=" + mSemBannerList.size());
                // Sem banners gathered by the first request are given to the adapter before it is
                // attached; later ones arrive through the cache listener.
                if (mSemBannerList.size() > 0) {
                    mFeaturedPageAdapter.setSemBannerData(mSemBannerList);
                }
                mFeatureHeaderNewHolder.setAdapter(mFeaturedPageAdapter);
                mFeaturedHeaderView = mFeatureHeaderNewHolder.getRootView();
                mFeaturedPageAdapter.setToEndEnabled(true);
                mFeaturedPageAdapter.setOnScrollFlingAndIdleListener(homeBannerLayout);
                mFeaturedPageAdapter.setListHeader(mFeatureHeaderNewHolder);
                mFeaturedPageAdapter.setHeaderView(mFeaturedHeaderView);
                mFeaturedPageAdapter.setMultiLabelHolder(mFeatureHeaderNewHolder.getLadel());
                addPagerTouchInterceptor(mFeatureHeaderNewHolder.getLabelView());
                refreshPageListRecommendView();
                mListFeatured.setBottomOverlay(getNaviBar());
                mListFeatured.setAdapter(mFeaturedPageAdapter);
                // With sem banners present the list starts at position 2 instead of the top.
                if (mSemBannerList.size() > 0) {
                    mListFeatured.setSelection(2);
                }
                mListFeatured.setNextFocusDownId(getNaviBar().getId());
                mFeaturedPageAdapter.startObserveAppState();
                startFeedbackThread();
                ((MainActivity)getActivity()).setPullRefreshGuideVisible();
            }
            
            }
    }

    /**
     * Runs at most once per stored flag. The flag is set even when the pull is skipped because sem
     * banners are shown, so no automatic pull happens later either.
     */
    public void performAutoPull() {
        if (mWrapper != null && !DataPrefBranch.getInstance(getActivity()).isAutoPullComplete()){
            if (mSemBannerList.size() <= 0){
                mWrapper.performAutoPull(true,0);
            }
            DataPrefBranch.getInstance(getActivity()).setAutoPullComplete(true);
        }
    }

    /**
     * Created hidden; its text is replaced with the formatted update message each time the
     * animation plays.
     */
    private TextView createDataUpdateView() {
        TextView textView = new TextView(mActivity);
        textView.setText(R.string.recommend_data_update);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getThemeDimensionPixel(R.dimen.text_size_17_pt));
        textView.setBackgroundResource(R.color.recommend_update_bg);
        textView.setTextColor(getActivity().getThemeColor(R.color.read_history_text_color));
        textView.setVisibility(View.GONE);
        return textView;
    }
    
    /**
     * Builds the animation once, bound to the view passed on the first call: 1000 ms fade from
     * alpha 0.1 to 1, a 500 ms hold, then 1000 ms back to 0.1, 2.5 s in all. It plays only when
     * isShowTopUpdateMsg accepts the count.
     */
    private void playUpdateAnimation(final TextView animView,int updateSize){
        if (mAnimatorSet == null){
            int duration = 1000;
            //0秒-1秒 从0.1到1的透明度
            ObjectAnimator appearAnim = ObjectAnimator.ofFloat(animView,"alpha",0.1f,1.0f);
            appearAnim.setDuration(duration);
            
            //1秒-1.5秒 保持透明度为1
            ObjectAnimator stayAnim = ObjectAnimator.ofFloat(animView, "alpha", 1.0f,1.0f);
            stayAnim.setDuration(duration/2);
            
            //1.5秒-2.5秒 从1到0.1的透明度
            ObjectAnimator fadingAnim = ObjectAnimator.ofFloat(animView, "alpha", 1.0f, 0.1f);
            fadingAnim.setDuration(duration);
            
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playSequentially(appearAnim,stayAnim,fadingAnim);
            mAnimatorSet.addListener(new RecommendGroup.UpdateReminderAnimatorListener(animView));
        }
        if (isShowTopUpdateMsg(updateSize)){
            // Cancelling first makes a second refresh during a running animation restart from the
            // fade-in.
            if (mAnimatorSet.isRunning()){
                mAnimatorSet.cancel();
            }
            animView.setVisibility(View.VISIBLE);
            // The trimmed message is the format pattern and updateSize its argument; a pattern
            // such as "%d new" with 5 gives "5 new".
            animView.setText(String.format(mTopUpdateMsg.trim(), updateSize));
            mAnimatorSet.start();
        }
    }
    
    public HomeFeaturedAppListAdapter getFeaturedPageAdapter(){
        return mFeaturedPageAdapter;
    }
    
    public PullToRefreshViewWrapper getPullToRefreshWrapper(){
        return mWrapper;
    }
    
    @Override
    public void onRefresh(final PullToRefreshViewWrapper refreshView) {
        if( MarketApplication.isNetworkDisabled()){
            postDelayed(new Runnable() {  
                @Override  
                public void run() {  
                    // The delayed runnable may run after the activity has gone, so it stops when
                    // the activity is missing or finishing.
                    if(mActivity == null || getActivity().isFinishing()) return;
                    getActivity().showToastSafe(getActivity().getThemeString(R.string.update_net_error_txt), Toast.LENGTH_SHORT);
                    refreshView.onRefreshComplete();
                } 
            }, 1000);  
            
        }else{
            
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<PullRefreshInfo> pullInfoList = new ArrayList<PullRefreshInfo>();
                // Runs the blocking request on the executor thread; the result list is filled only
                // when the response code is 200.
                final boolean pullSucceed = loadPullData(pullInfoList);
                if(mActivity == null || getActivity().isFinishing()) return;
                LogUtils.e("pulltorefresh load: " + pullSucceed + ", size " + pullInfoList.size());
                post(new Runnable() {
                    @Override
                    public void run() {
                        int updateSize = 0;
                        // updateSize stays 0 on failure or an empty result, and a 0 makes
                        // playUpdateAnimation show nothing.
                        if (pullSucceed && pullInfoList.size() > 0){
                            updateSize = mFeaturedPageAdapter.setPullInfoList(pullInfoList);
                        }
                        // Ends the refresh spinner on success and failure alike.
                        refreshView.onRefreshComplete();
                        if (mTopUpdateView != null){
                            playUpdateAnimation(mTopUpdateView,updateSize);
                        }
                    }
                });
                }
            });
        }
    }
	
	/**
     * 是否有下拉刷新数据的条数和提示信息
     * @param dataUpdateSize
     * @return
     */
    public boolean isShowTopUpdateMsg(int dataUpdateSize){
        // A count of 0 or less never shows the bar; a positive count needs a non-blank message, so
        // 3 with a null message returns false.
        if (dataUpdateSize <= 0){
            return false;
        }
        return mTopUpdateMsg != null 
                && !StringUtils.isEmpty(mTopUpdateMsg.trim());
    }
    
    /**
     * Requests into a temporary list and copies into the caller's list only on 200; a 200 with no
     * items clears the caller's list and the message. Any other code leaves both untouched and
     * returns true unless JSONProtocol marks it as a server error.
     */
    public boolean  loadPullData(List<PullRefreshInfo> pullInfoList) {
        final List<PullRefreshInfo> temp = new ArrayList<PullRefreshInfo>(); 
        final HomePullRefreshProtocol getHomeDataRunnable = new HomePullRefreshProtocol(getActivity());
        // The node is appended before the path is read, so the request path includes it.
        PathAnalysis.append(1114135L);
        getHomeDataRunnable.setPath(PathAnalysis.getPath());
        int state = getHomeDataRunnable.setInput().setOutput(temp).request();
        if(state == 200) {
            pullInfoList.clear();
            // Reset on each successful response so an old message is never shown with new data.
            mTopUpdateMsg = null;
            if (temp.size() > 0){
                pullInfoList.addAll(temp);
                mTopUpdateMsg = getHomeDataRunnable.getRefreshMsg();
            }
            return true;
        }else {
            return !JSONProtocol.isServerError(state);
        }
    }
    
    @Override
    public View createBackgroundView(int position) {
        if(getActivity() == null) return null;
        if (getTabInfos().get(position).getTabId() == TAB_FEATURED) {
            return MarketBaseActivity.createAndLoadBackgroundWebView(getActivity(), getRpParams());
        }
        return null;
    }

    @Override
    protected String getBDTjName(int position) {
        if (mTabInfos != null){
            TabInfo tabInfo = mTabInfos.get(position);
            return MainActivity.mTabName[0] + "-" + tabInfo.getTabName();
        }
        return super.getBDTjName(position);
    }

    @Override
    public View createLoadedView(int position) {
        if(getActivity() == null) return null;
        if (!mRecommendUILoaded){
            createRecommendView();
        }
        if (getTabInfos().get(position).getTabId() == TAB_FEATURED) {
            long osSwitch = DataPref.getInstance(getActivity()).getOsSwitch1();
            if((osSwitch & 1L) == 1L || 
                    ((osSwitch & 2L) == 2L && 
                    (System.currentTimeMillis() - DataPref.getInstance(getActivity()).getCSJShowPopTMS() > (24 * 60 * 60 * 1000)))) {
                mCsjHolder = new CSJInteractionHolder(getActivity(), null, 300, 300);
                mCsjHolder.loadExpressAd("YOUR_CSJ_AD_SLOT_ID", new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT), true);
            }

            // The paged layout returns the pull-to-refresh wrapper rather than the list inside it.
            if (mFeatureListFlg == HOME_FEATURE_DOUBLE_LIST){
                return mGridFeatured;
            }
            if (mFeatureListFlg == HOME_FEATURE_SINGLE_LIST){
                return mListFeatured;
            }
            if (mFeatureListFlg == HOME_FEATURE_PAGE_LIST){
                return mWrapper;
            }
        }
        return null;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        if (mGifViews != null && mGifViews.length > 0 && mGifViews[0] != null 
                && mGifViews[0].isShown()
                && mGifViews[0].contains(arg0)
                && homeBannerLayout.getGifViewStatus() == AbsoluteBannerLayout.EAnimStatus.Dock) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touches are handed to the banner layout's gesture handling; the parent handler is used
        // only before onLayoutView has built the layout.
        if (homeBannerLayout !=null ){
            return homeBannerLayout.onGestureTouch(e);
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onPageRefresh(int pageIdx) {
        // 进入到页面后关闭mainvactivity的菜单
        if(getActivity() instanceof MainActivity) {
            MainActivity m = (MainActivity) getActivity();
            m.changeMenuItem(false);
        }
        handleRefreshBanner(pageIdx);
    }

    @Override
    public void onPageDocked(int pageIdx, boolean isAutoClose) {
        super.onPageDocked(pageIdx, isAutoClose);
        handleRefreshBanner(pageIdx);
        // The uninstall tip view is removed whenever a page other than the first docks.
        if (pageIdx != 0) {
            mMainActivity.removeUnInstallTipView();
        }
    }

    @Override
    public void loadedView(View view) {
        isIconShake = true;
        if (view != null
                && view.getViewTreeObserver() != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            if (mMainActivity != null) {
                                mMainActivity.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (MainActivity
                                                .getForegroundActivity() == mMainActivity) {
                                            setIconAnimation();
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Starts the head icon shake 3 s later, only when the stored shake state is on and the action
     * bar exists.
     */
    public void setIconAnimation() {
        DataPref dataPref = DataPref.getInstance(mActivity);
        final ActionBarForSearchView view = ((MainActivity) mActivity)
                .getMarketActionBar();
        if (dataPref.getShakeState() && view != null) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (view != null) {
                        view.setHeadIconShakeAnimation();
                    }
                }
            }, 3000);
        }
    }

    /**
     * Bounds-checks position against the tab list, then refreshes at most one adapter, preferring
     * grid, then single list, then page list.
     */
    private void handleRefreshBanner(int position) {
        if (mTabInfos != null && position >= 0 && (position < mTabInfos.size())){
            TabInfo tabInfo = (TabInfo)mTabInfos.get(position);
            if(tabInfo.getTabId() == HomeGroup.TAB_FEATURED) {
                if(mAdapterGridFeatured != null) {
                    refreshBanner(mAdapterGridFeatured);
                } else if (mAdapterListFeatured != null){
                    refreshBanner(mAdapterListFeatured);
                } else if (mFeaturedPageAdapter != null){
                    refreshBanner(mFeaturedPageAdapter);
                }
            }
        }
    }
    /**
     * 对于只改变了轮播图的显示顺序而不增加已有数据的情况也应该主动更改adapter，这样才可以保证轮播图是顺序是最新的。
     * @param adapter
     */
    private void refreshBanner(FeaturedAdapter adapter){
        if(adapter==null){
            return;
        }
        if(adapter.getBannerDataChange()){
            adapter.setBannerDataChange(false);
            getActivity().refreshAdapterViewSafe(adapter);
        }
    }
    
    /**
     * 对于只改变了轮播图的显示顺序而不增加已有数据的情况也应该主动更改adapter，这样才可以保证轮播图是顺序是最新的。
     * @param adapter
     */
    private void refreshBanner(AppInfoListAdapter adapter){
        if(adapter==null){
            return;
        }
        if(adapter.getBannerDataChange()){
            adapter.setBannerDataChange(false);
            getActivity().refreshAdapterViewSafe(adapter);
        }
    }
    
    /**
     * Same flag check and single redraw as the other overloads, for the paged adapter.
     */
    private void refreshBanner(HomeFeaturedAppListAdapter adapter){
        if(adapter==null){
            return;
        }
        if(adapter.getBannerDataChange()){
            adapter.setBannerDataChange(false);
            getActivity().refreshAdapterViewSafe(adapter);
        }
    }
    
    @Override
    public void refreshListInner() {
        if (mAdapterGridFeatured != null) {
            mAdapterGridFeatured.notifyDataSetChanged();
        }
        if (mAdapterListFeatured != null) {
            mAdapterListFeatured.notifyDataSetChanged();
        }
        if (mFeaturedPageAdapter != null) {
            mFeaturedPageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOrientationChanged(boolean isPortrait) {
        super.onOrientationChanged(isPortrait);
    }

    @Override
    public void onActivityDestroy() {
        if (mAdapterGridFeatured != null) {
            mAdapterGridFeatured.stopObserveAppState();
        }

        if (mAdapterListFeatured != null) {
            mAdapterListFeatured.stopObserveAppState();
        }
        if (mFeaturedPageAdapter != null) {
            mFeaturedPageAdapter.stopObserveAppState();
        }
        if (mFeatureHeaderHolder != null && mFeatureHeaderHolder.getAds() != null) {
            mFeatureHeaderHolder.getAds().setAutoPlayEnabled(false);
        }
        if (mFeatureHeaderHolder != null) {
            mFeatureHeaderHolder.onActivityDestroy();
            mFeatureHeaderHolder = null;
        }
        if (mFeatureHeaderNewHolder != null && mFeatureHeaderNewHolder.getAds() != null) {
            mFeatureHeaderNewHolder.getAds().setAutoPlayEnabled(false);
        }
        if (mFeatureHeaderNewHolder != null) {
            mFeatureHeaderNewHolder.onActivityDestroy();
            mFeatureHeaderNewHolder = null;
        }
        
        if (mGridFeatured != null){
            mGridFeatured.setAdapter(null);
            mGridFeatured = null;
        }
        if (mCsjHolder != null) {
            mCsjHolder.onDestroy();
        }
    }

    /**
     * Load-more adapter for the single-list layout. Each page is requested through
     * FeatureRecommendAppListProtocol, which reports the response size through mLoadNewCnt and
     * adds to mAllLoadMorePkgs across requests; appended items go straight into the adapter's item
     * list.
     */
    class HomeFeaturedListAdapter extends FeaturedListAdapter{
        /* 前一条返回的数据长度 */
        private AtomicInteger mLoadNewCnt = new AtomicInteger();
        /**
         * Becomes true after the first load-more that returns 200; until then hasMore is forced
         * true and appended banners have their positions recomputed.
         */
        private boolean isRecommendReq = false;
        private List<String> mAllLoadMorePkgs = new ArrayList<String>();
        private boolean mClickRefresh = false;
        
        public HomeFeaturedListAdapter(MarketBaseActivity activity, List<AppInfo> items, List<BannerInfo> bannerList,
                ListView listView, PageGroup page, int firstBatchCount) {
            super(activity, items, bannerList, listView, HomeGroup.this.mFeatureHeaderHolder,  page, firstBatchCount);
            setMoreEnabled(true);
            setLoadedCount(0);
            // Starts the package list empty for each new adapter.
            mAllLoadMorePkgs.clear();
        }
        
        
        public void setBlockLoadMore(boolean blockLoadMore) {
            if (blockLoadMore){
                blockLoadMore();
            }else{
                unblockLoadMore();
            }
        }
        
        @Override
        protected int onLoadMore(int requestCount, int step) {
            LogUtils.d("Req onLoadMore before  item count:" + requestCount
                    + " total RespCount：" + getLoadedCount() + " requestSize:" +step);
            int responseCount = 0;
            final List<AppInfo> items = new Vector<AppInfo>(step);
            final List<BannerInfo> bannerInfoList = new Vector<BannerInfo>();
            int rc = getMoreData(items, bannerInfoList, getLoadMoreStartPosition(), step);
            int subCode = getResponseSize(rc);
            if (subCode > 0){
                // The loaded count advances by the server's reported size, which can differ from
                // the number appended after invalid entries are filtered out.
                mLoadedCount = getLoadMoreDataCount(mLoadedCount, subCode);
                responseCount = appendData(items);
                appendBannerData(bannerInfoList, 0);
                LogUtils.d("Rsp onLoadMore after total RespCount " + getLoadedCount() + ",responseSize " + subCode 
                        + " realsize after filter invalidate " + (items.size() + bannerInfoList.size()));
            }else{
                LogUtils.d("Rsp onLoadMore after total RespCount " + getLoadedCount() + " responseSize:" + subCode + ",no data or error");
            }
            setHasMore(isHasMore(subCode, step));
            if (!isMoreLoaded(rc)){//将界面状态刷成"点击刷新"，说明更多模式没成功，block
                setBlockLoadMore(true);
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps hasMore true so the footer stays visible to offer the refresh
                        // button.
                        setHasMore(true);
                        setLayoutRefreshVisible(true);
                        setSpinnerBgVisible(false);
                    }
                });
            }
            return responseCount;
        }
        
        /**
         * The size comes from the count the protocol wrote into mLoadNewCnt, not from the list
         * length; any code other than 200 counts as 0 items.
         */
        protected int getResponseSize(int rc){
            if (rc == 200){
                isRecommendReq = true;
                return mLoadNewCnt.get();
            }else{
                return 0;
            }
        }
        
        @Override
        public boolean hasMore() {
            if (!isRecommendReq) this.setHasMore(true);//如果刚加载完，第一次请求的值，都显示有更多；
            return super.hasMore();
        }
        @Override
        protected void handleLoadMore(List<? extends AppInfo> items){
            //补充精品推荐时，不用判断，任何时候都是可用的  不用super.handleLoadMore(items)
            this.setHasMore(true);
        }
    
        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> items,
            List<BannerInfo> bannerInfoList, int startPosition,int requestSize) {
            FeatureRecommendAppListProtocol appListProtocol = new FeatureRecommendAppListProtocol(mActivity);
            appListProtocol.setStartPosition(getItemCount());
            if (mClickRefresh) {
                appListProtocol.setPath(HomeGroup.this.getPath() + ",1114134");// 加上刷新的node,发给服务器
                mClickRefresh = false;
            }else {
                appListProtocol.setPath(HomeGroup.this.getPath());
            }
            appListProtocol.setInput(startPosition, requestSize).setOutput(items,bannerInfoList, mLoadNewCnt,mAllLoadMorePkgs);
            return appListProtocol;
        }
        
        @Override
        protected void clickRefresh() {
            mClickRefresh = true;// 点击刷新按钮 node点
            super.clickRefresh();
        }
        
        @Override
        protected int appendData(List<? extends AppInfo> appInfos){
            if(appInfos != null && appInfos.size() > 0){
                mItems.addAll(appInfos);
                return appInfos.size();
            }
            return 0;
        }
        
        @Override
        protected void appendBannerData(List<BannerInfo> bannerList,int position) {
            if (bannerList != null && bannerList.size() > 0){
                if (mBannerList == null){
                    mBannerList = new CopyOnWriteArrayList<BannerInfo>();
                }
                mBannerList.addAll(bannerList);
                if (mBannerList.size() > 0 && !isRecommendReq){
                    refreshBannerPosition(mBannerList, 0, false);
                }
            }
        }
        
        @Override
        public int getBannerClickNode(int pos,int position) {
            switch (position) {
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
                    return super.getBannerClickNode(pos,position);
            }
        }
        
        @Override
        public int getBannerFourIconClickNode(int pos) {
            return 1114128;
        }
        
        @Override
        public int getBannerSelfClickNode() {
            return 1114123;
        }
        
        @Override
        public int getLableClickNode() {
            return 1114130;
        }
        
        @Override
        public boolean isBannerDownloadRecommend() {
            return true;
        }

        @Override
        protected int getOperatorClickNode(int pos){
            switch (pos) {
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
        protected int getOnItemClickNode() {
            return 1114113;
        }
        
    }

    @Override
    protected List<TabInfo> getTabInfos() {
        return mTabInfos;
    }

    @Override
    public long getOpNode(int position) {
        switch (mTabInfos.get(position).getTabId()){
            case TAB_FEATURED:
                return 1048577L;
            default:
                return 0L;
        }
    }
    
    @Override
    public long getUiNode(int position) {
        switch (mTabInfos.get(position).getTabId()) {
            case TAB_FEATURED:
                return 1114112L;
            default:
                return 0L;
        }
    }

    @Override
    public long getRootUiNode() {
        return 1048576L;
    }

    @Override
    public boolean hasContent(int position) {
        return true;
    }

    @Override
    protected boolean isScrollableTab() {
        return false;
    }
    
    /**
     * Copies the current label info into the grid header, redraws the labels and refreshes the
     * grid adapter; it does nothing until both exist, so cache listeners may call it before the
     * view is built.
     */
    private void refreshGridRecommendView() {
        if (mFeatureHeaderHolder != null && mAdapterGridFeatured != null) {
            mFeatureHeaderHolder.setBannerFourLabelInfo(mBannerFourLabelInfo);
            mFeatureHeaderHolder.refreshLabelView();
            getActivity().refreshAdapterViewSafe(mAdapterGridFeatured);
        }
    }

    /**
     * Same as the grid version but for the single-list adapter, which shares the same header
     * holder field.
     */
    private void refreshListRecommendView() {
        if (mFeatureHeaderHolder != null && mAdapterListFeatured != null) {
            mFeatureHeaderHolder.setBannerFourLabelInfo(mBannerFourLabelInfo);
            mFeatureHeaderHolder.refreshLabelView();
            getActivity().refreshAdapterViewSafe(mAdapterListFeatured);
        }
    }
    
    /**
     * Also readjusts the ads area of the new header holder before the page adapter is refreshed.
     */
    private void refreshPageListRecommendView() {
        if (mFeatureHeaderNewHolder != null && mFeaturedPageAdapter != null) {
            mFeatureHeaderNewHolder.setBannerFourLabelInfo(mBannerFourLabelInfo);
            mFeatureHeaderNewHolder.refreshLabelView();
            mFeatureHeaderNewHolder.adjustAds();
            getActivity().refreshAdapterViewSafe(mFeaturedPageAdapter);
        }
    }

    @Override
    public void currentTabClicked(int position) {
        if (getTabInfos().get(position).getTabId() == TAB_FEATURED) {
            if (getFeaturedView() != null){
                getFeaturedView().setSelection(0);
            }
            if (mWrapper != null && !((MainActivity)getActivity()).isPullRefreshGuideVisible()){ //如果下拉刷新引导没有出现，滑动到顶部时，开始刷新
                mWrapper.performAutoPull(true,0);
            }
        }
    }
    
    @Override
    public int getPageCount(){
        return 1;
    }
    
    /**
     * Records a path node and then opens the feedback list screen.
     */
    class MsgButtonClickListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            PathAnalysis.append(14680065L);
            Intent intent = new Intent();
            intent.setClass(getActivity(), FeedbackListActivity.class);
            getActivity().startActivity(intent);
        }
    }
    
    /**
     * Captures the path and application context on the calling thread, then computes the unread
     * count in the background under FeedbackManager.dataLock with the init state false until done.
     * A toast with the count is posted only when the count is above 0 and the manager's dialog
     * switch is off.
     */
    private void startFeedbackThread(){
        LogUtils.d("Fetch Feedback List");
        final String path = PathAnalysis.getPath();
        final Context context = getActivity().getApplicationContext();

        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final FeedbackManager feedbackManage = FeedbackManager.getInstance(context);
                feedbackManage.setInitState(false);
                synchronized (FeedbackManager.dataLock) {
                    final int unReadNum = feedbackManage.computeMessageData(path);
                    feedbackManage.setInitState(true);
                    LogUtils.d("MessageThread over! ," + unReadNum + "," + feedbackManage.isInitState());
                    HomeGroup.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if(unReadNum > 0 && !feedbackManage.isDialogSwitch()){
                                MarketApplication.getApplication().showToastSafe(
                                    context.getString(R.string.msg_dialog_content, unReadNum)
                                    , Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        });
    }
}
