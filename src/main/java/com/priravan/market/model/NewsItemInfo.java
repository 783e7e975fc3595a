/*
 * Holds one news search result on top of BaseInfo: image URL, title, time text, body, share text,
 * detail page URL, a source id and scheme data. The setters store every value as given with no
 * parsing, so the time stays a display string and unset strings are null.
 */
package com.priravan.market.model;

/**
 * 新闻搜索
 */
public class NewsItemInfo extends BaseInfo {

    /** 新闻图片URL地址 */
    private String newsImgUrl;
    /** 新闻标题 */
    private String newsTitle;
    /** 新闻时间信息 */
    private String newsTime;
    /** 新闻内容 */
    private String newsContent;
    /** 新闻分享内容 */
    private String newsShare;
    /** 新闻详情URL地址 */
    private String newsDetailUrl;
    /** 来源ID */
    private long sourceId;
    /** scheme数据 */
    private String schemeData;

    /**
     * 获取新闻标题
     */
    public String getNewsTitle() {
        return newsTitle;
    }

    /**
     * 获取新闻时间
     */
    public String getNewsTime() {
        return newsTime;
    }

    /**
     * 获取新闻详情URL地址
     */
    public String getNewsDetailUrl() {
        return newsDetailUrl;
    }

    /**
     * 获取来源ID
     */
    public long getSourceAppId() {
        // Backed by the field sourceId, although the getter and setter use the SourceAppId name.
        return sourceId;
    }

    /**
     * 获取scheme数据
     */
    public String getSchemeData() {
        // Scheme data is held as a string and never parsed in this class.
        return schemeData;
    }

    /**
     * 获取新闻图片URL地址
     */
    public String getNewsImgUrl() {
        return newsImgUrl;
    }

    /**
     * 获取新闻内容
     */
    public String getNewsContent() {
        return newsContent;
    }

    /**
     * 获取新闻分享内容
     */
    public String getNewsShare() {
        return newsShare;
    }

    /**
     * 设置新闻分享内容
     */
    public void setNewsShare(String newsShare) {
        // Share text is kept apart from the body content, so each can be set without changing the
        // other.
        this.newsShare = newsShare;
    }

    /**
     * 设置新闻标题
     */
    public void setNewsTitle(String title) {
        this.newsTitle = title;
    }

    /**
     * 设置新闻时间
     */
    public void setNewsTime(String time) {
        // No format is enforced; the time is whatever text the caller passed in.
        this.newsTime = time;
    }

    /**
     * 设置新闻详情URL地址
     */
    public void setNewsDetailUrl(String detailUrl) {
        this.newsDetailUrl = detailUrl;
    }

    /**
     * 设置来源ID
     */
    public void setSourceAppId(long id) {
        this.sourceId = id;
    }

    /**
     * 设置scheme数据
     */
    public void setSchemeData(String scheme) {
        this.schemeData = scheme;
    }

    /**
     * 设置新闻图片URL地址
     */
    public void setNewsImgUrl(String imgUrl) {
        this.newsImgUrl = imgUrl;
    }

    /**
     * 设置新闻内容
     */
    public void setNewsContent(String content) {
        this.newsContent = content;
    }

}
