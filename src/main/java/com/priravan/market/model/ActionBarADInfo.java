package com.priravan.market.model;

/**
 * Holds the id and icon URLs for an action bar ad.
 */
public class ActionBarADInfo extends BaseInfo {

    private String id;
    private String iconGifUrl;
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.iconUrl = mIconUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIconGifUrl() {
        return iconGifUrl;
    }

    public void setIconGifUrl(String mIconGifUrl) {
        this.iconGifUrl = mIconGifUrl;
    }

    /**
     * Field labels keep the m prefix and the ADInfo spelling, so anything parsing this output sees
     * those names.
     */
    @Override
    public String toString() {
        return "ActionBarADInfo{" +
                "mId='" + id + '\'' +
                ", mIconGifUrl='" + iconGifUrl + '\'' +
                ", mIconUrl='" + iconUrl + '\'' +
                '}';
    }
}
