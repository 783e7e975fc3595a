/*
 * One entry of a task list: id, type, name, score, progress counts, description, time strings, a
 * daily limit, a nested TaskCheckInfo and a view expand state. Progress is kept in two fields,
 * tFinishedNum and tFinishedNumServer. Both start at FINISHED_DEFAULT (-2) and are set
 * independently, while tTotalNum starts at TOTAL_DEFAULT (0). Every member is a plain getter or
 * setter.
 */
package com.priravan.market.model;

/**
 * 任务列表 json项
 * ***/
public class TaskInfo {
    // 进行中数量默认设置为-2
    public static final int FINISHED_DEFAULT = -2;
    /**
     * Because finished counts start at -2, reading -2 means no count has been set yet, unless a
     * setter was given -2 explicitly.
     */
    public static final int TOTAL_DEFAULT = 0;
    /**
     * The id is a long here, while TaskResultInfo keeps the task id as a String.
     */
    private long tId;
    private String tType;
    private String tName;
    /**
     * The score is kept as a String, not a number.
     */
    private String tScore;
    private int tFinishedNum = FINISHED_DEFAULT;
    private int tTotalNum = TOTAL_DEFAULT;
    private String tDescription;
    private String tFinishTime;
    /**
     * This field is only written by setFinishedNumServer, so it can differ from tFinishedNum.
     */
    private int tFinishedNumServer = FINISHED_DEFAULT;
    private String tRemark;
    private String tExepand;
    /**
     * All four time fields are strings with no format enforced here.
     */
    private String endTime;
    private String updateTime;
    private String startTime;
    private String createTime;
    private TaskCheckInfo checkInfo;
    /**
     * Starts at 0 until setSublimit is called.
     */
    private long tSublimit; //对应taskList里面的“taskSubLimit”，代表每天可以完成的次数。
    /**
     * Holds view state only. It is null until setViewExpandStatus is called.
     */
    private BaseAppInfo.ExpandStatus mViewExpandStatus = null;
    
    public long getId() {
        return tId;
    }
    
    public String getRemark() {
        return tRemark;
    }
    
    /**
     * The spelling "Exepand" is used in the field, getter and setter alike.
     */
    public String getExepand() {
        return tExepand;
    }
    
    public String getCreateTime() {
        return createTime;
    }
    
    public String getUpdateTime() {
        return updateTime;
    }
    
    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getType() {
        return tType;
    }
    
    public String getName() {
        return tName;
    }
    
    public String getScore() {
        return tScore;
    }
    
    public int getFinishedNum() {
        return tFinishedNum;
    }
    
    public int getTotalNum() {
        return tTotalNum;
    }
    
    public String getDescription() {
        return tDescription;
    }
    
    public String getFinishTime() {
        return tFinishTime;
    }
    
    public int getFinishedNumServer() {
        return tFinishedNumServer;
    }

    public TaskCheckInfo getCheckInfo() {
        return checkInfo;
    }

    public long getSublimit() {
        return tSublimit;
    }

    public BaseAppInfo.ExpandStatus getViewExpandStatus() {
        return mViewExpandStatus;
    }

    public void setId(long taskId) {
        this.tId = taskId;
    }

    public void setType(String tType) {
        this.tType = tType;
    }

    public void setRemark(String tRemark) {
        this.tRemark = tRemark;
    }

    public void setName(String tName) {
        this.tName = tName;
    }

    public void setScore(String tScore) {
        this.tScore = tScore;
    }

    public void setFinishedNum(int tFinishedNum) {
        this.tFinishedNum = tFinishedNum;
    }

    public void setTotalNum(int tTotalNum) {
        this.tTotalNum = tTotalNum;
    }

    public void setDescription(String tDescription) {
        this.tDescription = tDescription;
    }

    public void setFinishTime(String tFinishTime) {
        this.tFinishTime = tFinishTime;
    }

    public void setFinishedNumServer(int tFinishedNumServer) {
        this.tFinishedNumServer = tFinishedNumServer;
    }

    public void setExepand(String tExepand) {
        this.tExepand = tExepand;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCheckInfo(TaskCheckInfo checkInfo) {
        this.checkInfo = checkInfo;
    }

    public void setSublimit(long tSublimit) {
        this.tSublimit = tSublimit;
    }

    public void setViewExpandStatus(
            BaseAppInfo.ExpandStatus mViewExpandStatus) {
        this.mViewExpandStatus = mViewExpandStatus;
    }

    @Override
    public String toString() {
        // Leaves out the four time strings, tFinishedNumServer, tExepand, checkInfo, tSublimit and
        // the expand status.
        return "TaskInfo [tId=" + tId + ", tType=" + tType + ", tName=" + tName
                + ", tScore=" + tScore + ", tFinishedNum=" + tFinishedNum
                + ", tTotalNum=" + tTotalNum + ", tDescription="
                + tDescription + ", tFinishTime=" + tFinishTime
                + ", tRemark=" + tRemark + "]";
    }
}
