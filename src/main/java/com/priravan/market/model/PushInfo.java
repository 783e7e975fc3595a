/*
 * Describes one push notification ad on top of AdsInfo: the title and description to show, banner
 * image URLs split by large or small and by wifi or 3g network, a right-side icon URL, and whether
 * the push is delivered in the background, which defaults to true. The constructors fill different
 * subsets of these fields, and only the launchJson forms pass launch JSON to the superclass. The
 * id and info text live in the superclass, and getPushInfo joins them into one string.
 */
package com.priravan.market.model;

import org.json.JSONObject;

public class PushInfo extends AdsInfo {
    /**
     * 推送广告是否在后台收到并显示在通知栏,默认在后台推送
     */
    protected boolean pushInBackground = true;

    /**
     * 推送消息的title
     */
    protected String title;

    /**
     * 推送消息内容
     */
    protected String description;

    /**
     * 大图Banner wifi图片地址
     */
    private String bigImageWifiUrl;

    /**
     * 大图Banner 3g图片地址
     */
    private String bigImage3gUrl;

    /**
     * 小图Banner wifi图片地址
     */
    private String smallImageWifiUrl;

    /**
     * 小图Banner 3g图片地址
     */
    private String smallImage3gUrl;

    /**
     * 右侧应用图标
     */
    private String iconUrl;

    /**
     * Leaves pushInBackground at its default true and every other field of this class null.
     */
    public PushInfo() {
        super();
    }

    /**
     * Takes no background flag, so pushInBackground stays true. The superclass takes id, type,
     * info text and launch JSON first, then app id, package, size and version go through inherited
     * setters. Title, description and all URLs stay null.
     */
    public PushInfo(long id, int broadcastType, long appId, String pkgName,
            int appVersionCode, long appSize, String pushInfo,
            JSONObject launchJson) {
        super(id, broadcastType, pushInfo, launchJson);
        setAppId(appId);
        setPackageName(pkgName);
        setAppSize(appSize);
        setVersionCode(appVersionCode);
    }

    /**
     * Sets only identity, info text and the background flag; title, description and image URLs
     * stay null.
     */
    public PushInfo(long id, int broadcastType, boolean pushInBackGround,
            String pushInfo) {
        super(id, broadcastType, pushInfo);
        this.pushInBackground = pushInBackGround;
    }

    /**
     * Without launch JSON and without an icon, so iconUrl stays null.
     */
    public PushInfo(long id, int broadcastType, boolean pushInBackGround,
            String pushInfo, String title, String description,
            String bigImageWifiUrl, String bigImage3gUrl,
            String smallImageWifiUrl, String smallImage3gUrl) {
        super(id, broadcastType, pushInfo);
        this.pushInBackground = pushInBackGround;
        this.title = title;
        this.description = description;
        this.bigImageWifiUrl = bigImageWifiUrl;
        this.bigImage3gUrl = bigImage3gUrl;
        this.smallImageWifiUrl = smallImageWifiUrl;
        this.smallImage3gUrl = smallImage3gUrl;
    }
    /**
     * Same as the ten-argument form, plus the right-side icon URL.
     */
    public PushInfo(long id, int broadcastType, boolean pushInBackGround,
            String pushInfo, String title, String description,
            String bigImageWifiUrl, String bigImage3gUrl,
            String smallImageWifiUrl, String smallImage3gUrl, String iconUrl) {
        super(id, broadcastType, pushInfo);
        this.pushInBackground = pushInBackGround;
        this.title = title;
        this.description = description;
        this.bigImageWifiUrl = bigImageWifiUrl;
        this.bigImage3gUrl = bigImage3gUrl;
        this.smallImageWifiUrl = smallImageWifiUrl;
        this.smallImage3gUrl = smallImage3gUrl;
        this.iconUrl = iconUrl;
    }

