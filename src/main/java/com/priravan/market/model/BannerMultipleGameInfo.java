/*
 * Extends the banner with a list of forum apps, a description, a status code and the scrollX
 * offset of its sideways row. All four are plain fields with no checks, and appInfo stays null
 * until setAppInfo is called.
 */
package com.priravan.market.model;

import java.util.List;

/**
 * A banner with several games (forums) in a row that scrolls sideways.
 */
public class BannerMultipleGameInfo extends BannerInfo {
    private List<MultiForumAppInfo> appInfo;

    private String description;

    /**
     * Kept on the banner rather than on a view, so the offset stays with the data item between
     * bindings.
     */
    private int scrollX;

    private int status;

    public List<MultiForumAppInfo> getAppInfo() {
        return appInfo;
    }

    public String getDescription() {
        return description;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getStatus() {
        return status;
    }

    public void setAppInfo(List<MultiForumAppInfo> appInfo) {
        this.appInfo = appInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
