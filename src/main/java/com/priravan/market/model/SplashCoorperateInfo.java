/*
 * Extends a splash entry with data used when a partner ad is fetched: show and click URLs, an ad
 * source code and a merged flag.
 */
package com.priravan.market.model;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 启动广告找联盟广告时的一些数据
 */
public class SplashCoorperateInfo extends SplashInfo{
    /**
     * 欲展示地址
     */
    private String mShowUrl;

    /**
     * 欲点击地址
     */
    private String mClickUrl;

    /**
     * 下面的数据是用于SplashInfo的对象中没有用的
     */
    private int mAdFrom;

    /**
     * An AtomicBoolean, so reads and writes of the merged flag are atomic and visible across
     * threads, unlike the plain fields beside it.
     */
    private AtomicBoolean mIsMerged = new AtomicBoolean(false);

    public String getShowUrl() {
        return mShowUrl;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    /**
     * Reads the flag set by setIsMerged; it starts as false.
     */
    public boolean IsMerged() {
        return mIsMerged.get();
    }

    public int getAdFrom() {
        return mAdFrom;
    }

    public void setShowUrl(String showUrl) {
        this.mShowUrl = showUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.mClickUrl = clickUrl;
    }

    public void setIsMerged(boolean value) {
        mIsMerged.set(value);
    }

    public void setAdFrom(int adFrom) {
        mAdFrom = adFrom;
    }

}