    /**
     * The superclass receives the launch JSON, then type is assigned again from broadcastType, so
     * getType returns that value whatever the superclass stored. iconUrl stays null.
     */
    public PushInfo(long id, int broadcastType, boolean pushInBackGround,
            String pushInfo, String title, String description,
            JSONObject launchJson, String bigImageWifiUrl, String bigImage3gUrl,
            String smallImageWifiUrl, String smallImage3gUrl) {
        super(id, broadcastType, pushInfo, launchJson);
        this.type = broadcastType;
        this.pushInBackground = pushInBackGround;
        this.title = title;
        this.description = description;
        this.bigImageWifiUrl = bigImageWifiUrl;
        this.bigImage3gUrl = bigImage3gUrl;
        this.smallImageWifiUrl = smallImageWifiUrl;
        this.smallImage3gUrl = smallImage3gUrl;
    }

    /**
     * Same as the previous form, plus the icon URL.
     */
    public PushInfo(long id, int broadcastType, boolean pushInBackGround,
            String pushInfo, String title, String description,
            JSONObject launchJson, String bigImageWifiUrl, String bigImage3gUrl,
            String smallImageWifiUrl, String smallImage3gUrl, String iconUrl) {
        super(id, broadcastType, pushInfo, launchJson);
        this.type = broadcastType;
        this.pushInBackground = pushInBackGround;
        this.title = title;
        this.description = description;
        this.bigImageWifiUrl = bigImageWifiUrl;
        this.bigImage3gUrl = bigImage3gUrl;
        this.smallImageWifiUrl = smallImageWifiUrl;
        this.smallImage3gUrl = smallImage3gUrl;
        this.iconUrl = iconUrl;
    }

    /**
     * Alias for the inherited id, and setPushId writes the same value, so push id and ad id cannot
     * differ.
     */
    public long getPushId() {
        return getId();
    }

    public void setPushId(long id) {
        setId(id);
    }

    /**
     * Reads and writes the inherited type field directly.
     */
    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public void setPushInBackground(boolean pushInBackground) {
        this.pushInBackground = pushInBackground;
    }

    public boolean isPushInBackground() {
        return pushInBackground;
    }

    /**
     * Joins id and info text with a comma: id 42 and info "abc" give "42,abc". A null info gives
     * "42,null", because StringBuilder appends null as that text.
     */
    public String getPushInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(getId()).append(",").append(getInfo());
        return sb.toString();
    }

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

    /**
     * Image URLs come in four variants, big or small banner, each for wifi and for 3g. The getters
     * return whatever was set, including null.
     */
    public String getBigImageWifiUrl() {
        return bigImageWifiUrl;
    }

    public void setBigImageWifiUrl(String bigImageWifiUrl) {
        this.bigImageWifiUrl = bigImageWifiUrl;
    }

    public String getBigImage3gUrl() {
        return bigImage3gUrl;
    }

    public void setBigImage3gUrl(String bigImage3gUrl) {
        this.bigImage3gUrl = bigImage3gUrl;
    }

    public String getSmallImageWifiUrl() {
        return smallImageWifiUrl;
    }

    public void setSmallImageWifiUrl(String smallImageWifiUrl) {
        this.smallImageWifiUrl = smallImageWifiUrl;
    }

    public String getSmallImage3gUrl() {
        return smallImage3gUrl;
    }

    public void setSmallImage3gUrl(String smallImage3gUrl) {
        this.smallImage3gUrl = smallImage3gUrl;
    }
    
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    // Lock-screen notice; MarketService shows the push on the lock screen only when all four are set.
    private String lockScreenTitle;
    private String lockScreenContent;
    private String lockScreenIcon;
    private String lockScreenUrl;
    private String extra;

    public String getLockScreenTitle() {
        return lockScreenTitle;
    }

    public String getLockScreenContent() {
        return lockScreenContent;
    }

    public String getLockScreenIcon() {
        return lockScreenIcon;
    }

    public String getLockScreenUrl() {
        return lockScreenUrl;
    }

    public String getExtra() {
        return extra;
    }
}
