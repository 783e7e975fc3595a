/*
 * Builds the discover tab of the market's main paging container in one of two modes, chosen by
 * loadPageData: a single page handled by a FreshView, or a row of channel tabs whose list comes
 * from CoorperateChannelGroupListProtocol. In tab mode, ordinary tabs get their ads, banners and
 * news or video groups through loadData. Those results are cached in SparseArrays keyed by page
 * position, so createLoadedView, initView, onRefresh and the adapters all read the same slot.
 * Dynamic tabs are handed to DynamicTabMainPageManager according to their launch flag. The paging
 * base class drives the order: loadPageData, then onPageTabInited, then loadPage and
 * createLoadedView for each page, while pull-to-refresh reloads a page through CommonTaskExecutor
 * and posts the view updates back.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.analysis.path.PathUiNode;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.control.DynamicTabMainPageManager;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.CooperateChannelGroupInfo;
import com.priravan.market.model.CooperateChannelInfo;
import com.priravan.market.model.CooperateNewsInfo;
import com.priravan.market.model.CooperateVideoLineInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.TabInfo;
import com.priravan.market.net.protocol.CoorperateChannelGroupListProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.adapter.GameFastAscendAdapter;
import com.priravan.market.ui.adapter.MarketSectionListAdapter;
import com.priravan.market.ui.adapter.NewServerAdapter;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.CooperateChannelSectionHeaderHolder;
import com.priravan.market.ui.holder.CooperateNewsLineImgHolder;
import com.priravan.market.ui.holder.CooperateNewsOneImgHolder;
import com.priravan.market.ui.holder.CooperateNewsThreeImgHolder;
import com.priravan.market.ui.holder.CooperateVideoMultiLineHolder;
import com.priravan.market.ui.holder.CooperateVideoSingleLineHolder;
import com.priravan.market.ui.holder.GalleryAdsenseHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.CustomWebViewPage;
import com.priravan.market.ui.widget.FreshView;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.MarketViewPager;
import com.priravan.market.ui.widget.PullToRefreshViewWrapper;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 发现Group
 */
public class DiscoverGroup extends DynamicPageGroup implements PreferenceManager.OnActivityResultListener, PullToRefreshViewWrapper.OnRefreshListener, PullToRefreshViewWrapper.OnPullEventListener {

    /**
     * Used for logging and as the prefix of the preference keys in loadData and the update-time
     * helpers, so "DiscoverGroup" followed by the page position names each page's stored
     * timestamps.
     */
    private static final String TAG = "DiscoverGroup";

    public static final int TAB_DISCOVER_RECOMMEND = 0;

    /**
     * Titles for FreshView mode, where getPageCount returns this array's length, so that mode has
     * exactly one page.
     */
    private static final int[] TAB_NAMES = { R.string.discover_recommend};

    public static final int REQUEST_SUBJECT_DETAIL = 2302738;

    /**
     * Intent extra read in loadPageData; it carries a channel tab id, which loadPageData then
     * converts into that tab's index.
     */
    public static final String PAGE_CHANNEL_ID = "PAGE_CHANNEL_ID";

    /**
     * Starts as the requested channel tab id and is replaced in loadPageData by that tab's index,
     * or 0 when no tab matches; onPageTabInited selects it, and loadPage skips a second request
     * for it.
     */
    private int pos;

    /**
     * Position last docked with selected false, set in onPageDocked; onActivityResult uses it to
     * choose the adapter whose read count it updates.
     */
    private int mCurrentPos;

    /**
     * top Tabs
     */
    private List<TabInfo> tabInfos;

    /**
     * 记录最后一次的下标
     */
    private int mLastIndex = -1;

    /**
     * 广告
     */
    private SparseArray<List<AdsImageInfo>> adInfos = new SparseArray<List<AdsImageInfo>>();

    /**
     * 广告holder
     */
    private SparseArray<GalleryAdsenseHolder> adsHolders = new SparseArray<GalleryAdsenseHolder>();

    /**
     * Banner
     */
    private SparseArray<List<BannerInfo>> bannerInfos = new SparseArray<List<BannerInfo>>();

    /**
     * 新闻或者视屏的内容
     */
    private SparseArray<List<CooperateChannelGroupInfo>> groupInfos = new SparseArray<List<CooperateChannelGroupInfo>>();

    /**
     * 头banner
     */
    private SparseArray<BannerInfo> topBannerInfos = new SparseArray<BannerInfo>();

    /**
     * topBanner holder
     */
    private SparseArray<BaseHolder> topBanners = new SparseArray<BaseHolder>();

    /**
     * List views of ordinary tabs keyed by page position, used by currentTabClicked to scroll back
     * to the top and by onRefresh to rebuild the headers.
     */
    private SparseArray<ListView> listViews = new SparseArray<ListView>();

    /**
     * 广告
     */
    private SparseArray<RelativeLayout> mADSViews = new SparseArray<RelativeLayout>();

    /**
     * 大小banner
     */
    private SparseArray<RelativeLayout> mBannerViews = new SparseArray<RelativeLayout>();

    private SparseArray<PullToRefreshViewWrapper> mWrappers = new SparseArray<PullToRefreshViewWrapper>();

    /**
     * Adapters of ordinary tabs keyed by page position; refreshListInner and onActivityDestroy
     * walk all of them, while onRefresh and onActivityResult look one up by position.
     */
    private SparseArray<CooperateChannelAdapter> adapters = new SparseArray<CooperateChannelAdapter>();

    /**
     * Non-null only in single-page mode; most methods branch on it to choose between handing work
     * to the FreshView and per-tab handling, and onActivityDestroy resets it to null.
     */
    private FreshView mFreshView;

    /**
     * 记录是否完成pagetab初始化
     */
    private boolean mState;

    /**
     * 爽快
     */
    private List<BaseGroupInfo<AppInfo>> prominentGroupInfo = new ArrayList<BaseGroupInfo<AppInfo>>();

    /**
     * Passed to DynamicTabMainPageManager.createLoadedView and linked to cacheListener for the
     * flag-1703936 page.
     */
    private GameFastAscendAdapter mGameFastAscendAdapter;

    private MarketListView mGameFastAscendListView;

    /**
     * Created anew in loadPage every time the flag-1703936 page loads, and linked to
     * mGameFastAscendAdapter in createLoadedView.
     */
    DynamicTabMainPageManager.ProminentCacheListener cacheListener;

    /**
     * 新服
     */
    private List<BaseGroupInfo<NewServerInfo>> mNewServerGroupData = new ArrayList<BaseGroupInfo<NewServerInfo>>(20);

    /**
     * List view of the flag-4718592 page, kept so currentTabClicked can scroll it back to the top.
     */
    private MarketListView mNewServerListView;

    /**
     * Filled together with mNewServerGroupData by DynamicTabMainPageManager.loadPage; both lists
     * are cleared first, so a reload does not append to the previous result.
     */
    private List<BannerInfo> mNewServerBannerInfos = new ArrayList<BannerInfo>();

    private NewServerAdapter mNewServerAdapter;

    /**
     * 礼包
     */
    private MarketListView mPacketAssistListView;

    /**
     * 预约
     */
    private MarketListView mSsbActListView;

    /**
     * Replaced by a new empty list on every load of the flag-55640064 page; hasContent reports
     * content only when this list is non-null and non-empty.
     */
    private List<SubscribeActionAppInfo> mSsbActAppInfos;

