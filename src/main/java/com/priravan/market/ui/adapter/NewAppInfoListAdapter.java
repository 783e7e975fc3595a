package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.BannerManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerActionCardInfo;
import com.priravan.market.model.BannerCommentInfo;
import com.priravan.market.model.BannerH5GameInfo;
import com.priravan.market.model.BannerImageInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerLargeImage;
import com.priravan.market.model.BannerMultipleForumInfo;
import com.priravan.market.model.BannerMultipleGameInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BannerMutilLineInfo;
import com.priravan.market.model.BannerTextInfo;
import com.priravan.market.model.BannerTopicInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DoubleColumnsBanner;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.DownloadRecommInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.ForumScanInnerBannerInfo;
import com.priravan.market.model.ForumScanInnerSinglePicBannerInfo;
import com.priravan.market.model.ForumScanInnerThreePicBannerInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.PlanAppActionBanner;
import com.priravan.market.model.PlanAppSingleBanner;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.HotTopBatchProtocol;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BannerActionCardHolder;
import com.priravan.market.ui.holder.BannerBaseHolder;
import com.priravan.market.ui.holder.BannerDoubleHolder;
import com.priravan.market.ui.holder.BannerDoubleLadelHolder;
import com.priravan.market.ui.holder.BannerForumsAttentionHolder;
import com.priravan.market.ui.holder.BannerH5GameHolder;
import com.priravan.market.ui.holder.BannerImageHolder;
import com.priravan.market.ui.holder.BannerMultipleFlowHolder;
import com.priravan.market.ui.holder.BannerMultipleGameHolder;
import com.priravan.market.ui.holder.BannerMultipleLabelHolder;
import com.priravan.market.ui.holder.BannerMultipleRecommendAppHolder;
import com.priravan.market.ui.holder.BannerPlanAppHolder;
import com.priravan.market.ui.holder.BannerPlanSingleHolder;
import com.priravan.market.ui.holder.BannerScanInnerSinglePicHolder;
import com.priravan.market.ui.holder.BannerScanInnerThreePicHolder;
import com.priravan.market.ui.holder.BannerSimpleSubscribeAppHolder;
import com.priravan.market.ui.holder.BannerSingleCommentHolder;
import com.priravan.market.ui.holder.BannerSingleHolder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle1Holder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle2Holder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle3Holder;
import com.priravan.market.ui.holder.BannerSingleWithReviewHolder;
import com.priravan.market.ui.holder.BannerTextHolder;
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.holder.BannerTopicInfoHolder;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.FeatureHeaderHolder;
import com.priravan.market.ui.holder.ForumScanInnerBannerHolder;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.holder.MutilLinesBaseHolder;
import com.priravan.market.ui.holder.NewListAppHolder;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.ui.widget.SectionBannerHolder;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 调用NewListAppInfo提供的getInfoList接口.来显示listItem中的信息 getInfoList返回的List包含1~3个AppInfo对象,显示控件个数也是1~3组
 * 1条:相当于精品,单应用 2,3条:相当于推荐,应用集合,支持banner效果
 * 
 * 注:此Adapter一般作为abs类,由其子类实现抽象方法,来现实在不同接口列表的展示
 */
