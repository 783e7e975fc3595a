/*
 * Shows installed apps grouped into sections, where each section is a GenericList whose key is the
 * group name and whose header reads as the name followed by the item count. Rows are
 * InstalledItemHolder views, reused when the list hands one back, and filled with name, version,
 * size and a default icon chosen by install location. The adapter listens to AppManager for app
 * changes while registered. When a change to the app list arrives, it re-applies the activity's
 * filter. Clicking a row's holder launches that app by package name.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppInstalledActivity;
import com.priravan.market.ui.holder.InstalledItemHolder;

import java.util.List;
import com.priravan.market.control.DownloadManager;

/**
 * Adapter to display all the installed app.
 * 
 */
public class InstalledAppListAdapter extends
        SectionedListAdapter2<InstalledAppInfo, GenericList<InstalledAppInfo>, Void> implements
        AppManager.AppChangeListener {

    /**
     * AppManager singleton taken from the activity; it sends the app-change callbacks this adapter
     * receives.
     */
    private AppManager appManager;
    private AppInstalledActivity activity;
    /**
     * Set by unregisterListeners and cleared by registerListeners; it marks a period in which
     * change events could not reach this adapter.
     */
    private boolean listenerDetached = false;

    public InstalledAppListAdapter(AppInstalledActivity activity,
            List<GenericList<InstalledAppInfo>> whatwedata, ListView listView) {
        super(activity, whatwedata, listView);
        this.appManager = AppManager.getInstance(activity);
        this.activity = activity;
        setPagingEnabled(false);
    }

    @Override
    public void registerListeners() {
        // Coming back after a detach, the activity is asked to refresh this adapter before the
        // listener is added again, since changes made while detached were never delivered.
        if (listenerDetached) {
            getActivity3().notifyAdapterChanged(this);
            listenerDetached = false;
        }
        appManager.addListener(this);
    }

    @Override
    public void unregisterListeners() {
        appManager.removeListener(this);
        listenerDetached = true;
    }

    public void onDataChanged() {
    }

    /**
     * Rebinds the pinned header only when the first visible position falls in a different section
     * from lastSection, so scrolling within one section does no work. A CardHolder tag gets a
     * "name(count)" title and the section state; a ProgressHolder tag gets the plain name and the
     * app returned by getItemInfo.
     */
    @Override
    public void onPinnedHeaderChanged(final View pinnedView,
            final int firstPosition, final int activePosition) {
        if (pinnedView != null && pinnedView.getTag() instanceof CardHolder) {

            CardHolder tag = (CardHolder) pinnedView.getTag();

            int section = getSectionForPosition(firstPosition);

            if (section != lastSection) {
                // The range check guards only the title; the section state below is applied
                // whatever the index. For example, section 2 keyed "Games" with 5 items gives the
                // title "Games(5)".
                if (this.sections != null && section >= 0
                        && section < this.sections.size()) {
                    String title = getGroupName(section) + "("
                            + getSectionItemCount(section) + ")";
                    tag.setTitle(title);
                }

                tag.setSectionState(getSectionStatus(section),
                        getSectionProgress(section),
                        getSectionTotal(section));
                if (getListView() instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
                }

                // Remembering the section makes the next call for the same section a no-op.
                lastSection = section;
            }
        }
        else if (pinnedView != null && pinnedView.getTag() instanceof ProgressHolder) {

            ProgressHolder tag = (ProgressHolder) pinnedView.getTag();

            int section = getSectionForPosition(firstPosition);

            if (section != lastSection) {
                if (this.sections != null && section >= 0
                        && section < this.sections.size()) {
                    CharSequence title = getGroupName(section);
                    tag.setTitle(title);
                }

                tag.bindApp(getItemInfo(section));
                if (getListView() instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) getListView()).refreshPinnedHeader();
                }

                lastSection = section;
            }
        }
    }

    /**
     * No category rows are counted for any range of sections.
     */
    @Override
    protected int getCategoryCount(List<GenericList<InstalledAppInfo>> sections,
            int lowerBoundary, int upperBoundary) {
        return 0;
    }

    /**
     * The pinned header starts with an empty GenericList; its title and state are filled in later
     * by onPinnedHeaderChanged.
     */
    @Override
    public CardHolder<GenericList<InstalledAppInfo>> createHeaderHolder() {
        ItemLayoutHolder<GenericList<InstalledAppInfo>> header = new ItemLayoutHolder<GenericList<InstalledAppInfo>>(
                getActivity3(),
                new GenericList<InstalledAppInfo>());
        header.setPinnedHeader(true);
        return header;
    }

    @Override
    public int getSectionSize(int section) {
        // Returns 0 when sections are null or the index is negative or past the end, so callers
        // may ask about any index.
        if (getSections2() != null && section > -1
                && getSections2().size() > section) {
            return getSections2().get(section).getCount();
        }
        return 0;
    }

    @Override
    public Object getChild(int group, int section, int child) {
        // Looks the child up by section and child index only; the group argument is not used.
        if (getSections2() != null) {
            return getSections2().get(section).getItemAt(child);
        }
        return null;
    }

    @Override
    protected ItemView getSectionView(int position, int section, ItemView view) {
        ItemLayoutHolder sectionHolder;
        // A reused view must be a CardHolder and is then cast to ItemLayoutHolder; any other view
        // is replaced by a holder built on this section's data.
        if (view instanceof CardHolder) {
            sectionHolder = (ItemLayoutHolder) view;
        } else {
            ItemLayoutHolder<GenericList<InstalledAppInfo>> headerHolder = new ItemLayoutHolder<GenericList<InstalledAppInfo>>(
                    activity,
                    getSections2().get(section));
            sectionHolder = headerHolder;
        }
        // Title follows the same "key(count)" form as the pinned header, e.g. "Tools(3)".
        String title = getSections2().get(section).getKey() + "("
                + getSectionItemCount(section) + ")";
        sectionHolder.setTitle(title);
        return sectionHolder;
    }

    @Override
    protected ItemView getChildView(int group, int section, int child,
            ItemView convertView) {
        Object data = getChildData(group, section, child);
        // Non-app data yields no view at all.
        if (!(data instanceof InstalledAppInfo)) {
            return null;
        }
        InstalledAppInfo appInfo = (InstalledAppInfo) data;
        InstalledItemHolder holder;
        // A recycled holder gets its new data through setAppInfo, while a new one receives it in
        // the constructor; both then have their position and fields set the same way.
        if (convertView instanceof InstalledItemHolder) {
            holder = (InstalledItemHolder) convertView;
            holder.setAppInfo(appInfo);
        } else {
            holder = new InstalledItemHolder(getActivity3(), this, appInfo);
        }
        holder.updatePosition(group);
        bindInstalledItem(group, holder, appInfo);
        return holder;
    }

    private void bindInstalledItem(int group, InstalledItemHolder item,
            InstalledAppInfo appInfo) {
        item.setTitle7(appInfo.getAppName());
        long size = appInfo.getStorageSize();
        String version = appInfo.getVersionName();
        // A missing version name shows as empty text rather than "null".
        if (version == null) {
            version = "";
        }
        String s = "";
        long apkSize = appInfo.getApkSize();
        // Size choice: the APK size is used only when the device prefers it and it is positive;
        // otherwise a storage size of -1 shows the unknown-size string, and any other value is
        // formatted. With preferApkSize true, apkSize 0 and storage size -1, the unknown-size text
        // is shown.
        if (DeviceUtils.preferApkSize() && apkSize > 0) {
            s = FormatUtils.formatSize(apkSize);
        } else if (size == -1L) {
            s = activity.getThemeString(R.string.app_unknow_size);
        } else {
            s = FormatUtils.formatSize(size);
        }
        item.setSizeText(activity.
                getThemeString(R.string.cell_size) + s);
        item.setVersionText(version);
        item.setActionText(getActivity3().
                getThemeString(R.string.app_sign));
        bindAppIcon(item, appInfo);
        item.setExpandListener(this);
    }

    private void bindAppIcon(InstalledItemHolder holder, InstalledAppInfo item) {
        // The FLAG_EXTERNAL_STORAGE bit marks an app installed on external storage and selects the
        // SD icon; a null ApplicationInfo falls through to the phone icon.
        if (item.getApplicationInfo() != null && (item.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
            holder.setIcon(getActivity3().getThemeDrawable(
                    R.drawable.default_icon_sd));
        } else {
            holder.setIcon(getActivity3().getThemeDrawable(
                    R.drawable.default_icon_phone));
        }
    }

    @Override
    protected CharSequence getGroupName(int groupOffset) {
        return getSections2().get(groupOffset).getKey();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    public void onHolderClick(AppItemHolder<?> holder) {
        // The holder's data is cast without a check, so it must hold an InstalledAppInfo.
        InstalledAppInfo info = (InstalledAppInfo) holder.getData3();
        DownloadManager.getInstance(getActivity3()).launchApp(getActivity3(),
                info.getPackageName());
    }

    @Override
    public void onAppListChanged() {
        // Passes a null filter string to the activity so it re-applies filtering on the changed
        // list.
        activity.applyFilter((String) null);
    }

    @Override
    public void onAppChanged(InstalledAppInfo updateInfo) {
        // do nothing
    }

    /**
     * The stats path is pushed, read, then popped, so the captured path includes this entry while
     * the shared path stack is left as it was before the call.
     */
    public synchronized void addToFavorites(AppInfo info) {

        StatsReporter.pushPath(7667714L);
        final String path = StatsReporter.getPath();
        StatsReporter.popPath(7667714L, true);
        AppManager.getInstance(getActivity3()).
                addFavorite(getActivity3(), FavoritesInfo.fromAppInfo(info), path);
    }

    @Override
    public boolean needsRefresh() {
        // Fixed answers: no refresh is requested.
        return false;
    }

    @Override
    protected boolean isPageLoadSuccessful(int status) {
        // Every page status counts as a successful load.
        return true;
    }

}
