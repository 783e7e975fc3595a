/*
 * Binds an app's subtitle: stores the AppInfo and, when StringUtils.isEmpty says the subtitle is
 * not empty, shows the container, sets the text and returns true; otherwise it returns false
 * without touching the views.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;

public class AppSubtitleBinder {
    private AppInfo appInfo;
    private TextView subtitleView;
    private View container;

    public boolean bindSubtitle(AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        this.appInfo = appInfo;
        if (this.appInfo == null || StringUtils.isEmpty(this.appInfo.getSubtitle())) {
            return false;
        }
        container.setVisibility(View.VISIBLE);
        subtitleView.setText(this.appInfo.getSubtitle());
        return true;
    }
}