    private SubscribeActionAppActivity.SubscribeActionAppListAdapter mSsbActAppAdapter;

    /**
     * Made in loadPage and given mSsbActAppAdapter in createLoadedView when it is non-null.
     */
    private DynamicTabMainPageManager.SubScribeAppActionCacheListener mSsbListener;

    public DiscoverGroup(MarketBaseActivity activity, boolean showArrows) {
        super(activity, showArrows, false);
    }

    /**
     * Returns one fixed root node code for tab mode and another for FreshView mode; the choice
     * depends only on whether mFreshView exists.
     */
    @Override
    public long getRootUiNode() {
        if (mFreshView == null) {
            return 54788096L;
        } else {
            return 41943040L;
        }
    }

    // 百度统计获取发现分类
    @Override
    protected String getBDTjName(int index) {
        // Joins the main tab label at index 3 of MainActivity.mTabName to this tab's name with a
        // dash, e.g. labels "A" and "News" give "A-News"; without tab data the base class supplies
        // the name.
        if (tabInfos != null) {
            TabInfo info = tabInfos.get(index);
            return MainActivity.mTabName[3] + "-" + info.getTabName();
        } else {
            return super.getBDTjName(index);
        }
    }

    /**
     * In FreshView mode only page 0 has a node, and it comes from the FreshView; every other page
     * returns 0. In tab mode a dynamic tab puts position plus one into the high 32 bits and adds a
     * fixed base and the tab id, e.g. position 0 adds 1 << 32 = 4294967296. An ordinary tab
     * returns position plus 2 over a fixed base.
     */
    @Override
    public long getOpNode(int position) {
        if (position == 0 && mFreshView != null) {
            return mFreshView.getOpNode();
        } else if (mFreshView != null) {
            return 0;
        }

        TabInfo info = tabInfos.get(position);
        if (info instanceof TabInfo.DynamicTabInfo) {
            TabInfo.DynamicTabInfo dynamicInfo = (TabInfo.DynamicTabInfo) info;
            return ((position + 1L) << 32) + 7696581394432L + dynamicInfo.getTabId();
        } else {
            return position + 54788096 + 2;
        }
    }

    /**
     * Uses the same mode split as getOpNode. Dynamic tabs ask DynamicTabMainPageManager; other
     * tabs step 256 per position over a fixed base, e.g. position 2 adds 3 << 8 = 768.
     */
    @Override
    public long getUiNode(int position) {
        if (position == 0 && mFreshView != null) {
            return mFreshView.getUiNode();
        } else if (mFreshView != null) {
            return 0;
        }

        if (tabInfos != null) {
            TabInfo info = tabInfos.get(position);
            if (info instanceof TabInfo.DynamicTabInfo) {
                final TabInfo.DynamicTabInfo dynamicInfo = (TabInfo.DynamicTabInfo) info;
                DynamicTabMainPageManager manager = DynamicTabMainPageManager.getInstance(getActivity());
                return manager.getUiNode(dynamicInfo);
            }
            return ((position + 1) << 8) + 54788096;
        }
        return ((position + 1) << 8) + 54788096;
    }

    /**
     * Handles a tap on the tab that is already selected by returning its content to the top. The
     * FreshView scrolls its own list, dynamic tabs pick the view that matches their launch flag,
     * and ordinary tabs reset the list view stored in listViews.
     */
    @Override
    public void currentTabClicked(int position) {
        if (position == 0 && mFreshView != null) {
            mFreshView.setListViewSelcetTop();
            return;
        }

        TabInfo info = tabInfos.get(position);
        if (info instanceof TabInfo.DynamicTabInfo) {
            TabInfo.DynamicTabInfo dynamicInfo = (TabInfo.DynamicTabInfo) info;
            // Without launch info the page type is unknown, so nothing is scrolled.
            if (dynamicInfo.getLaunchBaseInfo() == null) {
                return;
            }
            DynamicTabMainPageManager manager = DynamicTabMainPageManager.getInstance(getActivity());
            int flag = dynamicInfo.getLaunchBaseInfo().getFlag();
            switch (flag) {
                case 55640064:
                    // 预约
                    if (mSsbActListView != null) {
                        mSsbActListView.setSelection(0);
                    }
                    break;
                case 4718592:
                    // 新服
                    if (mNewServerListView != null) {
                        mNewServerListView.setSelection(0);
                    }
                    break;
                case 55705600:
                    // 礼包
                    if (mPacketAssistListView != null) {
                        mPacketAssistListView.setSelection(0);
                    }
                    break;
                // Both flags build a web page, so the manager's current web page is scrolled to
                // the origin instead of a list.
                case 65552:
                case 1507328:
                    CustomWebViewPage webView = manager.getCurrentWebPage(this);
                    if (webView != null) {
                        webView.getWebView().scrollTo(0, 0);
                    }
                    break;
                case 1703936:
                    // 游戏提速
                    if (mGameFastAscendListView != null) {
                        mGameFastAscendListView.setSelection(0);
                    }
                    break;
            }
        } else {
            // listViews only holds views made by createLoadedView, so a page that was never built
            // yields null and is skipped.
            ListView listView = listViews.get(position);
            if (listView != null) {
                listView.setSelection(0);
            }
        }
    }

    /**
     * Tabs scroll horizontally only in tab mode with more than five tabs, e.g. six; in every other
     * case the base class decides.
     */
    @Override
    protected boolean isScrollableTab() {
        if (mFreshView == null && tabInfos != null && tabInfos.size() > 5) {
            return true;
        } else {
            return super.isScrollableTab();
        }
    }

