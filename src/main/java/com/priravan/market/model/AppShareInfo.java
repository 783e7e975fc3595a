/*
 * Describes one share target: a ResolveInfo, two strings, a share type, a checked flag and an icon
 * bitmap. Two sets of accessors read and write the same six fields. A Parcel carries the two
 * strings, the type, the flag and the bitmap. The ResolveInfo is not written, so an unparcelled
 * copy has it null.
 */
package com.priravan.market.model;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AppShareInfo implements Parcelable {

    private ResolveInfo resolveInfo;

    private String appName;

    private String packageName;

    private int shareType;

    private boolean checked;

    private Bitmap icon;

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return shareType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The bitmap set here is written by writeToParcel and restored by CREATOR.
     */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    // The share screens name the same fields differently: installed is checked, app type is
    // share type, info is the resolve info; the screens that fill the list put the target's label
    // under the package name and its icon address under the app name, which the list shows as name
    // and icon url.
    public boolean isInstalled() {
        return checked;
    }

    public void setInstalled(boolean installed) {
        this.checked = installed;
    }

    public int getAppType() {
        return shareType;
    }

    public void setAppType(int appType) {
        this.shareType = appType;
    }

    public String getName() {
        return packageName;
    }

    public void setName(String name) {
        this.packageName = name;
    }

    public ResolveInfo getInfo() {
        return resolveInfo;
    }

    public void setInfo(ResolveInfo info) {
        this.resolveInfo = info;
    }

    public String getIconUrl() {
        return appName;
    }

    public void setIconUrl(String iconUrl) {
        this.appName = iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order appName, packageName, shareType, checked, icon must match CREATOR's reads one
        // for one.
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeInt(shareType);
        // Written as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(checked ? 1 : 0);
        // writeParcelable accepts a null bitmap, which comes back null.
        dest.writeParcelable(icon, 0);
    }

    public static final Creator<AppShareInfo> CREATOR = new Creator<AppShareInfo>() {
        @Override
        public AppShareInfo createFromParcel(Parcel source) {
            AppShareInfo appShareInfo = new AppShareInfo();
            appShareInfo.setAppName(source.readString());
            appShareInfo.setPackageName(source.readString());
            appShareInfo.setShareType(source.readInt());
            appShareInfo.setChecked(source.readInt() == 1);
            // Uses Bitmap's class loader to rebuild the icon.
            appShareInfo.setIcon((Bitmap) source.readParcelable(Bitmap.class.getClassLoader()));
            return appShareInfo;
        }

        @Override
        public AppShareInfo[] newArray(int size) {
            return new AppShareInfo[size];
        }
    };
}