public abstract class NewAppInfoListAdapter extends MarketBaseListAdapter<NewListAppInfo> implements
        DownloadManager.DownloadObserver, AppManager.PackageObserver, AppManager.AppUpdateObserver,
        DownloadManager.InstallObserver, BaseAppItemHolder.OnOperationClickListener,
        BannerManager.BannerColseObserver, BannerBaseHolder.OnBannerClickListener,
        IconItemHolder.OnBodyBottomStateListener, DownloadRecommendWidgetHolder.DownRecommendRefreshListener,
        ResponseManager.OnSubscribeActionOkListener, HighOpinionManager.OnPreviewInnerHighOpinionCommentObserver,
        AppManager.SendPostCommentTotalReplyCountObserver, AppManager.FollowObserver, AppManager.FollowForumObserver {

    public static final int BANNER_TYPE_MULTIPLE_APP = 2; // Banner类型:多个应用(精品或应用页面)

    /**
     * Values compared against mAdapterPosition. Of these four, getItemHolder only tests
     * HOME_RECOMMEND, and only that value selects the AppInfoHolder constructor that also receives
     * displayedHolders.
     */
    public static final int HOME_RECOMMEND = 33;
    public static final int HOME_ASCEND = 34;
    public static final int HOME_NECESSARY = 35;
    public static final int HOME_FRESH = 36;

    /**
     * NEW_DEFAULT_PRELOAD_COUNT is what getPreloadCount returns and NEW_DEFAULT_INCREMENT is what
     * getIncrement returns, so subclasses that keep those defaults preload one entry and page in
     * steps of four.
     */
    public static final int NEW_DEFAULT_PRELOAD_COUNT = 1; // 新闻默认预加载条目
    public static final int NEW_DEFAULT_INCREMENT = 4; // 新闻默认增量条目数
    /**
     * View type for a NewListAppInfo entry that is not app-style. getItemDataViewType assigns it,
     * and getHolder, having no case for it, falls to getItemHolder, which builds a
     * NewListAppHolder.
     */
    protected static final int VIEW_TYPE_ITME_NEW = 4;
    /**
     * Equals the display type 5 that expandRecommend writes into an AppInfo. getItemDataViewType
     * turns an app-style entry whose first app has display type 5 into this view type, and
     * modifyDataAfterCacheRefresh writes this constant back as the display type, so both sides
     * must stay at the same number.
     */
    protected static final int VIEW_TYPE_ITEM_RECOMMOND = 5; // 下载推荐
    /**
     * Both counters are only ever increased by isItemDuplicate. mFilterCnt counts mixed entries
     * dropped for having no apps or fewer than two left; mFilterOldCnt counts app-style entries
     * that repeat a package already listed. handleLoadMore subtracts mFilterCnt from mLoadedCount
     * after each page.
     */
    protected int mFilterCnt = 0; // 被过滤的个数
    protected int mFilterOldCnt = 0; // 被过滤的个数

    /**
     * Starting value of typeMoreProtocol, used until getMoreData has recorded at least one request
     * class.
     */
    protected static final int DEFAULT_MORE_PROTOCOL_TYPE = 0;

    /**
     * The banner view types form one chain starting at 6. The hard-coded restarts at 19, 21 and 23
     * continue straight after VIEW_TYPE_BANNER_SINGLE_APP_STYLE2 (18), so the whole set covers 6
     * to 39 without gaps or repeats. Any new type must keep that property, and it must fit within
     * the BANNER_TYPE_COUNT slots that getItemViewTypeCount adds on top of the base count.
     */
    protected static final int VIEW_TYPE_BANNER_SINGLE = 6; // 单个应用Banner
    protected static final int VIEW_TYPE_BANNER_DOUBLE = VIEW_TYPE_BANNER_SINGLE + 1; // 两个应用Banner
    protected static final int VIEW_TYPE_BANNER_FOUR = VIEW_TYPE_BANNER_DOUBLE + 1; // 四个应用Banner
    protected static final int VIEW_TYPE_BANNER_MULTIPLE_LABEL = VIEW_TYPE_BANNER_FOUR + 1; // banner三个图标
    protected static final int VIEW_TYPE_BANNER_DOUBLE_LABEL = VIEW_TYPE_BANNER_MULTIPLE_LABEL + 1; // banner一个图标
    protected static final int VIEW_TYPE_BANNER_SINGLE_IMAGE = VIEW_TYPE_BANNER_DOUBLE_LABEL + 1;// 单独图片
    protected static final int VIEW_TYPE_BANNER_SINGLE_TEXT = VIEW_TYPE_BANNER_SINGLE_IMAGE + 1;// 单独文字
    protected static final int VIEW_TYPE_BANNER_WITH_REVIEW = VIEW_TYPE_BANNER_SINGLE_TEXT + 1;
    public static final int VIEW_TYPE_BANNER_RANK_SUBSCRIBE = VIEW_TYPE_BANNER_WITH_REVIEW + 1;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_APP = VIEW_TYPE_BANNER_RANK_SUBSCRIBE + 1;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE = VIEW_TYPE_BANNER_SUBSCRIBE_APP + 1;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1 = VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE + 1;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE2 = VIEW_TYPE_BANNER_SINGLE_APP_STYLE1 + 1;
    public static final int VIEW_TYPE_BANNER_H5_GAME = 21;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE3 = VIEW_TYPE_BANNER_H5_GAME + 1;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE = 19;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B = VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE + 1;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE = 23;
    public static final int VIEW_TYPE_BANNER_SCENE_LIST = VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE + 1;
    public static final int VIEW_TYPE_BANNER_SINGLE_VIDEO = VIEW_TYPE_BANNER_SCENE_LIST + 1;
    public static final int VIEW_TYPE_SINGLE_COMMENDER_BANNER = VIEW_TYPE_BANNER_SINGLE_VIDEO + 1;
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT = VIEW_TYPE_SINGLE_COMMENDER_BANNER + 1;
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT + 1;
    public static final int VIEW_TYPE_BANNER_LARGE_IMAGE = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD + 1;
    public static final int VIEW_TYPE_BANNER_FORUM_ATTENTION = VIEW_TYPE_BANNER_LARGE_IMAGE + 1;
    public static final int VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY = VIEW_TYPE_BANNER_FORUM_ATTENTION + 1;

    public static final int VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION = VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY + 1;
    public static final int VIEW_TYPE_BANNER_ACTION_CARD = VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION + 1;

    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP = VIEW_TYPE_BANNER_ACTION_CARD + 1;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK = VIEW_TYPE_BANNER_MUTIL_LINE_APP + 1;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE = VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK + 1;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK = VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE + 1;
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC = VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK + 1;
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC = VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC + 1;

    /**
     * Equals VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC, which is 39, the highest value in the banner
     * view type chain.
     */
    public static final int VIEW_TYPE_BANNER_LAST = VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;
    private final int BANNER_TYPE_SINGLE_VIDEO = 1;
    private final int BANNER_TYPE_SCENE_LIST = 1;
    private final int BANNER_TYPE_SINGLE_RECOMMENDER = 1; // 单个banner内容为应用窗口Banner
    private final int BANNER_TYPE_LARGE_IMAGE = 1; // 单个banner为大图Banner
    /**
     * Added to the base class's view type count by getItemViewTypeCount, which reserves 36 slots
     * for the 34 banner view types 6 to 39.
     */
    private final int BANNER_TYPE_COUNT = 36; // Banner类型数量
    /**
     * Compared with HOME_RECOMMEND in getItemHolder. The -1 default matches none of the HOME_*
     * values, so unless a subclass sets it, app rows use the plain AppInfoHolder constructor.
     */
    protected int mAdapterPosition = -1;
    /**
     * Singleton fetched once in the constructor; handleOnBannerItemClick uses it to open a tapped
     * banner's launch target with the row index and banner id.
     */
    private LaunchManager mLaunchManager;

    /**
     * goldDrawable is loaded on first use in setupItemHolder and then shared by every app row.
     * mCurDrawable is also shared: it holds the last body background seen by a builder, and a
     * row's background is only replaced when its current one differs from that record.
     */
    protected Drawable goldDrawable;
    protected Drawable mCurDrawable;

    protected String mShowOptionMenuPkg;
    /**
     * Optional. When set, builders for horizontally scrolling banners register their root view
     * with addPagerTouchInterceptor, and the video holder receives it through setPageGroup; when
     * null, both steps are skipped.
     */
    private PageGroup mPageGroup;
    /**
     * Set by stopObserveAppState. The next startObserveAppState sees it, redraws the list to catch
     * up on events that arrived while unregistered, and clears it.
     */
    private boolean mObserveStopped = false;
    private boolean isShowOfficialVisibility = true;
    private boolean isShowGiftVisibility = true;
    /**
     * Set to true by onBannerClose whenever a close broadcast is handled. It is exposed through
     * getBannerDataChange and only reset when an owner calls setBannerDataChange.
     */
    public boolean mBannerDateChange = false;
    /**
     * Download-recommendation info keyed by app aid. OnDownRecommendRefresh fills it and
     * modifyDataAfterCacheRefresh reads it, so a recommendation panel that was open survives a
     * cache refresh; clearRecommendRefresh empties it.
     */
    private LongSparseArray<DownloadRecommInfo> mDownloadRecommInfos;
    // 缓存已展示样式，避免刷列表时候的重复刷新动画
    private List<Long> displayedHolders = new ArrayList<>(20);
    /**
     * Height of the last built download-recommend row, written by a task posted 200 ms after the
     * row is built. Zero means no measurement yet, and expandRecommend then scrolls by a fixed 50
     * dp instead.
     */
    private volatile int recommendWidgetHeight = 0;

    /**
     * Index into moreProtocolName of the request class used by the latest getMoreData call;
     * getCurrentMoreProtocol returns it.
     */
    private int typeMoreProtocol = DEFAULT_MORE_PROTOCOL_TYPE;

    /**
     * Entries rejected by isItemDuplicate during the current batch. appendData creates the list or
     * empties it before each batch, so it only ever holds the latest batch's rejects.
     */
    private List<NewListAppInfo> mDelMore;

    /**
     * Distinct request class names in the order getMoreData first met them; the position of a name
     * in this list is the value stored in typeMoreProtocol.
     */
    private List<String> moreProtocolName = new ArrayList<String>();
    private boolean isRequstFirstP = false;
    /**
     * Latest firstVisibleItem and visibleItemCount passed to onScroll; both stay -1 until the list
     * first scrolls.
     */
    int mFirstVisibleItem = -1;
    int mVisibleItemCount = -1;

    /**
     * Both visibility flags default to true and are only stored and returned by the getters and
     * setters here.
     */
    public boolean getOfficialVisibility() {
        return this.isShowOfficialVisibility;
    }

    public boolean getGiftVisibility() {
        return this.isShowGiftVisibility;
    }

    public boolean getBannerDataChange() {
        return mBannerDateChange;
    }

    /**
     * Written from the measurement task posted by getItemDownloadRecommendHolder and read by
     * expandRecommend. The field is volatile, so a value written on one thread is seen by reads on
     * any other.
     */
    public int getRecommendWidgetHeight() {
        return recommendWidgetHeight;
    }

    public void setRecommendWidgetHeight(int recommendWidgetHeight) {
        this.recommendWidgetHeight = recommendWidgetHeight;
    }

    public void setOfficialVisibility(boolean isShowOfficialVisibility) {
        this.isShowOfficialVisibility = isShowOfficialVisibility;
    }

    public void setGiftVisibility(boolean isShowGiftVisibility) {
        this.isShowGiftVisibility = isShowGiftVisibility;
    }

    public void setBannerDataChange(boolean mBannerDateChange) {
        this.mBannerDateChange = mBannerDateChange;
    }

    /**
     * Click-node callback handed to multi-app banner holders. It forwards to the adapter's hooks
     * with 0 in the position argument, so an override cannot tell rows apart through this path.
     */
    private class OpNodeCallBackImpl implements BannerMultipleFlowHolder.OpNodeCallBack {

        @Override
        public long getBannerOperatorClickNode(int id) {
            return NewAppInfoListAdapter.this.getBannerClickNode(0, id);
        }

        @Override
        public long getBannerFourIconClickNode() {
            return NewAppInfoListAdapter.this.getBannerFourIconClickNode(0);
        }

        @Override
        public long getBannerSelfClickNode() {
            return NewAppInfoListAdapter.this.getBannerSelfClickNode();
        }
    }

    /**
     * Sets up the base adapter, the launch manager and an empty recommendation cache. When a
     * banner list is given, it registers for banner-close broadcasts at once, before any
     * startObserveAppState call; with a null banner list that registration waits until
     * startObserveAppState.
     */
    public NewAppInfoListAdapter(MarketBaseActivity activity, List<? extends NewListAppInfo> list,
            List<BannerInfo> bannerList, ListView listView, boolean cacheEnabled, int enableFlags, boolean autoPreload,
            int preloadCount) {
        super(activity, list, bannerList, listView, cacheEnabled, enableFlags, autoPreload, preloadCount);
        mLaunchManager = LaunchManager.getInstance();
        mDownloadRecommInfos = new LongSparseArray<DownloadRecommInfo>();
        if (bannerList != null) {
            registerBannerClose(this);
        }
    }

    /**
     * Same as the other constructor, plus it stores the page group and resumes paging from the
     * given request. The request's next start index becomes mStartIndex and, when positive, the
     * loaded count. For example, a request whose next start index is 20 makes the adapter count 20
     * entries as loaded, and getLoadMoreDataCount then returns 20.
     */
    public NewAppInfoListAdapter(MarketBaseActivity activity, List<? extends NewListAppInfo> list,
            List<BannerInfo> bannerList, ListView listView, PageGroup pageGroup, JSONProtocol request,
            boolean cacheEnabled, int enableFlags, boolean autoPreload, int preloadCount) {
        this(activity, list, bannerList, listView, cacheEnabled, enableFlags, autoPreload, preloadCount);
        mPageGroup = pageGroup;
        if (request != null) {
            this.mStartIndex = request.getNextStartIndex();
        }
        if (mStartIndex != null && mStartIndex.get() > 0) {
            setLoadedCount(mStartIndex.get());
        }
    }

    public int getFilterOldCnt() {
        return mFilterOldCnt;
    }

    public void setFilterCnt(int count) {
        mFilterCnt = count;
    }

    public void setFilterOldCnt(int filterCnt) {
        mFilterOldCnt = filterCnt;
    }

    /**
     * Registers this adapter with every manager whose events can change a row. When it follows
     * stopObserveAppState, it first redraws the list, because events delivered while unregistered
     * never reached the rows. stopObserveAppState removes the same set of registrations.
     */
    public void startObserveAppState() {
        if (mObserveStopped) {
            // 重新监听下载消息,同时刷新当前图片状态
            getActivity().refreshAdapterViewSafe(this);
            mObserveStopped = false;
        }
        // Download and install events refresh rows by aid, package events refresh rows by package
        // name, and the update-check callback redraws the whole list.
        getDownloadManager().registerDownloadObserver(this);
        getDownloadManager().registerInstallObserver(this);
        getAppManager().registerPackageObserver(this);
        getAppManager().registerAppUpdateObserver(this); // 检查更新结束回调
        // 注册监听,监听订阅完成后的回调
        ResponseManager.getInstance().regsiterSubscribeActionOkObserver(this);
        // Banner-close, forum-comment, follow and forum-follow observers update banner models in
        // place and then redraw; the banner-close registration repeats the one the constructor
        // makes when a banner list was given.
        registerBannerClose(this);
        HighOpinionManager.getInstance(getActivity()).registerPreviewInnerHighOpinionCommentObserver(this);
        AppManager.getInstance(getActivity()).registerSendPostCommentObserver(this);
        AppManager.getInstance(getActivity()).registerFollowForumObserver(0, this);
        AppManager.getInstance(getActivity()).registerFollowObserver(this);

    }

    /**
     * Removes every registration made by startObserveAppState, including the banner-close
     * observer, and sets mObserveStopped so the next start redraws the list.
     */
    public void stopObserveAppState() {
        getDownloadManager().unregisterDownloadObserver(this);
        getDownloadManager().unregisterInstallObserver(this);
        getAppManager().unregisterPackageObserver(this);
        getAppManager().unregisterAppUpdateObserver(this);
        mObserveStopped = true;
        ResponseManager.getInstance().unregsiterSubscribeActionOkObserver(this);
        unRegisterBannerClose(this);
        HighOpinionManager.getInstance(getActivity()).unregisterPreviewInnerHighOpinionCommentObserver(this);
        AppManager.getInstance(getActivity()).unregisterSendPostCommentObserver(this);
        AppManager.getInstance(getActivity()).unregisterFollowForumObserver(this);
        AppManager.getInstance(getActivity()).unregisterFollowObserver(this);
    }

    // 过滤append 中完全不合格数据
    @Override
    protected int appendData(List<? extends NewListAppInfo> appendDatas) {
        // isItemDuplicate adds each rejected entry to mDelMore, so the list is created or emptied
        // here before super.appendData runs the per-item checks for this batch.
        if (mDelMore == null) {
            mDelMore = new ArrayList<NewListAppInfo>();
        } else {
            mDelMore.clear();
        }
        int j = super.appendData(appendDatas);
        return j;
    }

    /**
     * Runs before the base class's uniqueness check for every added item.
     */
    @Override
    protected boolean addUniqueItem(NewListAppInfo item) {

        // With no entries yet there is nothing earlier to compare with, so the item is checked
        // against a blank NewListAppInfo. Checks that do not need an earlier entry, such as
        // rejecting an entry whose app list is null or empty, still apply to the very first item
        // and still update the counters.
        if (mItems.size() == 0) {
            NewListAppInfo listContent = new NewListAppInfo();
            boolean betrue = isItemDuplicate(item, listContent);
            if (betrue == true) {
                return false;
            }
        }

        return super.addUniqueItem(item);
    }

    @Override
    protected void handleLoadMore(List<? extends NewListAppInfo> appendDatas) {
        // After the base class handles the page, mLoadedCount is reduced by the running total of
        // mixed entries that isItemDuplicate dropped. For example, with 30 loaded and mFilterCnt
        // at 2, mLoadedCount becomes 28.
        super.handleLoadMore(appendDatas);
        mLoadedCount = mLoadedCount - mFilterCnt;
    }

    /**
     * 包含在安装过的列表
     */
    @Override
    protected boolean filterItem(NewListAppInfo item) {
        // Only app-style entries whose first app is non-null are candidates, and
        // AppInfoListAdapter.filterInstalled decides for that first app alone. Mixed entries and
        // banners are never filtered by this check.
        return NewListAppInfo.isAppInfoStyle(item)
                && item.getInfo().get(0) != null
                && AppInfoListAdapter.filterInstalled(getContext(), item.getInfo().get(0));
    }

    /**
     * @param item 需要添加的item数据
     * @param listContent 已经添加过后的数据
     * @return true:item需要被过滤,不要被添加进去 false:item不需要被过滤,可以被添加
     */
    @Override
    public boolean isItemDuplicate(final NewListAppInfo item, final NewListAppInfo listContent) {

        // With either argument null there is nothing to compare, so the item is kept and no
        // counter or list changes.
        if (item == null || listContent == null) {
            return false;
        }
        // 精品推荐的item 和混合item 和banner 都要进行过滤

        // 首先判断是否为精品item, 如果为精品直接处理并返回
        if (NewListAppInfo.isAppInfoStyle(item)) {
            // For an app-style item only the package name of its first app is compared. Against an
            // app-style entry that is a single comparison of first packages.
            boolean isDuplicate = false;
            if (NewListAppInfo.isAppInfoStyle(listContent)) {
                // 该listItem为 精品数据item
                String pkgNamehome1 = item.getInfo().get(0).getPackageName();
                // Both entries are app-style, so each has a first app; the comparison is an exact
                // package name match.
                String pkgNamehome2 = listContent.getInfo().get(0).getPackageName();
                isDuplicate = pkgNamehome1.equals(pkgNamehome2);
            } else {
                // 该listItem为 混合数据item
                List<AppInfo> listOne = listContent.getInfo();
                // Against a mixed entry, the item's package is compared with at most three
                // non-null apps, because the counter only advances past non-null entries. For
                // listContent [A, null, B, C, D], package C is found on the third comparison,
                // while D is never reached because the loop stops after C.
                if (listOne != null) {
                    String pkgNameHome = item.getInfo().get(0).getPackageName();
                    int i = 0;
                    for (AppInfo appInfo : listOne) {
                        if (null == appInfo) {
                            continue;
                        }

                        if (pkgNameHome.equals(appInfo.getPackageName())) {
                            isDuplicate = true;
                            break;
                        }
                        // 多应用item只比较前三个应用
                        if (i == 2) {
                            break;
                        }
                        i++;
                    }
                }
            }

            // A repeated app-style entry is recorded in mDelMore, logged by app name, counted in
            // mFilterOldCnt, and mLoadedCount drops by one.
            if (isDuplicate) {
                mDelMore.add(item);
                LogUtils.e(item.getInfo().get(0).getAppName());
                mFilterOldCnt++;
                mLoadedCount--;
            }
            return isDuplicate;
        }

        // 没有app信息,该类型不用过滤
        List<AppInfo> listTemp = item.getInfo();
        // A non-app entry with a null or empty app list is rejected here before listContent is
        // even consulted; it counts toward mFilterCnt and mLoadedCount drops by one.
        if (listTemp == null || listTemp.size() <= 0) {
            // 没有应用只有banner 直接过滤
            mFilterCnt++;
            mDelMore.add(item);
            mLoadedCount--;
            LogUtils.e("filter1:" + item.getTitle());
            return true;
        }

        // 用于存放已经过滤后的item集合
        List<AppInfo> listRes = new ArrayList<AppInfo>(2);

        // 下面一段代码用于将混合item过滤,保证itme中的item至少保留2个, 有3个的时候需要进行过滤
        if (NewListAppInfo.isAppInfoStyle(listContent)) {
            int itemNum = 0;
            // 该listItem为 精品数据item
            String pkgName = listContent.getInfo().get(0).getPackageName();
            for (AppInfo appInfoConten : listTemp) {
                if (null == appInfoConten) {
                    // 空元素放入移除队列
                    listRes.add(appInfoConten);
                    continue;
                }
                boolean isDuplicate = pkgName.equals(appInfoConten.getPackageName());
                if (isDuplicate) {
                    // 如果真个item相同, 则将该item 放入移除队列
                    listRes.add(appInfoConten);
                    itemNum--;
                }
                if (itemNum == 2) {
                    break;
                }
                itemNum++;
            }
        } else {
            // 混合数据 逻辑
            List<AppInfo> listOne = listContent.getInfo();
            // Against a mixed entry, each of its first three apps, nulls included in that count,
            // is compared with every app in item, and matching apps of item are queued in listRes.
            // The inner loop can end early only on the third non-null outer pass, once pkgTwoCnt
            // also reaches 2. After both branches, listTemp.removeAll(listRes) drops the queued
            // apps, and queued nulls are matched too because ArrayList.contains accepts null.
            if (null != listOne) {
                int itemCnt = 0; // 第一层item 的应用个数
                int itemNum = 0;
                for (AppInfo appInfoOne : listOne) {
                    itemCnt++;
                    if (itemCnt > 3) {
                        break;
                    }

                    if (null == appInfoOne) {
                        continue;
                    }
                    // listItemOne 是 数据源的list
                    String pkgOneSoft = appInfoOne.getPackageName();
                    int pkgTwoCnt = 0; // 第二层item 的应用个数
                    for (AppInfo appInfoTwo : listTemp) {
                        if (null == appInfoTwo) {
                            // 将空元素放入存放的集合
                            listRes.add(appInfoOne);
                            continue;
                        }
                        String pkgNameSoft = appInfoTwo.getPackageName();
                        boolean isDuplicate = pkgOneSoft.equals(pkgNameSoft);
                        if (isDuplicate) {
                            // 如果真个item相同, 则将该item 放入移除队列
                            listRes.add(appInfoTwo);
                            pkgTwoCnt--;
                        }

                        if (itemNum == 2 && pkgTwoCnt == 2) {
                            // 当两个元素都循环结束后, 才可以跳出循环
                            break;
                        }
                        pkgTwoCnt++;
                    }
                    itemNum++;
                }
            }
        }

        // 移除已经被过滤的元素
        listTemp.removeAll(listRes);

        // An entry left with fewer than two apps is dropped. For example, three apps with one
        // duplicate leaves two, so the entry is kept.
        if (listTemp.size() < 2) {
            // item 被过滤后至少要留2个
            mFilterCnt++;
            // The rejected entry is recorded the same way as an app-style repeat, but it counts
            // toward mFilterCnt, the counter that handleLoadMore later subtracts from
            // mLoadedCount.
            mDelMore.add(item);
            mLoadedCount--;
            LogUtils.e("filter2:" + item.getTitle());
            return true;
        }
        return false;
    }

    /**
     * Builds the view for one row. The view type from getContentItemViewType selects a builder,
     * and any type without a case, such as VIEW_TYPE_ITME_NEW or a base type, falls to
     * getItemHolder. A position outside 0 to getItemCount() minus one returns null. Every builder
     * also checks the class of the row's data and returns null on a mismatch.
     */
    @Override
    protected ImageItem getHolder(int position, ImageItem convertIcon) {
        if (position >= 0 && position < getItemCount()) {
            int viewType = getContentItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_ITEM_RECOMMOND: // 下载推荐样式
                    return getItemDownloadRecommendHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_SINGLE: // 单个应用banner
                    return getBannerSingleHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_WITH_REVIEW: // 单个应用banner自带评论
                    return getBannerSingleWithReview(position, convertIcon);
                case VIEW_TYPE_BANNER_DOUBLE: // 两个应用banner
                    return getBannerDoubleHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_MULTIPLE_LABEL:// banner 三个图标
                    return getBannerMultipleLabelHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_DOUBLE_LABEL: // banner两个图标
                    return getBannerDoubleLadelHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_FOUR:
                    return getBannerMulitpleFlowHolder(position, convertIcon);
                case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
                case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                    return getBannerMultipleAppHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_SINGLE_IMAGE:
                    return getBannerSingleImageHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_SINGLE_TEXT:
                    return getBannerSingleTextHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                    return getBannerRankSubscribeHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1:
                case VIEW_TYPE_BANNER_SINGLE_APP_STYLE2:
                case VIEW_TYPE_BANNER_SINGLE_APP_STYLE3:
                    return getBannerSingleWithAppStyle(position, convertIcon);
                case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                    return getBannerSubscribeSingleHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                    return getBannerSubscribeAppHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_H5_GAME:
                    return getBannerH5GameHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE:
                case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B:
                    // A callback object is created only when there is no recycled view; with a
                    // recycled convertIcon, null is passed to
                    // FeaturedAdapter.getSubscribeMultipleBanner.
                    BannerMultipleFlowHolder.OpNodeCallBack opNodeCallBack = null;
                    if (convertIcon == null) {
                        opNodeCallBack = new OpNodeCallBackImpl();
                    }
                    return FeaturedAdapter.getSubscribeMultipleBanner(mActivity, mAbsListView, mPageGroup,
                            getItem(position), convertIcon, position, opNodeCallBack);
                case VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE:
                    return getBannerSubscribePicOneHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_SCENE_LIST:
                    return getBannerSceneListHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_SINGLE_VIDEO:
                    return getBannerSingleVideoHolder(position, convertIcon);
                case VIEW_TYPE_SINGLE_COMMENDER_BANNER:
                    return getBannerWithRecommendHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_LARGE_IMAGE:
                    return getBannerLargeImageHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_FORUM_ATTENTION:
                    return getBannerForumAttentionHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY:
                    return getBannerTopicTitleOverlayHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION:
                    return getBannerMultiGameAttentionHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_ACTION_CARD:
                    return getBannerActionCardHolder(position, convertIcon);
                case VIEW_TYPE_BANNER_MUTIL_LINE_APP:
                case VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK:
                    return getBannerMutilLineAppHolder(position, convertIcon, false);
                case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE:
                case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK:
                    return getBannerMutilLineAppHolder(position, convertIcon, true);
                case VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC:
                    return getBannerScanInnerSinglePic(position, convertIcon);
                case VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC:
                    return getBannerScanInnerThreePic(position, convertIcon);
            }
            return getItemHolder(position, convertIcon);
        }
        return null;
    }

    /**
     * Pattern shared by most banner builders below: the row's data must be the expected banner
     * class or null is returned; a recycled holder of the matching class is rebound through
     * setData, otherwise a new one is made with this adapter as its listener. Position and
     * setupHolder are then applied on both paths.
     */
    public ImageItem getBannerActionCardHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerActionCardInfo)) {
            return null;
        }
        BannerActionCardInfo bannerInfo = (BannerActionCardInfo) itemData;
        BannerActionCardHolder holder = null;
        if (convertIcon instanceof BannerActionCardHolder) {
            holder = (BannerActionCardHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerActionCardHolder(getActivity(), bannerInfo, this, false);
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * Serves all four multi-line view types. getHolder passes noTouchIntercept as true for the two
     * single-item layouts, so only the multi-item layouts register their root with the page
     * group's touch interceptor, and only when mPageGroup is set. The top line follows getNeedTop
     * for the row's current position.
     */
    public ImageItem getBannerMutilLineAppHolder(int position, ImageItem convertIcon, boolean noTouchIntercept) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerMutilLineInfo)) {
            return null;
        }
        BannerMutilLineInfo bannerInfo = (BannerMutilLineInfo) itemData;
        MutilLinesBaseHolder holder = null;
        if (convertIcon instanceof MutilLinesBaseHolder) {
            holder = (MutilLinesBaseHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new MutilLinesBaseHolder(getActivity(), bannerInfo, this);
        }
        if (mPageGroup != null && !noTouchIntercept) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setTopLIneVisible(getNeedTop(position));
        holder.setupHolder();
        return holder;
    }

    /**
     * The banner's isShowDownloadBtn() value reaches the holder only through its constructor; the
     * recycled path calls setData alone. The top line is taken from getNeedTop on every bind.
     */
    public ImageItem getBannerScanInnerSinglePic(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof ForumScanInnerSinglePicBannerInfo)) {
            return null;
        }
        ForumScanInnerSinglePicBannerInfo bannerInfo = (ForumScanInnerSinglePicBannerInfo) itemData;
        BannerScanInnerSinglePicHolder holder = null;
        if (convertIcon instanceof BannerScanInnerSinglePicHolder) {
            holder = (BannerScanInnerSinglePicHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerScanInnerSinglePicHolder(getActivity(), bannerInfo, this, false,
                    bannerInfo.isShowDownloadBtn());
        }
        holder.setPosition(position);
        holder.setTopLineVisible(getNeedTop(position));
        holder.setupHolder();
        return holder;
    }

    /**
     * Same flow as getBannerScanInnerSinglePic, for the three-picture layout; the download button
     * flag is likewise passed only at construction.
     */
    public ImageItem getBannerScanInnerThreePic(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof ForumScanInnerThreePicBannerInfo)) {
            return null;
        }
        ForumScanInnerThreePicBannerInfo bannerInfo = (ForumScanInnerThreePicBannerInfo) itemData;
        BannerScanInnerThreePicHolder holder = null;
        if (convertIcon instanceof BannerScanInnerThreePicHolder) {
            holder = (BannerScanInnerThreePicHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerScanInnerThreePicHolder(getActivity(), bannerInfo, this, false,
                    bannerInfo.isShowDownloadBtn());
        }
        holder.setPosition(position);
        holder.setTopLineVisible(getNeedTop(position));
        holder.setupHolder();
        return holder;
    }

    /**
     * getNeedTop is evaluated once and used both as a constructor argument and in
     * setTopLineVisible, so a recycled holder also gets the separator state of its new position.
     * The root is registered with the page group's touch interceptor whenever a page group exists.
     */
    public ImageItem getBannerMultiGameAttentionHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerMultipleGameInfo)) {
            return null;
        }
        boolean isNeedTop = getNeedTop(position);
        BannerMultipleGameInfo bannerInfo = (BannerMultipleGameInfo) itemData;
        BannerMultipleGameHolder holder = null;
        if (convertIcon instanceof BannerMultipleGameHolder) {
            holder = (BannerMultipleGameHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerMultipleGameHolder(getActivity(),bannerInfo, this, isNeedTop);
        }
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setTopLineVisible(isNeedTop);
        holder.setupHolder();
        return holder;
    }

    /**
     * Separator visibility is recomputed from getNeedTop for the row's position on each bind, for
     * new and recycled holders alike.
     */
    public ImageItem getBannerTopicTitleOverlayHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerTopicInfo)) {
            return null;
        }
        BannerTopicInfo bannerInfo = (BannerTopicInfo) itemData;
        BannerTopicInfoHolder holder = null;
        if (convertIcon instanceof BannerTopicInfoHolder) {
            holder = (BannerTopicInfoHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerTopicInfoHolder(getActivity(), bannerInfo, this, false);
        }
        holder.setPosition(position);
        holder.setTopLineVisible(getNeedTop(position));
        holder.setupHolder();
        return holder;
    }

    /**
     * Same flow as getBannerMultiGameAttentionHolder, for the forum list layout: one getNeedTop
     * result feeds both the constructor and setTopLineVisible.
     */
    public ImageItem getBannerForumAttentionHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerMultipleForumInfo)) {
            return null;
        }
        boolean isNeedTop = getNeedTop(position);
        BannerMultipleForumInfo bannerInfo = (BannerMultipleForumInfo) itemData;
        BannerForumsAttentionHolder holder = null;
        if (convertIcon instanceof BannerForumsAttentionHolder) {
            holder = (BannerForumsAttentionHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerForumsAttentionHolder(getActivity(),bannerInfo, this, isNeedTop);
        }
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setTopLineVisible(isNeedTop);
        holder.setupHolder();
        return holder;
    }

    /**
     * Large-image banners are shown with BannerSimpleSubscribeAppHolder; a recycled one is rebound
     * through setBannerData rather than setData.
     */
    public ImageItem getBannerLargeImageHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerLargeImage)) {
            return null;
        }
        BannerLargeImage bannerInfo = (BannerLargeImage) itemData;
        BannerSimpleSubscribeAppHolder holder = null;
        if (convertIcon instanceof BannerSimpleSubscribeAppHolder) {
            holder = (BannerSimpleSubscribeAppHolder) convertIcon;
            holder.setBannerData(bannerInfo);
        } else {
            holder = new BannerSimpleSubscribeAppHolder(getActivity(), this,
                    bannerInfo, false);
        }

        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * Serves both left-aligned multi-app view types. A null or empty app list yields null. Only a
     * recycled BannerMultipleRecommendAppHolder is reused, so a plain BannerMultipleFlowHolder
     * left over from the four-icon type is replaced; after rebinding, recaculate runs on the
     * recycled holder.
     */
    public ImageItem getBannerMultipleAppHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner bannerInfo = (FourColumnsBanner) itemData;
        if (bannerInfo.getAppInfoList() == null || bannerInfo.getAppInfoList().size() == 0) {
            return null;
        }
        BannerMultipleFlowHolder holder = null;
        if (convertIcon instanceof BannerMultipleRecommendAppHolder) {
            holder = (BannerMultipleFlowHolder) convertIcon;
            holder.setData(bannerInfo);
            holder.recaculate();
        } else {
            holder = new BannerMultipleRecommendAppHolder(getActivity(), bannerInfo, this, false, new OpNodeCallBackImpl());
        }
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * 
     * @descrption 生成banner下带评论样式
     * @param position
     * @param convertIcon
     * @return
     */
    protected ImageItem getBannerWithRecommendHolder(int position, ImageItem convertIcon) {
        // Unlike most builders, no position is set and no setupHolder call follows; the holder's
        // content comes from its constructor or from setData alone.
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerCommentInfo)) {
            return null;
        }

        BannerCommentInfo bannerInfo = (BannerCommentInfo) itemData;
        BannerSingleCommentHolder holder = null;
        if (convertIcon instanceof BannerSingleCommentHolder) {
            holder = (BannerSingleCommentHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerSingleCommentHolder(mActivity, getListView(), bannerInfo, false, false, this);
        }
        return holder;
    }

    /**
     * 
     * @descrption 生成视频banner样式
     * @param position
     * @param convertIcon
     * @return
     */
    protected ImageItem getBannerSingleVideoHolder(int position, ImageItem convertIcon) {
        // The page group, when present, is handed to the holder on every bind, and the top line is
        // applied after setupHolder.
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerVideoInfo)) {
            return null;
        }

        boolean isNeedTop = getNeedTop(position);
        BannerVideoInfo bannerInfo = (BannerVideoInfo) itemData;
        BannerVideoPlayHolder holder = null;
        if (convertIcon instanceof BannerVideoPlayHolder) {
            holder = (BannerVideoPlayHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerVideoPlayHolder(getActivity(), getListView(), this, bannerInfo, false, isNeedTop);
        }
        if (mPageGroup != null) {
            holder.setPageGroup(mPageGroup);
        }
        holder.setPosition(position);
        holder.setupHolder();
        holder.setTopLineVisible(isNeedTop);
        return holder;
    }

    /**
     * 
     * @descrption 获取是否需要top
     * @param position
     * @return
     */
    private boolean getNeedTop(int position) {
        // Decides whether a row draws its top separator. For later rows, the answer is false after
        // a row of unknown type (-1) or any of the listed banner types. Otherwise, when the
        // previous row's data is a NewListAppInfo, the answer is true only if that entry is
        // app-style; any other previous data keeps true.
        boolean isNeedTop = true;
        if (position != 0) {
            // Examples: the row after a VIEW_TYPE_BANNER_SINGLE_VIDEO row gets no separator; the
            // row after a mixed NewListAppInfo gets none either; the row after an app-style entry
            // gets one.
            int itemPostion = position - 1;
            int type = getContentItemViewType(itemPostion);
            if (type == -1 || type == VIEW_TYPE_BANNER_SCENE_LIST
                    || type == VIEW_TYPE_BANNER_SINGLE_VIDEO || type == VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION
                    || type == VIEW_TYPE_BANNER_FORUM_ATTENTION || type == VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC
                    || type == VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC || type == VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK
                    || type == VIEW_TYPE_BANNER_MUTIL_LINE_APP || type == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE
                    || type == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK
                    || type == VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY) {
                isNeedTop = false;
            }
            if (isNeedTop) {
                Object itemDate = getItem(itemPostion);
                if (itemDate instanceof NewListAppInfo) {
                    isNeedTop = NewListAppInfo.isAppInfoStyle((NewListAppInfo) itemDate);
                }
            }
        } else if (mHeaderHolder != null) {
            // Row 0 has no row above it, so the list header decides. For the three known header
            // holder classes the separator is hidden when TopBannerUtils reports a high top line;
            // any other header class, or no header at all, leaves it shown.
            boolean isHighTopLine;
            if (mHeaderHolder instanceof CommonHeaderHolder) {
                isHighTopLine = TopBannerUtils.isHighTopLineHolder(((CommonHeaderHolder) mHeaderHolder)
                        .getTopSingleHolder());
            } else if (mHeaderHolder instanceof FeatureHeaderHolder) {
                isHighTopLine = TopBannerUtils.isHighTopLineHolder(((FeatureHeaderHolder) mHeaderHolder)
                        .getSingleBanner());
            } else if (mHeaderHolder instanceof SectionBannerHolder) {
                isHighTopLine = TopBannerUtils.isHighTopLineHolder(((SectionBannerHolder) mHeaderHolder)
                        .getTopSingleHolder());
            } else {
                return isNeedTop;
            }
            isNeedTop = !isHighTopLine;
        }
        return isNeedTop;
    }

    /**
     * 
     * @descrption 生成发现列表banner下样式
     * @param position
     * @param convertIcon
     * @return
     */
    protected ImageItem getBannerSceneListHolder(final int position, ImageItem convertIcon) {
        // The anonymous subclass captures position when the holder is created, so a recycled
        // holder keeps reporting click nodes for the row it was first built for; the same holds
        // for the other builders that override click-node methods. No setupHolder call is made
        // here.
        Object itemData = getItem(position);
        if (!(itemData instanceof NewListAppInfo)) {
            return null;
        }
        boolean isNeedTop = getNeedTop(position);

        NewListAppInfo bannerInfo = (NewListAppInfo) itemData;
        NewListAppHolder holder = null;
        if (convertIcon instanceof NewListAppHolder) {
            holder = (NewListAppHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new NewListAppHolder(getActivity(), getListView(), this, bannerInfo, false, isNeedTop) {
                @Override
                public long getBannerOperatorClickNode(int id) {
                    return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                }
            };
        }
        holder.setTopLineVisible(isNeedTop);
        holder.setPosition(position);
        return holder;
    }

    /**
     * 
     * @descrption 生成banner 订阅一个的样式
     * @param position
     * @param convertIcon
     * @return
     */
    protected ImageItem getBannerSubscribePicOneHolder(int position, ImageItem convertIcon) {
        // Standard flow for the single subscribe banner (banner type 30): rebind or create, then
        // position and setupHolder.
        Object itemData = getItem(position);
        if (!(itemData instanceof SubscribeActionAppInfo)) {
            return null;
        }

        SubscribeActionAppInfo bannerInfo = (SubscribeActionAppInfo) itemData;
        SubscribeActionAppHolder holder = null;
        if (convertIcon instanceof SubscribeActionAppHolder) {
            holder = (SubscribeActionAppHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new SubscribeActionAppHolder(getActivity(), this, bannerInfo);
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * Single image banners (banner type 20) get a position but no setupHolder call.
     */
    protected ImageItem getBannerSingleImageHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerImageInfo)) {
            return null;
        }

        BannerImageInfo bannerInfo = (BannerImageInfo) itemData;
        BannerImageHolder holder = null;
        if (convertIcon instanceof BannerImageHolder) {
            holder = (BannerImageHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerImageHolder(getActivity(), bannerInfo, this, false);
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * Single text banners (banner type 19) run setupItemHolder before setPosition.
     */
    protected ImageItem getBannerSingleTextHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerTextInfo)) {
            return null;
        }

        BannerTextInfo bannerInfo = (BannerTextInfo) itemData;
        BannerTextHolder holder = null;
        if (convertIcon instanceof BannerTextHolder) {
            holder = (BannerTextHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerTextHolder(getActivity(), bannerInfo, this, false);
        }
        holder.setupItemHolder();
        holder.setPosition(position);
        return holder;
    }

    /**
     * Builds the two-icon label layout for banner type 11; the label click node comes from
     * getLableClickNode. No position is set on this holder.
     */
    protected ImageItem getBannerDoubleLadelHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerMultipleLabelInfo)) {
            return null;
        }

        BannerMultipleLabelInfo bannerInfo = (BannerMultipleLabelInfo) itemData;
        BannerDoubleLadelHolder holder = null;
        if (convertIcon instanceof BannerDoubleLadelHolder) {
            holder = (BannerDoubleLadelHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerDoubleLadelHolder(getActivity(), bannerInfo, this) {
                @Override
                public int getDoubleLableNode() {
                    return NewAppInfoListAdapter.this.getLableClickNode();
                }
            };
        }
        holder.setupHolder();
        return holder;
    }

    /**
     * Builds the three-icon label layout for banner type 10; like the two-icon layout, its click
     * node comes from getLableClickNode.
     */
    protected ImageItem getBannerMultipleLabelHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof BannerMultipleLabelInfo)) {
            return null;
        }
        BannerMultipleLabelInfo bannerInfo = (BannerMultipleLabelInfo) itemData;
        BannerMultipleLabelHolder holder = null;
        if (convertIcon instanceof BannerMultipleLabelHolder) {
            holder = (BannerMultipleLabelHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerMultipleLabelHolder(getActivity(), getListView(), bannerInfo, this, false) {
                @Override
                public int getMultipleLableNode() {
                    return NewAppInfoListAdapter.this.getLableClickNode();
                }
            };
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * Serves VIEW_TYPE_BANNER_FOUR. Any recycled BannerMultipleFlowHolder is reused, which
     * includes a BannerMultipleRecommendAppHolder, since that class is assignable to this
     * variable. An empty or null app list yields null.
     */
    protected ImageItem getBannerMulitpleFlowHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner bannerInfo = (FourColumnsBanner) itemData;
        if (bannerInfo.getAppInfoList() == null || bannerInfo.getAppInfoList().size() == 0) {
            return null;
        }
        BannerMultipleFlowHolder holder = null;
        if (convertIcon instanceof BannerMultipleFlowHolder) {
            holder = (BannerMultipleFlowHolder) convertIcon;
            holder.setData(bannerInfo);
            holder.recaculate();
        } else {
            holder = new BannerMultipleFlowHolder(getActivity(), bannerInfo, this, false, new OpNodeCallBackImpl());
        }
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * Default click-node hooks returning 0, for subclasses to override. The builders pass the row
     * position as the first argument and the clicked element id as the second; OpNodeCallBackImpl
     * passes 0 as the position.
     */
    public int getBannerClickNode(int id, int index) {
        return 0;
    }

    public int getBannerSelfClickNode() {
        return 0;
    }

    public int getBannerFourIconClickNode(int id) {
        return 0;
    }

    /**
     * Both side icons are shown only when the banner's inner list has at least two entries; a null
     * or shorter list hides both. A newly built holder sends close taps to onCloseListener.
     */
    protected ImageItem getBannerDoubleHolder(final int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof DoubleColumnsBanner)) {
            return null;
        }

        DoubleColumnsBanner bannerInfo = (DoubleColumnsBanner) itemData;
        List<DoubleColumnsBanner> list = bannerInfo.getList();
        BannerDoubleHolder holder = null;
        if (convertIcon instanceof BannerDoubleHolder) {
            holder = (BannerDoubleHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerDoubleHolder(getActivity(), getListView(), bannerInfo, this, false) {
                @Override
                public long getBannerFourIconClickNode() {
                    return NewAppInfoListAdapter.this.getBannerFourIconClickNode(position);
                }
            };
            holder.setOnBannerCloseListener(this);
        }
        if (list != null && list.size() >= 2) {
            if (list.size() >= 2) {
                holder.setLeftIconVisible(true);
                holder.setRightIconVisible(true);
            }
        } else {
            holder.setLeftIconVisible(false);
            holder.setRightIconVisible(false);
        }
        holder.setPosition(position);
        return holder;
    }
    
    /**
     * Mirrors the mapping in getContentItemViewType. Banner type 26 with style 1 gets
     * BannerSingleWithAppStyle1Holder, type 26 with any other style gets the Style2 holder, and
     * type 29 gets the Style3 holder. Because the local variable is declared as the Style1 class,
     * the Style2 and Style3 holders are subclasses of it.
     */
    private ImageItem getBannerSingleWithAppStyle(final int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) itemData;
        BannerSingleWithAppStyle1Holder holder = null;
        if (bannerInfo.getType() == 26) {
            if (bannerInfo.getStyle() == 1) {
                if (convertIcon instanceof BannerSingleWithAppStyle1Holder) {
                    holder = (BannerSingleWithAppStyle1Holder) convertIcon;
                    holder.setData(bannerInfo);
                } else {
                    holder = new BannerSingleWithAppStyle1Holder(mActivity, getListView(), bannerInfo, false, false,
                            this) {
                        @Override
                        public long getBannerOperatorClickNode(int id) {
                            return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                        }
                    };
                }

            } else {
                if (convertIcon instanceof BannerSingleWithAppStyle2Holder) {
                    holder = (BannerSingleWithAppStyle2Holder) convertIcon;
                    holder.setData(bannerInfo);
                } else {
                    holder = new BannerSingleWithAppStyle2Holder(mActivity, getListView(), bannerInfo, false, false,
                            this) {
                        @Override
                        public long getBannerOperatorClickNode(int id) {
                            return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                        }
                    };
                }
            }

        } else if (bannerInfo.getType() == 29) {
            if (convertIcon instanceof BannerSingleWithAppStyle3Holder) {
                holder = (BannerSingleWithAppStyle3Holder) convertIcon;
                holder.setData(bannerInfo);
            } else {
                holder = new BannerSingleWithAppStyle3Holder(mActivity, getListView(), bannerInfo, false, false, this) {
                    @Override
                    public long getBannerOperatorClickNode(int id) {
                        return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                    }
                };
            }

        }
        // Click wiring for the banner is applied on every bind, for new and recycled holders
        // alike.
        holder.addTopSingleHolderClick(bannerInfo);
        holder.setPosition(position);
        return holder;
    }

    /**
     * Chosen for banner types 1 and 2 when getReviewsContent() is not empty. A new holder sends
     * close taps to onCloseListener and reports click nodes for the position it was built with.
     */
    protected ImageItem getBannerSingleWithReview(final int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) itemData;
        BannerSingleWithReviewHolder holder = null;
        if (convertIcon instanceof BannerSingleWithReviewHolder) {
            holder = (BannerSingleWithReviewHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerSingleWithReviewHolder(getActivity(), getListView(), bannerInfo, false, false, this) {
                @Override
                public long getBannerFourIconClickNode() {
                    return NewAppInfoListAdapter.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int id) {
                    return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                }
            };
            holder.setOnBannerCloseListener(this);
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * A recycled BannerSingleWithReviewHolder is excluded even though it is a BannerSingleHolder,
     * so a with-review layout is never rebound as a plain single banner.
     */
    protected ImageItem getBannerSingleHolder(final int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) itemData;
        BannerSingleHolder holder = null;
        if (convertIcon instanceof BannerSingleHolder && !(convertIcon instanceof BannerSingleWithReviewHolder)) {
            holder = (BannerSingleHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerSingleHolder(getActivity(), getListView(), bannerInfo, this) {
                @Override
                public long getBannerFourIconClickNode() {
                    return NewAppInfoListAdapter.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int id) {
                    return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                }

            };
            holder.setOnBannerCloseListener(this);
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * Builds the ranked subscription banner for banner type 21; click nodes are forwarded with the
     * captured position.
     */
    private ImageItem getBannerRankSubscribeHolder(final int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof TopAppBanner)) {
            return null;
        }

        TopAppBanner bannerInfo = (TopAppBanner) itemData;
        BannerTopAppHolder holder = null;
        if (convertIcon instanceof BannerTopAppHolder) {
            holder = (BannerTopAppHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerTopAppHolder(mActivity, getListView(), false, false, this, bannerInfo) {
                @Override
                public long getBannerOperatorClickNode(int id) {
                    return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                }
            };
        }
        holder.setPosition(position);
        holder.setupHolder();

        return holder;
    }

    /**
     * Builds the single subscribe-plan banner for banner type 23; no setupHolder call follows.
     */
    private ImageItem getBannerSubscribeSingleHolder(final int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof PlanAppSingleBanner)) {
            return null;
        }
        PlanAppSingleBanner bannerInfo = (PlanAppSingleBanner) itemData;
        BannerPlanSingleHolder holder = null;
        if (convertIcon instanceof BannerPlanSingleHolder) {
            holder = (BannerPlanSingleHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerPlanSingleHolder(mActivity, getListView(), bannerInfo, false, false, this) {
                @Override
                public long getBannerOperatorClickNode(int id) {
                    return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                }
            };
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * Builds the subscribe-action banner for banner type 22. A recycled holder is rebound with the
     * SubscribeActionAppInfo derived from the banner, while a new one receives the banner itself.
     */
    private ImageItem getBannerSubscribeAppHolder(final int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof PlanAppActionBanner)) {
            return null;
        }
        PlanAppActionBanner bannerInfo = (PlanAppActionBanner) itemData;
        BannerPlanAppHolder holder = null;
        if (convertIcon instanceof BannerPlanAppHolder) {
            holder = (BannerPlanAppHolder) convertIcon;
            holder.setData(PlanAppActionBanner.getSubscribeActionAppInfo(bannerInfo));
        } else {
            holder = new BannerPlanAppHolder(mActivity, getListView(), this, bannerInfo, false, false) {
                @Override
                public long getBannerOperatorClickNode(int id) {
                    return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                }

                // Called by the holder after a subscription succeeds. It looks up the row again by
                // the captured position, copies count and subscribe state into that banner, and
                // writes it back into mBannerList at the index of the first entry with the same
                // id; with no match the list is left as is.
                @Override
                protected void SubscribeSucess(SubscribeActionAppInfo subscribeInfo) {
                    Object itemData = NewAppInfoListAdapter.this.getItem(position);
                    if (!(itemData instanceof PlanAppActionBanner)) {
                        return;
                    }
                    PlanAppActionBanner bannerInfo = (PlanAppActionBanner) itemData;
                    bannerInfo.setNum(subscribeInfo.getNum());
                    bannerInfo.setSsbState(subscribeInfo.getSsbState());
                    bannerInfo.setSsbStateTxt(subscribeInfo.getSsbStateTxt());
                    int index = -1;
                    for (int i = 0; i < NewAppInfoListAdapter.this.mBannerList.size(); i++) {
                        if (NewAppInfoListAdapter.this.mBannerList.get(i).getId() == bannerInfo.getId()) {
                            index = i;
                            break;
                        }
                    }
                    if (-1 != index) {
                        NewAppInfoListAdapter.this.mBannerList.set(index, bannerInfo);
                    }

                }
            };
        }
        holder.setPosition(position);
        holder.setupHolder();
        // refreshState is posted to the activity instead of being called during binding, so it
        // runs after this bind returns.
        final BannerPlanAppHolder holder2 = holder;
        mActivity.post(new Runnable() {

            @Override
            public void run() {
                holder2.refreshState();
            }
        });
        holder.unblockLayoutRequest();
        holder.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_list_item));
        holder.getRootView().invalidate();
        holder.blockLayoutRequest();
        return holder;
    }

    /**
     * Builds the H5 game banner for banner type 25; click nodes are forwarded with the captured
     * position.
     */
    private ImageItem getBannerH5GameHolder(final int position, ImageItem convertIcon) {

        final Object itemData = getItem(position);
        if (!(itemData instanceof BannerH5GameInfo)) {
            return null;
        }
        BannerH5GameInfo bannerInfo = (BannerH5GameInfo) itemData;
        BannerH5GameHolder holder = null;
        if (convertIcon instanceof BannerH5GameHolder) {
            holder = (BannerH5GameHolder) convertIcon;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerH5GameHolder(mActivity, getListView(), this, bannerInfo, false, false) {
                @Override
                public long getBannerOperatorClickNode(int id) {
                    return NewAppInfoListAdapter.this.getBannerClickNode(position, id);
                }
            };
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * Called by a download-recommend widget with fresh data. The info is attached to the row's
     * first app and also cached under aid, so modifyDataAfterCacheRefresh can restore it later.
     * Rows that are not app-style are ignored.
     */
    @Override
    public void OnDownRecommendRefresh(int position, long aid, DownloadRecommInfo info) {
        Object itemData = getItem(position);
        if (!(itemData instanceof NewListAppInfo)) {
            return;
        }
        NewListAppInfo newListAppInfo = (NewListAppInfo) itemData;
        if (!NewListAppInfo.isAppInfoStyle(newListAppInfo)) {
            return;
        }

        AppInfo newInfo = (AppInfo) newListAppInfo.getInfo().get(0);
        newInfo.setDownRecInfo(info);
        mDownloadRecommInfos.put(aid, info);

    }

    /**
     * Forgets all cached recommendations, so the next cache refresh no longer reopens any panel.
     */
    public void clearRecommendRefresh() {
        if (mDownloadRecommInfos != null) {
            if (mDownloadRecommInfos.size() > 0) {
                mDownloadRecommInfos.clear();
            }
        }

    }

    /**
     * For each app-style entry whose first app's aid is cached, sets the display type to
     * VIEW_TYPE_ITEM_RECOMMOND (5) and reattaches the cached info. getItemDataViewType then gives
     * the entry the recommend layout again. Nothing happens when the cache or the item list is
     * null or empty.
     */
    @Override
    protected void modifyDataAfterCacheRefresh(List<? extends NewListAppInfo> items) {
        // 缓存刷新后恢复已展开的下载推荐信息
        if (mDownloadRecommInfos == null || mDownloadRecommInfos.size() == 0 || items == null || items.size() == 0) {
            return;
        }
        for (final NewListAppInfo newListAppInfo : items) {
            if (!NewListAppInfo.isAppInfoStyle(newListAppInfo)) {
                continue;
            }
            final AppInfo newInfo = (AppInfo) newListAppInfo.getInfo().get(0);
            if (mDownloadRecommInfos.get(newInfo.getAid()) != null) {
                newInfo.setDisplayType(VIEW_TYPE_ITEM_RECOMMOND);
                newInfo.setDownRecInfo(mDownloadRecommInfos.get(newInfo.getAid()));
            }
        }
    }

    /**
     * Builds an app row with a download-recommend widget attached. A new holder gets the widget,
     * the operation and refresh listeners and themeAdust once; a recycled AppInfoHolder reuses the
     * widget returned by getDownRecomWidgetHolder and only updates its position and data.
     */
    protected ImageItem getItemDownloadRecommendHolder(int position, ImageItem convertIcon) {
        Object itemData = getItem(position);
        if (!(itemData instanceof NewListAppInfo)) {
            return null;
        }

        NewListAppInfo newListAppInfo = (NewListAppInfo) itemData;
        if (!NewListAppInfo.isAppInfoStyle(newListAppInfo)) {
            return null;
        }

        AppInfo newInfo = (AppInfo) newListAppInfo.getInfo().get(0);
        AppInfoHolder holder = null;
        DownloadRecommendWidgetHolder recommendWidget = null;
        if (convertIcon instanceof AppInfoHolder) {
            holder = (AppInfoHolder) convertIcon;
            holder.setData(newInfo);
            recommendWidget = holder.getDownRecomWidgetHolder();
            recommendWidget.setPosition(position);
            recommendWidget.setDownloadRecommInfo(newInfo);
        } else {
            holder = new AppInfoHolder(getActivity(), this, newInfo, false);
            holder.setOnOperationClickListener(this);
            recommendWidget = new DownloadRecommendWidgetHolder(getActivity(), holder, this, newInfo);
            recommendWidget.setPosition(position);
            recommendWidget.setOnDownRecommendListener(this);
            holder.addDownRecomWidget(recommendWidget);

            themeAdust(position, holder, newInfo);

            recommendWidget.setupItemHolder(newInfo.getDownRecInfo());
        }
        holder.showOptionMenu(false);
        recommendWidget.refreshDownloadHolderIcon();
        // 临时背景图,方便后续换肤管理器完成后的统一处理
        Drawable drawable = holder.getBodyView().getBackground();
        // mCurDrawable is shared across rows. The theme background is applied only when this
        // body's current background differs from the recorded one, and the background found before
        // the change is what gets recorded.
        if (drawable != mCurDrawable) {
            mCurDrawable = drawable;
            holder.setBodyBackgroundDrawable(GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(
                    R.drawable.bg_list_item)));
        }
        setupItemHolder(position, holder, newInfo);

        final AppInfoHolder recommendWidget2 = holder;
        // The height is read 200 ms later rather than now, because a freshly built view has no
        // height before it is laid out; expandRecommend scrolls by this value once it is non-zero.
        getActivity().postDelayed(new Runnable() {

            @Override
            public void run() {
                recommendWidgetHeight = recommendWidget2.getRootView().getHeight();
            }
        }, 200);
        return holder;
    }

    /**
     * 
     * @descrption: 获得普通条目的holder
     *
     */
    protected ImageItem getItemHolder(int position, ImageItem convertIcon) {
        // Non-app-style entries become NewListAppHolder rows with a separator from getNeedTop.
        // App-style entries become AppInfoHolder rows bound to their first app; the operation
        // listener and themeAdust are applied only when a new AppInfoHolder is made.
        Object itemData = getItem(position);
        if (!(itemData instanceof NewListAppInfo)) {
            return null;
        }

        final NewListAppInfo newListAppInfo = (NewListAppInfo) itemData;
        if (!NewListAppInfo.isAppInfoStyle(newListAppInfo)) {
            boolean isNeedTop = getNeedTop(position);
            NewListAppHolder newListAppHolder = null;
            // 不是应用holder
            if (convertIcon instanceof NewListAppHolder) {
                newListAppHolder = (NewListAppHolder) convertIcon;
                newListAppHolder.setData(newListAppInfo);
            } else {
                newListAppHolder = new NewListAppHolder(mActivity, getListView(), this, newListAppInfo, false,
                        isNeedTop);
            }
            newListAppHolder.setPosition(position);
            newListAppHolder.setTopLineVisible(isNeedTop);
            return newListAppHolder;

        } else {
            final AppInfo newInfo = (AppInfo) newListAppInfo.getInfo().get(0);
            AppInfoHolder holder = null;
            if (convertIcon instanceof AppInfoHolder) {
                holder = (AppInfoHolder) convertIcon;
                holder.setData(newInfo);
            } else {
                // 首页应用推荐调彩蛋， 其余一律走非彩蛋
                if (this.mAdapterPosition == HOME_RECOMMEND) {
                    // Only the home recommendation list uses the constructor that also receives
                    // displayedHolders, a list shared by every holder this adapter creates that
                    // way.
                    holder = new AppInfoHolder(getActivity(), this, newInfo, HOME_RECOMMEND, displayedHolders);
                } else {
                    holder = new AppInfoHolder(getActivity(), this, newInfo);
                }
                holder.setOnOperationClickListener(this);
                themeAdust(position, holder, newInfo);
            }
            holder.setPosition(position);

            Drawable drawable = holder.getBodyView().getBackground();
            if (drawable != mCurDrawable) {
                mCurDrawable = drawable;
                holder.setBodyBackgroundDrawable(GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(
                        R.drawable.bg_list_item)));
            }
            setupItemHolder(position, holder, newInfo);
            return holder;
        }
    }

    /**
     * Empty hook, called once for each newly built AppInfoHolder.
     */
    protected void themeAdust(int position, AppInfoHolder holder, AppInfo info) {
    }

    /**
     * Picks the badge bitmaps drawn before the title. Official apps get the official badge when
     * displayOfficial is set, plus the recommend badge when the app is a recommend CPD and
     * displayRecommentCpd is set; without displayOfficial they get only the recommend badge under
     * those two conditions. Non-official apps also get the recommend badge only under those
     * conditions. Otherwise null is passed, meaning no badge. Bitmaps are decoded from resources
     * on every call.
     */
    public static void setTitleWithDrawable(int position, AppInfoHolder holder, AppInfo info,
            boolean displayOfficial, boolean displayRecommentCpd) {

        if (info.isOfficial()) {
            Bitmap[] bitmaps = null;

            if (displayOfficial) {
                if (info.isRecommendCpd()) {
                    if (displayRecommentCpd) {
                        bitmaps = new Bitmap[2];
                        bitmaps[0] = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(),
                                R.drawable.ic_offical);
                        bitmaps[1] = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(),
                                R.drawable.ic_recommend);

                    } else {
                        bitmaps = new Bitmap[1];
                        bitmaps[0] = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(),
                                R.drawable.ic_offical);
                    }
                } else {
                    bitmaps = new Bitmap[1];
                    bitmaps[0] = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(),
                            R.drawable.ic_offical);
                }

            } else {
                if (info.isRecommendCpd() && displayRecommentCpd) {
                    bitmaps = new Bitmap[1];
                    bitmaps[0] = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(),
                            R.drawable.ic_recommend);
                }
            }
            holder.setTitleWithDrawable(bitmaps, info.getAppName());
        } else {
            if (info.isRecommendCpd()) {
                Bitmap[] bitmaps = null;

                if (displayRecommentCpd) {
                    bitmaps = new Bitmap[1];
                    bitmaps[0] = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(),
                            R.drawable.ic_recommend);
                }

                holder.setTitleWithDrawable(bitmaps, info.getAppName());
            } else {
                holder.setTitleWithDrawable(null, info.getAppName());
            }
        }

    }

    /**
     * Order matters: the brief description is set first and then replaced by the score line when
     * the app lacks privilege, has a positive score, and TaskCenterManager does not report it as
     * downloaded. The identification container is shown after the center texts are set. Display
     * type 3 rows get the expand-menu listener and the two-argument menu refresh, other rows the
     * three-argument form with type 5. The download state for the aid is applied last.
     */
    protected void setupItemHolder(int position, AppInfoHolder item, AppInfo info) {
        setTitleWithDrawable(position, item, info, getDisplayOfficial(), getDisplayRecommentCpd());
        item.clearIdentifieImage();
        item.setCenterInfo(getCenterInfoText(position, info));
        item.setCenterRightInfo(getCenterRightInfoText(position, info));// 针对具体界面再做处理
        item.setTxtBottomInfo(info.getBriefDescription(), null);
        item.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
        if (!info.hasPrivilege() && info.getScore() > 0
                && !TaskCenterManager.getInstance(getActivity()).isDownloadedSoft(info)) {
            // Loaded once from the theme and reused by every row. Its bounds are set to the
            // intrinsic size because a drawable with empty bounds draws nothing.
            if (goldDrawable == null) {
                goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);

                if (goldDrawable != null) {
                    int w = goldDrawable.getIntrinsicWidth();
                    int h = goldDrawable.getIntrinsicHeight();
                    goldDrawable.setBounds(0, 0, w, h);
                }
            }

            item.setTxtBottomInfo(info.getScoreDes(), goldDrawable);
            item.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));

        }
        boolean hasIdentification = item.hasIndentification();
        item.setCenterWithImgContainerVisible(hasIdentification);
        if (info.getDisplayType() == 3) {
            item.setOnExpandMenuStateListener(this);
            refreshOptionMenuState(item, info);
        } else {
            refreshOptionMenuState(item, info, 5);
        }

        item.refreshState(DownloadManager.getInstance(getActivity()).getDownloadState(info.getAid()));
    }

    /**
     * Ignores repeated taps as reported by CommonUtils.isDoubleClick(1000), gives banners the
     * first chance, then treats the tap as an app row. The position arrives including ListView
     * header rows, so the header count is subtracted: with two headers, a tap at 5 reads item 3.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }
        // handleOnBannerItemClick subtracts the header count on its own, so it receives the raw
        // position.
        if (handleOnBannerItemClick(position)) {
            return;
        }
        if (mItems.size() == 0) {
            return;
        }
        AbsListView listView = getListView();
        MarketBaseActivity activity = getActivity();
        if (listView instanceof ListView) {
            // Apps not marked historical append the item click node and open details; the ad click
            // is recorded whether or not details open.
            position -= ((ListView) listView).getHeaderViewsCount();
        }
        Object itemData = getItem(position);
        if (itemData instanceof NewListAppInfo && activity != null) {
            NewListAppInfo newListAppInfo = (NewListAppInfo) itemData;
            newListAppInfo.setSrcPosition(position);
            if (NewListAppInfo.isAppInfoStyle(newListAppInfo)) {
                AppInfo appInfo = (AppInfo) newListAppInfo.getInfo().get(0);
                appInfo.setSrcPosition(position);
                if (!appInfo.isHistoricalVersion()) {
                    PathAnalysis.append(getOnItemClickNode());
                    enterDetail(appInfo);
                }
                AdsAnalyze.getInstance().clicked(appInfo);
            }
        }
    }

    /**
     * Apps whose getAppFrom() is 2 open through AppInfoListAdapter.enterThirdWapDetail; all others
     * start AppDetailsActivity with the AppInfo as EXTRA_DATA and EXTRA_DATA_TYPE 1.
     */
    public void enterDetail(AppInfo info) {
        if (info.getAppFrom() == 2) {
            AppInfoListAdapter.enterThirdWapDetail(getActivity(), info);
        } else {
            Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", info);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Returns true only when the tapped row is a banner of one of the handled view types and its
     * launch has started. For other banner types it returns false after the path node and ad click
     * have already been recorded, and onItemClick then finds no NewListAppInfo at that row and
     * does nothing.
     */
    public boolean handleOnBannerItemClick(int position) {
        if (!hasBanner()) {
            return false;
        }
        int itemPosition = getListView() instanceof ListView
                ? position - ((ListView) getListView()).getHeaderViewsCount() : position;
        Object itemData = getItem(itemPosition);
        if (!(itemData instanceof BannerInfo)) {
            return false;
        }
        BannerInfo bannerInfo = (BannerInfo) itemData;
        LogUtils.e("handleOnBannerItemClick");
        PathAnalysis.append(getBannerClickNode(itemPosition, 0));
        AdsAnalyze.getInstance().clicked(bannerInfo);
        bannerInfo.adsInfoCopy(bannerInfo.getLaunchParam());
        // The switch uses getItemViewType, the adapter-level type, rather than
        // getContentItemViewType.
        switch (getItemViewType(itemPosition)) {
            case VIEW_TYPE_BANNER_SINGLE:
            case VIEW_TYPE_BANNER_WITH_REVIEW:
                SingleColumnsBanner singleBanner = (SingleColumnsBanner) bannerInfo;
                mLaunchManager.launch(singleBanner.getLaunchParam(), itemPosition, getActivity(), 1,
                        singleBanner.getId());
                return true;
            case VIEW_TYPE_BANNER_FOUR:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                LogUtils.e("VIEW_TYPE_BANNER_FOUR");
                mLaunchManager.launch(bannerInfo.getLaunchParam(), itemPosition, getActivity(), 1, bannerInfo.getId());
                return true;
            // The next three types each append an extra fixed path node before launching; the
            // remaining handled types rely on the node appended above.
            case VIEW_TYPE_BANNER_H5_GAME:
                PathAnalysis.append(25165844L);
                mLaunchManager.launch(bannerInfo.getLaunchParam(), itemPosition, mActivity, 1, bannerInfo.getId());
                return true;
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                PathAnalysis.append(BannerTopAppHolder.getOpNode((TopAppBanner) bannerInfo));
                mLaunchManager.launch(bannerInfo.getLaunchParam(), itemPosition, mActivity, 1, bannerInfo.getId());
                return true;
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                PathAnalysis.append(25165839L);
                mLaunchManager.launch(bannerInfo.getLaunchParam(), itemPosition, mActivity, 1, bannerInfo.getId());
                return true;
            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                PathAnalysis.append(25165835L);
                mLaunchManager.launch(bannerInfo.getLaunchParam(), itemPosition, mActivity, 1, bannerInfo.getId());
                return true;
            default:
                return false;
        }
    }

    /**
     * Dispatches the operation button on the holder's state code. States 0 and 5 start a download
     * through checkAndDownload, except that in state 0 an app whose getAppFrom() is 2 opens the
     * third-party detail page instead. States 1 and 7 pause, 2 installs the downloaded file, 4
     * launches the app, 6 resumes, 8 retries and 9 calls patchDeltaDownload. States 0, 1, 5, 6 and
     * 8 then try to expand the download recommendation.
     */
    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
        AppInfoHolder appHolder = (AppInfoHolder) holder;
        final AppInfo appInfo = appHolder.getData();
        long aid = appInfo.getAid();
        switch (appHolder.getState()) {
            case 0:
                appInfo.setSrcPosition(holder.getPosition());
                if (appInfo.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                    break;
                }
                PathAnalysis.append(getOperatorClickNode(appHolder.getState(), holder.getPosition()));
                getDownloadManager().checkAndDownload(getActivity(), appInfo);
                expandRecommend(holder, appInfo, aid);
                break;
            case 1:
                getDownloadManager().pauseDownload(aid);
                expandRecommend(holder, appInfo, aid);
                break;
            case 2:
                getDownloadManager().installDownloaded(appInfo, false, false);
                break;
            case 4:
                getActivity().startActivityForBackupLauncher(appInfo.getPackageName(), appInfo.getAid());
                // For file type 3, the bookshelf timestamp update is handed to
                // UnimportantTaskExecutor; only when updateTimestamp returns non-zero does
                // DownloadManager reload its ebook list and announce the open.
                if (appInfo.getFileType() == 3) {
                    // 电子书打开后更新书架时间
                    UnimportantTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (TableMyBookshelf.getInstance(getActivity()).updateTimestamp(appInfo.getAid()) != 0) {
                                DownloadManager.getInstance(getActivity()).initEbookDBList();
                                DownloadManager.getInstance(mContext).notifyEbookOpen(appInfo.getAid());
                            }
                        }
                    });
                }
                break;
            case 5:
                PathAnalysis.append(getOperatorClickNode(appHolder.getState(), holder.getPosition()));
                appInfo.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndDownload(getActivity(), appInfo);
                expandRecommend(holder, appInfo, aid);
                break;
            case 6:
                getDownloadManager().checkAndResumeDownload(getActivity(), aid);
                expandRecommend(holder, appInfo, aid);
                break;
            case 7:
                getDownloadManager().pauseDownload(aid);
                break;
            case 8:
                PathAnalysis.append(getOperatorClickNode(appHolder.getState()));
                appInfo.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                expandRecommend(holder, appInfo, aid);
                break;
            case 9:
                getDownloadManager().patchDeltaDownload(aid);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the download-recommendation panel under an app row. It runs only when
     * downloadRecomEnabled() is true, the app is marked for download recommendation, is not a hit
     * item, and the network is not disabled. The work is posted to the activity rather than done
     * inline.
     */
    private void expandRecommend(final BaseAppItemHolder<?> holder, final AppInfo item, final long appId) {
        LogUtils.e("expandRecommend RecomEnabled=" + downloadRecomEnabled() + ",item.isRecom()="
                + item.isDownloadRecom() + ",!item.isHitItem()" + !item.isHitItem());
        if (downloadRecomEnabled() && item.isDownloadRecom() && !item.isHitItem()
                && !MarketApplication.isNetworkDisabled()) {
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked inside the posted task, so a holder whose panel is already
                    // expanded is not expanded a second time.
                    if (holder != null && !holder.isDownloadRecommExpanded()) {
                        item.setDisplayType(5);
                        DownloadRecommInfo recommInfo = new DownloadRecommInfo();
                        recommInfo.setAid(appId);
                        recommInfo.setPkgName(item.getPackageName());
                        item.setDownRecInfo(recommInfo);
                        // After the display type becomes 5 and fresh DownloadRecommInfo is
                        // attached, notifyDataSetChanged rebuilds the rows, and
                        // getItemDataViewType now returns the recommend type for this app. The
                        // list then scrolls by the measured panel height, or by 50 dp before one
                        // has been measured.
                        notifyDataSetChanged();
                        if (recommendWidgetHeight == 0) {
                            holder.autoScrollList(getActivity().dip2px(50.0F));
                        } else {
                            holder.autoScrollListRecomendHeight(recommendWidgetHeight, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * The default ignores position and delegates to the one-argument node hook.
     */
    protected int getOperatorClickNode(int state, int position) {
        return getOperatorClickNode(state);
    }

    private void refreshItem(long aid) {
        refreshItem(aid, null);
    }

    /**
     * Refreshes only displayed rows that involve aid. Banner holders are handled first through
     * handleRefreshBannerItem, and a row claimed there is skipped. An IndexOutOfBoundsException
     * while walking the displayed items is logged and ends the pass.
     */
    private void refreshItem(final long aid, final Integer newState) {
        try {
            List<ImageItem> displayedItems = getDisplayedItems();
            for (int i = 0; i < displayedItems.size(); i++) {
                ImageItem item = displayedItems.get(i);
                if (handleRefreshBannerItem(aid, item)) {
                    continue;
                }
                if (item instanceof NewListAppHolder) {
                    ((NewListAppHolder) item).refreshState(aid);
                } else if (item instanceof AppInfoHolder) {
                    final AppInfoHolder holderToRefresh = (AppInfoHolder) item;
                    final AppInfo data = holderToRefresh.getData();
                    // AppInfoHolder rows compare the aid of the data they currently show, since a
                    // recycled holder can show a different app than it was built for; matching
                    // rows refresh state, center text and option menu on a posted task.
                    if (aid == data.getAid()) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                holderToRefresh.refreshState(newState);
                                holderToRefresh.setCenterInfo(getCenterInfoText(holderToRefresh.getPosition(), data));
                                refreshOptionMenuState(holderToRefresh, data);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void onShow(IconItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
    }

    @Override
    public void onHide(IconItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
    }

    /**
     * Records the visible window after the base class has handled the scroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
    }

    protected int getCurrentMoreProtocol() {
        return typeMoreProtocol;
    }

    /**
     * Fetches the next page through the subclass's getNextPageData. A null request counts as
     * result code 200 and changes nothing else. A HotTopBatchProtocol's result code is read
     * through getResultCode, not request(); any other request is sent with request(). The
     * request's next start index is kept for getLoadMoreDataCount, and its class name is recorded:
     * requests of classes A, B, A in turn give typeMoreProtocol 0, 1, 0.
     */
    @Override
    protected final int getMoreData(List<NewListAppInfo> list, List<BannerInfo> bannerList, int start, int count) {
        JSONProtocol request = getNextPageData(list, bannerList, start, count);
        int resultCode = request == null ? 200
                : request instanceof HotTopBatchProtocol ? request.getResultCode() : request.request();
        if (request != null) {
            mStartIndex = request.getNextStartIndex();
            LogUtils.d("getMoreData  mStartIndex " + mStartIndex);
            // 记录本次加载更多所用的协议类型
            String protocolName = request.getClass().getSimpleName();
            int protocolIndex = moreProtocolName.indexOf(protocolName);
            if (protocolIndex == -1) {
                moreProtocolName.add(protocolName);
                typeMoreProtocol = moreProtocolName.size() - 1;
            } else {
                typeMoreProtocol = protocolIndex;
            }
        }
        return resultCode;
    }

    /**
     * A positive next start index from the server replaces the base class's count. For example, a
     * next start index of 40 returns 40 whatever start and count are; with no index, or zero, the
     * base class decides.
     */
    @Override
    protected int getLoadMoreDataCount(int start, int count) {
        if (mStartIndex != null && mStartIndex.get() > 0) {
            return mStartIndex.get();
        }
        return super.getLoadMoreDataCount(start, count);
    }

    /**
     * Refreshes banner holders whose content can depend on download state and returns true when
     * the item was one of them, so callers skip their own app-row handling. With no banners and no
     * header banner it returns false immediately. The single-banner subclasses are tested before
     * BannerSingleHolder so each reaches its own branch. Some branches post a refresh only for
     * banner type 1 or 32, yet return true in every case.
     */
    protected boolean handleRefreshBannerItem(ImageItem item) {
        if (!hasBanner() && !hasSingleBannerHeader()) {
            return false;
        }
        // A with-review single banner posts its refresh only when its data has type 1.
        if (item instanceof BannerSingleWithReviewHolder) {
            final BannerSingleWithReviewHolder holder = (BannerSingleWithReviewHolder) item;
            if (holder.getData() != null && holder.getData().getType() == 1) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
            return true;
        }
        // The three app-style single banners post a refresh whenever their data is non-null.
        if (item instanceof BannerSingleWithAppStyle3Holder || item instanceof BannerSingleWithAppStyle2Holder
                || item instanceof BannerSingleWithAppStyle1Holder) {
            final BannerSingleHolder holder = (BannerSingleHolder) item;
            if (holder.getData() != null) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
            return true;
        }
        if (item instanceof BannerSingleHolder) {
            final BannerSingleHolder holder = (BannerSingleHolder) item;
            if (holder.getData() != null && holder.getData().getType() == 1) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
            return true;
        }
        if (item instanceof BannerDoubleHolder) {
            return true;
        }
        if (item instanceof BannerMultipleFlowHolder) {
            final BannerMultipleFlowHolder holder = (BannerMultipleFlowHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState();
                }
            });
            return true;
        }
        if (item instanceof BannerPlanAppHolder) {
            final BannerPlanAppHolder holder = (BannerPlanAppHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState();
                }
            });
            return true;
        }
        if (item instanceof SubscribeActionAppHolder) {
            final SubscribeActionAppHolder holder = (SubscribeActionAppHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState();
                }
            });
            return true;
        }
        if (item instanceof BannerVideoPlayHolder) {
            final BannerVideoPlayHolder holder = (BannerVideoPlayHolder) item;
            if (holder.getData() != null && holder.getData().getType() == 32) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
            return true;
        }
        // The comment banner posts a refresh only for type 33, and this branch ends with false, so
        // callers continue testing the item.
        if (item instanceof BannerSingleCommentHolder) {
            final BannerSingleCommentHolder holder = (BannerSingleCommentHolder) item;
            if (holder.getData() != null && holder.getData().getType() == 33) {
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
        } else if (item instanceof BannerMultipleGameHolder) {
            final BannerMultipleGameHolder holder = (BannerMultipleGameHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Adds holders that refresh by app id. NewListAppHolder and ForumScanInnerBannerHolder rows
     * are claimed with true; a MutilLinesBaseHolder is refreshed but still reported as false, so
     * refreshItem examines it further.
     */
    protected boolean handleRefreshBannerItem(final long appid, ImageItem item) {
        if (handleRefreshBannerItem(item)) {
            return true;
        }
        if (item instanceof NewListAppHolder) {
            final NewListAppHolder holder = (NewListAppHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState(appid);
                }
            });
            return true;
        }
        // Each refresh here is posted to the activity, so it runs after the current pass over the
        // displayed items.
        if (item instanceof MutilLinesBaseHolder) {
            final MutilLinesBaseHolder holder = (MutilLinesBaseHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState(appid);
                }
            });
        } else if (item instanceof ForumScanInnerBannerHolder) {
            final ForumScanInnerBannerHolder holder = (ForumScanInnerBannerHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshItemState(appid);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same as the aid overload but keyed by package name. onDownloadDeleted calls it with a null
     * name, in which case the type-based banner refreshes still run and the posted calls receive
     * null.
     */
    protected boolean handleRefreshBannerItem(final String packageName, ImageItem item) {
        if (handleRefreshBannerItem(item)) {
            return true;
        }
        if (item instanceof NewListAppHolder) {
            final NewListAppHolder holder = (NewListAppHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState(packageName);
                }
            });
            return true;
        }
        if (item instanceof MutilLinesBaseHolder) {
            final MutilLinesBaseHolder holder = (MutilLinesBaseHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState(packageName);
                }
            });
        } else if (item instanceof ForumScanInnerBannerHolder) {
            final ForumScanInnerBannerHolder holder = (ForumScanInnerBannerHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshItemState(packageName);
                }
            });
            return true;
        }
        return false;
    }

    private void refreshItem(String packageName) {
        refreshItem(packageName, null);
    }

    /**
     * A null package name does nothing. Matching AppInfoHolder rows refresh state and option menu
     * on a posted task, but, unlike the aid overload, not their center text.
     */
    private void refreshItem(String packageName, final Integer newState) {
        if (packageName == null) {
            return;
        }
        try {
            List<ImageItem> displayedItems = getDisplayedItems();
            for (int i = 0; i < displayedItems.size(); i++) {
                ImageItem item = displayedItems.get(i);
                if (handleRefreshBannerItem(packageName, item)) {
                    continue;
                }
                if (item instanceof NewListAppHolder) {
                    ((NewListAppHolder) item).refreshState(packageName);
                } else if (item instanceof AppInfoHolder) {
                    final AppInfoHolder holderToRefresh = (AppInfoHolder) item;
                    final AppInfo data = holderToRefresh.getData();
                    if (packageName.equals(data.getPackageName())) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                holderToRefresh.refreshState(newState);
                                refreshOptionMenuState(holderToRefresh, data);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
        refreshItem(info.getAid());
    }

    /**
     * With root quick install enabled, state 5 events are ignored. A single aid refreshes only its
     * own rows; any other number of aids redraws everything through refreshAll.
     */
    @Override
    public void onDownloadStateChanged(long[] aids, int state, int reason) {
        if (SettingsManager.getInstance(getContext()).isRootQuickInstall() && state == 5) {
            return;
        }
        if (aids.length == 1) {
            refreshItem(aids[0]);
        } else {
            refreshAll();
        }
    }

    @Override
    public void onDownloadProgressed(long aid, long current, long total) {
        refreshItem(aid);
    }

    @Override
    public void onDownloadDeleted(long[] aids) {
        // When the first displayed item is a header banner, it is refreshed directly, because
        // refreshAll may not reach it, and then the whole list is redrawn.
        if (hasSingleBannerHeader()) {
            handleRefreshBannerItem((String) null, (ImageItem) getDisplayedItems().get(0));
        }
        refreshAll();
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean replacing) {
        refreshItem(info.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
        refreshItem(packageName);
    }

    /**
     * An update check can change the state of many rows at once, so the whole list is redrawn.
     */
    @Override
    public void onAppUpdateChecked(int updateCount, int ignoredCount, String message, boolean success) {
        refreshAll();
    }

    @Override
    public void onInstallStart(long aid) {
        refreshItem(aid);
    }

    /**
     * Only a failed install refreshes from this callback; a successful one is not refreshed here.
     */
    @Override
    public void onInstallEnd(long aid, boolean success) {
        if (!success) {
            refreshItem(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid) {
        refreshItem(aid);
    }

    /**
     * 
     * @descrption: 刷新
     *
     * @param holder
     * @param info
     */
    protected void refreshOptionMenuState(AppInfoHolder holder, AppInfo info) {
    }

    /**
     * @param holder
     * @param info
     * @param type 如果有需要刷新的type等于该type
     */
    protected void refreshOptionMenuState(AppInfoHolder holder, AppInfo info, int type) {
    }

    /**
     * Default rating, date, bottom-right text, center-right text and title hooks read straight
     * from AppInfo or return null; subclasses can override them per position.
     */
    protected Float getRating(int position, AppInfo info) {
        return info.getAppStars();
    }

    protected String getUpdateDate(int position, AppInfo info) {
        return info.getAppPromulgateTime();
    }

    protected CharSequence getBottomRightInfoText(int position, AppInfo info) {
        return null;
    }

    /**
     * The one text hook every subclass must supply; setupItemHolder uses it for the center line,
     * and refreshItem by aid sets it again after a state change.
     */
    protected abstract CharSequence getCenterInfoText(int position, AppInfo info);

    protected CharSequence getCenterRightInfoText(int position, AppInfo info) {
        return null;
    }

    protected CharSequence getTitleText(int position, AppInfo info) {
        return info.getAppName();
    }

    /**
     * 
     * @descrption: 获得新闻的条目
     *
     * @param position
     * @return
     */
    public Object getItemData(int position) {
        // Hook checked by getItem after the banner walk: a non-null result is returned for that
        // row instead of the shifted data lookup. The default null keeps the normal lookup.
        return null;
    }

    @Override
    protected int getItemViewTypeCount() {
        return super.getItemViewTypeCount() + BANNER_TYPE_COUNT;
    }

    /**
     * Resolves a row's view type in three steps. A banner placed at this row maps its banner type
     * to a banner view type; otherwise getItemDataViewType inspects the data entry shifted back by
     * the banners before the row; failing both, the base class decides. Banner types not listed in
     * the switch give -1 and fall through to the data lookup.
     */
    @Override
    protected int getContentItemViewType(int position) {
        int viewType = -1;
        int bannerCount = 0;
        if (hasBanner()) {
            for (BannerInfo bannerInfo : mBannerList) {
                // A banner occupies the row at its own position plus requestBannerOffset(); the
                // break after the switch stops at the first banner placed on this row.
                if (position == bannerInfo.getPosition() + requestBannerOffset()) {
                    // 根据banner类型映射到列表样式
                    switch (bannerInfo.getType()) {
                        // Types 1 and 2 become a plain or with-review single banner depending on
                        // whether getReviewsContent() is empty. Types 8 and 9 use getDisplay()
                        // values 0, 1 or 2 to choose the four-icon or one of the left-aligned
                        // layouts, and any other display value leaves -1. The remaining types map
                        // one to one.
                        case 1:
                        case 2:
                            if (StringUtils.isEmpty(((SingleColumnsBanner) bannerInfo).getReviewsContent())) {
                                viewType = VIEW_TYPE_BANNER_SINGLE;
                            } else {
                                viewType = VIEW_TYPE_BANNER_WITH_REVIEW;
                            }
                            break;
                        case 8:
                        case 9:
                            FourColumnsBanner multipleFlowInfo = (FourColumnsBanner) bannerInfo;
                            if (multipleFlowInfo.getDisplay() == 0) {
                                viewType = VIEW_TYPE_BANNER_FOUR;
                            } else if (multipleFlowInfo.getDisplay() == 1) {
                                viewType = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT;
                            } else if (multipleFlowInfo.getDisplay() == 2) {
                                viewType = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD;
                            }
                            break;
                        case 10:
                            viewType = VIEW_TYPE_BANNER_MULTIPLE_LABEL;
                            break;
                        case 11:
                            viewType = VIEW_TYPE_BANNER_DOUBLE_LABEL;
                            break;
                        case 12:
                            viewType = VIEW_TYPE_BANNER_DOUBLE;
                            break;
                        case 19:
                            viewType = VIEW_TYPE_BANNER_SINGLE_TEXT;
                            break;
                        case 20:
                            viewType = VIEW_TYPE_BANNER_SINGLE_IMAGE;
                            break;
                        case 21:
                            viewType = VIEW_TYPE_BANNER_RANK_SUBSCRIBE;
                            break;
                        case 22:
                            viewType = VIEW_TYPE_BANNER_SUBSCRIBE_APP;
                            break;
                        case 23:
                            viewType = VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE;
                            break;
                        case 25:
                            viewType = VIEW_TYPE_BANNER_H5_GAME;
                            break;
                        case 26:
                            if (((SingleColumnsBanner) bannerInfo).getStyle() == 1) {
                                viewType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE1;
                            } else {
                                viewType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE2;
                            }
                            break;
                        case 27:
                            viewType = VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE;
                            break;
                        case 28:
                            viewType = VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B;
                            break;
                        case 29:
                            viewType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE3;
                            break;
                        case 30:
                            viewType = VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE;
                            break;
                        case 31:
                            viewType = VIEW_TYPE_BANNER_SCENE_LIST;
                            break;
                        case 32:
                            viewType = VIEW_TYPE_BANNER_SINGLE_VIDEO;
                            break;
                        case 33:
                            viewType = VIEW_TYPE_SINGLE_COMMENDER_BANNER;
                            break;
                        case 35:
                            viewType = VIEW_TYPE_BANNER_LARGE_IMAGE;
                            break;
                        case 38:
                            viewType = VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC;
                            break;
                        case 39:
                            viewType = VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;
                            break;
                        case 40:
                            viewType = VIEW_TYPE_BANNER_ACTION_CARD;
                            break;
                        case 41:
                            BannerMutilLineInfo multiInfo = (BannerMutilLineInfo) bannerInfo;
                            // Exactly one item gives a single-item layout; zero or several give
                            // the list layouts. Both pairs use the ranked variant when
                            // isShowOrder() is true.
                            if (multiInfo.getItems().size() == 1) {
                                if (multiInfo.isShowOrder()) {
                                    viewType = VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE;
                                } else {
                                    viewType = VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK;
                                }
                            } else {
                                if (multiInfo.isShowOrder()) {
                                    viewType = VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK;
                                } else {
                                    viewType = VIEW_TYPE_BANNER_MUTIL_LINE_APP;
                                }
                            }
                            break;
                        case 44:
                            viewType = VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY;
                            break;
                        case 45:
                            viewType = VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION;
                            break;
                        case 46:
                            viewType = VIEW_TYPE_BANNER_FORUM_ATTENTION;
                            break;
                        default:
                            viewType = -1;
                            break;
                    }
                    break;
                }
                // Counts banners placed before this row in the same way getItem does, so the data
                // lookup can subtract them. For banners at 0 and 3 and row 5, bannerCount ends at
                // 2 and data entry 3 is examined.
                if (position > bannerInfo.getPosition() + requestBannerOffset() && position != bannerCount) {
                    bannerCount++;
                }
            }
        }
        if (viewType != -1 && viewType < getViewTypeCount() + 1) {
            return viewType;
        }

        int dataType = getItemDataViewType(position, bannerCount);
        if (dataType != -1) {
            return dataType;
        }

        return super.getContentItemViewType(position);
    }

    /**
     * 
     * @descrption: 获得数据条目的类型
     *
     * @param position
     * @return
     */
    public int getItemDataViewType(int position, int bannerCount) {
        // Reads the data entry at position - bannerCount. App-style entries whose first app has
        // display type 5 get VIEW_TYPE_ITEM_RECOMMOND, other app-style entries take the base
        // class's type, non-app entries get VIEW_TYPE_ITME_NEW, and any other data yields -1.
        Object newListInfo = super.getItem(position - bannerCount);
        if (newListInfo instanceof NewListAppInfo) {
            NewListAppInfo info = (NewListAppInfo) newListInfo;

            if (NewListAppInfo.isAppInfoStyle(info)) {
                int appType = ((AppInfo) info.getInfo().get(0)).getDisplayType();
                if (appType == 5) {
                    return VIEW_TYPE_ITEM_RECOMMOND;
                }
                return super.getContentItemViewType(position);
            }
            return VIEW_TYPE_ITME_NEW;
        }

        return -1;

    }

    /**
     * 
     * 获取当前项,应当考虑banner
     */
    protected int index = 0;

    /**
     * Returns the banner placed at this row, if any. Otherwise it counts the banners before the
     * row in index, gives getItemData a chance, and reads the data list at position - index. For
     * banners at 2 and 4 and row 6, index becomes 2 and data entry 4 is returned, while row 4
     * returns the second banner. index is an instance field rewritten on every call.
     */
    @Override
    public Object getItem(int position) {
        index = 0;
        if (hasBanner()) {
            Iterator<BannerInfo> iterator = mBannerList.iterator();

            while (iterator.hasNext()) {
                BannerInfo bannerInfo = iterator.next();

                if (position == bannerInfo.getPosition() + requestBannerOffset()) {
                    return bannerInfo;
                }

                if (position > bannerInfo.getPosition() + requestBannerOffset() && position != index) {
                    index++;
                }
            }
        }
        Object itemData = getItemData(position);

        if (itemData != null) {
            return itemData;
        }
        position = position - index;
        Object data = super.getItem(position);
        return data;
    }

    /**
     * Stores the update through DataPrefBranch, then marks the first matching subscription as
     * done: a PlanAppActionBanner whose ssb id matches, or an entry inside a SubscribeBannerInfo.
     * The match gets state 2, the themed done text and the new count, and the list is redrawn
     * once.
     */
    @Override
    public void onSubscribeActionAppOK(SubscribeActionAppHolder.SubscribeUpdateInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }

        DataPrefBranch.getInstance(getActivity()).setSubscribeActionAppBannerInfo(updateInfo);
        if (hasBanner()) {
            Iterator<BannerInfo> iterator = mBannerList.iterator();
            while (iterator.hasNext()) {
                BannerInfo bannerInfo = iterator.next();

                if (bannerInfo instanceof PlanAppActionBanner) {
                    PlanAppActionBanner planAppInfo = (PlanAppActionBanner) bannerInfo;
                    if (updateInfo.getId() == planAppInfo.getSsbId()) {
                        planAppInfo.setSsbState(2);
                        planAppInfo.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                        planAppInfo.setNum(updateInfo.getNumerbers());
                        getActivity().refreshAdapterViewSafe(this);
                        break;
                    }

                } else if (bannerInfo instanceof SubscribeBannerInfo) {
                    SubscribeBannerInfo subscribebannerInfo = (SubscribeBannerInfo) bannerInfo;
                    if (subscribebannerInfo.getSubscribeInfoList() == null) {
                        continue;
                    }
                    Iterator<SubscribeActionAppInfo> iterator2 = subscribebannerInfo.getSubscribeInfoList()
                            .iterator();
                    while (iterator2.hasNext()) {
                        SubscribeActionAppInfo info = iterator2.next();
                        if (updateInfo.getId() == info.getSsbId()) {
                            info.setSsbState(2);
                            info.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                            info.setNum(updateInfo.getNumerbers());
                            getActivity().refreshAdapterViewSafe(this);
                            return;
                        }
                    }

                }
            }
        }
    }

    protected List<BannerInfo> getBannerInfos() {
        return mBannerList;
    }

    /**
     * 
     * 返回的数列的总条目
     */
    @Override
    public int getItemCount() {
        // Each banner adds exactly one row on top of the data entries, matching the one-per-banner
        // shift in getItem and getContentItemViewType.
        return hasBanner() ? super.getItemCount() + mBannerList.size() : super.getItemCount();
    }

    /**
     * Added to every banner's position before it is matched against a row; 0 by default.
     */
    protected int requestBannerOffset() {
        return 0;
    }

    protected boolean hasBanner() {
        return mBannerList != null && mBannerList.size() > 0;
    }
    
    /**
     * True when the first displayed item is a header banner according to TopBannerUtils; false
     * when nothing is displayed.
     */
    private boolean hasSingleBannerHeader(){
        List<ImageItem> displayItems = getDisplayedItems();
        if(displayItems != null && displayItems.size() > 0){
            return TopBannerUtils.isHasHeaderBanner(displayItems.get(0));
        }else{
            return false;
        }
    }

    /**
     * 用户关闭Banner，刷新界面
     */
    @Override
    public void onCloseListener(BannerInfo bannerInfo) {
        // Handles a close tap on a banner in this list. It removes the banner, records it in
        // AppManager's deleted banners, rebinds the rest through setBannerData, and broadcasts the
        // close through BannerManager so every registered adapter, this one included, receives
        // onBannerClose.
        if (!hasBanner()) {
            return;
        }

        mBannerList.remove(bannerInfo);

        AppManager am = getAppManager();
        am.addDeletedBanner(bannerInfo);

        setBannerData(mBannerList);
        notifyBannerClose(bannerInfo);
    }

    private BannerManager getBannerManager() {
        return BannerManager.getInstance();
    }

    public void registerBannerClose(BannerManager.BannerColseObserver bannerObserver) {
        getBannerManager().registerBannerClose(bannerObserver);
    }

    public void unRegisterBannerClose(BannerManager.BannerColseObserver bannerObserver) {
        getBannerManager().unRegisterBannerClose(bannerObserver);
    }

    /**
     * 
     * @descrption: 跨界面关闭banner
     * @param bannerInfo
     */
    public void notifyBannerClose(BannerInfo bannerInfo) {
        getBannerManager().notifyBannerClose(bannerInfo);
    }

    /**
     * Receives closes broadcast by any adapter. Banners matching by id and source are removed, and
     * itemRemoved holds minus the number removed, which refreshBannerPosition uses to shift the
     * remaining positions. Null entries and entries without an id are skipped.
     */
    @Override
    public void onBannerClose(BannerInfo bannerInfo) {
        if (mBannerList == null) {
            return;
        }
        mBannerDateChange = true;
        int itemRemoved = 0;
        for (BannerInfo bi : mBannerList) {

            if (bi == null) {
                continue;
            }
            if (bi.getId() == null) {
                continue;
            }

            // Both the id and the source must match, so a banner with the same id from a different
            // source stays in the list.
            if (bi.getId().equals(bannerInfo.getId()) && bi.getSource() == bannerInfo.getSource()) {
                mBannerList.remove(bi);
                itemRemoved--;
            }
        }

        refreshBannerPosition(mBannerList, itemRemoved, false);
    }

    /**
     * For forum type 1 banners of this post, and only when hasFollow is true, adds one to the
     * praise count, marks the banner praised and redraws; the search stops at the first match.
     */
    @Override
    public void onPreviewInnerHighOpinion(long postId, boolean hasFollow) {
        if (!hasBanner() || mBannerList == null) {
            return;
        }

        Iterator<BannerInfo> iterator = mBannerList.iterator();
        while (iterator.hasNext()) {
            BannerInfo bannerInfo = iterator.next();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                if (postId == forumScanInnerBannerInfo.getForumPostInnerId()
                        && forumScanInnerBannerInfo.getForumType() == 1 && hasFollow) {
                    forumScanInnerBannerInfo.setForumPraiseNum(forumScanInnerBannerInfo.getForumPraiseNum() + 1);
                    forumScanInnerBannerInfo.setForumIsPraise(true);
                    getActivity().refreshAdapterViewSafe(this);
                    return;
                }
            }
        }
    }

    /**
     * Adds one to the comment count of the first forum type 1 banner for this post and redraws the
     * list.
     */
    @Override
    public void onPreviewInnerComment(long postId) {
        if (!hasBanner() || mBannerList == null) {
            return;
        }

        Iterator<BannerInfo> iterator = mBannerList.iterator();
        while (iterator.hasNext()) {
            BannerInfo bannerInfo = iterator.next();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                if (postId == forumScanInnerBannerInfo.getForumPostInnerId()
                        && forumScanInnerBannerInfo.getForumType() == 1) {
                    forumScanInnerBannerInfo.setForumCommentNum(forumScanInnerBannerInfo.getForumCommentNum() + 1);
                    getActivity().refreshAdapterViewSafe(this);
                    return;

                }
            }
        }

    }

    /**
     * For forum types 2 and 3 the comment count is replaced by commentNum rather than incremented;
     * only the first matching banner is updated.
     */
    @Override
    public void onSendCommentFinish(long postId, int commentNum) {
        if (!hasBanner() || mBannerList == null) {
            return;
        }

        Iterator<BannerInfo> iterator = mBannerList.iterator();
        while (iterator.hasNext()) {
            BannerInfo bannerInfo = iterator.next();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                if (postId == forumScanInnerBannerInfo.getForumPostInnerId()) {
                    if ((forumScanInnerBannerInfo.getForumType() == 2 || forumScanInnerBannerInfo.getForumType() == 3)) {
                        forumScanInnerBannerInfo.setForumCommentNum(commentNum);
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                }
            }
        }

    }

    /**
     * For forum types 2 and 3 the banner is marked praised in every case, but the count only rises
     * when isZan is true.
     */
    @Override
    public void onSendIsZanonClick(long postId, boolean isZan) {
        if (!hasBanner() || mBannerList == null) {
            return;
        }
        Iterator<BannerInfo> iterator = mBannerList.iterator();
        while (iterator.hasNext()) {
            BannerInfo bannerInfo = iterator.next();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                if (postId == forumScanInnerBannerInfo.getForumPostInnerId()) {
                    if ((forumScanInnerBannerInfo.getForumType() == 2 || forumScanInnerBannerInfo.getForumType() == 3)) {
                        if (isZan) {
                            forumScanInnerBannerInfo.setForumPraiseNum(forumScanInnerBannerInfo.getForumPraiseNum() + 1);
                        }
                        forumScanInnerBannerInfo.setForumIsPraise(true);
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Redraws when any forum-scan, multi-game or multi-forum banner is present, whatever its
     * follow state, and always refreshes the header banner afterwards.
     */
    @Override
    public void onAllFollowsLoaded() {
        // XXX 有可能多添加了内容，需要刷新
        if (hasBanner() && mBannerList != null) {
            Iterator<BannerInfo> iterator = mBannerList.iterator();
            boolean isRefresh = false;
            while (iterator.hasNext()) {
                BannerInfo bannerInfo = iterator.next();
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    isRefresh = true;
                    break;
                } else if (bannerInfo instanceof BannerMultipleGameInfo) {
                    isRefresh = true;
                    break;
                } else if (bannerInfo instanceof BannerMultipleForumInfo) {
                    isRefresh = true;
                    break;
                }
            }
            if (isRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }

        }
        // 刷新头部banner
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Redraws when a forum type 1 banner's package id equals the followed package, or as soon as
     * any multi-game or multi-forum banner is met; a package match with another forum type is
     * skipped and the search continues. The header banner is refreshed in every case.
     */
    @Override
    public void onAddFollowsState(boolean success, boolean logined, FollowsInfo info, MarketBaseActivity activity) {
        if (hasBanner() && mBannerList != null) {
            Iterator<BannerInfo> iterator = mBannerList.iterator();
            boolean isRefresh = false;
            while (iterator.hasNext()) {
                BannerInfo bannerInfo = iterator.next();
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (!StringUtils.isEmpty(forumScanInnerBannerInfo.getForumPKGId())) {
                        if (forumScanInnerBannerInfo.getForumPKGId().equals(info.getPackageName())) {
                            if (forumScanInnerBannerInfo.getForumType() != 1) {
                                continue;
                            }
                            isRefresh = true;
                            break;
                        }
                    }
                } else if (bannerInfo instanceof BannerMultipleGameInfo) {
                    isRefresh = true;
                    break;
                } else if (bannerInfo instanceof BannerMultipleForumInfo) {
                    isRefresh = true;
                    break;
                }

            }
            if (isRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }

        }
        // 刷新头部banner
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);

    }

    /**
     * Same matching as onAddFollowsState, run when a follow is removed; the header banner is again
     * always refreshed.
     */
    @Override
    public void onRemoveFollowsState(boolean success, FollowsInfo info) {
        if (hasBanner() && mBannerList != null) {
            Iterator<BannerInfo> iterator = mBannerList.iterator();
            boolean isRefresh = false;
            while (iterator.hasNext()) {
                BannerInfo bannerInfo = iterator.next();
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (!StringUtils.isEmpty(forumScanInnerBannerInfo.getForumPKGId())) {
                        if (forumScanInnerBannerInfo.getForumPKGId().equals(info.getPackageName())) {
                            if (forumScanInnerBannerInfo.getForumType() != 1) {
                                continue;
                            }
                            isRefresh = true;
                            break;
                        }
                    }
                } else if (bannerInfo instanceof BannerMultipleGameInfo) {
                    isRefresh = true;
                    break;
                } else if (bannerInfo instanceof BannerMultipleForumInfo) {
                    isRefresh = true;
                    break;
                }

            }
            if (isRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }

        }
        // 刷新头部banner
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);

    }

    /**
     * Forum variant of onAllFollowsLoaded: any forum-scan or multi-forum banner triggers a redraw,
     * while multi-game banners do not.
     */
    @Override
    public void onAllFollowsForumLoaded() {
        // XXX 有可能多添加了内容，需要刷新
        if (hasBanner() && mBannerList != null) {
            Iterator<BannerInfo> iterator = mBannerList.iterator();
            boolean isRefresh = false;
            while (iterator.hasNext()) {
                BannerInfo bannerInfo = iterator.next();
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    isRefresh = true;
                    break;
                } else if ((bannerInfo instanceof BannerMultipleForumInfo) || (bannerInfo instanceof BannerMultipleForumInfo)) {
                    isRefresh = true;
                    break;
                }
            }
            if (isRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }

        }
        // 刷新头部banner
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Matches forum type 2 banners whose package id equals the forum's id; any multi-forum banner
     * triggers a redraw as soon as it is reached.
     */
    @Override
    public void onAddFollowsForumState(boolean success, boolean logined, ForumInfo info, MarketBaseActivity activity) {
        if (hasBanner() && mBannerList != null) {
            Iterator<BannerInfo> iterator = mBannerList.iterator();
            boolean isRefresh = false;
            while (iterator.hasNext()) {
                BannerInfo bannerInfo = iterator.next();
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (!StringUtils.isEmpty(forumScanInnerBannerInfo.getForumPKGId())) {
                        if (forumScanInnerBannerInfo.getForumPKGId().equals(info.getId())) {
                            if (forumScanInnerBannerInfo.getForumType() != 2) {
                                continue;
                            }
                            isRefresh = true;
                            break;
                        }
                    }
                } else if ((bannerInfo instanceof BannerMultipleForumInfo) || (bannerInfo instanceof BannerMultipleForumInfo)) {
                    isRefresh = true;
                    break;
                }

            }
            if (isRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }

        }
        // 刷新头部banner
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Same matching as onAddFollowsForumState, run when a forum follow is removed.
     */
    @Override
    public void onRemoveFollowsForumState(boolean success, ForumInfo info) {
        if (hasBanner() && mBannerList != null) {
            Iterator<BannerInfo> iterator = mBannerList.iterator();
            boolean isRefresh = false;
            while (iterator.hasNext()) {
                BannerInfo bannerInfo = iterator.next();
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumScanInnerBannerInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (!StringUtils.isEmpty(forumScanInnerBannerInfo.getForumPKGId())) {
                        if (forumScanInnerBannerInfo.getForumPKGId().equals(info.getId())) {
                            if (forumScanInnerBannerInfo.getForumType() != 2) {
                                continue;
                            }
                            isRefresh = true;
                            break;
                        }
                    }
                } else if ((bannerInfo instanceof BannerMultipleForumInfo) || (bannerInfo instanceof BannerMultipleForumInfo)) {
                    isRefresh = true;
                    break;
                }

            }
            if (isRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }

        }
        // 刷新头部banner
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Gate checked by expandRecommend; an override that returns false keeps the recommendation
     * panel from opening.
     */
    protected boolean downloadRecomEnabled() {
        return true;
    }

    /**
     * Defaults passed into setTitleWithDrawable by setupItemHolder: with both false no official or
     * recommend badge is drawn unless a subclass overrides them.
     */
    protected boolean getDisplayOfficial() {
        return false;
    }

    protected boolean getDisplayRecommentCpd() {
        return false;
    }

    @Override
    public int getIncrement() {
        return NEW_DEFAULT_INCREMENT;
    }

    /**
     * Click node reported by both label banner holders; 0 by default.
     */
    public int getLableClickNode() {
        return 0;
    }

    protected abstract int getLastMoreProtocolType();

    /**
     * Supplies the request for the next page. getMoreData sends it unless it is a
     * HotTopBatchProtocol and reads its next start index; returning null makes getMoreData report
     * code 200.
     */
    protected abstract JSONProtocol getNextPageData(List<NewListAppInfo> list, List<BannerInfo> bannerList,
            int start, int count);

    /**
     * Path nodes default to -1; onItemClick and onOperationClick append whatever these hooks
     * return.
     */
    protected int getOnItemClickNode() {
        return -1;
    }

    protected int getOperatorClickNode(int state) {
        return -1;
    }

    @Override
    public int getPreloadCount() {
        return NEW_DEFAULT_PRELOAD_COUNT;
    }

    @Override
    public boolean handleItemDataFilterOut() {
        return true;
    }

    @Override
    public void onInformingUpdateCountChanged(int count) {
    }
}
