/*
 * Groups the lists that make up the game forum recommendation page: ad images, history forums,
 * recommended posts, and three hot or new forum lists. Each list starts as an empty ArrayList, so
 * a getter returns a usable, non-null list even before any data is loaded. The setters swap in the
 * caller's list object rather than copying it, so later changes the caller makes to that list show
 * through here.
 */
package com.priravan.market.model.zhiyoo;

import com.priravan.market.model.AdsImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏论坛推荐页面定义
 * 
 */
public class GameForumInfo {

    /**
     * Both getters and setters share this reference, so a caller that adds to the list from
     * getAdInfos changes this object's contents directly.
     */
    private List<AdsImageInfo> adInfos = new ArrayList<AdsImageInfo>();

    private List<ForumInfo> historyInfos = new ArrayList<ForumInfo>();

    private List<CommonInfo> recommendPosts = new ArrayList<CommonInfo>();

    private List<ForumInfo> hotOnlineInfos = new ArrayList<ForumInfo>();

    private List<ForumInfo> hotSingleInfos = new ArrayList<ForumInfo>();

    private List<ForumInfo> newHotInfos = new ArrayList<ForumInfo>();

    public List<AdsImageInfo> getAdInfos() {
        return adInfos;
    }

    public List<ForumInfo> getHistoryInfos() {
        return historyInfos;
    }

    public List<CommonInfo> getRecommendPosts() {
        return recommendPosts;
    }

    public List<ForumInfo> getHotOnlineInfos() {
        return hotOnlineInfos;
    }

    public List<ForumInfo> getHotSingleInfos() {
        return hotSingleInfos;
    }

    public List<ForumInfo> getNewHotInfos() {
        return newHotInfos;
    }

    /**
     * Passing null replaces the empty default, after which getAdInfos returns null.
     */
    public void setAdInfos(List<AdsImageInfo> adInfos) {
        this.adInfos = adInfos;
    }

    public void setHistoryInfos(List<ForumInfo> historyInfos) {
        this.historyInfos = historyInfos;
    }

    public void setRecommendPosts(List<CommonInfo> recommendPosts) {
        this.recommendPosts = recommendPosts;
    }

    public void setHotOnlineInfos(List<ForumInfo> hotOnlineInfos) {
        this.hotOnlineInfos = hotOnlineInfos;
    }

    public void setHotSingleInfos(List<ForumInfo> hotSingleInfos) {
        this.hotSingleInfos = hotSingleInfos;
    }

    public void setNewHotInfos(List<ForumInfo> newHotInfos) {
        this.newHotInfos = newHotInfos;
    }

}
