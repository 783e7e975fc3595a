/*
 * Play record stored as a push message whose content string carries only the timestamp, count and
 * duration, as "timestamp,count,duration". Key, lastTime, totalTime and updateTime live only in
 * fields, and toString prefixes the key.
 */
package unnamed;

public class PlayRecord extends PushMessageInfo {
    private String key;
    private long duration;
    private int count;
    private long lastTime;
    private long timestamp;
    private long totalTime;
    private long updateTime;

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setContent(String content) {
        // Ignores null and any string that does not split into exactly three parts. For
        // "1000,3,60" it sets timestamp 1000, count 3 and duration 60. Parsing runs in order, so a
        // bad count after a good timestamp keeps the new timestamp with the old count and
        // duration; the error is logged.
        if (content != null) {
            String[] split = content.split(",");
            if (split.length == 3) {
                try {
                    this.timestamp = Long.parseLong(split[0]);
                    this.count = Integer.parseInt(split[1]);
                    this.duration = Long.parseLong(split[2]);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    @Override
    public String getContent() {
        return timestamp + "," + count + "," + duration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return getKey() + "," + getContent();
    }
}
