/*
 * Describes one file attached to a post and carries it across Android process or component
 * boundaries as a Parcelable. The file's name, path, size text and an int type are written to a
 * Parcel and read back in that same order.
 */
package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a post (a picture or another file): its name, local path, size and type.
 */
public class AttachmentInfo implements Parcelable {
    private String fileName;
    private String filePath;
    private String fileSize;
    private int type;

    public AttachmentInfo() {
    }

    /**
     * Rebuilds the object from a Parcel. The reads must stay in the order writeToParcel writes:
     * three strings and then the int.
     */
    private AttachmentInfo(Parcel in) {
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readString();
        type = in.readInt();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The local path of the file (the same as getFilePath).
     */
    public String getPath() {
        return filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(fileSize);
        dest.writeInt(type);
    }

    /**
     * Android uses this to rebuild instances and arrays of instances from a Parcel.
     */
    public static final Creator<AttachmentInfo> CREATOR = new Creator<AttachmentInfo>() {
        @Override
        public AttachmentInfo createFromParcel(Parcel in) {
            return new AttachmentInfo(in);
        }

        @Override
        public AttachmentInfo[] newArray(int size) {
            return new AttachmentInfo[size];
        }
    };
}
