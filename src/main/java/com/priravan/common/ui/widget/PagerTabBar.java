package com.priravan.common.ui.widget;

import android.content.Context;

import unnamed.TabBar;

/**
 * The plain tab bar over a pager; its listeners are those of {@link TabBar}.
 */
public class PagerTabBar extends TabBar {

    public PagerTabBar(Context context) {
        super(context);
    }
}
