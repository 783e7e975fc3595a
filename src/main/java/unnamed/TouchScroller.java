/*
 * Turns touch drags, flings and programmatic scrolls into vertical pixel deltas for a
 * ScrollListener. Drags report deltas directly from move events. Flings and startScroll drive a
 * Scroller through a Handler loop that posts a message for each step until the scroller finishes.
 * A finished scroll-phase loop calls onFlingEnd and starts a settle loop, and the end of the
 * settle loop reports onScrollStop. The isScrolling flag pairs each onScrollStart with one
 * onScrollStop.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class TouchScroller {
    private GestureDetector gestureDetector;
    /**
     * onScroll returns true without doing anything, because drag deltas are already reported from
     * the move events in onTouchEvent.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            TouchScroller.this.lastScrollY = 0;

            // The fling starts at 0 with bounds near the int limits, so only the decay of the
            // velocity ends it. The velocity is negated to match the sign of the deltas the
            // handler reports.
            TouchScroller.this.scroller.fling(0,
                    TouchScroller.this.lastScrollY, 0,
                    (int)-velocityY, 0, 0, -2147483647, 2147483647);
            TouchScroller.this.scheduleMessage(0);
            return true;
        }
    };
    private ScrollListener listener;
    private Scroller scroller;
    private float lastTouchY;
    private boolean isScrolling;
    private int lastScrollY;
    private Context context;
    /**
     * Messages with code 0 run the scroll phase and messages with code 1 run the settle phase. The
     * handler and clearMessages use these literals directly.
     */
    private final int msgScroll = 0;

    private final int msgSettle = 1;
    /**
     * Each message advances the scroller and reports lastScrollY minus currY. For example, going
     * from 0 to 30 reports -30. The position snaps to the end when within a pixel of it, and the
     * same message is re-sent until the scroller finishes. A finished phase 0 then leads to
     * finishScroll, and a finished phase 1 leads to notifyScrollEnd.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TouchScroller.this.scroller.computeScrollOffset();
            int currY = TouchScroller.this.scroller.getCurrY();
            int delta = TouchScroller.this.lastScrollY - currY;
            TouchScroller.this.lastScrollY = currY;
            if (delta != 0) {
                TouchScroller.this.listener.onScroll4(delta);
            }

            if (Math.abs(currY - TouchScroller.this.scroller.getFinalY()) < 1) {
                currY = TouchScroller.this.scroller.getFinalY();
                TouchScroller.this.scroller.forceFinished(true);
            }
            if (!(TouchScroller.this.scroller.isFinished()))
                TouchScroller.this.handler.sendEmptyMessage(msg.what);
            else if (msg.what == 0)
                TouchScroller.this.finishScroll();
            else
                TouchScroller.this.notifyScrollEnd();
        }
    };

    public TouchScroller(Context context, ScrollListener listener) {
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        this.gestureDetector.setIsLongpressEnabled(false);

        this.scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    /**
     * Any running scroll is stopped first, because the old scroller is discarded along with its
     * state.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.scroller.forceFinished(true);

        this.scroller = new Scroller(this.context, interpolator);
    }

    /**
     * A time of 0 means the default of 400 ms.
     */
    public void startScroll(int distance, int time)
    {
        this.scroller.forceFinished(true);
        this.lastScrollY = 0;

        this.scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        scheduleMessage(0);
        notifyScrollStart();
    }
    public void stopScroll() {
        this.scroller.forceFinished(true);
    }

    /**
     * This extends the current animation and retargets where it ends, without restarting it.
     */
    public void adjustScroll(int distance, int duration)
    {
        this.scroller.extendDuration(duration);
        this.scroller.setFinalY(distance);
    }

    public int getElapsedTime()
    {
        return this.scroller.timePassed();
    }

    /**
     * Handles down, move and up. On move, lastTouchY advances only when the integer
     * delta is non-zero, so sub-pixel movement accumulates.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // A down event stops any running scroller and drops pending messages, so a touch
        // interrupts a fling or settle in progress.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = event.getY();
                this.scroller.forceFinished(true);
                clearMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero. For example, a last position of 100.0 and a new
                // Y of 100.7 gives delta 0, so the position is kept. At 101.2 the delta becomes 1
                // and the position moves.
                int delta = (int)(event.getY() - this.lastTouchY);
                if (delta != 0) {
                    notifyScrollStart();
                    this.listener.onScroll4(delta);
                    this.lastTouchY = event.getY();
                }
                break;
            default:
                break;
        }
        // Every event is passed to the gesture detector. On an up event that the detector does not
        // consume as a fling, finishScroll starts settling right away.
        if ((!(this.gestureDetector.onTouchEvent(event))) &&
                (event.getAction() == MotionEvent.ACTION_UP)) {
            this.finishScroll();
        }

        // This always returns true, so the caller keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Both message kinds are cleared before sending, so only one handler loop runs at a time.
     */
    private void scheduleMessage(int msgType)
    {
        clearMessages();
        this.handler.sendEmptyMessage(msgType);
    }

    private void clearMessages()
    {
        this.handler.removeMessages(0);
        this.handler.removeMessages(1);
    }

    private void finishScroll()
    {
        this.listener.onFlingEnd();
        scheduleMessage(1);
    }

    /**
     * The flag stops repeated move events from sending onScrollStart more than once per scroll.
     */
    private void notifyScrollStart() {
        if (!(this.isScrolling)) {
            this.isScrolling = true;
            this.listener.onScrollStart();
        }
    }

    void notifyScrollEnd() {
        if (this.isScrolling) {
            this.listener.onScrollStop();
            this.isScrolling = false;
        }
    }

    public static abstract interface ScrollListener
    {
        public abstract void onScrollStart();

        public abstract void onScroll4(int delta);

        public abstract void onFlingEnd();

        public abstract void onScrollStop();
    }
}
