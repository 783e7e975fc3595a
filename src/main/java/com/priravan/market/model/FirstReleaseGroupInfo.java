/*
 * Adds a time-line marker (recent or history) to BaseGroupInfo. The marker defaults to 0, which is
 * GROUP_TIME_LINE_RECENTERLY, and setTimeLine does not check its input.
 */
package com.priravan.market.model;

public class FirstReleaseGroupInfo<Item> extends BaseGroupInfo<Item>{
    
    public static final int GROUP_TIME_LINE_RECENTERLY = 0;/**近期数据*/
    public static final int GROUP_TIME_LINE_HISTORY = 1;/**历史数据*/
    
    private int mTimeLine;//时间分组，0为近期，1为历史

    public int getTimeLine() {
        return mTimeLine;
    }

    public void setTimeLine(int timeLine) {
        this.mTimeLine = timeLine;
    }
}
