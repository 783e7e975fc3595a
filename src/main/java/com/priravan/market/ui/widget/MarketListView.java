/*
 * A pinned-header list set up from a MarketBaseActivity. The constructor applies the activity's
 * background colour, selector and divider, hides the vertical scroll bar and turns overscroll off.
 * Layout, key, touch and focus handling are wrapped so that any Throwable from the superclass is
 * logged rather than thrown. Every touch event is first reported, with raw screen coordinates and
 * its action, to an optional LocationListener, and then handled as usual.
 */
package com.priravan.market.ui.widget;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

import unnamed.Logger;
import unnamed.PinnedHeaderListView;
import unnamed.ReflectUtil;

/**
 * Represents a scrolling view that can contain numerous items windowed into view so to save memory allocation.
 *
 */
public class MarketListView extends PinnedHeaderListView {

    private MarketBaseActivity activity;
    private LocationListener locationListener;

    /**
     * Creates a list view.
     * 
     * @param context
     *            the activity context.
     */
    @SuppressLint("NewApi")
    public MarketListView(MarketBaseActivity context) {
        super(context);
        this.activity = context;
        setCacheColorHint(activity.getColorById(2131099722));
        setBackgroundColor(activity.getColorById(2131099722));
        // The divider is cleared here, but initScroller just below installs the real divider
        // drawable and height.
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setSelector(activity.getDrawableById(2131231640));
        initScroller();

        // OVER_SCROLL_NEVER removes the overscroll glow and stretch at both ends of the list.
        setListViewOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public void setBottomOverlay(View view) {
        // Only bottom padding is set, taken from an activity dimension; the other three sides
        // become zero.
        setPadding(0, 0, 0, activity.getDimensionPixelSize(2131165823));
    }

    public void initScroller() {
        generateDivider();
    }

    public void generateDivider() {
        setDivider(activity.getDrawableById(2131231199));
        // The height is set after the drawable because ListView.setDivider resets the divider
        // height to the drawable's intrinsic height.
        setDividerHeight(activity.getDimensionPixelOffset(2131165717));
    }

    @SuppressLint("NewApi")
    public void setListViewOverScrollMode(int mode) {
        // setOverScrollMode exists only from API 9 (GINGERBREAD) on, so older devices skip the
        // call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(mode);
        }
    }

    // 通过反射调用 setScrollbarFadingEnabled
    public void setScrollbarFading(boolean fadeScrollbars) {
        // setScrollbarFadingEnabled exists from API 5 on; it is looked up by name through
        // ReflectUtil instead of being called directly.
        if (android.os.Build.VERSION.SDK_INT >= 5) {
            ReflectUtil
                    .invokeMethod(Void.class, View.class, "setScrollbarFadingEnabled", new Class<?>[]{boolean.class},
                            this, new Object[]{fadeScrollbars});
        }
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            return super.dispatchKeyEvent(event);
        } catch (Throwable t) {
            Logger.logException(t);
            // When dispatch throws, the key event is reported as not handled.
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Throwable t) {
            Logger.logException(t);
            // When dispatch throws, the touch event is reported as not handled, so the parent may
            // see it as unconsumed.
            return false;
        }
    }

    @Override
    public void onFocusChanged(boolean hasWindowFocus, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(hasWindowFocus, direction, previouslyFocusedRect);
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    @Override
    protected int getPinnedHeaderDistance() {
        return 15;
    }

    public void setGetLocaltionListerner(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(null != locationListener) {
           // Each action, including moves, is reported before the list scrolls or selects. The
           // listener's reply is ignored, so it cannot consume the event.
           locationListener.onLocationChanged(ev.getRawX(), ev.getRawY(), ev.getAction());
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Receives each raw touch position on the screen together with the MotionEvent action code.
     */
    public interface LocationListener {
        void onLocationChanged(float x, float y, int event);
    }

}
