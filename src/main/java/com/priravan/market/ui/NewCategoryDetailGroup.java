/*
 * Shows one category and tag as a two-page pager with a hot app list and a new app list. The
 * constructor takes the caller's app and banner lists and picks the starting page. The first
 * loadPage call returns without a request, so those lists are shown as given. Later calls build a
 * TagCategroyProtocol for the page, clear its list and request the first 20 items into it.
 * createLoadedView builds each page's MarketListView and adapter once; activity lifecycle calls
 * start and stop the adapters' app-state observation, and paging callbacks report the page index
 * to the HotNewChangeListener.
 */
package com.priravan.market.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.TagCategroyProtocol;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

// 分类下的页面显示管理类
public class NewCategoryDetailGroup extends PageGroup {
	/**
	 * The constructor replaces these four lists with the caller's lists, so loadPage and both
	 * adapters fill and read the caller's lists directly.
	 */
	private List<AppInfo> mAppDataHot = new ArrayList<AppInfo>(20);

	private List<BannerInfo> mBannerDataHot = new ArrayList<BannerInfo>(20);

	private List<AppInfo> mAppDataNew = new ArrayList<AppInfo>(20);

	private List<BannerInfo> mBannerDataNew = new ArrayList<BannerInfo>(20);

	/**
	 * notifiHotNewChange calls this without a null check, so it must be set before any page is
	 * docked or selected.
	 */
	public HotNewChangeListener mHotNewChangeListener;
	
	/**
	 * Both pages pass this list as the third output of their requests; it is shared between them,
	 * and this class only logs its size.
	 */
	private List<CategoryTag> mAppCategoryTagList = new ArrayList<CategoryTag>();

	/**
	 * Page indexes in the pager, also used to index sTabName.
	 */
	protected static final int TAB_APP_CATEGORY_HOT = 0;
	protected static final int TAB_APP_CATEGORY_NEW = 1;

	private static final int sTabName[] = { R.string.tab_apps_category_hot,
			R.string.tab_apps_category_new };

	// *** app-hot start *************************************************
	MarketListView mAppLstHot;
	/**
	 * Values passed to setInput as the sub-category: NEW is 0 and HOT is 1, the reverse of the tab
	 * indexes, so the two sets of constants are not interchangeable.
	 */
	protected static final int SUB_CATEGORY_NEW = 0;
	protected static final int SUB_CATEGORY_HOT = 1;
	private TagCategroyProtocol mHotProtocol;
	private AppHotAdapter mHotAdapter;
	/**
	 * mCateId and mTagId are read by loadPage and by each adapter on every next-page fetch, so
	 * setCateId and setTagId affect all later requests.
	 */
	private int mCateId;
	private int mTagId;
	private int mLableRequetType;
	/**
	 * Only the values 1 and 2 select a family of node values; any other value makes every node
	 * method below return 0 or the base value.
	 */
	private int mSoftType;
	private int mSrcPosition;
	/**
	 * One-shot flag consumed by isFirstRequest.
	 */
	private boolean isFirstRequest = true;

	/**
	 * Adapter for the hot page; it reads the outer fields on every call, so it follows later
	 * changes to category, tag and soft type.
	 */
	class AppHotAdapter extends AppInfoListAdapter {

		/**
		 * Set by clickRefresh and consumed by the next getNextPageData, which adds a suffix to the
		 * path for that single fetch.
		 */
		private boolean clickRefreshed = false;
		private String mPath;

		public AppHotAdapter(MarketBaseActivity activity,
				List<AppInfo> appList, List<BannerInfo> bannerList,
				ListView listView, PageGroup pageGroup, String path) {
			// Receives whatever mHotProtocol holds at the moment the adapter is built.
			super(activity, appList, bannerList, listView, pageGroup, mHotProtocol);
			this.mPath = path;
		}

		@Override
		protected CharSequence getCenterInfoText(int position, AppInfo info) {
			return AppManager.getDownloadSizeText(getActivity(), info
					.getAppSize(), info.getAid(), info.getPackageName(), info
					.getAppVersionCode());
		}

		@Override
		protected CharSequence getCenterRightInfoText(int position, AppInfo info) {
			return info.getDownloadNumber()
					+ getActivity().getThemeString(R.string.downloadnums);
		}

