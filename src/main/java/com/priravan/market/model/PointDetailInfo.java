/*
 * Describes one line of a point history: a text description, a point amount, a flag for added or
 * deducted points and the change time as text. Every setter stores its value as given, with no
 * validation.
 */
package com.priravan.market.model;

/**
 * 积分明细信息
 */
public class PointDetailInfo {

    /**
     * 每一条记录
     */
    private String mPointDesc;

    /**
     * 每一条记录对应的积分
     */
    private int mPointCount;

    /**
     * 加分或减分 <br/>
     * 0减分<br/>
     * 1加分
     */
    private int mPlusFlag;

    /**
     * 每一条记录积分修改时间
     */
    private String mPointDoneTime;

    /**
     * 获取积分描述
     *
     * @return
     */
    public String getPointDesc() {
        return mPointDesc;
    }

    /**
     * 设置积分描述
     *
     * @param pointDesc
     */
    public void setPointDesc(String pointDesc) {
        this.mPointDesc = pointDesc;
    }

    /**
     * 获取积分数目
     *
     * @return
     */
    public int getPointCount() {
        return mPointCount;
    }

    /**
     * 设置积分数目
     *
     * @param pointCount
     */
    public void setPointCount(int pointCount) {
        this.mPointCount = pointCount;
    }

    /**
     * 设置加分or减分
     *
     * @param plusFlag
     */
    public void setPlusFlag(int plusFlag) {
        // No check limits the flag to 0 or 1; any int is kept and returned unchanged.
        this.mPlusFlag = plusFlag;
    }

    /**
     * 获取加分or减分
     *
     * @return
     */
    public int getPlusFlag() {
        return mPlusFlag;
    }

    /**
     * 获取修改时间
     *
     * @return
     */
    public String getPointDoneTime() {
        // The time is held as text, so nothing here parses or orders records by it.
        return mPointDoneTime;
    }

    /**
     * 设置修改时间
     *
     * @param pointDoneTime
     */
    public void setPointDoneTime(String pointDoneTime) {
        this.mPointDoneTime = pointDoneTime;
    }

    @Override
    public String toString() {
        // Prints all four fields, with the flag shown as its raw number.
        return "PointDetailInfo [mPointDesc=" + mPointDesc + ", mPointCount=" + mPointCount + ", mPlusFlag="
                + mPlusFlag + ", mPointDoneTime=" + mPointDoneTime + "]";
    }

}
