/*
 * Holds a head icon URL, a head color and a list of FourColumnsBanner entries. Unlike the AppInfo
 * lists in similar banners, this list is null until setFourColumnsBanners stores one.
 */
package com.priravan.market.model;

import java.util.List;

public class BannerSpecialSubjectInfo extends BannerInfo {

	private String mHeadIconUrl;
	private String mHeadColor;
	private List<FourColumnsBanner> fourColumnsBanners;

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

	public List<FourColumnsBanner> getFourColumnsBanners() {
		return fourColumnsBanners;
	}

	/**
	 * Returns null when no list is set or when the index falls outside 0 to size-1.
	 */
	public FourColumnsBanner getFourColumnsBanner(int index) {
		if (fourColumnsBanners != null && index >= 0 && index < fourColumnsBanners.size()) {
			return fourColumnsBanners.get(index);
		}
		return null;
	}

	public void setFourColumnsBanners(List<FourColumnsBanner> fourColumnsBanners) {
		this.fourColumnsBanners = fourColumnsBanners;
	}
}
