/*
 * Binds one list row for a PointDetailInfo. The constructor inflates the row layout and keeps its
 * point, time, content and divider views, and each setter writes straight into one of them.
 * getRootView returns the inflated row.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.PointDetailInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class PointDetailHolder extends BaseHolder<PointDetailInfo> implements ImageItem {

	private RelativeLayout mRootView;

	private TextView mTxtPoint;

	private TextView mTxtTime;

	private TextView mTxtContent;

	private RelativeLayout mIvDivide;

	/**
	 * initView runs after super because it reaches the activity through getActivity.
	 */
	public PointDetailHolder(MarketBaseActivity activity, PointDetailInfo data) {
		super(activity, data);
		initView();
	}

	/**
	 * The row loads no images, so both ImageItem hooks do nothing.
	 */
	@Override
	public void cancelLoadImages() {

	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public void loadImages() {

	}

	public void setTxtPoint(String point) {
		mTxtPoint.setText(point);
	}

	public void setTxtPointColor(int color) {
		mTxtPoint.setTextColor(color);
	}

	public void setTxtTime(String time) {
		mTxtTime.setText(time);
	}

	public void setTxtContent(String content) {
		mTxtContent.setText(content);
	}

	/**
	 * The divider is a RelativeLayout, and the drawable becomes its background.
	 */
	public void setDivideResource(Drawable drawable) {
		mIvDivide.setBackgroundDrawable(drawable);
	}

	private void initView() {
		mRootView = (RelativeLayout) getActivity().inflate(R.layout.point_detail_list_item);
		mTxtPoint = (TextView) mRootView.findViewById(R.id.tv_point);
		mTxtTime = (TextView) mRootView.findViewById(R.id.tv_time);
		mTxtContent = (TextView) mRootView.findViewById(R.id.tv_content);
		mIvDivide = (RelativeLayout) mRootView.findViewById(R.id.iv_divide);
	}
}
