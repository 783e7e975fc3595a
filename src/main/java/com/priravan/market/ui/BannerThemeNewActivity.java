package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.NewBannerThemeInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdStatistics;
import unnamed.AppBaseInfo2;
import unnamed.AppDownloadItem;
import unnamed.AppPrefs2;
import unnamed.CustomBannerListRequest;
import unnamed.DrawableUtils2;
import unnamed.FeatureListAdapter2;
import unnamed.NavigationTitleBar;
import unnamed.PageGroup;
import unnamed.PageRootView;
import unnamed.PlanAppActionBanner;
import unnamed.ProtocolRequest;
import unnamed.StatefulFrameLayout;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.SubscribeActionAppInfo;
import unnamed.SubscribeActionList;
import unnamed.SubscribeManager;
import unnamed.TabInfo2;
import unnamed.TextLabelItem;
import unnamed.ViewUtils;

/**
 * Screen listing banner-theme entries for one channel, split into tabs. The first request loads
 * the tab list plus the selected tab's first page; other tabs fetch their own data when touched.
 */
public class BannerThemeNewActivity extends ActionBarActivity implements
        NavigationTitleBar.OnNavigationListener {
    class BannerPagerAdapter extends PageGroup {
        List<BannerListAdapter> themeLists = new ArrayList<BannerListAdapter>();

        public BannerPagerAdapter(MarketBaseActivity activity,
                boolean hasStaticTab, boolean hideTabBar) {
            super(activity, hasStaticTab, hideTabBar);

        }

        @Override
        protected boolean usesPagerTabBar() {
            // With more than five tabs the pager tab bar is forced on; otherwise the base class
            // decides.
            if (tabInfos.size() > 5) {
                return true;
            } else {
                return super.usesPagerTabBar();
            }
        }

        @Override
        public int getPageCount() {
            return tabInfos.size();
        }

        @Override
        public CharSequence getTabTitle(int position) {
            return tabInfos.get(position).getTabName();
        }

        @Override
        public boolean onPageTouch(int pageIndex, View selectView) {
            TabInfo2 tabInfo = tabInfos.get(pageIndex);
            // A page that is already selected and already has entries skips the network request.
            if (selectedIndex == pageIndex && canPreloadPage(pageIndex)) {
                return true;
            }

            List<NewBannerThemeInfo> bannerThemeLis = new ArrayList<NewBannerThemeInfo>();
            CustomBannerListRequest bannerRequest = new CustomBannerListRequest(
                    BannerThemeNewActivity.this);
            StringBuilder total = new StringBuilder();
            bannerRequest
                    .setInput(0, 20, channelId, tabInfo.getTabId(), 2);

            bannerRequest.setOutput(bannerThemeLis, null, total);

            int status = bannerRequest.send();
            if (status == 200) {
                themesByTab.put(pageIndex, bannerThemeLis);
                // The total is parsed from the text the request wrote. A non-numeric or empty
                // value makes parseInt throw NumberFormatException.
                tabTotals.put(pageIndex, Integer.parseInt(total.toString()));
                return true;
            } else if (ProtocolRequest.isRetryableStatus(status)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean canPreloadPage(int pageIndex) {
            // A tab counts as preloaded only with a non-empty list, so a tab that loaded zero
            // entries is fetched again on every touch.
            List<NewBannerThemeInfo> data = themesByTab.get(pageIndex);
            return data != null && data.size() > 0;
        }

        @Override
        public View createPageView(int position) {
            // Each page gets its own list view and adapter. The adapter is kept in themeLists so
            // onStop can unregister its listeners.
            final TabInfo2 tabInfo = tabInfos.get(position);

            MarketListView listView = new MarketListView(
                    BannerThemeNewActivity.this);
            // tabTotals.get returns 0 for a tab with no stored total. The adapter then starts with
            // loadedCount 0 and has-more false.
            BannerListAdapter adapter = new BannerListAdapter(
                    BannerThemeNewActivity.this, themesByTab.get(position),
                    listView, StatsReporter.getPath(), tabInfo.getTabId(),
                    this, tabTotals.get(position)) {

                @Override
                public boolean isNewThemeMode() {
                    // Display type 1 switches the page to numbered TextLabelItem rows.
                    return tabInfo.getDisplayType() == 1;
                }

            };
            adapter.registerListeners();
            adapter.setFooterEnabled(true);

            listView.setAdapter(adapter);
            themeLists.add(adapter);
            return listView;

        }

        @Override
        public long getPageNode(int section) {
            // Per-section stats node: the section index is masked to 8 bits and shifted into the
            // second byte, so section 3 gives base + 768. Sections above 255 wrap around.
            return 57016320
                    + ((section & 0xff) << 8);
        }

        @Override
        public long getPageTitleNode(int section) {
            // Same layout as getPageNode, one higher, for the tab title.
            return 57016321
                    + ((section & 0xff) << 8);

        }

        @Override
        public void onPageSelected(int page) {

        }

        @Override
        public long getRootUiNode() {

            return 57016320L;
        }

        @Override
        public void onStop() {
            super.onStop();
            for (BannerListAdapter list : themeLists) {
                list.unregisterListeners();
            }
        }

        @Override
        public void loadPage(int position) {

        }

    }

    /**
     * List adapter for one tab. Entries with position 1 are collected into pendingApps. Entries
     * with position 2 carry a target that is inserted at a fixed list position.
     */
    public class BannerListAdapter extends FeatureListAdapter2 {
        private List<AppInfo> pendingApps;
        private boolean appendRefresh = false;
        int groupOffset = 0;
        private int themeId;

        private int loadedCount;
        private int lastLoadedCount;

        @Override
        protected boolean acceptItem(Object obj) {
            return acceptAppItem((AppInfo) obj);
        }

        public BannerListAdapter(MarketBaseActivity activity,
                List<? extends AppInfo> dataList, ListView listView,
                String path, int themeId, PageGroup pager, int count) {
            super(activity, dataList, null, listView, pager, dataRequest);
            this.themeId = themeId;

            // loadedCount is the running item count. lastLoadedCount marks where the last page
            // request started.
            this.loadedCount = count;
            this.lastLoadedCount = loadedCount;

            // More pages are expected only if the first load filled a whole page of ITEMS_PER_PAGE
            // (20).
            setHasMore(lastLoadedCount >= ITEMS_PER_PAGE);
        }

        public void addLoadedCount(int count) {
            this.loadedCount += count;
        }

        @Override
        protected boolean hasBannerItems() {
            return true;
        }

        @Override
        protected CharSequence buildItemLabel(int position, AppInfo item) {
            return AppManager.getStatusLabel(getActivity(), item.getVersionCode(),
                    item.getVersionName(), item.getPackageName(),
                    item.getFileSize());
        }

        @Override
        protected CharSequence getItemDescription(int position, AppInfo item) {

            return item.getDownloadCountText()
                    + getActivity().getStringById(R.string.description_number);
        }

        @Override
        protected void setData(List<? extends AppInfo> categories) {
            // pendingApps is rebuilt from scratch on every setData, so ranks shown in labels
            // restart from 1.
            if (pendingApps == null) {
                pendingApps = new ArrayList<AppInfo>();
            } else {
                pendingApps.clear();
            }
            super.setData(categories);
        }

        @Override
        protected int getNextStart() {
            // Records the start offset of the page about to load. hasLoadedItems compares against
            // this mark.
            lastLoadedCount = loadedCount;
            return lastLoadedCount;
        }

        @Override
        protected boolean hasLoadedItems(int position, int itemCount) {
            // True once at least itemCount items were added since the last getNextStart. For
            // example, start 20 with 20 more loaded means 40 - 20 >= 20.
            return loadedCount - lastLoadedCount >= itemCount;
        }

        @Override
        protected ProtocolRequest loadPage(List<AppInfo> resultList,
                List<AppBaseInfo2> newItems, int start, int itemCount) {

            CustomBannerListRequest request = new CustomBannerListRequest(
                    getActivity());
            request.setInput(start, itemCount, channelId,
                    themeId, 2);

            // The adapter itself is passed as the total receiver, presumably so the request can
            // report counts back through addLoadedCount.
            request.setOutput(resultList, null, this);
            request.setCallback(requestCallback);
            // After a manual "load more" click, only the next request gets the extra path node;
            // the flag is then reset.
            if (appendRefresh) {
                request.setPath(StatsReporter
                        .getPath()
                        + ",57016326");
                appendRefresh = false;
            } else {
                request.setPath(StatsReporter.getPath());
            }

            return request;
        }

        @Override
        public boolean isSameItem(AppInfo item1, AppInfo item2) {
            // Position-2 entries are inserted targets, so they never count as duplicates. Other
            // entries are duplicates when their package names match.
            if (item1 != null && ((NewBannerThemeInfo)item1).getPosition()!=2
                    && item2 != null
                    && ((NewBannerThemeInfo)item2).getPosition()!=2) {
                return item1.getPackageName().equals(
                        item2.getPackageName());
            }
            return false;
        }

        protected boolean acceptAppItem(AppInfo item) {
            if (pendingApps == null) {
                pendingApps = new ArrayList<AppInfo>();
            }
            NewBannerThemeInfo newItem = (NewBannerThemeInfo) item;
            // Only position-1 entries, each kept once, go into pendingApps. Their index there
            // becomes the rank label in new-theme mode.
            if (newItem.getPosition() == 1
                    && !pendingApps.contains(newItem)) {
                pendingApps.add(newItem);
            }
            return super.acceptItem(item);
        }

        @Override
        public Object getExtraItem(int position) {
            List<?> list = getDataList();
            if (list != null && list.size() > position) {
                groupOffset = 0;
                // The loop stops before the last element, so an insert carried by the final entry
                // is never matched.
                for (int i = 0; i < list.size() - 1; i++) {
                    NewBannerThemeInfo info = (NewBannerThemeInfo) list.get(i);
                    if (info.getPosition() == 2) {
                        if (position == info.getTarget().getInsertPosition()) {
                            return info.getTarget();
                        } else if (position > info.getTarget().getInsertPosition()
                                && position != groupOffset) {
                            groupOffset++;
                        }
                    }
                }

                // When position is at or past the list size, pendingApps is read even if the
                // offset index is outside its range.
                if (position - groupOffset >= 0
                        && position - groupOffset < pendingApps.size()
                        || position >= list.size()) {
                    return pendingApps.get(position - groupOffset);
                } else {
                    return ((NewBannerThemeInfo) list.get(position))
                            .getTarget();
                }
            }
            return null;
        }

        @Override
        public int getBannerNode(int position, int rank) {

            // Ranks 0 to 4 map to their own banner nodes; any other rank uses the base class
            // mapping.
            switch (rank) {
                case 0:
                    return 57016327;
                case 1:
                    return 57016328;
                case 2:
                    return 57016329;
                case 3:
                    return 57016330;
                case 4:
                    return 57016331;
                default:
                    return super.getBannerNode(position, rank);
            }
        }

        @Override
        public int getAppViewType(int position, int count) {
            // count is subtracted so header rows are not included in the position used for lookup.
            Object info = getExtraItem(position - count);
            if (info instanceof NewBannerThemeInfo) {
                NewBannerThemeInfo themeInfo = (NewBannerThemeInfo) info;
                if (themeInfo.getPosition() == 2) {
                    return getViewType(themeInfo
                            .getTarget());
                } else {
                    // For non-insert entries, content types 3 and 4 are returned directly as view
                    // types. Everything else uses the default type.
                    switch (themeInfo.getContentType()) {
                        case 3:
                            return 3;
                        case 4:
                            return 4;
                        default:
                            return getViewType(
                                    (AppBaseInfo2) null);
                    }
                }

            } else if (info instanceof AppBaseInfo2) {
                return getViewType((AppBaseInfo2) info);
            } else {
                return getViewType((AppBaseInfo2) null);
            }
        }

        @Override
        protected void onLoadMoreClick() {
            appendRefresh = true;
            super.onLoadMoreClick();
        }

        @Override
        protected PageRootView createItemView(int listIndex,
                PageRootView view) {
            Object listItem = this.getItem(listIndex);
            if (!(listItem instanceof AppInfo)) {
                return null;
            }
            AppInfo item = (AppInfo) listItem;
            BaseAppInfo.logAction(
                    1, item,
                    getActivity());

            AppDownloadItem downloadView;
            // A recycled AppDownloadItem is refreshed in place. A new view is bound with
            // onBindAppItem only when it is first created.
            if (view instanceof AppDownloadItem) {
                downloadView = (AppDownloadItem) view;
                downloadView.refresh(item);
            } else {
                if (isNewThemeMode()) {

                    if (listType == 33) {
                        downloadView = new TextLabelItem(
                                getActivity(), this, item,
                                33, itemIds);

                    } else {
                        downloadView = new TextLabelItem(
                                getActivity(), this, item);
                    }

                } else {
                    if (listType == 33) {
                        downloadView = new AppDownloadItem(
                                getActivity(), this, item,
                                33, itemIds);
                    } else {
                        downloadView = new AppDownloadItem(
                                getActivity(), this, item);
                    }
                }
                downloadView.setActionListener(this);
                onBindAppItem(listIndex, downloadView, item);
            }

            downloadView.updatePosition(listIndex);

            Drawable background = downloadView.getItemView()
                    .getBackground();
            // The card background is replaced only when the view's background differs from the
            // cached one. The cache is then updated first.
            if (background != cachedBackground) {
                cachedBackground = background;
                downloadView
                        .setItemBackground(DrawableUtils2.newDrawable(getActivity().getDrawableById(R.drawable.normal_clickable_card)));
            }
            if (isNewThemeMode()) {

                // The rank label is the 1-based index in pendingApps. An item missing from that
                // list shows "0".
                if (downloadView instanceof TextLabelItem)
                    ((TextLabelItem) downloadView)
                            .setLabelText((pendingApps.indexOf(item) + 1) + "");
            }
            bindAppItem(listIndex, downloadView, item);
            return downloadView;
        }

        public boolean isNewThemeMode() {

            return false;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            if (ViewUtils
                    .isRepeatedClick(1000)) {
                // 该方法防止多次快速点击引起底层应用出现多次打开现象
                return;
            }
            if (handleBannerClick(position)) {
                return;
            }
            // An empty list has nothing to open, so the click is ignored.
            if (itemList.size() == 0) {
                return;
            }
            AbsListView listView = getListView();
            MarketBaseActivity activity = getActivity();
            if (listView instanceof ListView) {
                ListView view1 = (ListView) listView;
                // Removes header rows so the position indexes the adapter data.
                position -= view1.getHeaderViewsCount();
            }

            Object item = getItem(position);
            if ((item instanceof AppInfo) && activity != null) {
                AppInfo itemInfo = (AppInfo) item;
                itemInfo.setSrcPosition(position);

                // Historical versions skip the detail page, but the click is still reported and
                // logged.
                if (!itemInfo.isHistoricalVersion()) {

                    StatsReporter.enterNode(
                            getListNode());
                    openAppDetail(itemInfo);
                }
                AdStatistics.getInstance().reportClicked(itemInfo);
                BaseAppInfo.logAction(
                        2, itemInfo,
                        getActivity()); // 详情点击
            }

        }

        @Override
        public void onSubscribeResult(unnamed.AppActionView.SubscribeResult result) {
            if (result == null) {
                return;
            }
            // The base class handler runs only when a subscribe listener is set. The subscription
            // is stored in prefs either way.
            if (subscribeListener != null) {
                super.onSubscribeResult(result);
            }
            AppPrefs2.getInstance(getActivity())
                    .addBannerSubscribe(result);

            for (int j = 0; j < getDataList().size(); j++) {
                Object item = getExtraItem(j);

                if (item instanceof PlanAppActionBanner) {
                    PlanAppActionBanner actionBanner = (PlanAppActionBanner) item;
                    // Marks the matching plan banner as reserved (state 2) with the server's
                    // count, then stops at the first match.
                    if (result.getCode() == actionBanner.getPlanId()) {
                        actionBanner
                                .setState(2);
                        actionBanner.setStateText(getActivity().getStringById(
                                R.string.item_reserved));
                        actionBanner.setNum(result.getDoneNumber());
                        getActivity().notifyAdapterChanged(this);
                        break;
                    }

                } else if (item instanceof SubscribeActionList) {
                    SubscribeActionList actionBanner2 = (SubscribeActionList) item;
                    if (actionBanner2.getApps() != null) {
                        for (SubscribeActionAppInfo subscribe : actionBanner2
                                .getApps()) {

                            if (result.getCode() == subscribe
                                    .getSubscribeId()) {
                                subscribe
                                        .setSubscribeState(2);
                                subscribe.setSubscribeStateText(getActivity().getStringById(
                                        R.string.item_reserved));
                                subscribe.setSubscribeNum(result.getDoneNumber());
                                getActivity().notifyAdapterChanged(this);
                                // Returns rather than breaks, since this exits both the nested
                                // loop and the outer loop.
                                return;
                            }
                        }
                    }

                }

            }

        }

        @Override
        protected int getSectionNode(int key) {
            // Section keys without a mapping return 0.
            switch (key) {
                case 0:
                    return 57016323;
                case 2:
                    return 57016332;
                case 5:
                    return 57016324;
                case 8:
                    return 57016325;
                default:
                    return 0;
            }
        }

        @Override
        protected int getListNode() {
            return 57016322;
        }

    }

    /**
     * Page size shared by the first load and the has-more check.
     */
    private static final int ITEMS_PER_PAGE = 20;
    private StatefulFrameLayout stateView;
    private CustomBannerListRequest dataRequest;
    private int channelId;
    private List<TabInfo2> tabInfos = new ArrayList<TabInfo2>();

    private SparseArray<List<NewBannerThemeInfo>> themesByTab = new SparseArray<List<NewBannerThemeInfo>>(
            20);
    private BannerPagerAdapter pagerAdapter;
    private SparseIntArray tabTotals = new SparseIntArray();
    private int tabId;
    private int selectedIndex = 0;

    private String title = "自定义列表";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing channel or tab id becomes -1. The title is only replaced when a non-empty
            // one was passed.
            channelId = intent.getIntExtra("CHANNEL_ID", -1);
            tabId = intent.getIntExtra("TAB_ID", -1);
            String mTitle = intent.getStringExtra("TITLE");
            if (!StringUtils.isEmpty((CharSequence) mTitle)) {
                this.title = mTitle;
            }

        }
        // The stats node is entered before super.onCreate, which builds the views that read
        // StatsReporter.getPath().
        StatsReporter.enterNode(57016320L);
        super.onCreate(savedInstanceState);
    }

    @Override
    public unnamed.ActionBar createActionBar() {
        NavigationTitleBar actionBar = new NavigationTitleBar(this);
        actionBar.setOnNavigationListener(this);
        actionBar.setTitle(title);
        actionBar.addMenuItem(-4, 0);
        actionBar.addMenuItem(-1, 0);
        return actionBar;
    }

    @Override
    public View createContentView3() {
        if (stateView == null) {
            stateView = new StatefulFrameLayout(this) {

                @Override
                public boolean loadContent(View contentView) {
                    return loadTabData(contentView);
                }

                @Override
                public View createContentView() {

                    return initViews();
                }

                @Override
                public boolean shouldShowContent() {

                    return tabInfos != null && tabInfos.size() > 0;
                }
            };

        } else {
            // On reuse the view is reset to its unloaded state before loading again.
            stateView.showUnloadedView();
        }
        stateView.load();
        return stateView;
    }

    /**
     * Runs the first request with type 1, which fills tabInfos and the selected tab's entries.
     * Returns false only for a retryable status.
     */
    protected boolean loadTabData(View contentView) {
        themesByTab.clear();
        ArrayList<NewBannerThemeInfo> list = new ArrayList<NewBannerThemeInfo>();
        dataRequest = new CustomBannerListRequest(this);
        StringBuilder total = new StringBuilder();
        dataRequest.setPath(StatsReporter
                .getPath());
        dataRequest.setInput(0, ITEMS_PER_PAGE, channelId, tabId, 1);

        dataRequest.setOutput(list, tabInfos, total);

        int status = dataRequest.send();
        if (status == 200) {
            // Selects the tab whose id matches the requested TAB_ID. If none matches,
            // selectedIndex keeps its earlier value (0 at first).
            for (int i = 0; i < tabInfos.size(); i++) {

                TabInfo2 tab = tabInfos.get(i);
                if (tabId == tab.getTabId()) {
                    selectedIndex = i;
                    break;
                }
            }

            themesByTab.put(selectedIndex, list);
            // Same parseInt rule as onPageTouch: an invalid total throws.
            tabTotals.put(selectedIndex, Integer.parseInt(total.toString()));

            return true;
        } else if (ProtocolRequest.isRetryableStatus(status)) {
            return false;
        }
        return true;
    }

    protected View initViews() {

        // The tab bar is hidden when there is one tab or none.
        pagerAdapter = new BannerPagerAdapter(this, false, tabInfos == null
                || tabInfos.size() <= 1);
        pagerAdapter.selectPage(selectedIndex);

        return pagerAdapter;
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            pagerAdapter.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter != null) {
            pagerAdapter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The stats node is closed and flushed before teardown. The pager is stopped after
        // super.onDestroy so adapter listeners are unregistered.
        StatsReporter.exitNode(57016320L, true);
        StatsReporter.flush();
        StatsReporter.clear();
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.onStop();
        }
    }
}
