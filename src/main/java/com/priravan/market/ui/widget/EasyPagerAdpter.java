package com.priravan.market.ui.widget;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base adapter of the pages of an {@link EasyVeiwPager}.
 */
public abstract class EasyPagerAdpter extends PagerAdapter {
}
