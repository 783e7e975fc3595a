/*
 * Builds, entirely in code, a RelativeLayout row with an icon followed by a single-line,
 * end-ellipsized text. The icon starts as a checked-ok drawable and is replaced only through
 * setImage. The ImageItem load and cancel hooks are empty, so nothing is fetched asynchronously.
 * The bound string serves as the image key, and the row's text is set separately through setText.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

public class SafeDescribeHolder extends BaseHolder<String> implements ImageItem {
	protected RelativeLayout mRootView;
	protected Object mImageKey;
	private IconView iv;
	private TextView tv;
	
	@Override
	public View getRootView() {
		return mRootView;
	}

	public SafeDescribeHolder(MarketBaseActivity activity, String text) {
		super(activity, text);
		initViews();
	}
	
	/**
	 * Sets the icon without animation; initViews calls it once iv exists to show the default
	 * checked icon.
	 */
	public void setImage(Drawable da){
		iv.setForegroundDrawable(da, false);
	}
	
	public void setImage(Drawable da, boolean animate){
		iv.setForegroundDrawable(da, animate);
	}

	@Override
	public void loadImages() {

	}

	@Override
	public void cancelLoadImages() {

	}

	/**
	 * The key is the bound string itself, so holders with equal text have equal keys.
	 */
	protected Object getImageKey() {
		return getData();
	}

	public TextView getDesTxt(){
		return tv;
	}
	
	private void initViews() {
		mRootView = new RelativeLayout(getActivity());
		iv = new IconView(getActivity());
		// The id lets the text view be placed RIGHT_OF the icon.
		iv.setId(R.id.share_icon);
		iv.setDefaultResource(R.drawable.ic_app_default);
		setImage(getActivity().getResDrawable(R.drawable.ic_checked_ok));
		
		tv = new TextView(getActivity());
		int textSize = getActivity().getThemeDimensionPixel(R.dimen.detail_safe_describe_text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(getActivity().getThemeColor(R.color.detail_safe_describe_text_default));
		tv.setLines(1);
		tv.setId(R.id.share_text);
		
		iv.setDefaultResource(R.drawable.ic_app_default);
		
		int width = getActivity().getThemeDimensionPixel(R.dimen.detail_safe_describe_icon_size);
		int padding = getActivity().getThemeDimensionPixel(R.dimen.detail_safe_describe_icon_margin_left);
		// The icon is a square of the icon-size dimension, centred vertically with its own left
		// margin; the text fills the remaining width to its right.
		LayoutParams params = new LayoutParams(width, width);
		
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = padding;
		mRootView.addView(iv, params);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		padding = getActivity().getThemeDimensionPixel(R.dimen.detail_safe_describe_text_margin_left);
		params.addRule(RelativeLayout.RIGHT_OF, iv.getId());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = padding;
		mRootView.addView(tv, params);
		padding = getActivity().getThemeDimensionPixel(R.dimen.detail_safe_describe_padding);
		// Only top and bottom padding are applied, leaving the horizontal spacing to the child
		// margins.
		mRootView.setPadding(0, padding, 0, padding);
	}
	public void setText(CharSequence text){
		tv.setText(text);
	}
	
	public void setTextColor(int color){
		tv.setTextColor(color);
	}
}
