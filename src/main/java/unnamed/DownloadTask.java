/*
 * Describes one download job: what to fetch (url, size, md5), which app it is (name, icon,
 * package, version code), when it started, a description, an enabled switch and a priority. The
 * fields are independent, and no method derives one from another.
 */
package unnamed;

public class DownloadTask {
    /**
     * Defaults to 0 until setStartTime; no clock is read here.
     */
    private long startTime;
    private String name;
    private String iconUrl;
    private String packageName;
    private int versionCode;
    /**
     * A long, so values past Integer.MAX_VALUE are kept without overflow.
     */
    private long size;
    private String md5;
    /**
     * Defaults to false, so a new task reads as disabled until setEnabled(true).
     */
    private boolean enabled;
    private String desc;
    private String url;
    /**
     * Defaults to 0; this class neither orders tasks nor checks the value.
     */
    private int priority;
    
    public long getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    
}
