/*
 * A dialog button handler built with the scanned text. On click it puts the text on the system
 * clipboard as plain text, then restarts the camera preview and decoding through the capture
 * activity's handler.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.priravan.market.zxing.CaptureActivity;

/** "Copy" on scanned plain text: the text goes to the clipboard and scanning goes on. */
public final class ResultNonApkListener implements DialogInterface.OnClickListener {
    private final CaptureActivity activity;
    private final String text;

    public ResultNonApkListener(CaptureActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is null, so only the text is kept.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        CaptureActivityHandler handler = CaptureActivity.handlerOf(activity);
        // Without a handler the text is still copied, but decoding is not restarted.
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }
}
