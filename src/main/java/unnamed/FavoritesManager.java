package unnamed;

import cn.ralrenex.market.gui.CheckSignatureDialog;

/** Shared state of the older Go screens. */
public class FavoritesManager {
    private static SoftItem cachedUpdate;

    /** The market's own update as last fetched, or null. */
    public static synchronized SoftItem getCachedUpdate() {
        return cachedUpdate;
    }

    public static synchronized void setCachedUpdate(SoftItem update) {
        cachedUpdate = update;
    }

    /** The signature-conflict dialog that is open, or null. */
    public static CheckSignatureDialog getSignatureDialog() {
        return InstallObserver.get();
    }
}
