/*
 * Message record that keeps its own time, status and payload fields and overrides the superclass
 * accessors to use them. title and expireTime can be read here, but no setter in this class
 * assigns them, so they start as null and 0.
 */
package unnamed;

/**
 * 消息记录。
 */
public class PushRecord extends AppSummaryInfo2 {

    /** 时间戳 */
    private long timeMillis;

    private int status;

    private String payload;

    private long expireTime;

    private String title;

    public PushRecord() {

    }

    /**
     * The override routes the superclass's time accessor to this class's field. Status and payload
     * below are routed the same way, so code calling them through AppSummaryInfo2 reads these
     * values.
     */
    @Override
    public long getTimeMillis() {
        return timeMillis;
    }

    @Override
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    public String getRecordTitle() {
        return this.title;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    @Override
    public String getPayload() {
        return payload;
    }

    @Override
    public void setPayload(String payload) {
        this.payload = payload;
    }
}
