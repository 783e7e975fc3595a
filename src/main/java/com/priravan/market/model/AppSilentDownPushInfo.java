/*
 * Models a push that asks for an app download. It adds a download url and a silent-install flag on
 * top of PushInfo. The constructor passes most arguments to PushInfo, then sets the title from
 * aPackageName, stores itemId as the url and pSortOrder as the flag. CREATOR rebuilds the object
 * from the constructor reads and passes null for reportImpression, which is not written. It then
 * restores the opt flag, launch path and send-back strings.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppSilentDownPushInfo extends PushInfo implements Parcelable {

	private String downloadUrl; // 应用下载地址

	private int silentFlag; // 静默安装标记

	public AppSilentDownPushInfo(long operate, int icontype,
								 String aPackageName, String text, String text2, long fileSize,
								 int pageId, long pageVersionCode, String itemId,
								 JSONObject reportImpression, int pSortOrder) {
		super(operate, icontype, fileSize, text, pageId, pageVersionCode, text2,
				reportImpression);
		setTitle(aPackageName);
		this.downloadUrl = itemId;
		this.silentFlag = pSortOrder;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public boolean isSilentInstall() {
		// Only exactly 1 counts as silent; 0, 2 and -1 all return false.
		return silentFlag == 1 ? true : false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.getPushId());
		dest.writeInt(this.getType());
		dest.writeString(this.getTitle());
		dest.writeString(this.getPackageName());
		dest.writeString(this.getInfo());
		dest.writeLong(this.getAppId());
		dest.writeInt(this.getVersionCode());
		dest.writeLong(this.getAppSize());
		dest.writeString(this.getDownloadUrl());
		// The raw int is written, so a flag of 2 survives a round trip and still reads as not
		// silent.
		dest.writeInt(this.silentFlag);
		dest.writeInt(this.getOptFlg());
		dest.writeString(this.getLaunchPath());
		dest.writeString(this.getDisplayedSendBack());
		dest.writeString(this.getClickedSendBack());
		dest.writeString(this.getDownloadedSendBack());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AppSilentDownPushInfo> CREATOR = new Creator<AppSilentDownPushInfo>() {

		@Override
		public AppSilentDownPushInfo[] newArray(int size) {
			return new AppSilentDownPushInfo[size];
		}

		@Override
		public AppSilentDownPushInfo createFromParcel(Parcel source) {
			// Arguments are read left to right in parameter order: long, int, three strings, long,
			// int, long, string, null, int.
			AppSilentDownPushInfo appPushInfo = new AppSilentDownPushInfo(
					source.readLong(), source.readInt(), source.readString(),
					source.readString(), source.readString(), source.readLong(),
					source.readInt(), source.readLong(), source.readString(),
					null, source.readInt());
			appPushInfo.setOptFlg(source.readInt());
			appPushInfo.setLaunchPath(source.readString());

			// The strings are read in displayed, clicked, downloaded order. This type writes no
			// source position, so nothing is read for it.
			appPushInfo.setADSSendBackStr(source.readString(), source.readString(),
					source.readString());
			return appPushInfo;
		}
	};
}
