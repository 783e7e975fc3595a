/*
 * Wraps a page of forum posts, a total count and an error message. The two posting rights are
 * packed into one int bitmask: bit 0 allows text posts and bit 1 allows attachments.
 */
package com.priravan.market.model.zhiyoo;

import java.util.List;

public class ForumListInfo {
    private static final int ALLOW_POST_TEXT = 1;

    private static final int ALLOW_POST_ATTACHMENT = 2;

    private List<CommonInfo> forumList;

    private int permission;

    private int count;

    private String errorMessage;

    public List<CommonInfo> getForumList() {
        return forumList;
    }

    public boolean isAllowPost() {
        return (permission & ALLOW_POST_TEXT) > 0;
    }

    public boolean isAllowAttachment() {
        return (permission & ALLOW_POST_ATTACHMENT) > 0;
    }

    public int getCount() {
        return count;
    }

    public void setForumList(List<CommonInfo> forumList) {
        this.forumList = forumList;
    }

    /**
     * The value is ORed in unshifted, so 1 sets bit 0. Bits are only ever added, so passing 0
     * leaves a right that was already granted in place.
     */
    public void setAllowPost(int allowPost) {
        permission = permission | allowPost;
    }

    /**
     * Shifted left by one before the OR, so 1 becomes 2 and sets the attachment bit.
     */
    public void setAllowAttachment(int allowAttachment) {
        permission = permission | (allowAttachment << 1);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
