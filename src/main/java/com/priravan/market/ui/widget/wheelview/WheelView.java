/*
 * Shows visibleItems rows from a WheelViewAdapter stacked vertically, with the current item in the
 * middle, and lets the user drag or fling to change that item. rebuildItems builds one extra row
 * above and below the visible ones. updateScroll then scrolls the layout by one row height minus
 * the unfinished drag offset, so those extra rows slide in while dragging. Drags come from touch
 * events, while flings and startScroll/finishScroll come from the Scroller that computeScroll
 * reads each frame. Both paths feed pixel deltas into doScroll, which changes currentItem once a
 * whole row has been passed. When motion ends, justify snaps to the nearest row. Old row views are
 * pooled and handed back to the adapter for reuse.
 */
package com.priravan.market.ui.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字选项控件</br>
 * 竖直排列 visibleItems 个选项，当前选项居中；上下拖动或快速滑动改变当前选项。
 */
public class WheelView extends LinearLayout {

    /** 默认可见选项数 */
    private static final int DEF_VISIBLE_ITEMS = 5;

    /** 非论坛样式下，离中心每远一行降低的透明度 */
    private static final float ALPHA_STEP = 0.25f;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private int currentItem = 0;
    private boolean isForum = false;
    private boolean isCyclic = false;

    /** 选项高度，测量后得到 */
    private int itemHeight = 0;
    /** 拖动中未满一行的偏移，向下为正 */
    private int scrollingOffset = 0;
    private float lastTouchY;
    /**
     * Last Scroller Y already applied, so each frame passes only the increment to doScroll.
     */
    private int lastFlingY;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * Threshold in pixels per second below which a release snaps instead of flinging.
     */
    private final int minFlingVelocity;
    /** 代码发起的滚动是否进行中 */
    private boolean scrollingPerformed = false;
    /** 本轮代码滚动已走过的像素，向下为正 */
    private int scrolledDistance = 0;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    /**
     * Pools of removed rows offered back to the adapter, kept apart so data rows and empty filler
     * rows are never swapped.
     */
    private final List<View> itemCache = new ArrayList<View>();
    private final List<View> emptyCache = new ArrayList<View>();
    /** 当前显示的空选项视图 */
    private final List<View> emptyShown = new ArrayList<View>();

    /**
     * A change rebuilds with pooled views; an invalidation also drops the pools.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * 设置可见选项数</br>
     * 
     * @param count 可见选项数
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(false);
    }

    /**
     * 设置是否论坛样式</br>
     * 论坛样式下选项颜色由适配器决定，控件不再淡化远离中心的选项。
     * 
     * @param forum 是否论坛样式
     */
    public void setIsForum(boolean forum) {
        isForum = forum;
        invalidateWheel(false);
    }

    /**
     * 添加选项改变监听</br>
     * 
     * @param listener 监听
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * 添加滚动监听</br>
     * 
     * @param listener 监听
     */
    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * 设置滚动插值器</br>
     * 
     * @param interpolator 插值器
     */
    public void setInterpolator(Interpolator interpolator) {
        // Stops the old scroller's motion before it is replaced.
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * 设置是否循环</br>
     * 循环时最后一项之后接第一项，可无限滚动。
     * 
     * @param cyclic 是否循环
     */
    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        invalidateWheel(false);
    }

    /**
     * 开始滚动</br>
     * 
     * @param offset 滚动的选项数，终点为当前选项加 offset
     * @param timeMs 滚动时长（毫秒）
     */
    public void startScroll(int offset, int timeMs) {
        scroller.forceFinished(true);
        // Starts a new round, so that finishScroll offsets count from the item current at this
        // call.
        scrolledDistance = 0;
        scrollItems(offset, timeMs);
        // Listeners hear the start once per round; notifyScrollingFinished clears the flag.
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * 结束滚动：在给定时间内停到 startScroll 时的选项加 offset 处</br>
     * 
     * @param offset 从 startScroll 时的选项算起的选项数
     * @param timeMs 剩余滚动时长（毫秒）
     */
    public void finishScroll(int offset, int timeMs) {
        scroller.forceFinished(true);
        scrollItems(offset, timeMs);
    }

    /**
     * 立即停止滚动并对齐到最近的选项
     */
    public void stopScrolling() {
        scroller.forceFinished(true);
        // Snaps first, so the finished listeners see the final item.
        justify();
        notifyScrollingFinished();
    }

    /**
     * 获取本次滚动已进行的时间</br>
     * 
     * @return 已进行的毫秒数
     */
    public int getTimePassed() {
        return scroller.timePassed();
    }

    /**
     * 滚动到本轮起点加 offset 个选项处；选项序号增大时内容向上移动
     */
    private void scrollItems(int offset, int timeMs) {
        lastFlingY = 0;
        // The Scroller starts at 0 and runs to the round's target minus what has already been
        // scrolled. A negative distance moves content up and raises the item index. For example,
        // with itemHeight 40, startScroll(2) targets -80. If the wheel has moved -30 before
        // finishScroll(3), the new distance is -120 + 30 = -90.
        scroller.startScroll(0, 0, 0, -offset * itemHeight - scrolledDistance, timeMs);
        // Schedules computeScroll on the next frame.
        postInvalidateOnAnimation();
    }

    private void notifyScrollingFinished() {
        // Only rounds begun by startScroll report an end; touch drags and flings never set the
        // flag.
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * 设置选项视图适配器</br>
     * 
     * @param adapter 适配器
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Drops views made by the previous adapter.
        invalidateWheel(true);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    /**
     * 获取当前选项</br>
     * 
     * @return 当前选项索引
     */
    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前选项，超出范围时取最近的有效选项</br>
     * 
     * @param index 选项索引
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Cyclic indexes wrap and others clamp. With 10 items, -3 becomes 7 and 12 becomes 2 when
        // cyclic; otherwise -3 becomes 0 and 12 becomes 9.
        index = isCyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Any partial drag is discarded; doScroll restores its remainder after this call.
            scrollingOffset = 0;
            invalidateWheel(false);
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        } else {
            // Even an unchanged index rebuilds the rows.
            invalidateWheel(false);
        }
    }

