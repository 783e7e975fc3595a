/*
 * Builds, once at construction, a non-interactive placeholder row for a banner entry. The row is a
 * white vertical column: an 8dp divider strip on top, then a backgrounded box that shows the
 * banner's name as one centred line of text. getRootView hands that column to the caller, and
 * setTopLineVisible can hide the strip later. Both image callbacks do nothing because the row
 * holds no images.
 */
package com.priravan.market.ui.holder;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class FollowTakePlaceHolder extends BaseHolder<BannerInfo> implements ImageItem {
	
	
	private LinearLayout mRootView;
	private View topLine;

	public FollowTakePlaceHolder(MarketBaseActivity activity,BannerInfo data) {
		super(activity, data);
		// The row is built only here, so a later change to the banner data does not update the
		// text shown.
		initView();
		
	}
	
	private void initView(){
		mRootView = new LinearLayout(getActivity());
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setBackgroundColor(Color.WHITE);
		
		topLine = new View(mActivity);
		topLine.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.divider));
		LinearLayout.LayoutParams topLineParam =
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mActivity.dip2px(8));
		mRootView.addView(topLine, topLineParam);
		RelativeLayout linearL = new RelativeLayout(mActivity);
		linearL.setBackgroundDrawable(mActivity.getResDrawable(R.drawable.bg_attention));
		TextView txt = new TextView(mActivity);
		txt.setText(getData().getName());
		txt.setLines(1);
		txt.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_3));
		txt.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			mActivity.getResources().getDimensionPixelSize(R.dimen.text_size_15_pt));
		txt.setGravity(Gravity.CENTER);
		// Width MATCH_PARENT lets Gravity.CENTER centre the name across the whole box, and the
		// height comes from a theme dimension rather than from the text.
		RelativeLayout.LayoutParams txtParam =
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				mActivity.getThemeDimensionPixel(R.dimen.follow_manager_bottom_tip_height));
		txtParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		linearL.addView(txt, txtParam);
		LinearLayout.LayoutParams linearLParam =
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView.addView(linearL, linearLParam);
		
	}
	
	public void setTopLineVisible(boolean visible){
		if(topLine != null){
			// GONE rather than INVISIBLE, so hiding the strip also removes its 8dp of space.
			final int visibility = visible ? View.VISIBLE : View.GONE;
			topLine.setVisibility(visibility);
		}
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public void loadImages() {
		
		
	}

	@Override
	public void cancelLoadImages() {
		
		
	}

}
