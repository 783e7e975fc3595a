package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra facts of an app's detail page sent with it: whether the app shows ads (otherwise push
 * notices) and where the permission list puts that notice (bit 1 first, bit 2 last).
 */
public class AppDetailExtraInfo implements Parcelable {
    private boolean displayAd;
    private int adLocation;

    public AppDetailExtraInfo() {
    }

    private AppDetailExtraInfo(Parcel in) {
        displayAd = in.readInt() != 0;
        adLocation = in.readInt();
    }

    public boolean isDisplayAd() {
        return displayAd;
    }

    public void setDisplayAd(boolean displayAd) {
        this.displayAd = displayAd;
    }

    public int getAdLocation() {
        return adLocation;
    }

    public void setAdLocation(int adLocation) {
        this.adLocation = adLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(displayAd ? 1 : 0);
        dest.writeInt(adLocation);
    }

    public static final Creator<AppDetailExtraInfo> CREATOR = new Creator<AppDetailExtraInfo>() {
        @Override
        public AppDetailExtraInfo createFromParcel(Parcel in) {
            return new AppDetailExtraInfo(in);
        }

        @Override
        public AppDetailExtraInfo[] newArray(int size) {
            return new AppDetailExtraInfo[size];
        }
    };
}
