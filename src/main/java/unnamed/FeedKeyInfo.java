package unnamed;

public class FeedKeyInfo {

	private long appId;

	private String pkgName;

	private int type;

	private long time;

	/**
	 * get the {@link #appId}
	 * 
	 * @return the appId
	 */
	public long getAppId() {
		return this.appId;
	}

	/**
	 * get the {@link #pkgName}
	 * 
	 * @return the pkgName
	 */
	public String getPkgName() {
		return this.pkgName;
	}

	/**
	 * get the {@link #type}
	 * 
	 * @return the type
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public void setAppId(long appId) {
		this.appId = appId;
	}

	/**
	 * @param pkgName
	 *            the pkgName to set
	 */
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public static String featureTag(long appId) {
		return appId + "@feature";
	}

	public static String scanInnerTag() {
		return "@scanInner";
	}

	public static String forumPostTag() {
		return "@forumPost";
	}

}
