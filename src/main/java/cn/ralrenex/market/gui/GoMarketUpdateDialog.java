/*
 * Shows a market update prompt. onCreate binds the title, message and size views and two buttons,
 * shows the loading dialog and starts a LoadThread. loadUpdateInfo reads the cached SoftItem or
 * fetches it, then hands the display step to an UpdateRunnable through the handler. The static
 * accessors let those helper classes reach this activity's private fields. The confirm button
 * queues the download only when update info exists and the storage checks pass, and either button
 * closes the page.
 */
package cn.ralrenex.market.gui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import unnamed.AppInstallChecker;
import unnamed.ClickLogger;
import unnamed.DataLoader;
import unnamed.DialogHelper;
import unnamed.FavoritesManager;
import unnamed.LoadThread;
import unnamed.SoftItem;
import unnamed.UpdateHandler;
import unnamed.UpdateRunnable;

public class GoMarketUpdateDialog extends BaseActivity
        implements android.view.View.OnClickListener {
    /**
     * Passed to showDialog in onCreate and matched in onCreateDialog to build the loading dialog.
     */
    private static final int DIALOG_ID_LOADING = 1;
    private SoftItem     updateInfo         = null;
    private TextView     titleView          = null;
    private TextView     messageView        = null;
    private TextView     sizeView           = null;
    private DataLoader           dataLoader      = null;
    private AppInstallChecker downloadManager = null;
    private Handler      handler            = new UpdateHandler(this);
    Dialog               progressDialog     = null;

    public static void startLoad(GoMarketUpdateDialog dialog) {
        dialog.loadUpdateInfo();
    }

    public static SoftItem getUpdateInfo(GoMarketUpdateDialog dialog) {
        return dialog.updateInfo;
    }

    // Uses the cached update info, fetching it first when nothing is cached yet.
    private void loadUpdateInfo() {
        updateInfo = FavoritesManager.getCachedUpdate();
        if (updateInfo == null) {
            // On a cache miss this fetches with the current referrer, then reads the cache again,
            // because the result is taken from the cache and not from fetchUpdate.
            dataLoader.fetchUpdate(ClickLogger.getReferrer());
            updateInfo = FavoritesManager.getCachedUpdate();
        }
        // When both cache reads return null nothing is posted, so the views keep what onCreate
        // left in them.
        if (updateInfo != null) {
            handler.post(new UpdateRunnable(this));
        }
    }

    public static TextView getTitleView(GoMarketUpdateDialog dialog) {
        return dialog.titleView;
    }

    public static TextView getMessageView(GoMarketUpdateDialog dialog) {
        return dialog.messageView;
    }

    public static TextView getSizeView(GoMarketUpdateDialog dialog) {
        return dialog.sizeView;
    }

    @Override
    public int getPageId() {
        return 0x1100000;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131492901:
                ClickLogger.logClick(0x1100001);
                // The checks run left to right, so updateInfo is null-checked before its size
                // reaches hasEnoughSpace; any failed check skips the download without a message.
                if (updateInfo != null
                        && DialogHelper.isSdCardReady(this)
                        && DialogHelper.hasEnoughSpace(this, updateInfo.getSize())) {
                    downloadManager.addDownload(updateInfo);
                    DialogHelper.showToast(this, 2131296512);
                }
                // The page closes and logs its exit whether or not a download was queued.
                finish();
                ClickLogger.logPageExit(0x1100000, true);
                break;

            case 2131492902:
                finish();
                ClickLogger.logPageExit(0x1100000, true);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2130903061);
        setTitle(2131296511);
        dataLoader = DataLoader.getInstance(this);
        downloadManager = AppInstallChecker.getInstance(this);
        titleView = (TextView) findViewById(2131492993);
        messageView = (TextView) findViewById(2131492994);
        sizeView = (TextView) findViewById(2131492900);
        ((Button) findViewById(2131492901)).setOnClickListener(this);
        ((Button) findViewById(2131492902)).setOnClickListener(this);
        // The loading dialog is shown before the thread starts, so it is already up while loading
        // runs.
        showDialog(DIALOG_ID_LOADING);
        new LoadThread(this).start();
    }

    @Override
    public Dialog onCreateDialog(int i) {
        Dialog dialog;
        switch (i) {
            case DIALOG_ID_LOADING:
                // Any earlier progress dialog is dismissed first, so the field only ever holds one
                // instance.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = new Dialog(this, 0x1030010);
                progressDialog.setContentView(2130903073);
                dialog = progressDialog;
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }
}
