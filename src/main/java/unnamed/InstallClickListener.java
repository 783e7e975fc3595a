package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.PluginActivity;

/** The plug-in dialog's reload: the buttons hide and the download starts again. */
public class InstallClickListener implements DialogInterface.OnClickListener {

    private final PluginActivity activity;
    private final AlertDialogBuilder builder;
    private final PluginDownloader downloader;
    private final AppInfo info;

    public InstallClickListener(PluginActivity activity, AlertDialogBuilder builder, PluginDownloader downloader,
            AppInfo info) {
        this.activity = activity;
        this.builder = builder;
        this.downloader = downloader;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Dialog) dialog).show();
        builder.d(false);
        builder.c(false);
        downloader.a();
        downloader.a(info);
    }
}
