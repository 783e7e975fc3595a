/*
 * Holds the shared state of a forum scroll item on top of BannerInfo: forum type and identity,
 * picture, name, time, counters, follow and praise flags, four extra banner strings, share texts
 * and an attached AppInfo. It is abstract, so each concrete item fills these fields by reading its
 * own JSONArray layout in parseInnerInfo. Each item also decides in getCommentTitle and
 * getCommentUrl which title and URL its comment entry uses. Every field is written only through
 * its setter and read back unchanged, with no validation, so unset values keep the Java defaults
 * of null, 0 or false. A subclass may override the AppInfo accessors, in which case the mAppInfo
 * field here is bypassed.
 */
package com.priravan.market.model;

import org.json.JSONArray;

/**
 * 论坛滚动文章抽象类
 */

public abstract class ForumScanInnerBannerInfo extends BannerInfo {

    /**
     * Three distinct int codes, 1, 2 and 3; setForumType stores any int without checking it
     * against them.
     */
    public static final int TYPE_FORUM_INNER = 1;

    public static final int TYPE_FORUM = 2;

    public static final int TYPE_FORUM_POST = 3;

    private int mForumType;

    private long mForumPostInnerId;

    private String mForumPKGId;

    private String mForumPicUrl;

    private String mForumName;

    private String mForumTime;

    /**
     * Kept as a String while the comment and praise counts are numeric, so the preview count is
     * held exactly as supplied and never parsed.
     */
    private String mForumPreviewNum;

    private String mForumExtraBannerInfo;

    private String mPostExtraBannerInfo;

    private String mAppDetailExtraBannerInfo;

    private String mPostCommmentExtraBannerInfo;

    private boolean mIsFollowed;

    private boolean mForumIsPraise;

    private int mForumCommentNum;

    private long mForumPraiseNum;

    private String mGroupName;

    /**
     * Read and written only through getAppInfo and setAppInfo; ForumScanInnerThreePicBannerInfo
     * overrides both and keeps its own AppInfo, so for that subclass this field stays unset.
     */
    private AppInfo mAppInfo;

    //分享数据
    private String mShareTitle;

    private String mShareTxt;

    private String mSharePicUrl;

    private String mShareHtmlUrl;

    private String mSharePicWeiXinUrl;

    private String mShareSinaText;

    /**
     * Free-form extra string with its own accessors; nothing in this class reads or builds it.
     */
    private String mExtraInfo;

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public int getForumType() {
        return mForumType;
    }

    public void setForumType(int type) {
        this.mForumType = type;
    }

    public String getForumPKGId() {
        return mForumPKGId;
    }

    public void setForumPKGId(String pkgId) {
        mForumPKGId = pkgId;
    }

    public long getForumPostInnerId() {
        return mForumPostInnerId;
    }

    public void setForumPostInnerId(long invited) {
        mForumPostInnerId = invited;
    }

    public String getForumPicUrl() {
        return mForumPicUrl;
    }

    public void setForumPicUrl(String forumPicUrl) {
        mForumPicUrl = forumPicUrl;
    }

    public String getForumName() {
        return mForumName;
    }

    public void setForumName(String forumName) {
        mForumName = forumName;
    }

    public String getForumTime() {
        return mForumTime;
    }

    public void setForumTime(String forumTime) {
        mForumTime = forumTime;
    }

    public String getForumPreviewNum() {
        return mForumPreviewNum;
    }

    public void setForumPreviewNum(String forumPreviewNum) {
        mForumPreviewNum = forumPreviewNum;
    }

    public boolean isFollowed() {
        return mIsFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        mIsFollowed = isFollowed;
    }

    public String getShareTitle() {
        return mShareTitle;
    }

    public void setShareTitle(String shareTitle) {
        mShareTitle = shareTitle;
    }

    public String getShareTxt() {
        return mShareTxt;
    }

    public void setShareTxt(String shareTxt) {
        mShareTxt = shareTxt;
    }

    public String getSharePicUrl() {
        return mSharePicUrl;
    }

    public void setSharePicUrl(String sharePicUrl) {
        mSharePicUrl = sharePicUrl;
    }

    public String getShareHtmlUrl() {
        return mShareHtmlUrl;
    }

    public void setShareHtmlUrl(String shareHtmlUrl) {
        mShareHtmlUrl = shareHtmlUrl;
    }

    public String getSharePicWeiXinUrl() {
        return mSharePicWeiXinUrl;
    }

    public void setSharePicWeiXinUrl(String sharePicWeiXinUrl) {
        mSharePicWeiXinUrl = sharePicWeiXinUrl;
    }

    public String getShareSinaText() {
        return mShareSinaText;
    }

    public void setShareSinaText(String shareSinaText) {
        mShareSinaText = shareSinaText;
    }

    public int getForumCommentNum() {
        return mForumCommentNum;
    }

    public void setForumCommentNum(int forumCommentNum) {
        mForumCommentNum = forumCommentNum;
    }

    public long getForumPraiseNum() {
        return mForumPraiseNum;
    }

    public void setForumPraiseNum(long forumPraiseNum) {
        mForumPraiseNum = forumPraiseNum;
    }

    /**
     * The praise flag and mForumPraiseNum are stored independently, so changing the flag through
     * setForumIsPraise does not change the count.
     */
    public boolean isForumIsPraise() {
        return mForumIsPraise;
    }

    public void setForumIsPraise(boolean isPraise) {
        mForumIsPraise = isPraise;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    /**
     * 解析inner信息
     */
    public abstract void parseInnerInfo(JSONArray curArray);

    /**
     * The four extra banner strings are independent raw values; setting one never touches the
     * others, and none is parsed here.
     */
    public String getForumExtraBannerInfo() {
        return mForumExtraBannerInfo;
    }

    public void setForumExtraBannerInfo(String forumExtraBannerInfo) {
        mForumExtraBannerInfo = forumExtraBannerInfo;
    }

    public String getPostExtraBannerInfo() {
        return mPostExtraBannerInfo;
    }

    public void setPostExtraBannerInfo(String postExtraBannerInfo) {
        mPostExtraBannerInfo = postExtraBannerInfo;
    }

    public String getAppDetailExtraBannerInfo() {
        return mAppDetailExtraBannerInfo;
    }

    public void setAppDetailExtraBannerInfo(String appDetailExtraBannerInfo) {
        mAppDetailExtraBannerInfo = appDetailExtraBannerInfo;
    }

    public String getPostCommmentExtraBannerInfo() {
        return mPostCommmentExtraBannerInfo;
    }

    public void setPostCommmentExtraBannerInfo(String postCommmentExtraBannerInfo) {
        mPostCommmentExtraBannerInfo = postCommmentExtraBannerInfo;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    /**
     * ForumScanInnerSinglePicBannerInfo and ForumScanInnerThreePicBannerInfo return the title of a
     * LaunchWebInfo target here, or an empty string otherwise.
     */
    public abstract String getCommentTitle();

    /**
     * Follows the same rule as getCommentTitle but yields the web target's URL, so both return ""
     * together when the target is not a LaunchWebInfo.
     */
    public abstract String getCommentUrl();

}
