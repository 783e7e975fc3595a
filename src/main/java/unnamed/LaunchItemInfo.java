package unnamed;

import com.priravan.market.model.AppInfo;

import org.json.JSONArray;

public abstract class LaunchItemInfo extends AppBaseInfo2 {

	private String sourceTag;

	private String referrer;
	private String channel;

	private String title;
	private AppInfo appInfo;

	private long launchTime;
	private String packageName;
	private String versionName;
	private String packageVersion;

	private String iconUrl;
	private String imageUrl;

	private int launchType;
	private String description;
	private String category;

	private String iconPath;
	private String detailUrl;
	private String downloadUrl;
	private String coverUrl;
	private String actionName;
	private String launchUrl;

	private boolean enabled;
	private int rank;
	private long timestamp;

	private boolean visible;

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSourceTag(String source) {
		this.sourceTag = source;
	}

	/**
	 * @return the app
	 */
	public AppInfo getAppInfo() {
		return this.appInfo;
	}

	/**
	 * @param app
	 *            the app to set
	 */
	public void setAppInfo(AppInfo app) {
		this.appInfo = app;
	}

	/**
	 * @return the type
	 */
	public int getLaunchType() {
		return launchType;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setLaunchType(int type) {
		this.launchType = type;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the time
	 */
	public long getLaunchTime() {
		return launchTime;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setLaunchTime(long time) {
		this.launchTime = time;
	}

	/**
	 * @return the name
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @param packageName
	 *            the name to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return the versionName
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * @param versionName
	 *            the versionName to set
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * @param launchUrl
	 *            the url to set
	 */
	public void setLaunchUrl(String launchUrl) {
		this.launchUrl = launchUrl;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the iconPath
	 */
	public String getIconPath() {
		return iconPath;
	}

	/**
	 * @param value
	 *            the iconPath to set
	 */
	public void setIconPath(String value) {
		this.iconPath = value;
	}

	/**
	 * @return the detailUrl
	 */
	public String getDetailUrl() {
		return detailUrl;
	}

	/**
	 * @param detailUrl
	 *            the detailUrl to set
	 */
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	/**
	 * @return the downloadUrl
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * @param downloadUrl
	 *            the downloadUrl to set
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * @return the url
	 */
	public String getCoverUrl() {
		return coverUrl;
	}

	/**
	 * @param coverUrl
	 *            the url to set
	 */
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * @return the actionName
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * @param action
	 *            the actionName to set
	 */
	public void setActionName(String action) {
		this.actionName = action;
	}

	/**
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * @param rank
	 *            the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * @return the time
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTimestamp(long time) {
		this.timestamp = time;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return the version
	 */
	public String getPackageVersion() {
		return packageVersion;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setPackageVersion(String version) {
		this.packageVersion = version;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * @param iconUrl
	 *            the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @return the source
	 */
	public String getSourceTag() {
		return sourceTag;
	}

	/**
	 * @param referrer
	 *            the referrer to set
	 */
	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	/**
	 * @return the referrer
	 */
	public String getReferrer() {
		return referrer;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * @return the channel
	 */
	public String getChannel() {
		return channel;
	}

	public abstract String getWebTitle();

	public abstract String getWebUrl();

	public abstract void parse(JSONArray arr);

}
