/*
 * Single-column banner that adds comment data: banner type, tag, display order, creation time, GIF
 * URL, source, a short comment text and a developer name.
 */
package com.priravan.market.model;

public class BannerCommentInfo extends SingleColumnsBanner{
    private int  bannerType;    //条幅类型
    private String bannerTag;         //条幅标签
    private int showIndex;     //展示顺序
    /**
     * Kept as the raw string that was set; it is never parsed here.
     */
    private String createTime;        //上架时间
    private String gifUrl;
    private int  source;    //来源
    private String comment;          //游戏简评
    private String developerName;    //开发者名称




    public int getBannerType() {
        return bannerType;
    }

    public String getBannerTag() {
        return bannerTag;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    /**
     * Overrides the parent's getter, so a caller holding a SingleColumnsBanner reference reads
     * this class's own source field.
     */
    @Override
    public int getSource() {
        return source;
    }

    public String getComment() {
        return comment;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public void setBannerTag(String bannerTag) {
        this.bannerTag = bannerTag;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    /**
     * Writes only this class's source field, so the value is seen through the overriding getSource
     * above.
     */
    @Override
    public void setSource(int source) {
        this.source = source;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }
}
