package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** A soft of the Go market as the update broadcast carries it: where to download it and its size. */
public class SoftItem implements Parcelable {
    private int softId;
    private String packageName;
    private String downloadUrl;
    private String fileName;
    private long size;
    private String name;

    public SoftItem(int softId, String name, String packageName, long size) {
        this(softId, packageName, null, null, size);
        this.name = name;
    }

    public SoftItem(int softId, String packageName, String downloadUrl, String fileName, long size) {
        this.softId = softId;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.size = size;
    }

    public int getSoftId() {
        return softId;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(softId);
        dest.writeString(packageName);
        dest.writeString(downloadUrl);
        dest.writeString(fileName);
        dest.writeLong(size);
        dest.writeString(name);
    }

    public static final Creator<SoftItem> CREATOR = new Creator<SoftItem>() {
        @Override
        public SoftItem createFromParcel(Parcel in) {
            SoftItem item = new SoftItem(in.readInt(), in.readString(), in.readString(), in.readString(), in.readLong());
            item.name = in.readString();
            return item;
        }

        @Override
        public SoftItem[] newArray(int size) {
            return new SoftItem[size];
        }
    };
}
