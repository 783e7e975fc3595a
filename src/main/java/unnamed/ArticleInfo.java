/*
 * Carries one article's display data on top of BaseInfo as plain getters and setters, with no
 * validation: title, subtitle, rank, cover, tags, creation timestamp, author and summary.
 */
package unnamed;

import java.util.List;

/**
 * <p>
 * 文章内容类
 * </p>
 */
public class ArticleInfo extends BaseInfo {

    private String title;// 标题
    private String subtitle;// 副标题
    /**
     * Stays 0 until setRank is called, so a rank of 0 cannot be told apart from an unset one.
     */
    private int rank;// 排行
    private String coverUrl;// 封面地址
    /**
     * The list reference passed to setTags is kept as given, so later changes by the caller show
     * through getTags.
     */
    private List<String> tags;// 标签列表
    /**
     * Stays 0 until set, and the value is stored without any unit conversion.
     */
    private long createTime;// 创建时间戳
    private String author;// 作者名字
    private String summary;// 简介

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getRank() {
        return rank;
    }

    public List<String> getTags() {
        return tags;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setTitle(String title2) {
        this.title = title2;
    }

    public void setSubtitle(String subtitle2) {
        this.subtitle = subtitle2;
    }

    public void setRank(int rank2) {
        this.rank = rank2;
    }

    public void setTags(List<String> tags2) {
        this.tags = tags2;
    }

    public void setCoverUrl(String coverUrl2) {
        this.coverUrl = coverUrl2;
    }

    public void setCreateTime(long createTime2) {
        this.createTime = createTime2;
    }

    public void setAuthor(String author2) {
        this.author = author2;
    }

    public void setSummary(String summary2) {
        this.summary = summary2;
    }

}
