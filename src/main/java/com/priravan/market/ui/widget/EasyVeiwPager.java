package com.priravan.market.ui.widget;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the banner rows that show several pages side by side.
 */
public class EasyVeiwPager extends ViewPager {

    /**
     * Told when the pages scroll and when a page is selected.
     */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    /**
     * The scroll state of the pager: SCROLL_STATE_IDLE (0), SCROLL_STATE_DRAGGING or
     * SCROLL_STATE_SETTLING.
     */
    protected int mScrollState = SCROLL_STATE_IDLE;

    private OnPageChangeListener mPageChangeListener;

    public EasyVeiwPager(Context context) {
        super(context);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
            }
        });
    }

    /**
     * Replaces the listener set before.
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        if (mPageChangeListener != null) {
            removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    /**
     * With true, the next layout places the current page at once, as the first layout after
     * setAdapter does.
     */
    public void setFirstLayout(boolean firstLayout) {
        if (firstLayout) {
            requestLayout();
        }
    }

    public void setCurrentPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }
}
