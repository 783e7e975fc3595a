/*
 * Builds, in code, a collapsible list section: a header with a fixed title, a strip of small app
 * icons and an arrow, above a horizontally scrolling row of larger app items that starts hidden.
 * The constructor builds the whole view tree, and refreshData then binds a snapshot of the app
 * list into both rows. Item views are pooled by position and reused or hidden on later refreshes.
 * Tapping the header swaps the icon strip for the scrolling row and back. The clear methods reset
 * the state of scrolling-row items: all of them, or those matching an id or a package name.
 */
package unnamed;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsView extends BaseItem<List<AppInfo>> implements View.OnClickListener, ItemView {

    private RelativeLayout header;
    private LinearLayout container;
    private LinearLayout scrollContent;
    private LinearLayout summaryRow;
    private LinearLayout summaryContent;
    private TextView titleView;
    private TextView moreText;
    private ImageView arrowIcon;
    private HorizontalScrollView scrollView;

    /**
     * Item pools indexed by list position; they only grow, so the entry at index i is reused for
     * the app at index i on every refresh, and entries past the current list size are hidden,
     * never removed.
     */
    private List<ProgressItem> scrolledItems = new ArrayList<ProgressItem>();
    private List<ProgressItem> summaryItems = new ArrayList<ProgressItem>();

    /**
     * Views are built here, so getRootView returns the finished container as soon as the object
     * exists; no app is shown until refreshData is called.
     */
    public InstalledAppsView(MarketBaseActivity activity, List<AppInfo> currItemData, AdapterHost parent) {
        super(activity, currItemData, parent);
        initViews34();
    }

    @Override
    public View getRootView() {
        return container;
    }

    @Override
    public void initViews() {

    }

    public void initViews34() {
        // The container stacks its children top to bottom in the order they are added: header,
        // scrolling row, then divider line.
        container = new LinearLayout(getActivity6());
        container.setOrientation(LinearLayout.VERTICAL);

        header = new RelativeLayout(getActivity6());
        // Ids 1 to 3 let the RelativeLayout rules further down place the summary row to the right
        // of the title and to the left of the arrow.
        header.setId(1);
        header.setOnClickListener(this);
        int padding = getActivity6().getThemeDimenPixelSize(2131165722);
        int height = getActivity6().getThemeDimenPixelSize(2131165965);
        header.setPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        container.addView(header, lp);

        titleView = new TextView(getActivity6());
        titleView.setId(2);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(2131165648));
        titleView.setTextColor(getActivity6().getThemeColor(2131099859));
        titleView.setText("已安装应用");
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(titleView, lp);

        arrowIcon = new ImageView(getActivity6());
        arrowIcon.setId(3);
        arrowIcon.setImageResource(2131230833);
        lp = new RelativeLayout.LayoutParams(getActivity6().dpToPx(14F), getActivity6().dpToPx(7F));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(arrowIcon, lp);

        summaryRow = new LinearLayout(getActivity6());
        summaryRow.setOrientation(LinearLayout.HORIZONTAL);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        lp.addRule(RelativeLayout.LEFT_OF, arrowIcon.getId());
        lp.leftMargin = getActivity6().dpToPx(7.0F);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(summaryRow, lp);
        summaryContent = new LinearLayout(getActivity6());
        summaryContent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        summaryRow.addView(summaryContent, lp2);
        moreText = new TextView(getActivity6());
        moreText.setText("...");
        // The ellipsis sits at the end of the summary row and is shown only when bindSummaryItems
        // finds that not every app fits.
        moreText.setGravity(Gravity.BOTTOM);
        moreText.setTextColor(getActivity6().getThemeColor(2131099859));
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity6().getThemeDimenPixelSize(2131165647));
        lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        summaryRow.addView(moreText, lp2);

        scrollView = new HorizontalScrollView(getActivity6());
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setHorizontalScrollBarEnabled(false);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(scrollView, lp);
        // Starts collapsed: the summary row is visible and the scrolling row is hidden until
        // onClick swaps them.
        scrollView.setVisibility(View.GONE);

        scrollContent = new LinearLayout(getActivity6());
        scrollContent.setOrientation(LinearLayout.HORIZONTAL);
        scrollContent.setPadding(0, 0, 0, getActivity6().getThemeDimenPixelSize(2131165964));
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(scrollContent, lp);

        View line = new View(getActivity6());
        line.setBackgroundDrawable(getActivity6().getThemeDrawable(2131231199));
        // A 1px-high divider added last, so it sits under the scrolling row when expanded and
        // right under the header when collapsed.
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.addRule(RelativeLayout.BELOW, header.getId());
        container.addView(line, lp);

    }

    public void refreshData() {
        // A null or empty list changes nothing, so items from the previous bind stay visible.
        if (getData3() == null || getData3().size() == 0) {
            return;
        }
        // Both rows are bound from one copy of the data, so they show the same apps in the same
        // order.
        List<AppInfo> list = new ArrayList<AppInfo>(getData3());
        bindSummaryItems(list);
        bindScrollItems(list);
    }

    /**
     * Fills the summary row with as many 26dp icons as countFittingItems allows. Views for
     * positions already created are rebound, not re-added. If the new count is lower, the extra
     * old views stay attached but are hidden.
     */
    public void bindSummaryItems(List<AppInfo> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // For example, with 10 apps of which 6 fit, n is 6 and the ellipsis is shown; with 3 apps
        // that all fit, n is 3 and it is hidden.
        int n = countFittingItems(list.size());
        if (n == list.size()) {
            moreText.setVisibility(View.GONE);
        } else {
            moreText.setVisibility(View.VISIBLE);
        }
        final int imageSize = getActivity6().dpToPx(26.0F);
        for (int i = 0; i < n; i++) {
            final AppInfo info = list.get(i);
            ProgressItem item;
            if (i < summaryItems.size()) {
                item = summaryItems.get(i);
            } else {
                // New pool entries are anonymous subclasses that force a 26dp square icon, the
                // same size as their layout slot.
                item = new ProgressItem(getActivity6(), info, getParent2(), true, 2) {

                    @Override
                    public int getIconSize() {
                        return imageSize;
                    }

                    @Override
                    public int getIconWidth() {
                        return imageSize;
                    }

                    @Override
                    public int getIconHeight() {
                        return imageSize;
                    }

                };
                item.setInitialState(false);
                summaryItems.add(item);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.rightMargin = getActivity6().dpToPx(7.0F);
                summaryContent.addView(item.getItemView(), lp);
            }
            // Reused and new items alike are marked active, given their position and new data, and
            // made visible again in case an earlier, shorter bind hid them.
            item.setActive(true);
            item.setPosition(i, false);
            item.setItemData(info);
            item.getItemView().setVisibility(View.VISIBLE);
        }
        for (int i = n; i < summaryItems.size(); i++) {
            summaryItems.get(i).getItemView().setVisibility(View.GONE);
        }
    }

    /**
     * Returns how many icons fit beside the title within the screen width, or n if all of them do;
     * when they do not all fit, room for the ellipsis is reserved first. For positive n the result
     * is never below 1.
     */
    public int countFittingItems(int n) {
        if (n <= 0) {
            return 0;
        }
        // Measure specs of 0 mean UNSPECIFIED, so this yields the title's natural text width.
        titleView.measure(0, 0);
        int t = titleView.getMeasuredWidth();
        int b = getActivity6().dpToPx(12.0F) * 2;
        int margin = getActivity6().dpToPx(7.0F);
        int itemWidth = getActivity6().dpToPx(26.0F);
        ScreenMetrics.init();
        // Screen width less 12dp per side, the summary row's 7dp left margin, the title width and
        // the 14dp arrow; each icon then takes its 26dp width plus a 7dp gap.
        int containerW = ScreenMetrics.screenWidth - b - margin - t - getActivity6().dpToPx(14.0F);
        int j = itemWidth + margin;
        if (n * j <= containerW) {
            return n;
        }
        moreText.measure(0, 0);
        containerW -= margin + moreText.getMeasuredWidth();
        int count = 0;
        // Each pass takes one icon's stride off the width and counts it, stopping once the rest
        // cannot hold another stride, so the result is the whole number of strides that fit, but
        // at least 1. At 3px per dp with a 240px title: 1080 leaves 705, too little for 10 icons
        // at 99 each; removing a 30px ellipsis and 21 leaves 654, and the loop stops with 60 left,
        // returning 6.
        for (int i = 0; i < n; i++) {
            containerW -= j;
            count += 1;
            if (containerW < j || containerW <= 0) {
                Logger.e("containerW=" + containerW + ",itemWidth=" + itemWidth + ",margin=" + margin);
                break;
            }
        }
        return count;
    }

    /**
     * Binds every app, not just those that fit, into the scrolling row, reusing pooled items by
     * position the same way bindSummaryItems does.
     */
    public void bindScrollItems(List<AppInfo> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            final AppInfo info = list.get(i);
            ProgressItem item;
            if (i < scrolledItems.size()) {
                item = scrolledItems.get(i);
            } else {
                item = new ProgressItem(getActivity6(), info, getParent2(), true, 1) {

                    @Override
                    public int getIconSize() {
                        return getActivity6().getDimenPixelSize(2131165725);
                    }

                    @Override
                    public int getButtonHeight() {
                        return getActivity6().dpToPx(32F);
                    }

                    @Override
                    public int getGifSize() {
                        return getActivity6().getDimenPixelSize(2131165725);
                    }

                    // Statistics event id for the given download state
                    @Override
                    protected int getStateStatId(int state) {
                        switch (state) {
                            case 0:
                                return 6357019;

                            case 5:
                                return 6357020;

                            case 8:
                                return 6357021;
                        }

                        return 0;
                    }
                };

                item.setInitialState(false);
                scrolledItems.add(item);
                // Each scrolling item is a fixed 97dp wide with wrapped height, so the row scrolls
                // once the items exceed the screen width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getActivity6().dpToPx(97.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                scrollContent.addView(item.getItemView(), lp);
            }
            item.setActive(true);
            item.setPosition(i, false);
            item.setItemData(info);
            item.getItemView().setVisibility(View.VISIBLE);
            // The listener is set on every bind, not only at creation, so a reused item opens the
            // app now at its position rather than the one it was created for.
            item.getClickView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity6() == null) {
                        return;
                    }
                    StatsReporter.report(6357018L);
                    AdStatistics.getInstance().reportClicked(info);
                    // Link type 2 opens a web page for the app; any other type opens
                    // AppDetailsActivity with the AppInfo as the extra data.
                    if (info.getLinkType() == 2) {
                        FeatureListAdapter2.openWebPage(activity, info);
                    } else {
                        Intent in = new Intent(getActivity6(), AppDetailsActivity.class);
                        in.putExtra("EXTRA_DATA_TYPE", 1);
                        in.putExtra("EXTRA_DATA", info);
                        getActivity6().startActivity(in);
                    }
                }
            });
        }
        // Hides pool entries beyond the new list size; for example, 8 pooled items and 5 apps hide
        // items 5 to 7.
        for (int i = list.size(); i < scrolledItems.size(); i++) {
            scrolledItems.get(i).getItemView().setVisibility(View.GONE);
        }
    }

    @Override
    public void resumeGif() {
        if (scrolledItems != null && scrolledItems.size() > 0) {
            for (int i = 0; i < scrolledItems.size(); i++) {
                scrolledItems.get(i).resumeGif();
            }
        }
        if (summaryItems != null && summaryItems.size() > 0) {
            for (int i = 0; i < summaryItems.size(); i++) {
                summaryItems.get(i).resumeGif();
            }
        }
    }

    /**
     * Resets state only for the scrolling row; summary icons are left unchanged.
     */
    public void clearAllIcons() {
        if (scrolledItems != null && scrolledItems.size() > 0) {
            for (int i = 0; i < scrolledItems.size(); i++) {
                scrolledItems.get(i).refreshState((Integer) null);
            }
        }
    }

    public void clearIconById(long id) {
        // Resets each scrolling item whose AppInfo has the given id; any exception thrown while
        // reading item data is logged and ends the scan early.
        try {
            if (scrolledItems != null && scrolledItems.size() > 0) {
                for (int i = 0; i < scrolledItems.size(); i++) {
                    ProgressItem item = scrolledItems.get(i);
                    if (((AppInfo) item.getData3()).getId() == id) {
                        item.refreshState((Integer) null);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void clearIconByPackage(String pkg) {
        // When StringUtils.isEmpty accepts pkg, every scrolling item is reset instead of being
        // matched by name.
        if (StringUtils.isEmpty((CharSequence) pkg)) {
            clearAllIcons();
            return;
        }
        try {
            if (scrolledItems != null && scrolledItems.size() > 0) {
                for (int i = 0; i < scrolledItems.size(); i++) {
                    ProgressItem item = scrolledItems.get(i);
                    String pkg2 = ((AppInfo) item.getData3()).getPackageName();
                    if (pkg2.equals(pkg)) {
                        item.refreshState((Integer) null);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header is handled: each tap swaps which row is visible and switches the arrow
        // image to match, so a second tap restores the collapsed look.
        if (v == header) {
            if (scrollView.getVisibility() == View.VISIBLE) {
                scrollView.setVisibility(View.GONE);
                summaryRow.setVisibility(View.VISIBLE);
                arrowIcon.setImageResource(2131230833);
            } else {
                scrollView.setVisibility(View.VISIBLE);
                summaryRow.setVisibility(View.GONE);
                arrowIcon.setImageResource(2131230828);
            }
        }
    }

    @Override
    public void onShow() {
    }


}
