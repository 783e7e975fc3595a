/*
 * Lets a header slide away by scrolling this vertical layout between 0 and mTopViewHeight, so the
 * tab strip and content below stay pinned and vertical drags pass to the inner scrolling content
 * once the header is fully hidden or fully shown. Callers supply the header and either a ListView
 * or a MarketViewPager. onMeasure sizes that container to fill the space below the tab bar, action
 * bar and top margin, and onSizeChanged derives the scroll range. onInterceptTouchEvent looks up
 * the current inner scroller and decides whether to take a move. onTouchEvent scrolls by the drag
 * and, on release, animates to one end through the OverScroller and computeScroll, while scrollTo
 * clamps every position and keeps isTopHidden and the listener in step.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;

import cn.ralrenex.market.R;

import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.zhiyoo.ZhiyooPageGroup;
import com.priravan.plugin.framework.BySDKLibInvoke;

public class StickyNavLayout extends LinearLayout {

    private int mMaximumVelocity;
    private int mMinimumVelocity;
    /**
     * Scroll range: header height minus action bar height minus top margin; for example 600 - 150
     * - 50 = 400. A scrollY equal to this value means the header is hidden.
     */
    private int mTopViewHeight;

    private View mTop;
    /**
     * Refreshed on each move seen by onInterceptTouchEvent; null when the current pager page has
     * no usable view group.
     */
    private ViewGroup mInnerScrollView;
    private ListView mListView;
    /**
     * Pull-to-refresh wrapper of the current page; a negative scrollY on it means a pull is in
     * progress.
     */
    private View mPullView;
    private MarketViewPager mViewPager;
    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * Recomputed at the end of every scrollTo; true only when scrollY equals mTopViewHeight
     * exactly.
     */
    private boolean isTopHidden = false;
    private int mTouchSlop;
    private float mLastY;
    private float mLastX;
    private OnStickyScrollChangedListener mScrollListener;
    /**
     * Once set, later moves in the same gesture skip the slop and direction checks; cleared on up
     * and cancel.
     */
    private boolean mDragging;
    private float mStartY;
    private int mAutomaticVelocity = 1500; // 自动滚动的速度阈值
    private int mAutomaticDuration = 400; // 自动滚动持续的时间
    /**
     * True while a synthetic DOWN is queued for re-dispatch; clearing it on any later intercept,
     * down, up or cancel makes the queued runnable drop the event.
     */
    public boolean mIsSendToChild;
    private int mTopMargin;
    private String TAG = "StickyNavLayout";
    /**
     * One-shot flag set from outside: the next ACTION_DOWN is intercepted and the flag is cleared,
     * and up or cancel also clear it.
     */
    @BySDKLibInvoke
    public boolean mNeedIntecept;

    /**
     * onStickyScrollChanged receives the clamped position after each real change; onStickyTouchUp
     * fires on release, on changes made while not dragging, and 200 ms after a cancel.
     */
    public interface OnStickyScrollChangedListener {
        void onStickyScrollChanged(int l, int t);

        void onStickyTouchUp();
    }

    public StickyNavLayout(Context context) {
        super(context);
        init(context);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        mScroller = new OverScroller(context);
        // Obtained once and reused for every gesture; it is cleared on each down and after each
        // up.
        mVelocityTracker = VelocityTracker.obtain();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setTopMargin(int topMargin) {
        mTopMargin = topMargin;
    }

    public void setTopView(View view) {
        mTop = view;
    }

    public void setViewPager(MarketViewPager pager) {
        mViewPager = pager;
    }

    public void setListView(ListView list) {
        mListView = list;
    }

    /**
     * When both are set, the pager takes precedence over the list.
     */
    protected ViewGroup getContainer() {
        if (mViewPager == null) {
            return mListView;
        } else {
            return mViewPager;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup container = getContainer();
        if (container != null) {
            if (container.getLayoutParams() != null) {
                // The container fills what remains below the bars, e.g. 1920 - 150 - 120 - 0 =
                // 1650. Children were already measured in super.onMeasure, so the new height
                // applies from the next measure pass.
                container.getLayoutParams().height = getMeasuredHeight() - getTabHeight()
                        - getActionHeight() - mTopMargin;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setTopView must be called before the first size change, because the range is read from
        // the header's measured height here.
        setTopViewHeight(mTop.getMeasuredHeight() - getActionHeight());
    }

    public int getTabHeight() {
        return getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
    }

    public int getActionHeight() {
        return getResources().getDimensionPixelSize(R.dimen.action_bar_height);
    }

    public int getTopViewHeight() {
        return mTopViewHeight;
    }

    public void setTopViewHeight(final int topViewHeight) {
        // mTopMargin must be set before this runs, since it is subtracted only at this point.
        mTopViewHeight = topViewHeight - mTopMargin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        int action = ev.getAction();
        float rawX = ev.getRawX();
        float rawY = ev.getRawY();
        // Any re-dispatch queued by onTouchEvent is cancelled as soon as a new event arrives here.
        mIsSendToChild = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = rawY;
                mLastX = rawX;
                mStartY = rawY;
                if (mNeedIntecept) {
                    mNeedIntecept = false;
                    intercepted = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = rawY - mLastY;
                float dx = rawX - mLastX;
                getCurrentScrollView();

                // Dragging starts when the move is more vertical than horizontal and either the
                // header is hidden (no slop needed) or |dy| passes the slop. For example, dy -12,
                // dx 3, slop 8 starts a drag. Because mLastX and mLastY only advance inside this
                // branch, dy accumulates from the down point until it qualifies.
                if (mDragging || (Math.abs(dy) > Math.abs(dx) && (isTopHidden || Math.abs(dy) > mTouchSlop))) {

                    mDragging = true;
                    mLastX = rawX;
                    mLastY = rawY;

                    // With no inner scroller, the base class decides.
                    if (mInnerScrollView == null) {
                        return super.onInterceptTouchEvent(ev);
                    } else {
                        // Empty and offline pages are always taken so the header can still be
                        // dragged over them.
                        if (mInnerScrollView.getId() == R.id.no_content_view
                                || mInnerScrollView.getId() == R.id.offline_view) {
                            // 拦截EmptyView和网络错误页面事件
                            return true;
                        }
                    }

                    // Header fully hidden and finger moving up: the content should scroll, so the
                    // move is not taken.
                    if (getScrollY() >= mTopViewHeight && dy < 0) {
                        return super.onInterceptTouchEvent(ev);
                    }

                    if (mInnerScrollView instanceof ListView) {
                        ListView innerListView = ((ListView) mInnerScrollView);
                        View child = innerListView.getChildAt(innerListView.getFirstVisiblePosition());

                        // 下拉刷新进行中时不拦截
                        boolean pulling = mPullView != null && mPullView instanceof PullToRefreshViewWrapper
                                && mPullView.getScrollY() < 0;
                        // && binds tighter than ||: the move is taken when the header is partly
                        // scrolled, in either direction, or when it is fully shown and the finger
                        // moves up, unless a pull-to-refresh is active.
                        boolean onTop = !isTopHidden && getScrollY() > 0 || !isTopHidden && getScrollY() == 0
                                && dy < 0 && !pulling;
                        // Header hidden, list child at its top edge and finger moving down: take
                        // the move to bring the header back.
                        boolean onBottom = (child != null && child.getTop() == 0) && dy > 0 && isTopHidden;
                        if (onTop || onBottom) {
                            return true;
                        }
                    } else if (mInnerScrollView instanceof GridView) {
                        GridView innerGridView = ((GridView) mInnerScrollView);
                        View child = innerGridView.getChildAt(innerGridView.getFirstVisiblePosition());
                        boolean onTop = !isTopHidden && getScrollY() > 0 || !isTopHidden && getScrollY() == 0
                                && dy < 0;
                        boolean onBottom = (child != null && child.getTop() == 0) && dy > 0 && isTopHidden;
                        if (onTop || onBottom) {
                            return true;
                        }
                    } else if (mInnerScrollView instanceof WebView) {
                        WebView innerWebView = ((WebView) mInnerScrollView);
                        boolean onTop = !isTopHidden && getScrollY() > 0 || !isTopHidden && getScrollY() == 0
                                && dy < 0;
                        // For a WebView, the top edge is its own scrollY of 0.
                        boolean onBottom = innerWebView != null && innerWebView.getScrollY() == 0 && dy > 0
                                && isTopHidden;
                        if (onTop || onBottom) {
                            return true;
                        }
                    } else {
                        // Other views use their own scrollY as the top-edge test, with the same
                        // three cases in one condition.
                        if ((getScrollY() == 0 && dy < 0) || (!isTopHidden && getScrollY() > 0)
                                || (mInnerScrollView.getScrollY() == 0 && isTopHidden && dy > 0)) {
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mNeedIntecept = false;
                break;
            default:
                break;
        }
        // Only a one-shot down interception returns true here; every other path defers to the base
        // class.
        if (!intercepted) {
            return super.onInterceptTouchEvent(ev);
        }
        return intercepted;
    }

    private boolean atTopEdge(ListView lv) {
        if (lv.getChildCount() == 0) {
            return false;
        }
        final View firstChild = getChildAt(0);
        final int top = firstChild.getTop();
        return lv.getFirstVisiblePosition() == 0 && top >= lv.getListPaddingTop();
    }

    /**
     * A standalone list always wins. For a pager with either PageGroup adapter, the selected
     * LoadingFrame's loaded view is searched by id for the content and pull wrapper, but only
     * while that view is visible. Otherwise the frame's currently shown view is used if it is a
     * ViewGroup. With any other adapter, the previous values are left unchanged.
     */
    private void getCurrentScrollView() {
        if (mListView != null) {
            mInnerScrollView = mListView;
            return;
        }

        MarketViewPager pager = mViewPager;
        if (pager != null) {
            Adapter adapter = pager.getAdapter();
            if (adapter instanceof PageGroup.PageAdapter || adapter instanceof ZhiyooPageGroup.PageAdapter) {
                LoadingFrame loading = (LoadingFrame) adapter.getItem(pager.getSelection());
                View currentView = loading.getLoadedView();
                mInnerScrollView = null;
                mPullView = null;
                if (currentView != null && currentView.getVisibility() == View.VISIBLE) {
                    mInnerScrollView = (ViewGroup) currentView
                            .findViewById(R.id.id_stickynavlayout_contentview);
                    mPullView = (ViewGroup) currentView.findViewById(R.id.id_pulltorefreshview_wrapper);
                }

                if (mInnerScrollView == null) {
                    currentView = loading.getCurrentVisibleView();
                    if (currentView != null) {
                        if (currentView instanceof ViewGroup) {
                            mInnerScrollView = (ViewGroup) currentView;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event feeds the tracker, so the release velocity covers the whole drag.
        mVelocityTracker.addMovement(ev);
        int action = ev.getAction();
        float rawY = ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mLastY = rawY;
                mIsSendToChild = false;
                // Returning true on down makes the rest of the gesture arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = rawY - mLastY;
                // This slop check covers gestures that reach this view without passing through the
                // intercept drag branch.
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mLastY = rawY;
                    // At either end and moving further out (e.g. scrollY 400 = range with dy -5),
                    // this layout cannot scroll, so the gesture is restarted as a fresh DOWN,
                    // posted for later, and this event is declined.
                    if ((getScrollY() >= mTopViewHeight && dy < 0) || (getScrollY() == 0 && dy > 0)) {
                        mIsSendToChild = true;
                        // A copy is taken because the delivered event may be reused once this
                        // handler returns.
                        final MotionEvent ev2 = MotionEvent.obtainNoHistory(ev);
                        ev2.setAction(MotionEvent.ACTION_DOWN);
                        post(new Runnable() {
                            public void run() {
                                if (mIsSendToChild) {
                                    mIsSendToChild = false;
                                    // Dispatching through this layout runs the intercept logic
                                    // again, so the children can now receive the gesture.
                                    dispatchTouchEvent(ev2);
                                }
                            }
                        });
                        return false;
                    }
                    // A finger moving up (dy < 0) must raise scrollY; scrollTo clamps the result.
                    scrollBy(0, (int) (-dy));
                }
                break;
            case MotionEvent.ACTION_UP:
                if(mScrollListener != null) {
                    mScrollListener.onStickyTouchUp();
                }
                mDragging = false;
                mIsSendToChild = false;
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity); // getYVelocity 需先调用 computeCurrentVelocity
                int velocityY = (int) mVelocityTracker.getYVelocity();
                // Direction comes from the gesture's start point recorded at intercept-down
                // compared with the release point, not from the velocity sign.
                if (mStartY > rawY) { // 上滑
                    // Upward release: if fast or at least half hidden, finish hiding. For example,
                    // range 400, scrollY 250, slow: 250 >= 200, so scroll +150 to 400 over 400 ms.
                    if (Math.abs(velocityY) > mAutomaticVelocity || getScrollY() >= mTopViewHeight / 2) {
                        mScroller.startScroll(0, getScrollY(), 0, mTopViewHeight - getScrollY(),
                                mAutomaticDuration);
                    } else {
                        mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), mAutomaticDuration);
                    }
                } else { // 下滑
                    // Downward release: if fast or at most half hidden, show the header fully;
                    // otherwise finish hiding it.
                    if (Math.abs(velocityY) > mAutomaticVelocity || getScrollY() <= mTopViewHeight / 2) {
                        mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), mAutomaticDuration);
                    } else {
                        mScroller.startScroll(0, getScrollY(), 0, mTopViewHeight - getScrollY(),
                                mAutomaticDuration);
                    }
                }
                // invalidate leads to computeScroll, which steps the animation frame by frame.
                invalidate();
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Delayed notification is skipped if a new drag has begun by then.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mScrollListener != null && !mDragging) {
                            mScrollListener.onStickyTouchUp();
                        }
                    }
                }, 200);
                mIsSendToChild = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void fling(int vY) {
        // The fling is bounded to the scroll range, so it ends either fully shown or fully hidden.
        mScroller.fling(0, getScrollY(), 0, vY, 0, 0, 0, mTopViewHeight);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamping here means every scroll path, including drags, flings and animations, stays
        // within 0..mTopViewHeight.
        if (y < 0) {
            y = 0;
        }
        if (y > mTopViewHeight) {
            y = mTopViewHeight;
        }
        // The listener is told only on a real change. Changes while not dragging, such as
        // animation steps, also report onStickyTouchUp.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
            if (mScrollListener != null) {
                mScrollListener.onStickyScrollChanged(x, y);
                if (!mDragging) {
                    mScrollListener.onStickyTouchUp();
                }
            }
        }
        // Recomputed even when nothing moved, so the flag follows any change to the range.
        isTopHidden = getScrollY() == mTopViewHeight;
    }

    public boolean isTopHidden() {
        return isTopHidden;
    }

    @Override
    public void computeScroll() {
        // Each true step moves to the scroller's current Y and schedules another frame until the
        // animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            invalidate();
        }
    }

    public void setOnScrollChangedListener(OnStickyScrollChangedListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setActionBarHeight(int height) {
    }

}
