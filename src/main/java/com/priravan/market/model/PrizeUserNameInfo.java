/*
 * Pairs a prize record from PrizeBaseInfo with the name of the user who won it and the win time as
 * text.
 */
package com.priravan.market.model;

/**
 * 存储用户名bean
 */
public class PrizeUserNameInfo extends PrizeBaseInfo {

    /**
     * 领取奖品的用户名称
     */
    private String mUserName;

    /**
     * 获奖时间
     */
    private String mDrawTime;

    /**
     * 获取领取奖品用户的名称
     *
     * @return 领取奖品用户的名称
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     *
     * @param userName, 领取奖品用户的名称
     */
    public void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * 获取获奖时间
     *
     * @return 获奖时间
     */
    public String getDrawTime() {
        return mDrawTime;
    }

    /**
     * 设置获奖时间
     *
     * @param drawTime 获奖时间
     */
    public void setDrawTime(String drawTime) {
        this.mDrawTime = drawTime;
    }

    @Override
    public String toString() {
        // Prints only the two fields declared here, not the inherited prize fields, since it does
        // not call super.toString().
        return "PrizeUserNameInfo [mUserName=" + mUserName + ", mDrawTime=" + mDrawTime + "]";
    }
}
