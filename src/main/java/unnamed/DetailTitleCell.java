/*
 * List cell that shows a banner item with a single-line title, taken from its reviews content,
 * plus a 1px divider below the parent's content. The title is set when the cell is built and again
 * on every setItem or bind call. updateVisibility hides the title when the text is empty and
 * adjusts the container's bottom margin, which getBottomMargin then reports. A click listener,
 * added only when bindClickListener is called, reports statistics and dispatches the item's banner
 * action.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;

public class DetailTitleCell extends AppItemBase {

	protected TextView titleView;
	private View divider;
	/**
	 * Holds the container's last applied bottom margin; it stays 0 until updateVisibility sets it.
	 */
	private int bottomMargin = 0;
	
	@Override
	public void bind(Object data3) {
		// Casts and delegates, so bind and setItem share the same title update.
		setItem((SingleColumnsBanner) data3);
	}
	
	public DetailTitleCell(MarketBaseActivity activity, AbsListView parent, SingleColumnsBanner data3,
			ViewGroup.LayoutParams itemLayoutParams, boolean useMask, boolean clickEffect,
			ListItemController controller) {
		super(activity, parent, data3, itemLayoutParams, useMask, clickEffect, controller);
		// setTitle does nothing while titleView is still null or the text is empty.
		if (data3 != null)
			setTitle(data3.getReviewsContent());
	}
	
	public DetailTitleCell(MarketBaseActivity activity, AbsListView parent, SingleColumnsBanner data3,
			boolean useMask, boolean clickEffect, ListItemController controller) {
		
		// Wraps the item in a list-level layout with width and height both WRAP_CONTENT.
		this(activity, parent, data3, new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), useMask,
				clickEffect, controller);
	}
	
	@Override
	public int getBottomMargin() {
		return this.bottomMargin;
	}
	
	public void setDividerVisible(boolean visible) {
		if (divider != null)
			divider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void bindClickListener() {
		if (getRootView() != null) {
			getRootView().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A click is ignored when there is no data or banner info, or when ViewUtils
					// flags it as a repeat for the 500 argument.
					if (getData3() != null && ((SingleColumnsBanner) getData3()).getBannerInfo() != null
							&& !ViewUtils.isRepeatedClick(500)) {
						// Steps run in order: the stat and the ad click are reported, the banner
						// fields are copied onto the banner info, and then the action is
						// dispatched with this cell's position.
						StatsReporter.report(getStatId(0));
						AdStatistics.getInstance().reportClicked((BannerInfo) getData3());
						((SingleColumnsBanner) getData3()).copyTo(
								(BannerInfo) ((SingleColumnsBanner) getData3()).getBannerInfo());
						ActionDispatcher.getInstance().dispatch(((SingleColumnsBanner) getData3()).getBannerInfo(),
								getPosition(), getActivity6(), 1, ((SingleColumnsBanner) getData3()).getActionExtra());
					}
				}
			});
		}
	}
	
	protected void setTitleVisible(boolean visible) {
		if (titleView != null) {
			beginLayoutUpdate();
			titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
			endLayoutUpdate();
		}
	}
	
	public void setTitle(CharSequence title) {
		// A null or empty title leaves the previous text in place; updateVisibility is what hides
		// the view.
		if (titleView != null && !StringUtil.isEmpty(title))
			titleView.setText(title);
	}
	
	@Override
	public void setItem(SingleColumnsBanner item) {
		super.setItem(item);
		if (item != null)
			setTitle(item.getReviewsContent());
	}
	
	@Override
	public void initViews(MarketBaseActivity activity) {
		super.initViews(activity);
		
		titleView = new TextView(baseActivity);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				baseActivity.getDimenPixelSize(2131165647));
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleView.setTextColor(activity.getThemeColor(2131099857));
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.topMargin = baseActivity.dpToPx(7.0F);
		this.container.addView(titleView, param);
		
		divider = new View(baseActivity);
		divider.setBackgroundDrawable(baseActivity.getDrawableRes(2131231199));
		param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		// The divider goes into contentContainer, not the container that holds the title. It
		// starts visible or gone according to showDivider.
		contentContainer.addView(divider, param);
		
		setDividerVisible(showDivider);

	}
	
	@Override
	protected void updateVisibility() {
		// With no data, the title is hidden and both the parent's update and the margin change are
		// skipped.
		if (getData3() == null) {
			setTitleVisible(false);
			return;
		}
		
		super.updateVisibility();
		boolean emptyTitle = StringUtil.isEmpty((CharSequence) ((SingleColumnsBanner) getData3()).getReviewsContent());
		setTitleVisible(!emptyTitle);
		this.applyBottomMargin(!emptyTitle);
	}
	
	private void applyBottomMargin(boolean hasTitle) {
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) this.container.getLayoutParams();
		// The margin is 7dp below a cell with a title and 12dp without one. It is stored so that
		// getBottomMargin matches the layout.
		this.bottomMargin = param.bottomMargin = hasTitle ? baseActivity.dpToPx(7.0F) : baseActivity.dpToPx(12.0F);
		this.container.requestLayout();
	}
	
	@Override
	public void onThemeInfo(DetailThemeInfo theme) {
		super.onThemeInfo(theme);
		// Theme type 0 keeps the color set in initViews.
		if (theme != null && theme.getThemeType() != 0) {
			this.titleView.setTextColor(theme.getTextColor());
		}
	}
}
