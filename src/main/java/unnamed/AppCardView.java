/*
 * Builds an app card whose look depends on its list position: a badge image on top, a static icon
 * and a GIF icon stacked in the same spot below it, and a badge block holding a one-line title and
 * an optional extra view. buildWrapper puts the content from buildContent inside a RelativeLayout
 * whose requestLayout is dropped while suppressLayout is true, unless forceLayout is set.
 * applyRankStyle sets that flag around its restyling so the view changes do not each trigger a
 * layout. applyRankStyle uses views that buildContent assigns, so the content must be built before
 * it is called.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;

public class AppCardView extends AppProgressBaseItem {
    /**
     * Comes from createExtraView and may be null, so every use checks it first.
     */
    private View badgePadding;
    private RelativeLayout badgeLayout;
    private ImageView badgeIcon;

    public AppCardView(MarketBaseActivity context, AppInfo appInfo, int position, ListItemController controller) {
        super(context, appInfo, position, controller);
    }

    /**
     * Chooses badge art by position: 0 gets the first-rank image and background, 1 gets the
     * second-rank ones with an 18dp top padding on the extra view, and every other value,
     * negatives included, gets the third-rank ones; 0 and the rest use 6dp.
     */
    public void applyRankStyle() {
        // Child changes such as new images, backgrounds and padding pass requestLayout up to the
        // wrapper, which ignores it while this is true.
        suppressLayout = true;
        if (getPosition() == 1) {
            badgeIcon.setImageResource(R.drawable.second_rank);
            badgeLayout.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.bg_card_lable_second));
            if (badgePadding != null) {
                badgePadding.setPadding(0, getActivity().dip2px(18.0f), 0, 0);
            }
        } else if (getPosition() == 0) {
            badgeIcon.setImageResource(R.drawable.first_rank);
            badgeLayout.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.bg_card_lable_first));
            if (badgePadding != null) {
                badgePadding.setPadding(0, getActivity().dip2px(6.0f), 0, 0);
            }
        } else {
            badgeIcon.setImageResource(R.drawable.three_rank);
            badgeLayout.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.bg_card_lable_three));
            if (badgePadding != null) {
                badgePadding.setPadding(0, getActivity().dip2px(6.0f), 0, 0);
            }
        }
        // Clearing the flag does not itself request a layout.
        suppressLayout = false;
    }

    @Override
    @SuppressLint({"NewApi"})
    protected void buildWrapper() {
        // Layout requests pass through only when forceLayout is set or suppressLayout is false.
        RelativeLayout mContent = new RelativeLayout(getActivity()) {
            @Override
            public void requestLayout() {
                if (AppCardView.this.forceLayout || !AppCardView.this.suppressLayout) {
                    super.requestLayout();
                }
            }
        };
        View content = buildContent();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mContent.addView(content, params);
        // contentView holds this wrapper, not the root returned by buildContent.
        contentView = mContent;
    }

    @Override
    protected View buildContent() {
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setId(16);
        root.setBackgroundDrawable(getActivity().getDrawableRes(R.drawable.detail_card_bg));
        // The card background follows the pressed or selected state of its parent.
        root.setDuplicateParentStateEnabled(true);
        // The badge image is 36 by 25 dp, centered, with 12dp above it and 2dp below; both icons
        // are anchored below it by its id.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getActivity().dip2px(36.0f), getActivity().dip2px(25.0f));
        badgeIcon = new ImageView(getActivity());
        badgeIcon.setId(R.id.rank_img);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = getActivity().dip2px(12.0f);
        params.bottomMargin = getActivity().dip2px(2.0f);
        root.addView(badgeIcon, params);
        iconView = new IconView(getActivity());
        iconView.setId(R.id.icon);
        iconView.setDefaultResource(R.drawable.default_plug_icon3);
        iconView.setFocusable(false);
        iconView.setFocusableInTouchMode(false);
        iconView.setClickable(false);
        iconView.setDuplicateParentStateEnabled(true);
        // Both icon views use this same square size and the same rules, so the GIF view sits
        // exactly over the static icon.
        int iconSize = getIconSize();
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(iconSize, iconSize);
        params2.addRule(RelativeLayout.BELOW, badgeIcon.getId());
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(iconView, params2);
        gifIconView = new GifImageView(getActivity());
        gifIconView.setId(R.id.gif_icon);
        gifIconView.setFocusable(false);
        gifIconView.setFocusableInTouchMode(false);
        gifIconView.setClickable(false);
        gifIconView.setDuplicateParentStateEnabled(true);
        gifIconView.setFixedSize(iconSize, iconSize);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(iconSize, iconSize);
        params3.addRule(RelativeLayout.BELOW, badgeIcon.getId());
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(gifIconView, params3);
        badgeLayout = new RelativeLayout(this.activity);
        titleView = new TextView(getActivity());
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setHorizontalFadingEdgeEnabled(false);
        // The pixel unit matches a pixel-size dimension.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPixelSize(R.dimen.badge_title_size));
        titleView.setTextColor(getActivity().getColorById(R.color.badge_title_color));
        titleView.setId(R.id.card_title);
        titleView.setGravity(Gravity.CENTER);
        // With full width, a single line and end ellipsizing, a long title is cut to fit inside
        // the 12dp side padding.
        titleView.setPadding(getActivity().dip2px(12.0f), 0, getActivity().dip2px(12.0f), 0);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.topMargin = getActivity().dip2px(10.0f);
        badgeLayout.addView(titleView, params4);
        // When no extra view is supplied, the badge block holds only the title.
        badgePadding = createExtraView();
        if (badgePadding != null) {
            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params5.addRule(RelativeLayout.BELOW, titleView.getId());
            params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Starts with the 6dp padding that applyRankStyle uses for every position except 1.
            badgePadding.setPadding(0, getActivity().dip2px(6.0f), 0, 0);
            badgeLayout.addView(badgePadding, params5);
        }
        // New params for the badge block, placed below the static icon's id; the GIF view has the
        // same bounds, so the block is also below it.
        params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.BELOW, iconView.getId());
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(badgeLayout, params2);
        return root;
    }
}
