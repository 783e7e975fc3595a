/*
 * Holds one group of the phone-cleaning results: a name, its list of CleanPhoneInfo entries, and
 * UI flags for whether the group is expanded or selected. It implements SectionDataInterface so a
 * sectioned list can ask it for its child count through size(). The flags and counters are plain
 * fields, and no method here changes one from another.
 */
package com.priravan.market.model;

import com.priravan.market.ui.adapter.SectionDataInterface;

import java.util.List;

/**
 * 清理手机返回的数据列表组
 * 
 * 
 */
public class CleanGroupInfo implements  SectionDataInterface<CleanPhoneInfo>{
    
    /** 判断列表是否展开或关闭的 */
    protected  boolean mExpand = false;

    /** * 被选中 */
    protected  boolean mSelected = false;

    /**
     * Starts false and changes only through setEnd; nothing in this class sets it from the item
     * list.
     */
    protected boolean isEnd=false;

    private boolean isHalf;// 接口返回的group是否已经传完（false）或者是记录数已达到上限（true）

    private long Total_groups;// 总记录数

    private String groupName;// 组名 开机启动 内存使用

    private List<CleanPhoneInfo> items;// 该环境下的子项 比如 手机名字 优酷 qq 等等

    public boolean isHalf() {
        return isHalf;
    }

    public void setHalf(boolean isHalf) {
        this.isHalf = isHalf;
    }

    public long getTotal_groups() {
        return Total_groups;
    }

    public void setTotal_groups(long total_groups) {
        Total_groups = total_groups;
    }

    
    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<CleanPhoneInfo> getItems() {
        return items;
    }

    public void setItems(List<CleanPhoneInfo> items) {
        this.items = items;
    }

    public boolean ismExpand() {
        return mExpand;
    }

    public void setmExpand(boolean mExpand) {
        this.mExpand = mExpand;
    }

    public boolean getmSelected() {
        return mSelected;
    }

    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    /**
     * Reports 0 when items has never been set or was set to null, so a section with no list shows
     * no rows instead of throwing.
     */
    @Override
    public int size() {
        return items == null?0 : items.size();
    }
    
}
