/*
 * Extends BannerInfo with the name and URL of the source an item came from, kept and returned
 * through plain accessors.
 */
package com.priravan.market.model;

public class AllTalkItemTagInfo extends BannerInfo {
    private String mFromName;
    private String mFromUrl;

    public String getFromName() {
        return mFromName;
    }

    public String getFromUrl() {
        return mFromUrl;
    }

    public void setFromName(String fromName) {
        this.mFromName = fromName;
    }

    public void setFromUrl(String fromUrl) {
        this.mFromUrl = fromUrl;
    }
}
