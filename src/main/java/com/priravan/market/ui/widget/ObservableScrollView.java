/*
 * A horizontal scroll view, with no scroll bar or fading edge, that reports every scroll position
 * change to one optional ScrollCallbacks listener. Both constructors apply the same two settings.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {

    private ScrollCallbacks mCallbacks;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

    }

    public ObservableScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
    }

    /**
     * The superclass runs first, so its state is updated before the listener sees the new offsets;
     * l and oldl are the horizontal positions.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    /**
     * A new listener replaces the old one, and null stops notifications.
     */
    public void setCallbacks(ScrollCallbacks listener) {
        mCallbacks = listener;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public interface ScrollCallbacks {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

}
