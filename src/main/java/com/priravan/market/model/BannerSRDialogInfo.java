/*
 * Holds the content of a banner-driven dialog: an app, content text, a background image URL, tip
 * text and a dialog type, on top of the id and name from BannerInfo. Parceling writes the id, the
 * name, three strings and the type, and CREATOR restores them through the setters. appInfo is not
 * written, so a rebuilt copy has no app.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;


public class BannerSRDialogInfo extends BannerInfo implements Parcelable {

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getContentData() {
		return contentData;
	}

	public void setContentData(String contentData) {
		this.contentData = contentData;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public String getTipData() {
		return tipData;
	}

	public void setTipData(String tipData) {
		this.tipData = tipData;
	}
	
	/**
	 * setType5 and setDialogType both write dialogType.
	 */
	public void setType5(int type) {
		this.dialogType = type;
	}
	
	public int getType5() {
		return this.dialogType;
	}
	
    @Override
    public String toString() {
        // Includes appInfo through its own toString, even though appInfo is not parceled.
        return "BannerSRDialogInfo{" +
                "mAppInfo=" + appInfo +
                ", mContentData='" + contentData + '\'' +
                ", mBackgroundUrl='" + backgroundUrl + '\'' +
                ", mTipData='" + tipData + '\'' +
                ", mType=" + dialogType +
                '}';
    }

	private AppInfo appInfo;
	private String contentData;
	private int dialogType;
	private String backgroundUrl;
    private String tipData;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Id and name are read through the inherited getters here and restored through setId and
		// setName on read.
		dest.writeString(getId());
		dest.writeString(getName());
		dest.writeString(contentData);
		dest.writeString(backgroundUrl);
		dest.writeString(tipData);
		dest.writeInt(dialogType);
	}
	public static final Creator<BannerSRDialogInfo> CREATOR = new Creator<BannerSRDialogInfo>() {
		@Override
		public BannerSRDialogInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
		}

		@Override
		public BannerSRDialogInfo[] newArray(int size) {
            return newArrayOf(size);
		}

        public BannerSRDialogInfo[] newArrayOf(int size) {
            return new BannerSRDialogInfo[size];
        }

        // Reads back in the order writeToParcel writes: five strings, then one int.
        public BannerSRDialogInfo readFromParcel(Parcel source) {
            BannerSRDialogInfo bannerSRDialogInfo = new BannerSRDialogInfo();
            bannerSRDialogInfo.setId(source.readString());
            bannerSRDialogInfo.setName(source.readString());
            bannerSRDialogInfo.setContentData(source.readString());
            bannerSRDialogInfo.setBackgroundUrl(source.readString());
            bannerSRDialogInfo.setTipData(source.readString());
            bannerSRDialogInfo.setType5(source.readInt());

            return bannerSRDialogInfo;
        }
    };

	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}
}
