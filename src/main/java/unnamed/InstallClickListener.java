package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import cn.ralrenex.market.gui.CheckSignatureDialog;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.PluginActivity;

/**
 * An install button. Two screens use this name: the signature dialog's install button (once the conflicting
 * package is gone: installs and closes), and the plug-in dialog's reload (the buttons hide and the download
 * starts again).
 */
public class InstallClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    private final CheckSignatureDialog signatureDialog;
    private final PluginActivity activity;
    private final AlertDialogBuilder builder;
    private final PluginDownloader downloader;
    private final AppInfo info;

    public InstallClickListener(CheckSignatureDialog dialog) {
        this.signatureDialog = dialog;
        this.activity = null;
        this.builder = null;
        this.downloader = null;
        this.info = null;
    }

    public InstallClickListener(PluginActivity activity, AlertDialogBuilder builder, PluginDownloader downloader,
            AppInfo info) {
        this.signatureDialog = null;
        this.activity = activity;
        this.builder = builder;
        this.downloader = downloader;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        new InstallThread(signatureDialog).run();
        signatureDialog.finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Dialog) dialog).show();
        builder.showPositiveButton(false);
        builder.showNegativeButton(false);
        downloader.reset();
        downloader.start(info);
    }
}
