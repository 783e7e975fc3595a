/*
 * Reply entry for a subject detail page that can take over the app, detail, style, subject and
 * anonymity of the comment it answers. The constructor passes the replied-to comment to the
 * parent. copyFrom adds the subject-page fields on top of the inherited copy.
 */
package com.priravan.market.model;

import unnamed.AppBaseInfo2;

public class SubjectDetailCommentReplyInfo extends AppCommentReplyInfo {
    private int style = 3;
    private AppInfo appInfo;
    private AppBaseInfo2 detailInfo;
    private boolean anonymous3 = false;
    private SubjectInfoNew subjectInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public int getStyle() {
        return style;
    }

    public boolean isAnonymous3() {
        return anonymous3;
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

    public void setAnonymous3(boolean anonymous) {
        this.anonymous3 = anonymous;
    }

    public SubjectDetailCommentReplyInfo(AppCommentInfo replyTo) {
        super(replyTo);
    }

    public SubjectInfoNew getSubjectInfo() {
        return subjectInfo;
    }

    public void setSubjectInfo(SubjectInfoNew subjectInfo) {
        this.subjectInfo = subjectInfo;
    }

    @Override
    public void copyFrom(AppCommentInfo source) {
        super.copyFrom(source);

        // Only a SubjectDetailCommentInfo source supplies these fields; with any other source they
        // keep their current values. allTalk, bannerInfo and typeInfo are never copied, and the
        // source's anonymous2 flag lands in anonymous3.
        if (source instanceof SubjectDetailCommentInfo) {
            SubjectDetailCommentInfo sourceTyped = (SubjectDetailCommentInfo) source;

            setAppInfo(sourceTyped.getAppInfo());
            setDetailInfo(sourceTyped.getDetailInfo());
            setStyle(sourceTyped.getStyle());

            setSubjectInfo(sourceTyped.getSubjectInfo());
            setAnonymous3(sourceTyped.isAnonymous2());
        }
    }
    private boolean allTalk;
    private BannerInfo bannerInfo;
    /**
     * Defaults to 0, unlike the 3 used by SubjectDetailCommentInfo, and copyFrom leaves it alone.
     */
    private int typeInfo;
    public boolean isAllTalk() {
        return allTalk;
    }
    public void setAllTalk(boolean allTalk) {
        this.allTalk = allTalk;
    }
    public void setBannerInfo(BannerInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
    }
    public int getTypeInfo() {
        return typeInfo;
    }
    public void setTypeInfo(int typeInfo) {
        this.typeInfo = typeInfo;
    }
}
