/*
 * Download record for one app, holding its identifiers, display fields, size, state, URL, extra
 * text and a key. buildKey derives the key from a page tag and either the size or the timestamp.
 * setAppId also parses the id into launch info.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

public class AppDownloadInfo extends BaseInfo {
	private String appId;
	private AppInfo appInfo;
	private String packageName;
	private String name;
	private String iconUrl;
	private String versionName;
	private int type;
	private long size;
	private int state;
	private String downloadUrl;

	private String extra;
	private String key;
	private long timestamp;


	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getState() {
		return state;
	}

	public void setState(int mState) {
		this.state = mState;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Type 4 uses timestamp and any other type uses size, e.g. type 2 with size 2048 and page tag
	 * "home" gives "2048,home". The key is not rebuilt when type or size later change, so call
	 * this again after changing them.
	 */
	public void buildKey(String pageTag) {
		key = (type == 4 ? timestamp
				: size)
				+ ","
				+ pageTag;
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * The id is the item's launch text; it also sets the launch info parsed from it, as
	 * AdsImageInfo.setLaunchInfoStr does.
	 */
	public void setAppId(String appId) {
		// The raw id is stored before parsing, so it is kept even if parse throws.
		this.appId = appId;
		setLaunchInfo(ActionDispatcher.getInstance().parse(appId));
	}

}
