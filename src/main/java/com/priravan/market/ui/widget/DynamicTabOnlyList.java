/*
 * Shows up to four ranked app lists behind a row of tab buttons, with the data fetched over the
 * network. The constructor allocates the per-tab lists and shows a root loading frame; its load
 * step requests tab 0 together with the tab list, then createLodedView builds the tab bar, one
 * list view per page and a content loading frame. Clicking a tab either reveals that tab's filled
 * list or builds a new content frame that requests its items and attaches an adapter. Download,
 * install, update and package events refresh the top holders cached for the current tab. Cache
 * refresh callbacks push new data into the adapters, and for tab 0 may also push a new tab list.
 */
package com.priravan.market.ui.widget;

import android.content.pm.PackageInfo;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.AppRankBatchProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.RankItemProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.RankItemAdapter;
import com.priravan.market.ui.holder.AppTopHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DynamicTabOnlyList extends RelativeLayout implements
		DownloadManager.DownloadObserver, DownloadManager.InstallObserver,
		AppManager.AppUpdateObserver, AppManager.PackageObserver {
	/**
	 * Used as view ids so that RelativeLayout BELOW rules can place the divider under the tab bar
	 * and the lists under the divider.
	 */
	public static final int ID_TAB_BAR = 0x3223;
	public static final int ID_TAB_BOTTOM_HORIZONTAL_LINE = 0x3233;

	protected MarketBaseActivity mActivity;

	protected RelativeLayout mRootView;

	protected LoadingFrame loadingRoot;
	// 内容
	protected LoadingFrame loadingContent;
	/**
	 * A value of 0 skips attaching the navigation bar as the bottom overlay of each list; the
	 * one-argument constructor passes 1.
	 */
	private int bottomOverLay;

	protected Thread currentThread;
	protected LinearLayout textLinkContainer;
	private int displayCount;

	protected RelativeLayout.LayoutParams rp;
	protected LinearLayout.LayoutParams lp;
	// 每个分页有多个按钮
	protected LinearLayout tabContainer;
	/**
	 * Caps the tabs at four: getPageCount, creteButtons and the per-tab arrays below are all sized
	 * by this length.
	 */
	protected TextView btns[] = new TextView[4];
	// 按钮标题的说明线
	protected View horizonLine;
	
	protected List<TabInfo> mTabInfoList = new ArrayList<TabInfo>(4);
	
	/**
	 * Each index is one tab's data, indexed by tab position; initData fills every slot so that
	 * addAll and isInitialed never see null.
	 */
	protected List<AppInfo>[] mRankAppLists = new ArrayList[4];
	protected List<BannerInfo>[] mRankBannerLists =  new ArrayList[4];
	protected RankItemAdapter[] mRankItemAdapters = new RankItemAdapter[4];
	protected MarketListView[] mRankListViews = new MarketListView[4];
	protected JSONProtocol[] mRankProtocols = new JSONProtocol[4];
	
	/**
	 * Both sparse arrays are keyed by tab position and handed to each RankItemAdapter;
	 * refreshOtherDownloadItem reads only the entry of mCurrentIndex.
	 */
	protected SparseArray<ArrayList<AppTopHolder>> mTopHolderCacheList = new SparseArray<ArrayList<AppTopHolder>>();
	protected SparseArray<LinearLayout> mRankTopViews = new SparseArray<LinearLayout>();
	
	protected int mCurrentIndex;

	/**
	 * Set by stopObserveAppState so that the next startObserveAppState first redraws every top
	 * holder, covering events missed while unregistered.
	 */
	private boolean mObserveStopped = false;
	/**
	 * Only the value 1 leads to any loading in loadPage and initTabData; any other value makes
	 * both return false.
	 */
	protected int mDataType = 1;
	/**
	 * Filled from DataPref during initTabData; the tab 0 adapter uses it as a minimum loaded
	 * count.
	 */
	private int mRequestCount = 0;

	/**
	 * Captured once at construction and sent with the batch rank request.
	 */
	private String mPath = PathAnalysis.getPath();
	public DynamicTabOnlyList(MarketBaseActivity activity) {
		this(activity, 1);
	}
	public DynamicTabOnlyList(MarketBaseActivity activity,int bottomOverLay) {
		super(activity);
		this.mActivity = activity;
		this.bottomOverLay = bottomOverLay;
		// initData must run first, because the root frame's load path ends in initTabData, which
		// calls addAll on the tab 0 lists that initData creates.
		initData();
		initView();
	}

	public void startObserveAppState() {
		// Events arrived while the observers were unregistered, so every holder of the current tab
		// is redrawn (onlyViews true) before registering again.
		if (mObserveStopped) {
			refreshOtherDownloadItem(0, null, true);
			mObserveStopped = false;
		}
		DownloadManager.getInstance(this.mActivity).registerDownloadObserver(
				this);
		DownloadManager.getInstance(this.mActivity)
				.registerInstallObserver(this);
		AppManager.getInstance(this.mActivity).registerPackageObserver(this);
		AppManager.getInstance(this.mActivity).registerAppUpdateObserver(this);
	}

	public void stopObserveAppState() {
		DownloadManager.getInstance(this.mActivity)
				.unregisterDownloadObserver(this);
		DownloadManager.getInstance(this.mActivity).unregisterInstallObserver(
				this);
		AppManager.getInstance(this.mActivity).unregisterPackageObserver(this);
		AppManager.getInstance(this.mActivity).unregisterAppUpdateObserver(
				this);
		mObserveStopped = true;
	}

	protected AbsoluteBannerLayout dailyLayout;

	public void setDailyLayout(AbsoluteBannerLayout dailyLayout) {
		this.dailyLayout = dailyLayout;
	}

	public void currentTabClicked() {
		// Scrolls the visible tab's list back to the top; the range check matches the four list
		// slots, and a tab whose list is not built yet is ignored.
		if (mCurrentIndex >= 0 && mCurrentIndex < 4) {
			if (this.mRankListViews[mCurrentIndex] != null) {
				this.mRankListViews[this.mCurrentIndex].setSelection(0);
			}
		}
	}

	private void initView() {
		this.loadingRoot = new LoadingFrame(this.mActivity) {
			public boolean load(View view) {
				return DynamicTabOnlyList.this.loadPage();
			}

			public View createLoadedView() {
				return DynamicTabOnlyList.this.createLodedView();
			}

			// Returning true here is handed to LoadingFrame; what it does with it is decided
			// there.
			protected boolean isRemoveLoadingFrame() {
				return true;
			}

			@Override
			public boolean hasContent() {
				// Content exists only if the batch request returned at least one tab.
				return hasTabData();
			}

			@Override
			public View createOfflineView() {
				return super.createOfflineView();
			}

			@Override
			public View createNoContentView() {
				return super.createNoContentView();
			}

		};
		rp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(loadingRoot, rp);
		loadingRoot.show();
	}

	protected boolean hasTabData() {
		return mTabInfoList.size() > 0;
	}

	private boolean initTabData() {
		// On HTTP 200 the tabs, apps and banners go into tab 0's slots and loading succeeds.
		// Otherwise a non-server error still counts as success while the network is enabled, and
		// any failure counts as failure while it is disabled.
		if (mDataType == 1) {
			AppRankBatchProtocol appRankBatchProtocol = new AppRankBatchProtocol(
					getContext());
			mRankProtocols[0] = appRankBatchProtocol;
			appRankBatchProtocol
					.setOnAppRankCacheRefreshListener(new RankItemCacheListener(
							0));
			LinkedList<AppInfo> apps = new LinkedList<AppInfo>();

			ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();
			ArrayList<BannerInfo> bannerInfos = new ArrayList<BannerInfo>();

			// The assignment inside the argument list stores the requested count in mRequestCount,
			// which the tab 0 adapter reads later.
			int result = appRankBatchProtocol.requestData(apps,
					bannerInfos, tabInfos,
					mRequestCount = DataPref.getInstance(getContext()).getAppRankCount(), mPath);
			if (200 == result) {
				this.mTabInfoList.addAll(tabInfos);
				this.mRankAppLists[0].addAll(apps);
				this.mRankBannerLists[0].addAll(bannerInfos);
				return true;
			} else{
				if (!MarketApplication.isNetworkDisabled())
					return !JSONProtocol.isServerError(result);
				else
					return false;
			}
		}
		return false;
	}

	private void initData() {
		for (int i = 0; i < 4; i++) {
			this.mRankAppLists[i] = new ArrayList<AppInfo>(20);
			this.mRankBannerLists[i] = new ArrayList<BannerInfo>();
			this.mTopHolderCacheList.append(i, new ArrayList<AppTopHolder>());
			
		}
	}

	protected boolean loadPage() {
		// Refuses to load for a finishing activity, so no request is made for a screen that is
		// going away.
		if (mActivity != null && !mActivity.isFinishing()) {
			if(mDataType == 1){
				return initTabData();
			}
				

		}
		return false;
	}

	public View createLodedView() {
		this.mRootView = new RelativeLayout(this.mActivity);
		// The tab bar and its divider are built only for two or more pages. With one page the
		// lists are laid out from the top, because createListView and getOrCreateLoadingContent
		// apply the BELOW rule only under the same condition.
		if (getPageCount() > 1) {
			tabContainer = new LinearLayout(mActivity);
			tabContainer.setId(ID_TAB_BAR);
			int rank_tabbar_height = mActivity
					.getThemeDimensionPixel(R.dimen.tab_bar_height);
			rp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					rank_tabbar_height);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mRootView.addView(tabContainer, rp);
			creteButtons();
			horizonLine = getLine();
			horizonLine.setId(ID_TAB_BOTTOM_HORIZONTAL_LINE);
			rp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			rp.addRule(RelativeLayout.BELOW, tabContainer.getId());
			mRootView.addView(horizonLine, rp);
		}
		// Must come after the divider exists, because the frame's layout rule uses horizonLine's
		// id. Position 0 is already loaded, so that frame's load returns true at once.
		getOrCreateLoadingContent(0);
		createListView();
		return mRootView;
	}

	public static interface ILoadedViewListerner {

		public void fillTextLinkView(View view);
	}

	protected ILoadedViewListerner loadedViewListerner;

	public void setLoadedViewListerner(ILoadedViewListerner l) {
		this.loadedViewListerner = l;
	}

	protected void createListView() {
		for (int i = 0; i < getPageCount(); i++) {
			createListView(i);
		}
		// Sets the starting point for TitleClickListener, which hides previousListView when
		// another tab is chosen.
		if (this.mRankListViews[0] != null)
			this.previousListView = mRankListViews[0];
	}

	private void createListView(int i) {
		mRankListViews[i] = new MarketListView(mActivity);

		rp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		if (getPageCount() > 1) {
			rp.addRule(RelativeLayout.BELOW, this.horizonLine.getId());
		}
		mRootView.addView(mRankListViews[i], rp);
		// Every list starts hidden; the content frame's createLoadedView shows only the list of
		// mCurrentIndex once its adapter is set.
		mRankListViews[i].setVisibility(INVISIBLE);
		if(bottomOverLay!=0)
			mRankListViews[i].setBottomOverlay(getNaviBar());
	}

	/**
	 * Called after a tab list refresh may raise getPageCount, so that only the new positions get
	 * list views while existing ones keep their adapters.
	 */
	private void createMissingListViews() {
		for (int i = 0; i < getPageCount(); i++) {
			if (mRankListViews[i] == null)
				createListView(i);
		}
	}

	public View getNaviBar() {
		if (mActivity instanceof MainActivity)
			return ((MainActivity) mActivity).getNaviBar();
		else
			return null;
	}

	protected void creteButtons() {
		if (this.tabContainer != null) {
			this.tabContainer.removeAllViews();
		}
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				0, mActivity.getThemeDimensionPixel(R.dimen.tab_bar_height), 1);

		// For example, 3 pages give 3 buttons of weight 1 and zero width, sharing the bar equally,
		// with 2 vertical dividers placed only between neighbours.
		displayCount = Math.min(getPageCount(), this.btns.length);
		LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
				1, mActivity.dip2px(24));
		lineLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		for (int title = 0; title < displayCount; title++) {
			this.btns[title] = new TextView(mActivity);
			this.btns[title].setIncludeFontPadding(false);
			this.btns[title].setGravity(Gravity.CENTER);
			this.btns[title].setText(getPageTitle(title));
			this.btns[title]
					.setOnClickListener(new TitleClickListener(title));
			this.btns[title].setBackgroundDrawable(null);
			this.btns[title].setTextColor(mActivity
					.getThemeColorStateList(R.color.rank__btn_txt));
			this.btns[title].setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mActivity.getThemeDimensionPixel(R.dimen.text_size_18_pt));
			this.tabContainer.addView(this.btns[title],
					btnLayoutParams);
			if (title < displayCount - 1) {
				View line = getLine();
				this.tabContainer.addView(line, lineLayoutParams);
			}
		}
		// Rebuilding the buttons keeps the selection and analysis path on the current tab.
		if (this.btns[mCurrentIndex] != null) {
			// Records the analysis path and restores selection so that previousBtnClick is set
			// before any click; TitleClickListener relies on it being non-null.
			appendPathNode(mCurrentIndex);
			this.btns[mCurrentIndex].setSelected(true);
			this.previousBtnClick = this.btns[mCurrentIndex];
		}
	}
	protected View getLine() {
		View line = new View(mActivity);;
		line
				.setBackgroundDrawable(mActivity
						.getThemeDrawable(R.drawable.divider));
		return line;
	}
	protected View getOrCreateLoadingContent(final int currentP) {
		if (loadingContent != null) {
			// Removes the previous content frame from its parent, so the root holds at most one
			// content frame at a time.
			ViewParent parent = loadingContent.getParent();
			if ((parent instanceof ViewGroup)) {
				((ViewGroup) parent).removeView(loadingContent);
			}
		}

		this.loadingContent = new LoadingFrame(this.mActivity) {
			public boolean load(View view) {
				// Position 0 needs no request because initTabData has already filled its lists; a
				// negative position is treated as a failed load.
				if (currentP < 0) {
					return false;
				} else if (currentP == 0) {
					return true;
				}

				{
					List<AppInfo> apps = new ArrayList<AppInfo>();
					ArrayList banners = new ArrayList<BannerInfo>();

					TabInfo tabInfo = DynamicTabOnlyList.this
							.getTabInfo(curposition);

					RankItemCacheListener rankItemCacheListener = new RankItemCacheListener(
							curposition);
					mRankProtocols[curposition] = new RankItemProtocol(
							mActivity);
					mRankProtocols[curposition]
							.setOnCacheRefreshListener(rankItemCacheListener);

					// Requests the first 20 items of the tab's id; results reach the shared lists
					// only on 200 with the network enabled.
					int status = ((RankItemProtocol) mRankProtocols[curposition])
							.setInput(0, 20,
									tabInfo.getTabId())
							.setOutput(apps,
									banners).request();
					if (200 == status && !MarketApplication.isNetworkDisabled()) {
						DynamicTabOnlyList.this.mRankAppLists[curposition]
								.addAll(apps);
						DynamicTabOnlyList.this.mRankBannerLists[curposition]
								.addAll(banners);
						return true;
					} else {
						if (!MarketApplication.isNetworkDisabled())
							return !JSONProtocol.isServerError(status);
						else
							return false;
					}
				}
			}

			public View createLoadedView() {
				if (DynamicTabOnlyList.this.mRankItemAdapters[curposition] == null) {
					DynamicTabOnlyList.this.mRankItemAdapters[curposition] = new RankItemAdapter(
							DynamicTabOnlyList.this.mActivity,
							DynamicTabOnlyList.this.mRankAppLists[curposition],
							DynamicTabOnlyList.this.mRankBannerLists[curposition],
							DynamicTabOnlyList.this.mRankListViews[curposition],
							DynamicTabOnlyList.this.getTabInfo(curposition),
							mTopHolderCacheList, mRankTopViews, curposition,
							mRankProtocols[curposition]) {
						@Override
						protected void handleLoadMore(List<? extends AppInfo> list) {
							super.handleLoadMore(list);
							// For tab 0, after the parent's handling, raises the loaded count to
							// mRequestCount if it is lower; e.g. 20 loaded with a request count of
							// 50 becomes 50.
							if(curposition == 0){// 第一页采用固定个数
								if(getLoadedCount()<mRequestCount){
									setLoadedCount(mRequestCount);
								}
							}
						}

						@Override
						public int getType() {
							return 1;
						}
						
					} ;
				}
				// Tab 0's first page was fetched with mRequestCount items, so the adapter starts
				// counting from there rather than from its own default.
				if(curposition == 0 && mRequestCount>0){
					DynamicTabOnlyList.this.mRankItemAdapters[curposition].setLoadedCount(mRequestCount);
				}
				if (loadedViewListerner != null) {
					loadedViewListerner
							.fillTextLinkView(mRankListViews[curposition]);
				}
				DynamicTabOnlyList.this.mRankListViews[curposition]
						.setAdapter(DynamicTabOnlyList.this.mRankItemAdapters[curposition]);

				DynamicTabOnlyList.this.mRankItemAdapters[curposition]
						.setOnScrollFlingAndIdleListener(dailyLayout);
				DynamicTabOnlyList.this.mRankItemAdapters[curposition]
						.startObserveAppState();
				DynamicTabOnlyList.this.mRankItemAdapters[curposition]
						.setToEndEnabled(true);
				// Shows the list of the current tab rather than of curposition, then detaches this
				// frame and returns null, so no loaded view takes the list's place.
				DynamicTabOnlyList.this.mRankListViews[mCurrentIndex]
						.setVisibility(View.VISIBLE);
				ViewParent parent = getParent();
				if ((parent instanceof ViewGroup)) {
					((ViewGroup) parent).removeView(this);
				}
				return null;
			}
		};
		rp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		if (getPageCount() > 1) {
			rp.addRule(RelativeLayout.BELOW, this.horizonLine.getId());
		}
		mRootView.addView(loadingContent, rp);
		// setPosition is only called after the anonymous frame is built and placed in the root,
		// just before show.
		loadingContent.setPosition(currentP);
		loadingContent.setVisibility(View.VISIBLE);
		loadingContent.show();
		return loadingContent;
	}

	private boolean isInitialed(int position) {
		// A tab counts as loaded when either its app list or its banner list has entries; if both
		// are empty, clicking the tab starts a new request.
		return !((mRankAppLists[position].size() == 0) && (mRankBannerLists[position]
				.size() == 0));
	}

	public void onActivityPause() {
		// Each built adapter stops observing, then the view's own observers are removed;
		// onActivityResume reverses this in the same order.
		for (int i = 0; i < mRankItemAdapters.length; i++) {
			if (mRankItemAdapters[i] != null)
				mRankItemAdapters[i].stopObserveAppState();
		}
		stopObserveAppState();
	}

	public void appendPathNode(int position) {
		// Each of the four tab positions appends its own path node and then alters with its own
		// constant; any other position records nothing.
		switch (position) {
		case 0: {
			long pathNode = 42205185L;
			long pathAlter = 42270720L;
			PathAnalysis.append(pathNode);
			PathAnalysis.alter(pathAlter);
			break;
		}
		case 1: {
			long pathNode = 42205186L;
			long pathAlter = 42336256L;
			PathAnalysis.append(pathNode);
			PathAnalysis.alter(pathAlter);

			break;
		}
		case 2: {
			long pathNode = 42205187L;
			long pathAlter = 42401792L;
			PathAnalysis.append(pathNode);
			PathAnalysis.alter(pathAlter);
			break;
		}
		case 3: {
			long pathNode = 42205188L;
			long pathAlter = 42467328L;
			PathAnalysis.append(pathNode);
			PathAnalysis.alter(pathAlter);
			break;
		}
		}
	}

	public void onActivityResume() {
		for (int i = 0; i < mRankItemAdapters.length; i++) {
			if (mRankItemAdapters[i] != null) {
				mRankItemAdapters[i].startObserveAppState();
				// Redraws rows whose state may have changed while the adapters were not observing.
				mRankItemAdapters[i].notifyDataSetChanged();
			}
		}
		startObserveAppState();
	}

	public int getPageCount() {
		// The page count is the tab count capped at four: 6 tabs give 4 pages and no tabs give 0.
		if (mTabInfoList.size() > 0){
			return Math.min(mTabInfoList.size(), this.btns.length);
		}
		else
			return 0;
	}

	private View previousBtnClick;
	protected MarketListView previousListView;


	public CharSequence getPageTitle(int position) {
		if (getTabInfo(position) != null)
			return getTabInfo(position).getTabName();
		else
			return null;
	}

	public TabInfo getTabInfo(int position) {
		// Returns null past the end, which getPageTitle turns into a null title.
		if (position < mTabInfoList.size())
			return mTabInfoList.get(position);
		else
			return null;
	}

	public int getPosition(int tabId) {
		// Linear search by tab id, returning the first match or -1 when none matches.
		for (int i = 0; i < mTabInfoList.size(); i++)
			if (tabId == mTabInfoList.get(i).getTabId()) {
				return i;
			}
		return -1;
	}

	private void refreshOtherDownloadItem(long aid, Integer newState,
			boolean onlyViews) {
		final MarketBaseActivity topActivity = MarketBaseActivity.getCurrentActivity();
		// Only the top holders and top view of the current tab are checked; without a current
		// activity, top view or holder list nothing is refreshed.
		final ArrayList<AppTopHolder> holders = mTopHolderCacheList.get(mCurrentIndex);
		final LinearLayout mTopView = mRankTopViews.get(mCurrentIndex);
		if (topActivity == null || mTopView == null || holders == null) {
			return;
		}
		for (final AppTopHolder tempHolder : holders) {
			// With onlyViews set every holder is refreshed; otherwise only the first holder whose
			// aid matches is refreshed, because the loop stops there. Each refresh is posted to
			// the current activity.
			if (tempHolder.getData().getAid()== aid || onlyViews) {
				topActivity.post(new Runnable() {
					@Override
					public void run() {
						if (mTopView == null)
							return;
						tempHolder.refreshState(newState);
					}
				});
				if (!onlyViews)
					break;
			}
		}
	}
	private void refreshOtherDownloadItem(String packageName, Integer newState,
			boolean onlyViews) {
		final MarketBaseActivity topActivity = MarketBaseActivity.getCurrentActivity();
		final ArrayList<AppTopHolder> holders = mTopHolderCacheList.get(mCurrentIndex);
		final LinearLayout mTopView = mRankTopViews.get(mCurrentIndex);
		if (topActivity == null || mTopView == null || holders == null) {
			return;
		}
		for (final AppTopHolder tempHolder : holders) {
			// Same flow as the aid variant, but holders are matched by package name, as package
			// events give no aid.
			if (tempHolder.getData().getPackageName().equals(packageName) || onlyViews) {
				topActivity.post(new Runnable() {
					@Override
					public void run() {
						if (mTopView == null)
							return;
						tempHolder.refreshState(newState);
					}
				});
				if (!onlyViews)
					break;
			}
		}
	}
	private void refreshOtherDownloadItem(long aid) {
		refreshOtherDownloadItem(aid, null, false);
	}

	@Override
	public void onDownloadCreated(DownloadInfo downloadInfo) {
		if (mActivity != null && !mActivity.isFinishing()) {
			refreshOtherDownloadItem(downloadInfo.getAid());
		}
	}

	@Override
	public void onDownloadStateChanged(long[] aids, int newState, int oldState) {
		if (mActivity != null && !mActivity.isFinishing()) {
			// With root quick install on and a new state of 5, no holder is refreshed; in other
			// cases only the first aid of the batch is used.
			if (SettingsManager.getInstance(mActivity).isRootQuickInstall()
					&& newState == 5) {

			} else if(aids.length>0){
				refreshOtherDownloadItem(aids[0], newState,false);
			}
		}

	}

	@Override
	public void onDownloadProgressed(long aid, long progress, long max) {
		if (mActivity != null && !mActivity.isFinishing()) {
			refreshOtherDownloadItem(aid);
		}
	}

	@Override
	public void onDownloadDeleted(long[] aids) {
		// Only the first deleted aid is refreshed, and an empty array refreshes nothing.
		if (mActivity != null && !mActivity.isFinishing() && aids.length>0) {
			refreshOtherDownloadItem(aids[0]);
		}
	}

	@Override
	public void onInstallStart(long aid) {
		if (mActivity != null && !mActivity.isFinishing()) {
			refreshOtherDownloadItem(aid);
		}
	}

	@Override
	public void onInstallEnd(long aid, boolean success) {
		if (mActivity != null && !mActivity.isFinishing()) {
			refreshOtherDownloadItem(aid);
		}
	}

	@Override
	public void onInstallCancel(long aid) {
		if (mActivity != null && !mActivity.isFinishing()) {
			refreshOtherDownloadItem(aid);
		}
	}

	@Override
	public void onAppUpdateChecked(int what, int value, String text, boolean flag) {
		if (mActivity != null && !mActivity.isFinishing()) {
			// An update check can affect any row, so every holder of the current tab is redrawn.
			refreshOtherDownloadItem(0, null, true);
		}
	}

	@Override
	public void onPackageAdded(PackageInfo packageInfo, boolean replacing) {
		refreshOtherDownloadItem(packageInfo.packageName, null, false);
	}

	@Override
	public void onPackageRemoved(String packageName, boolean replacing) {
		refreshOtherDownloadItem(packageName, null, false);
	}

	@Override
	public void onInformingUpdateCountChanged(int count) {
	}

	class TitleClickListener implements View.OnClickListener {

		int tabIndex;

		public TitleClickListener(int position) {
			tabIndex = position;
		}

		@Override
		public void onClick(View view) {
			// A click on the tab already selected does nothing, so its list is not reloaded.
			if(view == previousBtnClick){
				return;
			}
			if (tabIndex >= 0) {
				appendPathNode(tabIndex);
				// The loaded check runs before the switch; a tab with data is shown at once and
				// the content frame is hidden, while an empty tab gets a fresh content frame that
				// requests it.
				boolean isInitialed = isInitialed(tabIndex);
				previousBtnClick.setSelected(false);
				previousListView.setVisibility(INVISIBLE);
				mCurrentIndex = tabIndex;
				previousListView = mRankListViews[tabIndex];
				previousBtnClick = btns[tabIndex];
				btns[tabIndex].setSelected(true);
				if (isInitialed) {
					mRankListViews[tabIndex].setVisibility(VISIBLE);
					loadingContent.setVisibility(GONE);
				}else{
					mRankListViews[tabIndex].setVisibility(INVISIBLE);
					getOrCreateLoadingContent(tabIndex);
				}
			}

		}

	}


	/**
	 * One listener is made per tab position and passed to that position's protocol, so each
	 * callback updates only its own adapter.
	 */
	class RankItemCacheListener implements JSONProtocol.OnCacheRefreshListener {

		private int position;

		public RankItemCacheListener(int position) {
			this.position = position;
		}

		@Override
		public void onCacheExpired() {
			// A cache expiry blocks load-more on the adapter of the position this listener
			// serves. The block is lifted by unblockLoadMore in onCacheRefreshed.
			if (mRankItemAdapters[position] != null) {
				mRankItemAdapters[position].blockLoadMore();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onCacheRefreshed(int type, Object... result) {
			// Ignores results that come before the position's adapter exists or that carry no
			// elements.
			if (result == null || mActivity == null
					|| mRankItemAdapters[position] == null
					|| result.length < 1) {
				return;
			}
			List<AppInfo> appInfos = (List<AppInfo>) result[0];
			mRankItemAdapters[position].updateTopStyle();
			// A result of at least two elements carries banners and lifts the load-more block; a
			// single-element result only replaces the apps and leaves any block set by
			// onCacheExpired in place.
			if (result.length >= 2) {
				mRankItemAdapters[position].setData(appInfos, (List<BannerInfo>) result[1], mRankProtocols[position]);
				if (result.length >= 3 && position == 0) {
					// 更新Tab
					List<TabInfo> tabInfos = (List<TabInfo>) result[2];
					// The tab list is replaced only while more than one page is shown and the new
					// list is at least as long as the current pages. For example, with 3 tabs and
					// a new list of 5, getPageCount becomes 4 and the posted task adds list view 3
					// and rebuilds the buttons.
					if(mTabInfoList!=null && getPageCount()>1 && getPageCount() <= tabInfos.size()){
						mTabInfoList.clear();
						mTabInfoList.addAll(tabInfos);
						mActivity.post(new Runnable() {
							
							@Override
							public void run() {
								createMissingListViews();
								creteButtons();
							}
						});
					}
					// Refreshes tab 0's adapter with the first entry of the new tab list, even
					// when the list itself was not replaced.
					mRankItemAdapters[position].updateTabInfo(tabInfos.get(position));
				}
				mRankItemAdapters[position].unblockLoadMore();
			} else {
				mRankItemAdapters[position].setData(appInfos);
			}
		}
	}
}
