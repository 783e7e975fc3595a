/*
 * A ViewPager that stops intercepting moves when the current page's GestureImageView says its
 * parent must not intercept. ACTION_DOWN always reaches ViewPager, and each page must carry its
 * Integer position as its tag.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.priravan.market.ui.widget.gestureview.GestureImageView;

public class GestureViewPager extends ViewPager {

	public GestureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final GestureImageView imageView = (GestureImageView) findViewWithTag(getCurrentItem());
		if (ev.getAction() != MotionEvent.ACTION_DOWN
				&& !imageView.getGestureImageViewTouchListener().canParentIntercept()) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
}
