/*
 * Maps the APK edit bar's button index to the manage page's actions.
 */
package unnamed;

import java.util.ArrayList;

import cn.ralrenex.market.gui.GoManageActivity;

/** The APK list's edit bar: 0 installs the ticked APKs, 1 deletes them, 2 ticks all, 3 none. */
public class LocalBottomBarListener implements BottomBarView.OnButtonClickListener {
    private final GoManageActivity activity;

    public LocalBottomBarListener(GoManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(int index) {
        switch (index) {
            case 0:
                GoManageActivity.triggerInstallNext(activity);
                break;
            case 1:
                // The selection is copied, so the confirmation gets a snapshot that later ticks do
                // not change.
                activity.confirmDeleteLocal(new ArrayList(GoManageActivity.getApkManager(activity).getSelected()));
                break;
            default:
                // Only index 2 ticks all; 3 and any other index outside 0 to 2 untick all.
                GoManageActivity.getLocalAdapter(activity).checkAll(index == 2);
                break;
        }
    }
}
