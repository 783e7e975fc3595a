/*
 * A one-page group with its tab bar hidden; the page is an empty View that always reports having
 * content and loading successfully.
 */
package com.priravan.market.ui;

import android.view.View;

/**
 * 第三方H5游戏节点下
 *
 */
public class OnlineH5GameGroup extends MainGroup {

	private MarketBaseActivity mActivity;
	public OnlineH5GameGroup(MarketBaseActivity activity) {
		super(activity, false);
		mActivity = activity;
		setTabBarVisibility(View.GONE);
	}

	@Override
	public View createLoadedView(int pageIndex) {
		return new View(getContext());
	}

	@Override
	public int getPageCount() {
		return 1;
	}

	@Override
	public boolean hasContent(int position) {
		return true;
	}

	@Override
	public boolean loadPage(int pageIndex, View pageView) {
		return true;
	}

}
