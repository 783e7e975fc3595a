package unnamed;

import cn.ralrenex.market.gui.GoManageActivity;

/**
 * Loads the manage page's favourites off the main thread: those kept on the device, then the
 * account's on the server; the page's spinner goes and its list shows them.
 */
public class FavoritesLoadTask extends Thread {
    private final GoManageActivity activity;

    public FavoritesLoadTask(GoManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UserSettings settings = UserSettings.getInstance(activity);
        settings.setFetching(true);
        DialogHelper.favoritesFetched = true;
        GoManageActivity.initFavoritesFor(activity);
        GoManageActivity.loadFavoritesFor(activity, activity.accountKey);
        settings.setFetching(false);
        GoManageActivity.setFavoritesLoading(false);
        GoManageActivity.dismissDialogFor(activity);
        GoManageActivity.getUiHandler(activity).sendEmptyMessage(UiHandler.MSG_FAVORITES_CHANGED);
    }
}
