/*
 * Binds an app's title: stores the AppInfo and, when StringUtils.isEmpty says the title is not
 * empty, shows the container, sets the text and returns true; otherwise it returns false without
 * touching the views.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;

public class AppTitleBinder {
    private AppInfo appInfo;
    private TextView titleView;
    private View container;

    public boolean bindTitle(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        this.appInfo = appInfo;
        if (this.appInfo == null || StringUtils.isEmpty(this.appInfo.getTitle())) {
            return false;
        }
        container.setVisibility(View.VISIBLE);
        titleView.setText(this.appInfo.getTitle());
        return true;
    }
}
