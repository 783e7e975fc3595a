/*
 * Merges two sources into one scrolling list: server banners held in mBannerList, and a paged list
 * of app entries kept by the base adapter. getItem and getContentItemViewType both walk
 * mBannerList to decide whether a row holds a banner, and count the banners placed before it so
 * that app rows read the base list at row minus that count. getHolder turns each view type into a
 * holder, reusing the recycled one when its class fits and building a new one otherwise. Between
 * startObserveAppState and stopObserveAppState the adapter observes download, install, package,
 * update, subscription, banner-close, comment and follow events, and posts UI-thread refreshes to
 * the displayed holders those events affect. Clicks go to banner launches, detail screens or
 * download actions; subclasses supply next-page requests, centre text and analytics nodes.
 */
package com.priravan.market.ui.adapter;

import android.content.Context;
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

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AdsManager;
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
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.PlanAppActionBanner;
import com.priravan.market.model.PlanAppSingleBanner;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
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
import com.priravan.market.ui.holder.BannerSingleWithAppStyle1WithLabelHolder;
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
import com.priravan.market.ui.holder.InstalledAppHolder;
import com.priravan.market.ui.holder.MutilLinesBaseHolder;
import com.priravan.market.ui.holder.NewListAppHolder;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.ui.widget.SectionBannerHolder;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement getNextPageData and getCenterInfoText. Most other protected and public
 * hooks return neutral defaults (0, -1, false or null) that subclasses override to add analytics
 * nodes, badges or menu behaviour. The many observer interfaces are all served by this one object,
 * so registering and unregistering it with each manager must stay paired through
 * startObserveAppState and stopObserveAppState.
 */
