package unnamed;

import cn.ralrenex.market.gui.GoSoftSettingsActivity;

/** After a sign-out: the favourites of the account kept on the device are dropped. */
public class LogoutThread extends Thread {
    private final GoSoftSettingsActivity activity;

    public LogoutThread(GoSoftSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FavoritesManager favorites = FavoritesManager.getInstance(activity);
        favorites.setItems(new java.util.ArrayList());
        favorites.save();
    }
}
