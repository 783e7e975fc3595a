package unnamed;

import com.priravan.market.model.ThemeInfo;

/** A row of the theme screen: a skin (its id, icon, logo, name, package, version and size). */
public class ThemeItem extends ThemeInfo {

    public ThemeItem(long aid, String iconUrl, String logoUrl, String title, String packageName,
            int versionCode, long size, String versionName) {
        setAid(aid);
        setIconUrl(iconUrl);
        setLogoUrl(logoUrl);
        setTitle(title);
        setPackageName(packageName);
        setAppVersionCode(versionCode);
        setAppSize(size);
        setAppVersionName(versionName);
        setExists(true);
    }

    public void setTitle(String title) {
        setAppName(title);
    }
}
