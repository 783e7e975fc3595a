/*
 * A half-row app holder that, after the base class builds its views, re-attaches the icon with a
 * 12dp left margin and uses 12dp body right padding.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class RightHalfRowAppInfoHolder extends HalfRowAppInfoHolder {

	public RightHalfRowAppInfoHolder(MarketBaseActivity activity, ImageListAdapter adapter, AppInfo appInfo, int position, int rowNum, List<Long> pageInfos) {
		super(activity, adapter, appInfo, position, rowNum, pageInfos);
		adjustImgIconTheme();
	}

	@Override
	public int getBodyPaddingRight() {
		return getActivity().dip2px(12);
	}
	
	/**
	 * Re-adding the icon layout places it last among the body's children, so the decor view is
	 * brought to the front again to stay drawn over the icon.
	 */
	public void adjustImgIconTheme(){
		RelativeLayout mRoot = getBodyView();
		RelativeLayout mIcon = getIconLayout();
		View iconDecor = getIconDecor();
		mRoot.removeView(mIcon);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getIconSide() , getIconSide() );
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.setMargins(getActivity().dip2px(12),0,0,0);
		mRoot.addView(mIcon, layoutParams);
		iconDecor.bringToFront();
	}
}