    /**
     * 重新生成选项视图</br>
     * 
     * @param clearCaches 是否丢弃缓存的旧视图
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            removeAllViews();
            emptyShown.clear();
            itemCache.clear();
            emptyCache.clear();
        }
        rebuildItems();
    }

    /**
     * 在当前选项上下各多放一行，拖动时移入视区
     */
    private void rebuildItems() {
        // Current children go back to the pool matching how they were made.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (emptyShown.contains(child)) {
                emptyCache.add(child);
            } else {
                itemCache.add(child);
            }
        }
        emptyShown.clear();
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // For 5 visible items, half is 2, so rows current-3 through current+3 are built: 7 rows,
        // of which the outer two are normally hidden.
        int half = visibleItems / 2;
        int first = currentItem - half - 1;
        for (int index = first; index <= currentItem + half + 1; index++) {
            View view;
            // A cyclic wheel wraps each index. A non-cyclic wheel uses empty filler rows past
            // either end.
            if (isCyclic && count > 0) {
                view = viewAdapter.getItem((index % count + count) % count, takeCached(itemCache), this);
            } else if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, takeCached(itemCache), this);
            } else {
                view = viewAdapter.getEmptyItem(takeCached(emptyCache), this);
                if (view != null) {
                    // Recorded so that the next rebuild returns this view to the empty pool.
                    emptyShown.add(view);
                }
            }
            // The adapter may return no view; that position is then skipped.
            if (view == null) {
                continue;
            }
            // Rows fade with distance from the center at 0.25 per row: distance 1 gives 0.75,
            // distance 3 gives 0.25, and distance 4 or more gives 0. Forum style keeps every row
            // opaque.
            view.setAlpha(isForum ? 1f : Math.max(0f, 1f - ALPHA_STEP * Math.abs(index - currentItem)));
            addView(view);
        }
        updateScroll();
    }

    private View takeCached(List<View> cache) {
        // Takes from the end of the pool; an empty pool yields null, so the adapter creates a
        // view.
        return cache.isEmpty() ? null : cache.remove(cache.size() - 1);
    }

    private void updateScroll() {
        // With no offset, the first (extra) row is scrolled out of sight. For example, with
        // itemHeight 40, a 10 px drag down gives scrollY 30 and reveals 10 px of the row above.
        scrollTo(0, itemHeight - scrollingOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with an unspecified height, so rows keep their natural height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Every row is treated as having the first row's height in all scroll arithmetic.
        itemHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
        // For example, rows of 40 px with 5 visible items and no padding give a height of 200,
        // which the parent's spec may then limit.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        updateScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes every touch while enabled with an adapter, so rows never receive touches.
        return isEnabled() && viewAdapter != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero item height would divide by zero in doScroll.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    // Only the whole pixels used are consumed, so fractions carry over to the next
                    // move.
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, matching minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A cancel or a slow release snaps in place.
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                    lastFlingY = 0;
                    // The Y bounds are effectively unlimited. At the ends of a non-cyclic wheel,
                    // doScroll stops the fling.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postInvalidateOnAnimation();
                } else {
                    stopScrolling();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            if (y != lastFlingY) {
                // Accumulated so that finishScroll can aim from the start of the round.
                scrolledDistance += y - lastFlingY;
                doScroll(y - lastFlingY);
            }
            lastFlingY = y;
        }
        if (scroller.isFinished()) {
            // Once the Scroller ends, the wheel snaps and then reports the round finished.
            justify();
            notifyScrollingFinished();
        } else {
            postInvalidateOnAnimation();
        }
    }

    /**
     * 按像素滚动；向下拖动显示前面的选项，每满一行改变一次当前选项
     */
    private void doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        // Division truncates toward zero. For example, with itemHeight 40, +95 gives 2 steps with
        // 15 left over, and -50 gives -1 step with -10 left over.
        int steps = scrollingOffset / itemHeight;
        int target = currentItem - steps;
        // On a non-cyclic wheel the target is clamped to an end. For example, at item 1 with a 95
        // px drag, the target of -1 becomes 0; the offset becomes 40, so the remainder is 0, and
        // any fling stops.
        if (!isCyclic && (target < 0 || target >= count)) {
            target = Math.max(0, Math.min(target, count - 1));
            steps = currentItem - target;
            // 到达两端后不再越界拖动
            scrollingOffset = steps * itemHeight;
            scroller.forceFinished(true);
        }
        int rest = scrollingOffset - steps * itemHeight;
        if (target != currentItem) {
            setCurrentItem(target);
        }
        // Must follow setCurrentItem, which zeroes scrollingOffset.
        scrollingOffset = rest;
        updateScroll();
    }

    /**
     * 停止后对齐到最近的选项
     */
    private void justify() {
        int offset = scrollingOffset;
        scrollingOffset = 0;
        // Moves to the neighbor only past half a row. With itemHeight 40, an offset of 25 goes to
        // the previous item, -25 to the next, and 20 stays; setCurrentItem clamps at the ends.
        if (Math.abs(offset) > itemHeight / 2) {
            setCurrentItem(offset > 0 ? currentItem - 1 : currentItem + 1);
        }
        updateScroll();
    }
}
