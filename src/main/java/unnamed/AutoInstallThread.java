/*
 * Runs on its own thread and makes one signature check on the package. Depending on that check, it
 * either hands the download to a confirmation screen or installs it at once. Nothing comes back to
 * the caller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import cn.ralrenex.market.download.RalreNexReceiver;
import cn.ralrenex.market.gui.CheckSignatureDialog;

/**
 * Installs a finished download without asking. When an installed copy of the package is there,
 * its signature may differ, so the signature dialog is opened instead.
 */
public class AutoInstallThread extends Thread {
    private final Context context;
    private final int softId;
    private final String packageName;
    private final String filePath;
    private final String appName;

    public AutoInstallThread(RalreNexReceiver receiver, Context context, int softId, String packageName,
            String filePath, String appName) {
        // The application context is kept so that the thread does not hold on to a screen for as
        // long as it runs.
        this.context = context.getApplicationContext();
        this.softId = softId;
        this.packageName = packageName;
        this.filePath = filePath;
        this.appName = appName;
    }

    @Override
    public void run() {
        if (SignatureChecker.getInstance(context).check(packageName)) {
            Intent intent = new Intent(context, CheckSignatureDialog.class);
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("softId", softId);
            intent.putExtra("packageName", packageName);
            intent.putExtra("apkPath", filePath);
            intent.putExtra("appName", appName);
            // The extras carry everything the direct install call below receives, plus the
            // autoInstall flag set to true.
            intent.putExtra("autoInstall", true);
            context.startActivity(intent);
        } else {
            AppInstallChecker.getInstance(context).install(softId, packageName, filePath, appName, false, true);
        }
    }
}
