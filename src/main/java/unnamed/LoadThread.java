package unnamed;

import cn.ralrenex.market.gui.GoMarketUpdateDialog;

/** Loads the update dialog's data off the main thread. */
public class LoadThread extends Thread {
    private final GoMarketUpdateDialog dialog;

    public LoadThread(GoMarketUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        GoMarketUpdateDialog.startLoad(dialog);
    }
}
