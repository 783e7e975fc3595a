/*
 * Holds one message of the Go message box and can travel in a Parcel: writeToParcel and CREATOR
 * must use the same field order. Equality and hash use only the id, so a copy whose unread flag
 * has changed still matches the original in lists and sets.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** A message of the Go message box: its id, text, whether it may be answered and whether it is unread. */
public class MessageItem implements Parcelable {
    private final String id;
    private final String title;
    private final String content;
    private final long time;
    private final int replyFlag;
    /**
     * The only field that can change after construction.
     */
    private int unreadFlag;

    public MessageItem(String id, String title, String content, long time, int replyFlag, int unreadFlag) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.time = time;
        this.replyFlag = replyFlag;
        this.unreadFlag = unreadFlag;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getReplyFlag() {
        return replyFlag;
    }

    public int getUnreadFlag() {
        return unreadFlag;
    }

    public void setUnreadFlag(int unreadFlag) {
        this.unreadFlag = unreadFlag;
    }

    /** The same message whatever its read state. */
    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so title, content, time and flags never affect equality; an item
        // whose id is null equals no item, including itself.
        return o instanceof MessageItem && id != null && id.equals(((MessageItem) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, title, content, time, replyFlag, unreadFlag; createFromParcel reads
        // in this same order, so changing one side alone mixes up the fields.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(replyFlag);
        dest.writeInt(unreadFlag);
    }

    public static final Creator<MessageItem> CREATOR = new Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the reads happen in the
            // constructor's parameter order, which is the write order.
            return new MessageItem(in.readString(), in.readString(), in.readString(), in.readLong(), in.readInt(),
                    in.readInt());
        }

        @Override
        public MessageItem[] newArray(int size) {
            // An empty array of the requested size, as Parcelable.Creator requires.
            return new MessageItem[size];
        }
    };
}
