package unnamed;

import com.priravan.market.control.MarketPluginManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.BattleplatformActivity;

/**
 * A newer plug-in is offered: the market's plug-in update dialog downloads it; a forced update
 * also closes the screen, which runs the old plug-in.
 */
public class PluginUpdateRunnable implements Runnable {

    private final BattleplatformActivity activity;
    private final AppInfo appInfo;
    private final boolean forceUpdate;

    public PluginUpdateRunnable(BattleplatformActivity activity, AppInfo appInfo, boolean forceUpdate) {
        this.activity = activity;
        this.appInfo = appInfo;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public void run() {
        MarketPluginManager.getInstance(activity).checkUpdate(appInfo.getPackageName());
        if (forceUpdate) {
            activity.finish();
        }
    }
}
