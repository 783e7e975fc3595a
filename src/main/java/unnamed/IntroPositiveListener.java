/*
 * Confirming the welcome dialog records, through the session manager for the home page, that the
 * user has been welcomed; the dialog itself is left alone.
 */
package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoMarketHome;

/** The welcome is confirmed: it is not shown again. */
public class IntroPositiveListener implements DialogInterface.OnClickListener {
    private final GoMarketHome home;

    public IntroPositiveListener(GoMarketHome home) {
        this.home = home;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SessionManager.getInstance(home).setWelcomed();
    }
}
