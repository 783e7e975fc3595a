/*
 * Turns a plan banner into a subscription banner and then into a SubscribeActionAppInfo. fromBase
 * accepts any BannerPlanInfo: it reuses the object if it is already this type, and otherwise
 * copies the shared fields into a new instance. toPlanBanner copies the subscription fields out
 * into a new SubscribeActionAppInfo and hands that object back to the banner. getApp/setApp and
 * getName9/setName9 override the base class to use this class's own appInfo and subscribeName
 * fields, so calls made through BannerPlanInfo references reach these fields.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

/**
 * 网站运营App活动Banner 
 */
public class PlanAppActionBanner extends BannerPlanInfo {

    /**
     * fromBase fills this from the base plan id, and toPlanBanner copies it to
     * SubscribeActionAppInfo.
     */
    private int subscribeId;
    private long subscribeAppId;

    private String subscribeName;
    /**
     * Time and count are kept as strings exactly as given; no parsing happens here.
     */
    private String subscribeTime;
    private String subscribeNum;

    private String desc;
    private String picUrl;
    private int subscribeState;
    private String stateText;
    private String detailWapUrl;
    private AppInfo appInfo;
    private String wapTitle;

    private String tag;
    private boolean enabled5;
    
    public int getSubscribeId() {
        return subscribeId;
    }

    public long getAppId3() {
        return subscribeAppId;
    }

    @Override
    public String getName9() {
        return subscribeName;
    }

    public String getSubscribeTime() {
        return subscribeTime;
    }

    public String getSubscribeNum() {
        return subscribeNum;
    }

    public String getDesc() {
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getState() {
        return subscribeState;
    }

    public String getStateText() {
        return stateText;
    }

    public String getDetailWapUrl() {
        return detailWapUrl;
    }

    @Override
    public AppInfo getApp() {
        return appInfo;
    }

    public String getWapTitle() {
        return wapTitle;
    }

    public void setSubscribeId(int subscribeId) {
        this.subscribeId = subscribeId;
    }

    public void setAppId3(long subscribeAppId) {
        this.subscribeAppId = subscribeAppId;
    }

    @Override
    public void setName9(String subscribeName) {
        this.subscribeName = subscribeName;
    }

    public void setSubscribeTime(String subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public void setSubscribeNum(String subscribeNum) {
        this.subscribeNum = subscribeNum;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setState(int subscribeState) {
        this.subscribeState = subscribeState;
    }

    public void setStateText(String stateText) {
        this.stateText = stateText;
    }

    public void setDetailWapUrl(String detailWapUrl) {
        this.detailWapUrl = detailWapUrl;
    }

    @Override
    public void setApp(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setWapTitle(String wapTitle) {
        this.wapTitle = wapTitle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isEnabled3() {
        return enabled5;
    }

    public void setEnabled3(boolean enabled5) {
        this.enabled5 = enabled5;
    }

    /**
     * Also prints inherited BannerPlanInfo fields such as image URLs, ids, type, position, time
     * and source; the app value comes from appInfo.
     */
    @Override
    public String toString() {

        return "PlanAppActionBanner [sId=" + subscribeId + ", aId=" + subscribeAppId + ", sName=" + subscribeName + ", sTime=" + subscribeTime
                + ", sNum=" + subscribeNum + ", sDesc=" + desc + ", sPicUrl=" + picUrl + ", sState=" + subscribeState + ", sStateTxt="
                + stateText + ", sDetailWapUrl=" + detailWapUrl + ", mAppInfo=" + appInfo + ", sWapTitle=" + wapTitle
                + ", mImage3GUrl=" + image3GUrl + ", mImageWifiUrl=" + imageWifiUrl + ", mMold=" + mold + ", mId=" + id
                + ", mOldId=" + oldId + ", mType=" + type + ", mPosition=" + position + ", mTime=" + time + ", mSource="
                + source + "]";
    }

    /**
     * 针对预约Banner特有，将自己转换成Subscribe信息，并与AppInfo 信息关联起来 
     */
    public static SubscribeActionAppInfo toPlanBanner(PlanAppActionBanner banner) {
        // A null banner yields null with no side effects.
        if(banner == null) {
            return null;
        }
        SubscribeActionAppInfo info = new SubscribeActionAppInfo();
        info.setSubscribeId(banner.getSubscribeId());
        info.setAppId(banner.getAppId3());
        // The subscription name read through getName9 lands in the package name slot, and getTag
        // below becomes the remark.
        info.setPackageName(banner.getName9());
        info.setSubscribeTime(banner.getSubscribeTime());
        info.setSubscribeNum(banner.getSubscribeNum());
        info.setSubscribeDesc(banner.getDesc());
        info.setSubscribePicUrl(banner.getPicUrl());
        info.setSubscribeState(banner.getState());
        info.setSubscribeStateText(banner.getStateText());
        info.setSubscribeDetailWapUrl(banner.getDetailWapUrl());
        info.setAppInfo(banner.getApp());
        info.setSubscribeWapTitle(banner.getWapTitle());
        info.setSubscribeRemark(banner.getTag());
        info.setEnabled4(banner.isEnabled3());
        
        // Mutates the argument by handing it the new info object, as well as returning that same
        // object.
        banner.setSubscribeInfo(info);
        
        return info;
    }
    
    public static PlanAppActionBanner fromBase(BannerPlanInfo base) {

        PlanAppActionBanner banner;
        // An instance that is already a PlanAppActionBanner is returned as is, not copied, so
        // changes to the result also change base.
        if(base instanceof PlanAppActionBanner) {
            banner = (PlanAppActionBanner) base;
        } else {
            // base must be non-null: null fails instanceof and then reaches base.getTime(), which
            // throws NullPointerException.
            banner = new PlanAppActionBanner();
            // Mapping: the base time becomes subscribeTime, num becomes subscribeNum and the plan
            // id becomes subscribeId. Fields with no counterpart, such as desc, picUrl and state,
            // stay at their defaults.
            banner.setSubscribeTime(base.getTime());
            banner.setOldId(base.getOldId());
            banner.setSubscribeNum(base.getNum());
            banner.setSubscribeId(base.getPlanId());
            banner.setImage3GUrl(base.getImage3GUrl());
            // setApp is overridden here, so the base app ends up in this class's appInfo field,
            // which getApp and toPlanBanner read.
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
