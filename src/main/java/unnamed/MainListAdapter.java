/*
 * Builds the update list from AppManager's updatable apps and shows their names; while paused it
 * drops change notifications, and it sets itself as its list view's click listener.
 */
package unnamed;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.gui.GoManageActivity;

/** The apps with an update, on the Go manage page's first tab; a tap opens the app's page. */
public class MainListAdapter extends CheckableListAdapter implements android.widget.AdapterView.OnItemClickListener {
    private final GoManageActivity activity;
    private boolean paused;

    public MainListAdapter(GoManageActivity activity) {
        super(activity, new ArrayList());
        this.activity = activity;
    }

    /** Reads the apps with an update again. */
    public void reload() {
        List list = new ArrayList();
        for (AppUpdateInfo info : AppManager.getInstance(activity).getUpdatableApps()) {
            // The file name is the package name, an underscore, the version code and ".apk":
            // package com.demo at version 7 gives com.demo_7.apk.
            list.add(new SoftItem((int) info.getAid(), info.getAppName(), info.getPackageName(), info.getDownloadUrl(),
                    info.getPackageName() + "_" + info.getVersionCode() + ".apk", info.getSize(), info.getVersionCode()));
        }
        // The whole list is replaced and no notification is sent, so a caller must call
        // notifyDataSetChanged after reload to show the new apps.
        items = list;
    }

    public int getUpdateCount() {
        return getCount();
    }

    public List getItems() {
        return items;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * While paused, a notification is dropped, not saved; resume does not notify, so the view
     * updates only on the next call after resume.
     */
    @Override
    public void notifyDataSetChanged() {
        if (!paused) {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void attachListView(ListView2 listView) {
        super.attachListView(listView);
        // Runs after the parent's attach so that taps on the list reach onItemClick.
        listView.setOnItemClickListener(this);
    }

    @Override
    protected String nameOf(Object item) {
        return ((SoftItem) item).getName();
    }

    @Override
    protected boolean isChecked(Object item) {
        // No update item is ever shown as checked.
        return false;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        activity.openSoftIntroduction((SoftItem) items.get(position));
    }
}
