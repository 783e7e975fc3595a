package com.priravan.market.model.zhiyoo;

/**
 * A recommended forum in the forum list: its id, title, description and the titles of some of its posts.
 */
public class RecommendForumInfo extends ViewTypeInfo {
    private String description;

    private String[] postTitles;

    private String title;

    private String forumId;

    public String getDescription() {
        return description;
    }

    public String[] getPostTitles() {
        return postTitles;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public void setPostTitles(String[] postTitles) {
        this.postTitles = postTitles;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
