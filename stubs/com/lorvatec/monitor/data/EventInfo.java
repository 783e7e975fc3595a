// Stand-in for the Lorvatec monitor (analytics) SDK (com.lorvatec.monitor), which no registry serves: it stores and uploads nothing.
package com.lorvatec.monitor.data;

public class EventInfo {
    private String eventId;
    private String time;
    private String eventName;
    private String eventParams;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventParams(String eventParams) {
        this.eventParams = eventParams;
    }
}
