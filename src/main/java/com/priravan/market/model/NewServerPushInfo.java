/*
 * Describes a push about a subscribed game's server as one fixed set of values. The constructor
 * fixes the push id, package name, app name, icon address, server id and server type, and getters
 * read them back unchanged.
 */
package com.priravan.market.model;

/**
 * A push notice that a subscribed game opens a new server (type 1) or a test server (type 2).
 */
public class NewServerPushInfo {
    private long mPushId;
    private String mPackageName;
    private String mAppName;
    private String mIconUrl;
    private long mNewServerId;
    /**
     * Stored as passed: the constructor does not check that it is 1 or 2, so any other value
     * reaches getServerType unchanged.
     */
    private int mServerType;

    public NewServerPushInfo(long pushId, String packageName, String appName, String iconUrl,
            long newServerId, int serverType) {
        this.mPushId = pushId;
        this.mPackageName = packageName;
        this.mAppName = appName;
        this.mIconUrl = iconUrl;
        this.mNewServerId = newServerId;
        this.mServerType = serverType;
    }

    public long getPushId() {
        return mPushId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public long getNewServerId() {
        return mNewServerId;
    }

    public int getServerType() {
        return mServerType;
    }
}
