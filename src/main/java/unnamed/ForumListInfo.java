/*
 * Gathers the data of one forum list page: title, images, counts, forums, topics, sort entries and
 * a note. Setters store values as given, except setTitle, which keeps the previous title when
 * handed an empty one. Several fields have setters but no getters in this class.
 */
package unnamed;

import android.text.TextUtils;

import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

/**
 * <p>
 * 论坛列表
 * </p>
 */
public class ForumListInfo {
    /**
     * Stays 0 until setPageIndex is called, and no range check is made.
     */
    private int pageIndex;
    private String title;
    private String avatarUrl; // 头像URL
    private String bannerUrl; // banner图像URL
    private String headerUrl; // 头部图片URL
    private String footerUrl; // 底部图片URL
    private String iconUrl; // 图标URL
    /**
     * Set independently, so it need not match the size of forums.
     */
    private int forumCount;
    private boolean official;
    private String description;
    private long updateTime;
    private List<ForumInfo> forums;
    private List<ItemStatus> topics;
    /**
     * Each entry is a ForumSort holding a level and a label.
     */
    private List<ForumSort> sorts; // 分类列表
    private String note; // 备注

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // TextUtils.isEmpty is true for null and for a zero-length string, so setTitle(null) or
        // setTitle("") keeps the current title. setTitle(" ") replaces it, because a single space
        // has length one.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
    }

    public int getForumCount() {
        return forumCount;
    }

    public void setForumCount(int forumCount2) {
        this.forumCount = forumCount2;
    }

    public void setOfficial(boolean official2) {
        this.official = official2;
    }

    public void setDescription(String description2) {
        this.description = description2;
    }

    public void setUpdateTime(long updateTime2) {
        this.updateTime = updateTime2;
    }

    public void setForums(List<ForumInfo> forums2) {
        this.forums = forums2;
    }

    public List<ItemStatus> getTopics() {
        return topics;
    }

    public void setTopics(List<ItemStatus> topicList) {
        this.topics = topicList;
    }

    public void setSorts(List<ForumSort> sorts1) {
        this.sorts = sorts1;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note1) {
        this.note = note1;
    }

    public void setAvatarUrl(String avatarUrl2) {
        this.avatarUrl = avatarUrl2;
    }

    public void setBannerUrl(String bannerUrl2) {
        this.bannerUrl = bannerUrl2;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl1) {
        this.headerUrl = headerUrl1;
    }

    public String getFooterUrl() {
        return footerUrl;
    }

    public void setFooterUrl(String footerUrl) {
        this.footerUrl = footerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl1) {
        this.iconUrl = iconUrl1;
    }

    /**
     * 分类列表的分类封装类
     */
    public static class ForumSort {
        /**
         * Both fields have setters only; there are no getters in this class.
         */
        private int level;
        private String label;

        public void setLevel(int level1) {
            this.level = level1;
        }

        public void setLabel(String label1) {
            this.label = label1;
        }
    }

}
