package unnamed;

import android.text.format.Formatter;

import cn.ralrenex.market.gui.GoMarketUpdateDialog;

/** On the main thread: shows the loaded update in the dialog and takes the loading dialog away. */
public class UpdateRunnable implements Runnable {
    private final GoMarketUpdateDialog dialog;

    public UpdateRunnable(GoMarketUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        SoftItem update = GoMarketUpdateDialog.getUpdateInfo(dialog);
        GoMarketUpdateDialog.getTitleView(dialog).setText(update.getFileName());
        GoMarketUpdateDialog.getMessageView(dialog).setText(update.getDownloadUrl());
        GoMarketUpdateDialog.getSizeView(dialog).setText(Formatter.formatFileSize(dialog, update.getSize()));
        // dialog id 1 is the loading dialog
        dialog.removeDialog(1);
    }
}
