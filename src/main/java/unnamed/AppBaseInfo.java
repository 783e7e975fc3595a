/*
 * Base record for an app entry: id, title, description, url, type and flag, plus string details
 * such as label, source, category, author, version, package name, thumbnail, screenshot and size.
 * Only the package name decides equality.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class AppBaseInfo {
	private long id;

	private String title;

	private String description;

	private String url;

	private int type;
	
	private int flag;
	
	/**
	 * These string fields start as empty strings, so their getters return "" rather than null
	 * until a setter stores null.
	 */
	private String label = "";
	
	private String sourceName = "";
	
	private String category = "";
	
	private String author = "";
	
	private String version = "";
	
	private String packageName = "";
	
	private String thumbUrl = "";
	
	private String screenshotUrl = "";
	
	private String size = "";

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSize() {
		return size;
	}
	
	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int mType) {
		this.type = mType;
	}

	public String getScreenshotUrl() {
		return screenshotUrl;
	}

	public void setScreenshotUrl(String screenshotUrl) {
		this.screenshotUrl = screenshotUrl;
	}

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AppBaseInfo) {
			// Any two AppBaseInfo objects, subclasses included, with the same package name are
			// equal whatever their id or title; two fresh instances are equal because both package
			// names start as "".
			return ((AppBaseInfo) o).packageName.equals(packageName);
		}
		// Reached only when o is not an AppBaseInfo, null included, so Object.equals returns false
		// here.
		return super.equals(o);
	}

    public static final Parcelable.Creator<AppBaseInfo> CREATOR = new Parcelable.Creator<AppBaseInfo>() {
        @Override
        public AppBaseInfo createFromParcel(Parcel parcel) {
            return null;
        }

        @Override
        public AppBaseInfo[] newArray(int i) {
            // Allocates a typed array of the requested length with every slot null.
            return new AppBaseInfo[i];
        }

    };
}
