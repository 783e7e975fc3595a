/*
 * Works the same way as ForumListInfo but holds NewStyleTopicInfo items and adds a style flag,
 * mIsStyle. Posting rights share one int: bit 0 is text and bit 1 is attachments.
 */
package com.priravan.market.model.zhiyoo;

import com.priravan.market.model.NewStyleTopicInfo;

import java.util.List;

public class ForumNewListInfo {
    private static final int ALLOW_POST_TEXT = 1;

    private static final int ALLOW_POST_ATTACHMENT = 2;

    private List<NewStyleTopicInfo> forumList;

    private int permission;

    private int count;

    private String errorMessage;
    
    private int mIsStyle;

    public List<NewStyleTopicInfo> getForumList() {
        return forumList;
    }

    /**
     * After setAllowPost(1) and setAllowAttachment(1), permission is 1|2 = 3. Both checks are then
     * true, since 3&1 = 1 and 3&2 = 2.
     */
    public boolean isAllowPost() {
        return (permission & ALLOW_POST_TEXT) > 0;
    }

    public boolean isAllowAttachment() {
        return (permission & ALLOW_POST_ATTACHMENT) > 0;
    }

    public int getCount() {
        return count;
    }

    public void setForumList(List<NewStyleTopicInfo> forumList) {
        this.forumList = forumList;
    }

    /**
     * Bits are only ever set, never cleared, so a call with 0 changes nothing.
     */
    public void setAllowPost(int allowPost) {
        permission = permission | allowPost;
    }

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

    /**
     * Returns the stored int as is, and no method here interprets it.
     */
    public int getmIsStyle() {
        return mIsStyle;
    }

    public void setmIsStyle(int mIsStyle) {
        this.mIsStyle = mIsStyle;
    }

}
