/*
 * A RecyclerView laid out by its own GridLayoutManager, with orientation from the layout
 * attributes or setOrientation. When the adapter implements ISpanSizeLookup, it supplies the span
 * count and the span size of each position. Touch events go to an optional listener with raw
 * screen coordinates before normal handling. Key, touch and focus dispatch are wrapped so any
 * Throwable is logged rather than thrown. isBottom is a flag for callers that only setBottomState
 * changes.
 */
package com.priravan.market.ui.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.ReflectUtils;

public class MarketRecyclerView extends RecyclerView {
    protected GridLayoutManager layoutManager;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private boolean isBottom=false;

    /**
     * Kept in step with the layout manager so setOrientation can skip a change that is already in
     * effect.
     */
    private int mOrientation;
    private int mSpanCount;

    private final int default_spanCount = 1;

    public void setOrientation(int orientation) {

        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }

        if (mOrientation == orientation) {
            return;
        }

        mOrientation = orientation;
        layoutManager.setOrientation(orientation);

    }

    private void setSpanCount(int spanCount) {
        // Counts of 1 or less are ignored, so an adapter reporting 1 keeps the previous span
        // count.
        if (spanCount > 1) {
            mSpanCount = spanCount;
            layoutManager.setSpanCount(spanCount);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The adapter doubles as the span source, so later span-size queries go back to it by
        // position.
        if (adapter instanceof ISpanSizeLookup) {
            this.setISpanSizeLookup((ISpanSizeLookup) adapter);
        }

        if (adapter instanceof ISpanSizeLookup) {
            setSpanCount(((ISpanSizeLookup) adapter).getSpanCount());
        } else {
            // Without a span source, the lookup is cleared and the grid falls back to a single
            // span.
            setISpanSizeLookup(null);
            mSpanCount = default_spanCount;
            layoutManager.setSpanCount(default_spanCount);
        }
    }

    //ISpanSizeLookup  mISpanSizeLookup 用于得到adapter中具体某一位置的列跨度
    private ISpanSizeLookup mISpanSizeLookup;

    public void setGetLocaltionListerner(
            OnGetLocaltionListerner getLocaltionListerner) {
        mGetLocaltionListerner = getLocaltionListerner;
    }

    private OnGetLocaltionListerner mGetLocaltionListerner;

    public interface OnGetLocaltionListerner {
        public void onGetLocaltion(float x, float y, int action);
    }

    public void setISpanSizeLookup(ISpanSizeLookup iSpanSizeLookup) {
        this.mISpanSizeLookup = iSpanSizeLookup;
    }

    public MarketRecyclerView(Context context) {
        this(context, null);

    }

    private void initRecyclerView() {
        // 默认是GridLayoutManager
        mSpanCount = default_spanCount;
        layoutManager = new GridLayoutManager(getContext(), mSpanCount);
        if(mOrientation == VERTICAL) {
            layoutManager.setOrientation(VERTICAL);
        }else {
            layoutManager.setOrientation(HORIZONTAL);
        }
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                int spanSize = 1;
                // With no lookup set, each item takes one span.
                if (mISpanSizeLookup != null) {
                    spanSize = mISpanSizeLookup.getSpanSize2(i);

                    // Clamps, e.g. a reported size of 5 on a 3-span grid becomes 3, so no item
                    // asks for more spans than the grid has.
                    if (spanSize > mSpanCount) {
                        spanSize = mSpanCount;
                    }

                }
                return spanSize;
            }
        });

        setLayoutManager(layoutManager);
    }

    public MarketRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOrientation = VERTICAL;
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarketRecyclerView);
            // Reads the first attribute of the styleable, defaulting to VERTICAL; 0 and 1 match
            // HORIZONTAL and VERTICAL.
            mOrientation = a.getInteger(0, VERTICAL);
            a.recycle();
        }
        // Must run after mOrientation is read, since it builds and orients the layout manager from
        // it.
        initRecyclerView();
    }

    public void setScrollbarFading(boolean fadeScrollbar) {
        // Calls View.setScrollbarFadingEnabled by reflection, guarded by an SDK level check.
        if (Build.VERSION.SDK_INT >= 5) {
            ReflectUtils.invoke(Void.class, View.class,
                    "setScrollbarFadingEnabled",
                    new Class<?>[] { boolean.class }, this,
                    new Object[] { fadeScrollbar });
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Any Throwable from normal key dispatch is logged and the event is reported as not
            // handled.
            return super.dispatchKeyEvent(event);
        } catch (Throwable e) {
            LogUtils.e(e);
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            LogUtils.e(e);
            return false;
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        try {
            // Failures in the focus change are logged and swallowed, so focus handling never
            // throws out of this view.
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener gets raw screen coordinates and the action for each touch event reaching
        // this view, before RecyclerView handles it.
        if (mGetLocaltionListerner != null) {
            mGetLocaltionListerner.onGetLocaltion(event.getRawX(),
                    event.getRawY(), event.getAction());
        }
        return super.onTouchEvent(event);
    }

    public void setBottomState(boolean bottomState){
        // Nothing here reads this flag; it only stores the value for isBottom to return.
        this.isBottom = bottomState;
    }

    public boolean isBottom() {
        return isBottom;
    }
}
