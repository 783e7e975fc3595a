package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppSummaryInfo2;

/**
 * Push message payload built on app summary fields.
 */
public class MarketPushInfo extends AppSummaryInfo2 implements Parcelable {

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
			// Java evaluates arguments left to right, so these reads take the constructor fields
			// in writeToParcel order: long, int, byte flag, then eight strings.
			MarketPushInfo info = new MarketPushInfo(source.readLong(),
					source.readInt(), source.readByte() == 1,
					source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString());
			info.setRemark(source.readString());
			// The last three strings are passed to init in the order package name, title, url as
			// written below.
			info.init(source.readString(), source.readString(),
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
		dest.writeLong(getBaseId());
		dest.writeInt(level);
		dest.writeByte((byte) (featured ? 1 : 0));
		dest.writeString(getVersionCode());
		dest.writeString(packageName);
		dest.writeString(versionName);
		dest.writeString(getTitle3());
		dest.writeString(getSubtitle2());
		dest.writeString(getDescription2());
		dest.writeString(getExtra2());
		dest.writeString(getTag());

		dest.writeString(remark);
		dest.writeString(getPackageName());
		dest.writeString(getTitle());
		dest.writeString(getUrl());
	}

}
