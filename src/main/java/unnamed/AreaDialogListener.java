package unnamed;

import com.priravan.market.ui.AreaListActivity;

/** The back arrow of AreaListActivity's title bar: closes the screen. */
public class AreaDialogListener implements NavigationTitleBar.OnNavigationListener {

    private final AreaListActivity activity;

    public AreaDialogListener(AreaListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNavigate() {
        activity.finish();
    }
}
