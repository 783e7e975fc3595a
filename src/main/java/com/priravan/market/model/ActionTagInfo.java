/*
 * Holds one action tag: an id, a title, a color string and a corner icon URL, each set through a
 * plain setter. equals compares titles only, and CREATOR rebuilds a tag from a Parcel in the order
 * id, title, color, icon URL.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionTagInfo {
    private long mId;
    private String mTagTitle;
    private String mTagColor;
    private String mCornerIconUrl;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getTagTitle() {
        return mTagTitle;
    }

    public void setTagTitle(String tagTitle) {
        this.mTagTitle = tagTitle;
    }

    public String getTagColor() {
        return mTagColor;
    }

    public void setTagColor(String tagColor) {
        this.mTagColor = tagColor;
    }

    public String getCornerIconUrl() {
        return mCornerIconUrl;
    }

    public void setCornerIconUrl(String cornerIconUrl) {
        this.mCornerIconUrl = cornerIconUrl;
    }

    @Override
    public String toString() {
        // Only the id is printed.
        return "actionTagInfo{mId='" + mId + '\'' +
                '}';
    }

    /**
     * Two tags are equal when their titles match, with id, color and icon ignored; this object's
     * title must be non-null or the comparison throws NullPointerException.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof ActionTagInfo) {
            ActionTagInfo actionTagInfo = (ActionTagInfo) object;
            if (getTagTitle().equals(actionTagInfo.getTagTitle())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whatever writes the Parcel must write the long id and then the three strings in exactly this
     * order, or values land in the wrong fields.
     */
    public static final Parcelable.Creator<ActionTagInfo> CREATOR = new Parcelable.Creator<ActionTagInfo>() {
        @Override
        public ActionTagInfo createFromParcel(Parcel in) {
            ActionTagInfo tagInfo = new ActionTagInfo();
            tagInfo.setId(in.readLong());
            tagInfo.setTagTitle(in.readString());
            tagInfo.setTagColor(in.readString());
            tagInfo.setCornerIconUrl(in.readString());
            return tagInfo;
        }

        @Override
        public ActionTagInfo[] newArray(int size) {
            return new ActionTagInfo[size];
        }
    };

}
