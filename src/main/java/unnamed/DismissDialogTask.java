package unnamed;

import cn.ralrenex.market.gui.GoManageActivity;

/** The manage page's spinner goes (on the main thread). */
public class DismissDialogTask implements Runnable {
    private final GoManageActivity activity;

    public DismissDialogTask(GoManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GoManageActivity.dismissDialogFor(activity);
    }
}
