/*
 * Maps the index of each button on the favourites edit bar to one GoManageActivity action.
 */
package unnamed;

import cn.ralrenex.market.gui.GoManageActivity;

/**
 * The favourites' edit bar: 0 downloads the ticked ones, 1 removes them (after asking), 2 ticks
 * all, 3 none.
 */
public class FavoritesBottomBarListener implements BottomBarView.OnButtonClickListener {
    private final GoManageActivity activity;

    public FavoritesBottomBarListener(GoManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(int index) {
        switch (index) {
            case 0:
                // Loops over the live selection and hands each ticked item, cast to SoftItem, to
                // AppInstallChecker.addDownload.
                for (Object o : GoManageActivity.getFavoritesManager(activity).getSelectedItems()) {
                    AppInstallChecker.getInstance(activity).addDownload((SoftItem) o);
                }
                break;
            case 1:
                GoManageActivity.confirmDeleteFavorites(activity);
                break;
            case 2:
                GoManageActivity.restoreFavoritesList(activity);
                break;
            // Any index other than 0, 1 or 2 also ends here and calls clearFavoritesList.
            default:
                GoManageActivity.clearFavoritesList(activity);
                break;
        }
    }
}
