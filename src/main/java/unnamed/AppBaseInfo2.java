/*
 * Models one app entry with identity (appId, packageName, versionCode), display data and ordering
 * data, and reaches launch info through the inherited getLaunchInfo and setLaunchInfo. Many list
 * and banner types extend it and some override accessors declared here, so callers using the base
 * getters get the subclass values. Two instances of this type are equal whenever their appId
 * matches.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

public class AppBaseInfo2 extends BaseInfo {
	protected String name;
	protected int versionCode;
	protected int appId;
	protected long size;
	protected int sortOrder;
	private int state = -1;
	protected long updateTime;
	private String packageName;
	private boolean enabled;
	private boolean pinned = false;
	/**
	 * Stays -1 until setRank supplies a value.
	 */
	private int rank = -1;

	private String source;

	public String getName() {
		return name;
	}

	public void setName(String nameStr) {
		name = nameStr;
	}

	public void setPackageName(String pkg) {
		packageName = pkg;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Calls getLaunchInfo instead of reading a field, so a subclass override such as
	 * BannerEntryInfo's decides what comes back.
	 */
	public LaunchBaseInfo getLaunchBaseInfo() {
		return getLaunchInfo();
	}

	/**
	 * Goes through setLaunchInfo, so the value is stored wherever a subclass override keeps it.
	 */
	public void setLaunchBaseInfo(LaunchBaseInfo launchInfo) {
		setLaunchInfo(launchInfo);
	}

	public int getSortOrder() {
		return this.sortOrder;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public long getSize() {
		return this.size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getVersionCode() {
		return this.versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getAppId() {
		return this.appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public long getUpdateTime() {
		return this.updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public String getSource() {
		return this.source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public boolean isPinned() {
		return this.pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	
	public int getRank() {
		return this.rank;
	}
	
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	@Override
	public String toString() {
		// Produces "versionCode,appId,packageName,name", e.g. "3,42,pkg.demo,Demo"; a null package
		// name or name prints as "null".
		return new StringBuilder().append(versionCode).append(",").append(appId)
				.append(",").append(packageName).append(",").append(name)
				.toString();
	}

	@Override
	public boolean equals(Object info) {
		// Any two instances with the same appId are equal even when every other field differs; an
		// object of another type, or null, is equal only if it is this same reference.
		if ((info instanceof AppBaseInfo2))
			return appId == ((AppBaseInfo2) info).appId;
		else
			return this == info;
	}
}
