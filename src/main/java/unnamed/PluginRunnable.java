package unnamed;

import com.priravan.market.ui.BattleplatformActivity;

/** Asks the running battle-platform plug-in to show its game list again. */
public class PluginRunnable implements Runnable {

    private final BattleplatformActivity activity;

    public PluginRunnable(BattleplatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.getPluginClass() != null) {
            activity.invoke("onRefreshList", null, null);
        }
    }
}
