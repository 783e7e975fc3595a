/*
 * Adds a one-line download note above a standard app row by wrapping the row's root view.
 * createItemView puts the note, hidden at first, and then super.getRootView() into a vertical
 * LinearLayout. getRootView returns that wrapper in place of the base view.
 * setDownloadIntroducerViewTxt sets or hides the note between unblockLayoutRequest and
 * blockLayoutRequest, and the wrapper's requestLayout override consults mBlock.
 */
package com.priravan.market.ui.holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

/** 用于搜索改词时用户下载了这个软件
 */
public class DownloadIntroducerAppInfoHolder extends AppInfoHolder {
	/**
	 * The note line. It stays GONE until setDownloadIntroducerViewTxt receives text whose
	 * highlighted form is non-empty.
	 */
	private TextView mDownloadIntroducerView;

	/** 自定义ItemView只是为了控制requestLayout,不应该直接使用 */
	private LinearLayout mItemView;

	/** 是否阻断layout请求 */
	private boolean mBlock = false;

	/**
	 * createItemView runs after the superclass constructor because it wraps super.getRootView().
	 */
	public DownloadIntroducerAppInfoHolder(MarketBaseActivity activity,ImageListAdapter adapter, AppInfo data) {
		super(activity,adapter,data);
		createItemView();
	}

    public DownloadIntroducerAppInfoHolder(MarketBaseActivity ctx, ImageListAdapter a, AppInfo data, boolean fullRound) {
        super(ctx, a, data, fullRound);
        createItemView();
    }

    /**
     * Call this only once per holder. A second call would try to add the base root view, which
     * already has the first wrapper as its parent, to a new wrapper, and Android throws in that
     * case.
     */
    public void createItemView() {
		mItemView = new LinearLayout(mActivity) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				// Requests always pass until the first onLayout. After that they are dropped only
				// while mBlock is true.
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
		mDownloadIntroducerView = new TextView(mActivity);
		// This default text is never seen on its own, because the view is set to GONE below and
		// the setter replaces the text before showing it.
		mDownloadIntroducerView.setText("搜索改词的用户有95%下载了这个软件");
		mDownloadIntroducerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(13));
		mDownloadIntroducerView.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
		mDownloadIntroducerView.setSingleLine(true);
		mDownloadIntroducerView.setEllipsize(TextUtils.TruncateAt.END);
		mDownloadIntroducerView.setBackgroundDrawable(getContainerBackground());
		// The note mirrors the wrapper's pressed and selected state, so its container background
		// reacts together with the row.
		mDownloadIntroducerView.setDuplicateParentStateEnabled(true);

		LinearLayout.LayoutParams downloadIntroducerViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int paddingLeft = getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
		mDownloadIntroducerView.setPadding(paddingLeft, mActivity.dip2px(14),
				paddingLeft, mActivity.dip2px(6));
		mItemView.addView(mDownloadIntroducerView, downloadIntroducerViewLp);
		mDownloadIntroducerView.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// super.getRootView() is needed here, because this class's getRootView returns mItemView
		// and would make the wrapper try to add itself.
		mItemView.addView(super.getRootView(), lp);
	}

	@Override
	public View getRootView() {
		return mItemView;
	}

	public void setDownloadIntroducerViewTxt(String text){
		// Requests are unblocked while the visibility and text change so the new height can be
		// laid out, and are blocked again afterwards.
		unblockLayoutRequest();
		CharSequence formatText = StringUtils.getHighLightTextByHtml(text);
		// Empty formatted text hides the line instead of leaving blank padding above the row.
		if(!StringUtils.isEmpty(formatText)){
			mDownloadIntroducerView.setVisibility(View.VISIBLE);
			mDownloadIntroducerView.setText(formatText);
		} else {
			mDownloadIntroducerView.setVisibility(View.GONE);
		}
		blockLayoutRequest();
	}
}
