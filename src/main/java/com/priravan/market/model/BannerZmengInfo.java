/*
 * Stores the settings of a zmeng ad banner: a requested ad count, an image ratio, an app key and a
 * banner id. All four are plain values with no checks.
 */
package com.priravan.market.model;

public class BannerZmengInfo extends BannerInfo {
	private int mReqZmengCnt; //position available zmeng ads count
    private double mImgRatio;	//image ratio to screen width
    private String mAppKey;	//zmeng appkey
    private String mZmengBannerId;	//zmeng banner id

    public void setReqZmengCnt(int reqCnt) {
		this.mReqZmengCnt = reqCnt;
	}

	public void setImgRatio(double imgRatio) {
		this.mImgRatio = imgRatio;
	}

	public void setAppKey(String appKey) {
		this.mAppKey = appKey;
	}

	public void setZmengBannerId(String zmengBannerId) {
		this.mZmengBannerId = zmengBannerId;
	}

	public int getReqZmengCnt() {
		return mReqZmengCnt;
	}

	public double getImgRatio() {
		return mImgRatio;
	}


	public String getAppKey() {
		return mAppKey;
	}

	public String getZmengBannerId() {
		return mZmengBannerId;
	}

	/**
	 * Appends the four zmeng fields after the parent's text, so its format begins with whatever
	 * BannerInfo.toString produces.
	 */
	@Override
	public String toString() {
		return super.toString() + ",mReqZmengCnt=" + mReqZmengCnt + ",mImgRatio=" + mImgRatio + ",mAppKey=" + mAppKey + ",mZmengBannerId=" + mZmengBannerId;
	}
}
