/*
 * Holds one lottery entry's point cost, gift description, remark and display flag as plain mutable
 * fields set and read through accessors, with toString printing all four for logging.
 */
package com.priravan.market.model;

// 抽奖信息
public class LotteryInfo {

    private boolean isDisplay;
    private int mPayPoints;
    private String mGiftDesc;
    private String mRemark;

    public int getPayPoints() {
        return mPayPoints;
    }

    public void setPayPoints(int payPoints) {
        this.mPayPoints = payPoints;
    }

    public String getGiftDesc() {
        return mGiftDesc;
    }

    public void setGiftDesc(String giftDesc) {
        this.mGiftDesc = giftDesc;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }
    public boolean isDisplay() {
        return isDisplay;
    }

    public void setDisplay(boolean isDisplay) {
        this.isDisplay = isDisplay;
    }

    @Override
    public String toString() {
        // The printed order differs from the declaration order: the display flag comes last here,
        // after the remark.
        return "LotteryInfo [mPayPoints=" + mPayPoints + ", mGiftDesc="
                + mGiftDesc + ", mRemark=" + mRemark + ", isDisplay="
                + isDisplay + "]";
    }
}
