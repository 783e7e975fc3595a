/*
 * Carries one permission's description, group, icon resource id, level and name, and moves them
 * between Android components through a Parcel. writeToParcel writes the five fields in a fixed
 * order, mixing strings and ints, and the private Parcel constructor reads them back in that same
 * order. CREATOR is the entry point the Parcelable machinery uses to rebuild single objects and
 * arrays.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One permission an app asks for, with its group, level and explanation.
 */
public class AppPermissionInfo implements Parcelable {
    private String description;

    private String group;

    private int iconId;

    private int level;

    /**
     * Written by setName and carried through the Parcel with the other fields.
     */
    private String name;

    public String getDescription() {
        return description;
    }

    public String getGroup() {
        return group;
    }

    public int getIconId() {
        return iconId;
    }

    public int getLevel() {
        return level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AppPermissionInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. Moving one read without the matching
     * write shifts every later field, so a string slot would be read as an int.
     */
    private AppPermissionInfo(Parcel in) {
        description = in.readString();
        group = in.readString();
        iconId = in.readInt();
        level = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(group);
        dest.writeInt(iconId);
        dest.writeInt(level);
        dest.writeString(name);
    }

    /**
     * Android looks up this static field by name when it unparcels the class, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<AppPermissionInfo> CREATOR = new Creator<AppPermissionInfo>() {
        @Override
        public AppPermissionInfo createFromParcel(Parcel in) {
            return new AppPermissionInfo(in);
        }

        @Override
        public AppPermissionInfo[] newArray(int size) {
            return new AppPermissionInfo[size];
        }
    };
}
