/*
 * Push message that opens a web page. It adds an image URL, a target URL and a page id to PushInfo
 * and can be written to and rebuilt from a Parcel. writeToParcel emits base and own fields in a
 * fixed order. CREATOR reads them back by position into the constructor, then sets the three
 * send-back strings.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebPushInfo extends PushInfo implements Parcelable {

    private String imageUrl; // 图片链接
    private String targetUrl; // 链接
    private int pageId; // 页面Id

    public String getImageUrl2() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getPageId() {
        return pageId;
    }

    public String getUrl() {
        return imageUrl;
    }

    public String getPageName() {
        return targetUrl;
    }

    public int getMethod() {
        return pageId;
    }

    public WebPushInfo(long baseId, int baseType, String imageUrl, String targetUrl, boolean valid, String title,
            String subtitle, String description, int pageId, String extra, String iconUrl, String tag,
            String pushTitle, String pushContent) {
        // Only imageUrl, targetUrl and pageId are kept in this class; the remaining arguments go
        // to PushInfo.
        super(baseId, baseType, valid, title, subtitle, description, extra, iconUrl, tag, pushTitle, pushContent);
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.pageId = pageId;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel par1Parcel, int arg2) {
        // By type, the layout is long, int, two strings, one byte, three strings, one int, five
        // strings, then three send-back strings. The reader's constructor call consumes the same
        // sequence, so the positions line up one for one.
        par1Parcel.writeLong(getPushId());
        par1Parcel.writeInt(type);
        par1Parcel.writeString(imageUrl);
        par1Parcel.writeString(targetUrl);
        // Reads the inherited pushInBackground, title, description and type fields directly rather
        // than through getters.
        par1Parcel.writeByte((byte) (pushInBackground ? 1 : 0));
        par1Parcel.writeString(getInfo());
        par1Parcel.writeString(title);
        par1Parcel.writeString(description);
        par1Parcel.writeInt(pageId);
        par1Parcel.writeString(getBigImageWifiUrl());
        par1Parcel.writeString(getBigImage3gUrl());
        par1Parcel.writeString(getSmallImageWifiUrl());
        par1Parcel.writeString(getSmallImage3gUrl());
        par1Parcel.writeString(getIconUrl());
        par1Parcel.writeString(getDisplayedSendBack());
        par1Parcel.writeString(getClickedSendBack());
        par1Parcel.writeString(getDownloadedSendBack());
    }

    public static final Creator<WebPushInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel par1Parcel) {
            return readFromParcel(par1Parcel);
        }

        @Override
        public Object[] newArray(int par1) {
            return createArray(par1);
        }

        public WebPushInfo[] createArray(int par1) {
            return new WebPushInfo[par1];
        }

        public WebPushInfo readFromParcel(Parcel par1Parcel) {
            // Arguments are evaluated left to right, so each read takes the next parcel value.
            // Moving one argument shifts every value after it.
            WebPushInfo appItem = new WebPushInfo(par1Parcel.readLong(), par1Parcel.readInt(),
                    par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readByte() == 1,
                    par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readInt(),
                    par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString(),
                    par1Parcel.readString());
            // The trailing three send-back strings are set after construction.
            appItem.setADSSendBackStr(par1Parcel.readString(), par1Parcel.readString(), par1Parcel.readString());

            return appItem;
        }

    };
}
