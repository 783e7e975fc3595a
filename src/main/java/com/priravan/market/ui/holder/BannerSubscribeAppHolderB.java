/*
 * A variant of the banner subscribe holder that has a bottom image area. It turns isHasBottom on,
 * so the inherited image key is used, with a literal fallback when that key is empty. Its text
 * content is a single two-line title, and its icon frame is a fixed 45dp square. relayout fully
 * replaces the parent's arrangement: icon with a same-sized label on top of it, text to the right
 * of the icon, the action button stretched full width below, and a fixed-height picture area.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public class BannerSubscribeAppHolderB extends BannerSubscribeAppHolder {

	public BannerSubscribeAppHolderB(MarketBaseActivity activity,
			ImageListAdapter listAdapter, SubscribeActionAppInfo data,
			BannerMultipleFlowHolder.OpNodeCallBack opNodeCallBack) {
		super(activity, listAdapter, data, opNodeCallBack);
	}

	@Override
	public void setupAreaInfoHolder() {

	}

	@Override
	protected String getImageKey() {
		String key = super.getImageKey();
		// When the parent's key is empty, the literal "abc" is returned. Otherwise
		// super.getImageKey() is called a second time and that result is returned.
		return (StringUtils.isEmpty(key) ? "abc" : super.getImageKey());
	}

	@Override
	public void setTitle(CharSequence title) {
		// Callers must pass a non-null title. Titles longer than six characters, such as "ABCDEFG"
		// (7), get end ellipsizing.
		if (title.length() > 6) {
			mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
		
		// On Lollipop and later the title is passed as a plain String. Earlier versions get one
		// trailing space appended.
		if (VersionUtils.hasLollipop()) {
			super.setTitle(title + "");
		} else {
			super.setTitle(title + " ");
		}
		
	}
	
	@Override
	protected View createTextContentView() {
		// Only the title is created here. Unlike the parent, it has no id and no centre info view.
		mTxtTitle = new TextView(mActivity);
		mTxtTitle.setLines(2);
		mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.banner_title));
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.general_rule_f_3));

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		mTxtTitle.setLayoutParams(contentParams);

		return mTxtTitle;
	}

	@Override
	protected ImageFrame createPicHeadView() {
		// The frame reports a 45dp square icon size, whatever the default size of the frame would
		// be.
		ImageFrame imageFrame = new ImageFrame(getActivity(), 1) {
			@Override
			public int[] getSpecifyIconSize() {
				int iconWidth = BannerSubscribeAppHolderB.this.mActivity.dip2px(45f);
				return new int[] { iconWidth, iconWidth };
			}
		};
		imageFrame.getIconView().setStyle(16, true);
		return imageFrame;
	}

	@Override
	protected boolean isHasBottom() {
		return true;
	}

	@Override
	protected void relayout() {
		// super.relayout is not called, so none of the parent's rearrangement applies to this
		// variant.
		ViewGroup relRoot = (ViewGroup) getRootView().findViewById(
				R.id.subscribe_info_layout);
		int width = getActivity().getDimensionPixel(
				R.dimen.banner_ladel_four_icon_width);
		mGifIcon.setGifViewParams(width, width);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, width);
		params.topMargin = mActivity.dip2px(2.5f);
		mImgIcon.setLayoutParams(params);
		mGifIcon.setLayoutParams(params);

		// The label gets the same size and top margin as the icon, so it lies over it.
		View label = getBounds();
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				width, width);
		labelParams.topMargin = mActivity.dip2px(2.5f);
		relRoot.addView(label, labelParams);

		int margin = getActivity().getDimensionPixel(
				R.dimen.half_row_list_center_margin);

		RelativeLayout.LayoutParams paramsInfo = (RelativeLayout.LayoutParams) relRoot
				.getLayoutParams();
		paramsInfo.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		paramsInfo.leftMargin = 0;
		paramsInfo.rightMargin = 0;
		paramsInfo.topMargin = margin;
		// Moves the info layout below the picture area, with the centre margin on top.
		paramsInfo.addRule(RelativeLayout.BELOW, R.id.subscribe_rl_pic);

		ViewGroup relRightContent = (ViewGroup) getRootView()
				.findViewById(R.id.subscribe_info_right_layout);
		RelativeLayout.LayoutParams paramsRightContent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsRightContent.addRule(RelativeLayout.RIGHT_OF, R.id.list_icon);
		relRightContent.setLayoutParams(paramsRightContent);
		relRightContent.setPadding(margin, 0, 0, 0);
		// opView must leave its old parent first, because addView throws IllegalStateException for
		// a view that still has a parent.
		relRightContent.removeView(opView);

		RelativeLayout.LayoutParams paramsOp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				getActivity().getThemeDimensionPixel(
						R.dimen.banner_multi_subscribe_op_height));
		paramsOp.addRule(RelativeLayout.BELOW, R.id.subscribe_info_right_layout);
		paramsOp.topMargin = margin;
		// Bottom padding is the centre margin plus 3dp, which leaves room below the action button.
		relRoot.setPadding(0, 0, 0, margin + mActivity.dip2px(3f));
		relRoot.addView(opView, paramsOp);
		// Stretches each child of opView to full width so the button fills its new row.
		for(int i=0;i<opView.getChildCount();i++){
			opView.getChildAt(i).getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
		}
		
		mTxtBottomInfo.setVisibility(View.GONE);
		// Always true in this class. The picture area takes the themed image height and is shown,
		// and the bottom layout is hidden. mSplitLine is hidden and then set to null, so later
		// code must check it for null.
		if (isHasBottom()) {
			int bottomBoundsDiff = getActivity().getThemeDimensionPixel(R.dimen.banner_subscribe_item_image_height);
			RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, bottomBoundsDiff);
			mRelPic.setLayoutParams(pp);
			mRelPic.setPadding(0, 0, 0, 0);
			mRelPic.setVisibility(View.VISIBLE);
			mSplitLine.setVisibility(View.GONE);
			mSplitLine = null;
			getRootView().findViewById(R.id.subscribe_bottom_layout).setVisibility(View.GONE);
		}
	}
}
