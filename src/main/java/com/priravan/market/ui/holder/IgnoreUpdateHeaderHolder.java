/*
 * Header row for the ignored-updates list: it inflates update_ignore_header_menu and shows one
 * text string. It has no images, so loadImages and cancelLoadImages do nothing.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.ui.MarketBaseActivity;

public class IgnoreUpdateHeaderHolder implements ImageItem{

	private String mData;
	private MarketBaseActivity mActivity;
	private RelativeLayout mRootView;
	private TextView mTextView;
	
	public IgnoreUpdateHeaderHolder(MarketBaseActivity activity, ImageListAdapter adapter, String data) {
		mActivity = activity;
		// init must come first, because setData writes into the mTextView that init looks up.
		init();
		setData(data);
	}

	@Override
	public void loadImages() {
	}

	@Override
	public void cancelLoadImages() {
	}

	@Override
	public View getRootView() {
		return mRootView;
	}
	
	private void init(){
		mRootView = (RelativeLayout)mActivity.inflate(R.layout.update_ignore_header_menu);
		mTextView = (TextView)mRootView.findViewById(R.id.text_ignore_info);
	}
	
	public void setData(String dataString){
		mData = dataString;
		mTextView.setText(mData);
	}

}
