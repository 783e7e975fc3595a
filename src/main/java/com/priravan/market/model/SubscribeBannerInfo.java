/*
 * Extends FourColumnsBanner with a list of SubscribeActionAppInfo reservation entries and a
 * display type. Setting the list also resizes the inherited app list to match, filling it with
 * null placeholders.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

public class SubscribeBannerInfo extends FourColumnsBanner {
    
    /**
     * Starts as an empty list, but setSubscribeInfoList can replace it with null.
     */
    private List<SubscribeActionAppInfo> mSubscribeInfoList = new ArrayList<SubscribeActionAppInfo>();
    
    private int displayType;
    
    public List<SubscribeActionAppInfo> getSubscribeInfoList() {
        return mSubscribeInfoList;
    }
    
    public int getDisplayType() {
        return displayType;
    }
    
    public void setSubscribeInfoList(
            List<SubscribeActionAppInfo> list) {
        // The caller's list is kept by reference, not copied.
        mSubscribeInfoList = list;
        // For example, three entries make the inherited app list [null, null, null], giving one
        // slot per reservation entry. A null or empty list leaves the inherited app list as it
        // was.
        if (list != null && list.size() > 0) {
            List<AppInfo> appInfoList = new ArrayList<AppInfo>(
                    list.size());
            for (int i = 0; i < list.size(); i++) {
                appInfoList.add(null);
            }
            super.setAppInfoList(appInfoList);
        }
    }
    
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
