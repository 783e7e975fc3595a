/*
 * Holds the styling for a detail page: a theme type, five int colour values and a list of strings.
 * All of them are parcelled in a fixed order and read back in that same order. A second set of
 * accessors maps other names onto the same fields: style type onto themeType, detail background
 * onto backgroundColor, model background onto textColor, title onto iconColor, description onto
 * dividerColor and model titles onto imageUrls. A value set through one name is what the other
 * name returns.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DetailThemeInfo
        implements Parcelable {
    public static final Parcelable.Creator<DetailThemeInfo> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        // Reads theme type, background, text, icon, button and divider colours, and then the list.
        // This mirrors the order in writeToParcel.
        public DetailThemeInfo readFromParcel(Parcel in) {
            DetailThemeInfo info = new DetailThemeInfo();
            info.setThemeType(in.readInt());
            info.setBackgroundColor(in.readInt());
            info.setTextColor(in.readInt());
            info.setIconColor(in.readInt());
            info.setButtonColor(in.readInt());
            info.setDividerColor(in.readInt());
            // A fresh list is created before readList fills it, so the result does not depend on
            // any earlier imageUrls value.
            info.imageUrls = new ArrayList();
            in.readList(info.imageUrls, getClass().getClassLoader());
            return info;
        }

        public DetailThemeInfo[] newArrayOf(int size) {
            return new DetailThemeInfo[size];
        }
    };
    private int backgroundColor;
    private int buttonColor;
    private int dividerColor;
    private List<String> imageUrls;
    private int textColor;
    private int iconColor;
    /**
     * The theme type and every colour start at 0 until they are set.
     */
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

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    /**
     * Any change to this order must be made in readFromParcel as well, or each later int lands in
     * the wrong colour.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.themeType);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.textColor);
        dest.writeInt(this.iconColor);
        dest.writeInt(this.buttonColor);
        dest.writeInt(this.dividerColor);
        dest.writeList(this.imageUrls);
    }

    /**
     * Reads and writes themeType, the same field as getThemeType and setThemeType.
     */
    public int getStyleType() {
        return themeType;
    }
    public void setStyleType(int themeType) {
        this.themeType = themeType;
    }
    /**
     * Reads and writes backgroundColor, the same field as getBackgroundColor and
     * setBackgroundColor.
     */
    public int getDetailBackgroundColor() {
        return backgroundColor;
    }
    public void setDetailBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
    /**
     * Reads and writes textColor. For example, after setTextColor(5), getModelBackgroundColor
     * returns 5.
     */
    public int getModelBackgroundColor() {
        return textColor;
    }
    public void setModelBackgroundColor(int textColor) {
        this.textColor = textColor;
    }
    /**
     * Reads and writes iconColor, the same field as getIconColor and setIconColor.
     */
    public int getTitleColor() {
        return iconColor;
    }
    public void setTitleColor(int iconColor) {
        this.iconColor = iconColor;
    }
    /**
     * Reads and writes dividerColor. buttonColor has no second name here.
     */
    public int getDesColor() {
        return dividerColor;
    }
    public void setDesColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }
    /**
     * Returns and replaces the imageUrls list itself, the same object that getImageUrls returns.
     */
    public List<String> getModelTitles() {
        return imageUrls;
    }
    public void setModelTitles(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
