/*
 * Handles the confirm button of the thread-count dialog. It reads the count the activity holds,
 * stores it as the maximum number of simultaneous downloads, and shows it on the screen's button.
 */
package unnamed;

import android.content.DialogInterface;

import com.priravan.market.ui.DownloadSettingsActivity;

/** Confirming the thread-count dialog saves the chosen count and shows it on the screen's button. */
public class ThreadCountConfirmListener implements DialogInterface.OnClickListener {
    private final DownloadSettingsActivity activity;

    public ThreadCountConfirmListener(DownloadSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The count is the one ThreadCountItemListener stored, row position plus one, so 1 to 3.
        int count = DownloadSettingsActivity.getThreadCount(activity);
        // A count of zero or less is not saved, so confirming with no valid choice leaves the
        // setting and the button as they were.
        if (count > 0) {
            DownloadSettingsActivity.getSettings(activity).setCurrentMaxDownloadingCount(count);
            DownloadSettingsActivity.getThreadCountButton(activity).setText(String.valueOf(count));
        }
    }
}
