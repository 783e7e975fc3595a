/*
 * Describes one reservation entry shown in a banner. It holds the reservation and activity ids,
 * app name, release time, reservation count, description, icon and header image URLs, state with
 * its button text, a detail page URL and title, calendar reminder text, and the linked AppInfo and
 * AreaItemInfo. It extends BannerInfo but overrides getName and setName to use its own sName
 * field. Accessor names differ from field names: getSsbId reads sId, getOnlineTime reads sTime,
 * getWapDetailUrl reads sDetailWapUrl.
 */
package com.priravan.market.model;

public class SubscribeActionAppInfo extends BannerInfo {
    
    private int sId;                // 预约ID
    private long aId;               // 活动ID
    private String sName;           // 应用名称
    private String sTime;           // 公布时间
    /**
     * The count is a String, so it is shown as received and is never summed or compared as a
     * number.
     */
    private String sNum;            // 预约人数
    private String sDesc;           // 简介
    private String sPicUrl;         // 图标的url
    private int sState;             // 预约状态
    private String sStateTxt;       // 按钮显示文字
    private String sHeaderPicUrl;   // 应用截图
    private String sDetailWapUrl;   // 详情页
    private String sWapTitle;
    private AppInfo mAppInfo;         // 应用信息
    private AreaItemInfo mAreaItemInfo;
    private String sCalDes;         // 日历提醒相关信息
    /**
     * Starts false and only changes through setOver. It is not part of toString.
     */
    private boolean isOver = false;
    
    public int getSsbId() {
        return sId;
    }
    
    public long getActId() {
        return aId;
    }
    
    /**
     * Any caller holding a BannerInfo reference gets sName here, not whatever name the base class
     * stores.
     */
    @Override
    public String getName() {
        return sName;
    }
    
    public String getOnlineTime() {
        return sTime;
    }
    
    public String getNum() {
        return sNum;
    }
    
    public String getDesc() {
        return sDesc;
    }
    
    public String getPicUrl() {
        return sPicUrl;
    }
    
    public int getSsbState() {
        return sState;
    }
    
    public String getSsbStateTxt() {
        return sStateTxt;
    }
    
    public String getHeaderPicUrl() {
        return sHeaderPicUrl;
    }
    
    public String getWapDetailUrl() {
        return sDetailWapUrl;
    }
    
    public AppInfo getAppInfo() {
        return mAppInfo;
    }
    
    public AreaItemInfo getAreaItemInfo() {
        return mAreaItemInfo;
    }
    
    public String getWapTitle() {
        return sWapTitle;
    }
    
    public void setSsbId(int sId) {
        this.sId = sId;
    }
    
    public void setActId(long aId) {
        this.aId = aId;
    }
    
    /**
     * There is no call to super.setName, so the base class's own name value is left untouched by
     * this setter.
     */
    @Override
    public void setName(String sName) {
        this.sName = sName;
    }
    
    public void setOnlineTime(String sTime) {
        this.sTime = sTime;
    }
    
    public void setNum(String sNum) {
        this.sNum = sNum;
    }
    
    public void setDesc(String sDesc) {
        this.sDesc = sDesc;
    }
    
    public void setPicUrl(String sPicUrl) {
        this.sPicUrl = sPicUrl;
    }
    
    public void setSsbState(int sState) {
        this.sState = sState;
    }
    
    public void setSsbStateTxt(String sStateTxt) {
        this.sStateTxt = sStateTxt;
    }
    
    public void setHeaderPicUrl(String sHeaderPicUrl) {
        this.sHeaderPicUrl = sHeaderPicUrl;
    }
    
    public void setWapDetailUrl(String sDetailWapUrl) {
        this.sDetailWapUrl = sDetailWapUrl;
    }
    
    public void setAppInfo(AppInfo mAppInfo) {
        this.mAppInfo = mAppInfo;
    }
    
    public void setAreaItemInfo(AreaItemInfo mAreaItemInfo) {
        this.mAreaItemInfo = mAreaItemInfo;
    }

    public void setWapTitle(String wapTitle) {
        this.sWapTitle = wapTitle;
    }

    public String getCalDes() {
        return sCalDes;
    }

    public void setCalDes(String mCalDes) {
        this.sCalDes = mCalDes;
    }
    
    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean isOver) {
        this.isOver = isOver;
    }

    @Override
    public String toString() {
        // sCalDes and isOver are left out. mAppInfo and mAreaItemInfo print through their own
        // toString.
        return "SubscribeActionAppInfo [sId=" + sId + ", aId=" + aId
                + ", sName=" + sName + ", sTime=" + sTime + ", sNum=" + sNum
                + ", sDesc=" + sDesc + ", sPicUrl=" + sPicUrl + ", sState="
                + sState + ", sStateTxt=" + sStateTxt + ", sHeaderPicUrl="
                + sHeaderPicUrl + ", sDetailWapUrl=" + sDetailWapUrl
                + ", mAppInfo=" + mAppInfo + ", mAreaItemInfo="
                + mAreaItemInfo + ", sWapTitle=" + sWapTitle + "]";
    }
}
