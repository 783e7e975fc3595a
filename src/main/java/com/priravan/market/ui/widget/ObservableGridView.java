/*
 * A grid that can hand a touch gesture over to a chosen ViewGroup. On each move event, when
 * VersionUtils.hasHoneycomb() holds and getScrollY() is 0, it asks that group's
 * onInterceptTouchEvent. If the group claims the gesture, the grid cancels its own handling and
 * posts a copy of the event, relabelled as a down, to the group's dispatchTouchEvent. mIntercepted
 * then keeps the grid out of later moves until a down, up or cancel clears it. With no group set,
 * every event goes straight to normal grid handling.
 */
package com.priravan.market.ui.widget;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.priravan.common.util.VersionUtils;
import com.priravan.market.ui.MarketBaseActivity;

public class ObservableGridView extends MarketGridView {

    private MotionEvent mPrevMoveEvent;

    private ViewGroup mTouchInterceptionViewGroup;

    /**
     * Set once the group claims a gesture and cleared on down, up or cancel; while it is set,
     * moves that reach the scroll-zero check return false.
     */
    private boolean mIntercepted;

    public ObservableGridView(MarketBaseActivity activity) {
        super(activity);
        // 关闭滚动到尽头的效果
        setGridViewOverScrollMode(GridView.OVER_SCROLL_NEVER);
    }

    /**
     * Until a group is set, onTouchEvent does no interception at all.
     */
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchInterceptionViewGroup != null) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    // In case not receiving any interceptable MotionEvents
                    mIntercepted = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.mPrevMoveEvent == null) {
                        this.mPrevMoveEvent = ev;
                    }
                    this.mPrevMoveEvent = MotionEvent.obtainNoHistory(ev);
                    if (VersionUtils.hasHoneycomb() && getScrollY() == 0) {

                        // Once the group owns the gesture, later moves are not offered again and
                        // are not consumed.
                        if (mIntercepted) {
                            return false;
                        }
                        final ViewGroup vg;
                        if (mTouchInterceptionViewGroup == null) {
                            vg = (ViewGroup) getParent();
                        } else {
                            vg = mTouchInterceptionViewGroup;
                        }
                        // A separate copy is made because the copy is used later from the posted
                        // runnable, while ev belongs to the current dispatch.
                        final MotionEvent e = MotionEvent
                                .obtainNoHistory(ev);
                        if (vg.onInterceptTouchEvent(e)) {
                            mIntercepted = true;
                            // 以按下事件交给父布局重新开始处理
                            e.setAction(MotionEvent.ACTION_DOWN);
                            final ViewGroup parent = vg;
                            // Posting delays the synthetic down until this event's dispatch has
                            // finished, instead of nesting it inside the grid's own touch
                            // handling.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is set before dispatch, so it is already in place
                                    // when the synthetic down reaches that layout.
                                    if (parent instanceof StickyNavLayout) {
                                        ((StickyNavLayout) parent).mNeedIntecept = true;
                                    }
                                    parent.dispatchTouchEvent(e);
                                }
                            });
                            // The cancel ends the grid's own pressed or scroll state for this
                            // gesture, and returning false reports the move as not consumed.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                            return false;
                        } else {
                            return super.onTouchEvent(ev);
                        }
                    }
                    break;
                // 取消事件
                case MotionEvent.ACTION_CANCEL:
                    mIntercepted = false;
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

}
