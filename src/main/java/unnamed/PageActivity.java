package unnamed;

import android.app.ActivityGroup;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.persist.DataPref;

/**
 * Base of the older Go screens: an activity group (the main screen hosts its tabs as child
 * activities), whose pages are activated and deactivated as their tab comes and goes, and whose
 * art comes from the skin in use.
 */
public abstract class PageActivity extends ActivityGroup {
    protected LayoutInflater inflater;
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
    }

    /** The page's tab is shown. */
    public void activate() {
        active = true;
    }

    /** The page's tab is left. */
    public void deactivate() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /** The resources of the skin in use, or the app's own with the default skin. */
    public Resources getThemeResources() {
        String path = DataPref.getInstance(this).getCurrentThemeApkPath();
        if (path == null || path.length() == 0) {
            return getResources();
        }
        Resources skin = SystemUtils.getAPKResources(getApplicationContext(), path);
        return skin != null ? skin : getResources();
    }
}
