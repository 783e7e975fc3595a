/*
 * Builds the apps section of the main screen as a tabbed pager. The fixed tabs are a trend list,
 * an optional daily tab and a category list, and dynamic tabs parsed from stored JSON are
 * delegated to DynamicTabMainPageManager. init builds mTabInfos first. For each page, loadPage
 * then fetches data into list fields of this class, hasContent checks those fields, and
 * createLoadedView wraps the same list instances in views and adapters. Later cache refreshes from
 * the trend and category protocols arrive through the inner listeners, which rewrite the shared
 * lists and header holders and post UI updates to the activity.
 */
package com.priravan.market.ui;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.SectionGridView;
import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.DynamicTabMainPageManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.CategoryGroupTagProtocol;
import com.priravan.market.net.protocol.HotAppBannersProtocol;
import com.priravan.market.net.protocol.HotTopBatchProtocol;
import com.priravan.market.net.protocol.HotTopProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.adapter.CategoryInfoAdapter;
import com.priravan.market.ui.adapter.GameFastAscendAdapter;
import com.priravan.market.ui.adapter.NewAppInfoListAdapter;
import com.priravan.market.ui.adapter.NewFeaturedListAdapter;
import com.priravan.market.ui.adapter.NewServerAdapter;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.holder.FeatureHeaderHolder;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.CustomWebViewPage;
import com.priravan.market.ui.widget.DynamicTabOnlyList;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketWebViewLoadingFrame;
import com.priravan.market.ui.widget.PullToRefreshViewWrapper;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.List;

