/*
 * Handles, on the main thread, the messages that the deep-clean page's scan and clean work sends,
 * and updates the page's views and flags. Two pairs of flags on the activity gate the two endings.
 * The scan is finished by the memory-scan and junk-scan flags, with a finished flag so the results
 * are refreshed once. The clean is finished by the memory-cleaned and junk-cleaned flags. Each
 * message sets its flag first and then checks the pair, so either order of arrival works.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priravan.market.ui.CleanTmsActivity;

import java.util.List;

/**
 * The deep-clean page's message flow on the main thread: 1 the memory scan's apps, 7 the junk
 * scan's results (both done: the scan is finished and the results applied), 6 a stop, 3 results
 * applied, 4 a stage text, 5 a size found, 9 a check changed, 2 the clean started, 10 the memory
 * freed and 8 the files deleted (both done: the result animation).
 */
public class CleanHandler extends Handler {
    private final CleanTmsActivity activity;

    public CleanHandler(CleanTmsActivity activity) {
        // Binding to the main looper means messages sent from other threads, such as CleanTask's
        // 10 and 8, are handled on the UI thread, where the views may be touched.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        CleanTmsActivity.logStopState(activity);
        switch (msg.what) {
            case 1:
                // Appends to the activity's existing list rather than replacing it, so msg.obj
                // must be a List.
                CleanTmsActivity.getMemoryResults(activity).addAll((List) msg.obj);
                CleanTmsActivity.markMemoryScanDone(activity, true);
                finishScanWhenDone();
                break;
            case 7:
                // Unlike message 1, this replaces the scan results with the sent list.
                CleanTmsActivity.setScanResults(activity, (List) msg.obj);
                CleanTmsActivity.markJunkScanDone(activity, true);
                finishScanWhenDone();
                break;
            // A stop marks both scans done, so the results still get refreshed once even if one
            // scan never reported.
            case 6:
                CleanTmsActivity.markMemoryScanDone(activity, true);
                CleanTmsActivity.markJunkScanDone(activity, true);
                finishScanWhenDone();
                break;
            case 2:
                CleanTmsActivity.getActionButton(activity).setText("正在清理");
                break;
            case 3:
                // The selected size is recomputed here, but the size text shows the scanned total;
                // the button is then re-enabled for the clean.
                CleanTmsActivity.setSelectedSize(activity, activity.getTotalCleanSize());
                CleanTmsActivity.getSizeText(activity).setText(SizeFormatter.format(CleanTmsActivity.getScannedSize(activity)));
                CleanTmsActivity.getProgressBar(activity).updateProgress(100);
                CleanTmsActivity.getActionButton(activity).setText("一键清理");
                CleanTmsActivity.getActionButton(activity).setEnabled(true);
                break;
            case 4:
                CleanTmsActivity.getProgressText(activity).setText(msg.getData().getString("str"));
                break;
            case 5:
                // Sizes accumulate: messages carrying 1024 and then 2048 leave a scanned size of
                // 3072, shown formatted.
                CleanTmsActivity.addScannedSize(activity, msg.getData().getLong("long"));
                CleanTmsActivity.getSizeText(activity).setText(SizeFormatter.format(CleanTmsActivity.getScannedSize(activity)));
                break;
            case 9:
                CleanTmsActivity.setSelectedSize(activity, activity.getTotalCleanSize());
                // After a check change, the text shows the selected total rather than the scanned
                // size.
                CleanTmsActivity.getSizeText(activity).setText(SizeFormatter.format(CleanTmsActivity.getSelectedSize(activity)));
                break;
            case 10:
                CleanTmsActivity.markMemoryCleaned(activity, true);
                finishCleanWhenDone();
                break;
            case 8:
                CleanTmsActivity.markJunkCleaned(activity, true);
                finishCleanWhenDone();
                break;
            default:
                break;
        }
    }

    private void finishScanWhenDone() {
        // The finished flag keeps the refresh to one run: with 1, 7 and then 6 arriving, the
        // refresh happens at 7 and message 6 does nothing.
        if (CleanTmsActivity.isMemoryScanDone(activity) && CleanTmsActivity.isJunkScanDone(activity)
                && !CleanTmsActivity.isScanFinished(activity)) {
            CleanTmsActivity.markScanFinished(activity, true);
            CleanTmsActivity.refreshCleanResults(activity);
        }
    }

    private void finishCleanWhenDone() {
        // Whichever of messages 10 and 8 arrives second starts the result animation.
        if (CleanTmsActivity.isMemoryCleaned(activity) && CleanTmsActivity.isJunkCleaned(activity)) {
            CleanTmsActivity.finishCleanAnimation(activity);
        }
    }
}
