/*
 * A search launch entry that carries a keyword on top of LaunchBaseInfo. It is parceled as
 * launchId, keyword, subtitle, and CREATOR reads those back in the same order into a fresh
 * instance.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchSearchInfo extends LaunchBaseInfo implements Parcelable {

	private String keyword;

	
	
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int describeContents() {
		return super.describeContents();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof LaunchSearchInfo) {
			LaunchSearchInfo ls = (LaunchSearchInfo) o;
			// Keywords match when both are null or when they are equal by content, and the
			// parent's equality must hold as well.
			return (keyword == ls.keyword ||(keyword != null && keyword.equals(ls.keyword)))
					&& super.equals(o);
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Appends the keyword after a colon, so a null keyword prints as ":null" at the end.
		return super.toString() + ":" + keyword;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(launchId);
		dest.writeString(keyword);
		dest.writeString(getSubtitle());
	}
	public static final Parcelable.Creator<LaunchSearchInfo> CREATOR = new Creator() {

		@Override
		public LaunchSearchInfo createFromParcel(Parcel source) {
			LaunchSearchInfo ls = new LaunchSearchInfo();
			ls.launchId = source.readInt();
			ls.keyword = source.readString();
			ls.setSubtitle(source.readString());
			return ls;
		}

		@Override
		public LaunchSearchInfo[] newArray(int size) {
			return new LaunchSearchInfo[size];
		}
	};	
}
