/*
 * Shows topic rows and server-configured banners in one ListView, with banners placed at their own
 * positions among the content. getItem and getItemCount place each banner at its getPosition()
 * plus requestBannerOffset and shift content indices past it. getContentItemViewType picks a view
 * type for each row, and getHolder builds or rebinds the matching holder. The adapter registers
 * itself with the download, package, install, banner-close, follow and vote managers, whose
 * callbacks post refreshes for the affected displayed holders. performVote asks for a login first,
 * sends the vote on a background executor, then broadcasts the outcome so onVotePostResult can
 * update cached vote counts.
 */
package com.priravan.market.ui.adapter.zhiyoo;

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
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.BannerManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.control.VotePostManager;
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
import com.priravan.market.model.BannerZmengInfo;
import com.priravan.market.model.DoubleColumnsBanner;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.DownloadRecommInfo;
import com.priravan.market.model.FeaturedAppInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.ForumScanInnerBannerInfo;
import com.priravan.market.model.ForumScanInnerSinglePicBannerInfo;
import com.priravan.market.model.ForumScanInnerThreePicBannerInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.NewStyleTopicInfo;
import com.priravan.market.model.PlanAppActionBanner;
import com.priravan.market.model.PlanAppSingleBanner;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.model.TopicInfo;
import com.priravan.market.model.VoteInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.zhiyoo.VoteProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.adapter.FeaturedAdapter;
import com.priravan.market.ui.adapter.MarketBaseListAdapter;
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
import com.priravan.market.ui.holder.BannerTopicVoteHolder;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import com.priravan.market.ui.holder.BannerZmengHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.FeatureHeaderHolder;
import com.priravan.market.ui.holder.ForumScanInnerBannerHolder;
import com.priravan.market.ui.holder.MutilLinesBaseHolder;
import com.priravan.market.ui.holder.NewListAppHolder;
import com.priravan.market.ui.holder.NewStyleTopicInfoHolder;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.ui.widget.SectionBannerHolder;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to download, install, package, update, banner-close, follow, comment and vote events.
 * Registration happens in startObserveAppState and startObserver, not at construction, apart from
 * the banner-close observer, which the banner constructors register. Subclasses must supply
 * getCenterInfoText and getNextPageData, and can override the click-node, visibility and offset
 * hooks, whose defaults return 0, -1, false or true.
 */
public abstract class VoteAdapterF extends MarketBaseListAdapter<NewStyleTopicInfo> implements DownloadManager.DownloadObserver, AppManager.PackageObserver, AppManager.AppUpdateObserver, DownloadManager.InstallObserver, BaseAppItemHolder.OnOperationClickListener, BannerManager.BannerColseObserver, BannerBaseHolder.OnBannerClickListener, DownloadRecommendWidgetHolder.DownRecommendRefreshListener, IScenario, AppManager.SendPostCommentTotalReplyCountObserver,IVoteAdapter, AppManager.FollowObserver, AppManager.FollowForumObserver, VotePostManager.VoteObserver {

    /**
     * View-type ids returned by getContentItemViewType and switched on in getHolder. Every id used
     * as a case label there must differ from the others, because Java rejects duplicate case
     * labels. These ids also need to fit the count reported by getItemViewTypeCount.
     */
    protected static final int VIEW_TYPE_BANNER_SINGLE = 4;
    protected static final int VIEW_TYPE_BANNER_DOUBLE = 5;
    protected static final int VIEW_TYPE_BANNER_FOUR = 6;
    protected static final int VIEW_TYPE_BANNER_MULTIPLE_LABEL = 7;
    protected static final int VIEW_TYPE_BANNER_DOUBLE_LABEL = 8;
    protected static final int VIEW_TYPE_BANNER_SINGLE_IMAGE = 9;
    protected static final int VIEW_TYPE_BANNER_SINGLE_TEXT = 10;
    protected static final int VIEW_TYPE_BANNER_WITH_REVIEW = 11;
    public static final int VIEW_TYPE_BANNER_RANK_SUBSCRIBE = 12;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_APP = 13;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE = 14;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1 = 15;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE2 = 16;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE = 17;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B = 18;
    public static final int VIEW_TYPE_BANNER_H5_GAME = 19;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE3 = 20;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE = 21;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL = 22;
    private final int BANNER_TYPE_SINGLE_VIDEO = 1;
    public static final int VIEW_TYPE_BANNER_SCENE_LIST = 23;
    private final int BANNER_TYPE_SCENE_LIST = 1;
    public static final int VIEW_TYPE_BANNER_SINGLE_VIDEO = 24;
    private final int BANNER_TYPE_LARGE_IMAGE = 1;
    public static final int VIEW_TYPE_BANNER_LARGE_IMAGE = 31;
    public static final int VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND = 25;
    public static final int VIEW_TYPE_SINGLE_APP_STYLE1_LABEL_RECOMMEND = 26;
    public static final int VIEW_TYPE_SINGLE_APP_STYLE3_RECOMMEND = 27;
    public static final int VIEW_TYPE_SINGLE_COMMENDER_BANNER = 28;
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT = 29;
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD = 30;
    /**
     * Added to the base class's view-type count in getItemViewTypeCount, so the list reserves
     * recycler slots for the banner view types on top of the base types.
     */
    private final int BANNER_TYPE_COUNT = 44;

    /**
     * Stays -1 unless the constructor that takes a PageGroup and an adapterPosition sets it.
     */
    protected int mAdapterPosition = -1;
    private PageGroup mPageGroup;
    /**
     * Created empty on the first appendData call and emptied by handleData. Nothing in this class
     * adds to these lists.
     */
    private List<String> mPkgNameList;
    private List<String> mBannerIdList;

    /**
     * Set by stopObserveAppState. While unregistered, the adapter misses download and package
     * events, so startObserveAppState refreshes the whole list once before it registers again and
     * clears this flag.
     */
    private boolean mObserveStopped = false;
    public static final int VIEW_TYPE_BANNER_ZMENG = 32;
    /**
     * Both flags start true and are only read back through the getters. They are presumably
     * consulted by holders that receive this adapter.
     */
    private boolean isShowOfficialVisibility = true;
    private boolean isShowGiftVisibility =true;
    public boolean getOfficialVisibility() {
        return isShowOfficialVisibility;
    }
    public boolean getGiftVisibility() {
        return isShowGiftVisibility;
    }
    /**
     * Set to true by onBannerClose whenever a close broadcast arrives. It is never reset here;
     * only setBannerDataChange clears it.
     */
    public boolean mBannerDateChange = false;

    public boolean getBannerDataChange(){
        return mBannerDateChange;
    }
    public boolean isDistingishReadState() {
        return mIsDistingishReadState;
    }

    public void setOfficialVisibility(boolean visibility) {
         isShowOfficialVisibility = visibility;
    }
    public void setGiftVisibility(boolean visibility) {
        isShowGiftVisibility = visibility;
    }
    public void setBannerDataChange(boolean dataiChange)
    {
        mBannerDateChange = dataiChange;
    }
    public void setDistingishReadState(boolean readiChange)
    {
        mIsDistingishReadState = readiChange;
    }
    /**
     * The scenario id set through setScenario. performVote compares it with fixed values to choose
     * which path node to record for a vote.
     */
    private int mScenarioType;
    protected Drawable mCurDrawable;
    private List<Long> displayedHolders = new ArrayList<Long>(20);
    private boolean mIsDistingishReadState = false;
    /**
     * Copied from every onScroll call. Both fields stay -1 until the list reports its first
     * scroll.
     */
    int mFirstVisibleItem = -1;
    int mVisibleItemCount = -1;
    /**
     * Scratch field overwritten by every getItem call. It holds how many banners come before the
     * position last looked up, so its value only describes that most recent lookup.
     */
    protected int index = 0;
    /**
     * Fetched once per constructor and used by handleOnBannerItemClick to launch banner targets.
     */
    private LaunchManager mLaunchManager;

    public VoteAdapterF(MarketBaseActivity act, List<? extends NewStyleTopicInfo> data, ListView listView) {
        super(act, data, listView);
        mLaunchManager = LaunchManager.getInstance();
    }

    public VoteAdapterF(MarketBaseActivity act, List<? extends NewStyleTopicInfo> data, ListView listView, boolean autoLoadImage) {
        super(act, data, listView, autoLoadImage);
        mLaunchManager = LaunchManager.getInstance();
    }

    /**
     * Registers for banner-close broadcasts only when a banner list is given, so an adapter with
     * no banners does not hear closes until startObserveAppState registers it.
     */
    public VoteAdapterF(MarketBaseActivity act, List<? extends NewStyleTopicInfo> data, List<BannerInfo> bannerInfos, ListView listView) {
        super(act, data, bannerInfos, listView);
        mLaunchManager = LaunchManager.getInstance();
        if (bannerInfos != null) {
            registerBannerClose(this);
        }
    }

    /**
     * Chains to the banner constructor, so banner-close registration still happens. It then
     * records the page group used for touch interception and video holders, plus the adapter's
     * index.
     */
    public VoteAdapterF(MarketBaseActivity act, List<? extends NewStyleTopicInfo> data, List<BannerInfo> bannerInfos, ListView listView, PageGroup pageGroup, int adapterPosition) {
        this(act, data, bannerInfos, listView);
        mPageGroup = pageGroup;
        mAdapterPosition = adapterPosition;
    }

    /**
     * Continues paging from the requester's next start index. When that index is positive,
     * setLoadedCount tells the base class that many items are already loaded. For example, an
     * index of 40 makes the next page start after 40 items.
     */
    public VoteAdapterF(MarketBaseActivity act, List<? extends NewStyleTopicInfo> data, List<BannerInfo> bannerInfos, ListView listView, PageGroup pageGroup, JSONProtocol pRequester) {
        this(act, data, bannerInfos, listView);
        mPageGroup = pageGroup;

        if (pRequester != null) {
            mStartIndex = pRequester.getNextStartIndex();
        }
        if(mStartIndex != null && mStartIndex.get()>0){
            setLoadedCount(mStartIndex.get());
        }

    }

    /**
     * 开始监听app状态
     */
    public void startObserveAppState() {
        // A full refresh is done only after an earlier stopObserveAppState, since rows may show
        // states that changed while no events arrived. The flag is cleared right after that
        // refresh.
        if (mObserveStopped) {
            getActivity().refreshAdapterViewSafe(this);
            mObserveStopped = false;
        }
        // Each register call here has a matching unregister in stopObserveAppState. Keep the two
        // lists in step when adding an observer.
        getDownloadManager().registerDownloadObserver(this);
        getDownloadManager().registerInstallObserver(this);
        getAppManager().registerPackageObserver(this);
        getAppManager().registerAppUpdateObserver(this);
        registerBannerClose(this);
        AppManager.getInstance(getActivity()).registerFollowForumObserver(0, this);
        AppManager.getInstance(getActivity()).registerFollowObserver(this);
    }

    /**
     * 停止监听app状态
     */
    public void stopObserveAppState() {
        // Drops all the app-state observers that startObserveAppState added, and sets
        // mObserveStopped so the next start refreshes the list. It also removes the banner-close
        // observer, including the one the constructor registered.
        getDownloadManager().unregisterDownloadObserver(this);
        getDownloadManager().unregisterInstallObserver(this);
        getAppManager().unregisterPackageObserver(this);
        getAppManager().unregisterAppUpdateObserver(this);
        AppManager.getInstance(getActivity()).unregisterFollowForumObserver(this);
        AppManager.getInstance(getActivity()).unregisterFollowObserver(this);
        mObserveStopped = true;
        unRegisterBannerClose(this);
    }

    /**
     * A separate pair from the app-state observers. The vote observer delivers onVotePostResult,
     * and the comment observer delivers the comment and praise count callbacks. stopObserve
     * removes both.
     */
    public void startObserver() {
        AppManager.getInstance(getActivity()).registerSendPostCommentObserver(this);
        VotePostManager.getInstance(getActivity()).registerVotePostObserver(this);
    }

    public void stopObserve() {
        AppManager.getInstance(getActivity()).unregisterSendPostCommentObserver(this);
        VotePostManager.getInstance(getActivity()).unregisterVotePostObserver(this);
    }

