/*
 * Holds the data for an update shortcut push: a count, an AppInfo, begin and end times as longs,
 * and a clean state flag, each through plain accessors.
 */
package com.priravan.market.model;

public class AllUpdateShortcutPushInfo extends BaseInfo{


    private int mCount;
    private AppInfo mAppInfo;
    /**
     * Begin and end times are stored exactly as passed; this class fixes no unit and does not
     * check their order.
     */
    private long mBeginTime;
    private long mEndTime;
    private int mCleanState;//1表示清除，0表示没有清除

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.mAppInfo = appInfo;
    }

    public long getBeginTime() {
        return mBeginTime;
    }

    public void setBeginTime(long beginTime) {
        this.mBeginTime = beginTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public int getCleanState() {
        return mCleanState;
    }

    /**
     * The value is stored as given; numbers other than 0 and 1 are not rejected.
     */
    public void setCleanState(int state) {
        this.mCleanState = state;
    }

    /**
     * Prints every field, with mAppInfo shown through its own toString, or "null" when unset.
     */
    @Override
    public String toString() {
        return "AllUpdateShortcutPushInfo [mCount=" + mCount + ", mAppInfo=" + mAppInfo + ", mBeginTime=" + mBeginTime
                + ", mEndTime=" + mEndTime + ", mCleanState=" + mCleanState + "]";
    }



}