		@Override
		protected JSONProtocol getNextPageData(List<AppInfo> newDatas,
				List<BannerInfo> newBanners, int skip, int take) {
			// A fresh protocol is built for each page fetch, with skip and take supplied by the
			// base adapter. After a click refresh the path becomes mPath plus ",3473413" once; the
			// flag is reset, so the next fetch uses mPath alone.
			TagCategroyProtocol protocol = new TagCategroyProtocol(getActivity());
			if (clickRefreshed) {
				protocol.setPath(mPath + ",3473413");
				clickRefreshed = false;
			} else {
				protocol.setPath(mPath);
			}
			return protocol.setInput(skip, take, mCateId, mTagId,
					SUB_CATEGORY_HOT, mSrcPosition,mLableRequetType).setOutput(newDatas,
					newBanners);
		}

		@Override
		protected int getOnItemClickNode() {
			// Soft type 1 and 2 each map to a fixed node; other types give 0.
			if (mSoftType == 1) {
				return 3473409;
			} else if (mSoftType == 2) {
				return 4521985;
			}
			return 0;
		}

		@Override
		protected void clickRefresh() {
			clickRefreshed = true;
			super.clickRefresh();
		}

		@Override
		protected int getOperatorClickNode(int position) {
			// Only positions 0, 5 and 8 have nodes. For example, soft type 1 at position 3 falls
			// through to 0.
			if (mSoftType == 1) {
				if (position == 0) {
					return 3473410;
				} else if (position == 5) {
					return 3473411;
				} else if (position == 8) {
					return 3473412;
				}
			} else if (mSoftType == 2) {
				if (position == 0) {
					return 4521986;
				} else if (position == 5) {
					return 4521987;
				} else if (position == 8) {
					return 4521988;
				}
			}
			return 0;
		}

		@Override
		public int getBannerClickNode(int type, int position) {
			// Banner positions 0 to 4 map to fixed values for each soft type; any other position
			// defers to the base class. A soft type other than 1 or 2 returns 0 without asking the
			// base.
			int node = 0;
			if (mSoftType == 1) {
				switch (position) {
				case 0:
					node = 3473414;
					break;
				case 1:
					node = 3473415;
					break;
				case 2:
					node = 3473416;
					break;
				case 3:
					node = 3473417;
					break;
				case 4:
					node = 3473418;
					break;
				default:
					node = super.getBannerClickNode(type, position);
					break;
				}
			} else if (mSoftType == 2) {
				switch (position) {
				case 0:
					node = 4521990;
					break;
				case 1:
					node = 4521991;
					break;
				case 2:
					node = 4521992;
					break;
				case 3:
					node = 4521993;
					break;
				case 4:
					node = 4521994;
					break;
				default:
					node = super.getBannerClickNode(type, position);
					break;
				}
			}
			return node;
		}

		@Override
		public int getBannerFourIconClickNode(int topId) {
			// The base value survives only for soft types other than 1 or 2, because both branches
			// overwrite it.
			int node = super.getBannerFourIconClickNode(topId);
			if (mSoftType == 1) {
				node = 3473419;
			} else if (mSoftType == 2) {
				node = 4521995;
			}

			return node;
		}

		@Override
		public int getBannerSelfClickNode() {
			// The overriding values equal those for banner position 0 in getBannerClickNode.
			int node = super.getBannerSelfClickNode();
			if (mSoftType == 1) {
				node = 3473414;
			} else if (mSoftType == 2) {
				node = 4521990;
			}

			return node;
		}

		@Override
		public int getLableClickNode() {
			if (mSoftType == 1) {
				return 3473420;
			} else if (mSoftType == 2) {
				return 4521996;
			}
			return 0;
		}
	}

	/**
	 * Expects args[0] to be the app list and args[1] the banner list, and hands both to the hot
	 * adapter together with mHotProtocol. It does nothing when the adapter has not been built yet
	 * or has been cleared by onActivityDestroy.
	 */
	class HotCacheListener implements JSONProtocol.OnCacheRefreshListener {

		public void onCacheRefreshed(int cacheType, Object... args) {

			if (args != null && mHotAdapter != null) {

				mHotAdapter.setData((List<AppInfo>) args[0],
						(List<BannerInfo>) args[1], mHotProtocol);
			}
		}

		/**
		 * Expiry is ignored, so the current data stays in place.
		 */
		public void onCacheExpired() {

		}

	}

	// *** app-hot end *************************************************

	// *** app-new start *************************************************
	MarketListView mAppLstNew;

	private TagCategroyProtocol mNewProtocol;

	private AppNewAdapter mNewAdapter;

