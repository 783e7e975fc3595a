package unnamed;

import android.view.View;

import com.priravan.market.ui.ThemeManagementActivity;

/** The theme screen's page: the screen's items, rebuilt, in its list layout. */
public class ThemeView extends PageView {
    private final ThemeManagementActivity activity;

    public ThemeView(ThemeManagementActivity activity, PageHost host) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected View createContent() {
        ThemeManagementActivity.refreshItems(activity);
        return ThemeManagementActivity.getListLayout(activity);
    }
}
