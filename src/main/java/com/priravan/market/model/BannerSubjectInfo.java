/*
 * Extends FourColumnsBanner with a head icon, a head color, two time strings and a secondary
 * FourColumnsBanner that the Secondary accessors read and write. The secondary object is created
 * with this one and never replaced. Every Secondary setter therefore edits that same nested
 * object, and getSecondary exposes it for direct changes.
 */
package com.priravan.market.model;

public class BannerSubjectInfo extends FourColumnsBanner {
	/* 专题左上角宋体标题 */
	private String mHeadIconUrl;
	/* 专题左上角宋体标题背景色 */
	private String mHeadColor;
	/* 专题副层的广告 */
	private FourColumnsBanner mSecondary = new FourColumnsBanner();
	/* 专题大图上的数字时间 */
	private String mShowTime;
	/* 专题副层图的数字时间 */
	private String mSecondaryTime;

	/**
	 * Reads the launch parameter of the secondary banner, not the launch parameter of this banner.
	 */
	public LaunchBaseInfo getSecondaryLayoutParam() {

		return mSecondary.getLaunchParam();
	}

	public String getmHeadIconUrl() {

		return mHeadIconUrl;
	}

	public void setmHeadIconUrl(String mHeadIconUrl) {

		this.mHeadIconUrl = mHeadIconUrl;
	}

	public String getmHeadColor() {

		return mHeadColor;
	}

	public void setmHeadColor(String mHeadColor) {

		this.mHeadColor = mHeadColor;
	}

	public String getShowTime() {
		return mShowTime;
	}

	public String getSecondaryTime() {
		return mSecondaryTime;
	}

	public String getSecondaryTitle() {
		return mSecondary.getTitle();
	}

	/**
	 * The secondary URL lives in the nested banner's 3G image field, so setSecondaryUrl and
	 * setImage3GUrl on getSecondary() change the same value.
	 */
	public String getSecondaryUrl() {
		return mSecondary.getImage3GUrl();
	}

	public String getSecondaryDesc() {
		return mSecondary.getDescription();
	}

	public FourColumnsBanner getSecondary() {
		return mSecondary;
	}

	public void setShowTime(String showTime) {
		mShowTime = showTime;
	}

	public void setSecondaryTime(String secondaryTime) {
		mSecondaryTime = secondaryTime;
	}

	public void setSecondaryTitle(String secondaryTitle) {
		mSecondary.setTitle(secondaryTitle);
	}

	public void setSecondaryUrl(String secondaryUrl) {
		mSecondary.setImage3GUrl(secondaryUrl);
	}

	public void setSecondaryDesc(String secondaryDesc) {
		mSecondary.setDescription(secondaryDesc);
	}

	public void setSecondaryLayoutParam(LaunchBaseInfo info) {
		mSecondary.setLaunchParam(info);
	}
}
