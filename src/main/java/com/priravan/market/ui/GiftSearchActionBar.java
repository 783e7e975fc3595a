/*
 * A back-style action bar whose center is the gift search layout. createCenterView inflates it and
 * keeps the input field, go button and clear-input image in protected fields, and initMenue is
 * overridden to do nothing.
 */
package com.priravan.market.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

public class GiftSearchActionBar extends ActionBarForBack {

	protected Button mBtnGo;
	protected EditText mEdtSearch;
	protected ImageView mImgClearInput;

	public GiftSearchActionBar(MarketBaseActivity activity) {
		super(activity);
	}

	@Override
	public View createCenterView() {
		RelativeLayout contentView = (RelativeLayout) mActivity.inflate(R.layout.gift_search_top);
		
		mEdtSearch = (EditText) contentView.findViewById(R.id.et_input);
		mBtnGo = (Button) contentView.findViewById(R.id.bt_search_go);
		mImgClearInput = (ImageView) contentView.findViewById(R.id.img_clear_input);
		return contentView;
	}

	@Override
	public void initMenue(MarketBaseActivity activity) {
	}
}
