/*
 * Builds a smaller version of the action cover row. A fixed-width picture sits on the left, and to
 * its right a column holds a two-line title above the countdown and action-button row, with a
 * one-pixel divider along the bottom. The superclass constructor calls initViews11, so this
 * override replaces the whole layout. The superclass's image loading, countdown timers and theming
 * still run on the same fields. refreshContent is overridden to run only the countdown, leaving
 * the sizes set here untouched.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.ActionInfo;
import com.priravan.market.ui.ActionListWithTabActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.IconView;

/**
 * Compact cover item for action.
 */
public class ActionCompactItem extends ActionItemView {

    public ActionCompactItem(MarketBaseActivity activity, AdapterHost host,
            ActionInfo info, AbsListView parent) {
        super(activity, host, info, parent);
    }

    /**
     * create views
     */
    @Override
    protected void initViews11() {
        // Runs from the superclass constructor, so every view field assigned here is the one the
        // inherited countdown, theme and image code later writes to.
        rootLayout = new RelativeLayout(getActivity());
        int padding = getActivity().getDimenSize(2131165337);
        // The picture width is fixed in dp instead of being derived from the screen. itemHeight
        // keeps the superclass ratio: if dpToPx returns 272, itemHeight is (int)(272 × 0.3377193)
        // = 91, although the icon here takes its height from MATCH_PARENT.
        itemWidth = getActivity().dpToPx(136.0F);
        itemHeight = (int) (itemWidth * MARGIN_RATIO);
        imageContainer = new RelativeLayout(getActivity());
        // Only vertical padding is set here; the horizontal gap around the picture comes from the
        // icon container's margins.
        imageContainer.setPadding(0, padding, 0, padding);
        rootLayout.addView(imageContainer, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Create combo icon
        iconContainer = new RelativeLayout(getActivity());
        // The id is needed for the RIGHT_OF rule that places the text column beside the picture.
        iconContainer.setId(R.id.app_combo_icon_container);

        iconView = new IconView(getContext3());
        iconView.setId(R.id.app_icon);
        iconView.setIconFlag(16, false);
        iconView.setIconFlag(1, false);
        iconView.setDefaultResource(2131231293);
        RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(
                itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        iconContainer.addView(iconView, iconViewParams);
        // The placeholder shares the icon's layout params, so it lies over the picture in the same
        // bounds until onThemeInfo calls hidePlaceholder.
        iconContainer.addView(createPlaceholder(), iconViewParams);
        RelativeLayout.LayoutParams iconContainerParams = new RelativeLayout.LayoutParams(
                itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        iconContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconContainerParams.rightMargin = padding;
        iconContainerParams.leftMargin = padding;
        imageContainer.addView(iconContainer, iconContainerParams);
        // create title and action state column
        LinearLayout texts = new LinearLayout(getActivity());
        texts.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        textsParams.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        textsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textsParams.setMargins(0, 0,
                getActivity().getThemeDimenPixelSize(2131165492), 0);
        imageContainer.addView(texts, textsParams);

        LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        titleView = new TextView(getActivity());
        titleView.setTextColor(getActivity().getThemeColor(2131099859));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimenSize(2131166027));
        // Long titles wrap to at most two lines and end with an ellipsis, so the column keeps a
        // bounded height.
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.setId(R.id.app_item_details_action_info);
        texts.addView(titleView, detailsParams);

        // create action state row
        View actionState = findViewById2(2131427357);
        stateView = actionState.findViewById(R.id.progress_bytes_info);
        stateView
                .setBackgroundDrawable(getActivity()
                        .getThemeDrawable(2131231535));
        countdownView = (TextView) actionState
                .findViewById(R.id.progress_bytes_text_download);
        actionButton = (TextView) actionState
                .findViewById(R.id.progress_text_action);
        if (countdownView != null) {
            countdownView.setEllipsize(TextUtils.TruncateAt.END);
        }
        // The button ignores the row's pressed state and takes its own taps, so tapping it runs
        // the listener below instead of the row's click handler.
        actionButton.setDuplicateParentStateEnabled(false);
        actionButton.setClickable(true);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same routing as the superclass button. A null action is ignored.
                // Otherwise a statistic is reported that depends on the host screen and, on the
                // tabbed list, its tab type, and then the ad click is reported.
                ActionInfo data3 = getData3();
                if (data3 == null) {
                    return;
                }
                if (getActivity() instanceof ShortCutActivity) {
                    StatsReporter.report(44040193L);
                } else if (getActivity() instanceof ActionListWithTabActivity) {
                    if (((ActionListWithTabActivity) getActivity()).getTabType() == 1) {
                        StatsReporter.report(53739521L);
                    } else if (((ActionListWithTabActivity) getActivity())
                            .getTabType() == 2) {
                        StatsReporter.report(53805057L);
                    } else {
                        StatsReporter.report(1441793L);
                    }
                }
                AdStatistics.getInstance().reportClicked(data3);
                // With launch info, the dispatcher opens the target, given source 1 and the action
                // id as a string. Without it, the action's web page opens with its name, URL and
                // id.
                if (data3.getLaunchInfo2() != null) {
                    data3.setLaunchInfo2((BaseInfo) data3.getLaunchInfo2());
                    ActionDispatcher
                            .getInstance()
                            .dispatch(
                                    data3.getLaunchInfo2(),
                                    getActivity(),
                                    1,
                                    data3.getActId() + "");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActionWebPageActivity.class);
                    intent.putExtra("ACTION_NAME",
                            data3.getActionName());
                    intent.putExtra("ACTION_URL",
                            data3.getActUrl());
                    intent.putExtra("ACTION_ID",
                            data3.getActId());
                    intent.putExtra("ACTION_FROM", 1);
                    // From the shortcut screen, the page starts in a new task with CLEAR_TOP and
                    // is flagged to return to its parent.
                    if (getActivity() instanceof ShortCutActivity) {
                        intent.putExtra("EXTRA_BACK2PARENT",
                                true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }

                    getActivity().startActivity(intent);
                }
            }
        });
        LinearLayout.LayoutParams actionStateParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Bottom gravity keeps the state row at the foot of the text column, under the title.
        actionStateParams.gravity = Gravity.BOTTOM;
        texts.addView(actionState, actionStateParams);

        // add divider at the bottom
        separatorView = new View(activity);
        separatorView.setBackgroundDrawable(activity
                .getDrawableRes(2131231199));

        RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        divParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(separatorView, divParams);

    }

    /**
     * Skips the superclass's updateSizes, which recomputes the width from the screen and resets
     * the icon and container heights. Only the countdown is refreshed, and nothing happens without
     * bound data.
     */
    @Override
    public void refreshContent() {
        if (getData3() == null)
            return;
        updateCountdown();
    }

}
