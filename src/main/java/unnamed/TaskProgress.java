/*
 * Tracks a task's progress by type, completion flag, count and description; only count and desc
 * have getters here, while type and completed can only be set.
 */
package unnamed;

/**
 * <p>
 * 任务进度类
 * </p>
 */
public class TaskProgress {
    private int type;// 任务类型
    private boolean completed;// 是否完成
    private int count;// 完成任务次数
    private String desc;// 任务描述

    public int getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }

    public void setType(int type1) {
        this.type = type1;
    }

    public void setCompleted(boolean completed1) {
        this.completed = completed1;
    }

    public void setCount(int count1) {
        this.count = count1;
    }

    public void setDesc(String desc1) {
        this.desc = desc1;
    }

}
