/*
 * Groups one share channel's settings as nine strings: an app id and secret, a redirect address,
 * and authorization, share and icon addresses numbered 1 and 2. Each field is written by its
 * setter and read by its getter unchanged, with no checks, so a value never set reads as null.
 */
package com.priravan.market.model;

/**
 * The settings of a share channel: app id, secret, addresses and icons.
 */
public class ShareConfigInfo {
    private String appId;

    private String iconUrl1;

    private String iconUrl2;

    private String redirectUrl;

    /**
     * The 1 and 2 variants are separate fields, and nothing here picks between them.
     */
    private String authoUrl1;

    private String authoUrl2;

    /**
     * Held as a plain String and returned as is by getSecret. It is neither masked nor encoded
     * here.
     */
    private String secret;

    private String shareUrl1;

    private String shareUrl2;

    /**
     * Only returns the stored id. An empty or null id is passed on to the caller as it is.
     */
    public String getAppId() {
        return appId;
    }

    public String getIconUrl1() {
        return iconUrl1;
    }

    public String getIconUrl2() {
        return iconUrl2;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getAuthoUrl1() {
        return authoUrl1;
    }

    public String getAuthoUrl2() {
        return authoUrl2;
    }

    public String getSecret() {
        return secret;
    }

    public String getShareUrl1() {
        return shareUrl1;
    }

    public String getShareUrl2() {
        return shareUrl2;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAuthoUrl1(String authoUrl1) {
        this.authoUrl1 = authoUrl1;
    }

    public void setAuthoUrl2(String authoUrl2) {
        this.authoUrl2 = authoUrl2;
    }

    public void setIconUrl1(String iconUrl1) {
        this.iconUrl1 = iconUrl1;
    }

    public void setIconUrl2(String iconUrl2) {
        this.iconUrl2 = iconUrl2;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setShareUrl1(String shareUrl1) {
        this.shareUrl1 = shareUrl1;
    }

    public void setShareUrl2(String shareUrl2) {
        this.shareUrl2 = shareUrl2;
    }
}
