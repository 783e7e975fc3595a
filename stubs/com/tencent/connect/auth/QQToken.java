// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.open / com.tencent.connect), which no registry serves: QQ counts as not installed.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
