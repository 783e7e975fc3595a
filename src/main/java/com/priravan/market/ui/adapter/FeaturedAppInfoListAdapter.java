/*
 * Binds a ListView whose rows mix plain app entries with dozens of banner kinds, and keeps those
 * rows in step with download, install, package, subscription, follow, forum and vote events. A
 * separate banner list is merged into the item list by each banner's position. getItem,
 * getContentItemViewType and getItemCount all walk mBannerList the same way, so a list position
 * becomes either a banner or a base item shifted by the banners before it. getHolder picks a
 * holder builder by view type; each builder reuses a recycled holder of the right class or makes a
 * new one, then sets its data and position. Observers registered in startObserveAppState scan the
 * displayed holders or the data and post refreshes or redraw the list; stopObserveAppState
 * unregisters them. Subclasses supply getCenterInfoText and getNextPageData and may override the
 * click-node and visibility hooks, which default to 0, -1 or false here.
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
import com.priravan.market.async.CommonTaskExecutor;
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
import com.priravan.market.control.VotePostManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerActionCardInfo;
import com.priravan.market.model.BannerCommentInfo;
import com.priravan.market.model.BannerForumInfo;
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
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.model.TopicInfo;
import com.priravan.market.model.VoteInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.net.protocol.zhiyoo.VoteProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.adapter.zhiyoo.IVoteAdapter;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BannerActionCardHolder;
import com.priravan.market.ui.holder.BannerBaseHolder;
import com.priravan.market.ui.holder.BannerDoubleHolder;
import com.priravan.market.ui.holder.BannerDoubleLadelHolder;
import com.priravan.market.ui.holder.BannerForumHolder;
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
import com.priravan.market.ui.holder.BannerSubjectMultipleAppHolder;
import com.priravan.market.ui.holder.BannerTextHolder;
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.holder.BannerTopicInfoHolder;
import com.priravan.market.ui.holder.BannerTopicVoteHolder;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import com.priravan.market.ui.holder.BannerZmengHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.BrowseItemHolder;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.FeatureHeaderHolder;
import com.priravan.market.ui.holder.ForumScanInnerBannerHolder;
import com.priravan.market.ui.holder.MutilLinesBaseHolder;
import com.priravan.market.ui.holder.NewListAppHolder;
import com.priravan.market.ui.holder.NewStyleTopicInfoHolder;
import com.priravan.market.ui.holder.SimpleAppInfoHolderForBanner;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.ui.widget.MarketProgressDialog;
import com.priravan.market.ui.widget.SectionBannerHolder;
import com.priravan.market.util.TopBannerUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FeaturedAppInfoListAdapter extends MarketBaseListAdapter<FeaturedAppInfo> implements
        DownloadManager.DownloadObserver, AppManager.PackageObserver, AppManager.AppUpdateObserver, DownloadManager.InstallObserver,
        BaseAppItemHolder.OnOperationClickListener,BannerManager.BannerColseObserver,
        BannerBaseHolder.OnBannerClickListener, DownloadRecommendWidgetHolder.DownRecommendRefreshListener,
        ResponseManager.OnSubscribeActionOkListener,HighOpinionManager.OnPreviewInnerHighOpinionCommentObserver,
        AppManager.SendPostCommentTotalReplyCountObserver,AppManager.FollowObserver,AppManager.FollowForumObserver,
        VotePostManager.VoteObserver,IVoteAdapter {

    /**
     * View-type ids for banner rows. They are not declared in numeric order. The value 3 is kept
     * for plain app rows by getItemType, and getBannerType maps each server banner type onto one
     * of these ids. getHolder picks the builder from the id, and ids that share a builder, such as
     * the four forum styles 47 to 50, share one holder class.
     */
    protected static final int VIEW_TYPE_BANNER_SINGLE = 4;
    protected static final int VIEW_TYPE_BANNER_DOUBLE = 5;
    protected static final int VIEW_TYPE_BANNER_FOUR = 6;
    protected static final int VIEW_TYPE_BANNER_MULTIPLE_LABEL = 7;
    protected static final int VIEW_TYPE_BANNER_DOUBLE_LABEL = 8;
    protected static final int VIEW_TYPE_BANNER_SINGLE_IMAGE = 9;
    protected static final int VIEW_TYPE_BANNER_SINGLE_TEXT = 10;
    protected static final int VIEW_TYPE_BANNER_WITH_REVIEW = 11;

    /**
     * Public ids that other classes can read. Several of them map to one builder in getHolder: for
     * example 15, 16, 20 and 22 all go to getBannerSingleWithAppStyle, and 40 and 41 both go to
     * the multi-line builder with isSingle false.
     */
    public static final int VIEW_TYPE_BANNER_RANK_SUBSCRIBE = 12;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_APP = 13;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE = 14;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1 = 15;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE2 = 16;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE3 = 20;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE = 21;
    public static final int VIEW_TYPE_BANNER_H5_GAME = 19;
    public static final int VIEW_TYPE_BANNER_SCENE_LIST = 23;
    public static final int VIEW_TYPE_BANNER_SINGLE_VIDEO = 24;
    public static final int VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND = 25;
    public static final int VIEW_TYPE_SINGLE_APP_STYLE1_LABEL_RECOMMEND = 26;
    public static final int VIEW_TYPE_SINGLE_APP_STYLE3_RECOMMEND = 27;
    public static final int VIEW_TYPE_SINGLE_COMMENDER_BANNER = 28;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE = 17;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B = 18;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL = 22;
    public static final int VIEW_TYPE_BANNER_LARGE_IMAGE = 31;
    public static final int VIEW_TYPE_BANNER_ZMENG = 32;
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT = 29;
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD = 30;
    public static final int VIEW_TYPE_MULTIPLE_APP_LEFT_DESCRIPTION = 51;
    public static final int VIEW_TYPE_BANNER_ACTION_CARD = 39;
    public static final int VIEW_TYPE_BANNER_FORUM_ATTENTION = 36;
    public static final int VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY = 37;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP = 40;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK = 41;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE = 42;
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK = 43;
    public static final int VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION = 38;
    public static final int VIEW_TYPE_ITEM_BROWSE = 46;
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC = 44;
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC = 45;
    public static final int VIEW_TYPE_BANNER_FORUM_IMG_NONE = 33;
    public static final int VIEW_TYPE_BANNER_FORUM_IMG_ONE = 34;
    public static final int VIEW_TYPE_BANNER_FORUM_IMG_THREE = 35;
    public static final int VIEW_TYPE_BANNER_FORUM = 47;
    public static final int VIEW_TYPE_BANNER_FORUM_ONE = 48;
    public static final int VIEW_TYPE_BANNER_FORUM_TWO = 49;
    public static final int VIEW_TYPE_BANNER_FORUM_THREE = 50;
    public static final int VIEW_TYPE_LAST = 51;

    /**
     * 列表展示banner类型总数
     */
    private final  int BANNER_TYPE_COUNT = 49;
    private final int BANNER_TYPE_SINGLE_VIDEO = 1;
    private final int BANNER_TYPE_SCENE_LIST = 1;

    public static final int HOME_ASCEND = 34;
    public static final int HOME_NECESSARY = 35;
    public static final int HOME_FRESH = 36;
    /**
     * Compared with mAdapterPosition in getItemHolder. When the adapter was built with this type,
     * app rows get an AppInfoHolder that also receives displayedHolders.
     */
    public static final int HOME_RECOMMEND = 33;

    private final int BANNER_TYPE_LARGE_IMAGE = 1;

    /**
     * Set by stopObserveAppState. The next startObserveAppState sees it, redraws the whole list
     * once to show events missed while unregistered, and then clears it.
     */
    private boolean mObserveStopped = false;
    /**
     * Vote click cached while the user is sent to log in. performVote fills these fields when
     * checkLogin fails, and continueVote replays them. The fields are static, so every instance of
     * this adapter shares one cache, and -1 or null marks it empty.
     */
    private static int sChoiceId = -1;
    private static long sTid = -1;
    private static View sClickedView;
    /**
     * Callback for the vote that is in flight or cached. It is static as well, and it is cleared
     * after a successful vote reports to it.
     */
    private static BannerTopicVoteHolder.IVoteCallback mCallback;

    /**
     * Row context passed to the type-taking constructor; -1 unless set there. This class only
     * compares it with HOME_RECOMMEND.
     */
    protected   int mAdapterPosition=-1;

    /**
     * Page container for banner rows. It is null unless a PageGroup constructor set it. When
     * present, several builders register a row's root view with it as a touch interceptor on every
     * bind, and video holders receive it directly.
     */
    private PageGroup mPageGroup;

    public boolean getOfficialVisibility() {
        return isShowOfficialVisibility ;
    }
    public boolean getGiftVisibility() {
        return isShowGiftVisibility;
    }
    /**
     * True after onBannerClose has removed banners. Besides onBannerClose, only
     * setBannerDataChange changes it.
     */
    public boolean getBannerDataChange() {
        return mBannerDateChange;
    }
    public void setOfficialVisibility(boolean isShowOfficialVisibility) {
        this.isShowOfficialVisibility = isShowOfficialVisibility;
    }
    public void setGiftVisibility(boolean isShowGiftBagVisibility) {
        this.isShowGiftVisibility = isShowGiftBagVisibility;
    }
    public void setBannerDataChange(boolean isBannerDataChange) {
        this.mBannerDateChange = isBannerDataChange;
    }
    private boolean isShowOfficialVisibility =true;
    private boolean isShowGiftVisibility =true;
    public boolean mBannerDateChange = false;

    /**
     * Forwards click-node queries from multi-app banner holders to the adapter's node hooks,
     * always as row 0, so a subclass's getBannerClickNode and getBannerFourIconClickNode decide
     * the analytics node. getHolder creates one only when no holder is being reused; the other
     * builders pass a fresh one each time they create a holder.
     */
    private class OpNodeCallBackImpl implements  BannerMultipleFlowHolder.OpNodeCallBack
    {

        @Override
        public long getBannerOperatorClickNode(int index) {
            return FeaturedAppInfoListAdapter.this.getBannerClickNode(0, index);
        }

        @Override
        public long getBannerFourIconClickNode() {
            return FeaturedAppInfoListAdapter.this.getBannerFourIconClickNode(0);
        }

        @Override
        public long getBannerSelfClickNode() {
            return FeaturedAppInfoListAdapter.this.getBannerSelfClickNode();
        }
    }

    /**
     * Item-only constructor. No banner list is given and no banner-close observer is registered
     * here.
     */
    public FeaturedAppInfoListAdapter(MarketBaseActivity activity, List<? extends FeaturedAppInfo> items,
            ListView listView) {
        super(activity, items, listView);
    }

    /**
     * Ids handed to AppInfoHolder only in HOME_RECOMMEND mode. Every such holder receives this
     * same list instance, so all of those rows share it.
     */
    private List<Long> displayedHolders = new ArrayList<Long>(20);


    /**
     * Same as the first constructor, but forwards needEntry to the base adapter.
     */
    public FeaturedAppInfoListAdapter(MarketBaseActivity activity, List<? extends FeaturedAppInfo> items,
            ListView listView, boolean needEntry) {
    	super(activity, items, listView , needEntry );
    }
    /**
     * Chains to the banner constructor, then stores the page container and the row context used by
     * getItemHolder.
     */
    public FeaturedAppInfoListAdapter(MarketBaseActivity activity, List<? extends FeaturedAppInfo> items,
                                      List<BannerInfo> bannerInfos, ListView listView ,PageGroup pageGroup, int type) {
        this(activity,items,bannerInfos,listView);
        mPageGroup=pageGroup;
        mAdapterPosition=type;
    }
    /**
     * Chains to the banner constructor and seeds paging from the protocol that fetched the first
     * page, so that the next load continues from the start index that response gave.
     */
    public FeaturedAppInfoListAdapter(MarketBaseActivity activity, List<? extends FeaturedAppInfo> items,
                                      List<BannerInfo> bannerInfos, ListView listView, PageGroup pageGroup, JSONProtocol protocol) {
        this(activity, items, bannerInfos, listView);
        mPageGroup = pageGroup;
        if (protocol != null) {
            mStartIndex = protocol.getNextStartIndex();
        }
        // A positive next-start index also becomes the loaded count. For example, a first page
        // whose next start is 20 sets the loaded count to 20. Null, zero or negative leaves the
        // base count untouched.
        if (mStartIndex != null && mStartIndex.get() > 0) {
            setLoadedCount(mStartIndex.get());
        }
    }

    /**
     * Registers for banner-close broadcasts only when a banner list was given; onBannerClose does
     * nothing without mBannerList.
     */
    public FeaturedAppInfoListAdapter(MarketBaseActivity activity, List<? extends FeaturedAppInfo> items,
                                      List<BannerInfo> bannerInfos, ListView listView) {
        super(activity, items, bannerInfos, listView);
        if (bannerInfos != null) {
            registerBannerClose(this);
        }
    }

    /**
     * Shared launcher that carries out banner click actions in handleOnBannerItemClick.
     */
    private LaunchManager mLaunchManager = LaunchManager.getInstance();
    /**
     * Registers this adapter with every manager whose events change row state; pair each call with
     * stopObserveAppState. The banner-close registration done by the constructor is repeated here,
     * and the forum-follow observer is registered with key 0.
     */
    public void startObserveAppState() {
        if (mObserveStopped) {
            // Rows may be stale after a stop, so the list is redrawn before the observers resume.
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
        AppManager.getInstance(getActivity()).registerFollowForumObserver(0, this);
        AppManager.getInstance(getActivity()).registerFollowObserver(this);
    }

    /**
     * Unregisters what startObserveAppState registered and sets mObserveStopped, so that the next
     * start redraws the list.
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
     * Rows the base adapter should drop: null entries, and apps or app-bearing banners that
     * filterInstalled reports as installed.
     */
    @Override
    protected boolean filterItem(FeaturedAppInfo info) {
        if(info == null)
            return true;
        return filterInstalled(getContext(), info);
    }

    /**
     * Returns true when an entry should be hidden because its app is installed. Only apps whose
     * appFlg has the bit with value 2 set are checked; for example, appFlg 3 is checked and appFlg
     * 1 is not. Entries that carry an app are plain apps (type 0), type 26 or 29 banners of style
     * 1, 3 or 4, and type 32 video banners. Every other entry, and null, returns false.
     */
    public static boolean filterInstalled(Context context, FeaturedAppInfo info){
        if (info != null) {
            if (info.getType() == 0) {
                AppInfo appInfo=info.getAppInfo();
                if((appInfo.getAppFlg()& 2) > 0){
                    // Asks AppManager, through the application context, whether this package at
                    // this version code is installed. The same two extra booleans are passed in
                    // every branch.
                    boolean filter = AppManager.getInstance(context.getApplicationContext()).isInstalled(appInfo.getPackageName(),appInfo.getAppVersionCode(), true, false);
                    if(filter)
                        LogUtils.d("FeaturedAppInfo [App] filter :"+info.getAppInfo().getAppName()+" installed");
                    return filter;
                }
            }else {
                BannerInfo bannerInfo = info.getBannerInfo();
                if (bannerInfo.getType() == 26 ||
                        bannerInfo.getType() == 29){
                    // Banner types 26 and 29 are required to be SingleColumnsBanner instances, or
                    // this cast fails.
                    SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner) bannerInfo;
                    if (singleColumnsBanner.getStyle() == 1 || singleColumnsBanner.getStyle() == 4 || singleColumnsBanner.getStyle() == 3){
                        AppInfo appInfo = singleColumnsBanner.getAppInfo();
                        if((appInfo.getAppFlg() & 2) > 0){
                            boolean filter = AppManager.getInstance(context.getApplicationContext()).isInstalled(appInfo.getPackageName(),appInfo.getAppVersionCode(), true, false);
                            if(filter)
                                LogUtils.d("FeaturedAppInfo [banner] filter :"+info.getId()+" installed");
                            return filter;
                        }
                    }
                }else if(bannerInfo.getType() == 32){
                    // Type 32 is required to be a BannerVideoInfo; its app comes from getmAppInfo.
                    AppInfo appInfo = ((BannerVideoInfo) bannerInfo).getmAppInfo();
                    if((appInfo.getAppFlg() & 2) > 0){
                        boolean filter = AppManager.getInstance(context.getApplicationContext()).isInstalled(appInfo.getPackageName(),appInfo.getAppVersionCode(), true, false);
                        if(filter)
                            LogUtils.d("FeaturedAppInfo [Video banner] filter :"+info.getId()+" installed");
                        return filter;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Because && binds tighter than ||, this is true when either item is null, or when both items
     * fall in the same isDuplicateByPkgName class and have equal ids. For example, an app entry
     * and a text banner with the same id are not duplicates, since one class answers true and the
     * other false.
     */
    @Override
    public boolean isItemDuplicate(FeaturedAppInfo item1, FeaturedAppInfo item2) {
        return item1 == null || item2 == null
                || isDuplicateByPkgName(item1) == isDuplicateByPkgName(item2) && item1.getId().equals(item2.getId());
    }

    /**
     * Check if one {@code FeaturedAppInfo} could be duplicate with a {@code FeaturedAppInfo} with the same
     * {@code AppInfo} or packageId in {@link #mItems}.
     * 
     * @param item
     * @return true if it could be duplicate
     */
    public boolean isDuplicateByPkgName(FeaturedAppInfo item) {
        // Entry kinds that carry an AppInfo answer true, matching the cases filterInstalled
        // checks. Everything else answers false, including type 26 or 29 banners of style 2.
        if (item.getType() == 0) {
            return true;
        }
        else if (item.getBannerInfo().getType() == 26 ||
                item.getBannerInfo().getType() == 29){
            SingleColumnsBanner banner = (SingleColumnsBanner) item.getBannerInfo();
            if (banner.getStyle() == 1 || banner.getStyle() == 4 || banner.getStyle() == 3){
                return true;
            }
        }else if(item.getBannerInfo().getType() == 32){
            return true;
        }
        return false;
    }

    /**
     * Builds or rebinds the holder for one row by dispatching on getContentItemViewType. Positions
     * outside 0 to getItemCount()-1, and items whose class does not match their type, yield null.
     */
    @Override
    protected ImageItem getHolder(int position, ImageItem holder) {
        ImageItem returnView = null;
        // The bound is the merged count, which includes separate banners.
        if (position >= 0 && position < getItemCount()) {
            int viewType = getContentItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_BANNER_SINGLE:
                    returnView = getBannerSingleHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_DOUBLE:
                    returnView = getBannerDoubleHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_MULTIPLE_LABEL:
                    returnView = getBannerMultipleLabelHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_DOUBLE_LABEL:
                    returnView = getBannerDoubleLadelHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_FOUR:
                    returnView = getBannerMulitpleFlowHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_SINGLE_IMAGE:
                    returnView = getBannerSingleImageHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_SINGLE_TEXT:
                    returnView = getBannerSingleTextHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_WITH_REVIEW:
                    returnView = getBannerSingleWithReview(position, holder);
                    break;

                case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                    returnView = getBannerRankSubscribeHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_SINGLE_VIDEO:
                    returnView = getBannerSingleVideoHolder(position,holder);
                    break;
                case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                    returnView = getBannerSubscribeAppHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_H5_GAME:
                    returnView = getBannerH5GameHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                    returnView = getBannerSubscribeSingleHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_SCENE_LIST:
                    returnView = getBannerSceneListHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE:
                case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B:
                    // A new OpNodeCallBackImpl is made only when no holder is being reused; a
                    // recycled holder is passed null here.
                    BannerMultipleFlowHolder.OpNodeCallBack nodeCallback = null;
                    if (holder ==  null) {
                        nodeCallback = new OpNodeCallBackImpl();
                    }
                    // The two subscribe-multiple types are built by FeaturedAdapter. It receives
                    // the page group, the list view and the row data rather than going through a
                    // builder in this class.
                    returnView = FeaturedAdapter.getSubscribeMultipleBanner(mActivity,mAbsListView,mPageGroup ,getItem(position), holder,position,nodeCallback);


                    break;
                case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
                    returnView = getBannerMultipleAppHolder(position, holder);
                    break;
                case VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND:
                    returnView = getSingleAppStyle1RecommendHolder(position, holder);
                    break;
                case VIEW_TYPE_SINGLE_APP_STYLE1_LABEL_RECOMMEND:
                    returnView = getSignleAppLabelRecommendHolder(position,holder);
                    break;
                case VIEW_TYPE_SINGLE_APP_STYLE3_RECOMMEND:
                    returnView = getSingleAppStyle3RecommendHolder(position, holder);
                    break;
                case VIEW_TYPE_SINGLE_COMMENDER_BANNER:
                    returnView = getBannerWithRecommendHolder(position,holder);
                    break;
                case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1:
                case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL:
                case VIEW_TYPE_BANNER_SINGLE_APP_STYLE2:
                case VIEW_TYPE_BANNER_SINGLE_APP_STYLE3:
                    returnView = getBannerSingleWithAppStyle(position, holder);
                    break;
                case VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE:
                    returnView = getBannerSubscribePicOneHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_LARGE_IMAGE:
                    returnView = getBannerLargeImageHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_ZMENG:
                    returnView = getBannerZmengHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_FORUM_ATTENTION:
                    returnView = getBannerForumAttentionHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_FORUM_IMG_ONE:
                case VIEW_TYPE_BANNER_FORUM_IMG_NONE:
                case VIEW_TYPE_BANNER_FORUM_IMG_THREE:
                    returnView = getBannerForumImgsHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC:
                    returnView = getBannerScanInnerSinglePic(position, holder);
                    break;
                case VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC:
                    returnView = getBannerScanInnerThreePic(position, holder);
                    break;
                case VIEW_TYPE_ITEM_BROWSE:
                    returnView = getBrowseItemHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_ACTION_CARD:
                    returnView = getBannerActionCardHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_FORUM:
                case VIEW_TYPE_BANNER_FORUM_ONE:
                case VIEW_TYPE_BANNER_FORUM_TWO:
                case VIEW_TYPE_BANNER_FORUM_THREE:
                    returnView = getNewStyleTopicHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION:
                    returnView = getBannerMultiGameAttentionHolder(position, holder);
                    break;
                case VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY:
                    returnView = getBannerTopicTitleOverlayHolder(position, holder);
                    break;
                case VIEW_TYPE_MULTIPLE_APP_LEFT_DESCRIPTION:
                    returnView = getBannerSubjectMultipleHolder(position,holder);
                    break;
                case VIEW_TYPE_BANNER_MUTIL_LINE_APP:
                case VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK:
                    returnView=getBannerMutilLineAppHolder(position,holder,false);
                    break;
                case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE:
                case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK:
                    returnView=getBannerMutilLineAppHolder(position,holder,true);
                    break;
                default:
                    // Types with no case of their own, such as 3 for apps or -1, fall back to the
                    // app builder, which returns null for non-app items.
                    returnView = getItemHolder(position, holder);
            }
        }
        return returnView;
    }
    /**
     * Multi-app banner with left-hand descriptions (display 3). A reused holder gets new data and
     * recaculate before setupHolder; a new holder gets a fresh node callback. Returns null unless
     * the item is a FourColumnsBanner.
     */
    public ImageItem getBannerSubjectMultipleHolder(int position, ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner banner = (FourColumnsBanner) item;
        if (holder instanceof BannerSubjectMultipleAppHolder) {
            BannerSubjectMultipleAppHolder multipleHolder = (BannerSubjectMultipleAppHolder) holder;
            multipleHolder.setData(banner);
            multipleHolder.recaculate();
        } else {
            holder = new BannerSubjectMultipleAppHolder(getActivity(), banner, this,false,new OpNodeCallBackImpl());
        }
        // The row's root view is registered with the page group on every bind, not only when the
        // holder is created.
        if (mPageGroup != null ) {
            mPageGroup.addPagerTouchInterceptor(((BannerSubjectMultipleAppHolder)holder).getRootView());
        }
        ((BannerSubjectMultipleAppHolder)holder).setPosition(position);
        ((BannerSubjectMultipleAppHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Action-card banner (type 40). A new holder is created with false as its last flag; a
     * recycled one is rebound with setData.
     */
    public ImageItem getBannerActionCardHolder(int position, ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof BannerActionCardInfo)) {
            return null;
        }
        BannerActionCardInfo bannerInfo = (BannerActionCardInfo) item;
        if (holder instanceof BannerActionCardHolder) {
            BannerActionCardHolder actionCardHolder = (BannerActionCardHolder) holder;
            actionCardHolder.setData(bannerInfo);
        } else {
            holder = new BannerActionCardHolder(getActivity(), bannerInfo, this,false);
        }
        ((BannerActionCardHolder)holder).setPosition(position);
        ((BannerActionCardHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Forum topic row shared by view types 47 to 50. getBannerType picks the type from the topic's
     * style, but all four bind through this one holder class, which is created with true as its
     * last flag. The top divider comes from getNeedTop.
     */
    public ImageItem getNewStyleTopicHolder(int position, ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof NewStyleTopicInfo)) {
            return null;
        }
        NewStyleTopicInfo bannerInfo = (NewStyleTopicInfo) item;
        if (holder instanceof NewStyleTopicInfoHolder) {
            NewStyleTopicInfoHolder actionCardHolder = (NewStyleTopicInfoHolder) holder;
            actionCardHolder.setData(bannerInfo);
        } else {
            holder = new NewStyleTopicInfoHolder(getActivity(), bannerInfo, this,true);
        }
        ((NewStyleTopicInfoHolder)holder).setPosition(position);
        ((NewStyleTopicInfoHolder)holder).setTopLineVisible(getNeedTop(position));
        ((NewStyleTopicInfoHolder)holder).setupHolder();
        return holder;
    }
    /**
     * Browse row with no data item. The holder is made with null data, and on rebind only its
     * position changes.
     */
    public ImageItem getBrowseItemHolder(int position, ImageItem holder ) {
        if (!(holder instanceof BrowseItemHolder)) {
            holder = new BrowseItemHolder(getActivity(), null, this);
        }
        ((BrowseItemHolder)holder).setPosition(position);
        return holder;
    }

    /**
     * Multi-line app banner. isSingle is true for the one-app types 42 and 43, and only multi-app
     * rows are registered with the page group.
     */
    public ImageItem getBannerMutilLineAppHolder(int position, ImageItem holder ,boolean isSingle) {
        Object item = getItem(position);
        if (!(item instanceof BannerMutilLineInfo)) {
            return null;
        }
        BannerMutilLineInfo indexBannerInfo = (BannerMutilLineInfo) item;
        if (holder instanceof MutilLinesBaseHolder) {
            MutilLinesBaseHolder multipleHolder = (MutilLinesBaseHolder) holder;
            multipleHolder.setData(indexBannerInfo);
        } else {
            holder = new MutilLinesBaseHolder(getActivity(),indexBannerInfo, this);
        }
        if (mPageGroup != null && !isSingle) {
            mPageGroup.addPagerTouchInterceptor(((MutilLinesBaseHolder)holder).getRootView());
        }
        ((MutilLinesBaseHolder)holder).setPosition(position);
        ((MutilLinesBaseHolder)holder).setTopLIneVisible(getNeedTop(position));
        ((MutilLinesBaseHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Forum scan banner with one picture. isShowDownloadBtn is read only when a new holder is
     * created; a recycled holder only gets setData.
     */
    public ImageItem getBannerScanInnerSinglePic(int position, ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof ForumScanInnerSinglePicBannerInfo)) {
            return null;
        }
        ForumScanInnerSinglePicBannerInfo indexBannerInfo = (ForumScanInnerSinglePicBannerInfo) item;
        if (holder instanceof BannerScanInnerSinglePicHolder) {
            BannerScanInnerSinglePicHolder multipleHolder = (BannerScanInnerSinglePicHolder) holder;
            multipleHolder.setData(indexBannerInfo);
        } else {
            holder = new BannerScanInnerSinglePicHolder(getActivity(),indexBannerInfo, this,false,indexBannerInfo.isShowDownloadBtn());
        }
        ((BannerScanInnerSinglePicHolder)holder).setPosition(position);
        ((BannerScanInnerSinglePicHolder)holder).setTopLineVisible(getNeedTop(position));
        ((BannerScanInnerSinglePicHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Forum scan banner with three pictures. It binds like the single-picture builder, including
     * reading isShowDownloadBtn only on creation.
     */
    public ImageItem getBannerScanInnerThreePic(int position, ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof ForumScanInnerThreePicBannerInfo)) {
            return null;
        }
        ForumScanInnerThreePicBannerInfo indexBannerInfo = (ForumScanInnerThreePicBannerInfo) item;
        if (holder instanceof BannerScanInnerThreePicHolder) {
            BannerScanInnerThreePicHolder multipleHolder = (BannerScanInnerThreePicHolder) holder;
            multipleHolder.setData(indexBannerInfo);
        } else {
            holder = new BannerScanInnerThreePicHolder(getActivity(),indexBannerInfo, this,false,indexBannerInfo.isShowDownloadBtn());
        }
        ((BannerScanInnerThreePicHolder)holder).setPosition(position);
        ((BannerScanInnerThreePicHolder)holder).setTopLineVisible(getNeedTop(position));
        ((BannerScanInnerThreePicHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Multi-game follow banner. needTopLine is computed once and used both for a new holder's
     * constructor and for setTopLineVisible, so reused holders match new ones.
     */
    public ImageItem getBannerMultiGameAttentionHolder(int position, ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof BannerMultipleGameInfo)) {
            return null;
        }
        boolean needTopLine = this.getNeedTop(position);
        BannerMultipleGameInfo indexBannerInfo = (BannerMultipleGameInfo) item;
        if (holder instanceof BannerMultipleGameHolder) {
            BannerMultipleGameHolder multipleHolder = (BannerMultipleGameHolder) holder;
            multipleHolder.setData(indexBannerInfo);
        } else {
            holder = new BannerMultipleGameHolder(getActivity(), indexBannerInfo, this,needTopLine);
        }
        if (mPageGroup != null ) {
            mPageGroup.addPagerTouchInterceptor(((BannerMultipleGameHolder)holder).getRootView());
        }
        ((BannerMultipleGameHolder)holder).setPosition(position);
        ((BannerMultipleGameHolder)holder).setTopLineVisible(needTopLine);
        ((BannerMultipleGameHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Topic banner with an overlaid title (banner type 44).
     */
    public ImageItem getBannerTopicTitleOverlayHolder(int position, ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof BannerTopicInfo)) {
            return null;
        }
        BannerTopicInfo info = (BannerTopicInfo) item;
        if (holder instanceof BannerTopicInfoHolder) {
            BannerTopicInfoHolder topicAdapter = (BannerTopicInfoHolder) holder;
            topicAdapter.setData(info);
        } else {
            holder = new BannerTopicInfoHolder(getActivity(), info, this,false);
        }
        ((BannerTopicInfoHolder)holder).setPosition(position);
        ((BannerTopicInfoHolder)holder).setTopLineVisible(getNeedTop(position));
        ((BannerTopicInfoHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Forum post banner for image styles 33 to 35. Unlike most builders, it does not pass the
     * adapter to the holder.
     */
    public ImageItem getBannerForumImgsHolder(int position, ImageItem holder ) {
        Object items = getItem(position);
        if (!(items instanceof BannerForumInfo)) {
            return null;
        }
        BannerForumInfo forumInfo = (BannerForumInfo) items;
        if (holder instanceof BannerForumHolder) {
            BannerForumHolder topicAdapter = (BannerForumHolder) holder;
            topicAdapter.setData(forumInfo);
        } else {
            holder = new BannerForumHolder(getActivity(), forumInfo, false);
        }
        ((BannerForumHolder)holder).setPosition(position);
        ((BannerForumHolder)holder).setTopLineVisible(getNeedTop(position));
        ((BannerForumHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Multiple-forum follow banner (type 46), bound the same way as the multi-game one, including
     * page-group registration.
     */
    public ImageItem getBannerForumAttentionHolder(int position, ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof BannerMultipleForumInfo)) {
            return null;
        }
        boolean needTop = getNeedTop(position);
        BannerMultipleForumInfo indexBannerInfo = (BannerMultipleForumInfo) item;
        if (holder instanceof BannerForumsAttentionHolder) {
            BannerForumsAttentionHolder multipleHolder = (BannerForumsAttentionHolder) holder;
            multipleHolder.setData(indexBannerInfo);
        } else {
            holder = new BannerForumsAttentionHolder(getActivity(), indexBannerInfo, this,needTop);
        }
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(((BannerForumsAttentionHolder)holder).getRootView());
        }
        ((BannerForumsAttentionHolder)holder).setPosition(position);
        ((BannerForumsAttentionHolder)holder).setTopLineVisible(needTop);
        ((BannerForumsAttentionHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Zmeng banner. After binding and adjustSize, loadZmengView is called so that a subclass can
     * fill the holder's content.
     */
    public ImageItem getBannerZmengHolder(int position, ImageItem holder) {
        Object item = getItem(position);
        if(!(item instanceof BannerZmengInfo)){
            return null;
        }
        BannerZmengInfo bannerZmengInfo = (BannerZmengInfo) item;
        if (holder instanceof BannerZmengHolder){
            ((BannerZmengHolder)holder).setData(bannerZmengInfo);
        } else {
            holder = new BannerZmengHolder(getActivity(),bannerZmengInfo);
        }
        ((BannerZmengHolder)holder).setPosition(position);
        ((BannerZmengHolder)holder).adjustSize();
        loadZmengView(bannerZmengInfo,(BannerZmengHolder)holder);
        return holder;
    }

    /**
     * Hook called on every bind of a Zmeng row; empty here.
     */
    public void loadZmengView(BannerZmengInfo bannerZmengInfo,BannerZmengHolder holder) {
    }

    /**
     * Large-image banner (type 35), shown through BannerSimpleSubscribeAppHolder and rebound with
     * setBannerData rather than setData.
     */
    public ImageItem getBannerLargeImageHolder(int position,ImageItem holder){
        Object item = getItem(position);
        if (!  (item instanceof BannerLargeImage)){
            return null;
        }
        BannerLargeImage bannerLargeImage = (BannerLargeImage) item;
        if (holder instanceof BannerSimpleSubscribeAppHolder){
            ( (BannerSimpleSubscribeAppHolder)holder).setBannerData(bannerLargeImage);
        } else {
            holder = new BannerSimpleSubscribeAppHolder(getActivity(), this, bannerLargeImage,false);
        }
        ((BannerSimpleSubscribeAppHolder)holder).setPosition(position);
        ((BannerSimpleSubscribeAppHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Left-aligned multi-app banner for displays 1 and 2. A FourColumnsBanner with a null or empty
     * app list yields null, as in getBannerMulitpleFlowHolder.
     */
    public ImageItem getBannerMultipleAppHolder(int position, ImageItem holder) {

        Object item = getItem(position);
        if (!(item instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner indexBannerInfo = (FourColumnsBanner) item;
        if ( null == indexBannerInfo.getAppInfoList() ||indexBannerInfo.getAppInfoList().size() == 0 ){
            return null;
        }
        if (holder instanceof BannerMultipleRecommendAppHolder) {
            BannerMultipleRecommendAppHolder multipleHolder = (BannerMultipleRecommendAppHolder) holder;
            multipleHolder.setData(indexBannerInfo);
            multipleHolder.recaculate();
        } else  {
            holder = new BannerMultipleRecommendAppHolder(getActivity(),indexBannerInfo, this,false ,new OpNodeCallBackImpl());
        }
        if (mPageGroup != null ) {
            mPageGroup.addPagerTouchInterceptor(((BannerMultipleFlowHolder)holder).getRootView());
        }
        ((BannerMultipleFlowHolder)holder).setPosition(position);
        ((BannerMultipleFlowHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Type 34 banner of style 1 with a download-recommend widget. A new holder gets a widget that
     * has this adapter as its refresh listener and is set up from the app's recommend info. A
     * recycled holder reuses its widget and only updates the widget's position and app. In both
     * cases the widget icon is refreshed and the top click handler is added again.
     */
    protected ImageItem getSingleAppStyle1RecommendHolder(int position , ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) item;
        DownloadRecommendWidgetHolder singleWidgetHolder;
        if (holder instanceof BannerSingleWithAppStyle1Holder){
            ((BannerSingleWithAppStyle1Holder)holder).setData(bannerInfo);
            singleWidgetHolder =  ((BannerSingleWithAppStyle1Holder) holder).getDownloadRecommendWidgetHolder();
            singleWidgetHolder.setPosition(position);
            singleWidgetHolder.setDownloadRecommInfo(bannerInfo.getAppInfo());
        }else {
            // A new holder's recommend switch comes from isBannerDownloadRecommend, which is false
            // unless a subclass overrides it. A recycled holder keeps the setting it was created
            // with.
            holder = new BannerSingleWithAppStyle1Holder(getActivity(), getListView(), bannerInfo, false, false, this);
            ((BannerSingleWithAppStyle1Holder) holder).setDownloadRecommendEnable(isBannerDownloadRecommend(position));
            singleWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), (BannerSingleWithAppStyle1Holder) holder, this, bannerInfo.getAppInfo());
            singleWidgetHolder.setPosition(position);
            singleWidgetHolder.setOnDownRecommendListener(this);
            ((BannerSingleWithAppStyle1Holder)holder).addDownloadRecommendWidgetHolder(singleWidgetHolder);
            // Setup runs only after the widget has been attached to the holder.
            singleWidgetHolder.setupItemHolder(bannerInfo.getAppInfo().getDownRecInfo());
        }
        singleWidgetHolder.refreshDownloadHolderIcon();

        ((BannerSingleWithAppStyle1Holder)holder).addTopSingleHolderClick(bannerInfo);
        ((BannerSingleWithAppStyle1Holder)holder).setPosition(position);
        return holder;
    }

    /**
     * Style-4 variant of the recommend banner. It follows getSingleAppStyle1RecommendHolder and
     * also calls setLabelClick on every bind.
     */
    protected ImageItem getSignleAppLabelRecommendHolder(int position,ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) item;
        DownloadRecommendWidgetHolder singleWidgetHolder;
        if (holder instanceof BannerSingleWithAppStyle1WithLabelHolder){
            ((BannerSingleWithAppStyle1WithLabelHolder)holder).setData(bannerInfo);
            singleWidgetHolder =  ((BannerSingleWithAppStyle1WithLabelHolder) holder).getDownloadRecommendWidgetHolder();
            singleWidgetHolder.setPosition(position);
            singleWidgetHolder.setDownloadRecommInfo(bannerInfo.getAppInfo());
        }else {
            holder = new BannerSingleWithAppStyle1WithLabelHolder(getActivity(), getListView(), bannerInfo, false, false, this);
            ((BannerSingleWithAppStyle1WithLabelHolder) holder).setDownloadRecommendEnable(isBannerDownloadRecommend(position));
            singleWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), (BannerSingleWithAppStyle1WithLabelHolder) holder, this, bannerInfo.getAppInfo());
            singleWidgetHolder.setPosition(position);
            singleWidgetHolder.setOnDownRecommendListener(this);
            ((BannerSingleWithAppStyle1WithLabelHolder)holder).addDownloadRecommendWidgetHolder(singleWidgetHolder);
            singleWidgetHolder.setupItemHolder(bannerInfo.getAppInfo().getDownRecInfo());
        }
        singleWidgetHolder.refreshDownloadHolderIcon();
        ((BannerSingleWithAppStyle1WithLabelHolder)holder).addTopSingleHolderClick(bannerInfo);
        ((BannerSingleWithAppStyle1WithLabelHolder)holder).setLabelClick(bannerInfo);
        ((BannerSingleWithAppStyle1WithLabelHolder)holder).setPosition(position);
        return holder;
    }

    /**
     * Style-3 variant of the recommend banner, following the same steps without a label.
     */
    protected ImageItem getSingleAppStyle3RecommendHolder(int position , ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) item;
        DownloadRecommendWidgetHolder singleWidgetHolder;
        if (holder instanceof BannerSingleWithAppStyle3Holder){
            ((BannerSingleWithAppStyle3Holder)holder).setData(bannerInfo);
            singleWidgetHolder =  ((BannerSingleWithAppStyle3Holder) holder).getDownloadRecommendWidgetHolder();
            singleWidgetHolder.setPosition(position);
            singleWidgetHolder.setDownloadRecommInfo(bannerInfo.getAppInfo());
        }else {
            holder = new BannerSingleWithAppStyle3Holder(getActivity(), getListView(), bannerInfo, false, false, this);
            ((BannerSingleWithAppStyle3Holder) holder).setDownloadRecommendEnable(isBannerDownloadRecommend(position));
            singleWidgetHolder = new DownloadRecommendWidgetHolder(getActivity(), (BannerSingleWithAppStyle3Holder) holder, this, bannerInfo.getAppInfo());
            singleWidgetHolder.setPosition(position);
            singleWidgetHolder.setOnDownRecommendListener(this);
            ((BannerSingleWithAppStyle3Holder)holder).addDownloadRecommendWidgetHolder(singleWidgetHolder);
            singleWidgetHolder.setupItemHolder(bannerInfo.getAppInfo().getDownRecInfo());
        }
        singleWidgetHolder.refreshDownloadHolderIcon();
        ((BannerSingleWithAppStyle3Holder)holder).addTopSingleHolderClick(bannerInfo);
        ((BannerSingleWithAppStyle3Holder)holder).setPosition(position);
    return holder;
}

    /**
     * Comment banner (type 33). The holder is created with the list view and this adapter, and it
     * is not given its position here.
     */
    protected ImageItem getBannerWithRecommendHolder(int position , ImageItem holder ) {
        Object item = getItem(position);
        if (!(item instanceof BannerCommentInfo )) {
            return null;
        }
        BannerCommentInfo bannerInfo = (BannerCommentInfo) item;
        if (holder instanceof  BannerSingleCommentHolder) {
            BannerSingleCommentHolder bannerCommentInfoHolder = (BannerSingleCommentHolder) holder;
            bannerCommentInfoHolder.setData(bannerInfo);
        } else  {
            holder = new BannerSingleCommentHolder(getActivity(), getListView(), bannerInfo, false, false, this);

        }
        return holder;
    }

    /**
     * Subscribe-action banner (type 30). It is bound, given its position and set up on every call.
     */
    protected ImageItem getBannerSubscribePicOneHolder(int position , ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof SubscribeActionAppInfo)) {
            return null;
        }
        SubscribeActionAppInfo bannerInfo = (SubscribeActionAppInfo) item;
        if (holder instanceof SubscribeActionAppHolder) {
            SubscribeActionAppHolder subscribeHolder = (SubscribeActionAppHolder) holder;
            subscribeHolder.setData(bannerInfo);
        } else {
            holder = new SubscribeActionAppHolder(getActivity(), this, bannerInfo);
        }
        ((SubscribeActionAppHolder)holder).setPosition(position);
        ((SubscribeActionAppHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Scene-list banner (type 31). The top line and position are set after binding, so a recycled
     * holder gets them too.
     */
    protected ImageItem getBannerSceneListHolder(int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof NewListAppInfo)) {
            return null;
        }
        boolean needTopLine = this.getNeedTop(position);
        NewListAppInfo info = (NewListAppInfo) item;
        if (holder instanceof NewListAppHolder){
            NewListAppHolder newListHolder = (NewListAppHolder)holder;
            newListHolder.setData(info);
        } else {
            holder = new NewListAppHolder(getActivity(), getListView(), this, info, false, needTopLine);
        }
        ((NewListAppHolder)holder).setTopLineVisible(needTopLine);
        ((NewListAppHolder)holder).setPosition(position);
        return holder;
    }

    /**
     * Decides whether a row draws a divider above it. Row 0 never does. Otherwise the previous
     * row's type decides: -1, the types listed below, or any type a subclass rejects through
     * addTypeNeedTop give false, and anything else gives true. For example, a row after a type 24
     * video banner gets no line, while a row after a plain app row (type 3) gets one.
     */
    protected boolean getNeedTop(int position) {
        boolean needTop = false;
        if (position != 0) {
            if (position != 0) {
                // 检查不显示顶部线段的栏目
                int itemType = this.getContentItemViewType(position - 1);
                if (itemType == -1
                        || itemType == VIEW_TYPE_BANNER_SCENE_LIST
                        || itemType == VIEW_TYPE_BANNER_SINGLE_VIDEO
                        || !addTypeNeedTop(itemType) || itemType == VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION
                        || itemType == VIEW_TYPE_BANNER_FORUM_ATTENTION
                        || itemType == VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC
                        || itemType == VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC
                        || itemType == VIEW_TYPE_BANNER_MUTIL_LINE_APP
                        || itemType == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE
                        || itemType == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK
                        || itemType == VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK
                        || itemType == VIEW_TYPE_BANNER_FORUM_IMG_NONE
                        || itemType == VIEW_TYPE_BANNER_FORUM_IMG_ONE
                        || itemType == VIEW_TYPE_BANNER_FORUM_IMG_THREE
                        || itemType == VIEW_TYPE_BANNER_FORUM
                        || itemType == VIEW_TYPE_BANNER_FORUM_ONE
                        || itemType == VIEW_TYPE_BANNER_FORUM_TWO
                        || itemType == VIEW_TYPE_BANNER_FORUM_THREE
                        || itemType == VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY) {
                    return needTop;
                }
            } else if (mHeaderHolder != null) {
                // 对于题目下面是banner类型的，如果是高亮的banner则隐藏掉顶部线段，否则显示
                if (mHeaderHolder instanceof CommonHeaderHolder) {
                    CommonHeaderHolder headerHolder = ((CommonHeaderHolder) mHeaderHolder);
                    return !TopBannerUtils.isHighTopLineHolder(headerHolder.getTopSingleHolder());
                }
                if (mHeaderHolder instanceof FeatureHeaderHolder) {
                    FeatureHeaderHolder holder = (FeatureHeaderHolder) mHeaderHolder;
                    return !TopBannerUtils.isHighTopLineHolder(holder.getSingleBanner());
                }
                if (mHeaderHolder instanceof SectionBannerHolder) {
                    SectionBannerHolder headerHolder = ((SectionBannerHolder) mHeaderHolder);
                    return !TopBannerUtils.isHighTopLineHolder(headerHolder.getTopSingleHolder());
                }
            }
            needTop = true;
        }
        return needTop;
    }

    /**
     * Video banner (type 32). The page group is handed to the holder on every bind, and the top
     * line is set after setupHolder.
     */
    protected ImageItem getBannerSingleVideoHolder(int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof BannerVideoInfo)) {
            return null;
        }
        boolean needTop = getNeedTop(position);
        BannerVideoInfo bannerVideoInfo = (BannerVideoInfo) item;
        if (holder instanceof BannerVideoPlayHolder){
            ((BannerVideoPlayHolder)holder).setData((BannerVideoInfo) item);
        } else {
            holder = new BannerVideoPlayHolder(getActivity(), getListView(), this, bannerVideoInfo,false,needTop);
        }
        if (mPageGroup != null) {
            ((BannerVideoPlayHolder)holder).setPageGroup(mPageGroup);
        }
        ((BannerVideoPlayHolder)holder).setPosition(position);
        ((BannerVideoPlayHolder)holder).setupHolder();

        ((BannerVideoPlayHolder)holder).setTopLineVisible(needTop);
        return holder;
    }


    /**
     * Single image banner (type 20), created with false as its last flag.
     */
    protected ImageItem getBannerSingleImageHolder(int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof BannerImageInfo)) {
            return null;
        }
        BannerImageInfo info = (BannerImageInfo) item;
        if (holder instanceof BannerImageHolder) {
            BannerImageHolder sHolder = (BannerImageHolder) holder;
            sHolder.setData(info);
        } else {
            holder = new BannerImageHolder(getActivity(), info, this, false);
        }
        ((BannerImageHolder)holder).setPosition(position);
        return holder;
    }

    /**
     * Single text banner (type 19). setupItemHolder runs before the position is set.
     */
    protected ImageItem getBannerSingleTextHolder(int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof BannerTextInfo)) {
            return null;
        }
        BannerTextInfo info = (BannerTextInfo) item;
        if (holder instanceof BannerTextHolder) {
            BannerTextHolder sHolder = (BannerTextHolder) holder;
            sHolder.setData(info);
        } else {
            holder = new BannerTextHolder(getActivity(), info, this, false);
        }
        ((BannerTextHolder)holder).setupItemHolder();
        ((BannerTextHolder)holder).setPosition(position);
        return holder;
    }

    /**
     * Double-label banner (type 11). A new holder is an anonymous subclass that asks
     * getLableClickNode for its analytics node. The holder is not given a position.
     */
    protected ImageItem getBannerDoubleLadelHolder(int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof BannerMultipleLabelInfo)) {
            return null;
        }
        BannerMultipleLabelInfo info = (BannerMultipleLabelInfo) item;
        if (holder instanceof BannerDoubleLadelHolder) {
            BannerDoubleLadelHolder sHolder = (BannerDoubleLadelHolder) holder;
            sHolder.setData(info);
        } else {
            holder = new BannerDoubleLadelHolder(getActivity(), info, this) {
                @Override
                public int getDoubleLableNode() {
                    return FeaturedAppInfoListAdapter.this.getLableClickNode();
                }
            };
        }
        ((BannerDoubleLadelHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Analytics node for label banners; 0 here.
     */
    public int getLableClickNode() {
        return 0;
    }

    /**
     * Multiple-label banner (type 10). It uses the same label-node hook and registers with the
     * page group.
     */
    protected ImageItem getBannerMultipleLabelHolder(final int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof BannerMultipleLabelInfo)) {
            return null;
        }

        BannerMultipleLabelInfo tBannerInfo = (BannerMultipleLabelInfo) item;
        if (holder instanceof BannerMultipleLabelHolder) {
            BannerMultipleLabelHolder multipleHolder = (BannerMultipleLabelHolder) holder;
            multipleHolder.setData(tBannerInfo);
        } else {
            holder = new BannerMultipleLabelHolder(getActivity(), getListView(), tBannerInfo, this, false) {
                @Override
                public int getMultipleLableNode() {
                    return FeaturedAppInfoListAdapter.this.getLableClickNode();
                }
            };
        }
        if (mPageGroup != null ) {
            mPageGroup.addPagerTouchInterceptor(((BannerMultipleLabelHolder)holder).getRootView());
        }
        ((BannerMultipleLabelHolder)holder).setPosition(position);
        ((BannerMultipleLabelHolder)holder).setupHolder();
        return holder;
    }


    /**
     * Four-icon banner (display 0). Returns null for a null or empty app list, so no empty row is
     * built.
     */
    protected ImageItem getBannerMulitpleFlowHolder(int position, ImageItem holder){
        Object item = getItem(position);
        if (!(item instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner indexBannerInfo = (FourColumnsBanner) item;
        if ( null == indexBannerInfo.getAppInfoList() ||indexBannerInfo.getAppInfoList().size() == 0 ){
            return null;
        }
        if (holder instanceof BannerMultipleFlowHolder) {
            BannerMultipleFlowHolder multipleHolder = (BannerMultipleFlowHolder) holder;
            multipleHolder.setData(indexBannerInfo);
            multipleHolder.recaculate();
        } else  {
            holder = new BannerMultipleFlowHolder(getActivity(),indexBannerInfo, this,false,new OpNodeCallBackImpl());
        }
        if (mPageGroup != null ) {
            mPageGroup.addPagerTouchInterceptor(((BannerMultipleFlowHolder)holder).getRootView());
        }
        ((BannerMultipleFlowHolder)holder).setPosition(position);
        ((BannerMultipleFlowHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Two-column banner (type 12). Both side icons show only when the nested list has at least two
     * banners; a null or shorter list hides both. The anonymous holder captures this call's
     * position for getBannerFourIconClickNode, and a new holder also gets this adapter as its
     * close listener.
     */
    protected ImageItem getBannerDoubleHolder(final int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof DoubleColumnsBanner)) {
            return null;
        }
        DoubleColumnsBanner info = (DoubleColumnsBanner) item;
        List<DoubleColumnsBanner> doubleColumnsBanners = info.getList();
        if (holder instanceof BannerDoubleHolder) {
            BannerDoubleHolder dHolder = (BannerDoubleHolder) holder;
            dHolder.setData(info);
        } else {
            holder = new BannerDoubleHolder(getActivity(), getListView(), info, this, false) {
                @Override
                public long getBannerFourIconClickNode() {
                    return FeaturedAppInfoListAdapter.this.getBannerFourIconClickNode(position);
                }
            };
            ((BannerDoubleHolder)holder).setOnBannerCloseListener(this);
        }
        if (doubleColumnsBanners != null && doubleColumnsBanners.size() >= 2) {
            if (doubleColumnsBanners.size() >= 2) {
                ((BannerDoubleHolder)holder).setLeftIconVisible(true);
                ((BannerDoubleHolder)holder).setRightIconVisible(true);
            }
        } else {
            ((BannerDoubleHolder)holder).setLeftIconVisible(false);
            ((BannerDoubleHolder)holder).setRightIconVisible(false);
        }
        ((BannerDoubleHolder)holder).setPosition(position);
        return holder;
    }

    // 四格Banner icon点击位置
    public int getBannerFourIconClickNode(int position) {
        return 0;
    }
    /**
     * Analytics hooks for banner clicks, all 0 here. Subclasses override them, and the anonymous
     * holders, OpNodeCallBackImpl and handleOnBannerItemClick read them.
     */
    public int getBannerSelfClickNode() {
        return 0;
    }
    // 点击Banner位置,两个参数：第一行上标ID，第二行下标位置,
    public int getBannerClickNode(int row, int column){
        return 0;
    }

    /**
     * Type 26 and 29 single-app banners. For type 26, styles 1 and 4 get their own holders and
     * every other style gets the style-2 holder; type 29 always uses the style-3 holder. Each new
     * holder captures position, so a holder made at row 4 and later recycled for row 9 still
     * reports getBannerClickNode(4, index).
     */
    public ImageItem getBannerSingleWithAppStyle(final int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner info = (SingleColumnsBanner) item;
        if (info.getType() == 26) {
            if (info.getStyle() == 1) {
                if (holder instanceof BannerSingleWithAppStyle1Holder) {
                    BannerSingleWithAppStyle1Holder bannerHolder = (BannerSingleWithAppStyle1Holder) holder;
                    bannerHolder.setData(info);
                } else {
                    holder = new BannerSingleWithAppStyle1Holder(mActivity,getListView(),info ,false,false, this){
                        @Override
                        public long getBannerOperatorClickNode(int index) {
                            return FeaturedAppInfoListAdapter.this.getBannerClickNode(position,index);
                        }
                    } ;
                }
                ((BannerSingleWithAppStyle1Holder)holder).setDownloadRecommendEnable(isBannerDownloadRecommend(position));
            } else if (info.getStyle() == 4){
                if (holder instanceof BannerSingleWithAppStyle1WithLabelHolder) {
                    BannerSingleWithAppStyle1WithLabelHolder bannerHolder = (BannerSingleWithAppStyle1WithLabelHolder) holder;
                    bannerHolder.setData(info);
                } else {
                    holder = new BannerSingleWithAppStyle1WithLabelHolder(mActivity, getListView(), info, false, false, this){
                        @Override
                        public long getBannerOperatorClickNode(int index) {
                            return FeaturedAppInfoListAdapter.this.getBannerClickNode(position,index);
                        }
                    } ;
                }
                ((BannerSingleWithAppStyle1WithLabelHolder)holder).setDownloadRecommendEnable(isBannerDownloadRecommend(position));
                ((BannerSingleWithAppStyle1WithLabelHolder)holder).setLabelClick(info);
            }
            else {
                if (holder instanceof BannerSingleWithAppStyle2Holder) {
                    BannerSingleWithAppStyle2Holder bannerHolder = (BannerSingleWithAppStyle2Holder) holder;
                    bannerHolder.setData(info);
                } else{
                    holder = new BannerSingleWithAppStyle2Holder(mActivity,getListView(), info, false, false, this) {
                        @Override
                        public long getBannerOperatorClickNode(int index){
                            return FeaturedAppInfoListAdapter.this.getBannerClickNode(position,index);
                        }
                    };
                }
            }
            } else if (info.getType() == 29){
            if (holder instanceof BannerSingleWithAppStyle3Holder) {
                BannerSingleWithAppStyle3Holder bannerHolder = (BannerSingleWithAppStyle3Holder) holder;
                bannerHolder.setData(info);

            } else  {
                holder = new BannerSingleWithAppStyle3Holder(mActivity,getListView(), info, false, false,this){
                    @Override
                    public long getBannerOperatorClickNode(int index){
                        return FeaturedAppInfoListAdapter.this.getBannerClickNode(position,index);
                    }
                };
            }
            ((BannerSingleWithAppStyle3Holder)holder).setDownloadRecommendEnable(isBannerDownloadRecommend(position));
        }
            ((BannerSingleWithAppStyle1Holder)holder).addTopSingleHolderClick(info);
            ((BannerSingleWithAppStyle1Holder)holder).setPosition(position);
        return holder;
    }

    /**
     * Whether a single-app banner at this position shows a download-recommend widget; false here.
     */
    public boolean isBannerDownloadRecommend(int position) {
        return false;
    }

    /**
     * Single banner with review text (type 1 or 2 with non-empty reviews). A new holder also gets
     * this adapter as its close listener, and its node hooks capture the creation position.
     */
    protected ImageItem getBannerSingleWithReview(final int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner info = (SingleColumnsBanner) item;
        if (holder instanceof BannerSingleWithReviewHolder) {
            BannerSingleWithReviewHolder dHolder = (BannerSingleWithReviewHolder) holder;
            dHolder.setData(info);
        } else {
            holder = new BannerSingleWithReviewHolder(getActivity(), getListView(), info, false, false, this) {

                @Override
                public long getBannerFourIconClickNode() {
                    return FeaturedAppInfoListAdapter.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int index){
                    return FeaturedAppInfoListAdapter.this.getBannerClickNode(position, index);
                }

            };
            ((BannerSingleWithReviewHolder)holder).setOnBannerCloseListener(this);
        }
        ((BannerSingleWithReviewHolder)holder).setPosition(position);
        return holder;
    }

    /**
     * Plain single banner. A recycled holder is reused only if it is not the review variant, so a
     * review holder is never rebound as a plain one.
     */
    protected ImageItem getBannerSingleHolder(final int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner info = (SingleColumnsBanner) item;
        if (holder instanceof BannerSingleHolder&&!(holder instanceof BannerSingleWithReviewHolder)) {
            BannerSingleHolder dHolder = (BannerSingleHolder) holder;
            dHolder.setData(info);
        } else {
            holder = new BannerSingleHolder(getActivity(), getListView(), info, this) {

                @Override
                public long getBannerFourIconClickNode() {
                    return FeaturedAppInfoListAdapter.this.getBannerFourIconClickNode(position);
                }

                @Override
                public long getBannerOperatorClickNode(int index){
                    return FeaturedAppInfoListAdapter.this.getBannerClickNode(position, index);
                }

            };
            ((BannerSingleHolder)holder).setOnBannerCloseListener(this);
        }
        ((BannerSingleHolder)holder).setPosition(position);
        return holder;
    }

    /**
     * 获取排行榜banner的ImageItem
     */
    private ImageItem getBannerRankSubscribeHolder(final int position, ImageItem holder) {
        // Ranking banner (type 21). The holder's operator click node comes from getBannerClickNode
        // with the creation position.
        Object item = getItem(position);
        if (!(item instanceof TopAppBanner)) {
            return null;
        }
        TopAppBanner info = (TopAppBanner) item;
        if (holder instanceof BannerTopAppHolder) {
            BannerTopAppHolder dHolder = (BannerTopAppHolder) holder;
            dHolder.setData(info);

        } else {
            holder = new BannerTopAppHolder(mActivity, getListView(),false,false, this, info) {
                @Override
                public long getBannerOperatorClickNode(int index) {
                    return FeaturedAppInfoListAdapter.this.getBannerClickNode(position, index);
                }

            };
        }

        ((BannerTopAppHolder)holder).setPosition(position);
        ((BannerTopAppHolder)holder).setupHolder();
        return holder;
    }
    /**
     * Single plan banner (type 23). The holder is not set up here; only its data and position
     * change on rebind.
     */
    private ImageItem getBannerSubscribeSingleHolder(final int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof PlanAppSingleBanner)) {
            return null;
        }
        PlanAppSingleBanner info = (PlanAppSingleBanner) item;
        if (holder instanceof BannerPlanSingleHolder) {
            BannerPlanSingleHolder dHolder = (BannerPlanSingleHolder) holder;
            dHolder.setData(info);

        } else {
            holder = new BannerPlanSingleHolder(mActivity, getListView(), info, false, false, this) {
                @Override
                public long getBannerOperatorClickNode(int index) {
                    return FeaturedAppInfoListAdapter.this.getBannerClickNode(position, index);
                }

            };
        }

        ((BannerPlanSingleHolder)holder).setPosition(position);
        return holder;
    }

    /**
     * Plan-app subscribe banner (type 22). A recycled holder is bound with a
     * SubscribeActionAppInfo derived from the banner. A new holder's SubscribeSucess callback
     * writes the result back into the adapter's data.
     */
    private ImageItem getBannerSubscribeAppHolder(final int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof PlanAppActionBanner)) {
            return null;
        }
        PlanAppActionBanner info = (PlanAppActionBanner) item;
        BannerPlanAppHolder subscribeHolder;
        if (holder instanceof BannerPlanAppHolder) {
            subscribeHolder = (BannerPlanAppHolder) holder;
            subscribeHolder.setData(PlanAppActionBanner.getSubscribeActionAppInfo(info));
        } else {
            subscribeHolder = new BannerPlanAppHolder(mActivity, getListView(),this, info,false,false) {
                @Override
                protected void SubscribeSucess(SubscribeActionAppInfo info) {
                    // Copies the count and subscribe state into the item currently at the captured
                    // position. That same object is then stored in the banner list at the first
                    // slot whose id compares equal with ==, so both views of the data share it.
                    Object item=FeaturedAppInfoListAdapter.this.getItem(position);
                    if (item instanceof PlanAppActionBanner) {
                        PlanAppActionBanner plan = (PlanAppActionBanner)item;
                        plan.setNum(info.getNum());
                        plan.setSsbState(info.getSsbState());
                        plan.setSsbStateTxt(info.getSsbStateTxt());

                        // The banner list is null when this adapter has no separate banners; then
                        // only the item is updated.
                        final List<BannerInfo>banner = FeaturedAppInfoListAdapter.this.getBannerInfos();
                        if (banner == null ) return;
                        int pos=-1;
                        for(int i=0;i<banner.size();i++) {
                            if (banner.get(i).getId() == plan.getId() ) {
                                pos = i;
                                break;
                            }
                        }
                        if (-1 !=  pos)
                        banner.set(pos,plan);
                    }
                }

                @Override
                public long getBannerOperatorClickNode(int index) {
                    return FeaturedAppInfoListAdapter.this.getBannerClickNode(position, index);
                }
            };
        }
        subscribeHolder.setPosition(position);
        subscribeHolder.setupHolder();
        // refreshState is posted through the activity, so it runs after this bind has returned.
        final BannerPlanAppHolder refreshHolder = subscribeHolder;
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                refreshHolder.refreshState();
            }
        });
        // The background is reset while layout requests are unblocked, and they are blocked again
        // before returning.
        subscribeHolder.unblockLayoutRequest();
        subscribeHolder.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_list_item));
        subscribeHolder.getRootView().invalidate();
        subscribeHolder.blockLayoutRequest();
        return subscribeHolder;
    }
    /**
     * H5 game banner (type 25). Its operator click node uses the creation position.
     */
    private ImageItem getBannerH5GameHolder(final int position, ImageItem holder) {
        Object item = getItem(position);
        if (!(item instanceof BannerH5GameInfo)) {
            return null;
        }
        BannerH5GameInfo info = (BannerH5GameInfo) item;
        if (holder instanceof BannerH5GameHolder) {
            BannerH5GameHolder dHolder = (BannerH5GameHolder) holder;
            dHolder.setData(info);
        } else {
            holder = new BannerH5GameHolder(mActivity, getListView(), this, info, false,false) {
                @Override
                public long getBannerOperatorClickNode(int index) {
                    return FeaturedAppInfoListAdapter.this.getBannerClickNode(position, index);
                }
            };
        }
        ((BannerH5GameHolder)holder).setPosition(position);
        ((BannerH5GameHolder)holder).setupHolder();
        return holder;
    }

    /**
     * Plain app row. A new holder gets this adapter as operation listener and passes through
     * themeAdust once; a recycled holder only gets new data. Non-AppInfo items return null.
     */
    protected ImageItem getItemHolder(int position, ImageItem holder) {
        Object item = getItem(position);
        if (item instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) item;
            AppInfoHolder appInfoHolder = null;
            if (holder instanceof AppInfoHolder){
                appInfoHolder = (AppInfoHolder) holder;
                appInfoHolder.setData(appInfo);
            }else {
                if (mAdapterPosition==HOME_RECOMMEND) {
                    appInfoHolder = new AppInfoHolder(getActivity(), this, appInfo, HOME_RECOMMEND, displayedHolders);
                } else {
                    appInfoHolder = new AppInfoHolder(getActivity(), this, appInfo);
                }
                appInfoHolder.setOnOperationClickListener(this);
                themeAdust(position, appInfoHolder, appInfo);
            }
            appInfoHolder.setPosition(position);
            // The themed background is rebuilt only when the body's background object differs from
            // the last one seen here. mCurDrawable is one field shared by all rows.
            Drawable tmpDrawable = appInfoHolder.getBodyView().getBackground();
            if ( tmpDrawable != mCurDrawable){
                mCurDrawable = tmpDrawable;
                appInfoHolder.setBodyBackgroundDrawable(GraphicUtils.getRepeatDrawble(getActivity().getThemeDrawable(R.drawable.bg_list_item)));
            }
            // Text, badges and download state are filled on every bind, for new and recycled
            // holders alike.
            setupItemHolder(position, appInfoHolder, appInfo);

            return appInfoHolder;
        }
        return null;
    }

    /**
     * Hook for subclasses to style a newly created app row; empty here.
     */
    protected void themeAdust(int pos, AppInfoHolder holder, AppInfo tagAppInfo) {
    }

    /**
     * Last body background seen by getItemHolder, and a lazily loaded score icon that every row
     * reuses.
     */
    protected Drawable mCurDrawable;
    protected Drawable goldDrawable;
    /**
     * Fills an app row. The bottom line shows the brief description unless the app has no
     * privilege, has a positive score and is not counted as downloaded by TaskCenterManager; in
     * that case it shows the score text with the gold icon in a different color. The download
     * state is read last, from DownloadManager by aid.
     */
    protected void setupItemHolder(int position, AppInfoHolder holder, AppInfo tagAppInfo) {
        setTitleWithDrawable(position, holder, tagAppInfo, getDisplayOfficial(), getDisplayRecommentCpd());
        holder.clearIdentifieImage();
        holder.setCenterInfo(getCenterInfoText(position, tagAppInfo));
        holder.setCenterRightInfo(getCenterRightInfoText(position, tagAppInfo));
        holder.setTxtBottomInfo(tagAppInfo.getBriefDescription(), null);
        holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));

        if (!tagAppInfo.hasPrivilege() && tagAppInfo.getScore() > 0 && !TaskCenterManager.getInstance(getActivity()).isDownloadedSoft(tagAppInfo)) {
            // The icon is loaded once, and its bounds are set to its intrinsic size before it is
            // handed to the row for use beside text.
            if (goldDrawable == null){
                goldDrawable = getActivity().getThemeDrawable(R.drawable.ic_integral_normal);
                if (goldDrawable!=null) {
                    int width = goldDrawable.getIntrinsicWidth();
                    int height = goldDrawable.getIntrinsicHeight();
                    goldDrawable.setBounds(0, 0, width, height);
                }
            }
            holder.setTxtBottomInfo(tagAppInfo.getScoreDes(), goldDrawable);
            holder.setBottomInfoColor(getActivity().getThemeColor(R.color.general_rule_c_9));
        }

        holder.setCenterWithImgContainerVisible(holder.hasIndentification());
        holder.refreshState(DownloadManager.getInstance(getActivity()).getDownloadState(tagAppInfo.getAid()));
    }


    /**
     * Chooses the title badges. An official app shows the official badge when isOfficialVisible,
     * followed by the recommend badge when the app is a recommend-CPD app and isRecommendVisible.
     * For example, official plus CPD with both flags true gives two bitmaps, and official with
     * isOfficialVisible false but recommend shown gives one. A non-official, non-CPD app gets
     * null. Bitmaps are decoded from resources on each call.
     */
    public static void setTitleWithDrawable(int position, AppInfoHolder holder, AppInfo tagAppInfo,boolean isOfficialVisible,boolean isRecommendVisible) {
        Bitmap[] drawables = null;
        if (tagAppInfo.isOfficial()) {
            if (isOfficialVisible) {
                if (tagAppInfo.isRecommendCpd()) {
                    if (isRecommendVisible) {
                        drawables = new Bitmap[2];
                        final Bitmap icon1 = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_offical);
                        drawables[0] = icon1;
                        final Bitmap icon2 = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_recommend);
                        drawables[1] = icon2;
                    } else {
                        drawables = new Bitmap[1];
                        final Bitmap icon1 = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_offical);
                        drawables[0] = icon1;
                    }
                } else {
                    drawables = new Bitmap[1];
                    final Bitmap icon1 = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_offical);
                    drawables[0] = icon1;
                }

            } else {
                if (tagAppInfo.isRecommendCpd() && (isRecommendVisible)) {
                    drawables = new Bitmap[1];
                    final Bitmap icon2 = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_recommend);
                    drawables[0] = icon2;
                }
            }
            holder.setTitleWithDrawable(drawables,tagAppInfo.getAppName());
        } else {
            // 非官方软件
            if (tagAppInfo.isRecommendCpd()) {
                if (isRecommendVisible) {
                    drawables = new Bitmap[1];
                    final Bitmap icon2 = BitmapFactory.decodeResource(MarketApplication.getApplication().getResources(), R.drawable.ic_recommend);
                    drawables[0] = icon2;
                }

                holder.setTitleWithDrawable(drawables, tagAppInfo.getAppName());
            } else {
                holder.setTitleWithDrawable(null,tagAppInfo.getAppName());
            }
        }
    }

    // 官网标识是否显示
    protected boolean getDisplayOfficial() {
        return false;
    }

    // 精品title前面图标显示
    protected boolean getDisplayRecommentCpd() {
        return false;
    }

    /**
     * Text for the middle line of an app row. Subclasses must supply it, and refreshItem asks for
     * it again after state changes.
     */
    protected abstract CharSequence getCenterInfoText(int position, AppInfo item);

    /**
     * Optional right-hand middle text; null by default.
     */
    protected CharSequence getCenterRightInfoText(int position, AppInfo item) {
        return null;
    }

    protected CharSequence getBottomRightInfoText(int position, AppInfo item) {
        return null;
    }

    /**
     * 点击了列表中元素后[AppInfo]的路径埋点
     * 
     * @return 点击节点,如果返回-1表示不埋点
     */
    protected int getOnItemClickNode() {
        return -1;
    }

    /**
     * Path node for an operation button in a given state; -1 here. The two-argument form delegates
     * to this one.
     */
    protected int getOperatorClickNode(int status) {
        return -1;
    }


    /**
     * Handles a row tap. Taps within 1000 ms of the previous one are dropped. Banner rows are
     * handled first; otherwise the header count is removed from the position before the AppInfo is
     * looked up. Historical versions record the ad click but do not open a detail page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }
        if(handleOnBannerItemClick(position)){
            return;
        }
        if (mItems.size() == 0) {
            return;
        }
        AbsListView listView = getListView();
        MarketBaseActivity activity = getActivity();
        if (listView instanceof ListView) {
            ListView taListView = (ListView) listView;
            // ListView positions include header views; for example, with one header, tap position
            // 3 becomes data position 2.
            position = position - taListView.getHeaderViewsCount();
        }
        Object item = getItem(position);
        if (item instanceof AppInfo && activity != null) {
            AppInfo appInfo = (AppInfo) item;
            appInfo.setSrcPosition(position);
            if (!appInfo.isHistoricalVersion()) {
                PathAnalysis.append(getOnItemClickNode());
                enterDetail(appInfo);
            }
            AdsAnalyze.getInstance().clicked(appInfo);
        }
    }

    /**
     * Opens an app. Entries from source 2 go to the third-party web detail. On a connected and
     * available Wi-Fi with a nonzero optFlg, the ads manager handles the app. Otherwise
     * AppDetailsActivity starts with the app as an extra and data type 1.
     */
    public void enterDetail(AppInfo appInfo) {
        if (appInfo.getAppFrom() == 2) {
            AppInfoListAdapter.enterThirdWapDetail(getActivity(), appInfo);
        } else {
            if (Connectivity.getInstance(mActivity).isWifiConnected()
                    && Connectivity.getInstance(mActivity).isWifiAvailable()
                    && appInfo.getOptFlg() != 0) {
                AdsManager.getInstance(getActivity()).processAppListApp(appInfo,
                        LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
            } else {
                Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 1);
                intent.putExtra("EXTRA_DATA", appInfo);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Returns true when the tapped row is a banner whose type launches something here. It
     * subtracts the headers itself, appends the banner's column-0 click node and records the ad
     * click for any banner, then launches by view type. Types not listed return false after that
     * logging, so onItemClick goes on, finds no AppInfo and does nothing more.
     */
    public boolean handleOnBannerItemClick(int position){
        AbsListView listView = getListView();
        int actualPosition = position;
        if (listView instanceof ListView) {
            ListView taListView = (ListView) listView;
            actualPosition = actualPosition - taListView.getHeaderViewsCount();
        }
        Object item = getItem(actualPosition);
        if (item instanceof BannerInfo){
            BannerInfo info = (BannerInfo) item;
            LogUtils.e("handleOnBannerItemClick");
            PathAnalysis.append(getBannerClickNode(actualPosition, 0));
            AdsAnalyze.getInstance().clicked(info);
            // adsInfoCopy receives the banner's own launch parameter before the launch reads it.
            info.adsInfoCopy(info.getLaunchParam());
            int viewType = getItemViewType(actualPosition);
            switch (viewType){
                case VIEW_TYPE_BANNER_WITH_REVIEW:
                case VIEW_TYPE_BANNER_SINGLE:
                    // The single and review types both come from banner types 1 and 2, so they are
                    // cast to SingleColumnsBanner.
                    SingleColumnsBanner bannerInfo = (SingleColumnsBanner) info;
                    mLaunchManager.launch(bannerInfo.getLaunchParam(), actualPosition,
                            getActivity(), 1, bannerInfo.getId());
                    return true;

                case VIEW_TYPE_BANNER_FOUR:
                case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
                    mLaunchManager.launch(info.getLaunchParam(), actualPosition,
                            getActivity(), 1, info.getId());
                    return true;
                case VIEW_TYPE_BANNER_H5_GAME:

                    // H5, subscribe-single and subscribe-app clicks append a fixed extra path node
                    // before launching. Rank banners take theirs from
                    // BannerTopAppHolder.getOpNode.
                    PathAnalysis.append(25165844L);
                    mLaunchManager.launch(info.getLaunchParam(), actualPosition,
                            mActivity, 1, info.getId());

                    return true;
                case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                    TopAppBanner topAppBanner = (TopAppBanner) info;
                    PathAnalysis.append(BannerTopAppHolder.getOpNode(topAppBanner));
                    mLaunchManager.launch(info.getLaunchParam(), actualPosition,
                            mActivity, 1, info.getId());
                    return true;

                case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                    PathAnalysis.append(25165835L);
                    mLaunchManager.launch(info.getLaunchParam(), actualPosition,
                            mActivity, 1, info.getId());
                    return true;
                case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                    PathAnalysis.append(25165839L);
                    mLaunchManager.launch(info.getLaunchParam(),actualPosition,
                            mActivity,1,info.getId());
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Handles the action button of a plain app row by the holder's state: 0 and 5 start a
     * download, 1 and 7 pause, 2 installs, 4 opens the app, 6 resumes, 8 retries and 9 applies a
     * delta patch. In state 0, source-2 apps go to the web detail instead. Other holders and other
     * states do nothing.
     */
    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
        AppInfoHolder appInfoHolder = (AppInfoHolder) holder;
        final AppInfo item = (AppInfo) appInfoHolder.getData();
        long aid = item.getAid();
        switch (appInfoHolder.getState()) {
            case 0:
                item.setSrcPosition(holder.getPosition());
                if (item.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), item);
                    break;
                }
                // The path node is appended before the download starts. State 8 uses the
                // one-argument form; states 0 and 5 pass the position too.
                PathAnalysis.append(getOperatorClickNode(appInfoHolder.getState(),holder.getPosition()));
                getDownloadManager().checkAndDownload(getActivity(), item);
                break;
            case 1:
                getDownloadManager().pauseDownload(aid);
                break;
            case 2:
                getDownloadManager().installDownloaded(item, false, false);
                break;
            case 4:

                getActivity().startActivityForBackupLauncher(item.getPackageName(), aid);
                // For file type 3, the bookshelf timestamp is updated on UnimportantTaskExecutor.
                // Only when a row was updated is the ebook list reloaded and the open notified.
                if (item.getFileType() == 3) {
                    // 更新缓存时间
                    UnimportantTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int updateNum = TableMyBookshelf.getInstance(
                                    getActivity()).updateTimestamp(item.getAid());

                            if (updateNum != 0) {
                                DownloadManager.getInstance(getActivity()).initEbookDBList();

                                DownloadManager.getInstance(mContext).notifyEbookOpen(item.getAid());
                            }
                        }
                    });
                }

                break;
            case 5:
                PathAnalysis.append(getOperatorClickNode(appInfoHolder.getState(),holder.getPosition()));
                item.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndDownload(getActivity(), item);
                break;
            case 6:
                getDownloadManager().checkAndResumeDownload(getActivity(), aid);
                break;
            case 7:

                getDownloadManager().pauseDownload(aid);
                break;
            case 8:
                PathAnalysis.append(getOperatorClickNode(appInfoHolder.getState()));
                item.setSrcPosition(holder.getPosition());
                getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                break;
            case 9:
                getDownloadManager().patchDeltaDownload(aid);
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes rows for one download id with no explicit status.
     */
    private void refreshItem(long aid) {
        refreshItem(aid, null);
    }

    /**
     * Walks the holders currently displayed. Banner holders are offered to handleRefreshBannerItem
     * first, and a true result skips the row. App rows whose aid matches get their state and
     * centre text refreshed by a posted runnable. Because the size is read once, if the displayed
     * list shrinks during the loop, the IndexOutOfBoundsException is logged and the pass stops.
     */
    private void refreshItem(long aid, Integer status) {
        try {
            List<ImageItem> holders = getDisplayedItems();
            for (int i = 0, n = holders.size(); i < n; i++) {
                ImageItem holder = holders.get(i);

                if(handleRefreshBannerItem(aid,holder)){//只处理特定的Banner更新逻辑
                    continue;
                }

                if (holder instanceof AppInfoHolder) {
                    final AppInfoHolder bodyItemHolder = (AppInfoHolder) holder;
                    final AppInfo data = (AppInfo) bodyItemHolder.getData();
                    if (aid == data.getAid()) {
                        // The centre text reads the holder's position when the runnable runs, so
                        // it follows the holder if it has been rebound in the meantime.
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                bodyItemHolder.refreshState(status);
                                CharSequence centerInfo =getCenterInfoText(bodyItemHolder.getPosition(),data);
                                bodyItemHolder.setCenterInfo(centerInfo);
                            }

                        });
                    }
                }
            }

        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Latest scroll window, recorded in onScroll after the base class handles the event; -1 until
     * the first scroll.
     */
    int mFirstVisibleItem = -1;
    int mVisibleItemCount = -1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
    }

    /**
     * Subclasses build the protocol for the page that starts at start with count entries;
     * getMoreData runs its request.
     */
    protected abstract JSONProtocol getNextPageData(List<FeaturedAppInfo> itemList,List<BannerInfo> bannerList,
                                                    int start, int count);

    /**
     * Runs the page request and returns its code. With no protocol it reports 200 without loading
     * anything. The protocol's next-start index is then kept in mStartIndex for
     * getLoadMoreDataCount.
     */
    @Override
    protected int getMoreData(List<FeaturedAppInfo> itemList, List<BannerInfo> bannerList, int start, int count) {
        JSONProtocol pro = getNextPageData(itemList,bannerList,start, count);
        int resultCode = 200;

        if (pro != null) {
            resultCode = pro.request();
        }
        if (pro != null) {
            mStartIndex = pro.getNextStartIndex();
            LogUtils.d("getMoreData  mStartIndex " + mStartIndex);
        }
        return resultCode;
    }

    @Override
    protected int getLoadMoreDataCount(int visibleCount, int totalCount) {
        // 网络返回了有效的起始位置时,使用网络返回的数量
        boolean needLoadMoreDataCount = mStartIndex != null && mStartIndex.get() > 0;
        // For example, a next-start index of 30 makes the next load ask for 30; null or 0 falls
        // back to the base rule.
        return needLoadMoreDataCount ? mStartIndex.get() : super.getLoadMoreDataCount(visibleCount, totalCount);
    }

    /**
     * Refreshes banner holders for a download id. Holders handled by the id-free overload, scene
     * lists and forum scan banners return true. Multi-line and simple app banner holders are
     * refreshed but return false, so refreshItem goes on to its AppInfoHolder check for them.
     */
    protected boolean handleRefreshBannerItem(long aid, ImageItem holder){
        if(handleRefreshBannerItem(holder)){
            return true;
        }
        if (holder instanceof NewListAppHolder) {
            final NewListAppHolder newsHolder = (NewListAppHolder)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    newsHolder.refreshState(aid);
                }
            });
            return true;
        }else if(holder instanceof MutilLinesBaseHolder){
            final MutilLinesBaseHolder newsHolder = (MutilLinesBaseHolder)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    newsHolder.refreshState(aid);
                }
            });
            return false;
        } else if (holder instanceof ForumScanInnerBannerHolder) {
            final ForumScanInnerBannerHolder forumHolder = (ForumScanInnerBannerHolder)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    forumHolder.refreshItemState(aid);
                }
            });
            return true;
        } else if (holder instanceof SimpleAppInfoHolderForBanner) {
            final SimpleAppInfoHolderForBanner forumHolder = (SimpleAppInfoHolderForBanner)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    forumHolder.refreshState();
                }
            });
        }
        return false;
    }
    /**
     * Package-name counterpart of the overload above, without the simple-app-banner case.
     * onDownloadDeleted passes a null name, which reaches the holders unchanged.
     */
    protected boolean handleRefreshBannerItem(String pkgname, ImageItem holder){
        if(handleRefreshBannerItem(holder) ){
            return true;
        }
        if (holder instanceof NewListAppHolder) {
            final NewListAppHolder newsHolder = (NewListAppHolder)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    newsHolder.refreshState(pkgname);
                }
            });
            return true;
        }else if(holder instanceof MutilLinesBaseHolder){
            final MutilLinesBaseHolder newsHolder = (MutilLinesBaseHolder)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    newsHolder.refreshState(pkgname);
                }
            });
            return false;
        } else if (holder instanceof ForumScanInnerBannerHolder) {
            final ForumScanInnerBannerHolder forumHolder = (ForumScanInnerBannerHolder)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    forumHolder.refreshItemState(pkgname);
                }
            });
            return true;
        }
        return false;
    }
    /**
     * Refreshes holders whose update does not depend on the given id or package. Classes are
     * tested in this order, and the first match returns true even when no refresh is posted.
     * Review and plain single banners refresh only for data type 1, video banners only for type
     * 32, and double banners never. Unknown holders return false.
     */
    protected boolean handleRefreshBannerItem(ImageItem holder){
        if(holder instanceof BannerSingleWithReviewHolder){
            final BannerSingleWithReviewHolder tSingleHolder = (BannerSingleWithReviewHolder)holder;
            if(tSingleHolder.getData() != null && tSingleHolder.getData().getType() == 1){
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        tSingleHolder.refreshState();
                    }
                });
            }
            return true;
        }else if(holder instanceof BannerVideoPlayHolder){
            final BannerVideoPlayHolder tSingleHolder = (BannerVideoPlayHolder)holder;
            if (tSingleHolder.getData() != null && tSingleHolder.getData().getType() == 32){
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        tSingleHolder.refreshState();
                    }
                });
            }
            return true;
        }else if (holder instanceof BannerSingleWithAppStyle3Holder) {
            final BannerSingleWithAppStyle3Holder tSingleHolder = (BannerSingleWithAppStyle3Holder)holder;
            if(tSingleHolder.getData() != null) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        tSingleHolder.refreshState();
                    }
                });

            }
            return true;
        } else if( holder instanceof BannerSingleWithAppStyle2Holder) {
            final BannerSingleWithAppStyle2Holder tSingleHolder = (BannerSingleWithAppStyle2Holder)holder;
            if(tSingleHolder.getData() != null) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        tSingleHolder.refreshState();
                    }
                });

            }
            return true;
        } else if (holder instanceof BannerSingleWithAppStyle1Holder){
            final BannerSingleWithAppStyle1Holder tSingleHolder = (BannerSingleWithAppStyle1Holder)holder;
            if(tSingleHolder.getData() != null) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        tSingleHolder.refreshState();
                    }
                });

            }
            return true;
        }

        else if(holder instanceof BannerSingleHolder){
            final BannerSingleHolder tSingleHolder = (BannerSingleHolder)holder;
            if(tSingleHolder.getData() != null && tSingleHolder.getData().getType() == 1){
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        tSingleHolder.refreshState();
                    }
                });
            }
            return true;
        }else if(holder instanceof BannerDoubleHolder){
            
            return true;
        }else if(holder instanceof BannerMultipleFlowHolder){
            final BannerMultipleFlowHolder multipleFlowHolder = (BannerMultipleFlowHolder)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    multipleFlowHolder.refreshState();
                }
            });
            return true;
        } else if (holder instanceof BannerPlanAppHolder) {
            final BannerPlanAppHolder appHolder = (BannerPlanAppHolder)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    appHolder.refreshState();
                }
            });
            return true;
        } else if (holder instanceof SubscribeActionAppHolder) {
            final SubscribeActionAppHolder appHolder = (SubscribeActionAppHolder) holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    appHolder.refreshState();
                }
            });
            return true;
        } else if (holder instanceof  BannerMultipleGameHolder) {
            final BannerMultipleGameHolder multipleGameHolder = (BannerMultipleGameHolder)holder;
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    multipleGameHolder.refreshState();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Refreshes rows for one package with no explicit status.
     */
    private void refreshItem(String pkgName) {
        refreshItem(pkgName, null);
    }

    /**
     * Like the id version, but matches app rows by package name and leaves the centre text alone;
     * a null name does nothing.
     */
    private void refreshItem(String pkgName, Integer status) {
        if (pkgName == null) {
            return;
        }
        try {
            List<ImageItem> holders = getDisplayedItems();
            for (int i = 0, n = holders.size(); i < n; i++) {
                ImageItem holder = holders.get(i);
                if(handleRefreshBannerItem(pkgName,holder)){
                    continue;
                }
                if (holder instanceof AppInfoHolder) {
                    final AppInfoHolder bodyItemHolder = (AppInfoHolder) holder;
                    final AppInfo appInfo = (AppInfo) bodyItemHolder.getData();
                    if (pkgName.equals(appInfo.getPackageName())) {
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                bodyItemHolder.refreshState(status);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    /**
     * A new download refreshes only its own row.
     */
    @Override
    public void onDownloadCreated(DownloadInfo info) {
        refreshItem(info.getAid());
    }

    /**
     * With root quick install enabled, status 5 changes are ignored. A single id refreshes that
     * row; several ids, or none, redraw the whole list.
     */
    @Override
    public void onDownloadStateChanged(long[] aid, int status, int percent) {
        if(SettingsManager.getInstance(getContext()).isRootQuickInstall() && status == 5) {
            return;
        }

        if (aid.length == 1) {
            refreshItem(aid[0]);
        } else {
            refreshAll();
        }
    }

    /**
     * Every progress tick refreshes the matching row; the byte counts are not used here.
     */
    @Override
    public void onDownloadProgressed(long aid, long downloadedBytes, final long totalBytes) {
        refreshItem(aid);
    }

    /**
     * True when the first displayed holder is a header banner as judged by TopBannerUtils; an
     * empty display gives false.
     */
    private boolean hasSingleBannerHeader() {
        List<ImageItem> items = getDisplayedItems();
        if (items != null && items.size() > 0) {
            return TopBannerUtils.isHasHeaderBanner(items.get(0));
        }
        return false;
    }

    /**
     * The header banner is refreshed first, with null selecting the package-name overload, and
     * then every row is redrawn.
     */
    @Override
    public void onDownloadDeleted(long[] aid) {
        if (hasSingleBannerHeader()) {
            handleRefreshBannerItem(null, getDisplayedItems().get(0));
        }
        refreshAll();
    }

    /**
     * Install and uninstall refresh rows by package name.
     */
    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean replacing) {
        refreshItem(packageInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
        refreshItem(packageName);
    }

    /**
     * Any update check redraws every row, whatever its result.
     */
    @Override
    public void onAppUpdateChecked(int state, int account, final String target, boolean numChanged) {
        refreshAll();
    }

    @Override
    public void onInstallStart(long aid) {
        refreshItem(aid);
    }

    /**
     * Only a failed install refreshes the row here.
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

    @Override
    public void onInformingUpdateCountChanged(int updateCount) {
    }

    /**
     * Adds BANNER_TYPE_COUNT banner layouts to the base adapter's count of view types.
     */
    @Override
    protected int getItemViewTypeCount() {
        return super.getItemViewTypeCount() + BANNER_TYPE_COUNT;
    }

    /**
     * Maps a banner's server type, and for some types its style or display, to a view type. Null
     * or unmapped banners give -1. Several cases cast to a concrete banner class, so a banner of a
     * listed type must be that class.
     */
    protected int getBannerType(BannerInfo bannerInfo){
        if(bannerInfo == null){
            return -1;
        }
        int bannerType = -1;
        switch (bannerInfo.getType()){
        case 1:
        case 2:
            // Types 1 and 2 choose by review text: empty text gives 4, any text gives 11.
            if(StringUtils.isEmpty(((SingleColumnsBanner) bannerInfo).getReviewsContent())){
                bannerType = VIEW_TYPE_BANNER_SINGLE;
            }else{
                bannerType = VIEW_TYPE_BANNER_WITH_REVIEW;
            }
            break;
        case 8:
        case 9:
            // Display 0, 1, 2 or 3 picks the four-icon, left-aligned,
            // left-aligned-without-download or description row; any other display leaves -1.
            FourColumnsBanner banner = (FourColumnsBanner) bannerInfo;
            if (banner.getDisplay() == 0) {
                bannerType = VIEW_TYPE_BANNER_FOUR;
            } else if(banner.getDisplay() == 1){
                bannerType = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT;
            } else if(banner.getDisplay() == 2){
                bannerType = VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD;
            }else if (banner.getDisplay() == 3) {
                bannerType = VIEW_TYPE_MULTIPLE_APP_LEFT_DESCRIPTION;
            }
            break;
        case 10:
            bannerType = VIEW_TYPE_BANNER_MULTIPLE_LABEL;
            break;
        case 11:
            bannerType = VIEW_TYPE_BANNER_DOUBLE_LABEL;
            break;
        case 12:
            bannerType = VIEW_TYPE_BANNER_DOUBLE;
            break;
        case 19:
            bannerType = VIEW_TYPE_BANNER_SINGLE_TEXT;
            break;
        case 20:
            bannerType = VIEW_TYPE_BANNER_SINGLE_IMAGE;
            break;
        case 21:
            bannerType = VIEW_TYPE_BANNER_RANK_SUBSCRIBE;
            break;
        case 22:
            bannerType  = VIEW_TYPE_BANNER_SUBSCRIBE_APP;
            break;
        case 23:
            bannerType = VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE;
            break;
        case 25:
            bannerType = VIEW_TYPE_BANNER_H5_GAME;
            break;
        // Style 1 gives 15, style 4 gives 22, and every other style, 3 included, gives 16.
        case 26:
            SingleColumnsBanner appBanner = (SingleColumnsBanner) bannerInfo;
            if (appBanner.getStyle() == 1) {
                bannerType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE1;
            } else if (appBanner.getStyle() == 4){
                bannerType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL;
            }
            else {
                bannerType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE2;
            }
            break;
        case 27:
            bannerType = VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE;
            break;
        case 28:
            bannerType = VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B;
            break;
        case 29:
            bannerType = VIEW_TYPE_BANNER_SINGLE_APP_STYLE3;
            break;
        case 30:
            bannerType = VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE;
            break;
        case 31:
            bannerType = VIEW_TYPE_BANNER_SCENE_LIST;
            break;
        case 32:
            bannerType = VIEW_TYPE_BANNER_SINGLE_VIDEO;
            break;
        case 33:
            bannerType = VIEW_TYPE_SINGLE_COMMENDER_BANNER;
            break;
        case 34:
            // Type 34 is resolved by style in getViewTypeByDownloadRecommendData.
            bannerType = getViewTypeByDownloadRecommendData(bannerInfo);
            break;
        case 35:
            bannerType = VIEW_TYPE_BANNER_LARGE_IMAGE;
            break;
        case 36:
            bannerType = VIEW_TYPE_BANNER_ZMENG;
            break;
        case 38:
            bannerType = VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC;
            break;
        case 39:
            bannerType = VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;
            break;
        case 40:
            bannerType = VIEW_TYPE_BANNER_ACTION_CARD;
            break;
        case 41:
            // One item picks a single-app layout and more items pick a multi layout; isShowOrder
            // selects the ranked variant. For example, three items with order shown gives 41.
            BannerMutilLineInfo indexBanner=(BannerMutilLineInfo)bannerInfo;
            if (indexBanner.getItems().size()==1) {
                bannerType=indexBanner.isShowOrder()?
                        VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE
                        :VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK;
            }else {
                bannerType=indexBanner.isShowOrder()?
                        VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK
                        :VIEW_TYPE_BANNER_MUTIL_LINE_APP;

            }
            break;
        case 42:
            // A forum banner with no topic, or with a style outside 1 to 3, stays -1.
            BannerForumInfo forumBanner=(BannerForumInfo)bannerInfo;
            TopicInfo topicInfo=forumBanner.getTopicInfo();
            if (topicInfo!=null) {
                switch (topicInfo.getStyle()) {
                    case 1:
                        bannerType = VIEW_TYPE_BANNER_FORUM_IMG_ONE;
                        break;
                    case 2:
                        bannerType = VIEW_TYPE_BANNER_FORUM_IMG_THREE;
                        break;
                    case 3:
                        bannerType = VIEW_TYPE_BANNER_FORUM_IMG_NONE;
                        break;
                }
            }
            break;
        case 43:
            // Style-0 topics are stored in mVoteData by topic id as a side effect, so
            // onVotePostResult can update the same TopicInfo later. This happens every time the
            // type is computed.
            NewStyleTopicInfo newStyleTopicInfo = (NewStyleTopicInfo) bannerInfo;
            TopicInfo topic = newStyleTopicInfo.getTopicInfo();
            if (topic != null) {
                if (topic.getStyle() == 0) {
                    mVoteData.put(topic.getId(), topic);
                    bannerType = VIEW_TYPE_BANNER_FORUM;
                } else if (topic.getStyle() == 1) {
                    bannerType = VIEW_TYPE_BANNER_FORUM_ONE;
                } else if (topic.getStyle() == 2) {
                    bannerType = VIEW_TYPE_BANNER_FORUM_TWO;
                } else if (topic.getStyle() == 3) {
                    bannerType = VIEW_TYPE_BANNER_FORUM_THREE;
                }
            }
            break;
        case 44:
            bannerType = VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY;
            break;
        case 45:
            bannerType = VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION;
            break;
        case 46:
            bannerType = VIEW_TYPE_BANNER_FORUM_ATTENTION;
            break;
        default:
            break;
        }
        return bannerType;
    }

    /**
     * Finds the view type for a merged position. It walks mBannerList: a banner whose position
     * plus requestBannerOffset equals the row gives its banner type, and every banner before the
     * row adds one to bannerExtra. A usable banner type is returned. Otherwise the base item at
     * position minus bannerExtra is typed by getItemType, with the base rule as the last resort.
     */
    @Override
    protected int getContentItemViewType(int position) {
        int viewType = -1;
        int bannerExtra = 0;
        if(hasBanner() && mBannerList != null){
            for(BannerInfo bannerInfo:mBannerList){
                if(position == bannerInfo.getPosition() + requestBannerOffset()){
                    viewType = getBannerType(bannerInfo);
                    break;
                }else if(position > bannerInfo.getPosition() + requestBannerOffset() && position !=bannerExtra){
                    bannerExtra++;
                }
            }
        }
        if (viewType != -1 &&  viewType < getViewTypeCount() + 1 ) {
            return viewType;
        }else{
            // The base item is read at the same shifted index that getItem uses.
            int baseViewType = getItemType(super.getItem(position - bannerExtra));
            if(baseViewType != -1){
                return baseViewType;
            }else{
                LogUtils.d("FeatureListAdapter position=" + position + ",find super [app]");
                return super.getContentItemViewType(position);
            }
        }
    }

    /**
     * Type 34 banners that are SingleColumnsBanner instances map styles 1, 4 and 3 to the
     * recommend view types 25, 26 and 27; anything else gives -1.
     */
    public int getViewTypeByDownloadRecommendData(BannerInfo info){
        SingleColumnsBanner downloadBannerInfo = null;
        int viewType = -1;
        if (info instanceof SingleColumnsBanner){
            int itemType = info.getType();
            if ( itemType == 34){   // 34 需要条件判断
                downloadBannerInfo = (SingleColumnsBanner) info;
                if (downloadBannerInfo.getStyle() == 1) {
                    viewType =  VIEW_TYPE_SINGLE_APP_STYLE1_RECOMMEND;
                } else if (downloadBannerInfo.getStyle() == 4){
                    viewType = VIEW_TYPE_SINGLE_APP_STYLE1_LABEL_RECOMMEND;
                } else if (downloadBannerInfo.getStyle() == 3){
                    viewType = VIEW_TYPE_SINGLE_APP_STYLE3_RECOMMEND;
                }
            }
        }
        return viewType;
    }

    /**
     * View type of a base entry: 3 for an app entry, the banner mapping otherwise, and -1 for null
     * or foreign objects.
     */
    public int getItemType(Object object) {
        if(object == null || !(object instanceof FeaturedAppInfo)){
            return -1;
        }
        FeaturedAppInfo featuredAppInfo = (FeaturedAppInfo)object;
        if (featuredAppInfo.getType() == 0) {
            return 3;
        }
        return getBannerType(featuredAppInfo.getBannerInfo());
    }

    /**
     * Returns the object for a merged position, using the same walk as getContentItemViewType. For
     * example, with banners at positions 2 and 5 and no offset, row 2 returns the first banner,
     * row 3 skips one banner and reads base item 2, and row 6 skips two and reads base item 4.
     * Base entries are unwrapped by getRealItem, so callers receive an AppInfo or a BannerInfo.
     */
    @Override
    public Object getItem(int position) {
        int bannerExtra = 0;
        if(hasBanner() && mBannerList != null){
            for(BannerInfo bannerInfo:mBannerList){
                if(position == bannerInfo.getPosition() + requestBannerOffset()){
                    return bannerInfo;
                }else if(position > bannerInfo.getPosition() + requestBannerOffset() && position !=bannerExtra){
                    bannerExtra++;
                }
            }
        }
        return getRealItem(super.getItem(position - bannerExtra));
    }

    /**
     * Unwraps a FeaturedAppInfo to its AppInfo when its type is 0, and to its BannerInfo
     * otherwise; other objects and null pass through unchanged.
     */
    public Object getRealItem(Object object){
        if(object == null || !(object instanceof FeaturedAppInfo)){
            return object;
        }
        FeaturedAppInfo featuredAppInfo = (FeaturedAppInfo)object;
        if(featuredAppInfo.getType() == 0){
            return featuredAppInfo.getAppInfo();
        }else{
            return featuredAppInfo.getBannerInfo();
        }
    }
    /**
     * Subclasses return false for previous-row types after which no divider should be drawn;
     * getNeedTop reads this.
     */
    protected boolean addTypeNeedTop(int viewType) {
        return true;
    }
    /**
     * Marks a finished subscription in the data, after first saving the update in DataPrefBranch.
     * Without a separate banner list, banner entries (type 1) in mItems are searched; with one,
     * only mBannerList is searched. The first plan banner or subscribe-list entry with a matching
     * ssb id is set to state 2 with the done text and new count, the list is redrawn, and the
     * method stops.
     */
    @Override
    public void onSubscribeActionAppOK(SubscribeActionAppHolder.SubscribeUpdateInfo ssbInfo) {
        if(ssbInfo == null){
            return;
        }
        //保存到本地
        DataPrefBranch.getInstance(getActivity()).setSubscribeActionAppBannerInfo(ssbInfo);

        if(!hasBanner() || mBannerList == null){
            for(FeaturedAppInfo featuredAppInfo: mItems){
                if(featuredAppInfo.getType() == 1){
                    BannerInfo bannerInfo = featuredAppInfo.getBannerInfo();

                    if(bannerInfo instanceof PlanAppActionBanner){
                        PlanAppActionBanner planAppActionBanner = (PlanAppActionBanner)bannerInfo;
                        if(ssbInfo.getId() == planAppActionBanner.getSsbId()){//修改订阅banner的状态
                            planAppActionBanner.setSsbState(2);
                            planAppActionBanner.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                            planAppActionBanner.setNum(ssbInfo.getNumerbers());

                            getActivity().refreshAdapterViewSafe(this);
                            return;
                        }
                    }else if(bannerInfo instanceof SubscribeBannerInfo){
                        SubscribeBannerInfo planAllInfo = (SubscribeBannerInfo) bannerInfo;
                        List<SubscribeActionAppInfo> planInfos = planAllInfo.getSubscribeInfoList();
                        if(planInfos != null){
                            for(SubscribeActionAppInfo appInfo:planInfos){
                                if(ssbInfo.getId() == appInfo.getSsbId ()){
                                    appInfo.setSsbState(2);
                                    appInfo.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                                    appInfo.setNum(ssbInfo.getNumerbers());

                                    getActivity().refreshAdapterViewSafe(this);
                                    return;
                                }

                            }
                        }
                    }
                }
            }
            return;
        }

        for(BannerInfo bannerInfo:mBannerList){
            if(bannerInfo instanceof PlanAppActionBanner){
                PlanAppActionBanner planAppActionBanner = (PlanAppActionBanner)bannerInfo;
                if(ssbInfo.getId() == planAppActionBanner.getSsbId()){//修改订阅banner的状态
                    planAppActionBanner.setSsbState(2);
                    planAppActionBanner.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                    planAppActionBanner.setNum(ssbInfo.getNumerbers());

                    getActivity().refreshAdapterViewSafe(this);

                    return;
                }
            }else if(bannerInfo instanceof SubscribeBannerInfo){
                SubscribeBannerInfo planAllInfo = (SubscribeBannerInfo) bannerInfo;
                List<SubscribeActionAppInfo> planInfos =planAllInfo.getSubscribeInfoList();
                if(planInfos == null){
                   continue;
                }else{
                    for(SubscribeActionAppInfo appInfo:planInfos){
                        if(ssbInfo.getId() == appInfo.getSsbId ()){
                            appInfo.setSsbState(2);
                            appInfo.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                            appInfo.setNum(ssbInfo.getNumerbers());

                            getActivity().refreshAdapterViewSafe(this);
                            return;
                        }
                    }
                }
            }
        }

    }
    /**
     * Exposes the separate banner list, which getBannerSubscribeAppHolder updates in place.
     */
    protected List<BannerInfo> getBannerInfos() {
        return mBannerList;
    }
    /**
     * Merged row count: base items plus separate banners, minus the mOverPositionBannerCnt counter
     * kept by the base adapter.
     */
    @Override
    public int getItemCount() {
        if (hasBanner() && mBannerList != null) {
            return super.getItemCount() + mBannerList.size() - mOverPositionBannerCnt;
        }
        return super.getItemCount();
    }

    /**
     * True only for a non-null, non-empty separate banner list.
     */
    protected boolean hasBanner() {
        return mBannerList != null && mBannerList.size() > 0;
    }

    /**
     * Shift applied to every banner position in the merged list; 0 here, so a banner at position 2
     * is row 2. A subclass returning 1 would place it at row 3.
     */
    protected int requestBannerOffset() {
        return  0;
    }

    /**
     * Position-aware form of the operator node; delegates to the status-only hook by default.
     */
    protected int getOperatorClickNode(int status,int pos) {
        return getOperatorClickNode(status);
    }


    /**
     * No data is changed after a cache refresh here.
     */
    @Override
    protected void modifyDataAfterCacheRefresh(List<? extends FeaturedAppInfo> items) {
    }

    /**
     * Called by holders that were given this adapter as close listener. The banner is removed from
     * the list and recorded as deleted in AppManager, the list is pushed back to the base adapter,
     * and BannerManager then informs its registered observers.
     */
    @Override
    public void onCloseListener(BannerInfo bannerInfo) {
        if (hasBanner() && mBannerList != null ) {
            mBannerList.remove(bannerInfo);
            //记录已经关闭的banner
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
     * Removes every banner in mBannerList with the same id and source as the closed one and marks
     * the banner data as changed. The negative removal count is then passed to
     * refreshBannerPosition; for example, one removal passes -1.
     */
    @Override
    public void onBannerClose(BannerInfo bannerInfo) {
        if (mBannerList == null ) {
            return;
        }
        mBannerDateChange= true;
        int headerCount = 0;
        for(BannerInfo item:mBannerList){
            if (item != null && item.getId() != null) {
                if (item.getId().equals(bannerInfo.getId())) {
                    if (item.getSource() == bannerInfo.getSource()) {
                        mBannerList.remove(item);
                        headerCount -= 1;
                    }
                }
            }

        }
        refreshBannerPosition(mBannerList, headerCount,false);
    }
    /**
     * Download-recommend refreshes need no action here.
     */
    @Override
    public void OnDownRecommendRefresh(int position, long elapsedRealTime, DownloadRecommInfo downloadRecommInfo) {

    }

    /**
     * Applies a praise from a forum preview to type 1 forum scan banners with that post id, first
     * in the base data and then in the banner list. Only isZan true changes the count and flag; in
     * either case the first match ends each search.
     */
    @Override
    public void onPreviewInnerHighOpinion(long id, boolean isZan) {
        List<FeaturedAppInfo> data = getData();
        for (FeaturedAppInfo item : data) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) bannerInfo;
                if (id == forumBanner.getForumPostInnerId() && forumBanner.getForumType() == 1) {
                    if (isZan) {
                        forumBanner.setForumPraiseNum(forumBanner.getForumPraiseNum() + 1);
                        forumBanner.setForumIsPraise(true);
                        getActivity().refreshAdapterViewSafe(this);
                    }
                    break;
                }
            }
        }

        if(!hasBanner() || mBannerList == null){
            return;
        }

        List<BannerInfo> data1 = mBannerList;
        for (BannerInfo item : data1) {
            if (item instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) item;
                if (id == forumBanner.getForumPostInnerId() && forumBanner.getForumType() == 1) {
                    if (isZan) {
                        forumBanner.setForumPraiseNum(forumBanner.getForumPraiseNum() + 1);
                        forumBanner.setForumIsPraise(true);
                        getActivity().refreshAdapterViewSafe(this);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Adds one to the comment count of the first matching type 1 forum scan banner, in the base
     * data and in the banner list.
     */
    @Override
    public void onPreviewInnerComment(long id) {
        List<FeaturedAppInfo> data = getData();
        for (FeaturedAppInfo item : data) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) bannerInfo;
                if (id == forumBanner.getForumPostInnerId() && forumBanner.getForumType() == 1) {
                    forumBanner.setForumCommentNum(forumBanner.getForumCommentNum() + 1);
                    getActivity().refreshAdapterViewSafe(this);
                    break;
                }
            }
        }

        if(!hasBanner() || mBannerList == null){
            return;
        }

        List<BannerInfo> data1 = mBannerList;
        for (BannerInfo item : data1) {
            if (item instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) item;
                if (id == forumBanner.getForumPostInnerId() && forumBanner.getForumType() == 1) {
                    forumBanner.setForumCommentNum(forumBanner.getForumCommentNum() + 1);
                    getActivity().refreshAdapterViewSafe(this);
                    break;
                }
            }
        }
    }

    /**
     * Sets the comment count reported after posting on type 2 or 3 forum scan banners with that
     * id, in both lists.
     */
    @Override
    public void onSendCommentFinish(long id, int commentCount) {
        List<FeaturedAppInfo> data = getData();
        for (FeaturedAppInfo item : data) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) bannerInfo;
                if (id == forumBanner.getForumPostInnerId()
                        && (forumBanner.getForumType() == 2 || forumBanner.getForumType() == 3)) {
                    forumBanner.setForumCommentNum(commentCount);
                    getActivity().refreshAdapterViewSafe(this);
                    break;
                }
            }
        }

        if (!hasBanner() || mBannerList == null) {
            return;
        }

        List<BannerInfo> data1 = mBannerList;
        for (BannerInfo item : data1) {
            if (item instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) item;
                if (id == forumBanner.getForumPostInnerId()
                        && (forumBanner.getForumType() == 2 || forumBanner.getForumType() == 3)) {
                    forumBanner.setForumCommentNum(commentCount);
                    getActivity().refreshAdapterViewSafe(this);
                    break;
                }
            }
        }
    }

    /**
     * Praise from a post screen for type 2 or 3 forum scan banners: the count grows only when
     * isZan, but the praised flag is set true in either case.
     */
    @Override
    public void onSendIsZanonClick(long id, boolean isZan) {
        List<FeaturedAppInfo> data = getData();
        for (FeaturedAppInfo item : data) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) bannerInfo;
                if (id == forumBanner.getForumPostInnerId()
                        && (forumBanner.getForumType() == 2 || forumBanner.getForumType() == 3)) {
                    if (isZan) {
                        forumBanner.setForumPraiseNum(forumBanner.getForumPraiseNum() + 1);
                    }
                    forumBanner.setForumIsPraise(true);
                    getActivity().refreshAdapterViewSafe(this);
                    break;
                }
            }
        }

        if(!hasBanner() || mBannerList == null){
            return;
        }

        List<BannerInfo> data1 = mBannerList;
        for (BannerInfo item : data1) {
            if (item instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) item;
                if (id == forumBanner.getForumPostInnerId()
                        && (forumBanner.getForumType() == 2 || forumBanner.getForumType() == 3)) {
                    if (isZan) {
                        forumBanner.setForumPraiseNum(forumBanner.getForumPraiseNum() + 1);
                    }
                    forumBanner.setForumIsPraise(true);
                    getActivity().refreshAdapterViewSafe(this);
                    break;
                }
            }
        }
    }

    /**
     * Redraws the list when any forum scan, multi-game or multi-forum banner is present in the
     * base data or the banner list, since those rows show follow state. The top header is
     * refreshed in every case.
     */
    @Override
    public void onAllFollowsLoaded() {
        boolean refresh = false;
        for (FeaturedAppInfo item : getData()) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo
                    || bannerInfo instanceof BannerMultipleGameInfo
                    || bannerInfo instanceof BannerMultipleForumInfo) {
                refresh = true;
                break;
            }
        }
        if (!refresh && hasBanner() && mBannerList != null){
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo
                        ||bannerInfo instanceof BannerMultipleGameInfo
                    || bannerInfo instanceof BannerMultipleForumInfo ) {
                    refresh = true;
                    break;
                }
            }
        }

        if (refresh) {
            getActivity().refreshAdapterViewSafe(this);
        }

        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);

    }

    /**
     * Redraws when a type 1 forum scan banner names the followed package, or when any multi-game
     * or multi-forum banner exists. The banner list is scanned only when the base data gave no
     * reason, and the header is always refreshed.
     */
    @Override
    public void onAddFollowsState(boolean addFlag, boolean onRequest, FollowsInfo info, MarketBaseActivity activity) {
        boolean refresh = false;
        for (FeaturedAppInfo item : getData()) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) bannerInfo;
                if (!StringUtils.isEmpty(forumBanner.getForumPKGId())&& forumBanner.getForumPKGId().equals(info.getPackageName()) && forumBanner.getForumType() == 1) {
                    refresh = true;
                    break;
                }
            } else if (bannerInfo instanceof BannerMultipleGameInfo
                    || bannerInfo instanceof BannerMultipleForumInfo) {
                refresh = true;
                break;
            }
        }
        if (!refresh && hasBanner() && mBannerList != null) {
            for (BannerInfo item : mBannerList) {
                if (item instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) item;
                    if (!StringUtils.isEmpty(forumBanner.getForumPKGId())&& forumBanner.getForumPKGId().equals(info.getPackageName()) && forumBanner.getForumType() == 1) {
                        refresh = true;
                        break;
                    }
                } else if (item instanceof BannerMultipleGameInfo
                    ||item instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }
        }
        if (refresh) {
            getActivity().refreshAdapterViewSafe(this);
        }

        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Same check as onAddFollowsState, run for a removed follow.
     */
    @Override
    public void onRemoveFollowsState(boolean removeFlag, FollowsInfo info) {
        boolean refresh = false;
        for (FeaturedAppInfo item : getData()) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) bannerInfo;
                if (!StringUtils.isEmpty(forumBanner.getForumPKGId())&&forumBanner.getForumPKGId().equals(info.getPackageName()) && forumBanner.getForumType() == 1) {
                    refresh = true;
                    break;
                }
            } else if (bannerInfo instanceof BannerMultipleGameInfo
                    || bannerInfo instanceof BannerMultipleForumInfo) {
                refresh = true;
                break;
            }
        }
        if (!refresh && hasBanner() && mBannerList != null) {
            for (BannerInfo item : mBannerList) {
                if (item instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) item;
                    if (!StringUtils.isEmpty(forumBanner.getForumPKGId())&&forumBanner.getForumPKGId().equals(info.getPackageName()) && forumBanner.getForumType() == 1) {
                        refresh = true;
                        break;
                    }
                } else if (item instanceof BannerMultipleGameInfo
                    ||item instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }
        }
        if (refresh) {
            getActivity().refreshAdapterViewSafe(this);
        }

        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Forum-follow counterpart of onAllFollowsLoaded, with the same banner classes.
     */
    @Override
    public void onAllFollowsForumLoaded() {
        boolean refresh = false;
        for (FeaturedAppInfo item : getData()) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                refresh = true;
                break;
            } else if(bannerInfo instanceof BannerMultipleGameInfo
                    || bannerInfo instanceof BannerMultipleForumInfo) {
                refresh = true;
                break;
            }
        }
        if (!refresh && hasBanner() && mBannerList != null){
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo instanceof ForumScanInnerBannerInfo
                        ||bannerInfo instanceof BannerMultipleGameInfo
                        ||bannerInfo instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }
        }

        if (refresh) {
            getActivity().refreshAdapterViewSafe(this);
        }

        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Forum follow added: type 2 forum scan banners match on the forum id instead of a package
     * name.
     */
    @Override
    public void onAddFollowsForumState(boolean addFlag, boolean addOK, ForumInfo info, MarketBaseActivity activity) {
        boolean refresh = false;
        for (FeaturedAppInfo item : getData()) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) bannerInfo;
                if (!StringUtils.isEmpty(forumBanner.getForumPKGId())&&forumBanner.getForumPKGId().equals(info.getId()) && forumBanner.getForumType() == 2) {
                    refresh = true;
                    break;
                }
            } else if(bannerInfo instanceof BannerMultipleGameInfo
                    || bannerInfo instanceof BannerMultipleForumInfo) {
                refresh = true;
                break;
            }
        }
        if (!refresh && hasBanner() && mBannerList != null) {
            for (BannerInfo item : mBannerList) {
                if (item instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) item;
                    if (!StringUtils.isEmpty(forumBanner.getForumPKGId()) && forumBanner.getForumPKGId().equals(info.getId()) && forumBanner.getForumType() == 2) {
                        refresh = true;
                        break;
                    }
                } else if(item instanceof BannerMultipleGameInfo
                        ||item instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }
        }
        if (refresh) {
            getActivity().refreshAdapterViewSafe(this);
        }

        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    /**
     * Forum follow removed; a matching type 2 forum scan banner in the base data redraws the list
     * at once.
     */
    @Override
    public void onRemoveFollowsForumState(boolean removeFlag, ForumInfo info) {
        boolean refresh = false;
        for (FeaturedAppInfo item : getData()) {
            BannerInfo bannerInfo = item.getBannerInfo();
            if (bannerInfo instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) bannerInfo;
                if (!StringUtils.isEmpty(forumBanner.getForumPKGId())&&forumBanner.getForumPKGId().equals(info.getId()) && forumBanner.getForumType() == 2) {
                    getActivity().refreshAdapterViewSafe(this);
                    break;
                }
            } else if(bannerInfo instanceof BannerMultipleGameInfo
                    || bannerInfo instanceof BannerMultipleForumInfo) {
                refresh = true;
                break;
            }
        }
        if (!refresh && hasBanner() && mBannerList != null) {
            for (BannerInfo item : mBannerList) {
                if (item instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo forumBanner = (ForumScanInnerBannerInfo) item;
                    if (!StringUtils.isEmpty(forumBanner.getForumPKGId())&&forumBanner.getForumPKGId().equals(info.getId()) && forumBanner.getForumType() == 2) {
                        refresh = true;
                        break;
                    }
                } else if(item instanceof BannerMultipleGameInfo
                        ||item instanceof BannerMultipleForumInfo) {
                    refresh = true;
                    break;
                }
            }
        }
        if (refresh) {
            getActivity().refreshAdapterViewSafe(this);
        }

        TopBannerUtils.refreshTopHeader(mActivity, mHeaderHolder);
    }

    // 点击了投票选项以后的回调
    @Override
    public void performVote(final long tid, final int choiceId, View clickedView, BannerTopicVoteHolder.IVoteCallback callback) {
        // Repeat taps within 1000 ms are ignored before any login check.
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }
        // When logged in, the cached vote is cleared, the callback is kept, and the vote is sent
        // on CommonTaskExecutor behind a non-cancelable progress dialog.
        if (checkLogin()) {
            // 消除刚才点击之后的登录缓存
            sTid = -1;
            sChoiceId = -1;
            sClickedView = null;
            mCallback = callback;
            PathAnalysis.append(25165920L);
            final MarketProgressDialog porcessDialog = new MarketProgressDialog(mActivity);
            porcessDialog.setCancelable(false);
            porcessDialog.setText(R.string.comment_sending);

            porcessDialog.show();
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    VoteProtocol vp = new VoteProtocol(mActivity);
                    vp.setPath(PathAnalysis.getPath());
                    // The request runs on the executor, and its result code is handled in a
                    // runnable posted to the activity.
                    final int code = vp.setInput(tid, choiceId).request();
                    porcessDialog.dismissSafe();
                    mActivity.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 200 reports success to the callback once and broadcasts the
                            // chosen id. Code 505 broadcasts 0 and 506 broadcasts -1;
                            // onVotePostResult turns these into vote state 0, and into state 2
                            // without a count change.
                            if (code == 200) {
                                if (mCallback != null) {
                                    mCallback.onVoteSuccess(tid, choiceId);
                                    mCallback = null;
                                }
                                VotePostManager.getInstance(getActivity()).notifyVotePostObserver(tid, choiceId);

                            } else if (code == 505) {
                                VotePostManager.getInstance(getActivity()).notifyVotePostObserver(tid, 0);
                            } else if(code == 506){
                                VotePostManager.getInstance(getActivity()).notifyVotePostObserver(tid, -1);
                            }else {
                                LogUtils.e("啊，VoteAdapter -> performVote 异常了");
                            }
                        }
                    });
                }
            });
        } else {
            // 临时的点击信息缓存起来，等待用户处理登录成功时候的回调
            sTid = tid;
            // When not logged in, checkLogin has already opened the login screen, and the vote is
            // cached for continueVote.
            sChoiceId = choiceId;
            sClickedView = clickedView;
            mCallback = callback;

        }
    }
    // 登录成功以后的回调
    @Override
    public void continueVote() {
        // Replays the cached vote after login. Any missing part (a negative id or choice, or a
        // null view or callback) means nothing is cached, and nothing happens.
        long tid = sTid;
        int choiceId = sChoiceId;
        if (tid < 0 || choiceId < 0 || sClickedView == null || mCallback == null) {
            return;
        }
        performVote(tid, choiceId, sClickedView, mCallback);
    }
    // 通知相关界面刷新投票数据
    @Override
    public void refreshVoteData(long tid, int choiceId, View clickedView) {
        // Only broadcasts; the data changes happen in each VotePostManager observer's
        // onVotePostResult.
        VotePostManager.getInstance(getActivity()).notifyVotePostObserver(tid, choiceId);
    }

    /**
     * 未登录时拉起登录界面
     * @return 是否已登录
     */
    private boolean checkLogin() {
        // An empty stored user name counts as logged out. The login screen is then opened with
        // page type 1 and request code 3843, and false is returned at once.
        DataPref dataPref = DataPref.getInstance(getActivity());
        if (dataPref.userNameIsEmpty()) {
            Intent tIntent = new Intent(getActivity(), AccountTransactionsActivity.class);
            tIntent.putExtra("PAGE_TYPE", 1) ;
            getActivity().startActivityForResult(tIntent, 3843);
            return false;
        }
        return true;
    }
    /**
     * Topics with vote data, keyed by topic id and filled by getBannerType for style-0 forum
     * topics.
     */
    private LongSparseArray<TopicInfo> mVoteData = new LongSparseArray<>();

    /**
     * Updates a cached topic's vote after a result. For example, with left id 11 and right id 12,
     * choice 11 sets state 2 and adds one to the left count, choice 0 sets state 0, choice -1 sets
     * state 2 only, and any other value is logged. Topics not in mVoteData, or without vote info,
     * are ignored.
     */
    @Override
    public void onVotePostResult(long tid, int choiceId) {
        TopicInfo info = mVoteData.get(tid, null);
        if (info != null) {
            if (info.getVoteInfo()  != null) {
                VoteInfo vote = info.getVoteInfo();
                if (choiceId == vote.getLeftId()) {
                    vote.setVoteState(2);
                    vote.setVoteLeftCnt(vote.getVoteLeftCnt() + 1);
                } else if (choiceId == vote.getRightId()) {
                    vote.setVoteState(2);
                    vote.setVoteRightCnt(vote.getVoteRightCnt() + 1);
                } else if (choiceId == 0) {
                    // 已经投过票,置为0
                    vote.setVoteState(0);
                } else if (choiceId == -1) {
                    vote.setVoteState(2);
                } else {
                    LogUtils.e("啊，VoteAdapter refreshVoteData有问题了");
                }
                notifyDataSetChanged();
            }
        }
    }
}
