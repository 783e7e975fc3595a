/*
 * Groups the shortcut-icon push data: a list of per-app update entries, one entry for the
 * multi-app update and download icon, and one for the market home icon. The two single entries
 * share the type AllUpdateShortcutPushInfo.
 */
package com.priravan.market.model;

import java.util.List;

public class PushShortcutIconInfo {

    private List<SingleShortcutPushInfo> mSingleList;

    private AllUpdateShortcutPushInfo mAllUpdateData;
 
    private AllUpdateShortcutPushInfo mMarketOpenedData;

    /**
     * 每个应用更新的图标及跳转数据
     * 
     * @return
     */
    public List<SingleShortcutPushInfo> getSingleList() {
        return mSingleList;
    }

    /**
     * Stores the caller's list itself, so changes made to it later are visible through
     * getSingleList.
     */
    public void setSingleList(List<SingleShortcutPushInfo> mSingleList) {
        this.mSingleList = mSingleList;
    }

    /**
     * 多个应用更新，下载的图标及跳转数据
     * 
     * @return
     */
    public AllUpdateShortcutPushInfo getAllUpdateData() {
        return mAllUpdateData;
    }

    public void setAllUpdateData(AllUpdateShortcutPushInfo mAllUpdateData) {
        this.mAllUpdateData = mAllUpdateData;
    }

    /**
     * 打开市场，首页的图标
     * 
     * @return
     */
    public AllUpdateShortcutPushInfo getMarketOpenedData() {
        return mMarketOpenedData;
    }

    public void setMarketOpenedData(AllUpdateShortcutPushInfo mMarketOpenedData) {
        this.mMarketOpenedData = mMarketOpenedData;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, and a null field prints as "null".
        return "PushShortcutIconInfo [mSingleList=" + mSingleList + ", mAllUpdateData=" + mAllUpdateData + ", mMarketOpenedData="
                + mMarketOpenedData + "]";
    }

}
