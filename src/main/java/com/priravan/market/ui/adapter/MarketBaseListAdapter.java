/*
 * Runs a paged list of items plus a separate list of positioned banners for a market screen, built
 * on ImageListAdapter. New data comes in through the setData and setBannerData variants. Each one
 * switches to the UI thread if needed, replaces mItems through the filterItem and isItemDuplicate
 * hooks, merges banners, works out hasMore again and asks the activity to redraw. Later pages come
 * from onLoadMore, which calls the abstract getMoreData from mLoadedCount, shifts and appends the
 * new banners and updates the paging state. On a server error it blocks further loading and shows
 * a refresh button in the footer; clickRefresh turns loading back on. It also runs one counting
 * animation per top-app banner id and keeps a set of decoration ids.
 */
package com.priravan.market.ui.adapter;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.async.UIBackgroundTask;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.MarqueeItem;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.TopAppBanner;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.persist.db.TableDeleteBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BannerTopAppHolder;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.holder.HeaderAdItem;
import com.priravan.market.ui.holder.IconItemHolder;
import com.priravan.market.ui.widget.CustomValueAnimator;
import com.priravan.market.ui.widget.LoadingFrame;
import com.priravan.market.ui.widget.MarketImageView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data is the row item type. Subclasses must supply getMoreData; most other hooks here return
 * neutral defaults (no filtering, no duplicates, one view type) for subclasses to override.
 */
