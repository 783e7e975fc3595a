/*
 * A followed-list launch entry that adds an int order to the LaunchCommonInfo fields and can be
 * sent through an Android Parcel. writeToParcel and CREATOR must keep the same field order:
 * launchId, data, order, subtitle.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchMyFollowListInfo extends LaunchCommonInfo implements Parcelable {

	private int order;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public boolean equals(Object o) {
		// Equal when it is the same instance or when the parent's equality holds. Order is not
		// compared, so entries that differ only in order are equal.
		return this == o || super.equals(o);
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(launchId);
		dest.writeString(getData());
		dest.writeInt(order);
		dest.writeString(getSubtitle());
	}
	public static final Parcelable.Creator<LaunchMyFollowListInfo> CREATOR = new Creator() {

		@Override
		public LaunchMyFollowListInfo createFromParcel(Parcel source) {
			LaunchMyFollowListInfo info = new LaunchMyFollowListInfo();
			info.launchId = source.readInt();
			info.setData(source.readString());
			info.setOrder(source.readInt());
			info.setSubtitle(source.readString());
			return info;
		}

		@Override
		public LaunchMyFollowListInfo[] newArray(int size) {
			return new LaunchMyFollowListInfo[size];
		}
	};	

	/**
	 * Tab index is another name for order: setTabIndex(2) makes getOrder() return 2.
	 */
	public int getTabIndex() {
		return order;
	}

	public void setTabIndex(int tabIndex) {
		this.order = tabIndex;
	}
}
