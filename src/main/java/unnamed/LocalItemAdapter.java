/*
 * Lists local APKs by name, with each tick read from the page's ApkManager: an APK is ticked when
 * its path is a key of the pending map. Toggling and ticking all keep the pending map and the
 * selected list in step, then refresh the bottom bar and the list.
 */
package unnamed;

import java.util.List;

import cn.ralrenex.market.gui.GoManageActivity;

/** The APKs on the SD card, on the Go manage page; ticked ones are pending for install. */
public class LocalItemAdapter extends CheckableListAdapter {
    private final GoManageActivity activity;

    public LocalItemAdapter(GoManageActivity activity, List items) {
        super(activity, items);
        this.activity = activity;
    }

    @Override
    protected String nameOf(Object item) {
        return ((ApkItem) item).getName();
    }

    @Override
    protected boolean isChecked(Object item) {
        return GoManageActivity.getApkManager(activity).getPending().containsKey(((ApkItem) item).getPath());
    }

    /** Ticks or unticks an APK. */
    public void toggle(ApkItem item) {
        ApkManager apks = GoManageActivity.getApkManager(activity);
        // A null from remove means the APK was unticked, so it goes into both collections;
        // otherwise pending has just dropped it and only the selected list is left.
        if (apks.getPending().remove(item.getPath()) == null) {
            apks.getPending().put(item.getPath(), item);
            apks.getSelected().add(item);
        } else {
            apks.getSelected().remove(item);
        }
        activity.updateLocalBottomBar();
        notifyDataSetChanged();
    }

    /** Ticks every APK (all true) or none. */
    public void checkAll(boolean all) {
        ApkManager apks = GoManageActivity.getApkManager(activity);
        // Both are emptied first, so ticking all never leaves duplicates in the selected list.
        apks.getPending().clear();
        apks.getSelected().clear();
        if (all) {
            for (Object o : items) {
                ApkItem item = (ApkItem) o;
                apks.getPending().put(item.getPath(), item);
                apks.getSelected().add(item);
            }
        }
        activity.updateLocalBottomBar();
        notifyDataSetChanged();
    }
}
