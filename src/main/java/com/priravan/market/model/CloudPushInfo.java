package com.priravan.market.model;

/**
 * A push that has the client download an app in the background.
 */
public class CloudPushInfo extends PushInfo {

    public String getPkgName() {
        return getPackageName();
    }

    public long getSize() {
        return getAppSize();
    }
}
