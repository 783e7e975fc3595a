package unnamed;

import com.priravan.market.ui.AppScreenshotsActivity;

/** Once the gallery is laid out, shows the screenshot the user tapped to open the viewer. */
public class ScreenshotsLayoutTask implements Runnable {

    private final AppScreenshotsActivity activity;

    public ScreenshotsLayoutTask(AppScreenshotsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppScreenshotsActivity.getGallery(activity).setSelection(
                AppScreenshotsActivity.getSelectedIndex(activity));
    }
}
