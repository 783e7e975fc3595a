/*
 * Shows a partner channel as a row of tabs, each with its own pull-to-refresh list. The first
 * request fetches the tab list and the first page's content together, and other tabs are loaded
 * only when they are reached. loadPageData calls initTabData. On a 200 result that method fills
 * mTabInfoList and calls initData, which sizes the per-page arrays. Only then does it store the
 * first page at mInitPosition. createLoadedView picks an adapter from the tab type and channel
 * type, and onRefresh reloads a page on a background executor and posts the adapter update back
 * with post.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.analysis.path.PathUiNode;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.CooperateChannelGroupInfo;
import com.priravan.market.model.CooperateChannelInfo;
import com.priravan.market.model.CooperateNewsInfo;
import com.priravan.market.model.CooperateVideoLineInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.CoorperateChannelGroupListProtocol;
import com.priravan.market.net.protocol.GetCoopChNewsProtocol;
import com.priravan.market.net.protocol.GetCoopChVideoProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.adapter.CoopChNewsAdapter;
import com.priravan.market.ui.adapter.CoopChVideoAdapter;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.GalleryAdsenseHolder;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.ui.widget.PullToRefreshViewWrapper;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Per-tab state lives in parallel arrays indexed by tab position, plus SparseArrays keyed by the
 * same position. The hook methods below return fixed values here.
 */
