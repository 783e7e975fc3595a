package com.priravan.market.model;

import com.priravan.market.control.LaunchManager;

import java.util.Set;

import org.json.JSONObject;

/**
 * 预下载信息
 */
public class PreDownloadInfo {

    /** 报名id **/
    private long mId;

    /** 展示时机 **/
    private int mShowTiming;

    /** 展示次数 **/
    private int mTimes;

    /** 实际展示次数 **/
    private int mActualTimes;

    /** 展示时间间隔(有效期) **/
    private long mInterval;

    /** 过期时间戳(结束时间) **/
    private long mEndTime;

    /** 通用跳转 **/
    private JSONObject mGeneralJump;

    /** 时间戳 **/
    private long mTimeStamp;

    /**
     * Time after launch before the item is shown. Its setter takes the value in seconds.
     */
    private long mSecondsAftLaunch;

    /** 已安装的应用集合 **/
    private Set<String> mPkgNameSet;

    private LaunchBaseInfo mLaunchInfo;

    /** 默认为false **/
    private boolean mInstallRecommend;

    /** 包名 */
    private String pkgName;

    /** 版本号 */
    private int versionCode;

    /** OpFlag */
    private int mOptFlag;

    /** 应用路径 */
    private String mApkPath;

    /**
     * 获取包名
     **/
    public String getPkgName() {
        return pkgName;
    }

    /**
     * 设置包名
     *
     * @param pkgName
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * 获取版本号
     *
     * @return
     */
    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * 获取OpFlag
     *
     * @return OpFlag
     */
    public int getOptFlag() {
        return mOptFlag;
    }

    /**
     * 设置OpFlag
     */
    public void setOptFlag(int optFlag) {
        mOptFlag = optFlag;
    }

    /**
     * 获取安装包路径
     *
     * @return
     */
    public String getApkPath() {
        return mApkPath;
    }

    /**
     * 设置安装包路径.
     *
     * @param apkPath
     */
    public void setApkPath(String apkPath) {
        mApkPath = apkPath;
    }

    /**
     * 获取展示时机
     *
     * @return mShowTiming
     */
    public int getShowTiming() {
        return mShowTiming;
    }

    /**
     * 获取id
     *
     * @return mId
     */
    public long getId() {
        return mId;
    }

    /**
     * 设置id
     *
     * @param id
     */
    public void setId(long id) {
        mId = id;
    }

    /**
     * 获取有效期
     *
     * @return mInterval
     */
    public long getInterval() {
        return mInterval;
    }

    /**
     * 设置有效期(时间间隔)
     *
     * @param interval
     */
    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * 获取已安装应用的集合
     *
     * @return
     */
    public Set<String> getPkgNameSet() {
        return mPkgNameSet;
    }

    /**
     * 是否包含包名
     *
     * @param pkgName
     * @return
     */
    public boolean containsPkg(String pkgName) {
        // Returns false when no set has been given, so no null check is needed before calling it.
        return null != mPkgNameSet && mPkgNameSet.contains(pkgName);
    }

    /**
     * 设置应用集合
     */
    public void setPkgNameSet(Set<String> pkgNameSet) {
        mPkgNameSet = pkgNameSet;
    }

    /**
     * 设置展示时机
     *
     * @param showTiming
     */
    public void setShowTiming(int showTiming) {
        mShowTiming = showTiming;
    }

    /**
     * 获取展示次数
     *
     * @return mTimes
     */
    public int getTimes() {
        return mTimes;
    }

    /**
     * 设置展示的次数
     *
     * @param times
     */
    public void setTimes(int times) {
        mTimes = times;
    }

    /**
     * 获取实际展示次数.
     *
     * @return mActualTimes
     */
    public int getActualTimes() {
        return mActualTimes;
    }

    /**
     * 设置实际展示次数
     *
     * @param actualTimes
     */
    public void setActualTimes(int actualTimes) {
        mActualTimes = actualTimes;
    }

    /**
     * 获取起始时间
     *
     * @return mStartTime
     */
    public long getStartTime() {
        // Declared further down but set only through setStartTime; it is 0 until then.
        return mStartTime;
    }

    /**
     * 设置起始时间
     *
     * @param startTime
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    private long mStartTime;

    /**
     * 获取结束时间(过期时间)
     *
     * @return mEndTime
     */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * 设置结束时机(过期时机)
     *
     * @param mEndTime 过期时间
     */
    public void setmEndTime(long mEndTime) {
        this.mEndTime = mEndTime;
    }

    public JSONObject getmGeneralJump() {
        return mGeneralJump;
    }

    /**
     * Setting the jump JSON also parses it into mLaunchInfo, so the two always change together.
     * Assigning the field any other way would leave mLaunchInfo out of date.
     */
    public void setmGeneralJump(JSONObject mGeneralJump) {
        this.mGeneralJump = mGeneralJump;
        this.mLaunchInfo = LaunchManager.getInstance().parseLaunch(mGeneralJump);
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    /**
     * 获取跳转信息
     *
     * @return
     */
    public LaunchBaseInfo getLaunchInfo() {
        return mLaunchInfo;
    }

    /**
     * 启动后多少秒以后弹出
     *
     * @return
     */
    public long getSecondsAftLaunch() {
        return mSecondsAftLaunch;
    }

    /**
     * 设置启动后弹出时间(秒)
     *
     * @param secondsAftLaunch
     */
    public void setSecondsAftLaunch(long secondsAftLaunch) {
        mSecondsAftLaunch = secondsAftLaunch;
    }

    /***
     * 返回是否安装推荐
     *
     * @return
     */
    public boolean isInstallRecommend() {
        return mInstallRecommend;
    }

    /**
     * 设置安装成功推荐
     *
     * @param installRecommend
     */
    public void setInstallRecommend(boolean installRecommend) {
        this.mInstallRecommend = installRecommend;
    }

    /**
     * Two PreDownloadInfo objects are equal when their mId values match. hashCode is
     * derived from mId as well, so hash-based collections treat them as one.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PreDownloadInfo) {
            PreDownloadInfo downloadInfo = (PreDownloadInfo) o;
            return this.mId == downloadInfo.getId();
        }
        // Any object that is not a PreDownloadInfo falls back to identity equality.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public String toString() {
        // pkgName, versionCode, the flags, the apk path and the package set are left out of the
        // text.
        return "PreDownloadInfo [mId=" + mId + ", mShowTiming=" + mShowTiming + ", mTimes=" + mTimes + ", mActualTimes="
                + mActualTimes + ", mInterval=" + mInterval + ", mEndTime=" + mEndTime + ", mGeneralJump=" + mGeneralJump
                + ", mTimeStamp=" + mTimeStamp + ", mSecondsAfterLaunch=" + mSecondsAftLaunch + "]";
    }
}
