/*
 * Plain holder for a push message's title, time and content, each with a getter and setter and no
 * checks on the stored values.
 */
package unnamed;

public class PushMessageInfo {


    private String title;
    private long time;
    private String content;


    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
