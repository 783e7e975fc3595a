/*
 * Shows an image banner as two full-width layers stacked in one RelativeLayout. The bottom layer
 * is a default ImageFrame with 12dp side margins, and the top is a horizontal, centred
 * LinearLayout that callers fill through getZmengView. Both layers are the screen width wide and
 * that width divided by the data's image ratio high. adjustSize re-applies those sizes after the
 * data changes, and setDefaultViewVisible toggles the default layer. needBindView tells whether
 * another info carries the same banner id.
 */
package com.priravan.market.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.model.BannerZmengInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

import java.util.Random;

public class BannerZmengHolder extends BaseHolder<BannerZmengInfo>
implements ImageItem {

	private RelativeLayout mRootView;
	private ImageFrame mDefaultView;
	private LinearLayout mZmengView;
	private Random mRandom = new Random();
	public BannerZmengHolder(MarketBaseActivity activity,
			BannerZmengInfo data) {
		super(activity, data);
		initView();
	}

	public void initView() {
		mRootView = new RelativeLayout(mActivity);
		mDefaultView = new ImageFrame(mActivity);
		// getWidth and getHeight read the data's image ratio, so the data must be set before
		// initView; the constructor does this by passing it to super first. Only the default layer
		// gets side margins.
		RelativeLayout.LayoutParams rlp =  new RelativeLayout.LayoutParams(getWidth(), getHeight());
		rlp.leftMargin = rlp.rightMargin = mActivity.dip2px(12);
		mRootView.addView(mDefaultView,rlp);
		
		mZmengView = new LinearLayout(mActivity);
		mZmengView.setOrientation(LinearLayout.HORIZONTAL);
		mZmengView.setGravity(Gravity.CENTER);
		rlp =  new RelativeLayout.LayoutParams(getWidth(), getHeight());
		mRootView.addView(mZmengView,rlp);
		
	}
	

	public LinearLayout getZmengView() {
		return mZmengView;
	}

	@Override
	public View getRootView() {
		return mRootView;
	}
	
	public int getWidth(){
		return mActivity.getScreenWidth();
	}
	
	/**
	 * The height is the screen width divided by the image ratio, truncated to an int; for example,
	 * 1080 / 2.5 = 432.
	 */
	public int getHeight(){
		return (int) (getWidth()/getData().getImgRatio());
	}
	
	/**
	 * Only width and height are rewritten on the existing layout params, so the default layer's
	 * margins are kept. Call this after data with a different ratio has been set.
	 */
	public void adjustSize(){
		if(mDefaultView!=null){
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mDefaultView.getLayoutParams();
			rlp.width = getWidth();
			rlp.height = getHeight();
			mDefaultView.setLayoutParams(rlp);
		}
		if(mZmengView!=null){
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mZmengView.getLayoutParams();
			rlp.width = getWidth();
			rlp.height = getHeight();
			mZmengView.setLayoutParams(rlp);
		}
	}
	
	public void setDefaultViewVisible(boolean visible) {
		if (mDefaultView != null) {
			// Hiding uses INVISIBLE, so the layer keeps its space under the overlay.
			mDefaultView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * True only when both infos exist and carry the same banner id. A null argument or unset
	 * data returns false before the log line reads the ids.
	 */
	public boolean needBindView(BannerZmengInfo data) {
		if (data == null || getData() == null) {
			return false;
		}
		LogUtils.e("FeaturedAppInfo need bindView? info="+data.getZmengBannerId()
				+",data="+getData().getZmengBannerId());
		return data!=null&&getData()!=null&&data.getZmengBannerId().equals(getData().getZmengBannerId());
	}

	@Override
	public void loadImages() {
		
	}
	@Override
	public void cancelLoadImages() {
		
	}
	
}
