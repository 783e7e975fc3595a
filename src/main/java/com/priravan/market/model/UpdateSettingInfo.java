/*
 * Per-package record of when an update-prompt setting was made and how long prompts stay silent.
 */
package com.priravan.market.model;

public class UpdateSettingInfo {

    /**
     * The literal needs its L suffix to compile because it exceeds int range, so the product is
     * computed in long arithmetic.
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
