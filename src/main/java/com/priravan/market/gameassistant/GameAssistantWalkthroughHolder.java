/*
 * Builds one list row entirely in code: a RelativeLayout holding a title TextView of up to two
 * lines, with a single-line grey time TextView placed below it. Callers fill the texts through
 * setTitle and setTime and attach the view returned by getRootView. The image-loading hooks have
 * empty bodies.
 */
package com.priravan.market.gameassistant;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.AreaItemInfo;

public class GameAssistantWalkthroughHolder extends GameAssistantBaseHolder<AreaItemInfo> implements ImageItem{

	private TextView mTxtTitle;
	private TextView mTxtTime;
	private RelativeLayout mRootView;

	public GameAssistantWalkthroughHolder(Context context) {
		super(context);
		mRootView = new RelativeLayout(context);
		mRootView.setBackgroundResource(R.drawable.bg_list_item);
		mTxtTitle = new TextView(context);
		mTxtTitle.setPadding(dip2px(10), dip2px(10), dip2px(5), dip2px(5));
		// The id gives the time view's BELOW rule later in this constructor something to point at.
		// Without it, both texts would sit at the top of the RelativeLayout and overlap.
		mTxtTitle.setId(1);
		mTxtTitle.setTextColor(context.getResources().getColor(R.color.item_title));
		// The size is passed in COMPLEX_UNIT_PX, so whatever dip2px returns is used as raw pixels
		// with no further font scaling.
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
		mTxtTitle.setMaxLines(2);
		mRootView.addView(mTxtTitle, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		mTxtTime = new TextView(context);
		mTxtTime.setPadding(dip2px(10), dip2px(5), dip2px(5), dip2px(12));
		mTxtTime.setTextColor(0xff8a8a8a);
		mTxtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(11));
		mTxtTime.setSingleLine();
		// A fresh LayoutParams is needed here because the BELOW rule applies only to the time
		// view. The title keeps its own rule-free params.
		LayoutParams timeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		timeParams.addRule(RelativeLayout.BELOW, mTxtTitle.getId());
		mRootView.addView(mTxtTime, timeParams);
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public void setTitle(CharSequence title) {
		mTxtTitle.setText(title);
	}

	public void setTime(CharSequence time) {
		mTxtTime.setText(time);
	}
	
	@Override
	public void loadImages() {
		
	}
	
	@Override
	public void cancelLoadImages() {
		
	}

}
