/*
 * Shows a modal loading dialog that has no title bar and no buttons. A themed spinner image sits
 * above a primary message, and a second message sits below that; a RelativeLayout stacks the three
 * by view id. The window wraps its content and ignores touches outside it. Callers change the two
 * messages through setText and setSecondText after construction.
 */
package com.priravan.market.ui.widget;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.ui.MarketBaseActivity;

public class MarketProgressDialog extends MarketDialog {
	private MarketImageView progress;
	private TextView mTxt;
	private TextView mSecondTxt;

	/**
	 * mView must exist before makeContent's layout is passed to it and before it becomes the
	 * dialog content.
	 */
	public MarketProgressDialog(MarketBaseActivity context) {
		super(context);
		mView = new MarketDialogView(context);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_load);
		mView.setTitleVisible(false);
		mView.setButtonsVisible(false);
		mView.setContentView(makeContent());
		// The window sizes to the content.
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		setContentView(mView);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Builds the views top to bottom and assigns ids first, because each BELOW rule refers to the
	 * id of the view above it.
	 */
	private View makeContent() {
		MarketBaseActivity context = getActivity();
		RelativeLayout r = new RelativeLayout(context);

		progress = new MarketImageView(getContext());
		progress.setId(R.id.dlg_progress);
		progress.setImageDrawable(getActivity().getThemeDrawable(
				R.drawable.spinner));
		RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		progressLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r.addView(progress, progressLp);

		mTxt = new TextView(context);

		mTxt.setId(R.id.dlg_txt_title);
		mTxt.setTextColor(getActivity().getThemeColor(R.color.dlg_msg));
		// The size comes already in pixels.
		mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getThemeDimensionPixel(R.dimen.dlg_msg_title_size));

		mTxt.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// BELOW needs the spinner id set earlier.
		titleLp.addRule(RelativeLayout.BELOW, progress.getId());
		r.addView(mTxt, titleLp);

		// No id is set here; no rule anchors on this view.
		mSecondTxt = new TextView(context);

		mSecondTxt.setTextColor(getActivity().getThemeColor(R.color.dlg_msg));
		mSecondTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getThemeDimensionPixel(R.dimen.dlg_msg_title_size));

		mSecondTxt.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams secondTitleLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		secondTitleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places this line under the primary message by the dlg_txt_title id.
		secondTitleLp.addRule(RelativeLayout.BELOW, mTxt.getId());
		r.addView(mSecondTxt, secondTitleLp);
		return r;
	}

	/**
	 * Resolves the id through the activity's themed strings, then delegates.
	 */
	public void setText(int resId) {
		setText(getActivity().getThemeString(resId));
	}

	public void setText(CharSequence sequence) {
		this.mTxt.setText(sequence);
	}

	public void setSecondText(CharSequence sequence) {
		this.mSecondTxt.setText(sequence);
	}
}
