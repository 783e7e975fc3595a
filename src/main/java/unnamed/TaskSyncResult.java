package unnamed;

import org.json.JSONObject;

/**
 * <p>任务同步结果类</p>
 */
public class TaskSyncResult {
    private String taskId;
    private String taskType;
    private int point;
    private String pid;
    private int finishedQty;
    private int totalQty;
    private int points;
    private int queryWait;
    private String finishTime;
    private String syncLogId;
    /**
     * Starts at -1, so an object that was never parsed reads as a failed sync.
     */
    private int sync = -1;// 同步状态，-1 表示失败
    private int retryCount = 0;
    /**
     * Also -1 by default; parse sets it only on the failure branch.
     */
    private int code = -1;
    private int limit;

    public String getTaskType() {
        return taskType;
    }

    public int getPoint() {
        return point;
    }

    public int getFinishedQty() {
        return finishedQty;
    }

    public int getTotalQty() {
        return totalQty;
    }

    public int getSync() {
        return sync;
    }

    public int getQueryWait() {
        return queryWait;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getSyncLogId() {
        return syncLogId;
    }

    public int getCode() {
        return code;
    }

    public int getLimit() {
        return limit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * @param taskId
     *            the taskId to set
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * @param taskType
     *            the taskType to set
     */
    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    /**
     * @param point
     *            the point to set
     */
    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * @param pid
     *            the pid to set
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * @param finishedQty
     *            the finishedQty to set
     */
    public void setFinishedQty(int finishedQty) {
        this.finishedQty = finishedQty;
    }

    /**
     * @param totalQty
     *            the totalQty to set
     */
    public void setTotalQty(int totalQty) {
        this.totalQty = totalQty;
    }

    /**
     * @param points
     *            the points to set
     */
    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * @param queryWait
     *            the queryWait to set
     */
    public void setQueryWait(int queryWait) {
        this.queryWait = queryWait;
    }

    /**
     * @param finishTime
     *            the finishTime to set
     */
    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    /**
     * @param syncLogId
     *            the syncLogId to set
     */
    public void setSyncLogId(String syncLogId) {
        this.syncLogId = syncLogId;
    }

    /**
     * @param code
     *            the code to set
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * @param limit
     *            the limit to set
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @param sync
     *            the sync to set
     */
    public void setSync(int sync) {
        this.sync = sync;
    }

    /**
     * Synchronized so two threads parsing into the same object do not mix fields from two
     * responses.
     */
    public synchronized void parse(JSONObject jo) {
        // A missing "sync" key gives -1 and takes the failure branch.
        int sync1 = jo.optInt("sync", -1);
        setSync(sync1);
        if (getSync() == -1) {
            setCode(jo.optInt("code"));
            // On failure the "msg" text is stored into finishTime, so that field holds an error
            // message in this case.
            setFinishTime(jo.optString("msg"));
        } else {
            setTaskId(jo.optString("taskId"));
            setTaskType(jo.optString("taskType"));
            setPoint(jo.optInt("point"));
            setPid(jo.optString("pid"));
            setFinishedQty(jo.optInt("finishedQty"));
            setTotalQty(jo.optInt("totalQty"));
            setPoints(jo.optInt("points"));
            setQueryWait(jo.optInt("queryWait"));
            setFinishTime(jo.optString("finishTime"));
            // The JSON key is "syncLogid" with a lower-case d; it must match exactly.
            setSyncLogId(jo.optString("syncLogid"));
        }
    }

    /**
     * Not synchronized, unlike parse.
     */
    public void increaseRetryCount() {
        retryCount++;
    }

}
