/*
 * Handles the plug-in dialog's cancel button: it stops the downloader before finishing the
 * activity, so no download keeps running for a closed screen. The dialog and the button index are
 * not consulted.
 */
package unnamed;

import android.content.DialogInterface;

import com.priravan.market.ui.PluginActivity;

/** The plug-in dialog's cancel: the download stops and the screen closes. */
public class CancelClickListener implements DialogInterface.OnClickListener {

    private final PluginActivity activity;
    private final AlertDialogBuilder builder;
    private final PluginDownloader downloader;

    public CancelClickListener(PluginActivity activity, AlertDialogBuilder builder, PluginDownloader downloader) {
        this.activity = activity;
        this.builder = builder;
        this.downloader = downloader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        downloader.cancel();
        activity.finish();
    }
}
