/*
 * Runs the plug-in update lookup and calls back the activity with the info and its forced-update
 * flag only when the lookup returns info; on null the screen hears nothing.
 */
package unnamed;

import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.ui.BattleplatformActivity;

/** Looks whether the server offers a newer battle-platform plug-in and tells the screen. */
public class PluginUpdateCheckTask implements Runnable {

    private final BattleplatformActivity activity;

    public PluginUpdateCheckTask(BattleplatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PluginInfo info = MarketPluginManager.getInstance(activity)
                .getPluginUpdateInfo(BattleplatformActivity.PLUGIN_PACKAGE_NAME);
        if (info != null) {
            activity.onPluginUpdate(info, info.isEnforceUpdate());
        }
    }
}
