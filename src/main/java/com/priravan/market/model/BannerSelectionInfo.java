/*
 * Holds a head icon URL, a head color and an AppInfo list that starts empty and only grows through
 * addAppInfo.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

public class BannerSelectionInfo extends BannerInfo {

	private String mHeadIconUrl;
	private String mHeadColor;
	private List<AppInfo> mAppInfos = new ArrayList<AppInfo>();

	public String getHeadIconUrl() {
		return mHeadIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		mHeadIconUrl = headIconUrl;
	}

	public String getHeadColor() {
		return mHeadColor;
	}

	public void setHeadColor(String headColor) {
		mHeadColor = headColor;
	}

	/**
	 * Any index outside the list, including every index while the list is still empty, gives null.
	 */
	public AppInfo getAppInfo(int index) {
		if (mAppInfos != null && index >= 0 && index < mAppInfos.size()) {
			return mAppInfos.get(index);
		}
		return null;
	}

	public List<AppInfo> getAppInfos() {
		return mAppInfos;
	}

	/**
	 * Accepts null and repeated entries alike.
	 */
	public void addAppInfo(AppInfo appInfo) {
		mAppInfos.add(appInfo);
	}
}
