/*
 * Models a push about an app. The constructor passes the shared arguments to PushInfo, then stores
 * the title and the server info here and routes the other values into PushInfo fields through
 * setters. getTitle/setTitle work on pushTitle, and getTag/setTag work on pushLink. writeToParcel
 * writes the fields in a fixed order, and CREATOR reads them back into the constructor before
 * setting the trailing values. The JSONObject argument is not written, so CREATOR passes null for
 * it.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppPushInfo extends PushInfo implements Parcelable {
	
	private String pushTitle; //消息标题
	private String pushLink;

	public AppPushInfo(long pType, int pHeaderIcon, String pPushTitle,
					   String pName, String pPackageName, boolean pClickable,
					   String pClientInfo, long pTime, int pSortOrder,
					   String pTag, String pServerInfo, JSONObject pInterfaceInfo,
					   long pLatestVersion, String pStatKey, String pStatValue,
					   String pFragmentName, String pFragmentArg) {
		super(pType, pHeaderIcon, pClickable, pClientInfo,
				pPushTitle, pTag, pInterfaceInfo, pStatKey, pStatValue,
				pFragmentName, pFragmentArg);
		// Values are routed into PushInfo fields with different names: pLatestVersion into app
		// size, pTime into app id, and pSortOrder into version code.
		setPackageName(pPackageName);

		this.pushTitle = pPushTitle;
		// pushLink holds pServerInfo, while pTag goes to the superclass constructor.
		this.pushLink = pServerInfo;
		setAppSize(pLatestVersion);
		setAppName(pName);
		setAppId(pTime);
		setVersionCode(pSortOrder);
	}

	@Override
	public String getTitle() {
		return pushTitle;
	}

	@Override
	public void setTitle(String pushName) {
		this.pushTitle = pushName;
	}

	/**
	 * Returns pServerInfo from construction, or the last value passed to setTag.
	 */
	public String getTag() {
		return pushLink;
	}

	public void setTag(String link) {
		this.pushLink = link;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getPushId());
		dest.writeInt(type);
		dest.writeString(this.pushTitle);
		dest.writeString(getAppName());
		// The write order must follow the constructor's argument order: the package name fills the
		// pPackageName slot and description the pTag slot.
		dest.writeString(getPackageName());
		dest.writeByte((byte) (pushInBackground ? 1 : 0));
		dest.writeString(getInfo());
		dest.writeLong(getAppId());
		dest.writeInt(getVersionCode());
		dest.writeString(description);
		dest.writeString(getTag());
		dest.writeLong(getAppSize());
		dest.writeString(getBigImageWifiUrl());
		dest.writeString(getBigImage3gUrl());
		dest.writeString(getSmallImageWifiUrl());
		dest.writeString(getSmallImage3gUrl());
		// The opt flag and launch path follow the image urls. CREATOR restores them after
		// construction in the same order.
		dest.writeInt(getOptFlg());
		dest.writeString(getLaunchPath());
		dest.writeInt(getSrcPosition());
		dest.writeString(getDisplayedSendBack());
		dest.writeString(getClickedSendBack());
		dest.writeString(getDownloadedSendBack());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AppPushInfo> CREATOR = new Creator<AppPushInfo>() {

		@Override
		public AppPushInfo[] newArray(int size) {
			return new AppPushInfo[size];
		}

		@Override
		public AppPushInfo createFromParcel(Parcel source) {
			// Arguments are read left to right in constructor parameter order, with null in the
			// JSONObject slot.
			AppPushInfo appPushInfo = new AppPushInfo(source.readLong(),
					source.readInt(), source.readString(), source.readString(),
					source.readString(), source.readByte() == 1,
					source.readString(), source.readLong(), source.readInt(),
					source.readString(), source.readString(), null,
					source.readLong(), source.readString(), source.readString(),
					source.readString(), source.readString());
			// Opt flag, launch path, source position and send-back strings follow the constructor
			// fields in write order.
			appPushInfo.setOptFlg(source.readInt());
			appPushInfo.setLaunchPath(source.readString());

			appPushInfo.setSrcPosition(source.readInt());
			appPushInfo.setADSSendBackStr(source.readString(), source.readString(), source.readString());
			return appPushInfo;
		}
	};
}
