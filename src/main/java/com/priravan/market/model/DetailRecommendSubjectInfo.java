package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcels subjectId, subjectType, subjectName, subjectUrl and then the apps list. The reader
 * depends on this order.
 */
public class DetailRecommendSubjectInfo
        implements Parcelable {
    public static final Parcelable.Creator<DetailRecommendSubjectInfo> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel paramAnonymousParcel) {
            return readFromParcel(paramAnonymousParcel);
        }

        public Object[] newArray(int paramAnonymousInt) {
            return newArrayOf(paramAnonymousInt);
        }

        public DetailRecommendSubjectInfo readFromParcel(Parcel paramAnonymousParcel) {
            DetailRecommendSubjectInfo localDetailRecommendSubjectInfo = new DetailRecommendSubjectInfo();
            localDetailRecommendSubjectInfo.setSubjectId(paramAnonymousParcel.readLong());
            localDetailRecommendSubjectInfo.setSubjectType(paramAnonymousParcel.readInt());
            localDetailRecommendSubjectInfo.setSubjectName(paramAnonymousParcel.readString());
            localDetailRecommendSubjectInfo.setSubjectUrl(paramAnonymousParcel.readString());
            // Fills the apps list created by the field initializer, decoding each element with
            // AppInfo.CREATOR. The list must be written with writeTypedList to match.
            paramAnonymousParcel.readTypedList(localDetailRecommendSubjectInfo.apps, AppInfo.CREATOR);
            return localDetailRecommendSubjectInfo;
        }

        public DetailRecommendSubjectInfo[] newArrayOf(int paramAnonymousInt) {
            return new DetailRecommendSubjectInfo[paramAnonymousInt];
        }
    };
    private List<AppInfo> apps = new ArrayList();
    private long subjectId;
    private String subjectName;
    /**
     * A new instance has type 1. Unparcelling always overwrites it with the stored value.
     */
    private int subjectType = 1;
    private String subjectUrl;

    public int describeContents() {
        return 0;
    }

    public void setSubjectId(long paramLong) {
        this.subjectId = paramLong;
    }

    public void setSubjectType(int paramInt) {
        this.subjectType = paramInt;
    }

    public void setSubjectName(String paramString) {
        this.subjectName = paramString;
    }

    public void setSubjectUrl(String paramString) {
        this.subjectUrl = paramString;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeLong(this.subjectId);
        paramParcel.writeInt(this.subjectType);
        paramParcel.writeString(this.subjectName);
        paramParcel.writeString(this.subjectUrl);
        paramParcel.writeTypedList(this.apps);
    }

    public String toString() {
        // Fields are joined without separators. Type 1 and id 5 print as
        // "subject:{type:1id:5name:...".
        return "subject:{type:" + this.subjectType + "id:" + this.subjectId + "name:" + this.subjectName + "url:" + this.subjectUrl + "appsLength:" + this.apps.size() + "}";
    }

    public List<AppInfo> getApps() {
        return apps;
    }
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }
    public long getSubId() {
        return subjectId;
    }
    public void setSubId(long subId) {
        this.subjectId = subId;
    }
    public String getSubName() {
        return subjectName;
    }
    public void setSubName(String subName) {
        this.subjectName = subName;
    }
    public int getSubType() {
        return subjectType;
    }
    public void setSubType(int subType) {
        this.subjectType = subType;
    }
    public String getSubWapUrl() {
        return subjectUrl;
    }
    public void setSubWapUrl(String subWapUrl) {
        this.subjectUrl = subWapUrl;
    }
}
