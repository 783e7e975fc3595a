/*
 * Sectioned list adapter for groups of apps. Each NecessaryGroupInfo is a section with a card
 * header, and each app in the group is a child row shown as an AppDownloadItem. Pages are loaded
 * through ChinesizationListProtocol; after resetHeaderState, only the next request carries an
 * extra stat suffix. Before a group is shown, pruneGroup removes filtered apps and skips the group
 * if none remain. A header gets a more link to SpecialSubDetailNewActivity when its group holds
 * fewer apps than its priority value. The pinned header is rebound only when scrolling enters a
 * different section.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NecessaryGroupInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;

import java.util.List;

public class NecessaryGroupAdapter2 extends SectionedListAdapter2 {

    public NecessaryGroupAdapter2(MarketBaseActivity activity,
                                  List<NecessaryGroupInfo> groups, ListView carrier, PageGroup page, String trackingPrefix) {
        super(activity, groups, carrier, page);

        // The prefix becomes the stat path of every list request; see requestData.
        this.trackingPrefix = trackingPrefix;
        manager = ActionDispatcher.getInstance();

    }

    @Override
    protected CharSequence getSectionTitle(int section) {
        // An index outside the checked range gives an empty title, while a section object that is
        // not a NecessaryGroupInfo gives null.
        if ((section >= 0) && (section <= getSections().length)) {
            Object obj = getSections()[section];
            if (!(obj instanceof NecessaryGroupInfo)) {
                return null;
            }
            return ((NecessaryGroupInfo) obj).getGroupName();
        } else {
            return "";
        }
    }

    @Override
    public CardHolder<NecessaryGroupInfo> createHeaderHolder() {
        // Builds the pinned header card with the same background, padding and colours that
        // getSectionHeaderView applies to headers with a more link, but with the indicator hidden
        // and no arrow icon.
        ItemLayoutHolder<NecessaryGroupInfo> holder = new ItemLayoutHolder<NecessaryGroupInfo>(getActivity3(), null);
        holder.setIndicatorVisible(false);
        holder.setBgDrawable(getActivity3().getThemeDrawable(R.drawable.common_card_bottom_bg));
        holder.setContentPadding(
                getActivity3().getThemeDimenPixelSize(2131165971),
                getActivity3().getThemeDimenPixelSize(2131165970));
        holder.setInfoTextColor(getActivity3().getColorRes(R.color.card_info_text_color));
        holder.setTextColor(getActivity3().getThemeColorStateList(R.color.card_title_text_color_selector));
        holder.setDividerVisibility(0);
        return holder;
    }

    /**
     * Returns the section's group object, or null for an out-of-range index or a non-group object;
     * getSectionHeaderView uses the result to decide whether to offer a more link.
     */
    protected NecessaryGroupInfo isFirstInSection(int section) {
        if ((section >= 0) && (section <= getSections().length)) {
            Object obj = getSections()[section];
            if (!(obj instanceof NecessaryGroupInfo)) {
                return null;
            }
            return (NecessaryGroupInfo) obj;
        } else {
            return null;
        }
    }

    @Override
    protected int getSectionSize(int section) {
        // Reads the sections field directly; a missing list, an out-of-range index or a null group
        // all count as zero children.
        List<NecessaryGroupInfo> groups = sections;
        if ((groups == null) || (section < 0) || (section >= groups.size())) {
            return 0;
        }
        if (groups.get(section) == null) {
            return 0;
        } else {
            return groups.get(section).getApps().size();
        }
    }

    @Override
    public Object getChildData(int layout, int section, int row) {
        List<NecessaryGroupInfo> groups = sections;
        if ((groups == null) || (section < 0) || (section >= groups.size())) {
            return null;
        }
        // Returns the app at row in the group's list, or null when the list is missing, the row is
        // negative or the row is past the end.
        List<AppInfo> apps = groups.get(section).getApps();
        if ((apps == null) || (row < 0)) {
            return null;
        }
        if (row < apps.size()) {
            return apps.get(row);
        } else {
            return null;
        }
    }

    @Override
    protected int requestData(List list, List extra,
                              int page, int pagesize) {
        ChinesizationListProtocol p = new ChinesizationListProtocol(
                getActivity3());
        // resetHeaderState sets pendingRefreshTrack, so only the first request after a reset gets
        // the suffix. The flag is cleared here, so later pages use the plain prefix.
        if (pendingRefreshTrack) {
            p.setStatPath(trackingPrefix + ",42074117");
            pendingRefreshTrack = false;
        } else {
            p.setStatPath(trackingPrefix);
        }
        // The protocol fills both list and extra, and its send result is returned unchanged.
        return p.setParams(Integer.valueOf(page), Integer.valueOf(pagesize))
                .setOutput(list, extra).send();
    }

    @Override
    public int getRecommendCount() {
        return 42074118;
    }

    @Override
    protected boolean isRecommendEnabled() {
        return true;
    }

    @Override
    protected boolean shouldSkipSection(Countable data) {
        // Through pruneGroup, filtered apps are removed from the group in place while sections are
        // checked, and a group left empty is skipped.
        return pruneGroup((NecessaryGroupInfo) data);
    }

    @Override
    protected int getRecommendPosition() {
        return 42074113;
    }

    @Override
    protected int requestPage(List data, int page, int pagesize) {
        // Loading through requestPage is not used here; it returns 0.
        return 0;
    }

    @Override
    protected boolean hasExtraSections() {
        return true;
    }

    @Override
    public long getItemStatId(int position, int type) {
        switch (type) {
            case 0:
                return 42074118L;
            case 1:
                return 42074119L;
            case 2:
                return 42074120L;
            case 3:
                return 42074121L;
            case 4:
                return 42074122L;
        }
        return 0L;
    }

    @Override
    protected int getTypeStatId(int type) {
        switch (type) {
            case 0:
                return 42074114;
            case 5:
                return 42074115;
            case 8:
                return 42074116;
        }
        return 0;
    }

    @Override
    public int getClickStatId(int position) {
        return 42074123;
    }

    @Override
    protected ItemView getSectionHeaderView(int layout, int position, ItemView view) {
        final NecessaryGroupInfo mobGroupInfo = isFirstInSection(position);
        ItemLayoutHolder<NecessaryGroupInfo> holder;
        // A recycled CardHolder is reused as an ItemLayoutHolder; any other view is replaced by a
        // new holder.
        if (view instanceof CardHolder) {
            holder = (ItemLayoutHolder<NecessaryGroupInfo>) view;
        } else {
            holder = new ItemLayoutHolder<NecessaryGroupInfo>(getActivity3(), null);
        }
        holder.setTitle(getSectionTitle(position));
        holder.setClickEffectAble(true);
        // The more link is offered only when the group shows fewer apps than its priority value.
        // For example, 4 apps with priority 8 enable it, while 8 apps with priority 8 do not.
        boolean visitMoreExist = (mobGroupInfo != null
                && mobGroupInfo.getApps() != null && mobGroupInfo.getApps()
                .size() < mobGroupInfo.getPriority());// 可以查看更多
        holder.setClickEffectAble(visitMoreExist);
        if (!visitMoreExist) {
            // Clearing the listener stops a recycled header from opening the previous group's
            // detail page.
            holder.setOnMoreClickListener((CardHolder.ClickListener) null);
        } else {
            holder.setOnMoreClickListener(new CardHolder.ClickListener() {
                @Override
                public void onClick() {
                    // Reports the click, then opens the detail screen with the group's id, its
                    // name and subject type 1.
                    StatsReporter.report(42074126L);
                    Intent intent = new Intent(getActivity3(),
                            SpecialSubDetailNewActivity.class);
                    intent.putExtra("SUBJECT_ID",
                            mobGroupInfo.getGroupId());
                    intent.putExtra("title", mobGroupInfo.getGroupName());
                    intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                    getActivity3().startActivity(intent);
                }
            });
            // The card styling and arrow icon are applied only in this branch, so a header without
            // a more link keeps whatever styling its holder already had.
            holder.setBgDrawable(getActivity3().getThemeDrawable(R.drawable.common_card_bottom_bg));
            holder.setContentPadding(getActivity3().getThemeDimenPixelSize(2131165971),
                    getActivity3().getThemeDimenPixelSize(2131165970));
            holder.setInfoTextColor(getActivity3().getColorRes(R.color.card_info_text_color));
            holder.setTextColor(getActivity3().getThemeColorStateList(R.color.card_title_text_color_selector));
            holder.setInfoDrawable(getActivity3().getDrawableRes(R.drawable.common_item_arrow));
        }
        return holder;
    }

    @Override
    protected ItemView getItemView(final int layout, ItemView view) {
        // For a MultiFlowBannerHolder row, its root view is registered as ignored with the hosting
        // ActionBarActivity; all other rows pass through unchanged.
        ItemView itemView = super.getItemView(layout, view);
        if (itemView instanceof MultiFlowBannerHolder) {
            if(getActivity3() instanceof ActionBarActivity){
                ((ActionBarActivity) getActivity3()).addIgnoredView(itemView.getRootView());
            }
        }
        return itemView;
    }

    @Override
    protected ItemView getChildView(int layout, int position, int row,
                                    ItemView view) {
        Object obj = getChild(layout, position, row);
        if (!(obj instanceof AppInfo)) {
            return null;
        }
        AppInfo appInfo = (AppInfo) obj;
        final AppDownloadItem item;
        // A recycled AppDownloadItem is refreshed with the new app rather than rebuilt; either
        // way, its position, arrow icon and texts are rebound below.
        if (view instanceof AppDownloadItem) {
            item = (AppDownloadItem) view;
            ((AppDownloadItem) view).refresh(appInfo);
        } else {
            item = new AppDownloadItem(getActivity3(), this, appInfo);
        }
        item.setPosition(layout);
        item.setActionIcon(DrawableUtils2.wrap(getActivity3().getThemeDrawable(R.drawable.common_item_arrow)));
        this.bindAppItem3(layout, item, appInfo);
        return item;
    }


    /**
     * Fills the title, info line, summary and description for one app row; the bindAppItem
     * override also routes here, so both binding paths share this logic.
     */
    protected void bindAppItem3(int layout, final AppDownloadItem item, AppInfo appInfo) {
        item.setTitle((CharSequence) appInfo.getTitle());
        item.setInfoText(AppManager.buildInfoText(getActivity3(), appInfo.getDownloadCountText(),
                appInfo.getFileSize(), appInfo.getVersionName(), appInfo.getPublishTime()));
        item.setSummary((CharSequence) appInfo.getSummary());
        item.setDescription((CharSequence) appInfo.getDescription(), (Drawable) null);
        item.setDescriptionColor(getActivity3().getThemeColor(R.color.normal_item_summary_text_color));
        // For an app that is not a reservation, has time remaining and is not yet installed, the
        // plain description is replaced by the remaining-time text, an icon and a highlight
        // colour.
        if (!appInfo.isReservation()) {
            if (appInfo.getRemainingTime() > 0 && !TaskManager.getInstance((Context) getActivity3()).containsInstalledApp(appInfo)) {
                // the icon bounds are set once and the drawable is reused for all rows
                if (placeholderDrawable == null) {
                    placeholderDrawable = getActivity3().getThemeDrawable(R.drawable.download_remaining_time_icon);
                    int width = placeholderDrawable.getIntrinsicWidth();
                    int height = placeholderDrawable.getIntrinsicHeight();
                    placeholderDrawable.setBounds(0, 0, width, height);
                }
                item.setDescription(appInfo.getRemainingTimeText(), placeholderDrawable);
                item.setDescriptionColor(getActivity3().getThemeColor(R.color.hot_app_info_text_color));
            }

        }

        // Refreshes the action button from the item's current state and sends item clicks to this
        // adapter.
        item.refreshButton(item.getButtonState());
        item.setOnItemClickListener((AppItemHolder.ClickListener) this);
    }

    @Override
    protected void bindAppItem(int layout, AppDownloadItem item, AppInfo app) {
        bindAppItem3(layout, item, app);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisible,
                         int visibleCount, int totalCount) {
        super.onScroll(view, firstVisible, visibleCount, totalCount);
        // Stores the visible range after the base class has handled the scroll; both values stay
        // -1 until the first scroll callback.
        this.firstVisible = firstVisible;
        this.visibleCount = visibleCount;
    }

    int firstVisible = -1;
    int visibleCount = -1;
    private boolean pendingRefreshTrack = false;

    @Override
    public void configurePinnedHeader(View view, int action, int type) {
        if (view != null && (view.getTag() instanceof CardHolder)) {
            CardHolder<NecessaryGroupInfo> holder = (CardHolder<NecessaryGroupInfo>) view
                    .getTag();
            // Rebinding is skipped while the scroll stays in the same section; lastSection4 starts
            // at -1, so the first call always binds.
            int needbindSection = this.getSectionForPosition(action);
            if (needbindSection != lastSection4) {
                if (sections != null && (needbindSection >= 0)
                        && (needbindSection < sections.size())) {

                    // The title is set only for an index inside sections, but position, info text
                    // and setup run for any section index.
                    holder.setTitle(getSectionTitle(needbindSection));

                }
                holder.setPosition(needbindSection);
                holder.setInfoText(getSectionInfo(needbindSection));
                holder.setup(getSectionTag(needbindSection),
                        getSectionSubtitle(needbindSection),
                        getSectionAction(needbindSection));
                // A PinnedHeaderListView has to redraw its pinned header after the holder changes.
                if (getListView() instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
                }
                lastSection4 = needbindSection;
            }
        }
    }

    @Override
    protected void resetHeaderState() {
        // Set before the base reset, so the next requestData call uses the suffixed stat path.
        pendingRefreshTrack = true;
        super.resetHeaderState();
    }

    /**
     * Removes the filtered apps of the group; true when the group has no apps left.
     */
    protected boolean pruneGroup(NecessaryGroupInfo group) {
        if (group != null) {
            List<AppInfo> apps = group.getApps();
            if (apps == null || apps.size() <= 0) {
                return true;
            }
            // Walks backwards so that removing an element does not shift the indices still to
            // visit; removing index 3 of 5 leaves indices 0 to 2 unchanged.
            for (int index = apps.size() - 1; index >= 0; index--) {
                AppInfo app = apps.get(index);
                if (AppFilterUtils.isFiltered(getPageContext(), app)) {
                    apps.remove(index);
                }
            }
            if (apps.size() == 0) {
                return true;
            }
        }
        // A null group is not skipped.
        return false;
    }

    private int lastSection4 = -1;
    private String trackingPrefix;
    private ActionDispatcher manager;
}
