/*
 * Plan banner with activity fields: action name, online time, mark, business sign and a background
 * color. fromBase converts any BannerPlanInfo into this type, reusing the object when it already
 * is one.
 */
package unnamed;

/**
 * 网站运营活动Banner带APP信息
 */

public class PlanAppSingleBanner extends BannerPlanInfo {

    private String actionName;
    private String onlineTime;
    private String person;
    private String mark;
    private String businessSign;
    /**
     * An int color value; fromBase fills it from the base plan id.
     */
    private int bgColor;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getBusinessSign() {
        return businessSign;
    }

    public void setBusinessSign(String businessSign) {
        this.businessSign = businessSign;
    }
    
    public int getBgColor() {
        return bgColor;
    }

    @Override
    public String toString() {
        // Also prints the inherited BannerPlanInfo fields, reading the app field directly.
        return "PlanAppSingleBanner [mActionName=" + actionName + ", mOnlineTime=" + onlineTime + ", mPerson="
                + person + ", mMark=" + mark + ", mBusinessSign=" + businessSign + ", businessSingBgColor=" + bgColor
                + ", mImage3GUrl=" + image3GUrl + ", mImageWifiUrl=" + imageWifiUrl + ", mAppInfo=" + app + ", mMold="
                + mold + ", mId=" + id + ", mOldId=" + oldId + ", mType=" + type + ", mPosition=" + position
                + ", mTime=" + time + ", mSource=" + source + "]";
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public static PlanAppSingleBanner fromBase(BannerPlanInfo base) {

        PlanAppSingleBanner banner;
        // Returned as is when already this type, so the caller gets the same object, not a copy.
        if(base instanceof PlanAppSingleBanner) {
            banner = (PlanAppSingleBanner) base;
        } else {
            // A null base fails instanceof and then throws NullPointerException at base.getTime().
            banner = new PlanAppSingleBanner();
            // Mapping: the base time goes to actionName, num to onlineTime and the plan id to
            // bgColor; mark and businessSign stay null.
            banner.setActionName(base.getTime());
            banner.setOldId(base.getOldId());
            banner.setOnlineTime(base.getNum());
            banner.setBgColor(base.getPlanId());
            banner.setImage3GUrl(base.getImage3GUrl());
            banner.setApp(base.getApp());
            banner.setSortOrder(base.getSortOrder());
            banner.setAppId(base.getAppId());
            banner.setImageWifiUrl(base.getImageWifiUrl());
            banner.setMold(base.getMold());
            banner.setSource(base.getSource());
        }
        return banner;
    }

}
