/*
 * Describes an inner-scan launch entry with a tab flag, a tab type and an optional AppInfo.
 * Parcels carry launchId, the two tab values and the subtitle, and CREATOR reads them back in that
 * order. appInfo is not written, so a copy has it null. Equality compares the tab values, the app
 * by aid and the parent's equality.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchInnerScanInfo extends LaunchBaseInfo implements Parcelable {
    
    /**
     * Optional and not parceled; only its aid counts in equality.
     */
    private AppInfo appInfo;
    private int tabFlag;
    private int tabType;
    
    public static final Creator<LaunchInnerScanInfo> CREATOR = new Creator<LaunchInnerScanInfo>() {
        
        @Override
        public LaunchInnerScanInfo createFromParcel(Parcel in) {
            // Reads follow writeToParcel's order, and appInfo is left null.
            LaunchInnerScanInfo launchInnerScanInfo = new LaunchInnerScanInfo();
            launchInnerScanInfo.launchId = in.readInt();
            launchInnerScanInfo.setTabFlag(in.readInt());
            launchInnerScanInfo.setTabType(in.readInt());
            launchInnerScanInfo.setSubtitle(in.readString());            
            return launchInnerScanInfo;
        }
        
        @Override
        public LaunchInnerScanInfo[] newArray(int size) {
            return new LaunchInnerScanInfo[size];
        }
        
    };
    
    public int getTabFlag() {
        return tabFlag;
    }

    public int getTabType() {
        return tabType;
    }
    
    public AppInfo getAppInfo() {
        return appInfo;
    }
    public void setTabFlag(int tabFlag) {
        this.tabFlag = tabFlag;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
    
    
    @Override
    public int describeContents() {        
        // Defers to the parent's value.
        return super.describeContents();
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof LaunchInnerScanInfo) {
            LaunchInnerScanInfo launch = (LaunchInnerScanInfo) o;
            // Either object may have a null appInfo, including any
            // copy made from a Parcel.
            return this.tabFlag == launch.tabFlag && this.tabType == launch.tabType 
                    && (this.appInfo == null ? launch.appInfo == null
                            : launch.appInfo != null && this.appInfo.getAid() == launch.appInfo.getAid())
                    && super.equals(o);
        }else{
            return false;
        }
    }
    
    @Override
    public String toString() {      
        // A null appInfo is printed as "null". The labels have no separators between
        // them.
        return super.toString() + ":tabFlag=" + tabFlag + "tabType=" + tabType + "appInfo=<" + String.valueOf(appInfo) + ">";
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel: launchId, tabFlag, tabType, subtitle.
        dest.writeInt(launchId);
        dest.writeInt(tabFlag);
        dest.writeInt(tabType);
        dest.writeString(getSubtitle());
    }
}
