/*
 * A ScrollView that tells its listener on every scroll change whether it has reached the bottom,
 * and whose touch interception can be switched off. ZhiyooDragGrid switches interception off while
 * a drag may start, so the outer view does not take the gesture.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import unnamed.Logger;

public class ZhiYooScrollView extends ScrollView {

    /** 底部状态 */
    private ScrollBottomListener listener;
    /** 默认为可劫持 */
    private boolean interceptEnabled = true;

    public ZhiYooScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnZhiYooScrollViewListener(ScrollBottomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Bottom is reached when the scroll top plus the visible height reaches the scroll
            // range: range 1200, height 800 and t 400 count as bottom. The listener is called on
            // every change, not only on transitions.
            if ((t + getHeight()) >= computeVerticalScrollRange()) {
                listener.onBottomStateChanged(true);
            } else {
                listener.onBottomStateChanged(false);
            }
        }
    }

    /**
     * 出现异常时不拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An exception from the superclass is logged, and the event is then not intercepted.
        try {
            if (interceptEnabled) {
                return super.onInterceptTouchEvent(ev);
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * 通过设置interceptEnabled来设置是否拦截触摸事件
     */
    public void setEnableInterceptTouchEvent(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    public interface ScrollBottomListener {
        public void onBottomStateChanged(boolean isBottom);
    }
}
