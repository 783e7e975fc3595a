package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/** A subject as the subject screen is given it: its id, title, the title to show and its address. */
public class SubjectItem implements Parcelable {

    private long id;
    private String title;
    private String displayTitle;
    private String url;

    public SubjectItem(long id, String title, String displayTitle, String url) {
        this.id = id;
        this.title = title;
        this.displayTitle = displayTitle;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The longer title when the subject has one, else its title. */
    public String getDisplayTitle() {
        return TextUtils.isEmpty(displayTitle) ? title : displayTitle;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeString(displayTitle);
        out.writeString(url);
    }

    public static final Parcelable.Creator<SubjectItem> CREATOR = new Parcelable.Creator<SubjectItem>() {
        @Override
        public SubjectItem createFromParcel(Parcel in) {
            return new SubjectItem(in.readLong(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public SubjectItem[] newArray(int size) {
            return new SubjectItem[size];
        }
    };
}
