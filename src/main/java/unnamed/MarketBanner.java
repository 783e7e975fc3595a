/*
 * Banner data built on BaseInfo: title, subtitle, icon and banner image URLs, an action URL,
 * creation time, tag and description, each set separately.
 */
package unnamed;

public class MarketBanner extends BaseInfo{

    private String bannerTitle;
    private String subtitle;
    private String iconUrl;
    /**
     * Kept separate from iconUrl; each URL has its own setter, and neither falls back to the
     * other.
     */
    private String bannerUrl;
    private String actionUrl;
    private long createTime;
    /**
     * Only writable here; this class has no getter for tag.
     */
    private String tag;
    private String desc;
    
    /**
     * Reads bannerTitle, which only setTitle writes.
     */
    public String getTitle28() {
        return bannerTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * Returns the raw long passed to setCreateTime, or 0 before that.
     */
    public long getCreateTime() {
        return createTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
    
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.bannerTitle = title;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
