/*
 * Reply to a web comment with id, like count, status, text, author and date, passed between
 * components as a Parcel. writeToParcel and the protected Parcel constructor handle the same six
 * fields in the same order. CREATOR builds instances through that constructor.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebCommentReplyInfo implements Parcelable {

    private int id; // 评论回复Id
    private int likes; // 点赞数
    private int status; // 状态
    private String content; // 回复内容
    private String author; // 回复人
    private String date; // 回复时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Three ints (id, likes, status) come first, then three strings (content, author, date).
        // The Parcel constructor reads in exactly this order, so the two must change together.
        parcel.writeInt(this.id);
        parcel.writeInt(this.likes);
        parcel.writeInt(this.status);
        parcel.writeString(this.content);
        parcel.writeString(this.author);
        parcel.writeString(this.date);
    }

    /**
     * Leaves the ints at 0 and the strings at null until the setters run.
     */
    public WebCommentReplyInfo() {
    }

    protected WebCommentReplyInfo(Parcel in) {
        this.id = in.readInt();
        this.likes = in.readInt();
        this.status = in.readInt();
        this.content = in.readString();
        this.author = in.readString();
        this.date = in.readString();
    }

    public static final Parcelable.Creator<WebCommentReplyInfo> CREATOR = new Parcelable.Creator<WebCommentReplyInfo>() {
        @Override
        public WebCommentReplyInfo createFromParcel(Parcel source) {
            return new WebCommentReplyInfo(source);
        }

        @Override
        public WebCommentReplyInfo[] newArray(int size) {
            // The Creator is typed, so createFromParcel and newArray return WebCommentReplyInfo
            // values directly.
            return new WebCommentReplyInfo[size];
        }
    };
}
