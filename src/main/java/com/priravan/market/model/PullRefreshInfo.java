/*
 * Holds one pull-down ad block: an id, a dedup rule code, a show count and the list of featured
 * apps. The fields are filled through setters and read back unchanged.
 */
package com.priravan.market.model;

import java.util.List;

public class PullRefreshInfo {
    /**
     * 下拉广告（功能语）的id字段
     */
    private String mId;

    /**
     * 下拉广告（功能语）去重规则
     */
    private int mUniqRule;

    /**
     * 下拉广告（功能语）数量
     */
    private int mShowCnt;

    /**
     * 下拉广告（功能语）的列表
     */
    private List<FeaturedAppInfo> mFeaturedList;

    public void setId(String id) {
        this.mId = id;
    }

    public void setUniqRule(int rule) {
        this.mUniqRule = rule;
    }

    public void setShowCnt(int cnt) {
        this.mShowCnt = cnt;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getFeaturedList.
     */
    public void setFeaturedList(List<FeaturedAppInfo> infoList) {
        this.mFeaturedList = infoList;
    }

    public String getId() {
        return mId;
    }

    public int getUniqRule() {
        return mUniqRule;
    }

    public int getShowCnt() {
        return mShowCnt;
    }

    public List<FeaturedAppInfo> getFeaturedList() {
        return mFeaturedList;
    }
}
