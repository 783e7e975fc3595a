/*
 * Extends BannerPlanInfo with activity fields: ids, name, time and number text, description,
 * picture, app state and its text, a WAP detail URL and title, a plan description, an ended flag
 * and an AppInfo. The name and AppInfo accessors are overridden to use this class's own fields.
 * Two static helpers move data between types: getSubscribeActionAppInfo copies the activity fields
 * plus ad data into a new SubscribeActionAppInfo, and createPlanActionBanner turns any
 * BannerPlanInfo into a PlanAppActionBanner, returning the same object when it already is one.
 */
package com.priravan.market.model;

/**
 * 活动专用BannerInfo
 */
public class PlanAppActionBanner extends BannerPlanInfo {
    /**
     * Read and written through getSsbId and setSsbId; it is an int while the activity id below is
     * a long.
     */
    private int sId;
    /** 活动ID */
    private long aId;

    /** 活动名字 */
    private String sName;
    /** 活动时间描述 */
    private String sTime;
    /** 活动号 */
    private String sNum;
    /** 活动描述 */
    private String sDesc;
    /** 图片地址 */
    private String sPicUrl;
    /** 应用的状态 如安装、更新等 */
    private int sState;
    /** 应用状态描述 */
    private String sStateTxt;
    /** 詳情頁面url地址 */
    private String sDetailWapUrl;

    /** 应用信息 */
    private AppInfo mAppInfo;

    /** 詳情頁面名字内容描述 */
    private String sWapTitle;

    /** 是否活动已经结束 */
    private boolean isOver;
    
    
    /**
     * 计划描述
     * 
     */
    private String sCalDesc;

    /**
     * 获取SsbId
     */
    public int getSsbId() {
        return sId;
    }

    /**
     * 获取活动ID
     */
    public long getActId() {
        return aId;
    }

    /**
     * 获取活动名字
     */
    @Override
    public String getName() {
        // Together with the setName override, the name is kept in sName rather than going through
        // BannerPlanInfo's accessors.
        return sName;
    }

    /**
     * 获取活动时间描述
     */
    public String getOnlineTime() {
        return sTime;
    }

    /**
     * 获取活动数字描述
     */
    public String getNum() {
        return sNum;
    }

    /**
     * 获取活动描述
     */
    public String getDesc() {
        return sDesc;
    }

    /**
     * 获取图片地址
     */
    public String getPicUrl() {
        return sPicUrl;
    }

    /**
     * 获取活动应用状态
     */
    public int getSsbState() {
        return sState;
    }

    /**
     * 获取活动状态描述
     */
    public String getSsbStateTxt() {
        return sStateTxt;
    }

    /**
     * 获得wap上的详情页面url地址
     */
    public String getWapDetailUrl() {
        return sDetailWapUrl;
    }

    /**
     * 获取应用信息
     */
    @Override
    public AppInfo getAppInfo() {
        // As with the name, both AppInfo accessors use mAppInfo, which createPlanActionBanner
        // fills from the source banner.
        return mAppInfo;
    }

    /**
     * 如果是跳转wap界面 获取其界面名称描述
     */
    public String getWapTitle() {
        return sWapTitle;
    }

    /**
     * 
     * 设置SsbId
     */
    public void setSsbId(int id) {
        this.sId = id;
    }

    /**
     * 设置活动ID
     */
    public void setActId(long id) {
        this.aId = id;
    }

    /**
     * 设置活动名字
     */
    @Override
    public void setName(String name) {
        this.sName = name;
    }

    /**
     * 设置活动时间描述
     */
    public void setOnlineTime(String descTime) {
        this.sTime = descTime;
    }

    /**
     * 设置活动数字描述
     */
    public void setNum(String desc) {
        this.sNum = desc;
    }

    /**
     * 设置活动描述
     */
    public void setDesc(String desc) {
        this.sDesc = desc;
    }

    /**
     * 设置图片地址
     */
    public void setPicUrl(String picurl) {
        this.sPicUrl = picurl;
    }

    /**
     * 设置的状态是显示安装还是更新这样
     */
    public void setSsbState(int dstate) {
        this.sState = dstate;
    }

    /**
     * 设置应用状态描述
     */
    public void setSsbStateTxt(String text) {
        this.sStateTxt = text;
    }

    /**
     * 设置详情页面URL地址
     */
    public void setWapDetailUrl(String desturl) {
        this.sDetailWapUrl = desturl;
    }

    /**
     * 设置应用信息
     */
    @Override
    public void setAppInfo(AppInfo appinfo) {
        this.mAppInfo = appinfo;
    }

