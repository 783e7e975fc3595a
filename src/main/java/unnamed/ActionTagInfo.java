/*
 * Holds a tag's id, name, link and icon URL. Equality depends on the name alone, and toString
 * shows only the id. CREATOR rebuilds an instance from a Parcel by reading each field in a fixed
 * order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionTagInfo {

    private long id;
    private String name;
    private String url;
    private String iconUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        return "actionTagInfo{" +
                "mId='" + id + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ActionTagInfo) {
            ActionTagInfo info = (ActionTagInfo) obj;
            // Tags with different ids but the same name count as equal; the other tag's name may
            // be null, but this tag's name must not be, or the call throws.
            if (getName().equals(info.getName()))
                return true;
        }

        return false;
    }

    public static final Parcelable.Creator<ActionTagInfo> CREATOR = new Parcelable.Creator<ActionTagInfo>() {
        @Override
        public ActionTagInfo createFromParcel(Parcel parcel) {
            // Reads id, name, url and iconUrl in exactly this order, so whatever writes the parcel
            // must write them in the same order.
            ActionTagInfo info = new ActionTagInfo();
            info.setId(parcel.readLong());
            info.setName(parcel.readString());
            info.setUrl(parcel.readString());
            info.setIconUrl(parcel.readString());
            return info;
        }

        @Override
        public ActionTagInfo[] newArray(int i) {
            return new ActionTagInfo[i];
        }

    };

}