public class AppsGroup extends MainGroup implements
		MarketWebViewLoadingFrame.OnWebViewScrollListener {

	public static final boolean RECOMMEND_AUTOPLAY = true;
	public static final int MENU_DOWNLOAD = 1;
	/**
	 * Resource ids of the fixed tab titles in display order. init uses its length as the fixed tab
	 * count, and isShowDaily swaps in a two- or three-entry array before that.
	 */
	private static int[] sTabName = {R.string.tab_apps_trend,
			R.string.tab_apps_daily, R.string.tab_apps_category };
	/**
	 * Fixed tab ids are static and reassigned by isShowDaily, so every instance sees the values of
	 * the latest call. With daily hidden, TAB_DAILY becomes -1, which no fixed tab id (0 to n-1)
	 * can equal, so each daily branch is skipped.
	 */
	public static int TAB_TREND = 0;
	public static int TAB_CATEGORY = 1;
	public static int TAB_DAILY = 2;
	private MarketListView mLstTrend;
	private AppTrendAdapter mTrendAdapter;
	/**
	 * Handed by reference to AppTrendAdapter. A successful trend loadPage clears and refills this
	 * same instance, so the adapter sees the new items without getting a new list.
	 */
	private List<NewListAppInfo> mDataTrend = new ArrayList<NewListAppInfo>(20);
	/**
	 * Also shared with AppTrendAdapter. Every fixed-tab loadPage clears it, and only a successful
	 * trend load refills it.
	 */
	private List<BannerInfo> mTrendBanner = new ArrayList<BannerInfo>();
	private FeatureHeaderHolder mFeatureHeaderHolder;
	private View mFeaturedHeaderView;

	/**
	 * Ads shown by the feature header. The trend request fills it, and AppThrendCacheListener
	 * clears and refills it on the UI thread.
	 */
	private List<AdsImageInfo> mDataAds = new ArrayList<AdsImageInfo>(3);
	public static final int DEFAULT_RECOMMEND_ITEM_COUNT = 3;

	/**
	 * Comma-separated card settings that loadPage passes to the trend request. createLoadedView
	 * splits the text and reads five fields, so the trend tab must have been loaded before its
	 * view is built.
	 */
	private StringBuilder mCardData = null;

	private MarketListView mSsbActListView;
	private List<SubscribeActionAppInfo> mSsbActAppInfos = null;
	private SubscribeActionAppActivity.SubscribeActionAppListAdapter mSsbActAppAdapter;
	private BannerInfo mTopTrendBanner;

	private DynamicTabOnlyList dailyContentView;

	public static final String HOT_TOP_APP = "1";

	private BannerMultipleLabelInfo mBannerDoubleLabelInfo = null;
	private BannerMultipleLabelInfo mCategoryLabelInfo = null;

	// 请求热门数量
	private int mRequestHotCount = 0;

	boolean mLoaded = false;
	private boolean isHotOnly;
	private List<TabInfo> mTabInfos;
	private MarketListView mCateListView;
	private CommonHeaderHolder mCategoryHeader;
	private CategoryInfoAdapter mCategoryAdapter;
	private List<CategoryInfo> mCategoryInfos = new ArrayList<CategoryInfo>();
	private List<BannerMultipleLabelInfo> mCategoryLableInfos = new ArrayList<BannerMultipleLabelInfo>();

	/**
	 * Group list for the 1703936 dynamic tab. loadPage clears it and hands it to the manager,
	 * hasContent checks its size, and createLoadedView passes the same instance on.
	 */
	private List<BaseGroupInfo<AppInfo>> prominentGroupInfo = new ArrayList<BaseGroupInfo<AppInfo>>() ;
	
	// 游戏助手
	private MarketListView mPacketAssistListView;

	// 独占
	private NewServerAdapter mNewServerAdapter;
	private MarketListView mNewServerListView;
	/**
	 * Groups and banners for the 4718592 dynamic tab. They follow the same clear-in-loadPage,
	 * check-in-hasContent, reuse-in-createLoadedView cycle as prominentGroupInfo.
	 */
	private List<BaseGroupInfo<NewServerInfo>> mNewServerGroupData = new ArrayList<BaseGroupInfo<NewServerInfo>>(
			20);

	private List<BannerInfo> mNewServerBannerInfos = new ArrayList<BannerInfo>() ;

	private DynamicTabMainPageManager.SubScribeAppActionCacheListener mSsbListener ;
	public AppsGroup(MainActivity activity, boolean showNavi) {
		super(activity, showNavi);
	}

	/**
	 * True only when DataPref's show-daily value is exactly 1; set by isShowDaily.
	 */
	private boolean mIsShowDaily;
	@Override
	protected List<TabInfo> getTabInfos() {
		return mTabInfos;
	}

	@Override
	public int getPageCount() {
		return mTabInfos.size();
	}

	@Override
	protected String getBDTjName(int position) {
		// The page name is the entry at index 1 of MainActivity.mTabName, a dash and the tab name.
		// It falls back to super only while mTabInfos is null.
		List<TabInfo> frameInfos = mTabInfos;

		if (frameInfos != null) {

			TabInfo info = mTabInfos.get(position);
			return MainActivity.mTabName[1] + "-" + info.getTabName();
		} else {
			return super.getBDTjName(position);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return mTabInfos.get(position).getTabName();
	}
	// 游戏速成
	private GameFastAscendAdapter mGameFastAscendAdapter;
	private MarketListView mGameFastAscendListView;
	DynamicTabMainPageManager.ProminentCacheListener cacheListener ;
	@Override
	public boolean loadPage(int position, View converView) {
		LogUtils.e("position loadPage="+position);
		TabInfo tabInfo = mTabInfos.get(position);

		if (tabInfo instanceof TabInfo.DynamicTabInfo) {
			TabInfo.DynamicTabInfo dynaTabInfo = (TabInfo.DynamicTabInfo) tabInfo;
			if (dynaTabInfo.getLaunchBaseInfo() == null) {
				return false;
			}
			DynamicTabMainPageManager mgr = DynamicTabMainPageManager
					.getInstance(getActivity());
			int type = dynaTabInfo.getLaunchBaseInfo().getFlag();
			switch (type) {
			case 65552:
			case 1507328:
				return mgr.loadPage(getActivity(), dynaTabInfo
						.getLaunchBaseInfo().getFlag(), dynaTabInfo
						.getLaunchBaseInfo());
			case 1703936: // 游戏速成
				// This listener is stored so createLoadedView can later give it the adapter for
				// this tab.
				cacheListener = new DynamicTabMainPageManager.ProminentCacheListener(getActivity());
				prominentGroupInfo.clear();
				return mgr.loadPage(getActivity(), dynaTabInfo
						.getLaunchBaseInfo().getFlag(), prominentGroupInfo,
						cacheListener) ;

			case 55640064:
				mSsbListener = new DynamicTabMainPageManager.SubScribeAppActionCacheListener(getActivity());
				mSsbActAppInfos = new ArrayList<SubscribeActionAppInfo>();
				return mgr.loadPage(getActivity(), dynaTabInfo.getLaunchBaseInfo()
						.getFlag(), mSsbActAppInfos, mSsbListener);

			case 4718592:// 独占
				mNewServerGroupData.clear();
				mNewServerBannerInfos.clear() ;
				return mgr.loadPage(getActivity(), dynaTabInfo.getLaunchBaseInfo()
						.getFlag(), mNewServerGroupData,
						mNewServerBannerInfos);
			case 55705600:
				return mgr.loadPage(getActivity(), dynaTabInfo.getLaunchBaseInfo()
						.getFlag());
			default:
				return mgr.loadPage(getActivity(), dynaTabInfo.getLaunchBaseInfo()
						.getFlag());
			}
		} else {
			int tabId = tabInfo.getTabId();
			// This runs for every fixed tab, daily and category included, so loading those also
			// empties the trend banner list.
			mTrendBanner.clear();

			if (tabId == TAB_TREND) {
				List<BannerInfo> bannerInfos = new ArrayList<BannerInfo>() ;
				mCardData = new StringBuilder();
				List<NewListAppInfo> dataNew = new ArrayList<NewListAppInfo>(20);
				// This local listener shadows the cacheListener field, which belongs only to the
				// 1703936 dynamic tab.
				AppThrendCacheListener cacheListener = new AppThrendCacheListener();
				HotTopBatchProtocol appHot = new HotTopBatchProtocol(
						getActivity());
				appHot.setOnRecommedCacheRefreshListener(cacheListener);
				// The count is read before the request, so the protocol and the later
				// AppTrendAdapter see the same value.
				mRequestHotCount = DataPref.getInstance(mActivity)
						.getAppHotCount();
				List<BannerInfo> labelBannerInfos = new ArrayList<BannerInfo>();
				// The two-slot array goes to requestData. On success it is stored with
				// setRpParams, where createBackgroundView reads it back for the trend web view.
				Object param[] = new Object[2];
				int status = appHot.requestData(dataNew, bannerInfos, labelBannerInfos, mDataAds, HOT_TOP_APP, getPath(),
						mRequestHotCount, param, mCardData);

				// On 200 the shared lists are refilled in place and mDataTrend is replaced as a
				// whole. An empty label list leaves the previous mBannerDoubleLabelInfo untouched.
				if (status == 200) {
					setRpParams(param);
					mDataTrend.clear();
					mDataTrend.addAll(dataNew);
					
					if (labelBannerInfos.size() > 0) {
						mBannerDoubleLabelInfo = (BannerMultipleLabelInfo) labelBannerInfos.get(0);
					}
					mTopTrendBanner = TopBannerUtils.getTopBanner(bannerInfos);
					mTrendBanner.addAll(bannerInfos);
					return true;
				} else {
					return !JSONProtocol.isServerError(status);
				}
			} else if (tabId == TAB_DAILY) {
				// The daily tab fetches nothing here and always reports success.
				return true;
			} else if (tabId == TAB_CATEGORY) {
				AppCacheListener cacheListener = new AppCacheListener();
				CategoryGroupTagProtocol tagProtocol = new CategoryGroupTagProtocol(
						getActivity());
				tagProtocol.setOnCacheRefreshListener(cacheListener);
				tagProtocol.setPath(getPath());
				List<CategoryInfo> dataTag = new ArrayList<CategoryInfo>();
				List<BannerMultipleLabelInfo> lableTag = new ArrayList<BannerMultipleLabelInfo>();
				List<BannerInfo> bannerInfosCate = new ArrayList<BannerInfo>();
				int status = tagProtocol.setInput(0)
						.setOutput(dataTag, lableTag, bannerInfosCate)
						.request();
				// Success needs both status 200 and an enabled network. With the network disabled
				// the tab fails whatever the status. Otherwise a non-200 status fails only for
				// server errors. The multi-label header info comes from the first banner entry,
				// while lableTag feeds the adapter's label list.
				if (status == 200
						&& !MarketApplication.isNetworkDisabled()) {
					if (!mCategoryInfos.isEmpty()) {
						mCategoryInfos.clear();
					}
					if (bannerInfosCate.size() > 0) {
						mCategoryLabelInfo = (BannerMultipleLabelInfo) bannerInfosCate
								.get(0);
					}
					mCategoryInfos.addAll(dataTag);
					mCategoryLableInfos.clear();
					mCategoryLableInfos.addAll(lableTag);
					return true;
				} else if (!MarketApplication.isNetworkDisabled()) {
					return !JSONProtocol.isServerError(status);

				} else {
					return false;
				}
			}
		}
		// This is reached only by a fixed tab whose id matches none of TAB_TREND, TAB_DAILY or
		// TAB_CATEGORY.
		return true;
	}

	@Override
	public View createBackgroundView(int positon) {
		if (getActivity() == null) {
			return null;
		}
		TabInfo tabInfo = mTabInfos.get(positon);
		if (tabInfo instanceof TabInfo.DynamicTabInfo) {
			return null;
		}
		int tabId = tabInfo.getTabId();
		if (tabId == TAB_TREND) {
			return MarketBaseActivity.createAndLoadBackgroundWebView(getActivity(), getRpParams());
		} else {
			return null;
		}
	}

	@Override
	public boolean hasContent(int position) {
		TabInfo tabInfo = mTabInfos.get(position);
		if (tabInfo instanceof TabInfo.DynamicTabInfo) {
			TabInfo.DynamicTabInfo dynaTabInfo = (TabInfo.DynamicTabInfo) tabInfo;
			if (dynaTabInfo.getLaunchBaseInfo() == null) {
				return false;
			}
			int type = dynaTabInfo.getLaunchBaseInfo().getFlag();
			switch (type) {
			case 55640064:
				return (mSsbActAppInfos != null && mSsbActAppInfos.size() > 0);
			case 4718592: // 独占
				return mNewServerGroupData != null
						&& mNewServerGroupData.size() > 0;
			case 1703936:// 游戏速成
				return prominentGroupInfo!=null&&prominentGroupInfo.size()>0;
			default:
				return super.hasContent(position);
			}
		}
		int tabId = tabInfo.getTabId();

		if (tabId == TAB_TREND) {
			return mDataTrend != null && mDataTrend.size() > 0;
		} else if (tabId == TAB_CATEGORY) {
			return mCategoryInfos != null && mCategoryInfos.size() > 0;
		} else {
			return super.hasContent(tabId);
		}
	}

	@Override
	public View createLoadedView(final int position) {
		if (getActivity() == null) {
			return null;
		}
		// Builds the page view around the data loaded for this position. Most kinds go inside an
		// AbsoluteBannerLayout that also gets a gif banner view and receives the list adapter's
		// scroll-fling callbacks.
		TabInfo stabInfo = mTabInfos.get(position);

		if (stabInfo instanceof TabInfo.DynamicTabInfo) {
			// 动态TAB成功，需要统计
			postAnalysis("BK_APP_DYNAMIC_TAB", stabInfo.getTabId());
			TabInfo.DynamicTabInfo dynaTabInfo = (TabInfo.DynamicTabInfo) stabInfo;
			if (dynaTabInfo.getLaunchBaseInfo() == null) {
				return null;
			}
			// The tag id follows the tab at this position and is looked up on each call. It falls
			// back to super while mTabInfos is null.
			AbsoluteBannerLayout layout = new AbsoluteBannerLayout(getActivity()) {
				@Override
				protected int getTagId() {
					if (mTabInfos == null) {
						return super.getTagId();
					}
					return mTabInfos.get(position).getTabId();
				}
			};

			View loadedView = null;
			DynamicTabMainPageManager mgr = DynamicTabMainPageManager
					.getInstance(getActivity());
			int type = dynaTabInfo.getLaunchBaseInfo().getFlag();
			switch (type) {
			case 65552:
			case 1507328:
				loadedView = mgr.createLoadedView(getActivity(), this,
						dynaTabInfo.getLaunchBaseInfo().getFlag(), dynaTabInfo,
						null, layout);
				getViewPager().addInterceptorView(loadedView);
				break;
			case 1703936:// 游戏速成
				loadedView = mgr.createLoadedView(getActivity(),
						this, dynaTabInfo.getLaunchBaseInfo().getFlag(), mGameFastAscendAdapter,
						prominentGroupInfo);
				// cacheListener is non-null once loadPage has run for a 1703936 tab. It then gets
				// the same adapter reference that was passed to the manager.
				if(null!=cacheListener){
					cacheListener.setGameFastAscendAdapter(mGameFastAscendAdapter);
				}
				mGameFastAscendListView = (MarketListView) loadedView ;
				mGameFastAscendListView.setBottomOverlay(getNaviBar());
				((ImageListAdapter) mGameFastAscendListView.getAdapter())
						.setOnScrollFlingAndIdleListener(layout);
				break;
			case 55640064:
				loadedView = mgr.createLoadedView(getActivity(), this,
						dynaTabInfo.getLaunchBaseInfo().getFlag(), mSsbActAppAdapter, mSsbActAppInfos);
				if(null!=mSsbListener){
					mSsbListener.setSsbAdapter(mSsbActAppAdapter);
				}
				mSsbActListView = (MarketListView) loadedView ;
				mSsbActListView.setBottomOverlay(getNaviBar());
				((ImageListAdapter) ((ListView) loadedView).getAdapter())
						.setOnScrollFlingAndIdleListener(layout);
				break;
			case 4718592:// 独占
			     loadedView = mgr.createLoadedView(getActivity(), this,
					dynaTabInfo.getLaunchBaseInfo().getFlag(), mNewServerGroupData,
					mNewServerBannerInfos, mNewServerAdapter);
				mNewServerListView = (MarketListView) loadedView;
				mNewServerListView.setBottomOverlay(getNaviBar());
				ListAdapter adp = mNewServerListView.getAdapter() ;
				// A ListView with header views wraps its adapter in HeaderViewListAdapter, so the
				// ImageListAdapter has to be unwrapped before the scroll listener is set.
				if(adp instanceof HeaderViewListAdapter){
					((ImageListAdapter) ((HeaderViewListAdapter)adp).getWrappedAdapter())
					.setOnScrollFlingAndIdleListener(layout);
				} else {
					((ImageListAdapter) (adp)).setOnScrollFlingAndIdleListener(layout);
				}
				
				break;
			case 55705600:
				loadedView = mgr.createLoadedView(getActivity(), this, dynaTabInfo
						.getLaunchBaseInfo().getFlag(), dynaTabInfo);
				PullToRefreshViewWrapper view = (PullToRefreshViewWrapper) loadedView;
				mPacketAssistListView = (MarketListView) view
						.getWrapperListView();
				ListAdapter adapter = mPacketAssistListView.getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
					((ImageListAdapter) ((HeaderViewListAdapter) adapter)
							.getWrappedAdapter())
							.setOnScrollFlingAndIdleListener(layout);
				} else {
					((ImageListAdapter) adapter)
							.setOnScrollFlingAndIdleListener(layout);
				}
				break;
			// Other flags return the manager's view as is, without the banner layout or a gif
			// banner.
			default:
				return mgr.createLoadedView(getActivity(), this, dynaTabInfo
						.getLaunchBaseInfo().getFlag());
			}
			layout.addContentView(loadedView);

			// mGifViews is indexed by page position. The flag given to addBannerView is the value
			// getPopDisplay returns for dynamic tabs.
			mGifViews[position] = new GifImageView(getActivity());
			addPagerTouchInterceptor(mGifViews[position]);
			layout.addBannerView(mGifViews[position], 8388608);

			return layout;

		} else {
			int tabId = stabInfo.getTabId();

			if (tabId == TAB_TREND) {
				AbsoluteBannerLayout layout = new AbsoluteBannerLayout(
						getActivity());

				mLstTrend = new MarketListView(getActivity());

				// The header holder must exist first, because the AppTrendAdapter constructor
				// reads mFeatureHeaderHolder from this class. Building the adapter first would
				// hand it the old or a null holder.
				mFeatureHeaderHolder = new FeatureHeaderHolder(getActivity(),
						this, mLstTrend, mDataAds, mBannerDoubleLabelInfo,
						mTopTrendBanner, 2, false);

				// Fields in order: card-over flag, card end position, count, batch flag, then a
				// block-load-more flag. For example "true,10,20,false,false" gives isCardOver
				// true, posCardEnd 10, cnt 20, no batch and no block. Boolean.valueOf yields false
				// for anything other than "true" in any letter case. A missing field or a
				// non-numeric value throws.
				String strs[] = mCardData.toString().split(",");
				mTrendAdapter = new AppTrendAdapter(getActivity(), mDataTrend,
						mTrendBanner, mLstTrend, getPath(), this,
						Boolean.valueOf(strs[0]), Integer.parseInt(strs[1]),
						Integer.parseInt(strs[2]), Boolean.valueOf(strs[3]));
				if (Boolean.valueOf(strs[4])) {
					LogUtils.e("block!!!");
					mTrendAdapter.blockLoadMore();
				}
				// Header and adapter hold references to each other, and both links are set before
				// the list gets its adapter.
				mTrendAdapter.setListHeader(mFeatureHeaderHolder);
				mFeatureHeaderHolder.setAdapter(mTrendAdapter);
				mFeaturedHeaderView = mFeatureHeaderHolder.getRootView();

				mTrendAdapter.setOnScrollFlingAndIdleListener(layout);

				TopBannerUtils.setSingleBannerHolder(mTrendAdapter,
						mFeatureHeaderHolder.getSingleBanner());
				mTrendAdapter.setMultiLabelHolder(mFeatureHeaderHolder
						.getLadel());
				addPagerTouchInterceptor(mFeatureHeaderHolder.getLabelView());
				mTrendAdapter.setHeaderView(mFeaturedHeaderView);
				// Pushes the ads, label info and top banner already loaded into the new header
				// before the list is attached.
				refreshListRecommendView();
				mLstTrend.setBottomOverlay(getNaviBar());
				mLstTrend.setAdapter(mTrendAdapter);
				mLstTrend.setNextFocusDownId(getNaviBar().getId());
				// Started here and stopped in onActivityDestroy.
				mTrendAdapter.startObserveAppState();

				layout.addContentView(mLstTrend);

				mGifViews[position] = new GifImageView(getActivity());
				addPagerTouchInterceptor(mGifViews[position]);
				layout.addBannerView(mGifViews[position], 64);
				return layout;
			} else if (tabId == TAB_DAILY) {
				AbsoluteBannerLayout layout = new AbsoluteBannerLayout(
						getActivity());
				dailyContentView = new DynamicTabOnlyList(getActivity());
				dailyContentView.setDailyLayout(layout);

				dailyContentView
						.setLoadedViewListerner(new DynamicTabOnlyList.ILoadedViewListerner() {

							@Override
							public void fillTextLinkView(View view) {
								MarketBaseActivity.addTextLink(getActivity(), view,
										524288);
							}
						});
				dailyContentView.startObserveAppState();
				layout.addContentView(dailyContentView);

				mGifViews[position] = new GifImageView(getActivity());
				addPagerTouchInterceptor(mGifViews[position]);
				// The gif banner flag matches what getPopDisplay returns for TAB_DAILY.
				layout.addBannerView(mGifViews[position], 524288);
				return layout;
			} else if (tabId == TAB_CATEGORY) {
				AbsoluteBannerLayout layout = new AbsoluteBannerLayout(
						getActivity());

				// generateDivider is overridden to do nothing, so this list skips any divider
				// MarketListView would generate.
				mCateListView = new MarketListView(getActivity()) {
					@Override
					public void generateDivider() {

					}
				};
				mCategoryAdapter = new CategoryInfoAdapter(getActivity(),
						mCategoryInfos, null, mCateListView,
						mCategoryLableInfos, 1);
				mCategoryAdapter.setOnScrollFlingAndIdleListener(layout);
				mCategoryHeader = new CommonHeaderHolder(getActivity(),
						mCateListView, mCategoryLabelInfo, null,
						128,
						mCategoryAdapter,this) {

					@Override
					public int getMultiLableNode() {
						return 3276802;
					}

				};
				mCategoryAdapter.setListHeader(mCategoryHeader);
				View headerView = mCategoryHeader.getRootView();
				// The header is added before setAdapter, which older ListView versions require.
				mCateListView.addHeaderView(headerView, null, true);
				mCateListView.setBottomOverlay(getNaviBar());
				mCateListView.setAdapter(mCategoryAdapter);
				layout.addContentView(mCateListView);

				mGifViews[position] = new GifImageView(getActivity());
				addPagerTouchInterceptor(mCategoryHeader.getLabelView());
				addPagerTouchInterceptor(mGifViews[position]);
				layout.addBannerView(mGifViews[position], 128);
				return layout;
			} else {
				return null;
			}

		}

	}

	/**
	 * Returns early before the trend view exists or after onActivityDestroy has nulled the holder.
	 * Otherwise it copies the current trend fields into the header and refreshes the adapter view.
	 */
	private void refreshListRecommendView() {
		if (mFeatureHeaderHolder == null)
			return;

		mFeatureHeaderHolder.refreshAdsView();
		mFeatureHeaderHolder.refreshLabelView();
		mFeatureHeaderHolder.setBannerFourLabelInfo(mBannerDoubleLabelInfo);
		mFeatureHeaderHolder.setSingleBannerData(mTopTrendBanner);

		getActivity().refreshAdapterViewSafe(mTrendAdapter);
	}

	@Override
	public void onPageRefresh(int id) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).changeMenuItem(false);
		}
		
		handleRefreshBanner(id);
	}

	@Override
	public void onPageDocked(int id, boolean show) {
		super.onPageDocked(id, show);
		handleRefreshBanner(id);
	}

	/**
	 * Positions past the tab list and dynamic tabs are ignored; only the trend tab has a banner
	 * refresh.
	 */
	private void handleRefreshBanner(int pos) {
		if(pos>=mTabInfos.size()){
			return ;
		}
		TabInfo tabInfo = mTabInfos.get(pos);
		if (tabInfo instanceof TabInfo.DynamicTabInfo) {
			return;
		}

		int tabId = tabInfo.getTabId();

		if (tabId == TAB_TREND) {
			refreshBanner(mTrendAdapter);
		}
	}

	/**
	 * Refreshes only when the adapter has flagged changed banner data. The flag is cleared first,
	 * so docking the same page again does nothing until the data changes.
	 */
	private void refreshBanner(NewAppInfoListAdapter adapter) {
		if (null == adapter)
			return;
		if (adapter.getBannerDataChange()) {
			adapter.setBannerDataChange(false);
			getActivity().refreshAdapterViewSafe(adapter);
		}
	}

	@Override
	public void refreshListInner() {
		if (mTrendAdapter != null) {
			mTrendAdapter.notifyDataSetChanged();
		}
		if (dailyContentView != null) {
			dailyContentView.onActivityResume();
		}
		DynamicTabMainPageManager.getInstance(mActivity).onAssistPageResume(this);
	}

	@Override
	public void onActivityDestroy() {
		if (mTrendAdapter != null) {
			mTrendAdapter.stopObserveAppState();
		}
		if (dailyContentView != null) {
			dailyContentView.onActivityPause();
		}
		if (mSsbActAppAdapter != null) {
			mSsbActAppAdapter.stopObserveAppState();
		}
		if (mFeatureHeaderHolder != null) {
			mFeatureHeaderHolder.onActivityDestroy();
			mFeatureHeaderHolder = null;
		}
		if (mCategoryHeader != null) {
			mCategoryHeader.onActivityDestroy();
			mCategoryHeader = null;
		}
	}

	@Override
	protected boolean isScrollableTab() {
		// More than five tabs makes the tab bar scrollable; five or fewer defer to super.
		if (mTabInfos != null && mTabInfos.size() > 5) {
			return true;
		}

		return super.isScrollableTab();
	}

	@Override
	public long getOpNode(int pos) {
		if(pos >= mTabInfos.size()){
			return 0 ; 
		}
		TabInfo info = mTabInfos.get(pos) ;
		if (info instanceof TabInfo.DynamicTabInfo) {
			return (pos + 1L << 32) + 5497558138880L
					+ info.getTabId();
		} else {
			int tabId = info.getTabId() ;
			if (tabId == TAB_TREND) {
				return 3145729L;
			} else if (tabId == TAB_DAILY) {
				return 3145731L;
			} else if (tabId == TAB_CATEGORY) {
				return 3145730L;
			} else {
				return 0;
			}

		}

	}

	@Override
	public long getUiNode(int pos) {
		if(pos >= mTabInfos.size()){
			return 0 ;
		}
		TabInfo info = mTabInfos.get(pos) ;
		if (info instanceof TabInfo.DynamicTabInfo) {
			return DynamicTabMainPageManager.getInstance(getActivity()).getUiNode(
					(TabInfo.DynamicTabInfo) info);
		} else {
			int tabId = info.getTabId() ;
			if (tabId == TAB_TREND) {
				return 3211264L;
			} else if (tabId == TAB_DAILY) {
				return 42205184L;
			} else if (tabId == TAB_CATEGORY) {
				return 3276800L;
			} else {
				return 0;
			}

		}

	}

	@Override
	protected void init() {
		// 是否每日一推
		isShowDaily();
		isHotOnly = DataPref.getInstance(getActivity()).isAppGroupHot() ;
		// With daily shown and not hot-only, this gives three tabs with ids 0, 1, 2 for trend,
		// daily and category.
		List<TabInfo> tabInfos = new ArrayList<TabInfo>(isHotOnly ? 1 :sTabName.length);
		for (int i = 0; i < (isHotOnly ? 1 :sTabName.length); i++) {
			TabInfo info = new TabInfo();
			info.setTabId(i);
			info.setType(1);
			info.setTabName(getActivity().getThemeString(sTabName[i]));
			tabInfos.add(info);
		}

		mTabInfos = new ArrayList<TabInfo>();

		String jstr = isHotOnly ? "" :  DataPrefBranch.getInstance(getActivity())
				.getMainPageTabAppInfo();

		DynamicTabMainPageManager.parseTabInfo(tabInfos, mTabInfos, jstr,
				"DATA_APP");

		super.init();

	}

	/**
	 * Only a stored value of exactly 1 shows the daily tab, with ids trend 0, daily 1, category 2.
	 * Otherwise trend is 0, category 1 and daily -1. Because these fields are static, calling this
	 * again re-numbers the tabs for every instance.
	 */
	public void isShowDaily() {
		mIsShowDaily = DataPref.getInstance(getActivity()).getShowDaily() == 1 ? true
				: false;
		if (mIsShowDaily) {
			sTabName = new int[] { R.string.tab_apps_trend,
					R.string.tab_apps_daily, R.string.tab_apps_category };
			TAB_TREND = 0;
			TAB_DAILY = 1;
			TAB_CATEGORY = 2;
		} else {
			sTabName = new int[] { R.string.tab_apps_trend,
					R.string.tab_apps_category };
			TAB_TREND = 0;
			TAB_CATEGORY = 1;
			TAB_DAILY = -1;
		}
	}

	public boolean isHotOnly() {
		return isHotOnly;
	}

	@Override
	protected void onLayoutView() {
		super.onLayoutView();
		// Hot-only mode has a single tab, so the tab bar is hidden.
		if(isHotOnly){
			getTabBar().setVisibility(View.GONE);
		}

	}

	@Override
	public void currentTabClicked(int tabId) {
		TabInfo tabInfo = mTabInfos.get(tabId);
		if (tabInfo instanceof TabInfo.DynamicTabInfo) {
			TabInfo.DynamicTabInfo dynaTabInfo = (TabInfo.DynamicTabInfo) tabInfo;
			if (dynaTabInfo.getLaunchBaseInfo() == null) {
				return;
			}
			int type = dynaTabInfo.getLaunchBaseInfo().getFlag();
			switch (type) {
			case 65552:
			case 1507328:
				CustomWebViewPage webPage = DynamicTabMainPageManager.getInstance(
						getActivity()).getCurrentWebPage(this);
				if (webPage != null)
					webPage.getWebView().scrollTo(0, 0);
				break;
			case 1703936:// 游戏速成
				if (mGameFastAscendListView != null) {
					mGameFastAscendListView.setSelection(0);
				}
				break;
			case 55640064:// action
				if (mSsbActListView != null) {
					mSsbActListView.setSelection(0);
				}
				break;
			case 4718592: // 独占
				if (mNewServerListView != null) {
					mNewServerListView.setSelection(0);
				}
				break;
			case 55705600:
				if (mPacketAssistListView != null) {
					mPacketAssistListView.setSelection(0);
				}
				break;

			}
		} else {
			int id = tabInfo.getTabId();
			if (id == TAB_TREND) {
				if (mLstTrend != null) {
					mLstTrend.setSelection(0);
				}
			} else if (id == TAB_CATEGORY) {
				if (mCateListView != null) {
					mCateListView.setSelection(0);
				}
			} else if (id == TAB_DAILY) {
				if (dailyContentView != null) {
					dailyContentView.currentTabClicked();
				}
			}
		}

	}

	/**
	 * Trend list adapter. It pages first through banner cards, then through the hot list, using
	 * the card settings parsed from mCardData and the outer mRequestHotCount.
	 */
	class AppTrendAdapter extends NewFeaturedListAdapter {
		private String mPath;
		private boolean clickRefreshed = false;
		private boolean isRequestBatch = false;

		public AppTrendAdapter(MarketBaseActivity activity,
				List<NewListAppInfo> data, List<BannerInfo> banners,
				ListView listView, String path, PageGroup pageGroup,
				boolean isCardOver, int posCardEnd, int cnt,
				boolean isRequestBatch) {
			super(activity, data, banners, listView, AppsGroup.this.mFeatureHeaderHolder,
					pageGroup, isCardOver, posCardEnd, cnt, isRequestBatch);
			this.isRequestBatch = isRequestBatch;
			mPath = path;
			LogUtils.e("==========");
			LogUtils.e("isCardOver:" + isCardOver + ",posCardEnd:" + posCardEnd);
			LogUtils.e("==========");
			// When cards are finished at construction, the loaded count jumps past the requested
			// hot items. For example, hot count 30 and card end 10 give a loaded count of 40.
			if (isRequstFirstP() && isCardOver() && mRequestHotCount > 0) {
				this.setLoadedCount(mRequestHotCount + this.getPosCardEnd());
			}
		}

		@Override
		protected void handleLoadMore(List<? extends NewListAppInfo> newItems) {
			super.handleLoadMore(newItems);
			if (isRequestBatch && isCardOver() && mRequestHotCount > 0
					&& getLoadedCount() - getPosCardEnd() < mRequestHotCount) {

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

		@Override
		protected JSONProtocol getNextPageData(List<NewListAppInfo> data,
				List<BannerInfo> bannerInfo, int startIndex, int endIndex) {
			if (isCardOver()) {
				if (isRequestBatch) {
					HotTopProtocol appHotNew = new HotTopProtocol(getActivity());

					if (clickRefreshed) {
						appHotNew.setPath(mPath + ",3211269");
						clickRefreshed = false;
					} else {
						appHotNew.setPath(mPath);
					}

					return appHotNew.setInput(startIndex, endIndex, HOT_TOP_APP,
							this).setOutput(data, bannerInfo);
				} else {
					HotTopBatchProtocol appHotBatch = new HotTopBatchProtocol(
							getActivity());
					appHotBatch
							.setOnRecommedCacheRefreshListener(new AppThrendCacheListener());
					String path = mPath;
					if (clickRefreshed) {
						path = mPath + ",3211269";
						clickRefreshed = false;
					}
					// Flipped here so every later page takes the HotTopProtocol branch.
					isRequestBatch = true;
					return appHotBatch.requetOldListData(data, bannerInfo,
							HOT_TOP_APP, path, mRequestHotCount, this,
							startIndex);
				}
			} else {
				HotAppBannersProtocol pro = new HotAppBannersProtocol(
						getActivity());
				if (clickRefreshed) {
					pro.setPath(mPath + ",4259845");
					clickRefreshed = false;
				} else {
					pro.setPath(mPath);
				}
				return pro.setInput(startIndex, endIndex, HOT_TOP_APP, this)
						.setOutput(data, bannerInfo);
			}
		}

		@Override
		public int getBannerClickNode(int track, int index) {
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
			}
			return super.getBannerClickNode(track, index);
		}

		@Override
		protected void clickRefresh() {
			clickRefreshed = true;
			super.clickRefresh();
		}

		@Override
		protected int requestBannerOffset() {
			return super.requestBannerOffset();
		}

		@Override
		public int getBannerFourIconClickNode(int index) {
			return 3211275;
		}

		@Override
		public int getBannerSelfClickNode() {
			return 3211270;
		}

		@Override
		public int getLableClickNode() {
			return 3211277;
		}

		@Override
		protected int getOnItemClickNode() {
			return 3211265;
		}

		@Override
		protected int getOperatorClickNode(int param) {
			int ret = 0;
			switch (param) {
			case 0:
				ret = 3211266;
				break;
			case 5:
				ret = 3211267;
				break;
			case 8:
				ret = 3211268;
				break;
			}
			return ret;
		}
	}

	/**
	 * Applies trend cache refreshes. params holds apps at 0 and banners at 1, and in the full form
	 * ads at 2, label banners at 3 and the producing protocol at 4. How much of it arrives picks
	 * one of three branches.
	 */
	class AppThrendCacheListener implements JSONProtocol.OnCacheRefreshListener {

		@Override
		public void onCacheExpired() {
			// 缓存过期，禁用加载
			if (mTrendAdapter != null) {
				mTrendAdapter.blockLoadMore();
			}
		}

		@Override
		public void onCacheRefreshed(int status, final Object... params) {
			final MarketBaseActivity act = getActivity();

			// A missing adapter or a finishing activity drops the refresh, since nothing is shown
			// to update.
			if (params == null || mTrendAdapter == null || act == null
					|| act.isFinishing()) {
				return;
			}

			// Full form. The label info is updated at once, and everything touching views and the
			// adapter is posted to the UI thread and re-checks isFinishing there.
			if (params.length >= 5) {
				if (params[3] instanceof List<?>) {
					final List<BannerInfo> labelBannerInfosTemp = (List<BannerInfo>) params[3];
					mBannerDoubleLabelInfo = labelBannerInfosTemp.size() > 0 ? (BannerMultipleLabelInfo) labelBannerInfosTemp
							.get(0) : null;
				}

				final List<BannerInfo> bannerInfosTemp = (List<BannerInfo>) params[1];
				act.post(new Runnable() {

					@Override
					public void run() {
						if (act.isFinishing()) {
							return;
						}
						if (mFeatureHeaderHolder != null) {
							mDataAds.clear();
							if (params[2] instanceof List<?>) {
								mDataAds.addAll((List<AdsImageInfo>) params[2]);
							}
							if (mFeatureHeaderHolder.getAds() != null) {
								mFeatureHeaderHolder.checkAdsAttached(
										mLstTrend, mDataAds);
							}

							mFeatureHeaderHolder
									.setBannerFourLabelInfo(mBannerDoubleLabelInfo);

						}

						mTopTrendBanner = TopBannerUtils
								.getTopBanner(bannerInfosTemp);
						if (mFeatureHeaderHolder != null) {
							mFeatureHeaderHolder
									.setSingleBannerData(mTopTrendBanner);
						}

						
						if (mTrendAdapter != null) {
							List<NewListAppInfo> newData = null;
							// Data from the banners protocol replaces the list outright and sets
							// the card end to its size. With no apps and no banners, the posted
							// task stops before setData, so load-more stays blocked.
							if ((params[4]) instanceof HotAppBannersProtocol) {
								newData = (List<NewListAppInfo>) params[0];
								mTrendAdapter.setPosCardEnd(newData.size());
								mTrendAdapter.setFilterCnt(0);
								mTrendAdapter
										.setNewBanenrCnt(bannerInfosTemp != null ? bannerInfosTemp
												.size() : 0);
								LogUtils.e("分支一11111111111111111");

								if (newData.size() <= 0
										&& mTrendAdapter.getNewBanenrCnt() <= 0) {
									return;
								}

							} else {
								// Otherwise the card prefix is kept and the new list appended. For
								// example, card end 6 with 30 old items keeps items 0 to 5. With 4
								// old items all 4 are kept. A card end of 0 or -1 means no cards,
								// so params[0] replaces the list.
								if (mTrendAdapter.getPosCardEnd() != -1
										&& mTrendAdapter.getPosCardEnd() != 0) {
									List<NewListAppInfo> oldData = mTrendAdapter
											.getData();
									if (oldData.size() > mTrendAdapter
											.getPosCardEnd()) {
										newData = new ArrayList<NewListAppInfo>(
												oldData.subList(
														0,
														mTrendAdapter
																.getPosCardEnd()));

									} else {
										newData = new ArrayList<NewListAppInfo>(
												oldData);
									}

									newData.addAll((List<NewListAppInfo>) params[0]);
								} else {
									newData = (List<NewListAppInfo>) params[0];
									LogUtils.e("分支一22222222222222=="
											+ newData.size());

								}

								mTrendAdapter.setFilterOldCnt(0);
							}
							LogUtils.e(newData.size() + "++++++++++++"
									+ (bannerInfosTemp != null ? bannerInfosTemp.size() : 0));
							LogUtils.e("++++++++++++++++=========1");
							mTrendAdapter.setData(newData, bannerInfosTemp);
							mTrendAdapter.unblockLoadMore();
						}
					}
				});

			} else if (params.length >= 3) {
				// Three or four entries. Only the header update is posted, and the data merge
				// below runs on the thread that delivered the callback.
				final List<BannerInfo> bannerInfosTemp = (List<BannerInfo>) params[1];
				mTopTrendBanner = TopBannerUtils.getTopBanner(bannerInfosTemp);
				act.post(new Runnable() {

					@Override
					public void run() {
						if (mFeatureHeaderHolder != null) {
							mFeatureHeaderHolder
									.setSingleBannerData(mTopTrendBanner);
						}

					}
				});

				List<NewListAppInfo> newData = null;
				// This branch reads params[4] only when a fifth entry is present, since the
				// branch only checks for three.
				if (params.length >= 5 && (params[4]) instanceof HotAppBannersProtocol) {
					newData = (List<NewListAppInfo>) params[0];
					mTrendAdapter.setPosCardEnd(newData.size());
					mTrendAdapter.setFilterCnt(0);
					mTrendAdapter.setNewBanenrCnt(bannerInfosTemp.size());
					LogUtils.e("分支二11111111111111111");

					if (newData.size() <= 0
							&& mTrendAdapter.getNewBanenrCnt() <= 0) {
						return;
					}
				} else {
					if (mTrendAdapter.getPosCardEnd() != -1
							&& mTrendAdapter.getPosCardEnd() != 0) {
						List<NewListAppInfo> oldData = mTrendAdapter.getData();

						if (oldData.size() > mTrendAdapter.getPosCardEnd()) {
							newData = new ArrayList<NewListAppInfo>(
									oldData.subList(0,
											mTrendAdapter.getPosCardEnd()));
						} else {
							newData = new ArrayList<NewListAppInfo>(oldData);
						}

						newData.addAll((List<NewListAppInfo>) params[0]);
					} else {
						newData = (List<NewListAppInfo>) params[0];
						LogUtils.e("分支二22222222222222==" + newData.size());
					}
					mTrendAdapter.setFilterOldCnt(0);
				}

				LogUtils.e(newData.size() + "++++++++++++"
						+ bannerInfosTemp.size());
				LogUtils.e("++++++++++++++++=========2");
				mTrendAdapter.setData(newData, bannerInfosTemp);
				mTrendAdapter.unblockLoadMore();

			} else if (params.length >= 1) {
				List<NewListAppInfo> newData = (List<NewListAppInfo>) params[0];
				LogUtils.e(newData.size() + "++++++++++++");
				LogUtils.e("++++++++++++++++=========3");
				if (mTrendAdapter.getPosCardEnd() != -1
						&& mTrendAdapter.getPosCardEnd() != 0) {
					List<NewListAppInfo> oldData = mTrendAdapter.getData();

					if (oldData.size() > mTrendAdapter.getPosCardEnd()) {
						newData = new ArrayList<NewListAppInfo>(oldData.subList(
								0, mTrendAdapter.getPosCardEnd()));

					} else {
						newData = new ArrayList<NewListAppInfo>(oldData);
					}

					newData.addAll((List<NewListAppInfo>) params[0]);
				} else {
					newData = (List<NewListAppInfo>) params[0];
					LogUtils.e("分支三11111111111111111");
				}
				mTrendAdapter.setFilterOldCnt(0);
				mTrendAdapter.setData(newData);
				mTrendAdapter.unblockLoadMore();

			}
		}

	}

	/**
	 * Applies category cache refreshes. Only status 200 updates anything, and onCacheExpired does
	 * nothing.
	 */
	class AppCacheListener implements JSONProtocol.OnCacheRefreshListener {

		@Override
		public void onCacheExpired() {
		}

		@Override
		public void onCacheRefreshed(int status, Object... params) {
			MarketBaseActivity activity = getActivity();
			if (params != null && activity != null
					&& status == 200) {
				final List<CategoryInfo> categoryList = (List<CategoryInfo>) params[0];
				final List<BannerMultipleLabelInfo> categoryLableList = (List<BannerMultipleLabelInfo>) params[1];
				// The adapter exists only once the category view has been built. Before that, only
				// the header label below is kept.
				if (mCategoryAdapter != null) {
					mCategoryAdapter.setLables(categoryLableList);
					mCategoryAdapter.setData(categoryList);

				}

				if (params.length >= 3 && params[2] instanceof List<?>) {
					List<BannerInfo> bannerInfosCate = (List<BannerInfo>) params[2];
					// An empty banner list clears the header label info rather than keeping the
					// old one.
					mCategoryLabelInfo = bannerInfosCate.size() > 0 ? (BannerMultipleLabelInfo) bannerInfosCate
							.get(0) : null;

				}

				// The header refresh is posted to the UI thread and skipped if onActivityDestroy
				// has already nulled the header.
				activity.post(new Runnable() {

					@Override
					public void run() {
						if (mCategoryHeader != null) {
							mCategoryHeader
									.refreshBanner(mCategoryLabelInfo, null);
						}

					}
				});

			}
		}

	}
	
	/**
	 * Part of OnWebViewScrollListener; it forwards to onScrollOneScreen.
	 */
	@Override
	public boolean onScrollScreen() {
		return onScrollOneScreen();
	}

	@Override
	public int getPopTagId(int position) {
		if(position >= mTabInfos.size()){
			return super.getPopTagId(position) ;
		}
		TabInfo info = mTabInfos.get(position) ;
		if(info instanceof TabInfo.DynamicTabInfo){
			return (int)info.getTabId() ;
		} else {
			return super.getPopTagId(position) ;
		}
	}

	@Override
	public int getPopDisplay(int position) {
		if(position >= mTabInfos.size()){
			return super.getPopDisplay(position) ;
		}
		TabInfo info = mTabInfos.get(position) ;
		if(info instanceof TabInfo.DynamicTabInfo){
			return 8388608 ;
		} else {
		    int id = (int)info.getTabId() ;
		    return id == TAB_DAILY ? 524288 : (id == TAB_CATEGORY ? 128 : 64) ;
		}
		
	}
	
	@Override
	public long getRootUiNode() {
		return 3145728L;
	}

	@Override
	public boolean showPopTabFlag() {
		return true;
	}
	
	public SectionGridView getGridAppCategory() {
		return mGridAppCategory;
	}

	private SectionGridView mGridAppCategory ;
}
