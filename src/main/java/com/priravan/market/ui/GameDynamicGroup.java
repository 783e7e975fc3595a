/*
 * Shows up to four tabbed ranking lists of apps and keeps their download and install state
 * current. Loading starts in loadPageData, which fetches the tab list together with the first
 * tab's apps and banners. loadPage fetches each later tab on demand, and createLoadedView wraps
 * each tab's lists in a MarketListView and RankItemAdapter. Parallel arrays indexed by tab
 * position hold the lists, views, adapters and protocols. Download, install, package and update
 * events refresh the cached top holders on the UI thread, and cache refreshes from the protocols
 * come back through RankItemCacheListener.
 */
package com.priravan.market.ui;

import android.content.pm.PackageInfo;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.AppListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.RankItemProtocol;
import com.priravan.market.net.protocol.RankTabListProtocol;
import com.priravan.market.ui.adapter.RankItemAdapter;
import com.priravan.market.ui.holder.AppTopHolder;
import com.priravan.market.ui.widget.MarketListView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GameDynamicGroup extends DynamicPageGroup implements
		DownloadManager.DownloadObserver, DownloadManager.InstallObserver, AppManager.AppUpdateObserver,
		AppManager.PackageObserver{
    private ArrayList<TabInfo> mTabInfoList = new ArrayList<TabInfo>();

	/**
	 * Parallel arrays indexed by tab position. Their size of 4 is why getPageCount caps at 4. The
	 * list slots stay null until initData or the cache listener fills them.
	 */
	private ArrayList<AppInfo>[] mRankAppLists = new ArrayList[4];
	private ArrayList<BannerInfo>[] mRankBannerLists = new ArrayList[4];
	private MarketListView[] mRankListViews = new MarketListView[4];
	private RankItemAdapter[] mRankItemAdapters = new RankItemAdapter[4];
    protected AppListProtocol[] mRankProtocols = new AppListProtocol[4];
    
    /**
     * Keyed by tab position, with one holder list appended per tab by initData. The refresh
     * methods read keys 0 to size-1, so they rely on these keys being dense.
     */
    protected SparseArray<ArrayList<AppTopHolder>> mTopHolderCacheList = new SparseArray<ArrayList<AppTopHolder>>();
    protected SparseArray<LinearLayout> mRankTopViews = new SparseArray<LinearLayout>();
    /**
     * Set by loadPage and onTabSelected. The refresh methods read the top view for this index
     * only.
     */
    protected int mCurrentIndex;
	/**
	 * Set when the observers are unregistered, so the next start can catch up on events missed in
	 * between.
	 */
	private boolean mObserveStopped = false;
	
	
	public GameDynamicGroup(GameTopActivity activity, boolean overlay) {
		super(activity, overlay);
	}

	public void startObserveAppState() {
		// No events arrive while the observers are unregistered, so every cached holder is
		// refreshed once, with no new state, before listening again.
		if (mObserveStopped) {
			refreshOtherDownloadItem(0, null, true);
			mObserveStopped = false;
		}
		DownloadManager.getInstance(mActivity).registerDownloadObserver(this);
		DownloadManager.getInstance(mActivity).registerInstallObserver(this);
		AppManager.getInstance(mActivity).registerPackageObserver(this);
		AppManager.getInstance(mActivity).registerAppUpdateObserver(this);
	}

	public void stopObserveAppState() {
		DownloadManager.getInstance(mActivity).unregisterDownloadObserver(this);
		DownloadManager.getInstance(mActivity).unregisterInstallObserver(this);
		AppManager.getInstance(mActivity).unregisterPackageObserver(this);
		AppManager.getInstance(mActivity).unregisterAppUpdateObserver(this);
		mObserveStopped = true;
	}

	private void refreshOtherDownloadItem(long aid) {
		refreshOtherDownloadItem(aid, null, false);
	}
	
	/**
	 * Posts refreshState to the UI thread for each holder whose app id equals aid, or for every
	 * holder when all is true. Within one tab the search stops at the first match, but the other
	 * tabs are still scanned. A missing activity, top view or holder list ends the whole scan, not
	 * just that tab.
	 */
	private void refreshOtherDownloadItem(long aid, final Integer newState, boolean all) {
		MarketBaseActivity activity = MarketBaseActivity.getCurrentActivity();
		for (int i = 0; i < mTopHolderCacheList.size();i++) {
			final ArrayList<AppTopHolder> groupHolders = mTopHolderCacheList
					.get(i);
			final LinearLayout mTopView = mRankTopViews.get(mCurrentIndex);

			if (activity == null || mTopView == null || groupHolders == null) {
				break;
			}

			Iterator<AppTopHolder> tempHolders = groupHolders.iterator();
			while (tempHolders.hasNext()) {
				final AppTopHolder tempHolder = tempHolders.next();

				if (tempHolder.getData().getAid() != aid && !all) {
					continue;
				}

				activity.post(new Runnable() {
					@Override
					public void run() {
						if (mTopView == null) {
							return;
						}
						tempHolder.refreshState(newState);
					}
				});
				if (!all) {
					break;//已找到相应aid holder，跳出批量查找
				}
			}
		}
	}

	/**
	 * Same scan as the id version, matching on package name instead. Package events pass null as
	 * newState.
	 */
	private void refreshOtherDownloadItem(String packageName,
			final Integer newState, boolean all) {
		MarketBaseActivity activity = MarketBaseActivity.getCurrentActivity();
		for (int i = 0; i < mTopHolderCacheList.size();i++) {
			final ArrayList<AppTopHolder> groupHolders = mTopHolderCacheList
					.get(i);
			final LinearLayout mTopView = mRankTopViews.get(mCurrentIndex);
			if (activity == null || mTopView == null || groupHolders == null) {
				break;
			}

			Iterator<AppTopHolder> tempHolders = groupHolders.iterator();
			while (tempHolders.hasNext()) {
				final AppTopHolder tempHolder = tempHolders.next();
				if (!tempHolder.getData().getPackageName().equals(packageName)
						&& !all) {
					continue;
				}
				activity.post(new Runnable() {
					@Override
					public void run() {
						if (mTopView == null) {
							return;
						}
						tempHolder.refreshState(newState);
					}
				});
				if (!all) {
					break;//已找到相应包名的holder，跳出批量查找
				}
			}
		}
	}
	
	@Override
	public int getPageCount() {
		if (null != mTabInfoList && mTabInfoList.size() > 0) {
			// Example: six tabs from the server give 4 pages, because the per-tab arrays hold only
			// four slots. An empty tab list gives 0.
			return Math.min(mTabInfoList.size(), 4);
		} else {
			return 0;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (null != getTabInfo(position)) {
			return getTabInfo(position).getTabName();
		}
		return null;
	}

	private boolean initTabData() {	
		
	    mRankProtocols[0] = new RankTabListProtocol(getContext(), getType());
	    mRankProtocols[0].setPath(PathAnalysis.getPath());
		RankItemCacheListener rankTabListCacheListener = new RankItemCacheListener(0);
		mRankProtocols[0].setOnCacheRefreshListener(rankTabListCacheListener);
		LinkedList<AppInfo> appRankTabList = new LinkedList<AppInfo>();
		ArrayList<TabInfo> tabInfoArrayList = new ArrayList<TabInfo>();
		ArrayList<BannerInfo> bannerArrayList = new ArrayList<BannerInfo>();

		// Requests the first 20 items for tab 0. The call fills the app, banner and tab lists, and
		// its return code is checked on the next lines.
		int result = mRankProtocols[0].setInput(0, 20).setOutput(appRankTabList, bannerArrayList, tabInfoArrayList).request();

		if (HttpURLConnection.HTTP_OK == result) {
			// Tabs must be added before initData. initData sizes its loop with getPageCount, which
			// reads mTabInfoList, and without them mRankAppLists[0] would still be null on the
			// next line.
			mTabInfoList.addAll(tabInfoArrayList);
			initData();//初始化各个TAB的数据对象
			mRankAppLists[0].addAll(appRankTabList);
			mRankBannerLists[0].addAll(bannerArrayList);
			if (mTabInfoList.size() <= 1) {
				/*
				 * 若只有一个tab，就隐藏tab
				 */
				hideTab(true);
			}
			return true;
		} else if (!MarketApplication.isNetworkDisabled()){
			return !JSONProtocol.isServerError(result); 
		} else {
			return false;
		}
		
	}
	
	/**
	 * 初始化各个TAB的数据对象
	 */
	private void initData() {
		// Creates fresh lists for every page slot, replacing any existing ones. getPageCount caps
		// the loop at four slots, matching the array size.
		for (int position = 0; position < getPageCount(); position++) {
			mRankAppLists[position] = new ArrayList<AppInfo>(20);
			mRankBannerLists[position] = new ArrayList<BannerInfo>();
			mTopHolderCacheList.append(position, new ArrayList<AppTopHolder>());
		}
	}

	private TabInfo getTabInfo(int position) {
		if (mTabInfoList != null) {
			if (position < mTabInfoList.size()) {
				return mTabInfoList.get(position);
			}
		}
		return null;
	}

	@Override
	public boolean loadPage(int position, View loadingView) {
		// Recorded before the range check, so even a rejected position becomes the current index.
		mCurrentIndex = position;
		if (position < 0 || position >= getPageCount()) {
			return false;
		}
		
		// Tab 0's data already arrived with the tab list in initTabData.
		if (position == 0) {//默认的TAB列表页不需二次加载数据
			return true; 
		}
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		ArrayList<BannerInfo> bannerList = new ArrayList<BannerInfo>();
		// Not null here, because position is below getPageCount, which never exceeds the tab list
		// size.
		TabInfo tabInfo = getTabInfo(position);
		LogUtils.i("bangdan RANK_TAB_ID:" + tabInfo.getTabId() + " position:" + position);
		RankItemCacheListener rankItemCacheListener = new RankItemCacheListener(position);
		mRankProtocols[position] = new RankItemProtocol(getActivity());
		mRankProtocols[position].setOnCacheRefreshListener(rankItemCacheListener);
		mRankProtocols[position].setPath(getPath());
		// Each call replaces this tab's protocol and listener. The results are appended to the
		// lists that initData created.
		int ret = mRankProtocols[position].setInput(0, 20, tabInfo.getTabId())
                .setOutput(appList, bannerList).request();
		
		// Success also requires the network to be enabled at the moment of this check. Otherwise
		// the same fallback rules as in initTabData apply.
		if (HttpURLConnection.HTTP_OK == ret && !MarketApplication.isNetworkDisabled() ) {
			mRankAppLists[position].addAll(appList);
			mRankBannerLists[position].addAll(bannerList);
			return true;
		} else if (!MarketApplication.isNetworkDisabled()){
			return !JSONProtocol.isServerError(ret); 
		} else {
			return false;
		}
	}

	@Override
	public View createLoadedView(int position) {
		if (!hasTabData() || position < 0  || position >= getPageCount() || mTabInfoList == null) {
			return null;
		}
		
		// Exactly one tab hides the tab bar; any other count shows it.
		if (mTabInfoList.size() == 1) {
			hideTab(true);
		} else {
			hideTab(false);
		}
		
		mRankListViews[position] = new MarketListView(mActivity);
		// The adapter receives the shared holder cache and top-view map that the refresh methods
		// scan. Its getType is overridden to report this group's type.
		mRankItemAdapters[position] = new RankItemAdapter(mActivity,
				mRankAppLists[position], mRankBannerLists[position],
                mRankListViews[position], getTabInfo(position), mTopHolderCacheList, mRankTopViews, 
                position, mRankProtocols[position]) {
			@Override
			public int getType() {
				return GameDynamicGroup.this.getType();
			}
		};
		mRankListViews[position].setAdapter(mRankItemAdapters[position]);
		// A newly built adapter starts observing at once. onPageDocked and the activity callbacks
		// later limit observing to the visible tab.
		mRankItemAdapters[position].startObserveAppState();
		mRankItemAdapters[position].setToEndEnabled(true);
		return mRankListViews[position];
	}

	@Override
	public View createNoContentView(int position) {
		return super.createNoContentView(position);
	}

	@Override
	public boolean hasContent(int position) {
		// Assumes initData or the cache listener has created this slot. A tab has content when it
		// holds at least one app.
		if (mRankAppLists[position].size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Bound to one tab position and receives that tab's protocol cache callbacks.
	 */
	class RankItemCacheListener implements JSONProtocol.OnCacheRefreshListener {
		
		private int position;
		
		public RankItemCacheListener(int position) {
			this.position = position;
		}

		@Override
		public void onCacheExpired() {
			// Blocks the adapter of the position this listener serves.
			if (mRankItemAdapters[position] != null) {
				// Load-more stays blocked until onCacheRefreshed delivers banner data for this tab
				// and unblocks it.
				mRankItemAdapters[position].blockLoadMore();
			}
		}

		@Override
		public void onCacheRefreshed(int cmd, Object... objects) {
			if (objects == null || mActivity == null
					|| mRankItemAdapters[position] == null
					|| objects.length < 1) {
				return;
			}
			mRankItemAdapters[position].updateTopStyle();

			// objects[0] is the app list. A second element carries banners, and a third, read for
			// tab 0 only, carries the fresh tab list.
			List<AppInfo> appList = (List<AppInfo>) objects[0];
			if (objects.length >= 2) {
				mRankItemAdapters[position].setData(appList,
						(List<BannerInfo>) objects[1], mRankProtocols[position]);
				if (objects.length >= 3 && position == 0) {
					List<TabInfo> netList = (List<TabInfo>) objects[2];

					// The tab list is replaced only when more than one page is shown and the new
					// list has at least that many entries. Example: 3 pages now and 4 new tabs
					// gives 3 <= 4, so the list is swapped, getPageCount rises to 4, and the loop
					// creates the missing lists for index 3.
					if (mTabInfoList != null
							&& getPageCount() > 1
							&& getPageCount() <= netList.size()) {
						mTabInfoList.clear();
						mTabInfoList.addAll(netList);
						for (int i = 0; i < getPageCount(); i++) {
							if (mRankAppLists[i] == null) {
								mRankAppLists[i] = new ArrayList<AppInfo>(20);
								mRankBannerLists[i] = new ArrayList<BannerInfo>();
								mTopHolderCacheList.append(i, new ArrayList<AppTopHolder>());
							}
						}
						// Posted so the tab adapter is notified on the activity's UI thread.
						mActivity.post(new Runnable() {
							@Override
							public void run() {
								getTabAdapter().notifyDataSetChanged();
							}
						});
					}
					mRankItemAdapters[position].updateTabInfo(netList
							.get(position));
				}
				// Lifts the block set by onCacheExpired. A refresh carrying only an app list
				// leaves the block in place.
				mRankItemAdapters[position].unblockLoadMore();
			} else {
				mRankItemAdapters[position].setData(appList);
			}
		}
	}

	@Override
	public void onActivityResume() {
		LogUtils.e("RankGroup onActivityResume position=" + getSelection());
		// Only the selected tab's adapter starts observing. The bounds check keeps getSelection
		// within the four slots.
		if (mRankItemAdapters != null && mRankItemAdapters.length > 0 && getSelection() >= 0 && getSelection() < mRankItemAdapters.length && mRankItemAdapters[getSelection()] != null) {
			mRankItemAdapters[getSelection()].startObserveAppState();
		}
		startObserveAppState();
		super.onActivityResume();
	}

	@Override
	public void onActivityPause() {
		LogUtils.e("RankGroup onActivityPause position=" + getSelection());
		// Mirrors onActivityResume: only the selected tab's adapter stops, then the group's own
		// observers are removed.
		if (mRankItemAdapters != null && mRankItemAdapters.length > 0 && getSelection() >= 0 && getSelection() < mRankItemAdapters.length && mRankItemAdapters[getSelection()] != null) {
			mRankItemAdapters[getSelection()].stopObserveAppState();
		}
		stopObserveAppState();
		super.onActivityPause();
	}

	@Override
	public void onPageDocked(final int position, boolean isCurrentClicked) {
		// Posted, so the switch runs from the view's queue after super.onPageDocked has returned.
		// The docked tab's adapter starts observing and every other adapter stops.
		post(new Runnable() {

			@Override
			public void run() {
				if (mRankItemAdapters != null && mRankItemAdapters.length > 0) {
					for (int index = 0; index < mRankItemAdapters.length; index++) {
						if (index == position) {
							if (mRankItemAdapters[index] != null) {
								mRankItemAdapters[index].startObserveAppState();
							}
						}else {
							if (mRankItemAdapters[index] != null) {
								mRankItemAdapters[index].stopObserveAppState();
							}
						}
					}
				}
				
			}
		});
		super.onPageDocked(position, isCurrentClicked);
	}
	
	@Override
	public long getOpNode(int position) {
        // Each position returns its own value for type 2 or type 3. For any other type a case has
        // no return, so control falls through the remaining cases to default and returns 0.
        // Positions above 3 also return 0.
        switch (position) {
            case 0:
            	if (getType() == 2) {
            		return 5111809L;
				} else if(getType() == 3){
					return 5046273L;
				}
            case 1:
            	if (getType() == 2) {
            		return 5111810L;
				} else if(getType() == 3){
					return 5046274L;
				}
            case 2:
            	if (getType() == 2) {
            		return 5111811L;
				} else if(getType() == 3){
					return 5046275L;
				}
            case 3:
            	if (getType() == 2) {
            		return 5111812L;
				} else if(getType() == 3){
					return 5046276L;
				}
            default:
                return 0;
        }
    }
	
	@Override
	public long getUiNode(int position) {
        // Uses the same selection as getOpNode: type 2 or 3 picks the value, and any other type
        // falls through to 0.
        switch (position) {
            case 0:
            	if (getType() == 2) {
            		return 5115904L;
				} else if(getType() == 3){
					return 5050368L;
				}
            case 1:
            	if (getType() == 2) {
            		return 5120000L;
				} else if(getType() == 3){
					return 5054464L;
				}
            case 2:
            	if (getType() == 2) {
            		return 5124096L;
				} else if(getType() == 3){
					return 5058560L;
				}
            case 3:
            	if (getType() == 2) {
            		return 5128192L;
				} else if(getType() == 3){
					return 5062656L;
				}
            default:
                return 0;
        }
    }
	
	@Override
	public long getRootUiNode() {
		// Types other than 2 and 3 have no root node and return 0.
		switch (getType()) {
		case 2:
			return 5111808L;
		case 3:
			return 5046272L;
		default:
			return 0;
		}
	}

	@Override
	public void currentTabClicked(final int index) {
		LogUtils.e("index = " +index);
		// Clicking the current tab again scrolls its list to the top, if that tab's list has been
		// built.
		if (index < mRankListViews.length
				&& index >= 0
	           && mRankListViews[index] != null) {
	        mRankListViews[index].setSelection(0);
        }
	}

	@Override
	protected boolean hasTabData() {
		// Feeds the loading frame's hasContent, so an empty tab list is shown as no content.
		boolean hasData = mTabInfoList != null && mTabInfoList.size() > 0;
		return hasData;
	}

	@Override
	protected void onPageTabInited() {
	    // Runs once the frame finishes loading and applies the activity's current orientation.
	    setLandscapeStyle(getActivity().isLandscape());
	}

	/**
	 * Selects the values in getOpNode, getUiNode and getRootUiNode, and is passed to the tab-list
	 * protocol and the adapters. Overriding it changes all of them.
	 */
	public int getType() {
		return 3;
	}

	@Override
	public void onTabSelected(int tabIndex) {
		// Kept in step with the selected tab so the download refreshes read that tab's top view.
		mCurrentIndex = tabIndex;
		super.onTabSelected(tabIndex);
	}

	/**
	 * 加载首页数据
	 */
	@Override
	protected boolean loadPageData() {
		LogUtils.e("loadPageData()");
		
		// A finishing or detached activity stops the load before any request is made.
		if (getActivity() == null || getActivity().isFinishing()) {
			return false;
		}
		
		return initTabData();
	}

	/** PackageObserver */
	@Override
	public void onPackageAdded(PackageInfo pkgInfo, boolean upgraded) {
		refreshOtherDownloadItem(pkgInfo.packageName, null, false);
	}

	/** PackageObserver */
	@Override
	public void onPackageRemoved(String packageName, boolean upgraded) {
		refreshOtherDownloadItem(packageName, null, false);
	}

	/** AppUpdateObserver */
	@Override
	public void onAppUpdateChecked(int errorCode, int appCount,
			String updateDesc, boolean find) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
        // An update check can affect any app, so every cached holder is refreshed.
        refreshOtherDownloadItem(0, null, true);
    }

	/** InstallObserver */
	@Override
	public void onInstallStart(long aid) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
        refreshOtherDownloadItem(aid);
    }

	/** InstallObserver */
	@Override
	public void onInstallEnd(long aid, boolean isSucced) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
        refreshOtherDownloadItem(aid);
		
	}

	/** InstallObserver */
	@Override
	public void onInstallCancel(long aid) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		refreshOtherDownloadItem(aid);

	}

	/** DownloadObsever */
	@Override
	public void onDownloadCreated(DownloadInfo newDownload) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		refreshOtherDownloadItem(newDownload.getAid());
	}

	/** DownloadObsever */
	@Override
	public void onDownloadStateChanged(long[] aids, int state, int group) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		// With root quick install enabled, state 5 is ignored. Otherwise only the first id in aids
		// is refreshed, and the new state is passed to its holder.
		if (SettingsManager.getInstance(mActivity).isRootQuickInstall() && (state == 5)) {
			return;
		}
		if (aids.length > 0) {
			refreshOtherDownloadItem(aids[0], state, false);
		}
	}

	/** DownloadObsever */
	@Override
	public void onDownloadProgressed(long aid, long downloadedLen,
			long downloadSpeed) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
       refreshOtherDownloadItem(aid);		
	}

	/** DownloadObsever */
	@Override
	public void onDownloadDeleted(long[] aids) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		
		// Only the first deleted id is refreshed; an empty array does nothing.
		if (aids.length > 0) {
			refreshOtherDownloadItem(aids[0]);
		}

	}

	@Override
	public void onPageRefresh(int index) {}

	@Override
	public void onInformingUpdateCountChanged(int count) {}
}
