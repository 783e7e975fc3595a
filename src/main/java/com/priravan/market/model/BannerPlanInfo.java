/*
 * Holds a plan banner's two image URLs, a mold code and an AppInfo, and declares five banner-type
 * codes. The fields are protected so subclasses can read them directly.
 */
package com.priravan.market.model;

public class BannerPlanInfo extends BannerInfo {

	/**
	 * Nothing in this class checks any stored value against these codes.
	 */
	public static final int BANNER_TYPE_TOP_SEARCH = 1;
	public static final int BANNER_TYPE_TOP_VISIT = 2;
	public static final int BANNER_TYPE_TOP_PLAN = 3;
	public static final int BANNER_TYPE_PLAN_SINGLE = 4;
	public static final int BANNER_TYPE_PLAN_APP = 5;

	protected String mImage3GUrl;
	protected String mImageWifiUrl;

	protected int mMold;

	protected AppInfo mAppInfo;

	public String getImage3GURL() {
		return mImage3GUrl;
	}

	public String getImageWifiUrl() {
		return mImageWifiUrl;
	}

	public AppInfo getAppInfo() {
		return mAppInfo;
	}

	public int getMold() {
		return mMold;
	}

	public void setMold(int mold) {
		mMold = mold;
	}

	public void setImage3GUrl(String img3GUrl) {
		this.mImage3GUrl = img3GUrl;
	}

	public void setImageWifiUrl(String imgWifi) {
		this.mImageWifiUrl = imgWifi;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.mAppInfo = appInfo;
	}

	/**
	 * Prints the image URLs, the mold and the parent's id, old id, type, position, time and
	 * source; mAppInfo is left out.
	 */
	public String toString() {
		return "BannerPlanInfo [mImage3GUrl=" + mImage3GUrl + ", mImageWifiUrl=" + mImageWifiUrl + ", mMold=" + mMold
				+ ", mId=" + mId + ", mOldId=" + mOldId + ", mType=" + mType + ", mPosition=" + mPosition + ", mTime="
				+ mTime + ", mSource=" + mSource + "]";
	}
}
