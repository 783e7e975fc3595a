/*
 * Base launch entry: an integer launch id with title, subtitle, icon URL and package name, plus
 * extra strings kept in memory. Equality compares only the launch id, and subclasses combine that
 * check with their own fields. The Parcel form is id, title, subtitle, icon, package. extra,
 * extraInfo, launchKey, cooperation and pushInfo are not carried.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;


public class LaunchBaseInfo extends BaseInfo implements Parcelable {
    /**
     * Protected so subclass parcel code can read and write it directly.
     */
    protected int launchId;
    private String title;
    /**
     * Starts as an empty string rather than null, so toString prints nothing in its place until a
     * caller sets it.
     */
    private String subtitle = "";
    
    private String iconUrl;
    
    private String packageName;
    
    private String extra;

    public LaunchBaseInfo() {
    }

    public LaunchBaseInfo(int id) { 
        launchId = id;
    }

    public int getLaunchId() {
        return launchId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setLaunchId(int id) {
        launchId = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    public String getExtra() {
        return extra;
    }
    
    public void setExtra(String extra) {
        this.extra = extra;
    }
    
    @Override
    public String toString() {
        return launchId + ":" + title + ":" + subtitle;
    }

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof LaunchBaseInfo){
			LaunchBaseInfo info = (LaunchBaseInfo)o;
			// Only the id is compared, and the class of o beyond LaunchBaseInfo is not checked.
			return launchId == info.getLaunchId();
		}else{
			return false;
		}
	}
	
	public static final Parcelable.Creator<LaunchBaseInfo> CREATOR =
	    new Parcelable.Creator<LaunchBaseInfo>() {
		// Reads the five values in writeToParcel's order.
		public LaunchBaseInfo createFromParcel(Parcel in) {
    		LaunchBaseInfo info = new LaunchBaseInfo();
    		info.launchId = in.readInt();
    		info.setTitle(in.readString());
    		info.setSubtitle(in.readString());
    		info.setIconUrl(in.readString());
    		info.setPackageName(in.readString());
    		return info;
		}
    	
		public LaunchBaseInfo[] newArray(int size) {
    		return new LaunchBaseInfo[size];
		}
};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(launchId);
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(iconUrl);
		dest.writeString(packageName);
		
	}

	private String extraInfo;
	/**
	 * getFlag and setFlag share launchId with getLaunchId.
	 */
	public int getFlag() {
		return launchId;
	}
	public void setFlag(int flag) {
		this.launchId = flag;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	private String launchKey;
	private String cooperation;
	private String pushInfo;
	/**
	 * This String overload sets launchKey; the integer launchId is unchanged.
	 */
	public void setLaunchId(String launchKey) {
		this.launchKey = launchKey;
	}
	public String getCooperation() {
		return cooperation;
	}
	public void setCooperation(String cooperation) {
		this.cooperation = cooperation;
	}
	public String getPushInfo() {
		return pushInfo;
	}
	public void setPushInfo(String pushInfo) {
		this.pushInfo = pushInfo;
	}
}
