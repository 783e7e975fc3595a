package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppSummaryInfo2;

/**
 * Push message built on AppSummaryInfo2; only pushId, pushContent and pushLink are its own state.
 */
public class ActionPushInfo extends AppSummaryInfo2 implements Parcelable {

	private long pushId; //消息id
	private String pushContent; //发送内容
	private String pushLink;

	public ActionPushInfo(long pType, int pHeaderIcon, long pPushId,
						  String pPushTitle, String pPushLink, boolean pClickable,
						  String pClientInfo, String pStatKey, String pStatValue,
						  String pFragmentName, String pFragmentArg, String pActivtyName,
						  String pActivityArg, String pLabel) {
		super(pType, pHeaderIcon, pClickable, pClientInfo, pStatKey, pStatValue,pFragmentName, pFragmentArg, pActivtyName, pActivityArg, pLabel);
		
		this.pushId = pPushId;
		// The title argument is stored as pushContent.
		this.pushContent = pPushTitle;
		this.pushLink = pPushLink;
	}

	public String getPushContent() {
		return pushContent;
	}

	public long getPushId() {
		return pushId;
	}

	public String getPushLink() {
		return pushLink;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields up to getTag() are written in constructor argument order so createFromParcel can
		// pass reads straight into the constructor; reordering either side breaks restore.
		dest.writeLong(getType());
		dest.writeInt(headerIcon);
		dest.writeLong(pushId);
		dest.writeString(pushContent);
		dest.writeString(pushLink);
		// valid is stored as one byte, read back as true only when it equals 1.
		dest.writeByte((byte) (valid ? 1 : 0));
		dest.writeString(getClientInfo());
		dest.writeString(statKey);
		dest.writeString(statValue);
		dest.writeString(getFragmentName());
		dest.writeString(getFragmentArg());
		dest.writeString(getActivityName());
		dest.writeString(getActivityArg());
		dest.writeString(getTag());
		// Extra flag and the three init values follow the constructor fields and are restored
		// after construction in this order.
		dest.writeInt(getExtraFlag());
		dest.writeString(getFirstInitValue());
		dest.writeString(getSecondInitValue());
		dest.writeString(getThirdInitValue());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ActionPushInfo> CREATOR = new Creator<ActionPushInfo>() {

		@Override
		public ActionPushInfo createFromParcel(Parcel source) {
			ActionPushInfo actionPushInfo = new ActionPushInfo(source.readLong(), source.readInt(), source.readLong(), 
					source.readString(), source.readString(), source.readByte() == 1,
					source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString());

			actionPushInfo.setExtraFlag(source.readInt());
			actionPushInfo.init(source.readString(), source.readString(), source.readString());
			return actionPushInfo;
		}

		@Override
		public ActionPushInfo[] newArray(int size) {
			return new ActionPushInfo[size];
		}
	};
}
