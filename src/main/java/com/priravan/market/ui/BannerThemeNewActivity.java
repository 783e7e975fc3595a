/*
 * Shows themed banner and app lists for one channel, with one page per tab. When the loading frame
 * loads, loadTabData sends one request that returns both the tab list and the first page of the
 * requested tab. The matching tab's index becomes selectedIndex, and its items and total are
 * stored in themesByTab and tabTotals. initViews then builds BannerPagerAdapter over tabInfos: its
 * loadPage fetches other tabs on demand into the same two maps, and its createLoadedView wraps
 * each page's items in a BannerListAdapter. Each adapter pages in further items and mixes banner
 * inserts with app rows; activity resume, pause and destroy are forwarded to the pager.
 */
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
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.NewBannerThemeInfo;
import com.priravan.market.model.PlanAppActionBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.CustomBannerAppListProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.ui.holder.TextLabelHolder;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.common.ui.widget.ImageItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdStatistics;
import unnamed.DrawableUtils2;
import unnamed.NavigationTitleBar;
import unnamed.ProtocolRequest;
import com.priravan.market.ui.widget.LoadingFrame;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.ViewUtils;

public class BannerThemeNewActivity extends ActionBarActivity implements
        NavigationTitleBar.OnNavigationListener {
    /**
     * Pager over tabInfos; page data lives in the activity's themesByTab and tabTotals maps keyed
     * by page index, not in the pager itself.
     */
    class BannerPagerAdapter extends PageGroup {
        /**
         * Every adapter built by createLoadedView is kept here so onActivityDestroy can stop each
         * one observing app state.
         */
        List<BannerListAdapter> themeLists = new ArrayList<BannerListAdapter>();

        public BannerPagerAdapter(MarketBaseActivity activity,
                boolean hasStaticTab, boolean hideTabBar) {
            super(activity, hasStaticTab, hideTabBar);

        }

        /**
         * More than five tabs forces a scrollable tab bar, so six tabs scroll while five fall back
         * to the base class decision.
         */
        @Override
        protected boolean isScrollableTab() {
            if (tabInfos.size() > 5) {
                return true;
            } else {
                return super.isScrollableTab();
            }
        }

        @Override
        public int getPageCount() {
            return tabInfos.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabInfos.get(position).getTabName();
        }

        /**
         * Returns false only on a server error and true otherwise, including other non-200
         * statuses that store nothing. The early return skips the request for the selected page
         * once it has content, so the page filled by loadTabData is not fetched a second time.
         */
        @Override
        public boolean loadPage(int pageIndex, View selectView) {
            TabInfo tabInfo = tabInfos.get(pageIndex);
            if (selectedIndex == pageIndex && hasContent(pageIndex)) {
                return true;
            }

            List<NewBannerThemeInfo> bannerThemeLis = new ArrayList<NewBannerThemeInfo>();
            CustomBannerAppListProtocol bannerRequest = new CustomBannerAppListProtocol(
                    BannerThemeNewActivity.this);
            StringBuilder total = new StringBuilder();
            // Asks for the first 20 items of this tab, passing 2 as the last argument. No tab list
            // output is given, so tabInfos is left as loadTabData filled it.
            bannerRequest
                    .setInput(0, 20, channelId, tabInfo.getTabId(), 2);

            bannerRequest.setOutput(bannerThemeLis, null, total);

            int status = bannerRequest.request();
            if (status == 200) {
                themesByTab.put(pageIndex, bannerThemeLis);
                // The total comes back as text in the StringBuilder and is parsed into the count
                // that seeds the page adapter's loadedCount.
                tabTotals.put(pageIndex, Integer.parseInt(total.toString()));
                return true;
            } else if (ProtocolRequest.isServerError(status)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean hasContent(int pageIndex) {
            List<NewBannerThemeInfo> data = themesByTab.get(pageIndex);
            return data != null && data.size() > 0;
        }

        /**
         * Builds a page's list from whatever loadPage or loadTabData stored for that index. The
         * anonymous adapter turns on label mode only for tabs whose type is 1.
         */
        @Override
        public View createLoadedView(int position) {
            final TabInfo tabInfo = tabInfos.get(position);

            MarketListView listView = new MarketListView(
                    BannerThemeNewActivity.this);
            BannerListAdapter adapter = new BannerListAdapter(
                    BannerThemeNewActivity.this, themesByTab.get(position),
                    listView, StatsReporter.getPath(), tabInfo.getTabId(),
                    this, tabTotals.get(position)) {

                @Override
                public boolean isNewThemeMode() {
                    return tabInfo.getType() == 1;
                }

            };
            // Observation started here is stopped in onActivityDestroy through themeLists.
            adapter.startObserveAppState();
            adapter.setFooterEnabled(true);

            listView.setAdapter(adapter);
            themeLists.add(adapter);
            return listView;

        }

        /**
         * The section's low eight bits are shifted into the second byte and added to the base. For
         * example, section 3 adds 3 << 8 = 768, giving 57017088.
         */
        @Override
        public long getOpNode(int section) {
            return 57016320
                    + ((section & 0xff) << 8);
        }

        @Override
        public long getUiNode(int section) {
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
        public void onActivityDestroy() {
            super.onActivityDestroy();
            for (BannerListAdapter list : themeLists) {
                list.stopObserveAppState();
            }
        }

        @Override
        public void onPageRefresh(int position) {

        }

        @Override
        public void currentTabClicked(int position) {
            // A click on the selected tab does nothing here.
        }

    }

    /**
     * List adapter for one tab. Its data are NewBannerThemeInfo entries: entries of info type 1
     * are gathered into pendingApps, and entries of type 2 carry a BannerInfo with the list
     * position at which it is shown.
     */
    public class BannerListAdapter extends AppInfoListAdapter {
        /**
         * Distinct type-1 items in the order acceptAppItem saw them. getItemData serves app rows
         * from this list, and the rank label is an item's index here plus one.
         */
        private List<AppInfo> pendingApps;
        /**
         * Set by clickRefresh so that only the next page request carries an extra stats path node;
         * getNextPageData clears it.
         */
        private boolean appendRefresh = false;
        /**
         * Count of banner inserts placed before the position being resolved; getItemData resets
         * and recomputes it on every call.
         */
        int groupOffset = 0;
        private int themeId;

        /**
         * Running item count, seeded from the page's total in tabTotals and raised through
         * addLoadedCount.
         */
        private int loadedCount;
        /**
         * Value of loadedCount when the last load-more started; isHasMore measures the latest page
         * against it.
         */
        private int lastLoadedCount;

        @Override
        protected boolean filterItem(AppInfo obj) {
            return acceptAppItem(obj);
        }

        public BannerListAdapter(MarketBaseActivity activity,
                List<? extends AppInfo> dataList, ListView listView,
                String path, int themeId, PageGroup pager, int count) {
            // Hands the activity's dataRequest, created in loadTabData, to the base adapter.
            super(activity, dataList, null, listView, pager, dataRequest);
            this.themeId = themeId;

            this.loadedCount = count;
            this.lastLoadedCount = loadedCount;

            // A first page shorter than ITEMS_PER_PAGE turns load-more off. For example, a total
            // of 12 disables it, while 20 or more enables it.
            setHasMore(lastLoadedCount >= ITEMS_PER_PAGE);
        }

        public void addLoadedCount(int count) {
            this.loadedCount += count;
        }

        @Override
        protected boolean hasBanner() {
            return true;
        }

        @Override
        protected CharSequence getCenterInfoText(int position, AppInfo item) {
            return AppManager.getDownloadSizeText(getActivity(), item.getAppSize(),
                    item.getAid(), item.getPackageName(),
                    item.getAppVersionCode());
        }

        @Override
        protected CharSequence getCenterRightInfoText(int position, AppInfo item) {

            return item.getDownloadNumber()
                    + getActivity().getStringById(R.string.description_number);
        }

        @Override
        protected void setDataInner(List<? extends AppInfo> categories) {
            if (pendingApps == null) {
                pendingApps = new ArrayList<AppInfo>();
            } else {
                pendingApps.clear();
            }
            super.setDataInner(categories);
        }

        @Override
        protected int getLoadMoreStartPosition() {
            lastLoadedCount = loadedCount;
            return lastLoadedCount;
        }

        @Override
        protected boolean isHasMore(int position, int itemCount) {
            return loadedCount - lastLoadedCount >= itemCount;
        }

        @Override
        protected JSONProtocol getNextPageData(List<AppInfo> resultList,
                List<BannerInfo> newItems, int start, int itemCount) {

            CustomBannerAppListProtocol request = new CustomBannerAppListProtocol(
                    getActivity());
            request.setInput(start, itemCount, channelId,
                    themeId, 2);

            request.setOutput(resultList, null, this);
            // After clickRefresh, one request gets node 57016326 appended to the stats path; later
            // pages send the plain path.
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
        public boolean isItemDuplicate(AppInfo item1, AppInfo item2) {
            if (item1 != null && ((NewBannerThemeInfo)item1).getInfoType()!=2
                    && item2 != null
                    && ((NewBannerThemeInfo)item2).getInfoType()!=2) {
                return item1.getPackageName().equals(
                        item2.getPackageName());
            }
            return false;
        }

        /**
         * Adds each type-1 item not yet in pendingApps, creating the list if needed, and leaves
         * the accept or reject decision to the base filterItem.
         */
        protected boolean acceptAppItem(AppInfo item) {
            if (pendingApps == null) {
                pendingApps = new ArrayList<AppInfo>();
            }
            NewBannerThemeInfo newItem = (NewBannerThemeInfo) item;
            if (newItem.getInfoType() == 1
                    && !pendingApps.contains(newItem)) {
                pendingApps.add(newItem);
            }
            return super.filterItem(item);
        }

        @Override
        public Object getItemData(int position) {
            List<?> list = getData();
            if (list != null && list.size() > position) {
                groupOffset = 0;
                // The loop checks every element, so an insert carried by the final entry is
                // matched too.
                for (int i = 0; i < list.size(); i++) {
                    NewBannerThemeInfo info = (NewBannerThemeInfo) list.get(i);
                    if (info.getInfoType() == 2) {
                        if (position == info.getBannerInfo().getPosition()) {
                            return info.getBannerInfo();
                        } else if (position > info.getBannerInfo().getPosition()
                                && position != groupOffset) {
                            groupOffset++;
                        }
                    }
                }

                // When the shifted index lies outside pendingApps, the row falls back to the
                // banner of the list entry at position.
                if (position - groupOffset >= 0
                        && position - groupOffset < pendingApps.size()
                        || position >= list.size()) {
                    return pendingApps.get(position - groupOffset);
                } else {
                    return ((NewBannerThemeInfo) list.get(position))
                            .getBannerInfo();
                }
            }
            return null;
        }

        @Override
        public int getBannerClickNode(int position, int rank) {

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
                    return super.getBannerClickNode(position, rank);
            }
        }

        @Override
        public int getItemDataViewType(int position, int count) {
            Object info = getItemData(position - count);
            if (info instanceof NewBannerThemeInfo) {
                NewBannerThemeInfo themeInfo = (NewBannerThemeInfo) info;
                if (themeInfo.getInfoType() == 2) {
                    return getBannerType(themeInfo
                            .getBannerInfo());
                } else {
                    switch (themeInfo.getDisplayType()) {
                        case 3:
                            return 3;
                        case 4:
                            return 4;
                        default:
                            return getBannerType(
                                    (BannerInfo) null);
                    }
                }

            } else if (info instanceof BannerInfo) {
                return getBannerType((BannerInfo) info);
            } else {
                return getBannerType((BannerInfo) null);
            }
        }

        @Override
        protected void clickRefresh() {
            appendRefresh = true;
            super.clickRefresh();
        }

        @Override
        protected ImageItem getItemHolder(int listIndex,
                ImageItem view) {
            Object listItem = this.getItem(listIndex);
            if (!(listItem instanceof AppInfo)) {
                return null;
            }
            AppInfo item = (AppInfo) listItem;
            BaseAppInfo.asynPostbackUrl(
                    1, item,
                    getActivity());

            AppInfoHolder downloadView;
            // A recycled AppInfoHolder is refreshed in place. A new view is bound with
            // themeAdust only when it is first created.
            if (view instanceof AppInfoHolder) {
                downloadView = (AppInfoHolder) view;
                downloadView.setData(item);
            } else {
                // Label mode uses TextLabelHolder so a rank can be shown. At adapter position 33,
                // displayedHolders is passed to either holder's constructor.
                if (isNewThemeMode()) {

                    if (mAdapterPosition == 33) {
                        downloadView = new TextLabelHolder(
                                getActivity(), this, item,
                                33, displayedHolders);

                    } else {
                        downloadView = new TextLabelHolder(
                                getActivity(), this, item);
                    }

                } else {
                    if (mAdapterPosition == 33) {
                        downloadView = new AppInfoHolder(
                                getActivity(), this, item,
                                33, displayedHolders);
                    } else {
                        downloadView = new AppInfoHolder(
                                getActivity(), this, item);
                    }
                }
                downloadView.setOnOperationClickListener(this);
                themeAdust(listIndex, downloadView, item);
            }

            // Set on every bind because a recycled holder can move between rows.
            downloadView.setPosition(listIndex);

            Drawable background = downloadView.getBodyView()
                    .getBackground();
            if (background != mCurDrawable) {
                mCurDrawable = background;
                downloadView
                        .setBodyBackgroundDrawable(DrawableUtils2.newDrawable(getActivity().getDrawableById(R.drawable.normal_clickable_card)));
            }
            if (isNewThemeMode()) {

                if (downloadView instanceof TextLabelHolder)
                    ((TextLabelHolder) downloadView)
                            .setLabelText((pendingApps.indexOf(item) + 1) + "");
            }
            setupItemHolder(listIndex, downloadView, item);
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
            if (handleOnBannerItemClick(position)) {
                return;
            }
            if (mItems.size() == 0) {
                return;
            }
            AbsListView listView = getListView();
            MarketBaseActivity activity = getActivity();
            if (listView instanceof ListView) {
                ListView view1 = (ListView) listView;
                position -= view1.getHeaderViewsCount();
            }

            Object item = getItem(position);
            if ((item instanceof AppInfo) && activity != null) {
                AppInfo itemInfo = (AppInfo) item;
                itemInfo.setSrcPosition(position);

                // Historical versions do not open the detail screen, but the click is still
                // reported and posted back.
                if (!itemInfo.isHistoricalVersion()) {

                    StatsReporter.enterNode(
                            getOnItemClickNode());
                    enterDetail(itemInfo);
                }
                AdStatistics.getInstance().reportClicked(itemInfo);
                BaseAppInfo.asynPostbackUrl(
                        2, itemInfo,
                        getActivity()); // 详情点击
            }

        }

        @Override
        public void onSubscribeActionAppOK(SubscribeActionAppHolder.SubscribeUpdateInfo result) {
            if (result == null) {
                return;
            }
            if (getBannerInfos() != null) {
                super.onSubscribeActionAppOK(result);
            }
            DataPrefBranch.getInstance(getActivity())
                    .setSubscribeActionAppBannerInfo(result);

            // Rows are walked through getItemData so banner inserts are found at their positions;
            // the loop bound is the raw data size.
            for (int j = 0; j < getData().size(); j++) {
                Object item = getItemData(j);

                if (item instanceof PlanAppActionBanner) {
                    PlanAppActionBanner actionBanner = (PlanAppActionBanner) item;
                    if (result.getId() == actionBanner.getSsbId()) {
                        actionBanner
                                .setSsbState(2);
                        actionBanner.setSsbStateTxt(getActivity().getStringById(
                                R.string.item_reserved));
                        actionBanner.setNum(result.getNumerbers());
                        getActivity().notifyAdapterChanged(this);
                        break;
                    }

                } else if (item instanceof SubscribeBannerInfo) {
                    SubscribeBannerInfo actionBanner2 = (SubscribeBannerInfo) item;
                    if (actionBanner2.getSubscribeInfoList() != null) {
                        for (SubscribeActionAppInfo subscribe : actionBanner2
                                .getSubscribeInfoList()) {

                            if (result.getId() == subscribe
                                    .getSsbId()) {
                                subscribe
                                        .setSsbState(2);
                                subscribe.setSsbStateTxt(getActivity().getStringById(
                                        R.string.item_reserved));
                                subscribe.setNum(result.getNumerbers());
                                getActivity().notifyAdapterChanged(this);
                                return;
                            }
                        }
                    }

                }

            }

        }

        @Override
        protected int getOperatorClickNode(int key) {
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
        protected int getOnItemClickNode() {
            return 57016322;
        }

    }

    /**
     * Page size for the first request and the threshold for starting with load-more enabled.
     */
    private static final int ITEMS_PER_PAGE = 20;
    private LoadingFrame stateView;
    /**
     * Created by loadTabData and shared with every BannerListAdapter through its super
     * constructor.
     */
    private CustomBannerAppListProtocol dataRequest;
    /**
     * Taken from the CHANNEL_ID extra, -1 when absent, and sent with every request.
     */
    private int channelId;
    private List<TabInfo> tabInfos = new ArrayList<TabInfo>();

    /**
     * Page items keyed by page index. loadTabData clears the map and fills selectedIndex; loadPage
     * fills the other pages.
     */
    private SparseArray<List<NewBannerThemeInfo>> themesByTab = new SparseArray<List<NewBannerThemeInfo>>(
            20);
    private BannerPagerAdapter pagerAdapter;
    /**
     * Server totals keyed by page index, used to seed each adapter's loadedCount.
     */
    private SparseIntArray tabTotals = new SparseIntArray();
    /**
     * Requested tab from the TAB_ID extra. If no returned tab matches it, selectedIndex stays 0.
     */
    private int tabId;
    private int selectedIndex = 0;

    /**
     * Default title, kept when the TITLE extra is missing or empty.
     */
    private String title = "自定义列表";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            channelId = intent.getIntExtra("CHANNEL_ID", -1);
            tabId = intent.getIntExtra("TAB_ID", -1);
            String mTitle = intent.getStringExtra("TITLE");
            if (!StringUtils.isEmpty((CharSequence) mTitle)) {
                this.title = mTitle;
            }

        }
        StatsReporter.enterNode(57016320L);
        super.onCreate(savedInstanceState);
    }

    @Override
    public unnamed.ActionBar createActionBar() {
        NavigationTitleBar actionBar = new NavigationTitleBar(this);
        actionBar.setOnNavigationListener(this);
        actionBar.setTitle(title);
        actionBar.setItemVisibility(-4, View.VISIBLE);
        actionBar.setItemVisibility(-1, View.VISIBLE);
        return actionBar;
    }

    @Override
    public View createContentView3() {
        if (stateView == null) {
            stateView = new LoadingFrame(this) {

                @Override
                public boolean load(View contentView) {
                    return loadTabData(contentView);
                }

                @Override
                public View createLoadedView() {

                    return initViews();
                }

                @Override
                public boolean hasContent() {

                    return tabInfos != null && tabInfos.size() > 0;
                }
            };

        } else {
            stateView.reset();
        }
        stateView.show();
        return stateView;
    }

    /**
     * One request fills both tabInfos and the first page of the requested tab. Only a server error
     * returns false; other failures return true with no tabs, so hasContent stays false.
     */
    protected boolean loadTabData(View contentView) {
        themesByTab.clear();
        ArrayList<NewBannerThemeInfo> list = new ArrayList<NewBannerThemeInfo>();
        dataRequest = new CustomBannerAppListProtocol(this);
        StringBuilder total = new StringBuilder();
        dataRequest.setPath(StatsReporter
                .getPath());
        dataRequest.setInput(0, ITEMS_PER_PAGE, channelId, tabId, 1);

        dataRequest.setOutput(list, tabInfos, total);

        int status = dataRequest.request();
        if (status == 200) {
            for (int i = 0; i < tabInfos.size(); i++) {

                TabInfo tab = tabInfos.get(i);
                if (tabId == tab.getTabId()) {
                    selectedIndex = i;
                    break;
                }
            }

            // Stored under the matched index, the page that loadPage then skips fetching again.
            themesByTab.put(selectedIndex, list);
            tabTotals.put(selectedIndex, Integer.parseInt(total.toString()));

            return true;
        } else if (ProtocolRequest.isServerError(status)) {
            return false;
        }
        return true;
    }

    protected View initViews() {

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
            pagerAdapter.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagerAdapter != null) {
            pagerAdapter.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        StatsReporter.exitNode(57016320L, true);
        StatsReporter.flush();
        StatsReporter.clear();
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.onActivityDestroy();
        }
    }
}
