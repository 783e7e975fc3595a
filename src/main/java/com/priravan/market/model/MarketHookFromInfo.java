/*
 * Records where a market launch came from: a channel code, the package that was in front before
 * the launch, daily and total launch counts, last access time, launch direction and source type.
 * The two string fields start as empty strings rather than null, so their getters return "" until
 * set, and every numeric field defaults to zero. Nothing here updates the counters or the time;
 * callers set each value explicitly.
 */
package com.priravan.market.model;

/**
 * 市场启动来源信息
 */
public class MarketHookFromInfo {

    /**
     * Record identifier; it stays 0 until setId is called, since nothing else in this class
     * assigns it.
     */
    private long id;
    /**
     * 渠道号,如:Uc
     */
    private String channelCode = "";
    /**
     * 启动之前的软件包名,如:Uc的包名
     */
    private String fromWho = "";
    /**
     * 今日新启动数量
     */
    private int newLaunchCount;
    /**
     * 累计启动数量
     */
    private int launchedCount;
    /**
     * 最后访问时间
     */
    private long lastModifyTime;
    /**
     * 市场启动方向
     */
    private int direction;
    /**
     * 来源类型
     */
    private int fromType;


    public String getFromWho() {
        return fromWho;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public long getId() {
        return id;
    }

    public int getNewLaunchCount() {
        return newLaunchCount;
    }

    public int getLaunchedCount() {
        return launchedCount;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public int getDirection() {
        return direction;
    }

    public int getFromType() {
        return fromType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    /**
     * Passing null replaces the empty-string default, so getFromWho can then return null.
     */
    public void setFromWho(String fromWho) {
        this.fromWho = fromWho;
    }

    public void setNewLaunchCount(int newLaunchCount) {
        this.newLaunchCount = newLaunchCount;
    }

    public void setLaunchedCount(int launchedCount) {
        this.launchedCount = launchedCount;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
