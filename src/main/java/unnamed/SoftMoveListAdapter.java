/*
 * Lists installed apps in sections so each can be moved between internal storage and the SD card.
 * Each section header is a ProgressHolder bound to the section's first app, and each row is a
 * SoftMoveItemHolder whose action text names the location the app would move to. Clicking a row
 * asks AppManager to move the app, logs an event and records the target location in the activity's
 * pending-moves map under the package name. When AppManager reports that the app list changed, the
 * sections are rebuilt from the installed apps and the activity's pages are refreshed.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.R;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.AppInstalledActivity;
import com.priravan.market.ui.holder.InstalledItemHolder;
import com.priravan.market.ui.holder.SoftMoveItemHolder;

import java.util.List;

public class SoftMoveListAdapter extends
        SectionedListAdapter2<InstalledAppInfo, GenericList<InstalledAppInfo>, Void> implements
        AppManager.AppChangeListener {

    private AppInstalledActivity activity;
    private AppManager appManager;
    /**
     * True between unregisterListeners and the next registerListeners, while change events could
     * not reach this adapter.
     */
    private boolean listenerDetached = false;


    public SoftMoveListAdapter(AppInstalledActivity activity,
                               List<GenericList<InstalledAppInfo>> whatwedata, ListView listView) {
        super(activity, whatwedata, listView);
        
        this.appManager = AppManager.getInstance(activity);
        this.activity = activity;
        setPagingEnabled(false);
    }
    

    @Override
    public void registerListeners() {
        // After a detach, the activity refreshes this adapter first, because list changes made
        // meanwhile were not delivered.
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
    
    /**
     * The ProgressHolder is stored as the tag of its root view so code that has only the view can
     * get the holder back; it starts with an empty list.
     */
    @Override
    public View getPinnedHeaderView() {
        ProgressHolder progressHolder = new ProgressHolder<GenericList<InstalledAppInfo>>(
                getActivity3(),
                new GenericList<InstalledAppInfo>());
        View view = progressHolder.getRootView();
        if (view != null) {
            view.setTag(progressHolder);
        }
        return view;
    }

    @Override
    public int getSectionSize(int section) {
        // Out-of-range or negative sections, or no sections at all, count as empty.
        if (getSections2() != null && section > -1
                && getSections2().size() > section) {
            return getSections2().get(section).getCount();
        }
        return 0;
    }

    @Override
    public Object getChild(int group, int section, int child) {
        // The group argument is ignored; only section and child pick the item.
        if (getSections2() != null) {
            return getSections2().get(section).getItemAt(child);
        }
        return null;
    }

    @Override
    protected ItemView getSectionView(int position, int section, ItemView view) {
        ProgressHolder sectionHolder;
        // Anything other than a ProgressHolder is replaced by a new holder built on this section's
        // list.
        if (view instanceof ProgressHolder) {
            sectionHolder = (ProgressHolder) view;
        } else {
            sectionHolder = new ProgressHolder<GenericList<InstalledAppInfo>>(
                    activity,
                    getSections2().get(section));
        }
        sectionHolder.setTitle(getGroupName(section));
        
        // The header shows the section's first app, so every section must hold at least one item
        // here.
        InstalledAppInfo old = (InstalledAppInfo) getSections2().get(section).get(0);
        sectionHolder.bindApp(old);
        return sectionHolder;
    }

    /**
     * Uses the same first-item rule as the section header, so the pinned header and the in-list
     * header show the same app.
     */
    @Override
    protected InstalledAppInfo getItemInfo(int group) {
        return (InstalledAppInfo) getSections2().get(group).get(0);
    }
    
    @Override
    protected ItemView getChildView(int group, int section, int child,
            ItemView convertView) {
        Object data = getChildData(group, section, child);
        if (!(data instanceof InstalledAppInfo)) {
            return null;
        }
        InstalledAppInfo appInfo = (InstalledAppInfo) data;
        SoftMoveItemHolder holder;
        // A recycled SoftMoveItemHolder gets the new app through setAppInfo; otherwise a new
        // holder is built with it.
        if (convertView instanceof SoftMoveItemHolder) {
            holder = (SoftMoveItemHolder) convertView;
            holder.setAppInfo(appInfo);
        } else {
            holder = new SoftMoveItemHolder(getActivity3(), this, appInfo);
        }
        holder.updatePosition(group);
        bindInstalledItem(group, holder, appInfo);
        return holder;

    }

    private void bindInstalledItem(int group, SoftMoveItemHolder item,
                                   InstalledAppInfo appInfo) {

        item.setTitle7(appInfo.getAppName());
        long size = appInfo.getStorageSize();
        String version = appInfo.getVersionName();
        
        String s = "";
        // A storage size of -1 shows the unknown-size string; any other value is formatted. The
        // version name is passed on as it is, null included.
        if (size == -1L) {
            s = activity.getThemeString(R.string.app_unknow_size);
        } else {
            s = FormatUtils.formatSize(size);
        }
        item.setSizeText(activity.
                getThemeString(R.string.cell_size) + s);
        item.setVersionText(version);
        bindAppIcon(item, appInfo);
        item.setExpandListener(this);
    
    }  

    private void bindAppIcon(SoftMoveItemHolder holder, InstalledAppInfo item) {
        // onRecycled runs before the icon and action text are set on this holder for the new app.
        holder.onRecycled();
        // The action text names the other location: an app with FLAG_EXTERNAL_STORAGE offers a
        // move to system storage, any other app a move to the SD card.
        if (item.getApplicationInfo() != null && (item.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
            holder.setIcon(getActivity3().getThemeDrawable(
                    R.drawable.default_icon_sd));
            holder.setActionText(getActivity3().getThemeString(R.string.moveTosystem));
        } else {
            holder.setIcon(getActivity3().getThemeDrawable(
                    R.drawable.default_icon_phone));
            holder.setActionText(getActivity3().getThemeString(R.string.moveToSDCard));
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (view == null) {
            return;
        }

        Object holder = view.getTag();
        if (!(holder instanceof InstalledItemHolder)) {
            return;
        }
    }

    @Override
    protected CharSequence getGroupName(int groupOffset) {
        return getSections2().get(groupOffset).getKey();
    }

    @Override
    public void onHolderClick(AppItemHolder<?> item) {
        // Data that is not an InstalledAppInfo is ignored.
        Object p = item.getData3();
        if(p instanceof InstalledAppInfo) {
            InstalledAppInfo info = (InstalledAppInfo) p;

            appManager.moveApp(info);
            // The location test runs after moveApp, on the same InstalledAppInfo, and the recorded
            // target is the opposite of it: an app flagged as on external storage is logged with
            // 15 and mapped to locationInternal, any other with 13 and mapped to locationSdCard.
            if (info.getApplicationInfo() != null && (info.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                EventLogger.getInstance(activity).log("MANAGE_LIST_5410", 15);
                activity.getPendingMoves().put(info.getPackageName(), AppInstalledActivity.locationInternal);
            } else {
                EventLogger.getInstance(activity).log("MANAGE_LIST_5410", 13);
                activity.getPendingMoves().put(info.getPackageName(), AppInstalledActivity.locationSdCard);
            }
        }
    }

    @Override
    public void onAppChanged(InstalledAppInfo updateInfo) {
        // do nothing
    }
    
    @Override
    public void onAppListChanged() {
        // Sections are regrouped by the activity from a fresh installed-app list and then pages
        // are refreshed, so the rows follow the new locations.
        setSections(activity.groupApps(appManager.getInstalledApps(true, false)));
        activity.refreshPages();
    }
    
    @Override
    protected int getCategoryCount(List<GenericList<InstalledAppInfo>> sections,
            int lowerBoundary, int upperBoundary) {
        // No category rows are counted for any range of sections.
        return 0;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    protected boolean isPageLoadSuccessful(int status) {
        return true;
    }

    @Override
    public CardHolder<GenericList<InstalledAppInfo>> createHeaderHolder() {
        // No header holder is made here; the pinned header comes from getPinnedHeaderView.
        return null;
    }

}
