/*
 * Describes one featured list entry, which is either an app or a banner. Its type is marked by
 * TYPE_APP (0) or TYPE_APP_BANNER (1). Nothing here ties mType to which of mAppInfo or mBannerInfo
 * is filled.
 */
package com.priravan.market.model;

public class FeaturedAppInfo extends BaseInfo {

    /**
     * FeaturedExtentInfo uses 1 and 2 for the same constant names, so its type values do not match
     * these.
     */
    public static final int TYPE_APP = 0;
    public static final int TYPE_APP_BANNER = 1;

    private String mId;
    private int mType;
    private AppInfo mAppInfo;
    private BannerInfo mBannerInfo;
    

    public void setType(int type) {
        mType = type;
    }
    
    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }
    
    public void setBannerInfo(BannerInfo bannerInfo) {
        mBannerInfo = bannerInfo;
    }
    
    public void setId(String id) {
        mId = id;
    }
    
    public int getType() {
        return mType;
    }
    
    public AppInfo getAppInfo() {
        return mAppInfo;
    }
    
    public BannerInfo getBannerInfo() {
        return mBannerInfo;
    }
    
    public String getId() {
        return mId;
    }

}
