/*
 * Store update details on top of AppInfo. The description accessors are overridden to hold the
 * version string. The enforce accessors are second names for forced and changelog, so
 * setEnforceUpdate(true) makes isForced() true.
 */
package com.priravan.market.model;

import android.os.Parcelable;

/**
 * 应用商店升级信息
 * 
 */
public class MarketUpdateInfo extends AppInfo implements Parcelable {

	private String version;
	private String changelog;

	//是否强制升级
	private boolean forced = false;
	//是否不需要提示升级
	private boolean silent = false;

	public boolean isForced() {
		return forced;
	}

	/**
	 * Returns version, not a description: setAppDescription("2.1") makes this return "2.1".
	 */
	@Override
	public String getAppDescription() {
		return version;
	}

	public boolean isSilent() {
		return silent;
	}

	public String getChangelog() {
		return changelog;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	@Override
	public void setAppDescription(String version) {
		this.version = version;
	}

	public void setChangelog(String changelog) {
		this.changelog = changelog;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isEnforceUpdate() {
		return forced;
	}

	public void setEnforceUpdate(boolean enforceUpdate) {
		this.forced = enforceUpdate;
	}

	/**
	 * Independent of forced and silent; no other accessor reads or writes it.
	 */
	private boolean wifiSilentDownload;
	public String getEnforceDescription() {
		return changelog;
	}
	public void setEnforceDescription(String enforceDescription) {
		this.changelog = enforceDescription;
	}
	public boolean isWifiSilentDownload() {
		return wifiSilentDownload;
	}
	public void setWifiSilentDownload(boolean wifiSilentDownload) {
		this.wifiSilentDownload = wifiSilentDownload;
	}
}
