/*
 * Carries the display data of one application entry, with an optional linked AppInfo. Every field
 * is a plain getter and setter pair with no validation or derivation, so ints default to 0 and
 * strings to null until set. Subclasses build on it: CooperateVideoItemInfo adds card and video
 * fields, and VideoInfo adds tags and a category.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

public class AppItemInfo extends BaseInfo {

    /** 名称 */
    private String name;

    /**
     * Stored as given. Nothing here keeps it in step with appPackage or versionCode, so code that
     * sets both must keep them consistent itself.
     */
    private AppInfo appInfo;

    /** 描述 */
    private String desc;

    /** 图片url */
    private String imageUrl;

    /** 包大小 */
    private int size;

    /** icon url */
    private String iconUrl;

    /** 包名 */
    private String appPackage;

    /** 下载量 */
    private int downloads;

    /** 评分 */
    private int rating;

    /** 标签 */
    private String label;

    /** 图片 */
    private String badge;

    private int versionCode;

    public String getName() {
        return name;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns this class's own imageUrl. CooperateVideoItemInfo declares a separate private field
     * of the same name, reached through getCardImageUrl, so the two values are never shared.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Size is an int returned exactly as set, with no unit conversion here.
     */
    public int getSize() {
        return size;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getDownloads() {
        return downloads;
    }

    /**
     * Returned exactly as set; no range is enforced on the rating here.
     */
    public int getRating() {
        return rating;
    }

    public String getLabel() {
        return label;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getBadge() {
        return badge;
    }

    /**
     * Stays 0 until setVersionCode runs.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