	/**
	 * Mirrors AppHotAdapter for the new page with its own node values. It differs by using the
	 * total-or-delta size text and by showing the publish time at the bottom right.
	 */
	class AppNewAdapter extends AppInfoListAdapter {

		private String mPath;
		private boolean clickRefreshed = false;

		public AppNewAdapter(MarketBaseActivity activity,
				List<AppInfo> appList, List<BannerInfo> bannerList,
				ListView listView, PageGroup pageGroup, String path) {
			super(activity, appList, bannerList, listView, pageGroup, mNewProtocol);
			this.mPath = path;
		}

		@Override
		protected CharSequence getCenterInfoText(int position, AppInfo info) {
			// Unlike the hot page, no version code is passed.
			return AppManager.getDownloadTotalOrDeltaSize(getActivity(), info
					.getAppSize(), info.getAid(), info.getPackageName());
		}

		@Override
		protected CharSequence getCenterRightInfoText(int position, AppInfo info) {
			return info.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums);
		}

		@Override
		protected CharSequence getBottomRightInfoText(int position, AppInfo info) {
			return info.getAppPromulgateTime();
		}

		@Override
		protected JSONProtocol getNextPageData(List<AppInfo> newDatas,
				List<BannerInfo> newBanners, int skip, int take) {
			TagCategroyProtocol protocol = new TagCategroyProtocol(getActivity());
			if (clickRefreshed) {
				// Same one-shot path suffix as the hot adapter, with its own value.
				protocol.setPath(mPath + ",3407877");
				clickRefreshed = false;
			} else {
				protocol.setPath(mPath);
			}
			return protocol.setInput(skip, take, mCateId, mTagId,
					SUB_CATEGORY_NEW, mSrcPosition,mLableRequetType).setOutput(newDatas,
					newBanners);
		}

		@Override
		protected int getOnItemClickNode() {
			if (mSoftType == 1) {
				return 3407873;
			} else if (mSoftType == 2) {
				return 4456449;
			}
			return 0;
		}

		@Override
		protected void clickRefresh() {
			clickRefreshed = true;
			super.clickRefresh();

		}

		@Override
		protected int getOperatorClickNode(int position) {
			if (mSoftType == 1) {
				if (position == 0) {
					return 3407874;
				} else if (position == 5) {
					return 3407875;
				} else if (position == 8) {
					return 3407876;
				}
			} else if (mSoftType == 2) {
				// Positions other than 0, 5 and 8 return 0, as on the hot page.
				if (position == 0) {
					return 4456450;
				} else if (position == 5) {
					return 4456451;
				} else if (position == 8) {
					return 4456452;
				}
			}
			return 0;
		}

		// *****banner 点击处理start*****------------------->
		@Override
		public int getBannerClickNode(int type, int position) {
			int node = 0;
			if (mSoftType == 1) {
				switch (position) {
				case 0:
					node = 3407878;
					break;
				case 1:
					node = 3407879;
					break;
				case 2:
					node = 3407880;
					break;
				case 3:
					node = 3407881;
					break;
				case 4:
					node = 3407882;
					break;
				default:
					// Positions outside 0 to 4 defer to the base class; a soft type other than 1
					// or 2 leaves node at 0.
					node = super.getBannerClickNode(type, position);
					break;
				}
			} else if (mSoftType == 2) {
				switch (position) {
				case 0:
					node = 4456454;
					break;
				case 1:
					node = 4456455;
					break;
				case 2:
					node = 4456456;
					break;
				case 3:
					node = 4456457;
					break;
				case 4:
					node = 4456458;
					break;
				default:
					node = super.getBannerClickNode(type, position);
					break;
				}
			}
			return node;

		}

		@Override
		public int getBannerFourIconClickNode(int topId) {
			int node = super.getBannerFourIconClickNode(topId);
			if (mSoftType == 1) {
				node = 3407883;
			} else if (mSoftType == 2) {
				node = 4456459;
			}
			return node;
		}

		@Override
		public int getBannerSelfClickNode() {
			// As on the hot page, the base value is kept only for soft types other than 1 or 2.
			int node = super.getBannerSelfClickNode();

			if (mSoftType == 1) {
				node = 3407878;
			} else if (mSoftType == 2) {
				node = 4456454;
			}
			return node;

		}

