package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels name, website, company, contactInfo and then verified, in that order. readFromParcel
 * must follow the same order.
 */
public class CPInfo
        implements Parcelable {
    public static final Parcelable.Creator<CPInfo> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel paramAnonymousParcel) {
            return readFromParcel(paramAnonymousParcel);
        }

        public Object[] newArray(int paramAnonymousInt) {
            return newArrayOf(paramAnonymousInt);
        }

        public CPInfo readFromParcel(Parcel paramAnonymousParcel) {
            CPInfo localCPInfo = new CPInfo();
            localCPInfo.name = paramAnonymousParcel.readString();
            localCPInfo.website = paramAnonymousParcel.readString();
            localCPInfo.company = paramAnonymousParcel.readString();
            localCPInfo.contactInfo = paramAnonymousParcel.readString();
            boolean bool;
            // verified is a single byte; only 1 means true.
            if (paramAnonymousParcel.readByte() == 1) {
                bool = true;
            } else {
                bool = false;
            }
            localCPInfo.verified = bool;
            return localCPInfo;
        }

        public CPInfo[] newArrayOf(int paramAnonymousInt) {
            return new CPInfo[paramAnonymousInt];
        }
    };
    /**
     * These defaults apply to instances built with new. readFromParcel overwrites every field.
     */
    private String company = "Examplesoft";
    private String contactInfo = "";
    private String name = "";
    private boolean verified = false;
    private String website = "";

    public int describeContents() {
        return 0;
    }

    public void setName(String paramString) {
        this.name = paramString;
    }

    public void setWebsite(String paramString) {
        this.website = paramString;
    }

    /**
     * The user-centre key and secret stay with this instance; they are not parcelled.
     */
    private String appKey;
    private String secret;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeString(this.name);
        paramParcel.writeString(this.website);
        paramParcel.writeString(this.company);
        paramParcel.writeString(this.contactInfo);
        if (this.verified) {
            paramParcel.writeByte((byte) 1);
            return;
        }
        paramParcel.writeByte((byte) 0);
    }
}
