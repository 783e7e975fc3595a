/*
 * Turns download records, grouped into sections, into a sectioned list of expandable download rows
 * with tappable section headers and a pinned header. Row action buttons, tab taps and header taps
 * become download-manager calls (pause, resume, retry, install, patch, update) or open the details
 * and delete screens. The adapter observes the download manager and the app-update data. Progress
 * and install events redraw the matching row through a posted runnable, while load and refresh
 * events recount both lists and rebuild the groups. registerListeners and unregisterListeners are
 * meant to be paired, and a later register first drops callbacks queued with this adapter as the
 * token.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.DeleteDownloadDialog;
import com.priravan.market.ui.DownloadActivity;

import java.util.List;

/**
 * Each row holds a DownloadInfo, each section is a CommentGroupItem of them, and the adapter
 * itself is the listener passed to every row it creates.
 */
public class DownloadListAdapter extends BaseListAdapter<DownloadInfo, CommentGroupItem<DownloadInfo>, Void> implements DownloadItemView.OnTabClickListener, DownloadItemView.OnActionListener, BaseAppCardView.ExpandListener, AppManager.AppUpdateListener, DownloadManager.DownloadObserver, DownloadManager.InstallObserver, DownloadManager.ReqDownloadObserver {

    /**
     * Id of the row that was last expanded; it is null after that row collapses or after the
     * resume dialog is confirmed, and its old value is handed to scrollToFooter on the next
     * expansion.
     */
    protected Long selectedAid;
    /**
     * Set by unregisterListeners so that the next registerListeners first removes runnables queued
     * on the activity with this adapter as the token.
     */
    private boolean pendingUnregister = false;
    private DownloadActivity activity;

    public DownloadListAdapter(DownloadActivity context, List<CommentGroupItem<DownloadInfo>> sections, ListView listView) {
        super(context, sections, listView);
        this.activity = context;
        // The list has no paging (isPageLoadSuccessful is always true), so no loading footer is
        // shown.
        setShowFooter(false);
    }

    /**
     * Looked up on every call rather than cached; every manager call in this adapter goes through
     * the activity-scoped instance.
     */
    private DownloadManager getDownloadManager() {
        return DownloadManager.getInstance(getActivity3());
    }

    @Override
    public void registerListeners() {
        // Clears only what was queued while detached; on a first registration the flag is false
        // and nothing is removed.
        if (pendingUnregister) {
            getActivity3().removeCallbacks(this);
            pendingUnregister = false;
        }
        getData3().addListener(this);
        getDownloadManager().registerDownloadObserver(this);
        getDownloadManager().registerInstallObserver(this);
        getDownloadManager().registerReqDownload(this);
    }

    @Override
    public void unregisterListeners() {
        getData3().removeListener(this);
        getDownloadManager().unregisterDownloadObserver(this);
        getDownloadManager().unregisterInstallObserver(this);
        getDownloadManager().unregisterReqDownload(this);
        pendingUnregister = true;
    }

