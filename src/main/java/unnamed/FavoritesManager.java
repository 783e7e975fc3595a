package unnamed;

import cn.ralrenex.market.gui.CheckSignatureDialog;

/** Shared state of the older Go screens. */
public class FavoritesManager {
    /** The signature-conflict dialog that is open, or null. */
    public static CheckSignatureDialog getSignatureDialog() {
        return InstallObserver.get();
    }
}
