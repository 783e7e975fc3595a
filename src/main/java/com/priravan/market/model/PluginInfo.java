package com.priravan.market.model;

/**
 * A plug-in offered by the server: an app to download, which may be a forced update and may be
 * fetched silently over Wi-Fi.
 */
public class PluginInfo extends AppInfo {
    private boolean enforceUpdate;
    private boolean wifiSilentDownload;

    public boolean isEnforceUpdate() {
        return enforceUpdate;
    }

    public void setEnforceUpdate(boolean enforceUpdate) {
        this.enforceUpdate = enforceUpdate;
    }

    public boolean isWifiSilentDownload() {
        return wifiSilentDownload;
    }

    public void setWifiSilentDownload(boolean wifiSilentDownload) {
        this.wifiSilentDownload = wifiSilentDownload;
    }
}
