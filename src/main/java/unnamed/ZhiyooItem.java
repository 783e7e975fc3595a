/*
 * Holds one item's fields (id, texts, image and share URLs, visibility, update time, author,
 * summary and category) and converts it to CommonInfo through toCommonInfo. Setters and getters
 * store and return values unchanged.
 */
package unnamed;

import com.priravan.market.model.zhiyoo.CommonInfo;

public class ZhiyooItem {
    /**
     * A long id, copied into CommonInfo as its info id.
     */
    private long commonId;
    private String title;
    private String subtitle;
    private String iconUrl;
    private String coverUrl;
    private String shareUrl;
    /**
     * Starts false until setVisible is called.
     */
    private boolean visible;
    /**
     * Starts at 0, and this class does not fix its unit.
     */
    private long updateTime;
    private String author;
    private String summary;
    private String category;

    public long getCommonId() {
        return commonId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isVisible() {
        return visible;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategory() {
        return category;
    }

    public void setCommonId(long commonId) {
        this.commonId = commonId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Fields are copied to setters with different names, e.g. iconUrl into author and coverUrl
     * into date: FavListProtocol fills the item's fields in that crossed order, so CommonInfo gets
     * the right values. visible and updateTime are not copied. A null input gives null.
     */
    public static final CommonInfo toCommonInfo(ZhiyooItem zhiooItem) {
        if (zhiooItem == null)
            return null;
        // A fresh CommonInfo is built on each call, so changes to it do not touch the item.
        CommonInfo commonInfo = new CommonInfo();
        commonInfo.setInfoId(zhiooItem.getCommonId());
        commonInfo.setAuthor(zhiooItem.getIconUrl());
        // Besides the crossed pairs named above, subtitle goes to content, shareUrl to comment,
        // author to postUrl, summary to identifyIcon and category to imageUrl; only title keeps a
        // matching name.
        commonInfo.setContent(zhiooItem.getSubtitle());
        commonInfo.setTitle(zhiooItem.getTitle());
        commonInfo.setDate(zhiooItem.getCoverUrl());
        commonInfo.setComment(zhiooItem.getShareUrl());
        commonInfo.setPostUrl(zhiooItem.getAuthor());
        commonInfo.setIdentifyIcon(zhiooItem.getSummary());
        commonInfo.setImageUrl(zhiooItem.getCategory());

        return commonInfo;
    }

}
