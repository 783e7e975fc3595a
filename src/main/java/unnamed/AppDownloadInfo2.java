/*
 * Holds the descriptive fields of an app download as a mutable bean built on BaseInfo; each setter
 * stores its argument directly and each getter returns the stored value, with no checks or
 * conversions.
 */
package unnamed;

/***
 * app下载信息类
 */
public class AppDownloadInfo2 extends BaseInfo {

    private long appId;
    private String appName;
    private String packageName;
    private int versionCode;
    private long fileSize;// 文件大小
    /**
     * The array is stored and returned as the same reference, so a caller that changes it after
     * setTags also changes this object.
     */
    private String[] tags;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId1) {
        this.appId = appId1;
    }

    public void setAppName(String appName1) {
        this.appName = appName1;
    }

    public String getPackageName9() {
        return packageName;
    }

    public void setPackageName(String packageName1) {
        this.packageName = packageName1;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode1) {
        this.versionCode = versionCode1;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize1) {
        this.fileSize = fileSize1;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

}
