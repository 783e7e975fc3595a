/*
 * Groups CategoryInfo items under an id and a name, reports the item count through Countable, and
 * parcels id, name and then the item list in that order.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.Countable;

public class CategoryGroupInfo
        implements Countable<CategoryInfo>, Parcelable {
    public static final Parcelable.Creator<CategoryGroupInfo> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public CategoryGroupInfo readFromParcel(Parcel in) {
            CategoryGroupInfo group = new CategoryGroupInfo();
            group.groupId = in.readInt();
            group.groupName = in.readString();
            group.items = new ArrayList();
            // Rebuilds the list elements with the creator's class loader, into a fresh list
            // created just above.
            in.readList(group.items, getClass().getClassLoader());
            return group;
        }

        public CategoryGroupInfo[] newArrayOf(int size) {
            return new CategoryGroupInfo[size];
        }
    };
    private int groupId;
    private String groupName;
    /**
     * This field is assigned only when an instance is read from a Parcel. count() therefore needs
     * an instance built that way, or items stays null.
     */
    private List<CategoryInfo> items;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupId);
        dest.writeString(this.groupName);
        // Parcel.writeList writes each element with its type, which is what readList on the other
        // side expects.
        dest.writeList(this.items);
    }

    public int count() {
        return this.items.size();
    }

    public String toString() {
        return "CategoryGroupInfo{id=" + this.groupId + ", cateName='" + this.groupName + '\'' + ", cateItems=" + this.items + '}';
    }
}
