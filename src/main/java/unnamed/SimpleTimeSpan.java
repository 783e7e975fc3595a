package unnamed;

/**
 * Holds a name with a start and end time, both 0 until set; nothing checks that endTime is not
 * before startTime.
 */
public class SimpleTimeSpan {
    private String name;// 名称,如id或其他名字或说明等
    private long startTime;// 开始时间，毫秒
    private long endTime;// 截止时间，毫秒

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
