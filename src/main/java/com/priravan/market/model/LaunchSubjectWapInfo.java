package com.priravan.market.model;

import android.os.Parcelable;

/**
 * Web subject launch entry holding a page address in url4; it defines no Parcel creator of its
 * own.
 */
public class LaunchSubjectWapInfo extends LaunchCommonInfo implements Parcelable{

	private String url4;
	
	public LaunchSubjectWapInfo(int launchId, long time, String title, String url4) {
		super(launchId, time, title);
		this.url4 = url4;
	}
	
	public String getUrl4() {
		return url4;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof LaunchSubjectWapInfo) {
			LaunchSubjectWapInfo ls = (LaunchSubjectWapInfo) o;
			return (url4 == ls.getUrl4() || (url4 != null && url4.equals(ls.getUrl4()))) && super.equals(o);
		}
		return false;
	}
	
	@Override
	public String toString() {
		return super.toString() + ":" + url4;
	}
}
