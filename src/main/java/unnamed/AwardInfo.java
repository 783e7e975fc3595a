/*
 * Data holder for an award entry: ticket id, title, content text, count, limit, total, level and
 * status, each set independently.
 */
package unnamed;

public class AwardInfo {

    
    /**
     * Has a setter but no getter in this class, so the value can only be written here.
     */
    private long ticketId;
    /**
     * title and content start as empty strings, so getTitle and getContent return "" rather than
     * null unless null is set explicitly.
     */
    private String title = "";
    private String content = "";
    private int count;
    private int limit;
    private long total;
    private int level;
    private int status;
    
    public String getContent() {
        return content;
    }
    public String getTitle() {
        return title;
    }
    public int getCount() {
        return count;
    }
    public int getLimit() {
        return limit;
    }
    public long getTotal() {
        return total;
    }
    public int getLevel() {
        return level;
    }
    public int getStatus() {
        return status;
    }
    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }
    public void setTotal(long total) {
        this.total = total;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
