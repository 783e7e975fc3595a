/*
 * Keeps a named group of favorites in a list ordered newest first and passes it through a Parcel.
 * addFavorite keeps that order: it skips an entry whose app key matches one already present,
 * ignoring case, and inserts any other entry at the spot a binary search on FavoritesInfo's time
 * order finds. Groups sort against each other by name, descending and ignoring case.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.priravan.market.ui.adapter.SectionDataInterface;

import unnamed.Countable;

public class FavoritesGroupInfo implements Countable<FavoritesInfo>, SectionDataInterface<FavoritesInfo>, Parcelable, Comparable {
    private String name;
    /**
     * getFavorites returns this list itself, so adding to it directly skips both the app-key
     * duplicate check and the newest-first order that addFavorite's binary search relies on.
     */
    private List<FavoritesInfo> favorites = new ArrayList<FavoritesInfo>();

    /**
     * 按名称从大到小排序
     */
    @Override
    public int compareTo(Object another) {
        return compareByName((FavoritesGroupInfo) another);
    }

    @Override
    public int count() {
        return favorites != null ? favorites.size() : 0;
    }

    @Override
    public int size() {
        return count();
    }

    public Object getItem(int position) {
        return favorites.get(position);
    }

    public void addFavorite(FavoritesInfo info) {
        if (favorites == null) {
            favorites = new ArrayList<FavoritesInfo>();
        }
        // A linear scan comes first because binarySearch compares by time, not by app key, and
        // would not find a duplicate saved at a different time.
        boolean bHaveFind = false;

        for (int i = 0; i < favorites.size(); i++) {
            if (isSameFavorite(info, favorites.get(i))) {
                bHaveFind = true;
                break;
            }
        }

        if (!bHaveFind) {
            // Example: with times [300, 200, 100] a new entry at 250 gets pos -2 and goes in at
            // index 1, giving [300, 250, 200, 100]; an entry whose time is already present goes
            // right after the match found.
            int pos = Collections.binarySearch(favorites, info);
            // 负数为位置取反后再减1，正数表示该位置已经有一个相同的元素
            if (pos < 0) {
                favorites.add(-pos - 1, info);
            } else {
                favorites.add(pos + 1, info);
            }
        }
    }

    private boolean isSameFavorite(FavoritesInfo f1, FavoritesInfo f2) {
        // Null entries never match; otherwise f1's app key must be non-null or the comparison
        // throws.
        if(f1 == null || f2 == null) {
            return false;
        }
        if (f1.getAppKey().equalsIgnoreCase(f2.getAppKey()) ) {
             return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FavoritesInfo> getFavorites() {
        if (favorites == null) {
            favorites = new ArrayList<FavoritesInfo>();
        }
        return favorites;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeList(favorites);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FavoritesGroupInfo> CREATOR = new Parcelable.Creator() {

        @Override
        public FavoritesGroupInfo createFromParcel(Parcel source) {
            FavoritesGroupInfo pkg = new FavoritesGroupInfo();
            pkg.name = source.readString();
            pkg.favorites = new ArrayList<FavoritesInfo>();
            source.readList(pkg.favorites, getClass().getClassLoader());
            return pkg;
        }

        @Override
        public FavoritesGroupInfo[] newArray(int size) {
            return new FavoritesGroupInfo[size];
        }
    };

    public int compareByName(final FavoritesGroupInfo another) {
        // Negating the case-insensitive result sorts "b" before "A"; both names must be non-null.
        return -name.compareToIgnoreCase(another.name);
    }
}
