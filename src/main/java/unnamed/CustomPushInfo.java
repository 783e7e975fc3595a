/*
 * Holds one custom push entry: target app, display timing and counts, a text, a start and end
 * time, a jump JSON, timestamps, a location, an icon URL and its own enabled flag. setGeneralJump
 * stores the JSON and parses it at once through ActionDispatcher into a launch info. getLaunchInfo
 * returns that parsed value in place of the inherited one, so the jump must be set before the
 * launch info is read.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

import org.json.JSONObject;

/**
 * 自定义推送。
 */
public class CustomPushInfo extends PositionInfo2 {

    /**
     * Separate from BaseInfo's private packageName. setAppPkg writes only this field, so the
     * inherited getPackageName keeps returning whatever init stored.
     */
    private String packageName;

    private String appName;

    private int showTiming;

    private int times;

    private int actualTimes;

    private String pushText;

    /**
     * Stored as given. This class does not check that startTime comes before endTime.
     */
    private long startTime;

    private long endTime;

    private JSONObject generalJump;

    private long timeStamp;

    private long dismissTime;

    /**
     * Filled only by setGeneralJump. The inherited field written by setLaunchInfo is not read by
     * getLaunchInfo here.
     */
    private LaunchBaseInfo launchInfo;

    private int location;

    private String iconUrl;

    /**
     * Per-entry flag that starts false. It is unrelated to the static BaseInfo.enabled, which
     * isValid still checks.
     */
    private boolean pushEnabled = false;

    public CustomPushInfo() {
    }

    public String getAppPkg() {
        return packageName;
    }

    public void setAppPkg(String appPkg) {
        this.packageName = appPkg;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getShowTiming() {
        return showTiming;
    }

    public void setShowTiming(int showTiming) {
        this.showTiming = showTiming;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getActualTimes() {
        return actualTimes;
    }

    public void setActualTimes(int actualTimes) {
        this.actualTimes = actualTimes;
    }

    public void setPushText(String pushText) {
        this.pushText = pushText;
    }

    public String getPushText() {
        return pushText;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Parsing runs on every call, so a later call replaces both the JSON and the launch info with
     * whatever parseLaunchInfo returns for the new JSON.
     */
    public void setGeneralJump(JSONObject generalJump) {
        this.generalJump = generalJump;
        launchInfo = ActionDispatcher.getInstance().parseLaunchInfo(generalJump);
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getDismissTime() {
        return dismissTime;
    }

    public void setDismissTime(long dismissTime) {
        this.dismissTime = dismissTime;
    }

    /**
     * Overridden so callers see the parsed jump. BaseInfo.getLaunchBaseInfo still returns the
     * inherited field, which setGeneralJump does not touch.
     */
    @Override
    public LaunchBaseInfo getLaunchInfo() {
        return launchInfo;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isEnabled() {
        return pushEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.pushEnabled = enabled;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CustomPushInfo [");
        sb.append("mId=");
        sb.append(id);
        sb.append(", mPackageName=");
        sb.append(packageName);
        sb.append(", mAppName=");
        sb.append(appName);
        sb.append(", mShowTiming=");
        sb.append(showTiming);
        sb.append(", mTimes=");
        sb.append(times);
        sb.append(", mActualTimes=");
        sb.append(actualTimes);
        sb.append(", mPushText=");
        sb.append(pushText);
        sb.append(", mStartTime=");
        sb.append(startTime);
        sb.append(", mEndTime=");
        sb.append(endTime);
        sb.append(", mGeneralJump=");
        sb.append(generalJump);
        sb.append(", mTimeStamp=");
        sb.append(timeStamp);
        sb.append(", mDismissTime=");
        sb.append(dismissTime);
        sb.append(", mLaunchInfo=");
        sb.append(launchInfo);
        sb.append(", mLocation=");
        sb.append(location);
        sb.append(", mIconUrl=");
        sb.append(iconUrl);
        sb.append("]");
        return sb.toString();
    }
}
