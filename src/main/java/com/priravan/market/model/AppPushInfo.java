package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import unnamed.AppSummaryInfo2;

/**
 * App push entry; getTitle/getTag are overridden to use pushTitle and pushLink.
 */
public class AppPushInfo extends AppSummaryInfo2 implements Parcelable {
	
	private String pushTitle; //消息标题
	private String pushLink;

	public AppPushInfo(long pType, int pHeaderIcon, String pPushTitle,
					   String pName, String pPackageName, boolean pClickable,
					   String pClientInfo, long pTime, int pSortOrder,
					   String pTag, String pServerInfo, JSONObject pInterfaceInfo,
					   long pLatestVersion, String pStatKey, String pStatValue,
					   String pFragmentName, String pFragmentArg) {
		super(pType, pHeaderIcon, pClickable, pClientInfo,
				pTag, pPackageName, pInterfaceInfo, pStatKey, pStatValue,
				pFragmentName, pFragmentArg);

		this.pushTitle = pPushTitle;
		// The pServerInfo argument is stored as the link that getTag returns.
		this.pushLink = pServerInfo;
		setLatestVersion(pLatestVersion);
		setName(pName);
		setTime(pTime);
		setSortOrder(pSortOrder);
	}

	@Override
	public String getTitle() {
		return pushTitle;
	}

	@Override
	public void setTitle(String pushName) {
		this.pushTitle = pushName;
	}

	@Override
	public String getTag() {
		return pushLink;
	}

	@Override
	public void setTag(String link) {
		this.pushLink = link;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getType());
		dest.writeInt(getHeaderIcon());
		dest.writeString(this.pushTitle);
		dest.writeString(getName());
		// statValue sits in the packageName argument slot and statKey in the pTag slot on restore,
		// so the reader maps them into different constructor arguments than the original; the
		// write order must follow the constructor's argument order.
		dest.writeString(statValue);
		dest.writeByte((byte) (isValid() ? 1 : 0));
		dest.writeString(getClientInfo());
		dest.writeLong(getTime());
		dest.writeInt(getSortOrder());
		dest.writeString(statKey);
		// getTag returns pushLink, which comes back as pServerInfo.
		dest.writeString(getTag());
		dest.writeLong(getLatestVersion());
		dest.writeString(getFragmentName());
		dest.writeString(getFragmentArg());
		dest.writeString(getActivityName());
		dest.writeString(getActivityArg());
		dest.writeInt(getExtraType());
		dest.writeString(getExtraValue());
		dest.writeInt(getExtraFlag());
		dest.writeString(getFirstInitValue());
		dest.writeString(getSecondInitValue());
		dest.writeString(getThirdInitValue());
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
			AppPushInfo appPushInfo = new AppPushInfo(source.readLong(),
					source.readInt(), source.readString(), source.readString(),
					source.readString(), source.readByte() == 1,
					source.readString(), source.readLong(), source.readInt(),
					source.readString(), source.readString(), null,
					source.readLong(), source.readString(), source.readString(),
					source.readString(), source.readString());
			// Extra type, value, flag and init values follow the constructor fields in write
			// order.
			appPushInfo.setExtraType(source.readInt());
			appPushInfo.setExtraValue(source.readString());

			appPushInfo.setExtraFlag(source.readInt());
			appPushInfo.init(source.readString(), source.readString(), source.readString());
			return appPushInfo;
		}
	};
}
