/*
 * Handles a dialog button tap by passing the update cached in FavoritesManager to the download
 * list that AppInstallChecker keeps for the home screen.
 */
package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoMarketHome;

/** The update is accepted: the market's update is downloaded. */
public class UpdatePositiveListener implements DialogInterface.OnClickListener {
    private final GoMarketHome home;

    public UpdatePositiveListener(GoMarketHome home) {
        this.home = home;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SoftItem update = FavoritesManager.getCachedUpdate();
        // With no cached update, the tap starts no download.
        if (update != null) {
            AppInstallChecker.getInstance(home).addDownload(update);
        }
    }
}
