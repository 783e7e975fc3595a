/*
 * Runs the market's install for the file and package a signature-conflict dialog holds, reading
 * each of the six values through the dialog's static accessors.
 */
package unnamed;

import cn.ralrenex.market.gui.CheckSignatureDialog;

/** Installs the dialog's file once the conflicting package is gone. */
public class InstallThread extends Thread {
    private final CheckSignatureDialog dialog;

    public InstallThread(CheckSignatureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The dialog is handed to the checker's getInstance as well as read for every install
        // argument.
        AppInstallChecker.getInstance(dialog).install(CheckSignatureDialog.getSoftId(dialog),
                CheckSignatureDialog.getPackageName(dialog), CheckSignatureDialog.getApkPath(dialog),
                CheckSignatureDialog.getAppName(dialog), CheckSignatureDialog.isFromNotification(dialog),
                CheckSignatureDialog.isAutoInstall(dialog));
    }
}
