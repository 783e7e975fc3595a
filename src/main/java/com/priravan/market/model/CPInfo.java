/*
 * Parcelable record of a content provider's name, website, company, contact info and verified
 * flag. Only those five values are parcelled, written and read in the same order. An app key and
 * secret can be set on an instance through setters.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CPInfo
        implements Parcelable {
    public static final Parcelable.Creator<CPInfo> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        // Reads the fields in the order writeToParcel wrote them. verified is true only when its
        // byte is 1.
        public CPInfo readFromParcel(Parcel in) {
            CPInfo info = new CPInfo();
            info.name = in.readString();
            info.website = in.readString();
            info.company = in.readString();
            info.contactInfo = in.readString();
            boolean verified;
            if (in.readByte() == 1) {
                verified = true;
            } else {
                verified = false;
            }
            info.verified = verified;
            return info;
        }

        public CPInfo[] newArrayOf(int size) {
            return new CPInfo[size];
        }
    };
    /**
     * Name, website and contact info start as empty strings, company starts with a fixed non-empty
     * default, and verified starts false.
     */
    private String company = "Examplesoft";
    private String contactInfo = "";
    private String name = "";
    private boolean verified = false;
    private String website = "";

    public int describeContents() {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWebsite(String website) {
        this.website = website;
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

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.website);
        dest.writeString(this.company);
        dest.writeString(this.contactInfo);
        // The early return makes sure only one byte is written for verified, either 1 or 0.
        if (this.verified) {
            dest.writeByte((byte) 1);
            return;
        }
        dest.writeByte((byte) 0);
    }
}
