/*
 * Extends AdsInfo with news-article data: description, title, author, cover image, read count,
 * tag, rank, start and end times, share and content URLs, creation time and a level. Several
 * accessors carry numbered names that do not match their field, so pair them by the field they
 * touch rather than by name.
 */
package unnamed;

import com.priravan.market.model.AdsInfo;

public class NewsItem extends AdsInfo{

    /**
     * Starts as an empty string, unlike title25 and the other strings, which start as null.
     */
    private String description2 = "";
    private String title25;
    private String author;
    private String coverUrl;
    private long readCount;

    private String tag;
    private int rank;
    private long startTime2;
    private long endTime2;
    private String shareUrl;
    private String contentUrl;
    private long createTime;
    private int level2;
    
    /**
     * getDescription3 and setDescription3 both use description2.
     */
    public String getDescription3() {
        return description2;
    }

    /**
     * Returns title25, which only setTitle10 writes.
     */
    public String getTitle29() {
        return title25;
    }

    /**
     * startTime2 and endTime2 are stored independently; nothing checks that the end comes after
     * the start.
     */
    public long getStartTime2() {
        return startTime2;
    }

    public long getEndTime2() {
        return endTime2;
    }

    public String getAuthor() {
        return author;
    }

    public long getReadCount() {
        return readCount;
    }

    public int getRank() {
        return rank;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
    
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescription3(String description) {
        this.description2 = description;
    }

    public void setTitle10(String title) {
        this.title25 = title;
    }

    public void setStartTime2(long startTime) {
        this.startTime2 = startTime;
    }

    public void setEndTime2(long endTime) {
        this.endTime2 = endTime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setReadCount(long readCount) {
        this.readCount = readCount;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
  
    /**
     * Reads level2, which defaults to 0 until setLevel2.
     */
    public int getLevel2() {
        return level2;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }
}
