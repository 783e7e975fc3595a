package unnamed;

import com.priravan.market.control.AppManager;

import cn.ralrenex.market.gui.GoManageActivity;

/**
 * Asks the server for updates of the installed apps, off the main thread; the manage page's
 * update list then shows them and its spinner goes. path is the click path that asked.
 */
public class UpdateCheckTask extends Thread {
    private final GoManageActivity activity;
    private final String path;

    public UpdateCheckTask(GoManageActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        GoManageActivity.setUpdateEnabled(activity, false);
        AppManager.getInstance(activity).getUpdateList(false);
        Logger.debug("updates checked from " + path);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainListAdapter main = GoManageActivity.getMainAdapter(activity);
                if (main != null) {
                    main.reload();
                    main.notifyDataSetChanged();
                }
                GoManageActivity.setUpdateEnabled(activity, true);
                GoManageActivity.dismissDialogFor(activity);
            }
        });
    }
}
