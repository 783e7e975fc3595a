package unnamed;

import cn.ralrenex.market.R;
import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** Clears the Go screens' caches and favourites off the main thread, then ends the spinner. */
public class CleanDataTask implements Runnable {
    private final GoSoftSettingsActivity activity;

    public CleanDataTask(GoSoftSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cleanCache();
        FavoritesManager favorites = FavoritesManager.getInstance(activity);
        favorites.setItems(new java.util.ArrayList());
        favorites.save();
        GoSoftSettingsActivity.getHandler(activity).obtainMessage(SettingsHandler.MSG_DONE,
                R.string.sets_clean_data, 0).sendToTarget();
    }
}
