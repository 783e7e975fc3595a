/*
 * Records a launch page change as a code, a timestamp and an aid, with a readable toString.
 */
package com.priravan.market.model;

/**
 * 记录跳转类型code值
 */

public class LaunchPageChangeInfo {

    private int mCode;

    private long mTimeStamp;

    private long mAid;

    public int getCode() {
        return mCode;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public long getAid() {
        return mAid;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public void setAid(long aid) {
        mAid = aid;
    }

    @Override
    public String toString() {
        // For code 3, time 100 and aid 7 this returns "code:3--------time:100-------------aid:7".
        return "code:" + mCode + "--------time:" + mTimeStamp + "-------------aid:" + mAid;
    }
}
