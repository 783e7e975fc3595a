/*
 * Describes one push message about replies: the app it concerns (id, package, icon, name), how
 * many replies there are, the comment floor id, and the newest reply's author, official flag, text
 * and date. All fields are plain mutable values with no validation; unset strings are null and
 * numbers are zero.
 */
package com.priravan.market.model;

public class MyMessagePushInfo {

    /**
     * These three values are the possible values of the from field; setFrom stores any int without
     * checking it against them.
     */
    public static final int FROM_POST_COMMENT_CAT_APP = 1;
    public static final int FROM_POST_COMMENT_CAT_SUB = 2;
    public static final int FROM_SUBSCRIBE_ACTION_APP = 3;

    // 应用id
    private long appId;
    // 应用包名
    private String appPkg;
    // 应用icon路径
    private String appIconUrl;
    // 应用名称
    private String appName;
    // 回复个数
    private int replyNum;
    // 回复楼层id
    private long commentId;
    // 新消息回复者名字
    private String replyNewName;
    // 新消息回复者是否官方
    private boolean replyNewIsOffical;
    // 新消息回复内容
    private String replyNewContent;
    // 新消息回复时间
    private String replyNewDate;
    // 消息来自哪里
    private int from;

    public long getAppId() {
        return appId;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public int getReplyNum() {
        return replyNum;
    }

    /**
     * Identifies the comment floor the message points to; it reads 0 until setCommentId is called.
     */
    public long getCommentId() {
        return commentId;
    }

    public String getReplyNewName() {
        return replyNewName;
    }

    /**
     * The getter keeps the field's spelling; it tells whether the newest reply came from an
     * official account.
     */
    public boolean isReplyNewIsOffical() {
        return replyNewIsOffical;
    }

    public String getReplyNewContent() {
        return replyNewContent;
    }

    /**
     * The reply date is kept as the string supplied to the setter; no parsing or formatting
     * happens here.
     */
    public String getReplyNewDate() {
        return replyNewDate;
    }

    public int getFrom() {
        return from;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setReplyNewName(String replyNewName) {
        this.replyNewName = replyNewName;
    }

    public void setReplyNewIsOffical(boolean replyNewIsOffical) {
        this.replyNewIsOffical = replyNewIsOffical;
    }

    public void setReplyNewContent(String replyNewContent) {
        this.replyNewContent = replyNewContent;
    }

    public void setReplyNewDate(String replyNewDate) {
        this.replyNewDate = replyNewDate;
    }

    public void setFrom(int from) {
        this.from = from;
    }

}
