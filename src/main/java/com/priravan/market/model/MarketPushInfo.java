/*
 * A push message that can be sent through a Parcel. writeToParcel writes eleven PushInfo values,
 * then the launch string, then three send-back strings. CREATOR rebuilds the object by passing the
 * first eleven reads straight into the PushInfo-style constructor.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push message payload built on PushInfo fields.
 */
public class MarketPushInfo extends PushInfo implements Parcelable {

	public MarketPushInfo(long baseId, int level, boolean featured,
			String versionCode, String packageName, String versionName,
			String appName, String downloadUrl, String iconUrl, String iconUrl2,
			String md5) {
		super(baseId, level, featured,
			versionCode, packageName, versionName,
			appName, downloadUrl, iconUrl, iconUrl2,
			md5);
	}

	public MarketPushInfo() {
	}

	// 生成序列化器
	public static final Parcelable.Creator<MarketPushInfo> CREATOR = new Creator() {

		@Override
		public MarketPushInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the reads run in write order. The long,
			// int and byte fill the first three parameters, and the eight strings, from info
			// through the icon URL, fill the string parameters in sequence.
			MarketPushInfo info = new MarketPushInfo(source.readLong(),
					source.readInt(), source.readByte() == 1,
					source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString());
			info.setLaunchInfoStr(source.readString());
			// The last three strings are the displayed, clicked and downloaded send-back strings,
			// in the order written below.
			info.setADSSendBackStr(source.readString(), source.readString(),
					source.readString());
			return info;
		}

		@Override
		public MarketPushInfo[] newArray(int size) {
			return new MarketPushInfo[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to the order or number of these writes needs the same change in
		// createFromParcel, which matches values only by position.
		dest.writeLong(getPushId());
		dest.writeInt(type);
		dest.writeByte((byte) (pushInBackground ? 1 : 0));
		dest.writeString(getInfo());
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(getBigImageWifiUrl());
		dest.writeString(getBigImage3gUrl());
		dest.writeString(getSmallImageWifiUrl());
		dest.writeString(getSmallImage3gUrl());
		dest.writeString(getIconUrl());

		dest.writeString(getLaunchInfoStr());
		dest.writeString(getDisplayedSendBack());
		dest.writeString(getClickedSendBack());
		dest.writeString(getDownloadedSendBack());
	}

}
