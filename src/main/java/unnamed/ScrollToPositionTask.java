/*
 * A Runnable holding a row index; when run, it calls setSelection on the manage activity's main
 * list so that row is shown.
 */
package unnamed;

import cn.ralrenex.market.gui.GoManageActivity;

/** Scrolls the manage page's update list to a row. */
public class ScrollToPositionTask implements Runnable {
    private final GoManageActivity activity;
    private final int position;

    public ScrollToPositionTask(GoManageActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        GoManageActivity.getMainListView(activity).setSelection(position);
    }
}
