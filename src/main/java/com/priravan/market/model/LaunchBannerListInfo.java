/*
 * Describes a banner launch entry with a source code, a service id and a string id on top of the
 * inherited launch fields. writeToParcel stores launchId, time, data, the three banner fields and
 * the subtitle, and CREATOR reads them back in that order.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchBannerListInfo extends LaunchCommonInfo implements Parcelable {

    private int source;

    private String serviceId;
    
    private String strId;
    
    public static final Creator<LaunchBannerListInfo> CREATOR = new Creator<LaunchBannerListInfo>() {
        
        @Override
        public LaunchBannerListInfo createFromParcel(Parcel in) {
            // Time is read as a long and the rest as int or String, matching writeToParcel slot by
            // slot, so a change to one method needs the same change in the other.
            LaunchBannerListInfo launchBannerListInfo = new LaunchBannerListInfo();
            launchBannerListInfo.launchId = in.readInt();
            launchBannerListInfo.setTime(in.readLong());
            launchBannerListInfo.setData(in.readString());
            launchBannerListInfo.setSource(in.readInt());
            launchBannerListInfo.setServiceId(in.readString());
            launchBannerListInfo.setStrId(in.readString());
            launchBannerListInfo.setSubtitle(in.readString());            
            return launchBannerListInfo;
        }
        
        @Override
        public LaunchBannerListInfo[] newArray(int size) {
            return new LaunchBannerListInfo[size];
        }
        
    };
    
    public int getSource() {
        return source;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
    
    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getStrId() {
        return strId;
    }
   

    @Override
    public void writeToParcel(Parcel dest, int flags) {        
        dest.writeInt(launchId);
        dest.writeLong(getTime());
        dest.writeString(getData());
        dest.writeInt(source);
        dest.writeString(serviceId);
        dest.writeString(strId);
        dest.writeString(getSubtitle());
    }

    @Override
    public String toString() {
        // The parent's text is appended right after strId with no separator.
        return "LaunchBannerListInfo [Source=" + source + ", ServiceId=" + serviceId + ",mStrId=" + strId
                + super.toString() + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
}
