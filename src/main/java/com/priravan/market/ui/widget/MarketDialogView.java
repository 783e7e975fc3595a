/*
 * Builds a themed dialog body in code as a vertical stack: a title bar, a padded visible area
 * holding a content container, a one-pixel divider, and a button bar laid out negative, neutral,
 * positive with dividers between them. Every drawable, color, size and string is read from the
 * MarketBaseActivity given to the constructor, so initLayout runs there before any setter can be
 * called. Callers fill the body through setContentView or its text, list, grid and web helpers,
 * each of which swaps out the previous content view. Showing or hiding the negative or neutral
 * button reruns resetButtonsLayout, which picks backgrounds and dividers from how many buttons
 * remain.
 */
package com.priravan.market.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.ui.MarketBaseActivity;

public class MarketDialogView extends LinearLayout {

	private LinearLayout mGrpButtons;
	private ImageButton mBtnClose;
	private TextView mBtnPositive;
	private TextView mBtnNegative;
	private TextView mBtnNeutral;
	private RelativeLayout mGrpTitle;
	/**
	 * Holds the single content view set through setContentView; it is a child of mVisibleArea, not
	 * of this layout directly.
	 */
	protected LinearLayout mContainer;
	protected FrameLayout mAdsArea;
	private View mBottomDivider;
	private View mLogoView;
	private TextView mTxtTitle;
	private ImageButton mTitleExit;
	/**
	 * The view currently inside mContainer, kept so the next setContentView can remove it before
	 * adding a replacement; null when no content is set.
	 */
	private View mContent;
	private View mNeutralDivider;
	private View mNegativeDivider;

	/**
	 * Source of theme resources and pixel conversion, and the context most child views are built
	 * with.
	 */
	private MarketBaseActivity mActivity;
	/**
	 * Padded area between the title bar and the button bar that takes the leftover height and
	 * wraps mContainer; setContentBackground and setVisibleAreaPadding act on it.
	 */
	protected LinearLayout mVisibleArea;

	public MarketDialogView(MarketBaseActivity context) {
		super(context);
		mActivity = context;
		// Must follow the field assignment, because initLayout reads every resource through
		// mActivity.
		initLayout();
	}

	public Context getThemeContext() {
		return mActivity;
	}

	public View getContentView() {
		return mContent;
	}

	@SuppressWarnings("deprecation")
	private void initLayout() {
		setOrientation(LinearLayout.VERTICAL);
		// The same theme padding goes to the left and right of the title bar and of the visible
		// area, keeping title text and content aligned.
		int padding = mActivity.getThemeDimensionPixel(R.dimen.dlg_padding);

		// title bar
		mGrpTitle = new RelativeLayout(getThemeContext());
		mGrpTitle.setId(R.id.dlg_title_bar);
		Drawable drawable = mActivity.getThemeDrawable(R.drawable.bg_dlg_title);
		mGrpTitle.setBackgroundDrawable(drawable);

		mGrpTitle.setPadding(padding, 0, padding, 0);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				mActivity.getThemeDimensionPixel(R.dimen.dlg_title_height));
		addView(mGrpTitle, params);

		// Logo
		mLogoView = new View(getThemeContext());
		mLogoView.setId(R.id.dlg_logo);
		mLogoView.setBackgroundDrawable(mActivity
				.getThemeDrawable(R.drawable.stat_logo));
		int iconSize = mActivity
				.getThemeDimensionPixel(R.dimen.dlg_title_icon_size);
		RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(
				iconSize, iconSize);
		paramsLogo.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsLogo.setMargins(0, 0, mActivity
				.getThemeDimensionPixel(R.dimen.dlg_title_logo_padding), 0);
		mGrpTitle.addView(mLogoView, paramsLogo);
		// The logo starts hidden; setLogoVisible shows it.
		mLogoView.setVisibility(View.GONE);

