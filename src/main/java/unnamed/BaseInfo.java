/*
 * Base record holding a package name, title and URL that init sets together, plus hidden, type and
 * launch info fields. init marks the record valid once StringUtils.isEmpty reports any of the
 * three strings as non-empty. isValid also requires the shared static enabled switch, so turning
 * that switch off makes every record report invalid at once. The two copyTo overloads push the
 * three strings and the hidden flag into either this type or the other BaseInfo type.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

/**
 * 基本信息类。
 */
public class BaseInfo {

    /**
     * Shared by every instance. It is volatile, so a change made on one thread is seen by isValid
     * calls on other threads.
     */
    public static volatile boolean enabled = true;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 标题
     */
    private String title;

    private LaunchBaseInfo launchInfo;

    private boolean hidden;

    protected String url;

    private int type;

    private boolean valid;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public void init(String packageName, String title, String url) {
        this.packageName = packageName;
        this.title = title;
        this.url = url;
        // valid is only ever set to true here and never cleared. A later init with all three
        // strings empty therefore leaves an earlier true in place.
        if (!StringUtils.isEmpty((CharSequence) packageName) || !StringUtils.isEmpty((CharSequence) title)
                || !StringUtils.isEmpty((CharSequence) url)) {
            valid = true;
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isValid() {
        return valid && enabled;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LaunchBaseInfo getLaunchInfo() {
        return launchInfo;
    }

    /**
     * Writes the same field as setLaunchBaseInfo. The two pairs differ only where a subclass
     * overrides one of them, as CustomPushInfo does for getLaunchInfo and TreeNode does for the
     * base-info pair.
     */
    public void setLaunchInfo(LaunchBaseInfo launchInfo) {
        this.launchInfo = launchInfo;
    }

    /**
     * The stored launch info itself; subclasses that override getLaunchInfo read it through here.
     */
    public LaunchBaseInfo getLaunchBaseInfo() {
        return launchInfo;
    }

    public void setLaunchBaseInfo(LaunchBaseInfo launchInfo) {
        this.launchInfo = launchInfo;
    }

    /**
     * The target recomputes its own validity through its init, using these three strings, and
     * takes the hidden flag. type and launch info are not copied.
     */
    public void copyTo(BaseInfo info) {
        if (info != null) {
            info.init(packageName, title, url);
            info.setHidden(hidden);
        }
    }

    /**
     * The same copy into a named entry: the three strings are its send-back strings and hidden is
     * its displayed state (the reverse of BaseInfo.adsInfoCopy(unnamed.BaseInfo)).
     */
    public void copyTo(com.priravan.market.model.BaseInfo info) {
        if (info != null) {
            info.setADSSendBackStr(packageName, title, url);
            info.setImgDisplayed(hidden);
        }
    }
}
