package com.priravan.market.model.zhiyoo;

/**
 * How often a forum page path was visited within one hour.
 */
public class AnalysisInfo {
    private int id;
    /**
     * The hour, such as "2016-05-20 13".
     */
    private String duration;
    private String path;
    private int count;

    public AnalysisInfo() {
    }

    /**
     * The first visit of path in the hour duration.
     */
    public AnalysisInfo(String duration, String path) {
        this.duration = duration;
        this.path = path;
        this.count = 1;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
