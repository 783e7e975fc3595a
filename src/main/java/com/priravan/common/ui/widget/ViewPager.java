package com.priravan.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.PagerView;

/**
 * The horizontal pager of the page groups: the pager of {@link PagerView}, whose
 * OnPageChangeListener (onPageSelected, onPageDocked) its users implement.
 */
public class ViewPager extends PagerView {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