    /**
     * 如果跳转wap界面设置界面名称描述
     */
    public void setWapTitle(String wapTitle) {
        this.sWapTitle = wapTitle;
    }

    /**
     * 获取活动计划描述
     */
    public String getCalDesc() {
        return sCalDesc;
    }

    /**
     * 设置活动计划描述
     */
    public void setCalDesc(String sCalDesc) {
        this.sCalDesc = sCalDesc;
    }

    /**
     * 得到活动是否已经结束
     * 
     */
    public boolean isOver() {
        // Stays false until setOver is called; getSubscribeActionAppInfo carries it over to the
        // converted object.
        return isOver;
    }

    /**
     * 设置活动是否已经结束
     */
    public void setOver(boolean isOver) {
        this.isOver = isOver;
    }

    @Override
    public String toString() {
        // Prints this class's fields followed by the inherited image URLs, mold, ids, type,
        // position, time and source; sCalDesc and isOver are not part of the text.
        return "PlanAppActionBanner [sId=" + sId + ", aId=" + aId + ", sName="
                + sName + ", sTime=" + sTime + ", sNum=" + sNum + ", sDesc="
                + sDesc + ", sPicUrl=" + sPicUrl + ", sState=" + sState
                + ", sStateTxt=" + sStateTxt + ", sDetailWapUrl="
                + sDetailWapUrl + ", mAppInfo=" + mAppInfo + ", sWapTitle="
                + sWapTitle + ", mImage3GUrl=" + mImage3GUrl
                + ", mImageWifiUrl=" + mImageWifiUrl + ", mMold=" + mMold
                + ", mId=" + mId + ", mOldId=" + mOldId + ", mType=" + mType
                + ", mPosition=" + mPosition + ", mTime=" + mTime + ", mSource="
                + mSource + "]";
    }

    /**
     * 转换为 SubscribeActionAppInfo
     */
    public static SubscribeActionAppInfo getSubscribeActionAppInfo(
            PlanAppActionBanner info) {
        // A null banner yields null instead of an empty SubscribeActionAppInfo.
        if (null == info) {
            return null;
        }

        SubscribeActionAppInfo actionInfo = new SubscribeActionAppInfo();
        actionInfo.setSsbId(info.getSsbId());
        actionInfo.setActId(info.getActId());
        actionInfo.setName(info.getName());
        actionInfo.setOnlineTime(info.getOnlineTime());
        actionInfo.setNum(info.getNum());
        actionInfo.setDesc(info.getDesc());
        actionInfo.setPicUrl(info.getPicUrl());
        actionInfo.setSsbState(info.getSsbState());
        actionInfo.setSsbStateTxt(info.getSsbStateTxt());
        actionInfo.setWapDetailUrl(info.getWapDetailUrl());
        actionInfo.setAppInfo(info.getAppInfo());
        actionInfo.setWapTitle(info.getWapTitle());
        // On SubscribeActionAppInfo the setter is named setCalDes, and it receives the plan
        // description.
        actionInfo.setCalDes(info.getCalDesc());
        actionInfo.setOver(info.isOver());

        // 广告数据
        info.adsInfoCopy(actionInfo);

        return actionInfo;
    }

    /**
     * 创建活动Banner
     */
    public static PlanAppActionBanner createPlanActionBanner(BannerPlanInfo src) {
        // src must not be null: null fails the instanceof check, and the first getter call in the
        // else branch would then throw a NullPointerException.
        PlanAppActionBanner info = null;
        // A source that is already a PlanAppActionBanner is returned as is, not copied, so later
        // changes to the result also change src.
        if (src instanceof PlanAppActionBanner) {
            info = (PlanAppActionBanner) src;
        } else {
            // Otherwise a new banner receives the eleven base fields set below, while activity
            // fields such as ids, name and description stay at their defaults.
            info = new PlanAppActionBanner();
            info.setType(src.getType());
            info.setId(src.getId());
            info.setPosition(src.getPosition());
            info.setTime(src.getTime());
            info.setImage3GUrl(src.getImage3GURL());
            // This setAppInfo is the override in this class, so the source's AppInfo ends up in
            // mAppInfo.
            info.setAppInfo(src.getAppInfo());
            info.setSource(src.getSource());
            info.setLaunchParam(src.getLaunchParam());
            info.setImageWifiUrl(src.getImageWifiUrl());
            info.setIconGifUrl(src.getIconGifUrl());
            info.setMold(src.getMold());
        }

        return info;
    }
    
}