    @Override
    protected int appendData(List<? extends NewStyleTopicInfo> data) {
        // Makes sure both bookkeeping lists exist before the base class appends the new page.
        if (mPkgNameList == null) {
            mPkgNameList = new ArrayList<String>();
        }
        if (mBannerIdList == null) {
            mBannerIdList = new ArrayList<String>();
        }
        return super.appendData(data);
    }

    @Override
    public void handleData(List<? extends NewStyleTopicInfo> data) {
        // Only empties the bookkeeping lists. The incoming data is not inspected, and the lists
        // stay null if appendData never ran.
        if (mPkgNameList != null) {
            mPkgNameList.clear();
        }
        if (mBannerIdList != null) {
            mBannerIdList.clear();
        }
    }

    /**
     * Returns true when the item should be left out. A null item is always left out; otherwise the
     * result of filterInstalled decides.
     */
    protected boolean filterItem(FeaturedAppInfo appInfo) {
        if (appInfo == null) {
            return true;
        }
        return filterInstalled(getContext(), appInfo);
    }

    /**
     * Returns true only when the entry carries an app whose flag has the bit of value 2 set and
     * that app is already installed. For example, appFlg 3 gives 3 & 2 = 2, so the install check
     * runs; appFlg 1 gives 0, so the method returns false without checking. Type 0 entries use
     * their own AppInfo. Other entries use the AppInfo of the banner: banner types 26 or 29 with
     * style 1, 3 or 4, or banner type 32.
     */
    public static boolean filterInstalled(Context context, FeaturedAppInfo appInfo) {
        // 过滤已安装
        if (appInfo != null) {
            if (appInfo.getType() == 0) {
                AppInfo app = appInfo.getAppInfo();
                if ((app.getAppFlg() & 2) > 0) {
                    // The version code is passed along with the package name, so the result
                    // depends on the installed version as well as the package. The two flags are
                    // forwarded unchanged to AppManager.
                    boolean installed = AppManager.getInstance(context.getApplicationContext()).isInstalled(
                            app.getPackageName(), app.getAppVersionCode(), true, false);
                    if (installed) {
                        LogUtils.d("FeaturedAppInfo [App] filter :" + appInfo.getAppInfo().getAppName() + " installed");
                    }
                    return installed;
                }
            } else {
                BannerInfo bannerInfo = appInfo.getBannerInfo();
                // Types 26 and 29 are cast to SingleColumnsBanner. This matches getBannerType,
                // which also treats these two types as single-column banners.
                if (bannerInfo.getType() == 26 || bannerInfo.getType() == 29) {
                    SingleColumnsBanner subscribeBanner = (SingleColumnsBanner) bannerInfo;
                    if (subscribeBanner.getStyle() == 1 || subscribeBanner.getStyle() == 4
                            || subscribeBanner.getStyle() == 3) {
                        final AppInfo app = subscribeBanner.getAppInfo();
                        if ((app.getAppFlg() & 2) > 0) {
                            boolean installed = AppManager.getInstance(context.getApplicationContext()).isInstalled(
                                    app.getPackageName(), app.getAppVersionCode(), true, false);
                            if (installed) {
                                LogUtils.d("FeaturedAppInfo [banner] filter :" + appInfo.getId() + " installed");
                            }
                            return installed;
                        }
                    }
                } else if (bannerInfo.getType() == 32) {
                    // Type 32 is the video banner, the same type that getBannerType maps to
                    // VIEW_TYPE_BANNER_SINGLE_VIDEO. Its app comes from getmAppInfo.
                    AppInfo app = ((BannerVideoInfo) bannerInfo).getmAppInfo();
                    if ((app.getAppFlg() & 2) > 0) {
                        boolean installed = AppManager.getInstance(context.getApplicationContext()).isInstalled(
                                app.getPackageName(), app.getAppVersionCode(), true, false);
                        if (installed) {
                            LogUtils.d("FeaturedAppInfo [Video banner] filter :" + appInfo.getId() + " installed");
                        }
                        return installed;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Builds or rebinds the holder for a row. The recycled item is reused only when it is the
     * holder class that the view type needs; otherwise a new holder is built. A position outside
     * 0..getItemCount()-1 gives null.
     */
    @Override
    protected ImageItem getHolder(int position, ImageItem recycled) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }

        ImageItem holder;
        // The type is either a banner view type or, for topic rows, a forum type from
        // getItemDataViewType. Forum types 33 to 36 have no case here, so they reach the default
        // branch and become NewStyleTopicInfoHolder rows.
        int type = getContentItemViewType(position);
        switch (type) {

            case VIEW_TYPE_BANNER_SINGLE:
                holder = getBannerSingleHolder(position, recycled);
                break;

            case VIEW_TYPE_BANNER_DOUBLE:
                holder = getBannerDoubleHolder(position, recycled);
                break;

            case VIEW_TYPE_BANNER_FOUR:
                holder = getBannerMulitpleFlowHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_MULTIPLE_LABEL:
                holder = getBannerMultipleLabelHolder(position, recycled);
                break;

            case VIEW_TYPE_BANNER_DOUBLE_LABEL:
                holder = getBannerDoubleLadelHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_SINGLE_IMAGE:
                holder = getBannerSingleImageHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_SINGLE_TEXT:
                holder = getBannerSingleTextHolder(position, recycled);
                break;
            // All four single-app styles share one factory, which looks at the banner's type and
            // style again to choose the concrete holder class.
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE2:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE3:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL:
                holder = getBannerSingleWithAppStyle(position, recycled);
                break;
            case VIEW_TYPE_BANNER_WITH_REVIEW:
                holder = getBannerSingleWithReview(position, recycled);
                break;
            case VIEW_TYPE_BANNER_SINGLE_VIDEO:
                holder = getBannerSingleVideoHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                holder = getBannerSubscribeAppHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                holder = getBannerSubscribeSingleHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE:
                holder = getBannerSubscribePicOneHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                holder = getBannerRankSubscribeHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE:
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B:
                // The op-node callback is passed only when a new holder is built (recycled is null). A
                // recycled holder keeps the callback it already has.
                holder = FeaturedAdapter.getSubscribeMultipleBanner(mActivity, mAbsListView, mPageGroup, getItem(position), recycled, position, recycled == null ? new OpNodeCallBackImpl()
                        : null);
                break;
            case VIEW_TYPE_BANNER_H5_GAME:
                holder = getBannerH5GameHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_SCENE_LIST:
                holder = getBannerSceneListHolder(position, recycled);
                break;
            case VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND:
                holder = getSingleAppStyle1RecommendHolder(position, recycled);
                break;
            case VIEW_TYPE_SINGLE_APP_STYLE1_LABEL_RECOMMEND:
                holder = getSignleAppLabelRecommendHolder(position, recycled);
                break;
            case VIEW_TYPE_SINGLE_APP_STYLE3_RECOMMEND:
                holder = getSingleAppStyle3RecommendHolder(position, recycled);
                break;
            case VIEW_TYPE_SINGLE_COMMENDER_BANNER:
                holder = getBannerWithRecommendHolder(position,recycled);
                break;
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
                holder = getBannerMultipleAppHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_LARGE_IMAGE:
                holder = getBannerLargeImageHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_ZMENG:
                holder = getBannerZmengHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_FORUM_ATTENTION:
                holder = getBannerForumAttentionHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY:
                holder = getBannerTopicTitleOverlayHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION:
                holder = getBannerMultiGameAttentionHolder(position, recycled);
                break;
            case VIEW_TYPE_BANNER_ACTION_CARD:
                holder = getBannerActionCardHolder(position, recycled);
                break;
            // The plain and ranked multi-line types pass false, so their root view is registered
            // as a pager touch interceptor. The single-item variants pass true and skip that
            // registration.
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK:
                holder = getBannerMutilLineAppHolder(position, recycled, false);
                break;
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK:
                holder = getBannerMutilLineAppHolder(position, recycled, true);
                break;
            case VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC:
                holder = getBannerScanInnerSinglePic(position, recycled);
                break;
            case VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC:
                holder = getBannerScanInnerThreePic(position, recycled);
                break;
            default:
                holder = getItemHolder(position, recycled);

        }

        return holder;
    }

    public static final int VIEW_TYPE_BANNER_ACTION_CARD = 40;

    /**
     * Follows the factory pattern used by most holder getters here. Return null when the row is
     * not the expected banner class, rebind a recycled holder of the right class, otherwise build
     * one, then set the position and run setupHolder.
     */
    public ImageItem getBannerActionCardHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerActionCardInfo)) {
            return null;
        }
        BannerActionCardInfo bannerInfo = (BannerActionCardInfo) obj;
        BannerActionCardHolder holder = null;
        // The instanceof test also fails for null, so a first-time row always gets a new holder.
        if (recycled instanceof BannerActionCardHolder) {
            holder = (BannerActionCardHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerActionCardHolder(getActivity(), bannerInfo,
                    this, false);
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP = 41;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE = 43;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK = 44;
    //排行样式
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK = 42;

    /**
     * When noDowloand is true, the holder's root view is not added to the page group's touch
     * interceptors. Either way, the top divider follows getNeedTop for this position.
     */
    public ImageItem getBannerMutilLineAppHolder(int position, ImageItem recycled, boolean noDowloand) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerMutilLineInfo)) {
            return null;
        }

        BannerMutilLineInfo bannerInfo = (BannerMutilLineInfo) obj;
        MutilLinesBaseHolder holder = null;
        if (recycled instanceof MutilLinesBaseHolder) {
			holder = (MutilLinesBaseHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new MutilLinesBaseHolder(getActivity(), bannerInfo,
                    this);
        }

        // Registration happens on every bind, including rebinding a recycled holder, whenever a
        // page group is set.
        if (mPageGroup != null && !noDowloand) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setTopLIneVisible(getNeedTop(position));
        holder.setupHolder();
        return holder;
    }

    public static final int VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC = 45;

    /**
     * The download-button flag is read from the banner only when a holder is built. A recycled
     * holder gets the new data through setData but keeps the button setting chosen at
     * construction.
     */
    public ImageItem getBannerScanInnerSinglePic(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof ForumScanInnerSinglePicBannerInfo)) {
            return null;
        }
        ForumScanInnerSinglePicBannerInfo bannerInfo = (ForumScanInnerSinglePicBannerInfo) obj;

        BannerScanInnerSinglePicHolder holder = null;
        if (recycled instanceof BannerScanInnerSinglePicHolder) {
            holder = (BannerScanInnerSinglePicHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerScanInnerSinglePicHolder(getActivity(), bannerInfo,
                    this, false, bannerInfo.isShowDownloadBtn());
        }
        holder.setPosition(position);
        holder.setTopLineVisible(getNeedTop(position));
        holder.setupHolder();
        return holder;
    }

    public static final int VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC = 46;

