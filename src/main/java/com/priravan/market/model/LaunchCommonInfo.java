/*
 * Launch entry that adds a time and a data string to the base launch id and subtitle. Its Parcel
 * form is id, time, data, subtitle; title, icon and package are not carried. Equality needs equal
 * times, data that is equal or null on both sides, and the base id check.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 启动通用数据bean对象
 *
 */
public class LaunchCommonInfo extends LaunchBaseInfo implements Parcelable {
    private long time;
    private String data;

    public LaunchCommonInfo() {
    }

    public LaunchCommonInfo(int id, long time, String data) {
        // Defaults the subtitle to an empty string.
        this(id, time, data, "");
    }

    public LaunchCommonInfo(int id, long time, String data, String subtitle) {
        this.launchId = id;
        this.time = time;
        this.data = data;
        // Goes through the setter because subtitle is private in LaunchBaseInfo.
        this.setSubtitle(subtitle);
    }

    public long getTime() {
        return time;
    }

    public String getData() {
        return data;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setData(String data) {
        this.data = data;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof LaunchCommonInfo) {
            LaunchCommonInfo info = (LaunchCommonInfo)o;
            return time == info.time 
                && (data == info.getData() 
                        || (data != null && data.equals(info.getData())))
                && super.equals(o);
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return super.toString() + ":"
            + time + ":"
            + data;
    }
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(launchId);
		dest.writeLong(time);
		dest.writeString(data);
		dest.writeString(getSubtitle());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<LaunchCommonInfo> CREATOR =
		new Parcelable.Creator<LaunchCommonInfo>() {
    		// Reads launchId, time, data and subtitle in writeToParcel's order.
    		public LaunchCommonInfo createFromParcel(Parcel in) {
        		LaunchCommonInfo info = new LaunchCommonInfo();
        		info.launchId = in.readInt();
        		info.time = in.readLong();
        		info.data = in.readString();
        		info.setSubtitle(in.readString());
        		return info;
    		}
	    	
    		public LaunchCommonInfo[] newArray(int size) {
        		return new LaunchCommonInfo[size];
    		}
	};

	/**
	 * This long id is separate from launchId; getId and setId do not touch the launch id used by
	 * equals.
	 */
	private long id;
	private String name;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
