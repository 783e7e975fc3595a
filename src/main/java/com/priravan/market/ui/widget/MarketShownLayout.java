/*
 * A FrameLayout whose isShown check, in portrait only, also requires its top-left screen corner to
 * lie inside the screen bounds from AppSessionState and at or below a caller-set top offset; in
 * landscape it uses the normal check.
 */
package com.priravan.market.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AppSessionState;

public class MarketShownLayout extends FrameLayout {

	public MarketShownLayout(@NonNull Context context) {
		super(context);
	}

	public MarketShownLayout(@NonNull Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public MarketShownLayout(@NonNull Context context,
			@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private int screenWidth = 0;

	private int screenHeight = 0;

	/**
	 * Smallest screen y the top-left corner may have and still count as shown; zero until
	 * setOffsetTop is called.
	 */
	private int offsetTop = 0;

	public void setOffsetTop(int offsetTop) {
		this.offsetTop = offsetTop;
	}

	@Override
	public boolean isShown() {
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏全部可见
			return super.isShown();
		} else {
			// The screen size is read once, and a zero width means it is not loaded yet; in
			// portrait the short side is the width and the long side the height.
			if (screenWidth == 0) {
				AppSessionState.getInstance();
				screenWidth = AppSessionState.screenShortSide;
				screenHeight = AppSessionState.screenLongSide;
			}
			// 坐标在屏幕内
			int[] bounds = new int[2];
			// If the lookup throws, bounds stay at 0,0 and only the offset and size checks decide.
			try {
				getLocationOnScreen(bounds);
			} catch (Throwable e) {
			}
			return bounds[0] >= 0
					&& bounds[1] >= offsetTop
					&& bounds[1] < screenHeight
					&& bounds[0] < screenWidth
					&& super.isShown();
		}
	}
}
