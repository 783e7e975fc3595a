/*
 * Pairs a message string with a long timestamp; they start at null and 0 until set.
 */
package unnamed;

public class TimedMessage {
    
    private long timestamp = 0;
    
    private String message = null;
    public long getTimestamp() {
        return timestamp;
    }
    public String getMessage() {
        return message;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    
}
