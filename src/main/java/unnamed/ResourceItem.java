/*
 * Renders one resource card on top of BaseAppCardView. The left area holds an icon-text label and
 * a title, the action area holds a button with the detail string, and the footer holds a subtitle.
 * bindData copies icon text, description and extra from the bound ResourceInfo into those views
 * and reapplies the highlight background. Image loading goes through the base class's callback
 * hooks: getUrl7() is the primary key, and the icon URL is handled separately. The detail button,
 * and the whole card once setOnItemClick is called, report statistics and dispatch the data's base
 * info through ActionDispatcher.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.TextWithDrawableView;

public class ResourceItem extends BaseAppCardView<ResourceInfo> implements
        View.OnClickListener {

    private TextWithDrawableView labelView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * The list's measured width at construction, or 0 if the list had not been measured yet;
     * updateLayoutParams uses it as the row width.
     */
    private int measuredWidth = 0;
    /**
     * Initial highlight state. setHighlighted does not change it, so bindData always restores this
     * value.
     */
    private boolean highlighted = false;

    private AbsListView listView;

    public ResourceItem(MarketBaseActivity context, AbsListView lv,
            ListItemController controller,
            ResourceInfo pInfo, boolean needUnregOnDestroy,
            boolean highlighted) {
        super(context, controller, pInfo, false, needUnregOnDestroy);
        this.highlighted = highlighted;
        listView = lv;
        measuredWidth = listView.getMeasuredWidth();
    }

    public void setHighlighted(boolean flag) {
        // Only swaps the root background between the highlight drawable and the normal card
        // drawable.
        if (flag) {
            getRootView().setBackgroundResource(
                    R.drawable.card_area_highlight_bg);
        } else {
            getRootView()
                    .setBackgroundResource(R.drawable.home_card_bg);
        }
    }

    @Override
    public View createLeftView() {
        LinearLayout leftContainer = new LinearLayout(activity);
        leftContainer.setOrientation(LinearLayout.VERTICAL);

        labelView = new TextWithDrawableView(activity);
        labelView.setId(R.id.label);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftContainer.addView(labelView, layoutParams5);

        titleView = new TextView(activity);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.body_textsize));
        titleView.setTextColor(activity.getThemeColor(R.color.app_text_search_hint));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TruncateAt.END);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams6.topMargin = activity.dpToPx(3);//3dp
        leftContainer.addView(titleView, layoutParams6);
        // Applies the highlight while the views are built, before any bindData.
        setHighlighted(highlighted);
        return leftContainer;

    }

    @Override
    public View createActionView() {
        // The container is the click target, and the button below only mirrors its pressed state.
        RelativeLayout actionContainer = new RelativeLayout(getContext3()) {

            @Override
            public void setPressed(boolean pressed) {
                // 父view已处于按下状态时不再设置按下状态
                if (pressed && getParent() instanceof View
                        && ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }

        };
        TextView actionButton = new TextView(getContext3());
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setText(activity.getString(R.string.detail));
        actionButton.setBackgroundDrawable(getActivity6().getThemeDrawable(
                R.drawable.get_button));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getDimenPixelSize(R.dimen.body_textsize));
        // 按下状态跟随父view
        actionButton.setDuplicateParentStateEnabled(true);
        actionButton.setTextColor(getActivity6().getThemeColorStateList(
                R.color.app_common_three_color));
        // Fixed button size from theme dimens, pushed down by the 23 dp margin and aligned to the
        // right edge.
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
                getActivity6().getThemeDimenPixelSize(R.dimen.button_width1),
                getActivity6().getThemeDimenPixelSize(R.dimen.button_height1)
        );
        layoutParams4.topMargin = getActivity6().getThemeDimenPixelSize(R.dimen.padding_23dp);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionContainer.addView(actionButton, layoutParams4);
        // onClick acts only when the clicked view is getActionView().
        actionContainer.setOnClickListener(this);
        return actionContainer;
    }

    @Override
    public View createFooterView() {
        LinearLayout footerContainer = new LinearLayout(activity);
        subtitleView = new TextView(activity);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getThemeDimenPixelSize(R.dimen.body_textsize));
        subtitleView.setTextColor(activity.getThemeColor(R.color.app_text_search_hint));
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TruncateAt.END);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -1, -2);
        footerContainer.addView(subtitleView, layoutParams);
        return footerContainer;
    }

    public void bindData() {
        // With no data the views keep their current content.
        if (getData3() == null) {
            return;
        }
        // Icon text, description and extra go to the label, title and subtitle in that order;
        // onShow then runs the base show logic for the refreshed views.
        setIconText(getData3().getIconText());
        setTitle(getData3().getDesc());
        setSubtitle(getData3().getExtra());
        setHighlighted(highlighted);
        onShow();
    }

    /**
     * Width is fixed to measuredWidth. Height is WRAP_CONTENT, or 0 when no data is bound, so an
     * empty row collapses.
     */
    public void updateLayoutParams() {
        if (getRootView() != null && listView != null) {
            int lpHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (getData3() == null) {
                lpHeight = 0;
            }
            // Keeps the params class matching what the root already has: LinearLayout params if it
            // has those, otherwise list params.
            if (getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams) {
                getRootView().setLayoutParams(
                        new LinearLayout.LayoutParams(measuredWidth, lpHeight));
            } else {
                getRootView().setLayoutParams(
                        new AbsListView.LayoutParams(measuredWidth, lpHeight));
            }
        }
    }

    public void setIconText(String text) {
        if (labelView != null) {
            // Text changes are bracketed by lockLayout and unlockLayout, as in the other setters.
            // The drawn bitmap is cleared before the new text is set, and invalidate forces a
            // redraw.
            lockLayout();
            labelView.setToDrawBmp(null);
            labelView.setText(text);
            labelView.invalidate();
            unlockLayout();
        }
    }

    public void setTitle(String title) {
        // No null check: titleView exists only after createLeftView has run.
        lockLayout();
        titleView.setText(title);
        unlockLayout();
    }

    public void setSubtitle(String subtitle) {
        // subtitleView exists only after createFooterView has run.
        lockLayout();
        subtitleView.setText(subtitle);
        unlockLayout();
    }

    @Override
    public Drawable getLoadingDrawable(Object primaryKey) {
        // The icon URL itself is handed to scrollToFooter. Any other key goes through the hashed
        // icon cache and then a URL load, which casts primaryKey to String.
        if (primaryKey.equals(getImageUrl())) {
            return scrollToFooter(getImageUrl());
        }

        String key = String.valueOf(primaryKey.hashCode());
        Drawable drawable = ImageLoader4.loadIcon(activity, key, false);
        if (drawable != null) {
            return drawable;
        }
        return ImageLoader4.loadUrlDrawable(activity, key, (String) primaryKey, false);
    }

    @Override
    public Object getPrimaryKey() {
        if (getData3() != null) {
            // Null without data, so no image is keyed for an unbound row.
            return getData3().getUrl7();
        } else {
            return null;
        }
    }

    @Override
    public Object getSecondaryKey() {
        return null;
    }

    public long itemIdAt(int position) {
        // Returns 0 for any position, so both click paths report 0 as the item id.
        return 0;
    }


    @Override
    public String getImageUrl() {
        if (getData3() != null) {
            return getData3().getIconUrl();
        } else {
            return null;
        }
    }

    @Override
    protected boolean needsRefresh() {
        // True when either the primary key has a cached drawable or the icon URL has a cached
        // movie.
        return DrawableCache.getDrawable(getPrimaryKey()) != null
                || DrawableCache.getMovie(getImageUrl()) != null;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored. With data bound, it reports the item id, a fixed
        // event id and an ad click, then dispatches the base info with this row's position.
        if (v == getActionView()) {
            if (getData3() != null) {
                StatsReporter.report(itemIdAt(0));
                StatsReporter.report(25165845L);
                AdStatistics.getInstance().reportClicked(getData3());
                ActionDispatcher.getInstance().dispatch(
                        getData3().getBaseInfo(), getPosition(),
                        activity,
                        1,
                        getData3().getTrackingTag());
            }
        }
    }

    public void setOnItemClick(){
    	// Does nothing if called before the root view exists.
    	if(getRootView()!=null){
    		getRootView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Returns early only when the data has no base info and
					// ViewUtils.isRepeatedClick(500) reports a repeat; when base info is present
					// the repeat check is never evaluated.
					if(getData3().getBaseInfo()==null&&ViewUtils.isRepeatedClick(500)){
						return;
					}
					StatsReporter.report(itemIdAt(0));
                    StatsReporter.report(25165844L);
                    AdStatistics.getInstance().reportClicked(getData3());
                    Logger.log("--path--"+StatsReporter.getPath());
                    getData3().setBaseInfo((BaseAppInfo) getData3().getBaseInfo());
                    ActionDispatcher.getInstance().dispatch(
                            getData3().getBaseInfo(), getPosition(),
                            getActivity6(),
                            1,
                            getData3().getTrackingTag());
				}
			});
    	}
    }
}
