/*
 * Shows an application's promotional actions on its details screen as a divider, a header line and
 * a vertical list of action rows. bindActions creates or reuses one row per action, using a full
 * ActionItemView for the first and ActionCompactItem for the rest. It binds each row's title,
 * button text, state color, picture and countdown. A tap on a row opens the action's web page from
 * here, while each row's own button uses that row's listener. updateTheme applies the app's detail
 * theme and rebinds from the app data, and onShow and initViews are passed on to every row.
 */
package unnamed;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.ActionInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the activities of an application.
 * 
 */
public class ActionListSection extends BaseItem<AppInfo>
        implements
            View.OnClickListener,
            ItemView {
    protected RelativeLayout.LayoutParams headerParams;
    protected TextView headerView;

    private LinearLayout actionsLayout;
    private LinearLayout containerLayout;

    private RelativeLayout headerContainer;

    private AppDetailsActivity detailsActivity;

    private View dividerView;

    /**
     * Row views kept across bindActions calls and reused by position.
     */
    private List<ActionItemView> actionItems;
    /**
     * Last non-empty list bound; onClick ignores taps until one has been set.
     */
    private List<ActionInfo> actionInfos;
    private AppInfo appInfo;

    public ActionListSection(AppDetailsActivity activity, AppInfo appInfo) {
        super(activity, appInfo);
        detailsActivity = activity;
        this.appInfo = appInfo;
        initViews12();
    }

    private void initViews12() {
        // From top to bottom the layout holds a themed divider, a fixed-height header with its
        // text at the bottom-left, and then the rows.
        actionItems = new ArrayList<ActionItemView>();
        containerLayout = new LinearLayout(getActivity());
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        int itemsPadding = getActivity()
                .getDimenSize(2131165346);
        dividerView = new View(getActivity());
        dividerView.setBackgroundDrawable(getActivity().getThemeDrawable(
                2131231199));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getActivity()
                        .getDimenSize(2131165481));

        containerLayout.addView(dividerView, dividerParams);

        headerContainer = new RelativeLayout(getActivity());
        int headerHeight = getActivity().getDimenSize(2131165350);
        LinearLayout.LayoutParams headerContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        containerLayout.addView(headerContainer, headerContainerParams);

        actionsLayout = new LinearLayout(getActivity());
        actionsLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayout.addView(actionsLayout, actionsParams);

        headerView = new TextView(getActivity());
        headerView.setId(R.id.details_header);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimenSize(2131166033));
        headerView.setTextColor(getActivity().getThemeColor(2131099859));
        headerView.setGravity(Gravity.BOTTOM);
        // Default header text; updateTheme may replace it with the theme's second title.
        headerView.setText(getActivity().getThemeString(2131558456));
        headerView.setPadding(itemsPadding, 0, itemsPadding, 0);
        headerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        headerContainer.addView(headerView, headerParams);
    }

    /**
     * Binds the given actions to item views; returns false when the list is
     * empty.
     */
    public boolean bindActions(List<ActionInfo> actions) {
        // A null or empty list returns false and leaves the current rows in place. Otherwise all
        // row views are removed first, so rebinding does not add duplicates.
        if ((actions != null) && (actions.size() > 0)) {
            this.actionInfos = actions;
            ActionInfo action;
            actionsLayout.removeAllViews();
            ActionItemView item;
            for (int i = 0; i < actions.size(); i++) {
                action = actions.get(i);
                // Null entries are skipped but still count toward the position index.
                if (action == null) {
                    continue;
                }
                if (actionItems.size() > i) {
                    item = actionItems.get(i);
                } else {
                    if (i == 0) {
                        // Rows get no host and no parent list. Picture loading therefore follows
                        // only the app setting, and updateSizes returns early, so the first row
                        // keeps the full-width size from construction.
                        item = new ActionItemView(getActivity(), null,
                                action, null);
                    } else {
                        item = new ActionCompactItem(getActivity(), null,
                                action, null);
                    }
                    actionItems.add(item);
                }
                // The theme is applied before binding, so the countdown spans built during refresh
                // already use its colors.
                item.onThemeInfo(getData3().getDetailThemeInfo());
                bindActionItem(item, action,
                        i != actions.size() - 1 || i != 2 ? true : false);

                View actionView = item.getRootView();
                // The tag carries the action to onClick, and this section is the click listener
                // for every row.
                actionView.setTag(action);
                actionView.setOnClickListener(this);
                actionsLayout.addView(actionView);
            }
            return true;
        }
        return false;
    }

    public void updateTheme() {
        // With no data, nothing changes. Colors change only for a theme with a non-zero id, but
        // the header text can come from any theme's second title when it is not blank. The rows
        // are then rebound from the app's action list.
        if (getData3() == null) {
            return;
        }
        DetailThemeInfo theme = getData3().getDetailThemeInfo();
        if (theme != null && theme.getThemeId() != 0) {
            containerLayout.setBackgroundColor(theme.getRootBackgroundColor());
            headerView.setTextColor(theme.getTitleColor());
            headerContainer.setBackgroundColor(theme.getRootBackgroundColor());
            dividerView.setBackgroundColor(theme.getDividerColor());
        }
        if (theme != null) {
            List<String> list = theme.getTitles();
            if (list != null && list.size() >= 2
                    && !StringUtils.isBlank(list.get(1))) {
                headerView.setText(list.get(1));
            }
        }
        bindActions(getData3().getActivityList());
    }

    private void bindActionItem(ActionItemView item, ActionInfo act,
            boolean separatorVisible) {
        // Type 2 picks one button text and any other type the other; the same type picks the
        // countdown color. onShow starts the picture request and refreshContent starts the
        // countdown, so the action must be bound before these calls.
        if (item != null && act != null) {

            item.setTitle(act.getActionName());
            item.setButtonText(getActivity().getText(
                    act.getType2() == 2
                            ? 2131558448
                            : 2131558449));
            item.setStateColor(act.getType2());
            item.onShow();
            item.refreshContent();
            item.setSeparatorVisible(separatorVisible);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored before any actions are bound, or when the view has no ActionInfo tag.
        // Otherwise a statistic is reported and the web page opens with source 5, where the row
        // buttons pass 1.
        if ((actionInfos != null) && (actionInfos.size() > 0)) {
            if (v.getTag() == null || !(v.getTag() instanceof ActionInfo)) {
                return;
            }
            ActionInfo action = (ActionInfo) v.getTag();

            StatsReporter.report(17891344L);

            Intent intent = new Intent();
            intent.setClass(getActivity(), ActionWebPageActivity.class);
            intent.putExtra("ACTION_NAME",
                    action.getActionName());
            intent.putExtra("ACTION_URL",
                    action.getActUrl());
            intent.putExtra("ACTION_ID",
                    action.getActId());
            intent.putExtra("ACTION_FROM", 5);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onShow() {
        // Forwards to every row, and each row cancels its old picture request and starts a new
        // one.
        if (actionItems != null) {
            for (ActionItemView item : actionItems) {
                item.onShow();
            }
        }
    }
    
    @Override
    public void initViews() {
        // Forwards to every row, which only cancels its pending picture request.
        if (actionItems != null) {
            for (ActionItemView item : actionItems) {
                item.initViews();
            }
        }
    }

    @Override
    public View getRootView() {
        return containerLayout;
    }

}
