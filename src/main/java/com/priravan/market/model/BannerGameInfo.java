/*
 * Game banner with three icon URLs: one for mobile data, one for Wi-Fi and an animated one.
 */
package com.priravan.market.model;

public class BannerGameInfo extends BannerInfo {

	private String icon3GUrl;
	private String iconWifiUrl;
	private String iconGifUrl;    //动态icon

	public String getIcon3GUrl() {
		return icon3GUrl;
	}
	public String getIconWifiUrl() {
		return iconWifiUrl;
	}

	/**
	 * Overrides BannerInfo's GIF-icon getter and setter so that they use this class's own
	 * iconGifUrl field.
	 */
	@Override
	public String getIconGifUrl() {
		return iconGifUrl;
	}

	public void setIcon3GUrl(String icon3gUrl) {
		icon3GUrl = icon3gUrl;
	}
	public void setIconWifiUrl(String iconWifiUrl) {
		this.iconWifiUrl = iconWifiUrl;
	}
	@Override
	public void setIconGifUrl(String iconGifUrl) {
		this.iconGifUrl = iconGifUrl;
	}
}
