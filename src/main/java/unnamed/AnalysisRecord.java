/*
 * Pairs an int key and a settable timestamp with the content inherited from PushMessageInfo;
 * toString gives the key, then a comma, then the content, so key 7 with content abc yields 7,abc.
 */
package unnamed;

public class AnalysisRecord extends PushMessageInfo {

    private long timestamp;
    private int key;

    public AnalysisRecord(int key) {
        super();
        this.key = key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getKey() {
        return key;
    }

    @Override
    public String toString() {
        return getKey() + "," + getContent();
    }
}
