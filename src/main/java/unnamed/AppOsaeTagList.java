/*
 * Shows a list of AppOsaeInfo entries twice: as a row of text labels in tagContainer and, in
 * expandedPanel, as icon-and-text rows with a report button beside the last one. onShow first
 * removes the views it built before and then rebuilds both sets. updateTags and setData only swap
 * the list and remove the old views, so new data appears on the next onShow. tagViews and
 * itemViews record what was added, so removal takes out just those views. A click on the toggle
 * area opens or closes the panel and keeps that state as a Boolean in the arrow's tag; a click on
 * the report button opens the report screen.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.HarmReportActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;

import java.util.ArrayList;
import java.util.List;

public class AppOsaeTagList extends BaseItem implements View.OnClickListener, PageRootView {
    private RotateButton expandToggle;
    private LinearLayout tagContainer;
    private RelativeLayout expandedPanel;
    private View rootView;
    private List<AppOsaeInfo> tagItems;
    private TextView reportButton;
    /**
     * Tag labels added to tagContainer by the last build; emptied on each removal.
     */
    private List<TextView> tagViews = new ArrayList<TextView>();
    private List<IconTextItem> itemViews = new ArrayList<IconTextItem>();

    @Override
    public void setData(Object object) {
        // The cast to a list is unchecked; an object that is not a List throws ClassCastException
        // here.
        updateTags((List<AppOsaeInfo>) object);
    }

    public AppOsaeTagList(MarketBaseActivity activity, List<AppOsaeInfo> tags, boolean visible) {
        super(activity, tags);
        this.tagItems = tags;
        // initViews must run before setExpandVisible, which reads the arrow that initViews finds.
        initViews();
        setExpandVisible(visible);
        this.tagViews.clear();
        this.itemViews.clear();
    }

    public void setExpandVisible(boolean visible) {
        if (expandToggle == null) {
            return;
        }
        if (visible) {
            expandToggle.setVisibility(View.VISIBLE);
        } else {
            // GONE frees the arrow's space, unlike setTagsVisible, which uses INVISIBLE.
            expandToggle.setVisibility(View.GONE);
        }
    }

    public void updateTags(List<AppOsaeInfo> tags) {
        this.tagItems = tags;
        removeBuiltViews();
    }

    public void initViews() {
        this.rootView = getActivity().inflate(R.layout.app_detail_osae_rlv);
        tagContainer = (LinearLayout) rootView.findViewById(R.id.osae_lay);
        expandedPanel = (RelativeLayout) rootView.findViewById(R.id.osae_detail_tip_rl);
        // The layout must contain this arrow, since its tag is set below without a null check.
        expandToggle = (RotateButton) rootView.findViewById(R.id.osae_arrow_down);
        View toggleArea = rootView.findViewById(R.id.osae_toggle_area);
        if (toggleArea != null) {
            toggleArea.setOnClickListener(this);
        }
        // onClick unboxes this tag as a Boolean, so it must be set before any toggle click; false
        // means collapsed.
        expandToggle.setTag(false);
    }

    public void setTagsVisible(boolean visible) {
        if (tagContainer == null) {
            return;
        }
        if (visible) {
            tagContainer.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the row's space in the layout.
            tagContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onShow() {
        // Each call adds a new set of tag and item views to the containers. Earlier views are
        // removed first.
        removeBuiltViews();
        buildTagViews();
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.osae_toggle_area) {
            // A true tag means the panel is open, so this branch closes it and rotates the arrow
            // back.
            if ((Boolean) expandToggle.getTag()) {
                expandedPanel.setVisibility(View.GONE);
                expandToggle.setRotate(false);
                expandToggle.setTag(false);
            } else {
                expandedPanel.setVisibility(View.VISIBLE);
                expandToggle.setRotate(true);
                expandToggle.setTag(true);
            }
            // Logged for both opening and closing.
            EventLogger.getInstance(getActivity()).logEvent("DETAILS", 1);
        }
        if (v.getId() == R.id.report) {
            Intent intent = new Intent(getActivity(), HarmReportActivity.class);
            // Reads the app id from the host activity, which must be an AppDetailsActivity or the
            // cast fails.
            intent.putExtra("app_id", ((AppDetailsActivity) getActivity()).getAppInfo().getAppId());
            getActivity().startActivity(intent);
        }
    }

    public int getTagTextColor() {
        return getActivity().getColorById(R.color.app_osae_text_color);
    }

    private void buildTagViews() {
        if (tagItems == null) {
            return;
        }
        // Null entries are skipped, but the original index is passed on, so if entry 0 is null the
        // first label shown still gets a left margin.
        for (int i = 0; i < tagItems.size(); i++) {
            if (tagItems.get(i) != null) {
                addTagView(tagItems.get(i), i);
            }
        }
        if (rootView != null) {
            // Makes the root visible and asks for a new layout once the labels are added.
            rootView.setVisibility(View.VISIBLE);
            rootView.requestLayout();
        }
        // The panel rows are rebuilt from the same list right after the labels.
        buildItemViews();
    }

    /**
     * Detaches every view recorded by the last build; the report button is detached but kept in
     * its field for reuse.
     */
    private void removeBuiltViews() {
        for (TextView tagView : tagViews) {
            tagContainer.removeView(tagView);
        }
        for (IconTextItem item : itemViews) {
            expandedPanel.removeView(item.getRootView());
        }
        if (reportButton != null) {
            expandedPanel.removeView(reportButton);
        }
        tagViews.clear();
        itemViews.clear();
    }

    private void addTagView(AppOsaeInfo tagInfo, int index) {
        TextView tagView = new TextView(getActivity());
        tagView.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getDrawableRes(R.drawable.osae_question_mark), null);
        tagView.setCompoundDrawablePadding(getActivity().dip2px(2.0f));
        tagView.setTextColor(getTagTextColor());
        // Types 1 to 6 pick a label text; any other type returns here, so no view is added or
        // recorded.
        switch (tagInfo.getType()) {
            case 1:
                tagView.setText(getActivity().getString(R.string.osae_detail_mobile_network));
                break;
            case 2:
                tagView.setText(getActivity().getString(R.string.osae_detail_os_access));
                break;
            case 3:
                tagView.setText(getActivity().getString(R.string.osae_detail_privacy_action));
                break;
            case 4:
                tagView.setText(getActivity().getString(R.string.osae_detail_sensitive_operation));
                break;
            case 5:
                tagView.setText(getActivity().getString(R.string.osae_detail_abnormal_behavior));
                break;
            case 6:
                tagView.setText(getActivity().getString(R.string.osae_detail_priceconsume));
                break;
            default:
                return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        getActivity().getDimenPixelSize(R.dimen.app_detail_osae_left_padding_fst);
        int leftMargin = getActivity().getDimenPixelSize(R.dimen.app_detail_osae_left_margin);
        // The first index gets no margin, and each later label is spaced from the one before by
        // leftMargin.
        if (index == 0) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(leftMargin, 0, 0, 0);
        }
        tagContainer.removeView(tagView);
        tagContainer.addView(tagView, params);
        tagViews.add(tagView);
    }

    private void buildItemViews() {
        if (tagItems == null) {
            return;
        }
        int len = tagItems.size();
        for (int i = 0; i < len; i++) {
            AppOsaeInfo tagInfo = tagItems.get(i);
            if (tagInfo == null) {
                continue;
            }
            // The report button is made only when the last entry is non-null, because null entries
            // hit continue before this check.
            if (i == len - 1) {
                RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Created once and reused on later rebuilds, since removeBuiltViews does not clear
                // the field.
                if (reportButton == null) {
                    reportButton = new TextView(getActivity());
                }
                reportButton.setPadding(0, 0, getActivity().dip2px(10.0f), getActivity().dip2px(4.0f));
                reportButton.setId(R.id.report);
                reportButton.setTextColor(Color.WHITE);
                reportButton.setCompoundDrawablePadding(getActivity().dip2px(2.0f));
                reportButton.setCompoundDrawablesWithIntrinsicBounds(getActivity().getDrawableById(R.drawable.qita_ico), null, null, null);
                reportButton.setText(getActivity().getString(R.string.osae_list_paln_bt_text));
                reportButton.setOnClickListener(this);

                btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // Aligns with the bottom of the row given id len, which is the last row, set
                // further down.
                btnParams.addRule(RelativeLayout.ALIGN_BOTTOM, i + 1);
                expandedPanel.addView(reportButton, btnParams);
            }

            IconTextItem item = new IconTextItem(getActivity(), tagInfo.getIconUrl());
            item.onShow();
            item.setText(tagInfo.getText());
            item.setTextColor(getTagTextColor());
            // Row ids run from 1 by list index, so row i can sit below row i-1 through id i.
            // Example with 3 entries: the row at index 2 takes id 3, sits below id 2 and left of
            // the report button, and the button's bottom aligns with id 3.
            item.getRootView().setId(i + 1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getActivity().getDimenPixelSize(R.dimen.app_detail_osae_list_item_h));
            // The first row has no BELOW rule and so sits at the top of the panel.
            if (i > 0) {
                params.addRule(RelativeLayout.BELOW, i);
                if (i == len - 1) {
                    // The last row ends left of the report button so the two do not overlap.
                    params.addRule(RelativeLayout.LEFT_OF, R.id.report);
                }
            }
            itemViews.add(item);
            expandedPanel.addView(item.getRootView(), params);
        }
    }

    public void onHide() {
    }
}
