/*
 * Represents one followed app as an AppInfo that sorts newest first by its favorites stamp and
 * equals another FollowsInfo with the same package name. fromAppInfo builds one from an app with
 * the current time as its stamp, and remark and bannerId add follow-specific text.
 */
package com.priravan.market.model;

import android.os.Parcelable;

public class FollowsInfo extends AppInfo implements Parcelable, Comparable {

    /**
     * Stored and returned through the srcPosition override; -1 until set.
     */
    private int sortIndex = -1;
    private String remark;
    /**
     * The banner the follow was started from, if any.
     */
    private String bannerId;

    /**
     * 按时间从大到小排序
     */
    @Override
    public int compareTo(Object another) {
        // The cast means compareTo accepts only FollowsInfo arguments; anything else throws
        // ClassCastException.
        return compareByTime((FollowsInfo) another);
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getRemark(){
        return remark;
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
        }else if (o instanceof FollowsInfo){
            // Compares package names only; this entry's packageName must be non-null.
            return packageName.equals(((FollowsInfo) o).packageName);
        }else{
            return false;
        }
    }

    /**
     * 按发生时间从大到小排序
     */
    public int compareByTime(final FollowsInfo entry) {
        // Stamps 200 and 100 give -1 after negation, so the newer follow comes first.
        return -Long.valueOf(getFavoritesStamp()).compareTo(Long.valueOf(entry.getFavoritesStamp()));
    }

    /**
     * 将应用实例转换为关注实例
     */
    public static FollowsInfo fromAppInfo(AppInfo appInfo) {
        FollowsInfo followsInfo = new FollowsInfo();
        followsInfo.setSerialId(appInfo.getSerialId());
        followsInfo.setAppName(appInfo.getAppName());
        followsInfo.setAppId(appInfo.getAppId());
        followsInfo.setPackageName(appInfo.getPackageName());
        followsInfo.setSource(appInfo.getSource());
        followsInfo.setModule(appInfo.getModule());

        followsInfo.setVersionName(appInfo.getVersionName());
        followsInfo.setAuthor(appInfo.getAuthor());
        followsInfo.setIconUrl(appInfo.getIconUrl());
        followsInfo.setIconGifUrl(appInfo.getIconGifUrl());
        followsInfo.setLibs(appInfo.getLibs());
        followsInfo.setFileUrl(appInfo.getFileUrl());
        followsInfo.setAppKey(appInfo.getAppKey());

        followsInfo.setFavoriteState("1");
        // Stamps the current time, which compareByTime sorts on; unlike FavoritesInfo.fromAppInfo,
        // app size, badge and label fields are not copied, but the score is.
        followsInfo.setFavoritesStamp(System.currentTimeMillis());
        followsInfo.setCornerIconUrl(String.valueOf(appInfo.getFileType()));
        followsInfo.setBriefDescription(appInfo.getBriefDescription());

        followsInfo.setExtraFlags(appInfo.getExtraFlags());
        followsInfo.setExtraState(appInfo.getExtraState());

        followsInfo.setScore(appInfo.getScore());

        followsInfo.setCornerIconUrl(String.valueOf(appInfo.getFileType()));

        return followsInfo;
    }
}
