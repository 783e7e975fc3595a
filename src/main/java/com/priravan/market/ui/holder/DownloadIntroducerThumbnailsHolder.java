/*
 * Wraps a search row with screenshots in a vertical LinearLayout whose top line is a download
 * note, hidden at first. The overridden createItemView first lets the superclass build its views,
 * then builds the wrapper, adds the note and the base root view, and anchors the option menu below
 * the video or screenshot area. getRootView returns the wrapper. setDownloadIntroducerViewTxt
 * shows or hides the note between unblockLayoutRequest and blockLayoutRequest, and the wrapper's
 * requestLayout override consults mBlock.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

/** 带截图的应用项, 顶部附加一行软件下载介绍
 */
public class DownloadIntroducerThumbnailsHolder extends SearchThumbnailsHolder {
	/**
	 * The note line. It is visible only after setDownloadIntroducerViewTxt receives text that
	 * formats to something non-empty.
	 */
	private TextView mDownloadIntroducerView;

	/** 自定义ItemView只是为了控制requestLayout,不应该直接使用 */
	private LinearLayout mItemView;

	/** 是否阻断layout请求 */
	private boolean mBlock = false;

	/**
	 * No explicit createItemView call appears here, unlike the app-info variant; the wrapper is
	 * built only when createItemView runs.
	 */
	public DownloadIntroducerThumbnailsHolder(MarketBaseActivity ctx, ImageListAdapter a, AppInfo data) {
		super(ctx, a, data);
	}

	@Override
	public void createItemView() {
        // The superclass views must exist first, because the wrapper embeds super.getRootView()
        // and the menu rules use mVideoHolder and mLayoutScreen.
        super.createItemView();
		mItemView = new LinearLayout(mActivity) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				// Before the first onLayout every request passes. After it, requests are dropped
				// only while mBlock is true.
				if (!mLayouted || !mBlock) {
					super.requestLayout();
				}
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				mLayouted = true;
				super.onLayout(changed, l, t, r, b);
			}
		};
		mItemView.setOrientation(LinearLayout.VERTICAL);
		this.mDownloadIntroducerView = new TextView(this.mActivity);
		mDownloadIntroducerView.setText("搜索改词的用户有95%下载了这个软件");
		mDownloadIntroducerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(13));
		mDownloadIntroducerView.setTextColor(this.getActivity().getThemeColor(R.color.general_rule_c_5));
		mDownloadIntroducerView.setSingleLine(true);
		mDownloadIntroducerView.setEllipsize(TextUtils.TruncateAt.END);
		mDownloadIntroducerView.setBackgroundDrawable(getContainerBackground());
		// The note shares the wrapper's pressed and selected state, so its background highlights
		// with the row.
		mDownloadIntroducerView.setDuplicateParentStateEnabled(true);

		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int paddingLeft = getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
		mDownloadIntroducerView.setPadding(paddingLeft, mActivity.dip2px(14),
				paddingLeft, mActivity.dip2px(6));
		mItemView.addView(mDownloadIntroducerView, mLayoutParams);

		mDownloadIntroducerView.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// When the video sits under the row, the base view gets a 10dp bottom gap beneath it
		// inside the wrapper.
		if (getData().isIsVideoUnder()) {
			lp.bottomMargin = getActivity().dip2px(10);
		}
		// super.getRootView() is used because this class's getRootView returns the wrapper itself.
		mItemView.addView(super.getRootView(), lp);

        if (getOptionMenu() != null) {
            // The cast requires the option menu to sit in a RelativeLayout; other parameter types
            // would throw ClassCastException.
            RelativeLayout.LayoutParams optionLayoutParams = (RelativeLayout.LayoutParams) getOptionMenu().getLayoutParams();
            // The menu goes below the video view when the video is under the row, and otherwise
            // below the screenshot strip. The referenced view needs a valid id for the rule to
            // resolve.
            if (getData().isIsVideoUnder()) {
                optionLayoutParams.addRule(RelativeLayout.BELOW, mVideoHolder.getRootView().getId());
            } else {
                optionLayoutParams.addRule(RelativeLayout.BELOW, mLayoutScreen.getId());
            }
            // The parameters are set again so the changed rules are applied to the menu.
            getOptionMenu().setLayoutParams(optionLayoutParams);
        }
	}

	@Override
	public View getRootView() {
		return mItemView;
	}

	public void setDownloadIntroducerViewTxt(String text){
		// Unblocking first lets the visibility and text change re-measure the row; blocking again
		// afterwards stops further requests once the row has been laid out.
		unblockLayoutRequest();
		CharSequence formatText = StringUtils.getHighLightTextByHtml(text);
		if(!StringUtils.isEmpty(formatText)){
			mDownloadIntroducerView.setVisibility(View.VISIBLE);
			mDownloadIntroducerView.setText(formatText);
		}
		else{
			mDownloadIntroducerView.setVisibility(View.GONE);
		}
		this.blockLayoutRequest();
	}
}
