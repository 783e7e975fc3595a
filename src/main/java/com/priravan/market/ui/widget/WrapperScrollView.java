/*
 * A ScrollView that hands gestures to other views and reports scroll events. In
 * onInterceptTouchEvent it declines a drag that is mainly horizontal beyond the touch slop, so the
 * child keeps it. A down marks a pending fling, which is reported on the next scroll change, and
 * up, cancel or outside events report idle. A one-shot callback fires once the scroll offset
 * passes the view's height. When touchInterceptionViewGroup is set, each move is translated into
 * that group's coordinates and offered to its onInterceptTouchEvent. If the group claims it, a
 * synthetic down is posted to it and this view ignores moves until up or cancel.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.priravan.common.ui.widget.IScrollFlingAndIdleListener;

public class WrapperScrollView extends ScrollView {

    /**
     * 是否交由父容器来处理
     */
    public boolean dispatchedToParent;

    /**
     * Becomes true once the scroll-past listener returns true. After that the listener is not
     * called again, and no code in this class resets it.
     */
    private boolean scrollPastHandled = false;

    private IScrollFlingAndIdleListener flingIdleListener;

    /**
     * Set by each ACTION_DOWN seen in onInterceptTouchEvent and cleared by the first scroll change
     * that follows, so onScrollFling fires at most once per touch.
     */
    private boolean flingPending;

    private float downX, downY;

    private int touchSlop;

    private String logTag;

    private OnScrollPastListener scrollPastListener;

    private ViewGroup touchInterceptionViewGroup;

    private MotionEvent lastEvent;

    public WrapperScrollView(Context context) {
        super(context);
        logTag = WrapperScrollView.class.getSimpleName();
        init(context);
    }

    public WrapperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logTag = WrapperScrollView.class.getSimpleName();
        init(context);
    }

    public WrapperScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        logTag = WrapperScrollView.class.getSimpleName();
        init(context);
    }

    public void setScrollListener(OnScrollPastListener listener) {
        scrollPastListener = listener;
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVerticalScrollBarEnabled(false);
    }

    public void setOnScrollFlingAndIdleListener(IScrollFlingAndIdleListener listener) {
        flingIdleListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // This fires when the offset exceeds one view height. For example, with a height of 800, t
        // = 801 fires. The height > 0 check keeps a view that has not been laid out from
        // triggering it.
        if ((scrollPastListener != null) && !scrollPastHandled && t > getHeight() && getHeight() > 0) {
            scrollPastHandled = scrollPastListener.onScrollPast();
        }
        if ((flingIdleListener != null) && flingPending) {
            flingPending = false;
            flingIdleListener.onScrollFling();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getRawX();
            downY = event.getRawY();
            flingPending = true;
            break;
        case MotionEvent.ACTION_MOVE:
            float offsetX = event.getRawX() - downX;
            float offsetY = event.getRawY() - downY;
            // For example, with a slop of 16, a move of dx 30 and dy 10 is not intercepted, while
            // dx 30 and dy 40 is left to ScrollView to decide.
            if (Math.abs(offsetX) > touchSlop && Math.abs(offsetX) > Math.abs(offsetY))
                return false;
            break;
        case MotionEvent.ACTION_UP:
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        touchInterceptionViewGroup = viewGroup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Idle is reported on every up, cancel or outside event, whether or not the view actually
        // scrolled.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_OUTSIDE) {

            if (flingIdleListener != null)
                flingIdleListener.onScrollIdle();
        }
        if (null != touchInterceptionViewGroup) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (lastEvent == null) {
                    lastEvent = ev;
                }
                float delta = ev.getRawY() - lastEvent.getRawY();
                // A copy of the event is kept, because the event passed in may be reused by the
                // system after this call.
                lastEvent = MotionEvent.obtainNoHistory(ev);
                // Once the gesture has been handed to the parent, this view returns false for its
                // moves until an up or cancel clears the flag.
                if (dispatchedToParent) {
                    return false;
                }
                // 上下移动，转移事件
                ViewGroup parent = null;
                if (touchInterceptionViewGroup == null) {
                    parent = (ViewGroup) getParent();
                } else {
                    parent = touchInterceptionViewGroup;
                }
                float transX = 0;
                float transY = 0;
                View ancestorView = this;
                // This sums each view's left and top minus its scroll offset, walking from this
                // view up to the parent but not including it. For example, this view at top 100
                // inside a container at top 50 with no scroll gives transY 150.
                while (ancestorView != null && ancestorView != parent) {
                    int left = ancestorView.getLeft();
                    int offsetX = ancestorView.getScrollX();
                    int top = ancestorView.getTop();
                    int offsetY = ancestorView.getScrollY();
                    transX += left - offsetX;
                    transY += top - offsetY;
                    ancestorView = (View)ancestorView.getParent();
                }
                // This adds back this view's own scroll offset, already subtracted in the loop,
                // and removes the parent's scroll offset.
                transX += getScrollX() - parent.getScrollX();
                transY += getScrollY() - parent.getScrollY();
                MotionEvent msg = MotionEvent.obtainNoHistory(ev);
                msg.offsetLocation(transX, transY);
                // When the parent claims the move, the copied event becomes an ACTION_DOWN and is
                // dispatched through post, after the current event has been handled, so the parent
                // starts a fresh gesture from this point.
                if (parent.onInterceptTouchEvent(msg)) {
                    dispatchedToParent = true;
                    final ViewGroup target = parent;
                    msg.setAction(MotionEvent.ACTION_DOWN);
                    final MotionEvent interceptEvent = msg;
                    post(new Runnable(){

                        @Override
                        public void run() {
                            target.dispatchTouchEvent(interceptEvent);
                        }
                        
                    });
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel ends the hand-over, so the next gesture is checked again.
                dispatchedToParent = false;
                break;
            default:
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Returning true stops any further onScrollPast calls.
     */
    public interface OnScrollPastListener {

        public boolean onScrollPast();
    }

    /** Told by lists once they are scrolled past their first screen; true stops further calls. */
    public interface OnScrollOneScreenListener {

        public boolean onScrollScreen();
    }
}
