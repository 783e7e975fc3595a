package unnamed;

import android.content.DialogInterface;

import cn.ralrenex.market.gui.GoMarketHome;

/** The update is put off: the home page does not ask again in this session. */
public class UpdateNegativeListener implements DialogInterface.OnClickListener {
    private final GoMarketHome home;

    public UpdateNegativeListener(GoMarketHome home) {
        this.home = home;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GoMarketHome.setUpdateChecked(home, true);
    }
}
