/*
 * Per-package record of a setting time and silent duration, with the same fields and constant as
 * UpdateSettingInfo.
 */
package com.priravan.market.model;

public class UpdateSettingInfoForAnzhiDB {

    /**
     * The L suffix makes the literal and the multiplication long, since the value is too large for
     * an int.
     */
    public static final long NO_UPDATE_PROMPT_DURATION = 214272000000L * 3;

    // 包名
    private String packageName;

    // 设置时间
    private long settingTime;

    // 静默时长
    private long silentDuration;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSettingTime() {
        return settingTime;
    }

    public void setSettingTime(long settingTime) {
        this.settingTime = settingTime;
    }

    public long getSilentDuration() {
        return silentDuration;
    }

    public void setSilentDuration(long silentDuration) {
        this.silentDuration = silentDuration;
    }

}
