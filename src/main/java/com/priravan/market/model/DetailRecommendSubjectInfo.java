package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DetailRecommendSubjectInfo
        implements Parcelable {
    public static final Parcelable.Creator<DetailRecommendSubjectInfo> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        // readTypedList fills the list that the apps field initializer already created, rebuilding
        // each entry with AppInfo.CREATOR.
        public DetailRecommendSubjectInfo readFromParcel(Parcel in) {
            DetailRecommendSubjectInfo info = new DetailRecommendSubjectInfo();
            info.setSubjectId(in.readLong());
            info.setSubjectType(in.readInt());
            info.setSubjectName(in.readString());
            info.setSubjectUrl(in.readString());
            in.readTypedList(info.apps, AppInfo.CREATOR);
            return info;
        }

        public DetailRecommendSubjectInfo[] newArrayOf(int size) {
            return new DetailRecommendSubjectInfo[size];
        }
    };
    /**
     * Starts as an empty list. toString and writeToParcel use it directly, so a list passed to
     * setApps must not be null.
     */
    private List<AppInfo> apps = new ArrayList();
    private long subjectId;
    private String subjectName;
    /**
     * Defaults to 1 until it is set.
     */
    private int subjectType = 1;
    private String subjectUrl;

    public int describeContents() {
        return 0;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubjectUrl(String subjectUrl) {
        this.subjectUrl = subjectUrl;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.subjectId);
        dest.writeInt(this.subjectType);
        dest.writeString(this.subjectName);
        dest.writeString(this.subjectUrl);
        // Writes each AppInfo through its own writeToParcel, which matches readTypedList with
        // AppInfo.CREATOR on the reading side.
        dest.writeTypedList(this.apps);
    }

    public String toString() {
        // The parts have no separators between them. For example, type 1, id 7, name "Top", url
        // "u" and 3 apps give "subject:{type:1id:7name:Topurl:uappsLength:3}".
        return "subject:{type:" + this.subjectType + "id:" + this.subjectId + "name:" + this.subjectName + "url:" + this.subjectUrl + "appsLength:" + this.apps.size() + "}";
    }

    public List<AppInfo> getApps() {
        return apps;
    }
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }
    /**
     * getSubId, getSubName, getSubType and getSubWapUrl, and their setters, read and write
     * subjectId, subjectName, subjectType and subjectUrl.
     */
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
