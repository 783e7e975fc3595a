/*
 * Data for one topic entry: an id, a display style, a title, image URLs, an app, a link, extra and
 * label text, a label colour and an optional vote. It is filled through setters and read back
 * through getters, with no checks between them.
 */
package com.priravan.market.model;

import java.util.List;

public class TopicInfo extends BaseInfo {
    /**
     * Style values for mStyle. An int field defaults to 0, so a topic whose style was never set
     * reads as TYPE_PK.
     */
    public static final int TYPE_PK = 0;
    public static final int TYPE_IMG_ONE = 1;
    public static final int TYPE_IMG_THREE = 2;
    public static final int TYPE_IMG_NONE = 3;
    public static final int TYPE_IMG_OVERLAY = 4;
    private long mId;
    private int mStyle;
    private String mTitle;
    /**
     * Stored as given. The getter returns the same list object, not a copy.
     */
    private List<String> mImgUrls;
    private AppInfo mAppInfo;
    private String mTopicUrl;
    private String mExtraInfo;
    private String mLabelTxt;
    private String mLabelColor;
    private VoteInfo mVoteInfo;

    /**
     * 主题显示类型，取值为TYPE_开头的常量
     */
    public void setStyle(int style) {
        this.mStyle = style;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.mImgUrls = imgUrls;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.mAppInfo = appInfo;
    }

    public void setTopicUrl(String topicUrl) {
        this.mTopicUrl = topicUrl;
    }

    public void setExtraInfo(String extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public void setLabelTxt(String labelTxt) {
        this.mLabelTxt = labelTxt;
    }

    public void setLabelColor(String labelColor) {
        this.mLabelColor = labelColor;
    }

    public void setVoteInfo(VoteInfo voteInfo) {
        this.mVoteInfo = voteInfo;
    }

    public long getId() {
        return mId;
    }

    public int getStyle() {
        return mStyle;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<String> getImgUrls() {
        return mImgUrls;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public String getTopicUrl() {
        return mTopicUrl;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public String getLabelTxt() {
        return mLabelTxt;
    }

    public String getLabelColor() {
        return mLabelColor;
    }

    public VoteInfo getVoteInfo() {
        return mVoteInfo;
    }

    @Override
    public String toString() {
        // Unlike the other fields, a null vote prints as an empty string rather than "null", and
        // the id is written right after "id" with no separator. For example, id 7 gives
        // "id7,style=…".
        return "id" + mId + ",style=" + mStyle + ",title=" + mTitle
                + ",imgUrls=" + mImgUrls + ",appInfo=" + mAppInfo
                + ",topicUrl=" + mTopicUrl + ",extraInfo=" + mExtraInfo
                + ",labelTxt=" + mLabelTxt + ",labelColor=" + mLabelColor
                + ",voteInfo=" + (mVoteInfo == null ? "" : mVoteInfo.toString());
    }
}
