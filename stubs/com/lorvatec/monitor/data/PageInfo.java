// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.data;

public class PageInfo {
    private String pageName;
    private String ct;
    private String startTime;
    private String endTime;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
