/*
 * Describes a shortcut push for one package as plain fields: the package name, its AppInfo, begin
 * and end times and a clean state. toString prints all five fields, and it prints the AppInfo
 * through that object's own toString.
 */
package com.priravan.market.model;

/**
 * A shortcut push for one app, shown only within its begin and end times.
 */
public class SingleShortcutPushInfo extends BaseInfo {
	private String pkgName;

	private AppInfo appInfo;
	/**
	 * Neither time is checked against the other or against the clock here, so callers must compare
	 * them with the current time themselves.
	 */
	private long beginTime;
	private long endTime;
	/**
	 * An int stored as set, 0 by default.
	 */
	private int cleanState;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getCleanState() {
		return cleanState;
	}

	public void setCleanState(int cleanState) {
		this.cleanState = cleanState;
	}

	@Override
	public String toString() {
		// String concatenation prints a null field as the text null, so a push without an AppInfo
		// still prints. The labels carry an m prefix that the field names lack.
		return "SingleShortcutPushInfo [mPkgName=" + pkgName + ", mAppInfo=" + appInfo + ", mBeginTime=" + beginTime
				+ ", mEndTime=" + endTime + ", mCleanState=" + cleanState + "]";
	}

	

}
