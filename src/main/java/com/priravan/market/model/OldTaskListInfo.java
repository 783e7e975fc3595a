/*
 * Holds one history-version entry for an app: its identity (id, name, package, author), icons,
 * version name and code, size, and download-queue bookkeeping such as download state, queue time,
 * task type, queue count and position. Several flags are not booleans: download state, in-queue
 * and has-comment are strings, and the history-version flag is an int. Every field is a plain
 * value with no validation or derived logic; unset strings are null and numbers are zero.
 */
package com.priravan.market.model;

/**
 * 历史版本
 */
public class OldTaskListInfo {
    /** 应用的ID */
    private long aid;
    /** 应用名称 */
    private String name;
    /** 应用的包名 */
    private String packageName;
    /** 应用的图标 */
    private String icon;
    /** 应用程序的GIF图标 */
    private String iconGif;
    /**应用程序作者**/
    private String author;
    /** 应用程序的版本名 */
    private String versionName;
    /** 应用的大小 */
    private int size;
    /** 应用的版本号 */
    private int versionCode;
    /** 下载状态 */
    private String downloadState;
    /** 是否在队列中 */
    private String isTaskQueue;
    /** 是否有评论 */
    private String hasComment;
    /** 下载队列时间 */
    private long downloadQueueTime;
    /** 任务类型 */
    private int taskType;
    /** 队列数量 */
    private int queueNum;
    /** 位置  */
    private int queueNO;
    /** 是否是历史版本 isHistoryVersion*/
    private int isHistoryVersion;
    
    /**
     * 获得AId
     */
    public long getAid() {
        return aid;
    }

    /**
     * 获得此AId的名字
     */
    public String getName() {
        return name;
    }

    /**
     * 获得此AId的包名
     */
    public String getPackageName() {
        return packageName;
    }

  
    
    /**
     * Returns the static icon address; the animated one is kept separately in iconGif.
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 获得GIF图标
     */
    public String getIconGif() {
        return iconGif;
    }

    /**
     * 得到作者
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 获取版本名称如5.0.1.1这样
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * 获取此应用的大小
     */
    public int getSize() {
        // Size is stored as an int exactly as given; no unit conversion happens here.
        return size;
    }

    /**
     * 获取此应用的版本号
     */
    public int getVersionCode() {
        return versionCode;
    }

    /**
     * 设置Aid
     */
    public void setAid(long aid) {
        this.aid = aid;
    }

    /**
     * 设置名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置包名
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 设置图标
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 设置gif图片
     */
    public void setIconGif(String icongif) {
        this.iconGif = icongif;
    }

    /**
     * 设置作者
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 设置版本名5.0这样
     */
    public void setVersionName(String versname) {
        this.versionName = versname;
    }

    /**
     * 设置大小
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * 设置版本号
     */
    public void setVersionCode(int version) {
        this.versionCode = version;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }
    
    /**
     * The in-queue flag is text, so callers compare string values rather than test a boolean, and
     * it is null until set.
     */
    public String getIsTaskQueue() {
        return isTaskQueue;
    }
    
    public void setIsTaskQueue(String isTaskQueue) {
        this.isTaskQueue = isTaskQueue;
    }
    
    /**
     * Like the in-queue flag, the has-comment flag is stored as text and is null until set.
     */
    public String getHasComment() {
        return hasComment;
    }
    
    public void setHasComment(String hasComment) {
        this.hasComment = hasComment;
    }
    
    /**
     * Queue time is a raw long with no conversion, and it reads 0 until setDownloadQueueTime is
     * called.
     */
    public long getDownloadQueueTime() {
        return downloadQueueTime;
    }
    
    public void setDownloadQueueTime(long downloadQueueTime) {
        this.downloadQueueTime = downloadQueueTime;
    }
    
    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getQueueNum() {
        return queueNum;
    }

    public void setQueueNum(int queueNum) {
        this.queueNum = queueNum;
    }

    /**
     * queueNO holds the entry's position and queueNum the queue count; both default to 0.
     */
    public int getQueueNO() {
        return queueNO;
    }

    public void setQueueNO(int queueNO) {
        this.queueNO = queueNO;
    }
    
    /**
     * The history-version flag is an int rather than a boolean, and any value is stored unchecked.
     */
    public int getIsHistoryVersion() {
        return isHistoryVersion;
    }

    public void setIsHistoryVersion(int isHistoryVersion) {
        this.isHistoryVersion = isHistoryVersion;
    }
}
