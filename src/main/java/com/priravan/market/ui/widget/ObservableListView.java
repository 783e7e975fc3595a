/*
 * A list that passes a drag to a chosen ViewGroup when the list sits at scroll offset 0. Each
 * qualifying move is offered to the group's onInterceptTouchEvent. On a claim, the list cancels
 * its own gesture and posts a copy of the move, rewritten as a down, for the group to dispatch.
 * mIntercepted stays set until the next down, up or cancel, and in that time qualifying moves are
 * dropped. Without a group set, the method behaves like the plain list.
 */
package com.priravan.market.ui.widget;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.priravan.common.util.VersionUtils;
import com.priravan.market.ui.MarketBaseActivity;

public class ObservableListView extends MarketListView {

    private MotionEvent mPrevMoveEvent;

    private ViewGroup mTouchInterceptionViewGroup;

    /**
     * True between the group's claim and the next down, up or cancel event.
     */
    private boolean mIntercepted;

    public ObservableListView(MarketBaseActivity activity) {
        super(activity);
        // 关闭滚动到尽头的效果
        setListViewOverScrollMode(ListView.OVER_SCROLL_NEVER);

    }

    /**
     * No interception happens until this is set.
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
                        final ViewGroup vg;
                        if (mTouchInterceptionViewGroup == null) {
                            vg = (ViewGroup) getParent();
                        } else {
                            vg = mTouchInterceptionViewGroup;
                        }
                        // Unlike the grid, this check comes after the group is chosen, which makes
                        // no difference to the outcome: any claimed gesture returns false here.
                        if (mIntercepted) {
                            return false;
                        }
                        // The copy outlives this call, since the posted runnable dispatches it
                        // later.
                        final MotionEvent e = MotionEvent
                                .obtainNoHistory(ev);
                        if (vg.onInterceptTouchEvent(e)) {
                            mIntercepted = true;
                            // 以按下事件交给父布局重新开始处理
                            e.setAction(MotionEvent.ACTION_DOWN);
                            final ViewGroup parent = vg;
                            // Deferred so the group receives its new down after the current
                            // dispatch unwinds, not from inside this list's onTouchEvent.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // mNeedIntecept is set first, so it is already true when the
                                    // synthetic down arrives.
                                    if (parent instanceof StickyNavLayout) {
                                        ((StickyNavLayout) parent).mNeedIntecept = true;
                                    }
                                    parent.dispatchTouchEvent(e);
                                }
                            });
                            // The list receives a cancel to end its own gesture, and false tells
                            // the caller the move was not consumed.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                            return false;
                        }
                        // The group declined, so the list scrolls normally and its result is
                        // returned directly.
                        return super.onTouchEvent(ev);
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
