/*
 * Carries the data for a large-image banner: a title, a subtitle, two image URLs, an integer style
 * and two linked app records, one AppInfo and one SubscribeActionAppInfo. Every member is a plain
 * getter or setter, so nothing is checked or derived and each value is whatever the caller last
 * stored.
 */
package com.priravan.market.model;

public class BannerLargeImage extends BannerInfo {

    /**
     * These are the two style codes. setmStyle accepts any int, so any check of mStyle against
     * these codes has to happen where the value is read.
     */
    public final static int STYLE_APP_DOWNLOAD = 1;
    public final static int STYLE_APP_SUBSCRIBE = 2;

    private String mTitle;
    private String mSubTitle;
    private String mImage3GUrl;
    private String mImageWifiUrl;
    private int mStyle;

    private AppInfo mAppInfo;

    private SubscribeActionAppInfo actionAppInfo;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmSubTitle() {
        return mSubTitle;
    }

    public void setmSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    public String getmImage3GUrl() {
        return mImage3GUrl;
    }

    public void setmImage3GUrl(String image3gUrl) {
        this.mImage3GUrl = image3gUrl;
    }

    public String getmImageWifiUrl() {
        return mImageWifiUrl;
    }

    public void setmImageWifiUrl(String imageWifiUrl) {
        this.mImageWifiUrl = imageWifiUrl;
    }

    public int getmStyle() {
        return mStyle;
    }

    public void setmStyle(int style) {
        this.mStyle = style;
    }

    public AppInfo getmAppInfo() {
        return mAppInfo;
    }

    public void setmAppInfo(AppInfo mAppInfo) {
        this.mAppInfo = mAppInfo;
    }

    public SubscribeActionAppInfo getActionAppInfo() {
        return actionAppInfo;
    }

    public void setActionAppInfo(SubscribeActionAppInfo actionInfo) {
        this.actionAppInfo = actionInfo;
    }
}
