/*
 * Holds what a keyword search returns when nothing is found: an image URL to show and a combined
 * page id and status sum value. The URL starts as null and the sum as 0 until the setters run.
 */
package com.priravan.market.model;

/**
 * 根据关键字搜索不到内容时返回的图片地址和PageID和StatusSum
 */

public class NoContentImgInfo {
    /** 无搜索内容时PageID和 StatusSum */
    private long mPageIdStatusSum =0l;

    /** 无内容时返回的图片地址 */
    private String mURL= null;

    /**
     * 获取PageIdStatusSum
     */
    public long getPageIdStatusSum() {
        return mPageIdStatusSum;
    }

    /**
     * 得到无内容时返回的图片地址
     */
    public String getURL() {
        return mURL;
    }

    /**
     * 设置PageIdStatusSum
     */
    public void setPageIdStatusSum(long l) {
        mPageIdStatusSum = l;
    }

    /**
     * 设置无内容时返回的图片地址
     */
    public void setURL(String s) {
        mURL = s;
    }
}