		// Title
		mTxtTitle = new TextView(getThemeContext());
		mTxtTitle.setTextColor(mActivity.getThemeColor(R.color.dlg_title));
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.dlg_title_text_size));
		mTxtTitle.setText(R.string.dlg_title_common);
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// RelativeLayout.TRUE is the value addRule(int) sets by default.
		lpTitle.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The title is placed to the right of the logo by the logo's id, which is why the logo is
		// given one.
		lpTitle.addRule(RelativeLayout.RIGHT_OF, mLogoView.getId());
		mGrpTitle.addView(mTxtTitle, lpTitle);

		// The close button and the title exit button below get the same size and the same
		// right-aligned, vertically centered slot; each starts hidden and has its own visibility
		// setter and click listener setter.
		mBtnClose = new ImageButton(mActivity);
		mBtnClose.setImageDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_pop));
		mBtnClose.setBackgroundDrawable(null);

		mBtnClose.setVisibility(View.GONE);
		int exitSize = mActivity
				.getThemeDimensionPixel(R.dimen.dlg_title_exit_size);
		paramsLogo = new RelativeLayout.LayoutParams(exitSize, exitSize);
		paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsLogo.addRule(RelativeLayout.CENTER_VERTICAL);
		// 5 dp converted to pixels becomes the inner padding of both icon buttons, so the icon
		// draws inside the exitSize box.
		int defaultPadding = (int) mActivity.dip2px(5);
		mBtnClose.setPadding(defaultPadding, defaultPadding, defaultPadding,
				defaultPadding);
		mGrpTitle.addView(mBtnClose, paramsLogo);

		mTitleExit = new ImageButton(getThemeContext());
		mTitleExit.setImageDrawable(mActivity
				.getThemeDrawable(R.drawable.ic_pop));
		mTitleExit.setBackgroundDrawable(null);
		paramsLogo = new RelativeLayout.LayoutParams(exitSize, exitSize);
		paramsLogo.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mTitleExit.setPadding(defaultPadding, defaultPadding, defaultPadding,
				defaultPadding);
		mGrpTitle.addView(mTitleExit, paramsLogo);
		setTitleExitVisible(false);

		// Container
		createVisibleAreaView(padding, params);
		createContainerView(padding, params);

		// button bar divider
		mBottomDivider = new View(getThemeContext());
		mBottomDivider.setId(R.id.dlg_button_bar_divider);
		mBottomDivider.setBackgroundResource(R.drawable.divider);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) 1);
		addView(mBottomDivider, params2);

		// Buttons
		mGrpButtons = new LinearLayout(getThemeContext());
		mGrpButtons.setId(R.id.dlg_button_bar);
		mGrpButtons.setOrientation(LinearLayout.HORIZONTAL);
		mGrpButtons.setGravity(Gravity.CENTER_VERTICAL);
		params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(mGrpButtons, params2);

		int buttonBarHeight = mActivity
				.getThemeDimensionPixel(R.dimen.dlg_button_bar_height);

		mBtnPositive = new TextView(getThemeContext());
		mBtnPositive.setGravity(Gravity.CENTER);
		mBtnPositive.setTextColor(mActivity
				.getThemeColor(R.color.dlg_btn_other));
		mBtnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.dlg_button_text_size));

		mBtnNeutral = new TextView(getThemeContext());
		mBtnNeutral.setVisibility(View.GONE);
		mBtnNeutral.setGravity(Gravity.CENTER);
		mBtnNeutral
				.setBackgroundResource(R.drawable.btn_dlg);
		mBtnNeutral
				.setTextColor(mActivity.getThemeColor(R.color.dlg_btn_other));
		mBtnNeutral.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.dlg_button_text_size));

		mNeutralDivider = new View(getThemeContext());
		mNeutralDivider.setVisibility(View.GONE);
		mNeutralDivider.setId(R.id.dlg_button_neutral_divider);
		mNeutralDivider.setBackgroundResource(R.drawable.divider);
		// One-pixel-wide, full-height params shared by both button dividers.
		LayoutParams paramsDivider = new LayoutParams((int) 1,
				LayoutParams.MATCH_PARENT);

		mBtnNegative = new TextView(getThemeContext());
		mBtnNegative.setGravity(Gravity.CENTER);
		mBtnNegative
				.setTextColor(mActivity.getThemeColor(R.color.dlg_btn_left));
		mBtnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.dlg_button_text_size));

		mNegativeDivider = new View(getThemeContext());
		mNegativeDivider.setId(R.id.dlg_button_negative_divider);
		mNegativeDivider.setBackgroundResource(R.drawable.divider);

		// One LayoutParams instance with weight 1 is shared by all three buttons, so visible
		// buttons split the bar width equally, gone ones take no space, and any change made
		// through one button's getLayoutParams, as in setPositiveMargin or resetButtonsLayout,
		// applies to all three.
		params2 = new LayoutParams(LayoutParams.MATCH_PARENT, buttonBarHeight);
		params2.gravity = Gravity.CENTER;
		params2.weight = 1;
		// Child order left to right is negative, its divider, neutral, its divider, positive;
		// resetButtonsLayout relies on this order when it decides which divider separates two
		// buttons.
		mGrpButtons.addView(mBtnNegative, params2);
		mGrpButtons.addView(mNegativeDivider, paramsDivider);
		mGrpButtons.addView(mBtnNeutral, params2);
		mGrpButtons.addView(mNeutralDivider, paramsDivider);
		mGrpButtons.addView(mBtnPositive, params2);

		// Default
		mBtnPositive.setBackgroundDrawable(mActivity
				.getResDrawable(R.drawable.dlg_btn_right));
		mBtnNegative.setBackgroundDrawable(mActivity
				.getResDrawable(R.drawable.dlg_btn_left));
	}

	/**
	 * Width comes from getDialogWidth and height is 0 with weight 1, so this area fills whatever
	 * height the title and button bars leave; top and bottom padding are 16 dp converted to
	 * pixels.
	 */
	public void createVisibleAreaView(int padding, LayoutParams p) {
		mVisibleArea = new LinearLayout(getThemeContext());
		mVisibleArea.setOrientation(LinearLayout.VERTICAL);
		p = new LayoutParams(getDialogWidth(), 0, 1);
		mVisibleArea.setPadding(padding, (int) mActivity.dip2px(16), padding,
				(int) mActivity.dip2px(16));
		addView(mVisibleArea, p);
	}

	/**
	 * mContainer keeps LinearLayout's default horizontal orientation and wraps its content height,
	 * centered vertically within mVisibleArea.
	 */
	public void createContainerView(int padding, LayoutParams p) {
		mContainer = new LinearLayout(getThemeContext());
		mContainer.setGravity(Gravity.CENTER_VERTICAL);
		p = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER_VERTICAL;
		mVisibleArea.addView(mContainer, p);
	}

	/**
	 * Appends a FrameLayout as the last child of this layout, so when called after construction it
	 * lands below the button bar; getAdsContainer returns null until this is called.
	 */
	public void createADSAreaView(LayoutParams p) {
		// adsMarketArea
		mAdsArea = new FrameLayout(getThemeContext());
		addView(mAdsArea, p);
	}

	public ViewGroup getAdsContainer() {
		return mAdsArea;
	}

	/**
	 * 重置按钮
	 */
	private void resetButtonsLayout() {

		// Counts buttons that are not GONE, so an INVISIBLE button still counts. Zero or three
		// buttons leave backgrounds and dividers untouched.
		int btnCount = (mBtnPositive.getVisibility() == View.GONE ? 0 : 1)
				+ (mBtnNegative.getVisibility() == View.GONE ? 0 : 1)
				+ (mBtnNeutral.getVisibility() == View.GONE ? 0 : 1);
		// With one button both dividers hide and that button takes the bg_dialog_body_down
		// background; its left margin is reset, which through the shared params clears it for all
		// buttons.
		if (btnCount == 1) {
			TextView btnSingle;
			if (mBtnPositive.getVisibility() == View.VISIBLE) {
				btnSingle = mBtnPositive;
			} else if (mBtnNegative.getVisibility() == View.VISIBLE) {
				btnSingle = mBtnNegative;
			} else {
				btnSingle = mBtnNeutral;
			}
			mNeutralDivider.setVisibility(View.GONE);
			mNegativeDivider.setVisibility(View.GONE);
			btnSingle.setBackgroundDrawable(mActivity
					.getResDrawable(R.drawable.bg_dialog_body_down));
			LinearLayout.LayoutParams btnSingleParams = (LinearLayout.LayoutParams) btnSingle
					.getLayoutParams();
			btnSingleParams.leftMargin = 0;
		} else if (btnCount == 2) {
			TextView btnPositive;
			TextView btnNegative;
			// With two buttons the left one gets dlg_btn_left and the right one dlg_btn_right.
			// Example: negative and positive visible, neutral gone, so this branch pairs negative
			// with positive and shows only the negative divider; with negative gone, neutral and
			// positive pair and only the neutral divider shows.
			if (mBtnNegative.getVisibility() == View.VISIBLE) {
				btnNegative = mBtnNegative;
				btnPositive = mBtnNeutral.getVisibility() == View.VISIBLE ? mBtnNeutral
						: mBtnPositive;
				mNeutralDivider.setVisibility(View.GONE);
				mNegativeDivider.setVisibility(View.VISIBLE);
			} else {
				mNeutralDivider.setVisibility(View.VISIBLE);
				mNegativeDivider.setVisibility(View.GONE);
				btnNegative = mBtnNeutral;
				btnPositive = mBtnPositive;
			}
			btnNegative.setBackgroundDrawable(mActivity
					.getResDrawable(R.drawable.dlg_btn_left));
			btnPositive.setBackgroundDrawable(mActivity
					.getResDrawable(R.drawable.dlg_btn_right));
		}

	}

	public void setVisibleAreaPadding(int left, int top, int right, int bottom) {
		if (mVisibleArea != null) {
			mVisibleArea.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * Edits the shared button params in place without calling setLayoutParams, so the width and
	 * the 2 dp left and 6 dp right margins show up on the next layout pass and on all three
	 * buttons.
	 */
	public void setPositiveMargin(MarketBaseActivity activity) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnPositive
				.getLayoutParams();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.leftMargin = MarketBaseActivity.dip2px(activity, 2);
		layoutParams.rightMargin = MarketBaseActivity.dip2px(activity, 6);
	}

	public void setImgIconSize(int id_w, int id_h, int margin) {
		RelativeLayout.LayoutParams paramsLogo;
		paramsLogo = new RelativeLayout.LayoutParams(
				mActivity.getThemeDimensionPixel(id_w),
				mActivity.getThemeDimensionPixel(id_h));
		paramsLogo.rightMargin = mActivity.getThemeDimensionPixel(margin);
		paramsLogo.addRule(RelativeLayout.CENTER_VERTICAL);
	}
	
	public void setLogoVisible(boolean visible) {
		if (mLogoView != null) {
			mLogoView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTitle(int title_id) {
		setTitle(mActivity.getThemeString(title_id));
	}

	/**
	 * Both setTitle overloads end here, passing the text through
	 * StringUtils.getHighLightTextByHtml; the message text in setTextContent takes the same path.
	 */
	public void setTitle(CharSequence title_string) {
		if (mTxtTitle != null)
			mTxtTitle.setText(StringUtils.getHighLightTextByHtml(title_string));
	}

	public void setTitleExitVisible(boolean visible) {
		if (mTitleExit != null)
			mTitleExit.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitleExitClickListener(View.OnClickListener listener) {
		mTitleExit.setOnClickListener(listener);
	}

	public void setBtnCloseVisible(boolean visible) {
		mBtnClose.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setPositiveButtonText(int id) {
		setPositiveButtonText(mActivity.getThemeString(id));
	}

	public void setPositiveButtonText(CharSequence text) {
		mBtnPositive.setText(text);
	}

	public void setPositiveButtonTextSize(int unit, float textSize) {
		mBtnPositive.setTextSize(unit, textSize);
	}

	public void setPositiveButtonListener(View.OnClickListener listener) {
		mBtnPositive.setOnClickListener(listener);
	}

	/**
	 * Unlike the neutral and negative visibility setters, this one does not call
	 * resetButtonsLayout, so backgrounds and dividers keep their current state.
	 */
	public void setPositiveButtonVisible(boolean visible) {
		mBtnPositive.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The divider set here can be overridden right away by resetButtonsLayout. Example: negative
	 * and neutral visible, positive gone gives two buttons, so the neutral divider is hidden again
	 * and the negative divider shown between them.
	 */
	public void setNeutralButtonVisible(boolean visible) {
		mBtnNeutral.setVisibility(visible ? View.VISIBLE : View.GONE);
		mNeutralDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
		resetButtonsLayout();
	}

	public void setNeutralButtonText(int id) {
		setNeutralButtonText(mActivity.getThemeString(id));
	}

	public void setNeutralButtonTextSize(int unit, float textSize) {
		mBtnNeutral.setTextSize(unit, textSize);
	}

	public void setNeutralButtonText(CharSequence text) {
		mBtnNeutral.setText(text);
	}

	public void setNeutralButtonListener(View.OnClickListener listener) {
		mBtnNeutral.setOnClickListener(listener);
	}

	public void setCloseButtonListener(View.OnClickListener listener) {
		mBtnClose.setOnClickListener(listener);
	}

	public void setNegativeButtonVisible(boolean visible) {
		mBtnNegative.setVisibility(visible ? View.VISIBLE : View.GONE);
		mNegativeDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
		resetButtonsLayout();
	}

	public void setNegativeButtonText(int id) {
		setNegativeButtonText(mActivity.getThemeString(id));
	}

	/**
	 * Setting the text also makes the negative button visible, without touching its divider or
	 * rerunning resetButtonsLayout.
	 */
	public void setNegativeButtonText(CharSequence text) {
		mBtnNegative.setText(text);
		mBtnNegative.setVisibility(View.VISIBLE);
	}

	public void setNegativeButtonTextSize(int unit, float textSize) {
		mBtnNegative.setTextSize(unit, textSize);
	}

	public void setNegativeButtonListener(View.OnClickListener listener) {
		mBtnNegative.setOnClickListener(listener);
	}

	/**
	 * 设置标题资源能否现实
	 */
	public void setTitleVisible(boolean visible) {
		int b = (visible ? View.VISIBLE : View.GONE);
		mGrpTitle.setVisibility(b);
	}

	public void setButtonsVisible(boolean visible) {
		int b = (visible ? View.VISIBLE : View.GONE);
		mGrpButtons.setVisibility(b);
		mBottomDivider.setVisibility(b);
	}

	public void setButtonBarBackgroundResource(int resId) {
		mGrpButtons.setBackgroundResource(resId);
	}

	public void setButtonBarBackgroundDrawable(Drawable b) {
		mGrpButtons.setBackgroundDrawable(b);
	}

	public void setTitleTextColor(int color) {
		mTxtTitle.setTextColor(color);
	}

	/**
	 * Only the positive and negative buttons are recolored; the neutral button keeps its color.
	 * The two background setters below cover the same pair.
	 */
	public void setButtonTextColor(int color) {
		mBtnPositive.setTextColor(color);
		mBtnNegative.setTextColor(color);
	}

	public void setButtonResource(int resId) {
		mBtnPositive.setBackgroundResource(resId);
		mBtnNegative.setBackgroundResource(resId);
	}

	public void setButtonDrawable(int id) {
		mBtnPositive.setBackgroundDrawable(mActivity.getThemeDrawable(id));
		mBtnNegative.setBackgroundDrawable(mActivity.getThemeDrawable(id));
	}

	public void setBottomDividerDrawable(Drawable drawable) {
		mBottomDivider.setBackgroundDrawable(drawable);
	}

	/**
	 * Replaces everything in the title bar, including the logo, title text and both icon buttons;
	 * those fields still point at the detached views, so their setters no longer change what is
	 * shown. A null view is ignored and leaves the default title bar. Existing RelativeLayout
	 * params on the view are kept; otherwise wrap-content params are attached.
	 */
	public void setTitleView(View content) {
		if (content == null)
			return;

		mGrpTitle.removeAllViews();
		// Height switches from the fixed theme title height to wrap content so the custom view
		// decides it.
		mGrpTitle.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		ViewGroup.LayoutParams params;
		if (content.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			params = content.getLayoutParams();
		} else {
			params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			content.setLayoutParams(params);

		}
		mGrpTitle.addView(content);
	}

	/**
	 * Removes the previous content first, so at most one content view sits in mContainer. Passing
	 * null just clears it and leaves mContent null. Without params the view wraps both dimensions;
	 * any non-null content receives the dlg_content id.
	 */
	public void setContentView(View content, ViewGroup.LayoutParams params) {
		if (mContent != null) {
			mContainer.removeView(mContent);
		}

		mContent = content;

		if (mContent == null)
			return;

		mContent.setId(R.id.dlg_content);

		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		mContainer.addView(mContent, params);
	}

	public void setContentView(View content) {
		setContentView(content, null);
	}

	public void setTextContent(int resId) {
		setTextContent(resId, false);
	}

	public void setTextContent(int id, boolean flag) {
		String msg = mActivity.getThemeString(id);
		setTextContent(msg, flag);
	}

	public void setTextContent(CharSequence msg) {
		setTextContent(msg, false);
	}

	/**
	 * 奖券弹框：调整标题栏高度
	 */
	public void setLotteryDialog() {
		// The lottery height is written straight into the existing params and takes effect on the
		// next layout.
		int titleBarHeight = mActivity

		.getThemeDimensionPixel(R.dimen.dlg_title_bar_height_lottery);

		if (mGrpTitle != null)

			mGrpTitle.getLayoutParams().height = titleBarHeight;

	}

	/**
	 * 分享弹框：调整标题栏左右间隙并显示退出按钮
	 */
	public void setShareDialog() {
		// Horizontal title padding becomes the share padding plus the content padding, the same on
		// both sides.
		int paddingLeftRightNew = mActivity
				.getThemeDimensionPixel(R.dimen.dlg_share_title_bar_padding)
				+ mActivity
						.getThemeDimensionPixel(R.dimen.dlg_content_padding_left_right);

		if (mGrpTitle != null)

			mGrpTitle.setPadding(paddingLeftRightNew, 0, paddingLeftRightNew, 0);

		// 显示退出按钮
		setTitleExitVisible(true);
	}

	/**
	 * Allows 90% of the screen height minus 200 dp for the message. Example: a 1920 px tall screen
	 * at density 3 gives 1728 - 600 = 1128 px.
	 */
	private int getMaxHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int maxHeight = (int) (metrics.heightPixels * 0.9 - mActivity
				.dip2px(200));
		return maxHeight;

	}

	public void setTextContent(final CharSequence msg, boolean flag) {

		final TextView msgView = new WordBreakTextView(getThemeContext());

		msgView.setTextColor(mActivity.getThemeColor(R.color.dlg_msg));
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity
				.getThemeDimensionPixel(R.dimen.dlg_msg_title_size));
		msgView.setGravity(Gravity.CENTER_VERTICAL);
		msgView.setText(StringUtils.getHighLightTextByHtml(msg));
		setContentView(msgView);

		// 设置当控件layout完成后调用，为了得到正确的lineCount
		msgView.post(new Runnable() {
			@Override
			public void run() {
				// Estimates the text height as text size times line count, ignoring line spacing;
				// if that exceeds maxHeight the view height is capped. Example: 42 px text over 30
				// lines gives 1260 px, above 1128, so the height becomes 1128.
				int maxHeight = getMaxHeight();
				// 计算行高
				if (mActivity
						.getThemeDimensionPixel(R.dimen.dlg_msg_title_size)
						* msgView.getLineCount() > maxHeight) {
					ViewGroup.LayoutParams params = msgView.getLayoutParams();
					params.height = maxHeight;
					msgView.setLayoutParams(params);
				}
				// A single line gets 10 dp padding above and below; several lines get only bottom
				// padding, 8 dp when the ro.miui.ui.version.code system property is set and 2 dp
				// otherwise.
				if (msgView.getLineCount() == 1) {
					msgView.setPadding(0, (int) mActivity.dip2px(10), 0, (int) mActivity
							.dip2px(10));
				} else {
					if (TextUtils.isEmpty(SystemUtils
							.getSystemProperty("ro.miui.ui.version.code"))) {
						msgView.setPadding(0, 0, 0, (int) mActivity.dip2px(2));
					} else {
						msgView.setPadding(0, 0, 0, (int) mActivity.dip2px(8));
					}
				}
			}
		});

		// With flag set, 300 ms later the message is moved into a ScrollView around a
		// RelativeLayout. setContentView(null) runs first to detach msgView from mContainer,
		// because a view that still has a parent cannot be added to another.
		if (flag) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					setContentView(null);
					ScrollView scrollView = new ScrollView(getContext());
					RelativeLayout relativeLayout = new RelativeLayout(
							getContext());
					relativeLayout.addView(msgView,
							new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
					scrollView.addView(relativeLayout,
							new ScrollView.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT));
					// The same text-size times line-count estimate decides whether the scroll view
					// gets a fixed maxHeight or wraps its content.
					int maxHeight = getMaxHeight();
					// 计算行高
					if (mActivity
							.getThemeDimensionPixel(R.dimen.dlg_msg_title_size)
							* msgView.getLineCount() > maxHeight) {
						setContentView(scrollView,
								new ViewGroup.LayoutParams(
										LayoutParams.WRAP_CONTENT, maxHeight));
					} else {
						setContentView(scrollView);
					}
				}
			}, 300);

		}

	}

	/**
	 * Transparent cache hint and background let the dialog background show through the list.
	 */
	public void setListContent(ListAdapter adapter) {
		final ListView listView = new MarketListView(mActivity);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setAdapter(adapter);

		setContentView(listView);
	}

	/**
	 * Three fixed columns; the transparent colors here replace the page color that the
	 * MarketGridView constructor sets.
	 */
	public void setGridContent(ListAdapter adapter) {
		final MarketGridView gridView = new MarketGridView(mActivity);
		gridView.setNumColumns(3);
		gridView.setCacheColorHint(Color.TRANSPARENT);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		gridView.setAdapter(adapter);
		setContentView(gridView);
	}

	/**
	 * The HTML is loaded as UTF-8 with empty base and history URLs. Any link the page tries to
	 * open is sent out as a browsable ACTION_VIEW intent, and returning true keeps the WebView
	 * itself from navigating; if no app handles the intent the error is only logged.
	 */
	public void setWebContent(String html) {
		final WebView webView = new WebView(mActivity);
		webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				try {
					mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtils.e(e);
				}
				return true;
			}
		});
		setContentView(webView);
	}

	/**
	 * The background covers the padded visible area only, not the title bar or the button bar.
	 */
	public void setContentBackground(Drawable bgDrawable) {
		mVisibleArea.setBackgroundDrawable(bgDrawable);
	}

	/**
	 * Width used for the visible area, WRAP_CONTENT here. It is called from the constructor
	 * through initLayout, so a subclass override runs before the subclass's own fields are
	 * initialized.
	 */
	public int getDialogWidth() {
		return LayoutParams.WRAP_CONTENT;
	}
}
