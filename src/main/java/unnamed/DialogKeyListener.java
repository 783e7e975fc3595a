package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.priravan.market.ui.PluginActivity;

/** Back on the plug-in dialog: the download stops and the screen closes. */
public class DialogKeyListener implements DialogInterface.OnKeyListener {

    private final PluginActivity activity;
    private final PluginDownloader downloader;

    public DialogKeyListener(PluginActivity activity, PluginDownloader downloader) {
        this.activity = activity;
        this.downloader = downloader;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            downloader.b();
            dialog.dismiss();
            activity.finish();
            return true;
        }
        return false;
    }
}
