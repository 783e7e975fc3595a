/*
 * Holds one single-app banner entry: the banner plan data inherited from BannerPlanInfo plus an
 * activity name, online time, participant count, tag, business text and that text's background
 * color. The getters and setters store these extra values with no checks. createPlanAppBanner
 * turns any BannerPlanInfo into this type, either by reusing the object or by copying its base
 * fields into a new instance.
 */
package com.priravan.market.model;

public class PlanAppSingleBanner extends BannerPlanInfo {

    /**
     * 活动名称
     */
    private String mActionName;
    /**
     * 上线时间
     */
    private String mOnlineTime;
    /**
     * 参与人数
     */
    private String mPerson;
    /**
     * 标签
     */
    private String mMark;

    /**
     * 商务描述
     */
    private String mBusinessSign;

    /**
     * 商务描述背景色
     */
    private int businessSingBgColor;

    public String getActionName() {
        return mActionName;
    }

    public void setActionName(String actionName) {
        this.mActionName = actionName;
    }

    public String getOnlineTime() {
        return mOnlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.mOnlineTime = onlineTime;
    }

    public String getPerson() {
        return mPerson;
    }

    public void setPerson(String person) {
        this.mPerson = person;
    }

    public String getMark() {
        return mMark;
    }

    public void setMark(String mark) {
        this.mMark = mark;
    }

    public String getBusinessSign() {
        return mBusinessSign;
    }

    public void setBusinessSign(String sign) {
        this.mBusinessSign = sign;
    }

    /**
     * An unset color reads as 0, because the field is a primitive int with no initializer.
     */
    public int getBusinessSingBgColor() {
        return businessSingBgColor;
    }

    public void setBusinessSingBgColor(int businessSingBgColor) {
        this.businessSingBgColor = businessSingBgColor;
    }

    @Override
    public String toString() {
        // Reads inherited fields such as mImage3GUrl and mId directly, so they must stay visible
        // to this subclass; renaming them in BannerPlanInfo breaks this line.
        return "PlanAppSingleBanner [mActionName=" + mActionName + ", mOnlineTime=" + mOnlineTime + ", mPerson=" + mPerson
                + ", mMark=" + mMark + ", mBusinessSign=" + mBusinessSign + ", businessSingBgColor=" + businessSingBgColor
                + ", mImage3GUrl=" + mImage3GUrl + ", mImageWifiUrl=" + mImageWifiUrl + ", mAppInfo=" + mAppInfo + ", mMold="
                + mMold + ", mId=" + mId + ", mOldId=" + mOldId + ", mType=" + mType + ", mPosition=" + mPosition + ", mTime="
                + mTime + ", mSource=" + mSource + "]";
    }

    /**
     * 创建
     */
    public static PlanAppSingleBanner createPlanAppBanner(BannerPlanInfo bannerPlanInfo) {
        PlanAppSingleBanner appNavigator = null;
        // When the input already is a PlanAppSingleBanner, it is returned as the same object, not
        // a copy, so later changes through either reference affect both.
        if (bannerPlanInfo instanceof PlanAppSingleBanner) {
            appNavigator = (PlanAppSingleBanner) bannerPlanInfo;
        } else {
            // Otherwise a new instance gets base fields copied one setter at a time, while the
            // fields declared in this class stay null and the color stays 0. A null argument fails
            // the instanceof test, reaches this branch, and throws NullPointerException at the
            // first getter call.
            appNavigator = new PlanAppSingleBanner();
            appNavigator.setType(bannerPlanInfo.getType());
            appNavigator.setId(bannerPlanInfo.getId());
            appNavigator.setPosition(bannerPlanInfo.getPosition());
            appNavigator.setTime(bannerPlanInfo.getTime());
            appNavigator.setImage3GUrl(bannerPlanInfo.getImage3GURL());
            appNavigator.setAppInfo(bannerPlanInfo.getAppInfo());
            appNavigator.setSource(bannerPlanInfo.getSource());
            appNavigator.setLaunchParam(bannerPlanInfo.getLaunchParam());
            appNavigator.setImageWifiUrl(bannerPlanInfo.getImageWifiUrl());
            appNavigator.setIconGifUrl(bannerPlanInfo.getIconGifUrl());
            appNavigator.setMold(bannerPlanInfo.getMold());
        }
        return appNavigator;
    }
}
