/*
 * Feeds a sectioned grid with a mixed list: app entries from mItems shown as left and right
 * half-row cells, full-row banners from mBannerList, an optional header block with filler cells,
 * and footer or end placeholders. getItemCount, getIteminner and getContentItemViewType share one
 * position scheme. In it a banner owns its recorded position and the slot after it, and each
 * earlier banner shifts later app indices by the column count. setData and setBannerData run on
 * the UI thread and recompute banner positions before refreshing. Download, install, package,
 * subscribe and banner-close callbacks refresh only affected displayed holders, or the whole list.
 */
package com.priravan.market.ui.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.SectionGridView;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.BannerManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerCommentInfo;
import com.priravan.market.model.BannerH5GameInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.BannerMultipleLabelInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DoubleColumnsBanner;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FourColumnsBanner;
import com.priravan.market.model.NewListAppInfo;
import com.priravan.market.model.PlanAppActionBanner;
import com.priravan.market.model.PlanAppSingleBanner;
import com.priravan.market.model.SingleColumnsBanner;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.model.SubscribeBannerInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableMyBookshelf;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.holder.AppInfoHolder;
import com.priravan.market.ui.holder.BannerBaseHolder;
import com.priravan.market.ui.holder.BannerDoubleHolder;
import com.priravan.market.ui.holder.BannerH5GameHolder;
import com.priravan.market.ui.holder.BannerMultipleFlowHolder;
import com.priravan.market.ui.holder.BannerMultipleGameHolder;
import com.priravan.market.ui.holder.BannerMultipleLabelHolder;
import com.priravan.market.ui.holder.BannerMultipleSubscribeHolder;
import com.priravan.market.ui.holder.BannerPlanAppHolder;
import com.priravan.market.ui.holder.BannerPlanSingleHolder;
import com.priravan.market.ui.holder.BannerSingleCommentHolder;
import com.priravan.market.ui.holder.BannerSingleHolder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle1Holder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle1WithLabelHolder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle2Holder;
import com.priravan.market.ui.holder.BannerSingleWithAppStyle3Holder;
import com.priravan.market.ui.holder.BannerSingleWithReviewHolder;
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.holder.BannerVideoPlayHolder;
import com.priravan.market.ui.holder.BaseAppItemHolder;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.FeatureHeaderHolder;
import com.priravan.market.ui.holder.HalfRowAppInfoHolder;
import com.priravan.market.ui.holder.LeftHalfRowAppInfoHolder;
import com.priravan.market.ui.holder.NewListAppHolder;
import com.priravan.market.ui.holder.RightHalfRowAppInfoHolder;
import com.priravan.market.ui.holder.SubscribeActionAppHolder;
import com.priravan.market.ui.widget.CustomValueAnimator;
import com.priravan.market.util.TopBannerUtils;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 精选列表适配器
 */
