/*
 * Holds ad tracking state for model classes such as BaseGroupInfo: send-back strings for display,
 * click and download, an image-displayed flag, a location, launch info and an extra banner string.
 * Ad analysis is on for an instance only when one of its send-back strings was non-empty and the
 * static sAdsGlobalSwich is also on.
 */
package com.priravan.market.model;

import com.priravan.common.util.StringUtils;

public class BaseInfo {
	private boolean mImgDisplayed;
	private boolean mAdsAnalysis;
	private String mDisplayedSendBack;
	private String mClickedSendBack;
	String mDownloadedSendBack;
	private int location;
	private LaunchBaseInfo mLaunchInfo;
	/**
	 * This is shared by every instance. It is volatile so that a change made on one thread is seen
	 * by isAdsAnalysis on other threads.
	 */
	public static volatile  boolean sAdsGlobalSwich = true;

	public String getDisplayedSendBack() {
		return mDisplayedSendBack;
	}

	public String getClickedSendBack() {
		return mClickedSendBack;
	}

	public String getDownloadedSendBack() {
		return mDownloadedSendBack;
	}
	
	public int getLocation() {
		return location;
	}
	
	public void setADSSendBackStr(String displayedSendBack, String clickedSendBack, String downloadedSendBack) {
		this.mDisplayedSendBack = displayedSendBack;
		this.mClickedSendBack = clickedSendBack;
		this.mDownloadedSendBack = downloadedSendBack;
		
		// The flag is only ever set here and never cleared, so a later call with all three strings
		// empty keeps it true.
		if (!StringUtils.isEmpty(displayedSendBack)|| !StringUtils.isEmpty(clickedSendBack) || !StringUtils.isEmpty(downloadedSendBack)) {
			mAdsAnalysis = true;
		}
	}

	public boolean isImgDisplayed() {
		return mImgDisplayed;
	}
	
	public boolean isAdsAnalysis() {
		return mAdsAnalysis && sAdsGlobalSwich;
	}

	public void setImgDisplayed(boolean imgDisplayed) {
		this.mImgDisplayed = imgDisplayed;
	}

	public void setLocation(int location) {
		this.location = location;
	}
	
	public LaunchBaseInfo getLaunchInfo() {
		return mLaunchInfo;
	}

	public void setLaunchInfo(LaunchBaseInfo launchInfo) {
		this.mLaunchInfo = launchInfo;
	}
	
	/**
	 * Copies through setADSSendBackStr, so the target's analysis flag turns on when any copied
	 * string is non-empty.
	 */
	public void adsInfoCopy(BaseInfo info) {
		if (info != null) {
			info.setADSSendBackStr(mDisplayedSendBack, mClickedSendBack, mDownloadedSendBack);
			info.setImgDisplayed(mImgDisplayed);
		}
	}

	/**
	 * Same copy into an entry of the renamed base (init takes the three send-back strings, hidden is
	 * the displayed state).
	 */
	public void adsInfoCopy(unnamed.BaseInfo info) {
		// A null target is skipped, just as in the overload above.
		if (info != null) {
			info.init(mDisplayedSendBack, mClickedSendBack, mDownloadedSendBack);
			info.setHidden(mImgDisplayed);
		}
	}

	private String extraBannerInfo;
	public String getExtraBannerInfo() {
		return extraBannerInfo;
	}
	public void setExtraBannerInfo(String extraBannerInfo) {
		this.extraBannerInfo = extraBannerInfo;
	}
}
