/*
 * Holds a recommend-page image URL and the launch target it opens; both fields are
 * package-private, so same-package code can read them directly.
 */
package com.priravan.market.model;

/**
 *  推荐页隐藏跳转实体类
 */

public class HideRecommendPageInfo {

    /**
     * 点击跳转的图片url
     */
    String iconUrl;

    /**
     * 跳转对象
     */
    LaunchBaseInfo launchInfo;

    public String getIconUrl() {
        return iconUrl;
    }

    public LaunchBaseInfo getLaunchInfo() {
        return launchInfo;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLaunchInfo(LaunchBaseInfo launchInfo) {
        this.launchInfo = launchInfo;
    }
}
