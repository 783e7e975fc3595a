package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.AppSummaryInfo2;

/**
 * Push that carries a download URL and a silent-install flag.
 */
public class AppSilentDownPushInfo extends AppSummaryInfo2 implements Parcelable {

	private String downloadUrl; // 应用下载地址

	private int silentFlag; // 静默安装标记

	public AppSilentDownPushInfo(long operate, int icontype,
								 String aPackageName, String text, String text2, long fileSize,
								 int pageId, long pageVersionCode, String itemId,
								 JSONObject reportImpression, int pSortOrder) {
		super(operate, icontype, fileSize, text, pageId, pageVersionCode, text2,
				reportImpression);
		// The package name argument is used as the title, itemId as the download URL and
		// pSortOrder as the silent flag.
		setTitle(aPackageName);
		this.downloadUrl = itemId;
		this.silentFlag = pSortOrder;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public boolean isSilentInstall() {
		// Only a flag of 1 means silent install.
		return silentFlag == 1 ? true : false;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.getType());
		dest.writeInt(this.getHeaderIcon());
		dest.writeString(this.getTitle());
		dest.writeString(this.getName());
		dest.writeString(this.getClientInfo());
		dest.writeLong(this.getTime());
		// Fields through silentFlag are written in constructor argument order for direct reading
		// on restore.
		dest.writeInt(this.getSortOrder());
		dest.writeLong(this.getLatestVersion());
		dest.writeString(this.getDownloadUrl());
		dest.writeInt(this.silentFlag);
		dest.writeInt(this.getExtraType());
		dest.writeString(this.getExtraValue());
		dest.writeString(this.getFirstInitValue());
		dest.writeString(this.getSecondInitValue());
		dest.writeString(this.getThirdInitValue());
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
			AppSilentDownPushInfo appPushInfo = new AppSilentDownPushInfo(
					source.readLong(), source.readInt(), source.readString(),
					source.readString(), source.readString(), source.readLong(),
					source.readInt(), source.readLong(), source.readString(),
					null, source.readInt());
			appPushInfo.setExtraType(source.readInt());
			appPushInfo.setExtraValue(source.readString());

			appPushInfo.init(source.readString(), source.readString(),
					source.readString());
			return appPushInfo;
		}
	};
}
