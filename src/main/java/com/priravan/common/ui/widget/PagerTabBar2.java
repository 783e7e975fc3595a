package com.priravan.common.ui.widget;

import android.content.Context;

import unnamed.TabBar;

/**
 * The tab bar over a pager: the tab row of {@link TabBar} under the names its callers use.
 */
public class PagerTabBar2 extends TabBar {

    public PagerTabBar2(Context context) {
        super(context);
    }

    public void selectTab(int tab, boolean smoothScroll) {
        setCurrentTab(tab, smoothScroll);
    }

    /**
     * Widens the touch area of the tabs above and below the bar.
     */
    public void setTouchExpansion(int top, int bottom) {
        setVerticalOffsets(top, bottom);
    }
}
