package unnamed;

import cn.ralrenex.market.gui.CheckSignatureDialog;

/** The signature-conflict dialog that is open, to be told when its package is removed. */
public class InstallObserver {
    private static CheckSignatureDialog dialog;

    public static synchronized void register(CheckSignatureDialog d) {
        dialog = d;
    }

    public static synchronized void unregister() {
        dialog = null;
    }

    static synchronized CheckSignatureDialog get() {
        return dialog;
    }
}
