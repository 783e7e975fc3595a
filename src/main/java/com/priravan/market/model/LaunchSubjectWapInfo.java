package com.priravan.market.model;

import android.os.Parcelable;

/**
 * Web subject launch entry holding a page address in url; it defines no Parcel creator of its
 * own.
 */
public class LaunchSubjectWapInfo extends LaunchCommonInfo implements Parcelable{

	private String url;
	
	public LaunchSubjectWapInfo(int launchId, long time, String title, String url) {
		super(launchId, time, title);
		this.url = url;
	}
	
	public String getUrl4() {
		return url;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof LaunchSubjectWapInfo) {
			LaunchSubjectWapInfo ls = (LaunchSubjectWapInfo) o;
			return (url == ls.getUrl4() || (url != null && url.equals(ls.getUrl4()))) && super.equals(o);
		}
		return false;
	}
	
	@Override
	public String toString() {
		return super.toString() + ":" + url;
	}
}
