/*
 * AppInfo subclass that adds five plain fields: frameIndex, frameUrl, startTime, endTime and
 * frameType. Each has a getter and a setter with no checks, so nothing keeps startTime before
 * endTime or limits the index and type to any range.
 */
package com.priravan.market.model;

public class FrameAniInfo extends AppInfo {
    private int frameIndex;
    private String frameUrl;
    private long startTime;
    private long endTime;
    private int frameType;

    public long getStartTime() {
        return startTime;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFrameUrl() {
        return frameUrl;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameIndex(final int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void setFrameUrl(final String frameUrl) {
        this.frameUrl = frameUrl;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

    public void setFrameType(final int frameType) {
        this.frameType = frameType;
    }

}
