/*
 * Builds one gift row entirely in code and exposes setters that an adapter calls to fill it. The
 * root RelativeLayout holds an action button pinned to the right and centred vertically. To the
 * button's left sits a nested layout that stacks the title, the subtitle and a horizontal bar,
 * where a weighted progress bar shares the width with a fixed 91dp price label. Each setter writes
 * only to its own child view, and a tap on the button is passed to the registered GiftItemListener
 * along with this row. getRootView hands out the root layout built in the constructor.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.MarketProgressBar;

public class GiftItemView3 extends BaseItemView<GiftInfo> implements View.OnClickListener,
		PageRootView {
	/**
	 * Outer container returned by getRootView; every other view in the row hangs beneath it.
	 */
	private RelativeLayout rootLayout;
	private TextView titleView;
	private TextView subtitleView;
	private TextView priceView;
	private TextView actionButton;
	private MarketProgressBar progressBar;
	/**
	 * Receiver of button taps; while it is null, onClick does nothing.
	 */
	private GiftItemListener listener;

	public GiftItemView3(Context context, GiftInfo data) {
		super(context);
		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundResource(R.drawable.comm_btn_item_list_selector);
		RelativeLayout titleLayout = new RelativeLayout(context);
		// This padding and the rightMargin on titleLayoutParams are raw pixel values, unlike the
		// dpToPx sizes elsewhere, so they do not scale with screen density.
		titleLayout.setPadding(15, 0, 0, 15);

		titleView = new TextView(context);
		// The ids 1 and 2 given to the title and subtitle are what the BELOW rules on
		// subtitleParams and bottomParams point at, so the three blocks stack in this order.
		titleView.setId(1);
		titleView.setTextColor(context.getResources().getColor(R.color.content_blue_color));
		// Text sizes are given in pixels after dpToPx, so they scale with density but not with the
		// user's font-size setting.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
		titleView.setPadding(dpToPx(10), dpToPx(10), dpToPx(5), 0);
		titleView.setMaxLines(2);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = context.getResources().getDimensionPixelSize(
				R.dimen.recommend_para_item_category_text_h);
		titleLayout.addView(titleView, titleParams);

		subtitleView = new TextView(context);
		subtitleView.setId(2);
		subtitleView.setSingleLine();
		subtitleView.setTextColor(context.getResources().getColor(R.color.content_grey_color));
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(11));
		subtitleView.setPadding(dpToPx(10), 0, dpToPx(5), 0);
		RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		subtitleParams.addRule(RelativeLayout.BELOW, titleView.getId());
		subtitleParams.topMargin = context.getResources().getDimensionPixelSize(
				R.dimen.recommend_para_item_data_text_h);
		titleLayout.addView(subtitleView, subtitleParams);
		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new MarketProgressBar(context);
		progressBar.setId(3);
		progressBar.setProgressBackgroundResource(R.drawable.progress_bg);
		progressBar.setInitialProgress(0);
		progressBar.setProgressResource(R.drawable.progress_1);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, context.getResources()
						.getDimensionPixelSize(R.dimen.progress_step_height));
		progressParams.rightMargin = dpToPx(7);
		progressParams.leftMargin = dpToPx(5);
		// Width WRAP_CONTENT with weight 1 lets the bar take whatever horizontal space is left
		// after the 91dp price label and the margins.
		progressParams.weight = 1;
		progressParams.gravity = Gravity.CENTER_VERTICAL;
		bottomLayout.addView(progressBar, progressParams);
		priceView = new TextView(context);
		priceView.setId(4);
		priceView.setSingleLine();
		// One line cut with an ellipsis, so long price text cannot widen the 91dp slot and squeeze
		// the bar.
		priceView.setEllipsize(TextUtils.TruncateAt.END);
		priceView.setTextColor(0xff8a8a8a);
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(11));
		LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
				dpToPx(91), LinearLayout.LayoutParams.WRAP_CONTENT);
		priceParams.rightMargin = dpToPx(5);
		priceParams.gravity = Gravity.CENTER_VERTICAL;
		bottomLayout.addView(priceView, priceParams);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomParams.addRule(RelativeLayout.BELOW, subtitleView.getId());
		bottomParams.topMargin = dpToPx(5);
		titleLayout.addView(bottomLayout, bottomParams);

		actionButton = new TextView(context);
		actionButton.setId(10);
		actionButton.setText("领取");
		actionButton.setTextColor(context.getResources().getColorStateList(R.color.white_state_color));
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setBackgroundResource(R.drawable.spread_rank_list_layout_main_like_selector);
		// Keeps the button from showing the pressed or selected look when the whole row is
		// pressed.
		actionButton.setDuplicateParentStateEnabled(false);
		// Only this button gets a click listener here; onClick forwards the tap to listener.
		actionButton.setOnClickListener(this);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
				.getResources().getDimensionPixelSize(
						R.dimen.comm_boutton_text_size_h1));
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(context.getResources()
				.getDimensionPixelSize(R.dimen.over_clock_button_width),
				context.getResources().getDimensionPixelSize(
						R.dimen.comm_button_h));
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonParams.rightMargin = dpToPx(7);

		rootLayout.addView(actionButton, buttonParams);

		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, context.getResources()
						.getDimensionPixelSize(
								R.dimen.recommend_para_item_layout_h));
		// LEFT_OF the button's id 10 bounds the text block at the button's left edge, so long
		// titles wrap or are cut off before they reach it.
		titleLayoutParams.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
		titleLayoutParams.rightMargin = 10;

		rootLayout.addView(titleLayout, titleLayoutParams);
	}

	public void setListener(GiftItemListener listener) {
		this.listener = listener;
	}

	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setSubtitle(CharSequence subtitle) {
		if (subtitleView != null) {
			subtitleView.setText(subtitle);
		}
	}

	public void setPrice(CharSequence price, int color) {
		if (priceView != null) {
			// The colour is applied on every call, so a recycled row takes the caller's colour
			// instead of keeping an earlier one.
			priceView.setTextColor(color);
			priceView.setText(price);
		}

	}

	public void setButtonText(CharSequence text) {
		if (actionButton != null) {
			actionButton.setText(text);
		}
	}

	public void setButtonEnabled(boolean enabled) {
		if (actionButton != null) {
			actionButton.setEnabled(enabled);
		}
	}

	public void setProgress(int progress) {
		if (progressBar != null) {
			progressBar.setScaledProgress(progress, false);
		}
	}

	public void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			// GONE, unlike INVISIBLE, removes the bar from layout, so the price label moves to the
			// left edge of the bottom bar.
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (!visible) {
				// With the bar gone the price gets 5dp of left padding, and with it shown the
				// padding is reset to 0, so toggling back and forth never accumulates padding.
				priceView.setPadding(dpToPx(5),
						priceView.getPaddingTop(),
						priceView.getPaddingRight(),
						priceView.getPaddingBottom());
			} else {
				priceView.setPadding(dpToPx(0),
						priceView.getPaddingTop(),
						priceView.getPaddingRight(),
						priceView.getPaddingBottom());
			}
		}
	}

	public void setPriceVisible(boolean visible) {
		// 不改变价格视图的可见性
		TextView priceView = this.priceView;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Passes this row rather than the clicked button, so the listener can read the row's
			// data and position.
			listener.onGiftClicked(this);
		}
	}

	public interface GiftItemListener {
		void onGiftClicked(GiftItemView3 itemView);
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	@Override
	public void onShow() {

	}

	@Override
	public void initViews() {

	}

}