		@Override
		public int getLableClickNode() {

			if (mSoftType == 1) {
				return 3407884;
			} else if (mSoftType == 2) {
				return 4456460;
			}
			return 0;
		}
	}

	/**
	 * Same contract as HotCacheListener, but it fills the new-page adapter with mNewProtocol.
	 */
	class NewCacheListener implements JSONProtocol.OnCacheRefreshListener {

		public void onCacheRefreshed(int cacheType, Object... args) {
			if (args != null && mNewAdapter != null) {
				mNewAdapter.setData((List<AppInfo>) args[0],
						(List<BannerInfo>) args[1], mNewProtocol);
			}
		}

		public void onCacheExpired() {

		}

	}

	// *** app-new end *************************************************

	private List<View> views = new ArrayList<View>();

	/**
	 * The lists are kept by reference, not copied. A tagId of -1 is stored as 0, and showUpdate
	 * picks the hot page over the new page. selectPage runs last, after every field is assigned.
	 */
	public NewCategoryDetailGroup(MarketBaseActivity context,
			int lableRequetType,int cateId, int tagId, boolean showUpdate,
			int typeSort, boolean showBottom, boolean showTitle,
			List<AppInfo> appListTags, List<AppInfo> appListTimes,
			List<BannerInfo> bannerListTags, List<BannerInfo> bannerListTimes
			) {
		super(context, showTitle, showBottom);
		this.mAppDataHot = appListTags;
		this.mAppDataNew = appListTimes;
		this.mBannerDataHot = bannerListTags;
		this.mBannerDataNew = bannerListTimes;
		this.mSoftType = typeSort;
		this.mLableRequetType= lableRequetType;
		this.mCateId = cateId;
		if (tagId == -1) {
			this.mTagId = 0;
		} else {
			this.mTagId = tagId;
		}

		selectPage(showUpdate ? TAB_APP_CATEGORY_HOT : TAB_APP_CATEGORY_NEW);
	}

	@Override
	protected void init() {
		super.init();
	}

	/**
	 * Re-attaches the tab strip at a fixed 192dp width, adds a filler view with a repeated tab
	 * background to its right, and places the pager below the tabs with a themed top margin.
	 */
	protected void onLayoutView() {
		removeView(getTab2());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				getActivity().dip2px(192f), getTabHeight());
		// The tab strip is detached from any current parent first, because Android's addView
		// throws if the child already has a parent.
		if (getTab2().getParent() instanceof ViewGroup) {
			ViewGroup _vgp = (ViewGroup) getTab2().getParent();
			_vgp.removeView(getTab2());
		}
		addView(getTab2(), lp);

		View v = new View(getActivity());
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				getTabHeight());
		lp.addRule(RelativeLayout.RIGHT_OF, getTab2().getId());
		v.setBackgroundDrawable(GraphicUtils.getRepeatDrawble(mActivity.getThemeDrawable(R.drawable.bg_tab)));
		removeView(v);
		addView(v, lp);

		removeView(getPager());
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, getTab2().getId());

		lp.topMargin = mActivity.getThemeDimensionPixel(R.dimen.view_pager_top_margin);

		addView(getPager(), lp);

	}

	/**
	 * Returns true only on the first call; every call consumes the flag.
	 */
	public boolean isFirstRequest() {
		if (isFirstRequest) {
			isFirstRequest = false;
			return true;
		} else {
			return false;
		}
	}

	public void setCateId(int cateId) {
		this.mCateId = cateId;
	}

	public void setTagId(int tagId) {
		this.mTagId = tagId;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public int getPageCount() {
		return sTabName.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return getActivity().getThemeString(sTabName[position]);
	}

	@Override
	public float getTagTextSize() {
		return mActivity.getThemeDimensionPixel(R.dimen.text_size_17_pt);
	}

	@Override
	public boolean loadPage(int position, View v) {

		// Runs on each page load. After the first call, the page gets a new protocol with skip 0
		// and take 20, its list is cleared, and the request runs.
		boolean firstRequest = isFirstRequest();
		LogUtils.d("firstRequest:" + isFirstRequest());
		LogUtils.d("CategoryDetailGroup->firstRequest->" + firstRequest);
		// The very first load uses the lists handed in through the constructor
		if ((firstRequest ? "1" : "0") == "1") {
			return true;
		}
		LogUtils.e("--> loadPage mLableRequetType="+mLableRequetType);
		switch (position) {
		case TAB_APP_CATEGORY_HOT:
			mHotProtocol = new TagCategroyProtocol(getActivity());
			mHotProtocol.setPath(getPath());
			mHotProtocol.setInput(0, 20, mCateId,
					mTagId, SUB_CATEGORY_HOT, 0,mLableRequetType);
			// The list is cleared before the request, so the output goes into an empty list that
			// the adapter also holds.
			mAppDataHot.clear();

			int _res = mHotProtocol.setOutput(mAppDataHot, mBannerDataHot, mAppCategoryTagList).request();
			if (200 == _res) {
				return true;
			} 
			// A non-200 code still counts as loaded unless JSONProtocol classifies it as a server
			// error.
			return !JSONProtocol.isServerError(_res);
		case TAB_APP_CATEGORY_NEW:
			mNewProtocol = new TagCategroyProtocol(getActivity());
			mNewProtocol.setPath(getPath());
			mNewProtocol.setInput(0, 20, mCateId,
					mTagId, SUB_CATEGORY_NEW, 0,mLableRequetType);
			mAppDataNew.clear();

			int _res1 = mNewProtocol.setOutput(mAppDataNew, mBannerDataNew, mAppCategoryTagList)
					.request();
			if (200 == _res1) {
				return true;
			} 
			return !JSONProtocol.isServerError(_res1);

		default:
			break;
		}
		return true;
	}

	@Override
	public View createLoadedView(int position) {

		// Returns no view once the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {

			return null;
		}

		switch (position) {
		case TAB_APP_CATEGORY_HOT:
			LogUtils.d("categoryTagInfos->hot.size:"+mAppCategoryTagList.size());
			// The list and adapter are built only on the first call. Later calls rebind the
			// refilled lists and scroll back to the top.
			if (mAppLstHot == null) {
				mAppLstHot = new MarketListView(getActivity());
				mHotAdapter = new AppHotAdapter(getActivity(), mAppDataHot,
						mBannerDataHot, mAppLstHot, this, getPath());
				mAppLstHot.setAdapter(mHotAdapter);
				mHotAdapter.setToEndEnabled(true);
				// Starts observation; onActivityPause and onActivityResume later stop and restart
				// it.
				mHotAdapter.startObserveAppState();
			} else {
				mHotAdapter.setData(mAppDataHot, mBannerDataHot);
				mAppLstHot.setSelection(0);
			}

			return mAppLstHot;
		case TAB_APP_CATEGORY_NEW:

			LogUtils.d("categoryTagInfos->news.size:"+mAppCategoryTagList.size());
			if (mAppLstNew == null) {
				mAppLstNew = new MarketListView(getActivity());
				mNewAdapter = new AppNewAdapter(getActivity(), mAppDataNew,
						mBannerDataNew, mAppLstNew, this, getPath());
				mAppLstNew.setAdapter(mNewAdapter);
				mNewAdapter.setToEndEnabled(true);
				mNewAdapter.startObserveAppState();
			} else {
				mNewAdapter.setData(mAppDataNew, mBannerDataNew);
				mAppLstNew.setSelection(0);
			}
			return mAppLstNew;
		}
		return null;
	}

	@Override
	public boolean hasContent(int position) {

		switch (position) {
		case TAB_APP_CATEGORY_HOT:
			// A null or empty list means no content; unknown positions report true.
			return (mAppDataHot == null) ? false : mAppDataHot.size() > 0;
		case TAB_APP_CATEGORY_NEW:
			return (mAppDataNew == null) ? false : mAppDataNew.size() > 0;
		}
		return true;
	}

	// 刷新页面
	@Override
	public void onPageRefresh(int position) {

		handleRefreshBanner(position);

	}

	@Override
	public void onPageDocked(int position, boolean docked) {
		// The node is picked by page alone, without regard to soft type. A stored tag of 0 is
		// reported as -1, undoing the constructor's mapping; for example, tagId -1 becomes 0 and
		// is reported as -1 here.
		int _node = position == TAB_APP_CATEGORY_HOT ? 3342338 : 3342337;

		setLaunchedParams(_node, mCateId, mTagId != 0 ? mTagId : -1, mSoftType);
		super.onPageDocked(position, docked);
		// Requires mHotNewChangeListener to be set.
		notifiHotNewChange(position);
		
		handleRefreshBanner(position);

	}
	
	@Override
	public void onPageSelected(int position) {
	 super.onPageSelected(position);
	 notifiHotNewChange(position);
	}


	/**
	 * Redraws a page only when its adapter has flagged a banner change. The flag is cleared first,
	 * so repeated docks or refreshes don't redraw again.
	 */
	private void handleRefreshBanner(int position) {
		if (position == TAB_APP_CATEGORY_HOT && mHotAdapter != null) {
			if (mHotAdapter.getBannerDataChange()) {
				mHotAdapter.setBannerDataChange(false);
				getActivity().refreshAdapterViewSafe(mHotAdapter);
			}

		} else if (position == TAB_APP_CATEGORY_NEW && mNewAdapter != null) {
			if (mNewAdapter.getBannerDataChange()) {
				mNewAdapter.setBannerDataChange(false);
				getActivity().refreshAdapterViewSafe(mNewAdapter);
			}

		}

	}

	/**
	 * Restarts observation and redraws whichever adapters exist, since app state may have changed
	 * while paused.
	 */
	public void onActivityResume() {
		super.onActivityResume();
		if (mHotAdapter != null) {
			mHotAdapter.startObserveAppState();
			getActivity().refreshAdapterViewSafe(mHotAdapter);
		}
		if (mNewAdapter != null) {
			mNewAdapter.startObserveAppState();
			getActivity().refreshAdapterViewSafe(mNewAdapter);
		}
	}

	public void onActivityPause() {
		super.onActivityPause();
		if (mHotAdapter != null) {
			mHotAdapter.stopObserveAppState();
		}
		if (mNewAdapter != null) {
			mNewAdapter.stopObserveAppState();
		}
	}

	/**
	 * The adapters are nulled after stopping, so the null checks in the cache listeners,
	 * handleRefreshBanner and the resume and pause methods then skip them. The superclass is
	 * called last.
	 */
	public void onActivityDestroy() {
		if (mHotAdapter != null) {
			mHotAdapter.stopObserveAppState();
			mHotAdapter = null;
		}
		if (mNewAdapter != null) {
			mNewAdapter.stopObserveAppState();
			mNewAdapter = null;
		}
		super.onActivityDestroy();
	}

	/**
	 * Soft types 1 and 2 each have a root value; any other type gives 0.
	 */
	public long getRootUiNode() {
		if (mSoftType == 1) {
			return 3342336L;
		} else if (mSoftType == 2) {
			return 4390912L;
		}
		return 0;
	}

	/**
	 * Returns 0 for a soft type other than 1 or 2, or for a position that is neither tab.
	 */
	public long getOpNode(int position) {
		if (mSoftType == 1) {
			if (position == TAB_APP_CATEGORY_HOT) {
				return 3342338L;
			} else if (position == TAB_APP_CATEGORY_NEW) {
				return 3342337L;
			}
		} else if (mSoftType == 2) {
			if (position == TAB_APP_CATEGORY_HOT) {
				return 4390914L;
			} else if (position == TAB_APP_CATEGORY_NEW) {
				return 4390913L;
			}
		}
		return 0;
	}

	/**
	 * Same rule as getOpNode, with a separate set of values.
	 */
	@Override
	public long getUiNode(int position) {
		if (mSoftType == 1) {
			if (position == TAB_APP_CATEGORY_HOT) {
				return 3473408L;
			} else if (position == TAB_APP_CATEGORY_NEW) {
				return 3407872L;
			}
		} else if (mSoftType == 2) {
			if (position == TAB_APP_CATEGORY_HOT) {
				return 4521984L;
			} else if (position == TAB_APP_CATEGORY_NEW) {
				return 4456448L;
			}
		}

		return 0;
	}

	@Override
	public void currentTabClicked(int position) {
		switch (position) {
		case TAB_APP_CATEGORY_HOT:
			if (mAppLstHot != null) {
				mAppLstHot.setSelection(0);
			}
			break;
		case TAB_APP_CATEGORY_NEW:
			if (mAppLstNew != null) {
				mAppLstNew.setSelection(0);
			}
			break;
		}
	}
	
	public interface HotNewChangeListener{
		public void isTabChange(int position);
	}

	/**
	 * Passes the page index straight to the listener; onPageDocked and onPageSelected both call
	 * this.
	 */
	public void notifiHotNewChange(int position ) {
		mHotNewChangeListener.isTabChange(position);
	}

	public void setOnHotNewChangeListener(HotNewChangeListener hotNewChangeListener) {
		this.mHotNewChangeListener = hotNewChangeListener; 
	}
	
	/**
	 * This group always returns false here.
	 */
	@Override
	public boolean showBottomEmpytView(){
		return false;
	}
}
