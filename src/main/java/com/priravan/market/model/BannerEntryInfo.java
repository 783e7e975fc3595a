/*
 * Banner entry with a title, a hint, launch info, a timestamp and three image URLs: a regular
 * icon, a small icon and a small animated icon. toString lists every field.
 */
package com.priravan.market.model;

public class BannerEntryInfo extends BannerInfo {

    private String mTitle;

    private LaunchBaseInfo mLaunchInfo;

    private String mIconUrl;

    private long mTimeStamp;

    private String mHint;

    private String mSmallIconUrl; //小图icon

    private String mSmallGifUrl; //小动态icon

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Overrides BannerInfo's launch-info getter so that it returns this class's own mLaunchInfo
     * field.
     */
    @Override
    public LaunchBaseInfo getLaunchInfo() {
        return mLaunchInfo;
    }

    /**
     * Stores the value only in this class's field, and the overriding getter above reads it back.
     */
    @Override
    public void setLaunchInfo(LaunchBaseInfo info) {
        mLaunchInfo = info;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public void setHint(String hint) {
        mHint = hint;
    }

    public String getHint() {
        return mHint;
    }

    public void setSmallIconUrl(String smallIconUrl) {
        mSmallIconUrl = smallIconUrl;
    }

    public String getSmallIconUrl() {
        return mSmallIconUrl;
    }

    public void setSmallGifUrl(String smallGifUrl) {
        mSmallGifUrl = smallGifUrl;
    }

    public String getSmallGifUrl() {
        return mSmallGifUrl;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, mLaunchInfo is printed through its own
        // toString, and null fields print as null.
        return "BannerEntryInfo{" +
                "mTitle='" + mTitle + '\'' +
                ", mLaunchInfo=" + mLaunchInfo +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mTimeStamp=" + mTimeStamp +
                ", mHint='" + mHint + '\'' +
                ", mSmallIconUrl='" + mSmallIconUrl + '\'' +
                ", mSmallGifUrl='" + mSmallGifUrl + '\'' +
                '}';
    }
}
