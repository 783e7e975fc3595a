/*
 * Describes the progress of one send-post task tied to a notification id. It starts with the name
 * "智友" and a size of 100, while currentSize and state start at 0.
 */
package com.priravan.market.model.zhiyoo;

public class SendPostProgressInfo {

    /**
     * These four fields are protected, so subclasses can read and change them without the setters.
     */
    protected String appName = "智友";
    
    protected int appSize = 100;
    
    protected int currentSize ;
    
    protected int state;
    
    private int notifyId;
    
    public SendPostProgressInfo(){
    }
    
    /**
     * Calls this() first so the field defaults are in place, then stores the notification id.
     */
    public SendPostProgressInfo(int notifyId){
        this();
        this.notifyId = notifyId;
    }
    
    public int getNotifyId(){
        return notifyId;
    }
    
    public String getAppName() {
        return appName;
    }

    public int getAppSize() {
        return appSize;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public int getState() {
        return state;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setNotifyId(int notifyId){
        this.notifyId = notifyId;
    }
}
