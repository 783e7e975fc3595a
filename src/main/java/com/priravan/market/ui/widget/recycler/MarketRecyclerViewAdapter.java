/*
 * Adapts a growing list of Data items for a RecyclerView, placing an ordered set of header views
 * ahead of the items and a load-more row managed by AsyncLoadingAdapter. Items enter through the
 * constructor, setData or onLoadMore, and each path runs appendData, which drops filtered items
 * and any that isItemDuplicate matches against stored ones. Subclasses supply item rows through
 * createItemHolder and bindItemHolder and fetch pages in getMoreData. onLoadMore posts new items
 * to the UI thread and sets mHasMore from the page size and return code. A server error blocks
 * further loading and shows a refresh button until clickRefresh unblocks it.
 */
package com.priravan.market.ui.widget.recycler;

import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.common.async.UIBackgroundTask;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.AsyncContentLoader;
import com.priravan.market.net.protocol.JSONProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.zhiyoo.SimpleHolder;
import com.priravan.market.ui.widget.MarketImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class MarketRecyclerViewAdapter<Data> extends AsyncLoadingAdapter implements ISpanSizeLookup {
    /**
     * Header rows get view types 1000, 1001 and so on by position, and mHeaderViews uses the same
     * values as keys; an item type equal to 1, 2 or a header key would be handled as that row
     * instead.
     */
    protected static final int VIEW_TYPE_HEAD_VIEW_ONE = 1000;
    protected MarketBaseActivity mActivity;
    protected List<Data> mItems;
    /**
     * Written by onLoadMore, setDataInner and setHasMore and read by hasMore; volatile so a write
     * made on one thread is seen on another.
     */
    private volatile boolean mHasMore;
    /**
     * Set after a server error and cleared by clickRefresh; while it is set, readyForLoadMore
     * returns false, so no further page is requested.
     */
    private volatile boolean mBlockLoadMore = false;
    protected TextView mBtnRefresh;
    private RelativeLayout mLayoutRefresh;
    protected RelativeLayout mSpinnerBg;
    /**
     * Keys run without gaps from VIEW_TYPE_HEAD_VIEW_ONE; addHeaderView and removeHeaderView
     * renumber the keys to keep that order, which the view type range checks rely on.
     */
    private Map<Integer, View> mHeaderViews = new HashMap();

    /**
     * 构造函数
     * @param activity
     */
    public MarketRecyclerViewAdapter(MarketBaseActivity activity, List<? extends Data> list) {
        super(activity);
        mActivity = activity;
        mItems = new ArrayList<Data>();
        if (list != null) {
            appendData(list);
            // The raw list size, before filtering and duplicate removal, decides paging: with an
            // increment of 20, a first list of 15 disables loading more, while a list of 20
            // enables it.
            if (list.size() < getIncrement()) {
                mHasMore = false;
                setMoreEnabled(false);
            } else {
                mHasMore = true;
                setMoreEnabled(true);
            }
        }
        // Creates a load-more view up front so mBtnRefresh, mLayoutRefresh and mSpinnerBg are set
        // before onLoadMore posts changes to them; each later call replaces these fields with the
        // widgets of the newest view.
        this.createMoreViewHolder(null, 1);
    }

    /**
     * 获取Activity
     * @return
     */
    protected MarketBaseActivity getActivity(){
        return mActivity;
    }


    /**
     * 获取列表数据
     * @return
     */
    protected List<Data> getData() {
        return mItems;
    }

    /**
     * 设置是否有更多数据
     * @param value
     */
    protected void setHasMore(boolean value) {
        mHasMore = value;
    }

    /**
     * 阻止加载更多数据
     */
    public void blockLoadMore() {
        mBlockLoadMore = true;
    }

    /**
     * 解锁加载更多数据
     */
    public void unblockLoadMore() {
        mBlockLoadMore = false;
    }

    /**
     * 刷新所有
     */
    public void refreshAll() {
        final MarketBaseActivity activity = getActivity();
        activity.refreshRecyclerViewAdapterViewSafe(this);
    }

    /**
     * 数据不重复时添加
     * @param data
     * @return
     */
    private boolean addUniqueItem(Data data) {
        boolean duplicated = false;
        // Linear scan, so appending m items to n stored ones takes about n*m comparisons; with the
        // default isItemDuplicate, no item counts as a duplicate.
        for (int i = 0; i < mItems.size(); ++i) {
            final Data item = mItems.get(i);
            if (isItemDuplicate(data, item)) {
                duplicated = true;
                break;
            }
        }
        return !duplicated && mItems.add(data);
    }

    /**
     * 有效时增加数据
     * @param data
     * @return
     */
    protected int appendData(List<? extends Data> data) {
        int count = 0;
        if (null == data) {
            return count;
        }

        // Iterating a copy means adding to mItems never changes the list being looped over, even
        // when data is mItems itself.
        List<Data> validList = new ArrayList<Data>(data);
        for (Data i : validList) {
            if (filterItem(i)) {
                continue;
            }
            if (addUniqueItem(i)) {
                ++count;
            }
        }
        // Counts only the items actually stored, which can be fewer than data.size().
        return count;
    }

    /**
     * 重新设置数据
     * @param data
     */
    public final void setData(final List<? extends Data> data) {
        // Compares the caller's thread id with the activity's UI thread id; off the UI thread the
        // update is posted, so setData returns before mItems changes.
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
     * 重设置数据
     * @param data
     */
    private void setDataInner(List<? extends Data> data) {
        // When data is mItems itself, clearing first would empty the source, so the list is kept
        // and only the paging state is recomputed.
        if (mItems != data) {
            mItems.clear();
            appendData(data);
        }
        int count = 0;
        if (data != null) {
            count = data.size();
        }

        // As in the constructor, the raw size decides paging; a null list counts as 0 and disables
        // loading more.
        if (count < this.getIncrement()) {
            mHasMore = false;
            this.setMoreEnabled(false);
        } else {
            mHasMore = true;
            this.setMoreEnabled(true);
        }
        this.getActivity().refreshRecyclerViewAdapterViewSafe(this);
    }

    /**
     * 获取第几个ITEM数据
     * @param position
     * @return
     */
    public Data getItem(int position) {
        // Out-of-range data indices yield null instead of throwing.
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    /**
     * 是否需要过滤
     * @param data
     * @return
     */
    protected boolean filterItem(Data data) {
        // Hook: returning true keeps an item out of mItems in every appendData call.
        return false;
    }

    /**
     * 两个数据是否是一样的
     * @param data
     * @param item
     * @return
     */
    public boolean isItemDuplicate(Data data, Data item) {
        // Hook used by addUniqueItem; the default never matches, so every unfiltered item is kept.
        return false;
    }


    /**
     * 头部视图数加数据数
     * @return
     */
    @Override
    public int getCount() {
        return mHeaderViews.size() + mItems.size();
    }


    @Override
    protected final int getContentItemViewType(int position) {
        // Positions below the header count map to header types: with two headers, positions 0 and
        // 1 get 1000 and 1001, and position 2 asks getItemType(0).
        if (mHeaderViews.size() > 0 && position < mHeaderViews.size()) {
            return VIEW_TYPE_HEAD_VIEW_ONE + position;
        }
        int typePos = position - getHeaderCount();
        return getItemType(typePos);
    }

    @Override
    protected final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The range check is correct only while header keys have no gaps; a missing key yields a
        // null view, which the exception below reports.
        if (viewType >= VIEW_TYPE_HEAD_VIEW_ONE && viewType < VIEW_TYPE_HEAD_VIEW_ONE + mHeaderViews.size()) {
            final View headerView = mHeaderViews.get(viewType);
            if (headerView == null)
                throw new RuntimeException("HeaderView 为空了，请检查headerView的添加");

            return new RecyclerView.ViewHolder(mHeaderViews.get(viewType)) {
            };
        }

        return createItemHolder(parent, viewType);
    }

    /**
     * 创建ITEM的类型
     * @param position
     * @return
     */
    public int getItemType(int position) {
        // Default type for every item; 3 stays clear of the load-more and empty types 1 and 2 and
        // of the header range.
        return 3;
    }

    /**
     * 创建ITEM的HOLDER
     * @param parent
     * @param viewType
     * @return
     */
    protected abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType);

    /**
     * 绑定ITEM HOLDER
     * @param holder
     * @param position
     * @param viewType
     */
    @Override
    protected final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {

        // 1、2 为加载更多与空视图类型
        if (viewType >= VIEW_TYPE_HEAD_VIEW_ONE && viewType < VIEW_TYPE_HEAD_VIEW_ONE + mHeaderViews.size()
                || viewType == 1 || viewType == 2) {
            //不处理
        } else {
            // Converts the adapter position to a data index, so subclasses can index mItems
            // directly.
            int typePos = position - getHeaderCount();
            bindItemHolder(holder, typePos, viewType);
        }
    }

    /**
     * ITEM HOLDER绑定
     * @param holder
     * @param position
     * @param viewType
     */
    protected abstract void bindItemHolder(RecyclerView.ViewHolder holder, int position, int viewType);

    /**
     * 是否还有更多的数据
     * @return
     */
    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    /**
     * 获取更多的数据
     * @param items
     * @param offset
     * @param increment
     * @return
     */
    protected abstract int getMoreData(List<Data> items, int offset, int increment);

    @Override
    protected boolean readyForLoadMore(int offset, int increment) {
        // Allows loading only while not blocked; offset and increment are not used here.
        return !mBlockLoadMore;
    }

    @Override
    protected int onLoadMore(int offset, int increment) {
        LogUtils.d("Req " + offset + " + " + increment);

        // A synchronized Vector sized to the page and filled by getMoreData on the calling thread;
        // its contents reach mItems only through the post below.
        final List<Data> items = new Vector<Data>(increment);
        final int retcode = getMoreData(items, offset, increment);
        // got counts everything getMoreData returned, before filtering and duplicate removal, and
        // is the value this method returns.
        int got = items.size();

        if (got > 0) {
            // Posted because mItems is read on the UI thread; the post runs before the notify
            // that follows this load.
            this.getActivity().post(new Runnable() {
                @Override
                public void run() {
                    appendData(items);
                }
            });
        }

        LogUtils.d("Rsp " + got + ", Cnt " + mItems.size());
        // special cases:
        // although server has returned error code, we give it some more
        // chances by setting hasMore
        if (got >= increment || !isMoreLoaded(retcode)) {
            mHasMore = true;
            if (!isMoreLoaded(retcode)) {
                this.getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        // After an error: keeps the more row enabled, shows the refresh layout in
                        // place of the spinner, and sets the block that readyForLoadMore checks.
                        setMoreEnabled(mHasMore);
                        mLayoutRefresh.setVisibility(View.VISIBLE);
                        mSpinnerBg.setVisibility(View.GONE);
                        blockLoadMore();
                    }
                });
            }
        } else {
            mHasMore = false;
        }


        return got;
    }

    protected boolean isMoreLoaded(int retcode) {
        // Any return code that JSONProtocol.isServerError reports counts as a failed load;
        // overriding this changes which codes lead to the refresh state.
        return !JSONProtocol.isServerError(retcode);
    }

    protected void clickRefresh() {
        // Reverses the error state posted by onLoadMore, so readyForLoadMore passes again on the
        // next request.
        mLayoutRefresh.setVisibility(View.GONE);
        mSpinnerBg.setVisibility(View.VISIBLE);
        unblockLoadMore();
    }

    /**
     * 加载更多
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public final RecyclerView.ViewHolder createMoreViewHolder(ViewGroup parent, int viewType) {

        // Inflated through the activity; the constructor passes a null parent here.
        View view = getActivity().inflate(R.layout.list_load_more, parent, false);
        mBtnRefresh = (TextView) view.findViewById(R.id.btn_refresh);
        mLayoutRefresh = (RelativeLayout) view.findViewById(R.id.layout_refresh);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickRefresh();
            }
        });

        MarketImageView iv = new MarketImageView(getActivity());
        Drawable drawable = getActivity().getThemeDrawable(R.drawable.splash_loading);
        iv.setImageDrawable(drawable);

        mSpinnerBg = (RelativeLayout) view.findViewById(R.id.relative_spinner_bg);
        // The layout params are cast to RelativeLayout.LayoutParams, so the spinner container's
        // parent must sit in a RelativeLayout in list_load_more; its height is set to the
        // load-more button height.
        View parentView = (View) mSpinnerBg.getParent();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        lp.height = getActivity().getDimensionPixel(R.dimen.btn_load_bottom_height);

        TextView loadingText = (TextView) view.findViewById(R.id.txt_loading);

        // The loading image is added in code, centred in the spinner container and placed to the
        // right of the loading text.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, loadingText.getId());
        mSpinnerBg.addView(iv, params);
        // The holder wraps this view, and the widget fields now point at this view's widgets.
        return new SimpleHolder(view, mActivity);
    }

    /**
     * 绑定载入更多视图
     * @param holder
     * @param position
     * @param viewType
     */
    @Override
    protected final void bindMoreViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {

        // For a type 1 row, the refresh click is attached again to the button held in mBtnRefresh;
        // other types are left as inflated.
        if (viewType == 1) {
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickRefresh();
                }
            });
        }
    }

    /**
     * 在后台线程加载，完成后在UI线程刷新
     * @param task
     * @param uiTask
     */
    @Override
    protected void loadAndShow(final Runnable task, final Runnable uiTask) {
        AsyncContentLoader.getInstance().addTask(new UIBackgroundTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground() {
                // The task runs on the loader's worker thread at background priority, and uiTask
                // runs in onPostExecute once it has finished.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                task.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                uiTask.run();
            }

            @Override
            protected void onProgressUpdate(Void... values) {

            }

            @Override
            protected boolean match(Object... params) {
                return false;
            }
        });
    }

    /**
     * 在末尾添加HeadView
     *
     * @param view
     */
    public void addHeaderView(View view) {
        addHeaderView(view, -1);
    }

    /**
     * 在首位添加HeadView
     *
     * @param view
     */
    public void addFirstHeaderView(View view) {
        addHeaderView(view, 0);
    }

    /**
     * add HeadView 在某个位置
     *
     * @param view
     */
    public void addHeaderView(View view, int index) {
        // Null views and views already present are ignored, so one view never appears twice.
        if (view == null || mHeaderViews.containsValue(view))
            return;

        // Inserting in the middle rebuilds the map: with keys 1000 and 1001, index 0 puts the new
        // view at 1000 and shifts the old views to 1001 and 1002. Index -1, or any index at or
        // past the size, appends the view at 1000 plus the size.
        if (index > -1 && index < mHeaderViews.size()) {
            final Map<Integer, View> existingHeaderViews = new HashMap<>(mHeaderViews);
            mHeaderViews.clear();
            for (int i = 0; i < index; i++) {
                mHeaderViews.put(VIEW_TYPE_HEAD_VIEW_ONE + i, existingHeaderViews.get(VIEW_TYPE_HEAD_VIEW_ONE + i));
            }

            mHeaderViews.put(VIEW_TYPE_HEAD_VIEW_ONE + index, view);

            for (int i = index; i < existingHeaderViews.size(); i++) {
                mHeaderViews.put(VIEW_TYPE_HEAD_VIEW_ONE + i + 1, existingHeaderViews.get(VIEW_TYPE_HEAD_VIEW_ONE + i));
            }
            return;
        }

        mHeaderViews.put(VIEW_TYPE_HEAD_VIEW_ONE + mHeaderViews.size(), view);
    }

    /**
     * 移除HeadView
     * @param view
     */
    public void removeHeaderView(View view) {
        // Finds the view by identity; keys start at 1000, so -1 means not found and the call does
        // nothing.
        int targetViewIndex = -1;
        final Map<Integer, View> existingHeaderViews = new HashMap<>(mHeaderViews);
        for (Integer key : existingHeaderViews.keySet()) {
            if (existingHeaderViews.get(key) == view) {
                targetViewIndex = key;
            }
        }

        if (targetViewIndex == -1)
            return;

        // Later keys then shift down by one: with keys 1000 to 1002, removing 1001 moves the view
        // at 1002 to 1001, so the keys stay without gaps.
        mHeaderViews.remove(targetViewIndex);
        // 后面的HeadView依次前移
        for (int i = targetViewIndex + 1; i < VIEW_TYPE_HEAD_VIEW_ONE + existingHeaderViews.size(); i++) {
            mHeaderViews.remove(i);
            mHeaderViews.put(i - 1, existingHeaderViews.get(i));
        }
    }

    /**
     * headerView的数目
     * @return
     */
    @Override
    protected int getHeaderCount(){
        return mHeaderViews.size();
    }

    /**
     * 默认跨多少列
     * @return
     */
    @Override
    public int getSpanCount() {
        return 1;
    }

    // last line should be full
    @Override
    public final int getSpanSize2(int position) {
        // Load-more and empty rows take getSpanCount columns; header rows fall through to
        // getSpanSize with a negative data index.
        final int viewType = getItemViewType(position);
        if (viewType == 1 || viewType == 2) {
            return getSpanCount();
        }

        final int typePos = position - getHeaderCount();
        return getSpanSize(typePos, viewType);
    }

    /**
     * 跨多少个grid
     * @param pos
     * @param viewType
     * @return
     */
    public int getSpanSize(int pos, int viewType) {
        // Default of one column per row; with the default getSpanCount of 1, every row is full
        // width.
        return 1;
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void setSectionHeaderVisible(final View holder, final int enabled) {
    }

    /**
     * The position is a data index; the header count is added to it for notifyItemRemoved so the
     * matching adapter row is removed.
     */
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position + getHeaderCount());
    }

    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps rather than shifts: moving 0 to 2 in [A, B, C] gives [C, B, A], which equals a
        // shift only when the two indices are adjacent; the notified positions are the data
        // indices offset by the header count.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
    }

}
