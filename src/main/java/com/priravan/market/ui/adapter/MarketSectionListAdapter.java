/*
 * Builds the rows of a sectioned Android list that mixes page data with server-sent banner cards,
 * and keeps those rows in step with download, install, package, subscribe, comment and follow
 * events. Section data enters through the constructor, setData or onLoadMore. Each batch passes
 * through appendData, whose filter and duplicate hooks decide what is kept in mSections. Banners
 * enter through setBannerData or a load-more page, are stored in mBannerList and get their
 * positions clamped. For each row, getItem1 decides whether it is a banner or a data item,
 * getItemViewTypeInner maps it to a view-type constant, and getHolder hands it to a factory that
 * reuses a recycled holder of the same class or builds a new one. Event callbacks are only
 * received between startObserveAppState and stopObserveAppState; they refresh visible holders
 * through posts to the UI thread.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.SectionListAdapter;
import com.priravan.common.ui.widget.SectionListView;
import com.priravan.common.util.CommonUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AdsManager;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.HighOpinionManager;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerActionCardInfo;
import com.priravan.market.model.BannerCommentInfo;
import com.priravan.market.model.BannerH5GameInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerLargeImage;
import com.priravan.market.model.BannerMultipleForumInfo;
import com.priravan.market.model.BannerMultipleGameInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BannerMutilLineInfo;
import com.priravan.market.model.BannerTopicInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.DownloadRecommInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.ForumScanInnerBannerInfo;
import com.priravan.market.model.ForumScanInnerSinglePicBannerInfo;
import com.priravan.market.model.ForumScanInnerThreePicBannerInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.InstalledAppInfo;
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
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BannerActionCardHolder;
import com.priravan.market.ui.holder.BannerDoubleHolder;
import com.priravan.market.ui.holder.BannerForumsAttentionHolder;
import com.priravan.market.ui.holder.BannerH5GameHolder;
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
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.holder.BannerTopicInfoHolder;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.CommonHeaderHolder;
import com.priravan.market.ui.holder.DownloadRecommendWidgetHolder;
import com.priravan.market.ui.holder.FeatureHeaderHolder;
import com.priravan.market.ui.holder.ForumScanInnerBannerHolder;
import com.priravan.market.ui.holder.HeaderAdItem;
import com.priravan.market.ui.holder.MutilLinesBaseHolder;
import com.priravan.market.ui.holder.NewListAppHolder;
import com.priravan.market.ui.holder.SectionHeaderHolder;
import com.priravan.market.ui.holder.SectionSoftMoveHolder;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.ui.widget.CustomValueAnimator;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.widget.SectionBannerHolder;
import com.priravan.market.util.TopBannerUtils;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 这个类实现的是直到顶部的头
 */
