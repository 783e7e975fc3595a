/*
 * Holds one inflated text-link row whose text and color come from the caller. The color is stored
 * before initView runs in the constructor, so the inflated TextView gets it at once.
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.TextLinkTipInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class TextLinkInfoHolder extends BaseHolder<TextLinkTipInfo> implements ImageItem{
	  
	private View mRootView;
	private TextView mContent;
	private int textColor;
	
	public TextLinkInfoHolder(MarketBaseActivity activity,TextLinkTipInfo data,int textColor) {
		super(activity, data);
		this.textColor = textColor;
		initView();
	}
	
	/**
	 * This only stores the value; the view's color was applied in initView, so a new value reaches
	 * the screen only if initView runs again.
	 */
	public void setTextColor(int textColor){
		this.textColor = textColor;
	}
	
	public void setContent(CharSequence content){
		if(mContent!=null){
			mContent.setText(content);
		}
	}
	
	public View initView(){
		// When inflation gives no view, this returns null and mContent stays null, so setContent
		// then does nothing.
		mRootView = inflate(R.layout.text_link_layout);
		if(mRootView!=null){
			mContent = (TextView)mRootView.findViewById(R.id.textLinkContent);
			mContent.setTextColor(textColor);
		}
		return mRootView;
	}

	@Override
	protected boolean filterRepeatGetHolder() {
		return false;
	}
	@Override
	public View getRootView() {
		return this.mRootView;
	}

	@Override
	public void cancelLoadImages() {
		
	}

	@Override
	public void loadImages() {
		
	}
}
