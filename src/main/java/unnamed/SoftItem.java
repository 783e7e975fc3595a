/*
 * Parcelable value describing a soft: id, package name, download URL, file name and size, plus an
 * optional display name and version code, and a status and favorite flag set afterwards. The other
 * constructors all funnel into the five-argument one. Parcelling carries id, package, URL, file
 * name, size, name and version code; status and favorite are not written, so a copy read back has
 * them at null and false.
 */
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
    private int versionCode;
    private String status;
    private boolean favorite;

    public SoftItem(int softId, String name, String packageName, String downloadUrl, String fileName, long size,
            int versionCode) {
        // The display name and version code are set after the shared constructor fills in the
        // rest.
        this(softId, packageName, downloadUrl, fileName, size);
        this.name = name;
        this.versionCode = versionCode;
    }

    /**
     * Used where no download is known: download URL and file name stay null and the version code
     * stays 0.
     */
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

    public int getVersionCode() {
        return versionCode;
    }

    /** "0" when the soft is installed, null when that is not known. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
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
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the read order in CREATOR exactly, since a Parcel
        // holds no field names.
        dest.writeInt(softId);
        dest.writeString(packageName);
        dest.writeString(downloadUrl);
        dest.writeString(fileName);
        dest.writeLong(size);
        dest.writeString(name);
        dest.writeInt(versionCode);
    }

    public static final Creator<SoftItem> CREATOR = new Creator<SoftItem>() {
        @Override
        public SoftItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads take id, package, URL,
            // file name and size in the order they were written; name and version code are read
            // next.
            SoftItem item = new SoftItem(in.readInt(), in.readString(), in.readString(), in.readString(), in.readLong());
            item.name = in.readString();
            item.versionCode = in.readInt();
            return item;
        }

        @Override
        public SoftItem[] newArray(int size) {
            return new SoftItem[size];
        }
    };
}
