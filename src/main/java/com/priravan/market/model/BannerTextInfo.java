package com.priravan.market.model;

/**
 * A banner that is a line of text.
 */
public class BannerTextInfo extends BannerInfo {
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
