package unnamed;

import cn.ralrenex.market.gui.GoManageActivity;

/** A package came: the manage page's lists show it (updates read again). */
public class AddPackageTask implements Runnable {
    private final GoManageActivity activity;

    public AddPackageTask(GoManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainListAdapter main = GoManageActivity.getMainAdapter(activity);
        if (main != null) {
            main.reload();
            main.notifyDataSetChanged();
        }
        activity.refreshLocalList();
        activity.refreshFavoritesList();
    }
}