    /**
     * Same construction rule as the single-picture variant: isShowDownloadBtn is only read when a
     * new holder is created.
     */
    public ImageItem getBannerScanInnerThreePic(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof ForumScanInnerThreePicBannerInfo)) {
            return null;
        }
        ForumScanInnerThreePicBannerInfo bannerInfo = (ForumScanInnerThreePicBannerInfo) obj;

        BannerScanInnerThreePicHolder holder = null;
        if (recycled instanceof BannerScanInnerThreePicHolder) {
            holder = (BannerScanInnerThreePicHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerScanInnerThreePicHolder(getActivity(), bannerInfo,
                    this, false, bannerInfo.isShowDownloadBtn());
        }
        holder.setPosition(position);
        holder.setTopLineVisible(getNeedTop(position));
        holder.setupHolder();
        return holder;
    }

    /**
     * Forum view types returned by getItemDataViewType for topic styles 1, 2 and 3. The leading
     * plus sign has no effect on the value.
     */
    public static final int VIEW_TYPE_BANNER_FORUM_ONE = +34;
    public static final int VIEW_TYPE_BANNER_FORUM_TWO = +35;
    public static final int VIEW_TYPE_BANNER_FORUM_THREE = +36;

    public ImageItem getBannerMultiGameAttentionHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerMultipleGameInfo)) {
            return null;
        }

        // needTop is computed once and used both for a new holder and for setTopLineVisible, so a
        // recycled holder also gets the divider state of its new position.
        final boolean needTop = getNeedTop(position);
        BannerMultipleGameInfo bannerMultipleGameInfo = (BannerMultipleGameInfo) obj;

        BannerMultipleGameHolder holder = null;
        if (recycled instanceof BannerMultipleGameHolder) {
            holder = (BannerMultipleGameHolder) recycled;
            holder.setData(bannerMultipleGameInfo);
        } else {
            holder = new BannerMultipleGameHolder(getActivity(), bannerMultipleGameInfo,
                    this, needTop);
        }
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setTopLineVisible(needTop);
        holder.setupHolder();
        return holder;
    }

    /**
     * Divider visibility comes from getNeedTop. This banner type is also in getNeedTop's list, so
     * the row below it never draws its own top line.
     */
    public ImageItem getBannerTopicTitleOverlayHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerTopicInfo)) {
            return null;
        }
        BannerTopicInfo bannerTopicInfo = (BannerTopicInfo) obj;

        BannerTopicInfoHolder holder = null;

        if (recycled instanceof BannerTopicInfoHolder) {
            holder = (BannerTopicInfoHolder) recycled;
            holder.setData(bannerTopicInfo);
        } else {
            holder = new BannerTopicInfoHolder(getActivity(), bannerTopicInfo, this, false);
        }
        holder.setPosition(position);
        holder.setTopLineVisible(getNeedTop(position));
        holder.setupHolder();

        return holder;

    }

    public ImageItem getBannerForumAttentionHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerMultipleForumInfo)) {
            return null;
        }

        // Same shape as the multi-game holder: one divider decision, used at construction and
        // again on rebind, and pager touch registration when a page group exists.
        final boolean needTop = getNeedTop(position);
        BannerMultipleForumInfo multipleForumInfo = (BannerMultipleForumInfo) obj;

        BannerForumsAttentionHolder holder = null;

        if (recycled instanceof BannerForumsAttentionHolder) {
            holder = (BannerForumsAttentionHolder) recycled;
            holder.setData(multipleForumInfo);
        } else {
            holder = new BannerForumsAttentionHolder(getActivity(), multipleForumInfo,
                    this, needTop);
        }
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setTopLineVisible(needTop);
        holder.setupHolder();
        return holder;
    }

    /**
     * Does not call setupHolder. After adjustSize, its content is filled by loadZmengView, which
     * does nothing here; subclasses override it to load the view.
     */
    public ImageItem getBannerZmengHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerZmengInfo)) {
            return null;
        }

        BannerZmengInfo bannerInfo = (BannerZmengInfo) obj;
        BannerZmengHolder holder = null;
        if (recycled instanceof BannerZmengHolder) {
            holder = (BannerZmengHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerZmengHolder(getActivity(), bannerInfo);
        }
        holder.setPosition(position);
        holder.adjustSize();
        loadZmengView(bannerInfo, holder);
        return holder;
    }

    /**
     * Large-image banners reuse BannerSimpleSubscribeAppHolder, and a recycled one is refreshed
     * through setBannerData instead of setData.
     */
    public ImageItem getBannerLargeImageHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerLargeImage)) {
            return null;
        }
        BannerLargeImage bannerInfo = (BannerLargeImage) obj;

        BannerSimpleSubscribeAppHolder holder = null;

        if (recycled instanceof BannerSimpleSubscribeAppHolder) {
            holder = (BannerSimpleSubscribeAppHolder) recycled;
            holder.setBannerData(bannerInfo);
        } else {
            holder = new BannerSimpleSubscribeAppHolder(getActivity(), this, bannerInfo, false);
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * A banner with a null or empty app list gets no holder. A recycled holder is reused only if
     * it is a BannerMultipleRecommendAppHolder; it is then rebound and recalculated. Otherwise a
     * new recommend holder is built with its own OpNodeCallBackImpl.
     */
    public ImageItem getBannerMultipleAppHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner bannerInfo = (FourColumnsBanner) obj;
        if (bannerInfo.getAppInfoList() == null || bannerInfo.getAppInfoList().size() == 0)
            return null;

        BannerMultipleFlowHolder holder = null;
        if (recycled instanceof BannerMultipleRecommendAppHolder) {
            holder = (BannerMultipleFlowHolder) recycled;
            holder.setData(bannerInfo);
            holder.recaculate();
        } else
            holder = new BannerMultipleRecommendAppHolder(getActivity(), bannerInfo, this, false, new OpNodeCallBackImpl());

        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * A new holder gets a DownloadRecommendWidgetHolder built for the banner's app, attached with
     * this adapter as its refresh listener, and set up from the app's download-recommend info. A
     * recycled holder keeps its existing widget, which is re-pointed at the new position and app.
     * setupHolder is not called here.
     */
    protected ImageItem getSingleAppStyle1RecommendHolder(int position,
                                                          ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) obj;

        BannerSingleWithAppStyle1Holder holder;
        DownloadRecommendWidgetHolder downloadRecommendWidgetHolder;
        if (recycled instanceof BannerSingleWithAppStyle1Holder) {
            holder = (BannerSingleWithAppStyle1Holder) recycled;
            holder.setData(bannerInfo);
            downloadRecommendWidgetHolder = holder.getDownloadRecommendWidgetHolder();
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setDownloadRecommInfo(bannerInfo.getAppInfo());
        } else {
            holder = new BannerSingleWithAppStyle1Holder(getActivity(),
                    getListView(), bannerInfo, false, false, this);
            // Download recommendation is decided only when the holder is built, through
            // isBannerDownloadRecommend, which returns false unless a subclass overrides it.
            holder.setDownloadRecommendEnable(isBannerDownloadRecommend(position));
            downloadRecommendWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), holder, this, bannerInfo.getAppInfo());
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setOnDownRecommendListener(this);
            holder.addDownloadRecommendWidgetHolder(downloadRecommendWidgetHolder);
            downloadRecommendWidgetHolder.setupItemHolder(bannerInfo.getAppInfo().getDownRecInfo());
        }
        // Runs on both paths, so the widget icon matches the current app even when the holder was
        // recycled.
        downloadRecommendWidgetHolder.refreshDownloadHolderIcon();
        holder.addTopSingleHolderClick(bannerInfo);
        holder.setPosition(position);
        return holder;
    }

    /**
     * Same widget handling as the style 1 recommend holder, plus a label click bound to the
     * current banner on every bind.
     */
    protected ImageItem getSignleAppLabelRecommendHolder(int position,
                                                         ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) obj;
        BannerSingleWithAppStyle1WithLabelHolder holder;
        DownloadRecommendWidgetHolder downloadRecommendWidgetHolder;
        if (recycled instanceof BannerSingleWithAppStyle1WithLabelHolder) {
            holder = (BannerSingleWithAppStyle1WithLabelHolder) recycled;
            holder.setData(bannerInfo);
            downloadRecommendWidgetHolder = holder.getDownloadRecommendWidgetHolder();
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setDownloadRecommInfo(bannerInfo.getAppInfo());
        } else {
            holder = new BannerSingleWithAppStyle1WithLabelHolder(getActivity(),
                    getListView(), bannerInfo, false, false, this);
            holder.setDownloadRecommendEnable(isBannerDownloadRecommend(position));
            downloadRecommendWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), holder, this, bannerInfo.getAppInfo());
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setOnDownRecommendListener(this);
            holder.addDownloadRecommendWidgetHolder(downloadRecommendWidgetHolder);
            downloadRecommendWidgetHolder.setupItemHolder(bannerInfo.getAppInfo().getDownRecInfo());
        }
        downloadRecommendWidgetHolder.refreshDownloadHolderIcon();
        holder.addTopSingleHolderClick(bannerInfo);
        holder.setLabelClick(bannerInfo);
        holder.setPosition(position);
        return holder;
    }



    /**
     * Same widget handling as the style 1 recommend holder, using the style 3 holder class.
     */
    protected ImageItem getSingleAppStyle3RecommendHolder(int position, ImageItem recycled) {

        Object obj = getItem(position);
        if (!(obj instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) obj;
        BannerSingleWithAppStyle3Holder holder;
        DownloadRecommendWidgetHolder downloadRecommendWidgetHolder;
        if (recycled instanceof BannerSingleWithAppStyle3Holder) {
            holder = (BannerSingleWithAppStyle3Holder) recycled;
            holder.setData(bannerInfo);
            downloadRecommendWidgetHolder = holder.getDownloadRecommendWidgetHolder();
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setDownloadRecommInfo(bannerInfo.getAppInfo());
        } else {
            holder = new BannerSingleWithAppStyle3Holder(getActivity(),
                    getListView(), bannerInfo, false, false, this);
            holder.setDownloadRecommendEnable(isBannerDownloadRecommend(position));
            downloadRecommendWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), holder, this, bannerInfo.getAppInfo());
            downloadRecommendWidgetHolder.setPosition(position);
            downloadRecommendWidgetHolder.setOnDownRecommendListener(this);
            holder.addDownloadRecommendWidgetHolder(downloadRecommendWidgetHolder);
            downloadRecommendWidgetHolder.setupItemHolder(bannerInfo.getAppInfo().getDownRecInfo());
        }
        downloadRecommendWidgetHolder.refreshDownloadHolderIcon();
        holder.addTopSingleHolderClick(bannerInfo);
        holder.setPosition(position);
        return holder;
    }
    /**
     * Builds or rebinds the comment banner holder and returns it without calling setPosition or
     * setupHolder.
     */
    protected ImageItem getBannerWithRecommendHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerCommentInfo)) {
            return null;
        }
        BannerCommentInfo bannerWithRecommendInfo = (BannerCommentInfo) obj;
        BannerSingleCommentHolder holder = null;
        if (recycled instanceof BannerSingleCommentHolder) {
            holder = (BannerSingleCommentHolder) recycled;
            holder.setData(bannerWithRecommendInfo);
        } else {
            holder = new BannerSingleCommentHolder(getActivity(),
                    getListView(), bannerWithRecommendInfo, false, false, this);
        }
        return holder;
    }


    /**
     * Holder for subscribe banners with a single picture. It is bound through setData when
     * recycled, then positioned and set up.
     */
    protected ImageItem getBannerSubscribePicOneHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof SubscribeActionAppInfo)) {
            return null;
        }
        SubscribeActionAppHolder holder = null;

        SubscribeActionAppInfo bannerInfo = (SubscribeActionAppInfo) obj;
        if (recycled instanceof SubscribeActionAppHolder) {
            holder = (SubscribeActionAppHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new SubscribeActionAppHolder(getActivity(), this, bannerInfo);
        }

        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * The divider is decided once for construction and applied again on every bind. setupHolder is
     * not called for this holder.
     */
    protected ImageItem getBannerSceneListHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof NewListAppInfo)) {
            return null;
        }
		final boolean needTop = getNeedTop(position);
        NewListAppInfo bannerInfo = (NewListAppInfo) obj;
        NewListAppHolder holder = null;
        if (recycled instanceof NewListAppHolder) {
            holder = (NewListAppHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new NewListAppHolder(getActivity(), getListView(), this, bannerInfo, false, needTop);
        }
        holder.setTopLineVisible(needTop);
        holder.setPosition(position);
		return holder;
    }

	/**
	 * Decides whether a row draws its top divider. For a row after the first, the divider is
	 * hidden when the row above has type -1, when isTopLineVisible rejects that type, or when it
	 * is one of the listed full-width types. For example, row 4 below a scene-list row (type 23)
	 * gets false, while a row below a VIEW_TYPE_BANNER_SINGLE row gets true with the default
	 * isTopLineVisible. Looking up the row above calls getItem, which overwrites the index field.
	 */
	private boolean getNeedTop(int position) {
		boolean topLineVisible = true;
		if (position != 0) {
			int viewTypeOfUpperFlow = getContentItemViewType(position - 1);
			if (viewTypeOfUpperFlow == -1
					|| !isTopLineVisible(viewTypeOfUpperFlow) || viewTypeOfUpperFlow ==VIEW_TYPE_BANNER_SCENE_LIST||viewTypeOfUpperFlow ==VIEW_TYPE_BANNER_SINGLE_VIDEO||
                    viewTypeOfUpperFlow==VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION||viewTypeOfUpperFlow==VIEW_TYPE_BANNER_FORUM_ATTENTION||viewTypeOfUpperFlow == VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC||viewTypeOfUpperFlow == VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC||viewTypeOfUpperFlow == VIEW_TYPE_BANNER_MUTIL_LINE_APP||viewTypeOfUpperFlow== VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE||
                    viewTypeOfUpperFlow==VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK||viewTypeOfUpperFlow==VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK||viewTypeOfUpperFlow ==VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY
            ||viewTypeOfUpperFlow ==VIEW_TYPE_BANNER_FORUM ||viewTypeOfUpperFlow ==VIEW_TYPE_BANNER_FORUM_ONE ||viewTypeOfUpperFlow ==VIEW_TYPE_BANNER_FORUM_THREE ||viewTypeOfUpperFlow ==VIEW_TYPE_BANNER_FORUM_TWO)
                topLineVisible = false;
		} else{
			// For row 0, the answer depends on the list header. If the header is one of the three
			// known holder kinds and its top single holder counts as a high-top-line holder, the
			// divider is hidden. A null or other header leaves it visible.
			if (mHeaderHolder != null ) {
                if (mHeaderHolder instanceof CommonHeaderHolder) {
                    topLineVisible = !TopBannerUtils.isHighTopLineHolder(((CommonHeaderHolder) mHeaderHolder).getTopSingleHolder());
                } else if (mHeaderHolder instanceof FeatureHeaderHolder) {
                    topLineVisible = !TopBannerUtils.isHighTopLineHolder(((FeatureHeaderHolder) mHeaderHolder).getSingleBanner());
                } else if (mHeaderHolder instanceof  SectionBannerHolder){
                    topLineVisible = !TopBannerUtils.isHighTopLineHolder(((SectionBannerHolder) mHeaderHolder).getTopSingleHolder());
                }
			}
		}
		return topLineVisible;
	}

    /**
     * Gives the holder the page group when one exists. setupHolder runs before setTopLineVisible,
     * so the divider state is applied last.
     */
    protected ImageItem getBannerSingleVideoHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerVideoInfo)) {
            return null;
        }
        final boolean needTop = getNeedTop(position);
        BannerVideoInfo bannerInfo = (BannerVideoInfo) obj;
        BannerVideoPlayHolder holder = null;
        if (recycled instanceof BannerVideoPlayHolder) {
            holder = (BannerVideoPlayHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerVideoPlayHolder(getActivity(), getListView(), this, bannerInfo, false, needTop);

        }
        if (mPageGroup != null) {
            holder.setPageGroup(mPageGroup);
        }

        holder.setPosition(position);
        holder.setupHolder();
        holder.setTopLineVisible(needTop);
        return holder;
    }

    /**
     * Rebinds or builds the image banner holder and sets its position. No setupHolder call is
     * made.
     */
    protected ImageItem getBannerSingleImageHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerImageInfo)) {
            return null;
        }
        BannerImageInfo bannerInfo = (BannerImageInfo) obj;
        BannerImageHolder holder = null;
        if (recycled instanceof BannerImageHolder) {
            holder = (BannerImageHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerImageHolder(getActivity(), bannerInfo, this, false);
        }

        holder.setPosition(position);
        return holder;
    }

    /**
     * Uses setupItemHolder, and calls it before setPosition, unlike most factories here, which
     * call setupHolder after the position.
     */
    protected ImageItem getBannerSingleTextHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerTextInfo)) {
            return null;
        }
        BannerTextInfo bannerInfo = (BannerTextInfo) obj;
        BannerTextHolder holder = null;
        if (recycled instanceof BannerTextHolder) {
            holder = (BannerTextHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerTextHolder(getActivity(), bannerInfo, this, false);
        }
        holder.setupItemHolder();
        holder.setPosition(position);
        return holder;
    }

    /**
     * A new holder reports its label click node through getLableClickNode. No position is set on
     * this holder.
     */
    protected ImageItem getBannerDoubleLadelHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerMultipleLabelInfo)) {
            return null;
        }
        BannerMultipleLabelInfo bannerInfo = (BannerMultipleLabelInfo) obj;
        BannerDoubleLadelHolder holder = null;
        if (recycled instanceof BannerDoubleLadelHolder) {
            holder = (BannerDoubleLadelHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerDoubleLadelHolder(getActivity(), bannerInfo, this) {

                @Override
                public int getDoubleLableNode() {

                    return VoteAdapterF.this.getLableClickNode();
                }

            };
        }
        holder.setupHolder();
        return holder;
    }

    /**
     * The anonymous subclass routes the label node to getLableClickNode. The root view is
     * registered with the page group on every bind when one exists.
     */
    protected ImageItem getBannerMultipleLabelHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerMultipleLabelInfo)) {
            return null;
        }
        BannerMultipleLabelInfo bannerInfo = (BannerMultipleLabelInfo) obj;
        BannerMultipleLabelHolder holder = null;
        if (recycled instanceof BannerMultipleLabelHolder) {
            holder = (BannerMultipleLabelHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerMultipleLabelHolder(getActivity(), getListView(),
                    bannerInfo, this, false) {

                @Override
                public int getMultipleLableNode() {

                    return VoteAdapterF.this.getLableClickNode();
                }
            };
        }
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * Default label click node, 0. Subclasses override it to give label clicks their own path
     * node.
     */
    public int getLableClickNode() {

        return 0;
    }


    /**
     * A recycled flow holder is rebound and then recalculated so its layout matches the new
     * banner. Banners with no apps return null before any holder work.
     */
    protected ImageItem getBannerMulitpleFlowHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner bannerInfo = (FourColumnsBanner) obj;
        if (bannerInfo.getAppInfoList() == null || bannerInfo.getAppInfoList().size() == 0)
            return null;

        BannerMultipleFlowHolder holder = null;
        if (recycled instanceof BannerMultipleFlowHolder) {
            holder = (BannerMultipleFlowHolder) recycled;
            holder.setData(bannerInfo);
            holder.recaculate();
        } else
            holder = new BannerMultipleFlowHolder(getActivity(), bannerInfo, this, false, new OpNodeCallBackImpl());
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(holder.getRootView());
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * 2列排版，图片+标签
     */
    protected ImageItem getBannerDoubleHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof DoubleColumnsBanner)) {
            return null;
        }
        DoubleColumnsBanner bannerInfo = (DoubleColumnsBanner) obj;
        BannerDoubleHolder holder = null;
        // The child list is read before any holder is chosen. Its size decides below whether the
        // side icons show.
        List<DoubleColumnsBanner> list = bannerInfo.getList();
        if (recycled instanceof BannerDoubleHolder) {
            holder = (BannerDoubleHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerDoubleHolder(getActivity(), getListView(), bannerInfo,
                    this, false) {
                @Override
                public long getBannerFourIconClickNode() {
                    return VoteAdapterF.this.getBannerFourIconClickNode(position);
                }
            };
            holder.setOnBannerCloseListener(this);
        }
        // Both icons show only when the banner has at least two child entries. A null list or a
        // list of one hides both, and the settings are applied on every bind.
        if (list != null && list.size() >= 2) {
            holder.setLeftIconVisible(true);
            holder.setRightIconVisible(true);
        } else {
            holder.setLeftIconVisible(false);
            holder.setRightIconVisible(false);
        }

        holder.setPosition(position);
        return holder;
    }

    /**
     * Type 26 picks its holder by style: style 1 uses style 1, style 4 uses style 1 with a label,
     * and any other style uses style 2. Type 29 uses style 3. Any other type leaves holder null when
     * addTopSingleHolderClick runs.
     */
    public ImageItem getBannerSingleWithAppStyle(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) obj;
        BannerSingleWithAppStyle1Holder holder = null;
        // Type 26 is split by style here, in the same way getBannerType split it when it chose the
        // view type, so the holder class matches the recycler slot.
        if (bannerInfo.getType() == 26) {
            if (bannerInfo.getStyle() == 1) {
                if (recycled instanceof BannerSingleWithAppStyle1Holder) {
                    holder = (BannerSingleWithAppStyle1Holder) recycled;
                    holder.setData(bannerInfo);
                } else {
                    holder = new BannerSingleWithAppStyle1Holder(mActivity,
                            getListView(), bannerInfo, false, false, this) {
                        @Override
                        public long getBannerOperatorClickNode(int operator) {
                            return VoteAdapterF.this.getBannerClickNode(position, operator);
                        }
                    };
                }
                // Download recommendation is applied to style 1, style 4 and type 29 holders on
                // every bind. The style 2 branch does not set it.
                holder.setDownloadRecommendEnable(isBannerDownloadRecommend(position));
            } else if (bannerInfo.getStyle() == 4) {
                if (recycled instanceof BannerSingleWithAppStyle1WithLabelHolder) {
                    holder = (BannerSingleWithAppStyle1WithLabelHolder) recycled;
                    holder.setData(bannerInfo);
                } else {
                    holder = new BannerSingleWithAppStyle1WithLabelHolder(
                            mActivity, getListView(), bannerInfo, false, false,
                            this) {
                        @Override
                        public long getBannerOperatorClickNode(int operator) {
                            return VoteAdapterF.this.getBannerClickNode(position, operator);
                        }
                    };
                }
                holder.setDownloadRecommendEnable(isBannerDownloadRecommend(position));
                ((BannerSingleWithAppStyle1WithLabelHolder) holder).setLabelClick(bannerInfo);
            } else {
                if (recycled instanceof BannerSingleWithAppStyle2Holder) {
                    holder = (BannerSingleWithAppStyle2Holder) recycled;
                    holder.setData(bannerInfo);
                } else {
                    holder = new BannerSingleWithAppStyle2Holder(mActivity,
                            getListView(), bannerInfo, false, false, this) {

                        @Override
                        public long getBannerOperatorClickNode(int operator) {
                            return VoteAdapterF.this.getBannerClickNode(position, operator);
                        }
                    };
                }
            }
        } else if (bannerInfo.getType() == 29) {
            if (recycled instanceof BannerSingleWithAppStyle3Holder) {
                holder = (BannerSingleWithAppStyle3Holder) recycled;
                holder.setData(bannerInfo);
            } else {
                holder = new BannerSingleWithAppStyle3Holder(mActivity,
                        getListView(), bannerInfo, false, false, this) {

                    @Override
                    public long getBannerOperatorClickNode(int operator) {
                        return VoteAdapterF.this.getBannerClickNode(position, operator);
                    }
                };
            }
            holder.setDownloadRecommendEnable(isBannerDownloadRecommend(position));
        }
        holder.addTopSingleHolderClick(bannerInfo);
        holder.setPosition(position);
        return holder;
    }


    /**
     * Default path node for banner clicks, 0, for any position and operator.
     * handleOnBannerItemClick records it as the first node of every banner click.
     */
    public int getBannerClickNode(int position, int operator) {
        return 0;
    }


    /**
     * Default answer, false, which keeps download recommendation off for every single-app banner
     * unless a subclass overrides it.
     */
    public boolean isBannerDownloadRecommend(int position) {
        return false;
    }


    /**
     * A new review holder gets node overrides bound to this position and this adapter as its close
     * listener. A recycled holder only receives the new data.
     */
    protected ImageItem getBannerSingleWithReview(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) obj;
        BannerSingleWithReviewHolder holder = null;
        if (recycled instanceof BannerSingleWithReviewHolder) {
            holder = (BannerSingleWithReviewHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerSingleWithReviewHolder(getActivity(),
                    getListView(), bannerInfo, false, false, this) {

                @Override
                public long getBannerFourIconClickNode() {

                    return VoteAdapterF.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int operator) {

                    return VoteAdapterF.this.getBannerClickNode(position, operator);
                }
            };
            holder.setOnBannerCloseListener(this);
        }
        holder.setPosition(position);
        return holder;
    }



    /**
     * Default path node for four-icon banner clicks, 0. The double, review and single banner
     * holders query it with their construction-time position.
     */
    public int getBannerFourIconClickNode(int position) {
        return 0;
    }

    protected ImageItem getBannerSingleHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) obj;

        BannerSingleHolder holder = null;
        // A review holder is never reused as a plain single holder, even though it passes the
        // first instanceof test.
        if (recycled instanceof BannerSingleHolder
                && !(recycled instanceof BannerSingleWithReviewHolder)) {
            holder = (BannerSingleHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerSingleHolder(getActivity(), getListView(), bannerInfo, this) {
                @Override
                public long getBannerFourIconClickNode() {
                    return VoteAdapterF.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int operator) {
                    return VoteAdapterF.this.getBannerClickNode(position, operator);
                }
            };
            // The close listener is attached only when the holder is built. It leads to
            // onCloseListener when the user dismisses the banner.
            holder.setOnBannerCloseListener(this);
        }
        holder.setPosition(position);
        return holder;
    }

    /**
     * A new holder reports operator clicks through getBannerClickNode with the position captured
     * at construction.
     */
    private ImageItem getBannerRankSubscribeHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof TopAppBanner)) {
            return null;
        }
        TopAppBanner bannerInfo = (TopAppBanner) obj;

        BannerTopAppHolder holder = null;
        if (recycled instanceof BannerTopAppHolder) {
            holder = (BannerTopAppHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerTopAppHolder(mActivity, getListView(), false, false, this, bannerInfo) {
                @Override
                public long getBannerOperatorClickNode(int operator) {
                    return VoteAdapterF.this.getBannerClickNode(position, operator);
                }
            };
        }
        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }

    /**
     * Rebinds or builds the plan-single holder and sets its position. setupHolder is not called.
     */
    private ImageItem getBannerSubscribeSingleHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof PlanAppSingleBanner)) {
            return null;
        }
        PlanAppSingleBanner bannerInfo = (PlanAppSingleBanner) obj;
        BannerPlanSingleHolder holder = null;
        if (recycled instanceof BannerPlanSingleHolder) {
            holder = (BannerPlanSingleHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerPlanSingleHolder(mActivity,
                    getListView(), bannerInfo, false, false, this){

                @Override
                public long getBannerOperatorClickNode(int operator) {

                    return VoteAdapterF.this.getBannerClickNode(position,operator);
                }
            };
        }
        holder.setPosition(position);

        return holder;
    }

    private ImageItem getBannerSubscribeAppHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof PlanAppActionBanner)) {
            return null;
        }
        PlanAppActionBanner bannerInfo = (PlanAppActionBanner) obj;
        BannerPlanAppHolder holder = null;
        if (recycled instanceof BannerPlanAppHolder) {
            holder = (BannerPlanAppHolder) recycled;
            // A recycled holder is given the SubscribeActionAppInfo derived from the banner, not
            // the banner object itself.
            holder.setData(PlanAppActionBanner.getSubscribeActionAppInfo(bannerInfo));
        } else {
            holder = new BannerPlanAppHolder(mActivity, getListView(), this,
                    bannerInfo, false, false) {

                @Override
                public long getBannerOperatorClickNode(int operator) {

                    return VoteAdapterF.this.getBannerClickNode(position, operator);
                }

                // After a successful subscribe, the count and subscribe-state fields are copied
                // into the item now at the captured position. That item is then written back into
                // mBannerList at the index of the first banner whose getId compares equal.
                @Override
                protected void SubscribeSucess(SubscribeActionAppInfo appInfo) {

                    Object bannerInfo = VoteAdapterF.this.getItem(position);
                    if (bannerInfo instanceof PlanAppActionBanner) {

                        PlanAppActionBanner actionBannerInfo = (PlanAppActionBanner) bannerInfo;

                        actionBannerInfo.setNum(appInfo.getNum());
                        actionBannerInfo
                                .setSsbState(appInfo.getSsbState());
                        actionBannerInfo.setSsbStateTxt(appInfo
                                .getSsbStateTxt());

                        // Without a banner list, the copied fields stay on the item alone and
                        // nothing is written back.
                        if (VoteAdapterF.this.mBannerList == null) {
                            return;
                        }

                        int index = -1;
                        for (int i = 0; i < VoteAdapterF.this.mBannerList.size(); i++) {

                            if (VoteAdapterF.this.mBannerList.get(i).getId() == actionBannerInfo
                                    .getId()) {

                                index = i;
                                break;
                            }
                        }
                        if (-1 != index) {
                            VoteAdapterF.this.mBannerList.set(index, actionBannerInfo);
                        }

                    }

                }
            };
        }

        holder.setPosition(position);
        holder.setupHolder();
        final BannerPlanAppHolder m2_temp = holder;
        // refreshState is posted so it runs after this bind returns, once the holder is attached.
        mActivity.post(new Runnable() {
            public void run() {

                m2_temp.refreshState();
            }
        });
        // Layout requests are unblocked only for the background change and invalidate, then
        // blocked again before the holder is returned.
        holder.unblockLayoutRequest();
        holder.getRootView().setBackgroundDrawable(
                mActivity
                        .getResDrawable(R.drawable.bg_list_item));
        holder.getRootView().invalidate();
        holder.blockLayoutRequest();
        return holder;
    }

    /**
     * A new H5 game holder reports operator clicks with its construction-time position. It is set
     * up on every bind.
     */
    private ImageItem getBannerH5GameHolder(int position, ImageItem recycled) {
        Object obj = getItem(position);
        if (!(obj instanceof BannerH5GameInfo)) {
            return null;
        }
        BannerH5GameInfo bannerInfo = (BannerH5GameInfo) obj;
        BannerH5GameHolder holder = null;
        if (recycled instanceof BannerH5GameHolder) {
            holder = (BannerH5GameHolder) recycled;
            holder.setData(bannerInfo);
        } else {
            holder = new BannerH5GameHolder(mActivity, getListView(), this,
                    bannerInfo, false, false) {
                @Override
                public long getBannerOperatorClickNode(int operator) {
                    return VoteAdapterF.this.getBannerClickNode(position, operator);
                }
            };
        }

        holder.setPosition(position);
        holder.setupHolder();
        return holder;
    }
    /**
     * Default row holder for topic items. The item is cast to NewStyleTopicInfo, so rows reaching
     * this method must hold topics.
     */
    protected ImageItem getItemHolder(int position, ImageItem item) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        NewStyleTopicInfo topicInfo = null;
        topicInfo = (NewStyleTopicInfo) getItem(position);
        NewStyleTopicInfoHolder holder = null;
        if (item instanceof NewStyleTopicInfoHolder) {
            holder = (NewStyleTopicInfoHolder) item;
            holder.setData(topicInfo);
        } else {
            holder = new NewStyleTopicInfoHolder(getActivity(), topicInfo, this, true);
        }
        holder.setPosition(position);
        // While isFirstiLine returns true, as it does by default, row 0 never shows a top divider,
        // whatever the header. Every other row, and row 0 when the hook returns false, follows
        // getNeedTop.
        if(isFirstiLine())
        {   if(position==0)
        {
            holder.setTopLineVisible(false);
        }else
        {
            holder.setTopLineVisible(getNeedTop(position));
        }
        }else
        {
        holder.setTopLineVisible(getNeedTop(position));
         }
        holder.setupHolder();
        return holder;
    }
    /**
     * Hook read by getItemHolder. Returning false lets row 0 take its divider state from
     * getNeedTop and the list header.
     */
    public boolean isFirstiLine() {
        return true;
    }

    /**
     * Hook used by getNeedTop. Returning false for a view type hides the top divider of any row
     * that follows a row of that type.
     */
    public boolean isTopLineVisible(int viewType) {
        return true;
    }

    /**
     * Chooses the badge bitmaps drawn before an app's title. An official app with both flags on
     * and a recommended-CPD flag gets two bitmaps, official then recommend. An official app with
     * displayOfficial off gets only the recommend badge when both recommend conditions hold,
     * otherwise null. A non-official app gets the recommend badge or none. The bitmaps are decoded
     * from resources on every call.
     */
    public static void setTitleWithDrawable(final int position, final AppInfoHolder holder, final AppInfo appInfo,
                                            boolean displayOfficial,
                                            boolean displayRecommentCpd) {

        Bitmap[] customDrawable = null;
        if (appInfo.isOfficial()) {
            if (displayOfficial) {
                if (appInfo.isRecommendCpd()) {
                    if (displayRecommentCpd) {
                        customDrawable = new Bitmap[]{
                                BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_offical),
                                BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_recommend)};
                    } else {
                        customDrawable = new Bitmap[]{
                                BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_offical)};
                    }
                } else {
                    customDrawable = new Bitmap[]{
                            BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_offical)};
                }
            } else {
                if (appInfo.isRecommendCpd() && displayRecommentCpd) {
                    customDrawable = new Bitmap[]{
                            BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_recommend)};
                }
            }
            holder.setTitleWithDrawable(customDrawable, appInfo.getAppName());
        } else {
            if (appInfo.isRecommendCpd()) {
                if (displayRecommentCpd) {
                    customDrawable = new Bitmap[]{
                            BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_recommend)};
                }
                holder.setTitleWithDrawable(customDrawable, appInfo.getAppName());
            } else {
                holder.setTitleWithDrawable(null, appInfo.getAppName());
            }
        }
    }

    /**
     * Defaults to false, so no official badge appears unless a subclass overrides this.
     */
    protected boolean getDisplayOfficial() {

        return false;
    }

    /**
     * Defaults to false, so the recommend badge is also off unless a subclass overrides this.
     */
    protected boolean getDisplayRecommentCpd() {

        return false;
    }

    /**
     * Fills an app row: title badges, center texts, bottom text, and finally the download state.
     * The identification image is cleared before the center info is set, and the container
     * visibility is decided from hasIndentification only after all setup.
     */
    protected void setupItemHolder(final int position, final AppInfoHolder holder, final AppInfo appInfo) {
        setTitleWithDrawable(position, holder, appInfo, getDisplayOfficial(), getDisplayRecommentCpd());
        holder.clearIdentifieImage();
        holder.setCenterInfo(getCenterInfoText(position, appInfo));
        holder.setCenterRightInfo(getCenterRightInfoText(position, appInfo));
        holder.setTxtBottomInfo(appInfo.getBriefDescription(), null);
        holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
        // The bottom line switches from the brief description to the score text with a gold icon
        // only when the app has no privilege, has a positive score, and the task center does not
        // list it as already downloaded.
        if (!appInfo.hasPrivilege() && appInfo.getScore() > 0 && !TaskCenterManager.getInstance(getActivity()).isDownloadedSoft(appInfo)) {
            // The icon is loaded once per adapter and cached. Its bounds are set to the intrinsic
            // size, which a drawable needs before it can be drawn beside text.
            if (goldDrawable == null) {
                goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);
                if (goldDrawable != null) {
                    goldDrawable.setBounds(0, 0, goldDrawable.getIntrinsicWidth(),
                            goldDrawable.getIntrinsicHeight());
                }
            }
            holder.setTxtBottomInfo(appInfo.getScoreDes(), goldDrawable);
            holder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));
        }


        holder.setCenterWithImgContainerVisible(holder.hasIndentification());
        // The state comes straight from the DownloadManager singleton for this aid, so a rebound
        // row shows the current download state.
        holder.refreshState(DownloadManager.getInstance(getActivity()).getDownloadState(appInfo.getAid()));

    }

    /**
     * Text for the center line of an app row. refreshItem also calls it again after each state
     * refresh, so it should reflect the current download state.
     */
    protected abstract CharSequence getCenterInfoText(int position, AppInfo appInfo);

    protected CharSequence getCenterRightInfoText(int position, AppInfo appInfo) {

        return null;
    }

    protected CharSequence getBottomRightInfoText(int position, AppInfo appInfo) {

        return null;
    }

    /**
     * Operator-node callback handed to multi-item banner holders. It has no row position, so it
     * always asks the adapter's node hooks with position 0.
     */
    private class OpNodeCallBackImpl implements BannerMultipleFlowHolder.OpNodeCallBack {
        @Override
        public long getBannerOperatorClickNode(int operator) {

            return VoteAdapterF.this.getBannerClickNode(0, operator);
        }

        @Override
        public long getBannerFourIconClickNode() {

            return VoteAdapterF.this.getBannerFourIconClickNode(0);
        }

        @Override
        public long getBannerSelfClickNode() {

            return VoteAdapterF.this.getBannerSelfClickNode();
        }
    }

    public int getBannerSelfClickNode() {
        return 0;
    }

    /**
     * Empty hook that subclasses can override to handle featured banner items.
     */
    public void handleFeaturedBannerItem(FeaturedAppInfo featuredAppInfo) {

    }

    public void loadZmengView(BannerZmengInfo zmengInfo,
                              BannerZmengHolder zmengHolder) {

    }

    /**
     * Download-recommend refresh callback from the widget holders. It does nothing here.
     */
    @Override
    public void OnDownRecommendRefresh(int position, long aid, DownloadRecommInfo downloadRecommInfo) {

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View clickedView, int position,
                            final long id) {
        // Clicks within 1000 ms of the previous one are dropped before any other work.
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }

        // Banner rows are handled first. handleOnBannerItemClick subtracts the header count from
        // its own copy of the position, so the subtraction below applies to this method's
        // unadjusted value.
        if (handleOnBannerItemClick(position)) {
            return;
        }

        if (mItems.size() == 0) {
            return;
        }


        AbsListView absListView = getListView();
        MarketBaseActivity activity = getActivity();
        if (absListView instanceof ListView) {
            // Subtracts the ListView's header rows so the position indexes adapter rows.
            position -= ((ListView) absListView).getHeaderViewsCount();
        }
        Object obj = getItem(position);
        if (obj instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) obj;
            if (activity != null) {
                appInfo.setSrcPosition(position);
                // Historical-version apps skip both the path node and the detail page, but the ads
                // click is still recorded for every AppInfo row while an activity exists.
                if (!appInfo.isHistoricalVersion()) {
                    PathAnalysis.append(getOnItemClickNode());
                    enterDetail(appInfo);
                }
                AdsAnalyze.getInstance().clicked(appInfo);
            }

        }
    }

    /**
     * Default path node for item clicks, -1. Subclasses return their own node.
     */
    protected int getOnItemClickNode() {
        return -1;
    }

    /**
     * Apps with appFrom 2 open the third-party web detail. Other apps go through AdsManager only
     * when Wi-Fi is both connected and available and optFlg is non-zero; in every other case
     * AppDetailsActivity opens with the app as extra data and a data type of 1.
     */
    public void enterDetail(AppInfo appInfo) {
        if (appInfo.getAppFrom() == 2) {
            AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
        } else {
            if (Connectivity.getInstance(mActivity).isWifiConnected() && Connectivity.getInstance(mActivity).isWifiAvailable() && appInfo.getOptFlg() != 0) {
                AdsManager.getInstance(getActivity()).processAppListApp(appInfo, LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
            } else {
                Intent activityIntent = new Intent(getActivity(), AppDetailsActivity.class);
                activityIntent.putExtra("EXTRA_DATA_TYPE", 1);
                activityIntent.putExtra("EXTRA_DATA", appInfo);
                getActivity().startActivity(activityIntent);
            }
        }

    }


    /**
     * Returns true when a banner row was launched. The path node, ads click and adsInfoCopy run
     * for every banner row before the switch, so a banner whose view type has no case still
     * records them and then returns false.
     */
    public boolean handleOnBannerItemClick(int position) {
        if (getListView() instanceof ListView) {
            position -= ((ListView) getListView()).getHeaderViewsCount();
        }
        Object object = getItem(position);
        // 首先判断是不是点击banner的 是的话不需要重新增加

        if (!(object instanceof BannerInfo)) {
            return false;
        }

        BannerInfo bannerInfo = (BannerInfo) object;
        final int positionT = position;
        LogUtils.e("handleOnBannerItemClick");
        PathAnalysis.append(getBannerClickNode(positionT, 0));
        AdsAnalyze.getInstance().clicked(bannerInfo);
        bannerInfo.adsInfoCopy(bannerInfo.getLaunchParam());

        // Uses getItemViewType, the base class's type for this adapter position, for the switch.
        int type = getItemViewType(positionT);
        switch (type) {
            case VIEW_TYPE_BANNER_SINGLE:
            case VIEW_TYPE_BANNER_WITH_REVIEW:
                SingleColumnsBanner m_no_null = (SingleColumnsBanner) bannerInfo;
                // Every launch passes the adjusted position, an activity, the value 1 and the
                // banner's id to LaunchManager.
                mLaunchManager.launch(m_no_null.getLaunchParam(), positionT, getActivity(), 1,m_no_null.getId());
                return true;
            case VIEW_TYPE_BANNER_FOUR:
                mLaunchManager.launch(bannerInfo.getLaunchParam(), positionT, getActivity(), 1,bannerInfo.getId());
                return true;
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                mLaunchManager.launch(bannerInfo.getLaunchParam(), positionT, getActivity(), 1,bannerInfo.getId());
                return true;

            case VIEW_TYPE_BANNER_H5_GAME:
                PathAnalysis.append(25165844L);
                mLaunchManager.launch(bannerInfo.getLaunchParam(), positionT, mActivity,
                        1,bannerInfo.getId());
                return true;
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                TopAppBanner listBannerInfo = (TopAppBanner) bannerInfo;
                // Rank banners ask BannerTopAppHolder for a node specific to the banner before
                // launching.
                PathAnalysis.append(BannerTopAppHolder.getOpNode(listBannerInfo));
                mLaunchManager.launch(listBannerInfo.getLaunchParam(), positionT, mActivity,
                        1,listBannerInfo.getId());
                return true;
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                PathAnalysis.append(25165839L);
                mLaunchManager.launch(bannerInfo.getLaunchParam(),
                        positionT, mActivity, 1,
                        bannerInfo.getId());
                return true;
            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                PathAnalysis.append(25165835L);
                mLaunchManager.launch(bannerInfo.getLaunchParam(),
                        positionT, mActivity, 1,
                        bannerInfo.getId());
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onOperationClick(final BaseAppItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
        final AppInfoHolder appHolder = (AppInfoHolder) holder;
        final AppInfo appInfo = appHolder.getData();
        long aid = appInfo.getAid();
        switch (appHolder.getState()) {
            case 0: {
                appInfo.setSrcPosition(holder.getPosition());
                // In state 0, apps with appFrom 2 open the web detail page and are not downloaded.
                // The path node is recorded only on the download path.
                if (appInfo.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
                    break;
                }
                PathAnalysis.append(getOperatorClickNode(appHolder.getState(), holder.getPosition()));
                getDownloadManager().checkAndDownload(getActivity(), appInfo);
                break;
            }
            case 1: {
                getDownloadManager().pauseDownload(aid);
                break;
            }
            case 2: {
                getDownloadManager().installDownloaded(appInfo, false, false);
                break;
            }
            case 4: {
                getActivity().startActivityForBackupLauncher(appInfo.getPackageName(), appInfo.getAid());
                // For fileType 3, the bookshelf table's timestamp is updated on the background
                // executor. Only when that update reports a non-zero result are the ebook list
                // reloaded and the open broadcast sent.
                if(appInfo.getFileType() == 3){
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if(TableMyBookshelf.getInstance(getActivity()).updateTimestamp(appInfo.getAid()) != 0){
                                DownloadManager.getInstance(getActivity()).initEbookDBList();
                                DownloadManager.getInstance(mContext).notifyEbookOpen(appInfo.getAid());
                            }
                        }
                    };
                    UnimportantTaskExecutor.execute(r);
                }
                break;
            }
            case 5: {
                PathAnalysis.append(getOperatorClickNode(appHolder.getState(), holder.getPosition()));
                appInfo.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndDownload(getActivity(), appInfo);
                break;
            }
            case 6: {
                getDownloadManager().checkAndResumeDownload(getActivity(), aid);
                break;
            }
            case 7: {
                getDownloadManager().pauseDownload(aid);
                break;
            }
            case 8: {
                // State 8 uses the single-argument node hook, while states 0 and 5 pass the row
                // position as well.
                PathAnalysis.append(getOperatorClickNode(appHolder.getState()));
                appInfo.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                break;
            }
            case 9: {
                getDownloadManager().patchDeltaDownload(aid);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Default operator node, -1. The two-argument version forwards here, so a subclass can
     * override whichever form it needs.
     */
    protected int getOperatorClickNode(int fromState) {
        return -1;
    }

    protected int getOperatorClickNode(int fromState, int position) {
        return getOperatorClickNode(fromState);
    }

    private void refreshItem(final long aid) {
        refreshItem(aid, null);
    }

    /**
     * Walks the displayed holders. Banner holders are offered to handleRefreshBannerItem first,
     * and app holders with a matching aid get their state and center text refreshed through a
     * Runnable posted to the activity. A null newState is passed on as is. An
     * IndexOutOfBoundsException during the walk is logged and ends the walk.
     */
    private void refreshItem(final long aid, final Integer newState) {
        try {

            final List<ImageItem> imageItems = getDisplayedItems();
            for (int i = 0; i < imageItems.size(); i++) {
                ImageItem imageItem = imageItems.get(i);
                if (handleRefreshBannerItem(aid, imageItem)) {
                    continue;
                }
                if (imageItem instanceof AppInfoHolder) {
                    final AppInfoHolder appHolder = (AppInfoHolder) imageItem;

                    final AppInfo appInfo = appHolder.getData();
                    if (aid == appInfo.getAid()) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {

                                appHolder.refreshState(newState);

                                // The center text is computed inside the posted Runnable, so it
                                // uses the holder's position and the app data at the time the
                                // Runnable runs.
                                CharSequence newCenterInfo = getCenterInfoText(appHolder.getPosition(), appInfo);
                                appHolder.setCenterInfo(newCenterInfo);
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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Stores the visible range after the base class handles the scroll.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
    }

    @Override
    protected int getMoreData(List<NewStyleTopicInfo> items, List<BannerInfo> bannerInfos, int pageSize, int page) {
        // A subclass that returns no requester is treated as a successful load with code 200.
        // Otherwise the requester's code is returned, and its next start index replaces
        // mStartIndex.
        JSONProtocol pRequester = getNextPageData(items, bannerInfos, pageSize, page);
        //没有网络请求的情况,直接看成功
        int result = pRequester==null?200:pRequester.request();

        if(pRequester != null){
            mStartIndex = pRequester.getNextStartIndex();
            LogUtils.d("getMoreData  mStartIndex " + mStartIndex);
        }

        return result;
    }

    @Override
    protected int getLoadMoreDataCount(int currPageToGet,int currPageToGetBeforeConver){
        // A positive start index from the server overrides the base count. For example, an index
        // of 60 makes this return 60 whatever page is being fetched. A null or non-positive index
        // falls back to the base class.
        if(mStartIndex != null && mStartIndex.get()>0){
            return mStartIndex.get();
        }else
            return super.getLoadMoreDataCount(currPageToGet, currPageToGetBeforeConver);
    }

    protected abstract JSONProtocol getNextPageData(List<NewStyleTopicInfo> items,
                                           List<BannerInfo> bannerInfos, int pageSize, int page);

    @Override
    protected void modifyDataAfterCacheRefresh(List<? extends NewStyleTopicInfo> list) {
    }


    /**
     * Returns true when the holder was handled here, so refreshItem skips its app-holder check.
     * Generic banner holders are handled first and refresh regardless of aid. NewListAppHolder and
     * ForumScanInnerBannerHolder get an aid-specific refresh and return true. MutilLinesBaseHolder
     * gets an aid-specific refresh and then reaches return false.
     */
    protected boolean handleRefreshBannerItem(long appId, ImageItem item) {
        if (handleRefreshBannerItem(item)) {
            return true;
        }
        if (item instanceof NewListAppHolder) {
            final NewListAppHolder holder = (NewListAppHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState(appId);
                }
            });
            return true;
        }
        if (item instanceof MutilLinesBaseHolder) {
            final MutilLinesBaseHolder holder = (MutilLinesBaseHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState(appId);
                }
            });
        }
         else if (item instanceof ForumScanInnerBannerHolder) {
            final ForumScanInnerBannerHolder holder = (ForumScanInnerBannerHolder) item;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshItemState(appId);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Package-name counterpart of the aid version, with the same order of checks and the same
     * return values.
     */
    protected boolean handleRefreshBannerItem(String packageName, ImageItem item) {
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
        }
        else if (item instanceof ForumScanInnerBannerHolder) {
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

    /**
     * Refreshes banner holders whose state does not depend on a specific aid or package. The order
     * matters: the review holder and the three style holders are tested before the plain
     * BannerSingleHolder, because they would also pass that test. Each matched class returns true
     * even when its type condition skips the refresh.
     */
    protected boolean handleRefreshBannerItem(ImageItem item) {
        // Review holders refresh only when their banner type is 1, but they are claimed in every
        // case so refreshItem leaves them alone.
        if (item instanceof BannerSingleWithReviewHolder) {
            final BannerSingleWithReviewHolder holder = (BannerSingleWithReviewHolder) item;
            if (holder.getData() != null
                    && holder.getData().getType() == 1)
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
            // Video holders refresh only for banner type 32, the video banner type.
            if (holder.getData() != null && holder.getData().getType() == 32) {
                getActivity().post(new Runnable() {
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
            return true;
        }
        if (item instanceof BannerSingleWithAppStyle3Holder
                || item instanceof BannerSingleWithAppStyle2Holder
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
            if (holder.getData() != null
                    && holder.getData().getType() == 1) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
            return true;
        }
        // Double banners are claimed without any refresh, since they carry no per-app state here.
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
        if (item instanceof BannerMultipleGameHolder) {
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

    private void refreshItem(final String packageName) {
        refreshItem(packageName, null);
    }

    /**
     * A null package name ends the call at once. Otherwise this mirrors the aid version, matching
     * app holders by package name and refreshing only their state.
     */
    private void refreshItem(final String packageName, final Integer newState) {
        if (packageName == null) {
            return;
        }

        try {
            List<ImageItem> imageItems = getDisplayedItems();
            for (int i = 0; i < imageItems.size(); i++) {
                ImageItem imageItem = imageItems.get(i);
                if (handleRefreshBannerItem(packageName, imageItem)) {
                    continue;
                }
                if (imageItem instanceof AppInfoHolder) {
                    final AppInfoHolder appHolder = (AppInfoHolder) imageItem;
                    if (packageName.equals(appHolder.getData().getPackageName())) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                appHolder.refreshState(newState);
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
    public void onDownloadCreated(DownloadInfo download) {
        refreshItem(download.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] aids, int preState, int curState) {
        // With root quick install enabled, changes that start from state 5 are ignored.
        if (SettingsManager.getInstance(getContext()).isRootQuickInstall() && preState == 5) {
            return;
        }
        // A single aid refreshes only matching rows. A batch of several aids, or an empty array,
        // refreshes the whole list.
        if (aids.length == 1) {
            refreshItem(aids[0]);
        } else {
            refreshAll();
        }
    }

    @Override
    public void onDownloadProgressed(long aid, long downloadSize, long totalSize) {
        refreshItem(aid);
    }

    @Override
    public void onDownloadDeleted(long[] aids) {
        // Deleted downloads refresh the whole list, whatever the number of aids.
        refreshAll();
    }

    @Override
    public void onPackageAdded(PackageInfo pkgInfo, boolean isUpdate) {
        refreshItem(pkgInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String pkgName, boolean isUpdate) {
        refreshItem(pkgName);
    }

    @Override
    public void onAppUpdateChecked(int result, int updateCount, String pkgName, boolean canceled) {
        refreshAll();
    }

    @Override
    public void onInstallStart(long aid) {
        refreshItem(aid);
    }

    @Override
    public void onInstallEnd(long aid, boolean success) {
        // A successful install is not refreshed here; the package-added callback refreshes those
        // rows by package name. A failed install refreshes the rows for that aid.
        if (!success) {
            refreshItem(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid) {
        refreshItem(aid);
    }

    @Override
    protected int getItemViewTypeCount() {
        // Reports the base types plus BANNER_TYPE_COUNT so the ListView keeps a recycler slot for
        // each banner view type.
        return super.getItemViewTypeCount() + BANNER_TYPE_COUNT;
    }

    /**
     * Maps a banner's server type, and for some types its style, display or item count, to a view
     * type. Returns -1 for a null banner, for unknown types, and for types 8 or 9 with a display
     * other than 0, 1 or 2. For example, type 1 with empty review content gives
     * VIEW_TYPE_BANNER_SINGLE (4), and with review text gives VIEW_TYPE_BANNER_WITH_REVIEW (11).
     */
    protected int getBannerType(BannerInfo bannerInfo) {
        if (bannerInfo != null) {
            switch (bannerInfo.getType()) {
                case 1:
                case 2: {
                    SingleColumnsBanner bannerSingle = (SingleColumnsBanner) bannerInfo;
                    // StringUtils.isEmpty decides between the plain and review layouts, so a
                    // banner with any review text is shown as a review banner.
                    if (StringUtils.isEmpty(bannerSingle.getReviewsContent())) {
                        return VIEW_TYPE_BANNER_SINGLE;
                    } else {
                        return VIEW_TYPE_BANNER_WITH_REVIEW;
                    }
                }
                case 8:
                case 9: {
                    FourColumnsBanner fourColumnsBanner = (FourColumnsBanner) bannerInfo;
                    if (fourColumnsBanner.getDisplay() == 0) {
                        return VIEW_TYPE_BANNER_FOUR;
                    } else if (fourColumnsBanner.getDisplay() == 1) {
                        return VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT;
                    } else if (fourColumnsBanner.getDisplay() == 2) {
                        return VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD;
                    }
                    break;
                }
                case 10:
                    return VIEW_TYPE_BANNER_MULTIPLE_LABEL;
                case 11:
                    return VIEW_TYPE_BANNER_DOUBLE_LABEL;
                case 12:
                    return VIEW_TYPE_BANNER_DOUBLE;
                case 19:
                    return VIEW_TYPE_BANNER_SINGLE_TEXT;
                case 20:
                    return VIEW_TYPE_BANNER_SINGLE_IMAGE;
                case 21:
                    return VIEW_TYPE_BANNER_RANK_SUBSCRIBE;
                case 22:
                    return VIEW_TYPE_BANNER_SUBSCRIBE_APP;
                case 23:
                    return VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE;
                case 25:
                    return VIEW_TYPE_BANNER_H5_GAME;
                case 26: {
                    SingleColumnsBanner banner = (SingleColumnsBanner) bannerInfo;
                    if (banner.getStyle() == 1) {
                        return VIEW_TYPE_BANNER_SINGLE_APP_STYLE1;
                    } else if (banner.getStyle() == 4) {
                        return VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL;
                    } else {
                        return VIEW_TYPE_BANNER_SINGLE_APP_STYLE2;
                    }
                }
                case 27:
                    return VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE;
                case 28:
                    return VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B;
                case 29:
                    return VIEW_TYPE_BANNER_SINGLE_APP_STYLE3;
                case 30:
                    return VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE;
                case 31:
                    return VIEW_TYPE_BANNER_SCENE_LIST;
                case 32:
                    return VIEW_TYPE_BANNER_SINGLE_VIDEO;
                case 33:
                    return VIEW_TYPE_SINGLE_COMMENDER_BANNER;
                case 34:
                    // Type 34 may also return -1, when the banner is not a SingleColumnsBanner or
                    // its style is not 1, 3 or 4.
                    return getViewTypeByDownloadRecommendData(bannerInfo);
                case 35:
                    return VIEW_TYPE_BANNER_LARGE_IMAGE;
                case 36:
                    return VIEW_TYPE_BANNER_ZMENG;
                case 38:
                    return VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC;
                case 39:
                    return VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;
                case 40:
                    return VIEW_TYPE_BANNER_ACTION_CARD;
                case 41: {
                    BannerMutilLineInfo mutilLineInfo = (BannerMutilLineInfo) bannerInfo;
                    // A single item selects the single layouts, and more items select the
                    // multi-line ones; showOrder then selects the ranked form. For example, one
                    // item with showOrder gives 43, and three items without showOrder give 41.
                    return mutilLineInfo.getItems().size() == 1 ?(mutilLineInfo.isShowOrder()?VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE:VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK): (mutilLineInfo.isShowOrder()?VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK:VIEW_TYPE_BANNER_MUTIL_LINE_APP);
                }
                case 44:
                    return VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY;
                case 45:
                    return VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION;
                case 46:
                    return VIEW_TYPE_BANNER_FORUM_ATTENTION;
                default:
                    break;
            }
        }
        return -1;
    }

    public static final int VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY = 38;
    public static final int VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION = 39;

    /**
     * A banner matched at this row wins if its type is not -1 and is less than getViewTypeCount()
     * + 1. Otherwise a topic row uses its style type. Anything else falls back to the base class.
     */
    @Override
    protected int getContentItemViewType(int position) {

        int bannerType = -1;
        if (hasBanner() && mBannerList != null) {
            int index = 0;
            for (BannerInfo bannerInfo : mBannerList) {
                // A banner matches when its getPosition() plus requestBannerOffset equals the row.
                // For example, with offset 0, a banner at position 3 decides the type of row 3.
                if (position == bannerInfo.getPosition() + requestBannerOffset()) {
                    bannerType = getBannerType(bannerInfo);
                    break;
                }
                if (position > bannerInfo.getPosition() + requestBannerOffset() && position != index) {
                    index++;
                }
            }
        }
        if (bannerType != -1 && bannerType < getViewTypeCount() + 1) {
            return bannerType;
        }

        Object object = getItem(position);
        if (object instanceof NewStyleTopicInfo) {
            // For topic rows, getItemDataViewType also caches style 0 topics for vote updates, so
            // asking for the type has that side effect.
            bannerType = getItemDataViewType((NewStyleTopicInfo) object);
        }
        if (bannerType != -1) {
            return bannerType;
        }
        LogUtils.d("FeatureListAdapter position=" + position + ",find super [app]");
        return super.getContentItemViewType(position);
    }

    /**
     * Only single-column banners of type 34 are mapped: style 1 gives 25, style 4 gives 26, style
     * 3 gives 27. Everything else gives -1.
     */
    public int getViewTypeByDownloadRecommendData(BannerInfo bannerInfo){
        int viewType = -1;
        if(bannerInfo instanceof SingleColumnsBanner && bannerInfo.getType()==34 ){
            SingleColumnsBanner sInfo = (SingleColumnsBanner)bannerInfo;
            if(sInfo.getStyle()==1)
                viewType = VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND;
            else if(sInfo.getStyle()==4)
                viewType = VIEW_TYPE_SINGLE_APP_STYLE1_LABEL_RECOMMEND;
            else if(sInfo.getStyle()==3)
                viewType = VIEW_TYPE_SINGLE_APP_STYLE3_RECOMMEND;
        }
        return viewType;

    }

    /**
     * Style 0 topics are stored in mVoteData under their id, so onVotePostResult can update them
     * later, and return VIEW_TYPE_BANNER_FORUM (33). Styles 1, 2 and 3 return 34, 36 and 35, and
     * any other style returns -1. Only style 0 topics ever receive vote updates.
     */
    public int getItemDataViewType(NewStyleTopicInfo item) {
        TopicInfo info = item.getTopicInfo();
        int result =-1;

         if(info.getStyle()==0){
            mVoteData.put(info.getId(),info);
              result=VIEW_TYPE_BANNER_FORUM;
        }else if(info.getStyle()==1){
            result = VIEW_TYPE_BANNER_FORUM_ONE;
        }else if(info.getStyle()==2){
            result = VIEW_TYPE_BANNER_FORUM_TWO;
        }else if(info.getStyle()==3){
            result = VIEW_TYPE_BANNER_FORUM_THREE;
        }

        return result;
    }

    /**
     * Returns the banner placed at this row, or else the content item shifted back by the banners
     * counted before it. For example, with banners at positions 1 and 4 and offset 0, row 5 counts
     * both banners and returns content item 3, and row 4 returns the second banner.
     */
    @Override
    public Object getItem(int position) {

        // index 记录位于该位置之前的 banner 数量
        index = 0;

        if (hasBanner() && mBannerList != null) {
            for (BannerInfo bannerInfo : mBannerList) {
                if (position == bannerInfo.getPosition() + requestBannerOffset()) {
                    return bannerInfo;
                }

                if (position > bannerInfo.getPosition() + requestBannerOffset() && position != index) {
                    index++;
                }

            }
        }
        return super.getItem(position - index);
    }

    /**
     * Shifts every banner's row. An offset of 1 moves a banner with getPosition 2 to row 3.
     * getItem and getContentItemViewType must both use it, which they do.
     */
    protected int requestBannerOffset() {
        return 0;
    }

    protected List<BannerInfo> getBannerInfos() {
        return mBannerList;
    }

    /**
     * Banners add to the row count, minus mOverPositionBannerCnt, a count kept by the base class.
     */
    @Override
    public int getItemCount() {
        if (hasBanner() && mBannerList != null) {
            return super.getItemCount() + mBannerList.size() - mOverPositionBannerCnt;
        } else {
            return super.getItemCount();
        }

    }

    /**
     * True only for a non-null, non-empty banner list. An empty list is treated the same as no
     * banners.
     */
    protected boolean hasBanner() {
        if (mBannerList != null && mBannerList.size() > 0) {
            return true;
        }
        return false;
    }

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

    public void registerBannerClose(BannerManager.BannerColseObserver bannerColseObserver) {
        getBannerManager().registerBannerClose(bannerColseObserver);
    }

    public void unRegisterBannerClose(BannerManager.BannerColseObserver bannerColseObserver) {
        getBannerManager().unRegisterBannerClose(bannerColseObserver);
    }

    public void notifyBannerClose(BannerInfo bannerInfo) {

        getBannerManager().notifyBannerClose(bannerInfo);
    }

    @Override
    public void onBannerClose(BannerInfo bannerInfo) {
        // Removes every banner whose id and source match the closed one, counting each removal as
        // -1 in length. For example, two matches pass -2 to refreshBannerPosition. The flag is
        // raised even when nothing matches.
        if (mBannerList == null) {
            return;
        }
        mBannerDateChange = true;
        int length = 0;
        for (BannerInfo info : mBannerList) {
            if (info != null && info.getId() != null && info.getId().equals(bannerInfo.getId()) && info.getSource() == bannerInfo.getSource()) {
                mBannerList.remove(info);
                length--;
            }
        }
        refreshBannerPosition(mBannerList, length, false);
    }

    @Override
    public void onInformingUpdateCountChanged(int count){

    }

    protected void themeAdust(int position, AppInfoHolder holder, AppInfo appInfo) {

    }

    /**
     * Static, so shared by every adapter instance. These fields hold the last vote made while
     * logged out, along with its callback, so continueVote can send it after login.
     */
    private static BannerTopicVoteHolder.IVoteCallback mCallback;
    private static long sTid = -1;
    private static int sChoiceId = -1;
    private static View sClickedView;
    /**
     * Style 0 topics keyed by topic id, filled as their view type is computed. onVotePostResult
     * reads it to update vote counts in place.
     */
    private LongSparseArray<TopicInfo> mVoteData = new LongSparseArray<TopicInfo>();

    protected Drawable goldDrawable;

    public static final int VIEW_TYPE_BANNER_FORUM = 33;
    public static final int VIEW_TYPE_BANNER_FORUM_ATTENTION = +37;

    public static final int VIEW_TYPE_PAGE_END = 46;

    public static final int HOME_RECOMMEND=33;
    public static final int HOME_ASCEND=34;
    public static final int HOME_NECESSARY=35;
    public static final int HOME_FRESH=36;



    @Override
    public void performVote(long tid, int choiceId, View clickedView, BannerTopicVoteHolder.IVoteCallback callback) {
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }
        if (checkLogin()){
            sTid = -1;
            sChoiceId = -1;
            sClickedView = null;
            mCallback = callback;

            //发送投票
            PathAnalysis.append(getScenario() == 16748545 ? 1342373893
            : getScenario() == 16748546 ? 1342570497
            : getScenario() == 16748547 ? 1342701569
                    : 25165920);

            final MarketProgressDialog porcessDialog = new MarketProgressDialog(mActivity);
            porcessDialog.setCancelable(false);
            porcessDialog.setText(R.string.comment_sending);
            porcessDialog.show();

            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final VoteProtocol protocol = new VoteProtocol(mActivity);
                    protocol.setPath(PathAnalysis.getPath());
                    // The request runs on the executor thread, and the dialog is dismissed before
                    // the result is posted.
                    int code = protocol.setInput(tid, choiceId).request();

                    porcessDialog.dismissSafe();

                    mActivity.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 200 calls the callback once, then clears it, and broadcasts the
                            // chosen id. Code 505 broadcasts 0 and code 506 broadcasts -1, which
                            // onVotePostResult maps to vote states 0 and 2. Other codes are only
                            // logged.
                            if (code == 200) {
                                if (mCallback != null) {
                                    mCallback.onVoteSuccess(tid, choiceId);
                                    mCallback = null;
                                }
                                VotePostManager.getInstance(getActivity()).notifyVotePostObserver(tid, choiceId);
                            } else if (code == 505) {
                                VotePostManager.getInstance(getActivity()).notifyVotePostObserver(tid, 0);
                            } else if (code == 506) {
                                VotePostManager.getInstance(getActivity()).notifyVotePostObserver(tid, -1);
                            } else {
                                LogUtils.e("啊，VoteAdapter -> performVote 异常了");
                            }
                        }
                    });
                }
            });

        } else {
            sTid = tid;
            sChoiceId = choiceId;
            sClickedView = clickedView;
            mCallback = callback;
        }
    }

    @Override
    public void continueVote() {
        if(sTid >= 0 && sChoiceId >= 0 && sClickedView != null && mCallback != null){
            performVote(sTid, sChoiceId, sClickedView, mCallback);
        }
    }

    @Override
    public void refreshVoteData(long tid, int choiceId, View clickedView) {
        VotePostManager.getInstance(getActivity()).notifyVotePostObserver(tid, choiceId);
    }

    /**
     * When no user name is stored, opens the account page for a result with request code 3843 and
     * a page type of 1, then returns false.
     */
    private boolean checkLogin() {
        if (DataPref.getInstance(getActivity()).userNameIsEmpty()) {
            Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
            intent.putExtra("PAGE_TYPE", 1);

            getActivity().startActivityForResult(intent,3843);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onVotePostResult(long tid, int choiceId) {
        TopicInfo info = mVoteData.get(tid, null);
        if(info != null && info.getVoteInfo() != null){
            VoteInfo voteInfo = info.getVoteInfo();
            if (choiceId == voteInfo.getLeftId()) {
                voteInfo.setVoteState(2);
                voteInfo.setVoteLeftCnt(voteInfo.getVoteLeftCnt() + 1);
            } else if (choiceId == voteInfo.getRightId()) {
                voteInfo.setVoteState(2);
                voteInfo.setVoteRightCnt(voteInfo.getVoteRightCnt() + 1);
            } else if(choiceId == 0){
                voteInfo.setVoteState(0);
            } else if(choiceId == -1){
                voteInfo.setVoteState(2);
            } else {
                LogUtils.e("啊，VoteAdapter refreshVoteData有问题了");
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void setScenario(int type) {
        // Stored for performVote, which picks its path node from this value.
        mScenarioType = type;

    }

    @Override
    public int getScenario() {
        return mScenarioType;
    }

    //更新帖子总评论数
    @Override
    public void onSendCommentFinish(long id, int count) {
        // 更新帖子列表内点赞和评论数
        if (mItems != null) {
            // Scans the content items, not the banner list, for the first forum post with this id
            // and a forum type of 2 or 3. It replaces the comment count with the given total and
            // refreshes the list.
            for (BannerInfo info : mItems) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo banner = (ForumScanInnerBannerInfo) info;
                    if (id == banner.getForumPostInnerId()
                            && (banner.getForumType() == 2 ||  banner.getForumType() == 3)) {
                        banner.setForumCommentNum(count);
                        getActivity().refreshAdapterViewSafe(this);
                        break;
                    }
                }
            }
        }

    }

    //更新帖子点赞数
    @Override
    public void onSendIsZanonClick(long id, final boolean isPraise) {
        // 更新帖子列表内点赞和评论数
        if (mItems != null) {
            for (BannerInfo info : mItems) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo banner = (ForumScanInnerBannerInfo) info;
                    if (id == banner.getForumPostInnerId()
                            && (banner.getForumType() == 2 ||  banner.getForumType() == 3)) {
                        // The praise count goes up only when isPraise is true, but the post is
                        // marked as praised either way before the refresh.
                        if(isPraise)
                          banner.setForumPraiseNum(banner.getForumPraiseNum()+1);
                        banner.setForumIsPraise(true);
                        getActivity().refreshAdapterViewSafe(this);
                        break;
                    }
                }
            }
        }
    }

    //更新帖子点赞数（预览页）
    @Override
    public void onPreviewInnerHighOpinion(long id, boolean success) {
        // Preview-page praise updates only banners in mBannerList with forum type 1, and only on
        // success. It adds one and stops at the first match.
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo banner = (ForumScanInnerBannerInfo) info;
                    if (id == banner.getForumPostInnerId() && banner.getForumType() == 1 && success) {
                        banner.setForumPraiseNum(banner.getForumPraiseNum() + 1L);
                        banner.setForumIsPraise(true);
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                }
            }
        }
    }

    //更新帖子评论数（预览页）
    @Override
    public void onPreviewInnerComment(long id) {
        // Preview-page comments add one to the first type 1 forum banner with this id, then
        // refresh.
        if (hasBanner() && mBannerList != null) {
            for (BannerInfo info : mBannerList) {
                if (info instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo banner = (ForumScanInnerBannerInfo) info;
                    if (id == banner.getForumPostInnerId() && banner.getForumType() == 1) {
                        banner.setForumCommentNum(banner.getForumCommentNum() + 1);
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Refreshes the list only when a multi-game or multi-forum banner is present, since those rows
     * show follow state. The top header is refreshed in every case, even with no banners.
     */
    public void onAllFollowsLoaded() {
        boolean refresh = false;
        if (!hasBanner() || mBannerList == null) {
        } else {
            for (BannerInfo banner : mBannerList) {
                if (banner instanceof BannerMultipleGameInfo
                        || banner instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }
            if (refresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Same rule as onAllFollowsLoaded: a list refresh only for follow-related banners, and a
     * header refresh on every call.
     */
    public void onAddFollowsState(boolean success, boolean isRepeat, FollowsInfo info,
            MarketBaseActivity activity) {
        boolean refresh = false;
        if (!hasBanner() || mBannerList == null) {
        } else {
            for (BannerInfo banner : mBannerList) {
                if (banner instanceof BannerMultipleGameInfo
                        || banner instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }
            if (refresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Same refresh rule for a removed follow, whatever its success flag.
     */
    public void onRemoveFollowsState(boolean success, FollowsInfo info) {
        boolean refresh = false;
        if (!hasBanner() || mBannerList == null) {
        } else {
            for (BannerInfo banner : mBannerList) {
                if (banner instanceof BannerMultipleGameInfo
                        || banner instanceof BannerMultipleForumInfo) {

                    refresh = true;
                    break;
                }
            }

            if (refresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * The forum follow callbacks only look for BannerMultipleForumInfo banners before refreshing
     * the list. The header is still refreshed on every call.
     */
    public void onAllFollowsForumLoaded() {
        boolean refresh = false;
        if (!hasBanner() || mBannerList == null) {
        } else {
            for (BannerInfo banner : mBannerList) {
                if (banner instanceof BannerMultipleForumInfo
                        || banner instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }

            if (refresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Forum follow added: refreshes the list when a forum banner is present, and always refreshes
     * the header.
     */
    public void onAddFollowsForumState(boolean success, boolean isRepeat, ForumInfo info,
            MarketBaseActivity activity) {
        boolean refresh = false;
        if (!hasBanner() || mBannerList == null) {
        } else {
            for (BannerInfo banner : mBannerList) {
                if (banner instanceof BannerMultipleForumInfo
                        || banner instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }

            if (refresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Forum follow removed: same forum-banner check and the same header refresh.
     */
    public void onRemoveFollowsForumState(boolean success, ForumInfo info) {
        boolean refresh = false;
        if (!hasBanner() || mBannerList == null) {
        } else {
            for (BannerInfo banner : mBannerList) {
                if (banner instanceof BannerMultipleForumInfo
                        || banner instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }

            if (refresh) {
                getActivity().refreshAdapterViewSafe(this);
            }
        }
        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

}
