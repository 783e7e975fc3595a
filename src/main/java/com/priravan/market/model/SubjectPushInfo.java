/*
 * Push message about a subject that adds a target URL and a push time to PushInfo and can be
 * written to and rebuilt from a Parcel. writeToParcel emits the id, type, push time, target URL
 * and a background flag, then the text and image fields, then three send-back strings. CREATOR
 * feeds its reads straight into the constructor and passes the last three to setADSSendBackStr.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

// 专题相关信息
public class SubjectPushInfo extends PushInfo implements Parcelable {

    private String targetUrl; // 链接
    private long pushTime;  // 推送时间

    public long getPushTime() {
        return pushTime;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public long getSubjectId() {
        return pushTime;
    }

    public String getSujectName() {
        return targetUrl;
    }

    public SubjectPushInfo(long baseId, int baseType, long pushTime, String targetUrl, boolean valid, String title,
            String subtitle, String description, String extra, String iconUrl,
            String tag, String pushTitle, String pushContent) {
        // All other arguments go on to PushInfo; this class stores only pushTime and targetUrl.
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
     * send-back strings read after construction.
     */
    @Override
    public void writeToParcel(Parcel par1Parcel, int arg2) {
        par1Parcel.writeLong(getPushId());
        par1Parcel.writeInt(getType());
        par1Parcel.writeLong(pushTime);
        par1Parcel.writeString(targetUrl);
        // The background flag travels as one byte, 1 for true and 0 for false, and the reader maps
        // only 1 to true.
        par1Parcel.writeByte((byte) (isPushInBackground() ? 1 : 0));
        par1Parcel.writeString(getInfo());
        par1Parcel.writeString(getTitle());
        par1Parcel.writeString(getDescription());
        par1Parcel.writeString(getBigImageWifiUrl());
        par1Parcel.writeString(getBigImage3gUrl());
        par1Parcel.writeString(getSmallImageWifiUrl());
        par1Parcel.writeString(getSmallImage3gUrl());
        par1Parcel.writeString(getIconUrl());
        par1Parcel.writeString(getDisplayedSendBack());
        par1Parcel.writeString(getClickedSendBack());
        par1Parcel.writeString(getDownloadedSendBack());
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

        public SubjectPushInfo readFromParcel(Parcel par1Parcel) {
            // Java evaluates arguments left to right, so the reads happen in the order they appear
            // in the call. Reordering the arguments changes which parcel value lands in which
            // field.
            SubjectPushInfo appItem = new SubjectPushInfo(par1Parcel.readLong(), par1Parcel.readInt(),
                    par1Parcel.readLong(), par1Parcel.readString(), par1Parcel.readByte() == 1, par1Parcel.readString(),
                    par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString(),
                    par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString());
            // These three reads must come after the constructor's reads, since they consume the
            // values written last.
            appItem.setADSSendBackStr(par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString());
            return appItem;
        }

    };
}
