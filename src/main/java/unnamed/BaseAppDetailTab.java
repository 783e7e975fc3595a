/*
 * Abstract base for one tab of an app detail page: it holds the AppInfo and the host page, and
 * declares the lifecycle, command and refresh hooks that each tab implements.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;

public abstract class BaseAppDetailTab {

    private AppInfo appInfo;

    protected boolean destroyed = false;

    private AppDetailPage2 host;

    /**
     * setup runs inside this constructor, before any subclass field initializers, so overrides see
     * those fields unset.
     */
    public BaseAppDetailTab(AppDetailPage2 host, AppInfo appInfo) {
        this.host = host;
        this.appInfo = appInfo;
        this.setup();
    }

    /**
     * onAttach runs before setup, so the tab receives the activity first.
     */
    public BaseAppDetailTab(MarketBaseActivity activity, AppDetailPage2 host, AppInfo appInfo) {
        this.host = host;
        this.appInfo = appInfo;
        this.onAttach(activity);
        this.setup();
    }

    public AppDetailPage2 getHost() {
        return host;
    }

    /**
     * Returns null once destroy has cleared the host.
     */
    public AppDetailsActivity getActivity5() {
        if (this.host == null) {
            return null;
        } else {
            return this.host.getActivity();
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * After this, getHost returns null and subclasses can check destroyed.
     */
    public void destroy() {
        destroyed = true;
        host = null;
    }

    public abstract View getView();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected void onAttach(MarketBaseActivity activity) {
    }

    public abstract boolean handleCommand(String command);

    public abstract void setup();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onRefresh();

    public abstract int getTabCount();

    public abstract int getPosition();

    public abstract void onLoadFinished();

    public boolean isValid() {
        return true;
    }

}
