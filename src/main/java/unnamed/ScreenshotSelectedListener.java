/*
 * Passes the gallery's selected adapter position, from 0 to count minus one, to the screenshots
 * activity, which moves its indicator to it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import cn.ralrenex.market.gui.GoSoftScreenshotsActivity;

/** The screenshot shown in the gallery: its position indicator lights up. */
public class ScreenshotSelectedListener implements AdapterView.OnItemSelectedListener {
    private final GoSoftScreenshotsActivity activity;

    public ScreenshotSelectedListener(GoSoftScreenshotsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        GoSoftScreenshotsActivity.setIndicator(activity, position);
    }

    /**
     * When the selection clears, the indicator stays where it was.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
