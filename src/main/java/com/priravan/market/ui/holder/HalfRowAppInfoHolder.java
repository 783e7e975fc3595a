/*
 * Renders one app as a half-width list cell: a title, a download count, a right-hand info text and
 * a bottom-right operation button in which a text label and a progress bar overlap. The overridden
 * hooks createContentView, createOperationView, setupContentLayoutParams,
 * setupOperationLayoutParams and onState supply the views, their placement and the per-state
 * button updates. The label and the bar are shown alternately: setting label text hides the bar,
 * and setting progress hides the label. mIsInitProgress and lastState decide whether a progress
 * change is animated.
 */
package com.priravan.market.ui.holder;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.ui.widget.MarqueeItem;
import com.priravan.common.util.LogUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;

import java.util.List;

public class HalfRowAppInfoHolder extends AppInfoHolder implements
		MarqueeItem, View.OnClickListener {

	/**
	 * Title, download and right-info views stay null until createContentView inflates the layout,
	 * so every setter that touches them checks for null first.
	 */
	private TextView mTxtTitle;

	private TextView mTxtDownInfo;

	private TextView mTxtRightInfo;

	/**
	 * True only while setData refreshes the state, so progress applied during that refresh is not
	 * animated.
	 */
	private boolean mIsInitProgress;

	/**
	 * State last handled by onState, or -1 before any; undefined states leave it unchanged because
	 * the default branch returns early.
	 */
	private int lastState = -1;

	/**
	 * The label and mPrg share the same size and bottom-right slot in the operation view and are
	 * null until createOperationView runs.
	 */
	private TextView mTxtOp;

	private MarketProgressBar mPrg;

	public HalfRowAppInfoHolder(MarketBaseActivity aty, ImageListAdapter adapter, AppInfo data,
			int position, int index, List<Long> recommendInfo) {
		super(aty, adapter, data, index, recommendInfo);

		// Parity of position picks the background: 0, 2, 4 get the left-item drawable and 3 gets
		// the right-item one, while index is what goes to the base constructor.
		int res = position % 2 == 0 ? R.drawable.bg_feature_list_left_item
				: R.drawable.bg_feature_list_right_item;

		getContainer().setBackgroundResource(res);
		int leftPadding = getThemeResources().getDimensionPixelSize(
				R.dimen.list_decor_icon_padding_left);
		// Only the left padding is replaced by the themed dimension; top, right and bottom are
		// copied from the root view.
		getContainer().setPadding(leftPadding, getRootView().getPaddingTop(),
				getRootView().getPaddingRight(),
				getRootView().getPaddingBottom());
		// The root's own background is cleared, so only the container's parity background is
		// drawn.
		getRootView().setBackgroundDrawable(null);
		themeAdjust(position);
		setTitleTxtSize(aty.getDimensionPixel(R.dimen.half_row_list_title_txt_size));
		setTitleTxtColor(aty.getResources().getColor(
				R.color.half_row_list_title_txt));
		// data may be null here, unlike in setData, which dereferences it unchecked; the count is
		// concatenated with the themed suffix, e.g. 1200 followed by that string.
		if (data != null) {
			setDownInfo(data.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums));
		}
	}

	protected void themeAdjust(int position) {
	}

	@Override
	public void setData(AppInfo data) {
		super.setData(data);
		// The flag brackets resetProgress and refreshState, so a recycled holder starts from zero
		// progress and reaches its current state without animation.
		mIsInitProgress = true;
		resetProgress();
		refreshState();
		mIsInitProgress = false;
		this.setDownInfo(data.getDownloadNumber() + getActivity().getThemeString(R.string.downloadnums)); 
	}

	/**
	 * Clears both the initial and the current progress, the latter without animation.
	 */
	public void resetProgress() {
		if (mPrg != null) {
			mPrg.setInitialProgress(0);
			mPrg.setProgress(0, false);
		}
	}

	protected TextView getTxtRightInfo() {
		return mTxtRightInfo;
	}

	public void setPosition(int position) {
		super.setPosition(position);
	}

	@Override
	public void setTitle(CharSequence txt) {
		if (mTxtTitle != null) {
			// The text change sits between blockLayoutRequest and unblockLayoutRequest, as in most
			// setters here.
			this.blockLayoutRequest();
			mTxtTitle.setText(txt);
			this.unblockLayoutRequest();
		}
	}

	public void setDownInfo(CharSequence txt) {
		if (mTxtDownInfo != null) {
			this.blockLayoutRequest();
			mTxtDownInfo.setText(txt);
			this.unblockLayoutRequest();
		}
	}

	/**
	 * This cell has no left-info view, so the left-info setters and the right-info colour setter
	 * ignore their calls.
	 */
	public void setLeftInfo(CharSequence txt) {
		// do nothing;
	}

	public void setLeftInfoVisible(boolean visible) {
		// do nothing;
	}

	public void setRightInfoVisible(boolean visible) {
		if (mTxtRightInfo != null) {
			this.blockLayoutRequest();
			// GONE rather than INVISIBLE, so a hidden right info gives up its space.
			mTxtRightInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
			this.unblockLayoutRequest();
		}
	}

	public void setLeftInfoColor(int color) {
		// do nothing;
	}

	public void setRightInfoColor(int color) {
		// do nothing;
	}

	/**
	 * Writes into the right-info view; txt must be non-null because toString is called on it.
	 */
	@Override
	public void setBottomInfo(CharSequence txt) {
		if (mTxtRightInfo != null) {
			this.blockLayoutRequest();
			// Text ending with RichTxtView.MODE_1_MARK gets the delta colour and any other text
			// the content colour, and the text is trimmed afterwards.
			if (txt.toString().endsWith(RichTxtView.MODE_1_MARK)) {
				mTxtRightInfo.setTextColor(getActivity().getThemeColor(
						R.color.item_delta_text));
			} else {
				mTxtRightInfo.setTextColor(getActivity().getThemeColor(
						R.color.item_content));
			}
			mTxtRightInfo.setText(txt.toString().trim());
			this.unblockLayoutRequest();
		}
	}

	/**
	 * standardLayoutParams is not read here; with no operation view the incoming adaptLayoutParams
	 * is returned as it is.
	 */
	@Override
	protected RelativeLayout.LayoutParams setupOperationLayoutParams(
			ViewGroup.LayoutParams standardLayoutParams,
			RelativeLayout.LayoutParams adaptLayoutParams) {
		View operation = getOperationView();
		if (operation != null) {
			ViewGroup.LayoutParams lp = operation.getLayoutParams();
			if (lp != null) {
				// The operation view keeps its own width and height when it has layout params and
				// otherwise wraps its content; either way it is pinned bottom-right.
				adaptLayoutParams = new RelativeLayout.LayoutParams(lp.width, lp.height);
			} else {
				adaptLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			adaptLayoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adaptLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		return adaptLayoutParams;
	}

	@Override
	protected RelativeLayout.LayoutParams setupContentLayoutParams(
			ViewGroup.LayoutParams standardLayoutParams,
			RelativeLayout.LayoutParams adaptLayoutParams) {
		// getContentView must not be null here, because its layout params are read without a
		// check.
		View content = getContentView();
		View decor = getIconLayout();
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		if (lp != null) {
			adaptLayoutParams = new RelativeLayout.LayoutParams(lp.width,
					lp.height);
		} else {
			adaptLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		// Content sits to the right of the icon layout only when one exists, and is vertically
		// centred with equal left and right margins.
		if (decor != null) {
			adaptLayoutParams.addRule(RelativeLayout.RIGHT_OF,
					decor.getId());
		}
		adaptLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		adaptLayoutParams.leftMargin = getThemeResources().getDimensionPixelSize(
				R.dimen.half_row_list_center_margin);
		adaptLayoutParams.rightMargin = getThemeResources().getDimensionPixelSize(
				R.dimen.half_row_list_center_margin);
		return adaptLayoutParams;
	}

	@Override
	public int getIconSide() {
		return getActivity().getDimensionPixel(
				R.dimen.half_row_list_icon_side);
	}

	@Override
	protected View createOperatorDivider() {
		return null;
	}

	/**
	 * Looks up the divider by id first, so repeated calls add only one 1-pixel, full-width line at
	 * the top; the root must be a RelativeLayout.
	 */
	public void addTopLine() {
		RelativeLayout root = (RelativeLayout) getRootView();
		View line = root.findViewById(R.id.feature_divider);
		if (line == null) {
			line = new View(mActivity);
			line.setId(R.id.feature_divider);
			line.setBackgroundDrawable(mActivity
					.getResDrawable(R.drawable.divider));
			RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			fl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			root.addView(line, fl);
		}
	}

	/**
	 * Does nothing when no divider is present.
	 */
	public void removeTopLine() {
		RelativeLayout root = (RelativeLayout) getRootView();
		View line = root.findViewById(R.id.feature_divider);
		if (line != null) {
			root.removeView(line);
		}
	}

	@Override
	public View createContentView() {
		// If inflation returns null, the cached text views stay null and their setters do nothing.
		View contentView = inflate(R.layout.featured_app_item_content);
		if (contentView != null) {
			mTxtTitle = (TextView) contentView.findViewById(R.id.txt_title);
			mTxtTitle.setTypeface(Typeface.DEFAULT);
			mTxtDownInfo = (TextView) contentView
					.findViewById(R.id.txt_download);
			mTxtRightInfo = (TextView) contentView
					.findViewById(R.id.txt_right_info);
		}
		return contentView;
	}

	@Override
	public void dynamicAddDecorImg(View img, ViewGroup.LayoutParams lp) {
		// The decor image goes straight into the root RelativeLayout with the caller's params.
		RelativeLayout root = (RelativeLayout) getRootView();
		root.addView(img, lp);
	}

	/**
	 * The official, recommend and gift badges are not shown in this cell.
	 */
	@Override
	public void setOfficialImage(Drawable drawable) {
		// ignore
	}

	@Override
	public void setRecomImage(Drawable drawable) {
		// ignore
	}

	@Override
	public void setGiftImage(Drawable drawable) {
		// ignore
	}

	/**
	 * Builds a click target in which the label and the bar overlap; both duplicate the parent's
	 * state, so they draw its pressed and enabled look, and clicks anywhere on it go to this
	 * holder's onClick.
	 */
	public View createOperationView() {

		RelativeLayout rl = new RelativeLayout(getThemeContext()) {

			// Do not show a pressed state of its own while the parent item is pressed
			@Override
			public void setPressed(boolean pressed) {
				if (pressed && getParent() instanceof View) {
					if (((View) getParent()).isPressed()) {
						return;
					}
				}
				super.setPressed(pressed);
			}

		};

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.half_row_list_op_txt_width),
				getActivity().getThemeDimensionPixel(
						R.dimen.half_row_list_op_height));

		mTxtOp = new TextView(getThemeContext());
		mTxtOp.setGravity(Gravity.CENTER);
		mTxtOp.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		mTxtOp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getDimensionPixel(
						R.dimen.list_item_info_text_size));
		mTxtOp.setDuplicateParentStateEnabled(true);
		// Label and bar get identical params: op-text width, progress height, bottom-right, with 8
		// dp converted to pixels and truncated to int as the bottom margin.
		lp = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.half_row_list_op_txt_width),
				getActivity().getThemeDimensionPixel(
						R.dimen.half_row_list_progress_height));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.bottomMargin = (int) getActivity().dip2px(8);
		rl.addView(mTxtOp, lp);

		mPrg = new MarketProgressBar(getActivity());
		mPrg.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.feautred_btn_new));
		// The new bar starts at zero, both initial and current.
		resetProgress();
		mPrg.setProgressTextSize(getActivity().getThemeDimensionPixel(
				R.dimen.list_item_info_text_size));
		mPrg.setProgressTextColor(getActivity().getThemeColor(
				R.color.featured_btn_txt_new));
		mPrg.setDuplicateParentStateEnabled(true);
		lp = new RelativeLayout.LayoutParams(
				getActivity().getThemeDimensionPixel(
						R.dimen.half_row_list_op_txt_width),
				getActivity().getThemeDimensionPixel(
						R.dimen.half_row_list_progress_height));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.bottomMargin = (int) getActivity().dip2px(8);
		rl.addView(mPrg, lp);

		rl.setOnClickListener(this);

		return rl;
	}

	/**
	 * No right margin; the width equals the label width and the height fills the parent.
	 */
	public int getOperateViewRightMargin() {
		return 0;
	}

	public int getOperatorWidth() {
		return getActivity().getThemeDimensionPixel(
				R.dimen.half_row_list_op_txt_width);
	}

	public int getOperatorHeight() {
		return RelativeLayout.LayoutParams.MATCH_PARENT;
	}

	/**
	 * A negative value turns off initial progress and leaves visibility as it is, while zero or
	 * more sets the value and shows the bar.
	 */
	public void setDowloadedInitialProgress(float value) {
		if (mPrg != null) {
			if (value >= 0) {
				this.blockLayoutRequest();
				mPrg.setInitialProgress(value);
				mPrg.setVisibility(View.VISIBLE);
				this.unblockLayoutRequest();
			} else {
				mPrg.setInitialProgressEnabled(false);
			}
		}
	}

	/**
	 * Only progress above zero updates and shows the bar; zero leaves the bar as it was, but the
	 * label is hidden in both cases.
	 */
	public void setOperationProgress(int progress, boolean useAnime) {
		if (mPrg != null) {
			this.blockLayoutRequest();
			if (progress > 0) {
				mPrg.setProgress(progress, useAnime);
				mPrg.setVisibility(View.VISIBLE);
			}
			this.unblockLayoutRequest();
		}
		setHalfRawOperationTextVisible(false);
	}

	private void setHalfRawOperationTextVisible(boolean visible) {
		if (mTxtOp != null) {
			this.blockLayoutRequest();
			// INVISIBLE keeps the shared slot laid out, so the label and the bar never change the
			// cell's size.
			mTxtOp.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			this.unblockLayoutRequest();
		}
	}

	/**
	 * Null or empty text leaves the label untouched, yet the bar is still hidden.
	 */
	public void setHalfRawOperationText(CharSequence txt) {
		if (mTxtOp != null && !TextUtils.isEmpty(txt)) {
			this.blockLayoutRequest();
			mTxtOp.setText(txt);
			mTxtOp.setTextColor(getActivity().getThemeColorStateList(
					R.color.featured_btn_txt));
			mTxtOp.setVisibility(View.VISIBLE);
			this.unblockLayoutRequest();
		}
		setHalfRawOperationProgressVisible(false);
	}

	private void setHalfRawOperationProgressVisible(boolean visible) {
		if (mPrg != null) {
			this.blockLayoutRequest();
			mPrg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			this.unblockLayoutRequest();
		}
	}

	@Override
	public int getBodyPaddingRight() {
		return 0;
	}

	@Override
	protected MarketProgressBar getOperationBar() {
		return mPrg;
	}

	@Override
	protected TextView getOperationTxt() {
		return mTxtOp;
	}

	@Override
	protected void onState(int state, boolean forchange, float progress) {
		// Re-enables the label and the operation view on each call, because states 3 and 10
		// disable them and nothing else turns them back on.
		if (mTxtOp != null && getOperationView() != null) {
			mTxtOp.setDuplicateParentStateEnabled(true);
			mTxtOp.setEnabled(true);
			getOperationView().setEnabled(true);
		}
		switch (state) {
		case 0:
			// Most states change the label only when forchange is set; states 3 and 10 always do,
			// and state 6 does whenever the bar exists.
			if (forchange) {
				// App-from value 2 shows the data's own download text; any other value shows the
				// themed download string.
				if (getData().getAppFrom() == 2) {
					setHalfRawOperationText(getData().getDownloadTxt());
				} else {
					setHalfRawOperationText(getThemeResources().getString(
							R.string.download));
				}
			}
			setProStatus(0);
			break;
		case 1:
			setDowloadedInitialProgress(DownloadManager.getInstance(
					getActivity()).getDeltaDownloadInitialProgress(
					getData().getAid()));
			// Progress is scaled by 100 and truncated, e.g. 0.374 becomes 37; animation is skipped
			// during setData or right after state 8.
			setOperationProgress((int) (progress * 100),
					(mIsInitProgress || lastState == 8) ? false
							: true);
			setProStatus(0);
			if (forchange) {
				setBottomInfo(AppManager.getDownloadTotalOrDeltaSize(mActivity,getData().getAppSize(),getData().getAid(), getData().getPackageName()));
			}
			break;
		case 2:
			if (forchange) {
				setHalfRawOperationText(getThemeResources().getString(
						R.string.install));
			}
			setProStatus(1);
			break;
		case 3:
			setHalfRawOperationText(getThemeResources().getString(
					R.string.installing));
			if (mTxtOp != null && getOperationView() != null) {
				mTxtOp.setDuplicateParentStateEnabled(false);
				mTxtOp.setEnabled(false);
				getOperationView().setEnabled(false);
			}
			setProStatus(1);
			break;
		case 4:
			if (forchange) {
				setHalfRawOperationText(getThemeResources().getString(
						R.string.open));
			}
			setProStatus(2);

			break;
		case 5:
			if (forchange) {
				setHalfRawOperationText(getThemeResources().getString(
						R.string.update));
			}
			setProStatus(0);
			break;
		case 6:
			setDowloadedInitialProgress(DownloadManager.getInstance(
					getActivity()).getDeltaDownloadInitialProgress(
					getData().getAid()));
			// setOperationProgress hides the label, then the resume text shows it again and hides
			// the bar, so the cell ends with the label visible.
			setOperationProgress((int) (progress * 100), false);
			if (mPrg != null) {
				setHalfRawOperationText(getThemeResources().getString(
						R.string.resume));
			}
			setProStatus(1);
			break;
		case 7:
			if (forchange) {
				setHalfRawOperationText(getThemeResources().getString(
						R.string.feature_waiting));
			}
			setProStatus(0);
			break;
		case 8:
			if (forchange) {
				// Zeroes the bar before showing retry, so the next state-1 update starts from zero
				// without animation.
				resetProgress();
				setHalfRawOperationText(getThemeResources().getString(
						R.string.retry));
			}
			setProStatus(0);
			break;
		case 9:
			if (forchange) {
				setHalfRawOperationText(getThemeResources().getString(
						R.string.wait_to_check));
			}
			setProStatus(1);
			break;
		case 10:
			setHalfRawOperationText(getThemeResources().getString(
					R.string.checking));
			if (mTxtOp != null && getOperationView() != null) {
				mTxtOp.setDuplicateParentStateEnabled(false);
				mTxtOp.setEnabled(false);
				getOperationView().setEnabled(false);
			}
			setProStatus(-1);
			break;
		default:
			// An unknown state resets mState and returns before lastState is updated, so the
			// previous valid state is kept.
			mState = -1;
			LogUtils.e("Undefined state " + state);
			return;
		}

		lastState = state;

	}

	@Override
	public Drawable getContainerBackground() {
		// No drawable is supplied, because the constructor already set the container's parity
		// background resource.
		return null;
	}

}