public class FeaturedAdapter extends ImageListAdapter implements
        AdapterView.OnItemClickListener, BaseAppItemHolder.OnOperationClickListener, DownloadManager.DownloadObserver,
        AppManager.PackageObserver, AppManager.AppUpdateObserver, DownloadManager.InstallObserver,
        BannerManager.BannerColseObserver, BannerBaseHolder.OnBannerClickListener, ResponseManager.OnSubscribeActionOkListener{

    public static final int HIDEVIEW_TYPE_COUNT = 2;
    /**
     * Number of leading positions reserved while a header view is set. In a two-column grid
     * getContentItemViewTypeInner fills them as two first-row fillers, the header itself and one
     * empty cell beside it. getIteminner, getItemId, getItemView, onItemClick and onCloseListener
     * all skip or add this offset.
     */
    public static final int EMPTY_COUNT_FOR_HEADER = 4;
    public static final int APP_HOLDER_PADDING_TYPE_COUNT = 2;
    public static final int APP_HOLDER_LEFT_RIGHT_TYPE_COUNT = 2;
    public static final int BANNER_TYPE_COUNT = 21;
    public static final int BANNER_TYPE_PLAN = 3;
    private static final int BANNER_TYPE_SINGLE_COMMENDER = 1;
    private static final int BANNER_TYPE_SINGLE_VIDEO = 1;

    //普通banner开始
    public static final int VIEW_TYPE_BANNER_SINGLE = 8;//单图banner
    /**
     * In getBannerItemType a banner's column-0 slot gets one of these main types and its other
     * slot gets a matching *_EMPTY filler type. getBannerHolder then sizes that filler to the
     * banner row's height.
     */
    public static final int VIEW_TYPE_BANNER_DOUBLE = 9;//双图banner
    public static final int VIEW_TYPE_BANNER_MULITEPLE_FLOW = 10;//四图banner
    public static final int VIEW_TYPE_BANNER_SINGLE_EMPTY = 11;//单图banner填充图
    public static final int VIEW_TYPE_BANNER_DOUBLE_EMPTY = 12;//双图banner填充图
    public static final int VIEW_TYPE_BANNER_FOUR_HAS_IMG_EMPTY = 13;//四图有banner填充图
    public static final int VIEW_TYPE_BANNER_FOUR_NO_IMG_EMPTY = 14;//四图无banner填充图
    public static final int VIEW_TYPE_HIDE_RECOMMEND_TEXT_VIEW = 15;//热门搜索指定文本
    public static final int VIEW_TYPE_HIDE_RECOMMEND_EMPTY_VIEW = 16;//热门搜索指定填充图
    public static final int VIEW_TYPE_BANNER_FOUR_LADEL = 17; // 四图标签类型
    public static final int VIEW_TYPE_BANNER_FOUR_LADEL_EMPTY = 18; // 四图标签类型填充图
    public static final int VIEW_TYPE_LEFT_HOLDER_PADDING = 19;//app占一半,左图
    public static final int VIEW_TYPE_RIGHT_HOLDER_PADDING = 20;//app占一半,右图
    public static final int VIEW_TYPE_LEFT_HOLDER = 21;//app占一半,左图
    public static final int VIEW_TYPE_RIGHT_HOLDER = 22;//app占一半,右图
    public static final int VIEW_TYPE_BANNER_WITH_REVIEW = 23;//带1条评论banner
    public static final int VIEW_TYPE_BANNER_RANK_SUBSCRIBE = 24;// 预约排行guess your like双列样式
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_APP = 25;// 预约应用
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE = 26;// 预约滚动游戏
    public static final int VIEW_TYPE_BANNER_H5_GAME = 27;// H5 游戏
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE = 28;
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B = 29;// 预约game 多图 B
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1 = 30;// 预约推荐屏样式一
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE2 = 31;// 预约推荐屏样式二
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE3 = 32;// 预约推荐屏样式三
    public static final int VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE = 33;// 预约推荐带评论多图样式
    public static final int VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL = 34;// 预约推荐屏带标签样式一
    public static final int VIEW_TYPE_BANNER_SCENE_LIST = 35;// 新列表
    public static final int VIEW_TYPE_BANNER_SINGLE_VIDEO = 36;// 视频
    public static final int VIEW_TYPE_SINGLE_COMMENDER_BANNER = 37;// 应用推荐语
    //普通banner结束

    public static final int VIEW_TYPE_EMPTY_HEADER = 6;//顶部填充页（用于显示header）
    /**
     * With a header set, positions below the column count are EMPTY_FIRST, the position equal to
     * it is HEADER, and the rest up to twice the column count are EMPTY_HEADER. EMPTY_FOOTER fills
     * the cells left over in a short last app row.
     */
    public static final int VIEW_TYPE_EMPTY_FIRST = 5;//首条分隔线
    public static final int VIEW_TYPE_HEADER = 4;//header
    public static final int VIEW_TYPE_EMPTY_FOOTER = 7;//底部填充页（用于显示footer）

    /**
     * Banners in list order. Each entry's getPosition is its slot index in the item space without
     * the header offset, and refreshBannerPosition may rewrite it. A CopyOnWriteArrayList iterates
     * a snapshot, so onBannerClose can remove entries inside its loop. In this class it stays null
     * until the first non-empty banner list is appended.
     */
    protected CopyOnWriteArrayList<BannerInfo> mBannerList;
    private MarketBaseActivity mActivity;
    /**
     * App entries, kept free of repeated package names by addUniqueItem. Only the constructor
     * assigns it, and it substitutes an empty list for null.
     */
    private List<AppInfo> mItems;
    /**
     * A non-null value switches on the header layout. notHeaderView() is true only while this is
     * null, and most index math then adds EMPTY_COUNT_FOR_HEADER.
     */
    private View mHeaderView;
    private PageGroup mPageGroup;
    private View mEndView;
    /**
     * Extra positions appended after everything else for the hot-search text and its filler: 2
     * after setDropdownTxtVisibility(true), otherwise 0.
     */
    private int mHideViewCount = 0;
    /**
     * Set by stopObserveAppState. The next startObserveAppState then forces one full list refresh
     * before re-registering and resets the flag.
     */
    private boolean mObserveStopped = false;
    private SectionGridView mGridView;
    public boolean mBannerDateChange = false;
    private boolean isShowDropdownTxt = false;
    /**
     * Positions whose holder came from getBannerHolder, covering both a banner's main slot and its
     * filler slot. It is filled lazily as rows are bound and emptied whenever banner data is set.
     * getContentItemViewTypeInner reads it to pick the padded half-row type for the app row right
     * after a banner.
     */
    private HashSet<Integer> mBannerPos = new HashSet<>();

    /**
     * Ten left and ten right half-row holders are built up front. getHolder hands them out when
     * the recycled holder is of the wrong class. Nothing adds to the pools afterwards, so they
     * only drain. Each pool is keyed by a *_HOLDER_PADDING constant but serves both the padded and
     * plain type of its side.
     */
    private static final int PREPARE_HALFROW_COUNT = 10;
    private SparseArray<LinkedList<HalfRowAppInfoHolder>> mPrepareViewMap = new SparseArray<LinkedList<HalfRowAppInfoHolder>>(2);
    private LaunchManager mLaunchManager;
    /**
     * One counter animator per TopAppBanner id. Keeping it across rebinds means a banner shown
     * again reuses its animator instead of restarting the count. setMapHolder synchronizes on this
     * map.
     */
    protected HashMap<String, CustomValueAnimator> mAnimMap;
    /**
     * Ids recorded through setDecorId and queried through isContainsDecorId, guarded by
     * synchronizing on the set.
     */
    protected HashSet<String> mIconDecorList;
    private CustomValueAnimator mValueAnimator = null;
    /**
     * Cache of computed view types keyed by position. It is cleared when the app list is replaced,
     * when a different banner list is applied, and in onCloseListener.
     */
    private SparseIntArray typeArray = new SparseIntArray();

    private FeatureHeaderHolder mFeatureHeaderHolder;
    /**
     * Shared with every half-row holder through its constructor; the holders decide what they keep
     * in it.
     */
    private List<Long> displayedHolders;

    /**
     * A null items list becomes an empty one. Banners are appended only when a list is given,
     * which also registers for banner-close events. displayedHolders is created before
     * prepareForPerformance because each pooled holder receives that list in its constructor.
     */
    public FeaturedAdapter(MarketBaseActivity activity,
                           List<AppInfo> items,
                           List<BannerInfo> bannerList,
                           SectionGridView gridView,
                           FeatureHeaderHolder headerHolder,
                           PageGroup group) {
        super(activity);
        mPageGroup = group;
        mActivity = activity;
        mGridView = gridView;
        mLaunchManager = LaunchManager.getInstance();
        mFeatureHeaderHolder = headerHolder;
        mAnimMap = new HashMap<>();
        mIconDecorList = new HashSet<>();
        if (items == null) {
            mItems = new ArrayList<>();
        } else {
            mItems = items;
        }
        // The item click listener is attached only when a grid was passed; setListView still
        // receives the possibly null grid.
        if (gridView != null) {
            gridView.setOnItemClickListener(this);
        }
        setListView(gridView);
        setMoreEnabled(false);
        if (bannerList != null) {
            registerBannerClose(this);
            appendBannerData(bannerList);
        }
        displayedHolders = new ArrayList<>();
        prepareForPerformance();
    }

    private void prepareForPerformance() {
        LinkedList<HalfRowAppInfoHolder> left = new LinkedList<>();
        LinkedList<HalfRowAppInfoHolder> right = new LinkedList<>();

        // Pooled holders start with null data, and getHolder calls setData before handing one out.
        // Left holders get 0 and right holders 1 as their initial position argument.
        for (int i = 0; i < PREPARE_HALFROW_COUNT; i ++) {
            LeftHalfRowAppInfoHolder leftHolder = new LeftHalfRowAppInfoHolder(mActivity, this, null, 0, 33, displayedHolders);
            RightHalfRowAppInfoHolder rightHolder = new RightHalfRowAppInfoHolder(mActivity, this, null, 1, 33, displayedHolders);
            left.add(leftHolder);
            right.add(rightHolder);
        }
        mPrepareViewMap.put(VIEW_TYPE_LEFT_HOLDER_PADDING, left);
        mPrepareViewMap.put(VIEW_TYPE_RIGHT_HOLDER_PADDING, right);
    }

    /**
     * 预约排行滚动条动画
     */
    public void setMapHolder(final BannerTopAppHolder holder, TopAppBanner info) {
        // Binds a ranking banner holder and drives its count-up. The first bind of a banner id
        // creates an animator from 0 to the banner's number over 2000 ms, stores it under the id
        // and starts it. Later binds move that animator to the new holder and, if it has finished,
        // write the final number directly. A null info returns before the holder is touched.
        if (info == null) {
            return;
        }
        synchronized (mAnimMap) {
            holder.setData(info);
            mValueAnimator = mAnimMap.get(info.getId());
            if (mValueAnimator == null) {
                mValueAnimator = CustomValueAnimator.ofInt(0, (int) info.getNum());
                mValueAnimator.setHolder(holder);
                mValueAnimator.setDuration(2000);
                mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (animation instanceof CustomValueAnimator) {
                            CustomValueAnimator customValueAnimator = (CustomValueAnimator) animation;
                            // Looking the animator up by its holder's current data id drops
                            // updates from an animator that no longer owns that id. This happens,
                            // for example, when the holder has been re-bound to a different
                            // banner.
                            CustomValueAnimator temp = mAnimMap.get(customValueAnimator.getHolder().getData().getId());
                            if (temp == animation) {
                                // The animated value is left-padded with zeros to the digit count
                                // of the target, capped at 8 digits. With a target of 1234 and an
                                // animated value of 56, destCount is 4 and count is 2, so the text
                                // is 0056.
                                String value = animation.getAnimatedValue().toString();
                                int count = value.length();
                                int destCount = String.valueOf(temp.getHolder().getData().getNum()).length();
                                destCount = Math.min(destCount, 8);
                                String title = "";
                                if (destCount > 8) {
                                    title = "99999999";
                                } else {
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 0; i < destCount - count; i++) {
                                        builder.append("0");
                                    }
                                    title = builder.append(value).toString();
                                }
                                // Once the fraction reaches 1 the exact target number replaces the
                                // padded text, so the final frame shows the real count without
                                // leading zeros.
                                if (animation.getAnimatedFraction() >= 1.0f) {
                                    temp.getHolder().setPersonNum(temp.getHolder().getData().getNum() + "");
                                } else {
                                    temp.getHolder().setPersonNum(title);
                                }
                            }
                        }
                    }
                });
                mAnimMap.put(info.getId(), mValueAnimator);
                mValueAnimator.start();
            } else {
                // A running animator keeps updating whichever holder it now points to. A finished
                // one will not fire again, so the final number is written here instead.
                mValueAnimator.setHolder(holder);
                if (!mValueAnimator.isRunning()) {
                    mValueAnimator.getHolder().setPersonNum(info.getNum() + "");
                }
            }
        }
    }

    /**
     * Answers false for an empty id or a missing set; otherwise checks membership while holding
     * the set's lock.
     */
    public boolean isContainsDecorId(String id) {
        if (!StringUtils.isEmpty(id) && mIconDecorList != null) {
            synchronized (mIconDecorList) {
                return mIconDecorList.contains(id);
            }
        }
        return false;
    }

    /**
     * An empty id is ignored; otherwise the id is added under the set's lock, and adding it again
     * is harmless.
     */
    public void setDecorId(String id) {
        if (!StringUtils.isEmpty(id) && mIconDecorList != null) {
            synchronized (mIconDecorList) {
                mIconDecorList.add(id);
            }
        }
    }

    /**
     * Bottom-line text for an app cell, taken from AppManager using the app size, aid and package
     * name. setupHoler uses it for every bound app holder.
     */
    protected CharSequence getBottomInfoText(int position, AppInfo info) {
        return AppManager.getDownloadTotalOrDeltaSize(mActivity, info.getAppSize(), info.getAid(), info.getPackageName());
    }

    private DownloadManager getDownloadManager() {
        return DownloadManager.getInstance(mActivity);
    }

    private AppManager getAppManager() {
        return AppManager.getInstance(mActivity);
    }

    /**
     * True while no header view is set; almost every index calculation branches on it.
     */
    private boolean notHeaderView() {
        boolean headerViewIsNull = true;
        if (mHeaderView != null) {
            headerViewIsNull = false;
        }
        return headerViewIsNull;
    }

    /**
     * header及其上方填充位的视图
     */
    private View getItemHeaderView(int position, View convertView, View parent) {

        // Builds views for the header slots. The HEADER slot returns mHeaderView itself, sized to
        // the parent's measured width and the header holder's current height, or WRAP_CONTENT
        // without a holder. EMPTY_FIRST slots get an invisible 0x0 view. The remaining slots get
        // an invisible view with the header height. The header view is returned directly rather
        // than through convertView.
        int width = parent.getMeasuredWidth();

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (mFeatureHeaderHolder != null) {
            height = mFeatureHeaderHolder.getCurrentHeight();
        }

        AbsListView.LayoutParams layoutParams = null;
        View rootView = null;
        if(getItemViewType(position) == VIEW_TYPE_HEADER){
            layoutParams = new AbsListView.LayoutParams(width, height);
            rootView = mHeaderView;
            rootView.setLayoutParams(layoutParams);
            LogUtils.e(" getItemHeaderView!! ");
            return rootView;
        }else if(getItemViewType(position) == VIEW_TYPE_EMPTY_FIRST){
            // Placeholder views are created only when convertView is null. The EMPTY_HEADER branch
            // resets its layout params on every call, so a reused cell follows the current header
            // height.
            if(convertView == null){
                convertView = new View(mActivity);
                convertView.setVisibility(View.GONE);
                convertView.setLayoutParams(new AbsListView.LayoutParams(0,0));
            }
            rootView = convertView;
        }else{
            if(convertView == null){
                convertView = new View(mActivity);
                convertView.setVisibility(View.GONE);
            }
            rootView = convertView;
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            rootView.setLayoutParams(layoutParams);
        }
        return rootView;
    }

    public boolean getBannerDataChange() {
        return mBannerDateChange;
    }

    /**
     * Adds or removes the two trailing positions for the hot-search text and its filler.
     * getItemCount adds mHideViewCount, and getContentItemViewTypeInner maps the last two
     * positions to the hot-search types while shown.
     */
    public void setDropdownTxtVisibility(boolean isShow) {
        isShowDropdownTxt = isShow;
        mHideViewCount = isShowDropdownTxt?2:0;
    }

    /**
     * Null is ignored. Assigning the header and calling notifyDataSetChanged happen on the UI
     * thread: inline when the calling thread id matches the activity's UI thread id, otherwise
     * through mActivity.post.
     */
    public void setHeaderView(final View headerView) {
        if (headerView == null) {
            return;
        }
        int currTid = android.os.Process.myTid();
        if (mActivity.getUIThreadId() == currTid) {
            mHeaderView = headerView;
            notifyDataSetChanged();
        } else {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    mHeaderView = headerView;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Registers with the download, install, package, app-update and subscribe sources, plus
     * banner-close while banners exist. It pairs with stopObserveAppState. The full refresh runs
     * first, and only after an earlier stop.
     */
    public void startObserveAppState() {
        if (mObserveStopped) {
            mActivity.refreshAdapterViewSafe(this);
            mObserveStopped = false;
        }
        getDownloadManager().registerDownloadObserver(this);
        getDownloadManager().registerInstallObserver(this);
        getAppManager().registerPackageObserver(this);
        getAppManager().registerAppUpdateObserver(this);
        ResponseManager.getInstance().regsiterSubscribeActionOkObserver(this);
        if (mBannerList != null) {
            registerBannerClose(this);
        }
    }

    /**
     * Unregisters the same observers as startObserveAppState and sets mObserveStopped so the next
     * start repaints the list.
     */
    public void stopObserveAppState() {
        getDownloadManager().unregisterDownloadObserver(this);
        getDownloadManager().unregisterInstallObserver(this);
        getAppManager().unregisterPackageObserver(this);
        getAppManager().unregisterAppUpdateObserver(this);
        mObserveStopped = true;
        ResponseManager.getInstance().unregsiterSubscribeActionOkObserver(this);
        if (mBannerList != null) {
            unRegisterBannerClose(this);
        }
    }

    /**
     * Fills the title, bottom info text and rating. The rating row is hidden when the app has no
     * star value, so a recycled holder does not keep a previous app's stars.
     */
    private void setupHoler(final int position, AppInfoHolder h, AppInfo info) {
        // 设置应用名
        h.setTitle(info.getAppName());

        // 设置包大小
        h.setBottomInfo(getBottomInfoText(position, info));

        Float rating = info.getAppStars();
        if (rating != null) {
            h.setRating(rating);
            h.setRatingVisible(true);
        } else {
            h.setRatingVisible(false);
        }
    }

    public void setBannerDataChange(boolean isChange) {
        mBannerDateChange = isChange;
    }

    /**
     * Delegates to getIteminner, which resolves header slots, banner rows and shifted app indices.
     */
    @Override
    public Object getItem(int position) {
        return getIteminner(position);
    }

    /**
     * banner只返回最上层
     */
    private Object getIteminner(int position) {
        // Maps an adapter position to its object. Header slots return null and later positions are
        // shifted down by EMPTY_COUNT_FOR_HEADER. Each banner placed before the slot shifts the
        // app index by the column count. Example with two columns, no header, six apps and a
        // banner at 2: positions 0 and 1 give apps 0 and 1, positions 2 and 3 give the banner, and
        // position 4 gives app 4-2=2.
        if (!notHeaderView()) {
            if (position < EMPTY_COUNT_FOR_HEADER) {
                return null;
            }
            position -= EMPTY_COUNT_FOR_HEADER;
        }
        int addbannerItemCount = 0;
        int itemcount = getItemCount();
        if (hasBanner() && position < itemcount) {
            for (BannerInfo bannerInfo : mBannerList) {
                if ((position == bannerInfo.getPosition())
                        || (position == bannerInfo.getPosition() + 1)) {
                    return bannerInfo;
                } else {
                    if (position > bannerInfo.getPosition()) {
                        addbannerItemCount += mGridView.getNumColumns();
                    }
                }
            }
        }
        // Indices outside mItems, such as hot-search or footer-filler positions, fall through to
        // null.
        if (position >= 0 && mItems != null &&
                ((position - addbannerItemCount) > -1) && ((position - addbannerItemCount) < mItems.size())) {
            return mItems.get(position - addbannerItemCount);
        } else {
            if (position == getItemCount() - 1) {

            } else {
                if (position == getItemCount() - 2) {

                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions minus the header offset; header slots answer -1.
        if (notHeaderView()) {
            return position;
        } else {
            if (position < EMPTY_COUNT_FOR_HEADER) {
                return -1;
            } else {
                return position - EMPTY_COUNT_FOR_HEADER;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Total positions are apps, plus one row per banner, plus the hidden-view slots. With a
        // header, EMPTY_COUNT_FOR_HEADER is added along with enough cells to complete the last app
        // row. Example with a header, two columns, five apps, one banner and hot-search shown: 5+4
        // is 9, plus 1 to pad the odd row is 10, plus 2 for the banner and 2 hidden slots gives
        // 14.
        if (mItems == null) {
            return 0;
        } else {
            int addbannerItemCount = 0;
            if (hasBanner()) {
                addbannerItemCount = mBannerList.size() * mGridView.getNumColumns();
            }

            if (notHeaderView()) {
                return mItems.size() + addbannerItemCount + mHideViewCount;
            } else {
                int count = mItems.size() + EMPTY_COUNT_FOR_HEADER;
                int count2 = mItems.size() % mGridView.getNumColumns();
                if (count2 == 0) {
                    return count + addbannerItemCount + mHideViewCount;
                } else {
                    count += mGridView.getNumColumns() - count2;
                    return count + addbannerItemCount + mHideViewCount;
                }
            }
        }
    }

    @Override
    protected int getItemViewTypeCount() {
        // With a header set, adds 3 types for the four header slots, which use EMPTY_FIRST, HEADER
        // and EMPTY_HEADER. Then it adds 30 and 1 more on top of the base class count.
        int headViewCount = 0;
        if (!notHeaderView()) {
            headViewCount = EMPTY_COUNT_FOR_HEADER - 1;  //去掉填充页
        }
        return headViewCount + 30 + super.getItemViewTypeCount() + 1;
    }

    /**
     * app分区，首条显示左，第二条显示右，根据类型交替
     */
    @Override
    protected int getContentItemViewType(int position) {
        // Memoises getContentItemViewTypeInner per position in typeArray, using -1 as the miss
        // marker since the inner method never returns -1. A cached value is returned even if
        // mBannerPos has grown since, until a data setter or onCloseListener clears the cache.
        if (typeArray.get(position, -1) != -1) {
            return typeArray.get(position);
        }
        int res = getContentItemViewTypeInner(position);
        typeArray.append(position, res);
        return res;
    }

    private int getContentItemViewTypeInner(int position) {
        // Checks run in a fixed order: footer filler for a short last app row, then banner types,
        // then the two hot-search slots, then header slots, then left or right half-row app cells.
        // itemPosition is the index past the header slots. With no header it stays 0, which skips
        // the filler branch.
        int itemPosition = 0;
        if(!notHeaderView()) {
            itemPosition = position - EMPTY_COUNT_FOR_HEADER;   //app的真实层级
        }

        if(mItems!=null && itemPosition >= mItems.size()) {    //引入填充空格类型
            // Only non-first columns past the last app can be fillers, and only when the app count
            // leaves the last row short. Example with a header, two columns, five apps and no
            // banners: getItemCount is 10. Position 9 has itemPosition 5, column 1 and count 1, so
            // fillCount is 10-0-9=1 and difference is 1, giving EMPTY_FOOTER.
            if (itemPosition % mGridView.getNumColumns() != 0){ //是否填充类型
                int count = mItems.size() % mGridView.getNumColumns();
                if (count != 0){
                    int addbannerItemCount = 0;
                    boolean isFooterBanner = false;
                    //判断是否底部banner类型
                    if (hasBanner()){
                        // Banners positioned after this slot are counted so their rows are
                        // excluded from fillCount. A banner owning this slot ends the check,
                        // because the slot is drawn as part of that banner.
                        for (BannerInfo bannerInfo : mBannerList) {
                            if (bannerInfo.getPosition() > itemPosition) {
                                addbannerItemCount += mGridView.getNumColumns();
                            } else {
                                if ((itemPosition == bannerInfo.getPosition())
                                        || (itemPosition == bannerInfo.getPosition() + 1)) {
                                    isFooterBanner = true;
                                    break;
                                }
                            }
                        }
                    }

                    if(!isFooterBanner){ //底部是填充图或者app资源，展示app填充图
                        int fillCount = getItemCount() - addbannerItemCount - position;
                        int difference = mGridView.getNumColumns() - count;
                        if (fillCount > 0 && fillCount <= difference) {
                            return VIEW_TYPE_EMPTY_FOOTER;
                        }
                    }
                }
            }
        }

        int bannerViewType = getBannerItemType(position);
        if(bannerViewType!=-1)
            return bannerViewType;

        // While hot-search rows are shown, the last two positions become its text row and filler
        // row, ahead of the header and app rules.
        if(isShowDropdownTxt){
            if(position == getItemCount()-2){   //热门搜索hide item
                return VIEW_TYPE_HIDE_RECOMMEND_TEXT_VIEW;
            }
            if(position == getItemCount()-1){
                return VIEW_TYPE_HIDE_RECOMMEND_EMPTY_VIEW;
            }
        }

        // With a header and two columns, positions 0 and 1 become EMPTY_FIRST, 2 becomes HEADER
        // and 3 becomes EMPTY_HEADER. These match the four slots reserved by
        // EMPTY_COUNT_FOR_HEADER.
        int spanCount = mGridView.getNumColumns();
		/*防止header的消失*/
        if (!notHeaderView()) {
            // 首条填充
            if (position < spanCount) {
                return VIEW_TYPE_EMPTY_FIRST;
            }

            if (position == spanCount) {
                return VIEW_TYPE_HEADER;
            }

            if (position > spanCount && position < spanCount * 2) {
                return VIEW_TYPE_EMPTY_HEADER;
            }
        }

        boolean isEmptyHead = false;
        if(!notHeaderView()){
            isEmptyHead = true;
        }
        // Column 0 takes the left half-row type and other columns the right one. The padded
        // variant marks the first app row (positions 0/1, or 4/5 after a header) and the row right
        // after a banner. That row is found through mBannerPos holding the banner's filler slot
        // (position-1) or main slot (position-2). Because mBannerPos fills during binding, the
        // result depends on the banner row above having been bound already.
        if (position % spanCount == 0) {
            //左图
            if((position == 0 || position - (isEmptyHead?EMPTY_COUNT_FOR_HEADER:0) == 0) || mBannerPos.contains(position-1)){

                return VIEW_TYPE_LEFT_HOLDER_PADDING;
            }
            return VIEW_TYPE_LEFT_HOLDER;//app占一半,左图
        } else {
            //mBannerPos中不包含的话之前大概率为填充view
            if((position == 1 || position - (isEmptyHead?EMPTY_COUNT_FOR_HEADER:0) == 1)||mBannerPos.contains(position-2)){
                return VIEW_TYPE_RIGHT_HOLDER_PADDING;
            }
            return VIEW_TYPE_RIGHT_HOLDER;//app占一半,右图
        }
    }

    /**
     * 返回banner holder类型
     */
    private int getBannerItemType(int position) {
        // Returns -1 unless the slot maps to a banner. The banner's column-0 slot gets the type
        // that draws it, chosen by its type code and, for codes 1/2 and 26, by review text or
        // style. The other column gets a filler type of matching height. Codes without a case here
        // also give -1.
        if (hasBanner()) {
            Object object = getItem(position);
            if (!(object instanceof BannerInfo)) {
                return -1;
            } else {
                BannerInfo bannerInfo = (BannerInfo) object;

                if ((position % mGridView.getNumColumns()) == 0) {
                    switch (bannerInfo.getType()) {
                        case 1:
                        case 2:
                            // Codes 1 and 2 are treated as SingleColumnsBanner; a non-empty review
                            // text selects the layout with one review.
                            if (!StringUtils.isEmpty(((SingleColumnsBanner) bannerInfo).getReviewsContent())){
                                return VIEW_TYPE_BANNER_WITH_REVIEW;
                            }else {
                                return VIEW_TYPE_BANNER_SINGLE;
                            }
                        case 12:
                            return VIEW_TYPE_BANNER_DOUBLE;
                        case 8:
                        case 9:
                            return VIEW_TYPE_BANNER_MULITEPLE_FLOW;
                        case 10:
                            return VIEW_TYPE_BANNER_FOUR_LADEL;
                        case 21: //排行榜
                            return VIEW_TYPE_BANNER_RANK_SUBSCRIBE;
                        case 22: //预约
                            return VIEW_TYPE_BANNER_SUBSCRIBE_APP;
                        case 23:
                            return VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE;
                        case 25:
                            return VIEW_TYPE_BANNER_H5_GAME;
                        case 26:
                            // Code 26 picks the style-1 layout for style 1 and the labelled
                            // style-1 layout for style 4. Any other style gets the style-2 layout.
                            if (((SingleColumnsBanner)bannerInfo).getStyle() == 1) {
                                return VIEW_TYPE_BANNER_SINGLE_APP_STYLE1;
                            } else if (((SingleColumnsBanner)bannerInfo).getStyle() == 4) {
                                return VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL;
                            }
                            return VIEW_TYPE_BANNER_SINGLE_APP_STYLE2;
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
                        default:
                            break;
                    }
                } else {
                    switch (bannerInfo.getType()) {
                        case 1:
                        // Filler types for the non-first column. Most codes share
                        // VIEW_TYPE_BANNER_SINGLE_EMPTY, whose height getBannerHolder copies from
                        // the banner holder just displayed.
                        case 2:
                            return VIEW_TYPE_BANNER_SINGLE_EMPTY;
                        case 12:
                            return VIEW_TYPE_BANNER_DOUBLE_EMPTY;
                        case 8:
                            return VIEW_TYPE_BANNER_FOUR_NO_IMG_EMPTY;
                        case 9:
                            return VIEW_TYPE_BANNER_FOUR_HAS_IMG_EMPTY;
                        case 10:
                            return VIEW_TYPE_BANNER_FOUR_LADEL_EMPTY;
                        case 21: //排行榜
                        case 22: // 预约
                        case 23:
                        case 25:
                        case 26: //预约推荐屏幕
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                            return VIEW_TYPE_BANNER_SINGLE_EMPTY;
                        default:
                            break;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Footer fillers are checked first because they are plain background views outside the
        // holder machinery. With a header, slots below EMPTY_COUNT_FOR_HEADER go to
        // getItemHeaderView. Everything else goes to the base class.
        if (getContentItemViewType(position) == VIEW_TYPE_EMPTY_FOOTER) {
            return getItemEmptyFooterView(position, convertView);
        }

        if (notHeaderView()) {
            return super.getItemView(position, convertView, parent);
        } else {
            if (position >= EMPTY_COUNT_FOR_HEADER) {
                return super.getItemView(position, convertView, parent);
            } else {
                return getItemHeaderView(position, convertView, parent);
            }
        }

    }

    /**
     * Created only when there is no convertView, at the themed list-item height and with the
     * right-cell background drawable, then reused as is.
     */
    private View getItemEmptyFooterView(int position, View convertView) {
        if (convertView == null){
            convertView = new View(getContext());
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActivity.getThemeDimensionPixel(R.dimen.list_item_height)));
            convertView.setBackgroundResource(R.drawable.bg_feature_list_right_normal);
        }
        return convertView;
    }

    /**
     * Banner slots are tried first, and any non-null banner holder, fillers included, records its
     * position in mBannerPos. Non-app objects such as header slots and hot-search rows return
     * null. App cells reuse a recycled holder of the matching left/right class, else take a pooled
     * one, else construct one. Every app holder then gets its position, title, size and rating.
     */
    @Override
    protected ImageItem getHolder(final int position, ImageItem holder) {
        ImageItem Holder = null;
        int viewType = getContentItemViewType(position);
        Object object = getItem(position);

        Holder = getBannerHolder(viewType, object, holder, position);
        if (Holder != null) {
            //记录banner位置
            mBannerPos.add(position);
            return Holder;
        }

        if (!(object instanceof AppInfo)) {
            return Holder;
        }

        AppInfo info = (AppInfo) object;

        switch (viewType) {
            case VIEW_TYPE_LEFT_HOLDER:
            case VIEW_TYPE_LEFT_HOLDER_PADDING:
                // Holders handed out by the else branch get the operation listener there, so a
                // reused one only needs setData.
                if (holder instanceof LeftHalfRowAppInfoHolder) {
                    Holder = (LeftHalfRowAppInfoHolder)holder;
                    ((AppInfoHolder) Holder).setData(info);
                } else {
                    // The left pool sits under VIEW_TYPE_LEFT_HOLDER_PADDING and serves both left
                    // types; a holder is removed from the pool when used.
                    LinkedList<HalfRowAppInfoHolder> list = mPrepareViewMap.get(VIEW_TYPE_LEFT_HOLDER_PADDING);
                    if (list != null && list.size() > 0) {
                        Holder = list.remove();
                        ((AppInfoHolder) Holder).setData(info);
                    }
                    if (Holder == null) {
                        Holder = new LeftHalfRowAppInfoHolder(mActivity, this, info,
                                position, 33, displayedHolders);
                    }
                    ((AppInfoHolder) Holder).setOnOperationClickListener(FeaturedAdapter.this);
                }
                break;
            case VIEW_TYPE_RIGHT_HOLDER:
            case VIEW_TYPE_RIGHT_HOLDER_PADDING:
                if (holder instanceof RightHalfRowAppInfoHolder) {
                    Holder = (RightHalfRowAppInfoHolder)holder;
                    ((AppInfoHolder) Holder).setData(info);
                } else {
                    // The right pool sits under VIEW_TYPE_RIGHT_HOLDER_PADDING and serves both
                    // right types. A new holder is built only once the pool is empty.
                    LinkedList<HalfRowAppInfoHolder> list = mPrepareViewMap.get(VIEW_TYPE_RIGHT_HOLDER_PADDING);
                    if (list != null && list.size() > 0) {
                        Holder = list.remove();
                        ((AppInfoHolder) Holder).setData(info);
                    }
                    if (Holder == null) {
                        Holder = new RightHalfRowAppInfoHolder(mActivity, this, info,
                                position, 33, displayedHolders);
                    }
                    ((AppInfoHolder) Holder).setOnOperationClickListener(FeaturedAdapter.this);
                }
                break;
            default:
                break;
        }

        if (Holder != null) {
            ((AppInfoHolder) Holder).setPosition(position);
            setupHoler(position, (AppInfoHolder) Holder, info);
        }

        return Holder;
    }

    /**
     * Returns null unless the slot's object is a BannerCommentInfo. A recycled
     * BannerSingleCommentHolder is re-bound; otherwise a new one is built with this adapter as its
     * listener.
     */
    protected ImageItem getBannerWithRecommendHolder(int position, ImageItem holder) {
        Object object = getItem(position);
        ImageItem item;
        if (!(object instanceof BannerCommentInfo)) {
            return null;
        }
        BannerCommentInfo singleColumnsBanner = (BannerCommentInfo)object;
        if (holder instanceof BannerSingleCommentHolder) {
            item = (BannerSingleCommentHolder)holder;
            ((BannerSingleCommentHolder)item).setData(singleColumnsBanner);
        } else {
            item = new BannerSingleCommentHolder(mActivity, getListView(), singleColumnsBanner,
                    false, false, this);
        }
        return item;
    }

    /**
     * Dispatches a banner slot to the builder for its view type. Returns null when there are no
     * banners, the object is not a BannerInfo, or the view type has no case. A null return makes
     * getHolder fall through to app handling.
     */
    private ImageItem getBannerHolder(int viewType, Object object, ImageItem holder, int position) {

        ImageItem item = null;

        if (!hasBanner()) {
            return item;
        }

        if (!(object instanceof BannerInfo)) {
            return item;
        }
        BannerInfo info = (BannerInfo) object;

        switch (viewType) {
            case VIEW_TYPE_BANNER_SINGLE_EMPTY:
                // The filler takes the measured height of the most recently displayed holder when
                // that holder is one of the listed banner classes. Otherwise it falls back to
                // BannerSingleHolder.getRootHeight for this grid.
                List<ImageItem> list = getDisplayedItems();
                ImageItem imageItem = list.get(list.size() - 1);
                int height = 0;
                if (imageItem instanceof BannerSingleHolder) {
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof BannerSingleWithReviewHolder) {
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof BannerPlanSingleHolder){
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof BannerPlanAppHolder) {
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof BannerTopAppHolder){
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof BannerH5GameHolder) {
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof BannerMultipleSubscribeHolder) {
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof SubscribeActionAppHolder) {
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof NewListAppHolder) {
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof BannerVideoPlayHolder) {
                    height = imageItem.getRootView().getMeasuredHeight();
                } else if (imageItem instanceof BannerSingleWithAppStyle1WithLabelHolder) {
                    height = imageItem.getRootView().getMeasuredHeight();
                } else {
                    height = BannerSingleHolder.getRootHeight(mActivity, mGridView);
                }
                item = getBannerEmptyHolder(holder, height);
                break;
            case VIEW_TYPE_BANNER_DOUBLE:
                item = getBannerDoubleHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_DOUBLE_EMPTY:
                // Double-banner filler height is a fixed fraction of the grid's measured width: a
                // 1080 px width gives (int)(1080 * 0.29166666) = 314.
                item = getBannerEmptyHolder(holder, (int)(mGridView.getMeasuredWidth() * 0.29166666f));
                break;
            case VIEW_TYPE_BANNER_FOUR_HAS_IMG_EMPTY:
                // Four-image fillers copy the last displayed BannerMultipleFlowHolder's measured
                // height, or fall back to BannerMultipleFlowHolder.getRootHeight when the last
                // holder is of another class.
                List<ImageItem> list3 = getDisplayedItems();
                ImageItem imageItem3 = list3.get(list3.size() - 1);
                int height3 = 0;
                if (imageItem3 instanceof BannerMultipleFlowHolder) {
                    height3 = imageItem3.getRootView().getMeasuredHeight();
                } else {
                    height3 = BannerMultipleFlowHolder.getRootHeight(mActivity, mGridView);
                }
                item = getBannerEmptyHolder(holder, height3);
                break;
            case VIEW_TYPE_BANNER_FOUR_LADEL_EMPTY:
                // The labelled four-image filler uses a fixed themed dimension rather than a
                // measured height.
                item = getBannerEmptyHolder(holder, mActivity.getThemeDimensionPixel(R.dimen.banner_ladel_four_height));
                break;
            case VIEW_TYPE_BANNER_FOUR_NO_IMG_EMPTY:
                List<ImageItem> list2 = getDisplayedItems();
                ImageItem imageItem2 = list2.get(list2.size() - 1);
                int height2 = 0;
                if (imageItem2 instanceof BannerMultipleFlowHolder) {
                    height2 = imageItem2.getRootView().getMeasuredHeight();
                } else {
                    height2 = BannerMultipleFlowHolder.getRootHeight(mActivity, mGridView);
                }
                item = getBannerEmptyHolder(holder, height2);
                break;
            case VIEW_TYPE_BANNER_SINGLE:
                item = getBannerSingleHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_WITH_REVIEW:
                item = getBannerSingleWithReviewHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_FOUR_LADEL:
                item = getBannerFourLadelHolder(info, position);
                break;
            case VIEW_TYPE_BANNER_RANK_SUBSCRIBE:
                item = getBannerRankSubscribeHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                item = getBannerSubscribeAppHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:
                item = getBannerSubscribeSingleHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_H5_GAME:
                item = getBannerH5GameHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE:
            case VIEW_TYPE_BANNER_SUBSCRIBE_MULTIPLE_B:
                // A fresh OpNodeCallBackImpl is passed only when there is no recycled holder.
                // getSubscribeMultipleBanner uses the callback only when constructing, so a reused
                // holder keeps the one it was built with.
                item = getSubscribeMultipleBanner(mActivity, mGridView, mPageGroup, info, holder, position, holder == null ? new OpNodeCallBackImpl() : null);
                break;
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE2:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE3:
            case VIEW_TYPE_BANNER_SINGLE_APP_STYLE1_WITH_LABEL:
                item = getBannerSingleWithAppStyle(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_MULITEPLE_FLOW:
                item = getBannerMulitpleFlowHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_SUBSCRIBE_PIC_ONE:
                item = getBannerSubscribePicOneHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_SCENE_LIST:
                item = getBannerSceneListHolder(info, holder, position);
                break;
            case VIEW_TYPE_BANNER_SINGLE_VIDEO:
                item = getBannerSingleVideoHolder(position, holder);
                break;
            case VIEW_TYPE_SINGLE_COMMENDER_BANNER:
                item = getBannerWithRecommendHolder(position, holder);
                break;
        }

        return item;
    }

    /**
     * Returns null unless the slot holds a BannerVideoInfo. The top line is hidden when the row
     * above is a scene-list or video banner, via getNeedTop. Page group, position, setup and
     * full-screen-width layout params are applied on every bind.
     */
    protected ImageItem getBannerSingleVideoHolder(int position, ImageItem holder) {
        ImageItem Holder;
        Object object = getItem(position);
        if (!(object instanceof BannerVideoInfo)) {
            return null;
        }
        boolean needTop = getNeedTop(position);

        BannerVideoInfo bannerSceneListInfo = (BannerVideoInfo) object;
        if (holder instanceof BannerVideoPlayHolder) {
            Holder = (BannerVideoPlayHolder)holder;
            ((BannerVideoPlayHolder)Holder).setData(bannerSceneListInfo);
        } else {
            Holder = new BannerVideoPlayHolder(mActivity, getListView(), this, (BannerVideoInfo) object, false, needTop);
        }
        if(mPageGroup!=null)
            ((BannerVideoPlayHolder)Holder).setPageGroup(mPageGroup);
        ((BannerVideoPlayHolder)Holder).setPosition(position);
        ((BannerVideoPlayHolder)Holder).setupHolder();
        ((BannerVideoPlayHolder)Holder).setTopLineVisible(needTop);
        Holder.getRootView().setLayoutParams(new AbsListView.LayoutParams(mActivity.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        return Holder;
    }

    /**
     * Looks two positions back, which is the first cell of the previous row in a two-column grid.
     * For positions 0 and 1 viewTypePre stays 0, so the top line is shown.
     */
    private boolean getNeedTop(int position) {
        int viewTypePre = 0;
        if (position >= 2) {
            viewTypePre = getContentItemViewType(position - 2);
        }
        boolean needTop = true;
        if (viewTypePre == VIEW_TYPE_BANNER_SCENE_LIST || viewTypePre == VIEW_TYPE_BANNER_SINGLE_VIDEO) {
            needTop = false;
        }
        return needTop;
    }

    /**
     * Same reuse pattern as the other builders. The anonymous subclass maps operation states 0 to
     * 4 to fixed path nodes and defers other states to the superclass. The top line and size
     * adjustment are reapplied on every bind, because needTop depends on the row above.
     */
    protected ImageItem getBannerSceneListHolder(Object object, ImageItem holder, int position) {
        NewListAppHolder Holder;
        if (!(object instanceof NewListAppInfo)) {
            return null;
        }
        boolean needTop = getNeedTop(position);

        NewListAppInfo bannerSceneListInfo = (NewListAppInfo) object;
        if (holder instanceof NewListAppHolder) {
            Holder = (NewListAppHolder)holder;
            Holder.setData(bannerSceneListInfo);
        } else {
            Holder = new NewListAppHolder(mActivity, getListView(), this, bannerSceneListInfo, false, needTop) {
                @Override
                public long getBannerOperatorClickNode(int state) {
                    switch (state) {
                        case 0:
                            return 1114123L;
                        case 1:
                            return 1114124L;
                        case 2:
                            return 1114125L;
                        case 3:
                            return 1114126L;
                        case 4:
                            return 1114127L;
                        default:
                            return super.getBannerOperatorClickNode(state);
                    }
                }
            };
        }
        Holder.setTopLineVisible(needTop);
        Holder.adjustImageAndRootSize();
        Holder.setPosition(position);
        return Holder;
    }

    /**
     * The bottom line is enabled only when the holder is built. Position, setupHolder and
     * screen-width layout params are applied on every bind.
     */
    protected ImageItem getBannerSubscribePicOneHolder(Object object, ImageItem holder, int position) {
        ImageItem Holder;
        if (!(object instanceof SubscribeActionAppInfo)) {
            return null;
        }
        SubscribeActionAppInfo subscribeBannerInfo = (SubscribeActionAppInfo) object;
        if (holder instanceof SubscribeActionAppHolder) {
            Holder = (SubscribeActionAppHolder)holder;
            ((SubscribeActionAppHolder)Holder).setData(subscribeBannerInfo);
        } else {
            Holder = new SubscribeActionAppHolder(mActivity, this, subscribeBannerInfo);
            ((SubscribeActionAppHolder)Holder).setBottomLineVisible();
        }
        ((SubscribeActionAppHolder)Holder).setPosition(position);
        ((SubscribeActionAppHolder)Holder).setupHolder();
        Holder.getRootView().setLayoutParams(new AbsListView.LayoutParams(mActivity.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        return Holder;
    }

    /**
     * Always builds a new holder and ignores the recycled one. Its layout is reset to the grid's
     * measured width and the decor icon width dimension.
     */
    private ImageItem getBannerFourLadelHolder(BannerInfo info, int position) {
        if (!(info instanceof BannerMultipleLabelInfo)) {
            return null;
        }

        BannerMultipleLabelInfo multipleLabelInfo = (BannerMultipleLabelInfo) info;
        ImageItem item = new BannerMultipleLabelHolder(mActivity, getListView(), multipleLabelInfo, this, false) {
            @Override
            public int getMultipleLableNode() {
                return 1114130;
            }
        };
        ((BannerMultipleLabelHolder) item).setPosition(position);
        ((BannerMultipleLabelHolder) item).setupHolder();
        ((BannerMultipleLabelHolder) item).resetLayoutParams(mGridView.getMeasuredWidth(), mActivity.getDimensionPixel(R.dimen.list_decor_icon_width));
        return item;
    }

    /**
     * Returns null unless the banner is a DoubleColumnsBanner. A recycled BannerDoubleHolder is
     * re-bound; otherwise a new one is built with this adapter as listener.
     */
    private ImageItem getBannerDoubleHolder(BannerInfo info, ImageItem holder, int position) {
        ImageItem item = null;
        if (!(info instanceof DoubleColumnsBanner)) {
            return null;
        }
        DoubleColumnsBanner doubleColumnsBanner = (DoubleColumnsBanner)info;
        List<DoubleColumnsBanner> doubleColumnsBanners = doubleColumnsBanner.getList();
        if (holder instanceof BannerDoubleHolder) {
            item = (BannerDoubleHolder) holder;
            ((BannerDoubleHolder) item).setData(doubleColumnsBanner);

        } else {
            item = new BannerDoubleHolder(mActivity, mGridView, doubleColumnsBanner, this, false);
        }
        // Both side icons show only when the banner carries at least two entries. Otherwise,
        // including a null list, both are hidden.
        if (doubleColumnsBanners != null && doubleColumnsBanners.size() >= 2) {
            if (doubleColumnsBanners.size() >= 2) {
                ((BannerDoubleHolder)item).setLeftIconVisible(true);
                ((BannerDoubleHolder)item).setRightIconVisible(true);
            }
        } else {
            ((BannerDoubleHolder)item).setLeftIconVisible(false);
            ((BannerDoubleHolder)item).setRightIconVisible(false);
        }
        ((BannerDoubleHolder) item).setPosition(position);
        return item;
    }

    /**
     * Reuses a recycled review holder or builds one whose operation nodes for states 0 to 4 match
     * getBannerClickNode, with its own click using the state-0 node. Only newly built holders get
     * this adapter as close listener.
     */
    private ImageItem getBannerSingleWithReviewHolder(BannerInfo info, ImageItem holder, int position) {
        if (!(info instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner)info;

        ImageItem item;
        if (holder instanceof BannerSingleWithReviewHolder) {
            item = (BannerSingleWithReviewHolder) holder;
            ((BannerSingleWithReviewHolder) item).setData(singleColumnsBanner);
        } else {
            item = new BannerSingleWithReviewHolder (mActivity, mGridView, singleColumnsBanner,
                    false, false, this){
                @Override
                public long getBannerOperatorClickNode(int state) {
                    switch (state) {
                        case 0:
                            return 1114123L;
                        case 1:
                            return 1114124L;
                        case 2:
                            return 1114125L;
                        case 3:
                            return 1114126L;
                        case 4:
                            return 1114127L;
                        default:
                            return super.getBannerOperatorClickNode(state);
                    }
                }

                @Override
                public int getBannerSelfClickNode() {
                    return 1114123;
                }
            };
            ((BannerSingleWithReviewHolder) item).setOnBannerCloseListener(this);
        }

        ((BannerSingleWithReviewHolder) item).unblockLayoutRequest();
        // The background change sits between unblockLayoutRequest and blockLayoutRequest, the same
        // bracket used by the other banner builders in this class.
        item.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_feature_list_left_item));
        item.getRootView().invalidate();
        ((BannerSingleWithReviewHolder) item).blockLayoutRequest();
        ((BannerSingleWithReviewHolder) item).setPosition(position);
        return item;
    }

    /**
     * A recycled BannerSingleWithReviewHolder is excluded explicitly, so a review layout is never
     * re-bound as a plain single banner. Type 2 gets the action operation text; otherwise a
     * non-null app gets its download or delta size.
     */
    private ImageItem getBannerSingleHolder(BannerInfo info, ImageItem holder, int position) {
        if (!(info instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner)info;

        ImageItem item;
        if (holder instanceof BannerSingleHolder && !(holder instanceof BannerSingleWithReviewHolder)) {
            item = (BannerSingleHolder) holder;
            ((BannerSingleHolder) item).setData(singleColumnsBanner);
        } else {
            item = new BannerSingleHolder (mActivity, mGridView, singleColumnsBanner, this){
                @Override
                public long getBannerOperatorClickNode(int state) {
                    switch (state) {
                        case 0:
                            return 1114123L;
                        case 1:
                            return 1114124L;
                        case 2:
                            return 1114125L;
                        case 3:
                            return 1114126L;
                        case 4:
                            return 1114127L;
                        default:
                            return super.getBannerOperatorClickNode(state);
                    }
                }

                @Override
                public int getBannerSelfClickNode() {
                    return 1114123;
                }
            };
            ((BannerSingleHolder) item).setOnBannerCloseListener(this);
        }
        ((BannerSingleHolder) item).setTitle(singleColumnsBanner.getTitle());
        if(singleColumnsBanner.getType() == 2) {
            ((BannerSingleHolder) item).initActionOerationText();
        } else if (singleColumnsBanner.getAppInfo() != null){
            AppInfo appInfo = singleColumnsBanner.getAppInfo();
            ((BannerSingleHolder) item).setAppSize(AppManager.getDownloadTotalOrDeltaSize(mActivity, appInfo.getAppSize(), appInfo.getAid(), appInfo.getPackageName(), true));

        }
        ((BannerSingleHolder) item).unblockLayoutRequest();
        item.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_feature_list_left_item));
        item.getRootView().invalidate();
        ((BannerSingleHolder) item).blockLayoutRequest();
        ((BannerSingleHolder) item).setPosition(position);
        return item;
    }

    /**
     * Returns null unless the object is a PlanAppSingleBanner. Reuse or build follows the usual
     * pattern, and every operation state reports the same path node.
     */
    private ImageItem getBannerSubscribeSingleHolder(Object object, ImageItem holder, int position) {
        if (!(object instanceof PlanAppSingleBanner)) {
            return null;
        }
        PlanAppSingleBanner planAppSingleBanner = (PlanAppSingleBanner)object;

        ImageItem item;
        if (holder instanceof BannerPlanSingleHolder) {
            item = (BannerPlanSingleHolder)holder;
            ((BannerPlanSingleHolder) item).setData(planAppSingleBanner);
        } else {
            item = new BannerPlanSingleHolder (mActivity, getListView(), planAppSingleBanner, false, false, this) {
                @Override
                public long getBannerOperatorClickNode(int state) {
                    return 1114123L;
                }

            };
        }
        ((BannerPlanSingleHolder) item).setPosition(position);
        ((BannerPlanSingleHolder) item).unblockLayoutRequest();
        item.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_feature_list_left_item));
        item.getRootView().invalidate();
        ((BannerPlanSingleHolder) item).blockLayoutRequest();
        return item;
    }

    /**
     * A reused holder is re-bound with the SubscribeActionAppInfo derived from the banner. A new
     * holder's SubscribeSucess copies the count and state back into the banner at the captured
     * position, then stores it over the mBannerList entry with the same id.
     */
    private ImageItem getBannerSubscribeAppHolder(Object object, ImageItem holder, final int position) {
        if (!(object instanceof PlanAppActionBanner)) {
            return null;
        }
        ImageItem item;
        PlanAppActionBanner planAppActionBanner = (PlanAppActionBanner)object;

        if (holder instanceof BannerPlanAppHolder) {
            item = (BannerPlanAppHolder)holder;
            ((BannerPlanAppHolder) item).setData(PlanAppActionBanner.getSubscribeActionAppInfo(planAppActionBanner));
        } else {
            item = new BannerPlanAppHolder (mActivity, mGridView, this, planAppActionBanner, false, false){

                @Override
                protected void SubscribeSucess(SubscribeActionAppInfo info) {
                    // When no entry in mBannerList has a matching id, index stays -1 and the list
                    // is left untouched.
                    Object object = FeaturedAdapter.this.getItem(position);
                    if (object instanceof PlanAppActionBanner) {
                        PlanAppActionBanner planAppActionBanner = (PlanAppActionBanner)object;
                        planAppActionBanner.setNum(info.getNum());
                        planAppActionBanner.setSsbState(info.getSsbState());
                        planAppActionBanner.setSsbStateTxt(info.getSsbStateTxt());
                        int index = -1;
                        for (int i = 0; i < FeaturedAdapter.this.mBannerList.size(); i++) {
                            if (FeaturedAdapter.this.mBannerList.get(i).getId() == planAppActionBanner.getId()) {
                                index = i;
                                break;
                            }
                        }
                        if (-1 != index) {
                            FeaturedAdapter.this.mBannerList.set(index, planAppActionBanner);
                        }
                    }
                }

                @Override
                public long getBannerOperatorClickNode(int state) {
                    return 1114123L;
                }
            };
        }
        ((BannerPlanAppHolder) item).setPosition(position);
        ((BannerPlanAppHolder) item).adjustImageAndRootSize();
        ((BannerPlanAppHolder) item).setupHolder();
        // 先初始化完成后再去更新，否则可能引起ListView的onMeasure计算溢出
        final ImageItem holder1 = item;
        mActivity.post(new Runnable() {
            @Override
            public void run() {
                ((BannerPlanAppHolder) holder1).refreshState();
            }
        });
        ((BannerPlanAppHolder) item).unblockLayoutRequest();
        item.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_feature_list_left_item));
        item.getRootView().invalidate();
        ((BannerPlanAppHolder) item).blockLayoutRequest();
        return item;
    }

    /**
     * Returns null unless the object is a TopAppBanner. Besides the background, the image and root
     * size adjustment also runs inside the layout-request bracket.
     */
    private ImageItem getBannerRankSubscribeHolder(Object object, ImageItem holder, int position) {
        if (!(object instanceof TopAppBanner)) {
            return null;
        }
        TopAppBanner topAppBanner = (TopAppBanner)object;

        ImageItem item;
        if (holder instanceof BannerTopAppHolder) {
            item = (BannerTopAppHolder) holder;
            ((BannerTopAppHolder) item).setData(topAppBanner);
        } else {
            item = new BannerTopAppHolder (mActivity, mGridView, false, false,
                    this, topAppBanner) {

                @Override
                public long getBannerOperatorClickNode(int state) {
                    return 1114123L;
                }

            };
        }
        ((BannerTopAppHolder) item).setPosition(position);
        ((BannerTopAppHolder) item).setupHolder();
        ((BannerTopAppHolder) item).unblockLayoutRequest();
        item.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_feature_list_left_item));
        item.getRootView().invalidate();
        ((BannerTopAppHolder) item).adjustImageAndRootSize();
        ((BannerTopAppHolder) item).blockLayoutRequest();
        return item;
    }

    /**
     * Returns null unless the object is a BannerH5GameInfo. Unlike most banner builders here it
     * sets no background and uses no layout-request bracket.
     */
    private ImageItem getBannerH5GameHolder(Object object, ImageItem holder, int position) {
        if (!(object instanceof BannerH5GameInfo)) {
            return null;
        }
        BannerH5GameInfo bannerH5GameInfo = (BannerH5GameInfo)object;

        ImageItem item;
        if (holder instanceof BannerH5GameHolder) {
            item = (BannerH5GameHolder) holder;
            ((BannerH5GameHolder) item).setData(bannerH5GameInfo);
        } else {
            item = new BannerH5GameHolder(mActivity, mGridView, this, bannerH5GameInfo, false, true
            ) {
                @Override
                public long getBannerOperatorClickNode(int state) {
                    return 1114123L;
                }
            };
        }
        ((BannerH5GameHolder) item).setPosition(position);
        ((BannerH5GameHolder) item).adjustImageAndRootSize();
        ((BannerH5GameHolder) item).setupHolder();
        return item;
    }

    /**
     * Static builder that works only from its parameters. It returns null unless the object is a
     * SubscribeBannerInfo. A reused holder is re-bound and recalculated; a new one gets the
     * callback and background. Each bind registers the root with the page group's touch
     * interceptor. Width is the grid's measured width, or GlobalData.screenWidth while the grid is
     * null or unmeasured.
     */
    public static BannerMultipleSubscribeHolder getSubscribeMultipleBanner(MarketBaseActivity activity,
                                                                  AbsListView gridView,
                                                                  PageGroup pageGroup,
                                                                  Object object, ImageItem holder,
                                                                  int position, BannerMultipleFlowHolder.OpNodeCallBack opNodeCallBack) {
        BannerMultipleSubscribeHolder item;
        if (!(object instanceof SubscribeBannerInfo)) {
            return null;
        }
        SubscribeBannerInfo subscribeBannerInfo = (SubscribeBannerInfo)object;
        if (holder instanceof BannerMultipleSubscribeHolder) {
            item = (BannerMultipleSubscribeHolder)holder;
            item.setData(subscribeBannerInfo);
            item.recaculate();
        } else {
            item = new BannerMultipleSubscribeHolder(activity, subscribeBannerInfo,
                    gridView, opNodeCallBack);
            item.getRootView().setBackgroundDrawable(activity.getResDrawable(R.drawable.bg_feature_list_left_item));
        }

        if (pageGroup != null) {
            pageGroup.addPagerTouchInterceptor(item.getRootView());
        }
        item.setPosition(position);
        item.setupHolder();
        item.getRootView().invalidate();
        int w = 0;
        if (gridView != null && gridView.getMeasuredWidth() > 0) {
            w = gridView.getMeasuredWidth();
        } else {
            w = GlobalData.screenWidth;
        }
        item.getRootView().setLayoutParams(new AbsListView.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));

        return item;
    }

    /**
     * Reached for banner codes 26 (style 1, style 4 with labels, otherwise style 2) and 29 (style
     * 3). All of these holders are held in a BannerSingleWithAppStyle1Holder variable and route
     * operation clicks through getBannerClickNode.
     */
    private ImageItem getBannerSingleWithAppStyle(Object object, ImageItem holder, int position) {
        if (!(object instanceof SingleColumnsBanner)) {
            return null;
        }
        SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner)object;
        BannerSingleWithAppStyle1Holder item = null;

        if (singleColumnsBanner.getType() == 26) {
            if (singleColumnsBanner.getStyle() == 1) {
                if (holder instanceof BannerSingleWithAppStyle1Holder) {
                    item = (BannerSingleWithAppStyle1Holder) holder;
                    item.setData(singleColumnsBanner);
                } else {
                    item = new BannerSingleWithAppStyle1Holder(mActivity, getListView(), singleColumnsBanner, false, false, this) {

                        @Override
                        public long getBannerOperatorClickNode(int state) {
                            return FeaturedAdapter.this.getBannerClickNode(state);
                        }
                    };
                }
            } else if (singleColumnsBanner.getStyle() == 4) {
                if (holder instanceof BannerSingleWithAppStyle1WithLabelHolder) {
                    item = (BannerSingleWithAppStyle1WithLabelHolder) holder;
                    ((BannerSingleWithAppStyle1WithLabelHolder) item).setData(singleColumnsBanner);
                } else {
                    item = new BannerSingleWithAppStyle1WithLabelHolder(mActivity, getListView(),
                        singleColumnsBanner, false, false, this) {
                        @Override
                        public long getBannerOperatorClickNode(int state) {
                            return FeaturedAdapter.this.getBannerClickNode(state);
                        }
                    };
                }
                ((BannerSingleWithAppStyle1WithLabelHolder) item).setLabelClick(singleColumnsBanner);
            } else {
                if (holder instanceof BannerSingleWithAppStyle2Holder) {
                    item = (BannerSingleWithAppStyle2Holder) holder;
                    ((BannerSingleWithAppStyle2Holder) item).setData(singleColumnsBanner);
                } else {
                    item = new BannerSingleWithAppStyle2Holder(mActivity, getListView(), singleColumnsBanner, false, false, this) {

                        @Override
                        public long getBannerOperatorClickNode(int state) {
                            return FeaturedAdapter.this.getBannerClickNode(state);
                        }
                    };
                }
            }
        } else if (singleColumnsBanner.getType() == 29) {
            if (holder instanceof BannerSingleWithAppStyle3Holder) {
                item = (BannerSingleWithAppStyle3Holder) holder;
                ((BannerSingleWithAppStyle3Holder) item).setData(singleColumnsBanner);
            } else {
                item = new BannerSingleWithAppStyle3Holder(mActivity, getListView(), singleColumnsBanner, false, false, this) {

                    @Override
                    public long getBannerOperatorClickNode(int state) {
                        return FeaturedAdapter.this.getBannerClickNode(state);
                    }
                };
            }
        }

        // The top click handler is attached on every bind, then the background is applied inside
        // the layout-request bracket before the position is set.
        item.addTopSingleHolderClick(singleColumnsBanner);
        item.unblockLayoutRequest();
        item.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_feature_list_left_item));
        item.getRootView().invalidate();
        item.blockLayoutRequest();
        item.setPosition(position);
        return item;
    }

    /**
     * Reuses a recycled filler and resizes it to h, otherwise builds a new invisible one.
     */
    private BannerEmptyHolder getBannerEmptyHolder(ImageItem holder, int h) {
        BannerEmptyHolder item;

        if (holder instanceof BannerEmptyHolder) {
            item = (BannerEmptyHolder) holder;
            item.setHeight(h);
        } else {
            item = new BannerEmptyHolder(h);
        }
        return item;
    }

    /**
     * Returns null unless the banner is a FourColumnsBanner. A reused holder is re-bound and
     * recalculated; a new one gets a fresh OpNodeCallBackImpl.
     */
    private ImageItem getBannerMulitpleFlowHolder(BannerInfo info, ImageItem holder, int position) {
        if (!(info instanceof FourColumnsBanner)) {
            return null;
        }
        FourColumnsBanner fourColumnsBanner = (FourColumnsBanner)info;

        ImageItem item;
        if (holder instanceof BannerMultipleFlowHolder) {
            item = (BannerMultipleFlowHolder) holder;
            ((BannerMultipleFlowHolder) item).setData(fourColumnsBanner);
            ((BannerMultipleFlowHolder) item).recaculate();
        } else {
            item = new BannerMultipleFlowHolder(mActivity, fourColumnsBanner, this, false, new OpNodeCallBackImpl());
        }

        // Each bind registers the root with the page group's touch interceptor. The row is then
        // sized to the grid's measured width.
        if (mPageGroup != null) {
            mPageGroup.addPagerTouchInterceptor(item.getRootView());
        }
        ((BannerMultipleFlowHolder) item).setPosition(position);
        ((BannerMultipleFlowHolder) item).setupHolder();
        item.getRootView().setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_feature_list_left_item));
        item.getRootView().invalidate();
        item.getRootView().setLayoutParams(new AbsListView.LayoutParams(mGridView.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        return item;
    }

    /**
     * Adds 1 to the base limit while a header is set.
     */
    @Override
    protected int getItemLimit() {
        if (notHeaderView()) {
            return super.getItemLimit();
        } else {
            return super.getItemLimit() + 1;
        }
    }

    /**
     * Loading more is off throughout: the constructor calls setMoreEnabled(false), hasMore answers
     * false and onLoadMore returns 0. So the more-view is just a blank View.
     */
    @Override
    public View getMoreView(int position, View convertView, ViewGroup parent) {
        View view = new View(mActivity);
        return view;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    /**
     * The last getBottomOverlayCount positions are left alone. The first cell of the row just
     * before them shows the shared end view, inflated once and cached in mEndView. The other cells
     * of that row get invisible views of the same height, and any other position gets null.
     * Example: getCount 20, two columns, no overlay: position 18 gets the end view and 19 the
     * invisible one.
     */
    @Override
    public View getEndView(int position, View convertView,
                           ViewGroup parent) {
        View view = null;

        int count = getBottomOverlayCount();

        if (position == getCount() - mGridView.getNumColumns() - count) {

            view = mEndView;

            if (view == null) {
                view = mActivity.inflate(R.layout.list_to_end);
                view.setLayoutParams(new AbsListView.LayoutParams(parent.getMeasuredWidth(),
                        mActivity.getDimensionPixel(R.dimen.list_to_end_height)));
                mEndView = view;
            }
        } else if (position > getCount() - count - mGridView.getNumColumns()
                && position < getCount() - count) {

            view = new View(mActivity);
            view.setVisibility(View.GONE);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    mActivity.getDimensionPixel(R.dimen.list_to_end_height)));
        }
        return view;
    }

    @Override
    protected int onLoadMore(int skip, int limit) {
        return 0;
    }

    /**
     * Banner slots are handled first, and a true result consumes the click. Otherwise the position
     * must lie in the adapter and the app list must be non-empty. With a header, the position must
     * also lie outside the header slots and below getItemCount before itemClick runs.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                   final long id) {
        if(handleOnBannerItemClick(position))return;
        if (position < 0 || position >= getCount()) {
            return;
        }

        if (mItems != null && mItems.size() > 0) {
            if (notHeaderView()) {
                itemClick(position);
            } else {
                if (position >= EMPTY_COUNT_FOR_HEADER && position < getItemCount()) {
                    itemClick(position);
                }
            }
        }
    }

    /**
     * Any slot mapping to a banner, filler slots included, is reported to AdsAnalyze and has its
     * ad info copied into the launch param before the switch. Only the listed main view types
     * append path nodes and launch. A four-image banner with four or fewer apps consumes the click
     * without launching, and other types return false.
     */
    private boolean handleOnBannerItemClick(int position){
        if(!hasBanner())return false;
        Object object = getItem(position);
        if (!(object instanceof BannerInfo)) {
            return false;
        }

        BannerInfo info = (BannerInfo)object;
        AdsAnalyze.getInstance().clicked(info);
        info.adsInfoCopy(info.getLaunchParam());

        boolean handle = false;
        int type = getItemViewType(position);
        switch (type){
            case FeaturedAdapter.VIEW_TYPE_BANNER_SINGLE:
            case FeaturedAdapter.VIEW_TYPE_BANNER_WITH_REVIEW:
                PathAnalysis.append(1114123L);
                SingleColumnsBanner singleColumnsBanner = (SingleColumnsBanner)info;

                mLaunchManager.launch(singleColumnsBanner.getLaunchParam(), position, mActivity, 1, singleColumnsBanner.getId());
                handle = true;
                break;
            case FeaturedAdapter.VIEW_TYPE_BANNER_MULITEPLE_FLOW:
                FourColumnsBanner four = (FourColumnsBanner) info;
                if(four.getAppCount() <= 4) return true;
                PathAnalysis.append(1114123L);
                mLaunchManager.launch(four.getLaunchParam(), position, mActivity, 1, four.getId());
                handle = true;
                break;
            case FeaturedAdapter.VIEW_TYPE_BANNER_RANK_SUBSCRIBE:// 预约排行 滚动条
                PathAnalysis.append(1114123L);
                PathAnalysis.append(BannerTopAppHolder.getOpNode((TopAppBanner)info));
                mLaunchManager.launch(info.getLaunchParam(), position, mActivity,
                        1, info.getId());
                handle =  true;
                break;
            case FeaturedAdapter.VIEW_TYPE_BANNER_SUBSCRIBE_APP:
                PathAnalysis.append(1114123L);
                PathAnalysis.append(25165839L);
                mLaunchManager.launch(info.getLaunchParam(), position, mActivity,
                        1, info.getId());
                handle = true;
                break;
            case FeaturedAdapter.VIEW_TYPE_BANNER_SUBSCRIBE_SINGLE:// 预约 单图
                PathAnalysis.append(1114123L);
                PathAnalysis.append(25165835L);
                mLaunchManager.launch(info.getLaunchParam(), position, mActivity,
                        1, info.getId());
                handle = true;
                break;
            case FeaturedAdapter.VIEW_TYPE_BANNER_H5_GAME:
                PathAnalysis.append(1114123L);
                PathAnalysis.append(25165844L);
                mLaunchManager.launch(info.getLaunchParam(), position, mActivity,
                        1, info.getId());
                handle = true;
                break;
            default:
                break;
        }
        return handle;
    }

    /**
     * Only AppInfo positions act, and historical versions are ignored. The click position is
     * stored on the info first. Apps with appFrom 2 open through
     * AppInfoListAdapter.enterThirdWapDetail; others open AppDetailsActivity with the AppInfo as
     * EXTRA_DATA and EXTRA_DATA_TYPE 1.
     */
    private void itemClick(int position) {

        Object object = getItem(position);
        if (object instanceof AppInfo) {
            AppInfo info = (AppInfo) object;
            info.setSrcPosition(position);

            if (!info.isHistoricalVersion()) {
                PathAnalysis.append(getOnItemClickNode());
                AdsAnalyze.getInstance().clicked(info);
                if (info.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(mActivity, info);
                } else {
                    Intent intent = new Intent(mActivity, AppDetailsActivity.class);
                    intent.putExtra("EXTRA_DATA_TYPE", 1);
                    intent.putExtra("EXTRA_DATA", info);
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Acts on the holder's current state. States 0 and 5 start a checked download, with state 0
     * sending appFrom 2 to the third-party page instead. States 1 and 7 pause, 2 installs, 4
     * launches the app, 6 resumes, 8 retries and 9 starts a delta patch. States 0, 5 and 8 record
     * a path node; other states do nothing.
     */
    @Override
    public void onOperationClick(BaseAppItemHolder<?> h) {
        if (!(h instanceof AppInfoHolder)) {
            return;
        }

        AppInfoHolder h2 = (AppInfoHolder) h;

        final AppInfo item = h2.getData();
        final long aid = item.getAid();
        // An item whose aid equals this fixed value is ignored before any state handling.
        if (aid == -9223372036854775807L) {
            return;
        }

        switch (h2.getState()) {
            case 0:
                /** 设置点击位置 **/
                item.setSrcPosition(h2.getPosition());
                if (item.getAppFrom() == 2) {
                    AppInfoListAdapter.enterThirdWapDetail(mActivity, item);
                } else {
                    PathAnalysis.append(getOperatorClickNode(h2.getState()));
                    getDownloadManager().checkAndDownload(mActivity, item);
                }
                break;

            case 1:
                getDownloadManager().pauseDownload(aid);
                break;

            case 2:// 点击安装
                getDownloadManager().installDownloaded(item, false, false);
                break;

            case 4:

                mActivity.startActivityForBackupLauncher(item.getPackageName(), item.getAid());
                // For file type 3 the bookshelf timestamp is updated off the UI thread. The ebook
                // list is reloaded and the open is announced only when a row actually changed.
                if (item.getFileType() == 3) {
                    UnimportantTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            int changed = TableMyBookshelf.getInstance(mActivity).updateTimestamp(item.getAid());
                            if (changed != 0) {
                                DownloadManager.getInstance(mActivity).initEbookDBList();
                                DownloadManager.getInstance(mContext).notifyEbookOpen(item.getAid());
                            }
                        }
                    });
                }
                break;

            case 5:
                PathAnalysis.append(getOperatorClickNode(h2.getState()));
                item.setSrcPosition(h2.getPosition());
                getDownloadManager().checkAndDownload(mActivity, item);
                break;

            case 6:
                getDownloadManager().checkAndResumeDownload(mActivity, aid);
                break;

            case 7:
                getDownloadManager().pauseDownload(aid);
                break;

            case 8:// 全量下载
                PathAnalysis.append(getOperatorClickNode(h2.getState()));
                item.setSrcPosition(h2.getPosition());
                getDownloadManager().checkAndRetryDownload(mActivity, aid);
                break;

            case 9:
                getDownloadManager().patchDeltaDownload(aid);
                break;

            default:
                break;
        }
    }

    private void refreshItem(long aid) {
        refreshItem(aid, null);
    }

    /**
     * Walks only the holders currently displayed. Banner holders are handled first and skipped. An
     * app holder with the matching aid gets refreshState posted, with the optional state passed
     * through (null from the one-argument form). An IndexOutOfBoundsException during the walk is
     * logged and ends it.
     */
    private void refreshItem(final long aid, final Integer state) {
        try {
            List<ImageItem> displayedItems = getDisplayedItems();
            for (int i = 0; i < displayedItems.size(); i++) {
                ImageItem h = displayedItems.get(i);
                if (handleRefreshBannerItem(aid, h)) {
                    continue;
                }
                if (h instanceof AppInfoHolder) {
                    final AppInfoHolder h2 = (AppInfoHolder) h;
                    AppInfo info = h2.getData();
                    if (aid == info.getAid()) {
                        mActivity.post(new Runnable() {
                            @Override
                            public void run() {
                                h2.refreshState(state);
                            }
                        });
                        continue;
                    }
                }

            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }

    }

    private void refreshItem(String packageName) {
        refreshItem(packageName, null);
    }

    /**
     * 刷新界面
     */
    private void refreshItem(final String packageName, final Integer state) {
        // A null package name does nothing. Otherwise this works like the aid form, matching
        // holders by equals on their package name.
        if (packageName == null) {
            return;
        }

        try {
            List<ImageItem> displayedItems = getDisplayedItems();
            for (int i = 0; i < displayedItems.size(); i++) {
                ImageItem h = displayedItems.get(i);

                if (handleRefreshBannerItem(packageName, h)) {
                    continue;
                }

                if (h instanceof AppInfoHolder) {
                    final AppInfoHolder h2 = (AppInfoHolder) h;
                    AppInfo info = h2.getData();
                    if (packageName.equals(info.getPackageName())) {
                        mActivity.post(new Runnable() {
                            @Override
                            public void run() {
                                h2.refreshState(state);
                            }
                        });
                        continue;
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    /**
     * True when the first displayed holder counts as a header banner for TopBannerUtils. This lets
     * banner holders refresh even while mBannerList is empty.
     */
    private boolean hasSingleBannerHeader() {
        List<ImageItem> displayedItems = getDisplayedItems();
        if (displayedItems != null && displayedItems.size() > 0) {
            ImageItem h = displayedItems.get(0);
            return TopBannerUtils.isHasHeaderBanner(h);
        }
        return false;
    }

    /**
     * Returns true for banner holders covered by the generic overload, and for a NewListAppHolder,
     * which gets the aid-specific refresh posted. A true result makes refreshItem move on to the
     * next holder.
     */
    protected boolean handleRefreshBannerItem(final long aid, ImageItem h) {
        if (handleRefreshBannerItem(h)) {
            return true;
        }

        if (h instanceof NewListAppHolder) {
            final NewListAppHolder holder = (NewListAppHolder) h;
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState(aid);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same as the aid overload, except that a NewListAppHolder refreshes by package name.
     */
    protected boolean handleRefreshBannerItem(final String packageName, ImageItem h) {
        if (handleRefreshBannerItem(h)) {
            return true;
        }

        if (h instanceof NewListAppHolder) {
            final NewListAppHolder holder = (NewListAppHolder) h;
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState(packageName);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Does nothing when there are no banners and the first displayed holder is not a header
     * banner. Matching banner holders have a refresh posted whichever aid or package changed. The
     * style-3, style-2 and style-1 branches, which the labelled style-1 holder also falls into,
     * come before the plain BannerSingleHolder branch. That branch refreshes only type-1 banners
     * and also resets their app size.
     */
    private boolean handleRefreshBannerItem(ImageItem h) {
        if (!hasBanner() && !hasSingleBannerHeader()) {
            return false;
        }
        if (h instanceof BannerSingleWithAppStyle3Holder) {
            final BannerSingleHolder h2 = (BannerSingleHolder) h;
            if (h2.getData() != null) {
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        h2.refreshState();
                    }
                });
            }
            return true;
        }
        // banner重置appInfo
        else if (h instanceof BannerSingleWithAppStyle2Holder) {
            final BannerSingleHolder h2 = (BannerSingleHolder) h;
            if (h2.getData() != null) {
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        h2.refreshState();
                    }
                });
            }
            return true;
        }
        else if (h instanceof BannerSingleWithAppStyle1Holder) {
            final BannerSingleHolder h2 = (BannerSingleHolder) h;
            if (h2.getData() != null) {
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        h2.refreshState();
                    }
                });
            }
            return true;
        }
        else if (h instanceof BannerSingleHolder) {
            final BannerSingleHolder h2 = (BannerSingleHolder) h;
            if (h2.getData() != null && h2.getData().getType() == 1) {
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        h2.refreshState();
                        SingleColumnsBanner temp = (SingleColumnsBanner) h2.getData();
                        if (temp.getAppInfo() != null) {
                            h2.setAppSize(AppManager.getDownloadTotalOrDeltaSize(mActivity, temp.getAppInfo().getAppSize(), temp.getAppInfo().getAid(), temp.getAppInfo().getPackageName(), true));
                        }
                    }
                });
            }
            return true;
        } else if (h instanceof BannerDoubleHolder) {
            // 双图banner不需要刷新状态
            return true;

        } else if (h instanceof BannerMultipleFlowHolder) {
            final BannerMultipleFlowHolder h2 = (BannerMultipleFlowHolder) h;
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    h2.refreshState();
                }
            });

            return true;
        } else if (h instanceof BannerPlanAppHolder) {
            final BannerPlanAppHolder h2 = (BannerPlanAppHolder) h;
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    h2.refreshState();
                }
            });

            return true;
        } else if (h instanceof BannerH5GameHolder) {
            // H5 game banners are claimed as handled without any refresh.
            return true;
        } else if (h instanceof SubscribeActionAppHolder) {
            final SubscribeActionAppHolder holder = (SubscribeActionAppHolder) h;
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    holder.refreshState();
                }
            });
            return true;
        } else if (h instanceof BannerVideoPlayHolder) {
            final BannerVideoPlayHolder holder = (BannerVideoPlayHolder) h;
            // Video banners refresh only when their data has type 32; the holder is claimed either
            // way.
            if (holder.getData() != null && holder.getData().getType() == 32) {
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
            return true;
        } else if (h instanceof BannerSingleCommentHolder) {
            final BannerSingleCommentHolder holder = (BannerSingleCommentHolder) h;
            if (holder.getData() != null && holder.getData().getType() == 33) {
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.refreshState();
                    }
                });
            }
        } else if (h instanceof BannerMultipleGameHolder) {
            final BannerMultipleGameHolder holder = (BannerMultipleGameHolder) h;
            mActivity.post(new Runnable() {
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
     * Repaints the whole list through the activity instead of walking the displayed holders.
     */
    private void refreshAll() {
        mActivity.refreshAdapterViewSafe(this);
    }

    /**
     * Forwards the GIF refresh to every displayed BaseHolder; an index error during the walk is
     * logged.
     */
    @Override
    public void refreshGifState() {
        try {
            List<ImageItem> displayedItems = getDisplayedItems();
            for (int i = 0; i < displayedItems.size(); i++) {
                ImageItem h = displayedItems.get(i);
                if (h instanceof BaseHolder) {
                    ((BaseHolder) h).refreshGifState();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    // 覆盖安装回调

    @Override
    public void onInstallStart(long aid) {
        refreshItem(aid);
    }

    // 覆盖安装回调
    @Override
    public void onInstallEnd(long aid, boolean success) {
        // Only a failed install refreshes the matching holders here; a successful one does nothing
        // in this method.
        if (!success) {
            refreshItem(aid);
        }
    }

    // 覆盖安装回调
    @Override
    public void onInstallCancel(long aid) {
        refreshItem(aid);
    }

    @Override
    public void onAppUpdateChecked(int updateAppsCount, int totalAppsCount,
                                   String checkedCause, boolean force) {
        // An update check can change many app states at once, so the whole list is repainted.
        refreshAll();
    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean replacing) {
        refreshItem(packageInfo.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
        refreshItem(packageName);
    }

    @Override
    public void onDownloadCreated(DownloadInfo info) {
        refreshItem(info.getAid());
    }

    @Override
    public void onDownloadStateChanged(long[] aids, int newState, int extra) {
        // With root quick install enabled, changes to state 5 are ignored. A single aid refreshes
        // only the matching holders, and several aids repaint the whole list.
        if (SettingsManager.getInstance(getContext()).isRootQuickInstall() && newState == 5) {
            return;
        }
        if (aids.length == 1) {
            refreshItem(aids[0]);
        } else {
            refreshAll();
        }
    }

    @Override
    public void onDownloadDeleted(long[] aids) {
        refreshAll();
    }

    @Override
    public void onDownloadProgressed(long aid, long progress, long total) {
        refreshItem(aid);
    }

    /**
     * 设置精选数据
     *
     * @param data
     */
    public final void setData(final List<? extends AppInfo> data) {
        // Replaces the app list on the UI thread, inline when already on it and posted otherwise.
        // setDataInner then repaints.
        int currTid = android.os.Process.myTid();
        if (mActivity.getUIThreadId() == currTid) {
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
     * Logs the new item count and repaints through the activity after the list and banner
     * positions are updated.
     */
    private void setDataInner(List<? extends AppInfo> data) {
        handleSetDataInner(data);
        LogUtils.e("homeBatch item count " + mItems.size());
        mActivity.refreshAdapterViewSafe(this);
    }

    /**
     * 分批加载时，数据依次add到一个list
     *
     * @param items
     * @return 新增加Item数目
     */
    protected int appendData(List<? extends AppInfo> items) {
        // Adds items in order, skipping any whose package name is already present, and returns how
        // many were added; null input adds nothing. Each check scans all of mItems, so a batch of
        // n items into m existing ones costs about n times m comparisons.
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (AppInfo item : items) {
            if (addUniqueItem(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Linear scan over mItems; the item is appended only when no existing entry matches it.
     */
    private boolean addUniqueItem(AppInfo item) {
        boolean isDuplicate = false;
        for (int i = 0; i < mItems.size(); i++) {
            if (isItemDuplicate(item, mItems.get(i))) {
                isDuplicate = true;
                break;
            }
        }
        if (!isDuplicate) {
            return mItems.add(item);
        } else {
            return false;
        }
    }

    /**
     * Null on either side never counts as a duplicate; otherwise two apps match when their package
     * names are equal.
     */
    private boolean isItemDuplicate(AppInfo s, AppInfo a) {
        if (s == null || a == null) {
            return false;
        }

        return s.getPackageName().equals(a.getPackageName());
    }

    /**
     * Applies apps, then banners, on the UI thread with one repaint at the end. That order means
     * the new banners are positioned against the new app count.
     */
    public final void setData(final List<? extends AppInfo> data, final List<BannerInfo> bannerList) {
        int currTid = android.os.Process.myTid();
        if (mActivity.getUIThreadId() == currTid) {
            setDataInner(data, bannerList);
        } else {
            mActivity.post(new Runnable() {

                @Override
                public void run() {
                    setDataInner(data, bannerList);
                }
            });
        }
    }

    /**
     * Replaces banner data on the UI thread, inline or posted, followed by a repaint.
     */
    public final void setBannerData(final List<BannerInfo> bannerList) {
        int currTid = android.os.Process.myTid();
        if (mActivity.getUIThreadId() == currTid) {
            setBannerDataInner(bannerList);
        } else {
            mActivity.post(new Runnable() {

                @Override
                public void run() {
                    setBannerDataInner(bannerList);
                }
            });
        }
    }

    private void setBannerDataInner(List<BannerInfo> bannerList) {
        handleSetBannerDataInner(bannerList);
        mActivity.refreshAdapterViewSafe(this);
    }

    private void setDataInner(List<? extends AppInfo> data, List<BannerInfo> bannerList) {
        handleSetDataInner(data);
        handleSetBannerDataInner(bannerList);
        mActivity.refreshAdapterViewSafe(this);
    }

    /**
     * Skipped when the given list is mItems itself, since clearing mItems would also empty the
     * list being copied. Otherwise the list and the type cache are cleared and refilled through
     * appendData. Banner positions are always recomputed because they depend on the app count.
     */
    private void handleSetDataInner(List<? extends AppInfo> data) {
        if (mItems != data) {
            mItems.clear();
            typeArray.clear();
            appendData(data);
        }
        refreshBannerPosition(mBannerList);
    }

    private void handleSetBannerDataInner(List<BannerInfo> bannerList) {
        // Passing null or the current list itself keeps the banners and the type cache;
        // onCloseListener relies on this after removing an entry. In every case mBannerPos is
        // emptied.
        if (bannerList != null && mBannerList != bannerList) {
            if (mBannerList != null) {
                mBannerList.clear();
            }
            typeArray.clear();
            appendBannerData(bannerList);
        }
        // 清除banner位置缓存
        mBannerPos.clear();
    }

    private void appendBannerData(List<BannerInfo> bannerList) {
        // Null or empty input leaves any existing banners. Otherwise mBannerList is created or
        // emptied and the incoming list goes through AppManager.removeAllDeletedBannerByList, the
        // counterpart of addDeletedBanner in onCloseListener. The banners are then added and
        // placed.
        if (bannerList != null && bannerList.size() > 0) {
            if (mBannerList == null) {
                mBannerList = new CopyOnWriteArrayList<BannerInfo>();
            } else {
                mBannerList.clear();
            }
            getAppManager().removeAllDeletedBannerByList(bannerList);
            mBannerList.addAll(bannerList);
            refreshBannerPosition(bannerList);
        }
    }


    /**
     * 根据后台返回的数据列表和位置信息，把超出列表范围的banner依次排到末尾
     *
     * @param bannerList
     *            banner数据列表
     */
    private void refreshBannerPosition(List<BannerInfo> bannerList) {
        // Each banner takes two cells, and startPos is the app count rounded up to even. Walking
        // banners in list order, one whose position fits within checkPos keeps it and pushes
        // checkPos two further. One beyond checkPos is later moved, in order, to consecutive pairs
        // after the kept banners. Example with six apps and banners at 2 and 20: startPos is 6,
        // the first keeps 2 and checkPos becomes 8, and the second moves to 6+4-2=8.
        if (bannerList == null) {
            return;
        }
        // 每个banner占一整行（两格）
        final int emptyOffset = 2;
        // The fixed offset of 2 and the even rounding follow a two-column layout, independent of
        // getNumColumns.
        int startPos = mItems == null ? 0 : mItems.size();

        // 奇数位置增加1 ，因为计算逻辑中按照双列的情况计算，所以要保证总数是偶数
        if (startPos % 2 == 1) {
            startPos = startPos + 1;
        }

        List<BannerInfo> unfinish_bannerList = new ArrayList<BannerInfo>();
        int checkPos = startPos;
        for (BannerInfo info : bannerList) {
            if (info.getPosition() > checkPos) {
                unfinish_bannerList.add(info);
            } else {
                checkPos += emptyOffset;
            }
        }

        // 未展示的banner，顺序依次加入到列表
        int endOffset = startPos + bannerList.size() * emptyOffset - unfinish_bannerList.size() * emptyOffset;
        for (BannerInfo info : unfinish_bannerList) {
            info.setPosition(endOffset);
            endOffset += emptyOffset;
        }

        // Logs the final placement of every entry in mBannerList, with the app name for single
        // banners that carry one.
        for (BannerInfo info : mBannerList) {
            if (info instanceof SingleColumnsBanner) {
                if (((SingleColumnsBanner) info).getAppInfo() != null) {
                    LogUtils.e("refresh Banner Position:" + "appName=" + ((SingleColumnsBanner) info).getAppInfo().getAppName() + ",position=" + info.getPosition() + ",type=" + info.getType());
                } else {
                    LogUtils.e("refresh Banner Position:" + "position=" + info.getPosition() + ",type=" + info.getType());
                }
            } else {
                LogUtils.e("refresh Banner Position:" + "position=" + info.getPosition() + ",type=" + info.getType());
            }

        }

    }

    private BannerManager getBannerManager() {
        return BannerManager.getInstance();
    }

    /**
     * Adds an observer to the shared BannerManager; the constructor and startObserveAppState
     * register this adapter while banners exist.
     */
    public void registerBannerClose(BannerManager.BannerColseObserver observer) {
        getBannerManager().registerBannerClose(observer);
    }

    public void unRegisterBannerClose(BannerManager.BannerColseObserver observer) {
        getBannerManager().unRegisterBannerClose(observer);
    }

    /**
     * Broadcasts a closed banner through BannerManager to every registered close observer.
     */
    public void notifyBannerClose(BannerInfo info) {
        getBannerManager().notifyBannerClose(info);
    }

    /**
     * Sets the change flag and removes every banner with the same id and source. Removal inside
     * the loop works because CopyOnWriteArrayList iterates a snapshot. Positions are recomputed;
     * this method itself neither clears the type cache nor repaints.
     */
    @Override
    public void onBannerClose(BannerInfo info) {
        if (mBannerList != null && mBannerList.size() > 0) {
            mBannerDateChange = true;
            for (BannerInfo b : mBannerList) {
                if (b != null && b.getId() != null && b.getId().equals(info.getId()) && (b.getSource() == info.getSource())) {
                    mBannerList.remove(b);
                }

            }
            refreshBannerPosition(mBannerList);

        }
    }

    /**
     * True only when the banner list exists and holds at least one entry; every banner path checks
     * this first.
     */
    private boolean hasBanner() {
        return mBannerList != null && mBannerList.size() > 0;
    }

    /**
     * 关闭banner
     *
     * @param info
     */
    @Override
    public void onCloseListener(BannerInfo info) {
        // Handles a close from one of this adapter's banner holders. It removes the banner, clears
        // cached types, records the banner with AppManager and drops its two slots from
        // mBannerPos, adding the header offset when needed. It then repaints through setBannerData
        // and broadcasts the close.
        if (!hasBanner()) {
            return;
        }
        mBannerList.remove(info);
        typeArray.clear();
        getAppManager().addDeletedBanner(info);
        int pos = info.getPosition() + (notHeaderView() ? 0 : EMPTY_COUNT_FOR_HEADER);
        // The second remove runs only if the first succeeded, because && short-circuits; the log
        // line marks that both slots were found.
        if (mBannerPos.remove(pos) && mBannerPos.remove(pos + 1)) {
            LogUtils.d("remove banner pos " + pos);
        }
        setBannerData(mBannerList);
        notifyBannerClose(info);
    }

    @Override
    public void onSubscribeActionAppOK(SubscribeActionAppHolder.SubscribeUpdateInfo info) {
        // Persists the update, then marks the first matching subscription as done with state 2,
        // the done text and the new count. A match is either a PlanAppActionBanner with the same
        // ssb id or an entry inside a SubscribeBannerInfo. The list is repainted only when
        // something matched.
        if (info == null) {
            return;
        }
        DataPrefBranch.getInstance(mActivity).setSubscribeActionAppBannerInfo(info);
        if (hasBanner()) {
            boolean flag  = false;
            for (BannerInfo info1 : mBannerList) {
                if (info1 instanceof PlanAppActionBanner) {
                    PlanAppActionBanner banner = (PlanAppActionBanner)info1;
                    if (info.getId() == banner.getSsbId()) {
                        banner.setSsbState(2);
                        banner.setSsbStateTxt(mActivity.getThemeString(R.string.subscribe_done));
                        banner.setNum(info.getNumerbers());
                        flag = true;
                        break;
                    }
                } else if (info1 instanceof SubscribeBannerInfo) {
                    SubscribeBannerInfo banner = (SubscribeBannerInfo)info1;
                    if (banner.getSubscribeInfoList() != null) {
                        for (SubscribeActionAppInfo info2 : banner.getSubscribeInfoList()) {
                            if (info.getId() == info2.getSsbId()) {
                                info2.setSsbState(2);
                                info2.setSsbStateTxt(mActivity.getThemeString(R.string.subscribe_done));
                                info2.setNum(info.getNumerbers());
                                flag = true;
                                break;
                            }
                        }
                    }
                }
                // Once a match is found the outer loop stops too, so at most one banner changes
                // per update.
                if (flag) {
                    break;
                }
            }
            if (!flag) {
                return;
            }
            mActivity.refreshAdapterViewSafe(this);

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Calls adsDisplay when the first visible item becomes 0 from another value. The stored
        // value starts at 0, so repeated callbacks while already at the top do not repeat it.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // 这里可能会回调多次
        if ((firstVisibleItem == 0) && (firstVisibleItem != mFirstVisibleItem)) {
            if (mFeatureHeaderHolder != null) {
                mFeatureHeaderHolder.adsDisplay();
            }
        }
        mFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Last first-visible index seen by onScroll; package-private and read only there.
     */
    int mFirstVisibleItem = 0;
    /**
     * After the base cancellation, VideoControlManager gets the same holder so video content stops
     * loading too.
     */
    @Override
    public void cancelLoadImage(ImageItem holder) {
        super.cancelLoadImage(holder);
        VideoControlManager.cancelLoadImage(mActivity, this, holder);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Scroll-state changes go to the base class first, then to VideoControlManager for this
        // adapter.
        VideoControlManager.onScrollStateChanged(mActivity, this, scrollState);
    }

    @Override
    public boolean shouldRefreshImage() {
        return true;
    }

    @Override
    public boolean isNeedRefreshScrollStateChanged() {
        return false;
    }

    /**
     * Fixed path node appended by itemClick for a normal app click.
     */
    private int getOnItemClickNode() {
        return 1114113;
    }

    /**
     * Nodes for the three states that record one in onOperationClick (0, 5 and 8); any other state
     * gives 0.
     */
    private int getOperatorClickNode(int state) {
        switch (state) {
            case 0:
                return 1114114;
            case 5:
                return 1114115;
            case 8:
                return 1114116;
        }
        return 0;
    }

    /**
     * Left empty: update-count changes need no work here, and onAppUpdateChecked repaints the
     * whole list.
     */
    @Override
    public void onInformingUpdateCountChanged(int updateCount) {

    }

    /**
     * Public mapping of banner operation states 0 to 4 to path nodes, used by OpNodeCallBackImpl
     * and the app-style banner holders; other states give 0.
     */
    public int getBannerClickNode(int state) {
        switch (state) {
            case 0:
                return 1114123;
            case 1:
                return 1114124;
            case 2:
                return 1114125;
            case 3:
                return 1114126;
            case 4:
                return 1114127;
        }
        return 0;
    }

    /**
     * Invisible fixed-height cell for a banner's second column, with no images to load. setHeight
     * replaces the layout params so a recycled filler can match the height of a new row.
     */
    private class BannerEmptyHolder implements ImageItem {

        private View mRootView;

        public BannerEmptyHolder(int h) {
            mRootView = new View(mActivity);
            mRootView.setVisibility(View.GONE);
            mRootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h));
        }

        public void setHeight(int h) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
            mRootView.setLayoutParams(params);
        }

        @Override
        public View getRootView() {
            return mRootView;
        }

        @Override
        public void loadImages() {

        }

        @Override
        public void cancelLoadImages() {

        }

    }

    /**
     * Supplies path nodes to the multi-image banner holders: a fixed node for the banner's own
     * click, getBannerClickNode for operation states, and a separate fixed node for the four-icon
     * click.
     */
    private class OpNodeCallBackImpl implements BannerMultipleFlowHolder.OpNodeCallBack {
        @Override
        public long getBannerSelfClickNode() {
            return 1114123L;
        }

        @Override
        public long getBannerOperatorClickNode(int state) {
            return FeaturedAdapter.this.getBannerClickNode(state);
        }

        @Override
        public long getBannerFourIconClickNode() {
            return 1114128L;
        }
    }
}
