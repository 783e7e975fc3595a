/*
 * Banner with a header icon URL, a header color, and a list of FourColumnsBanner items that is set
 * as a whole.
 */
package com.priravan.market.model;

import java.util.List;

/**
 * 汉化条幅对象
 */
public class BannerChinesizationInfo extends BannerInfo {

	private String  mHeadIconUrl;

	private String  mHeadColor;

	/**
	 * Null until setFourColumnsBanners is called; the setter stores the caller's list reference.
	 */
	private List<FourColumnsBanner> fourColumnsBanners;


	/**
	 * @return the headIconUrl
	 */
	public String getHeadIconUrl() {
		return mHeadIconUrl;
	}

	/**
	 * @param headIconUrl
	 *            the headIconUrl to set
	 */
	public void setHeadIconUrl(String headIconUrl) {
		this.mHeadIconUrl = headIconUrl;
	}

	/**
	 * @return the headColor
	 */
	public String getHeadColor() {
		return mHeadColor;
	}

	/**
	 * @param headColor
	 *            the headColor to set
	 */
	public void setHeadColor(String headColor) {
		this.mHeadColor = headColor;
	}

	public List<FourColumnsBanner> getFourColumnsBanners() {
		return fourColumnsBanners;
	}

	/**
	 * Returns null when the list is unset or the index is outside 0..size-1; for example, index 4
	 * on a four-item list gives null.
	 */
	public FourColumnsBanner getFourColumnsBanner(int index){
		if (fourColumnsBanners == null || index < 0
				|| index >= fourColumnsBanners.size()) {
			return null;
		}
		return fourColumnsBanners.get(index);
	}

	public void setFourColumnsBanners(List<FourColumnsBanner> fourColumnsBanners) {
		this.fourColumnsBanners = fourColumnsBanners;
	}
}
