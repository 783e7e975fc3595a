/*
 * Moves one app between screens as a Parcelable: writeToParcel writes six fields in a fixed order
 * (a long, four strings and an int among them), and CREATOR reads them back in that same order
 * into a fresh AppItem.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** An app as the older screens hand it on in intents: its id, name, version and download count. */
public class AppItem implements Parcelable {

    public long appId;
    public String name;
    public String packageName;
    public String versionName;
    public int versionCode;
    /**
     * Kept as a string and starts at "0" for a new item; reading from a parcel replaces it with
     * whatever string was written there.
     */
    public String downloadCount = "0";

    public AppItem() {
    }

    public long getId() {
        return appId;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match createFromParcel field for field; a field added or moved on
        // one side only shifts every later read.
        out.writeLong(appId);
        out.writeString(name);
        out.writeString(packageName);
        out.writeString(versionName);
        out.writeInt(versionCode);
        out.writeString(downloadCount);
    }

    public static final Parcelable.Creator<AppItem> CREATOR = new Parcelable.Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            AppItem item = new AppItem();
            item.appId = in.readLong();
            item.name = in.readString();
            item.packageName = in.readString();
            item.versionName = in.readString();
            item.versionCode = in.readInt();
            item.downloadCount = in.readString();
            return item;
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
}
