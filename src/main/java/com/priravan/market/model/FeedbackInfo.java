/*
 * Carries one feedback or message record and passes it through a Parcel. Its fields have two sets
 * of names: the feedback accessors and the message-list accessors read and write the same fields,
 * so a change through either is seen by both. Equality is by the email field, which is also the
 * message id.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackInfo implements Parcelable {

    private String nickname;
    private String email;
    private String phone;
    private int rating;
    private int category;
    private String reply;
    private String replyTime;
    private int status;
    private int priority;
    /**
     * read, reply and replyTime are not written to the Parcel, so a record rebuilt from one has
     * read false and both strings null, which also empties getPlainText and getMyReply.
     */
    private boolean read;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String content) {
        this.reply = content;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FeedbackInfo) {
            // Compares the email field, the message id; a null email on this side throws, and an
            // argument of any other type is never equal.
            return email.equals(((FeedbackInfo) o).getEmail());
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader below must take these seven values in the same order; a new field has to go
        // in at the same position in both methods.
        dest.writeString(nickname);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeInt(rating);
        dest.writeInt(category);
        dest.writeInt(status);
        dest.writeInt(priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeedbackInfo> CREATOR = new Creator() {
        @Override
        public FeedbackInfo createFromParcel(Parcel source) {
            // Starts from a blank object and fills the seven parcelled fields in write order; a
            // Parcel carries no field names, so one out-of-place read shifts every later value.
            FeedbackInfo info = new FeedbackInfo();
            info.nickname = source.readString();
            info.email = source.readString();
            info.phone = source.readString();
            info.rating = source.readInt();
            info.category = source.readInt();
            info.status = source.readInt();
            info.priority = source.readInt();
            return info;
        }
        @Override
        public FeedbackInfo[] newArray(int size) {
            return new FeedbackInfo[size];
        }
    };

    // The message-list names below are the same positional fields as the ones above (0 id =
    // email, 1 title = phone, 2 count = rating, 3 new replies = status, 4 date = nickname, 5 type =
    // category, 8 my reply = replyTime, raw row = reply), so equals matches both styles.
    public int getMessageCount() {
        return rating;
    }
    public void setMessageCount(int messageCount) {
        this.rating = messageCount;
    }
    public String getMessageID() {
        return email;
    }
    public void setMessageID(String messageID) {
        this.email = messageID;
    }
    public String getLastDate() {
        return nickname;
    }
    public void setLastDate(String lastDate) {
        this.nickname = lastDate;
    }
    public String getMessageTitle() {
        return phone;
    }
    public void setMessageTitle(String messageTitle) {
        this.phone = messageTitle;
    }
    public int getMessageType() {
        return category;
    }
    public void setMessageType(int messageType) {
        this.category = messageType;
    }
    public String getMyReply() {
        return replyTime;
    }
    public void setMyReply(String myReply) {
        this.replyTime = myReply;
    }
    public int getNewReplyNum() {
        return status;
    }
    public void setNewReplyNum(int newReplyNum) {
        this.status = newReplyNum;
    }
    public String getPlainText() {
        return reply;
    }
    public void setPlainText(String plainText) {
        this.reply = plainText;
    }
}
