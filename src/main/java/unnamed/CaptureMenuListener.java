package unnamed;

import android.app.Activity;

/** The QR screen's title bar: back closes the screen. */
public final class CaptureMenuListener implements TitleActionBar.OnNavigationListener {
    private final Activity activity;

    public CaptureMenuListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNavigate() {
        activity.finish();
    }
}
