/*
 * Describes a push notice for an app the user follows: a push id, a package name, the app name, an
 * icon URL, and a type code (1 to 4 for activity, gift, test server and new server). The
 * constructor sets all five fields at once, and the setters can change each one later without
 * validation.
 */
package com.priravan.market.model;

public class FollowAppPushInfo {
    
    public static final int TYPE_ACTION = 1; //新活动
    public static final int TYPE_GIFT = 2; //新礼包
    public static final int TYPE_TEST_SERVER = 3; //新测试服
    public static final int TYPE_NEW_SERVER = 4; //新区服
    
    private long mPushId;
    private String mPkg;
    private String mAppName;
    private String mIconUrl;
    /**
     * Expected to hold one of the TYPE_ constants, but any int is accepted here and by
     * setFollowPushType.
     */
    private int mFollowPushType;
    public FollowAppPushInfo(long pushId,String pkg,String appName,String iconUrl,int followPushType) {
        // Calls the Object constructor, which is what Java does implicitly as well.
        super();
        this.mPushId = pushId;
        this.mPkg = pkg;
        this.mAppName = appName;
        this.mIconUrl = iconUrl;
        this.mFollowPushType = followPushType;
        }
    public long getPushId() {
        return mPushId;
    }
    public String getPkg() {
        return mPkg;
    }
    public String getAppName() {
        return mAppName;
    }
    public String getIconUrl() {
        return mIconUrl;
    }
    public int getFollowPushType() {
        return mFollowPushType;
    }
    public void setPushId(long pushId) {
        this.mPushId = pushId;
    }
    public void setPkg(String pkg) {
        this.mPkg = pkg;
    }
    public void setAppName(String appName) {
        this.mAppName = appName;
    }
    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }
    public void setFollowPushType(int followPushType) {
        this.mFollowPushType = followPushType;
    }
}
