/*
 * Builds a plain-text share intent from the screenshots activity's large picture URLs and opens
 * the system chooser for it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import cn.ralrenex.market.gui.GoSoftScreenshotsActivity;

/** Shares the addresses of the soft's screenshots through the system's share chooser. */
public class ShareClickListener implements View.OnClickListener {
    private final GoSoftScreenshotsActivity activity;

    public ShareClickListener(GoSoftScreenshotsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StringBuilder text = new StringBuilder();
        for (String url : GoSoftScreenshotsActivity.getLargePicUrls(activity)) {
            // Each URL is followed by a line break, e.g. URLs x and y give x, line break, y, line
            // break; with no URLs the text is empty.
            text.append(url).append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // A null title leaves the chooser with its default title.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
