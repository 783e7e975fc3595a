/*
 * Holds a comment launch entry: rating, creation time, featured flag, the app and subject it
 * concerns, plus an id, a type and a download flag. Equality compares time and rating, the app by
 * aid and the subject by id, together with the parent's equality.
 */
package com.priravan.market.model;

public class LaunchCommentDetailInfo extends LaunchBaseInfo {
    private int rating;
    private long createTime;
    private AppInfo appInfo;
    private boolean isFeatured;
    private SubjectInfoNew subject;
    
    public int getRating() {
        return rating;
    }
    
    public long getCreateTime() {
        return createTime;
    }
    
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public SubjectInfoNew getSubject() {
        return subject;
    }

    public void setSubject(SubjectInfoNew subject) {
        this.subject = subject;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
    
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
    
    public boolean isFeatured() {
        return isFeatured;
    }
    
    public void setFeatured(boolean isFeatured) {
        this.isFeatured = isFeatured;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof LaunchCommentDetailInfo) {
            LaunchCommentDetailInfo Detail = (LaunchCommentDetailInfo) o;
            // appInfo and subject each match when they are the same reference, which covers both
            // null, or when both are non-null with equal aid or id; one null against one set is
            // unequal. id, type, isFeatured and needDownloadApp are not compared.
            return this.createTime == Detail.createTime
                    && this.rating == Detail.rating
                    && ((this.appInfo == Detail.getAppInfo())
                    || (this.appInfo != null && Detail.appInfo != null && this.appInfo.getAid() == Detail.appInfo.getAid()))
                    && ((this.subject==Detail.subject)||(this.subject!=null&&Detail.subject!=null&&this.subject.getId()==Detail.subject.getId()))
                    && super.equals(o);
        }

        return false;
    }

    private long id;
    private int type;
    private boolean needDownloadApp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNeedDownloadApp() {
        return needDownloadApp;
    }

    public void setNeedDownloadApp(boolean needDownloadApp) {
        this.needDownloadApp = needDownloadApp;
    }
}