public abstract class MarketSectionListAdapter<Data, SectionData extends SectionDataInterface<Data>, Filter> extends SectionListAdapter
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        DownloadRecommendWidgetHolder.DownRecommendRefreshListener, BaseAppItemHolder.OnOperationClickListener,
        DownloadManager.DownloadObserver, AppManager.PackageObserver, AppManager.AppUpdateObserver,
        DownloadManager.InstallObserver, ResponseManager.OnSubscribeActionOkListener,
        HighOpinionManager.OnPreviewInnerHighOpinionCommentObserver, AppManager.SendPostCommentTotalReplyCountObserver,
        AppManager.FollowObserver, AppManager.FollowForumObserver {

    /**
     * Base value added to every banner view type, so the banner constants fall in 5..36. For
     * example VIEW_TYPE_ITEM_BANNER_SINGLE is 4 + 1 = 5. Index 5 is not used by any banner
     * constant; it is taken by VIEW_TYPE_ITEM_RECOMMOND, which is 9 (4 + 5).
     */
    protected static final int VIEW_TYPE_ITEM_OFFSET = 4;

    /**
     * 4 + 6 = 10. getItemViewTypeInner chooses it for a type 1 or 2 SingleColumnsBanner whose
     * review content is not empty; otherwise the same banner gets VIEW_TYPE_ITEM_BANNER_SINGLE.
     */
    public static final int VIEW_TYPE_BANNER_WITH_REVIEW = VIEW_TYPE_ITEM_OFFSET + 6;
    public static final int VIEW_TYPE_ITEM_BANNER_SINGLE = VIEW_TYPE_ITEM_OFFSET + 1;//單行banner
    public static final int VIEW_TYPE_ITEM_BANNER_MUTILABEL = VIEW_TYPE_ITEM_OFFSET + 2;		//濃縮型banner
    public static final int VIEW_TYPE_ITEM_BANNER_MUTIAPP_IMG = VIEW_TYPE_ITEM_OFFSET + 3;	//多多推荐/多张图模式
    public static final int VIEW_TYPE_ITEM_BANNER_MUTIAPP_TITLE = VIEW_TYPE_ITEM_OFFSET + 4;	//多多推荐/仅文字模式
    /**
     * Fills the unused offset index 5. It is returned for any BaseAppInfo whose display type is 9,
     * which is the value expandRecommend assigns when it opens the download-recommend widget under
     * an app row.
     */
    protected static final int VIEW_TYPE_ITEM_RECOMMOND = 9;
    public static final int VIEW_TYPE_BANNER_RANK_SUBSCRIBE = VIEW_TYPE_ITEM_OFFSET + 7;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_APP = VIEW_TYPE_ITEM_OFFSET + 8;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE = VIEW_TYPE_ITEM_OFFSET + 9;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1 = VIEW_TYPE_ITEM_OFFSET + 10;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE2 = VIEW_TYPE_ITEM_OFFSET + 11;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE = VIEW_TYPE_ITEM_OFFSET + 15;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B = VIEW_TYPE_ITEM_OFFSET + 13;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE = VIEW_TYPE_ITEM_OFFSET + 12;
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE3 = VIEW_TYPE_ITEM_OFFSET + 14;
    public static final int VIEW_TYPE_BANNER_H5_GAME = VIEW_TYPE_ITEM_OFFSET + 16;
    public static final int VIEW_TYPE_BANNER_SCENE_LIST = VIEW_TYPE_ITEM_OFFSET + 17;
    public static final int VIEW_TYPE_BANNER_SINGLE_VIDEO = VIEW_TYPE_ITEM_OFFSET + 18; // 视频
    public static final int VIEW_TYPE_SINGLE_COMMENDER_BANNER = VIEW_TYPE_ITEM_OFFSET + 19; //横版评论
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT = VIEW_TYPE_ITEM_OFFSET + 20; //多应用左侧图标
    public static final int VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD = VIEW_TYPE_ITEM_OFFSET + 21; //多应用左侧图标无下载按钮
    public static final int VIEW_TYPE_BANNER_LARGE_IMAGE = VIEW_TYPE_ITEM_OFFSET + 22; //大图
    public static final int VIEW_TYPE_BANNER_FORUM_ATTENTION = VIEW_TYPE_ITEM_OFFSET + 23; //应用圈
    public static final int VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY = VIEW_TYPE_ITEM_OFFSET + 24; //社区话题
    public static final int VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION = VIEW_TYPE_ITEM_OFFSET + 25; //游戏多推
    public static final int VIEW_TYPE_BANNER_ACTION_CARD = VIEW_TYPE_ITEM_OFFSET + 26; //运营卡片
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP = VIEW_TYPE_ITEM_OFFSET + 27; //多行应用
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK = VIEW_TYPE_ITEM_OFFSET + 28; //多行应用-排名
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE = VIEW_TYPE_ITEM_OFFSET + 29; //多行应用-排名
    public static final int VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK = VIEW_TYPE_ITEM_OFFSET + 30; //多行应用-无排名
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC = VIEW_TYPE_ITEM_OFFSET + 31; //浏览内的弹出（文章一张图）
    public static final int VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC = VIEW_TYPE_ITEM_OFFSET + 32; //浏览内的弹出（文章三张图）

    private static final int BANNER_TYPE_SINGLE_VIDEO = 1; //广告视频

    /**
     * Equals 4 + 32 = 36, the largest banner view type defined in this class.
     */
    public static final int VIEW_TYPE_BANNER_LAST = VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;

    /**
     * Banners shown in the list, or null until appendBannerData first receives a non-empty list.
     * It is a copy-on-write list, so each for-each loop in the observer callbacks works on a
     * snapshot and does not throw ConcurrentModificationException if a posted appendBannerData
     * changes the list during the loop.
     */
    protected Drawable goldDrawable;
    protected CopyOnWriteArrayList<BannerInfo> mBannerList;
    private static final int BANNER_TYPE_LARGE_IMAGE = 1;//大图为一张大图
    public static final int BANNER_TYPE_MULTIPLE_APP = 2;
    private MarketBaseActivity mActivity;
    private DownloadManager mDownloadMgr;
    private AppManager mAppMgr;
    private SettingsManager mSettingsMgr;
    private View mMoreView;
    private View mEndView;
    /**
     * Sections currently shown, in display order. The list object is created once in the
     * constructor and is only cleared and refilled, never replaced, so handleSetDataInner can
     * compare a caller's list against it by reference.
     */
    protected List<SectionData> mSections;
    /**
     * Raw number of items received so far, before filtering and merging (the sum of the section
     * sizes). It is the offset passed to getMoreSectionData when isLoadMoreByItem is true.
     */
    private int mLoadedCount = 0;
    /**
     * Raw number of sections received so far. It is the load-more offset in section mode, the
     * default because isLoadMoreByItem returns false.
     */
    private int mLoadedSectionCount;
    /*有的页面需要提前加载数据；有的页面上的按钮在一部分数据加载完之前，要灰色状态
      所以在数据全部加载完以前需要禁止加载更多*/
    private volatile boolean mBlockLoadMore = false;
    /**
     * Section whose name is currently bound into the pinned header, so onConfigurePinnedHeader
     * only rebinds when the section changes. A value of -1 forces the next call to rebind, and
     * notifyDataSetChanged resets it to -1.
     */
    protected int mFirstVisibleSection = -1;
    private Set<Filter> mFilterPkgs = null;

    /**
     * Download-recommend data reported by OnDownRecommendRefresh, keyed by the id passed to that
     * callback. A later report for the same id replaces the earlier one.
     */
    private Map<Long, DownloadRecommInfo> mDownloadRecommInfos;
    /**
     * Retry layout inside the load-more footer. It is shown when a page fails with a server error
     * and hidden again by clickRefresh. These three views are set by getMoreView, which the
     * constructor calls eagerly.
     */
    private RelativeLayout mLayoutRefresh;
    private RelativeLayout mSpinnerBg;
    private Button mBtnRefresh;

    /**
     * Measured height of a download-recommend row, taken 200 ms after such a row is bound. While
     * it is still 0, expandRecommend falls back to a fixed 50 dp scroll.
     */
    protected volatile int recommendWidgetHeight = 0;

    /**
     * One counter animator per TopAppBanner id. When a recycled row is rebound to the same id, the
     * animation already running continues instead of restarting from zero. All access in
     * setMapHolder is inside synchronized(mAnimMap).
     */
    protected HashMap<String, CustomValueAnimator> mAnimMap;
    /**
     * Decoration ids that have been marked through setDecorId. The set is guarded by its own
     * monitor in both setDecorId and isContainsDecorId.
     */
    protected HashSet<String> mIconDecorList;

    private CustomValueAnimator mValueAnimator = null;
    /**
     * Whether the footer should offer another page. It is volatile because onLoadMore writes it
     * and the constructor, setData paths and setLoadedCount also write it.
     */
    private volatile boolean mHasMore;
    private PageGroup mPageGroup;
    /**
     * Set by stopObserveAppState. The next startObserveAppState then refreshes the whole list
     * once, because any events that arrived while unregistered were not delivered.
     */
    private boolean mObserveStopped = false;
    /**
     * Used only when showBannerBySection() is false. It maps a section index to the banners
     * getItem1 has already placed in that section. getBannerItemCount reads it, so a section's
     * banner count grows as its rows are resolved.
     */
    private SparseArray<List<BannerInfo>> bannerMap = new SparseArray<>();
    /**
     * Banner type compared in handleRefreshBannerItem. A plain BannerSingleHolder is refreshed
     * only when its banner has this type.
     */
    private static final int BANNER_TYPE_SINGLE_RECOMMENDER = 1;

    public MarketSectionListAdapter(MarketBaseActivity activity,
                                    List<SectionData> data, ListView lv, Set<Filter> filterPkgs, boolean registerItemClick) {
        super(activity);
        mActivity = activity;
        mDownloadMgr = DownloadManager.getInstance(activity);
        mAppMgr = AppManager.getInstance(activity);
        mSettingsMgr = SettingsManager.getInstance(activity);
        mSections = new ArrayList<>();
        mFilterPkgs = filterPkgs;
        mAnimMap = new HashMap<>();

        mIconDecorList = new HashSet<>();
        mDownloadRecommInfos = new HashMap<>();
        mHasMore = true;
        // Initial data is appended through the same filter and duplicate hooks as later pages. The
        // counters, however, are taken from the raw list, so the next load-more offset matches
        // what the server sent.
        if (data != null) {
            appendData(data);
            mLoadedSectionCount = data.size();
            for (SectionData sec : data) {
                mLoadedCount += sec.size();
            }
            LogUtils.e("new mLoadedCount " + mLoadedCount);
            // A full first page means more may follow. In section mode with the default increment
            // of 10, ten sections give mHasMore true and seven give false. In item mode the sum of
            // the section sizes is compared with getIncrement().
            mHasMore = isLoadMoreByItem() ? mLoadedCount >= getIncrement() : mLoadedSectionCount >= getSectionIncrement();
        }
        if (lv != null) {
            setListView(lv);
            // Click and long-click listeners are attached only when asked for, so a subclass or
            // page can handle item clicks itself.
            if (registerItemClick) {
                lv.setOnItemClickListener(this);
                lv.setOnItemLongClickListener(this);
            }
        }
        // The footer is inflated eagerly so that mLayoutRefresh, mSpinnerBg and mBtnRefresh
        // already exist before onLoadMore's error path posts a Runnable that uses them.
        this.getMoreView(0, null, null);
    }

    public MarketSectionListAdapter(MarketBaseActivity activity,
                                    List<SectionData> data, ListView lv, PageGroup pg) {
        this(activity, data, lv, null, true);
        // The page group is set after the main constructor has finished, so nothing that runs
        // inside that constructor sees it.
        mPageGroup = pg;
    }

    public MarketSectionListAdapter(MarketBaseActivity activity,
                                    List<SectionData> data, ListView lv) {
        this(activity, data, lv, null, true);
    }

    protected MarketBaseActivity getActivity() {
        return mActivity;
    }

    protected List<SectionData> getData() {
        return this.mSections;
    }

    protected DownloadManager getDownloadManager() {
        return mDownloadMgr;
    }

    protected AppManager getAppManager() {
        return mAppMgr;
    }

    protected SettingsManager getSettingsManager() {
        return mSettingsMgr;
    }

    protected Set<Filter> getFilterPkgs() {
        return mFilterPkgs;
    }

    /**
     * Number of sections asked for per load-more call when loading by section. It also serves as
     * the threshold for deciding whether a first page was full.
     */
    public int getSectionIncrement() {
        return DEFAULT_SECTION_INCREMENT;
    }

    public int getLoadedCount() {
        return mLoadedCount;
    }

    /**
     * Binds a TopAppBanner row and animates its number counting up from 0. The animator is keyed
     * by the banner id, so a recycled holder showing the same banner takes over the existing
     * animation. Without that, every scroll that rebinds the row would restart the count.
     */
    public void setMapHolder(final BannerTopAppHolder holder, TopAppBanner data) {
        if (data == null) {
            return;
        }

        synchronized (mAnimMap) {
            holder.setData(data);
            mValueAnimator = mAnimMap.get(data.getId());

            if (mValueAnimator == null) {
                //新的holder数据，做动画
                mValueAnimator = CustomValueAnimator.ofInt(0, (int) data.getNum());
                mValueAnimator.setHolder(holder);
                mValueAnimator.setDuration(2000);
                mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (animator instanceof CustomValueAnimator) {
                            CustomValueAnimator customValueAnimator = (CustomValueAnimator) animator;
                            // Updates are ignored unless this animator is still the one stored for
                            // the holder's banner id.
                            CustomValueAnimator anim = mAnimMap.get(customValueAnimator.getHolder().getData().getId());
                            if (anim == animator) {
                                String strPlayPerson = animator.getAnimatedValue().toString();
                                int len = strPlayPerson.length();
                                // The display width is the digit count of the final number. For
                                // example, a target of 12345 and an animated value of 87 give
                                // total 5 and len 2, so the text is "00087".
                                int total = String.valueOf(anim.getHolder().getData().getNum()).length();
                                // The width is capped at 8 digits. When the animated value already
                                // has at least as many digits as the width, no zeros are added.
                                total = total > 8 ? 8 : total;
                                String az = "";
                                if (total > 8) {
                                    az = "99999999";
                                } else {
                                    StringBuilder temp = new StringBuilder();
                                    for (int i = 0; i < (total - len); i++) {
                                        temp.append("0");
                                    }
                                    az = temp.append(strPlayPerson).toString();
                                }

                                // On the final frame the exact target number is written without
                                // padding, so the row ends on the real value and not on a
                                // zero-padded form.
                                if (animator.getAnimatedFraction() >= 1) {
                                    anim.getHolder().setPersonNum(anim.getHolder().getData().getNum() + "");
                                } else {
                                    anim.getHolder().setPersonNum(az);
                                }
                            }
                        }
                    }
                });
                mAnimMap.put(data.getId(), mValueAnimator);
                mValueAnimator.start();
            } else {
                //对于数据没有变更持有相同的的数据的holder,用新的holder做动画
                mValueAnimator.setHolder(holder);
                // 动画未在运行时，需要重新赋值numtext
                if (!mValueAnimator.isRunning()) {
                    mValueAnimator.getHolder().setPersonNum(data.getNum() + "");
                }
            }
        }
    }

    /**
     * Returns false for a null or empty id, or before the set exists; otherwise it checks
     * membership under the set's lock.
     */
    public boolean isContainsDecorId(String decorId) {
        if (!StringUtils.isEmpty(decorId) && mIconDecorList != null) {
            synchronized (mIconDecorList) {
                return mIconDecorList.contains(decorId);
            }
        }

        return false;
    }

    /**
     * Records a decoration id; null or empty ids are ignored. Adding an id that is already present
     * has no effect, because the backing structure is a set.
     */
    public void setDecorId(String decorId) {
        if (!StringUtils.isEmpty(decorId) && mIconDecorList != null) {
            synchronized (mIconDecorList) {
                mIconDecorList.add(decorId);
            }
        }
    }

    @Override
    public void setListView(AbsListView lv) {
        super.setListView(lv);
        if (lv instanceof MarketListView) {
        }
    }

    /**
     * Replaces the item counter with a caller-supplied total and recomputes mHasMore with the same
     * rule as the constructor. In section mode the result depends only on mLoadedSectionCount,
     * which this method leaves unchanged.
     */
    public void setLoadedCount(int totalCount) {
        mLoadedCount = totalCount;
        mHasMore = isLoadMoreByItem() ? mLoadedCount >= getIncrement() : mLoadedSectionCount >= getSectionIncrement();
    }

    public static final int DEFAULT_SECTION_INCREMENT = 10;

    /**
     * Registers this adapter with every manager whose events change row state. It must be paired
     * with stopObserveAppState, because the managers keep a reference to the adapter while it is
     * registered.
     */
    public void startObserveAppState() {
        if (mObserveStopped) {
            // Refreshes before re-registering so that download or install changes that happened
            // while observation was stopped show up at once.
            getActivity().refreshAdapterViewSafe(this);
            mObserveStopped = false;
        }

        getDownloadManager().registerDownloadObserver(this);
        getDownloadManager().registerInstallObserver(this);
        getAppManager().registerPackageObserver(this);
        getAppManager().registerAppUpdateObserver(this);
        ResponseManager.getInstance().regsiterSubscribeActionOkObserver(this);
        HighOpinionManager.getInstance(getActivity()).registerPreviewInnerHighOpinionCommentObserver(this);

        AppManager.getInstance(getActivity()).registerSendPostCommentObserver(this);
        AppManager.getInstance(getActivity()).registerFollowForumObserver(0, this);
        AppManager.getInstance(getActivity()).registerFollowObserver(this);
    }

    /**
     * Removes every registration made in startObserveAppState and marks the adapter as stopped, so
     * the next start performs a catch-up refresh.
     */
    public void stopObserveAppState() {
        getDownloadManager().unregisterDownloadObserver(this);
        getDownloadManager().unregisterInstallObserver(this);
        getAppManager().unregisterPackageObserver(this);
        getAppManager().unregisterAppUpdateObserver(this);
        mObserveStopped = true;
        ResponseManager.getInstance().unregsiterSubscribeActionOkObserver(this);
        HighOpinionManager.getInstance(getActivity()).unregisterPreviewInnerHighOpinionCommentObserver(this);

        AppManager.getInstance(getActivity()).unregisterSendPostCommentObserver(this);
        AppManager.getInstance(getActivity()).unregisterFollowForumObserver(this);
        AppManager.getInstance(getActivity()).unregisterFollowObserver(this);
    }

    /**
     * Supplies the holder for the header that stays pinned at the top of the list.
     * getPinnedHeaderView calls it on every request.
     */
    public abstract SectionHeaderHolder<SectionData> getPinnedHeaderHolder();

    @Override
    public View getPinnedHeaderView() {
        SectionHeaderHolder<SectionData> holder = getPinnedHeaderHolder();
        View pinnedHeaderView = holder.getRootView();
        if (pinnedHeaderView != null) {
            pinnedHeaderView.setTag(holder);
        }
        holder.setSectionBackground(null);
        holder.setSectionRootBackground(null);
        return pinnedHeaderView;
    }

    @Override
    protected int getNonHeaderItemViewType(int section, int position, int sectionPosition) {
        Object obj = this.getItem(section, position, sectionPosition);
        return getItemViewTypeInner(obj, section, position, sectionPosition);
    }

    /**
     * Chooses a view type from the banner's server type code and, for some codes, a sub-field. For
     * example, type 9 with display 1 gives VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT (24), and type 9 with
     * display 3 falls back to the title-only type (8). The casts rely on each type code arriving
     * as its matching model class.
     */
    private int getItemViewTypeInner(Object obj, int section, int position, int sectionPosition) {
        if (obj instanceof BannerInfo) {
            BannerInfo bannerInfo = (BannerInfo) obj;
            if (bannerInfo == null) {
                return super.getNonHeaderItemViewType(section, position, sectionPosition);
            }
            // Types 1 and 2 share one layout unless the banner carries review text; in that case
            // the review variant (10) is used.
            int type = bannerInfo.getType();
            if (type == 1 || type == 2) {
                if (bannerInfo instanceof SingleColumnsBanner) {
                    final SingleColumnsBanner singleBanner = (SingleColumnsBanner) bannerInfo;
                    if (!StringUtils.isEmpty(singleBanner.getReviewsContent())) {
                        return VIEW_TYPE_BANNER_WITH_REVIEW;
                    }
                }
                return VIEW_TYPE_ITEM_BANNER_SINGLE;
            } else if (type == 8) {
                return VIEW_TYPE_ITEM_BANNER_MUTIAPP_TITLE;
            } else if (type == 9) {
                FourColumnsBanner fourBanner = (FourColumnsBanner) bannerInfo;
                if (fourBanner.getDisplay() == 0) {
                    return VIEW_TYPE_ITEM_BANNER_MUTIAPP_IMG;
                } else if (fourBanner.getDisplay() == 1) {
                    return VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT;
                } else if (fourBanner.getDisplay() == 2) {
                    return VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD;
                } else {
                    return VIEW_TYPE_ITEM_BANNER_MUTIAPP_TITLE;
                }
            } else if (type == 35) {
                return VIEW_TYPE_BANNER_LARGE_IMAGE;
            } else if (type == 21) {
                return VIEW_TYPE_BANNER_RANK_SUBSCRIBE;
            } else if (type == 22) {
                return VIEW_TYPE_BANNER_SUBSCRIBE_APP;
            } else if (type == 23) {
                return VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE;
            } else if (type == 40) {
                return VIEW_TYPE_BANNER_ACTION_CARD;
            } else if (type == 41) {
                // Type 41 splits four ways. A single item gives the single layout, ranked (33) or
                // unranked (34). Several items give the list layout, ranked (32) or plain (31).
                BannerMutilLineInfo bannerInfo1 = (BannerMutilLineInfo) bannerInfo;
                if (bannerInfo1.getItems().size() == 1) {
                    if (bannerInfo1.isShowOrder()) {
                        return VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE;
                    } else {
                        return VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK;
                    }
                } else {
                    return bannerInfo1.isShowOrder() ? VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK : VIEW_TYPE_BANNER_MUTIL_LINE_APP;
                }
            } else if (type == 31) {
                return VIEW_TYPE_BANNER_SCENE_LIST;
            } else if (type == 32) { //视频
                return VIEW_TYPE_BANNER_SINGLE_VIDEO;
            } else if (type == 33) {
                return VIEW_TYPE_SINGLE_COMMENDER_BANNER;
            } else if (type == 27) {
                return VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE;
            } else if (type == 28) {
                return VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B;
            } else if (type == 26) {
                // Type 26 uses style 1 for style value 1 and style 2 for any other value. Type 29
                // is handled separately as style 3.
                if (((SingleColumnsBanner) bannerInfo).getStyle() == 1) {
                    return VIEW_TYPE_BANNER_SINGLE_APP_STYLE1;
                }
                return VIEW_TYPE_BANNER_SINGLE_APP_STYLE2;
            } else if (type == 30) {
                return VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE;
            } else if (type == 29) {
                return VIEW_TYPE_BANNER_SINGLE_APP_STYLE3;
            } else if (type == 25) {
                return VIEW_TYPE_BANNER_H5_GAME;
            } else if (type == 45) {
                return VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION;
            } else if (type == 46) {
                return VIEW_TYPE_BANNER_FORUM_ATTENTION;
            } else if (type == 44) {
                return VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY;
            } else if (type == 38) {
                return VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC;
            } else if (type == 39) {
                return VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC;
            }
        } else if (obj instanceof BaseAppInfo) {
            int appType = ((BaseAppInfo) obj).getDisplayType();
            if (appType == 3) {
                return super.getNonHeaderItemViewType(section, position, sectionPosition);
            } else if (appType == 9) {
                return VIEW_TYPE_ITEM_RECOMMOND;
            }
        }

        return super.getNonHeaderItemViewType(section, position, sectionPosition);
    }

    @Override
    protected int getNonHeaderItemViewTypeCount() {
        return super.getNonHeaderItemViewTypeCount() + 6 + VIEW_TYPE_ITEM_OFFSET + 4 + 2
                + 1 + 1 + 1 + 2 + 1 + 3 + 3 + 1 + 2 + 1;
    }

    public boolean hasBanners() {
        return mBannerList != null && mBannerList.size() > 0;
    }

    /**
     * True means at most one banner per section, placed after that section's data rows and matched
     * by banner position == section index. False means banner positions are flat list indexes and
     * are tracked per section in bannerMap.
     */
    protected boolean showBannerBySection() {
        return true;
    }

    //部分页面因为有多个分割区，而banner数目请求列表一次问题，
    //需要显示在指定banner的指定position上
    protected int getBannerItemCount(int section) {
        if (showBannerBySection()) {
            BannerInfo bannerInfo = getBannerInfo(section);
            if (bannerInfo != null) {
                return 1;
            }
        } else {
            List<BannerInfo> bannerList = bannerMap.get(section);
            if (bannerList != null) {
                return bannerList.size();
            }
        }
        return 0;
    }

    @Override
    public final Object getItem(int section, int position, int sectionPosition) {
        return getItem1(section, position, sectionPosition);
    }

    /**
     * Decides whether a row is a banner or a data item, then delegates data rows to getItemInner.
     * In section mode the second argument is used as the section index and the third as the row
     * within it. For a section with 5 items and a banner at its index, rows 0..4 are data and row
     * 5 is the banner.
     */
    private Object getItem1(int section, int position, int sectionPosition) {
        if (showBannerBySection()) {
            if (hasBanners() && sectionPosition == getSectionItemCount(position)) {
                BannerInfo bannerInfo = getBannerInfo(position);
                if (bannerInfo != null) {
                    return bannerInfo;
                }
            }
        } else {
            if (hasBanners()) {
                // The flat banner index is section minus the list's header views minus position.
                // For example, 1 header view, section 7 and position 0 give index 6. This branch
                // casts the list to ListView, so it assumes the list is one.
                int headerViewCount = ((ListView) mAbsListView).getHeaderViewsCount();
                int pos = section - headerViewCount - position;

                BannerInfo bannerInfo = getBannerInfo(pos);
                if (bannerInfo != null) {

                    // Records the banner under its section the first time it is found; contains()
                    // keeps repeated lookups for the same row from adding it twice.
                    List<BannerInfo> list = bannerMap.get(position);

                    if (list == null) {
                        list = new ArrayList<>();
                        bannerMap.put(position, list);
                    }

                    if (!list.contains(bannerInfo)) {
                        list.add(bannerInfo);
                    }
                    return bannerInfo;
                } else {
                    List<BannerInfo> list = bannerMap.get(position);
                    int temp = 0;

                    if (list != null) {
                        // Counts the recorded banners in this section whose position is before the
                        // row, then shifts the data index back by that many. For example, one
                        // banner at 3 and a requested row 6 resolve to data row 5.
                        for (BannerInfo bannerInfoTemp : list) {
                            if (bannerInfoTemp.getPosition() < section) {
                                temp++;
                            }
                        }
                    }

                    if (sectionPosition >= temp) {
                        sectionPosition -= temp;
                    }
                }
            }
        }

        return getItemInner(section, position, sectionPosition);
    }

    public abstract Object getItemInner(int section, int position, int sectionPosition);

    /**
     * Linear search that returns the first banner with a matching position, or null when there are
     * no banners. If two banners share a position, only the earlier one in the list is ever shown.
     */
    public BannerInfo getBannerInfo(int position) {
        if (mBannerList != null && mBannerList.size() > 0) {
            for (BannerInfo bannerInfo : mBannerList) {
                if (bannerInfo.getPosition() == position) {
                    return bannerInfo;
                }
            }
        }

        return null;
    }

    //只显示section有效
    @Override
    public final int getItemCount(int section) {
        return getSectionItemCount(section) + getBannerItemCount(section);
    }

    protected int getSectionItemCount(int section) {
        // Reads the section's size directly, so the index must lie within mSections.
        return getData().get(section).size();
    }

    private boolean hasSingleBannerHeader() {
        // True when the first displayed holder is a header banner, as judged by TopBannerUtils;
        // false when nothing is displayed.
        List<ImageItem> list = getDisplayedItems();
        if (list != null && list.size() > 0) {
            boolean isHashHeader = TopBannerUtils.isHasHeaderBanner(list.get(0));
            return isHashHeader;
        }
        return false;
    }

    protected void refreshItem(final long aid) {
        refreshItem(aid, null);
    }

    protected void refreshItem(final long aid, final Integer state) {
        // there's a TOCTTOU problem in the system if download manager
        // removes any tasks while refreshing according to download change,
        // which may result in the getItem method in DownloadListAdapter
        // returns an IndexOutOfBoundsException.
        // so we have to catch this Exception.
        // note that don't synchronize the task removal and referresh actions.
        // because the refresh will update item state in UI thread, and a
        // dead lock will occur.
        try {
            // Each displayed holder is first offered to the banner handlers. Only a holder they do
            // not claim is checked as an AppInfoHolder whose aid matches. The refresh itself is
            // posted to the UI thread, and state is passed through unchanged.
            List<ImageItem> itemList = getDisplayedItems();
            for (int index = 0; index < itemList.size(); index++) {
                final ImageItem itemHolder = itemList.get(index);
                if (!handleRefreshBannerItem(aid, itemHolder)) {
                    if (itemHolder instanceof AppInfoHolder) {
                        final AppInfoHolder holder = (AppInfoHolder) itemHolder;
                        if (aid == holder.getData().getAid()) {
                            getActivity().post(new Runnable() {

                                @Override
                                public void run() {
                                    holder.refreshState(state);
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

    protected void refreshItem(final String packageName) {
        refreshItem(packageName, null);
    }

    protected void refreshItem(final String packageName, final Integer state) {
        // there's a TOCTTOU problem in the system if download manager
        // removes any tasks while refreshing according to download change,
        // which may result in the getItem method in DownloadListAdapter
        // returns an IndexOutOfBoundsException.
        // so we have to catch this Exception.
        // note that don't synchronize the task removal and referresh actions.
        // because the refresh will update item state in UI thread, and a
        // dead lock will occur.
        try {
            // Same walk as the aid overload, matching by package name. TextUtils.equals treats two
            // nulls as equal and a single null as unequal.
            List<ImageItem> itemList = getDisplayedItems();
            for (int index = 0; index < itemList.size(); index++) {
                final ImageItem itemHolder = itemList.get(index);
                if (!this.handleRefreshBannerItem(packageName, itemHolder)) {
                    if (itemHolder instanceof AppInfoHolder) {
                        final AppInfoHolder holder = (AppInfoHolder) itemHolder;
                        if (TextUtils.equals(packageName, holder.getData().getPackageName())) {
                            getActivity().post(new Runnable() {

                                @Override
                                public void run() {
                                    holder.refreshState(state);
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
     * Refreshes holders that show app state inside banners. It returns true when the holder is a
     * banner kind this method claims, so callers stop there, and false to let them test other
     * holder kinds. It returns early when there are neither banners nor a header banner.
     */
    private boolean handleRefreshBannerItem(ImageItem holder) {
        if (!hasBanners() && !hasSingleBannerHeader()) {
            return false;
        }
        // The three app-style holders are tested first and refreshed whatever their banner type.
        // The more general BannerSingleHolder branch below only refreshes type
        // BANNER_TYPE_SINGLE_RECOMMENDER.
        if (holder instanceof BannerSingleWithAppStyle3Holder
                || holder instanceof BannerSingleWithAppStyle2Holder
                || holder instanceof BannerSingleWithAppStyle1Holder) {
            // 当前项显示的场景
            final BannerSingleHolder singleHolder = (BannerSingleHolder) holder;
            if (singleHolder.getData() != null) {
                this.getActivity().post(new Runnable() {

                    @Override
                    public void run() {
                        singleHolder.refreshState();
                    }
                });
            }
        } else if (holder instanceof BannerSingleHolder) {
            final BannerSingleHolder singleHolder = (BannerSingleHolder) holder;
            if (singleHolder.getData() != null) {
                if (singleHolder.getData().getType() == BANNER_TYPE_SINGLE_RECOMMENDER) {
                    this.getActivity().post(new Runnable() {
                        @Override
                        public void run() {
                            singleHolder.refreshState();
                        }
                    });
                }
            }
        } else if (holder instanceof BannerDoubleHolder) {
            // 无需刷新
        } else if (holder instanceof BannerMultipleFlowHolder) {
            // 多应用（图标形式的多应用流）显示的场景
            final BannerMultipleFlowHolder multipleFlowHolder = (BannerMultipleFlowHolder) holder;
            this.getActivity().post(new Runnable() {

                @Override
                public void run() {
                    multipleFlowHolder.refreshState();
                }
            });
        } else if (holder instanceof BannerPlanAppHolder) {
            //预约中心多应用
            final BannerPlanAppHolder planAppHolder = (BannerPlanAppHolder) holder;
            this.getActivity().post(new Runnable() {

                @Override
                public void run() {
                    planAppHolder.refreshState();
                }
            });
        } else if (holder instanceof SubscribeActionAppHolder) {
            //预约中心单应用
            final SubscribeActionAppHolder planAppHolder = (SubscribeActionAppHolder) holder;
            this.getActivity().post(new Runnable() {

                @Override
                public void run() {
                    planAppHolder.refreshState();
                }
            });
        } else if (holder instanceof BannerVideoPlayHolder) {
            final BannerVideoPlayHolder videoHolder = (BannerVideoPlayHolder) holder;

            // A video holder with no data is still reported as handled, without posting any
            // refresh.
            if (videoHolder.getData() == null) {
                return true;
            }

            if (videoHolder.getData().getType() == 32) {
                this.getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        videoHolder.refreshState();
                    }
                });
            }
        } else if (holder instanceof BannerSingleCommentHolder) {
            final BannerSingleCommentHolder commentHolder = (BannerSingleCommentHolder) holder;

            if (commentHolder.getData() != null && commentHolder.getData().getType() == 33) {
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        commentHolder.refreshState();
                    }
                });
            }
            // Returns false even after posting a refresh, so the calling overload keeps testing
            // the same holder against its own kinds.
            return false;
        } else if (holder instanceof BannerMultipleGameHolder) {
            final BannerMultipleGameHolder multipleGameHolder = (BannerMultipleGameHolder) holder;
            this.getActivity().post(new Runnable() {

                @Override
                public void run() {
                    multipleGameHolder.refreshState();
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /**
     * Extends the generic banner handling with holders that refresh per app id.
     * MutilLinesBaseHolder posts its refresh and still returns false, so refreshItem goes on to
     * test the holder as an AppInfoHolder.
     */
    protected boolean handleRefreshBannerItem(final long appid, ImageItem holder) {
        if (handleRefreshBannerItem(holder)) {
            return true;
        }
        if (holder instanceof NewListAppHolder) {
            final NewListAppHolder newAppHolder = (NewListAppHolder) holder;
            this.getActivity().post(new Runnable() {
                @Override
                public void run() {
                    newAppHolder.refreshState(appid);
                }
            });
        } else if (holder instanceof MutilLinesBaseHolder) {
            final MutilLinesBaseHolder mutilLinesBaseHolder = (MutilLinesBaseHolder) holder;
            this.getActivity().post(new Runnable() {
                @Override
                public void run() {
                    mutilLinesBaseHolder.refreshState(appid);
                }
            });
            return false;
        } else if (holder instanceof ForumScanInnerBannerHolder) {
            final ForumScanInnerBannerHolder commentHolder = (ForumScanInnerBannerHolder) holder;
            this.getActivity().post(new Runnable() {
                @Override
                public void run() {
                    commentHolder.refreshItemState(appid);
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /**
     * Package-name twin of the aid overload. onDownloadDeleted calls it with a null package to
     * refresh the header banner.
     */
    protected boolean handleRefreshBannerItem(final String packageName, ImageItem holder) {
        if (handleRefreshBannerItem(holder)) {
            return true;
        }
        if (holder instanceof NewListAppHolder) {
            final NewListAppHolder newAppHolder = (NewListAppHolder) holder;
            this.getActivity().post(new Runnable() {
                @Override
                public void run() {
                    newAppHolder.refreshState(packageName);
                }
            });
        } else if (holder instanceof MutilLinesBaseHolder) {
            final MutilLinesBaseHolder mutilLinesBaseHolder = (MutilLinesBaseHolder) holder;
            this.getActivity().post(new Runnable() {
                @Override
                public void run() {
                    mutilLinesBaseHolder.refreshState(packageName);
                }
            });
            return false;
        } else if (holder instanceof ForumScanInnerBannerHolder) {
            final ForumScanInnerBannerHolder commentHolder = (ForumScanInnerBannerHolder) holder;
            this.getActivity().post(new Runnable() {
                @Override
                public void run() {
                    commentHolder.refreshItemState(packageName);
                }
            });
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void refreshGifState() {
        try {
            List<ImageItem> itemList = getDisplayedItems();
            for (int index = 0; index < itemList.size(); index++) {
                final ImageItem itemHolder = itemList.get(index);
                if (itemHolder instanceof BaseHolder) {
                    BaseHolder baseHolder = (BaseHolder) itemHolder;
                    baseHolder.refreshGifState();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Clicks less than 1000 ms apart are ignored.
        if (CommonUtils.isDoubleClick(1000)) {
            return;
        }
        // Banner rows are tried first with the raw position; that method subtracts the header
        // views itself.
        if (handleOnBannerItemClick(position)) {
            return;
        }
        AbsListView view2 = getListView();
        if (view2 instanceof ListView) {
            int headerViewCount = ((ListView) view2).getHeaderViewsCount();
            position = position - headerViewCount;
        }

        // index begins with 0
        if (position < 0 || position >= this.getCount()) {
            return;
        }

        MarketBaseActivity activity = getActivity();
        Object obj = getItem(position);
        if (obj instanceof AppInfo && activity != null) {
            AppInfo item = (AppInfo) obj;
            item.setSrcPosition(position);

            // Historical-version entries do not open the detail page or record a path node, but
            // the ad click below is still counted for every AppInfo row.
            if (!item.isHistoricalVersion()) {
                PathAnalysis.append(getOnItemClickNode());
                enterDetail(item);
            }

            //广告统计
            AdsAnalyze.getInstance().clicked(item);
        }
    }

    /**
     * Opens an app's detail view by one of three routes. appFrom 2 goes to the third-party web
     * detail. A connected and available Wi-Fi with a nonzero opt flag goes through the ads
     * manager. Anything else starts AppDetailsActivity with the item as an extra.
     */
    public void enterDetail(AppInfo item) {

        if (item.getAppFrom() == 2) {
            AppInfoListAdapter.enterThirdWapDetail(getActivity(), item);
        } else if (Connectivity.getInstance(mActivity).isWifiConnected() && Connectivity.getInstance(mActivity).isWifiAvailable() && item.getOptFlg() != 0) {
            //广告流逻辑
            AdsManager.getInstance(getActivity()).processAppListApp(item, LaunchAppDetailInfo.FROM_TYPE_APP_LIST);
        } else {
            Intent intent = new Intent(getActivity(),
                    AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA_TYPE", 1);
            intent.putExtra("EXTRA_DATA", item);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Launches banner rows whose view type is listed below and returns true. Other banner types,
     * or rows that are not banners, return false, and onItemClick then only acts on AppInfo
     * objects.
     */
    protected boolean handleOnBannerItemClick(int position) {
        if (!hasBanners()) {
            return false;
        }
        AbsListView view2 = getListView();
        if (view2 instanceof ListView) {
            int headerViewCount = ((ListView) getListView()).getHeaderViewsCount();
            position = position - headerViewCount;
        }
        // index begins with 0
        if (position < 0 || position >= this.getCount()) {
            return false;
        }

        Object obj = getItem(position);
        if (obj instanceof BannerInfo) {
            BannerInfo info = (BannerInfo) obj;
            PathAnalysis.append(getBannerClickNode(position, 0));

            // The banner's launch parameters are copied into its ads data before launch, so the
            // launch carries the ad info.
            info.adsInfoCopy(info.getLaunchParam());

            int itemType = getItemViewType(position);
            if (itemType == VIEW_TYPE_ITEM_BANNER_SINGLE || itemType == VIEW_TYPE_BANNER_WITH_REVIEW) {
                SingleColumnsBanner singleBanner = (SingleColumnsBanner) info;
                LaunchManager.getInstance().launch(singleBanner.getLaunchParam(),
                        position, getActivity(), 1, singleBanner.getId());
                return true;
            } else if (itemType == VIEW_TYPE_BANNER_H5_GAME) {
                PathAnalysis.append(25165844L);
                LaunchManager.getInstance().launch(info.getLaunchParam(), position, getActivity(), 1, info.getId());
                return true;
            } else if (itemType == VIEW_TYPE_BANNER_RANK_SUBSCRIBE) {
                PathAnalysis.append(BannerTopAppHolder.getOpNode((TopAppBanner) info));
                LaunchManager.getInstance().launch(info.getLaunchParam(), position, getActivity(), 1, info.getId());
                return true;
            } else if (itemType == VIEW_TYPE_BANNER_SUBSCRIBE_APP) {
                // 邀请函卡片的ziduan
                PathAnalysis.append(25165839L);
                LaunchManager.getInstance().launch(info.getLaunchParam(), position, getActivity(), 1, info.getId());
                return true;
            } else if (itemType == VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE) {
                PathAnalysis.append(25165835L);
                LaunchManager.getInstance().launch(info.getLaunchParam(), position, getActivity(), 1, info.getId());
                return true;
            } else if (itemType == VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT
                    || itemType == VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD) {
                LaunchManager.getInstance().launch(info.getLaunchParam(), position, getActivity(), 1, info.getId());
                return true;
            }

        }
        return false;
    }

    /**
     * Path-analysis node hooks that return 0 unless a subclass overrides them. Holders reach them
     * through the anonymous overrides and OpNodeCallBackImpl below.
     */
    protected int getBannerSelfClickNode() {
        return 0;
    }

    protected int getBannerFourIconClickNode(int index) {
        return 0;
    }

    protected long getBannerClickNode(int index, int pos) {
        return 0;
    }

    protected int getOnItemClickNode() {
        return 0;
    }

    protected int getOperatorClickNode(int state) {
        return 0;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
        refreshItem(info.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] aids, int state, int reason) {
        // A single changed download refreshes only its row; a batch refreshes the whole list.
        if (aids.length == 1) {
            refreshItem(aids[0]);
        } else {
            refreshAll();
        }
    }

    @Override
    public void onDownloadProgressed(long aid, long currentBytes, long totalBytes) {
        refreshItem(aid);
    }

    @Override
    public void onDownloadDeleted(long[] aids) {
        // Before the full refresh, the header banner is refreshed explicitly, because it is not
        // one of the adapter's rows.
        if (hasSingleBannerHeader()) {
            List<ImageItem> list = getDisplayedItems();
            ImageItem header = list.get(0);
            handleRefreshBannerItem(null, header);
        }
        refreshAll();
    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean isWidget) {
        refreshItem(packageInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean isWidget) {
        refreshItem(packageName);
    }

    @Override
    public void onAppUpdateChecked(int progress, int maxProgress, String updatedPkg, boolean isSilentInform) {
        refreshAll();
    }

    @Override
    public void onInformingUpdateCountChanged(int updateCount) {
    }

    @Override
    public void onInstallStart(long aid) {
        refreshItem(aid);
    }

    @Override
    public void onInstallEnd(long aid, boolean suc) {
        // Only a failed install refreshes the row here; a successful install triggers no refresh
        // in this method.
        if (!suc) {
            refreshItem(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid) {
        refreshItem(aid);
    }

    @Override
    protected ImageItem getHolder(int section, int position,
                                  int sectionPosition, ImageItem holderView) {
        // Re-derives the view type from the same item and sends it to the matching factory. Each
        // factory returns null when the item is not of its expected class. Types not listed go to
        // getItemHolder, which returns null unless a subclass overrides it.
        Object obj = getItem(section, position, sectionPosition);
        int itemType = this.getItemViewTypeInner(obj, section, position,
                sectionPosition);
        switch (itemType) {
            case VIEW_TYPE_ITEM_BANNER_SINGLE:
                return getBannerSingleHolder(obj, section, sectionPosition, holderView);
            case VIEW_TYPE_ITEM_BANNER_MUTILABEL:
                return getBannerMultipleLabelHolder(obj, section, sectionPosition,
                        holderView);
            case VIEW_TYPE_ITEM_BANNER_MUTIAPP_TITLE:
            case VIEW_TYPE_ITEM_BANNER_MUTIAPP_IMG:
                return getBannerMulitpleFlowHolder(obj, section, sectionPosition,
                        holderView);
            case VIEW_TYPE_ITEM_RECOMMOND:
                return getItemDownloadRecommendHolder(section, position, sectionPosition,
                        holderView);
            case VIEW_TYPE_BANNER_WITH_REVIEW:
                return getBannerSingleWithReview(obj, section, sectionPosition, holderView);
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                return getBannerRankSubscribeHolder(obj, section, sectionPosition, holderView);
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                return getBannerSubsribeAppHolder(obj, section, position, sectionPosition, holderView);
            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                return getBannerSubsribeSingleHolder(obj, section, sectionPosition, holderView);
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE2:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE3:
                // The three single-with-app styles share one factory, which picks the concrete
                // holder from the banner's type and style.
                return getBannerSingleWithAppStyle(section, holderView);
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE:
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B:
                // The shared multiple-subscribe builder is passed a new callback only when there
                // is no recycled holder; a reused holder keeps the callback it already has.
                return FeaturedAdapter.getSubscribeMultipleBanner(mActivity, null,
                        mPageGroup, getItem(section), holderView, section, (holderView == null) ? new OpNodeCallBackImpl() : null);
            case VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE:
                return getBannerSubscribePicOneHolder(obj, section, holderView);
            case VIEW_TYPE_BANNER_SCENE_LIST:
                return getBannerSceneListHolder(obj, section, holderView);
            case VIEW_TYPE_BANNER_H5_GAME:
                return getBannerH5GameHolder(obj, section, sectionPosition, holderView);
            case VIEW_TYPE_BANNER_LARGE_IMAGE:
                return getBannerLargeImageHolder(section, holderView);
            case VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION:
                return getBannerMultiGameAttentionHolder(section, holderView);
            case VIEW_TYPE_BANNER_SINGLE_VIDEO:
                return getBannerSingleVideoHolder(section, holderView);
            case VIEW_TYPE_SINGLE_COMMENDER_BANNER:
                return getBannerWithRecommendHolder(section, holderView);
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT:
            case VIEW_TYPE_MULTIPLE_APP_ALIGN_LEFT_NO_DOWNLOAD:
                return getBannerMultipleAppHolder(section, holderView);
            case VIEW_TYPE_BANNER_FORUM_ATTENTION:
                return getBannerForumAttentionHolder(section, holderView);
            case VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY:
                return getBannerTopicTitleOverlayHolder(section, holderView);
            case VIEW_TYPE_BANNER_ACTION_CARD:
                return getBannerActionCardHolder(section, holderView);
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK:
                return getBannerMutilLineAppHolder(section, holderView, false);
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE:
            case VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK:
                return getBannerMutilLineAppHolder(section, holderView, true);
            case VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC:
                return getBannerScanInnerSinglePic(section, holderView);
            case VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC:
                return getBannerScanInnerThreePic(section, holderView);
        }
        return getItemHolder(section, position, sectionPosition, holderView);
    }

    //卡片运营
    public ImageItem getBannerActionCardHolder(int section, ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof BannerActionCardInfo)) {
            return null;
        }

        BannerActionCardInfo bannerInfo = (BannerActionCardInfo) obj;
        BannerActionCardHolder multipleAppHolder = null;
        if (holderView instanceof BannerActionCardHolder) {
            multipleAppHolder = (BannerActionCardHolder) holderView;
            multipleAppHolder.setData(bannerInfo);
        } else {
            multipleAppHolder = new BannerActionCardHolder(getActivity(), bannerInfo, this, false);
        }

        multipleAppHolder.setPosition(section);

        multipleAppHolder.setupHolder();

        return multipleAppHolder;
    }

    public ImageItem getBannerMutilLineAppHolder(int section, ImageItem holderView, boolean isSingle) {
        Object obj = getItem(section);
        if (!(obj instanceof BannerMutilLineInfo)) {
            return null;
        }
        BannerMutilLineInfo bannerInfo = (BannerMutilLineInfo) obj;
        MutilLinesBaseHolder multipleAppHolder = null;
        if (holderView instanceof MutilLinesBaseHolder) {
            multipleAppHolder = (MutilLinesBaseHolder) holderView;
            multipleAppHolder.setData(bannerInfo);
        } else {
            multipleAppHolder = new MutilLinesBaseHolder(getActivity(), bannerInfo, this);
        }

        // Only multi-row layouts are registered as touch interceptors on the page group, and only
        // when the adapter was given one. Single-item layouts are not registered.
        if (mPageGroup != null && !isSingle) {
            if (multipleAppHolder != null) {
                mPageGroup.addPagerTouchInterceptor(multipleAppHolder.getRootView());
            }
        }

        multipleAppHolder.setPosition(section);

        //topLineVisble一个页面有多个分页时，只有第一个分页显示
        boolean topLineVisible = getNeedTop(section);
        multipleAppHolder.setTopLIneVisible(topLineVisible);

        multipleAppHolder.setupHolder();

        return multipleAppHolder;
    }

    public ImageItem getBannerScanInnerSinglePic(int section,
                                                 ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof ForumScanInnerSinglePicBannerInfo)) {
            return null;
        }
        ForumScanInnerSinglePicBannerInfo bannerInfo = (ForumScanInnerSinglePicBannerInfo) obj;
        BannerScanInnerSinglePicHolder singlePicHolder = null;
        if (holderView instanceof BannerScanInnerSinglePicHolder) {
            singlePicHolder = (BannerScanInnerSinglePicHolder) holderView;
            singlePicHolder.setData(bannerInfo);
        } else {
            // The download-button flag is given only when the holder is constructed. A recycled
            // holder receives new data through setData but keeps the flag it was created with.
            singlePicHolder = new BannerScanInnerSinglePicHolder(getActivity(),
                    bannerInfo, this, false, bannerInfo.isShowDownloadBtn());
        }
        singlePicHolder.setPosition(section);

        //topLineVisble一个页面有多个分页时，只有第一个分页显示
        boolean topLineVisible = getNeedTop(section);
        singlePicHolder.setTopLineVisible(topLineVisible);

        singlePicHolder.setupHolder();

        return singlePicHolder;
    }

    public ImageItem getBannerScanInnerThreePic(int section,
                                                ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof ForumScanInnerThreePicBannerInfo)) {
            return null;
        }

        ForumScanInnerThreePicBannerInfo bannerInfo = (ForumScanInnerThreePicBannerInfo) obj;
        BannerScanInnerThreePicHolder threePicHolder = null;
        if (holderView instanceof BannerScanInnerThreePicHolder) {
            threePicHolder = (BannerScanInnerThreePicHolder) holderView;
            threePicHolder.setData(bannerInfo);
        } else {
            threePicHolder = new BannerScanInnerThreePicHolder(getActivity(),
                    bannerInfo, this, false, bannerInfo.isShowDownloadBtn());
        }
        threePicHolder.setPosition(section);

        //topLineVisble一个页面有多个分页时，只有第一个分页显示
        boolean topLineVisible = getNeedTop(section);
        threePicHolder.setTopLineVisible(topLineVisible);

        threePicHolder.setupHolder();

        return threePicHolder;
    }

    public ImageItem getBannerMultiGameAttentionHolder(int section,
                                                       ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof BannerMultipleGameInfo)) {
            return null;
        }
        // The top-line flag is computed before construction because the constructor takes it. It
        // is set again below so that a reused holder also receives the current value.
        boolean topLineVisible = getNeedTop(section);
        BannerMultipleGameInfo bannerInfo = (BannerMultipleGameInfo) obj;
        BannerMultipleGameHolder multipleAppHolder = null;
        if (holderView instanceof BannerMultipleGameHolder) {
            multipleAppHolder = (BannerMultipleGameHolder) holderView;
            multipleAppHolder.setData(bannerInfo);
        } else {
            multipleAppHolder = new BannerMultipleGameHolder(getActivity(), bannerInfo, this, topLineVisible);
        }

        if (mPageGroup != null) {
            if (multipleAppHolder != null) {
                mPageGroup.addPagerTouchInterceptor(multipleAppHolder.getRootView());
            }
        }
        multipleAppHolder.setPosition(section);

        //topLineVisble一个页面有多个分页时，只有第一个分页显示
        multipleAppHolder.setTopLineVisible(topLineVisible);
        multipleAppHolder.setupHolder();

        return multipleAppHolder;
    }

    public ImageItem getBannerTopicTitleOverlayHolder(int section,
                                                      ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof BannerTopicInfo)) {
            return null;
        }
        BannerTopicInfo bannerInfo = (BannerTopicInfo) obj;
        BannerTopicInfoHolder multipleAppHolder = null;
        if (holderView instanceof BannerTopicInfoHolder) {
            multipleAppHolder = (BannerTopicInfoHolder) holderView;
            multipleAppHolder.setData(bannerInfo);
        } else {
            multipleAppHolder = new BannerTopicInfoHolder(getActivity(), bannerInfo, this, false);
        }

        multipleAppHolder.setPosition(section);

        //topLineVisble一个页面有多个分页时，只有第一个分页显示
        boolean topLineVisible = getNeedTop(section);
        multipleAppHolder.setTopLineVisible(topLineVisible);

        multipleAppHolder.setupHolder();

        return multipleAppHolder;
    }

    public ImageItem getBannerForumAttentionHolder(int section,
                                                   ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof BannerMultipleForumInfo)) {
            return null;
        }
        boolean topLineVisible = getNeedTop(section);
        BannerMultipleForumInfo bannerInfo = (BannerMultipleForumInfo) obj;
        BannerForumsAttentionHolder multipleAppHolder = null;
        if (holderView instanceof BannerForumsAttentionHolder) {
            multipleAppHolder = (BannerForumsAttentionHolder) holderView;
            multipleAppHolder.setData(bannerInfo);
        } else {
            multipleAppHolder = new BannerForumsAttentionHolder(getActivity(),
                    bannerInfo, this, topLineVisible);
        }
        if (mPageGroup != null) {
            if (multipleAppHolder != null) {
                mPageGroup.addPagerTouchInterceptor(multipleAppHolder.getRootView());
            }
        }
        multipleAppHolder.setPosition(section);

        //topLineVisble一个页面有多个分页时，只有第一个分页显示
        multipleAppHolder.setTopLineVisible(topLineVisible);

        multipleAppHolder.setupHolder();

        return multipleAppHolder;
    }

    /**
     * Large-image banners are shown with BannerSimpleSubscribeAppHolder and rebound through
     * setBannerData rather than setData.
     */
    public ImageItem getBannerLargeImageHolder(int section, ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof BannerLargeImage)) {
            return null;
        }
        BannerLargeImage bannerInfo = (BannerLargeImage) obj;
        BannerSimpleSubscribeAppHolder multipleAppHolder = null;
        if (holderView instanceof BannerSimpleSubscribeAppHolder) {
            multipleAppHolder = (BannerSimpleSubscribeAppHolder) holderView;
            multipleAppHolder.setBannerData(bannerInfo);
        } else {
            multipleAppHolder = new BannerSimpleSubscribeAppHolder(getActivity(), this, bannerInfo, false);
        }

        multipleAppHolder.setPosition(section);

        multipleAppHolder.setupHolder();

        return multipleAppHolder;
    }

    public ImageItem getBannerMultipleAppHolder(int section, ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner bannerInfo = (FourColumnsBanner) obj;

        // A banner with no apps produces no holder.
        if (bannerInfo.getAppInfoList() == null || bannerInfo.getAppInfoList().size() == 0) {
            return null;
        }

        BannerMultipleFlowHolder multipleAppHolder = null;
        // Reuse requires the recommend subclass; a plain flow holder is not reused here. After new
        // data is set, recaculate lets the holder adjust to the new app list.
        if (holderView instanceof BannerMultipleRecommendAppHolder) {
            multipleAppHolder = (BannerMultipleFlowHolder) holderView;
            multipleAppHolder.setData(bannerInfo);
            multipleAppHolder.recaculate();
        } else {
            multipleAppHolder = new BannerMultipleRecommendAppHolder(getActivity(),
                    bannerInfo, this, false, new OpNodeCallBackImpl());
        }

        if (mPageGroup != null) {
            if (multipleAppHolder != null) {
                mPageGroup.addPagerTouchInterceptor(multipleAppHolder.getRootView());
            }
        }

        multipleAppHolder.setPosition(section);

        multipleAppHolder.setupHolder();

        return multipleAppHolder;
    }


    /**
     * Hook for looking up the object behind a download-recommend row; by default it is the normal
     * item lookup.
     */
    protected Object getItemInnerInfo(int section, int position, int sectionPosition) {
        return getItem(section, position, sectionPosition);
    }

    protected ImageItem getBannerWithRecommendHolder(int section, ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof BannerCommentInfo)) {
            return null;
        }

        // This factory neither stores a position nor calls setupHolder; the holder gets only its
        // data.
        BannerSingleCommentHolder singleCCHolder = null;
        BannerCommentInfo bannerInfo = (BannerCommentInfo) obj;
        if (holderView instanceof BannerSingleCommentHolder) {
            singleCCHolder = (BannerSingleCommentHolder) holderView;
            singleCCHolder.setData(bannerInfo);
        } else {
            singleCCHolder = new BannerSingleCommentHolder(
                    mActivity, getListView(), bannerInfo, false, false, this);
        }

        return singleCCHolder;
    }

    /**
     * Builds an app row with a download-recommend widget attached beneath it. A recycled
     * AppInfoHolder is assumed to carry such a widget already. Only a newly created widget is set
     * up from the item's recommend info.
     */
    protected ImageItem getItemDownloadRecommendHolder(int section, int position,
                                                       int sectionPosition, ImageItem holderView) {
        Object obj = getItemInnerInfo(section, position, sectionPosition);
        if (!(obj instanceof AppInfo)) {
            return null;
        }
        AppInfo item = (AppInfo) obj;
        AppInfoHolder holder = null;
        DownloadRecommendWidgetHolder downRecomWidgetHolder = null;
        if (holderView instanceof AppInfoHolder) {
            holder = (AppInfoHolder) holderView;
            holder.setData(item);
            downRecomWidgetHolder = holder.getDownRecomWidgetHolder();
            downRecomWidgetHolder.setPosition(section);
            downRecomWidgetHolder.setDownloadRecommInfo(item);
        } else {
            holder = new AppInfoHolder(getActivity(), this, item);
            holder.setOnOperationClickListener(this);
            downRecomWidgetHolder = new DownloadRecommendWidgetHolder(
                    getActivity(), holder, this, item);
            downRecomWidgetHolder.setPosition(section);
            downRecomWidgetHolder.setOnDownRecommendListener(this);
            holder.addDownRecomWidget(downRecomWidgetHolder);
            downRecomWidgetHolder.setupItemHolder(item.getDownRecInfo());
        }

        holder.showOptionMenu(false);
        downRecomWidgetHolder.refreshDownloadHolderIcon();

        setupDownRecommendHolder(section, holder, item);

        //计算推荐位的高度
        final AppInfoHolder recommendWidget = holder;
        // The row height is read 200 ms later because it is still 0 before layout. expandRecommend
        // uses the stored height to scroll by exactly one recommend row.
        getActivity().postDelayed(new Runnable() {

            @Override
            public void run() {
                recommendWidgetHeight = recommendWidget.getRootView().getHeight();
            }
        }, 200);


        return holder;
    }

    /**
     * 推荐位关于布局和布局中包含的数据进行加载
     *
     * @param section
     * @param holder
     * @param item
     */
    protected void setupDownRecommendHolder(int section, AppInfoHolder holder, AppInfo item) {
        holder.setTitle(item.getAppName());
        CharSequence centerInfo = AppManager.getDownloadSizeText(getActivity(), item.getAppSize(), item.getAid(), item.getPackageName(), item.getAppVersionCode());
        holder.setCenterInfo(centerInfo);
        String groupName = item.getGroupName();
        holder.setCenterRightInfo(groupName);
        holder.setTxtBottomInfo(item.getBriefDescription(), null);
        holder.setBottomInfoColor(getActivity().getThemeColor(R.color.item_content));
        holder.setCenterWithImgContainerVisible(holder.hasIndentification());
        holder.setOnOperationClickListener(this);
    }


    @Override
    public void OnDownRecommendRefresh(int section, long id, DownloadRecommInfo info) {
        Object obj = getItem(section);
        if (!(obj instanceof AppInfo)) {
            return;
        }

        AppInfo item = (AppInfo) obj;
        item.setDownRecInfo(info);
        mDownloadRecommInfos.put(id, info);
    }

    @Override
    public void onOperationClick(BaseAppItemHolder<?> holder) {
        if (!(holder instanceof AppInfoHolder)) {
            return;
        }
        AppInfoHolder appHolder = (AppInfoHolder) holder;
        final AppInfo item = appHolder.getData();
        long aid = item.getAid();
        String packageName = item.getPackageName();

        switch (appHolder.getState()) {
            case 9:
                getDownloadManager().patchDeltaDownload(aid);
                break;
            case 0:
                item.setSrcPosition(appHolder.getPosition());
                // An app with appFrom 2 is not downloaded here; it opens the third-party web
                // detail instead.
                if (item.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(getActivity(), item);
                } else {
                    PathAnalysis.append(getOperatorClickNode(appHolder.getState()));
                    getDownloadManager().checkAndDownload(getActivity(), item);
                    expandRecommend(holder, item, aid);
                }
                break;
            case 5:
                PathAnalysis.append(getOperatorClickNode(appHolder.getState()));
                item.setSrcPosition(appHolder.getPosition());
                getDownloadManager().checkAndDownload(getActivity(), item);
                expandRecommend(holder, item, aid);
                break;
            case 6:
                getDownloadManager().checkAndResumeDownload(this.getActivity(), aid);
                expandRecommend(holder, item, aid);
                break;
            // States 1 and 7 both pause the download.
            case 1:
            case 7:
                getDownloadManager().pauseDownload(aid);
                break;
            case 8:
                PathAnalysis.append(getOperatorClickNode(appHolder.getState()));
                item.setSrcPosition(appHolder.getPosition());
                getDownloadManager().checkAndRetryDownload(getActivity(), aid);
                expandRecommend(holder, item, aid);
                break;
            case 2:
                getDownloadManager().installDownloaded(aid, false, false);
                break;
            case 4: {
                getActivity()
                        .startActivityForBackupLauncher(packageName, aid);
                // 电子书
                if (item.getFileType() == 3) {
                    UnimportantTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int changes = TableMyBookshelf.getInstance(getActivity()).updateTimestamp(item.getAid());

                            if (changes != 0) {
                                //update ebooklist
                                DownloadManager.getInstance(getActivity()).initEbookDBList();
                                DownloadManager.getInstance(mContext).notifyEbookOpen(item.getAid());
                            }
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the download-recommend widget under an app row. This needs all four conditions:
     * recommend enabled for the adapter, a recommend item, not already hit, and network not
     * disabled. downloadRecomEnabled returns false by default, so this does nothing unless a
     * subclass overrides it.
     */
    protected void expandRecommend(final BaseAppItemHolder<?> holder, final AppInfo item, final long appId) {
        LogUtils.e("expandRecommend RecomEnabled="+downloadRecomEnabled()+",item.isRecom()="+item.isDownloadRecom()+",!item.isHitItem()"+!item.isHitItem());

        if (downloadRecomEnabled() && item.isDownloadRecom() && !item.isHitItem()
                && !MarketApplication.isNetworkDisabled()) {
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    if (holder != null && !holder.isDownloadRecommExpanded()) {
                        // Setting display type 9 makes getItemViewTypeInner return
                        // VIEW_TYPE_ITEM_RECOMMOND on the next pass. notifyDataSetChanged then
                        // rebuilds the row with the widget attached.
                        item.setDisplayType(9);
                        DownloadRecommInfo info = new DownloadRecommInfo();
                        info.setAid(appId);
                        info.setPkgName(item.getPackageName());
                        item.setDownRecInfo(info);
                        notifyDataSetChanged();
                        // Scrolls the list so the new widget is visible, using the measured height
                        // when known and 50 dp otherwise.
                        if (recommendWidgetHeight == 0) {
                            holder.autoScrollList(getActivity().dip2px(50));
                        } else {
                            holder.autoScrollListRecomendHeight(recommendWidgetHeight, 0);
                        }
                    }
                }
            });
        }
    }

    protected ImageItem getBannerSingleVideoHolder(int section, ImageItem holderView) {
        Object obj = getItem(section);
        if (!(obj instanceof BannerVideoInfo)) {
            return null;
        }
        boolean topLineVisible = getNeedTop(section);
        BannerVideoInfo bannerVideoInfo = (BannerVideoInfo) obj;
        BannerVideoPlayHolder videoHolder = null;

        if (holderView instanceof BannerVideoPlayHolder) {
            videoHolder = (BannerVideoPlayHolder) holderView;
            videoHolder.setData(bannerVideoInfo);
        } else {
            videoHolder = new BannerVideoPlayHolder(
                    getActivity(), getListView(), this, bannerVideoInfo, false, topLineVisible);
        }

        // A video holder is given the page group itself rather than being registered as a touch
        // interceptor.
        if (mPageGroup != null) {
            if (videoHolder != null) {
                videoHolder.setPageGroup(mPageGroup);
            }
        }
        videoHolder.setPosition(section);
        videoHolder.setupHolder();

        // The top line is set after setupHolder, so the value computed here is the one left on the
        // holder.
        videoHolder.setTopLineVisible(topLineVisible);

        return videoHolder;
    }

    /**
     * Decides whether a banner row draws a top line. Section 0 asks the list header: the line is
     * hidden when the header's top banner is of the tall kind. Any other section hides the line
     * when the previous row's type is -1 or one of the listed card types, which draw their own
     * separation. For example, a banner after a video row gets no top line.
     */
    private boolean getNeedTop(int section) {
        //topLineVisble一个页面有多个分页时，只有第一个分页显示
        boolean topLineVisible = true;
        if (section == 0) {
            if (mHeaderHolder != null) {
                if (mHeaderHolder instanceof CommonHeaderHolder) {
                    CommonHeaderHolder commonHolder = (CommonHeaderHolder) mHeaderHolder;
                    topLineVisible = !TopBannerUtils.isHighTopLineHolder(commonHolder.getTopSingleHolder());
                } else if (mHeaderHolder instanceof FeatureHeaderHolder) {
                    FeatureHeaderHolder commonHolder = (FeatureHeaderHolder) mHeaderHolder;
                    topLineVisible = !TopBannerUtils.isHighTopLineHolder(commonHolder.getSingleBanner());
                } else if (mHeaderHolder instanceof SectionBannerHolder) {
                    SectionBannerHolder commonHolder = (SectionBannerHolder) mHeaderHolder;
                    topLineVisible = !TopBannerUtils.isHighTopLineHolder(commonHolder.getTopSingleHolder());
                }
            }
        } else {
            int typePrev = getContentItemViewType(section - 1);
            if (typePrev == -1
                    || typePrev == VIEW_TYPE_BANNER_SCENE_LIST
                    || typePrev == VIEW_TYPE_BANNER_SINGLE_VIDEO
                    || typePrev == VIEW_TYPE_BANNER_MULTI_GAME_ATTENTION
                    || typePrev == VIEW_TYPE_BANNER_FORUM_ATTENTION
                    || typePrev == VIEW_TYPE_BANNER_TOPIC_TITLE_OVERLAY
                    || typePrev == VIEW_TYPE_BANNER_SCAN_INNER_SINGLE_PIC
                    || typePrev == VIEW_TYPE_BANNER_SCAN_INNER_THREE_PIC
                    || typePrev == VIEW_TYPE_BANNER_MUTIL_LINE_APP
                    || typePrev == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE
                    || typePrev == VIEW_TYPE_BANNER_MUTIL_LINE_APP_SINGLE_NO_RANK
                    || typePrev == VIEW_TYPE_BANNER_MUTIL_LINE_APP_WITH_RANK
            ) {
                topLineVisible = false;
            }
        }
        return topLineVisible;
    }

    protected ImageItem getBannerSceneListHolder(Object obj, final int section, ImageItem holderView) {
        if (!(obj instanceof NewListAppInfo)) {
            return null;
        }

        boolean topLineVisible = getNeedTop(section);

        NewListAppInfo info = (NewListAppInfo) obj;
        NewListAppHolder sceneAppDHolder = null;
        if (holderView instanceof NewListAppHolder) {
            sceneAppDHolder = (NewListAppHolder) holderView;
            sceneAppDHolder.setData(info);
        } else {
            // The anonymous subclass sends click-node lookups to getBannerClickNode, using the
            // section captured when the holder was created.
            sceneAppDHolder = new NewListAppHolder(getActivity(), getListView(), this, info, false, topLineVisible) {
                @Override
                public long getBannerOperatorClickNode(int pos) {
                    return MarketSectionListAdapter.this.getBannerClickNode(section, pos);
                }
            };
        }

        // setupHolder is not called for scene lists; only the top line and position are set.
        sceneAppDHolder.setTopLineVisible(topLineVisible);
        sceneAppDHolder.setPosition(section);

        return sceneAppDHolder;
    }

    /**
     * The position argument here receives the section index from getHolder.
     */
    protected ImageItem getBannerSubscribePicOneHolder(Object obj, int position, ImageItem holderView) {
        if (!(obj instanceof SubscribeActionAppInfo)) {
            return null;
        }

        SubscribeActionAppInfo bannerInfo = (SubscribeActionAppInfo) obj;
        SubscribeActionAppHolder actionHolder = null;
        if (holderView instanceof SubscribeActionAppHolder) {
            actionHolder = (SubscribeActionAppHolder) holderView;
            actionHolder.setData(bannerInfo);
        } else {
            actionHolder = new SubscribeActionAppHolder(getActivity(), this, bannerInfo);
        }

        actionHolder.setPosition(position);

        actionHolder.setupHolder();

        return actionHolder;
    }

    /**
     * Click nodes use the row index within the section (the fourth argument from getHolder), while
     * the holder position is the section.
     */
    protected ImageItem getBannerSingleWithReview(Object obj, final int section, final int position, ImageItem holderView) {
        if (!(obj instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) obj;
        BannerSingleWithReviewHolder singleHolder = null;
        if (holderView instanceof BannerSingleWithReviewHolder) {
            singleHolder = (BannerSingleWithReviewHolder) holderView;
            singleHolder.setData(bannerInfo);
        } else {
            singleHolder = new BannerSingleWithReviewHolder(
                    getActivity(), getListView(), bannerInfo, false, false, this) {
                @Override
                public long getBannerOperatorClickNode(int pos) {
                    return MarketSectionListAdapter.this.getBannerClickNode(position, pos);
                }

                @Override
                public long getBannerFourIconClickNode() {
                    return MarketSectionListAdapter.this.getBannerFourIconClickNode(position);
                }

            };
        }

        singleHolder.setPosition(section);

        return singleHolder;
    }

    /**
     * Binds a ranking banner. It briefly lifts the holder's layout block to request one layout
     * pass with the new data, then blocks again.
     */
    private ImageItem getBannerRankSubscribeHolder(Object obj, final int section, final int position, ImageItem holderView) {
        if (!(obj instanceof TopAppBanner)) {
            return null;
        }

        TopAppBanner bannerInfo = (TopAppBanner) obj;
        BannerTopAppHolder topAppHolder = null;
        if (holderView instanceof BannerTopAppHolder) {
            topAppHolder = (BannerTopAppHolder) holderView;
            topAppHolder.setData(bannerInfo);
        } else {
            topAppHolder = new BannerTopAppHolder(
                    getActivity(), getListView(), false, false, this, bannerInfo) {
                @Override
                public long getBannerOperatorClickNode(int pos) {
                    return MarketSectionListAdapter.this.getBannerClickNode(position, pos);
                }
            };
        }
        topAppHolder.setPosition(section);

        topAppHolder.setupHolder();
        topAppHolder.unblockLayoutRequest();
        topAppHolder.getRootView().requestLayout();
        topAppHolder.blockLayoutRequest();

        return topAppHolder;
    }

    /**
     * Binds a multi-app subscribe banner. A reused holder is given the data converted to
     * SubscribeActionAppInfo. A new holder overrides the subscribe-success callback to write the
     * result back into the current item and into mBannerList, so the next rebind shows the
     * subscribed state.
     */
    private ImageItem getBannerSubsribeAppHolder(Object obj, final int section,
                                                 final int position, final int sectionPosition, ImageItem holderView) {
        if (!(obj instanceof PlanAppActionBanner)) {
            return null;
        }

        PlanAppActionBanner bannerInfo = (PlanAppActionBanner) obj;
        BannerPlanAppHolder planAppHolder = null;
        if (holderView instanceof BannerPlanAppHolder) {
            planAppHolder = (BannerPlanAppHolder) holderView;
            SubscribeActionAppInfo subscribeInfo = PlanAppActionBanner.getSubscribeActionAppInfo(bannerInfo);
            planAppHolder.setData(subscribeInfo);
        } else {
            planAppHolder = new BannerPlanAppHolder(
                    getActivity(), getListView(), this, bannerInfo, false, false) {
                @Override
                public long getBannerOperatorClickNode(int pos) {
                    return MarketSectionListAdapter.this.getBannerClickNode(sectionPosition, pos);
                }

                @Override
                protected void SubscribeSucess(SubscribeActionAppInfo updateInfo) {
                    Object temp = MarketSectionListAdapter.this.getItem(section, position, sectionPosition);

                    if (temp instanceof PlanAppActionBanner) {
                        PlanAppActionBanner bannerInfoTemp = (PlanAppActionBanner) temp;

                        bannerInfoTemp.setNum(updateInfo.getNum());
                        bannerInfoTemp.setSsbState(updateInfo.getSsbState());
                        bannerInfoTemp.setSsbStateTxt(updateInfo.getSsbStateTxt());

                        int bannerLisPosition = -1;
                        // Finds the banner with the same id and puts the updated object back at
                        // that index. If no banner has that id, the list is left as it is.
                        for (int i = 0; i < mBannerList.size(); i++) {
                            BannerInfo tempBanner = mBannerList.get(i);
                            if (tempBanner.getId() == bannerInfoTemp.getId()) {
                                bannerLisPosition = i;
                                break;
                            }
                        }

                        if (-1 != bannerLisPosition) {
                            mBannerList.set(bannerLisPosition, bannerInfoTemp);
                        }
                    }
                }
            };
        }
        planAppHolder.setPosition(section);

        planAppHolder.setupHolder();

        final BannerPlanAppHolder refreshHolder = planAppHolder;
        // The state refresh is posted so it runs after the current bind has finished.
        getActivity().post(new Runnable() {

            @Override
            public void run() {
                refreshHolder.refreshState();
            }
        });

        // The background is set with layout requests briefly allowed, then the block is restored.
        planAppHolder.unblockLayoutRequest();
        planAppHolder.getRootView().setBackgroundDrawable(
                mActivity.getResDrawable(R.drawable.bg_list_item));
        planAppHolder.getRootView().invalidate();
        planAppHolder.blockLayoutRequest();

        return planAppHolder;
    }

    private ImageItem getBannerSubsribeSingleHolder(Object obj, final int section, final int position, ImageItem holderView) {
        if (!(obj instanceof PlanAppSingleBanner)) {
            return null;
        }

        PlanAppSingleBanner bannerInfo = (PlanAppSingleBanner) obj;
        BannerPlanSingleHolder planAppHolder = null;
        if (holderView instanceof BannerPlanSingleHolder) {
            planAppHolder = (BannerPlanSingleHolder) holderView;
            planAppHolder.setData(bannerInfo);
        } else {
            planAppHolder = new BannerPlanSingleHolder(
                    getActivity(), getListView(), bannerInfo, false, false, this) {
                @Override
                public long getBannerOperatorClickNode(int pos) {
                    return MarketSectionListAdapter.this.getBannerClickNode(position, pos);
                }
            };
        }
        planAppHolder.setPosition(section);

        return planAppHolder;
    }

    private ImageItem getBannerSingleHolder(Object obj, final int section, final int position, ImageItem holderView) {
        if (!(obj instanceof SingleColumnsBanner)) {
            return null;
        }

        SingleColumnsBanner bannerInfo = (SingleColumnsBanner) obj;
        BannerSingleHolder singleHolder = null;
        // Review holders are excluded from reuse because they are a different layout, even though
        // they pass the BannerSingleHolder test.
        if ((holderView instanceof BannerSingleHolder) && !(holderView instanceof BannerSingleWithReviewHolder)) {
            singleHolder = (BannerSingleHolder) holderView;
            singleHolder.setData(bannerInfo);
        } else {
            singleHolder = new BannerSingleHolder(
                    getActivity(), getListView(), bannerInfo, this) {
                @Override
                public long getBannerOperatorClickNode(int pos) {
                    return MarketSectionListAdapter.this.getBannerClickNode(position, pos);
                }

                @Override
                public long getBannerFourIconClickNode() {
                    return MarketSectionListAdapter.this.getBannerFourIconClickNode(position);
                }
            };
        }

        singleHolder.setTitle(bannerInfo.getTitle());
        // Type 2 banners show an action text; other types show the app's total or delta download
        // size when the banner has an app and the size text is not empty.
        if (bannerInfo.getType() == 2) {
            singleHolder.initActionOerationText();
        } else {
            if (null != bannerInfo.getAppInfo()) {
                CharSequence appSize = AppManager.getDownloadTotalOrDeltaSize(getActivity(), bannerInfo.getAppInfo().getAppSize(),
                        bannerInfo.getAppInfo().getAid(), bannerInfo.getAppInfo().getPackageName(), true);
                if (!TextUtils.isEmpty(appSize)) {
                    singleHolder.setAppSize(appSize);
                }
            }
        }

        singleHolder.setPosition(section);

        return singleHolder;
    }

    private ImageItem getBannerH5GameHolder(Object obj, final int section, final int position, ImageItem holderView) {
        if (!(obj instanceof BannerH5GameInfo)) {
            return null;
        }

        BannerH5GameInfo bannerInfo = (BannerH5GameInfo) obj;
        BannerH5GameHolder bannerHolder = null;
        if (holderView instanceof BannerH5GameHolder) {
            bannerHolder = (BannerH5GameHolder) holderView;
            bannerHolder.setData(bannerInfo);
        } else {
            bannerHolder = new BannerH5GameHolder(mActivity, getListView(), this, bannerInfo, false, false) {
                @Override
                public long getBannerOperatorClickNode(int pos) {
                    return MarketSectionListAdapter.this.getBannerClickNode(position, pos);
                }
            };
        }

        bannerHolder.setPosition(section);

        bannerHolder.setupHolder();

        return bannerHolder;
    }

    /**
     * Picks one of three holders. Type 26 with style 1 uses style 1, type 26 with any other style
     * uses style 2, and type 29 uses style 3. getItemViewTypeInner only sends types 26 and 29
     * here, which this selection depends on.
     */
    private ImageItem getBannerSingleWithAppStyle(final int position, ImageItem holderView) {
        Object object = getItem(position);
        if (!(object instanceof SingleColumnsBanner)) {
            return null;
        }

        final SingleColumnsBanner bannerInfo = (SingleColumnsBanner) object;
        BannerSingleWithAppStyle1Holder singleHolder = null;
        if (bannerInfo.getType() == 26) {
            if (bannerInfo.getStyle() == 1) {
                if (holderView instanceof BannerSingleWithAppStyle1Holder) {
                    singleHolder = (BannerSingleWithAppStyle1Holder) holderView;
                    singleHolder.setData(bannerInfo);
                } else {
                    singleHolder = new BannerSingleWithAppStyle1Holder(
                            mActivity, getListView(), bannerInfo, false, false, this) {

                        @Override
                        public long getBannerOperatorClickNode(int pos) {
                            return MarketSectionListAdapter.this.getBannerClickNode(position, pos);
                        }
                    };
                }
            } else {
                if (holderView instanceof BannerSingleWithAppStyle2Holder) {
                    singleHolder = (BannerSingleWithAppStyle2Holder) holderView;
                    singleHolder.setData(bannerInfo);
                } else {
                    singleHolder = new BannerSingleWithAppStyle2Holder(
                            mActivity, getListView(), bannerInfo, false, false, this) {

                        @Override
                        public long getBannerOperatorClickNode(int pos) {
                            return MarketSectionListAdapter.this.getBannerClickNode(position, pos);
                        }
                    };
                }
            }
        } else if (bannerInfo.getType() == 29) {
            if (holderView instanceof BannerSingleWithAppStyle3Holder) {
                singleHolder = (BannerSingleWithAppStyle3Holder) holderView;
                singleHolder.setData(bannerInfo);
            } else {
                singleHolder = new BannerSingleWithAppStyle3Holder(
                        mActivity, getListView(), bannerInfo, false, false, this) {

                    @Override
                    public long getBannerOperatorClickNode(int pos) {
                        return MarketSectionListAdapter.this.getBannerClickNode(position, pos);
                    }
                };
            }
        }
        // Attaches the click handling for the banner's top area, then records the position.
        singleHolder.addTopSingleHolderClick(bannerInfo);
        singleHolder.setPosition(position);

        return singleHolder;
    }

    public ImageItem getBannerMultipleLabelHolder(Object obj, final int section, int position, ImageItem holderView) {
        if (!(obj instanceof BannerMultipleLabelInfo)) {
            return null;
        }
        BannerMultipleLabelInfo bannerInfo = (BannerMultipleLabelInfo) obj;
        BannerMultipleLabelHolder multipleLabelHolder = null;
        if (holderView instanceof BannerMultipleLabelHolder) {
            multipleLabelHolder = (BannerMultipleLabelHolder) holderView;
            multipleLabelHolder.setData(bannerInfo);
        } else {
            multipleLabelHolder = new BannerMultipleLabelHolder(
                    getActivity(), getListView(), bannerInfo, this, false);
        }
        multipleLabelHolder.setPosition(section);
        multipleLabelHolder.setupHolder();

        return multipleLabelHolder;
    }

    private ImageItem getBannerMulitpleFlowHolder(Object obj, int section,
                                                  int position, ImageItem holderView) {
        if (!(obj instanceof FourColumnsBanner)) {
            return null;
        }

        FourColumnsBanner bannerInfo = (FourColumnsBanner) obj;
        if (bannerInfo.getAppInfoList() == null || bannerInfo.getAppInfoList().size() == 0) {
            return null;
        }

        BannerMultipleFlowHolder flowHolder = null;
        if (holderView instanceof BannerMultipleFlowHolder) {
            flowHolder = (BannerMultipleFlowHolder) holderView;
            flowHolder.setData(bannerInfo);
            flowHolder.recaculate();
        } else {
            flowHolder = new BannerMultipleFlowHolder(
                    getActivity(), bannerInfo, this, false, new OpNodeCallBackImpl());
        }

        // Registers through the helper, which does nothing when there is no page group.
        addPagerTouchInterceptor(flowHolder.getRootView());

        flowHolder.setPosition(section);
        flowHolder.setHeaderTitleTxt(bannerInfo.getTitle());
        flowHolder.setupHolder();

        return flowHolder;
    }

    protected void addPagerTouchInterceptor(View view) {
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(view);
        }
    }

    /**
     * Click-node callback for flow and multi-app holders. It always passes index 0 to the
     * adapter's hooks, so those holders do not report their row position.
     */
    private class OpNodeCallBackImpl implements BannerMultipleFlowHolder.OpNodeCallBack {

        @Override
        public long getBannerOperatorClickNode(int position) {
            return MarketSectionListAdapter.this.getBannerClickNode(0, position);
        }

        @Override
        public long getBannerFourIconClickNode() {
            return MarketSectionListAdapter.this.getBannerFourIconClickNode(0);
        }

        @Override
        public long getBannerSelfClickNode() {
            return MarketSectionListAdapter.this.getBannerSelfClickNode();
        }
    }

    /**
     * Fallback for rows that are not banners; subclasses provide their own data rows here.
     */
    protected ImageItem getItemHolder(int section, int position,
                                      int sectionPosition, ImageItem holderView) {
        return null;
    }

    //禁止加载更多
    public void blockLoadMore() {
        mBlockLoadMore = true;
    }

    public void unblockLoadMore() {
        mBlockLoadMore = false;
    }

    /**
     * Redraws the whole list through the activity's refreshAdapterViewSafe.
     */
    public void refreshAll() {
        getActivity().refreshAdapterViewSafe(this);
    }

    /**
     * Hook for deciding whether an incoming section duplicates an existing one. With the default
     * false, every section is appended.
     */
    public boolean isSectionDuplicate(SectionData data, SectionData item) {
        return false;
    }

    /**
     * Hook that merges a duplicate section into the existing one and returns how many items it
     * actually added. The default 0 drops the duplicate.
     */
    protected int unionSection(SectionData d1, SectionData d2) {
        return 0;
    }

    /**
     * Appends the section and returns its size, or merges it into the first existing section
     * judged a duplicate. The duplicate test is called as (incoming, existing) but the merge as
     * (existing, incoming).
     */
    protected int addUniqueData(SectionData item) {
        boolean found = false;
        SectionData dup = null;
        for (int index = 0; index < mSections.size(); index++) {
            dup = mSections.get(index);
            if (isSectionDuplicate(item, dup)) {
                found = true;
                break;
            }
        }
        if (!found && mSections.add(item)) {
            return item.size();
        }
        return unionSection(dup, item);
    }

    /**
     * Hook for dropping a section before it is added; the default keeps everything.
     */
    protected boolean filterSection(SectionData item) {
        return false;
    }

    /**
     * Returns how many items were actually added after filtering and merging. For example,
     * unfiltered sections of sizes 4, 0 and 6 with no duplicates return 10. A null list returns 0.
     */
    protected int appendData(final List<SectionData> data) {
        if (data == null) {
            return 0;
        }

        int totalItem = 0;
        for (SectionData item : data) {
            if (!filterSection(item)) {
                totalItem += addUniqueData(item);
            }
        }
        return totalItem;
    }

    /**
     * Replaces the data on the UI thread: runs at once when called there, otherwise posts itself.
     */
    public final void setData(final List<SectionData> data) {
        if (mActivity.getUIThreadId() == android.os.Process.myTid()) {
            setDataInner(data);
        } else {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    setDataInner(data);

                }
            });
        }
    }

    /**
     * Replaces the section list and resets both load counters from the raw data.
     */
    private void handleSetDataInner(List<SectionData> data) {
        mCanScrollUp = false;
        // Passing mSections itself skips the clear, because clearing first would empty the very
        // list appendData is about to read.
        if (mSections != data) {
            mSections.clear();
            appendData(data);
        }
        if (data != null) {
            mLoadedSectionCount = data.size();
            mLoadedCount = 0;
            for (SectionData sec : data) {
                mLoadedCount += sec.size();
            }
        } else {
            mLoadedSectionCount = 0;
            mLoadedCount = 0;
        }
        // Same full-page rule as the constructor; a null list leaves both counters at 0.
        mHasMore = isLoadMoreByItem() ? mLoadedCount >= getIncrement() : mLoadedSectionCount >= getSectionIncrement();
    }

    private void setDataInner(List<SectionData> data) {
        handleSetDataInner(data);
        getActivity().refreshAdapterViewSafe(this);
    }

    protected boolean hasBannerInfo() {
        return false;
    }

    /**
     * Adds a page of banners. When banners already exist, incoming positions are shifted by the
     * current count; for example, with 3 existing, incoming positions 0 and 5 become 3 and 8.
     * Deleted banners are then removed, and the remaining positions are clamped.
     */
    protected void appendBannerData(List<BannerInfo> list) {
        if (list != null && list.size() > 0) {
            if (mBannerList == null) {
                mBannerList = new CopyOnWriteArrayList<>();
            }

            if (mBannerList.size() > 0) {
                for (BannerInfo infoTemp : list) {
                    infoTemp.setPosition(infoTemp.getPosition() + mBannerList.size());
                }
            }

            mBannerList.addAll(list);
            getAppManager().removeAllDeletedBannerByList(mBannerList);

            if (mBannerList.size() <= 0) {
                return;
            }
            refreshBannerPosition(mBannerList);
        }
    }

    /**
     * Moves any banner whose position is past the end, or that was already at the bottom, to the
     * bottom slot. The end is the section count in section mode, otherwise the total item count.
     * For example, with 4 sections a banner at 6 moves to 4 and is marked as bottom; after growing
     * to 6 sections it moves to 6.
     */
    protected void refreshBannerPosition(List<BannerInfo> list) {
        if (null == list) {
            return;
        }

        int size = 0;
        if (showBannerBySection()) {
            size = mSections != null ? mSections.size() : 0;
        } else {
            for (SectionData data : mSections) {
                size = size + data.size();
            }
        }

        // 位置越界或已显示在底部的banner，统一放到底部
        for (BannerInfo bannerInfo : list) {
            if (bannerInfo.getPosition() < size && !bannerInfo.isShowInBottom()) {
                continue;
            }
            bannerInfo.setPosition(size);
            bannerInfo.setShowInBottom(true);
            LogUtils.w("Invalid banner position update pos " + size + ", id " + bannerInfo.getId());
        }
    }

    /**
     * Replaces the banners on the UI thread, posting when called from elsewhere.
     */
    public final void setBannerData(final List<BannerInfo> list) {
        if (mActivity.getUIThreadId() == android.os.Process.myTid()) {
            setBannerDataInner(list);
        } else {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    setBannerDataInner(list);
                }
            });
        }
    }

    /**
     * Replaces data and banners together in one UI-thread step with a single refresh.
     */
    public final void setData(final List<SectionData> data, final List<BannerInfo> list) {
        if (mActivity.getUIThreadId() == android.os.Process.myTid()) {
            setDataInner(data, list);
        } else {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    setDataInner(data, list);
                }
            });
        }
    }


    private void setDataInner(List<SectionData> data, List<BannerInfo> list) {
        // Data goes first so that refreshBannerPosition clamps banners against the new section
        // count.
        handleSetDataInner(data);
        handleSetBannerDataInner(list);
        getActivity().refreshAdapterViewSafe(this);
    }

    private void setBannerDataInner(List<BannerInfo> list) {
        handleSetBannerDataInner(list);
        getActivity().refreshAdapterViewSafe(this);
    }

    private void handleSetBannerDataInner(List<BannerInfo> list) {
        mCanScrollUp = false;
        // A null list keeps the current banners. Passing the current list itself skips the clear,
        // which would otherwise empty it before it is appended.
        if (list != null && mBannerList != list) {
            if (mBannerList != null) {
                mBannerList.clear();
            }
            appendBannerData(list);
        }
    }

    /**
     * Shifts incoming banner positions by the number of existing banners of type 10 or 11. For
     * example, with two such banners, position 3 becomes 5. Empty or null input is ignored.
     */
    protected void changePosition(List<BannerInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int inscrement = 0;
        if (mBannerList != null && mBannerList.size() > 0) {
            for (BannerInfo info : mBannerList) {
                if (info.getType() == 11 || info.getType() == 10) {
                    inscrement++;
                }
            }
        }

        if (inscrement > 0) {
            for (BannerInfo infoTemp : list) {
                infoTemp.setPosition(infoTemp.getPosition() + inscrement);
            }
        }
    }

    //加载部分数据
    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    @Override
    protected boolean readyForLoadMore(int section, int position) {
        return !mBlockLoadMore;
    }

    /**
     * Fills the list with up to count sections or items starting at offset, and returns a result
     * code that isMoreLoaded checks.
     */
    protected abstract int getMoreSectionData(List<SectionData> list, int offset, int count);

    /**
     * Variant that also fills banner data; it is used when hasBannerInfo returns true. The default
     * returns 0 and adds nothing.
     */
    protected int getMoreSectionDataAndBanner(List<SectionData> list,
                                              List<BannerInfo> bannerList, int offset, int count) {
        return 0;
    }

    @Override
    protected int onLoadMore(int section, int position) {
        int increment = isLoadMoreByItem() ? getIncrement() : getSectionIncrement();
        List<SectionData> list = new Vector<SectionData>(increment);
        int RowNum = 0;
        int size = 0;
        final List<BannerInfo> bannerList = new Vector<BannerInfo>();
        // The offset is the raw count received so far, not the number kept after filtering. That
        // way the server is never asked for the same rows twice.
        if (isLoadMoreByItem()) {
            RowNum = mLoadedCount;
        } else {
            RowNum = mLoadedSectionCount;
        }

        int err;
        if (hasBannerInfo()) {
            err = getMoreSectionDataAndBanner(list, bannerList, RowNum, increment);
        } else {
            err = getMoreSectionData(list, RowNum, increment);
        }

        // The page size is counted in the same unit as the increment: items in item mode, sections
        // otherwise.
        if (isLoadMoreByItem()) {
            int secNum = 0;
            for (SectionData sec : list) {
                secNum += sec.size();
            }
            size = secNum;
        } else {
            size = list.size();
        }

        // The loaded counters count the raw response, while `added` counts what survived filtering
        // and duplicate removal. Both change on the UI thread.
        int added = applyLoadedPage(list, size);

        if (bannerList.size() > 0) {
            MarketBaseActivity act = getActivity();
            act.post(new Runnable() {

                @Override
                public void run() {
                    // Banners are appended later on the UI thread, after the page's sections have
                    // been applied.
                    appendBannerData(bannerList);
                }
            });
        }

        LogUtils.d("Rsp " + size + ", Cnt " + mSections.size());
        if (size < increment) {
            mHasMore = false;
        } else {
            mHasMore = true;
        }

        // On a server error more pages are assumed to exist, but loading is blocked and the retry
        // button is shown. clickRefresh unblocks it so the next scroll to the footer retries.
        if (!isMoreLoaded(err)) {
            mHasMore = true;
            blockLoadMore();

            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    mLayoutRefresh.setVisibility(View.VISIBLE);
                    mSpinnerBg.setVisibility(View.INVISIBLE);
                }
            });
        }
        return added;
    }

    /**
     * Runs the counter update and append on the UI thread and returns the number of items added.
     * On the UI thread it runs directly; posting there and waiting would deadlock, because the
     * thread would block on a task only it can run. Elsewhere the worker posts a FutureTask and
     * waits for the result.
     */
    private int applyLoadedPage(final List<SectionData> list, final int size) {
        Callable<Integer> apply = new Callable<Integer>() {
            @Override
            public Integer call() {
                if (isLoadMoreByItem()) {
                    mLoadedCount += size;
                    LogUtils.e("load more mLoadedCount " + mLoadedCount);
                } else {
                    mLoadedSectionCount += size;
                }
                // An empty page changes no data and returns 0.
                return size > 0 ? appendData(list) : 0;
            }
        };
        if (mActivity.getUIThreadId() == android.os.Process.myTid()) {
            try {
                return apply.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        FutureTask<Integer> task = new FutureTask<Integer>(apply);
        mActivity.post(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * False means pages are counted and requested in sections; true means in items.
     */
    protected boolean isLoadMoreByItem() {
        return false;
    }

    /**
     * Any result code that JSONProtocol does not report as a server error counts as loaded.
     */
    protected boolean isMoreLoaded(int err) {
        return !JSONProtocol.isServerError(err);
    }

    @Override
    public View getMoreView(int section, View convertView, ViewGroup parent) {
        if (mMoreView == null) {
            mMoreView = getActivity().inflate(R.layout.list_load_more);
            mBtnRefresh = (Button) mMoreView.findViewById(R.id.btn_refresh);
            mLayoutRefresh = (RelativeLayout) mMoreView.findViewById(R.id.layout_refresh);
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickRefresh();
                }
            });

            MarketImageView imageView = new MarketImageView(getActivity());
            imageView.setImageDrawable(getActivity().getThemeDrawable(R.drawable.splash_loading));

            mSpinnerBg = (RelativeLayout) mMoreView.findViewById(R.id.relative_spinner_bg);
            TextView loadingTxt = (TextView) mMoreView.findViewById(R.id.txt_loading);
            android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.addRule(RelativeLayout.RIGHT_OF, loadingTxt.getId());
            mSpinnerBg.addView(imageView, lp);
        }
        return mMoreView;
    }

    /**
     * Hides the retry layout, shows the spinner and lifts the load-more block. The list can then
     * request the failed page again.
     */
    protected void clickRefresh() {
        if (mBtnRefresh != null) {
            mLayoutRefresh.setVisibility(View.INVISIBLE);
        }

        if (mSpinnerBg != null) {
            mSpinnerBg.setVisibility(View.VISIBLE);
            unblockLoadMore();
        }
    }

    @Override
    public View getEndView(int section, View convertView, ViewGroup parent) {
        if (mEndView == null) {
            mEndView = getActivity().inflate(R.layout.list_to_end);
        }
        return mEndView;
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    protected abstract CharSequence getSectionName(int index);

    protected int getArrowRes(int index) {
        return 0;
    }

    /**
     * Header hooks for the arrow's visibility, a section's installed-app data and the header click
     * listener. By default they return false or null.
     */
    protected boolean getArrowVisible(int index) {
        return false;
    }

    protected InstalledAppInfo getData(int index) {
        return null;
    }

    protected SectionHeaderHolder.ISectionHeaderClickListener getHeaderClickListener(int index) {
        return null;
    }

    @Override
    public void onConfigurePinnedHeader(View header, int position, int alpha) {
        if (header != null && header.getTag() instanceof SectionHeaderHolder) {
            SectionHeaderHolder<SectionData> holder = (SectionHeaderHolder<SectionData>) header.getTag();
            int section = getSectionForPosition(position);
            if (section != mFirstVisibleSection) {
                if (mSections != null && section >= 0 && section < mSections.size()) {
                    CharSequence sectionName = getSectionName(section);
                    holder.setSectionName(sectionName);
                }

                holder.setItemCount(getItemCount(section));

                boolean visible = getArrowVisible(section);
                int resId = getArrowRes(section);
                SectionHeaderHolder.ISectionHeaderClickListener listener = getHeaderClickListener(section);
                holder.setSectionArrowArea(visible, resId, listener);
                if (getListView() instanceof SectionListView) {
                    ((SectionListView) getListView()).layoutPinnedHeader();
                }
                mFirstVisibleSection = section;
            }
        } else if (header != null && header.getTag() instanceof SectionSoftMoveHolder) {
            SectionSoftMoveHolder softMoveHolder = (SectionSoftMoveHolder) header.getTag();
            int section = getSectionForPosition(position);
            if (section != mFirstVisibleSection) {
                if (mSections != null && section >= 0 && section < mSections.size()) {
                    CharSequence sectionName = getSectionName(section);
                    softMoveHolder.setSectionLocation(sectionName);
                }
                InstalledAppInfo data = getData(section);
                softMoveHolder.setHeader(data);
                if (getListView() instanceof SectionListView) {
                    ((SectionListView) getListView()).layoutPinnedHeader();
                }
                mFirstVisibleSection = section;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mFirstVisibleSection = -1;
        super.notifyDataSetChanged();

        if (mBtnRefresh != null && mLayoutRefresh.getVisibility() == View.VISIBLE) {
            mBtnRefresh.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        }
    }

    @Override
    protected void setSectionHeaderVisible(View headerView, int visibility) {
        if (headerView != null && headerView.getTag() instanceof SectionHeaderHolder) {
            SectionHeaderHolder<?> holder = (SectionHeaderHolder<?>) headerView.getTag();
            // The header's visibility is only set when it differs from the current value.
            if (holder.getSectionNameVisible() != visibility)
                holder.setSectionNameVisible(visibility);
        }
    }

    @Override
    public boolean shouldRefreshImage() {
        return true;
    }

    @Override
    public void onSubscribeActionAppOK(
            SubscribeActionAppHolder.SubscribeUpdateInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }

        DataPrefBranch dataPrefBranch = DataPrefBranch.getInstance(getActivity());
        dataPrefBranch.setSubscribeActionAppBannerInfo(updateInfo);

        if (hasBanners()) {
            for (BannerInfo infoTemp : mBannerList) {
                if (infoTemp instanceof PlanAppActionBanner) {
                    PlanAppActionBanner bannerInfo = (PlanAppActionBanner) infoTemp;
                    if (updateInfo.getId() == bannerInfo.getSsbId()) {
                        bannerInfo.setSsbState(2);
                        bannerInfo.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                        bannerInfo.setNum(updateInfo.getNumerbers());
                        getActivity().refreshAdapterViewSafe(this);
                        return;
                    }
                } else if (infoTemp instanceof SubscribeBannerInfo) {
                    SubscribeBannerInfo bannerInfo = (SubscribeBannerInfo) infoTemp;

                    if (bannerInfo.getSubscribeInfoList() != null) {
                        for (SubscribeActionAppInfo appInfo : bannerInfo.getSubscribeInfoList()) {
                            if (updateInfo.getId() == appInfo.getSsbId()) {
                                appInfo.setSsbState(2);
                                appInfo.setSsbStateTxt(getActivity().getThemeString(R.string.subscribe_done));
                                appInfo.setNum(updateInfo.getNumerbers());
                                getActivity().refreshAdapterViewSafe(this);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPreviewInnerHighOpinion(long postId, boolean isBestComment) {
        if (!hasBanners() || mBannerList == null) {
            return;
        }
        for (BannerInfo infoTemp : mBannerList) {
            if (infoTemp instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo bannerInfo = (ForumScanInnerBannerInfo) infoTemp;
                if (postId == bannerInfo.getForumPostInnerId()
                        && bannerInfo.getForumType() == 1 && isBestComment) {
                    bannerInfo.setForumPraiseNum(bannerInfo.getForumPraiseNum() + 1);
                    bannerInfo.setForumIsPraise(true);
                    getActivity().refreshAdapterViewSafe(this);
                    return;
                }
            }
        }
    }

    @Override
    public void onPreviewInnerComment(long postId) {
        if (!hasBanners() || mBannerList == null) {
            return;
        }
        for (BannerInfo infoTemp : mBannerList) {
            if (infoTemp instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo bannerInfo = (ForumScanInnerBannerInfo) infoTemp;
                if (postId == bannerInfo.getForumPostInnerId()
                        && bannerInfo.getForumType() == 1) {
                    bannerInfo.setForumCommentNum(bannerInfo.getForumCommentNum() + 1);
                    getActivity().refreshAdapterViewSafe(this);
                    return;
                }
            }
        }
    }

    @Override
    public void onSendCommentFinish(long forumPostId, int replyNum) {
        if (!hasBanners() || mBannerList == null) {
            return;
        }
        for (BannerInfo infoTemp : mBannerList) {
            if (infoTemp instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo bannerInfo = (ForumScanInnerBannerInfo) infoTemp;
                if (forumPostId == bannerInfo.getForumPostInnerId()
                        && (bannerInfo.getForumType() == 2 ||
                        bannerInfo.getForumType() == 3)) {
                    bannerInfo.setForumCommentNum(replyNum);
                    getActivity().refreshAdapterViewSafe(this);
                    return;
                }
            }
        }
    }

    @Override
    public void onSendIsZanonClick(long forumPostId, boolean isPraise) {
        if (!hasBanners() || mBannerList == null) {
            return;
        }

        for (BannerInfo infoTemp : mBannerList) {
            if (infoTemp instanceof ForumScanInnerBannerInfo) {
                ForumScanInnerBannerInfo bannerInfo = (ForumScanInnerBannerInfo) infoTemp;
                if (forumPostId == bannerInfo.getForumPostInnerId()
                        && (bannerInfo.getForumType() == 2 ||
                        bannerInfo.getForumType() == 3)) {
                    // The praise count only grows when isPraise is true, but the praised flag is
                    // set either way.
                    if (isPraise) {
                        long count = bannerInfo.getForumPraiseNum();
                        count++;
                        bannerInfo.setForumPraiseNum(count);
                    }
                    bannerInfo.setForumIsPraise(true);
                    getActivity().refreshAdapterViewSafe(this);
                    return;
                }
            }
        }
    }

    @Override
    public void onAllFollowsLoaded() {
        if (hasBanners() && mBannerList != null) {

            boolean needRefresh = false;

            for (BannerInfo infoTemp : mBannerList) {
                if (infoTemp instanceof ForumScanInnerBannerInfo) {
                    needRefresh = true;
                    break;
                } else if (infoTemp instanceof BannerMultipleGameInfo) {
                    needRefresh = true;
                    break;
                } else if (infoTemp instanceof BannerMultipleForumInfo) {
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

    @Override
    public void onAddFollowsState(boolean isSuccess, boolean isServerError, FollowsInfo info, MarketBaseActivity activity) {
        if (hasBanners() && mBannerList != null) {

            boolean needRefresh = false;

            for (BannerInfo infoTemp : mBannerList) {
                if (infoTemp instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo bannerInfo = (ForumScanInnerBannerInfo) infoTemp;
                    // Forum banners refresh only for type 1 with a matching package id. Multi-game
                    // and multi-forum banners refresh on any follow change.
                    if (!StringUtils.isEmpty(bannerInfo.getForumPKGId()) && bannerInfo.getForumPKGId().equals(info.getPackageName())
                            && bannerInfo.getForumType() == 1) {
                        needRefresh = true;
                        break;
                    }
                } else if (infoTemp instanceof BannerMultipleGameInfo) {
                    needRefresh = true;
                    break;
                } else if (infoTemp instanceof BannerMultipleForumInfo) {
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

    @Override
    public void onRemoveFollowsState(boolean isSuccess, FollowsInfo info) {
        if (hasBanners() && mBannerList != null) {

            boolean needRefresh = false;

            for (BannerInfo infoTemp : mBannerList) {
                if (infoTemp instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo bannerInfo = (ForumScanInnerBannerInfo) infoTemp;
                    if (!StringUtils.isEmpty(bannerInfo.getForumPKGId()) && bannerInfo.getForumPKGId().equals(info.getPackageName())
                            && bannerInfo.getForumType() == 1) {
                        needRefresh = true;
                        break;
                    }
                } else if (infoTemp instanceof BannerMultipleGameInfo) {
                    needRefresh = true;
                    break;
                } else if (infoTemp instanceof BannerMultipleForumInfo) {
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

    @Override
    public void onAllFollowsForumLoaded() {
        if (hasBanners() && mBannerList != null) {

            boolean needRefresh = false;

            for (BannerInfo infoTemp : mBannerList) {
                if (infoTemp instanceof ForumScanInnerBannerInfo) {
                    needRefresh = true;
                    break;
                } else if (infoTemp instanceof BannerMultipleForumInfo) {
                    needRefresh = true;
                    break;
                } else if (infoTemp instanceof BannerMultipleForumInfo) {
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

    @Override
    public void onAddFollowsForumState(boolean isSuccess, boolean isServerError, ForumInfo info, MarketBaseActivity activity) {
        if (hasBanners() && mBannerList != null) {

            boolean needRefresh = false;

            for (BannerInfo infoTemp : mBannerList) {
                if (infoTemp instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo bannerInfo = (ForumScanInnerBannerInfo) infoTemp;
                    // Forum-follow changes match a forum banner by the forum id and type 2, unlike
                    // app follows, which match by package and type 1.
                    if (!StringUtils.isEmpty(bannerInfo.getForumPKGId()) && bannerInfo.getForumPKGId().equals(info.getId())
                            && bannerInfo.getForumType() == 2) {
                        needRefresh = true;
                        break;
                    }
                } else if (infoTemp instanceof BannerMultipleForumInfo) {
                    needRefresh = true;
                    break;
                } else if (infoTemp instanceof BannerMultipleForumInfo) {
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

    @Override
    public void onRemoveFollowsForumState(boolean isSuccess, ForumInfo info) {
        if (hasBanners() && mBannerList != null) {

            boolean needRefresh = false;

            for (BannerInfo infoTemp : mBannerList) {
                if (infoTemp instanceof ForumScanInnerBannerInfo) {
                    ForumScanInnerBannerInfo bannerInfo = (ForumScanInnerBannerInfo) infoTemp;
                    if (!StringUtils.isEmpty(bannerInfo.getForumPKGId()) && bannerInfo.getForumPKGId().equals(info.getId())
                            && bannerInfo.getForumType() == 2) {
                        needRefresh = true;
                        break;
                    }
                } else if (infoTemp instanceof BannerMultipleForumInfo) {
                    needRefresh = true;
                    break;
                } else if (infoTemp instanceof BannerMultipleForumInfo) {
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
     * List header set by the page. It is read by getNeedTop, by the follow callbacks and by
     * onScroll.
     */
    private HeaderAdItem mHeaderHolder;

    public void setListHeader(HeaderAdItem holder) {
        mHeaderHolder = holder;
    }

    int mFirstVisibleItem = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        boolean firstItem = firstVisibleItem == 0;
        if (firstItem) {
            if (firstItem != (mFirstVisibleItem == 0)) {
                if (mHeaderHolder != null) {
                    mHeaderHolder.adsDisplay();
                }
            }
        }
        mFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void cancelLoadImage(ImageItem imageItem) {
        super.cancelLoadImage(imageItem);
        VideoControlManager.cancelLoadImage(mActivity, this, imageItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        VideoControlManager.onScrollStateChanged(mActivity, this, scrollState);
    }

    /**
     * Gate for expandRecommend; false by default, so no recommend widget opens.
     */
    protected boolean downloadRecomEnabled() {
        return false;
    }

}