public class CooperateSubChannelGroup extends DynamicPageGroup implements PreferenceManager.OnActivityResultListener,
        PullToRefreshViewWrapper.OnRefreshListener, PullToRefreshViewWrapper.OnPullEventListener {
    private static final String TAG = "CooperateSubChannelGroup";

    public final static String FIELD_ID = "ID";
    public final static String FIELD_COOID = "COOID";

    private ArrayList<TabInfo> mTabInfoList = new ArrayList<TabInfo>();
    /**
     * Content list for each tab position. It holds CooperateNewsInfo, CooperateVideoLineInfo or
     * CooperateChannelGroupInfo items, depending on which response filled it, and stays null until
     * initData allocates it.
     */
    private ArrayList<? extends Object>[] mRankAppLists;

    private MarketListView[] mRankListViews;

    private PullToRefreshViewWrapper[] mWrappers;

    /**
     * Keeps the request that last succeeded for each page, so createLoadedView can hand it to the
     * news and video adapters.
     */
    protected JSONProtocol[] mRankProtocols;
    private ImageListAdapter[] mRankItemAdapters;

    /**
     * Ad images, banner lists and the chosen top banner per position, filled only when a response
     * produced neither news nor video items.
     */
    private SparseArray<List<AdsImageInfo>> adInfos = new SparseArray<List<AdsImageInfo>>();
    private SparseArray<GalleryAdsenseHolder> adsHolders = new SparseArray<GalleryAdsenseHolder>();

    private SparseArray<List<BannerInfo>> bannerInfos = new SparseArray<List<BannerInfo>>();
    private SparseArray<BannerInfo> topBannerInfos = new SparseArray<BannerInfo>();
    /**
     * Header containers kept per position, so a later initView swaps their children instead of
     * adding a second header to the same list.
     */
    private SparseArray<RelativeLayout> mADSViews = new SparseArray<RelativeLayout>();
    private SparseArray<RelativeLayout> mBannerViews = new SparseArray<RelativeLayout>();
    private SparseArray<BaseHolder> topBanners = new SparseArray<BaseHolder>();
    /**
     * Last position docked without scrolling; onActivityResult updates the item list at this
     * position.
     */
    private int mCurrentPos;
    private boolean mTabScrollable = false;
    
    /**
     * Page size sent with every request.
     */
    private int mRequestCount = 20;
    /**
     * Index of the tab whose data arrived with the tab list; loadPage skips the request for it.
     */
    private int mInitPosition = 0;

    RelativeLayout content = null;
    AbsoluteBannerLayout homeBannerLayout = null;
    public CooperateSubChannelGroup(MarketBaseActivity activity, boolean fetchDisplayMetrics) {
        super(activity,fetchDisplayMetrics);
    }
    
    /**
     * 合作频道类型：1 为新闻，其他为视频
     */
    public int getChannelType(){
        // Returns 1 here, so tabs whose type is not 1 get the news protocol and news adapter,
        // while getRootUiNode and the node getters test for 2 and take their second constant.
        int channnelType = 1;
        return channnelType;
    }

    /**
     * 初始选中标签的Id
     */
    public int getID(){
        return 0;
    }

    /**
     * 获取外链按钮所属wap站id
     */
    public int getRelativeWapId(){
        return 0;
    }
    

    /**
     * 获取外链按钮所属wap站标题
     */
    public String getRelativeWapName(){
        return null;
    }

    protected boolean hasTabData() {
        return mTabInfoList != null && mTabInfoList.size() > 0;
    }
    public int getCooID(){
        return 0;
    }
    /**
     * Runs the first request on the calling thread and waits for its result code. When
     * getFirstType is 1, a group-list request returns tabs, ads, banners and grouped items;
     * otherwise a news or video request returns items and tabs. Returns true on 200, or on a code
     * that is not a server error while the network is enabled.
     */
    private boolean initTabData(){
        ArrayList<CooperateNewsInfo> newsList = new ArrayList<CooperateNewsInfo>();
        ArrayList<CooperateVideoLineInfo> videoList = new ArrayList<CooperateVideoLineInfo>();
        List<TabInfo> tabList = new ArrayList<TabInfo>();
        ArrayList<AdsImageInfo> adsImageList = new ArrayList<AdsImageInfo>();
    	ArrayList<BannerInfo> bannerImageList = new ArrayList<BannerInfo>();
		ArrayList<CooperateChannelGroupInfo> allItems = new ArrayList<CooperateChannelGroupInfo>();
        // Output holders that the protocol fills alongside the lists.
        AtomicInteger updateCount = new AtomicInteger(0);
        AtomicLong lastUpdateTime = new AtomicLong(0);    
        int resultCode;
        JSONProtocol request;
        if(getFirstType() == 1){
            request = new CoorperateChannelGroupListProtocol(mActivity);
            request.setPath(PathAnalysis.getPath());
            // The leading 1 here is 0 in loadData, and only this call passes tabList as an output.
            resultCode = request.setInput(1, getID(),getCooID(), 0, mRequestCount, 0)
                    .setOutput(tabList,adsImageList,bannerImageList,allItems, updateCount, lastUpdateTime).request();
        }else{
            if(getChannelType() == 1){
                request = new GetCoopChNewsProtocol(getActivity(),getRelativeWapName(),getRelativeWapId());
                request.setPath(PathAnalysis.getPath());
                resultCode = request.setInput(getCooID(),getID(), 1, 0, mRequestCount, 0)
                        .setOutput(newsList, tabList, updateCount, lastUpdateTime).request();
            }else{
                request = new GetCoopChVideoProtocol(getActivity(),getRelativeWapName(),getRelativeWapId());
                request.setPath(PathAnalysis.getPath());
                resultCode = request.setInput(getCooID(),getID(), 1, 0, mRequestCount, 0)
                        .setOutput(videoList, tabList, updateCount, lastUpdateTime).request();
            }
        }
        // With an empty tab list nothing is stored and the arrays stay unallocated, but the tab
        // bar is hidden and true is still returned.
        if (200 == resultCode) {
        	if(tabList.size() > 0){
	            mTabInfoList.addAll(tabList);
				//初始化数据
				initData(lastUpdateTime.get());
    			PathAnalysis.append(54853632 + mInitPosition);
    			mRankProtocols[mInitPosition] = request;
	            // The first non-empty list decides the page content: news, then video, else the
	            // grouped items together with ads and banners. An empty news response therefore
	            // also ends in the third branch.
	            if(newsList.size() > 0){
	            	mRankAppLists[mInitPosition] = newsList;
	            }else{
	            	if(videoList.size() > 0){
            			mRankAppLists[mInitPosition] = videoList;
            		}else{
            			adInfos.put(mInitPosition, adsImageList);
		            	topBannerInfos.put(mInitPosition, TopBannerUtils
		            			.getTopBanner(bannerImageList));
		            	bannerInfos.put(mInitPosition, bannerImageList);
		    			mRankAppLists[mInitPosition] = allItems;
            		}
	            }
        	}
            // Zero or one tab hides the tab bar, and six or more make it scrollable; for example,
            // seven tabs set mTabScrollable to true.
            if (mTabInfoList.size() <= 1) { //不显示频道标签
                hideTab(true);
            }else if(mTabInfoList.size() > 5){
                mTabScrollable = true;
            }
            return true;
        } else {
            // Network disabled gives false, a server error gives false, and any other failure code
            // gives true.
            return MarketApplication.isNetworkDisabled() ? false : !JSONProtocol.isServerError(resultCode);
        }
    }
    /**
     * Loads one tab on the calling thread. It sends the refresh time stored under TAG + cooId +
     * pos, so with cooId 0 and pos 3 the key is "CooperateSubChannelGroup03". statActionbar is
     * true only when called from onRefresh.
     */
    private boolean loadData(int pos,boolean statActionbar) {
        ArrayList<CooperateNewsInfo> newsList = new ArrayList<CooperateNewsInfo>();
        ArrayList<CooperateVideoLineInfo> videoList = new ArrayList<CooperateVideoLineInfo>();
        ArrayList<AdsImageInfo> adsImageList = new ArrayList<AdsImageInfo>();
        ArrayList<BannerInfo> bannerImageList = new ArrayList<BannerInfo>();
		ArrayList<CooperateChannelGroupInfo> allItems = new ArrayList<CooperateChannelGroupInfo>();
        AtomicInteger updateCount = new AtomicInteger(0);
        AtomicLong lastRefreshTime = new AtomicLong(0);
        JSONProtocol request;
        int resultCode;
        long lastRefresTime = DataPrefBranch.getInstance(getActivity()).getLastUpdateTimeCommit(
                TAG + getCooID() + pos);
        // getTabInfo returns null outside the tab list, so callers keep pos within getPageCount.
        if(getTabInfo(pos).getType() == 1){
            request = new CoorperateChannelGroupListProtocol(mActivity);
            request.setPath(PathAnalysis.getPath());
            // The tab-list output is null and the leading flag is 0, so only this page's content
            // is requested.
            resultCode = request.setInput(0,getTabInfo(pos).getTabId(),getCooID(), 0, mRequestCount, lastRefresTime)
                    .setOutput(null,adsImageList,bannerImageList,allItems, updateCount, lastRefreshTime).request();
        }else{
            if(getChannelType() == 1){
                request = new GetCoopChNewsProtocol(getActivity(),getRelativeWapName(),getRelativeWapId());
                request.setPath(PathAnalysis.getPath());
                resultCode = request.setInput(getCooID(),getTabInfo(pos).getTabId(), 0, 0, mRequestCount, lastRefresTime)
                        .setOutput(newsList, null, updateCount, lastRefreshTime).request();
            }else{
                request = new GetCoopChVideoProtocol(getActivity(),getRelativeWapName(),getRelativeWapId());
                request.setPath(PathAnalysis.getPath());
                resultCode = request.setInput(getCooID(),getTabInfo(pos).getTabId(), 0, 0, mRequestCount, lastRefresTime)
                        .setOutput(videoList, null, updateCount, lastRefreshTime).request();
            }
        }
        if (200 == resultCode) {
        	// The request is kept even when every returned list is empty.
        	mRankProtocols[pos] = request;
    		if(newsList.size() > 0){
    			mRankAppLists[pos] = newsList;
    		}else if(videoList.size() > 0){
    			mRankAppLists[pos] = videoList;
    		}else{
    			adInfos.put(pos, adsImageList);
            	topBannerInfos.put(pos, TopBannerUtils
            			.getTopBanner(bannerImageList));
            	bannerInfos.put(pos, bannerImageList);
    			mRankAppLists[pos] = allItems;
    		}
            if (statActionbar) {
                // The toast appears only when the server reports at least one new item.
                if (updateCount.get() > 0) {
                    this.getActivity().showToastSafe(
                            this.getActivity().getThemeResources()
                                    .getString(R.string.toast_navi_update_count, updateCount.get()),
                            Toast.LENGTH_SHORT);
                }
                // Both stored times use the same TAG + cooId + pos key that loadData reads back on
                // the next request.
                updateLastRefreshTime(lastRefreshTime.get(),""
					+ getCooID() + pos);
                updateLastCooperateTime(System.currentTimeMillis(),""
        					+ getCooID() + pos);
            }

            return true;
        } else {
            return MarketApplication.isNetworkDisabled() ? false : !JSONProtocol.isServerError(resultCode);
        }
    }
    
    private void updateLastRefreshTime(long time, final String name) {
        DataPrefBranch.getInstance(getActivity()).setLastUpdateTimeCommit(time,
                TAG + name);
    }
    private void updateLastCooperateTime(long time, final String name) {
        DataPrefBranch.getInstance(getActivity()).setLastUpdateTimeCooperate(time,
                TAG + name);
    }
	/**
	 * Finds the tab that matches getID and getFirstType. A later match overwrites an earlier one,
	 * and with no match mInitPosition keeps its prior value, which starts at 0. It also seeds both
	 * stored times for every tab from the first response.
	 */
	private void initData(long lastRefresTime) {
		//找到入口
		for (int i = 0; i < mTabInfoList.size(); i++) {
			TabInfo tabInfo = mTabInfoList.get(i);
			if (tabInfo.getTabId() == getID() && getFirstType() == tabInfo.getType()) { 
				mInitPosition = i;
			}
			 updateLastRefreshTime(lastRefresTime,""
			            + getCooID() + i);
	        updateLastCooperateTime(System.currentTimeMillis(),""
			            + getCooID() + i);
		}
		
		// Math.max keeps each array at least one slot long, even if the tab count were zero.
		int pageCount = Math.max(getPageCount(), 1); 
		mRankAppLists = new ArrayList[pageCount];
		mRankListViews = new MarketListView[pageCount];
		mWrappers = new PullToRefreshViewWrapper[pageCount];
		mRankItemAdapters = new ImageListAdapter[pageCount];
		mRankProtocols = new JSONProtocol[pageCount];
		// Each page starts with an empty list, so hasContent returns false instead of failing
		// before the page loads.
		for (int i = 0; i < getPageCount(); i++) {
			mRankAppLists[i] = new ArrayList(mRequestCount);
		}
	}
	/**
	 * Returns null when position is past the end; a negative position reaches ArrayList.get and
	 * throws.
	 */
	private TabInfo getTabInfo(int position) {
		return mTabInfoList != null && position < mTabInfoList.size() ? mTabInfoList.get(position)
				: null;
	}
	
	@Override
	public void onActivityDestroy() {
		// Only group adapters observe app state, so only they are stopped. Then the observer
		// registered in loadPageData is removed.
		if (mRankItemAdapters != null) {
			for (ImageListAdapter adp : mRankItemAdapters) {
				if (adp instanceof DiscoverGroup.CooperateChannelAdapter) {
					((DiscoverGroup.CooperateChannelAdapter) adp).stopObserveAppState();
				}
			}
		}
		mActivity.unregisterOnActivityResultObserver(this);
		super.onActivityDestroy();
	}
	
	@Override
    public boolean hasContent(int pos) {
        // Expects mRankAppLists to be allocated and pos to be within its length.
        return mRankAppLists[pos] != null && mRankAppLists[pos].size() > 0;
    }
	
	@Override
    protected boolean loadPageData() {
		LogUtils.e("loadPageData()");
		// When the activity is gone or finishing, nothing is registered or requested.
		if(getActivity() == null || getActivity().isFinishing()){
			return false;
		}
		mActivity.registerOnActivityResultObserver(this);
        return this.initTabData();
    }
    
    /**
     * The initial page already holds its data from initTabData, so it returns true without a
     * request. Other valid positions fetch through loadData without the toast or the time update.
     */
    public boolean loadPage(int pos,View pageView) {
		if (pos < 0 || pos >= this.getPageCount()) {
			return false;
		} else if (pos == mInitPosition) {
			return true;
		} else {
			return this.loadData(pos,false);
		}
	}
    
	@Override
	protected boolean isScrollableTab() {
		return mTabScrollable;
	}

	@Override
	protected void onPageTabInited(){
		// Moves to the tab found by initData once the tabs are built.
		selectPage(mInitPosition,false);
	}
	
	 /**
     * 从acitivity 中进入不同类型的tab
     */
    public void selectPageCurrentActitity(int tabId,int tabType){
        // Selects each tab that matches both id and type in order, so with duplicates the last
        // match stays selected, and with no match the selection is unchanged.
        for(int i =0 ;i<mTabInfoList.size();i++){
            TabInfo tabInfo = mTabInfoList.get(i);
            if(tabInfo.getTabId() == tabId && tabType == tabInfo.getType()){
                selectPage(i,true);
            }
        }
    }
	@Override
	public long getRootUiNode() {
		return getChannelType() == 2 ?
			54853632L : 54919168L;
	}
	

	@Override
	public long getOpNode(int itemIndex) {
		// Op nodes are the base plus index + 1; item index 0 gives base + 1.
		int base = getChannelType() == 2 ? 54853632 : 54919168;
		return base + itemIndex + 1;
	}

	@Override
	public long getUiNode(int itemIndex) {
		int base = getChannelType() == 2 ? 54853632 : 54919168;
		// UI nodes shift index + 1 left by 8 bits: index 0 gives base + 256 and index 2 gives base
		// + 768. Op nodes for indexes 0 to 254 therefore stay below the first UI node.
		return base + ((itemIndex + 1) << 8);
	}
	@Override
	public void currentTabClicked(int selection) {
		// Re-clicking the current tab scrolls its list back to the top. The guards cover pages
		// whose list has not been created yet.
		if (selection < mRankListViews.length && selection >= 0 &&
				mRankListViews[selection] != null) {
			mRankListViews[selection].setSelection(0);
		}
	}
	@Override
	public int getPageCount() {
		return mTabInfoList != null && mTabInfoList.size() > 0 ? mTabInfoList.size() : 0;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return getTabInfo(position) != null ? getTabInfo(position).getTabName() : null;
	}
	
	@Override
	public void onPageDocked(int position, boolean scrolling) {
		// Records the position only once the pager has settled, and sets launch parameters only
		// after tab pages load; info stays null when position is past the tab list.
		if (!scrolling) {
			mCurrentPos = position;
			if (hasPageTabLoaded()) {
			    TabInfo info = null;
			    if(mTabInfoList.size() > position){
			        info = mTabInfoList.get(position);
			    }	
			    setLaunchedParams(getChannelType(),
			            info,getCooID(),getRelativeWapId());
			}
		}
		super.onPageDocked(position, scrolling);
        
	}

    @Override
    public void onPageRefresh(int position) {
    }

	@Override
	protected void onLayoutView() {
		// Drops the previous root layout so a repeated layout pass does not stack roots.
		removeView(homeBannerLayout);
		// The tab bar and pager are detached from any old parent before being added, because an
		// Android view can have only one parent. The pager sits below the tab bar's id with a
		// themed top margin.
		content = new RelativeLayout(mActivity);
		 RelativeLayout.LayoutParams tabParam = new RelativeLayout.LayoutParams(
				 RelativeLayout.LayoutParams.MATCH_PARENT,
				 mActivity.getThemeDimensionPixel(R.dimen.tab_bar_height));
		 ViewGroup tabParent =(ViewGroup) getTabBar().getParent();
		if (tabParent != null) {
		    tabParent.removeView(getTabBar());
		}
		 content.addView(getTabBar(), tabParam);
		 RelativeLayout.LayoutParams pageParam = new RelativeLayout.LayoutParams(
				 RelativeLayout.LayoutParams.MATCH_PARENT, 
				 RelativeLayout.LayoutParams.MATCH_PARENT);
		 ViewGroup pagerParent =(ViewGroup) getViewPager().getParent();
		 if (pagerParent != null) {
		     pagerParent.removeView(getViewPager());
		 }
		 pageParam.addRule(RelativeLayout.BELOW, getTabBar().getId());
		 pageParam.topMargin = mActivity.getThemeDimensionPixel(R.dimen.view_pager_top_margin);
		 content.addView(getViewPager(), pageParam);
		 // The banner layout is tagged with getCooID.
		 homeBannerLayout = new AbsoluteBannerLayout(getActivity()) {
			 @Override
			protected int getTagId() {
				 return getCooID(); 
			}
		};
		homeBannerLayout.addContentView(content);
        // The image view is registered as a pager touch interceptor before it is added as a banner
        // view at index 0.
        GifImageView moveImage = new GifImageView(getActivity());
        addPagerTouchInterceptor(moveImage);
        homeBannerLayout.addBannerView(moveImage,0, 4194304);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(homeBannerLayout,rootParams);
	}
	
	@Override
    public View createLoadedView(final int pos) {
		if (!hasTabData() || pos < 0 || pos >= getPageCount() || mTabInfoList == null) {
			return null;
		}
		if(mTabInfoList.size() == 1){
			hideTab(true);
		}else{
			hideTab(false);
		}
		mRankListViews[pos] = new MarketListView(mActivity);
		
		mWrappers[pos] = new PullToRefreshViewWrapper(getActivity(), mRankListViews[pos]);
		mWrappers[pos].setHeaderTextResId(R.string.update_refresh_state_tip_pull,
		R.string.update_refresh_state_tip_release,
                R.string.update_refresh_state_tip_refreshing);
		mWrappers[pos].setOnRefreshListener(this);
		mWrappers[pos].setOnPullEventListener(this);
		// The stored position lets onRefresh know which page the pulled wrapper belongs to.
		mWrappers[pos].setPosition(pos);
        
        if(getTabInfo(pos).getType() == 1){
            mRankItemAdapters[pos] = new DiscoverGroup.CooperateChannelAdapter(mActivity,
            		(List<CooperateChannelGroupInfo>) mRankAppLists[pos]
        			, bannerInfos.get(pos),
        			mRankListViews[pos],
                    this,
                    getTabInfo(pos),
                    getCooID());
        	// initView builds the ad and banner headers, and topBanners.get(pos) is read only
        	// after it has run.
        	initView(pos, mRankItemAdapters[pos]);
        	TopBannerUtils.setSingleBannerHolder(
        			mRankItemAdapters[pos], topBanners.get(pos));
        	((DiscoverGroup.CooperateChannelAdapter) mRankItemAdapters[pos]).startObserveAppState();
        }else{
            if(getChannelType()== 1){
                //新闻
                mRankItemAdapters[pos] = new CoopChNewsAdapter(mActivity,
                        (List<CooperateNewsInfo>) mRankAppLists[pos],
                        null,
                        mRankListViews[pos],
                        mRankProtocols[pos],
                        getTabInfo(pos).getTabId(),getCooID());
            }else{
                //视频合集
                mRankItemAdapters[pos] = new CoopChVideoAdapter(mActivity,
                        (List<CooperateVideoLineInfo>) mRankAppLists[pos],
                        null,
                        mRankListViews[pos],
                        mRankProtocols[pos],
                        getTabInfo(pos).getTabId(),getCooID());
            }
        	
        }
		// The banner layout receives the list's fling and idle scroll events.
		mRankItemAdapters[pos].setOnScrollFlingAndIdleListener(homeBannerLayout);
		mRankListViews[pos].setAdapter(mRankItemAdapters[pos]);
		mRankItemAdapters[pos].setToEndEnabled(true);

        return mWrappers[pos];
        
    }
	
    /**
     * Expects adInfos.get(pos) to be set, which happens only when the page loaded through the
     * grouped-items branch. The pager touch dispatcher is installed once and forwards each touch
     * to the gallery of the currently selected page.
     */
    private void initView(int pos, ImageListAdapter adapter) {
    	View adsenseContainer = null;
		GalleryAdsenseHolder holder = new GalleryAdsenseHolder(mActivity);
		if (adInfos.get(pos).size() > 0) {
			adsenseContainer = holder.getForumAdView(
					adInfos.get(pos),
					6);
			adsHolders.put(pos, holder);
			addPagerTouchInterceptor(adsenseContainer);
			if (!hasPagerTouchDispatcher()) {
				setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {
					@Override
					public boolean dispatchTouchEvent(MotionEvent event) {
						GalleryAdsenseHolder oldHolder = adsHolders
								.get(getSelection());
						return oldHolder != null
								&& oldHolder.getGalleryGestureTracer()
										.onTouchEvent(event);
					}
				});
			}
		}
		
		// With no ads the existing container is emptied but stays as a list header, so no header
		// is added twice.
		RelativeLayout adslayout = mADSViews.get(pos);
		if(adsenseContainer != null){
			if(adslayout != null){
				adslayout.removeAllViews();
				adslayout.addView(adsenseContainer);
			}else{
				adslayout = new RelativeLayout(mActivity);
				adslayout.addView(adsenseContainer);
				mADSViews.put(pos, adslayout);
				mRankListViews[pos].addHeaderView(adslayout);
			}
		}else{
			if (adslayout != null) {
				adslayout.removeAllViews();
			}
		}
		
		// The refresh listener replaces this position's top banner info when the banner holder
		// reloads its data.
		BaseHolder topBannerHolder = TopBannerUtils.getTopBannerHolder(
				mActivity, mRankListViews[pos], topBannerInfos.get(pos), true,
				false, adapter,
				new TopBannerUtils.onOperateClickNodeListener() {

					@Override
					public long getBannerOperatorClickNode(int position) {

						return getBannerClickOpNode(position);
					}
				}, new TopBannerUtils.onBannerDataRefreshListener() {

					@Override
					public void onDataRefresh(BannerInfo info) {
						topBannerInfos.put(pos, info);
					}
				},this);
				RelativeLayout bannerLayout = mBannerViews.get(pos);
		if (topBannerHolder != null) {
			topBanners.put(pos, topBannerHolder);
			// Only ImageItem holders contribute a root view as a header; other holders are only
			// kept in topBanners.
			if (topBannerHolder instanceof ImageItem) {
				View bannerView = ((ImageItem) topBannerHolder).getRootView();
				if (bannerLayout != null) {
					bannerLayout.removeAllViews();
					bannerLayout.addView(bannerView);
				} else {
					bannerLayout = new RelativeLayout(mActivity);
					bannerLayout.addView(bannerView);
					mBannerViews.put(pos, bannerLayout);
					mRankListViews[pos].addHeaderView(bannerLayout);
				}
			}
		} else {
			if (bannerLayout != null) {
				bannerLayout.removeAllViews();
			}
		}
	}
	
	/**
	 * Adds position + 4 to the last UI node code for positions 0 to 4; for example, code C at
	 * position 2 gives C + 6. Any other position, or no UI node, gives 0.
	 */
	public long getBannerClickOpNode(int position) {
		PathUiNode ui = PathAnalysis.getLastUiNode();
		if (ui == null) {
			return 0;
		}
		switch (position) {
		case 0:
			return ui.getCode() + 4;
		case 1:
			return ui.getCode() + 5;
		case 2:
			return ui.getCode() + 6;
		case 3:
			return ui.getCode() + 7;
		case 4:
			return ui.getCode() + 8;
		}
		return 0;
	}
	
	@Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 19079474 && data != null &&
				mTabInfoList.size() > mCurrentPos) {
			String appId = data.getStringExtra("EXTRA_ID");
			TabInfo tabInfo = mTabInfoList.get(mCurrentPos);
			if (mRankItemAdapters != null && !StringUtils.isEmpty(appId)) {
				ImageListAdapter adapter = mRankItemAdapters[mCurrentPos];
				try {
					// Grouped tabs scan the nested items of type 1 and stop at the first match
					// across all groups. Type-2 news tabs scan the flat list.
					if (tabInfo.getType() == 1&& adapter instanceof DiscoverGroup.CooperateChannelAdapter) {
						List<CooperateChannelGroupInfo> adlist = ((DiscoverGroup.CooperateChannelAdapter) 
								adapter).getData();
						Iterator<CooperateChannelGroupInfo> it = adlist.iterator();
						search:
						while (it.hasNext()) {
							CooperateChannelGroupInfo group = it.next();
							List<CooperateChannelInfo> groups = group.getItems();
							for (CooperateChannelInfo item : groups) {
								if(item.getType() == 1){
									CooperateNewsInfo data1 = (CooperateNewsInfo)item.getNewsInfo();
									if(appId.equals(data1.getId())){
									    // A read count that is not a number makes parseLong throw.
									    // The empty catch swallows it, and the adapter is still
									    // refreshed below.
									    data1.setReadCnt(""+(Long.parseLong(data1.getReadCnt())+1));
										break search;
									}
								}
							}
						}
					} else if(tabInfo.getType() == 2
							&& adapter instanceof CoopChNewsAdapter){
						List<CooperateNewsInfo> nlist = ((CoopChNewsAdapter) 
								adapter).getData();
                        Iterator<CooperateNewsInfo> it = nlist.iterator();
                        while (it.hasNext()) {
                            CooperateNewsInfo data1 = it.next();
                                    
                            if(appId.equals(data1.getId())){
                                data1.setReadCnt(""+(Long.parseLong(data1.getReadCnt())+1));
                                break;
                            }
                        }
					}
				} catch (Exception e) {
				    
				}        
				this.getActivity().refreshAdapterViewSafe(adapter);
			}
		}
		// Returns false on every path.
		return false;
	}
	
	 @Override
	    public void onRefresh(final PullToRefreshViewWrapper refreshView) {
	        // With the network disabled, no request is made; a toast and refresh completion are
	        // posted after one second.
	        if (MarketApplication.isNetworkDisabled()) {
	            postDelayed(new Runnable() {

	                @Override
	                public void run() {
	                    getActivity().showToastSafe(
	                            getActivity().getThemeString(R.string.update_net_error_txt), Toast.LENGTH_SHORT);
	                    refreshView.onRefreshComplete();
	                }
	            }, 1000);
	        } else {
	            CommonTaskExecutor.execute(new Runnable() {

	                @Override
	                public void run() {
	                    long startTime = System.currentTimeMillis();
	                    boolean succeed;
	                    // Passing true shows the update toast and saves the new refresh times.
	                    succeed = loadData(refreshView.getPosition(),true);

	                    long duration = (System.currentTimeMillis() - startTime);
	                    // Keeps the spinner visible for a while: a 500 ms load then sleeps 1700
	                    // ms, but a 1900 ms load does not sleep at all.
	                    if (duration < 1800) {
	                        try {
	                            Thread.sleep(2200 - duration);
	                        } catch (InterruptedException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                    // Skips all view work once the activity is gone.
	                    if (getActivity() == null || getActivity().isFinishing()) {
	                        return;
	                    }
	                    post(new Runnable() {

	                        @Override
	                        public void run() {
	                            refreshView.onRefreshComplete();
	                        }
	                    });
	                    final int position = refreshView.getPosition();
	                    // The adapter is updated only when the load succeeded and the list is
	                    // non-empty. Grouped tabs rebuild their ad and banner headers before
	                    // taking the new data.
	                    if (succeed && mRankAppLists[position].size() > 0) {
	                        post(new Runnable() {

	                            @Override
	                            public void run() {
	                                if (getTabInfo(position).getType() == 1) {
	                                	initView(position, mRankItemAdapters[position]);
	                                	((DiscoverGroup.CooperateChannelAdapter) mRankItemAdapters[position]).setData(
	                                    		(List<CooperateChannelGroupInfo>)mRankAppLists[position]);
	                                } else {
	                                	@SuppressWarnings("unchecked")
										MarketBaseListAdapter<Object> adapter = (MarketBaseListAdapter<Object>)
	                                		mRankItemAdapters[position];
	    								adapter.setData((List<Object>) mRankAppLists[position]);
	                                }
	                            }
	                        });
	                    }
	                }
	            });
	        }
	    }
	  @Override
	    public void onPullEvent(PullToRefreshViewWrapper refreshView, int state) {
	    } 
    @Override
    public void show() {
        super.show();
        
        // After the base show, the pop banner and the storage-space check run with this channel's
        // display value and cooperation id.
        MainGroup.showPopBanner(mActivity, getPopDisplay(),getCooID());
        MainGroup.checkSpaceInsufficient(mActivity, getPopDisplay(),getCooID());
    }
    /**
     * A value of 1 makes initTabData use the group-list request, and makes initData look for a
     * type-1 tab.
     */
    public int getFirstType(){
        return 1;
    }
    public int getPopDisplay(){
        return 4194304;
    }
}
