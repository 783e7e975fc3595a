package unnamed;

import android.app.Activity;

/** The title bar's back arrow closes the screen. */
public class ActionBarBackListener implements NavigationTitleBar.OnNavigationListener {
    private final Activity activity;

    public ActionBarBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onNavigate() {
        activity.finish();
    }
}
