/*
 * Represents one favorited app as an AppInfo that sorts newest first by its favorites time and
 * equals another entry with the same package name. fromAppInfo builds one from an app, copying its
 * display and download fields and stamping the current time.
 */
package com.priravan.market.model;

import android.os.Parcelable;

public class FavoritesInfo extends AppInfo implements Parcelable, Comparable<FavoritesInfo> {

    /**
     * Stored and returned through the srcPosition override; -1 until set.
     */
    private int sortIndex = -1;

    /**
     * 按时间从大到小排序
     */
    @Override
    public int compareTo(FavoritesInfo another) {
        return compareByTime(another);
    }

    @Override
    public int getSrcPosition() {
        return sortIndex;
    }

    @Override
    public void setSrcPosition(int position) {
        this.sortIndex = position;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Equality by package name only; a non-null argument must be a FavoritesInfo for the cast,
        // and this entry's packageName must be non-null.
        return packageName.equals(((FavoritesInfo)o).packageName);
    }

    /**
     * 按发生时间从大到小排序
     */
    public int compareByTime(final FavoritesInfo another) {
        // For times 200 and 100, Long.compareTo gives 1 and the negation turns it into -1, so the
        // entry at 200 sorts first.
        return -Long.valueOf(getFavoritesTime()).compareTo(Long.valueOf(another.getFavoritesTime()));
    }

    /**
     * 将应用实例转换为收藏实例
     */
    public static FavoritesInfo fromAppInfo(AppInfo appInfo) {
        FavoritesInfo favoritesInfo = new FavoritesInfo();
        favoritesInfo.setSerialId(appInfo.getSerialId());
        favoritesInfo.setAppName(appInfo.getAppName());
        favoritesInfo.setAppId(appInfo.getAppId());
        favoritesInfo.setPackageName(appInfo.getPackageName());
        favoritesInfo.setSource(appInfo.getSource());
        favoritesInfo.setModule(appInfo.getModule());

        favoritesInfo.setVersionName(appInfo.getVersionName());
        favoritesInfo.setAppSize(appInfo.getAppSize());
        favoritesInfo.setAuthor(appInfo.getAuthor());
        favoritesInfo.setIconUrl(appInfo.getIconUrl());
        favoritesInfo.setIconGifUrl(appInfo.getIconGifUrl());
        favoritesInfo.setLibs(appInfo.getLibs());
        favoritesInfo.setFileUrl(appInfo.getFileUrl());
        favoritesInfo.setAppKey(appInfo.getAppKey());

        // Marks the new entry favorited and stamps it with the current time, which compareByTime
        // then sorts on.
        favoritesInfo.setFavoriteState("1");
        favoritesInfo.setFavoritesTime(System.currentTimeMillis());
        // The corner icon URL slot carries the app's file type as text.
        favoritesInfo.setCornerIconUrl(String.valueOf(appInfo.getFileType()));
        favoritesInfo.setBriefDescription(appInfo.getBriefDescription());

        favoritesInfo.setExtraFlags(appInfo.getExtraFlags());
        favoritesInfo.setExtraState(appInfo.getExtraState());
        favoritesInfo.setBadgeType(appInfo.getBadgeType());
        favoritesInfo.setBadgeText(appInfo.getBadgeText());

        favoritesInfo.setExtraType(appInfo.getExtraType());
        favoritesInfo.setExtraText(appInfo.getExtraText());
        favoritesInfo.setLabel(appInfo.getLabel());

        return favoritesInfo;
    }

}
