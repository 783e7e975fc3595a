package com.priravan.market.ui.adapter.zhiyoo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.GraphicUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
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
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.zhiyoo.VoteProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.cache.JSONCacheFile;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.persist.db.zhiyoo.TablePostLoaded;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.FeaturedAdapter;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BannerActionCardHolder;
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
import com.priravan.market.ui.holder.BannerTopicVoteHolder;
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
import com.priravan.market.ui.holder.zhiyoo.PostListHolder;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.ui.widget.SectionBannerHolder;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.priravan.market.util.TopBannerUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements the observer interfaces so that a single adapter instance can be registered with
 * DownloadManager, AppManager, ResponseManager and HighOpinionManager in startObserveAppState, and
 * removed from all of them again in stopObserveAppState.
 */
public abstract class VoteAdapter extends MarketBaseListAdapter<CommonInfo> implements
        IScenario, BaseAppItemHolder.OnOperationClickListener,
        IconItemHolder.OnBodyBottomStateListener, DownloadManager.DownloadObserver,
        AppManager.PackageObserver, AppManager.AppUpdateObserver, DownloadManager.InstallObserver,
        ResponseManager.OnSubscribeActionOkListener, IVoteAdapter,HighOpinionManager.OnPreviewInnerHighOpinionCommentObserver , AppManager.SendPostCommentTotalReplyCountObserver,AppManager.FollowObserver,
        AppManager.FollowForumObserver {

    /**
     * Click-node callback for holders that are built without a row position. Every lookup forwards
     * position 0 to the adapter's overridable node hooks, so a subclass that overrides
     * getBannerClickNode or getBannerFourIconClickNode sees 0 from these holders. getHolder and
     * the multiple-flow builders give each newly built holder its own instance.
     */
    private class OpNodeCallBackImpl implements BannerMultipleFlowHolder.OpNodeCallBack {
        @Override
        public long getBannerOperatorClickNode(int index) {
            return VoteAdapter.this.getBannerClickNode(0, index);
        }

        @Override
        public long getBannerFourIconClickNode() {
            return VoteAdapter.this.getBannerFourIconClickNode(0);
        }

        @Override
        public long getBannerSelfClickNode() {
            return VoteAdapter.this.getBannerSelfClickNode();
        }
    }

    /**
     * View type values produced by getContentItemViewType and dispatched in getHolder and
     * getItemView. Each value is compared with getViewTypeCount() before use, so adding a new type
     * means checking that count as well.
     */
    private static final int VIEW_TYPE_VOTE = 4;
    protected static final int VIEW_TYPE_ITEM_RECOMMOND = 5;

    protected static final int VIEW_TYPE_BANNER_SINGLE = 6;
    protected static final int VIEW_TYPE_BANNER_DOUBLE = 7;
    protected static final int VIEW_TYPE_BANNER_FOUR = 8;
    protected static final int VIEW_TYPE_BANNER_MULTIPLE_LABEL = 9;
    protected static final int VIEW_TYPE_BANNER_DOUBLE_LABEL = 10;
    protected static final int VIEW_TYPE_BANNER_SINGLE_IMAGE = 11;
    protected static final int VIEW_TYPE_BANNER_SINGLE_TEXT = 12;
    protected static final int VIEW_TYPE_BANNER_WITH_REVIEW = 13; // 点评
    public static final int VIEW_TYPE_BANNER_RANK_SUBSCRIBE = 14; // 专题榜单、预约
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_APP = 15;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE = 16;
    private static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE = 17;
    private static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B = 18;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1 = 19;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE2 = 20;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE3 = 22;
    public static final int VIEW_TYPE_BANNER_H5_GAME = 21;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE = 23;
    public static final int VIEW_TYPE_BANNER_SCENE_LIST = 24;
    public static final int VIEW_TYPE_BANNER_SINGLE_VIDEO = 25;
    public static final int VIEW_TYPE_SINGLE_COMMENDER_BANNER = 26;
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT = 27;
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD = 28;
    public static final int VIEW_TYPE_BANNER_LARGE_IMAGE = 29;
    public static final int VIEW_TYPE_BANNER_FORUM_ATTENTION = 30;
    public static final int VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY = 31;
    public static final int VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION = 32;

    public static final int VIEW_TYPE_BANNER_ACTION_CARD=33;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP=34;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK=35;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE=36;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK=37;
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC = 38;
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC = 39;

    /**
     * Values of CommonInfo.getVoteState(). getVoteView shows the two vote buttons only for
     * VOTE_STATE_ENABLE. refreshVoteData writes DID or EXPIRATED after a server reply, and
     * performVote passes VOTE_STATE_EXPIRATED as a choice id of 0 to signal an expired vote.
     */
    private static final int VOTE_STATE_EXPIRATED = 0;
    private static final int VOTE_STATE_ENABLE = 1;
    private static final int VOTE_STATE_DID = 2;

    // item type：热门、精华 主贴、投票。
    private static final int VIEW_TYPE_NORMAL = 3;


    public static final int BANNER_TYPE_MULTIPLE_APP = 2;
    public static final int BANNER_TYPE_SINGLE_APP_STYLE = 4;
    public static final int BANNER_TYPE_PLAN = 3;
    public static final int BANNER_TYPE_SCENE_APP_STYLE = 3;
    /**
     * Vote items keyed by post id, filled by getVoteView as rows are drawn. refreshVoteData finds
     * the item to update here, so a reply for a post this adapter never drew is dropped. A
     * repeated id replaces the older entry with the newer object.
     */
    private LongSparseArray<CommonInfo> mVoteData;

    /**
     * Integral icon shared by every app row; setupItemHolder creates it on first need and sets its
     * bounds once to the intrinsic size so it can be drawn beside text.
     */
    protected Drawable goldDrawable;

    private LayoutInflater mInflater;
    private LaunchManager mLaunchManager;
    /**
     * Scenario id set through setScenario. performVote and onItemClick map three specific values
     * to path-analysis nodes; any other value makes them append node 0.
     */
    private int mScenarioType;

    // 继续投票所用参数
    private static long sTid = -1;
    private static int sChoiceId = -1;
    private static WeakReference<View> sClickedView;

    // 标记activity是否在前台的标志
    private boolean mObserveStopped = false ;
    /**
     * Used only as the initial capacity of mVoteData; the sparse array grows past it as more vote
     * rows are drawn.
     */
    private final int BANNER_TYPE_COUNT = 10;
    private final int BANNER_TYPE_SINGLE_VIDEO = 1;
    private final int BANNER_TYPE_RECOMMENDER = 1;
    private final int BANNER_TYPE_LARGE_IMAGE = 1;

    /**
     * Both constructors do the same local setup: the activity's inflater, an empty vote map, the
     * shared LaunchManager and load-more enabled. They differ only in whether a title banner list
     * is handed to the base class.
     */
    public VoteAdapter(MarketBaseActivity activity, List<? extends CommonInfo> dataList,
            ListView view) {
        super(activity, dataList, view);
        mInflater = activity.getLayoutInflater();
        mVoteData = new LongSparseArray<CommonInfo>(BANNER_TYPE_COUNT);
        mLaunchManager = LaunchManager.getInstance();
        // 是否继续加载
        setToEndEnabled(true);
    }

    // 构造方法
    public VoteAdapter(MarketBaseActivity activity, List<? extends CommonInfo> dataList, List<BannerInfo> titleList, ListView view) {
        super(activity, dataList, titleList,view);
        mInflater = activity.getLayoutInflater();
        mVoteData = new LongSparseArray<CommonInfo>(BANNER_TYPE_COUNT);
        mLaunchManager = LaunchManager.getInstance();
        // 是否继续加载
        setToEndEnabled(true);
    }

    /**
     * Re-registers this adapter with every observer that stopObserveAppState removes. If
     * observation had been stopped, the list is redrawn first, because events that came while
     * unregistered were never applied to the shown rows.
     */
    public void startObserveAppState() {
        if(mObserveStopped) {
            getActivity().refreshAdapterViewSafe(VoteAdapter.this);
        }

        mObserveStopped =  false;

        getDownloadManager().registerDownloadObserver(this);
        // 注册安装过程监听器
        getDownloadManager().registerInstallObserver(this);
        //注册包过程监听
        getAppManager().registerPackageObserver(this);
        //注册app升级监听
        getAppManager().registerAppUpdateObserver(this);
        ResponseManager.getInstance().regsiterSubscribeActionOkObserver(this);
        HighOpinionManager.getInstance(getActivity()).registerPreviewInnerHighOpinionCommentObserver(this);
        AppManager.getInstance(getActivity()).registerSendPostCommentObserver(this);
        AppManager.getInstance(getActivity()).registerFollowForumObserver(0,this);
        AppManager.getInstance(getActivity()).registerFollowObserver(this);
    }

    // 停止对app状态的监听。
    public void stopObserveAppState() {

        // Unregisters the same set of observers that startObserveAppState registers, then sets
        // mObserveStopped so the next start call redraws the list before listening again.
        getDownloadManager().unregisterDownloadObserver(this);
        // 注销安装过程监听器
        getDownloadManager().unregisterInstallObserver(this);
        //注销包过程监听
        getAppManager().unregisterPackageObserver(this);
        //注销app升级监听
        getAppManager().unregisterAppUpdateObserver(this);
        ResponseManager.getInstance().unregsiterSubscribeActionOkObserver(this);
        HighOpinionManager.getInstance(getActivity()).unregisterPreviewInnerHighOpinionCommentObserver(this);
        AppManager.getInstance(getActivity()).unregisterSendPostCommentObserver(this);
        AppManager.getInstance(getActivity()).unregisterFollowForumObserver(this);
        AppManager.getInstance(getActivity()).unregisterFollowObserver(this);
        mObserveStopped = true;
    }

    /**
     * Finds the banner whose position plus requestBannerOffset equals the list position and maps
     * its server type to a view type. For example, type 41 with one item and isShowOrder true
     * gives VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE (36). Unmatched positions and unknown banner
     * types keep -1 and fall to the base adapter.
     */
    @Override
    protected int getContentItemViewType(int position) {

        int type = -1;
        if (hasBanner()) {
            // The loop does not stop on a match, so if two banners share a position the later one
            // in mBannerList sets the type.
            for (BannerInfo info : mBannerList) {
                if (position == info.getPosition() + requestBannerOffset()) {

                    // banner 类型映射为列表的 view type
                    int appType = info.getType();
                    switch (appType) {
                        case 1:
                        case 2:
                            // Types 1 and 2 share the single layout, and non-empty review text
                            // switches to the review layout. The cast assumes banners of these
                            // types are SingleColumnsBanner.
                            if (!StringUtils.isEmpty(((SingleColumnsBanner) info).getReviewsContent())) {
                                // have reviews
                                type = VIEW_TYPE_BANNER_WITH_REVIEW;
                            } else {
                                type = VIEW_TYPE_BANNER_SINGLE;
                            }
                            break;
                        case 8:
                        case 9:
                            // Display 0, 1 and 2 pick the four-icon, left-aligned and
                            // left-aligned-without-download layouts. Any other display value
                            // leaves -1, so the base adapter's type is used for that row.
                            FourColumnsBanner fourColumnsBanner = (FourColumnsBanner) info;
                            if (fourColumnsBanner.getDisplay() == 0) {
                                type = VIEW_TYPE_BANNER_FOUR;
                            } else if (fourColumnsBanner.getDisplay() == 1) {
                                type = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT;
                            } else if (fourColumnsBanner.getDisplay() == 2) {
                                type = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD;
                            }
                            break;
                        case 10:
                            type = VIEW_TYPE_BANNER_MULTIPLE_LABEL;
                            break;
                        case 11:
                            type = VIEW_TYPE_BANNER_DOUBLE_LABEL;
                            break;
                        case 12:
                            type = VIEW_TYPE_BANNER_DOUBLE;
                            break;
                        case 19:
                            type = VIEW_TYPE_BANNER_SINGLE_TEXT;
                            break;
                        case 20:
                            type = VIEW_TYPE_BANNER_SINGLE_IMAGE;
                            break;
                        case 21:
                            type = VIEW_TYPE_BANNER_RANK_SUBSCRIBE;
                            break;
                        case 22:
                            type = VIEW_TYPE_BANNER_SUBSCRIBE_APP;
                            break;
                        case 23:
                            type = VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE;
                            break;
                        case 25:
                            type = VIEW_TYPE_BANNER_H5_GAME;
                            break;
                        case 26:
                            // Style 1 picks the style-1 layout; every other style value, 0
                            // included, picks style 2.
                            int style = ((SingleColumnsBanner) info).getStyle();
                            if (style == 1) {
                                type = VIEW_TYPE_BANNER_SINGLE_APP_STYLE1;
                            } else {
                                type = VIEW_TYPE_BANNER_SINGLE_APP_STYLE2;
                            }
                            break;
                        case 27:
                            type = VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE;
                            break;
                        case 28:
                            type = VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B;
                            break;
                        case 29:
                            type = VIEW_TYPE_BANNER_SINGLE_APP_STYLE3;
                            break;
                        case 30:
                            type = VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE;
                            break;
                        case 31:
                            type = VIEW_TYPE_BANNER_SCENE_LIST;
                            break;
                        case 32:
                            type = VIEW_TYPE_BANNER_SINGLE_VIDEO;
                            break;
                        case 33:
                            type = VIEW_TYPE_SINGLE_COMMENDER_BANNER;
                            break;
                        case 35:
                            type = VIEW_TYPE_BANNER_LARGE_IMAGE;
                            break;
                        case 38: {
                            type = VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC;
                        }
                        break;
                        case 39: {
                            type = VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;
                        }
                        break;
                        case 40:
                            type = VIEW_TYPE_BANNER_ACTION_CARD;
                            break;
                        case 41:{
                            // One item with ranking shown gives the single layout and one item
                            // without ranking gives the single no-rank layout. Any other count,
                            // zero included, gives the list layouts, with or without rank by
                            // isShowOrder.
                            BannerMutilLineInfo bannerMutilLineInfo=(BannerMutilLineInfo)info;
                            if(bannerMutilLineInfo.getItems().size()==1){
                                if(bannerMutilLineInfo.isShowOrder()){
                                    type=VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE;
                                }else{
                                    type=VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK;
                                }
                            }else{
                                if(bannerMutilLineInfo.isShowOrder()){
                                    type=VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK;
                                }else{
                                    type=VIEW_TYPE_BANNER_MUTIL_LINE_APP;
                                }

                            }

                        }break;
                        case 44:
                            type = VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY;
                            break;
                        case 45:
                            type = VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION;
                            break;
                        case 46:
                            type = VIEW_TYPE_BANNER_FORUM_ATTENTION;
                            break;
                    }
                }
            }
        }

        // Runs after the banner loop, so whenever getItem returns a CommonInfo the row becomes a
        // vote or normal post row, replacing any banner type chosen above.
        Object item = getItem(position);
        if (item instanceof CommonInfo) {
            type = ((CommonInfo) item).isVotePost() ? VIEW_TYPE_VOTE : VIEW_TYPE_NORMAL;
        }

        // A type is accepted only below getViewTypeCount(); larger values go to the base
        // adapter.
        if (type != -1 && type < getViewTypeCount()) {
            return type;
        }

        return super.getContentItemViewType(position);
    }

    /**
     * Returns the adapter's own banner list, not a copy, so a caller that changes it changes what
     * getItem and getItemCount report.
     */
    protected List<BannerInfo> getBannerInfos() {
        return mBannerList;
    }

    /**
     * Banners sit at fixed list positions and content items fill the other positions in order.
     * Each banner placed before the requested position shifts the content index down by one. With
     * banners at 2 and 5 and offset 0: position 2 returns the first banner, position 3 returns
     * content item 2, position 4 returns content item 3, and position 6 returns content item 4.
     */
    @Override
    public Object getItem(int position) {
        int i = 0;
        if (hasBanner()) {
            for (BannerInfo info : mBannerList) {
                if (position == info.getPosition() + requestBannerOffset()) {
                    return info;
                } else if (position > info.getPosition() + requestBannerOffset() && position != i) {
                    i++;
                }
            }
        }
        int position2 = position - i;
        return super.getItem(position2);
    }

    /**
     * Adds one row per banner to the base content count; for example 20 posts and 3 banners give
     * 23 rows.
     */
    @Override
    public int getItemCount() {
        if (hasBanner()) {
            return super.getItemCount() + mBannerList.size();
        } else {
            return super.getItemCount();
        }
    }

    /**
     * mBannerList comes from the base class and may be null; the banner paths check this before
     * reading it.
     */
    protected boolean hasBanner() {
        return mBannerList != null && mBannerList.size() > 0;
    }

    /**
     * Out-of-range positions return null. Each banner type goes to its own builder, which returns
     * null when the item's class does not match. VIEW_TYPE_VOTE is not listed because getItemView
     * draws vote rows itself, and every unlisted type, including the normal post type, falls to
     * getItemHolder.
     */
    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        if (position < 0 || position >= this.getItemCount()) {
            return null;
        }
        switch (getContentItemViewType(position)) {
            case VIEW_TYPE_BANNER_SINGLE:
                return getBannerSingleHolder(position, holder);
            case VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY:
                return getBannerTopicTitleOverlayHolder(position, holder);
            case VIEW_TYPE_BANNER_DOUBLE:
                return getBannerDoubleHolder(position, holder);
            case VIEW_TYPE_BANNER_FOUR:
                return getBannerMulitpleFlowHolder(position, holder);
            case VIEW_TYPE_BANNER_SINGLE_IMAGE:
                return getBannerSingleImageHolder(position, holder);
            case VIEW_TYPE_BANNER_DOUBLE_LABEL:
                return getBannerDoubleLadelHolder(position, holder);
            case VIEW_TYPE_BANNER_MULTIPLE_LABEL:
                return getBannerMultipleLabelHolder(position, holder);
            case VIEW_TYPE_BANNER_SINGLE_TEXT:
                return getBannerSingleTextHolder(position, holder);
            case VIEW_TYPE_BANNER_WITH_REVIEW:
                return getBannerSingleWithReviewHolder(position, holder);
            case VIEW_TYPE_ITEM_RECOMMOND:
                return getItemDownloadRecommendHolder(position, holder);
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE:
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B:
                // Only a new holder (holder null) is given a callback object; for a recycled
                // holder null is passed in its place.
                return FeaturedAdapter.getSubscribeMultipleBanner(mActivity, mAbsListView, null, getItem(position),
                        holder, position, holder == null ? new OpNodeCallBackImpl() : null);
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                return getBannerRankSubscribeHolder(position, holder);
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                return getBannerSubsribeAppHolder(position, holder);
            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                return getBannerSubsribeSingleHolder(position, holder);
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE2:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE3:
                return getBannerSingleWithAppStyle(position, holder);
            case VIEW_TYPE_BANNER_H5_GAME:
                return getBannerH5GameHolder(position, holder);
            case VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE:
                return getBannerSubscribePicOneHolder(position, holder);
            case VIEW_TYPE_BANNER_SCENE_LIST:
                return getBannerSceneListHolder(position, holder);
            case VIEW_TYPE_BANNER_SINGLE_VIDEO:
                return getBannerSingleVideoHolder(position, holder);
            case VIEW_TYPE_SINGLE_COMMENDER_BANNER:
                return getBannerWithRecommendHolder(position, holder);
            case VIEW_TYPE_BANNER_LARGE_IMAGE:
                return getBannerLargeImageHolder(position, holder);
            case VIEW_TYPE_BANNER_FORUM_ATTENTION:
                return getBannerForumAttentionHolder(position,holder);
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                return getBannerMultipleAppHolder(position,holder);
            case VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION:
                return getBannerMultiGameAttentionHolder(position,holder);
            case VIEW_TYPE_BANNER_ACTION_CARD:
                return getBannerActionCardHolder(position,holder);
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK:{
                return getBannerMutilLineAppHolder(position,holder);
            }
            case VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC:{
                return getBannerScanInnerSinglePic(position,holder);
            }
            case VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC:{
                return getBannerScanInnerThreePic(position,holder);
            }
        }
        return getItemHolder(position, holder);
    }

    /**
     * Reuses a recycled BannerActionCardHolder by swapping in the new data, or builds a new one.
     * Position and setupHolder are applied on both paths so a reused holder redraws for its new
     * row.
     */
    public ImageItem getBannerActionCardHolder(int position,ImageItem holder){
        Object info = getItem(position);
        if (!(info instanceof BannerActionCardInfo)) {
            return null;
        }
        BannerActionCardInfo actionCardInfo = (BannerActionCardInfo)info;
        BannerActionCardHolder bannerActionCardHolder;
        if (holder instanceof BannerActionCardHolder){
            bannerActionCardHolder=(BannerActionCardHolder)holder;
            bannerActionCardHolder.setData(actionCardInfo);
        }else{
            bannerActionCardHolder = new BannerActionCardHolder(getActivity(), actionCardInfo, this,false);

        }
        bannerActionCardHolder.setPosition(position);
        bannerActionCardHolder.setupHolder();
        return bannerActionCardHolder;

    }
    /**
     * Same reuse pattern for the multi-line app banner. The top divider follows getNeedTop, so it
     * is hidden when the row above is one of the types listed in shouldHideTopLine.
     */
    public ImageItem getBannerMutilLineAppHolder(int position,ImageItem holder){
        Object info = getItem(position);
        if (!(info instanceof BannerMutilLineInfo)) {
            return null;
        }
        BannerMutilLineInfo bannerMutilLineInfo = (BannerMutilLineInfo)info;

        MutilLinesBaseHolder bannerMutilLineAppHolder;
        if (holder instanceof MutilLinesBaseHolder){
            bannerMutilLineAppHolder=(MutilLinesBaseHolder)holder;
            bannerMutilLineAppHolder.setData(bannerMutilLineInfo);
        }else{
            bannerMutilLineAppHolder = new MutilLinesBaseHolder(getActivity(), bannerMutilLineInfo, this);

        }
        bannerMutilLineAppHolder.setPosition(position);
        bannerMutilLineAppHolder.setTopLIneVisible(getNeedTop(position));
        bannerMutilLineAppHolder.setupHolder();
        return bannerMutilLineAppHolder;
    }
    /**
     * Single-picture forum banner. The download-button flag from the info is passed only to the
     * constructor; a reused holder receives the new info through setData alone.
     */
    public ImageItem getBannerScanInnerSinglePic(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof ForumScanInnerSinglePicBannerInfo)) {
            return null;
        }
        ForumScanInnerSinglePicBannerInfo bannerMutilLineInfo = (ForumScanInnerSinglePicBannerInfo) info;
        BannerScanInnerSinglePicHolder bannerScanInnerSinglePicHolder;
        if (holder instanceof BannerScanInnerSinglePicHolder) {
            bannerScanInnerSinglePicHolder = (BannerScanInnerSinglePicHolder) holder;
            bannerScanInnerSinglePicHolder.setData(bannerMutilLineInfo);
        } else {
            bannerScanInnerSinglePicHolder = new BannerScanInnerSinglePicHolder(getActivity(), bannerMutilLineInfo, this,false,bannerMutilLineInfo.isShowDownloadBtn());

        }
        bannerScanInnerSinglePicHolder.setPosition(position);
        bannerScanInnerSinglePicHolder.setTopLineVisible(getNeedTop(position));
        bannerScanInnerSinglePicHolder.setupHolder();
        return bannerScanInnerSinglePicHolder;
    }
    /**
     * Three-picture counterpart of getBannerScanInnerSinglePic, with the same reuse, position and
     * top-line steps.
     */
    public ImageItem getBannerScanInnerThreePic(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof ForumScanInnerThreePicBannerInfo)) {
            return null;
        }
        ForumScanInnerThreePicBannerInfo bannerMutilLineInfo = (ForumScanInnerThreePicBannerInfo) info;
        BannerScanInnerThreePicHolder bannerScanInnerThreePicHolder;
        if (holder instanceof BannerScanInnerThreePicHolder) {
            bannerScanInnerThreePicHolder = (BannerScanInnerThreePicHolder) holder;
            bannerScanInnerThreePicHolder.setData(bannerMutilLineInfo);
        } else {
            bannerScanInnerThreePicHolder = new BannerScanInnerThreePicHolder(getActivity(), bannerMutilLineInfo, this,false,bannerMutilLineInfo.isShowDownloadBtn());

        }
        bannerScanInnerThreePicHolder.setPosition(position);
        bannerScanInnerThreePicHolder.setTopLineVisible(getNeedTop(position));
        bannerScanInnerThreePicHolder.setupHolder();
        return bannerScanInnerThreePicHolder;
    }

    /**
     * needTop is computed once and used both as a constructor argument for a new holder and for
     * setTopLineVisible, so new and reused holders get the same divider decision.
     */
    public ImageItem getBannerMultiGameAttentionHolder(int position,ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerMultipleGameInfo)) {
            return null;
        }
        boolean needTop = getNeedTop(position);
        BannerMultipleGameInfo bannerFourIcon = (BannerMultipleGameInfo) info;
        BannerMultipleGameHolder bannerMultipleGameHolder;
        if (holder instanceof BannerMultipleGameHolder) {
            bannerMultipleGameHolder = (BannerMultipleGameHolder) holder;
            bannerMultipleGameHolder.setData(bannerFourIcon);
        } else {
            bannerMultipleGameHolder = new BannerMultipleGameHolder(getActivity(), bannerFourIcon, this,needTop);
        }

        bannerMultipleGameHolder.setPosition(position);
        bannerMultipleGameHolder.setTopLineVisible(needTop);
        bannerMultipleGameHolder.setupHolder();
        return bannerMultipleGameHolder;
    }

    /**
     * Topic banners with an overlaid title (server type 44); the top line is set from getNeedTop
     * on every bind.
     */
    public ImageItem getBannerTopicTitleOverlayHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerTopicInfo)) {
            return null;
        }

        BannerTopicInfo bannerTopicInfo = (BannerTopicInfo) info;
        BannerTopicInfoHolder bannerTopicInfoHolder;
        if (holder instanceof BannerTopicInfoHolder) {
            bannerTopicInfoHolder = (BannerTopicInfoHolder) holder;
            bannerTopicInfoHolder.setData(bannerTopicInfo);
        } else {
            bannerTopicInfoHolder = new BannerTopicInfoHolder(getActivity(), bannerTopicInfo, this,false);
        }

        bannerTopicInfoHolder.setPosition(position);
        bannerTopicInfoHolder.setTopLineVisible(getNeedTop(position));
        bannerTopicInfoHolder.setupHolder();
        return bannerTopicInfoHolder;
    }

    /**
     * Forum attention banners (server type 46); same needTop handling as
     * getBannerMultiGameAttentionHolder.
     */
    public ImageItem getBannerForumAttentionHolder(int position,ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerMultipleForumInfo)) {
            return null;
        }
        boolean needTop = getNeedTop(position);
        BannerMultipleForumInfo bannerFourIcon = (BannerMultipleForumInfo) info;
        BannerForumsAttentionHolder bannerMultipleForumHolder;
        if (holder instanceof BannerForumsAttentionHolder) {
            bannerMultipleForumHolder = (BannerForumsAttentionHolder) holder;
            bannerMultipleForumHolder.setData(bannerFourIcon);
        } else {
            bannerMultipleForumHolder = new BannerForumsAttentionHolder(getActivity(), bannerFourIcon, this,needTop);
        }
        bannerMultipleForumHolder.setPosition(position);
        bannerMultipleForumHolder.setTopLineVisible(needTop);
        bannerMultipleForumHolder.setupHolder();
        return bannerMultipleForumHolder;
    }

    /**
     * Large-image banners (server type 35) are drawn by BannerSimpleSubscribeAppHolder; on reuse
     * the banner goes through setBannerData rather than setData.
     */
    public ImageItem getBannerLargeImageHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerLargeImage)) {
            return null;
        }

        BannerLargeImage largeImage = (BannerLargeImage) info;
        BannerSimpleSubscribeAppHolder subscribeAppHolder;
        if (holder instanceof BannerSimpleSubscribeAppHolder) {
            subscribeAppHolder = (BannerSimpleSubscribeAppHolder) holder;
            subscribeAppHolder.setBannerData(largeImage);
        } else {
            subscribeAppHolder = new BannerSimpleSubscribeAppHolder(getActivity(), this, largeImage,false);
        }
        subscribeAppHolder.setPosition(position);
        subscribeAppHolder.setupHolder();
        return subscribeAppHolder;
    }

    /**
     * Used for the two left-aligned layouts (display 1 and 2). A null or empty app list yields
     * null. A recycled holder is reused only if it is a BannerMultipleRecommendAppHolder, which is
     * a BannerMultipleFlowHolder subclass since a new one is assigned to that variable; recaculate
     * runs on reuse so the holder recomputes for its new data.
     */
    public ImageItem getBannerMultipleAppHolder(int position,ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner banner = (FourColumnsBanner) info;
        if (banner.getAppInfoList()==null || banner.getAppInfoList().size()==0){
            return null;
        }
        BannerMultipleFlowHolder bannerSingleWithAppHolder;
        if (holder instanceof BannerMultipleRecommendAppHolder) {
            bannerSingleWithAppHolder = (BannerMultipleFlowHolder) holder;
            bannerSingleWithAppHolder.setData(banner);
            bannerSingleWithAppHolder.recaculate();
        } else {
            bannerSingleWithAppHolder = new BannerMultipleRecommendAppHolder(getActivity(), banner, this,false, new OpNodeCallBackImpl());
        }

        bannerSingleWithAppHolder.setPosition(position);
        bannerSingleWithAppHolder.setupHolder();
        return bannerSingleWithAppHolder;

    }
    /**
     *
     * @param position 布局位置
     * @param holder 缓存布局，没有时为null
     */
    protected ImageItem getBannerWithRecommendHolder(int position, ImageItem holder) {

        // Recommendation-comment banners (server type 33); a new holder is built with the list
        // view and this adapter as its callback.
        Object info = getItem(position);
        if (!(info instanceof BannerCommentInfo)) {
            return null;
        }
        BannerCommentInfo recommentBannerInfo = (BannerCommentInfo) info;

        BannerSingleCommentHolder recommentBanner;
        if (holder instanceof BannerSingleCommentHolder) {
            recommentBanner = (BannerSingleCommentHolder) holder;
            recommentBanner.setData(recommentBannerInfo);
        } else {
            recommentBanner = new BannerSingleCommentHolder(mActivity, getListView(), recommentBannerInfo, false,false,this);
        }

        return recommentBanner;
    }


    /**
     * Default builder for post rows: a PostListHolder is reused or built, and setData runs on both
     * paths. The cast assumes every row that reaches here holds a CommonInfo.
     */
    protected ImageItem getItemHolder(int position, ImageItem holder) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        CommonInfo post = (CommonInfo) getItem(position);

        PostListHolder postHolder;
        if (holder instanceof PostListHolder) {
            postHolder = (PostListHolder) holder;
        } else {
            postHolder = new PostListHolder(getActivity(), post, getListView());
        }
        postHolder.setData(post);
        return postHolder;
    }

    /**
     * Vote rows are built by hand in getVoteView rather than through a holder; every other type
     * goes to the base adapter's item view.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        int type = getContentItemViewType(position);
        if (type == VIEW_TYPE_VOTE) {
            return getVoteView(position, convertView, parent);
        } else {
            return super.getItemView(position, convertView, parent);
        }
    }

    @Override
    public boolean isItemDuplicate(CommonInfo a, CommonInfo b) {
        if (a != null && b != null) {
            return a.getId() == b.getId();
        } else {
            return false;
        }

    }

    /**
     * Last body background seen by getItemDownloadRecommendHolder, shared across all recommend
     * rows and compared by identity.
     */
    protected Drawable mCurDrawable;

    /**
     * Binds one vote post: title, description, option names, percentages, progress, listeners and
     * button state. It also records the item in mVoteData, which is the only way refreshVoteData
     * can later find it.
     */
    private View getVoteView(int position, View view, ViewGroup parent) {

        // The container and inflated layout are built only when there is no convertView; a
        // recycled view keeps its children, and only text, listeners and visibility are reset
        // below.
        if (view == null) {
            NoAffectDrawableStateToChildRelativeLayout root = new NoAffectDrawableStateToChildRelativeLayout(mContext);
            view = root;
            int padding = getActivity().getDimensionPixel(R.dimen.recommend_margin_left);
            root.setBackgroundResource(R.drawable.bg_list_item);
            root.setPadding(padding, 0, padding, 0);
            mInflater.inflate(R.layout.item_vote, root, true);
        }

        // The cast assumes vote rows hold a CommonInfo. Storing the item by id here lets
        // refreshVoteData update it after a reply; putting the same id again keeps the newest
        // object.
        CommonInfo voteItem = (CommonInfo) getItem(position);
        mVoteData.put(voteItem.getId(), voteItem);
        TextView titleView = (TextView) view.findViewById(R.id.vote_title);
        titleView.setText(voteItem.getTitle());
        // Posts already recorded in TablePostLoaded use the content color and others the title
        // color, so posts that were opened before look different from unread ones.
        int id = TablePostLoaded.getInstance(getActivity()).contains(voteItem.getId()) ? R.color.item_content
                : R.color.item_title;
        titleView.setTextColor(getActivity().getThemeColor(id));

        TextView contentView = (TextView) view.findViewById(R.id.vote_content);
        contentView.setText(voteItem.getVoteDesc());

        TextView leftDesc = (TextView) view.findViewById(R.id.vote_left_name);
        leftDesc.setText(voteItem.getVoteLeftTitle());

        TextView rightDesc = (TextView) view.findViewById(R.id.vote_right_name);
        rightDesc.setText(voteItem.getVoteRightTitle());

        int totalCount = voteItem.getVoteLeftCount() + voteItem.getVoteRightCount();
        LogUtils.d("VoteCount: " + voteItem.getVoteLeftCount() + " vs " + voteItem.getVoteRightCount());
        // The left share is the rounded percentage of all votes and the right share is the rest,
        // so the two always sum to 100; with no votes both show 50. For example 1 vs 2 gives
        // 1*100/3 = 33.33, rounded to 33, and the right side gets 67; 3 vs 1 gives 75 and 25.
        int leftPercent = totalCount <= 0 ? 50 : Math.round(voteItem.getVoteLeftCount() * 100.0f / totalCount);
        int rightPercent = 100 - leftPercent;

        ProgressBar progress = (ProgressBar) view.findViewById(R.id.vote_score_progress);
        progress.setProgress(leftPercent);

        TextView leftScore = (TextView) view.findViewById(R.id.vote_left_score);
        leftScore.setText(leftPercent + "%");

        TextView rightScore = (TextView) view.findViewById(R.id.vote_right_score);
        rightScore.setText(rightPercent + "%");

        View leftBtn = view.findViewById(R.id.vote_left_btn);
        View rightBtn = view.findViewById(R.id.vote_right_btn);
        TextView expirated = (TextView) view.findViewById(R.id.vote_expirated_btn);
        // One listener per bind, holding this row's item, serves the row body and all three
        // buttons; VoteOnClickListener tells them apart by view id.
        VoteOnClickListener listener = new VoteOnClickListener(voteItem);
        view.setOnClickListener(listener);
        leftBtn.setOnClickListener(listener);
        rightBtn.setOnClickListener(listener);
        expirated.setOnClickListener(listener);

        // Only an open vote shows the two buttons; any other state shows the status button
        // instead. INVISIBLE keeps the hidden views' space, so the layout does not shift between
        // states.
        if (voteItem.getVoteState() == VOTE_STATE_ENABLE) {
            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
            expirated.setVisibility(View.INVISIBLE);
        } else {
            leftBtn.setVisibility(View.INVISIBLE);
            rightBtn.setVisibility(View.INVISIBLE);
            expirated.setVisibility(View.VISIBLE);

            // States other than DID and EXPIRATED set no text on the status button here.
            switch (voteItem.getVoteState()) {
                case VOTE_STATE_DID:
                    expirated.setText(R.string.vote_been_voted);
                    break;
                case VOTE_STATE_EXPIRATED:
                    expirated.setText(R.string.vote_expirated);
                    break;
                default:
                    break;
            }
        }

        return view;
    }

    /**
     * Sends a vote for a post. Taps inside the 1000 double-click window are ignored. When the user
     * is logged in, any parked vote is cleared and the request runs in the background; otherwise
     * the vote is parked for continueVote. The callback argument is accepted to match the
     * interface.
     */
    @Override
    public void performVote(final long tid, final int choiceId, final View view, BannerTopicVoteHolder.IVoteCallback callBack) {
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }
        // checkLogin opens the login screen itself when no user name is stored, so the parking
        // branch below runs right after that launch.
        if (checkLogin()) {
            sTid = -1;
            sChoiceId = -1;
            sClickedView = null;
            // Three scenario values map to fixed path node ids; an unmatched scenario appends node
            // 0.
            int pathNodeId = 0;
            if (getScenario() == 16748545) {
                pathNodeId = 1342373893;
            } else if (getScenario() == 16748546) {
                pathNodeId = 1342570497;
            } else if (getScenario() == 16748547) {
                pathNodeId = 1342701569;
            }

            PathAnalysis.append(pathNodeId);

            // The dialog cannot be cancelled, so the user waits for the reply; it is dismissed
            // from the worker thread through dismissSafe before the result is posted.
            final MarketProgressDialog porcessDialog = new MarketProgressDialog(getActivity());
            porcessDialog.setCancelable(false);
            porcessDialog.setText(R.string.comment_sending);
            porcessDialog.show();

            CommonTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    VoteProtocol protocol = new VoteProtocol(getActivity());
                    protocol.setPath(PathAnalysis.getPath());
                    // request() runs on the CommonTaskExecutor thread and blocks it. The status
                    // code is handled on the UI thread because refreshVoteData adds views, starts
                    // animations and calls notifyDataSetChanged.
                    final int code = protocol.setInput(tid, choiceId).request();
                    porcessDialog.dismissSafe();
                    getActivity().post(new Runnable() {

                        @Override
                        public void run() {
                            // 200 passes the chosen id so its count goes up; 505 passes 0
                            // (VOTE_STATE_EXPIRATED) to mark the vote closed; 506 passes -1 to
                            // mark it as already voted without touching counts. Any other code
                            // only dismisses the dialog.
                            if (code == 200) {
                                refreshVoteData(tid, choiceId, view);
                            } else if (code == 505) {
                                // 投票已过期，我们需要刷新数据然后刷新列表。
                                refreshVoteData(tid, VOTE_STATE_EXPIRATED, view);
                            } else if (code == 506) {
                                // 该用户已经投过票了
                                refreshVoteData(tid, -1, view);
                            }
                        }
                    });
                }
            });

        } else {
            // Static fields, so the parked vote is shared by every VoteAdapter instance and
            // outlives this one; its view is held weakly, so a closed screen is not kept. Only the
            // last vote attempted before login is kept.
            sTid = tid;
            sChoiceId = choiceId;
            sClickedView = new WeakReference<View>(view);
        }
    }

    /**
     * 登录后继续之前因未登录而暂存的投票。
     */
    @Override
    public void continueVote() {
        // Replays only a full parked vote whose view is still there. The -1 and null values
        // written after a send or at startup mean nothing is pending.
        View view = sClickedView != null ? sClickedView.get() : null;
        // performVote clears the parked tid, choice and view when it proceeds, so a vote replayed
        // here is not replayed again by a later call.
        if (sTid >= 0 && sChoiceId >= 0 && view != null) {
            performVote(sTid, sChoiceId, view,null);
        }
    }

    /**
     * Returns null for any id never bound by getVoteView.
     */
    private CommonInfo findDataById(long id) {
        return mVoteData.get(id, null);
    }

    /**
     * Applies a vote reply to the cached item. Choice ids are compared with the item's left and
     * right ids first, so a real choice adds one vote, sets DID and animates on its side. Only
     * after that do 0 and -1 set EXPIRATED or DID. Any other unmatched id changes nothing but
     * still clears the cache and redraws.
     */
    @Override
    public void refreshVoteData(long tid, int choiceId, View view) {
        LogUtils.d("refreshVoteData:"+tid+  ","+ choiceId);
        // Only items drawn by getVoteView can be updated; an unknown id returns before the cache
        // file is touched.
        CommonInfo voteItem = findDataById(tid);
        if (voteItem == null) {
            return;
        }

        // Example: with 3 left and 1 right votes, a reply for the left id gives 4 vs 1, state DID,
        // and the left +1 animation anchored at the tapped view.
        if (choiceId == voteItem.getVoteLeftId()) {
            voteItem.setVoteState(VOTE_STATE_DID);
            voteItem.setVoteLeftCount(voteItem.getVoteLeftCount() + 1);
            startVoteAnimation(1, view);
        } else if (choiceId == voteItem.getVoteRightId()) {
            voteItem.setVoteState(VOTE_STATE_DID);
            voteItem.setVoteRightCount(voteItem.getVoteRightCount() + 1);
            startVoteAnimation(2, view);
        } else {
            if (choiceId == 0) {
                voteItem.setVoteState(VOTE_STATE_EXPIRATED);
            } else if (choiceId == -1) {
                voteItem.setVoteState(VOTE_STATE_DID);
            }

        }
        // The cache file named by the subclass still holds the state from before the vote, so it
        // is deleted on a background thread; a null name skips deletion.
        CommonTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                String s = getCacheFileName();
                LogUtils.d("testbbs 需要删除的缓存文件" + s);
                if (s != null) {
                    JSONCacheFile cacheFile = new JSONCacheFile(mContext, s);
                    cacheFile.delete();
                }
            }
        });
        // Redraws the list so getVoteView reads the new counts and state; with 4 vs 1 the bar
        // shows 80 and 20.
        notifyDataSetChanged();
    }

    /**
     * Cleans up the temporary +1 label once its animation ends: hides it at once, then removes it
     * from its parent after a posted delay of 1000.
     */
    private class VoteAnimationListener implements Animation.AnimationListener {
        public VoteAnimationListener(View v) {
            this.v = v;
        }

        private View v;

        @Override
        public void onAnimationEnd(Animation animation) {
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
            getActivity().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Any failure while removing, such as the label no longer having a parent, is
                    // caught and ignored.
                    try {
                        ViewGroup parent = (ViewGroup) v.getParent();
                        parent.removeView(v);
                    } catch (Exception e) {
                    }
                }
            }, 1000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Hook that subclasses can override to turn off the download recommendation expansion in
     * expandRecommend; it returns true here.
     */
    protected boolean downloadRecomEnabled(){
        return  true;
    }
    /**
     * Banner rows are tried first, and a banner click that launched something ends here. The
     * list's header views are subtracted before lookup, so with one header, list position 4 is
     * adapter row 3. Non-post rows and double taps are ignored; a post opens PostDetailsActivity
     * with the post under POST_INFO.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (handleOnBannerItemClick(position)) {
            return;
        }
        // Checks mItems, the base content list; with no content items, clicks that reach this
        // point are ignored even if banners are shown.
        if (mItems.size() == 0) {
            return;
        }
        AbsListView listview = getListView();

        int innerPos = position;
        if (listview instanceof ListView) {
            int headViewCount = ((ListView) listview).getHeaderViewsCount();
            innerPos = position - headViewCount;
        }
        Object obj = getItem(innerPos);
        if (!(obj instanceof CommonInfo)) {
            return;
        }
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }
        // Scenario values map to path node ids as in performVote; any other scenario appends node
        // 0.
        int pathNodeId = 0;
        switch (getScenario()) {
            case 16748545:
                pathNodeId = 1342373892;
                break;
            case 16748546:
                pathNodeId = 1342570497;
                break;
            case 16748547:
                pathNodeId = 1342701570;
                break;
        }

        PathAnalysis.append(pathNodeId);
        CommonInfo post = (CommonInfo) obj;
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO", post);
        getActivity().startActivity(intent);
    }

    /**
     * Opens post details expecting a result. VoteOnClickListener calls it with request code 3841
     * for taps on the row body and the status button, while onItemClick starts the same screen
     * without a result.
     */
    private void startActivityForResult(int requestCode, CommonInfo post) {
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO", post);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true when a user name is stored. Otherwise it opens the account screen with
     * PAGE_TYPE 1 for request code 5 and returns false, after which performVote parks the vote for
     * continueVote.
     */
    private boolean checkLogin() {
        if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {

            Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
            intent.putExtra("PAGE_TYPE", 1);

            getActivity().startActivityForResult(intent, 5);

            return false;

        }
        return true;

    }

    /**
     * Plain storage for the scenario id read by the click and vote handlers.
     */
    @Override
    public void setScenario(int s) {
        mScenarioType = s;

    }

    @Override
    public int getScenario() {
        return mScenarioType;

    }

    /**
     * 投票成功后的数字动画
     *
     * @param choice 哪个选项被投中
     */
    private void startVoteAnimation(int choice, View topView) {
        // A null anchor view skips the animation; refreshVoteData has by then already updated the
        // counts.
        if (topView == null) {
            return;
        }
        // The cast assumes the tapped button sits directly inside a RelativeLayout; the +1 label
        // is added to that parent and aligned to the bottom of the vote_names view.
        RelativeLayout parent = (RelativeLayout) topView.getParent();

        Resources res = getActivity().getResources();
        TextView addOne = new TextView(getActivity());
        addOne.setText("+1");
        addOne.setTextColor(res.getColor(choice == 1 ? R.color.vote_left_color : R.color.vote_right_color));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vote_names);

        parent.addView(addOne, lp);
        Animation animation = null;
        // Choice 1 uses the left color and left animation; any other choice uses the right ones.
        if (choice == 1) {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.vote_success_left);
        } else {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.vote_success_right);
        }
        animation.setAnimationListener(new VoteAnimationListener(addOne));

        addOne.startAnimation(animation);


    }

    /**
     * Row container for vote items. An empty dispatchSetPressed stops the row's pressed state from
     * reaching its children, so pressing the row does not also draw the vote buttons as pressed.
     */
    private class NoAffectDrawableStateToChildRelativeLayout extends RelativeLayout {

        public NoAffectDrawableStateToChildRelativeLayout(Context context) {
            super(context);
        }

        @Override
        protected void dispatchSetPressed(boolean pressed) {
        }
    }

    /**
     * Handles a click on a banner row and returns true only when it launched something. Positions
     * are adjusted for list headers the same way as in onItemClick.
     */
    private boolean handleOnBannerItemClick(int position) {
        boolean b = false;
        if (!hasBanner()) {
            return b;
        }
        int innerPos = position;
        if (getListView() instanceof ListView) {
            int headViewCount = ((ListView) getListView()).getHeaderViewsCount();
            innerPos = position - headViewCount;
        }
        Object tmp = getItem(innerPos);
        if (!(tmp instanceof BannerInfo)) {
            return b;
        }
        BannerInfo info = ((BannerInfo) tmp);
        LogUtils.e("handleOnBannerItemClick");
        // The ad click, the path node from getBannerClickNode and the launch-param copy are
        // recorded for every banner row before the type switch, including types that launch
        // nothing and return false.
        AdsAnalyze.getInstance().clicked(info);
        int pathNodeId = getBannerClickNode(innerPos, 0);
        PathAnalysis.append(pathNodeId);
        info.adsInfoCopy(info.getLaunchParam());

        // Only single, review, four-icon, subscribe, H5, rank and left-aligned multi-app types
        // launch and return true. Double and single-app-style banners, and every other banner
        // type, return false, so onItemClick continues with its own checks.
        switch (getItemViewType(innerPos)) {
            case VIEW_TYPE_BANNER_SINGLE:
            case VIEW_TYPE_BANNER_WITH_REVIEW:
                SingleColumnsBanner singleInfo = (SingleColumnsBanner) info;
                mLaunchManager.launch(singleInfo.getLaunchParam(), innerPos, getActivity(),
                        1, singleInfo.getId());
                b = true;
                break;
            case VIEW_TYPE_BANNER_DOUBLE:

                break;
            case VIEW_TYPE_BANNER_FOUR: // 四图标推荐位的banner
                LogUtils.e("VIEW_TYPE_BANNER_FOUR");
                mLaunchManager.launch(info.getLaunchParam(), innerPos, getActivity(),
                        1, info.getId());
                b = true;
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:{
                // Subscribe, H5 and rank types append a second node before launching, after the
                // node appended above.
                PathAnalysis.append(25165839L);
                mLaunchManager.launch(info.getLaunchParam(), innerPos, mActivity,
                1, info.getId());
                b = true;
                break;
            }
            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                PathAnalysis.append(25165835L);
                mLaunchManager.launch(info.getLaunchParam(), innerPos, mActivity,
                        1, info.getId());
                b = true;
                break;
            case VIEW_TYPE_BANNER_H5_GAME:
                PathAnalysis.append(25165844L);
                mLaunchManager.launch(info.getLaunchParam(), innerPos, mActivity,
                        1, info.getId());
                b = true;
                break;
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                TopAppBanner topAppBanner = (TopAppBanner) info;
                PathAnalysis.append(BannerTopAppHolder.getOpNode(topAppBanner));
                mLaunchManager.launch(info.getLaunchParam(), innerPos, mActivity,
                        1, info.getId());
                b = true;
                break;
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE2:
                break;
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                LogUtils.e("VIEW_TYPE_BANNER_FOUR");
                mLaunchManager.launch(info.getLaunchParam(), innerPos, getActivity(),
                        1, info.getId());
                b = true;
                break;
        }
        return b;
    }

    /**
     * Single image banners (server type 20); only data and position are set, with no setup call.
     */
    protected ImageItem getBannerSingleImageHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerImageInfo)) {
            return null;
        }
        BannerImageInfo imageBanner = (BannerImageInfo) info;
        BannerImageHolder imageBannerHolder;
        if (holder instanceof BannerImageHolder) {
            imageBannerHolder = (BannerImageHolder) holder;
            imageBannerHolder.setData(imageBanner);
        } else {
            imageBannerHolder = new BannerImageHolder(getActivity(), imageBanner, this,false);
        }
        imageBannerHolder.setPosition(position);
        return imageBannerHolder;
    }

    /**
     * Single text banners (server type 19); setupItemHolder runs on both new and reused holders so
     * a reused one redraws with its new data.
     */
    protected ImageItem getBannerSingleTextHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerTextInfo)) {
            return null;
        }
        BannerTextInfo textBanner = (BannerTextInfo) info;
        BannerTextHolder textBannerHolder;
        if (holder instanceof BannerTextHolder) {
            textBannerHolder = (BannerTextHolder) holder;
            textBannerHolder.setData(textBanner);
        } else {
            textBannerHolder = new BannerTextHolder(getActivity(), textBanner, this,false);
        }
        textBannerHolder.setupItemHolder();

        textBannerHolder.setPosition(position);
        return textBannerHolder;
    }

    /**
     * Double-label banners (server type 11), which use BannerMultipleLabelInfo data. The anonymous
     * subclass answers the label click node from getLableClickNode.
     */
    protected ImageItem getBannerDoubleLadelHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerMultipleLabelInfo)) {
            return null;
        }
        BannerMultipleLabelInfo multipleLabelBanner = (BannerMultipleLabelInfo) info;
        BannerDoubleLadelHolder multipleLabelHolder;
        if (holder instanceof BannerDoubleLadelHolder) {
            multipleLabelHolder = (BannerDoubleLadelHolder) holder;
            multipleLabelHolder.setData(multipleLabelBanner);
        } else {
            multipleLabelHolder = new BannerDoubleLadelHolder(getActivity(),
                    multipleLabelBanner, this) {
                @Override
                public int getDoubleLableNode() {
                    return VoteAdapter.this.getLableClickNode();
                }
            };
        }
        multipleLabelHolder.setupHolder();
        return multipleLabelHolder;
    }

    /**
     * Multiple-label banners (server type 10); same label click node hook as the double-label
     * builder, plus position and setup on every bind.
     */
    protected ImageItem getBannerMultipleLabelHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerMultipleLabelInfo)) {
            return null;
        }
        BannerMultipleLabelInfo multipleLabelBanner = (BannerMultipleLabelInfo) info;
        BannerMultipleLabelHolder multipleLabelHolder;
        if (holder instanceof BannerMultipleLabelHolder) {
            multipleLabelHolder = (BannerMultipleLabelHolder) holder;
            multipleLabelHolder.setData(multipleLabelBanner);
        } else {
            multipleLabelHolder = new BannerMultipleLabelHolder(getActivity(), getListView(),
                    multipleLabelBanner,this,  false) {
                @Override
                public int getMultipleLableNode() {
                    return VoteAdapter.this.getLableClickNode();
                }
            };
        }
        multipleLabelHolder.setPosition(position);
        multipleLabelHolder.setupHolder();
        return multipleLabelHolder;
    }

    /**
     * Default label click node of 0; both label holders return this value from their overrides, so
     * a subclass changes it in one place.
     */
    public int getLableClickNode() {
        return 0;

    }

    /**
     * Four-icon layout (display 0). A null or empty app list yields null. Any
     * BannerMultipleFlowHolder is reused, including the recommend subclass, and recaculate runs on
     * reuse.
     */
    protected ImageItem getBannerMulitpleFlowHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner bannerFourIcon = (FourColumnsBanner) info;
        if (bannerFourIcon.getAppInfoList()==null || bannerFourIcon.getAppInfoList().size()==0){
            return null;
        }
        BannerMultipleFlowHolder bannerFourIconHolder;
        if (holder instanceof BannerMultipleFlowHolder) {
            bannerFourIconHolder = (BannerMultipleFlowHolder) holder;
            bannerFourIconHolder.setData(bannerFourIcon);
            bannerFourIconHolder.recaculate();
        } else {
            bannerFourIconHolder = new BannerMultipleFlowHolder(getActivity(), bannerFourIcon, this,false, new OpNodeCallBackImpl());
        }

        bannerFourIconHolder.setPosition(position);
        bannerFourIconHolder.setupHolder();
        return bannerFourIconHolder;
    }

    /**
     * Double banners (server type 12). The anonymous subclass passes the row position captured
     * when the holder was built to getBannerFourIconClickNode.
     */
    protected ImageItem getBannerDoubleHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof DoubleColumnsBanner)) {
            return null;
        }
        DoubleColumnsBanner celebrityBanner = (DoubleColumnsBanner) info;
        List<DoubleColumnsBanner> appInfo = celebrityBanner.getList();

        BannerDoubleHolder celebrityBannerHolder;
        if (holder instanceof BannerDoubleHolder) {
            celebrityBannerHolder = (BannerDoubleHolder) holder;
            celebrityBannerHolder.setData(celebrityBanner);
        } else {
            celebrityBannerHolder = new BannerDoubleHolder(getActivity(), getListView(),
                    celebrityBanner, this,false) {
                @Override
                public long getBannerFourIconClickNode() {
                    return VoteAdapter.this.getBannerFourIconClickNode(position);
                }
            };
        }

        // Both side icons are shown when the banner's list has at least two entries, and both are
        // hidden when the list is null or shorter.
        if (appInfo != null && appInfo.size() >= 2) {
            if (appInfo.size() >= 2) {
                celebrityBannerHolder.setLeftIconVisible(true);
                celebrityBannerHolder.setRightIconVisible(true);
            }
        } else {
            celebrityBannerHolder.setLeftIconVisible(false);
            celebrityBannerHolder.setRightIconVisible(false);
        }
        celebrityBannerHolder.setPosition(position);
        return celebrityBannerHolder;
    }

    /**
     * Review banners, which are types 1 and 2 with review text. The anonymous overrides route
     * four-icon and operator click nodes to the adapter hooks, using the position captured when
     * the holder was built.
     */
    protected ImageItem getBannerSingleWithReviewHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerSingleWithReview = (SingleColumnsBanner) info;
        BannerSingleWithReviewHolder bannerSingleWithReviewHolder;
        if (holder instanceof BannerSingleWithReviewHolder) {
            bannerSingleWithReviewHolder = (BannerSingleWithReviewHolder) holder;
            bannerSingleWithReviewHolder.setData(bannerSingleWithReview);
        } else {
            bannerSingleWithReviewHolder = new BannerSingleWithReviewHolder(getActivity(),
                    getListView(),
                    bannerSingleWithReview, false, false,this) {
                @Override
                public long getBannerFourIconClickNode() {
                    return VoteAdapter.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int num) {
                    return VoteAdapter.this.getBannerClickNode(position, num);
                }
            };
        }
        bannerSingleWithReviewHolder.setPosition(position);
        return bannerSingleWithReviewHolder;
    }

    protected ImageItem getBannerSingleHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerSingle = (SingleColumnsBanner) info;
        BannerSingleHolder bannerSingleHolder;
        // A recycled review holder is not reused here, so a plain single banner always gets the
        // plain layout.
        if (holder instanceof BannerSingleHolder
                && !(holder instanceof BannerSingleWithReviewHolder)) {
            bannerSingleHolder = (BannerSingleHolder) holder;
            bannerSingleHolder.setData(bannerSingle);
        } else {
            bannerSingleHolder = new BannerSingleHolder(getActivity(), getListView(),
                    bannerSingle, this) {
                @Override
                public long getBannerFourIconClickNode() {
                    return VoteAdapter.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int num) {
                    return VoteAdapter.this.getBannerClickNode(position, num);
                }
            };
        }
        bannerSingleHolder.setTitle(bannerSingle.getTitle());
        // Type 2 shows the action text. Otherwise, when the banner carries an app, the size text
        // from AppManager (total or delta) is set, and an empty result leaves the size view
        // untouched.
        if (bannerSingle.getType() == 2) {
            bannerSingleHolder.initActionOerationText();
        } else {
            if (bannerSingle.getAppInfo() != null) {
                CharSequence installSizeLog = AppManager.getDownloadTotalOrDeltaSize(
                        getActivity(),
                        ((SingleColumnsBanner) info).getAppInfo().getAppSize(),
                        ((SingleColumnsBanner) info).getAppInfo().getAid(),
                        ((SingleColumnsBanner) info).getAppInfo().getPackageName(), true);
                if (!TextUtils.isEmpty(installSizeLog)) {
                    bannerSingleHolder.setAppSize(installSizeLog);
                }

            }
        }
        bannerSingleHolder.setPosition(position);
        return bannerSingleHolder;

    }

    /**
     * Rank and subscribe banners (server type 21). Operator click nodes go to getBannerClickNode
     * with the position captured when the holder was built.
     */
    private ImageItem getBannerRankSubscribeHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof TopAppBanner)) {
            return null;
        }
        TopAppBanner topApp = (TopAppBanner) info;
        BannerTopAppHolder bannerTopAppHolder;
        if (holder instanceof BannerTopAppHolder) {
            bannerTopAppHolder = (BannerTopAppHolder) holder;
            bannerTopAppHolder.setData(topApp);
        } else {
            bannerTopAppHolder = new BannerTopAppHolder(getActivity(), getListView(), false, false, this, topApp) {
                @Override
                public long getBannerOperatorClickNode(int num) {
                    return VoteAdapter.this.getBannerClickNode(position, num);
                }
            };

        }
        bannerTopAppHolder.setPosition(position);
        bannerTopAppHolder.setupHolder();
        return bannerTopAppHolder;
    }

    /**
     * Subscribe-app banners (server type 22). A reused holder gets the data converted by
     * PlanAppActionBanner.getSubscribeActionAppInfo, while a new holder is given the banner
     * itself.
     */
    private ImageItem getBannerSubsribeAppHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof PlanAppActionBanner)) {
            return null;
        }
        PlanAppActionBanner ssb = (PlanAppActionBanner) info;
        BannerPlanAppHolder ssbHolder;
        if (holder instanceof BannerPlanAppHolder) {
            ssbHolder = (BannerPlanAppHolder) holder;
            ssbHolder.setData(PlanAppActionBanner.getSubscribeActionAppInfo(ssb));
        } else {
            ssbHolder = new BannerPlanAppHolder(getActivity(), getListView(), this, ssb, false, false) {

                @Override
                public long getBannerOperatorClickNode(int num) {
                    return VoteAdapter.this.getBannerClickNode(position, num);
                }

                // After a successful subscribe, copies count, state and text into the item now at
                // the captured position, then writes it back into mBannerList at the index of the
                // banner with the same id. If no id matches, the list is left as it was.
                @Override
                protected void SubscribeSucess(SubscribeActionAppInfo ssb) {
                    Object headerItem = VoteAdapter.this.getItem(position);
                    if (headerItem instanceof PlanAppActionBanner) {
                        PlanAppActionBanner info = (PlanAppActionBanner) headerItem;
                        info.setNum(ssb.getNum());
                        info.setSsbState(ssb.getSsbState());
                        info.setSsbStateTxt(ssb.getSsbStateTxt());
                        int index = -1;
                        for(int i=0;i<VoteAdapter.this.mBannerList.size();i++){
                            if(VoteAdapter.this.mBannerList.get(i).getId()==info.getId()){
                                index=i;
                                break;
                            }
                        }
                        if(-1!=index)
                            VoteAdapter.this.mBannerList.set(index,info);
                    }
                }
            };
        }
        ssbHolder.setPosition(position);
        ssbHolder.setupHolder();

        // refreshState is posted so it runs after this bind. The background swap below sits
        // between unblockLayoutRequest and blockLayoutRequest, and the holder is left blocked when
        // returned.
        final BannerPlanAppHolder refreshHolder = ssbHolder;
        getActivity().post(new Runnable() {

            @Override
            public void run() {
                refreshHolder.refreshState();
            }
        });
        ssbHolder.unblockLayoutRequest();

        ssbHolder.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_list_item));
        ssbHolder.getRootView().invalidate();
        ssbHolder.blockLayoutRequest();
        return ssbHolder;
    }

    /**
     * Single subscribe banners (server type 23); the holder gets its data and position but no
     * setup call.
     */
    private ImageItem getBannerSubsribeSingleHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof PlanAppSingleBanner)) {
            return null;
        }
        PlanAppSingleBanner ssb = (PlanAppSingleBanner) info;
        BannerPlanSingleHolder ssbSingleHolder;
        if (holder instanceof BannerPlanSingleHolder) {
            ssbSingleHolder = (BannerPlanSingleHolder) holder;
            ssbSingleHolder.setData(ssb);
        } else {
            ssbSingleHolder = new BannerPlanSingleHolder(getActivity(), getListView(), ssb,
                    false, false,this) {
                @Override
                public long getBannerOperatorClickNode(int num) {

                    return VoteAdapter.this.getBannerClickNode(position, num);
                }
            };
        }
        ssbSingleHolder.setPosition(position);
        return ssbSingleHolder;
    }

    /**
     * H5 game banners (server type 25), built with mActivity; operator click nodes use the
     * captured position.
     */
    private ImageItem getBannerH5GameHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerH5GameInfo)) {
            return null;
        }
        BannerH5GameInfo h5Game = (BannerH5GameInfo) info;
        BannerH5GameHolder h5GameHolder;
        if (holder instanceof BannerH5GameHolder) {
            h5GameHolder = (BannerH5GameHolder) holder;
            h5GameHolder.setData(h5Game);
        } else {
            h5GameHolder = new BannerH5GameHolder(mActivity, getListView(), this, h5Game, false, false) {
                @Override
                public long getBannerOperatorClickNode(int num) {
                    return VoteAdapter.this.getBannerClickNode(position, num);
                }
            };
        }
        h5GameHolder.setPosition(position);
        h5GameHolder.setupHolder();
        return h5GameHolder;
    }

    /**
     * Type 26 banners pick the style-1 or style-2 holder by getStyle, and type 29 the style-3
     * holder. Since style-2 and style-3 holders are assigned to a style-1 variable, they are
     * style-1 subclasses. getContentItemViewType sends only types 26 and 29 here, which keeps
     * singleAppHolder non-null before the click setup below.
     */
    private ImageItem getBannerSingleWithAppStyle(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner singleApp = (SingleColumnsBanner) info;
        BannerSingleWithAppStyle1Holder singleAppHolder = null;
        // A reused holder must be of the exact style class; for example a style-2 holder offered
        // for a style-1 banner fails the check and a new style-1 holder is built.
        if (singleApp.getType() == 26) {
            if (singleApp.getStyle() == 1) {
                if (holder instanceof BannerSingleWithAppStyle1Holder) {
                    singleAppHolder = (BannerSingleWithAppStyle1Holder) holder;
                    singleAppHolder.setData(singleApp);
                } else {
                    singleAppHolder = new BannerSingleWithAppStyle1Holder(mActivity, getListView(), singleApp, false, false, this) {
                        @Override
                        public long getBannerOperatorClickNode(int num) {
                            return VoteAdapter.this.getBannerClickNode(position, num);
                        }
                    };
                }
            } else {
                if (holder instanceof BannerSingleWithAppStyle2Holder) {
                    singleAppHolder = (BannerSingleWithAppStyle2Holder) holder;
                    singleAppHolder.setData(singleApp);
                } else {
                    singleAppHolder = new BannerSingleWithAppStyle2Holder(mActivity, getListView(), singleApp, false, false, this) {
                        @Override
                        public long getBannerOperatorClickNode(int num) {
                            return VoteAdapter.this.getBannerClickNode(position, num);
                        }
                    };
                }
            }
        } else {
            if (singleApp.getType() == 29) {
                if (holder instanceof BannerSingleWithAppStyle3Holder) {
                    singleAppHolder = (BannerSingleWithAppStyle3Holder) holder;
                    singleAppHolder.setData(singleApp);
                } else {
                    singleAppHolder = new BannerSingleWithAppStyle3Holder(mActivity, getListView(), singleApp, false, false, this) {
                        @Override
                        public long getBannerOperatorClickNode(int num) {
                            return VoteAdapter.this.getBannerClickNode(position, num);
                        }
                    };
                }
            }
        }

        // 将cell点击事件添加到顶部cell面板，在切换的情况需要单独处理cell点击事件
        singleAppHolder.addTopSingleHolderClick(singleApp);
        singleAppHolder.setPosition(position);
        return singleAppHolder;
    }

    /**
     * Video banners (server type 32). needTop is passed to a new holder's constructor and set
     * again after setupHolder, so reused holders also get the current divider decision.
     */
    protected ImageItem getBannerSingleVideoHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof BannerVideoInfo)) {
            return null;
        }
        boolean needTop = getNeedTop(position);
        BannerVideoInfo singleApp = (BannerVideoInfo) info;
        BannerVideoPlayHolder singleAppHolder;
        if (holder instanceof BannerVideoPlayHolder) {
            singleAppHolder = (BannerVideoPlayHolder) holder;
            singleAppHolder.setData(singleApp);
        } else {
            singleAppHolder = new BannerVideoPlayHolder(getActivity(), getListView(), this, singleApp, false, needTop);
        }
        singleAppHolder.setPosition(position);
        singleAppHolder.setupHolder();
        singleAppHolder.setTopLineVisible(needTop);
        return singleAppHolder;
    }

    /** 是否显示顶部线：非首项取决于上一项的类型，首项取决于列表头部 */
    private boolean getNeedTop(int position) {
        // Example: at position 3 with a video banner (25) in row 2 the top line is hidden, while a
        // normal post row (3) above keeps it. For row 0 the line is shown unless one of the three
        // known header holder types reports a high top line through TopBannerUtils; other header
        // types keep true.
        boolean needTop = position == 0 ? true : (shouldHideTopLine(getContentItemViewType(position - 1))  ? false
                : true);

        if (position == 0 && mHeaderHolder != null) {
            if (mHeaderHolder instanceof CommonHeaderHolder) {
                CommonHeaderHolder headerHolder = (CommonHeaderHolder) mHeaderHolder;
                boolean needTopline = TopBannerUtils.isHighTopLineHolder(headerHolder.getTopSingleHolder());
                needTop = !needTopline;
            } else if (mHeaderHolder instanceof FeatureHeaderHolder) {
                boolean needTopline = TopBannerUtils.isHighTopLineHolder(((FeatureHeaderHolder) mHeaderHolder).getSingleBanner());
                needTop = !needTopline;
            } else if (mHeaderHolder instanceof SectionBannerHolder) {
                boolean needTopline = TopBannerUtils.isHighTopLineHolder(((SectionBannerHolder) mHeaderHolder).getTopSingleHolder());
                needTop = !needTopline;
            }
        }

        return needTop;
    }

    /** 查看上一个item是否需要隐藏顶部线 */
    private boolean shouldHideTopLine(int typeLast) {
        // -1 also counts as hiding, so a row whose predecessor has no resolved type draws no top
        // line.
        return typeLast == -1
                || typeLast == VIEW_TYPE_BANNER_SCENE_LIST
                || typeLast == VIEW_TYPE_BANNER_SINGLE_VIDEO
                || typeLast == VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION
                || typeLast == VIEW_TYPE_BANNER_FORUM_ATTENTION
                || typeLast == VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC
                || typeLast == VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC
                || typeLast ==VIEW_TYPE_BANNER_MUTIL_LINE_APP
                || typeLast ==VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE
                || typeLast ==VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK
                ||typeLast ==VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK
                ||typeLast ==VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY;

    }

    /**
     * Scene list banners (server type 31, NewListAppInfo). The top line is decided once per bind
     * and used for both a new holder's constructor and setTopLineVisible.
     */
    protected ImageItem getBannerSceneListHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof NewListAppInfo)) {
            return null;
        }
        boolean needTop = getNeedTop(position);
        NewListAppInfo banner = (NewListAppInfo) info;
        NewListAppHolder bannerSceneListHolder;
        if (holder instanceof NewListAppHolder) {
            bannerSceneListHolder = (NewListAppHolder) holder;
            bannerSceneListHolder.setData(banner);
        } else {
            bannerSceneListHolder = new NewListAppHolder(getActivity(), getListView(), this, banner, false, needTop) {
                @Override
                public long getBannerOperatorClickNode(int num) {
                    return VoteAdapter.this.getBannerClickNode(position, num);
                }
            };
        }
        bannerSceneListHolder.setTopLineVisible(needTop);
        bannerSceneListHolder.setPosition(position);
        return bannerSceneListHolder;
    }

    /**
     * Single-picture subscribe banners (server type 30); the holder reads the subscribe info
     * directly, with position and setup on every bind.
     */
    protected ImageItem getBannerSubscribePicOneHolder(int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof SubscribeActionAppInfo)) {
            return null;
        }
        SubscribeActionAppInfo picOneBanner = (SubscribeActionAppInfo) info;
        SubscribeActionAppHolder picOneBannerHolder;
        if (holder instanceof SubscribeActionAppHolder) {
            picOneBannerHolder = (SubscribeActionAppHolder) holder;
            picOneBannerHolder.setData(picOneBanner);
        } else {
            picOneBannerHolder = new SubscribeActionAppHolder(getActivity(), this, picOneBanner);
        }
        picOneBannerHolder.setPosition(position);
        picOneBannerHolder.setupHolder();

        return picOneBannerHolder;
    }

    /**
     * App rows with a download recommendation widget. A new holder gets this adapter as operation
     * listener, a new widget, the theme hook and widget setup; a reused holder gets only new data
     * and a new position for its existing widget.
     */
    protected ImageItem getItemDownloadRecommendHolder(final int position, ImageItem holder) {
        Object info = getItem(position);
        if (!(info instanceof AppInfo)) {
            return null;
        }

        AppInfo item = (AppInfo) info;
        AppInfoHolder appViewHolder;
        DownloadRecommendWidgetHolder downRecomWidgetHolder;
        if (holder instanceof AppInfoHolder) {
            appViewHolder = (AppInfoHolder) holder;
            appViewHolder.setData(item);
            downRecomWidgetHolder = appViewHolder
                    .getDownRecomWidgetHolder();
            downRecomWidgetHolder.setPosition(position);
            downRecomWidgetHolder.setDownloadRecommInfo(item);
        } else {
            appViewHolder = new AppInfoHolder(getActivity(), this, item);

            appViewHolder.setOnOperationClickListener(this);
            downRecomWidgetHolder = new DownloadRecommendWidgetHolder(
                    getActivity(), appViewHolder, this, item);
            downRecomWidgetHolder.setPosition(position);
            appViewHolder.addDownRecomWidget(downRecomWidgetHolder);

            // themeAdust runs only for newly built holders, so a subclass styling here does not
            // restyle reused ones.
            themeAdust(position, appViewHolder, item);

            downRecomWidgetHolder.setupItemHolder(item.getDownRecInfo());
        }

        appViewHolder.showOptionMenu(false);
        downRecomWidgetHolder.refreshDownloadHolderIcon();

        // The body background is compared with the last one seen; when it differs, it is replaced
        // with a repeating copy of the theme's list item background.
        Drawable drawable = appViewHolder.getBodyView().getBackground();
        if (drawable != mCurDrawable) {
            mCurDrawable = drawable;
            appViewHolder.setBodyBackgroundDrawable(GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.bg_list_item)));
        }

        setupItemHolder(position, appViewHolder, item);
        final AppInfoHolder recommendWidget = appViewHolder;
        // The holder's height is read after a posted delay of 200, once the row has been laid out,
        // into the field expandRecommend uses for scrolling; the last recommend row bound sets it.
        getActivity().postDelayed(new Runnable() {

            @Override
            public void run() {
                recommendWidgetHeight = recommendWidget.getRootView().getHeight();
            }

        }, 200);
        return appViewHolder;
    }

    /**
     * Theme hook for newly built recommend rows; it does nothing here.
     */
    protected void themeAdust(int position, AppInfoHolder appViewHolder, AppInfo info) {
    }

    /**
     * Measured height of a recommend row, written on the UI handler and read when a recommendation
     * expands; 0 means no row has been measured yet.
     */
    private volatile int recommendWidgetHeight = 0;

    /**
     * Fills an app row: title, center texts, description, optional integral reward, option menu
     * and download state. The center texts come from hooks that return null unless a subclass
     * overrides them.
     */
    protected void setupItemHolder(int position, AppInfoHolder viewHolder, AppInfo info) {
        AppInfoListAdapter.setTitleWithDrawable(position, viewHolder, info, getDisplayOfficial(), getDisplayRecommentCpd());

        viewHolder.clearIdentifieImage();
        viewHolder.setCenterInfo(getCenterInfoText(position, info));
        viewHolder.setCenterRightInfo(getCenterRightInfoText(position, info));
        viewHolder.setTxtBottomInfo(info.getBriefDescription(), null);
        viewHolder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));

        // The reward line replaces the description only when the app has no privilege, its score
        // is above 0 and TaskCenterManager does not report it as already downloaded; otherwise the
        // description stays.
        if (info.hasPrivilege() || info.getScore() <= 0 || TaskCenterManager.getInstance(getActivity()).isDownloadedSoft(info)) {

        } else {
            if (goldDrawable == null) {
                goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);
                int width2 = goldDrawable.getIntrinsicWidth();
                int height2 = goldDrawable.getIntrinsicHeight();
                goldDrawable.setBounds(0, 0, width2, height2);
            }
            viewHolder.setTxtBottomInfo(info.getScoreDes(), goldDrawable);
            viewHolder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));
        }

        boolean hasIndentification = viewHolder.hasIndentification();
        viewHolder.setCenterWithImgContainerVisible(hasIndentification); // top rank share identification image
        // Display type 3 rows get the expand-menu listener and the two-argument menu refresh;
        // every other type asks for 5 menu items.
        if (info.getDisplayType() == 3) {
            viewHolder.setOnExpandMenuStateListener(this);
            refreshOptionMenuState(viewHolder, info);
        } else {
            refreshOptionMenuState(viewHolder, info, 5);
        }
        // The row's download state is read from DownloadManager by app id, so the button matches
        // any download already in progress.
        int downloadState = DownloadManager.getInstance(getActivity()).getDownloadState(
                info.getAid());
        viewHolder.refreshState(downloadState);
    }

    /**
     * Default title text is the app name; subclasses may override it.
     */
    protected CharSequence getTitleText(int position, AppInfo item) {
        return item.getAppName();
    }

    /**
     * Option-menu hooks for subclasses; both forms do nothing here.
     */
    protected void refreshOptionMenuState(AppInfoHolder holder, AppInfo info) {
    }

    protected void refreshOptionMenuState(AppInfoHolder holder, AppInfo info, int requestedItems) {
    }

    /**
     * Refreshes shown holders for one app id without forcing a state value.
     */
    private void refreshItem(long aid) {
        refreshItem(aid, null);
    }

    /**
     * Scans the holders currently on screen. Banner holders are offered first; only when none
     * claims the holder does the AppInfoHolder match by app id run, and that refresh is posted to
     * the UI thread. A null state is passed straight to refreshState.
     */
    private void refreshItem(long aid, Integer state) {
        // An IndexOutOfBoundsException during the scan is logged and ends it; holders after that
        // point are not refreshed.
        try {
            List<ImageItem> holderList = getDisplayedItems();
            for (int i = 0; i < holderList.size(); i++) {
                ImageItem iholder = holderList.get(i);
                if (!handleRefreshBannerItem(aid, iholder)) {
            if (iholder instanceof AppInfoHolder) {
                final AppInfoHolder holder = (AppInfoHolder) iholder;
                final AppInfo data = holder.getData();
                if (aid == data.getAid()) {
                    getActivity().post(new Runnable() {

                        @Override
                        public void run() {
                            holder.refreshState(state);
                            CharSequence centerText = getCenterInfoText(holder.getPosition(), data);
                            holder.setCenterInfo(centerText);
                            refreshOptionMenuState(holder, data);
                        }

                    });
                }
            }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Refreshes shown holders for one package name without forcing a state value.
     */
    private void refreshItem(String packageName) {
        refreshItem(packageName, null);
    }

    /**
     * Saves the update in DataPrefBranch, then marks the first matching subscription as done with
     * state 2, the done text and the new count. A match is either a plan banner with the same ssb
     * id or an entry inside a subscribe banner's list; after it the list redraws and the search
     * stops, so later matches are not changed.
     */
    @Override
    public void onSubscribeActionAppOK(SubscribeActionAppHolder.SubscribeUpdateInfo ssb) {
        if(ssb ==null)
            return;
        DataPrefBranch.getInstance(getActivity()).setSubscribeActionAppBannerInfo(ssb);
        if (hasBanner()) {
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof PlanAppActionBanner) {
                    PlanAppActionBanner info = (PlanAppActionBanner) bannerInfo;
                    if (ssb.getId() == info.getSsbId()) {
                        info.setSsbState(2);
                        info.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                        info.setNum(ssb.getNumerbers());
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                } else if (bannerInfo instanceof SubscribeBannerInfo) {
                    SubscribeBannerInfo info = (SubscribeBannerInfo) bannerInfo;
                    if (info.getSubscribeInfoList() != null) {
                        for (SubscribeActionAppInfo subInfo : info.getSubscribeInfoList()) {
                            if (ssb.getId() == subInfo.getSsbId()) {
                                subInfo.setSsbState(2);
                                subInfo.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                                subInfo.setNum(ssb.getNumerbers());
                                getActivity().refreshAdapterViewSafe(this);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null package name returns at once. Otherwise it works like the app-id scan, matching
     * AppInfoHolder rows by package name with equals and refreshing state and option menu but not
     * the center text.
     */
    private void refreshItem(String packageName, Integer state) {
        if (packageName == null) {
            return;
        }
        try {
            List<ImageItem> holderList = getDisplayedItems();
            for (int i = 0; i < holderList.size(); i++) {
                ImageItem iholder = holderList.get(i);
                if (!handleRefreshBannerItem(packageName, iholder)) {
               if (iholder instanceof AppInfoHolder) {
                final AppInfoHolder holder = (AppInfoHolder) iholder;
                final AppInfo data = holder.getData();
                if (packageName.equals(data.getPackageName())) {
                    getActivity().post(new Runnable() {

                        @Override
                        public void run() {
                            holder.refreshState(state);
                            refreshOptionMenuState(holder, data);
                        }

                    });
                }
            }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Lets banner holders claim a refresh by app id. The generic banner handler runs first; after
     * it, scene-list and forum-scan holders get a posted refresh by app id and are claimed.
     */
    protected boolean handleRefreshBannerItem(final long appid, ImageItem iholder) {
        if (handleRefreshBannerItem(iholder)) {
            return true;
        }
        if (iholder instanceof NewListAppHolder) {
            final NewListAppHolder holder = (NewListAppHolder) iholder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    holder.refreshState(appid);
                }

            });
            return true;
        } else if(iholder instanceof MutilLinesBaseHolder){
            // Multi-line holders get a posted refresh but are not claimed, so the method returns
            // false for them and the caller goes on to its AppInfoHolder check.
            final MutilLinesBaseHolder holder = (MutilLinesBaseHolder) iholder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    holder.refreshState(appid);
                }

            });
        }else if(iholder instanceof ForumScanInnerBannerHolder){
            final ForumScanInnerBannerHolder holder = (ForumScanInnerBannerHolder) iholder;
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
     * Package-name twin of the app-id handler, with the same order, the same claimed types and the
     * same unclaimed multi-line case.
     */
    protected boolean handleRefreshBannerItem(final String packageName, ImageItem iholder) {
        if (handleRefreshBannerItem(iholder)) {
            return true;
        }
        if (iholder instanceof NewListAppHolder) {
            final NewListAppHolder holder = (NewListAppHolder) iholder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    holder.refreshState(packageName);
                }

            });
            return true;
        }else if(iholder instanceof MutilLinesBaseHolder){
            final MutilLinesBaseHolder holder = (MutilLinesBaseHolder) iholder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    holder.refreshState(packageName);
                }

            });
        }else if(iholder instanceof ForumScanInnerBannerHolder){
            final ForumScanInnerBannerHolder holder = (ForumScanInnerBannerHolder) iholder;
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

    /**
     * Banner handling shared by both refresh paths. With no banners it returns false at once, so
     * app rows are refreshed by the caller.
     */
    protected boolean handleRefreshBannerItem(ImageItem iholder) {
        if (!hasBanner()) {
            return false;
        }
        // The three style holders are tested before the plain BannerSingleHolder branch. They are
        // claimed even when their data is null, in which case no refresh is posted.
        if (iholder instanceof BannerSingleWithAppStyle3Holder
                || iholder instanceof BannerSingleWithAppStyle2Holder
                || iholder instanceof BannerSingleWithAppStyle1Holder) {
            final BannerSingleHolder holder = (BannerSingleHolder) iholder;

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
        if (iholder instanceof BannerSingleHolder) {
            final BannerSingleHolder holder = (BannerSingleHolder) iholder;
            // Claimed for every data type, but only type 1 refreshes its state and app size; the
            // cast assumes type-1 data is a SingleColumnsBanner.
            if (holder.getData().getType() == 1) {
                getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        holder.refreshState();
                        SingleColumnsBanner info = (SingleColumnsBanner) holder.getData();
                        if (info.getAppInfo() != null) {
                            CharSequence installSizeLog = AppManager.getDownloadTotalOrDeltaSize(
                                    getActivity(), info.getAppInfo().getAppSize(),
                                    info.getAppInfo().getAid(),
                                    info.getAppInfo().getPackageName(), true);
                            holder.setAppSize(installSizeLog);
                        }
                    }

                });
            }
            return true;
        } else if (iholder instanceof BannerDoubleHolder) {

            // Double banners are claimed without any refresh, so app events never redraw them
            // here.
            return true;
        } else if (iholder instanceof BannerMultipleFlowHolder) {
            final BannerMultipleFlowHolder holder = (BannerMultipleFlowHolder) iholder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    holder.refreshState();
                }

            });

            return true;
        } else if (iholder instanceof BannerPlanAppHolder) {

            final BannerPlanAppHolder holder = (BannerPlanAppHolder) iholder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    holder.refreshState();
                }

            });
            return true;

        } else if (iholder instanceof SubscribeActionAppHolder) {
            final SubscribeActionAppHolder holder = (SubscribeActionAppHolder) iholder;
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    holder.refreshState();
                }

            });
            return true;
        } else if (iholder instanceof BannerVideoPlayHolder) {
            final BannerVideoPlayHolder holder = (BannerVideoPlayHolder) iholder;
            if (holder.getData() != null
                    && holder.getData().getType() == 32) {
                getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        holder.refreshState();
                    }

                });
            }
            return true;
        } else if (iholder instanceof BannerSingleCommentHolder) {
            // Comment holders of type 33 and simple-subscribe holders get a posted refresh but are
            // not claimed, so the method ends with false for them.
            final BannerSingleCommentHolder holder = (BannerSingleCommentHolder) iholder;
            if (holder.getData() != null
                    && holder.getData().getType() == 33) {
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
        } else if (iholder instanceof BannerSimpleSubscribeAppHolder) {
            final BannerSimpleSubscribeAppHolder holder = (BannerSimpleSubscribeAppHolder) iholder;
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState();
                }
            });
        }else if(iholder instanceof  BannerMultipleGameHolder){
            final BannerMultipleGameHolder holder = (BannerMultipleGameHolder) iholder;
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
     * Runs the action for the operation button of an app row, chosen by the holder's current
     * state. Each case calls the DownloadManager action for that state, and the cases that start,
     * pause, resume or retry a download also try to expand the recommendation below the row.
     */
    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
        AppInfoHolder appHolder = (AppInfoHolder) holder;
        AppInfo info = appHolder.getData();
        long aid = info.getAid();
        int state = appHolder.getState();

        switch (state) {
            case 0:
                info.setSrcPosition(holder.getPosition());
                // App-from 2 opens the third-party web detail instead of downloading, and records
                // no path node for the click.
                if (info.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), info);

                } else {
                    PathAnalysis.append(getOperatorClickNode(appHolder.getState(), holder.getPosition()));
                    getDownloadManager().checkAndDownload(getActivity(), info);
                    expandRecommend(holder, info, aid);
                }
                break;
            case 1:
                getDownloadManager().pauseDownload(aid);
                expandRecommend(holder, info, aid);
                break;
            case 2:
                getDownloadManager().installDownloaded(aid, false, false);
                break;
            // Opens the installed app. For file type 3 the bookshelf timestamp is updated in the
            // background, and only a non-zero result reloads the ebook list and sends the open
            // notice.
            case 4:
                getActivity().startActivityForBackupLauncher(info.getPackageName(),
                        info.getAid());
                if (info.getFileType() == 3) {

                    UnimportantTaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            if (TableMyBookshelf.getInstance(getActivity()).updateTimestamp(
                                    info.getAid()) != 0) {
                                DownloadManager.getInstance(getActivity()).initEbookDBList();
                                DownloadManager.getInstance(mContext).notifyEbookOpen(info.getAid());
                            }
                        }
                    });

                }
                break;
            case 5:
                PathAnalysis.append(getOperatorClickNode(appHolder.getState(), holder.getPosition()));
                info.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndDownload(getActivity(), info);
                expandRecommend(holder, info, aid);
                break;
            case 6:
                getDownloadManager().checkAndResumeDownload( getActivity(), aid);
                expandRecommend(holder, info, aid);
                break;
            case 7:
                getDownloadManager().pauseDownload(aid);
                break;
            case 8:
                PathAnalysis.append(getOperatorClickNode(appHolder.getState()));
                info.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                expandRecommend(holder, info, aid);
                break;
            case 9:
                getDownloadManager().patchDeltaDownload(aid);
                break;
        }
    }

    /**
     * Expands the recommendation under an app row only when this adapter allows it, the app asks
     * for it, it was not already hit, and the network is available. The change is posted to the UI
     * thread and skipped if the holder is null or already expanded.
     */
    private void expandRecommend(BaseAppItemHolder<?> holder, final AppInfo item, final long appId) {
        LogUtils.e("expandRecommend RecomEnabled="+downloadRecomEnabled()+",item.isRecom()="+item.isDownloadRecom()+",!item.isHitItem()"+!item.isHitItem());
        if(downloadRecomEnabled()
                && item.isDownloadRecom() && !item.isHitItem()
                && !MarketApplication.isNetworkDisabled()) {
            getActivity().post(new Runnable() {

                @Override
                public void run() {
                    // Setting display type 5 with a new DownloadRecommInfo (app id and package)
                    // and then notifying the list makes the row rebuild with the widget.
                    if (holder != null && !holder.isDownloadRecommExpanded()) {
                        item.setDisplayType(5);
                        DownloadRecommInfo downloadRecommInfo = new DownloadRecommInfo();
                        downloadRecommInfo.setAid(appId);
                        downloadRecommInfo.setPkgName(item.getPackageName());
                        item.setDownRecInfo(downloadRecommInfo);
                        notifyDataSetChanged();
                        // recommendWidgetHeight stays 0 until a recommend row has been measured,
                        // so the first expansion scrolls by a fixed 50dp instead.
                        if (recommendWidgetHeight == 0) {
                            holder.autoScrollList(getActivity().dip2px(50f));
                        } else {
                            holder.autoScrollListRecomendHeight(recommendWidgetHeight, 0);
                        }
                    }

                }

            });
        }
    }

    /**
     * Path node hooks for download clicks, -1 by default. The two-argument form delegates to the
     * one-argument form, and the retry case calls the one-argument form directly, so a
     * position-aware override is not used for retries.
     */
    protected int getOperatorClickNode(int state) {
        return -1;
    }

    protected int getOperatorClickNode(int state, int position) {
        return getOperatorClickNode(state);
    }

    /**
     * Visibility callback from icon holders; nothing is done for any holder type.
     */
    @Override
    public void onShow(IconItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
    }

    /**
     * Center text hooks; setupItemHolder and refreshItem show whatever a subclass returns, and
     * null here.
     */
    protected CharSequence getCenterInfoText(int position, AppInfo item) {
        return null;
    }

    protected CharSequence getCenterRightInfoText(int position, AppInfo item) {
        return null;
    }

    /**
     * Flags passed to AppInfoListAdapter.setTitleWithDrawable when an app row's title is set; both
     * are false here.
     */
    protected boolean getDisplayOfficial() {
        return false;
    }

    public boolean getDisplayRecommentCpd() {
        return false;
    }

    @Override
    public void onHide(IconItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
    }

    /**
     * Download creation and each progress report refresh only the holders showing that app id, so
     * every progress tick scans the shown holders.
     */
    @Override
    public void onDownloadCreated(DownloadInfo info) {
        refreshItem(info.getAid());
    }

    @Override
    public void onDownloadProgressed(long aid, long cur, long total) {
        refreshItem(aid);
    }

    /**
     * Deletions can cover many apps, so the whole list is refreshed.
     */
    @Override
    public void onDownloadDeleted(long[] aids) {
        refreshAll();
    }

    @Override
    public void onDownloadStateChanged(long[] aids, int flags, int type) {
        // With root quick install on, a change with flags 5 is ignored entirely.
        if (SettingsManager.getInstance(getContext()).isRootQuickInstall()) {
            if(flags == 5) {
                return;
            }
        }
        // A single id refreshes only holders for that app; any other count, including an empty
        // array, calls refreshAll.
        if (aids.length == 1) {
            refreshItem(aids[0]);
        } else {
            refreshAll();
        }
    }

    /**
     * Package add and remove events refresh rows by package name rather than by app id.
     */
    @Override
    public void onPackageAdded(PackageInfo info, boolean added) {
        refreshItem(info.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean added) {
        refreshItem(packageName);
    }

    @Override
    public void onInformingUpdateCountChanged(int count) {

    }



    /**
     * Any update check refreshes every row regardless of package.
     */
    @Override
    public void onAppUpdateChecked(int updateType, int updateCount, String pkgName, boolean silent) {
        refreshAll();
    }

    @Override
    public void onInstallStart(long aid) {

        refreshItem(aid);
    }

    /**
     * Only a failed install refreshes the app's rows here; a success is left to the package
     * callbacks.
     */
    @Override
    public void onInstallEnd(long aid, boolean isSucess) {

        if (!isSucess) {
            refreshItem(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid) {
        refreshItem(aid);
    }

    /**
     * Matches only forum-type-1 scan banners and only on success. The first match gets its praise
     * count raised by one and is marked praised, then the list redraws and the search stops.
     */
    @Override
    public void onPreviewInnerHighOpinion(long postId, boolean success) {
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (postId == scanInfo.getForumPostInnerId() && scanInfo.getForumType() == 1 && success) {
                        scanInfo.setForumPraiseNum(scanInfo.getForumPraiseNum() + 1L);
                        scanInfo.setForumIsPraise(true);
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * The first forum-type-1 scan banner for the post gets its comment count raised by one, then
     * the list redraws.
     */
    @Override
    public void onPreviewInnerComment(long postId) {
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (postId == scanInfo.getForumPostInnerId() && scanInfo.getForumType() == 1) {
                        scanInfo.setForumCommentNum(scanInfo.getForumCommentNum() + 1);
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * For forum types 2 and 3 the comment count is replaced with the value from the callback
     * rather than incremented.
     */
    @Override
    public void onSendCommentFinish(long postId, int commentCount) {
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (postId == scanInfo.getForumPostInnerId()
                            && (scanInfo.getForumType() == 2 || scanInfo.getForumType() == 3)) {
                        scanInfo.setForumCommentNum(commentCount);
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * The praise count rises only when added is true, but the first matching banner is marked
     * praised either way.
     */
    @Override
    public void onSendIsZanonClick(long postId, boolean added) {
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (postId == scanInfo.getForumPostInnerId()
                            && (scanInfo.getForumType() == 2 || scanInfo.getForumType() == 3)) {
                        // Example: a banner showing 7 praises and not praised becomes 8 and
                        // praised when added is true, or stays 7 but praised when it is false.
                        if (added) {
                            scanInfo.setForumPraiseNum(scanInfo.getForumPraiseNum() + 1L);
                        }
                        scanInfo.setForumIsPraise(true);
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Any scan, multi-game or multi-forum banner triggers one redraw. The top header is refreshed
     * even when there are no banners.
     */
    @Override
    public void onAllFollowsLoaded() {
        if (hasBanner() && mBannerList != null) {
            boolean needRefresh = false;
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo
                        || bannerInfo instanceof BannerMultipleGameInfo
                        || bannerInfo instanceof BannerMultipleForumInfo) {
                    needRefresh = true;
                    break;
                }
            }
            if (needRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Redraws when a forum-type-1 scan banner has a non-empty package id equal to the followed
     * package, or when any multi-game or multi-forum banner is present; the header is always
     * refreshed.
     */
    @Override
    public void onAddFollowsState(boolean success, boolean showToast, FollowsInfo info, MarketBaseActivity activity) {
        if (hasBanner() && mBannerList != null) {
            boolean needRefresh = false;
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (!StringUtils.isEmpty(scanInfo.getForumPKGId())
                            && scanInfo.getForumPKGId().equals(info.getPackageName())
                            && scanInfo.getForumType() == 1) {
                        needRefresh = true;
                        break;
                    }
                } else if (bannerInfo instanceof BannerMultipleGameInfo
                        || bannerInfo instanceof BannerMultipleForumInfo) {
                    needRefresh = true;
                    break;
                }
            }
            if (needRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Removal counterpart of onAddFollowsState, with the same matching rules and the same header
     * refresh.
     */
    @Override
    public void onRemoveFollowsState(boolean success, FollowsInfo info) {
        if (hasBanner() && mBannerList != null) {
            boolean needRefresh = false;
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (!StringUtils.isEmpty(scanInfo.getForumPKGId())
                            && scanInfo.getForumPKGId().equals(info.getPackageName())
                            && scanInfo.getForumType() == 1) {
                        needRefresh = true;
                        break;
                    }
                } else if (bannerInfo instanceof BannerMultipleGameInfo
                        || bannerInfo instanceof BannerMultipleForumInfo) {
                    needRefresh = true;
                    break;
                }
            }
            if (needRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Only scan and multi-forum banners trigger the redraw for forum follows; multi-game banners
     * do not.
     */
    @Override
    public void onAllFollowsForumLoaded() {
        if (hasBanner() && mBannerList != null) {
            boolean needRefresh = false;
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo
                        || bannerInfo instanceof BannerMultipleForumInfo) {
                    needRefresh = true;
                    break;
                }
            }
            if (needRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * For forum follows the scan banner's package id is compared with the forum's id and only
     * forum type 2 matches; any multi-forum banner also forces a redraw.
     */
    @Override
    public void onAddFollowsForumState(boolean success, boolean showToast, ForumInfo info, MarketBaseActivity activity) {
        if (hasBanner() && mBannerList != null) {
            boolean needRefresh = false;
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (scanInfo.getForumPKGId().equals(info.getId()) && scanInfo.getForumType() == 2) {
                        needRefresh = true;
                        break;
                    }
                } else if (bannerInfo instanceof BannerMultipleForumInfo) {
                    needRefresh = true;
                    break;
                }
            }
            if (needRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Removal counterpart of onAddFollowsForumState, with the same matching rules and the same
     * header refresh.
     */
    @Override
    public void onRemoveFollowsForumState(boolean success, ForumInfo info) {
        if (hasBanner() && mBannerList != null) {
            boolean needRefresh = false;
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo scanInfo = (ForumScanInnerBannerInfo) bannerInfo;
                    if (scanInfo.getForumPKGId().equals(info.getId()) && scanInfo.getForumType() == 2) {
                        needRefresh = true;
                        break;
                    }
                } else if (bannerInfo instanceof BannerMultipleForumInfo) {
                    needRefresh = true;
                    break;
                }
            }
            if (needRefresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Click-node hooks that default to 0. The anonymous holder subclasses call them with the row
     * position captured at construction, and OpNodeCallBackImpl calls them with 0.
     */
    public int getBannerClickNode(int position, int index) {
        return 0;
    }

    public int getBannerFourIconClickNode(int position) {
        return 0;
    }

    public int getBannerSelfClickNode() {
        return 0;
    }

    /**
     * With the base adapter's 3 fixed types added, must cover the largest view type value in use
     * (39); the base adapter uses it to size view recycling.
     */
    @Override
    protected int getItemViewTypeCount() {
        return 37;
    }

    /**
     * Added to each banner's server position in getItem and getContentItemViewType; for example an
     * offset of 1 moves a banner with position 4 to list row 5.
     */
    protected int requestBannerOffset() {
        return 0;
    }

    /**
     * 获取当前cacheFile的名字
     */
    public abstract String getCacheFileName();

    /**
     * Click handler bound to one vote item per bind of getVoteView; it is attached to the row body
     * and to all three buttons.
     */
    private class VoteOnClickListener implements View.OnClickListener {

        private CommonInfo data;

        public VoteOnClickListener(CommonInfo data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // The left and right buttons vote with the item's left or right choice id and pass the
            // tapped button as the anchor for the +1 animation.
            switch (v.getId()) {
                case R.id.vote_left_btn:
                    performVote(data.getId(), data.getVoteLeftId(), v,null);
                    break;

                case R.id.vote_right_btn:
                    performVote(data.getId(), data.getVoteRightId(), v,null);
                    break;

                // The status button opens the post details for a result with request code 3841,
                // and so does the row body through the default case.
                case R.id.vote_expirated_btn:
                    startActivityForResult(3841, data);
                    if (getScenario() == 16748545) {

                    } else if (getScenario() == 16748546) {

                    } else if (getScenario() == 16748547) {

                    }
                    break;

                default:
                    startActivityForResult(3841, data);

                    if (getScenario() == 16748545) {

                    } else if (getScenario() == 16748546) {

                    } else if (getScenario() == 16748547) {

                    }
                    break;
            }
        }
    }

}
