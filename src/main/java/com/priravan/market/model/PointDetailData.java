/*
 * Groups a point total with the list of point detail records behind it. The list starts empty, and
 * both values are replaced wholesale through setters.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分明细
 */
public class PointDetailData {

    private long mPoints;

    /**
     * Starts as an empty list, so getDetailInfos returns non-null until setDetailInfos is passed
     * null.
     */
    private List<PointDetailInfo> detailInfos = new ArrayList<PointDetailInfo>();

    /**
     * 获取积分详情列表
     *
     * @return
     */
    public List<PointDetailInfo> getDetailInfos() {
        // Returns the stored list itself, so a caller that adds to it changes this object's
        // contents.
        return detailInfos;
    }

    /**
     * 设置详情
     *
     * @param detailInfos
     */
    public void setDetailInfos(List<PointDetailInfo> detailInfos) {
        this.detailInfos = detailInfos;
    }


    /**
     * 获取积分数据
     *
     * @return
     */
    public long getmPoints() {
        return mPoints;
    }

    /**
     * 设置积分数据
     *
     * @param points
     */
    public void setPoints(long points) {
        this.mPoints = points;
    }

}
