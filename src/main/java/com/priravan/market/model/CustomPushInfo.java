/*
 * Holds one custom push for an app: package and name, when and how often to show it, its text and
 * icon, a time window, and a JSON jump description. Setting the jump JSON also parses it through
 * LaunchManager into a LaunchBaseInfo that getLaunchInfo later returns, so the launch target is
 * worked out once at set time rather than on each read. The remaining members are plain accessors,
 * plus a flag that marks a game-assistant push.
 */
package com.priravan.market.model;

import com.priravan.market.control.LaunchManager;

import org.json.JSONObject;

public class CustomPushInfo extends CustomPushBaseInfo {

    private String mPackageName;
    private String mAppName;
    private int mShowTiming;
    private int mTimes;
    /**
     * A separate counter from mTimes; neither setter reads or limits the other.
     */
    private int mActualTimes;
    private String mPushText;
    private long mStartTime;
    private long mEndTime;
    private JSONObject mGeneralJump;
    private long mTimeStamp;
    private long mDismissTime;
    private LaunchBaseInfo mLaunchInfo;
    private int mLocation;
    private String mIconUrl;
    
    private boolean isGameAssistant = false;
    
    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public int getShowTiming() {
        return mShowTiming;
    }

    public void setShowTiming(int mShowTiming) {
        this.mShowTiming = mShowTiming;
    }

    public int getTimes() {
        return mTimes;
    }

    public void setTimes(int mTimes) {
        this.mTimes = mTimes;
    }

    public int getActualTimes() {
        return mActualTimes;
    }

    public void setActualTimes(int mActualTimes) {
        this.mActualTimes = mActualTimes;
    }

    public String getPushText() {
        return mPushText;
    }

    public void setPushText(String mPushText) {
        this.mPushText = mPushText;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    /**
     * Pairs with getEndTime despite the m prefix. mStartTime and mEndTime are stored as given,
     * with no check that start comes before end.
     */
    public void setmEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public JSONObject getmGeneralJump() {
        return mGeneralJump;
    }

    /**
     * Order matters here. The JSON is parsed in this setter, not in the getter, so later changes
     * made to the same JSONObject are not reflected in mLaunchInfo until this setter runs again.
     */
    public void setmGeneralJump(JSONObject mGeneralJump) {
        this.mGeneralJump = mGeneralJump;
        mLaunchInfo = LaunchManager.getInstance().parseLaunch(mGeneralJump);
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public long getmDismissTime() {
        return mDismissTime;
    }

    public void setmDismissTime(long mDismissTime) {
        this.mDismissTime = mDismissTime;
    }
    
    /**
     * Returns null until setmGeneralJump has been called; after that it returns whatever
     * parseLaunch produced for the last JSON passed in.
     */
    @Override
    public LaunchBaseInfo getLaunchInfo() {
        return mLaunchInfo;
    }

    public int getmLocation() {
        return mLocation;
    }

    public void setmLocation(int mLocation) {
        this.mLocation = mLocation;
    }

    public String getmIconUrl() {
        return mIconUrl;
    }

    public void setmIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    /**
     * 是否是游戏助手推送
     */
    public boolean isGameAssistant() {
        return isGameAssistant;
    }
    
    /**
     * 设置是否是游戏助手
     */
    public void setGameAssistant(boolean isGameAssistant) {
        this.isGameAssistant = isGameAssistant;
    }

    /**
     * mId is inherited from CustomPushBaseInfo, and isGameAssistant is left out of the printed
     * fields.
     */
    @Override
    public String toString() {
        return "CustomPushInfo [mId=" + mId + ", mPackageName=" + mPackageName + ", mAppName=" + mAppName + ", mShowTiming=" + mShowTiming
                + ", mTimes=" + mTimes + ", mActualTimes=" + mActualTimes + ", mPushText=" + mPushText + ", mStartTime=" + mStartTime + ", mEndTime="
                + mEndTime + ", mGeneralJump=" + mGeneralJump + ", mTimeStamp=" + mTimeStamp + ", mDismissTime=" + mDismissTime + ", mLaunchInfo="
                + mLaunchInfo + ", mLocation=" + mLocation + ", mIconUrl=" + mIconUrl + "]";
    }
}
