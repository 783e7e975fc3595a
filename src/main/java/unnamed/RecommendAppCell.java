/*
 * Horizontal row of recommended apps: a title bar with a title and a "more" button, a two-color
 * description line, and eight progress item holders laid side by side. Holder widths come from
 * getItemWidth, which depends on the item count. bindItems resizes the holders after each bind and
 * then applies the detail theme. The group's status chooses the behavior. Status 0 defers to the
 * parent for the more button and clicks. Statuses 1 and 2 show the more button only when there are
 * more than four items, and open RecommendAppListActivity after storing the group in StateManager.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendAppListActivity;

import java.util.List;

public class RecommendAppCell extends MultiFlowBannerHolder {

	public RecommendAppCell(MarketBaseActivity activity, AppGroupInfo data3,
			ListItemController controller, boolean useMask,
			StatsProvider listener) {
		super(activity, data3, controller, useMask, listener, 0.38596490f);
	}
	
	@Override
	public void initViews17() {
		super.initViews17();
		// Adds 2dp of extra spacing between description lines and keeps the line-spacing
		// multiplier at 1.
		this.descView.setLineSpacing(1 * getActivity6().dpToPx(2), 1);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) this.descView.getLayoutParams();
		// The top margin is 5dp scaled by the list's device factor; if dpToPx(5) gives 10 and the
		// factor is 1.5, the margin is 15px.
		param.topMargin = (int) (getActivity6().dpToPx(5) * this.getScrollList().getDeviceFactor());
		this.descView.setLayoutParams(param);
	}
		
	@Override
	public View createTitleBar() {
		// Both the container and the more button send clicks to this object's onClick, which tells
		// them apart by comparing the view with moreButton.
		this.container = new RelativeLayout(getActivity6());
		this.container.setId(10);
		this.container.setOnClickListener(this);
		this.container.setBackgroundColor(Color.TRANSPARENT);
		
		this.moreButton = new TextView(getActivity6());
		this.moreButton.setId(2);
		this.moreButton.setSingleLine();
		this.moreButton.setEllipsize(TextUtils.TruncateAt.END);
		this.moreButton.setText("\u66f4\u591a");
		this.moreButton.setOnClickListener(this);
		this.moreButton.setClickable(true);
		this.moreButton.setGravity(Gravity.BOTTOM);
		this.moreButton.setTextColor(getActivity6().getThemeColor(2131099861));
		this.moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getActivity6().getDimenPixelSize(2131165648));
		this.moreButton.setPadding(getActivity6().getDimenPixelSize(2131165337), 
				baseActivity.dpToPx(10), getActivity6().getDimenPixelSize(2131165337), 0);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The rules pin the "more" button to the right edge and center it vertically.
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		this.container.addView(this.moreButton, param);
		
		this.titleView = new TextView(getActivity6());
		this.titleView.setText("\u8fd9\u91cc\u662f\u6807\u9898!");
		this.titleView.setSingleLine();
		this.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.titleView.setEllipsize(TextUtils.TruncateAt.END);
		// 12dp side padding and 10dp top padding; the more button uses the same 10dp top padding.
		this.titleView.setPadding(getActivity6().dpToPx(12), baseActivity.dpToPx(10), 
				getActivity6().dpToPx(12), 0);
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getActivity6().getDimenPixelSize(2131166028));
		this.titleView.setTextColor(getActivity6().getThemeColor(2131099859));
		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// LEFT_OF places the title to the left of the "more" button, so a long title ellipsizes
		// instead of overlapping it.
		param.addRule(RelativeLayout.LEFT_OF, this.moreButton.getId());
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.rightMargin = getActivity6().dpToPx(3);
		this.container.addView(this.titleView, param);
		
		return this.container;
    }
	
	@Override
	public int getBottomMargin() {
		// Returns 2dp only while the description is visible; a missing or hidden description gives
		// 0.
		return this.descView == null || this.descView.getVisibility() != View.VISIBLE ? 0 : getActivity6().dpToPx(2);
	}

	@Override
	protected void createItemHolders() {
		// All eight holders are created up front. Each starts at the itemWidth field, and
		// bindItems later corrects it to getItemWidth.
		for (int i = 0; i < 8; ++i) {
			ProgressItem item = new ProgressItem(getActivity6(), null,
					getParent2(), forceRefresh, getData3().getDisplayType()) {
				
				@Override
				protected int getStatCode(int position) {
					// Status 2 uses fixed codes for the listed positions; other statuses take stat
					// ids 1 to 3 from this cell. Any position without a case returns 0.
					if (RecommendAppCell.this.getData3().getStatus() == 2) {
						if (position == 0)
							return 17891347;
						else if (position == 5)
							return 17891348;
						else if (position == 8)
							return 17891363;
							
					} else {
						if (position == 0)
							return (int) RecommendAppCell.this.getStatIdAt(1);
						else if (position == 5)
							return (int) RecommendAppCell.this.getStatIdAt(2);
						else if (position == 8)
							return (int) RecommendAppCell.this.getStatIdAt(3);
					}
					return 0;
				}
				
				@Override
				public float getScale() {
					// The holders scale by the same device factor used for the description margin.
					return RecommendAppCell.this.getScrollList().getDeviceFactor();
				}
			};
			this.getItems().add(item);
			item.setPosition(i, false);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.CENTER_VERTICAL;
			contentContainer.addView(item.getView(), param);
		}
	}
	
	@Override
	protected void bindDescription() {
		String subtitle = getData3().getSubtitle();
		String desc = getData3().getExtra();

		// The description is shown only when both the subtitle and the extra are non-empty.
		// Otherwise the view is hidden, which also makes getBottomMargin return 0.
		if (!StringUtil.isEmpty((CharSequence) subtitle) && !StringUtil.isEmpty((CharSequence) desc)) {
			descView.setVisibility(View.VISIBLE);
			DetailThemeInfo theme = getActivity6().getDetailTheme();
			int contentColor	= getActivity6().getThemeColor(2131099857);
			int titleColor 		= getActivity6().getThemeColor(2131099859);

			// A non-default detail theme replaces both colors.
			if (theme != null && theme.getThemeType() != 0) {
				contentColor	= theme.getTextColor();
				titleColor 		= theme.getTitleColor();
			}
			
			// The extra comes first, then a space, then the subtitle. For example, extra "Hot" and
			// subtitle "New games" give "Hot New games", with span 0–4 in the title color and 4–13
			// in the content color.
			String title 	= desc + " ";
			SpannableStringBuilder builder = new SpannableStringBuilder(title);
			builder.append(subtitle);
			
			ForegroundColorSpan titleSpan = new ForegroundColorSpan(titleColor);
			ForegroundColorSpan contentSpan = new ForegroundColorSpan(contentColor);
			
			builder.setSpan(titleSpan, 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(contentSpan, title.length(), builder.length(), 
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			descView.setText(builder);
		} else {
			descView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void bindItems() {
		super.bindItems();
		List<DownloadRecommendHolder> items = this.getItems();
		if (items != null && items.size() > 0) {
			int w = this.getItemWidth();
			// Only views whose width differs from getItemWidth get new params, which avoids
			// needless layout requests.
			for (int i = 0; i < this.getItemCount(); ++i) {
				View v = items.get(i).getView();
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) v.getLayoutParams();
				if (param.width != w) {
					param.width = w;
					v.setLayoutParams(param);
				}
			}
		}
		
		// The theme is reapplied after every bind, so freshly bound holders receive it too.
		this.onThemeInfo(getActivity6().getDetailTheme());
	}
	
	@Override
	public void onThemeInfo(DetailThemeInfo info) {
	    // A null or type-0 theme does nothing at all, and the parent's handler is skipped as well.
	    if (info != null && info.getThemeType() != 0) {
	    	super.onThemeInfo(info);
	    	int f = this.getItemCount();
	    	for (int i = 0; i < f; ++i) {
	    		DownloadRecommendHolder temp = (DownloadRecommendHolder) this.getItems().get(i);
	    		temp.onThemeInfo(info);
	    	}
	    }    
	}
	
	@Override
	public void updateMoreVisibility(AppGroupInfo data) {
		if (data == null)
			return;
		if (data.getStatus() == 0) {
			super.updateMoreVisibility(data);
		} else if (data.getStatus() == 1 || data.getStatus() == 2) {
			int f = this.getItemCount();
			// Exactly four items hide the button and more than four show it; fewer than four leave
			// its visibility unchanged.
			if (f == 4) {
				this.moreButton.setVisibility(View.GONE);
			} else if (f > 4) {
				this.moreButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		AppGroupInfo data = getData3();
		if (data == null)
			return;
		
		if (data.getStatus() == 0) {
			super.onClick(v);
		} else if (data.getStatus() == 1 || data.getStatus() == 2) {
			// With four items or fewer, the click opens nothing, which matches the hidden more
			// button.
			if (this.getItemCount() <= 4)
				return;
			// The more button reports stat id 4; any other view, such as the title-bar container,
			// reports the bottom stat id.
			if (v == this.moreButton) 
				StatsReporter.report(getStatIdAt(4));
			else
				StatsReporter.report(getBottomStatId());
			// The group reaches the list activity through the StateManager singleton; the intent
			// carries no extras.
			StateManager.getInstance().setGroupInfo(data);
			Intent intent = new Intent(getActivity6(), RecommendAppListActivity.class);
			getActivity6().startActivity(intent);
		}
	}
	
	@Override
	public int getTitleBarHeight() {
		return getActivity6().getThemeDimenPixelSize(2131165340);
	}

	@Override
	public int getItemWidth() {
		// Four items split the screen evenly; any other count gives 2/9 of the width, so four and
		// a half items span the screen. On a 1080px screen this gives 270px for four items and
		// 240px otherwise.
		return this.getItemCount() == 4 ? (int) (getActivity6().getScreenWidth() / 4.0F) : 
			(int) (getActivity6().getScreenWidth() * 2 / 9.0F);
	}

	@Override
	public int getItemGap() {
		// With no gap and no left blank, items sit edge to edge from the left.
		return 0;
	}

	@Override
	public int getLeftBlankWidth() {
		return 0;
	}

	@Override
	public int getDescHeight() {
		// The description height follows its content, since the text may wrap onto several spaced
		// lines.
		return LinearLayout.LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	protected int getPlaceholderResId() {
		return 2131230852;
	}

}
