/*
 * Builds a tabbed page of ranked app lists inside a stateful loading frame. The constructor
 * allocates the per-page lists and then adds mainPage, whose load step calls canLoad and loadData
 * to fetch the first page's tabs, apps and banners. createContent then builds the tab bar, a
 * loading view for page 0 and one MarketListView per page. Other pages load lazily through
 * PageLoadView when their tab is first clicked, and LoaderCallback applies later responses to that
 * page's adapter. The per-page arrays are indexed by page position up to four and are shared with
 * PageLoadView and PageRankAdapter. While registered, download, install, update and package events
 * refresh matching cards on the current page.
 */
package unnamed;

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

import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import com.priravan.market.control.DownloadManager;

public class DailyPageView extends RelativeLayout implements AppManager.AppUpdateListener,
        AppManager.PackageChangeListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver {

    /**
     * Receives a page's list view just before PageLoadView.createContentView attaches the adapter
     * to it.
     */
    public interface PageLoadedListener {

        void onViewLoaded(View view);
    }

    /**
     * Applies asynchronous responses to the page at position, which indexes both adapters and
     * loaders.
     */
    class LoaderCallback implements ProtocolRequest.ProtocolCallback {

        private int position;


        public LoaderCallback(int position) {

            this.position = position;
        }

        @Override
        public void onPrepare() {

            // This suspends the first page's adapter whichever position the callback serves.
            if (adapters[0] != null) {
                adapters[0].suspend();
            }

        }

        @Override
        public void onResult(int result, Object... output) {

            // Results that arrive after activity is cleared, or that carry no output, are dropped.
            if (null == output || activity == null) {
                return;
            }

            if (adapters[position] == null || output.length < 1) {
                return;
            }

            // The output layout is positional: index 0 holds the apps, index 1 the banner items
            // and index 2 the full tab list.
            List<AppInfo> ainfos = (List<AppInfo>) output[0];

            adapters[position].hasSpecialFirstItem();

            // With only apps, the page's items are replaced outright; with banners as well,
            // applyResponse merges both using this page's loader and the adapter is resumed
            // afterwards.
            if (output.length >= 2) {

                adapters[position].applyResponse(ainfos, (List<AppBaseInfo2>) output[1],
                        loaders[position]);

                if (output.length >= 3) { //总的schema

                    // Only the first page's response may change the tabs, and position is 0 here,
                    // so the first tab's config goes to the first adapter.
                    if (position == 0) {
                        List<TabInfo2> tabInfos = (List<TabInfo2>) output[2];

                        // Tabs are replaced only when more than one page is shown and the new list
                        // gives the same page count, so the page count never grows past the built
                        // list views.
                        if (items != null && getPageCount() > 1
                                && getPageCount() == Math.min(tabInfos.size(), tabs.length)) {
                            // Example: with 3 pages shown, a new list of 3 tabs replaces them, but
                            // a list of 5 gives min(5, 4) = 4, not 3, so the old tabs stay.
                            items.clear();
                            items.addAll(tabInfos);

                            // buildTabs recreates the tab views, so it is posted through the
                            // activity instead of running inside the callback.
                            activity.post2(new Runnable() {

                                @Override
                                public void run() {

                                    buildTabs();
                                }

                            });
                        }

                        adapters[position].setPagerConfig(tabInfos.get(position));
                    }

                }

                adapters[position].resume();
            } else {
                adapters[position].replaceItems(ainfos);
            }

        }

    }

    /**
     * Switches the visible page to index: a page that already holds data is shown at once,
     * otherwise a fresh loading view is created for it.
     */
    class TabClickListener implements OnClickListener {

        int index;


        public TabClickListener(int index) {

            this.index = index;
        }

        @Override
        public void onClick(View v) {

            // Clicking the selected tab again, or a tab with a negative index, changes nothing.
            if (v == selectedTab || index < 0) {
                return;
            }

            trackPage(index);
            // Data presence is checked before the switch so a page loaded earlier only needs its
            // visibility toggled.
            boolean withData = hasPageData(index);

            // Relies on selectedTab from buildTabs and currentList from bindPages; createContent
            // sets both whenever there is more than one page, the only case in which tabs exist.
            selectedTab.setSelected(false);
            currentList.setVisibility(View.INVISIBLE);

            currentPage = index;
            currentList = listViews[index];
            selectedTab = tabs[index];
            tabs[index].setSelected(true);

            if (withData) {
                listViews[index].setVisibility(View.VISIBLE);
                pendingPage.setVisibility(View.GONE);
            } else {
                // The list stays hidden until PageLoadView.createContentView makes the current
                // page's list visible.
                listViews[index].setVisibility(View.INVISIBLE);
                createPage(index);
            }
        }
    }

    /**
     * Sizes every per-page array; getPageCount never returns more than this.
     */
    private static final int MAX_PAGE_COUNT = 4;
    /**
     * loadData fetches only while loadStage equals this stage.
     */
    private static final int STAGE_MAIN = 1;
    /**
     * Fixed ids let RelativeLayout rules place views below the tab bar and the divider.
     */
    private static final int TAB_BAR_ID = 12835;
    private static final int TAB_LINE_ID = 12851;

    protected MarketBaseActivity activity;
    protected TextView[] tabs = new TextView[MAX_PAGE_COUNT];
    protected List<TabInfo2> items = new ArrayList<TabInfo2>(MAX_PAGE_COUNT);
    /**
     * PageLoadView fills these lists by position and passes the list objects themselves to the
     * page's adapter.
     */
    protected List<AppInfo>[] appLists = new ArrayList[MAX_PAGE_COUNT];
    protected List<AppBaseInfo2>[] extraLists = new ArrayList[MAX_PAGE_COUNT];
    protected GameRankAdapter[] adapters = new GameRankAdapter[MAX_PAGE_COUNT];
    protected MarketListView[] listViews = new MarketListView[MAX_PAGE_COUNT];
    protected ProtocolRequest[] loaders = new ProtocolRequest[MAX_PAGE_COUNT];
    /**
     * Both maps are handed to each PageRankAdapter; updateItem does nothing until a container
     * exists for the current page.
     */
    protected SparseArray<ArrayList<AppCardView>> pageItems =
            new SparseArray<ArrayList<AppCardView>>();
    protected SparseArray<LinearLayout> pageContainers = new SparseArray<LinearLayout>();
    /**
     * Set by unregister so the next register first updates every card for events missed meanwhile.
     */
    private boolean paused = false;

    protected StatefulFrameLayout mainPage, pendingPage;
    protected RelativeLayout contentLayout;
    protected RelativeLayout.LayoutParams layoutParams;
    protected LinearLayout tabBar;
    protected FloatingBannerView dailyLayout;
    private View selectedTab;
    protected View divider;
    protected MarketListView currentList;
    protected int currentPage;
    protected int loadStage = STAGE_MAIN;
    protected PageLoadedListener loadedListener;
    private int tabCount;
    private int navBarMode;
    /**
     * Read from AppPrefs before the first load, passed to loadApps, and used by page 0's adapter
     * as a floor for its loaded count.
     */
    int cachedCount = 0;
    private String cachePath = StatsReporter.getPath();


    /**
     * Uses navBarMode 1, so the lists get the bottom overlay.
     */
    public DailyPageView(MarketBaseActivity context) {

        this(context, 1);
    }

    public DailyPageView(MarketBaseActivity context, int navBarMode) {

        super(context);
        this.activity = context;
        this.navBarMode = navBarMode;
        // initLists runs before initView because mainPage.load can reach loadData, which writes
        // into appLists[0] and extraLists[0].
        initLists();
        initView();
    }

    /**
     * Pairs with unregister; after a pause all cards on the current page are updated before the
     * observers are added again.
     */
    public void register() {

        if (paused) {
            updateItem(0, null, true);
            paused = false;
        }
        DownloadManager.getInstance(activity).registerDownloadObserver(this);
        DownloadManager.getInstance(activity).registerInstallObserver(this);
        AppManager.getInstance(activity).addPackageChangeListener(this);
        AppManager.getInstance(activity).addAppUpdateListener(this);
    }

    public void unregister() {

        DownloadManager.getInstance(activity).unregisterDownloadObserver(this);
        DownloadManager.getInstance(activity).unregisterInstallObserver(this);
        AppManager.getInstance(activity).removePackageChangeListener(this);
        AppManager.getInstance(activity).removeAppUpdateListener(this);
        paused = true;
    }

    public void setDailyLayout(FloatingBannerView dailyLayout) {

        this.dailyLayout = dailyLayout;
    }

    /**
     * Guards the index before scrolling, since currentPage is used directly as an array index.
     */
    public void resetScroll() {

        if (currentPage < 0 || currentPage >= MAX_PAGE_COUNT) {
            return;
        }
        if (listViews[currentPage] != null) {
            listViews[currentPage].setSelection(0);
        }
    }

    private void initView() {

        // mainPage hands its steps to this view: loading to canLoad, content creation to
        // createContent and the content check to hasData.
        mainPage = new StatefulFrameLayout(activity) {

            @Override
            protected boolean onStart() {

                return true;
            }

            @Override
            public boolean loadContent(View oldDaily) {

                return DailyPageView.this.canLoad();
            }

            @Override
            public View createContentView() {

                return DailyPageView.this.createContent();
            }

            @Override
            public boolean shouldShowContent() {

                return DailyPageView.this.hasData();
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

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        addView(mainPage, layoutParams);
        mainPage.load();
    }

    /**
     * True once the first load has added at least one tab.
     */
    protected boolean hasData() {

        return items.size() > 0;
    }

    /**
     * On status 200 the tabs, apps and banners are stored and true is returned; on any other
     * status the result is false with the network disabled, otherwise true unless isServerError
     * flags the status.
     */
    private boolean loadData() {

        if (loadStage == STAGE_MAIN) {

            RankAppBatchProtocol loader = new RankAppBatchProtocol(getContext());
            // Kept in loaders[0] so LoaderCallback(0) can pass it to applyResponse.
            loaders[0] = loader;
            loader.setListener(new LoaderCallback(0));

            LinkedList<AppInfo> appInfos = new LinkedList<AppInfo>();
            List<TabInfo2> tabInfos = new ArrayList<TabInfo2>();
            List<AppBaseInfo2> appBannerInfos = new ArrayList<AppBaseInfo2>();
            cachedCount = AppPrefs.getInstance(this.getContext()).getY();
            int status = loader.loadApps(appInfos, appBannerInfos, tabInfos, cachedCount, cachePath);
            if (200 == status) {
                items.addAll(tabInfos);
                appLists[0].addAll(appInfos);
                extraLists[0].addAll(appBannerInfos);
                return true;
            } else {
                return MarketApplication.isNetworkDisabled() ? false : !ProtocolRequest
                        .isServerError(status);
            }

        }
        return false;
    }

    /**
     * Lists are made for all four slots regardless of page count, so hasPageData and the adapters
     * get non-null lists.
     */
    private void initLists() {

        for (int i = 0; i < MAX_PAGE_COUNT; i++) {
            appLists[i] = new ArrayList<AppInfo>(20);
            extraLists[i] = new ArrayList<AppBaseInfo2>();
            pageItems.append(i, new ArrayList<AppCardView>());
        }
    }

    protected boolean canLoad() {

        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return loadData();
    }

    /**
     * The tab bar and divider are added first so that createPage and bindPages can place views
     * below the divider's id.
     */
    public View createContent() {

        contentLayout = new RelativeLayout(activity);

        // The tab bar and its divider are only shown when there is more than one page
        if (getPageCount() > 1) {

            tabBar = new LinearLayout(activity);
            tabBar.setId(TAB_BAR_ID);
            int tabHeight = activity.getThemeDimenPixelSize(R.dimen.normal_page_tabbar_height);
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    tabHeight
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentLayout.addView(tabBar, layoutParams);

            buildTabs();

            divider = getLine();
            divider.setId(TAB_LINE_ID);
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    1
            );
            layoutParams.addRule(RelativeLayout.BELOW, tabBar.getId());
            contentLayout.addView(divider, layoutParams);
        }

        // The loading view is added before the list views, so the lists draw above it once one
        // becomes visible.
        createPage(0);

        bindPages();

        return contentLayout;
    }

    public void setLoadedViewListerner(PageLoadedListener listener) {

        loadedListener = listener;
    }

    protected void bindPages() {

        // A list is created for every page up front and hidden; only the current page's list is
        // shown later.
        for (int i = 0; i < getPageCount(); i++) {

            listViews[i] = new MarketListView(activity);

            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            if (getPageCount() > 1) {
                layoutParams.addRule(RelativeLayout.BELOW, divider.getId());
            }
            contentLayout.addView(listViews[i], layoutParams);
            listViews[i].setVisibility(View.INVISIBLE);
            // navBarMode 0 leaves the list without an overlay; otherwise the overlay is
            // MainActivity's tab bar, or null for other activities.
            if (navBarMode != 0) {
                listViews[i].setBottomOverlay(getNaviBar());
            }
        }

        if (listViews[0] != null) {
            currentList = listViews[0];
        }

    }

    public View getNaviBar() {

        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getTabBarView();
        }

        return null;
    }

    /**
     * Rebuilds the tab bar from items, both from createContent and after LoaderCallback replaces
     * the tabs, and each time reselects tab 0.
     */
    protected void buildTabs() {

        if (tabBar != null) {
            tabBar.removeAllViews();
        }
        // Zero width with weight 1 makes the tabs share the bar equally, so 3 tabs get a third
        // each.
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(0,
                activity.getThemeDimenPixelSize(R.dimen.normal_page_tabbar_height),
                1);

        tabCount = Math.min(getPageCount(), tabs.length);

        // Separators are 1 pixel wide, 24 dp high and centred, and go only between tabs, so 3 tabs
        // get 2 lines.
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(1, activity.dpToPx(24.0F));
        lineLp.gravity = Gravity.CENTER_VERTICAL;

        for (int i = 0; i < tabCount; i++) {

            tabs[i] = new TextView(activity);
            tabs[i].setIncludeFontPadding(false);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setText(getPageTitle(i));
            tabs[i].setOnClickListener(new TabClickListener(i));
            tabs[i].setBackgroundDrawable(null);
            tabs[i].setTextColor(activity.getThemeColor(R.color.AZ1));
            tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    activity.getThemeDimenPixelSize(R.dimen.normal_text_size1));
            tabBar.addView(tabs[i], tabLp);

            if (i < tabCount - 1) {

                View line = getLine();
                tabBar.addView(line, lineLp);
            }
        }

        if (tabs[0] != null) {
            trackPage(0);
            currentPage = 0;
            tabs[0].setSelected(true);
            selectedTab = tabs[0];
        }

    }

    protected View getLine() {

        View line = new View(activity);
        line.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.user_page_tabbar_line));
        return line;
    }

    /**
     * Keeps one loading view at a time: the previous one is detached before a new one for position
     * is added on top.
     */
    protected View createPage(int position) {

        if (pendingPage != null) {
            ViewParent parent = pendingPage.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(pendingPage);
            }
        }
        pendingPage = new PageLoadView(this, activity, position);

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        if (getPageCount() > 1) {
            layoutParams.addRule(RelativeLayout.BELOW, divider.getId());
        }
        contentLayout.addView(pendingPage, layoutParams);

        // The loading view's loadContent and createContentView read this position.
        pendingPage.setPosition(position);
        pendingPage.setVisibility(View.VISIBLE);
        pendingPage.load();

        return pendingPage;
    }

    /**
     * A page counts as loaded if either its app list or its banner list is non-empty.
     */
    private boolean hasPageData(int position) {

        return appLists[position].size() != 0 || extraLists[position].size() != 0;
    }

    /**
     * Asks each existing adapter to refresh, then unregisters, so the next register also updates
     * every card.
     */
    public void refresh() {

        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i] != null) {
                adapters[i].refreshData();
            }
        }
        unregister();
    }

    /**
     * Reports one start and one end event for positions 0 to 3; any other position reports
     * nothing.
     */
    public void trackPage(int position) {

        switch (position) {
            case 0:
                StatsReporter.reportStart(42205185L);
                StatsReporter.reportEnd(42270720L);
                break;
            case 1:
                StatsReporter.reportStart(42205186L);
                StatsReporter.reportEnd(42336256L);
                break;
            case 2:
                StatsReporter.reportStart(42205187L);
                StatsReporter.reportEnd(42401792L);
                break;
            case 3:
                StatsReporter.reportStart(42205188L);
                StatsReporter.reportEnd(42467328L);
                break;
        }
    }

    /**
     * Example: 6 tabs give 4 pages, 2 tabs give 2 and an empty list gives 0.
     */
    public int getPageCount() {

        return items.size() > 0 ? Math.min(items.size(), tabs.length) : 0;
    }

    public CharSequence getPageTitle(int position) {

        // Positions past the end of items have no tab and so no title.
        return getItem(position) != null ? getItem(position).getTabName() : null;
    }

    public TabInfo2 getItem(int position) {

        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Updates the single card whose id matches, without a state flag.
     */
    private void refreshItem(long id) {

        updateItem(id, null, false);
    }

    // Updates the card with the given id on the current page, or every card when all is set
    private void updateItem(final long id, final Integer flag, final boolean all) {

        final MarketBaseActivity topActivity = MarketBaseActivity.getTopActivity();
        // This local items holds the current page's cards and hides the tab list field of the same
        // name.
        final ArrayList<AppCardView> items = pageItems.get(currentPage);
        final LinearLayout pageContainer = pageContainers.get(currentPage);
        if (topActivity != null && pageContainer != null && items != null) {

            // With all set, an update is posted for every card; otherwise the loop stops after the
            // first card whose id matches.
            for (final AppCardView appCard : items) {
                if (((AppInfo) appCard.getAppInfo()).getAid() == id || all) {
                    topActivity.post2(new Runnable() {

                        @Override
                        public void run() {

                            if (pageContainer == null) {
                                return;
                            }
                            appCard.updateState(flag);
                        }
                    });
                    if (!all) {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Works like updateItem, but matches cards by package name instead of id.
     */
    private void updateItemByPackage(final String packageName, final Integer flag, final boolean
            all) {

        final MarketBaseActivity topActivity = MarketBaseActivity.getTopActivity();
        final ArrayList<AppCardView> items = pageItems.get(currentPage);
        final LinearLayout pageContainer = pageContainers.get(currentPage);
        if (topActivity != null && pageContainer != null && items != null) {

            for (final AppCardView appCard : items) {
                if (((AppInfo) appCard.getAppInfo()).getPackageName().equals(packageName) || all) {
                    topActivity.post2(new Runnable() {

                        @Override
                        public void run() {

                            if (pageContainer == null) {
                                return;
                            }
                            appCard.updateState(flag);
                        }
                    });
                    if (!all) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {

        // Each download and install callback returns early once the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        refreshItem(info.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] ids, int newState, int oldState) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (AppSettings.getInstance(activity).isRootQuickInstall() && newState == 5) {
            return;
        }
        // Only the first id is applied, and the new state is passed to its card as the flag.
        if (ids.length > 0) {
            updateItem(ids[0], newState, false);
        }
    }

    @Override
    public void onDownloadProgressed(long fileSize, long downloadSize, long taskId) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        refreshItem(fileSize);
    }

    @Override
    public void onDownloadDeleted(long[] ids) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ids.length > 0) {
            refreshItem(ids[0]);
        }
    }

    /**
     * The count changes are not used by this page.
     */
    @Override
    public void onInformingCountChanged(int count) {

    }

    @Override
    public void onInstallStart(long taskId) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        refreshItem(taskId);
    }

    @Override
    public void onInstallEnd(long taskId, boolean deleted) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        refreshItem(taskId);
    }

    @Override
    public void onInstallCancel(long taskId) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        refreshItem(taskId);
    }

    @Override
    public void onUpdateChecked(int status, int update, String jsonData, boolean cached) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Any update check refreshes every card on the current page, whatever its arguments.
        updateItem(0, null, true);
    }

    @Override
    public void onPackageChanged(PackageInfo pkg, boolean added) {

        // Package callbacks do not check the activity before updating cards.
        updateItemByPackage(pkg.packageName, null, false);
    }

    @Override
    public void onPackageStateChanged(String packageName, boolean available) {

        updateItemByPackage(packageName, null, false);
    }

}
