/*
 * Carries one download row of the old database as plain fields. These cover app identity (id,
 * package, version code, title, developer, icon), file data (apk path, MIME type, addresses) and
 * transfer state (status, task type, byte counts, part and range values). Setters fill the fields
 * and getters read them back with no checks and no derived values. Each field therefore keeps
 * whatever the database reader stored, and unset ints read as 0 and strings as null.
 */
package com.priravan.market.model;

/**
 * A download record of the old database, read when moving downloads to the new one.
 */
public class OldDownloadInfo {
    private String apkPath;

    /**
     * A long, unlike the int counters below, so large ids fit.
     */
    private long appId;

    private int appVersionCode;

    /**
     * An int, so it can hold at most 2,147,483,647. The same limit applies to totalBytes, partSize
     * and the range fields.
     */
    private int currentBytes;

    private String developerInc;

    private String downloadUrl;

    /**
     * Kept as a String, not a boolean, and returned exactly as stored.
     */
    private String hasComment;

    private String iconUrl;

    private String mimeType;

    /**
     * Kept apart from downloadUrl; nothing here chooses between the two addresses.
     */
    private String mutilPartUrl;

    private String packageName;

    private int partSize;

    /**
     * rangeFrom and rangeTo are independent ints. No check here keeps rangeFrom at or below
     * rangeTo.
     */
    private int rangeFrom;

    private int rangeTo;

    /**
     * Stored as the raw code from the old row; this class gives it no meaning.
     */
    private int status;

    private int taskType;

    private String title;

    private int totalBytes;

    /**
     * An int copied from the row with no check on its value.
     */
    private int uid;

    /**
     * Set apart from partSize and the ranges, with no consistency check between them.
     */
    private int currentPart;

    public String getApkPath() {
        return apkPath;
    }

    public long getAppId() {
        return appId;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public int getCurrentBytes() {
        return currentBytes;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public String getDeveloperInc() {
        return developerInc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getHasComment() {
        return hasComment;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMutilPartUrl() {
        return mutilPartUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPartSize() {
        return partSize;
    }

    public int getRangeFrom() {
        return rangeFrom;
    }

    public int getRangeTo() {
        return rangeTo;
    }

    public int getStatus() {
        return status;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public int getUid() {
        return uid;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setCurrentBytes(int currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setDeveloperInc(String developerInc) {
        this.developerInc = developerInc;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setHasComment(String hasComment) {
        this.hasComment = hasComment;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setMutilPartUrl(String mutilPartUrl) {
        this.mutilPartUrl = mutilPartUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPartSize(int partSize) {
        this.partSize = partSize;
    }

    public void setRangeFrom(int rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public void setRangeTo(int rangeTo) {
        this.rangeTo = rangeTo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
