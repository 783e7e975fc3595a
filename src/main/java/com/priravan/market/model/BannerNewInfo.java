/*
 * Holds a head icon URL, a head color string and a list of AppInfo entries that starts empty and
 * grows through addAppInfo.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

public class BannerNewInfo extends BannerInfo {

    private String mHeadIconUrl;
    private String mHeadColor;
    private List<AppInfo> mAppInfos = new ArrayList<AppInfo>();

    public String getHeadIconUrl() {
        return mHeadIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl) {
        mHeadIconUrl = headIconUrl;
    }

    public String getHeadColor() {
        return mHeadColor;
    }

    public void setHeadColor(String headColor) {
        mHeadColor = headColor;
    }

    /**
     * Gives null when the index is negative or not below the list size, so a caller can probe past
     * the end without catching an exception.
     */
    public AppInfo getAppInfo(int index) {
        if (mAppInfos != null && index >= 0 && index < mAppInfos.size()) {
            return mAppInfos.get(index);
        }
        return null;
    }

    public List<AppInfo> getAppInfos() {
        return mAppInfos;
    }

    /**
     * Appends without any null or duplicate check.
     */
    public void addAppInfo(AppInfo appInfo) {
        mAppInfos.add(appInfo);
    }
}
