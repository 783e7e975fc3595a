/*
 * Shows up to four rank tabs, each a list of apps, and keeps their app cards in step with
 * download, install and package events. isFrameEnabled runs loadFirstPage, which fetches the tab
 * list and page 0's data together; later pages load on demand through onPageTouch, and
 * PageLoadCallback feeds further results into each page's adapter. refresh and onResume2 register
 * and unregister the event observers as a pair. While the observers are registered, events reach
 * the updateItem methods, which post card state changes onto the top activity. The per-page
 * arrays, rankTabs and the two SparseArrays are all indexed by page position and shared by these
 * paths.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.GameTopActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

public class RankPageGroup extends LoadingPage implements AppManager.AppUpdateListener, AppManager.PackageChangeListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver {
    // ----------------------------- 构造函数 -----------------------------
	   
    public RankPageGroup(GameTopActivity activity, boolean initLoading){
    	super(activity, initLoading);
    }
    
    // -------------------------- public protected ------------------------
    public void applyTabBarStyle() {
    	// Events are missed while the observers are unregistered, so after unregisterListeners has
    	// set the flag, every card is force-refreshed (app id 0 with forceFresh true) before
    	// observing resumes.
    	if (pendingReload) {
            updateItemByAppId(0, null, true);
            pendingReload = false;
        }
        DownloadManager.getInstance(activity).registerDownloadObserver(this);
        DownloadManager.getInstance(activity).registerInstallObserver(this);
        AppManager.getInstance((Context) activity).addPackageChangeListener(this);
        AppManager.getInstance((Context) activity).addUpdateListener(this);
    }
    
    public void unregisterListeners() {
        DownloadManager.getInstance(activity).unregisterDownloadObserver(this);
        DownloadManager.getInstance(activity).unregisterInstallObserver(this);
        AppManager.getInstance((Context) activity).removePackageChangeListener(this);
        AppManager.getInstance((Context) activity).removeUpdateListener(this);
        // Tells the next applyTabBarStyle to resync all cards, because events that arrive from
        // here on are not delivered.
        pendingReload = true;
    }
    
    private void refreshByAppId(long appId) {
        updateItemByAppId(appId, null, false);
    }
    
    /**
     * Walks the card lists keyed 0..size-1 and posts updateState(iState) on the top activity for
     * each matching card. With forceFresh every card matches and appId is ignored; otherwise the
     * first card with that id in each page is updated and the scan moves to the next page.
     */
    private void updateItemByAppId(final long appId, final Integer iState, boolean forceFresh){
    	final MarketBaseActivity activity = MarketBaseActivity.getTopActivity();
        for (int i = 0, size = tabItemViews.size(); i < size; i++) {
            ArrayList<AppCardView> items = tabItemViews.get(i, null);
            final LinearLayout container = tabContainers.get(currentPage, null);
            // A missing activity, a missing container for currentPage or a missing card list for a
            // key ends the whole scan, not only this page.
            if (activity == null || container == null || items == null) {
                return;
            }
            for (final AppCardView cardView : items) {
                if (((AppInfo) cardView.getAppInfo()).getAppId() == appId || forceFresh) {
                    activity.post2(new Runnable() {
                        public void run() {
                            if (container == null) {
                                return;
                            }
                            cardView.updateState(iState);
                        }
                    });
                    if (forceFresh) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Same walk as updateItemByAppId, but it matches cards on their package name instead of their
     * app id.
     */
    private void updateItemByPackage(String packageName, final Integer iState, boolean forceFresh){
    	final MarketBaseActivity activity = MarketBaseActivity.getTopActivity();
    	for (int i = 0, size = tabItemViews.size(); i < size; i++) {
            ArrayList<AppCardView> items = tabItemViews.get(i, null);
            final LinearLayout container = tabContainers.get(currentPage, null);
            if (activity == null || container == null || items == null) {
                return;
            }
            for (final AppCardView cardView : items) {
                if (((AppInfo) cardView.getAppInfo()).getPackageName().equals(packageName) || forceFresh) {
                    activity.post2(new Runnable() {
                        public void run() {
                            if (container == null) {
                                return;
                            }
                            cardView.updateState(iState);
                        }
                    });
                    if (forceFresh) {
                        continue;
                    } else {
                        break;
                    }
                }
            }
    	}
    }
    
    public int getType(){
    	return 3;
    }
    
    @Override
    public int getPageCount() {
        // Capped at 4 because every per-page array below has length 4; with no tabs loaded the
        // count is 0.
        if (rankTabs != null && rankTabs.size() > 0) {
            return Math.min(rankTabs.size(), 4);
        } else {
            return 0;
        }
    }

    @Override
    public CharSequence getTabTitle(int index) {
        if (getRankTab(index) != null) {
            return getRankTab(index).getTabName();
        }
        return null;
    }
    
    /**
     * Sends the tab-list request with arguments 0 and 20 and collects page 0's apps and comments
     * along with the tab list. Returning true means the load succeeded or failed for a reason
     * other than a disabled network or a server error, so false marks a failure worth showing as
     * such.
     */
    private boolean loadFirstPage(){
    	tabLoaders[0] = new RankTabListRequest(getContext(), getType());
        tabLoaders[0].setPath(StatsReporter.getPath());
        PageLoadCallback requestCallback = new PageLoadCallback(0);
        tabLoaders[0].setCallback(requestCallback);
        LinkedList<AppInfo> apps = new LinkedList<AppInfo>();
        ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
        ArrayList<TabInfo2> tabInfos = new ArrayList<TabInfo2>();
        int statusCode = tabLoaders[0].fetchList(Integer.valueOf(0), Integer.valueOf(20))
                .collectItems(apps, comments, tabInfos)
                .send();
        if (200 == statusCode) {
            // Tabs must be added before initPageLists, since it sizes its loop from getPageCount,
            // which reads rankTabs.
            rankTabs.addAll(tabInfos);
            initPageLists();
            tabAppInfos[0].addAll(apps);
            tabDataLists[0].addAll(comments);
            if (rankTabs.size() <= 1) {
                setSinglePage(true);
            }
            return true;
        } else {
            boolean isDisable = MarketApplication.isNetworkDisabled();
            if (isDisable) {
                return false;
            } else {
                return ProtocolRequest.isServerError(statusCode) ? false
                        : true;
            }
        }
    }
    
    /**
     * 初始化各页的列表数据。
     */
    private void initPageLists(){
    	for (int i = 0, size = getPageCount(); i < size; i++) {
            tabAppInfos[i] = new ArrayList<AppInfo>(20);
            tabDataLists[i] = new ArrayList<CommentInfo>();
            tabItemViews.append(i, new ArrayList<AppCardView>());
        }
    }
    
    @Override
    public boolean onPageTouch(int position, View pageView) {
    	// currentPage is updated even for out-of-range positions; the update methods use it to
    	// look up the container.
    	currentPage = position;
        if (position < 0 || position >= getPageCount()) {
            return false;
        } else if (position == 0) {
            return true;
        }
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        ArrayList<CommentInfo> dataLists = new ArrayList<CommentInfo>();
        TabInfo2 tab = getRankTab(position);
        Logger.debug("bangdan RANK_TAB_ID:" + tab.getTabId() + " position:" + position);
        PageLoadCallback callback = new PageLoadCallback(position);
        // Other pages use a per-tab request keyed by the tab's id and receive no tab list back.
        tabLoaders[position] = new RankAppListRequest(getActivity());
        tabLoaders[position].setCallback(callback);
        tabLoaders[position].setPath(getPath());
        int statusCode = tabLoaders[position]
                .fetchList(Integer.valueOf(0), Integer.valueOf(20),
                        Integer.valueOf(tab.getTabId()))
                .collectItems(appInfos, dataLists)
                .send();
        // Unlike loadFirstPage, a 200 response only counts as success when the network is not
        // disabled.
        if (200 == statusCode && !MarketApplication.isNetworkDisabled()) {
            tabAppInfos[position].addAll(appInfos);
            tabDataLists[position].addAll(dataLists);
            return true;
        } else {
            boolean isDisable = MarketApplication.isNetworkDisabled();
            if (isDisable) {
                return false;
            } else {
                return ProtocolRequest.isServerError(statusCode) ? false
                        : true;
            }
        }
    }
    
    @Override
    public View createPageView(int index) {
        // Returns no view until tabs have loaded, because the adapter needs the tab info and data
        // lists of its index.
        if (!canRetry() || index < 0 || index >= getPageCount()) {
            return null;
        }

        if (rankTabs != null) {
            if (rankTabs.size() == 1) {
                setSinglePage(true);
            } else {
                setSinglePage(false);
            }
        }
        listViews[index] = new MarketListView(activity);
        // The anonymous subclass reports this group's getType as the adapter's rank kind.
        listAdapters[index] = new GameRankAdapter(activity, tabAppInfos[index],
                tabDataLists[index], listViews[index], getRankTab(index),
                tabItemViews, tabContainers, index, tabLoaders[index]) {
            @Override
            public int getRankKind() {
                return RankPageGroup.this.getType();
            }
        };
        listViews[index].setAdapter(listAdapters[index]);
        listAdapters[index].resume();
        listAdapters[index].setAutoLoad(true);
        return listViews[index];
    }

    @Override
    public View getPageLayout(int index) {
        	return super.getPageLayout(index);
    }
    
    @Override
    public boolean canPreloadPage(int position) {
        // A page can be preloaded only after data for it has been stored.
        return tabAppInfos[position].size() != 0;
    }
    
    private TabInfo2 getRankTab(int index){
    	if (null != rankTabs && index < rankTabs.size()) {
            return rankTabs.get(index);
        }
        return null;
    }
    
    @Override
    public void refresh(){
    	Logger.info("RankGroup onActivityResume position=" + getSelection());
        // Only the adapter of the selected page is resumed; applyTabBarStyle then re-registers
        // observers and performs any pending full refresh.
        if (null != listAdapters && listAdapters.length > 0 && getSelection() >= 0 && getSelection() < listAdapters.length){
        	if (listAdapters[getSelection()] != null) {
                listAdapters[getSelection()].resume();}
        }
        applyTabBarStyle();
        super.refresh();
    }
    
    @Override
    public void onResume2(){
    	Logger.info("RankGroup onActivityPause position=" + getSelection());
        // Mirrors refresh: suspends the selected adapter and drops every observer, which also sets
        // pendingReload.
        if (null != listAdapters && listAdapters.length > 0 && getSelection() >= 0 && getSelection() < listAdapters.length){
        	if (listAdapters[getSelection()] != null) {
                listAdapters[getSelection()].suspend();}
        }
        unregisterListeners();
        super.onResume2();
    }
    
    @Override
    public void onPageDocked(final int docked, boolean direction){
    	// The runnable is posted, so super.onPageDocked runs first. When it runs, only the docked
    	// page's adapter stays resumed and every other existing adapter is suspended.
    	post(new Runnable() {
            public void run() {
                if (null != listAdapters && listAdapters.length > 0) {
                    for (int i = 0; i < listAdapters.length; i++) {
                        if (i == docked) {
                            if (null != listAdapters[i]) {
                                listAdapters[i].resume();
                            }
                        } else {
                            if (null != listAdapters[i]) {
                                listAdapters[i].suspend();
                            }
                        }
                    }
                }
            }
        });
    	super.onPageDocked(docked, direction);
    }
    
    @Override
	public long getItemId2(int pageIndex) {
		// Ids are picked by page index and getType. This class returns 3, so only the case 3
		// branches are reached unless getType is overridden. Any page index outside 0..3 yields 0.
		switch (pageIndex) {
		case 0:
			switch (getType()) {
			case 2:
				return 5111809L;
			case 3:
				return 5046273L;
			}
			break;
		case 1:
			switch (getType()) {
			case 2:
				return 5111810L;
			case 3:
				return 5046274L;
			}
			break;
		case 2:
			switch (getType()) {
			case 2:
				return 5111811L;
			case 3:
				return 5046275L;
			}
			break;
		case 3:
			switch (getType()) {
			case 2:
				return 5111812L;
			case 3:
				return 5046276L;
			}
			break;
		}
		return 0;
	}

	@Override
	public long getPageId(int pageIndex) {
		// Same page-and-type lookup as getItemId2, with its own constants; an unmatched
		// combination yields 0.
		switch (pageIndex) {
		case 0:
			switch (getType()) {
			case 2:
				return 5115904L;
			case 3:
				return 5050368L;
			}
			break;
		case 1:
			switch (getType()) {
			case 2:
				return 5120000L;
			case 3:
				return 5054464L;
			}
			break;
		case 2:
			switch (getType()) {
			case 2:
				return 5124096L;
			case 3:
				return 5058560L;
			}
			break;
		case 3:
			switch (getType()) {
			case 2:
				return 5128192L;
			case 3:
				return 5062656L;
			}
			break;
		}
		return 0;
	}

	@Override
    public void loadPage(final int page) {
		
	}

	@Override
	public long getRootUiNode() {
		// The root id depends only on getType; any type other than 2 or 3 yields 0.
		switch (getType()) {
        case 2:
            return 5111808L;
        case 3:
            return 5046272L;
		}
		return 0;
	}
	
	@Override
	public void onPageRecycled(int recyclePage) {
		
	}
    
    @Override
    public void scrollToTop(int index) {
        Logger.info("index = " + index);
        // Checked against the array length, not the page count; a page whose view was never
        // created is skipped.
        if (index < listViews.length && index >= 0) {
            if (listViews[index] != null) {
                listViews[index].setSelection(0);
            }
        }
    }
    
    @Override
    protected boolean canRetry() {
        // Retrying and page creation depend on at least one tab having arrived from loadFirstPage.
        return rankTabs != null && rankTabs.size() > 0;
    }

    @Override
    protected void onRetry() {
        setLandscapeStyle(getActivity().isExtraEnabled());
    }
    
    @Override
    public void onTabSelected(int position) {
    	// Keeps currentPage in step with the selected tab so card updates look up the right
    	// container.
    	currentPage = position;
        super.onTabSelected(position);
    }
    
    @Override
    protected boolean isFrameEnabled() {
        Logger.info("loadPageData()");
        // Skips the load when the activity is gone; otherwise the result of loadFirstPage decides
        // whether the frame is enabled.
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }
        return loadFirstPage();
    }
// ------------------------------接口方法------------------------------
   
	@Override
	public void onPackageChanged(PackageInfo pkgInfo, boolean succ) {
		// Package events carry no app id, so cards are matched by package name with no explicit
		// state.
		updateItemByPackage(pkgInfo.packageName, null, false);
	}

	@Override
	public void onPackageRemoved(String packageName, boolean succ) {
		updateItemByPackage(packageName, null, false);
	}

	@Override
	public void onDownloadError(int errorCode, int flag, String fileHash,
			boolean byUser) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The error callback gives a file hash rather than an app id, so every card is refreshed.
		updateItemByAppId(0, null, true);
		
	}

	@Override
	public void onInstallStart(long appId) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		refreshByAppId(appId);
		
	}

	@Override
	public void onInstallEnd(long appId, boolean isSend2MuErrors) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		refreshByAppId(appId);
	}
	
	@Override
	public void onInstallCancel(long id) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		refreshByAppId(id);
	}

	@Override
	public void onDownloadCreated(DownloadInfo info) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		refreshByAppId(info.getAid());
	}
    
	@Override
	public void onDownloadStateChanged(long[] ids, int state, int downloadetype) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// When the root quick install setting is on, state 5 is not passed on to the cards.
		if (AppSettings.getInstance(activity).isRootQuickInstall()
                && state == 5) {
            return;
        }
		// Only the first id is applied, and an empty array changes nothing.
		if (ids.length > 0) {
            updateItemByAppId(ids[0], Integer.valueOf(state), false); 
        }
		
	}
	
	@Override
	public void onDownloadProgressed(long appId, final long curProgress, final long total) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		refreshByAppId(appId);
	}
	
    @Override
	public void onDownloadDeleted(long[] ids) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (ids.length>0){
			// As in onDownloadStateChanged, only the first id is refreshed; an empty array is
			// ignored.
			refreshByAppId(ids[0]);
		}
	}
	
    // ------------------------------ 内部类   -------------------------------
	class PageLoadCallback implements ProtocolRequest.ProtocolCallback {
        private int pageIndex;

        public PageLoadCallback(int index) {
            pageIndex = index;
        }

        @Override
        public void onPrepare() {
            // Load start is always reported to page 0's adapter, whatever pageIndex this callback
            // serves.
            if (listAdapters[0] != null) {
                listAdapters[0].onLoadStarted();
            }
        }
        
        @Override
        @SuppressWarnings("unchecked")
		public void onLoadResult(int statusCode, Object... values) {
            // Results arriving after the activity is gone, or before the page's adapter exists,
            // are dropped.
            if (values == null || activity == null) {
                return;
            }
            if (listAdapters[pageIndex] != null && values.length >= 1) {
                listAdapters[pageIndex].hasSpecialFirstItem();
                List<AppInfo> appInfos = (List<AppInfo>) values[0];

                // The length of values selects the shape of the result. One value is a plain app
                // list that replaces the adapter's items. Two values add comments and the loader.
                // A third value, on page 0 only, is the refreshed tab list.
                if (values.length >= 2) {
                    listAdapters[pageIndex].applyResponse(appInfos,(List<CommentInfo>) values[1], tabLoaders[pageIndex]);
                    if (values.length >= 3 && pageIndex == 0) {
                        List<TabInfo2> newTabs = (List<TabInfo2>) values[2];
                        // Tabs are replaced only when more than one page exists and the new list
                        // has at least as many entries as the current page count. For example, 3
                        // current pages and 4 new tabs pass, while 3 pages and 2 tabs keep the old
                        // ones.
                        if (rankTabs != null && getPageCount() > 1
                                && getPageCount() <= newTabs.size()) {
                            rankTabs.clear();
                            rankTabs.addAll(newTabs);
                            // The tab adapter is notified through post2 on the activity rather
                            // than directly from the callback.
                            activity.post2(new Runnable() {
                                public void run() {
                                    getTabAdapter().notifyDataSetChanged();
                                }
                            });
                        }
                        listAdapters[pageIndex].setPagerConfig(newTabs
                                .get(pageIndex));
                    }
                    listAdapters[pageIndex].onLoadFinished();
                } else {
                    listAdapters[pageIndex].replaceItems(appInfos);
                }
            }
        }
    }
	// ----------------------------- 变量成员 ------------------------------

	protected int currentPage;

    /**
     * Tab descriptors in page order; getPageCount, getTabTitle and getRankTab all read it.
     */
    private ArrayList<TabInfo2> rankTabs = new ArrayList<TabInfo2>();
    /**
     * App lists per page, created by initPageLists and filled by loadFirstPage, onPageTouch and
     * the adapters.
     */
    private ArrayList<AppInfo>[] tabAppInfos = new ArrayList[4];  // page info
    private ArrayList<CommentInfo>[] tabDataLists = new ArrayList[4];  // page data
    
    private MarketListView[] listViews = new MarketListView[4];  // bangdan list view
    private GameRankAdapter[] listAdapters = new GameRankAdapter[4];  // bangdan adapter
    protected BannerListRequest[] tabLoaders = new BannerListRequest[4];
    /**
     * Card views per page, keyed by page index and handed to each adapter. The update methods scan
     * these lists to find the cards to refresh.
     */
    protected SparseArray<ArrayList<AppCardView>> tabItemViews = new SparseArray<ArrayList<AppCardView>>();  // widget data
    protected SparseArray<LinearLayout> tabContainers = new SparseArray<LinearLayout>();  // widget data
    
    /**
     * Set by unregisterListeners and cleared by applyTabBarStyle once it has force-refreshed every
     * card.
     */
    private boolean pendingReload = false;

}
