/*
 * Describes a gift-pack push as one fixed set of values. The constructor takes the push id, gift
 * id, app name, icon address and gift name, and only getters follow.
 */
package com.priravan.market.model;

/**
 * A push notice about a new gift pack of a game.
 */
public class GiftPushInfo {
    /**
     * Each field is assigned only in the constructor, so a push keeps its values for life. Null
     * names or addresses are stored as passed.
     */
    private long mPushId;
    private long mGiftId;
    private String mAppName;
    private String mIconUrl;
    private String mGiftName;

    public GiftPushInfo(long pushId, long giftId, String appName, String iconUrl, String giftName) {
        this.mPushId = pushId;
        this.mGiftId = giftId;
        this.mAppName = appName;
        this.mIconUrl = iconUrl;
        this.mGiftName = giftName;
    }

    public long getPushId() {
        return mPushId;
    }

    public long getGiftId() {
        return mGiftId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getGiftName() {
        return mGiftName;
    }
}
