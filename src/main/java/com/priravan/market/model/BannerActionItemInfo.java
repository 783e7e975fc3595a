/*
 * Data holder for one entry of an action banner: title, description, icon URL, action id, begin
 * and end times, and a LaunchBaseInfo. Each field has a plain getter and setter with no checks.
 */
package com.priravan.market.model;

public class BannerActionItemInfo {

	private long mBeginTime;

	/**
	 * Backs getEndTime and setEndTime, though it lacks the m prefix the other fields use.
	 */
	private long EndTime;

	private String mTitle;

	private String mIconUrl;

	private String mDesc;

	private long mActionId;

	private LaunchBaseInfo mLaunchParam;

	public LaunchBaseInfo getLaunchParam() {
		return mLaunchParam;
	}

	public long getActionId() {
		return mActionId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDesc() {
		return mDesc;
	}

	public long getBeginTime() {
		return mBeginTime;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public long getEndTime() {
		return EndTime;
	}

	public void setActionId(long actionId) {
		mActionId = actionId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}

	public void setBeginTime(long beginTime) {
		mBeginTime = beginTime;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	public void setEndTime(long endTime) {
		EndTime = endTime;
	}

	public void setLaunchParam(LaunchBaseInfo launchParam) {
		mLaunchParam = launchParam;
	}
}
