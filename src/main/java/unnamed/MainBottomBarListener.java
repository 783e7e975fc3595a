/*
 * The bar's button queues a download for every app currently in the page's update list.
 */
package unnamed;

import cn.ralrenex.market.gui.GoManageActivity;

/** The update list's bar: its button downloads every update. */
public class MainBottomBarListener implements BottomBarView.OnButtonClickListener {
    private final GoManageActivity activity;

    public MainBottomBarListener(GoManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(int index) {
        // The button index is ignored; each item is cast to SoftItem, the type that
        // MainListAdapter.reload puts in its list.
        for (Object o : GoManageActivity.getMainAdapter(activity).getItems()) {
            AppInstallChecker.getInstance(activity).addDownload((SoftItem) o);
        }
    }
}