    /**
     * Restores the row's saved expand state with the non-notifying calls, so rebinding a recycled
     * row never fires onExpanded or onCollapsed and never moves selectedAid.
     */
    protected void bindItemView(DownloadItemView view, DownloadInfo data) {
        if (data.getExpandStatus() == BaseAppInfo.ExpandStatus.COLLAPSED) {
            view.collapseWithoutNotify(false);
        } else {
            view.expandWithoutNotify(false);
        }
        view.setTitle(data.getTitle());
        // tab 2 opens the app details page
        if (data.getAid() < 0L && (data.getWeight() == 1 || data.getPackageName().equals(getActivity3().getPackageName()))
                || data.isCompleted()
                || data.getDownloadMode() == 6 && StringUtils2.isEmpty(data.getDownloadUrl())) {
            // Because && binds before ||, tab 2 is disabled in three cases: a negative id with
            // weight 1 or this app's own package, a completed download, or mode 6 with an empty
            // URL. For example, aid -5, weight 3, another package, not completed and mode 0 leaves
            // the tab enabled.
            view.refreshState(2, false);
        } else {
            view.refreshState(2, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view is stored as its own tag; toggleExpanded(true) notifies, so onExpanded or
        // onCollapsed update selectedAid.
        Object tag = view.getTag();
        if (tag instanceof DownloadItemView) {
            ((DownloadItemView) tag).toggleExpanded(true);
        }
    }

    @Override
    public void onAction(DownloadItemView item) {
        // The pending state is reset before any action, so bindSectionHeader falls back to
        // hasActiveDownload for the first group's label.
        activity.resetPendingState();
        final DownloadInfo info = (DownloadInfo) item.getData3();
        // getAid() acts as the download id everywhere in this adapter: the manager calls, the
        // row matching in refreshAppById and selectedAid all use it.
        final long aid = info.getAid();

        DownloadManager manager = getDownloadManager();
        // Only the states listed below trigger anything; any other state makes the button do
        // nothing.
        switch (item.getState()) {
            case 11:
                getActivity3().launchAppTracked(info.getPackageName(), info.getAid());
                // For mode 3 the bookshelf record is touched off the UI thread after launching; a
                // nonzero result reloads the ebook list and notifies that this ebook was opened.
                if (info.getDownloadMode() == 3) {
                    TaskRunner2.execute(new Runnable() {

                        @Override
                        public void run() {
                            int ret = BookshelfDao.getInstance(getActivity3()).touch(info.getAid());
                            if (ret != 0) {
                                DownloadManager.getInstance(getActivity3()).initEbookDBList();
                                DownloadManager.getInstance(context).notifyEbookOpen(info.getAid());
                            }
                        }
                    });
                }
                break;
            case 1:
                manager.pauseDownload(aid);
                break;
            case 2:
                // With analysis on, the record found by package and version code gets the stats
                // path as its cache dir and is saved before the install starts; a missing record
                // skips this step only.
                if (MarketApplication.getInstance().isAnalysisEnabled()) {
                    DownloadInfo download = DownloadManager.getInstance((Context) activity).getDownloadInfo(info.getPackageName(), info.getAppVersionCode());
                    if (download != null) {
                        StatsReporter.report(7602184L);
                        download.setCacheDir(StatsReporter.getPath());
                        DownloadDao2.getInstance(activity).updateAnalysis(download);
                    }
                }
                getDownloadManager().installDownloaded(aid, false, false);
                break;
            case 7:
                getDownloadManager().pauseDownload(aid);
                break;
            case 9:
                getDownloadManager().patchDeltaDownload(aid);
                break;
            // States 8 and 12 share one retry path and report the same event.
            case 8:
            case 12:
                StatsReporter.report(19988481L);
                manager.checkAndRetryDownload(getActivity3(), aid);
                break;
            case 6:
                manager.checkAndResumeDownload(getActivity3(), aid);
                break;
            // States 13 and 14 start a new download from the update info for the same package; if
            // no update is known for it, nothing happens.
            case 13:
            case 14:
                AppUpdateInfo update = getData3().getAppUpdateByPackageName(info.getPackageName());
                if (update != null) {
                    getDownloadManager().checkAndDownload(getActivity3(), update, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabClick(int dir, DownloadItemView item) {
        final DownloadInfo info = (DownloadInfo) item.getData3();
        final long aid = info.getAid();
        // dir 2 opens details, dir 1 asks for confirmation before resumeDownload, dir 0 opens the
        // delete dialog for this single download.
        switch (dir) {
            case 2:
                StatsReporter.report(19988482L);
                // Weight 8 rows open a web page instead of the details screen.
                if (info.getWeight() == 8) {
                    AppStatusUpdater.openWebPage(activity, DownloadInfo.toAppInfo(info));
                    break;
                }
                // A minimal AppInfo is built from the download; the historical-version flag
                // mirrors whether the download completed.
                AppInfo appInfo = new AppInfo();
                appInfo.setAid(aid);
                appInfo.setPackageName(info.getPackageName());
                appInfo.setTitle(info.getTitle());
                appInfo.setHistoricalVersion(info.isCompleted());
                Intent intent = new Intent(getActivity3(), AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA", appInfo);
                // The details screen receives data type 2 for mode 6 downloads and 1 for all
                // others.
                if (info.getDownloadMode() == 6) {
                    intent.putExtra("EXTRA_DATA_TYPE", 2);
                } else {
                    intent.putExtra("EXTRA_DATA_TYPE", 1);
                }
                getActivity3().startActivity(intent);
                break;
            case 1:
                confirmResume(aid, item);
                break;
            case 0:
                deleteDownload(aid, item);
                break;
            default:
                break;
        }
    }

    /**
     * This does nothing while the app of aid is being installed, and deletes the download
     * otherwise.
     */
    protected void resumeDownload(final long aid, final DownloadItemView item) {
        if (DownloadManager.getInstance(getActivity3()).isInstalling(aid)) {
            return;
        }
        DownloadManager.getInstance(getActivity3()).deleteDownload(aid);
    }

    /**
     * Deletion itself happens in DeleteDownloadDialog; passing the id with IS_DELETE_ALL false
     * limits it to this one record.
     */
    private void deleteDownload(final long aid, DownloadItemView item) {
        Intent it = new Intent(getActivity3(), DeleteDownloadDialog.class);
        it.putExtra("DOWNLOADED_AID", aid);
        it.putExtra("IS_DELETE_ALL", false);
        getActivity3().startActivity(it);
    }

    private void confirmResume(final long aid, final DownloadItemView item) {
        // A repeat tap caught by ClickGuard with window 1000 returns early, so a quick double tap
        // opens one dialog.
        if (ClickGuard.isRepeatedClick(1000)) return;
        getActivity3().showAlertDialog(null, Integer.valueOf(R.string.download_without_wifi), null, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // selectedAid is cleared before resumeDownload, so the next expansion passes null
                // to scrollToFooter.
                selectedAid = null;
                resumeDownload(aid, item);
            }
        }, null, null);
    }

    /**
     * Same dialog as the single delete but with the delete-all flag and no id; it is reached from
     * the header of the group with index 1.
     */
    public void deleteAllDownloads() {
        Intent it = new Intent(getActivity3(), DeleteDownloadDialog.class);
        it.putExtra("IS_DELETE_ALL", true);
        getActivity3().startActivity(it);
    }

    @Override
    public void onExpanded(BaseAppCardView<?> item) {
        if (!(item instanceof DownloadItemView)) {
            return;
        }

        // Order matters: scrollToFooter gets the previously selected id before selectedAid is
        // overwritten with this row's id.
        item.scrollToFooter(selectedAid);
        selectedAid = ((DownloadInfo) ((DownloadItemView) item).getData3()).getAid();
    }

    @Override
    public void onCollapsed(BaseAppCardView<?> item) {
        if (!(item instanceof DownloadItemView)) {
            return;
        }
        // Only collapsing the selected row clears the selection; collapsing any other row leaves
        // it in place.
        if (selectedAid != null) {
            if (((DownloadInfo) ((DownloadItemView) item).getData3()).getAid() == selectedAid) {
                selectedAid = null;
            }
        }
    }

    @Override
    public void onInstallStart(long aid) {
        refreshAppById(aid);
    }

    @Override
    public void onInstallEnd(long aid, boolean deleted) {
        // Rows whose record was deleted are left to the list rebuild in onRefresh; refreshing them
        // here would target a removed item.
        if (!deleted) {
            refreshAppById(aid);
        }
    }

    @Override
    public void onInstallCancel(long aid) {
        refreshAppById(aid);
    }

    @Override
    public void onDownloadCreated(DownloadInfo data) {

    }

    @Override
    public void onDownloadDeleted(long[] ids) {

    }

    @Override
    public void onDownloadStateChanged(long[] ids, int state, int type) {
        // Only state 5 is handled: the first id's record is marked collapsed so its next bind
        // collapses the row; the other ids are ignored and nothing is redrawn here.
        switch (state) {
            case 5:
                if (ids.length > 0) {
                    DownloadInfo info = getDownloadManager().getDownloadInfo(ids[0]);
                    if (info != null)
                        info.setExpandStatus(BaseAppInfo.ExpandStatus.COLLAPSED);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDownloadProgressed(long appId, long totalSize, long existSize) {
        refreshAppById(appId);
    }

    @Override
    protected void refreshAppById(long appId) {
        // Every item view whose download id matches gets its own posted refreshDisplay, so
        // duplicate rows for one id are all redrawn; if the item list shrinks mid-scan the
        // IndexOutOfBoundsException is logged and the remaining rows are skipped.
        try {
            List<ItemView> items = getItems();
            for (int i = 0; i < items.size(); i++) {
                ItemView view = items.get(i);
                if (view instanceof DownloadItemView) {
                    final DownloadItemView item = (DownloadItemView) view;
                    if (((DownloadInfo) item.getData3()).getAid() == appId) {
                        // The redraw is posted to the activity instead of run inline, so it
                        // happens after the current callback returns.
                        getActivity3().post2(new Runnable() {

                            @Override
                            public void run() {
                                item.refreshDisplay();
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger2.logException(e);
        }
    }

    @Override
    protected int getSectionOffset(List<CommentGroupItem<DownloadInfo>> sections, int firstSectionIndex, int position) {
        // Positions are not shifted by any section offset.
        return 0;
    }

    @Override
    public void onPinnedHeaderChanged(View pinned, int position, int y) {
        if (pinned == null || !(pinned.getTag() instanceof SectionHeaderHolder)) return;

        SectionHeaderHolder holder = (SectionHeaderHolder) pinned.getTag();
        int section = getSectionForPosition(position);
        // Title update and pinned-header refresh run only when the section changes; the range
        // check keeps getSectionTitle from indexing past the sections.
        if (section != lastSection) {
            if (this.sections != null && section >= 0 && section < this.sections.size()) {
                holder.setTitle(getSectionTitle(section));
            }
            if (getListView() instanceof ContentListView) {
                ((ContentListView) getListView()).refreshPinnedHeader();
            }
            lastSection = section;
        }
    }

    @Override
    public void notifyActivityChanged() {
        // Counts from before the reload are kept so the empty/non-empty transition can be
        // detected.
        int originDownloaded = activity.getDownloadedCount();
        int originPending = activity.getPendingCount();

        List<DownloadInfo> downloadeds = getDownloadManager().getDownloadedHistoryInfos();
        List<DownloadInfo> pendings = getDownloadManager().getAllDownloadingInfos();

        // A null list from the manager counts as zero items.
        int newDownloaded = downloadeds == null ? 0 : downloadeds.size();
        int newPending = pendings == null ? 0 : pendings.size();

        activity.setDownloadedCount(newDownloaded);
        activity.setPendingCount(newPending);

        // Going from no items to some (with views present) or from some to none resets the
        // empty-state views instead of rebuilding groups. For example, 0+0 becoming 2+1 posts the
        // runnable, while 2+1 becoming 3+0 rebuilds the groups.
        if ((activity.initViews() != null && originDownloaded + originPending == 0 && newDownloaded + newPending > 0)
                || (originDownloaded + originPending > 0 && newDownloaded + newPending == 0)) {
            getActivity3().post2(new Runnable() {

                @Override
                public void run() {
                    activity.initViews().showEmptyState();
                    activity.initViews().hideEmptyState();
                }
            });
        } else {
            this.notifyAdapterChanged(activity.buildGroups(downloadeds, pendings));
        }
    }

    @Override
    public void onDataLoaded(int page, int pageSize, String content, boolean pending) {
        // Data loads, refreshes and the single-record refresh all funnel into the same full
        // recount and rebuild.
        this.notifyActivityChanged();
    }

    @Override
    public void onRefreshed(int size) {
        this.notifyActivityChanged();
    }

    @Override
    public void onRefresh(long aid) {
        this.notifyActivityChanged();
    }

    @Override
    protected boolean isPageLoadSuccessful(int section) {
        return true;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    public BaseItemView<CommentGroupItem<DownloadInfo>> createHeaderHolder() {
        // No list header holder is created for this list.
        return null;
    }

    @Override
    public View getPinnedHeaderView() {
        // A fresh holder with an empty group is built on each call; tagging its root view with the
        // holder lets onPinnedHeaderChanged find it.
        SectionHeaderHolder<CommentGroupItem<DownloadInfo>> holder = new SectionHeaderHolder<CommentGroupItem<DownloadInfo>>(getActivity3(), new CommentGroupItem<DownloadInfo>());
        holder.setInfoVisible(false);
        holder.setTextBackground(getActivity3().getThemeDrawable(R.drawable.download_section_back_bg));
        holder.setMargins(getActivity3().getThemeDimenPixelSize(R.dimen.gap_dp_4_5), getActivity3().getThemeDimenPixelSize(R.dimen.gap_dp_0_8));
        holder.setTextColor(getActivity3().getColorRes(R.color.text_color_comment_title));
        holder.setTextColorStateList(getActivity3().getThemeColorStateList(R.color.item_title_selector));
        holder.setBackgroundColor(Color.TRANSPARENT);
        View view = holder.getRootView();
        if (view != null) {
            view.setTag(holder);
        }
        return view;
    }

    @Override
    protected CharSequence getSectionTitle(int section) {
        return getSections2().get(section).getKey();
    }

    @Override
    public int getSectionSize(int section) {
        // A null section list or an index outside it reports size 0 instead of throwing.
        if (getSections2() == null || section <= -1 || getSections2().size() <= section) return 0;
        return getSections2().get(section).getCount();
    }

    @Override
    public Object getChild(int section, int position, int something) {
        if (getSections2() == null) return null;
        return getSections2().get(position).getItemAt(something);
    }

    @Override
    protected ItemView getSectionView(int section, int itemPos, ItemView view) {
        // A recycled header view is reused; the title, styling and click listener are reapplied on
        // every bind, and the listener captures this call's itemPos.
        SectionHeaderHolder<CommentGroupItem<DownloadInfo>> holder = null;
        if (view instanceof SectionHeaderHolder) {
            holder = (SectionHeaderHolder<CommentGroupItem<DownloadInfo>>) view;
        } else {
            holder = new SectionHeaderHolder<CommentGroupItem<DownloadInfo>>(getActivity3(), (CommentGroupItem<DownloadInfo>) getSections2().get(itemPos));
        }
        bindSectionHeader(holder, itemPos);
        holder.setActionVisible(true);
        holder.getContainer().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSectionClick(itemPos);
            }
        });
        holder.setTextBackground(getActivity3().getThemeDrawable(R.drawable.download_section_back_bg));
        holder.setMargins(getActivity3().getThemeDimenPixelSize(R.dimen.gap_dp_4_5), getActivity3().getThemeDimenPixelSize(R.dimen.gap_dp_0_8));
        holder.setTextColor(getActivity3().getColorRes(R.color.text_color_comment_title));
        holder.setTextColorStateList(getActivity3().getThemeColorStateList(R.color.item_title_selector));
        holder.setActionBackground(getActivity3().getThemeDrawable(R.drawable.btn_cancel_detail));
        holder.getContainer().setPadding(getActivity3().dpToPx(5.0F), 0, getActivity3().dpToPx(5.0F), 0);
        holder.getActionView().setPadding(getActivity3().dpToPx(5.0F), getActivity3().dpToPx(5.0F), getActivity3().dpToPx(5.0F), getActivity3().dpToPx(5.0F));
        return holder;
    }

    private void bindSectionHeader(SectionHeaderHolder<?> holder, int section) {
        holder.setTitle(getSectionTitle(section));
        // The group with index 0 shows "stop" for pending state 1 and "complete" for state 2; in
        // any other state the label follows hasActiveDownload. The group with index 1 always shows
        // the clear label.
        if (getSections2().get(section).getIndex() == 0) {
            switch (activity.getPendingState()) {
                case 1:
                    holder.setActionText(getActivity3().getThemeString(R.string.text_stop_download));
                    break;
                case 2:
                    holder.setActionText(getActivity3().getThemeString(R.string.batch_get_complete));
                    break;
                default:
                    if (activity.hasActiveDownload()) {
                        holder.setActionText(getActivity3().getThemeString(R.string.text_stop_download));
                    } else {
                        holder.setActionText(getActivity3().getThemeString(R.string.batch_get_complete));
                    }
                    break;
            }
        } else if (getSections2().get(section).getIndex() == 1) {
            holder.setActionText(getActivity3().getThemeString(R.string.text_clear_download));
        }
    }

    private void handleSectionClick(int itemPos) {
        // A position past the end of the sections is ignored rather than indexed.
        if (getSections2().size() <= itemPos) {
            return;
        }
        if (getSections2().get(itemPos).getIndex() == 0) {
            // While the pending state is 1 or 2, taps on the first group's header are ignored;
            // otherwise an active download triggers installAllDownloaded and no active download
            // starts the clear task.
            switch (activity.getPendingState()) {
                case 1:
                case 2:
                    break;
                default:
                    if (activity.hasActiveDownload()) {
                        activity.installAllDownloaded();
                    } else {
                        activity.startClearTask();
                    }
            }
        } else if (getSections2().get(itemPos).getIndex() == 1) {
            deleteAllDownloads();
        }
    }

    @Override
    protected ItemView getChildView(int section, int itemPos, int index, ItemView view) {
        // Anything other than a DownloadInfo yields no view.
        Object view0 = getItem(section);
        if (!(view0 instanceof DownloadInfo)) {
            return null;
        }

        DownloadInfo info = (DownloadInfo) view0;
        DownloadItemView item;
        // A recycled DownloadItemView is rebound to the new record and keeps its listeners; a new
        // one gets the three listeners attached once here.
        if (view instanceof DownloadItemView) {
            item = (DownloadItemView) view;
            item.bindDownloadInfo(info);
        } else {
            item = new DownloadItemView(getActivity3(), this, info);
            item.setActionListener(this);
            item.setTabClickListener(this);
            item.setExpandListener(this);
        }
        // bindItemView runs on every bind, so the expand state and tab 2 are recomputed for the
        // current record.
        item.setPosition(section, false);
        bindItemView(item, info);
        return item;
    }

}
