package unnamed;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.ui.PluginActivity;

/**
 * The plug-in download's end: once downloaded the dialog closes and the plug-in runs in the
 * screen; when it failed the dialog offers reload and cancel.
 */
public class DownloadCallback {

    private final PluginActivity activity;
    private final AlertDialogBuilder builder;
    private final AlertDialog dialog;
    private final Bundle savedInstanceState;

    public DownloadCallback(PluginActivity activity, AlertDialogBuilder builder, AlertDialog dialog,
            Bundle savedInstanceState) {
        this.activity = activity;
        this.builder = builder;
        this.dialog = dialog;
        this.savedInstanceState = savedInstanceState;
    }

    public void onDownloaded() {
        dialog.dismiss();
        activity.loadPlugin();
        activity.invoke("onCreate", new Class[] { Bundle.class }, new Object[] { savedInstanceState });
        activity.setContentView((View) activity.invoke("getRootView", null, null));
    }

    public void onFailed() {
        builder.showPositiveButton(true);
        builder.showNegativeButton(true);
    }
}
