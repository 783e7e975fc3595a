/*
 * Resumes scanning after a result is dismissed by restarting the decode loop of the activity's
 * handler.
 */
package unnamed;

import android.content.DialogInterface;

import com.priravan.market.zxing.CaptureActivity;

/** "Cancel" on a scan result: scanning goes on. */
public final class CancelListener implements DialogInterface.OnClickListener {
    private final CaptureActivity activity;

    public CancelListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CaptureActivityHandler handler = CaptureActivity.handlerOf(activity);
        // The activity may have no handler, for example while the camera is not running; then the
        // click does nothing.
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }
}
