/*
 * A SectionGridView preset in its constructor with the page background color as cache hint and
 * background, the nothing drawable as selector and no vertical scroll bar; setBottomOverlay
 * reserves bottom padding equal to the navigation bar height.
 */
package com.priravan.market.ui.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.SectionGridView;
import com.priravan.market.ui.MarketBaseActivity;

@SuppressLint("NewApi")
public class MarketGridView extends SectionGridView {

	private MarketBaseActivity mActivity;

	public MarketGridView(MarketBaseActivity context) {
		super(context);
		mActivity = context;
		setCacheColorHint(mActivity.getColorRes(R.color.bg_page));
		setBackgroundColor(mActivity.getColorRes(R.color.bg_page));
		setSelector(mActivity.getThemeDrawable(R.drawable.nothing));
		setVerticalScrollBarEnabled(false);
	}

	@Override
	public void setBottomOverlay(View ov) {
		// Left, top and right padding are reset to zero by this call.
		setPadding(0, 0, 0, mActivity.getDimensionPixel(R.dimen.navi_bar_height));
	}

	/**
	 * 
	 * 只有Android2.3+的环境才可使用
	 * @param mode OVER_SCROLL_ALWAYS , OVER_SCROLL_IF_CONTENT_SCROLLS(default), or
	 * OVER_SCROLL_NEVER.
	 */
	public void setGridViewOverScrollMode(int mode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(mode);
		}
	}
}