    /**
     * One page in FreshView mode, otherwise one per tab; in tab mode this needs tabInfos to have
     * been set by loadPageData.
     */
    @Override
    public int getPageCount() {
        if (mFreshView == null) {
            return tabInfos.size();
        } else {
            return TAB_NAMES.length;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab mode uses each tab's own name; FreshView mode uses the themed string from TAB_NAMES.
        if (mFreshView == null) {
            return tabInfos.get(position).getTabName();
        }
        return mActivity.getThemeString(TAB_NAMES[position]);
    }

    // 加载TabInfo
    @Override
    protected boolean loadPageData() {
        // Returns false when the activity is gone or finishing, so no tab list is built for a
        // screen that is closing.
        if (mActivity == null || mActivity.isFinishing()) {
            return false;
        }

        // Because isCooprateShow returns false, the else branch runs and the group becomes a
        // single FreshView page. The tab branch fetches the channel list and the first page's data
        // in one request.
        if (isCooprateShow()) {// 运营开关
            mActivity.registerOnActivityResultObserver(this);
            // The extra holds a channel tab id, defaulting to 0; it is turned into a tab index
            // further down.
            pos = getMainActivity().getIntent().getIntExtra(PAGE_CHANNEL_ID, 0);

            tabInfos = new ArrayList<TabInfo>();
            // 广告
            List<AdsImageInfo> adList = new ArrayList<AdsImageInfo>();
            List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
            // Filled by the protocol with the number of new items and the server time; the server
            // time is stored as the page's last refresh time.
            AtomicInteger updateCount = new AtomicInteger(0);
            AtomicLong lastTime = new AtomicLong(0);
            List<CooperateChannelGroupInfo> groupList = new ArrayList<CooperateChannelGroupInfo>();

            CoorperateChannelGroupListProtocol protocol = new CoorperateChannelGroupListProtocol(mActivity);
            protocol.setPath(PathAnalysis.getPath());

            // Raw tab list from the response; parseTabInfo merges it with the stored cooperate tab
            // info to fill tabInfos.
            List<TabInfo> cacheTabInfos = new ArrayList<TabInfo>();
            // Only a return code of 200 counts as success; any other code falls through to return
            // false with tabInfos left empty.
            if (200 == protocol.setInput(1, pos, 1, 0, 20, 0).setOutput(cacheTabInfos, adList, bannerList, groupList, updateCount, lastTime).request()) {
                DynamicTabMainPageManager.parseTabInfo(cacheTabInfos, tabInfos, DataPrefBranch.getInstance(getActivity()).getMainPageTabCoorperateInfo(), "DATA_COORPERATE");
                TabInfo pageTabInfo = null;
                int i;
                // Maps the requested tab id to its index, e.g. tab ids 5, 9 and 12 with extra 9
                // give pos 1, while extra 7 runs past the end and pos falls back to 0.
                for (i = 0; i < tabInfos.size(); i++) {
                    pageTabInfo = tabInfos.get(i);
                    if (pos == pageTabInfo.getTabId()) {
                        pos = i;
                        break;
                    }
                }
                if (i >= tabInfos.size()) {
                    pos = 0;
                }

                // Guards an empty tab list; pageTabInfo then stays null, which is not a
                // DynamicTabInfo, so the fetched data is still stored at index 0.
                if (pos < tabInfos.size()) {
                    pageTabInfo = tabInfos.get(pos);
                }

                // The response data belongs to an ordinary channel page, so it is cached at the
                // selected index; a dynamic tab loads its own content later through
                // DynamicTabMainPageManager.
                if (!(pageTabInfo instanceof TabInfo.DynamicTabInfo)) {
                    updateLastRefreshTime(lastTime.get(), pos);
                    updateLastCooperateTime(System.currentTimeMillis(), pos);

                    // Appends the same code that getOpNode returns for an ordinary tab at this
                    // position, i.e. position plus 2 over the fixed base.
                    PathAnalysis.append(pos + 2 + 54788096);
                    adInfos.put(pos, adList);
                    topBannerInfos.put(pos, TopBannerUtils.getTopBanner(bannerList));
                    bannerInfos.put(pos, bannerList);
                    groupInfos.put(pos, groupList);
                }

                return true;
            }
        } else {
            // Single-page mode makes no request here; the FreshView loads its own page in
            // loadPage.
            mFreshView = new FreshView(this);
            return true;
        }

        return false;
    }

    @Override
    protected boolean hasTabData() {
        // Tab mode needs at least one tab; FreshView mode always has its one page.
        if (mFreshView == null) {
            return tabInfos != null && tabInfos.size() > 0;
        } else {
            return true;
        }
    }

    /**
     * True once onPageTabInited has run.
     */
    public boolean isState() {
        return mState;
    }

    /**
     * Converts a tab id into its index, returning 0 when tabInfos is missing or no tab has that
     * id.
     */
    public int getSelectPos(int pagePos) {
        if (tabInfos != null) {
            for (int i = 0; i < tabInfos.size(); i++) {
                if (pagePos == tabInfos.get(i).getTabId()) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * 完成pagetab初始化
     */
    @Override
    protected void onPageTabInited() {
        // The tab bar is shown only when there is more than one channel tab, and then the page
        // chosen in loadPageData is selected without animation; FreshView mode always hides the
        // bar.
        if (mFreshView == null) {
            if (tabInfos.size() > 1) {
                setTabBarVisibility(View.VISIBLE);
            } else {
                setTabBarVisibility(View.GONE);
            }
            selectPage(pos, false);
        } else {
            setTabBarVisibility(View.GONE);
        }
        mState = true;
    }

    @Override
    public boolean loadPage(final int position, View loadedView) {
        if (mActivity == null || mActivity.isFinishing()) {
            return false;
        }

        // FreshView mode has one page, and its loading is left entirely to the FreshView.
        if (position == 0 && mFreshView != null) {
            return mFreshView.loadPage();
        }

        // 加载数据
        if (mFreshView == null) {
            TabInfo info = tabInfos.get(position);
            // Dynamic tabs load through DynamicTabMainPageManager with arguments chosen by launch
            // flag. Some cases first reset member lists or listeners, so that createLoadedView and
            // hasContent later see this load's result.
            if (info instanceof TabInfo.DynamicTabInfo) {
                TabInfo.DynamicTabInfo dynamicInfo = (TabInfo.DynamicTabInfo) info;
                if (dynamicInfo.getLaunchBaseInfo() == null) {
                    return false;
                }
                DynamicTabMainPageManager manager = DynamicTabMainPageManager.getInstance(getActivity());
                int flag = dynamicInfo.getLaunchBaseInfo().getFlag();
                switch (flag) {
                    // Web pages need only the launch info, since the web view fetches its own
                    // content.
                    case 65552:
                    case 1507328:
                        return manager.loadPage(getActivity(), dynamicInfo.getLaunchBaseInfo().getFlag(), dynamicInfo.getLaunchBaseInfo());
                    case 4718592:
                        // 新服
                        this.mNewServerGroupData.clear();
                        this.mNewServerBannerInfos.clear();
                        return manager.loadPage(getActivity(), dynamicInfo.getLaunchBaseInfo().getFlag(), mNewServerGroupData, mNewServerBannerInfos);
                    case 1703936:
                        // 游戏提速
                        cacheListener = new DynamicTabMainPageManager.ProminentCacheListener(getActivity());
                        prominentGroupInfo.clear();
                        return manager.loadPage(getActivity(), dynamicInfo.getLaunchBaseInfo().getFlag(), prominentGroupInfo, cacheListener);
                    case 55640064:
                        // 预约
                        mSsbListener = new DynamicTabMainPageManager.SubScribeAppActionCacheListener(getActivity());
                        mSsbActAppInfos = new ArrayList<SubscribeActionAppInfo>();
                        return manager.loadPage(getActivity(), dynamicInfo.getLaunchBaseInfo().getFlag(), mSsbActAppInfos, mSsbListener);
                    case 55705600:
                        // 礼包
                        return manager.loadPage(getActivity(), dynamicInfo.getLaunchBaseInfo().getFlag());
                    default:
                        return manager.loadPage(getActivity(), dynamicInfo.getLaunchBaseInfo().getFlag());
                }
            } else {
                // The start page selected in loadPageData already has its data, so that data is
                // reused instead of requested again.
                if (pos == position && hasContent(position)) {
                    return true;
                }

                // Called without the refresh flag, so a first load shows no update toast and
                // leaves the stored timestamps alone.
                return loadData(position, false);
            }

        }
        return true;
    }

    /**
     * Requests one ordinary tab's ads, banners and groups, sending the time stored under TAG plus
     * position (e.g. "DiscoverGroup3" for page 3) as the last request time. On code 200 it
     * replaces the four per-position caches; the return value tells whether the request succeeded.
     */
    private boolean loadData(int position, boolean refresh) {
        List<AdsImageInfo> adList = new ArrayList<AdsImageInfo>();
        List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
        List<CooperateChannelGroupInfo> groupList = new ArrayList<CooperateChannelGroupInfo>();
        AtomicInteger updateCount = new AtomicInteger(0);
        AtomicLong lastTime = new AtomicLong(0);

        long lastRequestTime = DataPrefBranch.getInstance(getActivity()).getLastUpdateTimeCommit(TAG + position);

        CoorperateChannelGroupListProtocol protocol = new CoorperateChannelGroupListProtocol(mActivity);
        protocol.setPath(PathAnalysis.getPath());

        // The tab id at this position selects the channel. The output lists are new on every call,
        // so a failed request leaves the cached maps as they were.
        int returnCode = protocol.setInput(0, tabInfos.get(position).getTabId(), 1, 0, 20, lastRequestTime).setOutput(null, adList, bannerList, groupList, updateCount, lastTime)
                .request();
        if (200 == returnCode) {
            // topBannerInfos gets the single top banner that TopBannerUtils picks from the banner
            // list, while bannerInfos keeps the whole list for the adapter.
            adInfos.put(position, adList);
            topBannerInfos.put(position, TopBannerUtils.getTopBanner(bannerList));
            bannerInfos.put(position, bannerList);
            groupInfos.put(position, groupList);

            // A refresh also stores the server time under the commit key and the local clock under
            // the cooperate key.
            if (refresh) {// 刷新才会有updatecount提示

                // Shows the toast only when the server reports new items, e.g. a count of 3 is
                // filled into toast_navi_update_count.
                if (updateCount.get() > 0) {
                    getActivity().showToastSafe(getActivity().getThemeResources().getString(R.string.toast_navi_update_count, updateCount.get()), Toast.LENGTH_SHORT);
                }

                updateLastRefreshTime(lastTime.get(), position);
                updateLastCooperateTime(System.currentTimeMillis(), position);
            }

            return true;
        }

        return false;
    }

    /**
     * 最后一次刷新时间
     */
    private void updateLastRefreshTime(long delaySec, int pos) {
        // Despite the parameter name, callers pass the server time taken from the response.
        DataPrefBranch.getInstance(getActivity()).setLastUpdateTimeCommit(delaySec, TAG + pos);
    }

    /**
     * 最后一次刷新时间
     */
    private void updateLastCooperateTime(long delaySec, int pos) {
        // Callers pass System.currentTimeMillis(), so this records when the device last refreshed
        // the page.
        DataPrefBranch.getInstance(getActivity()).setLastUpdateTimeCooperate(delaySec, TAG + pos);
    }

    @Override
    public boolean hasContent(int position) {
        // The FreshView's own answer is not used; this page always reports content.
        if (position == 0 && mFreshView != null) {
            mFreshView.hasContent();
            return true;
        }

        if (mFreshView == null) {
            TabInfo info = tabInfos.get(position);
            // For dynamic tabs, content is judged from the lists that loadPage fills, and other
            // flags defer to the base class; missing launch info counts as no content.
            if (info instanceof TabInfo.DynamicTabInfo) {
                TabInfo.DynamicTabInfo dynamicInfo = (TabInfo.DynamicTabInfo) info;
                if (dynamicInfo.getLaunchBaseInfo() == null) {
                    return false;
                }
                DynamicTabMainPageManager.getInstance(getActivity());
                int flag = dynamicInfo.getLaunchBaseInfo().getFlag();
                switch (flag) {
                    case 4718592:
                        return mNewServerGroupData != null && mNewServerGroupData.size() > 0;
                    case 1703936:
                        return prominentGroupInfo != null && prominentGroupInfo.size() > 0;
                    case 55640064:
                        return mSsbActAppInfos != null && mSsbActAppInfos.size() > 0;
                    default:
                        return super.hasContent(position);
                }
            }

            // An ordinary tab has content when loadData or loadPageData stored a non-empty group
            // list at this position.
            List<CooperateChannelGroupInfo> groupList = groupInfos.get(position);
            return groupList != null && groupList.size() > 0;
        } else {
            return true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Hides the soft keyboard before the page changes.
        getActivity().hideInputMethodManagerKeyStore();
        super.onPageSelected(position);
    }

    @Override
    public void onPageDocked(int selection, boolean selected) {
        // mCurrentPos changes only on calls with selected false, such as the one selectPage makes.
        if (!selected) {
            this.mCurrentPos = selection;
        }
        // Passes the docked tab's id as the launch parameter, or pos when the index is outside
        // tabInfos, as happens in FreshView mode.
        setLaunchedParams(new Object[] { tabInfos != null && tabInfos.size() > selection ? tabInfos.get(selection).getTabId() : pos });
        super.onPageDocked(selection, selected);
        // Reports an ad display for a dynamic tab only while this group is visible.
        if (getVisibility() == View.VISIBLE && !selected) {
            TabInfo.DynamicTabInfo dynamicTabInfo = getCurrentSelectedDynamicTab();
            if (dynamicTabInfo != null) {
                AdsAnalyze.getInstance().displayed(dynamicTabInfo);
            }
        }
    }

    @Override
    public void selectPage(int position, boolean animate) {
        // Docks the target page first, so mCurrentPos and the launch parameters already match
        // before the base class switches pages.
        if (hasPageTabLoaded()) {
            onPageDocked(position, false);
        }
        super.selectPage(position, animate);
    }

    @Override
    public boolean isCurrentSelectedDynamicWebPage(int selection) {
        // Returns true for the two web-page launch flags; every other case defers to the base
        // class.
        if (tabInfos != null) {
            TabInfo tabInfo = tabInfos.get(selection);
            if (tabInfo instanceof TabInfo.DynamicTabInfo) {
                TabInfo.DynamicTabInfo dynamicTabInfo = (TabInfo.DynamicTabInfo) tabInfo;
                if (dynamicTabInfo.getLaunchBaseInfo() != null) {
                    int flag = dynamicTabInfo.getLaunchBaseInfo().getFlag();
                    switch (flag) {
                        case 65552:
                        case 1507328:
                            return true;
                        default:
                            return super.isCurrentSelectedDynamicWebPage(selection);
                    }
                } else {
                    return super.isCurrentSelectedDynamicWebPage(selection);
                }
            } else {
                return super.isCurrentSelectedDynamicWebPage(selection);
            }

        }
        return super.isCurrentSelectedDynamicWebPage(selection);
    }

    @Override
    public View createLoadedView(final int position) {
        if (getActivity() == null) {
            return null;
        }

        if (position == 0 && mFreshView != null) {
            return mFreshView.createLoadedView(null);
        }

        if (mFreshView == null) {
            TabInfo info = tabInfos.get(position);
            // Gives the layout this position's tab id as its tag, or the base value once tabInfos
            // is gone.
            AbsoluteBannerLayout layout = new AbsoluteBannerLayout(getActivity()) {
                @Override
                protected int getTagId() {
                    if (tabInfos == null) {
                        return super.getTagId();
                    }
                    return tabInfos.get(position).getTabId();
                }
            };
            View contentView = null;
            if (info instanceof TabInfo.DynamicTabInfo) {
                TabInfo.DynamicTabInfo dynamicInfo = (TabInfo.DynamicTabInfo) info;
                // Logged before the launch-info check, so a tab without launch info is still
                // counted even though null is returned.
                postAnalysis("BK_COORPERATE_DYNAMIC_TAB", info.getTabId());
                if (dynamicInfo.getLaunchBaseInfo() == null) {
                    return null;
                }
                DynamicTabMainPageManager manager = DynamicTabMainPageManager.getInstance(getActivity());
                int flag = dynamicInfo.getLaunchBaseInfo().getFlag();
                switch (flag) {
                    case 4718592:
                        contentView = manager.createLoadedView(getActivity(), this, dynamicInfo.getLaunchBaseInfo().getFlag(), mNewServerGroupData, mNewServerBannerInfos, mNewServerAdapter);
                        mNewServerListView = (MarketListView) contentView;
                        mNewServerListView.setBottomOverlay(getNaviBar());
                        // A list with header views wraps its adapter in a HeaderViewListAdapter,
                        // so the adapter is unwrapped to reach the ImageListAdapter that takes the
                        // scroll listener.
                        ListAdapter adapter = mNewServerListView.getAdapter();
                        if (adapter instanceof HeaderViewListAdapter) {
                            ((ImageListAdapter) (((HeaderViewListAdapter) adapter).getWrappedAdapter())).setOnScrollFlingAndIdleListener(layout);
                        } else {
                            ((ImageListAdapter) adapter).setOnScrollFlingAndIdleListener(layout);
                        }
                        break;
                    case 65552:
                    case 1507328:

                        contentView = manager.createLoadedView(getActivity(), this, dynamicInfo.getLaunchBaseInfo().getFlag(), dynamicInfo, null, layout);
                        getViewPager().addInterceptorView(contentView);
                        break;
                    case 1703936:
                        contentView = manager.createLoadedView(getActivity(), this, dynamicInfo.getLaunchBaseInfo().getFlag(), mGameFastAscendAdapter, prominentGroupInfo);
                        // The listener is still null if loadPage has not run for this page, and
                        // then no adapter is linked.
                        if (cacheListener != null) {
                            cacheListener.setGameFastAscendAdapter(mGameFastAscendAdapter);
                        }
                        mGameFastAscendListView = (MarketListView) contentView;
                        mGameFastAscendListView.setBottomOverlay(getNaviBar());
                        ((ImageListAdapter) (mGameFastAscendListView.getAdapter())).setOnScrollFlingAndIdleListener(layout);
                        break;
                    case 55640064:
                        contentView = manager.createLoadedView(getActivity(), this, dynamicInfo.getLaunchBaseInfo().getFlag(), mSsbActAppAdapter, mSsbActAppInfos);
                        if (mSsbListener != null) {
                            mSsbListener.setSsbAdapter(mSsbActAppAdapter);
                        }
                        mSsbActListView = (MarketListView) contentView;
                        mSsbActListView.setBottomOverlay(getNaviBar());
                        ((ImageListAdapter) (mSsbActListView.getAdapter())).setOnScrollFlingAndIdleListener(layout);
                        break;
                    case 55705600:
                        contentView = manager.createLoadedView(getActivity(), this, dynamicInfo.getLaunchBaseInfo().getFlag(), dynamicInfo);
                        // This flag returns a PullToRefreshViewWrapper, so the list is taken from
                        // inside the wrapper.
                        mPacketAssistListView = (MarketListView) ((PullToRefreshViewWrapper) contentView).getWrapperListView();
                        ListAdapter assistAdapter = mPacketAssistListView.getAdapter();
                        if (assistAdapter instanceof HeaderViewListAdapter) {
                            ((ImageListAdapter) (((HeaderViewListAdapter) assistAdapter).getWrappedAdapter())).setOnScrollFlingAndIdleListener(layout);
                        } else {
                            ((ImageListAdapter) assistAdapter).setOnScrollFlingAndIdleListener(layout);
                        }
                        break;
                    default:
                        // Unknown flags return the manager's view directly, without the banner
                        // layout or the gif view.
                        return manager.createLoadedView(getActivity(), this, dynamicInfo.getLaunchBaseInfo().getFlag());
                }
            } else {
                MarketListView listView = new MarketListView(mActivity);
                // The wrapper's id is set to the page position because onRefresh reads it back to
                // know which page to reload.
                PullToRefreshViewWrapper wrapper = new PullToRefreshViewWrapper(this.getActivity(), listView);
                wrapper.setHeaderTextResId(R.string.update_refresh_state_tip_pull, R.string.update_refresh_state_tip_release, R.string.update_refresh_state_tip_refreshing);
                wrapper.setOnRefreshListener(this);
                wrapper.setOnPullEventListener(this);
                wrapper.setId(position);

                // Built from this position's cached group and banner lists. The last argument, 1,
                // makes getItemHolder take each group's own cooperate source.
                CooperateChannelAdapter adapter = new CooperateChannelAdapter(mActivity, groupInfos.get(position), bannerInfos.get(position), listView, this, tabInfos.get(position),
                        1);
                // Header views are added here, before setAdapter, because ListView on older
                // Android versions rejects addHeaderView once an adapter is set.
                initView(position, listView, adapter);
                adapter.startObserveAppState();
                adapter.setToEndEnabled(true);
                // Links the top banner holder that initView stored for this position to the
                // adapter.
                TopBannerUtils.setSingleBannerHolder(adapter, topBanners.get(position));
                adapter.setOnScrollFlingAndIdleListener(layout);

                listView.setBottomOverlay(null);
                listView.setAdapter(adapter);

                adapters.put(position, adapter);
                listViews.put(position, listView);
                contentView = wrapper;
            }
            // Every page built here goes into the banner layout with a GifImageView stored in the
            // mGifViews slot for this position, so the position must lie within that array.
            layout.addContentView(contentView);
            mGifViews[position] = new GifImageView(getActivity());
            addPagerTouchInterceptor(mGifViews[position]);
            layout.addBannerView(mGifViews[position], 2097152);
            return layout;
        }

        return null;
    }

    @Override
    public TabInfo.DynamicTabInfo getCurrentSelectedDynamicTab() {
        // Returns the dynamic tab at the current selection, or null when the selection is out of
        // range, tab data is missing, or the tab is ordinary.
        int position = getSelection();
        if (tabInfos != null && position < tabInfos.size() && position >= 0) {
            TabInfo tabInfo = tabInfos.get(position);
            if (tabInfo instanceof TabInfo.DynamicTabInfo) {
                return (TabInfo.DynamicTabInfo) tabInfo;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Adds or refills the ad gallery header and the top banner header of one ordinary page from
     * that position's caches. Each header lives in a RelativeLayout remembered per position, so a
     * later call from onRefresh swaps the content inside it instead of adding a second header.
     */
    private void initView(int position, ListView listView, ImageListAdapter adapter) {
        /* 广告 */
        View adView = null;
        GalleryAdsenseHolder adHolder = new GalleryAdsenseHolder(mActivity, this);
        if (adInfos != null && adInfos.get(position).size() > 0) {
            // Builds the gallery view from this position's ads and keeps the holder, so touch
            // dispatch can find it by page.
            adView = adHolder.getForumAdView(adInfos.get(position), 6);
            adsHolders.put(position, adHolder);
            addPagerTouchInterceptor(adView);
            // Only one dispatcher is installed for the whole group. It sends each touch to the
            // gallery of whichever page is selected at that moment and returns false for pages
            // without ads.
            if (!hasPagerTouchDispatcher()) {
                this.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {
                    @Override
                    public boolean dispatchTouchEvent(MotionEvent ev) {
                        GalleryAdsenseHolder holder = adsHolders.get(getSelection());
                        return holder != null && holder.getGalleryGestureTracer().onTouchEvent(ev);
                    }
                });
            }
        } else {
            adView = null;
        }
        RelativeLayout adLayout = mADSViews.get(position);
        if (adView != null) {
            if (adLayout != null) {
                adLayout.removeAllViews();
                adLayout.addView(adView);
            } else {
                adLayout = new RelativeLayout(mActivity);
                adLayout.addView(adView);
                mADSViews.put(position, adLayout);
                listView.addHeaderView(adLayout);
            }
        } else {
            // With no ads, an existing container stays in the list but is emptied.
            if (adLayout != null) {
                adLayout.removeAllViews();
            }
        }

        /* banner */
        View view = null;
        // The banner click node comes from getBannerClickOpNode, and a banner refresh writes the
        // new info back to topBannerInfos for this position.
        BaseHolder holder = TopBannerUtils.getTopBannerHolder(mActivity, listView, topBannerInfos.get(position), true, false, adapter, new TopBannerUtils.onOperateClickNodeListener() {

            @Override
            public long getBannerOperatorClickNode(int bannerIndex) {
                return getBannerClickOpNode(bannerIndex);
            }
        }, new TopBannerUtils.onBannerDataRefreshListener() {

            @Override
            public void onDataRefresh(BannerInfo newBannerInfo) {
                topBannerInfos.put(position, newBannerInfo);
            }
        }, this);

        RelativeLayout layout = mBannerViews.get(position);

        if (holder != null) {
            topBanners.put(position, holder);
            // Only holders that are ImageItems have a root view to place in the header; other
            // holder types are stored but not shown here.
            if (holder instanceof ImageItem) {
                ImageItem item = (ImageItem) holder;
                view = item.getRootView();
                if (layout != null) {
                    layout.removeAllViews();
                    layout.addView(view);
                } else {
                    layout = new RelativeLayout(mActivity);
                    layout.addView(view);
                    mBannerViews.put(position, layout);
                    listView.addHeaderView(layout);
                }
            }
        } else {
            if (layout != null) {
                layout.removeAllViews();
            }
        }
    }

    /**
     * 重新刷新所有数据
     */
    @Override
    public void refreshListInner() {
        // Tab mode notifies every cached adapter, FreshView mode refreshes the FreshView, and in
        // both cases the manager then resumes its assist page for this group.
        if (mFreshView == null) {
            for (int i = 0; i < adapters.size(); i++) {
                adapters.valueAt(i).notifyDataSetChanged();
            }
        } else {
            mFreshView.refreshAdapter();
        }
        DynamicTabMainPageManager.getInstance(mActivity).onAssistPageResume(this);
    }

    @Override
    public void onActivityDestroy() {
        // Tab mode unregisters the activity-result observer and stops the app-state observing each
        // adapter began in createLoadedView; FreshView mode tears the view down and drops it.
        if (mFreshView == null) {
            mActivity.unregisterOnActivityResultObserver(this);
            for (int i = 0; i < adapters.size(); i++) {
                adapters.valueAt(i).stopObserveAppState();
            }
        } else {
            mFreshView.stopObserveAppState();
            mFreshView.onActivityDestory();
            mFreshView = null;
        }

        super.onActivityDestroy();
    }

    /**
     * Adds 4 to 8 to the last UI node's code for banner indexes 0 to 4, e.g. code 1000 and index 2
     * give 1006; any other index, or no node, gives 0.
     */
    public long getBannerClickOpNode(int bannerIndex) {
        PathUiNode node = PathAnalysis.getLastUiNode();
        if (node != null) {
            long uiNode = node.getCode();
            switch (bannerIndex) {
                case 0:
                    return uiNode + 4;
                case 1:
                    return uiNode + 5;
                case 2:
                    return uiNode + 6;
                case 3:
                    return uiNode + 7;
                case 4:
                    return uiNode + 8;
                default:
                    return 0;
            }
        }

        return 0;
    }

    @Override
    public void onRefresh(final PullToRefreshViewWrapper refreshView) {
        // Without network, the refresh indicator stays up for one second, then an error toast is
        // shown and the refresh is finished.
        if (MarketApplication.isNetworkDisabled()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().showToastSafe(getActivity().getThemeString(R.string.update_net_error_txt), Toast.LENGTH_SHORT);
                    refreshView.onRefreshComplete();
                }
            }, 1000);
            return;
        }

        // The request runs through CommonTaskExecutor rather than inside onRefresh, and each UI
        // change is posted back with post.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // The id is the page position set on the wrapper in createLoadedView.
                final int position = refreshView.getId();
                boolean loadState = loadData(position, true);
                time = System.currentTimeMillis() - time;

                // Keeps the indicator up for about 2.2 seconds: a 500 ms load sleeps another 1700
                // ms, while a load of 1800 ms or more skips the sleep.
                final long delay = 2200;
                if (time < delay - 400) {
                    try {
                        Thread.sleep(delay - time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Stops if the activity went away during the request or the sleep.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                post(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.onRefreshComplete();
                    }
                });
                // Headers and list are rebuilt only after a successful load; loadData stored the
                // group list at this position on success, so get returns a list here.
                if (loadState && groupInfos.get(position).size() > 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // initView runs first so the headers show the new ads and banner
                            // before the adapter receives the new groups.
                            initView(position, listViews.get(position), adapters.get(position));
                            adapters.get(position).setData(groupInfos.get(position));
                        }
                    });
                }
            }
        };
        CommonTaskExecutor.execute(runnable);
    }

