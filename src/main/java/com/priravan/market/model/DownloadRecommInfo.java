/*
 * Holds download-task recommendations: an app id, a package name, tip strings and a list of
 * AppInfo that is paged in groups of four. A cursor pair [startIndex, endIndex) marks the current
 * group. nextGroupForIndex moves the cursor and wraps it past the end, and getCurrentGroup reads
 * the apps under it, looping back to the start of the list when the window runs off the end.
 */
package com.priravan.market.model;

import com.priravan.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理页-下载任务推荐信息
 *
 */
public class DownloadRecommInfo {
    
    private long aid;
    private String pkgName;
    private String[] tips;
    private List<AppInfo> apps = new ArrayList<AppInfo>();
    
    private final int DISTANCEINTERVAL = 4;//间隔下标
    /**
     * With endIndex, the half-open window [startIndex, endIndex) over apps; endIndex may exceed
     * apps.size(), and the overflow is wrapped on read.
     */
    private int startIndex;
    private int endIndex;

    public DownloadRecommInfo() {
        startIndex = 0;
        endIndex = startIndex + DISTANCEINTERVAL;
    }
    
    public long getAid() {
        return aid;
    }
    public String getPkgName() {
        return pkgName;
    }
    /**
     * Returns null, not an exception, when tips is unset or the index is outside 0..tips.length-1.
     */
    public String getTipByIndex(int index) {
        if (tips != null) {
            if (index >= 0 && index < tips.length) {
                return tips[index];
            }
        }
        return null;
    }
    public String[] getTips() {
        return tips;
    }
    public List<AppInfo> getApps() {
        return apps;
    }
    public void setAid(long aid) {
        this.aid = aid;
    }
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
    public void setTips(String[] tips) {
        this.tips = tips;
    }

    @Override
    public String toString() {
        return "DownloadRecommInfo [aid=" + aid + ", pkgName=" + pkgName + ", tips=" + tips + "]";
    }
    /**
     * 返回下一组有下标的是否
     * 有下一组返回true, 无则返回false
     * @return
     */
    public boolean nextGroupForIndex() {
        if (apps.size() == 0) {
            startIndex = endIndex = 0;
            return false;
        }
        // Example with 6 apps: [0,4) becomes [4,8), which is read as apps 4,5,0,1.
        startIndex = endIndex;
        endIndex = endIndex + DISTANCEINTERVAL;
        //越界更新起始下标
        if (startIndex >= apps.size()) {
            // Continuing with 6 apps: [4,8) becomes [8,12), and 8 % 6 gives the window [2,6).
            startIndex = startIndex % apps.size();
            endIndex = startIndex + DISTANCEINTERVAL;
        }
        return true;
    }
    /**
     * 返回当前组的下标
     * @return
     */
    public int getCurrentGroupPosition() {
        // Integer division, so a wrapped start such as 2 still reports group 0.
        return startIndex/DISTANCEINTERVAL;
    }
    
    /**
     * 返回当前组的列表项
     * 当无列表项时返回null
     * @return
     */
    public List<AppInfo> getCurrentGroup() {
        if (apps.size() == 0) {
            return null;
        }
        List<AppInfo> itemInfos = new ArrayList<AppInfo>();
        try {
            if (endIndex <= apps.size()) {
                for (int i = startIndex; i < endIndex; i++) {
                    itemInfos.add(apps.get(i));
                }
            } else {
                for (int i = startIndex; i < apps.size(); i++) {
                    itemInfos.add(apps.get(i));
                }
                // With 6 apps and the window [4,8), 8 % 6 = 2, so apps 0 and 1 fill the group
                // after apps 4 and 5.
                int lastIndex = endIndex % apps.size();
                for (int i = 0; i < lastIndex; i++) {
                    itemInfos.add(apps.get(i));
                }
            }
        } catch (Exception e) {
            // On an exception, the items gathered so far are returned rather than null.
            LogUtils.e(e);
        }
        return itemInfos;
    }

}
