/*
 * Carries everything shown about one forum: its id, name and counts, whether images may be posted
 * and of what type and size, child forums, theme categories, sort orders and menu entries, plus
 * the favorite and share data. It also nests the small MoreInfo and OrderInfo beans used in those
 * lists. None of the list fields is initialized, so each getter returns null until its setter has
 * been called.
 */
package com.priravan.market.model.zhiyoo;

import android.text.TextUtils;

import java.util.List;

public class ForumDetailInfo {

    private int forumId;

    private String forumName;

    private int newPost;

    private boolean allowPostImage;

    private String allowImageType;

    private long allowImageSize;

    private List<ForumInfo> childForums;

    private List<SubjectInfo> themeCategorys;

    private List<OrderInfo> orderInfos;

    private boolean isCollectForum;

    private List<MoreInfo> moreInfos;

    private String msg;

    private String forumUrl;

    /**
     * Kept as a String here, while FavoriteInfo keeps its favorite id as a long.
     */
    private String favId;

    private String shareText;

    private String iconUrl;

    // 订阅数目
    private String subNum;

    // 帖子数目
    private String postNum;

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public String getForumName() {
        return forumName;
    }

    /**
     * A null or empty name is ignored, so the name already stored stays. A forum named "A" that is
     * then given "" still reports "A".
     */
    public void setForumName(String forumName) {
        if (!TextUtils.isEmpty(forumName)) {
            this.forumName = forumName;
        }
    }

    /**
     * A plain int with no checks, so it starts at 0 until set.
     */
    public int getNewPost() {
        return newPost;
    }

    public void setNewPost(int newPost) {
        this.newPost = newPost;
    }

    public boolean isAllowPostImage() {
        return allowPostImage;
    }

    public void setAllowPostImage(boolean allowPostImage) {
        this.allowPostImage = allowPostImage;
    }

    public String getAllowImageType() {
        return allowImageType;
    }

    public void setAllowImageType(String allowImageType) {
        this.allowImageType = allowImageType;
    }

    /**
     * The limit is stored as given, with no unit conversion or range check.
     */
    public long getAllowImageSize() {
        return allowImageSize;
    }

    public void setAllowImageSize(long allowImageSize) {
        this.allowImageSize = allowImageSize;
    }

    public List<ForumInfo> getChildForums() {
        return childForums;
    }

    public void setChildForums(List<ForumInfo> childForums) {
        this.childForums = childForums;
    }

    public List<SubjectInfo> getThemeCategorys() {
        return themeCategorys;
    }

    public void setThemeCategorys(List<SubjectInfo> themeCategorys) {
        this.themeCategorys = themeCategorys;
    }

    public List<OrderInfo> getOrderInfos() {
        return orderInfos;
    }

    public void setOrderInfos(List<OrderInfo> orderInfos) {
        this.orderInfos = orderInfos;
    }

    /**
     * Its setter is named setCollectForum, without the "is".
     */
    public boolean isCollectForum() {
        return isCollectForum;
    }

    public void setCollectForum(boolean isCollectForum) {
        this.isCollectForum = isCollectForum;
    }

    public List<MoreInfo> getMoreInfos() {
        return moreInfos;
    }

    public void setMoreInfos(List<MoreInfo> moreInfos) {
        this.moreInfos = moreInfos;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public void setForumUrl(String forumUrl) {
        this.forumUrl = forumUrl;
    }

    public String getFavId() {
        return favId;
    }

    public void setFavId(String favId) {
        this.favId = favId;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSubNum() {
        return subNum;
    }

    public void setSubNum(String subNum) {
        this.subNum = subNum;
    }

    public String getPostNum() {
        return postNum;
    }

    public void setPostNum(String postNum) {
        this.postNum = postNum;
    }

    /**
     * One named menu entry with an id and an optional icon resource.
     */
    public static class MoreInfo {
        private int id;

        private String name;

        private int iconResId;

        /**
         * Starts iconResId at -1 rather than the int default of 0, so a caller can tell that no
         * icon was set.
         */
        public MoreInfo() {
            setIconResId(-1);
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }
    }

    /**
     * An id and name pair for one sort choice in the orderInfos list.
     */
    public static class OrderInfo {
        private int id;

        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    

}