public abstract class AppInfoListAdapter extends MarketBaseListAdapter<AppInfo> implements DownloadManager.DownloadObserver,
        AppManager.PackageObserver, AppManager.AppUpdateObserver, DownloadManager.InstallObserver,
        BaseAppItemHolder.OnOperationClickListener, BannerManager.BannerColseObserver,
        BannerBaseHolder.OnBannerClickListener, IconItemHolder.OnBodyBottomStateListener,
        DownloadRecommendWidgetHolder.DownRecommendRefreshListener,
        ResponseManager.OnSubscribeActionOkListener, HighOpinionManager.OnPreviewInnerHighOpinionCommentObserver,
        AppManager.SendPostCommentTotalReplyCountObserver, AppManager.FollowObserver, AppManager.FollowForumObserver {

    private final int BANNER_TYPE_SINGLE_VIDEO = 1;
    private final int BANNER_TYPE_SCENE_LIST = 1;
    private final int BANNER_TYPE_LARGE_IMAGE = 1;
    private final int BANNER_TYPE_COUNT = 39;

    /**
     * The view-type ints from 4 through 42 all share one namespace, and getHolder, getNeedTop and
     * handleOnBannerItemClick compare against them. Each value must stay distinct from the others
     * in this range. The HOME_* values below reuse 33 to 36, but they are compared only with
     * mAdapterPosition and never with a view type, so they do not clash.
     */
    public static final int VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY = 34;

    public static final int VIEW_TYPE_BANNER_LARGE_IMAGE = 32;

    public static final int VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION = 35;
    public static final int VIEW_TYPE_BANNER_FORUM_ATTENTION = 33;
    public static final int VIEW_TYPE_BANNER_ACTION_CARD = 36;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP = 37;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK = 38;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE = 39;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK = 40;
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC = 41;
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC = 42;
    /**
     * getItemViewTypeCount counts the types from VIEW_TYPE_ITEM_RECOMMOND up to this value: 42 - 4
     * + 1 = 39 extra types. A new view type above 42 must become the new VIEW_TYPE_LAST, or the
     * list will report too few types.
     */
    public static final int VIEW_TYPE_LAST = VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;


    /**
     * Download recommend item
     */
    protected static final int VIEW_TYPE_ITEM_RECOMMOND = 4;
    /**
     * Banner type single line layout
     */
    protected static final int VIEW_TYPE_BANNER_SINGLE = 5;
    /**
     * Banner type double line layout
     */
    protected static final int VIEW_TYPE_BANNER_DOUBLE = 6;
    /**
     * Banner type four column layout
     */
    protected static final int VIEW_TYPE_BANNER_FOUR = 7;
    /**
     * Banner type number with or without description
     */
    protected static final int VIEW_TYPE_BANNER_MULTIPLE_LABEL = 8;
    /**
     * Banner type number with or without description double line layout
     */
    protected static final int VIEW_TYPE_BANNER_DOUBLE_LABEL = 9;
    /**
     * Banner type image only
     */
    protected static final int VIEW_TYPE_BANNER_SINGLE_IMAGE = 10;
    /**
     * Banner type text only
     */
    protected static final int VIEW_TYPE_BANNER_SINGLE_TEXT = 11;
    /**
     * Banner type single line layout with review
     */
    protected static final int VIEW_TYPE_BANNER_WITH_REVIEW = 12;

    /**
     * Types 13 to 31 are chosen by getBannerType from the banner's server type: 21, 22, 23, 26,
     * 27, 28, 25 and 29 map to these, and server type 26 is split further by style.
     */
    public static final int VIEW_TYPE_BANNER_RANK_SUBSCRIBE = 13;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_APP = 14;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE = 15;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1 = 16;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE2 = 17;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE = 18;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B = 19;
    public static final int VIEW_TYPE_BANNER_H5_GAME = 20;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE3 = 21;
    /**
     * 单排动态图，带时间
     */
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE = 22;
    /**
     * 带有副标题的单排样式
     */
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL = 23;
    /**
     * 场景列表样式(带小编说的线上样式）
     */
    public static final int VIEW_TYPE_BANNER_SCENE_LIST = 24;
    /**
     * 视频事件
     */
    public static final int VIEW_TYPE_BANNER_SINGLE_VIDEO = 25;


    /**
     * 下载推荐新增样式
     **/
    public static final int VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND = 26;
    /**
     * These two, with VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND, are returned only by
     * getViewTypeByDownloadRecommendData, for server type 34 with style 4 or style 3.
     */
    public static final int VIEW_TYPE_SINGLE_APP_STYLE1_LABEL_RECOMMEND = 27;
    public static final int VIEW_TYPE_SINGLE_APP_STYLE3_RECOMMEND = 28;


    /**
     * Assigned to server type 33 banners and built by getBannerWithRecommendHolder from a
     * BannerCommentInfo.
     */
    public static final int VIEW_TYPE_SINGLE_COMMENDER_BANNER = 29;

    /**
     * Both align-left types come from FourColumnsBanner display values 1 and 2. They share
     * getBannerMultipleAppHolder for building and share one launch branch in
     * handleOnBannerItemClick.
     */
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT = 30;
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD = 31;


    /**
     * banner数据是否有变化
     */
    public boolean mBannerDateChange = false;

    protected String mShowOptionMenuPkg;
    /**
     * Passed only to AppInfoHolder instances created while mAdapterPosition equals HOME_RECOMMEND.
     * All such holders receive this same list instance. It starts empty, with room for 20.
     */
    protected List<Long> displayedHolders = new ArrayList<>(20);
    /**
     * Holds the last row background seen by getItemHolder or getItemDownloadRecommendHolder. The
     * themed repeat drawable is applied only when a holder's current background differs from it by
     * reference; the new background is stored first.
     */
    protected Drawable mCurDrawable;
    /**
     * Used by handleOnBannerItemClick for every banner launch.
     */
    private LaunchManager mLaunchManager = LaunchManager.getInstance();

    /**
     * This constructor does not register for banner-close events. The adapter receives them only
     * after startObserveAppState registers it.
     */
    public AppInfoListAdapter(MarketBaseActivity activity, List<? extends AppInfo> appInfoList, final ListView listView) {
        super(activity, appInfoList, listView);
    }

    public AppInfoListAdapter(MarketBaseActivity activity, List<? extends AppInfo> appInfoList, final ListView listView,
                              boolean trap) {
        super(activity, appInfoList, listView, trap);
    }

    /**
     * Called from getMoreData with the lists to fill and the paging window. Returning null skips
     * the request: getMoreData then reports 200 and leaves mStartIndex unchanged.
     */
    protected abstract JSONProtocol getNextPageData(List<AppInfo> appInfoList, List<BannerInfo> bannerInfoList,
                                                    int startIndex, int count);

    public AppInfoListAdapter(MarketBaseActivity activity, List<? extends AppInfo> appInfoList,
                              List<BannerInfo> bannerInfoList, final ListView listView) {
        super(activity, appInfoList, bannerInfoList, listView);
        // Banner-close registration happens only when a banner list is supplied. With a null list,
        // onBannerClose would return at once anyway.
        if (null != bannerInfoList) {
            registerBannerClose(this);
        }
    }

    /**
     * Set 200 ms after a download-recommend row is built, from that row's measured root height.
     * Read inside expandRecommend's posted runnable. Zero means nothing has been measured yet, and
     * expandRecommend then scrolls by a fixed 50 dp instead.
     */
    protected volatile int recommendWidgetHeight = 0;

    public int getRecommendWidgetHeight() {
        return recommendWidgetHeight;
    }

    public void setRecommendWidgetHeight(int recommendWidgetHeight) {
        this.recommendWidgetHeight = recommendWidgetHeight;
    }

    /**
     * mAdapterPosition picks the HOME_RECOMMEND holder variant in getItemHolder. Any other value,
     * including the default -1, builds the plain AppInfoHolder.
     */
    public AppInfoListAdapter(MarketBaseActivity activity, List<? extends AppInfo> appInfoList,
                              List<BannerInfo> bannerInfoList, final ListView listView, PageGroup pageGroup,
                              int adapterPosition) {
        this(activity, appInfoList, bannerInfoList, listView);
        mPageGroup = pageGroup;
        mAdapterPosition = adapterPosition;
    }

    /**
     * 可下推荐
     */
    public static final int HOME_RECOMMEND = 33;
    /**
     * 升级推荐
     */
    public static final int HOME_ASCEND = 34;
    /**
     * 必备推荐
     */
    public static final int HOME_NECESSARY = 35;
    public static final int HOME_FRESH = 36;

    /**
     * {@value #HOME_RECOMMEND}/{@value #HOME_ASCEND}/{@value #HOME_NECESSARY}
     */
    protected int mAdapterPosition = -1;
    /**
     * When non-null, the holders that support it register their root views with it as pager touch
     * interceptors, and it is handed to video holders and to the subscribe-multiple factory. When
     * null, those steps are skipped.
     */
    private PageGroup mPageGroup;
    /**
     * Set by stopObserveAppState. The next startObserveAppState sees it, requests one full view
     * refresh so that state changes missed while unregistered are redrawn, and then clears it.
     */
    private boolean mObserveStopped = false;

    /**
     * Resumes paging from an earlier request. If the request reports a positive next start index,
     * the loaded count is set to it. For example, a next start of 20 makes the adapter treat 20
     * items as loaded, and getLoadMoreDataCount will return 20. A null request, or a start of 0 or
     * less, leaves the loaded count alone.
     */
    public AppInfoListAdapter(MarketBaseActivity activity, List<? extends AppInfo> appInfoList,
                              List<BannerInfo> bannerInfoList, final ListView listView, PageGroup pageGroup,
                              JSONProtocol request) {
        this(activity, appInfoList, bannerInfoList, listView);
        mPageGroup = pageGroup;
        if (null != request) {
            mStartIndex = request.getNextStartIndex();
        }
        if (null != mStartIndex && mStartIndex.get() > 0) {
            setLoadedCount(mStartIndex.get());
        }
    }

    public boolean getOfficialVisibility() {
        return isShowOfficialVisibility;
    }

    public boolean getGiftVisibility() {
        return isShowGiftVisibility;
    }

    public boolean getBannerDataChange() {
        return mBannerDateChange;
    }

    /**
     * Both flags default to true and are reachable only through the getters and setters above.
     */
    private boolean isShowOfficialVisibility = true;
    private boolean isShowGiftVisibility = true;

    public void setOfficialVisibility(boolean visibility) {
        isShowOfficialVisibility = visibility;
    }

    public void setGiftVisibility(boolean visibility) {
        isShowGiftVisibility = visibility;
    }

    public void setBannerDataChange(boolean show) {
        mBannerDateChange = show;
    }


    /**
     * Safe to call again after stopObserveAppState. The refresh runs before re-registering, and
     * only when observation had been stopped. Then every observer set is joined again, including
     * banner close, which the banner-less constructors skip.
     */
    public void startObserveAppState() {
        if (mObserveStopped) {
            getActivity().refreshAdapterViewSafe(this);
            mObserveStopped = false;
        }
        getDownloadManager().registerDownloadObserver(this);
        getDownloadManager().registerInstallObserver(this);
        getAppManager().registerPackageObserver(this);
        getAppManager().registerAppUpdateObserver(this);
        ResponseManager.getInstance().regsiterSubscribeActionOkObserver(this);
        registerBannerClose(this);
        HighOpinionManager.getInstance(getActivity()).registerPreviewInnerHighOpinionCommentObserver(this);
        AppManager.getInstance(getActivity()).registerSendPostCommentObserver(this);
        // The follow-forum registration takes a 0 argument, while the matching unregister call in
        // stopObserveAppState passes only this.
        AppManager.getInstance(getActivity()).registerFollowForumObserver(0, this);
        AppManager.getInstance(getActivity()).registerFollowObserver(this);
    }

    /**
     * Must mirror startObserveAppState. Every registration there has a matching removal here, and
     * mObserveStopped is raised so that the next start forces a redraw.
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

    /**
     * Returns true, meaning the item is filtered out, for a null item or for one that
     * filterInstalled reports as installed.
     */
    @Override
    protected boolean filterItem(final AppInfo item) {
        return item == null || filterInstalled(getContext(), item);
    }

    /**
     * 已经安装的APP设置过滤
     */
    public static boolean filterInstalled(Context ctx, final AppInfo item) {
        // Only items whose app flag has the bit with value 2 set are checked. A flag of 3 (binary
        // 11) is checked; a flag of 1 is not and never counts as installed. A null item also
        // returns false.
        if (item != null && (item.getAppFlg() & 2) > 0) {
            return AppManager.getInstance(ctx.getApplicationContext()).isInstalled(item.getPackageName(),
                    item.getAppVersionCode(), true, false);
        }
        return false;
    }

    /**
     * Two items are duplicates when their package names are equal. If either item is null they are
     * never duplicates. item1's package name is dereferenced, so it must not be null.
     */
    @Override
    public boolean isItemDuplicate(final AppInfo item1, final AppInfo item2) {
        boolean duplicate = false;
        if (item1 != null && item2 != null) {
            duplicate = item1.getPackageName().equals(item2.getPackageName());
        }
        return duplicate;
    }

    @Override
    protected int getLoadMoreStartPosition() {
        return super.getLoadMoreStartPosition();
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        // Positions outside the combined banner-plus-app count yield no holder, before any type
        // lookup.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }

        // This is the same merged type that getContentItemViewType computes. An unknown type falls
        // through to getItemHolder, which treats the row as a plain app.
        int viewType = getContentItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_ITEM_RECOMMOND:
                holder = getItemDownloadRecommendHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_SINGLE:
                holder = getBannerSingleHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_WITH_REVIEW:
                holder = getBannerSingleWithReview(position, holder);
                break;
            case VIEW_TYPE_BANNER_DOUBLE:
                holder = getBannerDoubleHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_FOUR:
                holder = getBannerMulitpleFlowHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_MULTIPLE_LABEL:
                holder = getBannerMultipleLabelHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_DOUBLE_LABEL:
                holder = getBannerDoubleLadelHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_SINGLE_IMAGE:
                holder = getBannerSingleImageHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_SINGLE_TEXT:
                holder = getBannerSingleTextHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                holder = getBannerSubscribeAppHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE:
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B:
                // The subscribe-multiple builder lives in FeaturedAdapter. A new
                // OpNodeCallBackImpl is supplied only when there is no recycled holder; a reuse
                // call passes null.
                holder = FeaturedAdapter.getSubscribeMultipleBanner(mActivity, mAbsListView, mPageGroup,
                        getItem(position), holder, position,
                        null == holder ? new OpNodeCallBackImpl() : null
                );
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                holder = getBannerSubscribeSingleHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_H5_GAME:
                holder = getBannerH5GameHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE2:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE3:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL:
                holder = getBannerSingleWithAppStyle(position, holder);
                break;
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                holder = getBannerRankSubscribeHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE:
                holder = getBannerSubscribePicOneHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_SCENE_LIST:
                holder = getBannerSceneListHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_SINGLE_VIDEO:
                holder = getBannerSingleVideoHolder(position, holder);
                break;

            case VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND:
                holder = getSingleAppStyle1RecommendHolder(position, holder);
                break;

            case VIEW_TYPE_SINGLE_APP_STYLE3_RECOMMEND:
                holder = getSingleAppStyle3RecommendHolder(position, holder);
                break;
            case VIEW_TYPE_SINGLE_APP_STYLE1_LABEL_RECOMMEND:
                holder = getSignleAppLabelRecommendHolder(position, holder);
                break;

            case VIEW_TYPE_SINGLE_COMMENDER_BANNER:
                holder = getBannerWithRecommendHolder(position, holder);
                break;
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                holder = getBannerMultipleAppHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_LARGE_IMAGE:
                holder = getBannerLargeImageHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_FORUM_ATTENTION:
                holder = getBannerForumAttentionHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY:
                holder = getBannerTopicTitleOverlayHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION:
                holder = getBannerMultiGameAttentionHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_ACTION_CARD:
                holder = getBannerActionCardHolder(position, holder);
                break;
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK:
                holder = getBannerMutilLineAppHolder(position, holder, false);
                break;
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK:
                holder = getBannerMutilLineAppHolder(position, holder, true);
                break;
            case VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC:
                holder = getBannerScanInnerSinglePic(position, holder);
                break;
            case VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC:
                holder = getBannerScanInnerThreePic(position, holder);
                break;

            default:
                holder = getItemHolder(position, holder);
                break;
        }

        return holder;
    }

    /**
     * All banner builders below follow one pattern. Return null unless the item at the position is
     * the expected model class. Reuse the recycled holder with setData when its class matches,
     * otherwise construct one with this adapter as listener. Finally set the position, and in most
     * cases call setupHolder.
     */
    public ImageItem getBannerActionCardHolder(final int position, ImageItem imageItem2) {
        final Object object = getItem(position);
        if (!(object instanceof BannerActionCardInfo)) {
            return null;
        }
        final BannerActionCardInfo info = (BannerActionCardInfo) object;

        final BannerActionCardHolder holder;
        if (imageItem2 instanceof BannerActionCardHolder) {
            holder = (BannerActionCardHolder) imageItem2;
            holder.setData(info);
        } else {
            holder = new BannerActionCardHolder(getActivity(), info, this, false);
        }

        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * isSingle is true for the two single-item view types. Only the multi-item variants have their
     * root view added to the page group as a touch interceptor.
     */
    public ImageItem getBannerMutilLineAppHolder(final int position, ImageItem imageItem2, final boolean isSingle) {
        final Object object = getItem(position);
        if (!(object instanceof BannerMutilLineInfo)) {
            return null;
        }
        // Computed before the holder exists, because it depends on the previous row's type and not
        // on this holder.
        final boolean topLienVisible = getNeedTop(position);

        final BannerMutilLineInfo info = (BannerMutilLineInfo) object;

        final MutilLinesBaseHolder holder;
        if (imageItem2 instanceof MutilLinesBaseHolder) {
            holder = (MutilLinesBaseHolder) imageItem2;
            holder.setData(info);
        } else {
            holder = new MutilLinesBaseHolder(getActivity(), info, this);
        }

        if (null != mPageGroup && !isSingle) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }

        holder.setPosition(position);
        holder.setTopLIneVisible(topLienVisible);
        holder.setupHolder();
        return holder;
    }

    public ImageItem getBannerScanInnerSinglePic(final int position, ImageItem imageItem2) {
        final Object object = getItem(position);
        if (!(object instanceof ForumScanInnerSinglePicBannerInfo)) {
            return null;
        }
        final boolean topLienVisible = getNeedTop(position);

        final ForumScanInnerSinglePicBannerInfo info = (ForumScanInnerSinglePicBannerInfo) object;

        final BannerScanInnerSinglePicHolder holder;
        if (imageItem2 instanceof BannerScanInnerSinglePicHolder) {
            holder = (BannerScanInnerSinglePicHolder) imageItem2;
            holder.setData(info);
        } else {
            // On creation, the download-button flag comes from the banner itself. A reused holder
            // is updated only through setData.
            holder = new BannerScanInnerSinglePicHolder(getActivity(), info, this, false, info.isShowDownloadBtn());
        }

        holder.setPosition(position);
        holder.setTopLineVisible(topLienVisible);
        holder.setupHolder();
        return holder;
    }

    public ImageItem getBannerScanInnerThreePic(final int position, ImageItem imageItem2) {
        final Object object = getItem(position);
        if (!(object instanceof ForumScanInnerThreePicBannerInfo)) {
            return null;
        }
        final boolean topLienVisible = getNeedTop(position);

        final ForumScanInnerThreePicBannerInfo info = (ForumScanInnerThreePicBannerInfo) object;

        final BannerScanInnerThreePicHolder holder;
        if (imageItem2 instanceof BannerScanInnerThreePicHolder) {
            holder = (BannerScanInnerThreePicHolder) imageItem2;
            holder.setData(info);
        } else {
            holder = new BannerScanInnerThreePicHolder(getActivity(), info, this, false, info.isShowDownloadBtn());
        }

        holder.setPosition(position);
        holder.setTopLineVisible(topLienVisible);
        holder.setupHolder();
        return holder;
    }

    public ImageItem getBannerMultiGameAttentionHolder(final int position, ImageItem imageItem2) {
        final Object object = getItem(position);
        if (!(object instanceof BannerMultipleGameInfo)) {
            return null;
        }
        final boolean topLienVisible = getNeedTop(position);

        final BannerMultipleGameInfo info = (BannerMultipleGameInfo) object;

        final BannerMultipleGameHolder holder;
        if (imageItem2 instanceof BannerMultipleGameHolder) {
            holder = (BannerMultipleGameHolder) imageItem2;
            holder.setData(info);
        } else {
            // The top-line flag goes into the constructor and is set again below. A reused holder
            // may now sit after a different row, so the setter is what keeps the line right.
            holder = new BannerMultipleGameHolder(getActivity(), info, this, topLienVisible);
        }

        if (null != mPageGroup) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }

        holder.setPosition(position);
        holder.setTopLineVisible(topLienVisible);
        holder.setupHolder();
        return holder;
    }

    public ImageItem getBannerTopicTitleOverlayHolder(final int position, ImageItem imageItem2) {
        final Object object = getItem(position);
        if (!(object instanceof BannerTopicInfo)) {
            return null;
        }
        final boolean topLienVisible = getNeedTop(position);

        final BannerTopicInfo info = (BannerTopicInfo) object;

        final BannerTopicInfoHolder holder;
        if (imageItem2 instanceof BannerTopicInfoHolder) {
            holder = (BannerTopicInfoHolder) imageItem2;
            holder.setData(info);
        } else {
            holder = new BannerTopicInfoHolder(getActivity(), info, this, false);
        }

        holder.setPosition(position);
        holder.setTopLineVisible(topLienVisible);
        holder.setupHolder();
        return holder;
    }


    public ImageItem getBannerForumAttentionHolder(final int position, ImageItem imageItem2) {
        final Object object = getItem(position);
        if (!(object instanceof BannerMultipleForumInfo)) {
            return null;
        }
        final boolean topLienVisible = getNeedTop(position);

        final BannerMultipleForumInfo info = (BannerMultipleForumInfo) object;

        final BannerForumsAttentionHolder holder;
        if (imageItem2 instanceof BannerForumsAttentionHolder) {
            holder = (BannerForumsAttentionHolder) imageItem2;
            holder.setData(info);
        } else {
            holder = new BannerForumsAttentionHolder(getActivity(), info, this, topLienVisible);
        }

        if (null != mPageGroup) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }

        holder.setPosition(position);
        holder.setTopLineVisible(topLienVisible);
        holder.setupHolder();
        return holder;
    }


    /**
     * A large-image banner is drawn by BannerSimpleSubscribeAppHolder, which is refreshed through
     * setBannerData rather than setData.
     */
    public ImageItem getBannerLargeImageHolder(final int position, ImageItem imageItem2) {
        final Object object = getItem(position);
        if (!(object instanceof BannerLargeImage)) {
            return null;
        }

        BannerLargeImage info = (BannerLargeImage) object;

        final BannerSimpleSubscribeAppHolder holder;
        if (imageItem2 instanceof BannerSimpleSubscribeAppHolder) {
            holder = (BannerSimpleSubscribeAppHolder) imageItem2;
            holder.setBannerData(info);
        } else {
            holder = new BannerSimpleSubscribeAppHolder(getActivity(), this, info, false);
        }

        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }


    public ImageItem getBannerMultipleAppHolder(final int position, ImageItem imageItem2) {
        final Object object = getItem(position);
        if (!(object instanceof FourColumnsBanner)) {
            return null;
        }
        final FourColumnsBanner info = (FourColumnsBanner) object;
        // An empty or missing app list yields no holder, so the multi-app banner never renders
        // with no cells.
        if (null == info.getAppInfoList() || 0 == info.getAppInfoList().size()) {
            return null;
        }

        final BannerMultipleFlowHolder holder;
        // Reuse requires the recommend-app subtype. The variable is typed as
        // BannerMultipleFlowHolder, which the assignment of a new BannerMultipleRecommendAppHolder
        // below shows to be its supertype. After setData, recaculate runs so the reused layout
        // matches the new data.
        if (imageItem2 instanceof BannerMultipleRecommendAppHolder) {
            holder = (BannerMultipleFlowHolder) imageItem2;
            holder.setData(info);
            holder.recaculate();
        } else {
            holder = new BannerMultipleRecommendAppHolder(getActivity(), info, this, false, new OpNodeCallBackImpl());
        }

        if (null != mPageGroup) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }

        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }


    /**
     * 改为单列下载推荐类型
     *
     * @param position    banner位置
     * @param imageHolder 可重用的Holder，类型不符时新建
     * @return ImageItem ?
     */
    protected ImageItem getSingleAppStyle1RecommendHolder(final int position, ImageItem imageHolder) {

        final Object object = getItem(position);
        if (!(object instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner info = (SingleColumnsBanner) object;
        BannerSingleWithAppStyle1Holder singleWithAppStyle1Holder = null;
        DownloadRecommendWidgetHolder downloadRecommendWidgetHolder;
        if (imageHolder instanceof BannerSingleWithAppStyle1Holder) {
            singleWithAppStyle1Holder = (BannerSingleWithAppStyle1Holder) imageHolder;
            singleWithAppStyle1Holder.setData(info);
            downloadRecommendWidgetHolder = singleWithAppStyle1Holder.getDownloadRecommendWidgetHolder();
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setDownloadRecommInfo(info.getAppInfo());
        } else {
            singleWithAppStyle1Holder = new BannerSingleWithAppStyle1Holder(getActivity(), getListView(), info,
                    false, false, this);
            // Whether banner rows may expand a download recommendation comes from
            // isBannerDownloadRecommend, which is false unless a subclass overrides it. It is set
            // only at creation.
            singleWithAppStyle1Holder.setDownloadRecommendEnable(isBannerDownloadRecommend());
            downloadRecommendWidgetHolder = new DownloadRecommendWidgetHolder
                    (getActivity(), singleWithAppStyle1Holder, this, info.getAppInfo());
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setOnDownRecommendListener(this);
            singleWithAppStyle1Holder.addDownloadRecommendWidgetHolder(downloadRecommendWidgetHolder);
            downloadRecommendWidgetHolder.setupItemHolder(info.getAppInfo().getDownRecInfo());
        }
        // Runs for both reused and new holders, so the download state and progress shown always
        // match the current banner app.
        downloadRecommendWidgetHolder.refreshDownloadHolderIcon();//重新设置下载状态和进度
        singleWithAppStyle1Holder.addTopSingleHolderClick(info);
        singleWithAppStyle1Holder.setPosition(position);
        return singleWithAppStyle1Holder;

    }

    /**
     * 改为单列下载，带有副标题下载推荐样式类型
     *
     * @param position    banner位置
     * @param imageHolder 可重用的Holder，类型不符时新建
     * @return ImageItem ?
     */
    protected ImageItem getSignleAppLabelRecommendHolder(final int position, ImageItem imageHolder) {
        final Object object = getItem(position);
        if (!(object instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner info = (SingleColumnsBanner) object;
        BannerSingleWithAppStyle1WithLabelHolder holder = null;
        DownloadRecommendWidgetHolder downloadRecommendWidgetHolder;
        if (imageHolder instanceof BannerSingleWithAppStyle1WithLabelHolder) {
            holder = (BannerSingleWithAppStyle1WithLabelHolder) imageHolder;
            holder.setData(info);
            downloadRecommendWidgetHolder = holder.getDownloadRecommendWidgetHolder();
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setDownloadRecommInfo(info.getAppInfo());
        } else {
            holder = new BannerSingleWithAppStyle1WithLabelHolder(getActivity(), getListView(), info,
                    false, false, this);
            holder.setDownloadRecommendEnable(isBannerDownloadRecommend());
            downloadRecommendWidgetHolder = new DownloadRecommendWidgetHolder
                    (getActivity(), holder, this, info.getAppInfo());
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setOnDownRecommendListener(this);
            holder.addDownloadRecommendWidgetHolder(downloadRecommendWidgetHolder);
            downloadRecommendWidgetHolder.setupItemHolder(info.getAppInfo().getDownRecInfo());
        }
        downloadRecommendWidgetHolder.refreshDownloadHolderIcon();
        holder.addTopSingleHolderClick(info);
        holder.setLabelClick(info);
        holder.setPosition(position);
        return holder;
    }


    /**
     * @param position    banner位置
     * @param imageHolder 可重用的Holder，类型不符时新建
     * @return ImageItem ?
     */
    protected ImageItem getSingleAppStyle3RecommendHolder(final int position, ImageItem imageHolder) {
        final Object object = getItem(position);
        if (!(object instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner info = (SingleColumnsBanner) object;
        BannerSingleWithAppStyle3Holder singleWithAppStyle3Holder = null;
        DownloadRecommendWidgetHolder downloadRecommendWidgetHolder;
        if (imageHolder instanceof BannerSingleWithAppStyle3Holder) {
            singleWithAppStyle3Holder = (BannerSingleWithAppStyle3Holder) imageHolder;
            singleWithAppStyle3Holder.setData(info);
            downloadRecommendWidgetHolder = singleWithAppStyle3Holder.getDownloadRecommendWidgetHolder();
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setDownloadRecommInfo(info.getAppInfo());
        } else {
            singleWithAppStyle3Holder = new BannerSingleWithAppStyle3Holder(getActivity(), getListView(), info,
                    false, false, this);
            singleWithAppStyle3Holder.setDownloadRecommendEnable(isBannerDownloadRecommend());
            downloadRecommendWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), singleWithAppStyle3Holder
                    , this, info.getAppInfo());
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setOnDownRecommendListener(this);
            singleWithAppStyle3Holder.addDownloadRecommendWidgetHolder(downloadRecommendWidgetHolder);
            downloadRecommendWidgetHolder.setupItemHolder(info.getAppInfo().getDownRecInfo());
        }
        downloadRecommendWidgetHolder.refreshDownloadHolderIcon();
        singleWithAppStyle3Holder.addTopSingleHolderClick(info);
        singleWithAppStyle3Holder.setPosition(position);
        return singleWithAppStyle3Holder;
    }


    /**
     * 带有评论的推荐holder
     *
     * @param position
     * @param holder
     * @return
     */
    protected ImageItem getBannerWithRecommendHolder(final int position, ImageItem holder) {

        final Object object = getItem(position);
        if (!(object instanceof BannerCommentInfo)) {
            return null;
        }

        BannerCommentInfo info = (BannerCommentInfo) object;
        BannerSingleCommentHolder singleCommenHolder = null;

        if (holder instanceof BannerSingleCommentHolder) {
            singleCommenHolder = (BannerSingleCommentHolder) holder;
            singleCommenHolder.setData(info);
        } else {
            singleCommenHolder = new BannerSingleCommentHolder(getActivity(), getListView(), info,
                    false, false, this);
        }
        singleCommenHolder.setPosition(position);
        return singleCommenHolder;

    }


    /**
     * 动态图样式UI替换
     *
     * @param position holder
     * @param holder   holder
     * @return holder
     */
    protected ImageItem getBannerSubscribePicOneHolder(final int position, ImageItem holder) {
        final Object object = getItem(position);
        if (!(object instanceof SubscribeActionAppInfo)) {
            return null;
        }

        SubscribeActionAppInfo info = (SubscribeActionAppInfo) object;
        SubscribeActionAppHolder sbaHolder = null;

        if (holder instanceof SubscribeActionAppHolder) {
            sbaHolder = (SubscribeActionAppHolder) holder;
            sbaHolder.setData(info);
        } else {
            sbaHolder = new SubscribeActionAppHolder(getActivity(), this, info);
        }
        sbaHolder.setPosition(position);
        sbaHolder.setupHolder();
        return sbaHolder;
    }


    /**
     * 场景列表样式（带小编说的线上样式）
     *
     * @param position holder
     * @param holder   holder
     * @return holder
     */
    protected ImageItem getBannerSceneListHolder(final int position, ImageItem holder) {

        final Object object = getItem(position);
        if (!(object instanceof NewListAppInfo)) {
            return null;
        }

        final boolean topLienVisible = getNeedTop(position);

        final NewListAppInfo info = (NewListAppInfo) object;

        final NewListAppHolder holderNew;
        if (holder instanceof NewListAppHolder) {
            holderNew = (NewListAppHolder) holder;
            holderNew.setData(info);
        } else {
            holderNew = new NewListAppHolder(getActivity(), getListView(), this, info, false, topLienVisible);
        }


        holderNew.setTopLineVisible(topLienVisible);
        holderNew.setPosition(position);
        return holderNew;
    }

    /**
     * Decides whether a row draws its top divider. Row 0 looks at the list header: if it is one of
     * the three known header holder classes, the line is hidden when TopBannerUtils marks that
     * header's single banner as having a high top line. Any other header, or no header, keeps the
     * line. Other rows hide the line when the row above resolves to -1 or to one of the listed
     * banner types. For example, a row after a video banner gets false; a row after a
     * VIEW_TYPE_BANNER_SINGLE row (5) gets true.
     */
    private boolean getNeedTop(int position) {
        boolean topLienVisible = true;
        if (position == 0) {
            if (null != mHeaderHolder) {
                if (mHeaderHolder instanceof CommonHeaderHolder) {
                    topLienVisible = !TopBannerUtils.isHighTopLineHolder(((CommonHeaderHolder) mHeaderHolder)
                            .getTopSingleHolder());
                } else if (mHeaderHolder instanceof FeatureHeaderHolder) {
                    topLienVisible = !TopBannerUtils.isHighTopLineHolder(((FeatureHeaderHolder) mHeaderHolder)
                            .getSingleBanner());
                } else if (mHeaderHolder instanceof SectionBannerHolder) {
                    topLienVisible = !TopBannerUtils.isHighTopLineHolder(((SectionBannerHolder) mHeaderHolder)
                            .getTopSingleHolder());
                }
            }
        } else {
            // Recomputes the previous row's type through the full banner walk, so the cost grows
            // with the size of mBannerList.
            int lastType = getContentItemViewType(position - 1);
            if (lastType == -1
                    || lastType == VIEW_TYPE_BANNER_SCENE_LIST
                    || lastType == VIEW_TYPE_BANNER_SINGLE_VIDEO
                    || lastType == VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION
                    || lastType == VIEW_TYPE_BANNER_FORUM_ATTENTION
                    || lastType == VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC
                    || lastType == VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC
                    || lastType == VIEW_TYPE_BANNER_MUTIL_LINE_APP
                    || lastType == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE
                    || lastType == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK
                    || lastType == VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK
                    || lastType == VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY) {
                topLienVisible = false;
            }
        }
        return topLienVisible;
    }

    /**
     * C区的视频播放样式
     *
     * @param position holder
     * @param holder   holder
     * @return holder
     */
    protected ImageItem getBannerSingleVideoHolder(final int position, ImageItem holder) {

        final Object object = getItem(position);
        if (!(object instanceof BannerVideoInfo)) {
            return null;
        }
        final boolean topLienVisible = getNeedTop(position);

        final BannerVideoInfo info = (BannerVideoInfo) object;

        final BannerVideoPlayHolder playHolder;
        if (holder instanceof BannerVideoPlayHolder) {
            playHolder = (BannerVideoPlayHolder) holder;
            playHolder.setData(info);
        } else {
            playHolder = new BannerVideoPlayHolder(getActivity(), getListView(), this,
                    info, false, topLienVisible);
        }
        if (null != mPageGroup) {
            playHolder.setPageGroup(mPageGroup);
        }
        playHolder.setPosition(position);
        playHolder.setupHolder();
        playHolder.setTopLineVisible(topLienVisible);
        return playHolder;
    }

    /**
     * 幻灯片形式
     *
     * @param position holder
     * @param holder   holder
     * @return holder
     */
    protected ImageItem getBannerSingleImageHolder(final int position, ImageItem holder) {
        final Object object = getItem(position);
        if (!(object instanceof BannerImageInfo)) {
            return null;
        }

        final BannerImageInfo info = (BannerImageInfo) object;

        final BannerImageHolder imageHolder;
        if (holder instanceof BannerImageHolder) {
            imageHolder = (BannerImageHolder) holder;
            imageHolder.setData(info);
        } else {
            imageHolder = new BannerImageHolder(getActivity(), info, this, false);
        }
        imageHolder.setPosition(position);
        return imageHolder;
    }

    /**
     * 公告形式
     *
     * @param position  holder
     * @param imageItem holder
     * @return holder
     */
    protected ImageItem getBannerSingleTextHolder(final int position, ImageItem imageItem) {
        final Object object = getItem(position);
        if (!(object instanceof BannerTextInfo)) {
            return null;
        }
        final BannerTextInfo info = (BannerTextInfo) object;
        final BannerTextHolder textHolder;
        if (imageItem instanceof BannerTextHolder) {
            textHolder = (BannerTextHolder) imageItem;
            textHolder.setData(info);
        } else {
            textHolder = new BannerTextHolder(getActivity(), info, this, false);
        }
        textHolder.setupItemHolder();
        textHolder.setPosition(position);
        return textHolder;
    }


    /**
     * 两列形式的数字带说明
     *
     * @param position   holder
     * @param imageItem2 holder
     * @return holder
     */
    protected ImageItem getBannerDoubleLadelHolder(final int position, ImageItem imageItem2) {

        final Object object = getItem(position);
        if (!(object instanceof BannerMultipleLabelInfo)) {
            return null;
        }

        final BannerMultipleLabelInfo info = (BannerMultipleLabelInfo) object;

        final BannerDoubleLadelHolder multipleLabelHolder;
        if (imageItem2 instanceof BannerDoubleLadelHolder) {
            multipleLabelHolder = (BannerDoubleLadelHolder) imageItem2;
            multipleLabelHolder.setData(info);
        } else {
            multipleLabelHolder = new BannerDoubleLadelHolder(getActivity(), info, this) {
                @Override
                public int getDoubleLableNode() {
                    return AppInfoListAdapter.this.getLableClickNode();
                }
            };
        }
        multipleLabelHolder.setPosition(position);
        multipleLabelHolder.setupHolder();
        return multipleLabelHolder;
    }

    /**
     * 四列形式的数字带说明
     *
     * @param position   holder
     * @param imageItem2 holder
     * @return holder
     */
    protected ImageItem getBannerMultipleLabelHolder(final int position, ImageItem imageItem2) {

        final Object object = getItem(position);
        if (!(object instanceof BannerMultipleLabelInfo)) {
            return null;
        }

        final BannerMultipleLabelInfo info = (BannerMultipleLabelInfo) object;

        final BannerMultipleLabelHolder multipleLabelHolder;
        if (imageItem2 instanceof BannerMultipleLabelHolder) {
            multipleLabelHolder = (BannerMultipleLabelHolder) imageItem2;
            multipleLabelHolder.setData(info);
        } else {
            multipleLabelHolder = new BannerMultipleLabelHolder(getActivity(), getListView(), info, this, false) {
                @Override
                public int getMultipleLableNode() {
                    return AppInfoListAdapter.this.getLableClickNode();
                }
            };
        }

        if (null != mPageGroup) {
            mPageGroup.addPagerTouchInterceptor(multipleLabelHolder.getRootView());
        }

        multipleLabelHolder.setPosition(position);
        multipleLabelHolder.setupHolder();
        return multipleLabelHolder;
    }


    /**
     * 四列位置图片banner
     *
     * @param position
     * @param imageHolder
     * @return
     */
    protected ImageItem getBannerMulitpleFlowHolder(final int position, ImageItem imageHolder) {

        final Object object = getItem(position);
        if (!(object instanceof FourColumnsBanner)) {
            return null;
        }

        FourColumnsBanner info = (FourColumnsBanner) object;

        if (null == info.getAppInfoList() || 0 == info.getAppInfoList().size()) {
            return null;
        }

        final BannerMultipleFlowHolder holder;
        if (imageHolder instanceof BannerMultipleFlowHolder) {
            holder = (BannerMultipleFlowHolder) imageHolder;
            holder.setData(info);
            holder.recaculate();
        } else {
            holder = new BannerMultipleFlowHolder(getActivity(), info, this, false, new OpNodeCallBackImpl());
        }

        if (null != mPageGroup) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }

        holder.setPosition(position);
        holder.setupHolder();
        return holder;

    }


    /**
     * 两列位置图片banner
     *
     * @param position
     * @param imageHolder
     * @return
     */
    protected ImageItem getBannerDoubleHolder(final int position, ImageItem imageHolder) {

        final Object object = getItem(position);
        if (!(object instanceof DoubleColumnsBanner)) {
            return null;
        }

        DoubleColumnsBanner info = (DoubleColumnsBanner) object;

        final List<DoubleColumnsBanner> infoList = info.getList();

        final BannerDoubleHolder holder;
        if (imageHolder instanceof BannerDoubleHolder) {
            holder = (BannerDoubleHolder) imageHolder;
            holder.setData(info);
        } else {
            holder = new BannerDoubleHolder(getActivity(), getListView(), info, this, false) {
                @Override
                public long getBannerFourIconClickNode() {
                    return AppInfoListAdapter.this.getBannerFourIconClickNode(position);
                }
            };
            holder.setOnBannerCloseListener(this);
        }


        // 设置左右区域
        if (null == infoList || infoList.size() < 2) {
            holder.setLeftIconVisible(false);
            holder.setRightIconVisible(false);
        } else {
            if (infoList.size() >= 2) {
                holder.setLeftIconVisible(true);
                holder.setRightIconVisible(true);
            }
        }

        holder.setPosition(position);
        return holder;
    }

    /**
     * 按banner类型和样式创建带应用的单排holder
     *
     * @param position
     * @param imageHolder
     * @return
     */
    private ImageItem getBannerSingleWithAppStyle(final int position, ImageItem imageHolder) {
        final Object object = getItem(position);
        if (!(object instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner info = (SingleColumnsBanner) object;
        BannerSingleWithAppStyle1Holder singleWithAppStyle1Holder = null;
        BannerSingleWithAppStyle2Holder singleWithAppStyle2Holder = null;
        BannerSingleWithAppStyle3Holder singleWithAppStyle3Holder = null;
        BannerSingleWithAppStyle1WithLabelHolder singleWithAppStyle1WithLabelHolder = null;

        // These are the same server type codes, and the same style split, that getBannerType uses
        // to choose these view types. The two methods must change together.
        if (info.getType() == 26) {
            if (info.getStyle() == 1) {
                if (imageHolder instanceof BannerSingleWithAppStyle1Holder) {
                    singleWithAppStyle1Holder = (BannerSingleWithAppStyle1Holder) imageHolder;
                    singleWithAppStyle1Holder.setData(info);
                } else {
                    singleWithAppStyle1Holder = new BannerSingleWithAppStyle1Holder(mActivity, getListView(), info,
                            false, false, this) {
                        @Override
                        public long getBannerOperatorClickNode(int operatorIndex) {
                            return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                        }
                    };
                }
                singleWithAppStyle1Holder.setDownloadRecommendEnable(isBannerDownloadRecommend());

            } else if (info.getStyle() == 4) {
                if (imageHolder instanceof BannerSingleWithAppStyle1WithLabelHolder) {
                    singleWithAppStyle1WithLabelHolder = (BannerSingleWithAppStyle1WithLabelHolder) imageHolder;
                    singleWithAppStyle1WithLabelHolder.setData(info);
                } else {
                    singleWithAppStyle1WithLabelHolder = new BannerSingleWithAppStyle1WithLabelHolder(mActivity,
                            getListView(), info, false, false, this) {
                        @Override
                        public long getBannerOperatorClickNode(int operatorIndex) {
                            return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                        }
                    };
                }
                singleWithAppStyle1WithLabelHolder.setDownloadRecommendEnable(isBannerDownloadRecommend());
                singleWithAppStyle1WithLabelHolder.setLabelClick(info);

            } else {
                if (imageHolder instanceof BannerSingleWithAppStyle2Holder) {
                    singleWithAppStyle2Holder = (BannerSingleWithAppStyle2Holder) imageHolder;
                    singleWithAppStyle2Holder.setData(info);
                } else {
                    singleWithAppStyle2Holder = new BannerSingleWithAppStyle2Holder(mActivity, getListView(), info,
                            false, false, this) {
                        @Override
                        public long getBannerOperatorClickNode(int operatorIndex) {
                            return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                        }
                    };
                }
            }
        } else if (info.getType() == 29) {
            if (imageHolder instanceof BannerSingleWithAppStyle3Holder) {
                singleWithAppStyle3Holder = (BannerSingleWithAppStyle3Holder) imageHolder;
                singleWithAppStyle3Holder.setData(info);
            } else {
                singleWithAppStyle3Holder = new BannerSingleWithAppStyle3Holder(mActivity, getListView(), info,
                        false, false, this) {
                    @Override
                    public long getBannerOperatorClickNode(int operatorIndex) {
                        return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                    }
                };
            }
            singleWithAppStyle3Holder.setDownloadRecommendEnable(isBannerDownloadRecommend());
        }

        // After selection, the single non-null holder gets its position and a top click binding
        // for the current banner. The final branch assumes style 3 was built.
        if (null != singleWithAppStyle1Holder) {
            singleWithAppStyle1Holder.setPosition(position);
            singleWithAppStyle1Holder.addTopSingleHolderClick(info);
            return singleWithAppStyle1Holder;
        } else if (null != singleWithAppStyle1WithLabelHolder) {
            singleWithAppStyle1WithLabelHolder.setPosition(position);
            singleWithAppStyle1WithLabelHolder.addTopSingleHolderClick(info);
            return singleWithAppStyle1WithLabelHolder;
        } else if (null != singleWithAppStyle2Holder) {
            singleWithAppStyle2Holder.setPosition(position);
            singleWithAppStyle2Holder.addTopSingleHolderClick(info);
            return singleWithAppStyle2Holder;
        } else {
            singleWithAppStyle3Holder.setPosition(position);
            singleWithAppStyle3Holder.addTopSingleHolderClick(info);
            return singleWithAppStyle3Holder;
        }

    }

    /**
     * 带有点评的Item
     *
     * @param position
     * @param holder
     * @return
     */
    protected ImageItem getBannerSingleWithReview(final int position, ImageItem holder) {
        final Object object = getItem(position);

        if (!(object instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner info = (SingleColumnsBanner) object;
        final BannerSingleWithReviewHolder singleHolder;
        if (holder instanceof BannerSingleWithReviewHolder) {
            singleHolder = (BannerSingleWithReviewHolder) holder;
            singleHolder.setData(info);
        } else {
            singleHolder = new BannerSingleWithReviewHolder(getActivity(), getListView(), info, false, false, this) {
                @Override
                public long getBannerFourIconClickNode() {
                    return AppInfoListAdapter.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int operatorIndex) {
                    return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                }
            };
            singleHolder.setOnBannerCloseListener(this);
        }
        singleHolder.setPosition(position);
        return singleHolder;
    }

    /**
     * 单个位置图片banner
     *
     * @param position
     * @param holder
     * @return
     */
    protected ImageItem getBannerSingleHolder(final int position, ImageItem holder) {
        final Object object = getItem(position);

        if (!(object instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner info = (SingleColumnsBanner) object;
        final BannerSingleHolder singleHolder;
        if (holder instanceof BannerSingleHolder && !(holder instanceof BannerSingleWithReviewHolder)) {
            singleHolder = (BannerSingleHolder) holder;
            singleHolder.setData(info);
        } else {
            singleHolder = new BannerSingleHolder(getActivity(), getListView(), info, this) {
                @Override
                public long getBannerFourIconClickNode() {
                    return AppInfoListAdapter.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int operatorIndex) {
                    return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                }
            };
            singleHolder.setOnBannerCloseListener(this);
        }
        singleHolder.setPosition(position);
        return singleHolder;
    }


    /**
     * 创建排行条目
     *
     * @param position 所在位置
     * @param holder   可重用holder
     * @return 新holder或null
     */
    private ImageItem getBannerRankSubscribeHolder(final int position, ImageItem holder) {
        final Object object = getItem(position);
        if (!(object instanceof TopAppBanner)) {
            return null;
        }

        TopAppBanner info = (TopAppBanner) object;
        BannerTopAppHolder singleHolder = null;
        if (holder instanceof BannerTopAppHolder) {
            singleHolder = (BannerTopAppHolder) holder;
            singleHolder.setData(info);
        } else {
            singleHolder = new BannerTopAppHolder(mActivity, getListView(), false, false, this, info) {
                @Override
                public long getBannerOperatorClickNode(int operatorIndex) {
                    return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                }
            };

        }
        singleHolder.setPosition(position);
        singleHolder.setupHolder();

        return singleHolder;
    }


    /**
     * 创建预约单条展示Item
     *
     * @param position 所在位置
     * @param holder   可重用holder
     * @return 新holder或null
     */
    private ImageItem getBannerSubscribeSingleHolder(final int position, ImageItem holder) {
        final Object object = getItem(position);

        if (!(object instanceof PlanAppSingleBanner)) {
            return null;
        }

        PlanAppSingleBanner info = (PlanAppSingleBanner) object;
        BannerPlanSingleHolder singleHolder = null;
        if (holder instanceof BannerPlanSingleHolder) {
            singleHolder = (BannerPlanSingleHolder) holder;
            singleHolder.setData(info);
        } else {
            singleHolder = new BannerPlanSingleHolder(mActivity, getListView(), info, false, false, this) {
                @Override
                public long getBannerOperatorClickNode(int operatorIndex) {
                    return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                }
            };

        }
        singleHolder.setPosition(position);

        return singleHolder;
    }


    /**
     * 创建预约条目Item
     *
     * @param position 所在位置
     * @param holder   可重用holder
     * @return 新holder或null
     */
    private ImageItem getBannerSubscribeAppHolder(final int position, ImageItem holder) {
        final Object object = getItem(position);

        if (!(object instanceof PlanAppActionBanner)) {
            return null;
        }

        PlanAppActionBanner info = (PlanAppActionBanner) object;
        BannerPlanAppHolder sHolder = null;
        if (holder instanceof BannerPlanAppHolder) {
            sHolder = (BannerPlanAppHolder) holder;
            sHolder.setData(PlanAppActionBanner.getSubscribeActionAppInfo(info));
        } else {
            sHolder = new BannerPlanAppHolder(mActivity, getListView(), this, info, false, false) {
                @Override
                public long getBannerOperatorClickNode(int operatorIndex) {
                    return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                }

                @Override
                protected void SubscribeSucess(SubscribeActionAppInfo info) {
                    Object obj = AppInfoListAdapter.this.getItem(position);
                    if (obj instanceof PlanAppActionBanner) {
                        PlanAppActionBanner bannerInfo = (PlanAppActionBanner) obj;
                        bannerInfo.setNum(info.getNum());
                        bannerInfo.setSsbState(info.getSsbState());
                        bannerInfo.setSsbStateTxt(info.getSsbStateTxt());
                        if (AppInfoListAdapter.this.mBannerList != null) {
                            int i;
                            for (i = 0; i < AppInfoListAdapter.this.mBannerList.size(); i++) {
                                if (AppInfoListAdapter.this.mBannerList.get(i).getId() == bannerInfo.getId()) {
                                    break;
                                }
                            }
                            // If the loop ran past the end, no id matched; i becomes -1 and
                            // nothing is replaced.
                            if (i >= AppInfoListAdapter.this.mBannerList.size()) {
                                i = -1;
                            }
                            if (-1 != i) {
                                AppInfoListAdapter.this.mBannerList.set(i, bannerInfo);
                            }
                        }
                    }
                }
            };

        }
        sHolder.setPosition(position);
        sHolder.setupHolder();
        final BannerPlanAppHolder hold3 = sHolder;
        // refreshState is posted to the activity, so it runs on a later main-loop turn instead of
        // inside the current getView call.
        mActivity.post(new Runnable() {

            @Override
            public void run() {
                hold3.refreshState();
            }
        });

        // Layout requests are unblocked only while the themed list-item background is set and the
        // view invalidated, then blocked again.
        sHolder.unblockLayoutRequest();
        sHolder.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_list_item));
        sHolder.getRootView().invalidate();
        sHolder.blockLayoutRequest();

        return sHolder;
    }


    /**
     * 创建H5游戏条目
     *
     * @param position 所在位置
     * @param holder   可重用holder
     * @return 新holder或null
     */
    private ImageItem getBannerH5GameHolder(final int position, ImageItem holder) {
        final Object object = getItem(position);

        if (!(object instanceof BannerH5GameInfo)) {
            return null;
        }

        BannerH5GameInfo info = (BannerH5GameInfo) object;
        BannerH5GameHolder sHolder = null;
        if (holder instanceof BannerH5GameHolder) {
            sHolder = (BannerH5GameHolder) holder;
            sHolder.setData(info);
        } else {
            sHolder = new BannerH5GameHolder(mActivity, getListView(),
                    this, info, false, false) {
                @Override
                public long getBannerOperatorClickNode(int operatorIndex) {
                    return AppInfoListAdapter.this.getBannerClickNode(position, operatorIndex);
                }
            };
        }
        sHolder.setPosition(position);
        sHolder.setupHolder();

        return sHolder;
    }


    /**
     * 下载推荐数据刷新后记录到条目
     *
     * @param pos        holder位置
     * @param Aid        应用id
     * @param recommInfo 下载推荐的网络数据
     */
    @Override
    public void OnDownRecommendRefresh(final int pos, final long Aid,
                                       final DownloadRecommInfo recommInfo) {
        Object object = getItem(pos);
        if (!(object instanceof AppInfo)) {
            return;
        }
        ((AppInfo) object).setDownRecInfo(recommInfo);
        mDownloadRecommInfos.put(Aid, recommInfo);

    }

    /**
     * Cache of recommendation data keyed by app id. It is filled by OnDownRecommendRefresh and
     * emptied only by clearRecommendRefresh.
     */
    private LongSparseArray<DownloadRecommInfo> mDownloadRecommInfos = new LongSparseArray<DownloadRecommInfo>();

    public void clearRecommendRefresh() {
        if (null != mDownloadRecommInfos && mDownloadRecommInfos.size() > 0)
            mDownloadRecommInfos.clear();
    }

    /**
     * For every refreshed app whose id has cached recommendation data, the display type is set to
     * 4 and the data reattached. getItemDataViewType then maps display type 4 back to
     * VIEW_TYPE_ITEM_RECOMMOND, so the expanded widget survives a reload. For example, a cached id
     * of 100 turns the new item with id 100 back into a recommend row.
     */
    @Override
    protected void modifyDataAfterCacheRefresh(List<? extends AppInfo> refreshList) {
        if (null != mDownloadRecommInfos && mDownloadRecommInfos.size() != 0) {
            if (null != refreshList && refreshList.size() != 0) {
                for (AppInfo appInfo : refreshList) {
                    if (null != mDownloadRecommInfos.get(appInfo.getAid())) {
                        appInfo.setDisplayType(4);
                        appInfo.setDownRecInfo(mDownloadRecommInfos.get(appInfo.getAid()));
                    }
                }
            }
        }
    }

    /**
     * 列表下载推荐样式
     *
     * @param position
     * @param holder
     * @return
     */
    protected ImageItem getItemDownloadRecommendHolder(final int position, ImageItem holder) {
        final Object object = getItem(position);
        if (!(object instanceof AppInfo)) {
            return null;
        }
        final AppInfo info = (AppInfo) object;
        AppInfoHolder appInfoHolder = null;
        DownloadRecommendWidgetHolder downRecomWidgetHolder = null;
        if (holder instanceof AppInfoHolder) {
            appInfoHolder = (AppInfoHolder) holder;
            appInfoHolder.setData(info);
            downRecomWidgetHolder = appInfoHolder.getDownRecomWidgetHolder();

            downRecomWidgetHolder.setPosition(position);
            downRecomWidgetHolder.setDownloadRecommInfo(info);
        } else {
            appInfoHolder = new AppInfoHolder(getActivity(), this, info, false);
            appInfoHolder.setOnOperationClickListener(this);
            downRecomWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), appInfoHolder, this, info);
            downRecomWidgetHolder.setPosition(position);
            downRecomWidgetHolder.setOnDownRecommendListener(this);
            appInfoHolder.addDownRecomWidget(downRecomWidgetHolder);
            themeAdust(position, appInfoHolder, info);
            downRecomWidgetHolder.setupItemHolder(info.getDownRecInfo());
        }
        appInfoHolder.showOptionMenu(false);
        downRecomWidgetHolder.refreshDownloadHolderIcon();
        Drawable bg = appInfoHolder.getBodyView().getBackground();
        if (bg != mCurDrawable) {
            mCurDrawable = bg;
            appInfoHolder.setBodyBackgroundDrawable(GraphicUtils.getRepeatDrawble(
                    getActivity().getThemeDrawable(R.drawable.bg_list_item)));
        }
        setupItemHolder(position, appInfoHolder, info);

        final AppInfoHolder recommendWidget = appInfoHolder;
        getActivity().postDelayed(new Runnable() {

            @Override
            public void run() {
                recommendWidgetHeight = recommendWidget.getRootView().getHeight();
            }
        }, 200);
        return appInfoHolder;
    }

    /**
     * 条目
     *
     * @param position
     * @param imageHolder
     * @return
     */
    protected ImageItem getItemHolder(final int position, ImageItem imageHolder) {
        final Object object = getItem(position);

        if (!(object instanceof AppInfo)) {
            return null;
        }

        final AppInfo info = (AppInfo) object;
        final AppInfoHolder appInfoHolder;
        if (imageHolder instanceof AppInfoHolder) {
            appInfoHolder = (AppInfoHolder) imageHolder;

            appInfoHolder.setData(info);
        } else {
            if (mAdapterPosition == HOME_RECOMMEND) {
                appInfoHolder = new AppInfoHolder(getActivity(), this, info, HOME_RECOMMEND, displayedHolders);
            } else {
                appInfoHolder = new AppInfoHolder(getActivity(), this, info);
            }
            appInfoHolder.setOnOperationClickListener(this);
            themeAdust(position, appInfoHolder, info);
        }
        appInfoHolder.setPosition(position);
        Drawable bg = appInfoHolder.getBodyView().getBackground();
        if (bg != mCurDrawable) {
            mCurDrawable = bg;
            appInfoHolder.setBodyBackgroundDrawable(GraphicUtils.getRepeatDrawble(
                    getActivity().getThemeDrawable(R.drawable.bg_list_item)));
        }
        setupItemHolder(position, appInfoHolder, info);

        return appInfoHolder;
    }

    /**
     * Chooses the title badges. For an official app with displayOffical set, the list is the
     * official icon, followed by the recommend icon when the app is a recommended CPD item and
     * displayRercommend is set. Without displayOffical, an official app shows only the recommend
     * icon under those same two conditions, otherwise none. A non-official app shows at most the
     * recommend icon. For example, official, CPD and both flags true gives two icons; official
     * with both flags false gives null. Bitmaps are decoded from resources on every call.
     */
    public static void setTitleWithDrawable(int position, AppInfoHolder holder, AppInfo info, boolean displayOffical, boolean displayRercommend) {
        if (info.isOfficial()) {
            Bitmap[] bitmaps = null;
            if (displayOffical) {
                if (info.isRecommendCpd()) {
                    if (displayRercommend) {
                        bitmaps = new Bitmap[]{
                                BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_offical),
                                BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_recommend)
                        };
                    } else {
                        bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_offical)};
                    }
                } else {
                    bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_offical)};
                }
            } else {
                if (info.isRecommendCpd() && displayRercommend) {
                    bitmaps = new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_recommend)};
                }
            }

            holder.setTitleWithDrawable(bitmaps, info.getAppName());
        } else {
            if (info.isRecommendCpd()) {
                holder.setTitleWithDrawable(displayRercommend ? new Bitmap[]{BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(),
                        R.drawable.ic_recommend)} : null, info.getAppName());

            } else {
                holder.setTitleWithDrawable(null, info.getAppName());
            }
        }
    }


    /**
     * Both badge switches default to false, so the base adapter shows no title badges until a
     * subclass enables them.
     */
    protected boolean getDisplayOfficial() {
        return false;
    }

    protected boolean getDisplayRecommentCpd() {
        return false;
    }

    /**
     * 设置条目上的各种状态
     *
     * @param position 位置
     * @param holder   条目VIEW
     * @param info     数据对象
     */
    protected void setupItemHolder(int position, AppInfoHolder holder, AppInfo info) {

        setTitleWithDrawable(position, holder, info, getDisplayOfficial(), getDisplayRecommentCpd());

        holder.clearIdentifieImage();
        holder.setCenterInfo(getCenterInfoText(position, info));
        holder.setCenterRightInfo(getCenterRightInfoText(position, info));

        holder.setTxtBottomInfo(info.getBriefDescription(), null);
        // 重置，不单独设置
        holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
        if (!info.hasPrivilege() && info.getScore() > 0 && !TaskCenterManager.getInstance(getActivity()).isDownloadedSoft(info)) {
            // The coin icon is loaded once and cached in goldDrawable, with bounds set to its
            // intrinsic size, and shared by every row afterwards.
            if (null == goldDrawable) {
                goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);
                if (null != goldDrawable) {
                    int width = goldDrawable.getIntrinsicWidth();
                    int height = goldDrawable.getIntrinsicHeight();
                    goldDrawable.setBounds(0, 0, width, height);
                }
            }
            holder.setTxtBottomInfo(info.getScoreDes(), goldDrawable);
            holder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));
        }

        holder.setCenterWithImgContainerVisible(holder.hasIndentification());

        // Display type 3 rows get this adapter as expand-menu listener and the two-argument menu
        // refresh. All other rows use the three-argument refresh with panel state 4.
        if (info.getDisplayType() == 3) {
            holder.setOnExpandMenuStateListener(this);

            refreshOptionMenuState(holder, info);
        } else {
            refreshOptionMenuState(holder, info, 4);
        }
        holder.refreshState(DownloadManager.getInstance(getActivity()).getDownloadState(info.getAid()));
    }

    protected Drawable goldDrawable;

    /**
     * Also called again whenever refreshItem updates a row for a changed app id, so it must give
     * the correct text for the current download state.
     */
    protected abstract CharSequence getCenterInfoText(int position, AppInfo info);

    protected CharSequence getTitleText(int position, AppInfo info) {
        return info.getAppName();
    }

    protected CharSequence getCenterRightInfoText(int position, AppInfo info) {
        return null;
    }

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
     * Empty hooks; subclasses that show an option menu fill them in. The two-argument form also
     * runs on every id or package refresh.
     */
    protected void refreshOptionMenuState(AppInfoHolder holder, AppInfo info) {
    }

    protected void refreshOptionMenuState(AppInfoHolder holder, AppInfo info, int currentPanelState) {
    }

    /**
     * Called once per newly created AppInfoHolder, before the first setupItemHolder, so a subclass
     * can apply its theme there.
     */
    protected void themeAdust(int position, AppInfoHolder holder, AppInfo info) {

    }

    /**
     * Click-node callback for the multi-column banner holders. It always asks the adapter's hooks
     * for position 0, whatever row the holder occupies.
     */
    private class OpNodeCallBackImpl implements BannerMultipleFlowHolder.OpNodeCallBack {
        @Override
        public long getBannerOperatorClickNode(int operatorIndex) {
            return AppInfoListAdapter.this.getBannerClickNode(0, operatorIndex);
        }

        @Override
        public long getBannerFourIconClickNode() {
            return AppInfoListAdapter.this.getBannerFourIconClickNode(0);
        }

        @Override
        public long getBannerSelfClickNode() {
            return AppInfoListAdapter.this.getBannerSelfClickNode();
        }
    }

    /**
     * Banner analytics hooks default to node 0. Subclasses override them to feed PathAnalysis and
     * the holders' node callbacks.
     */
    public int getBannerClickNode(int position, int operatorIndex) {
        return 0;
    }

    public int getBannerSelfClickNode() {
        return 0;
    }

    public int getLableClickNode() {
        return 0;
    }

    public int getBannerFourIconClickNode(int position) {
        return 0;
    }

    /**
     * Passed to banner holders through setDownloadRecommendEnable when they are created. Defaults
     * to false.
     */
    public boolean isBannerDownloadRecommend() {
        return false;
    }

    /**
     * Gate checked first by expandRecommend. Defaults to true.
     */
    protected boolean downloadRecomEnabled() {
        return true;
    }

    @Override
    public boolean handleItemDataFilterOut() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Clicks repeated within 1000 ms are ignored before any lookup.
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }

        // Banner rows are handled first, and handleOnBannerItemClick subtracts the header count
        // itself. This method subtracts it separately below, from the same raw position.
        if (handleOnBannerItemClick(position)) {
            return;
        }

        if (mItems.size() == 0) {
            return;
        }
        final AbsListView aListView = getListView();
        final MarketBaseActivity activity = getActivity();

        if (aListView instanceof ListView) {
            position = (position - ((ListView) aListView).getHeaderViewsCount());
        }

        // Positions are shifted by the ListView's header count before lookup. For example, with
        // one header, list position 3 reads row 2.
        final Object object = getItem(position);
        if (!(object instanceof AppInfo) || null == activity) {
            return;
        }

        final AppInfo info = (AppInfo) object;
        info.setSrcPosition(position);

        // Historical-version entries record no path node and open no detail screen, but the ad
        // click below is still reported.
        if (!info.isHistoricalVersion()) {
            PathAnalysis.append(getOnItemClickNode());
            enterDetail(info);

        }

        AdsAnalyze.getInstance().clicked(info);
    }

    /**
     * Chooses the detail destination. Items with app source 2 open the wap page. Otherwise, when
     * Wi-Fi is both connected and available and the item's opt flag is non-zero, AdsManager
     * handles the app. Any other case starts AppDetailsActivity with data type 1 and the item as
     * extra.
     */
    public void enterDetail(AppInfo info) {
        if (info.getAppFrom() == 2) {
            enterThirdWapDetail(getActivity(), info);
        } else if (Connectivity.getInstance(mActivity).isWifiConnected()
                && Connectivity.getInstance(mActivity).isWifiAvailable() && info.getOptFlg() != 0) {
            AdsManager.getInstance(getActivity()).processAppListApp(info, LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
        } else {
            final Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", info);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Does nothing when context or info is null. Otherwise it records a fixed path node and opens
     * the area web page with type 6, carrying the item's wap title, URL, the item itself and its
     * extra info.
     */
    public static void enterThirdWapDetail(Context context, AppInfo info) {
        if (null != context && null != info) {

            PathAnalysis.append(131102L);

            final Intent intent = new Intent(context, AreaListWebPageActivity.class);
            intent.putExtra("EXTRA_TYPE", 6);
            intent.putExtra("EXTRA_TITLE", info.getWapTitle());
            intent.putExtra("EXTRA_URL", info.getWapUrl());
            intent.putExtra("EXTRA_DATA", info);
            intent.putExtra("EXTRA_EXTRA_INFO", info.getExtraInfo());

            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when the row is a banner whose view type has a launch branch below. The
     * click node, ad click and launch-parameter copy are recorded for any banner row, even those
     * that then return false.
     */
    public boolean handleOnBannerItemClick(int position) {
        if (!hasBanner()) {
            return false;
        }
        final AbsListView aListView = getListView();
        if (aListView instanceof ListView) {
            position = (position - ((ListView) aListView).getHeaderViewsCount());
        }
        final Object object = getItem(position);
        if (!(object instanceof BannerInfo)) {
            return false;
        }
        final BannerInfo info = (BannerInfo) object;
        LogUtils.e("handleOnBannerItemClick");
        PathAnalysis.append(getBannerClickNode(position, 0));
        AdsAnalyze.getInstance().clicked(info);
        info.adsInfoCopy(info.getLaunchParam());

        final int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_BANNER_SINGLE:
            case VIEW_TYPE_BANNER_WITH_REVIEW:
                // getBannerType gives these two view types only to server types 1 and 2, which it
                // already treats as SingleColumnsBanner.
                SingleColumnsBanner bannerInfo = (SingleColumnsBanner) info;
                mLaunchManager.launch(bannerInfo.getLaunchParam(),
                        position, getActivity(), 1, bannerInfo.getId());
                return true;
            case VIEW_TYPE_BANNER_FOUR:
                LogUtils.e("VIEW_TYPE_BANNER_FOUR");
                mLaunchManager.launch(info.getLaunchParam(),
                        position, getActivity(), 1, info.getId());
                return true;
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                // The ranking banner records an extra path node taken from the TopAppBanner itself
                // before launching.
                PathAnalysis.append(BannerTopAppHolder.getOpNode((TopAppBanner) info));
                mLaunchManager.launch(info.getLaunchParam(),
                        position, mActivity, 1, info.getId());
                return true;
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                PathAnalysis.append(25165839L);
                mLaunchManager.launch(info.getLaunchParam(),
                        position, mActivity, 1, info.getId());
                return true;

            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                PathAnalysis.append(25165835L);
                mLaunchManager.launch(info.getLaunchParam(),
                        position, mActivity, 1, info.getId());
                return true;
            case VIEW_TYPE_BANNER_H5_GAME:
                PathAnalysis.append(25165844L);
                mLaunchManager.launch(info.getLaunchParam(),
                        position, mActivity, 1, info.getId());
                return true;

            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                LogUtils.e("VIEW_TYPE_BANNER_FOUR");
                mLaunchManager.launch(info.getLaunchParam(),
                        position, getActivity(), 1, info.getId());
                return true;
        }
        return false;
    }


    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        if (holder instanceof AppInfoHolder) {
            final AppInfoHolder appInfoHolder = (AppInfoHolder) holder;
            final AppInfo info = appInfoHolder.getData();
            final long uid = info.getAid();
            switch (appInfoHolder.getState()) {
                case 0:
                    // The source position is stored before the download starts, so the download
                    // carries the row it came from.
                    info.setSrcPosition(holder.getPosition());

                    // 第三方wap的激活和跳转
                    if (info.getAppFrom() == 2) {
                        enterThirdWapDetail(getActivity(), info);

                    } else {
                        PathAnalysis.append(getOperatorClickNode(appInfoHolder.getState(), holder.getPosition()));
                        getDownloadManager().checkAndDownload(getActivity(), info);
                        expandRecommend(holder, info, uid);
                    }

                    break;

                case 1:
                    getDownloadManager().pauseDownload(uid);
                    expandRecommend(holder, info, uid);
                    break;

                case 6:
                    getDownloadManager().checkAndResumeDownload(getActivity(), uid);
                    expandRecommend(holder, info, uid);
                    break;

                case 7:
                    getDownloadManager().pauseDownload(uid);
                    break;

                case 2:
                    getDownloadManager().installDownloaded(info, false, false);
                    break;

                case 4:
                    getActivity().startActivityForBackupLauncher(info.getPackageName(), info.getAid());
                    // For file type 3, the bookshelf timestamp is updated on a background
                    // executor. The ebook list is reloaded and the open notified only when the
                    // update touched at least one row.
                    if (info.getFileType() == 3) {
                        UnimportantTaskExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                int count = TableMyBookshelf
                                        .getInstance(getActivity())
                                        .updateTimestamp(info.getAid());
                                if (count != 0) {
                                    DownloadManager.getInstance(getActivity()).initEbookDBList();
                                    DownloadManager.getInstance(mContext).notifyEbookOpen(info.getAid());
                                }
                            }
                        });
                    }
                    break;

                case 5:
                    PathAnalysis.append(getOperatorClickNode(appInfoHolder.getState(), holder.getPosition()));
                    info.setSrcPosition(holder.getPosition());
                    getDownloadManager().checkAndDownload(getActivity(), info);
                    expandRecommend(holder, info, uid);
                    break;

                case 8:
                    // The retry path asks for the node with the state alone, without the position
                    // that the other download paths pass.
                    PathAnalysis.append(getOperatorClickNode(appInfoHolder.getState()));
                    info.setSrcPosition(holder.getPosition());
                    getDownloadManager().checkAndRetryDownload(getActivity(), uid);
                    expandRecommend(holder, info, uid);
                    break;

                case 9:
                    getDownloadManager().patchDeltaDownload(uid);
                    break;
            }
        }
    }

    /**
     * Expands a download recommendation under the row, but only when downloadRecomEnabled is true,
     * the item allows recommendation, has not been hit before, and the network is not disabled.
     * The posted runnable skips holders that are already expanded. Setting display type 4 and a
     * new DownloadRecommInfo carrying only the app id and package name makes notifyDataSetChanged
     * rebuild the row as a recommend row. The list then scrolls by the measured widget height, or
     * by 50 dp if none has been measured yet.
     */
    protected void expandRecommend(BaseAppItemHolder<?> holder, AppInfo info, long uid) {
        LogUtils.e("expandRecommend RecomEnabled=" + downloadRecomEnabled() + ",item.isRecom()=" + info.isDownloadRecom() +
                ",!item.isHitItem()" + !info.isHitItem());
        if (downloadRecomEnabled() && info.isDownloadRecom() && !info.isHitItem()
                && MarketApplication.isNetworkDisabled() == false) {//带下载推荐的条目才准备展开

            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    if (holder != null && !holder.isDownloadRecommExpanded()) {
                        info.setDisplayType(4);

                        DownloadRecommInfo recommInfo = new DownloadRecommInfo();
                        recommInfo.setAid(uid);

                        recommInfo.setPkgName(info.getPackageName());
                        info.setDownRecInfo(recommInfo);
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
     * By default the position is dropped and the one-argument form returns -1; subclasses override
     * either form.
     */
    protected int getOperatorClickNode(int state, int position) {
        return getOperatorClickNode(state);
    }

    protected int getOperatorClickNode(int state) {
        return -1;
    }

    protected int getOnItemClickNode() {
        return -1;
    }


    @Override
    public void onShow(IconItemHolder<?> holder) {
        if (holder instanceof AppInfoHolder) {
        }
    }

    @Override
    public void onHide(IconItemHolder<?> holder) {
        if (holder instanceof AppInfoHolder) {
        }
    }

    private void refreshItem(long id) {
        refreshItem(id, null);
    }

    /**
     * Walks the holders now displayed. Banner holders go to handleRefreshBannerItem;
     * AppInfoHolders whose app id equals id get a posted refresh of state, centre text and option
     * menu. A null newState is passed through to refreshState unchanged. An
     * IndexOutOfBoundsException during the walk is logged and ends the pass.
     */
    private void refreshItem(final long id, final Integer newState) {
        try {
            final List<ImageItem> holders = getDisplayedItems();
            for (int i = 0; i < holders.size(); i++) {
                final ImageItem holder = holders.get(i);

                // Most banner holder classes refresh whatever the id, so any download change
                // redraws every visible banner of those classes.
                if (handleRefreshBannerItem(id, holder)) {
                } else if (holder instanceof AppInfoHolder) {
                    final AppInfoHolder holderToRefresh = (AppInfoHolder) holder;
                    final AppInfo data = holderToRefresh.getData();
                    if (id == data.getAid()) {
                        getActivity().post(new Runnable() {

                            @Override
                            public void run() {
                                holderToRefresh.refreshState(newState);
                                CharSequence centerText = getCenterInfoText(holderToRefresh.getPosition(), data);
                                holderToRefresh.setCenterInfo(centerText);
                                refreshOptionMenuState(holderToRefresh, data);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            LogUtils.e(ex);
        }
    }

    /**
     * Stores the first visible row and the visible count in package-private fields after the base
     * class has handled the scroll.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
    }

    int mFirstVisibleItem = -1, mVisibleItemCount = -1;

    @Override
    protected final int getMoreData(List<AppInfo> appInfoList, List<BannerInfo> bannerInfoList, int startIndex,
                                    int count) {
        // With no request, 200 is returned and mStartIndex is left as it was.
        int ret = 200;
        final JSONProtocol request = getNextPageData(appInfoList, bannerInfoList, startIndex, count);
        if (null != request) {
            ret = request.request();
        }

        // The next start index is taken from the request even when request() did not return 200.
        if (null != request) {
            mStartIndex = request.getNextStartIndex();
            LogUtils.d("getMoreData  mStartIndex " + mStartIndex);
        }
        return ret;
    }

    /**
     * A positive next start index from the last request takes the place of the base count. For
     * example, 40 returns 40; a null index or 0 defers to the base class.
     */
    @Override
    protected int getLoadMoreDataCount(int count, int warpSize) {
        if (null != mStartIndex && mStartIndex.get() > 0) {
            return mStartIndex.get();
        }
        return super.getLoadMoreDataCount(count, warpSize);
    }

    /**
     * Returns null by default, so getItem falls back to the base list. A subclass can return a
     * replacement object for any app slot, indexed after banners are removed.
     */
    public Object getItemData(int position) {
        return null;
    }

    /**
     * Tries the generic banner refresh first. Then NewListAppHolder, InstalledAppHolder and
     * ForumScanInnerBannerHolder get a posted refresh keyed by app id and return true. The
     * multi-line holder's refresh is also posted, but the method then returns false, so the caller
     * goes on to its AppInfoHolder check.
     */
    protected boolean handleRefreshBannerItem(final long id, ImageItem holder) {
        if (handleRefreshBannerItem(holder)) {
            return true;
        }
        if (holder instanceof NewListAppHolder) {
            final NewListAppHolder newListAppHolder = (NewListAppHolder) holder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    newListAppHolder.refreshState(id);
                }
            });
            return true;
        } else if (holder instanceof InstalledAppHolder) {
            final InstalledAppHolder installedAppHolder = (InstalledAppHolder) holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    installedAppHolder.refreshState(id);
                }
            });
            return true;
        } else if (holder instanceof MutilLinesBaseHolder) {
            final MutilLinesBaseHolder mutilLinesBaseHolder = (MutilLinesBaseHolder) holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    mutilLinesBaseHolder.refreshState(id);
                }
            });
        } else if (holder instanceof ForumScanInnerBannerHolder) {
            final ForumScanInnerBannerHolder forumScanInnerBannerHolder = (ForumScanInnerBannerHolder) holder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    forumScanInnerBannerHolder.refreshItemState(id);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same dispatch as the id form, keyed by package name. Callers may pass null to refresh the
     * header banner after a batch change; holders reached that way receive the null name.
     */
    protected boolean handleRefreshBannerItem(final String packageName, ImageItem holder) {
        if (handleRefreshBannerItem(holder)) {
            return true;
        }
        if (holder instanceof NewListAppHolder) {
            final NewListAppHolder newListAppHolder = (NewListAppHolder) holder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    newListAppHolder.refreshState(packageName);
                }
            });
            return true;
        } else if (holder instanceof InstalledAppHolder) {
            final InstalledAppHolder installedAppHolder = (InstalledAppHolder) holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    installedAppHolder.refreshState(packageName);
                }
            });
            return true;
        } else if (holder instanceof MutilLinesBaseHolder) {
            final MutilLinesBaseHolder mutilLinesBaseHolder = (MutilLinesBaseHolder) holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    mutilLinesBaseHolder.refreshState(packageName);
                }
            });
        } else if (holder instanceof ForumScanInnerBannerHolder) {
            final ForumScanInnerBannerHolder forumScanInnerBannerHolder = (ForumScanInnerBannerHolder) holder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    forumScanInnerBannerHolder.refreshItemState(packageName);
                }
            });
            return true;

        }
        return false;
    }

    /**
     * 处理banner条目的刷新
     *
     * @param holder
     */
    protected boolean handleRefreshBannerItem(ImageItem holder) {
        if (!hasBanner() && !hasSingleBannerHeader()) {
            return false;
        }

        if (holder instanceof BannerSingleWithReviewHolder) {
            BannerSingleWithReviewHolder singleHolder = (BannerSingleWithReviewHolder) holder;
            // The WITH_REVIEW holder refreshes only when its banner has server type 1; the video
            // holder below, only for type 32.
            if (singleHolder.getData() != null && singleHolder.getData().getType() == 1) {
                final BannerSingleWithReviewHolder fHolder = singleHolder;
                getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        fHolder.refreshState();
                    }
                });
            }
            return true;
        } else if (holder instanceof BannerVideoPlayHolder) {
            BannerVideoPlayHolder singleHolder = (BannerVideoPlayHolder) holder;
            if (singleHolder.getData() != null && singleHolder.getData().getType() == 32) {
                final BannerVideoPlayHolder fHolder = singleHolder;
                getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        fHolder.refreshState();
                    }
                });
            }
            return true;
        } else if ((holder instanceof BannerSingleWithAppStyle3Holder))//改下载推荐的时候，更加holder来分别刷新
        {
            final BannerSingleHolder singleHolder = (BannerSingleHolder) holder;
            if (singleHolder.getData() != null) {
                getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        singleHolder.refreshState();
                    }
                });
            }
            return true;
        } else if ((holder instanceof BannerSingleWithAppStyle2Holder))//改下载推荐的时候，更加holder来分别刷新
        {
            final BannerSingleHolder singleHolder = (BannerSingleHolder) holder;
            if (singleHolder.getData() != null) {
                getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        singleHolder.refreshState();
                    }
                });
            }
            return true;
        } else if ((holder instanceof BannerSingleWithAppStyle1Holder))//改下载推荐的时候，更加holder来分别刷新
        {
            final BannerSingleHolder singleHolder = (BannerSingleHolder) holder;
            if (singleHolder.getData() != null) {
                getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        singleHolder.refreshState();
                    }
                });
            }
            return true;
        } else if (holder instanceof BannerSingleHolder) {
            final BannerSingleHolder singleHolder = (BannerSingleHolder) holder;

            // A plain single banner refreshes only for server type 1. Other types are still
            // claimed with true, so they are neither refreshed nor passed on.
            if (singleHolder.getData() != null && singleHolder.getData().getType() == 1) {

                getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        singleHolder.refreshState();
                    }
                });
            }
            return true;
        } else if (holder instanceof BannerDoubleHolder) {
            // Two-column banners are claimed but never refreshed on download or package changes.
            return true;
        } else if (holder instanceof BannerMultipleFlowHolder) {
            final BannerMultipleFlowHolder multipleFlowHolder = (BannerMultipleFlowHolder) holder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    multipleFlowHolder.refreshState();
                }
            });
            return true;
        } else if (holder instanceof BannerPlanAppHolder) {
            final BannerPlanAppHolder multipleFlowHolder = (BannerPlanAppHolder) holder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    multipleFlowHolder.refreshState();
                }
            });
            return true;
        } else if (holder instanceof SubscribeActionAppHolder) {
            final SubscribeActionAppHolder multipleFlowHolder = (SubscribeActionAppHolder) holder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    multipleFlowHolder.refreshState();
                }
            });
            return true;
        } else if (holder instanceof BannerMultipleGameHolder) {
            final BannerMultipleGameHolder bannerMultipleGameHolder = (BannerMultipleGameHolder) holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    bannerMultipleGameHolder.refreshState();
                }
            });
            return true;
        }

        return false;
    }

    private void refreshItem(String packageName) {

        refreshItem(packageName, null);
    }

    private void refreshItem(final String packageName, final Integer newState) {
        // A null package name is ignored here, unlike the direct calls to handleRefreshBannerItem
        // that pass null on purpose.
        if (null == packageName) {
            return;
        }
        try {
            final List<ImageItem> holders = getDisplayedItems();
            for (int i = 0; i < holders.size(); i++) {
                final ImageItem holder = holders.get(i);
                if (handleRefreshBannerItem(packageName, holder)) {
                } else if (holder instanceof AppInfoHolder) {
                    final AppInfoHolder holderToRefresh = (AppInfoHolder) holder;
                    final AppInfo data = holderToRefresh.getData();
                    // App rows match when the package name is equal. On a match, state and option
                    // menu are refreshed; the centre text is not, unlike the id-based refresh.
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
        } catch (IndexOutOfBoundsException ex) {
            LogUtils.e(ex);
        }
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
        refreshItem(info.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] aidList, int newState, int oldState) {
        // When root quick install is on, changes to new state 5 are ignored entirely.
        if (SettingsManager.getInstance(getContext()).isRootQuickInstall()
                && newState == 5) {
            return;
        }
        // A single app id gets a targeted row refresh. A batch refreshes the header banner, if
        // present, and then redraws every row through refreshAll.
        if (aidList.length == 1) {
            refreshItem(aidList[0]);
        } else {
            if (hasSingleBannerHeader()) {
                // hasSingleBannerHeader has already confirmed that the displayed list is
                // non-empty, so reading its first entry cannot go out of range here.
                handleRefreshBannerItem((String) null, getDisplayedItems().get(0));
            }
            refreshAll();
        }
    }

    @Override
    public void onDownloadProgressed(long aid, long downloadedSize, long fileLength) {
        refreshItem(aid);
    }

    /**
     * Deletions always redraw the whole list, and first refresh the header banner when there is
     * one.
     */
    @Override
    public void onDownloadDeleted(long[] aids) {
        if (hasSingleBannerHeader()) {
            handleRefreshBannerItem((String) null, getDisplayedItems().get(0));
        }
        refreshAll();
    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean newInstall) {
        refreshItem(packageInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean virtualApp) {
        refreshItem(packageName);
    }

    @Override
    public void onAppUpdateChecked(int updateCount, int totalCount, String packageName, boolean canceled) {
        refreshAll();
    }

    @Override
    public void onInstallStart(long aid) {
        refreshItem(aid);
    }

    /**
     * Only failed installs are refreshed from this callback.
     */
    @Override
    public void onInstallEnd(long aid, boolean isSuccess) {
        if (!isSuccess) {
            refreshItem(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid) {
        refreshItem(aid);
    }

    @Override
    protected int getItemViewTypeCount() {
        // Adds the 39 types from VIEW_TYPE_ITEM_RECOMMOND through VIEW_TYPE_LAST to the base
        // count.
        return super.getItemViewTypeCount() + VIEW_TYPE_LAST - VIEW_TYPE_ITEM_RECOMMOND + 1;
    }

    /**
     * Maps a banner's server type, and for some types its style or display, to a view type. A null
     * banner or an unlisted type returns -1, and getContentItemViewType then treats the row as app
     * data.
     */
    protected int getBannerType(BannerInfo mBanner) {
        int viewType = -1;
        if (mBanner != null) {
            switch (mBanner.getType()) {
                case 1:
                case 2:
                    // Server types 1 and 2 are cast to SingleColumnsBanner without a check. Empty
                    // reviews content gives VIEW_TYPE_BANNER_SINGLE; any other content gives the
                    // WITH_REVIEW type.
                    SingleColumnsBanner bannerInfo = (SingleColumnsBanner) mBanner;

                    viewType = StringUtils.isEmpty(bannerInfo.getReviewsContent()) ?
                            VIEW_TYPE_BANNER_SINGLE : VIEW_TYPE_BANNER_WITH_REVIEW;
                    break;
                case 12:
                    viewType = VIEW_TYPE_BANNER_DOUBLE;
                    break;
                case 8:
                case 9:
                    FourColumnsBanner bannerFInfo = (FourColumnsBanner) mBanner;

                    if (bannerFInfo != null) {
                        // Display 0 is the four-column flow, 1 the left-aligned multi-app, 2 the
                        // left-aligned variant without download. Any other display leaves -1.
                        if (bannerFInfo.getDisplay() == 0) {
                            viewType = VIEW_TYPE_BANNER_FOUR;
                        } else if (bannerFInfo.getDisplay() == 1) {
                            viewType = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT;
                        } else if (bannerFInfo.getDisplay() == 2) {
                            viewType = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD;
                        }
                    }
                    break;
                case 10:
                    viewType = VIEW_TYPE_BANNER_MULTIPLE_LABEL;
                    break;
                case 11:
                    viewType = VIEW_TYPE_BANNER_DOUBLE_LABEL;
                    break;
                case 20:
                    viewType = VIEW_TYPE_BANNER_SINGLE_IMAGE;
                    break;
                case 19:
                    viewType = VIEW_TYPE_BANNER_SINGLE_TEXT;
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
                case 26:
                    SingleColumnsBanner aBannerInfo = (SingleColumnsBanner) mBanner;
                    if (aBannerInfo.getStyle() == 1) {
                        viewType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE1;
                    } else if (aBannerInfo.getStyle() == 4) {
                        viewType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL;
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
                case 25:
                    viewType = VIEW_TYPE_BANNER_H5_GAME;
                    break;
                case 29:
                    viewType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE3;
                    break;
                case 30:
                    viewType = VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE;
                    break;
                case 31://线上场景的banner
                    viewType = VIEW_TYPE_BANNER_SCENE_LIST;
                    break;
                case 32://C区视频播放
                    viewType = VIEW_TYPE_BANNER_SINGLE_VIDEO;
                    break;
                case 34://C区下载推荐信息流的
                    // Type 34 depends on style through getViewTypeByDownloadRecommendData and may
                    // also come back as -1.
                    viewType = getViewTypeByDownloadRecommendData(mBanner);
                    break;
                case 33://小编说，评论信息流
                    viewType = VIEW_TYPE_SINGLE_COMMENDER_BANNER;
                    break;
                case 41:
                    final BannerMutilLineInfo singleMutilLineInfo = (BannerMutilLineInfo) mBanner;
                    // One item with showOrder gives LINE_APP_SINGLE (39), one item without it
                    // gives SINGLE_NO_RANK (40). Two or more items give WITH_RANK (38) or plain
                    // MUTIL_LINE_APP (37).
                    if (singleMutilLineInfo.getItems().size() == 1) {
                        if (singleMutilLineInfo.isShowOrder()) {
                            viewType = VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE;
                        } else {
                            viewType = VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK;
                        }
                    } else if (singleMutilLineInfo.isShowOrder()) {
                        viewType = VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK;
                    } else {
                        viewType = VIEW_TYPE_BANNER_MUTIL_LINE_APP;
                    }
                    break;
                case 38:
                    viewType = VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC;
                    break;
                case 39:
                    viewType = VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;
                    break;
                case 45:
                    viewType = VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION;
                    break;
                case 46:
                    viewType = VIEW_TYPE_BANNER_FORUM_ATTENTION;
                    break;
                case 40:
                    viewType = VIEW_TYPE_BANNER_ACTION_CARD;
                    break;
                case 44:
                    viewType = VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY;
                    break;
                case 35:
                    viewType = VIEW_TYPE_BANNER_LARGE_IMAGE;
                    break;
                default:
                    break;
            }
        }
        return viewType;
    }

    /**
     * 获取下载推荐返回数据的每个条目的类型
     *
     * @param mBanner
     * @return
     */
    public int getViewTypeByDownloadRecommendData(BannerInfo mBanner) {
        int viewType = -1;
        if (mBanner instanceof SingleColumnsBanner) {
            if (mBanner.getType() == 34) {
                SingleColumnsBanner bannerAppInfo = (SingleColumnsBanner) mBanner;
                if (bannerAppInfo.getStyle() == 1) {//默认样式
                    viewType = VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND;
                } else if (bannerAppInfo.getStyle() == 4) {//带副标题的默认样式
                    viewType = VIEW_TYPE_SINGLE_APP_STYLE1_LABEL_RECOMMEND;
                } else if (bannerAppInfo.getStyle() == 3) {//下载推荐三分类下载的样式
                    viewType = VIEW_TYPE_SINGLE_APP_STYLE3_RECOMMEND;
                }
            }
        }
        return viewType;
    }

    /**
     * Walks the banners in list order. A banner whose position plus requestBannerOffset equals the
     * row gives that row its banner type. Each banner placed before the row adds one to v_id,
     * which shifts the index used for app data. For example, banners at 2 and 5: row 2 is the
     * first banner; row 3 counts one earlier banner and shows app index 2; row 7 counts two and
     * shows app index 5.
     */
    @Override
    protected int getContentItemViewType(int position) {
        int viewType = -1;
        int v_id = 0;
        boolean hasBanner = hasBanner();
        if (hasBanner && mBannerList != null) {
            for (BannerInfo info : mBannerList) {
                if (position == info.getPosition() + requestBannerOffset()) {
                    viewType = getBannerType(info);
                    break;
                } else if (position > info.getPosition() + requestBannerOffset() && position != v_id)// 两个banner在一个位置的特殊处理
                {
                    v_id++;
                }
            }
        }
        // A banner type is used only while it stays within the view-type count plus one. Otherwise
        // the row is typed from its app data with the banner offset removed, and if that gives -1,
        // by the base class.
        if (viewType != -1 && viewType < getViewTypeCount() + 1) {// banner
            return viewType;
        } else if ((viewType = getItemDataViewType(position, v_id)) != -1) {
            return viewType;
        } else {
            LogUtils.d("FeatureListAdapter" + " position=" + position + ",find super [app]");
            return super.getContentItemViewType(position);
        }
    }

    /**
     * 数据条目的类型，不是AppInfo时返回-1
     *
     * @param position
     * @param removeBannerIndexOffset
     * @return
     */
    public int getItemDataViewType(int position, int removeBannerIndexOffset) {
        int viewType = -1;
        // Reads the base list directly, bypassing this class's banner lookup and getItemData.
        Object object = super.getItem(position - removeBannerIndexOffset);
        if (object instanceof AppInfo) {
            // Display type 4 becomes the recommend row. Type 3, like every other value, takes the
            // base class's type for the merged position.
            switch (((AppInfo) object).getDisplayType()) {
                case 4:
                    viewType = AppInfoListAdapter.VIEW_TYPE_ITEM_RECOMMOND;
                    break;

                case 3:
                    viewType = super.getContentItemViewType(position);
                    break;

                default:
                    viewType = super.getContentItemViewType(position);
                    break;
            }
            return viewType;
        }
        return viewType;
    }

    /**
     * banner位置的偏移量
     *
     * @return
     */
    protected int requestBannerOffset() {
        return 0;
    }

    /**
     * Work counter written by getItem. After a call it holds the number of banners found before
     * that position, and the next call resets it.
     */
    protected int index = 0;

    /**
     * Resolves a row with the same banner walk as getContentItemViewType. A matching banner is
     * returned itself. Otherwise the row minus the banners before it is looked up first in
     * getItemData and then in the base list; for example, with banners at 2 and 5, row 6 reads app
     * index 4.
     */
    @Override
    public Object getItem(int position) {
        index = 0;
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo info : mBannerList) {
                if (position == info.getPosition() + requestBannerOffset()) {
                    LogUtils.e("position=" + position + ",==>info=" + info.getClass().getSimpleName());
                    return info;
                } else if (position > info.getPosition() + requestBannerOffset() && position != index) {// 两个banner在一个位置的特殊处理
                    index++;
                }
            }
        }

        Object objBackUpAppInfo = getItemData(position - index);
        if (objBackUpAppInfo != null) {
            return objBackUpAppInfo;
        }

        return super.getItem(position - index);
    }

    // 预约成功后，更新该条item
    @Override
    public void onSubscribeActionAppOK(final SubscribeActionAppHolder.SubscribeUpdateInfo subInfo) {
        if (null == subInfo) {
            return;
        }

        // 持久化应用/banner状态
        DataPrefBranch.getInstance(getActivity()).setSubscribeActionAppBannerInfo(subInfo);

        // 更新状态
        Object objBanner = null;
        boolean isNeedUpdate = false;
        final boolean hasBanner = hasBanner();
        BannerInfo banner;
        if (hasBanner && mBannerList != null) {
            // Stops at the first match. A PlanAppActionBanner matches by its subscribe id; for a
            // SubscribeBannerInfo, each inner entry is searched. The match gets state 2, the done
            // text and the new count. The inner break leaves only the inner loop; the outer loop
            // stops because objBanner is then set.
            for (int i = 0; i < mBannerList.size() && objBanner == null; i++) {
                banner = mBannerList.get(i);
                if (banner instanceof PlanAppActionBanner) {
                    PlanAppActionBanner subBanner = ((PlanAppActionBanner) banner);
                    if (subInfo.getId() == subBanner.getSsbId()) {
                        subBanner.setSsbState(2);
                        subBanner.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                        subBanner.setNum(subInfo.getNumerbers());
                        objBanner = subBanner;
                        isNeedUpdate = true;
                        break;
                    }
                } else if ((banner instanceof SubscribeBannerInfo)
                        && (((SubscribeBannerInfo) banner).getSubscribeInfoList() != null)) {
                    final List<SubscribeActionAppInfo> list = ((SubscribeBannerInfo) banner)
                            .getSubscribeInfoList();
                    for (int j = 0; j < list.size(); j++) {
                        SubscribeActionAppInfo info = list.get(j);
                        if (subInfo.getId() == info.getSsbId()) {
                            info.setSsbState(2);
                            info.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                            info.setNum(subInfo.getNumerbers());
                            objBanner = info;
                            isNeedUpdate = true;
                            break;
                        }
                    }
                }
            }
        }

        // The list is redrawn only when some banner or entry changed.
        if (isNeedUpdate) {
            getActivity().refreshAdapterViewSafe(this);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes by callers show up in the rows.
     */
    protected List<BannerInfo> getBannerInfos() {
        return mBannerList;
    }

    /**
     * Adds the banner count, less mOverPositionBannerCnt, to the base count. For example, 20 apps,
     * 3 banners and a value of 1 give 22 rows.
     */
    @Override
    public int getItemCount() {
        return hasBanner() && mBannerList != null ? super.getItemCount() + mBannerList.size() - mOverPositionBannerCnt :
                super.getItemCount();
    }

    protected boolean hasBanner() {
        return mBannerList != null && mBannerList.size() > 0;
    }

    /**
     * True only when the first displayed holder is one that TopBannerUtils recognises as a header
     * banner. An empty or null displayed list gives false.
     */
    private boolean hasSingleBannerHeader() {
        List<ImageItem> itemList = getDisplayedItems();
        if (null != itemList && itemList.size() > 0) {
            return TopBannerUtils.isHasHeaderBanner(itemList.get(0));
        }

        return false;
    }

    /**
     * Handles the close button of a holder in this list. The banner is removed locally, recorded
     * with the app manager as deleted, and the banner data reset. notifyBannerClose then passes
     * the event to every observer registered with BannerManager.
     */
    @Override
    public void onCloseListener(BannerInfo bannerInfo) {
        if (hasBanner() && mBannerList != null) {
            mBannerList.remove(bannerInfo);
            getAppManager().addDeletedBanner(bannerInfo);
            setBannerData(mBannerList);
            notifyBannerClose(bannerInfo);
        }
    }

    private BannerManager getBannerManager() {
        return BannerManager.getInstance();
    }

    public void registerBannerClose(BannerManager.BannerColseObserver observer) {
        getBannerManager().registerBannerClose(observer);
    }

    public void unRegisterBannerClose(BannerManager.BannerColseObserver observer) {
        getBannerManager().unRegisterBannerClose(observer);
    }

    public void notifyBannerClose(BannerInfo bannerInfo) {
        getBannerManager().notifyBannerClose(bannerInfo);
    }

    /**
     * Removes every entry with the same id and the same source. removeIndex ends as the negative
     * number removed, so two matches give -2, and refreshBannerPosition receives that value with
     * false.
     */
    @Override
    public void onBannerClose(BannerInfo bannerInfo) {
        if (null == mBannerList) {
            return;
        }
        mBannerDateChange = true;
        int removeIndex = 0;
        for (BannerInfo tmp : mBannerList) {
            // Ids are compared with equals, so entries with a null id never match. Sources are
            // compared as values with ==.
            if (tmp != null && tmp.getId() != null && tmp.getId().equals(bannerInfo.getId())
                    && tmp.getSource() == bannerInfo.getSource()) {
                mBannerList.remove(tmp);
                removeIndex--;
            }
        }
        refreshBannerPosition(mBannerList, removeIndex, false);
    }

    /**
     * Only the first forum-type-1 banner for the post changes, and only when isPraise is true: its
     * praise count rises by one, it is marked praised, and the list is redrawn. Banners of other
     * forum types are left for onSendIsZanonClick.
     */
    @Override
    public void onPreviewInnerHighOpinion(long forumPostId, boolean isPraise) {
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) info;
                    if (forumPostId == scanInfo.getForumPostInnerId()) {
                        if (scanInfo.getForumType() == 1 && isPraise) {
                            scanInfo.setForumPraiseNum(scanInfo.getForumPraiseNum() + 1);
                            scanInfo.setForumIsPraise(true);
                            getActivity().refreshAdapterViewSafe(this);
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * For forum type 1, the comment count rises by one on each call; other forum types are updated
     * through onSendCommentFinish.
     */
    @Override
    public void onPreviewInnerComment(long forumPostId) {
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) info;
                    if (forumPostId == scanInfo.getForumPostInnerId()) {
                        if (scanInfo.getForumType() == 1) {
                            scanInfo.setForumCommentNum(scanInfo.getForumCommentNum() + 1);
                            getActivity().refreshAdapterViewSafe(this);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * For forum types 2 and 3, the comment count is replaced with the reply count given, not
     * incremented.
     */
    @Override
    public void onSendCommentFinish(long forumPostId, int replyCount) {
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) info;
                    if (forumPostId == scanInfo.getForumPostInnerId()) {
                        if (scanInfo.getForumType() == 2 || scanInfo.getForumType() == 3) {
                            scanInfo.setForumCommentNum(replyCount);
                            getActivity().refreshAdapterViewSafe(this);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * For forum types 2 and 3, the praised flag is set to true on every matching call, while the
     * count rises only when isPraise is true.
     */
    @Override
    public void onSendIsZanonClick(long forumPostId, boolean isPraise) {
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) info;
                    if (forumPostId == scanInfo.getForumPostInnerId()) {
                        if (scanInfo.getForumType() == 2 || scanInfo.getForumType() == 3) {
                            if (isPraise) {
                                scanInfo.setForumPraiseNum(scanInfo.getForumPraiseNum() + 1);
                            }
                            scanInfo.setForumIsPraise(true);
                            getActivity().refreshAdapterViewSafe(this);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the list only if some banner depends on follow state, then always refreshes the top
     * header, even when there are no banners.
     */
    @Override
    public void onAllFollowsLoaded() {
        if (hasBanner() && mBannerList != null) {
            boolean isFlag = false;
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo || info instanceof BannerMultipleGameInfo
                        || info instanceof BannerMultipleForumInfo) {
                    isFlag = true;
                    break;
                }
            }
            if (isFlag) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * A forum-type-1 inner banner matches when its package id equals the followed package name.
     * Any multi-game or multi-forum banner also triggers the redraw. The header refresh runs
     * regardless.
     */
    @Override
    public void onAddFollowsState(boolean isSucc, boolean isAdd, FollowsInfo followsInfo,
                                  MarketBaseActivity fragmentActivity) {
        if (hasBanner() && mBannerList != null) {
            boolean isFlag = false;
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo innerInfo = (ForumScanInnerBannerInfo) info;
                    if (!StringUtils.isEmpty(innerInfo.getForumPKGId())) {
                        if (innerInfo.getForumPKGId().equals(followsInfo.getPackageName())
                                && innerInfo.getForumType() == 1) {
                            isFlag = true;
                            break;
                        }
                    }
                } else if (info instanceof BannerMultipleGameInfo || info instanceof BannerMultipleForumInfo) {
                    isFlag = true;
                    break;
                }
            }
            if (isFlag) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Same matching as onAddFollowsState, for an unfollow.
     */
    @Override
    public void onRemoveFollowsState(boolean isSucc, FollowsInfo followsInfo) {
        if (hasBanner() && mBannerList != null) {
            boolean isFlag = false;
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo innerInfo = (ForumScanInnerBannerInfo) info;
                    if (!StringUtils.isEmpty(innerInfo.getForumPKGId())) {
                        if (innerInfo.getForumPKGId().equals(followsInfo.getPackageName())
                                && innerInfo.getForumType() == 1) {
                            isFlag = true;
                            break;
                        }
                    }
                } else if (info instanceof BannerMultipleGameInfo || info instanceof BannerMultipleForumInfo) {
                    isFlag = true;
                    break;
                }
            }
            if (isFlag) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Redraws when an inner forum banner or a multi-forum banner is present, then refreshes the
     * header.
     */
    @Override
    public void onAllFollowsForumLoaded() {
        if (hasBanner() && mBannerList != null) {
            boolean isFlag = false;
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo || info instanceof BannerMultipleForumInfo
                        || info instanceof BannerMultipleForumInfo) {
                    isFlag = true;
                    break;
                }
            }
            if (isFlag) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Forum follows match forum-type-2 inner banners by comparing the package id with the forum's
     * id. Any multi-forum banner also triggers the redraw.
     */
    @Override
    public void onAddFollowsForumState(boolean isSucc, boolean isAdd, ForumInfo followsInfo, MarketBaseActivity fragmentActivity) {
        if (hasBanner() && mBannerList != null) {
            boolean isFlag = false;
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo innerInfo = (ForumScanInnerBannerInfo) info;
                    if (!StringUtils.isEmpty(innerInfo.getForumPKGId())) {
                        if (innerInfo.getForumPKGId().equals(followsInfo.getId())
                                && innerInfo.getForumType() == 2) {
                            isFlag = true;
                            break;
                        }
                    }
                } else if (info instanceof BannerMultipleForumInfo || info instanceof BannerMultipleForumInfo) {
                    isFlag = true;
                    break;
                }
            }
            if (isFlag) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Same matching as onAddFollowsForumState, for a forum unfollow.
     */
    @Override
    public void onRemoveFollowsForumState(boolean isSucc, ForumInfo followsInfo) {
        if (hasBanner() && mBannerList != null) {
            boolean isFlag = false;
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo innerInfo = (ForumScanInnerBannerInfo) info;
                    if (!StringUtils.isEmpty(innerInfo.getForumPKGId())) {
                        if (innerInfo.getForumPKGId().equals(followsInfo.getId())
                                && innerInfo.getForumType() == 2) {
                            isFlag = true;
                            break;
                        }
                    }
                } else if (info instanceof BannerMultipleForumInfo || info instanceof BannerMultipleForumInfo) {
                    isFlag = true;
                    break;
                }
            }
            if (isFlag) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Update-count changes require nothing from this adapter.
     */
    @Override
    public void onInformingUpdateCountChanged(int updateCount) {
    }
}
