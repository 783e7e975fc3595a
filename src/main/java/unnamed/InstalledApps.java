package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

/** The skins of the market's skin list whose files are on the device (the built-in default excluded). */
public class InstalledApps {
    private static InstalledApps instance;
    private final Context context;

    private InstalledApps(Context context) {
        this.context = context;
    }

    public static synchronized InstalledApps getInstance(Context context) {
        if (instance == null) {
            instance = new InstalledApps(context.getApplicationContext());
        }
        return instance;
    }

    public List<ThemeInfo> getInstalledThemes() {
        AppManager am = AppManager.getInstance(context);
        List<ThemeInfo> installed = new ArrayList<ThemeInfo>();
        for (ThemeInfo theme : am.getThemeList()) {
            if (theme.getAid() != 0 && am.isSkinExists(theme)) {
                theme.setExists(true);
                installed.add(theme);
            }
        }
        return installed;
    }
}
