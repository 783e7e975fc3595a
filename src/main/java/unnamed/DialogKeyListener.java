package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import cn.ralrenex.market.gui.GoMessageDetailActivity;

import com.priravan.market.ui.PluginActivity;

/**
 * Back on a screen's progress dialog. Two screens use this name: on the Go message thread it closes the dialog; on
 * the plug-in screen the download stops and the screen closes.
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final GoMessageDetailActivity messageActivity;
    private final PluginActivity activity;
    private final PluginDownloader downloader;

    public DialogKeyListener(GoMessageDetailActivity activity) {
        this.messageActivity = activity;
        this.activity = null;
        this.downloader = null;
    }

    public DialogKeyListener(PluginActivity activity, PluginDownloader downloader) {
        this.messageActivity = null;
        this.activity = activity;
        this.downloader = downloader;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (messageActivity != null) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            messageActivity.removeDialog(BaseSearchActivity.DIALOG_PROGRESS);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            downloader.cancel();
            dialog.dismiss();
            activity.finish();
            return true;
        }
        return false;
    }
}
