/*
 * Carries one activity entry: id, name, icon, url, package, description, type, a LaunchBaseInfo
 * launch link, a start time and a begin/end window, plus act id, two image urls and state fields.
 * Several accessor pairs are aliases over the same fields: getActUrl/setActUrl use actionUrl,
 * getIconUrl/setIconUrl use actionIcon, getLaunchInfo2 and getLaunchParam use actionLaunchInfo,
 * and getType2 uses actionType. writeToParcel and the Parcel constructor move twelve values in one
 * fixed order, including the inherited mDownloadedSendBack. actId, the image urls, state and
 * stateCode are not written, so they come back as 0 or null.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * 活动信息，包括活动Id，活动名称，icon
 */
public class ActionInfo extends BaseInfo implements Parcelable{
    private String actionId;//活动id（id，材质）
    private String actionName;//活动名称
    private String actionIcon;//活动图标

    private long startTime;//广告图启动的时间

    private long beginTime;//引导中设置的广告图 生效的时刻
    private long endTime;//引导中设置的广告图 失效的时刻

    private int actionType;//活动类型

    private String actionUrl ;//活动url

    private String actionPackage;//活动包名

    private String actionDesc; //活动描述

    private LaunchBaseInfo actionLaunchInfo; //活动动态打开链接

    public LaunchBaseInfo getLaunchInfo2() {
        return actionLaunchInfo;
    }

    public void setLaunchInfo2(LaunchBaseInfo actionLaunchInfo) {
        this.actionLaunchInfo = actionLaunchInfo;
    }

    public int getType2() {
        return actionType;
    }

    public void setType2(int type) {
        this.actionType = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionIcon() {
        return actionIcon;
    }

    public void setActionIcon(String actionIcon) {
        this.actionIcon = actionIcon;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActionPackage() {
        return actionPackage;
    }

    public void setActionPackage(String mActionPackage) {
        this.actionPackage = mActionPackage;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    /**
     * getActUrl is the reader for this field, and setActUrl writes the same field.
     */
    public void setActionUrl(String url) {
        this.actionUrl = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reads must follow this order value for value. A Parcel stores untyped slots, so swapping
        // two writes shifts every later value.
        dest.writeString(actionId);
        dest.writeString(actionName);
        dest.writeString(actionIcon);
        dest.writeLong(startTime);
        dest.writeInt(actionType);
        dest.writeString(actionUrl);
        dest.writeString(actionPackage);
        dest.writeString(actionDesc);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        // actionLaunchInfo is written with the caller's flags and may be null; the reader uses
        // LaunchBaseInfo's class loader.
        dest.writeParcelable(actionLaunchInfo,flags);
        dest.writeString(mDownloadedSendBack);
    }

    /**
     * Leaves every field at its default; callers fill the object through the setters.
     */
    public ActionInfo() {
    }

    protected ActionInfo(Parcel in) {
        this.actionId = in.readString();
        this.actionName = in.readString();
        this.actionIcon = in.readString();
        this.startTime = in.readLong();
        this.actionType = in.readInt();
        this.actionUrl = in.readString();
        this.actionPackage = in.readString();
        this.actionDesc = in.readString();
        this.beginTime = in.readLong();
        this.endTime = in.readLong();
        // Comes back null when actionLaunchInfo was null at write time.
        this.actionLaunchInfo = in.readParcelable(LaunchBaseInfo.class.getClassLoader());
        this.mDownloadedSendBack = in.readString();
    }

    public static final Creator<ActionInfo> CREATOR = new Creator<ActionInfo>() {
        public ActionInfo createFromParcel(Parcel source) {
            return new ActionInfo(source);
        }

        public ActionInfo[] newArray(int size) {
            return new ActionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * None of these five fields is written or read by the Parcel code. A copy passed through a
     * Parcel has actId 0, stateCode 0 and null urls and state.
     */
    private long actId;
    private String image3GUrl;
    private String imageWifiUrl;
    private String state;
    private int stateCode;
    public long getActId() {
        return actId;
    }
    public void setActId(long actId) {
        this.actId = actId;
    }
    /**
     * getActUrl/setActUrl and getIconUrl/setIconUrl share storage with actionUrl and actionIcon,
     * so writing through either name changes both.
     */
    public String getActUrl() {
        return actionUrl;
    }
    public void setActUrl(String actUrl) {
        this.actionUrl = actUrl;
    }
    public String getIconUrl() {
        return actionIcon;
    }
    public void setIconUrl(String iconUrl) {
        this.actionIcon = iconUrl;
    }
    public LaunchBaseInfo getLaunchParam() {
        return actionLaunchInfo;
    }
    public void setLaunchParam(LaunchBaseInfo launchParam) {
        this.actionLaunchInfo = launchParam;
    }
    public String getImage3GUrl() {
        return image3GUrl;
    }
    public void setImage3GUrl(String image3GUrl) {
        this.image3GUrl = image3GUrl;
    }
    public String getImageWifiUrl() {
        return imageWifiUrl;
    }
    public void setImageWifiUrl(String imageWifiUrl) {
        this.imageWifiUrl = imageWifiUrl;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public int getStateCode() {
        return stateCode;
    }
    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
