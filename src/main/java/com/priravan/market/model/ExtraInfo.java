/*
 * Carries an optional push payload string, null until set.
 */
package com.priravan.market.model;

public class ExtraInfo {

    private String pushInfo = null;

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }
}
