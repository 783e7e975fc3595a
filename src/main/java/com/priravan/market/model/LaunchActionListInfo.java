/*
 * Describes a launch entry that triggers an action, given by an action type and value, a URL and a
 * display style, plus tab settings. In a Parcel, writeToParcel and CREATOR move the inherited
 * launch id, data and subtitle together with the four action fields in one fixed order. Equality
 * needs the same action type and the parent's equality. getType and setType are further names for
 * the action type.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @see com.priravan.market.model.LaunchCommonInfo
 * @see android.os.Parcelable
 */
public class LaunchActionListInfo extends LaunchCommonInfo implements Parcelable {

    public static final Creator<LaunchActionListInfo> CREATOR = new Creator<LaunchActionListInfo>() {
        
        @Override
        public LaunchActionListInfo createFromParcel(Parcel in) {
            // Reads must follow writeToParcel's order exactly: launchId, data, type, value, URL,
            // style, subtitle. launchId is assigned straight to the inherited field.
            LaunchActionListInfo launchActionListInfo = new LaunchActionListInfo();
            launchActionListInfo.launchId = in.readInt();
            launchActionListInfo.setData(in.readString());
            launchActionListInfo.setActionType(in.readInt());
            launchActionListInfo.setActionValue(in.readInt());
            launchActionListInfo.setActionUrl(in.readString());
            launchActionListInfo.setActionStyle(in.readInt());
            launchActionListInfo.setSubtitle(in.readString());            
            return launchActionListInfo;
        }
        
        @Override
        public LaunchActionListInfo[] newArray(int size) {
            return new LaunchActionListInfo[size];
        }
        
    };
    
    /**
     * 动作类型
     */
    private int actionType;
    
    /**
     * 动作事件对应的值
     */
    private int actionValue;
    
    /**
     * 动作url
     */
    private String actionUrl;
    
    /**
     * 样式
     */
    private int actionStyle;
    
    public int getActionType() {
        return actionType;
    }

    public int getActionValue() {
        return actionValue;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public int getActionStyle() {
        return actionStyle;
    }

    
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setActionValue(int actionValue) {
        this.actionValue = actionValue;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }    

    public void setActionStyle(int actionStyle) {
        this.actionStyle = actionStyle;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LaunchActionListInfo) {
            LaunchActionListInfo action = (LaunchActionListInfo) o;
            // Only actionType is compared here, so actionValue, actionUrl, actionStyle and the tab
            // fields do not affect equality.
            return this.actionType == action.getActionType() && super.equals(o);
        }
        return false;
    }
    
    @Override
    public String toString() {
        return super.toString() + ":" + actionType;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tab fields are not written, so a parcel copy has tabIndex 0, tabNames null and
        // tabSwitch 0.
        dest.writeInt(launchId);
        dest.writeString(getData());
        dest.writeInt(actionType);
        dest.writeInt(actionValue);
        dest.writeString(actionUrl);
        dest.writeInt(actionStyle);
        dest.writeString(getSubtitle());
    }


    private int tabIndex;
    private String tabNames;
    private int tabSwitch;

    /**
     * Alias for actionType; setType changes the value that equals compares.
     */
    public int getType() {
        return actionType;
    }

    public void setType(int type) {
        this.actionType = type;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public String getTabNames() {
        return tabNames;
    }

    public void setTabNames(String tabNames) {
        this.tabNames = tabNames;
    }

    public int getTabSwitch() {
        return tabSwitch;
    }

    public void setTabSwitch(int tabSwitch) {
        this.tabSwitch = tabSwitch;
    }
}
