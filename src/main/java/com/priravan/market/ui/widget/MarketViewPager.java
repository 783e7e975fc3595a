/*
 * A pager that decides in onInterceptTouchEvent whether to take each gesture. It caches the
 * accepted down event, then on every move first asks the registered interceptor views; if one
 * claims the move, the pager cancels its own drag. Otherwise it takes mostly horizontal moves past
 * the slop or speed threshold and cancels on vertical ones. lastDownEvent is the shared state: it
 * is set on an accepted down or a taken move and cleared on up or cancel. Ahead of all this,
 * dispatchTouchEvent lets an optional TouchDispatcher take events offset by the pager's screen
 * position, and then sends a cancel to the pager and to the current page's container.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.priravan.market.R;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

import com.priravan.market.ui.widget.recycler.MarketRecyclerView;
import unnamed.PagerView;

public class MarketViewPager extends PagerView {
    /**
     * A registered view that implements this decides for itself whether to claim a move; other
     * views go through a hit test and canViewScroll.
     */
    public interface TouchInterceptor {
        public boolean onInterceptTouch(MotionEvent event);
    }

    /**
     * Optional; when set, it sees every event before normal dispatch.
     */
    private TouchDispatcher touchDispatcher;

    /**
     * 添加触摸拦截器
     *
     * @param interceptorView
     */
    public void addInterceptorView(View interceptorView) {
        // Duplicates are ignored, so each view is asked at most once per move.
        if (!interceptorViews.contains(interceptorView)) {
            interceptorViews.add(interceptorView);
        }
    }

    public void removeInterceptorView(View interceptorView) {
        interceptorViews.remove(interceptorView);
    }

    protected List<View> getInterceptorView() {
        return interceptorViews;
    }

    /**
     * 派发给拦截器们
     *
     * @param ev
     * @return 是否被某个拦截器消费了
     */
    protected boolean dispatchToInterceptors(MotionEvent ev) {
        // Views are asked in registration order, and the first one that claims the move ends the
        // loop.
        for (int i = 0; i < interceptorViews.size(); i++) {
            View interceptorView = interceptorViews.get(i);

            if (interceptorView.getParent() == null) {
                // 已经没有被添加在任何view上了，移除该view
                // 此时应该还没被GC，暂停其他逻辑
                interceptorViews.remove(interceptorView);
                // The removal shifts the next view into index i, so stepping back keeps it from
                // being skipped.
                i--;
                continue;
            }

            if (interceptorView instanceof TouchInterceptor) {
                TouchInterceptor interceptor = (TouchInterceptor) interceptorView;
                if (interceptor.onInterceptTouch(ev)) {
                    return true;
                }
            } else if (isTouchInView(ev, interceptorView) && !canViewScroll(ev, interceptorView)) {
                return true;
            }
        }
        return false;
    }

    public TouchDispatcher getTouchDispatcher() {
        return touchDispatcher;
    }

    public void setTouchDispatcher(TouchDispatcher touchDispatcher) {
        this.touchDispatcher = touchDispatcher;
    }

    /**
     * Created in init; holds views in registration order.
     */
    private List<View> interceptorViews;

    /**
     * Copy of the last accepted down or taken move; while null, moves are never taken.
     */
    private MotionEvent lastDownEvent = null;

    /**
     * Scaled touch slop; only the first move after a down has to exceed it.
     */
    private int touchSlop;

    public MarketViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MarketViewPager(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        initEdgeEffects(context, true);
        interceptorViews = new ArrayList<>(16);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * 判断view在滑动方向上是否已到边缘（无法继续滑动）
     */
    private boolean canViewScroll(MotionEvent event, View view) {
        if (view == null) {
            return false;
        }

        if (lastDownEvent == null) {
            return false;
        }

        // True when the finger moved toward smaller x since the cached event, e.g. cached x 300
        // and current x 250.
        boolean goLeft = lastDownEvent.getX() - event.getX() > 0 ? true : false;

        // MarketRecyclerView 由其底部状态决定
        if (view instanceof MarketRecyclerView) {
            if (goLeft) {
                // On a leftward move a MarketRecyclerView answers with isBottom; on any other move
                // its bottom state is reset and false is returned.
                boolean bottomState = ((MarketRecyclerView) view).isBottom();
                return bottomState;
            } else {
                ((MarketRecyclerView) view).setBottomState(false);
                return false;
            }
        }

        View horizontal = null;

        // The scrolling view is the view itself if it is a HorizontalScrollView, otherwise its
        // first child, with the game_recycle_view descendant as fallback; a non-ViewGroup yields
        // null and false.
        if (view instanceof ViewGroup) {
            if (view instanceof HorizontalScrollView) {
                horizontal = view;
            } else {
                horizontal = ((ViewGroup) view).getChildAt(0);
                if (!(horizontal instanceof HorizontalScrollView)) {
                    View recycleview = view.findViewById(R.id.game_recycle_view);
                    if (recycleview != null) {
                        horizontal = recycleview;
                    }
                }
            }
        }

        if (horizontal == null) {
            return false;
        }

        int parentTotalWidth = view.getMeasuredWidth();
        int innerTotalWidth = horizontal.getMeasuredWidth();
        int scrollX = view.getScrollX();
        int paddingWidth = view.getPaddingLeft() + view.getPaddingRight();

        // For subclasses: true when the view is wider than its content, or when moving left at
        // full scroll, e.g. content 1000, view 400, padding 20 gives full scroll at 620.
        if (isNeedInterceptor()) {
            return parentTotalWidth > innerTotalWidth
                    || (goLeft && scrollX > 0 && innerTotalWidth - parentTotalWidth + paddingWidth ==
                    scrollX);
        }

        // This path needs the found view to be a ViewGroup with at least one child.
        ViewGroup group = (ViewGroup) horizontal;
        int groupScrollX = group.getScrollX();
        int groupPaddingWidth = group.getPaddingLeft() + group.getPaddingRight();
        View lastChild = group.getChildAt(group.getChildCount() - 1);

        final boolean atEdge;
        if (!goLeft && groupScrollX == 0) {
            // 向左滑，并且没有偏移，说明没办法滑了，
            atEdge = true;
        } else if (goLeft && (lastChild.getRight() - (group.getWidth() - groupPaddingWidth) - group.getChildAt(0).getLeft()) == groupScrollX && !(group instanceof EasyVeiwPager)) {
            // 向右滑，并且到底了，没办法滑了
            atEdge = true;
        } else {
            atEdge = false;
        }

        return atEdge;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (touchDispatcher != null) {
            // Works on a copy so the offset leaves ev unchanged for the normal dispatch below.
            MotionEvent touchEvent = MotionEvent.obtain(ev);
            // 将局部坐标转换为屏幕坐标
            int[] location = new int[2];
            getLocationOnScreen(location);
            // 事件坐标偏移offsetLocation需要以屏幕为基准，而event.getx() getY()获取的是相对于父容器的坐标
            touchEvent.offsetLocation(location[0], location[1]);
            if (touchDispatcher.dispatchTouchEvent(touchEvent)) {
                // 一旦消费掉，一定要发cancel
                // 复制一份事件以免事件复用引起错乱
                MotionEvent cancel = MotionEvent.obtain(ev);
                // The cancel ends any drag the pager or page had started; returning true skips the
                // normal dispatch entirely.
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // 先给自己来一发
                onTouchEvent(cancel);
                View currentView = getCurrentPage();
                // 再给页面来一发
                forwardTouchToChildById(cancel, currentView, R.id.view_page_container);
                touchEvent.recycle();
                cancel.recycle();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Calls onTouchEvent directly on the descendant with the given id; nothing happens if the
     * parent is null or no such view exists.
     */
    public void forwardTouchToChildById(MotionEvent ev, View parent, int id) {

        if (parent == null) {
            return;
        }
        // 发给子view的手势
        View child = parent.findViewById(id);
        if (child != null) {
            child.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        /**
         * 作为Pager需要做三个逻辑判断：<br/>
         * 1. ACTION_DOWN: cache event<br/>
         * 2. ACTION_MOVE: most important ! check interceptors constrain <br/>
         * 3. ACTION_UP / ACTION_CANCEL: give the cache event , if it is not null.
         */
        boolean intercept = false;
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // The down is cached only if the pager's own onTouchEvent accepts it, so a refused
            // down leaves later moves returning false.
            if (onTouchEvent(event)) {
                lastDownEvent = MotionEvent.obtain(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // 先给拦截们一次机会，如果被消费不再往后走
            boolean currentConsumed = dispatchToInterceptors(event);
            if (currentConsumed) {
                // 发cancel
                if (lastDownEvent != null) {
                    // Ends the pager's drag while intercept stays false, so the child keeps the
                    // gesture; lastDownEvent is kept.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    onTouchEvent(cancelEvent);
                }
            } else {
                if (lastDownEvent == null) {
                    return false;
                }
                float diffX = event.getX() - lastDownEvent.getX();
                float diffY = event.getY() - lastDownEvent.getY();
                float absDiffX = Math.abs(diffX);
                // Pixels per millisecond, e.g. 8 px over 4 ms gives 2.
                float speedX = absDiffX / (event.getEventTime() - lastDownEvent.getEventTime());
                // 横向触摸，不再往后传递
                if (absDiffX > Math.abs(diffY)) {
                    // After a down the move must pass touchSlop, or failing that exceed 100 px/ms;
                    // after a taken move any horizontal distance or speed is enough.
                    if (absDiffX > (lastDownEvent.getAction() == MotionEvent.ACTION_DOWN ? touchSlop
                            : 0)) {
                        intercept = onTouchEvent(event);
                        if (intercept) {
                            // Caching the taken move measures later moves from it, with zero
                            // thresholds.
                            lastDownEvent = MotionEvent.obtain(event);
                        }
                    } else {
                        if (speedX > (lastDownEvent.getAction() == MotionEvent.ACTION_DOWN ? 100 : 0)) {
                            intercept = onTouchEvent(event);
                            if (intercept) {
                                lastDownEvent = MotionEvent.obtain(event);
                            }
                        }
                    }
                } else {// 纵向触摸，取消事件的发送
                    if (lastDownEvent != null) { // 发cancel
                        // 发cancel
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        // A mostly vertical move stops the pager's drag and leaves the event to
                        // the children.
                        onTouchEvent(cancelEvent);
                    }
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Up and cancel reach the pager only while a gesture is tracked, and tracking then
            // ends.
            if (lastDownEvent != null) {
                onTouchEvent(event);
                lastDownEvent = null;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (lastDownEvent != null) {
                onTouchEvent(event);
                lastDownEvent = null;
            }
        }
        // True only for a horizontal move that onTouchEvent accepted.
        return intercept;

    }

    /**
     * 判断事件是否在指定view（具象）的范围内
     *
     * @param event
     * @param view
     * @return
     */
    public static boolean isTouchInView(MotionEvent event, View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Raw coordinates are screen-based like getLocationOnScreen, and all four edges count as
        // inside.
        float x = event.getRawX();
        float y = event.getRawY();

        return x >= loc[0] && x <= loc[0] + view.getWidth() && y >= loc[1] && y <= loc[1] + view.getHeight();
    }

    /**
     * 由子类override，表明不需要处理横向滑动事件
     *
     * @return
     */
    protected boolean isNeedInterceptor() {
        // With the default false, canViewScroll uses the per-child edge check instead of the width
        // comparison.
        return false;
    }

    /** Whether a page rebuild waits while the pager scrolls to a tab that was selected. */
    protected boolean isTabSelectDraggingLayout() {
        return false;
    }

    /** Whether a layout pass may rebuild the pages. */
    protected boolean isOnLayoutNeedCreateChildView() {
        return true;
    }

    /** Whether the pager docks on the page it was last at once a scroll ends. */
    protected boolean isPageDockGetLastPos() {
        return false;
    }

    /**
     * These three overrides route PagerView's layout and scroll hooks to the subclass methods
     * above.
     */
    @Override
    protected boolean shouldDeferLayout() {
        return isTabSelectDraggingLayout();
    }

    @Override
    protected boolean canRelayoutOnLayout() {
        return isOnLayoutNeedCreateChildView();
    }

    @Override
    protected boolean computeDockAfterScroll() {
        return isPageDockGetLastPos();
    }

    /** Rebuilds the pages in the next layout pass. */
    public void resetLayout() {
        // Delegates to dataSetChanged in PagerView.
        dataSetChanged();
    }

    public void release() {
        destroy();
    }

    /**
     * 手势分发器，在MarketViewPager#dispatchTouchEvent 里被调用
     *
     */
    public interface TouchDispatcher {
        /**
         * 判断是否要处理该事件
         *
         * @param event
         * @return
         */
        public boolean dispatchTouchEvent(MotionEvent event);
    }
}
