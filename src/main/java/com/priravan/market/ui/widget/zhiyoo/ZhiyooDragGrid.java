/*
 * Specialises MarketBaseDragGrid so that only editable items can be dragged or be drop targets,
 * and coordinates with an outer ZhiYooScrollView. In normal mode, each ACTION_DOWN installs a
 * long-press listener that enters delete mode and starts a drag. In delete mode, a press on a
 * position above 0 switches off the scroll view's interception, and removeDragView switches it
 * back on. The scroll view is looked up by a fixed id at the first layout.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.priravan.market.ui.adapter.zhiyoo.ZhiyooDragAdapter;
import unnamed.Logger;

/**
 * 可拖动排序的网格，拖动时禁止外层 {@link ZhiYooScrollView} 拦截触摸事件
 */
public class ZhiyooDragGrid extends MarketBaseDragGrid {

    public ZhiyooDragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZhiyooDragGrid(Context context) {
        super(context);
    }

    public ZhiyooDragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Records the down point, because the base startDrag measures its grip offset from lastX
        // and lastY.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            lastX = (int) ev.getX();
            lastY = (int) ev.getY();
            Logger.debug("--------mInDeleteMode:" + inDeleteMode);
            if (!inDeleteMode) {
                // The long-press listener is rebuilt on each down so it holds this gesture's down
                // event.
                setCustomOnItemClickListener(ev);

            }
            if (inDeleteMode) {
                // Only positions above 0 qualify; position 0 and INVALID_POSITION (-1) leave
                // interception on.
                if (pointToPosition(downX, downY) > 0) {
                    scrollView.setEnableInterceptTouchEvent(false);
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Looked up once from the root view and cached for all later touch handling.
        if (scrollView == null) {
            scrollView = (ZhiYooScrollView) getRootView().findViewById(2131296809);

        }
    }

    private ZhiYooScrollView scrollView;

    @Override
    public ZhiyooDragAdapter getAdapter() {
        return (ZhiyooDragAdapter) super.getAdapter();
    }

    /**
     * Makes the grid the adapter's click listener, so item clicks reach onClick, which forwards
     * them in delete mode.
     */
    @Override
    public void setOnclickListenerInner(ListAdapter adapter) {
        ((ZhiyooDragAdapter) adapter).setOnClickListener((View.OnClickListener) this);
    }

    @Override
    protected void refreshDeleteMode(int x, int y) {
        ZhiyooDragAdapter adapter = getAdapter();
        adapter.setShowDropItem(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean startDrag(int x, int y, int dragPosition) {
        // Non-editable items refuse the drag before the base class creates any floating view.
        if (!getAdapter().getItem(dragPosition).isEditable()) {
            return false;
        }

        return super.startDrag(x, y, dragPosition);
    }

    @Override
    protected void removeDragView() {
        // Interception is switched back on before the floating view goes, on every removal path,
        // including the one at the start of createDragView.
        scrollView.setEnableInterceptTouchEvent(true);
        super.removeDragView();
    }

    @Override
    protected void clearDragState() {
        getAdapter().setShowDropItem(false);
    }

    @Override
    public boolean isDraggable(int position) {
        // Non-editable items cannot become drop targets during onDragMove.
        return getAdapter().getItem(position).isEditable();
    }

}
