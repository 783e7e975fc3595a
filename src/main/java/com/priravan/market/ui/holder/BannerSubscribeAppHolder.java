/*
 * Shows a subscribe-action app as one item inside a banner flow. The constructor registers the
 * holder for subscribe-success callbacks. After the inherited views are built, relayout rearranges
 * them into a centred column: icon, then title and info text, then the action button. Bottom text
 * and area info are switched off. Path-analysis nodes come from the optional op-node callback when
 * one is given; otherwise the superclass picks them.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.control.ResponseManager;
import com.priravan.market.model.SubscribeActionAppInfo;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MarketBaseActivity;

public class BannerSubscribeAppHolder extends SubscribeActionAppHolder implements
		ResponseManager.OnSubscribeActionOkListener {

	/**
	 * May be null. When null, addListItemOpNode and getDownloadStateOpNode defer to the
	 * superclass.
	 */
	protected BannerMultipleFlowHolder.OpNodeCallBack mOpNodeCallBack;

	public BannerSubscribeAppHolder(MarketBaseActivity activity,
			ImageListAdapter listAdapter, SubscribeActionAppInfo data,
			BannerMultipleFlowHolder.OpNodeCallBack opNodeCallBack) {
		super(activity, listAdapter, data);
		mOpNodeCallBack = opNodeCallBack;
		// Registering here means every constructed instance receives onSubscribeActionAppOK
		// through the ResponseManager singleton.
		ResponseManager.getInstance().regsiterSubscribeActionOkObserver(this);
	}

	/**
	 * Empty override, so no bottom text is written. relayout also hides mTxtBottomInfo.
	 */
	@Override
	public void setBottomTxt(String txt) {

	}

	@Override
	public void setCenterRightTxt(String txt) {

	}

	/**
	 * isHasBottom is false in this class, so this returns null. A subclass that returns true gets
	 * the parent's key instead.
	 */
	@Override
	protected String getImageKey() {
		if (isHasBottom()) {
			return super.getImageKey();
		}
		return null;
	}

	@Override
	protected boolean isHasBottom() {
		return false;
	}

	@Override
	public void setupAreaInfoHolder() {

	}
	
	/**
	 * relayout must come after super.initView, because it looks views up from the root view and
	 * resizes mImgIcon, mGifIcon and opView, which must already exist.
	 */
	@Override
	protected void initView() {
		super.initView();
		relayout();
	}

	protected void relayout() {
		View relRoot = getRootView().findViewById(
				R.id.subscribe_info_layout);

		// The cast assumes the info layout sits in a RelativeLayout. Any other parent throws
		// ClassCastException.
		RelativeLayout.LayoutParams paramsInfo = (RelativeLayout.LayoutParams) relRoot
				.getLayoutParams();
		paramsInfo.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		paramsInfo.leftMargin = 0;
		paramsInfo.rightMargin = 0;

		View subscribeRightLayout = getRootView().findViewById(R.id.subscribe_info_right_layout);
		int margin = getActivity().getDimensionPixel(
				R.dimen.half_row_list_content_top_margin);
		subscribeRightLayout.setPadding(margin, 0, margin, 0);

		// A fresh params object drops every rule the right layout had before. It now sits below
		// the icon, centred, with the margin on top.
		RelativeLayout.LayoutParams paramsRightLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsRightLayout.topMargin = margin;
		paramsRightLayout.addRule(RelativeLayout.BELOW, R.id.list_icon);
		paramsRightLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		subscribeRightLayout.setLayoutParams(paramsRightLayout);

		int bounds = getActivity().getDimensionPixel(R.dimen.list_icon_side);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				bounds,
				bounds);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mImgIcon.setLayoutParams(lp);
		// The static and GIF icons share one square params object, list_icon_side on each edge, so
		// they overlap in the same centred spot.
		mGifIcon.setLayoutParams(lp);

		RelativeLayout.LayoutParams paramsOp = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.list_item_op_width),
				getActivity().getThemeDimensionPixel(
						R.dimen.banner_multi_subscribe_op_height));

		paramsOp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This anchor relies on createTextContentView giving its container the id
		// subscribe_item_content.
		paramsOp.addRule(RelativeLayout.BELOW, R.id.subscribe_item_content);

		paramsOp.topMargin = getActivity().getThemeDimensionPixel(
				R.dimen.half_row_list_center_margin);
		opView.setLayoutParams(paramsOp);
		mTxtBottomInfo.setVisibility(View.GONE);
		getRootView().setBackgroundResource(R.color.transparent);
	}

	@Override
	public void onSubscribeActionAppOK(SubscribeUpdateInfo appInfo) {
		// The banner info is saved to preferences for every non-null update, including ones for
		// other apps. The item itself changes only when the ids match.
		if (appInfo != null && getData() != null) {
			DataPrefBranch
					.getInstance(getActivity())
					.setSubscribeActionAppBannerInfo(appInfo);
			if (appInfo.getId() == getData().getSsbId()) {
				// Marks the item as subscribed: state 2, the themed "done" text, and the
				// subscriber count from the update.
				getData().setSsbState(2);
				getData().setSsbStateTxt(
						getActivity().getThemeString(R.string.subscribe_done));
				getData().setNum(appInfo.getNumerbers());
				// The redraw is posted through the activity rather than run inside the callback.
				mActivity.post(new Runnable() {
					public void run() {
						setupHolder();
					}
				});
			}
		}
	}

	@Override
	protected void addListItemOpNode() {
		if (mOpNodeCallBack != null) {
			PathAnalysis
					.append(mOpNodeCallBack.getBannerFourIconClickNode());
		} else {
			super.addListItemOpNode();
		}
	}

	@Override
	protected int getDownloadStateOpNode(int state) {
		if (mOpNodeCallBack == null) {
			return super.getDownloadStateOpNode(state);
		} else {
			// The cast narrows the callback's value to int.
			return (int) (mOpNodeCallBack.getBannerOperatorClickNode(state));
		}
	}

	@Override
	protected View createTextContentView() {
		// Builds a vertical column with a title and a centre info line. Each is single-line,
		// ellipsized at the end and centred. The id lets relayout place opView below this column.
		LinearLayout llContent = new LinearLayout(mActivity);
		llContent.setId(R.id.subscribe_item_content);
		llContent.setOrientation(LinearLayout.VERTICAL);

		mTxtTitle = new TextView(mActivity);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.general_rule_f_3));
		mTxtTitle.setTextColor(getActivity().getResources().getColor(
				R.color.txt_subscribe));
		mTxtTitle.setSingleLine(true);
		mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.gravity = Gravity.CENTER_HORIZONTAL;
		llContent.addView(mTxtTitle, llParams);

		mTxtCenterInfo = new TextView(mActivity);
		mTxtCenterInfo.setTextColor(getActivity().getResources().getColor(
				R.color.txt_subscribe));
		mTxtCenterInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.text_size_12_pt));
		mTxtCenterInfo.setSingleLine(true);
		mTxtCenterInfo.setEllipsize(TextUtils.TruncateAt.END);
		llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.gravity = Gravity.CENTER_HORIZONTAL;
		llContent.addView(mTxtCenterInfo, llParams);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		llContent.setLayoutParams(contentParams);
		return llContent;
	}

	/**
	 * State 1 maps to 393221 and every other state maps to 393222. Unlike the download case, these
	 * values ignore mOpNodeCallBack.
	 */
	@Override
	protected int getSubscribeStateOpNode(int state) {
		if (state == 1) {
			return 393221;
		}
		return 393222;
	}
}
