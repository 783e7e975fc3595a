/*
 * Carries one push record: a count, the AppInfo it refers to, a begin time and an end time, and a
 * clean-state code, each with a plain getter and setter. toString prints all five values,
 * including the AppInfo's own text.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

/**
 * 推送管理一键更新推送信息数据信息
 */
public class AllUpdateShortcutPushInfo extends BaseInfo {
    private int count;
    private AppInfo appInfo;
    private long beginTime;
    private long endTime;
    /**
     * Any int is accepted; nothing in this class checks its range.
     */
    private int cleanState;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCleanState() {
        return cleanState;
    }

    public void setCleanState(int cleanState) {
        this.cleanState = cleanState;
    }

    @Override
    public String toString() {
        return "AllUpdateShortcutPushInfo [mCount=" + count + ", mAppInfo="
                + appInfo + ", mBeginTime=" + beginTime + ", mEndTime="
                + endTime + ", mCleanState=" + cleanState + "]";
    }

}
