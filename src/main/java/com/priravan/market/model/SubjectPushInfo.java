package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppSummaryInfo2;

// 专题相关信息
public class SubjectPushInfo extends AppSummaryInfo2 implements Parcelable {

    private String targetUrl; // 链接
    private long pushTime;  // 推送时间

    public long getPushTime() {
        return pushTime;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public SubjectPushInfo(long baseId, int baseType, long pushTime, String targetUrl, boolean valid, String title,
            String subtitle, String description, String extra, String iconUrl,
            String tag, String pushTitle, String pushContent) {
        super(baseId, baseType, valid, title, subtitle, description, extra, iconUrl, tag, pushTitle, pushContent);
        this.pushTime = pushTime;
        this.targetUrl = targetUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout must match the constructor argument order in readFromParcel, followed by the three
     * tracking strings that init reads.
     */
    @Override
    public void writeToParcel(Parcel par1Parcel, int arg2) {
        par1Parcel.writeLong(getPushId());
        par1Parcel.writeInt(getType3());
        par1Parcel.writeLong(pushTime);
        par1Parcel.writeString(getLinkUrl());
        // Visibility goes as a single byte, 1 for true.
        par1Parcel.writeByte((byte) (isVisible() ? 1 : 0));
        par1Parcel.writeString(getImageUrl());
        par1Parcel.writeString(getIconUrl2());
        par1Parcel.writeString(targetUrl);
        par1Parcel.writeString(getTitle3());
        par1Parcel.writeString(getSubtitle2());
        par1Parcel.writeString(getDescription2());
        par1Parcel.writeString(getExtra2());
        par1Parcel.writeString(getTag());
        par1Parcel.writeString(getTrackFrom());
        par1Parcel.writeString(getTrackPage());
        par1Parcel.writeString(getTrackPosition());
    }

    public static final Creator<SubjectPushInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel par1Parcel) {
            return readFromParcel(par1Parcel);
        }

        @Override
        public Object[] newArray(int par1) {
            return createArray(par1);
        }

        public SubjectPushInfo[] createArray(int par1) {
            return new SubjectPushInfo[par1];
        }

        // Java evaluates the arguments left to right, so the reads follow the constructor order:
        // id, type, push time, a string, the valid byte, then eight strings.
        public SubjectPushInfo readFromParcel(Parcel par1Parcel) {
            SubjectPushInfo appItem = new SubjectPushInfo(par1Parcel.readLong(), par1Parcel.readInt(),
                    par1Parcel.readLong(), par1Parcel.readString(), par1Parcel.readByte() == 1, par1Parcel.readString(),
                    par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString(),
                    par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString());
            // The last three strings are the tracking values, read after the constructor has run.
            appItem.init(par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString());
            return appItem;
        }

    };
}