    @Override
    public boolean onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Handles this one request code only, and returns false on every path.
        switch (requestCode) {
            case 19079474:
                if (data == null) {
                    return false;
                }
                // The result carries a news id in EXTRA_ID; a missing or empty id ends the
                // handling.
                String newId = data.getStringExtra("EXTRA_ID");
                if (adapters == null || StringUtils.isEmpty(newId)) {
                    return false;
                }
                // Searches the adapter at mCurrentPos, the page last docked.
                CooperateChannelAdapter adapter = adapters.get(mCurrentPos);
                if (adapter != null) {
                    List<CooperateChannelGroupInfo> infos = adapter.getData();
                    loop: for (CooperateChannelGroupInfo cucInfo : infos) {
                        for (CooperateChannelInfo info : cucInfo.getItems()) {
                            try {
                                // Only type 1 items carry news. The first match has its read count
                                // string raised by one, e.g. "41" becomes "42", and the labeled
                                // break then ends both loops.
                                if (info.getType() == 1) {
                                    CooperateNewsInfo newsInfo = info.getNewsInfo();
                                    if (newId.equals(newsInfo.getId())) {
                                        String readCntStr = newsInfo.getReadCnt();
                                        // A count that is not a number throws; the exception is
                                        // swallowed and the search moves on to the next item.
                                        long readCnt = Long.parseLong(readCntStr);
                                        newsInfo.setReadCnt(readCnt + 1 + "");
                                        break loop;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                    }
                    // Redraws the list even when no item matched.
                    getActivity().refreshAdapterViewSafe(adapter);
                }
        }
        return false;
    }

    /**
     * Section list adapter for one channel tab, where each CooperateChannelGroupInfo is a section
     * and its CooperateChannelInfo children become news or video rows. The base class's view type
     * 3 is split into five extra types, each with its own holder class, and further pages are
     * fetched with the same protocol using the tab's id.
     */
    public static class CooperateChannelAdapter extends MarketSectionListAdapter<CooperateChannelInfo, CooperateChannelGroupInfo, Void> {

        /**
         * Cooperate source id given to holders; the value 1 makes getItemHolder use each group's
         * getCooperateFrom instead.
         */
        private int mCooperateId;

        private TabInfo mTabInfo;

        /**
         * View type ids for the item holders; getNonHeaderItemViewTypeCount adds five to make room
         * for them.
         */
        public static final int TYPE_NEWS_PIC_ONE = 0x25;

        public static final int TYPE_NEW_PIC_THREE = 0x26;

        public static final int TYPE_VIDEO_LINE_ONE = 0x27;

        public static final int TYPE_VIDEO_LINE_THREE = 0x28;

        public static final int TYPE_NEW_PIC_LINE = 0x29;

        /**
         * Variant without banners; it delegates with a null banner list.
         */
        public CooperateChannelAdapter(MarketBaseActivity activity, List<CooperateChannelGroupInfo> data, ListView listView, PageGroup pageGroup, TabInfo info, int cooperateId) {
            this(activity, data, null, listView, pageGroup, info, cooperateId);
        }

        public CooperateChannelAdapter(MarketBaseActivity activity, List<CooperateChannelGroupInfo> data, List<BannerInfo> bannerInfos, ListView listView, PageGroup pageGroup, TabInfo info,
                int cooperateId) {
            super(activity, data, listView, pageGroup);
            // A null tab is replaced with an empty TabInfo, so getMoreSectionDataAndBanner can
            // always call getTabId.
            if (info == null) {
                mTabInfo = new TabInfo();
            } else {
                mTabInfo = info;
            }
            mCooperateId = cooperateId;
            // Banners are optional; when given, they are appended before the first display.
            if (bannerInfos != null) {
                appendBannerData(bannerInfos);
            }
        }

        /**
         * Redeclared in this package so DiscoverGroup can call it from onActivityResult, since the
         * inherited protected method is declared in another package.
         */
        @Override
        protected List<CooperateChannelGroupInfo> getData() {
            return super.getData();
        }

        @Override
        protected boolean hasBannerInfo() {
            // Always reports that this list carries banners.
            return true;
        }

        @Override
        public long getBannerClickNode(int groupPos, int bannerIndex) {
            // Uses the same offsets as getBannerClickOpNode; the group position is ignored.
            PathUiNode node = PathAnalysis.getLastUiNode();
            if (node != null) {
                long uiNode = node.getCode();
                switch (bannerIndex) {
                    case 0:
                        return uiNode + 4;
                    case 1:
                        return uiNode + 5;
                    case 2:
                        return uiNode + 6;
                    case 3:
                        return uiNode + 7;
                    case 4:
                        return uiNode + 8;
                    default:
                        return 0;
                }
            }

            return 0;
        }

        @Override
        public SectionHeaderHolder<CooperateChannelGroupInfo> getPinnedHeaderHolder() {
            // The pinned header gets zero height and is hidden, so no section header sticks to the
            // top while scrolling.
            CooperateChannelSectionHeaderHolder holder = new CooperateChannelSectionHeaderHolder(getActivity(), new CooperateChannelGroupInfo(), this);
            int height = 0;
            holder.getRootView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
            holder.getRootView().setVisibility(View.GONE);
            return holder;
        }

        @Override
        protected void refreshBannerPosition(List<BannerInfo> banners) {
            if (banners == null) {
                return;
            }
            // Banners whose position is at or past the section count, or that are already marked
            // for the bottom, move to the last section, e.g. with 4 sections a banner at 6 goes to
            // 3 and is marked bottom.
            int sectionCount = mSections == null ? 0 : mSections.size();
            for (BannerInfo item : banners) {
                if (item.getPosition() >= mSections.size() || item.isShowInBottom()) {
                    item.setPosition(sectionCount - 1);
                    item.setShowInBottom(true);
                }
            }
        }

        /**
         * 返回不包含Header类型在内的所有itemViewType的数目
         */
        @Override
        protected int getNonHeaderItemViewTypeCount() {
            // The five extra types are TYPE_NEWS_PIC_ONE through TYPE_NEW_PIC_LINE.
            return super.getNonHeaderItemViewTypeCount() + 5;
        }

        /**
         * 获取item子类型
         */
        @Override
        protected int getNonHeaderItemViewType(int sectionPosition, int groupPositionInPage, int childPositionInPage) {
            int viewType = super.getNonHeaderItemViewType(sectionPosition, groupPositionInPage, childPositionInPage);
            // Only base type 3 is refined. News items map news type 1, 3 and 2 to the one-image,
            // three-image and line types; video items map column value 1 and 2 to the single-line
            // and multi-line types; anything else keeps type 3.
            if (viewType == 3) {
                Object object = getItem(sectionPosition, groupPositionInPage, childPositionInPage);
                if (object instanceof CooperateChannelInfo) {
                    CooperateChannelInfo cooperateInfo = (CooperateChannelInfo) object;
                    if (cooperateInfo.getType() == 1) {
                        CooperateNewsInfo newsInfo = cooperateInfo.getNewsInfo();
                        if (newsInfo != null) {
                            if (newsInfo.getType() == 1) {
                                return TYPE_NEWS_PIC_ONE;
                            } else if (newsInfo.getType() == 3) {
                                return TYPE_NEW_PIC_THREE;
                            } else if (newsInfo.getType() == 2) {
                                return TYPE_NEW_PIC_LINE;
                            }
                        }
                    } else if (cooperateInfo.getType() == 2) {
                        CooperateVideoLineInfo videoInfo = cooperateInfo.getVideoInfo();
                        if (videoInfo != null) {
                            if (videoInfo.getIsSingleColum() == 1) {
                                return TYPE_VIDEO_LINE_ONE;
                            } else if (videoInfo.getIsSingleColum() == 2) {
                                return TYPE_VIDEO_LINE_THREE;
                            }
                        }
                    }
                }

            }
            return viewType;
        }

        /**
         * 获取ItemViewHolder(非SubTitle与Header的)
         * 
         * @param child
         *            已生成好的ImageItem或空
         * @return 返回NULL或自行生成
         */
        @Override
        protected ImageItem getItemHolder(int sectionPosition, int groupPositionInPage, int childPositionInPage, ImageItem child) {
            final Object object = getItem(sectionPosition, groupPositionInPage, childPositionInPage);
            if (!(object instanceof CooperateChannelInfo)) {
                // item 不属于CooperateChannelInfo
                return null;
            }
            final CooperateChannelInfo items = (CooperateChannelInfo) object;
            // The view type decides the holder class; a recycled child is reused only when it
            // already has that class, otherwise a new holder is made.
            int viewType = getNonHeaderItemViewType(sectionPosition, groupPositionInPage, childPositionInPage);
            ImageItem holder = null;
            int cooperationId = mCooperateId;
            // When mCooperateId is 1, holders get the group's source instead, e.g. a group with
            // cooperate source 4 gives its holders 4.
            if (mCooperateId == 1) {
                CooperateChannelGroupInfo cooperateChannelGroupInfo = getData().get(groupPositionInPage);
                cooperationId = cooperateChannelGroupInfo.getCooperateFrom();
            }
            switch (viewType) {
                case TYPE_NEWS_PIC_ONE:
                    if (child instanceof CooperateNewsOneImgHolder) {
                        holder = child;
                        ((CooperateNewsOneImgHolder) child).setData(items.getNewsInfo(), cooperationId);
                    } else {
                        holder = new CooperateNewsOneImgHolder(getActivity(), items.getNewsInfo(), this, cooperationId);
                    }
                    break;
                case TYPE_NEW_PIC_THREE:
                    if (child instanceof CooperateNewsThreeImgHolder) {
                        holder = child;
                        ((CooperateNewsThreeImgHolder) holder).setData(items.getNewsInfo(), cooperationId);
                    } else {
                        holder = new CooperateNewsThreeImgHolder(getActivity(), items.getNewsInfo(), this, cooperationId);
                    }
                    break;
                case TYPE_NEW_PIC_LINE:
                    if (child instanceof CooperateNewsLineImgHolder) {
                        holder = child;
                        ((CooperateNewsLineImgHolder) holder).setData(items.getNewsInfo(), cooperationId);
                    } else {
                        holder = new CooperateNewsLineImgHolder(getActivity(), items.getNewsInfo(), this, cooperationId);
                    }
                    break;
                case TYPE_VIDEO_LINE_ONE:
                    if (child instanceof CooperateVideoSingleLineHolder) {
                        holder = child;
                        ((CooperateVideoSingleLineHolder) holder).setData(items.getVideoInfo(), cooperationId);
                    } else {
                        holder = new CooperateVideoSingleLineHolder(getActivity(), items.getVideoInfo(), this, cooperationId);
                    }
                    break;
                case TYPE_VIDEO_LINE_THREE:
                    if (child instanceof CooperateVideoMultiLineHolder) {
                        holder = child;
                        ((CooperateVideoMultiLineHolder) holder).setData(items.getVideoInfo(), cooperationId);
                    } else {
                        holder = new CooperateVideoMultiLineHolder(getActivity(), items.getVideoInfo(), this, cooperationId);
                    }
                    break;
                // Unrefined types have no holder here, so null is returned.
                default:
                    return null;
            }
            ((BaseHolder<?>) holder).setPosition(sectionPosition);
            ((BaseHolder<?>) holder).setupHolder();
            return holder;
        }

        /**
         * 获取下一页数据
         */
        @Override
        protected int getMoreSectionDataAndBanner(List<CooperateChannelGroupInfo> grouplist, List<BannerInfo> bannerList, int currentPagePos, int maxGroupPagePos) {
            // Requests the next page of groups and banners for this tab, from the current page
            // position up to the page limit, and passes the protocol's return code straight back.
            CoorperateChannelGroupListProtocol protocol = new CoorperateChannelGroupListProtocol(getActivity());
            protocol.setPath(PathAnalysis.getPath());
            return protocol.setInput(0, mTabInfo.getTabId(), mCooperateId, currentPagePos, maxGroupPagePos, 0).setOutput(null, null, bannerList, grouplist).request();
        }

        /**
         * 获取更多Section数据
         */
        @Override
        protected int getMoreSectionData(List<CooperateChannelGroupInfo> pgdata, int startpos, int rangeCount) {
            // Returns 0 without fetching; paging goes through getMoreSectionDataAndBanner.
            return 0;
        }

        /**
         * 刷新某个Item的数据
         */
        @Override
        protected void refreshItem(long gid, Integer itemPosition) {
            // Passes the group id to every displayed holder; an IndexOutOfBoundsException ends the
            // pass silently.
            try {
                List<ImageItem> itemlist = getDisplayedItems();
                for (int i = 0; i < itemlist.size(); i++) {
                    ImageItem holder = (ImageItem) itemlist.get(i);
                    handleRefreshBannerItem(gid, holder);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }

        /**
         * 刷新某个Item的数据
         */
        @Override
        protected void refreshItem(String userSequenceNo, Integer itemPosition) {
            // A null sequence number is ignored; otherwise every displayed holder is checked, as
            // in the other overload.
            if (userSequenceNo == null) {
                return;
            }
            try {
                List<ImageItem> itemlist = getDisplayedItems();
                for (int i = 0; i < itemlist.size(); i++) {
                    ImageItem holder = (ImageItem) itemlist.get(i);
                    handleRefreshBannerItem(userSequenceNo, holder);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }

        /**
         * 返回Section名称
         */
        @Override
        protected CharSequence getSectionName(int position) {
            // No section has a name.
            return null;
        }

        @Override
        public Object getItemInner(int sectionIndex, int groupPostion, int childPosition) {
            // Finds the child by group and child position; sectionIndex is not used.
            if (getData() != null) {
                return getData().get(groupPostion).getChildItem(childPosition);
            }
            return null;
        }

        @Override
        protected ImageItem getSectionHeader(int sectionPosition, int groupPositionInPage, ImageItem convertView) {
            CooperateChannelSectionHeaderHolder holder = null;
            // Reuses a recycled header holder and gives it the current group; otherwise it builds
            // a new one.
            if (convertView instanceof CooperateChannelSectionHeaderHolder) {
                holder = (CooperateChannelSectionHeaderHolder) convertView;
                holder.setData(getData().get(groupPositionInPage));
            } else {
                holder = new CooperateChannelSectionHeaderHolder(getActivity(), getData().get(groupPositionInPage), this);
            }
            holder.setPosition(sectionPosition);
            holder.setupHolder();

            return holder;
        }

        /**
         * Operation clicks are ignored in this list.
         */
        @Override
        public void onOperationClick(BaseAppItemHolder<?> holder) {
        }
    }

    @Override
    public void onPageRefresh(int position) {
    }

    @Override
    public void onPullEvent(PullToRefreshViewWrapper refreshView, int event) {
    }

    @Override
    public void show() {
        super.show();
        // Uses the last tab index, or 0 before any tab was picked, to choose the tag for the pop
        // banner and for the storage check.
        MainGroup.showPopBanner(mActivity, getPopDisplay(), getTagId(mLastIndex == -1 ? 0 : mLastIndex));
        MainGroup.checkSpaceInsufficient(mActivity, getPopDisplay(), getTagId(mLastIndex == -1 ? 0 : mLastIndex));
    }

    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
        // The pop banner is refreshed only when a different tab becomes selected, and only in
        // cooperate mode.
        if (isCooprateShow() && mLastIndex != position) {
            mLastIndex = position;
            MainGroup.showPopBanner(mActivity, getPopDisplay(), getTagId(mLastIndex));
            MainGroup.checkSpaceInsufficient(mActivity, getPopDisplay(), getTagId(mLastIndex));
        }
    }

    /**
     * Returns one fixed display code in cooperate mode and another otherwise; the cooperate value
     * equals the one passed to addBannerView in createLoadedView.
     */
    public int getPopDisplay() {
        if (isCooprateShow()) {
            return 2097152;
        }

        return 65536;
    }

    /**
     * Returns -1 unless cooperate mode is on and the position lies within tabInfos.
     */
    public int getTagId(int position) {
        if (isCooprateShow() && tabInfos != null && tabInfos.size() > 0 && tabInfos.size() > position) {
            return tabInfos.get(position).getTabId();
        } else {
            return -1;
        }
    }

    /**
     * Fixed to false, so loadPageData takes the FreshView branch and getPopDisplay, getTagId and
     * onTabSelected take their non-cooperate paths.
     */
    private boolean isCooprateShow() {
        return false;
    }
}