public abstract class MarketBaseListAdapter<Data> extends ImageListAdapter implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Button mBtnRefresh;

    protected MarketBaseActivity mActivity;

    /**
     * Created once in the constructor and then only cleared and refilled, so other code can keep
     * the reference from getData. getItem and getItemCount read only this list, never the banners.
     */
    protected volatile List<Data> mItems;

    /**
     * Starts true. It is recomputed from page-size checks after each set or load, and forced back
     * to true on the UI thread after a failed load so the footer stays the load-more view.
     */
    private volatile boolean mHasMore;

    /**
     * readyForLoadMore returns the negation of this flag. It is set when a load returns a server
     * error and cleared only by unblockLoadMore, which clickRefresh calls.
     */
    private volatile boolean mBlockLoadMore = false;

    private View mMoreView;

    private View mEndView;

    /**
     * Offset used to request the next page. It counts rows the server returned, not rows kept, so
     * it can be larger than mItems.size() when items are filtered out or rejected as duplicates.
     */
    protected int mLoadedCount;

    /**
     * Counts the banners, from the first one whose position lies past the loaded items, that stay
     * unplaced while more pages remain. refreshBannerPosition resets it on each call, and
     * handleLoadMore clears it when hasMore becomes false.
     */
    protected int mOverPositionBannerCnt;

    protected DownloadManager getDownloadManager() {
        return DownloadManager.getInstance(mActivity);
    }

    protected AppManager getAppManager() {
        return AppManager.getInstance(mActivity);
    }

    protected SettingsManager getSettingsManager() {
        return SettingsManager.getInstance(mActivity);
    }

    public TableDeleteBanner getDeletedBannerTalbe() {
        return TableDeleteBanner.getInstance(mActivity);
    }

    /**
     * Taken from the protocol in the three-argument setData. When it holds a positive value,
     * handleLoadMore uses it as mLoadedCount instead of the size of the data.
     */
    protected AtomicInteger mStartIndex;

    /**
     * Holds the last animator that setMapHolder found or created; setMapHolder writes it inside
     * the mAnimMap lock.
     */
    private CustomValueAnimator mValueAnimator = null;

    /**
     * Every add goes through appendBannerData. Because this is a copy-on-write list, loops over it
     * see a snapshot taken when the loop starts.
     */
    protected CopyOnWriteArrayList<BannerInfo> mBannerList; // 横幅数据

    private boolean isRequstFirstP = false;// 是否有首次运营数据请求

    private int newBanenrCnt = 0;// 顶部广告个数

    private boolean isCardOver = false;// V卡限免是否已经结束

    /**
     * Starts at 0 and only the long constructor adds to it, so after that constructor it equals
     * posAfter.
     */
    private int posCardEnd = 0;// V卡结束时，banner数据位置的调整量

    protected HeaderAdItem mHeaderHolder;// 顶部广告banner holder，用来轮循

    private BaseHolder<?> mBaseHolder;// 顶部holder，用来轮循

    private RelativeLayout mLayoutRefresh, mSpinnerBg;

    protected HashSet<String> mIconDecorList;// 客户端应用维护特效

    /**
     * Reads and writes in setMapHolder happen inside synchronized(mAnimMap). The update listener
     * reads it without taking the lock.
     */
    protected HashMap<String, CustomValueAnimator> mAnimMap;// 动画实例集合，按banner id保存

    /**
     * Initial data sets the paging state by comparing its size with getIncrement(). Then the list
     * view is attached, the click listeners are registered if asked for, and the footer views are
     * built.
     */
    public MarketBaseListAdapter(MarketBaseActivity activity, List<? extends Data> data,
            ListView absList, boolean setListener) {
        super(activity);
        this.mActivity = activity;
        mItems = new ArrayList<Data>();
        mHasMore = true;
        mIconDecorList = new HashSet<String>();
        mAnimMap = new HashMap<String, CustomValueAnimator>();
        if (data != null) {
            mLoadedCount = data.size();
            // With an increment of 20, an initial list of 15 rows means no further page is
            // requested; a list of 20 keeps hasMore true.
            if (mLoadedCount < getIncrement()) {
                mHasMore = false;
            } else {
                mHasMore = true;
            }
            // The rows go through filterItem and addUniqueItem, so fewer may reach mItems than
            // mLoadedCount counts.
            appendData(data);
        }
        if (absList != null) {
            setListView(absList);
            if (setListener) {
                absList.setOnItemClickListener(this);
                absList.setOnItemLongClickListener(this);
            }
        }

        // 预先创建加载更多视图
        getMoreView(0, null, null);
    }

    public MarketBaseListAdapter(MarketBaseActivity activity, List<? extends Data> data,
            ListView absList) {
        this(activity, data, absList, true);
    }

    public MarketBaseListAdapter(MarketBaseActivity activity, List<? extends Data> data,
            List<BannerInfo> bannerData, ListView absList) {
        this(activity, data, absList, true);
        if (bannerData != null) {
            // The banners are merged after the delegated constructor has filled mItems, so
            // refreshBannerPosition measures their positions against the initial rows.
            appendBannerData(bannerData, data == null ? 0 : data.size(), true);
        }
    }

    public MarketBaseListAdapter(MarketBaseActivity activity, List<? extends Data> data,
            List<BannerInfo> bannerData, ListView absList, boolean isUnCompleteRequest,
            int newBanner, boolean isCardEnd, int posAfter) {
        // The delegated constructor runs first, so the initial rows are in place before the flags
        // are stored and the banners are merged.
        this(activity, data, absList, true);
        setRequstFirstP(isUnCompleteRequest);
        this.newBanenrCnt = newBanner;
        this.isCardOver = isCardEnd;
        this.posCardEnd += posAfter;
        if (bannerData != null) {
            // Data may be null
            appendBannerData(bannerData, data == null ? 0 : data.size(), true);
        }
    }

    protected MarketBaseActivity getActivity() {
        return mActivity;
    }

    protected List<Data> getData() {
        return mItems;
    }

    public boolean isRequstFirstP() {
        return isRequstFirstP;
    }

    public void setRequstFirstP(boolean isRequstFirstP) {
        this.isRequstFirstP = isRequstFirstP;
    }

    public int getNewBanenrCnt() {
        return newBanenrCnt;
    }

    public void setNewBanenrCnt(int newBanenrCnt) {
        // Logs the old and new counts at error level each time the count is set.
        LogUtils.e(this.newBanenrCnt + "#### new #### " + newBanenrCnt);
        this.newBanenrCnt = newBanenrCnt;
    }

    public int getPosCardEnd() {
        return posCardEnd;
    }

    public void setPosCardEnd(int posCardEnd) {
        this.posCardEnd = posCardEnd;
    }

    public boolean isCardOver() {
        return isCardOver;
    }

    public void setCardOver(boolean isCardOver) {
        this.isCardOver = isCardOver;
    }

    /**
     * Keeps one animator per banner id. The first bind starts a count from 0 to the banner's
     * number over 2000 ms. A later bind only points the existing animator at the new holder and,
     * if it has stopped, writes the final number at once. A null banner does nothing.
     */
    public void setMapHolder(final BannerTopAppHolder holder, TopAppBanner data) {
        if (data == null)
            return;
        synchronized (mAnimMap) {
            holder.setData(data);// 绑定数据
            mValueAnimator = mAnimMap.get(data.getId());
            if (mValueAnimator == null) {
                mValueAnimator = CustomValueAnimator.ofInt(0, (int) data.getNum());
                mValueAnimator.setHolder(holder);
                mValueAnimator.setDuration(2000);
                mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The listener reads the holder from the animator on every frame, so after
                        // setMapHolder retargets it, the frames go to whichever holder is bound at
                        // that moment.
                        if (animation instanceof CustomValueAnimator) {
                            CustomValueAnimator currentAnimator = (CustomValueAnimator) animation;
                            TopAppBanner animData = currentAnimator.getHolder().getData();
                            CustomValueAnimator currentValue = mAnimMap.get(animData.getId());
                            // Frames are dropped unless the map still maps this banner id to this
                            // same animator.
                            if (currentValue == animation) {
                                String userPrices = animation.getAnimatedValue().toString();
                                // The current value is left-padded with zeros to the digit count
                                // of the final number, capped at 8. If the final number prints as
                                // 1234 and the frame value is 56, two zeros are added and 0056 is
                                // shown.
                                int endLen = userPrices.length(),
                                endValueLenth = Math.min(
                                        String.valueOf(currentValue.getHolder().getData().getNum()).length(),
                                        8);
                                String animPriceTitle = null;

                                if (endValueLenth > 8) {
                                    animPriceTitle = "99999999";
                                } else {
                                    // 不足位数时前补0
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 0; i < endValueLenth - endLen; i++) {
                                        builder.append("0");
                                    }
                                    animPriceTitle = builder.append(userPrices).toString();
                                }
                                // 判断是否为最后一次更新
                                if (animation.getAnimatedFraction() >= 1) {
                                    // 此处保存最后一次的精确数据
                                    currentValue.getHolder().setPersonNum(
                                            "" + currentValue.getHolder().getData().getNum());
                                } else {
                                    currentValue.getHolder().setPersonNum(animPriceTitle);
                                }
                            }
                        }
                    }
                });
                mAnimMap.put(data.getId(), mValueAnimator);// 添加到执行动画map中
                mValueAnimator.start();

            } else {
                mValueAnimator.setHolder(holder);
                // A stopped animator gets no more frames, so the new holder would keep stale text
                // unless the final number is written here.
                if (!mValueAnimator.isRunning()) {
                    mValueAnimator.getHolder().setPersonNum("" + data.getNum());
                }
            }
        }
    }

    /**
     * 判断特效id是否已记录
     * 
     * @param playId
     * @return 已记录返回true
     */
    public boolean isContainsDecorId(String playId) {
        // An empty id, or no set, counts as not recorded.
        if (StringUtils.isEmpty(playId) || mIconDecorList == null)
            return false;
        synchronized (mIconDecorList) {
            return mIconDecorList.contains(playId);
        }
    }

    /**
     * 记录维护特效id
     * 
     * @param playId
     */
    public void setDecorId(String playId) {
        // Empty ids are ignored, so they can never be recorded and later reported as present.
        if (StringUtils.isEmpty(playId) || mIconDecorList == null)
            return;
        synchronized (mIconDecorList) {
            mIconDecorList.add(playId);
        }
    }

    protected void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    @Override
    public void setListView(AbsListView absList) {
        super.setListView(absList);
    }

    /**
     * 阻塞加载更多
     */
    public void blockLoadMore() {
        // Only stops new load-more requests; a request already running finishes normally.
        mBlockLoadMore = true;
    }

    /**
     * 解除加载更多的阻塞
     */
    public void unblockLoadMore() {
        mBlockLoadMore = false;
    }

    /**
     * 刷新列表视图
     */
    public void refreshAll() {
        // Redraws through the activity's refreshAdapterViewSafe, the same route every set method
        // takes.
        getActivity().refreshAdapterViewSafe(this);
    }

    /**
     * 向{@link #mItems} 中添加一个对象，添加时先调用 {@link #isItemDuplicate(Object, Object)}看有没有重复<br>
     * 如果重复则返回false,可以在返回false后再更新已经存在的对象<br>
     * 
     * @param object
     * @return true 添加成功 false 添加失败 可能有重复
     */
    protected boolean addUniqueItem(Data object) {
        // A linear scan against every existing row, so filling n rows costs about n squared
        // comparisons. Any exception during the scan, for example from an overridden
        // isItemDuplicate, rejects the item.
        boolean exist = false;
        try {
            for (int i = 0; i < mItems.size(); i++) {
                if (isItemDuplicate(object, mItems.get(i))) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return mItems.add(object);
    }

    /**
     * 默认对象不相等
     * 
     * @param object1
     * @param object2
     * @return
     */
    public boolean isItemDuplicate(Data object1, Data object2) {
        // Never reports a duplicate, so by default every row that passes filterItem is kept.
        return false;
    }

    @Override
    public boolean isNeedRefreshScrollStateChanged() {
        return false;
    }

    /**
     * 按已有限免横幅的个数把新横幅的位置后移
     * 
     * @param data
     */
    protected void changePosition(List<BannerInfo> data) {
        // Counts the current banners of type 11 or 10 and moves every incoming banner down by that
        // count. With two such banners present, a new banner at position 5 moves to 7. Empty input
        // or no current banners leaves the input unchanged.
        if (data == null || data.size() == 0) {
            return;
        }
        int moveCnt = 0;
        // 类型为11或10的banner个数
        if (mBannerList != null && mBannerList.size() > 0) {
            for (BannerInfo bi : mBannerList) {
                if (bi.getType() == 11 || bi.getType() == 10) {
                    moveCnt++;
                }
            }
        }
        // 横幅数据进行后移
        if (moveCnt > 0) {
            for (BannerInfo bi : data) {
                int pos = bi.getPosition() + moveCnt;
                bi.setPosition(pos);
            }
        }
    }

    protected void appendBannerData(List<BannerInfo> Data) {
        appendBannerData(Data, 0);
    }

    protected void appendBannerData(List<BannerInfo> Data, int mLoadedCount) {
        appendBannerData(Data, mLoadedCount, false);
    }

    /**
     * 合并横幅数据，去掉已删除的横幅后刷新位置
     * 
     * @param Data List<BannerInfo>
     */
    protected void appendBannerData(List<BannerInfo> Data, int mLoadedCount, boolean isRefresh) {
        if (Data == null || Data.size() <= 0) {
            return;
        }
        // The first call copies the input. Later calls add only banners not already present, as
        // judged by equals, so the same banner sent twice is kept once.
        if (mBannerList == null) {
            mBannerList = new CopyOnWriteArrayList<BannerInfo>(Data);
        } else {
            for (BannerInfo dataItem : Data) {
                if (!mBannerList.contains(dataItem)) {
                    mBannerList.add(dataItem);
                }
            }
        }
        int oldCount = mBannerList.size();
        // Banners the app manager records as deleted are dropped; delta is the change in size, 0
        // or negative. Five banners with two deleted give a delta of -2.
        getAppManager().removeAllDeletedBannerByList(mBannerList);
        int delta = mBannerList.size() - oldCount;
        // If every banner was deleted, positions are left alone.
        if (mBannerList.size() <= 0) {
            return;
        }
        refreshBannerPosition(mBannerList, delta, false);
    }

    /**
     * 把超出列表范围的横幅位置调整到列表末尾
     * 
     * @param list
     * @param delta
     * @param flag 为true时不检查 {@link #isChangedBannerPostion(List, int, int)}
     */
    protected void refreshBannerPosition(List<BannerInfo> list, int delta, boolean flag) {
        // Walks the banners in list order. Banner i is out of range when its position is beyond
        // mItems.size() + i, since each banner before it takes a row. When more pages remain, such
        // banners wait. Otherwise the first one moves to the end of the rows and every banner
        // after it follows in sequence.
        if (list == null) {
            return;
        }
        mOverPositionBannerCnt = 0;
        int overPosition = 0;
        BannerInfo bi;
        for (int i = 0; i < list.size(); i++) {
            bi = list.get(i);
            LogUtils.e("====bi Pos:" + bi.getPosition());
            // 实际位置发生改变时后续的横幅依次排在其后
            if (overPosition > 0) {
                LogUtils.e("refreshBannerPosition bi " + bi.getId() + ", overposition change from "
                        + bi.getPosition() + " to " + overPosition);
                bi.setPosition(overPosition);
                overPosition++;
            } else if (bi != null && bi.getPosition() > mItems.size() + i) {
                // The subclass hook can stop the adjustment; a flag of true skips the hook.
                if (!flag && isChangedBannerPostion(list, i, delta)) {
                    return;
                }
                // More rows may still arrive to reach the position, so nothing moves. The banners
                // from here on are counted instead; 5 banners stopping at index 2 give 3.
                if (hasMore()) {
                    mOverPositionBannerCnt = list.size() - i;
                    return;
                }
                int oldValue = bi.getPosition();
                int newValue = mItems.size() + i;
                LogUtils.e("refreshBannerPosition bi " + bi.getId() + ", overposition change from "
                        + oldValue + " to " + newValue);
                bi.setPosition(newValue);
                overPosition = newValue + 1;
            }
            LogUtils.e("---+++== bi Pos:" + bi.getPosition());
        }
    }

    protected boolean isChangedBannerPostion(List<BannerInfo> list, int index, int delta) {
        return false;
    }

    @Override
    public void refreshGifState() {
        // 刷新gif播放状态
        try {
            // Only holders that are BaseHolder instances are refreshed. An
            // IndexOutOfBoundsException during the walk is logged and ends the walk.
            List<ImageItem> holders = getDisplayedItems(); // 获得当前显示的holder
            for (int i = 0; i < holders.size(); i++) {
                ImageItem holder = holders.get(i);
                if (holder instanceof BaseHolder<?>) {
                    ((BaseHolder<?>) holder).refreshGifState();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(e);
        }
    }

    /**
     * 向{@link #mItems} 中添加 List 中的所有对象<br>
     * 
     * @param data
     * @return 添加成功的数量，可能小于data中的数量，因为有重复或被过滤。
     */
    protected int appendData(List<? extends Data> data) {
        if (data == null) {
            return 0;
        }
        int addedCount = 0;
        // The loop runs over a private copy of the input, so the caller's list is not iterated
        // directly.
        List<Data> list = new ArrayList<Data>(data);
        for (Data object : list) {
            // Filtered rows are skipped before the duplicate check and are not counted in the
            // return value.
            if (filterItem(object)) {
                continue;
            }
            if (addUniqueItem(object)) {
                addedCount++;
            }
        }
        LogUtils.e("appendData addedCount " + addedCount + ", hasMore() "
                + this.hasMore());
        // Only subclasses that enable handleItemDataFilterOut get the empty callback, and only
        // when no rows are left and no more pages are expected.
        if (handleItemDataFilterOut() && mItems.size() == 0 && !hasMore()) {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, this time counting banners too.
                    // setDataInner merges banners after the rows, so a screen with banners but no
                    // rows is not reported as empty.
                    if ((mItems.size() + (mBannerList == null ? 0 : mBannerList.size())) == 0
                            && !hasMore()) {
                        onItemDataFilterOut();
                    }
                }
            });
        }

        return addedCount;
    }

    /**
     * 当数据被全部过滤掉时回调 如果显示的是一个页面级别的adapter 则需要loadingframe设置为无推荐app
     */
    protected void onItemDataFilterOut() {
        // Walks up the list view's ancestors to the nearest LoadingFrame and resets it to its
        // no-content state. Nothing happens if there is no list view or no such ancestor.
        LogUtils.e("onItemDataFilterOut  at listview " + mAbsListView);
        if (mAbsListView != null) {
            ViewParent parent = mAbsListView.getParent();
            while (parent != null) {
                if (parent instanceof LoadingFrame) {
                    ((LoadingFrame) parent).resetNo();
                    break;
                }
                parent = parent.getParent();
            }

        }

    }

    /**
     * 设置列表数据，非UI线程时转到UI线程执行
     * 
     * @param data
     * @see #isItemDuplicate(Object, Object)
     * @see #appendData(List)
     */
    public final void setData(final List<? extends Data> data) {
        // Compares the activity's UI thread id with the current thread id. On the UI thread it
        // sets the data at once; otherwise it posts, and the list is read when the runnable runs.
        if (mActivity.getUIThreadId() == Process.myTid()) {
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
     * Order matters: mItems and the paging state are updated first, then the onSetData hook runs,
     * then the view is redrawn.
     */
    protected void setDataInner(List<? extends Data> data) {
        handleSetDataInner(data);
        onSetData();
        getActivity().refreshAdapterViewSafe(MarketBaseListAdapter.this);
    }

    /**
     * 在{@link Data}加到{@link #mItems}之前处理数据
     * 
     * @param data
     */
    public void handleData(List<? extends Data> data) {

    }

    /**
     * 在设置数据之后调用
     */
    protected void onSetData() {

    }

    /**
     * 是否只处理下拉刷新的数据
     * 
     * @return
     */
    protected boolean onlyInTryFresh() {
        return false;
    }

    /**
     * 是否处理刷新的时候没有数据
     * 
     * @return
     */
    public boolean handleItemDataFilterOut() {
        return false;
    }

    private void handleSetDataInner(List<? extends Data> data) {
        // Clears the inherited mCanScrollUp flag on every data set.
        mCanScrollUp = false;
        // Passing getData() itself would clear the list it is about to copy from. With this check
        // that case skips the reload and only recomputes the paging state.
        if (mItems != data) {
            mItems.clear();
            // The hook sees the raw list before any filtering or duplicate check.
            handleData(data);
            appendData(data);
        }
        handleLoadMore(data);
    }

    private void handleSetBannerDataInner(List<BannerInfo> data, int stratIndex,
            boolean isRefresh) {
        mCanScrollUp = false;
        // A null list keeps the current banners. Otherwise the list is cleared, not replaced,
        // before merging, so appendBannerData adds the new banners into the same instance.
        if (data != null && mBannerList != data) {
            if (mBannerList != null) {
                mBannerList.clear();
            }
            appendBannerData(data, stratIndex, isRefresh);
        }
        // In this mode hasMore depends only on whether the banner list has entries, overriding
        // what handleLoadMore set.
        if (onlyInTryFresh()) {
            if (data != null && data.size() > 0) {
                mHasMore = true;
            } else {
                mHasMore = false;
            }
        }

    }

    protected void handleLoadMore(List<? extends Data> data) {
        // A positive start index from the protocol wins; otherwise the size of the data is used,
        // and null counts as 0.
        if (mStartIndex != null && mStartIndex.get() > 0) {
            mLoadedCount = mStartIndex.get();
        } else {
            if (data != null) {
                mLoadedCount = data.size();
            } else {
                mLoadedCount = 0;
            }
        }

        // Passes 200 as the result code; the default check ignores it. With an increment of 20, a
        // start index of 40 or a list of 20 rows keeps hasMore true.
        mHasMore = isHasMore(mLoadedCount, getIncrement(), 200);
        if (!mHasMore) {
            // On the last page no banner is waiting for rows, so the count of unplaced banners is
            // cleared.
            mOverPositionBannerCnt = 0;
        }
    }

    /**
     * 设置横幅数据，非UI线程时转到UI线程执行
     * 
     * @param data
     */
    public final void setBannerData(final List<BannerInfo> data) {
        if (mActivity.getUIThreadId() == Process.myTid()) {
            // The start index is the current row count, read when the call actually runs on the UI
            // thread.
            setBannerDataInner(data, mItems.size(), true);
        } else {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    setBannerDataInner(data, mItems.size(), true);
                }
            });
        }
    }

    protected void setBannerDataInner(List<BannerInfo> data, int stratcal, boolean isRefresh) {
        handleSetBannerDataInner(data, stratcal, isRefresh);
        onSetData();
        getActivity().refreshAdapterViewSafe(MarketBaseListAdapter.this);
    }

    /**
     * 同时设置普通数据和横幅数据
     * 
     * @param data
     * @param bannerData
     */
    public final void setData(List<? extends Data> data, List<BannerInfo> bannerData) {
        setData(data, bannerData, null);
    }

    public final void setData(final List<? extends Data> data,
            final List<BannerInfo> bannerListTemp, final JSONProtocol protocol) {
        if (protocol != null) {
            // Read on the calling thread before any switch, so handleLoadMore uses this index when
            // the set runs.
            mStartIndex = protocol.getNextStartIndex();
        }
        if (mActivity.getUIThreadId() == Process.myTid()) {
            // The hook may change the rows before they are stored; it runs in both thread paths.
            modifyDataAfterCacheRefresh(data);
            setDataInner(data, bannerListTemp);
        } else {
            mActivity.post(new Runnable() {
                @Override
                public void run() {
                    modifyDataAfterCacheRefresh(data);
                    setDataInner(data, bannerListTemp);
                }
            });
        }
    }

    protected void setDataInner(List<? extends Data> data,
            List<BannerInfo> bannerListTemp) {
        handleSetDataInner(data);
        // Rows are set before banners so that refreshBannerPosition compares banner positions with
        // the new row count.
        handleSetBannerDataInner(bannerListTemp, (data == null ? 0 : data.size()), true);
        onSetData();
        getActivity().refreshAdapterViewSafe(MarketBaseListAdapter.this);
    }

    protected void modifyDataAfterCacheRefresh(List<? extends Data> data) {

    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including banner and footer rows, return null, and getItemView
        // then returns convertView unchanged.
        if (position >= 0 && position < mItems.size()) {
            return mItems.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        // Only rows are counted; banners and footers are not included.
        return mItems.size();
    }

    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    @Override
    protected int getItemViewTypeCount() {
        return 1;
    }

    @Override
    public boolean shouldRefreshImage() {
        return true;
    }

    /**
     * 设置对象是否要过滤不要显示
     * 
     * @param Data
     * @return
     */
    protected boolean filterItem(Data Data) {
        return false;
    }

    @Override
    protected ImageItem getHolder(int position, ImageItem recycledHolder) {
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        return false;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // A null item returns the recycled view as it is, which may be null.
        if (getItem(position) == null)
            return convertView;
        return super.getItemView(position, convertView, parent);
    }

    /**
     * 设置滚排数据
     */
    @Override
    public void setMarquee(MarqueeItem item, boolean isStart) {
        // 设置滚动
        IconItemHolder holder = null;
        if (item != null && item.getHolder() instanceof IconItemHolder) {
            holder = (IconItemHolder) item.getHolder();
        }
        // Layout requests are suppressed while the marquee starts or stops, and only for
        // IconItemHolder; other holders still get the marquee change.
        if (holder != null) {
            holder.blockLayoutRequest();
        }
        super.setMarquee(item, isStart);
        if (holder != null) {
            holder.unblockLayoutRequest();
        }
    }

    /**
     * 获得需要加载更多数据的position
     * 
     * @return
     */
    protected int getLoadMoreStartPosition() {
        // Paging starts from mLoadedCount rather than mItems.size(), so filtered or duplicate rows
        // still move the offset forward.
        return mLoadedCount;
    }

    /**
     * Fetches one page through getMoreData, moves the new banners past existing type 11 or 10
     * banners, sets hasMore, then appends rows and banners. UI changes here are posted to the
     * activity instead of made directly. Returns the number of rows actually kept.
     */
    @Override
    protected int onLoadMore(int startPosition, int requestSize) {
        LogUtils.d("Req onLoadMore before mLoadedCount\uff1a" + getLoadedCount() + " startPosition"
                + startPosition + " requestSize:" + requestSize);
        Vector<Data> data = new Vector<Data>(getListInitSize(requestSize));
        Vector<BannerInfo> bannerData = new Vector<BannerInfo>();
        int result = getMoreData(data, bannerData, getLoadMoreStartPosition(), requestSize);
        changePosition(bannerData);
        int responseSize = getResponseSize(data, bannerData);
        // By default a page as large as the request means more exist: asking for 20 and getting 20
        // keeps loading, while getting 12 stops it.
        mHasMore = isHasMore(responseSize, requestSize, result);
        int addedCount = 0;
        if (responseSize > 0) {
            // By default the offset grows by the number returned; 40 plus 20 gives 60, even if
            // some of those rows are filtered out.
            mLoadedCount = getLoadMoreDataCount(mLoadedCount, responseSize);
            LogUtils.d("onLoadMore  mLoadedCount " + mLoadedCount + ",responseSize " + responseSize);
            addedCount = appendData(data);
            appendBannerData(bannerData, responseSize);
        } else {
            if (handleItemDataFilterOut()) {
                if (mItems.size() + (mBannerList == null ? 0 : mBannerList.size()) == 0 && !hasMore()) {
                    mActivity.post(new Runnable() {
                        @Override
                        public void run() {
                            onItemDataFilterOut();
                        }
                    });
                }
            }
            // Only for NewFeaturedListAdapter with result code 204, the banners of this empty
            // response get the out-of-range adjustment.
            if (result == 204 && this instanceof NewFeaturedListAdapter) {
                refreshBannerPosition(bannerData, -1, false);
            }
        }
        LogUtils.d("Rsp onLoadMore after mLoadedCount " + getLoadedCount() + " addedCount:" + addedCount
                + " responseSize:" + responseSize);
        // Any result code JSONProtocol reports as a server error counts as failed. Loading stays
        // blocked until clickRefresh.
        if (!isMoreLoaded(result)) {
            // 加载失败时显示刷新按钮
            blockLoadMore();
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    // hasMore is forced true so the footer stays the load-more view, where the
                    // refresh button is shown in place of the spinner.
                    mHasMore = true;
                    mLayoutRefresh.setVisibility(View.VISIBLE);
                    mSpinnerBg.setVisibility(View.INVISIBLE);
                }
            });
        }
        return addedCount;
    }

    /**
     * The default ignores the result code and compares only the counts.
     */
    protected boolean isHasMore(int dataCount, int requestSize, int result) {
        return isHasMore(dataCount, requestSize);
    }

    /**
     * By default banners do not count toward the response size, so a page with only banners ends
     * paging.
     */
    protected int getResponseSize(List<Data> data, List<BannerInfo> bannerData) {
        return data == null ? 0 : data.size();
    }

    protected void setLoadedCount(int loadedCount) {
        this.mLoadedCount = loadedCount;
        LogUtils.d("setLoadedCount " + loadedCount);
    }

    protected int getLoadedCount() {
        return mLoadedCount;
    }

    /**
     * Anything not reported as a server error counts as loaded, including empty pages.
     */
    protected boolean isMoreLoaded(int result) {
        return !JSONProtocol.isServerError(result);
    }

    /**
     * 获取更多数据
     * 
     * @param data 结果
     * @param oubannerData 横幅结果
     * @param loadMoreStartPosition 数据开始位置
     * @param size 请求List数据长度
     * @return 请求结果码
     */
    protected abstract int getMoreData(List<Data> data, List<BannerInfo> oubannerData,
            int loadMoreStartPosition, int size);

    /**
     * Equal counts mean more. A last page that is exactly full leads to one extra request, which
     * comes back short.
     */
    protected boolean isHasMore(int dataCount, int requestSize) {
        return dataCount >= requestSize;
    }

    @Override
    public View getMoreView(int position, View convertView, ViewGroup parent) {
        // Inflated once and reused, whatever the position or convertView. The spinner image is
        // centred and placed right of the loading text inside the spinner background.
        if (mMoreView == null) {
            View view = getActivity().inflate(R.layout.list_load_more);
            MarketImageView spinnerImage;
            mBtnRefresh = (Button) view.findViewById(R.id.btn_refresh);
            mLayoutRefresh = (RelativeLayout) view.findViewById(R.id.layout_refresh);
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickRefresh();
                }
            });

            spinnerImage = new MarketImageView(getActivity());
            spinnerImage.setImageDrawable(getActivity().getThemeDrawable(R.drawable.splash_loading));

            // 新spinner位图
            mSpinnerBg = (RelativeLayout) view.findViewById(R.id.relative_spinner_bg);
            TextView txtLoading = (TextView) view.findViewById(R.id.txt_loading);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF, txtLoading.getId());
            mSpinnerBg.addView(spinnerImage, params);

            mMoreView = view;
        }

        return mMoreView;
    }

    /**
     * 子类可以设置是否显示加载更多按钮
     * 
     * @param visible
     */
    public void setLayoutRefreshVisible(boolean visible) {
        if (mLayoutRefresh != null) {
            mLayoutRefresh.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 子类可以设置是否显示带转动图的背景
     * 
     * @param visible
     */
    public void setSpinnerBgVisible(boolean visible) {
        if (mSpinnerBg != null) {
            mSpinnerBg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public View getEndView(int position, View convertView, ViewGroup parent) {
        // Inflated once; every call returns the same view.
        if (mEndView == null) {
            mEndView = getActivity().inflate(R.layout.list_to_end);
        }

        return mEndView;
    }

    @Override
    protected boolean readyForLoadMore(int listSize, int loadedCount) {
        return !mBlockLoadMore;
    }

    @Override
    protected int getContentItemViewType(int position) {
        return 3;
    }

    /**
     * Runs loadRunnable on an AsyncContentLoader task at background thread priority, then runs
     * refreshUIRunnable from onPostExecute once the load finishes.
     */
    @Override
    protected void loadAndShow(final Runnable loadRunnable, final Runnable refreshUIRunnable) {
        AsyncContentLoader.getInstance().addTask(
                new UIBackgroundTask<Void, Void, Void>() {

                    @Override
                    protected void onProgressUpdate(Void... values) {
                    }

                    @Override
                    protected Void doInBackground() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        loadRunnable.run();
                        return null;
                    }

                    @Override
                    protected boolean match(Object... params) {
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        refreshUIRunnable.run();
                    }

                });
    }

    /**
     * Turns the footer from the retry button back to the spinner and unblocks loading. The failure
     * path has already set hasMore to true, so the next load can start.
     */
    protected void clickRefresh() {
        mLayoutRefresh.setVisibility(View.INVISIBLE);
        mSpinnerBg.setVisibility(View.VISIBLE);
        unblockLoadMore();
    }

    // 适配刷新按钮
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // While the retry layout is showing, the button's themed background is set again after
        // every data change.
        if (mBtnRefresh != null && mLayoutRefresh.getVisibility() == View.VISIBLE) {
            mBtnRefresh.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_btn_download));
        }
    }

    protected int getLoadMoreDataCount(int dataCount, int reponseSize) {
        return dataCount + reponseSize;
    }

    /**
     * 加上header设置轮循
     * 
     * @param holder
     */
    public void setListHeader(HeaderAdItem holder) {
        mHeaderHolder = holder;
    }

    public void setListHeader(BaseHolder<?> holder) {
        mBaseHolder = holder;
    }

    /**
     * The first visible index from the previous scroll event, used to see when the list comes back
     * to the top.
     */
    int mFirstVisibleItem = 0;

    public int getListInitSize(int requestCnt) {
        return requestCnt;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // 滚动回到顶部时通知头部
        if (firstVisibleItem == 0 && firstVisibleItem != mFirstVisibleItem) {
            if (mHeaderHolder != null) {
                mHeaderHolder.adsDisplay();
            }
            if (mBaseHolder != null) {
                mBaseHolder.setPosition(0);
            }
        }
        mFirstVisibleItem = firstVisibleItem;
    }

    /**
     * 
     * @return Returns how many items are in the header count.
     */
    protected int getHeaderCount() {
        // getListView must return a ListView; any other AbsListView makes this cast throw.
        ListView listView = (ListView) getListView();
        return listView.getHeaderViewsCount();
    }

    @Override
    public void cancelLoadImage(ImageItem item) {
        // Video-related image loading for the item is cancelled along with the normal image load.
        super.cancelLoadImage(item);
        VideoControlManager.cancelLoadImage(mActivity, this, item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // The scroll state is passed to the video controller after the base handling.
        VideoControlManager.onScrollStateChanged(mActivity, this, scrollState);
    }
}
