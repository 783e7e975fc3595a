/*
 * Extends AppCommentInfo into a reply that records its parent comment, the next reply in a chain,
 * and a reply-to target. copyFrom takes ids, author fields and text from another comment and
 * raises visibility; commentInfoToReplyInfo only calls it. equals matches two replies by
 * next-reply comment id, device info id and user name, then falls back to the parent's commentId
 * rule.
 */
package com.priravan.market.model;

import unnamed.UserInfo2;

public class AppCommentReplyInfo extends AppCommentInfo {

    /**
     * Set only in the constructor; no setter changes it.
     */
    private AppCommentInfo parentComment;

    /**
     * Volatile, so relinking the chain on one thread is visible to readers on other threads.
     */
    private volatile AppCommentReplyInfo nextReply;

    public AppCommentReplyInfo(AppCommentInfo parentComment) {
        this.parentComment = parentComment;
    }

    public AppCommentInfo getParentComment() {
        return parentComment;
    }

    public AppCommentReplyInfo getNextReply() {
        return nextReply;
    }

    public void setNextReply(AppCommentReplyInfo nextReply) {
        this.nextReply = nextReply;
    }

    public void copyFrom(AppCommentInfo info) {
        // A null source leaves this reply unchanged.
        if (info == null) {
            return;
        }

        setAppId(info.getAppId());
        setNickname(info.getNickname());
        setUserId(info.getUserId());

        // visibility grows by one per copy, capped at 3
        if (info.getVisibility() < 3) {
            setVisibility(info.getVisibility() + 1);
        } else {
            setVisibility(3);
        }

        // The same UserInfo2 reference is shared with the source comment.
        setDeviceInfo(info.getDeviceInfo());
        setUserName(info.getUserName());
        setUserIcon(info.getUserIcon());
        setAnonymous(info.isAnonymous());
        setUpdateTime(info.getUpdateTime());
        setCommentId(info.getCommentId());
        setExtra(info.getExtra());
        setUserTag(info.getUserTag());
        setAppName(info.getAppName());
        setUserLevel(info.getUserLevel());
        setContent(info.getContent());
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof  AppCommentReplyInfo) {

            AppCommentReplyInfo rep = (AppCommentReplyInfo) o;
            AppCommentInfo ownNext = getNextReply();
            UserInfo2 self = getDeviceInfo();
            AppCommentInfo reply = rep.getNextReply();
            UserInfo2 other = rep.getDeviceInfo();

            // All three checks must pass. If either side has a null next reply or null device
            // info, the check skips to super.equals, which compares commentIds when both are
            // nonzero.
            if (ownNext != null && reply != null && ownNext.getCommentId() == reply.getCommentId()) {
                if (self != null && other != null && self.getId() == other.getId()) {
                    if (getUserName() != null && getUserName().equals(rep.getUserName())) {
                        return true;
                    }
                }
            }
        }

        return super.equals(o);
    }

    private AppCommentReplyInfo commentReplyToInfo;
    public AppCommentReplyInfo getCommentReplyToInfo() {
        return commentReplyToInfo;
    }
    public void setCommentReplyToInfo(AppCommentReplyInfo commentReplyToInfo) {
        this.commentReplyToInfo = commentReplyToInfo;
    }
    public void commentInfoToReplyInfo(AppCommentInfo info) {
        copyFrom(info);
    }
}
