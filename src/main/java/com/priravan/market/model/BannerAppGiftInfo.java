package com.priravan.market.model;

/**
 * Banner pairing one app with one of its gifts, plus a short tip text.
 */
public class BannerAppGiftInfo extends BannerInfo {

	private GiftInfo mGiftInfo;

	private AppInfo mAppInfo;

	/**
	 * Tip text shown with the gift; it may be null if never set.
	 */
	private String mBriefTipTxg;

	/**
	 * @return the appInfo
	 */
	public AppInfo getAppInfo() {
		return mAppInfo;
	}

	/**
	 * @param appInfo
	 *            the appInfo to set
	 */
	public void setAppInfo(AppInfo appInfo) {
		this.mAppInfo = appInfo;
	}

	/**
	 * @return the giftinfo
	 */
	public GiftInfo getGiftInfo() {
		return mGiftInfo;
	}

	/**
	 * @param giftInfo
	 *            the giftinfo to set
	 */
	public void setGiftInfo(GiftInfo giftInfo) {
		this.mGiftInfo = giftInfo;
	}

	/**
	 * @return the briefTipTxg
	 */
	public String getBriefTipTxg() {
		return mBriefTipTxg;
	}

	/**
	 * @param briefTipTxg
	 *            the briefTipTxg to set
	 */
	public void setBriefTipTxg(String briefTipTxg) {
		this.mBriefTipTxg = briefTipTxg;
	}

}
