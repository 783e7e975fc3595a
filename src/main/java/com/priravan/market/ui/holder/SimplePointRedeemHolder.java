/*
 * Compact version of PointRedeemHolder, inflated from simple_prize_item_content, with only a title
 * and two center texts. Its overrides tune the base's expandable layout: the bottom body starts
 * hidden, there is no bottom-right arrow or right margin, and the remark has no line limit. The
 * body arrow is a RotateButton with the arrow_up image and setIsUpArrow(false).
 */
package com.priravan.market.ui.holder;

import android.view.View;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.model.PointRedeemInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

public class SimplePointRedeemHolder extends PointRedeemHolder {

	public SimplePointRedeemHolder(MarketBaseActivity activity,
			ImageListAdapter imageListAdapter, PointRedeemInfo data, int index) {
		super(activity, imageListAdapter, data, index);
	}
	
	@Override
	public View createContentView() {
		View rootView = inflate(R.layout.simple_prize_item_content);
		// The text fields are set only if inflation returned a view; otherwise the null root is
		// passed back unchanged.
		if(rootView != null) {
			mTxtTitle = (TextView) rootView.findViewById(R.id.txt_title);
			mTxtCenterInfo = (TextView) rootView.findViewById(R.id.txt_center_info);
			mTxtCenterRightInfo = (TextView) rootView.findViewById(R.id.txt_center_right_info);
		}
		return rootView;
	}
	
	@Override
	protected boolean isCreateBottomRightArrow() {
		// 不需要右下角的箭头
		return false;
	}
	
	@Override
	public RotateButton createBodyArrowView() {
		RotateButton imageView = new RotateButton(getActivity());
    	imageView.setImageResource(R.drawable.arrow_up);
		imageView.setIsUpArrow(false);
		return imageView;
	}
	
	@Override
	protected boolean isBodyBottomViewDefaultHide() {
		// 默认隐藏下面信息
		return true;
	}

	/**
	 * triggerBodyBottom(true) runs before the base's expand handling on every change.
	 */
	@Override
	public void changeExpandView() {
		triggerBodyBottom(true);
		
		super.changeExpandView();
	}
	/**
	 * The remark line shows the combined text built by createCombineText.
	 */
	@Override
	protected CharSequence getLinePrRemark() {
		return createCombineText();
	}
	
	@Override
	protected int getDefaultMaxLine() {
		// 不限定行数
		return Integer.MAX_VALUE;
	}
	
	@Override
	protected int getBodyBottomRightMargin() {
		// 没有边距
		return 0;
	}
	
	/**
	 * getData must be non-null here, since its name and value are read directly. The value fills
	 * point_detail_list_item_point, and refreshState runs last, after all texts are set.
	 */
	@Override
	public void setupHolder() {
		setTitle(getData().getPrName());
		setCenterInfo(mActivity.getThemeString(R.string.point_redeem_simple_content_value));
		setCenterRightInfo(mActivity.getThemeString(R.string.point_detail_list_item_point, getData().getPrValue()));
		setTxtDescription();
		refreshState();
	}
	
	/**
	 * The views are looked up in createContentView, so there is nothing to do here.
	 */
	@Override
	public void initView() {
		
	}
}
