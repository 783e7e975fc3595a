/*
 * Adds message text, message type, message time and a message URL to PushInfo. Equality and
 * hashing stay those of PushInfo, so two messages with the same id and package are equal even if
 * their texts differ.
 */
package unnamed;

public class PushMessageInfo2 extends PushInfo {
    private String message;
    private int msgType;
    private long msgTime;
    private String msgUrl;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }
}
