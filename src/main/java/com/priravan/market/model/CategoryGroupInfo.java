package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.Countable;

/**
 * Parcels groupId, groupName and then the item list. The reader must keep this order.
 */
public class CategoryGroupInfo
        implements Countable<CategoryInfo>, Parcelable {
    public static final Parcelable.Creator<CategoryGroupInfo> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel paramAnonymousParcel) {
            return readFromParcel(paramAnonymousParcel);
        }

        public Object[] newArray(int paramAnonymousInt) {
            return newArrayOf(paramAnonymousInt);
        }

        public CategoryGroupInfo readFromParcel(Parcel paramAnonymousParcel) {
            CategoryGroupInfo localCategoryGroupInfo = new CategoryGroupInfo();
            localCategoryGroupInfo.groupId = paramAnonymousParcel.readInt();
            localCategoryGroupInfo.groupName = paramAnonymousParcel.readString();
            localCategoryGroupInfo.items = new ArrayList();
            // A fresh list is always created before reading, so an unparcelled group has non-null
            // items. A null list written by writeList reads back as an empty list.
            paramAnonymousParcel.readList(localCategoryGroupInfo.items, getClass().getClassLoader());
            return localCategoryGroupInfo;
        }

        public CategoryGroupInfo[] newArrayOf(int paramAnonymousInt) {
            return new CategoryGroupInfo[paramAnonymousInt];
        }
    };
    private int groupId;
    private String groupName;
    private List<CategoryInfo> items;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        paramParcel.writeInt(this.groupId);
        paramParcel.writeString(this.groupName);
        paramParcel.writeList(this.items);
    }

    /**
     * items is set only by unparcelling here. A group built with new has null items, and count()
     * dereferences it.
     */
    public int count() {
        return this.items.size();
    }

    public String toString() {
        return "CategoryGroupInfo{id=" + this.groupId + ", cateName='" + this.groupName + '\'' + ", cateItems=" + this.items + '}';
    }
}
