package com.priravan.common.ui.widget;

import android.widget.TextView;

/**
 * A row whose text views scroll as a marquee while the row is selected.
 */
public interface MarqueeItem {
    /**
     * The holder behind the row.
     */
    Object getHolder();

    TextView[] getMarqueeTextViews();
}
