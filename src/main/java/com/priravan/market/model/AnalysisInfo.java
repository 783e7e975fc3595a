package com.priravan.market.model;

/**
 * A stored analytics record: the day, the time and the content sent later.
 */
public class AnalysisInfo {
    private String date;
    private long time;
    private String content;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
