/*
 * Measures the list at its full content height, so the surrounding scroll container does the
 * scrolling.
 */
package com.priravan.market.ui.widget;

import com.priravan.market.ui.MarketBaseActivity;

public class NoScrollListView extends MarketListView {

    public NoScrollListView(MarketBaseActivity activity) {
        super(activity);
    }

    /**
     * Shifting by two keeps the size within the bits that MeasureSpec leaves free beside its mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以足够大的高度测量，使列表完全展开
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
