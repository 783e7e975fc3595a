/*
 * Holds one row of video cards and whether the row uses a single or double column. Both
 * constructors start with an empty list, so getItems and addItem work before any setItems call.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

public class CooperateVideoLineInfo {
    /**
     * 一行一个视频
     */
    public static final int TYPE_VIDEO_LINE_ONE = 1;
    /**
     * 一行三个视频
     */
    public static final int TYPE_VIDEO_LINE_THREE = 2;
    /**
     * 单列，双列
     */
    private int isSingleColum;

    private List<CooperateVideoItemInfo> items;

    /**
     * Leaves isSingleColum at 0, which matches neither TYPE_VIDEO_LINE_ONE (1) nor
     * TYPE_VIDEO_LINE_THREE (2) until it is set.
     */
    public CooperateVideoLineInfo (){
        items = new ArrayList<CooperateVideoItemInfo>();
    }
    
    /**
     * @param isSingleColum 显示类型，单列 或者双列
     */
    public CooperateVideoLineInfo (int isSingleColum) {
        this.isSingleColum = isSingleColum;
        items = new ArrayList<CooperateVideoItemInfo>();
    }

    public int getIsSingleColum() {
        return isSingleColum;
    }

    public List<CooperateVideoItemInfo> getItems() {
        return items;
    }

    public void setIsSingleColum(int isSingleColum) {
        this.isSingleColum = isSingleColum;
    }

    public void setItems(List<CooperateVideoItemInfo> items) {
        this.items = items;
    }

    /**
     * Ignores null so the row holds only real items. After setItems, additions go into the list
     * that was passed in.
     */
    public void addItem(CooperateVideoItemInfo item) {
        if (item == null) {
            return;
        }
        items.add(item);
    }

    @Override
    public String toString() {
        return "CooperateVideoLineInfo [isSingleColum=" + isSingleColum + ", items=" + items + "]";
    }
}
