/*
 * Holds one tip or tag bucket: an id, a name, and an inclusive weight range from mWeightFrom to
 * mWeightTo, through plain getters and setters.
 */
package com.priravan.market.model;

public class TipsInfo {
    private int mId;// tips系统id or 标签桶id
    private String mTipName;// Tips名字
    /**
     * Going by the field comments, both ends of the range are included, so a range from 3 to 5
     * covers 3, 4 and 5. Nothing here checks that mWeightFrom is not greater than mWeightTo.
     */
    private int mWeightFrom;// tips 显示类别 大于等于段
    private int mWeightTo;// tips 显示类别 小于等于段
    
    public String getTipName() {
        return mTipName;
    }
    
    public int getWeightFrom() {
        return mWeightFrom;
    }
    
    public int getWeightTo() {
        return mWeightTo;
    }
    
    public int getId() {
        return mId;
    }
    
    public void setTipName(String mTipName) {
        this.mTipName = mTipName;
    }
    
    public void setWeightFrom(int mWeightFrom) {
        this.mWeightFrom = mWeightFrom;
    }
    
    public void setWeightTo(int mWeightTo) {
        this.mWeightTo = mWeightTo;
    }
    
    public void setId(int mId) {
        this.mId = mId;
    }
}
