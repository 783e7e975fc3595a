/*
 * Tracks one thread's slice of an app download: its byte range, slice size, bytes done and a flag
 * for a shortened range. addDownloadedBytes moves the start forward as data arrives.
 * updateRangeInfoForHelped lets the slice be cut so another thread can take over its tail. Those
 * two methods and isRangeToChanged are synchronized on the instance.
 */
package com.priravan.market.model;

import com.priravan.market.util.LogUtilsLocal;

/**
 * 应用下载状态信息
 *
 */
public class DownloadThreadInfo {

    private long id; // 数据库号
    private long aid; // 应用id
    private int threadId; // 线程ID
    private long rangeFrom; // 起始位置
    private long rangeTo; // 结束位置
    private long threadSize; // 分割数据大小,在重新分割任务时需要实时更新这个值
    private long currentBytes; // 已完成数据量
    private String downloadUrl; // 下载路径
    private int state;
    private boolean rangeToChanged; // 结束位置是否改变

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public long getRangeFrom() {
        return rangeFrom;
    }

    public void setRangeFrom(long rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public long getRangeTo() {
        return rangeTo;
    }

    public void setRangeTo(long rangeTo) {
        this.rangeTo = rangeTo;
    }

    public long getCurrentBytes() {
        // Caps the reported progress at threadSize, so bytes received past a shrunken slice are
        // not counted.
        return currentBytes > threadSize ? threadSize : currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    /**
     * Advances rangeFrom along with currentBytes, so rangeFrom always points to the next byte this
     * thread still needs.
     */
    public synchronized void addDownloadedBytes(int size) {
        currentBytes += size;
        rangeFrom += size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getThreadSize() {
        return threadSize;
    }

    public void setThreadSize(long threadSize) {
        this.threadSize = threadSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String threadUrl) {
        this.downloadUrl = threadUrl;
    }

    public boolean isDownloadCompleted() {
        return currentBytes >= threadSize;
    }

    public synchronized boolean isRangeToChanged() {
        return rangeToChanged && currentBytes >= threadSize;
    }

    /**
     * 一定要在新启动的线程完成以后调用这个方法，避免多线程问题
     * @param rangeToChanged
     */
    public void setRangeToChanged(boolean rangeToChanged) {
        this.rangeToChanged = false;
    }

    public synchronized boolean updateRangeInfoForHelped(long trueRangeTo, long newThreadSize) {
        // A cut is made only if more than 10 * 1024 = 10240 bytes remain. For example, rangeFrom
        // 100000 and trueRangeTo 150000 leaves 50000, so it is accepted.
        if (trueRangeTo - rangeFrom > 10 * 1024) {
            rangeToChanged = true;
            rangeTo = trueRangeTo;
            // Takes the handed-off bytes out of this slice's size, so completion is measured
            // against the shorter slice.
            threadSize -= newThreadSize;
            return true;
        }
        else {
            LogUtilsLocal.log2File(aid + " not require helper thread to download " + threadId);
            return false;
        }
    }

    public boolean atBeginOfCurrentPart() {
        // Uses the capped value, so this is also true whenever threadSize is 0.
        return getCurrentBytes() == 0;
    }

    @Override
    public String toString() {
        return "aid " + aid + ", tid " + threadId + ", rangefrom " + rangeFrom + ", rangeto " + rangeTo + ", threadsize " + threadSize + ", currentbytes " + currentBytes;
    }
}
