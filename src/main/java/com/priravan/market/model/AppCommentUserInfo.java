/*
 * Holds a comment author's id, nickname, avatar address and offical flag as plain fields with
 * matching getters and setters and no checks.
 */
package com.priravan.market.model;

/**
 * The author of a comment.
 */
public class AppCommentUserInfo {
    private String nickName;

    /**
     * Read through isOffical and false until setOffical is called.
     */
    private boolean offical;

    private String avatarUrl;

    /**
     * A long, so ids beyond the int range fit; it is zero until setId is called.
     */
    private long id;

    public long getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isOffical() {
        return offical;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOffical(boolean offical) {
        this.offical = offical;
    }
}
