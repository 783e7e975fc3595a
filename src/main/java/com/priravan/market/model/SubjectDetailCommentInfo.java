/*
 * Comment entry for a subject detail page. It carries either the subject or the app being
 * commented on, an anonymity flag, a style, and row-type data for a list holder. Each factory
 * builds an instance, sets the subject or app and the anonymity flag, then passes it to the
 * inherited fillCommentInfo with the context and user name.
 */
package com.priravan.market.model;

import android.content.Context;

import unnamed.AppBaseInfo2;

public class SubjectDetailCommentInfo extends AppCommentInfo {
    private AppInfo appInfo;
    private AppBaseInfo2 detailInfo;
    /**
     * Both factories set 3 again, so the style stays 3 unless setStyle is called later.
     */
    private int style = 3;
    private boolean anonymous2 = false;
    private SubjectInfoNew subjectInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public AppBaseInfo2 getDetailInfo() {
        return detailInfo;
    }

    public int getStyle() {
        return style;
    }

    public boolean isAnonymous2() {
        return anonymous2;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDetailInfo(AppBaseInfo2 detailInfo) {
        this.detailInfo = detailInfo;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAnonymous2(boolean anonymous2) {
        this.anonymous2 = anonymous2;
    }

    public SubjectInfoNew getSubjectInfo() {
        return subjectInfo;
    }

    public void setSubjectInfo(SubjectInfoNew subjectInfo) {
        this.subjectInfo = subjectInfo;
    }

    public static SubjectDetailCommentInfo createForSubject(Context context, String userName, SubjectInfoNew subjectInfo,
            boolean anonymous) {
        SubjectDetailCommentInfo item = new SubjectDetailCommentInfo();

        item.setStyle(3);
        item.setSubjectInfo(subjectInfo);
        item.setAnonymous2(anonymous);
        // Called after the subject and anonymity are set, so nothing here overwrites what
        // fillCommentInfo writes. appInfo and detailInfo stay null on this path.
        fillCommentInfo(context, userName, item);

        return item;
    }

    public static SubjectDetailCommentInfo createForApp(Context context, String userName, AppInfo appInfo,
            boolean anonymous) {
        SubjectDetailCommentInfo item = new SubjectDetailCommentInfo();

        item.setStyle(3);
        item.setAnonymous2(anonymous);
        item.setAppInfo(appInfo);

        // Same order of steps as createForSubject; here subjectInfo and detailInfo are left null.
        fillCommentInfo(context, userName, item);

        return item;
    }

    private boolean allTalk;
    private BannerInfo bannerInfo;
    private int commentHolderType;
    private int typeInfo = 3; // a comment row, unless marked an app (1) or a banner (2)
    public boolean isAllTalk() {
        return allTalk;
    }
    public void setAllTalk(boolean allTalk) {
        this.allTalk = allTalk;
    }
    public BannerInfo getBannerInfo() {
        return bannerInfo;
    }
    public void setBannerInfo(BannerInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
    }
    public int getCommentHolderType() {
        return commentHolderType;
    }
    public void setCommentHolderType(int commentHolderType) {
        this.commentHolderType = commentHolderType;
    }
    public int getTypeInfo() {
        return typeInfo;
    }
    public void setTypeInfo(int typeInfo) {
        this.typeInfo = typeInfo;
    }
}
