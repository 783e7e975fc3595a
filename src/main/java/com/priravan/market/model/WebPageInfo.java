/*
 * Web page descriptor with URL, title, description and page type. It has no accessors, so its
 * fields are set only by CREATOR when a parcel is read.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebPageInfo implements Parcelable {
    private String url;
    private String title;
    private String description;
    private int pageType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel par1Parcel, int arg2) {
        // Three strings, then an int; readFromParcel reads url, title, description and pageType in
        // the same order.
        par1Parcel.writeString(url);
        par1Parcel.writeString(title);
        par1Parcel.writeString(description);
        par1Parcel.writeInt(pageType);
    }

    /**
     * Raw Creator, whose newArray returns a WebPageInfo[] typed as Object[].
     */
    public static final Creator<WebPageInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel par1Parcel) {
            return readFromParcel(par1Parcel);
        }

        @Override
        public Object[] newArray(int par1) {
            return createArray(par1);
        }

        public WebPageInfo[] createArray(int par1) {
            return new WebPageInfo[par1];
        }

        public WebPageInfo readFromParcel(Parcel par1Parcel) {
            WebPageInfo item = new WebPageInfo();
            item.url = par1Parcel.readString();
            item.title = par1Parcel.readString();
            item.description = par1Parcel.readString();
            item.pageType = par1Parcel.readInt();

            return item;
        }

    };
}
