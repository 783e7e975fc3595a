package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcels themeType, then five colour ints (background, text, icon, button, divider), then
 * imageUrls. readFromParcel reads in the same order, so any new field must be added at the same
 * position on both sides.
 */
public class DetailThemeInfo
        implements Parcelable {
    public static final Parcelable.Creator<DetailThemeInfo> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel paramAnonymousParcel) {
            return readFromParcel(paramAnonymousParcel);
        }

        public Object[] newArray(int paramAnonymousInt) {
            return newArrayOf(paramAnonymousInt);
        }

        public DetailThemeInfo readFromParcel(Parcel paramAnonymousParcel) {
            DetailThemeInfo localDetailThemeInfo = new DetailThemeInfo();
            localDetailThemeInfo.setThemeType(paramAnonymousParcel.readInt());
            // Colours are plain ints copied through unchanged.
            localDetailThemeInfo.setBackgroundColor(paramAnonymousParcel.readInt());
            localDetailThemeInfo.setTextColor(paramAnonymousParcel.readInt());
            localDetailThemeInfo.setIconColor(paramAnonymousParcel.readInt());
            localDetailThemeInfo.setButtonColor(paramAnonymousParcel.readInt());
            localDetailThemeInfo.setDividerColor(paramAnonymousParcel.readInt());
            localDetailThemeInfo.imageUrls = new ArrayList();
            // A new list is created before reading, so an unparcelled theme always has a non-null
            // imageUrls list.
            paramAnonymousParcel.readList(localDetailThemeInfo.imageUrls, getClass().getClassLoader());
            return localDetailThemeInfo;
        }

        public DetailThemeInfo[] newArrayOf(int paramAnonymousInt) {
            return new DetailThemeInfo[paramAnonymousInt];
        }
    };
    private int backgroundColor;
    private int buttonColor;
    private int dividerColor;
    /**
     * This is null until it is set or unparcelled. A null list is written as a null list and reads
     * back as an empty one.
     */
    private List<String> imageUrls;
    private int textColor;
    private int iconColor;
    private int themeType = 0;

    public int getThemeType() {
        return this.themeType;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getIconColor() {
        return this.iconColor;
    }

    public int getButtonColor() {
        return this.buttonColor;
    }

    public int getDividerColor() {
        return this.dividerColor;
    }

    public List<String> getImageUrls() {
        return this.imageUrls;
    }

    public int describeContents() {
        return 0;
    }

    public void setThemeType(int paramInt) {
        this.themeType = paramInt;
    }

    public void setBackgroundColor(int paramInt) {
        this.backgroundColor = paramInt;
    }

    public void setTextColor(int paramInt) {
        this.textColor = paramInt;
    }

    public void setIconColor(int paramInt) {
        this.iconColor = paramInt;
    }

    public void setButtonColor(int paramInt) {
        this.buttonColor = paramInt;
    }

    public void setDividerColor(int paramInt) {
        this.dividerColor = paramInt;
    }

    public void setImageUrls(List<String> paramList) {
        this.imageUrls = paramList;
    }

    /**
     * Must mirror readFromParcel: six ints first, then the list.
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeInt(this.themeType);
        paramParcel.writeInt(this.backgroundColor);
        paramParcel.writeInt(this.textColor);
        paramParcel.writeInt(this.iconColor);
        paramParcel.writeInt(this.buttonColor);
        paramParcel.writeInt(this.dividerColor);
        paramParcel.writeList(this.imageUrls);
    }

    public int getStyleType() {
        return themeType;
    }
    public void setStyleType(int themeType) {
        this.themeType = themeType;
    }
    public int getDetailBackgroundColor() {
        return backgroundColor;
    }
    public void setDetailBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    public int getModelBackgroundColor() {
        return textColor;
    }
    public void setModelBackgroundColor(int textColor) {
        this.textColor = textColor;
    }
    public int getTitleColor() {
        return iconColor;
    }
    public void setTitleColor(int iconColor) {
        this.iconColor = iconColor;
    }
    public int getDesColor() {
        return dividerColor;
    }
    public void setDesColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }
    public List<String> getModelTitles() {
        return imageUrls;
    }
    public void setModelTitles(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
