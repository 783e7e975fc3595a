/*
 * Launch entry that appends a personal type integer to the base launch Parcel form; getNextOpt and
 * setNextOpt alias the same field.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchPersonalInfo extends LaunchBaseInfo implements Parcelable{
	private int personalType = 0;

	public int getPersonalType() {
		return personalType;
	}

	public void setPersonalType(int personalType) {
		this.personalType = personalType;
	}
	
	@Override
	public int describeContents() {
		return super.describeContents();
	}
	
	@Override
	public String toString() {
		return super.toString() + ":" + personalType;
	}
	
    /**
     * Reads the five base values in LaunchBaseInfo's order, then personalType, matching
     * writeToParcel. The array it creates holds LaunchPersonalInfo.
     */
    public static final Parcelable.Creator<LaunchBaseInfo> CREATOR =
		new Parcelable.Creator<LaunchBaseInfo>() {
    		public LaunchBaseInfo createFromParcel(Parcel in) {
        		LaunchPersonalInfo info = new LaunchPersonalInfo();
        		info.launchId = in.readInt();
        		info.setTitle(in.readString());
        		info.setSubtitle(in.readString());
        		info.setIconUrl(in.readString());
        		info.setPackageName(in.readString());
        		info.setPersonalType(in.readInt());
        		return info;
    		}
	    	
    		public LaunchPersonalInfo[] newArray(int size) {
        		return new LaunchPersonalInfo[size];
    		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base values must be written first, since the CREATOR reads them before personalType.
		super.writeToParcel(dest, flags);
		dest.writeInt(personalType);
	}

	public int getNextOpt() {
		return personalType;
	}

	public void setNextOpt(int nextOpt) {
		this.personalType = nextOpt;
	}
}
