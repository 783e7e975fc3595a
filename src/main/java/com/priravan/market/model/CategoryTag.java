/*
 * Describes a category tag with an id, a name and an icon URL. It also records a request type that
 * says whether the request came from a label: 1 for REQUEST_FORM_LABLE and 0 for
 * REQUEST_NOT_FROM_LABLE. Only id, name and icon are parcelled, so a tag read from a Parcel has
 * request type 0. Two tags are equal when both their id and name match.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;


public class CategoryTag
        extends BaseInfo
        implements Parcelable {
    public static final Parcelable.Creator<CategoryTag> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public CategoryTag readFromParcel(Parcel in) {
            CategoryTag tag = new CategoryTag();
            tag.tagId = in.readInt();
            tag.tagName = in.readString();
            tag.tagIcon = in.readString();
            return tag;
        }

        public CategoryTag[] newArrayOf(int size) {
            return new CategoryTag[size];
        }
    };
    /**
     * Starts at 0 (REQUEST_NOT_FROM_LABLE).
     */
    private int requestType = CategoryTag.LabelRequestType.REQUEST_NOT_FROM_LABLE.getValue();
    private int tagId;
    private String tagIcon;
    private String tagName;

    public int getRequestType() {
        return this.requestType;
    }

    public int getTagId() {
        return this.tagId;
    }

    public String getTagName() {
        return this.tagName;
    }

    public String getTagIcon() {
        return this.tagIcon;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Maps the value through fromValue, so only 1 is stored as 1 and every other value is stored
     * as 0. For example, 5 becomes 0.
     */
    public void setRequestType(int value) {
        switch (LabelRequestType.fromValue(value)) {
            case REQUEST_NOT_FROM_LABLE:
                this.requestType = LabelRequestType.REQUEST_NOT_FROM_LABLE.getValue();
                break;
            case REQUEST_FORM_LABLE:
                this.requestType = LabelRequestType.REQUEST_FORM_LABLE.getValue();
                break;
            default:
                this.requestType = LabelRequestType.REQUEST_NOT_FROM_LABLE.getValue();
                break;
        }
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tagId);
        dest.writeString(this.tagName);
        dest.writeString(this.tagIcon);
    }

    /**
     * Expects a CategoryTag whose name is set on this side. The icon and request type play no part
     * in the comparison.
     */
    public boolean equals(Object other) {
        CategoryTag tag = (CategoryTag) other;
        if ((getTagId() == tag.getTagId()) && (getTagName().equals(tag.getTagName()))) {
            return true;
        }
        return false;
    }

    public String toString() {
        return "CategoryTag{tagId=" + this.tagId + ", tagName='" + this.tagName + '\'' + ", tagIcon='" + this.tagIcon + '\'' + ", lableRequestType='" + this.requestType + '}';
    }

    public static enum LabelRequestType {
        REQUEST_FORM_LABLE(1), REQUEST_NOT_FROM_LABLE(0);
        protected int value;

        private LabelRequestType(int value) {
            this.value = value;
        }

        /**
         * Case 1 falls out of the switch to the final return, giving REQUEST_FORM_LABLE. Zero and
         * every other value give REQUEST_NOT_FROM_LABLE.
         */
        public static LabelRequestType fromValue(int value) {
            switch (value) {
                default:
                    return REQUEST_NOT_FROM_LABLE;
                case 0:
                    return REQUEST_NOT_FROM_LABLE;
                case 1:
            }
            return REQUEST_FORM_LABLE;
        }

        public int getValue() {
            return this.value;
        }
    }

    public int getLableRequestType() {
        return requestType;
    }
    /**
     * Writes the same field as setRequestType but stores the raw value unchanged. For example, 5
     * stays 5 and is what getRequestType then returns.
     */
    public void setLableRequestType(int lableRequestType) {
        this.requestType = lableRequestType;
    }
}
