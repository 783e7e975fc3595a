/*
 * Wraps a push that points at an activity. The id, title text and link stay in this class, and all
 * other constructor arguments go to PushInfo. writeToParcel writes values from this class and from
 * PushInfo. CREATOR passes fourteen reads straight into the constructor in argument order, then
 * sets source position and the send-back strings.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push message built on PushInfo; only pushId (the activity id), pushContent (the action name) and
 * pushLink (the action url) are its own state.
 */
public class ActionPushInfo extends PushInfo implements Parcelable {

	private long pushId; //消息id
	private String pushContent; //发送内容
	private String pushLink;

	public ActionPushInfo(long pType, int pHeaderIcon, long pPushId,
						  String pPushTitle, String pPushLink, boolean pClickable,
						  String pClientInfo, String pStatKey, String pStatValue,
						  String pFragmentName, String pFragmentArg, String pActivtyName,
						  String pActivityArg, String pLabel) {
		// PushInfo receives every argument except the id, title and link, in its own shorter
		// order.
		super(pType, pHeaderIcon, pClickable, pClientInfo, pStatKey, pStatValue,pFragmentName, pFragmentArg, pActivtyName, pActivityArg, pLabel);
		
		this.pushId = pPushId;
		this.pushContent = pPushTitle;
		this.pushLink = pPushLink;
	}

	public String getActionName() {
		return pushContent;
	}

	public long getActivityId() {
		return pushId;
	}

	public String getActionUrl() {
		return pushLink;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getPushId());
		dest.writeInt(type);
		dest.writeLong(pushId);
		dest.writeString(pushContent);
		dest.writeString(pushLink);
		dest.writeByte((byte) (pushInBackground ? 1 : 0));
		dest.writeString(getInfo());
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(getBigImageWifiUrl());
		dest.writeString(getBigImage3gUrl());
		dest.writeString(getSmallImageWifiUrl());
		dest.writeString(getSmallImage3gUrl());
		dest.writeString(getIconUrl());
		// Source position and the three send-back strings follow the constructor fields and are restored
		// after construction in this order.
		dest.writeInt(getSrcPosition());
		dest.writeString(getDisplayedSendBack());
		dest.writeString(getClickedSendBack());
		dest.writeString(getDownloadedSendBack());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ActionPushInfo> CREATOR = new Creator<ActionPushInfo>() {

		@Override
		public ActionPushInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the reads follow the parameter order:
			// long, int, long, two strings, a byte (only 1 is true), then eight strings.
			ActionPushInfo actionPushInfo = new ActionPushInfo(source.readLong(), source.readInt(), source.readLong(), 
					source.readString(), source.readString(), source.readByte() == 1,
					source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString());

			// These reads come after the constructor's reads because writeToParcel appends these
			// values last.
			actionPushInfo.setSrcPosition(source.readInt());
			// The three strings are read in displayed, clicked, downloaded order, which matches
			// the write order.
			actionPushInfo.setADSSendBackStr(source.readString(), source.readString(), source.readString());
			return actionPushInfo;
		}

		@Override
		public ActionPushInfo[] newArray(int size) {
			return new ActionPushInfo[size];
		}
	};
}
