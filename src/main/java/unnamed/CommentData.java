package unnamed;

import java.io.Serializable;

/** A comment the user just posted, handed back to the screen that opened the comment form. */
public class CommentData implements Serializable {

    /**
     * Every field is a String or a primitive, so default Java serialization covers the whole
     * object. Until a setter runs, strings read as null and appId and rating read as zero.
     */
    private String content;
    private long appId;
    private float rating;
    private String versionName;
    private String time;
    private String userName;

    /**
     * These are plain setters with no checks: null, empty and negative values are stored as given.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getAppId() {
        return appId;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public float getRating() {
        return rating;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
