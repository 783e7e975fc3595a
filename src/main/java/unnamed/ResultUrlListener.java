package unnamed;

import android.content.DialogInterface;

import com.priravan.market.zxing.CaptureActivity;

/** "Open" on a scanned link: the link opens in the browser. */
public final class ResultUrlListener implements DialogInterface.OnClickListener {
    private final CaptureActivity activity;
    private final String url;

    public ResultUrlListener(CaptureActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openUrl(url);
    }
}
