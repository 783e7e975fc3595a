/*
 * Extends BannerInfo with a titled row of AppInfo entries, pictures for 3G and Wi-Fi, a business
 * label with a background colour, and display settings. The app list starts as an empty ArrayList,
 * but setAppInfoList may replace it with any list or with null. For that reason getAppInfo checks
 * for null and bounds before reading, and addAppInfo recreates the list when it is null. appCount
 * is a separate field that no method here keeps in step with the list size.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that shows a group of apps (four columns by default) under a title, with a picture for
 * 3G and for Wi-Fi, a business label and a display style.
 */
public class FourColumnsBanner extends BannerInfo {
    private String title;
    private String description;
    private String descriptionName;
    private String image3GUrl;
    private String imageWifiUrl;
    private String businessLable;
    private int businessBgColor;
    /**
     * Set on its own and never derived from appInfoList, so a count of 10 beside four list entries
     * is kept as given.
     */
    private long appCount;
    private int display;
    private int subType;
    private int optFlg;
    /**
     * Horizontal scroll position of the app row, kept so a rebound row scrolls back to it.
     */
    private int scrollOffset;
    /**
     * Shared by reference: getAppInfoList hands out this list and setAppInfoList stores the
     * caller's list, so changes on either side show in both.
     */
    private List<AppInfo> appInfoList = new ArrayList<AppInfo>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionName() {
        return descriptionName;
    }

    public void setDescriptionName(String descriptionName) {
        this.descriptionName = descriptionName;
    }

    public String getImage3GUrl() {
        return image3GUrl;
    }

    public void setImage3GUrl(String image3GUrl) {
        this.image3GUrl = image3GUrl;
    }

    public String getImageWifiUrl() {
        return imageWifiUrl;
    }

    public void setImageWifiUrl(String imageWifiUrl) {
        this.imageWifiUrl = imageWifiUrl;
    }

    public String getBusinessLable() {
        return businessLable;
    }

    public void setBusinessLable(String businessLable) {
        this.businessLable = businessLable;
    }

    public int getBusinessBgColor() {
        return businessBgColor;
    }

    public void setBusinessBgColor(int businessBgColor) {
        this.businessBgColor = businessBgColor;
    }

    public long getAppCount() {
        return appCount;
    }

    public void setAppCount(long appCount) {
        this.appCount = appCount;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setOptFlg(int optFlg) {
        this.optFlg = optFlg;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    /**
     * The app at index, or null when the index is outside the list.
     */
    public AppInfo getAppInfo(int index) {
        // With three apps, index 2 returns the third app, while 3 or -1 returns null. A null list
        // also gives null instead of throwing.
        if (appInfoList != null && index >= 0 && index < appInfoList.size()) {
            return appInfoList.get(index);
        }
        return null;
    }

    public void addAppInfo(AppInfo app) {
        // Recreates the list after setAppInfoList(null), so adding never fails on a missing list.
        // Duplicates and null apps are appended as given.
        if (appInfoList == null) {
            appInfoList = new ArrayList<AppInfo>();
        }
        appInfoList.add(app);
    }
}
