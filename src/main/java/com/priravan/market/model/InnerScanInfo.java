/*
 * Holds an in-page scan entry's title, address, related AppInfo and extra text as plain fields
 * with matching getters and setters and no checks.
 */
package com.priravan.market.model;

/**
 * An item of an in-page scan list: title, address, app and extra text.
 */
public class InnerScanInfo {
    /**
     * Null until setAppInfo is called, so readers should expect entries that have no app.
     */
    private AppInfo appInfo;

    private String extraInfo;

    private String title;

    private String url;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
