/*
 * Holds one task: id, type, name, score as text, counts, descriptive texts, creation time, jump
 * URL, a progress object and an optional app status. Setters store values as given and getters
 * return them unchanged; toString prints a subset of the fields.
 */
package unnamed;

import com.priravan.market.model.BaseAppInfo;

/**
 * <p>任务信息类</p>
 */
public class TaskInfo {

    private long id;// 任务的id
    private String type;// 任务类型
    private String name;// 任务名
    /**
     * Held as a String, not a number, so callers must parse it before any arithmetic.
     */
    private String score;// 任务分数
    /**
     * Starts at -2 rather than 0, so -2 means setFinishedNum was not called, unless -2 was passed;
     * limitNum uses the same default.
     */
    private int finishedNum = -2;// 完成次数
    private int limitNum = -2;// 任务上限
    /**
     * Starts at 0, unlike finishedNum and limitNum, so an unset total reads the same as a real
     * zero.
     */
    private int totalNum = 0;// 总次数
    private String description;// 任务描述
    private String finishTime;// 完成时间
    private String remark;// 任务说明
    private String extra; // 任务附加说明
    private long createTime; // 创建时间

    private String jumpUrl; // 任务跳转url
    /**
     * Stays null until setProgress is called; getProgress returns the same object, so changes made
     * through it affect this task.
     */
    private TaskProgress progress; // 任务进度

    /**
     * Null until setAppStatus is called, so callers must check it before use.
     */
    private BaseAppInfo.ExpandStatus appStatus = null;

    public long getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public String getExtra() {
        return extra;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * 获取type类型
     */
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public int getFinishedNum() {
        return finishedNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getDescription() {
        return description;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public TaskProgress getProgress() {
        return progress;
    }

    /**
     * @return the createTime
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * @return the appStatus
     */
    public BaseAppInfo.ExpandStatus getAppStatus() {
        return appStatus;
    }

    public void setId(long id1) {
        this.id = id1;
    }

    public void setType(String type1) {
        this.type = type1;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setName(String name1) {
        this.name = name1;
    }

    public void setScore(String score1) {
        this.score = score1;
    }

    public void setFinishedNum(int finishedNum1) {
        this.finishedNum = finishedNum1;
    }

    public void setTotalNum(int totalNum1) {
        this.totalNum = totalNum1;
    }

    public void setDescription(String description1) {
        this.description = description1;
    }

    public void setFinishTime(String finishTime1) {
        this.finishTime = finishTime1;
    }

    public void setLimitNum(int limitNum1) {
        this.limitNum = limitNum1;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setProgress(TaskProgress progress) {
        this.progress = progress;
    }

    public void setCreateTime(long createTime1) {
        this.createTime = createTime1;
    }

    public void setAppStatus(BaseAppInfo.ExpandStatus appStatus1) {
        this.appStatus = appStatus1;
    }

    @Override
    public String toString() {
        // Prints id, type, name, score, finished and total counts, description, finish time and
        // remark; limitNum, extra, jump URL, progress, creation time and app status are left out.
        return "TaskInfo [tId=" + id + ", tType=" + type + ", tName=" + name + ", tScore=" + score + ", tFinishedNum="
                + finishedNum + ", tTotalNum=" + totalNum + ", tDescription=" + description + ", tFinishTime="
                + finishTime + ", tRemark=" + remark + "]";
    }

}
