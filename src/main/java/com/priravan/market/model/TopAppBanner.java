/*
 * Holds a banner plan with extra display fields: an action name, a corner icon URL, a count, a
 * suffix and a mark. createTopAppBanner turns any BannerPlanInfo into this type. It returns the
 * argument itself when it already is one. Otherwise it copies a fixed set of inherited fields into
 * a new instance and leaves the extra fields at their defaults.
 */
package com.priravan.market.model;

public class TopAppBanner extends BannerPlanInfo {
    private String mActionName;
    private String mCornerIconUrl;
    private long mNum;
    private String mSuffix;
    private String mMark;

    public String getActionName() {
        return mActionName;
    }

    public void setActionName(String mActionName) {
        this.mActionName = mActionName;
    }

    public long getNum() {
        return mNum;
    }

    public void setNum(long num) {
        this.mNum = num;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public void setSuffix(String mSuffix) {
        this.mSuffix = mSuffix;
    }

    public String getMark() {
        return mMark;
    }

    public void setMark(String mMark) {
        this.mMark = mMark;
    }

    public String getCornerIconUrl() {
        return mCornerIconUrl;
    }

    public void setCornerIconUrl(String mCornerIconUrl) {
        this.mCornerIconUrl = mCornerIconUrl;
    }

    @Override
    public String toString() {
        // Reads the inherited fields directly rather than through getters, so it relies on
        // BannerPlanInfo exposing them to this subclass.
        return "TopAppBanner [mActionName=" + mActionName + ", mCornerIconUrl="
                + mCornerIconUrl + ", mNum=" + mNum + ", mSuffix=" + mSuffix
                + ", mMark=" + mMark + ", mImage3GUrl=" + mImage3GUrl
                + ", mImageWifiUrl=" + mImageWifiUrl + ", mAppInfo=" + mAppInfo
                + ", mMold=" + mMold + ", mId=" + mId + ", mOldId=" + mOldId
                + ", mType=" + mType + ", mPosition=" + mPosition + ", mTime="
                + mTime + ", mSource=" + mSource + "]";
    }

    /**
     * A null argument fails the instanceof test, takes the copy branch and throws
     * NullPointerException at getType. When the input is already a TopAppBanner, the caller gets
     * the same object back, so changes to the result also change the input.
     */
    public static TopAppBanner createTopAppBanner(BannerPlanInfo bannerPlan) {
        TopAppBanner bannerInfo = null;
        if (bannerPlan instanceof TopAppBanner) {
            bannerInfo = (TopAppBanner) bannerPlan;
        } else {
            // A converted banner starts with null strings and mNum of 0, because nothing below
            // sets the fields declared in this class.
            bannerInfo = new TopAppBanner();
            bannerInfo.setType(bannerPlan.getType());
            bannerInfo.setId(bannerPlan.getId());
            bannerInfo.setPosition(bannerPlan.getPosition());
            bannerInfo.setTime(bannerPlan.getTime());
            bannerInfo.setImage3GUrl(bannerPlan.getImage3GURL());
            bannerInfo.setAppInfo(bannerPlan.getAppInfo());
            bannerInfo.setSource(bannerPlan.getSource());
            bannerInfo.setLaunchParam(bannerPlan.getLaunchParam());
            bannerInfo.setImageWifiUrl(bannerPlan.getImageWifiUrl());

            bannerInfo.setIconGifUrl(bannerPlan.getIconGifUrl());
            bannerInfo.setMold(bannerPlan.getMold());
        }
        return bannerInfo;
    }
}
