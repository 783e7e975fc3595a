package unnamed;

import android.os.Handler;
import android.os.Looper;

import cn.ralrenex.market.gui.GoMarketUpdateDialog;

/** The update dialog's main-thread handler, which its loader posts the filled views to. */
public class UpdateHandler extends Handler {
    private final GoMarketUpdateDialog dialog;

    public UpdateHandler(GoMarketUpdateDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }
}
