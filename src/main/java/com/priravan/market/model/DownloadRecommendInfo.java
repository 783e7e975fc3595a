/*
 * Holds the recommendation list for the download page together with a count of how many to show;
 * nothing here limits the list to that count.
 */
package com.priravan.market.model;

import java.util.List;

/**
 * 下载管理页-下载任务推荐信息
 *
 */
public class DownloadRecommendInfo {
    
    private int visibleCount;//显示个数
    private List<InstallRecommendInfo> listRecommend;//推荐应用列表
    
    public int getVisibleCount() {
        return visibleCount;
    }
    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }
    public List<InstallRecommendInfo> getListRecomend() {
        return listRecommend;
    }
    public void setListRecomend(List<InstallRecommendInfo> listRecomend) {
        this.listRecommend = listRecomend;
    }

}
