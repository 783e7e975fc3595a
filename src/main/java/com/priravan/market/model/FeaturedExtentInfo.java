/*
 * Describes a featured section by its id, a type, a filter flag and either an app list or a list
 * of single-column banners. The constructors set only the id and optionally the filter, and the
 * rest is filled in through the setters. All accessors are final, so subclasses cannot override
 * them.
 */
package com.priravan.market.model;

import java.util.List;

public class FeaturedExtentInfo {

    public static final int TYPE_APP = 1;
    public static final int TYPE_APP_BANNER = 2;

    private String mExtentId;
    /**
     * Defaults to 0, which matches neither TYPE_APP (1) nor TYPE_APP_BANNER (2) until setType is
     * called.
     */
    private int mType;
    /**
     * Both lists stay null until their setters are called; the getters return the stored
     * reference, not a copy.
     */
    private List<AppInfo> mExtentItems;
    private List<SingleColumnsBanner> mBannerInfos;
    
    /**
     * Defaults to false unless the two-argument constructor or setFilter sets it.
     */
    private boolean mFilter;
    
    public FeaturedExtentInfo(){
        
    }
    
    public FeaturedExtentInfo(String extentId){
        mExtentId = extentId;
    }
    
    public FeaturedExtentInfo(String extentId, boolean filter){
        mExtentId = extentId;
        mFilter = filter;
    }
    
    public final int getType() {
        return mType;
    }

    public final String getExtentId() {
        return mExtentId;
    }

    public final void setType(int type) {
        mType = type;
    }

    public final void setExtentId(String extentId) {
        mExtentId = extentId;
    }

    public final boolean isFilter() {
        return mFilter;
    }

    public final void setFilter(boolean filter) {
        mFilter = filter;
    }

    public final List<AppInfo> getExtentItems() {
        return mExtentItems;
    }

    public final void setExtentItems(List<AppInfo> extentItems) {
        mExtentItems = extentItems;
    }
    
    public final List<SingleColumnsBanner> getBannerList() {
        return mBannerInfos;
    }
    
    public final void setBannerList(List<SingleColumnsBanner> bannerList) {
        mBannerInfos = bannerList;
    }

}
