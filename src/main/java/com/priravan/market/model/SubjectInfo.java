/*
 * Parcelable subject summary with no accessors in this class, so its fields are filled only when
 * CREATOR rebuilds an instance from a parcel.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectInfo implements Parcelable {

    private long subjectId;
    private String name ;
    private String description ;
    private String imageUrl ;
    private String summary = null;
    private int sortOrder ;
    /**
     * Raw Creator: createFromParcel returns Object, and newArray returns an Object[] that is a
     * SubjectInfo[] at runtime.
     */
    public static final Creator<SubjectInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel par1Parcel) {
            return readFromParcel(par1Parcel);
        }

        @Override
        public Object[] newArray(int par1) {
            return createArray(par1);
        }

        public SubjectInfo[] createArray(int par1) {
            return new SubjectInfo[par1];
        }

        // Reads the long id, four strings (name, description, image URL, summary) and the int sort
        // order, in the order writeToParcel writes them. A change on one side must be mirrored on
        // the other.
        public SubjectInfo readFromParcel(Parcel par1Parcel) {

            SubjectInfo appItem = new SubjectInfo();
            appItem.subjectId = par1Parcel.readLong();
            appItem.name = par1Parcel.readString();
            appItem.description = par1Parcel. readString() ;
            appItem.imageUrl = par1Parcel. readString() ;
            appItem.summary  = par1Parcel.readString();
            appItem.sortOrder  = par1Parcel.readInt();
            return appItem;
        }

    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel par1Parcel, int arg2) {
      par1Parcel.writeLong(subjectId);
      par1Parcel.writeString(name);
      par1Parcel.writeString(description);
      par1Parcel.writeString(imageUrl);
      par1Parcel.writeString(summary);
      par1Parcel.writeInt(sortOrder);

    }

}
