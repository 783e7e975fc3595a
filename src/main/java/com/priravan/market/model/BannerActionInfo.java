/*
 * Action banner with a title, an image, begin and end times, a header icon and color, a
 * LaunchBaseInfo from setMoreLaunchParams, and two separate entry lists. BannerActionItemInfo
 * entries are appended one at a time through addActionItemInfo. The ActionInfo list is replaced as
 * a whole through setActionInfos. Both indexed getters return null instead of throwing.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

public class BannerActionInfo extends BannerInfo {

	private long mEndTime;

	private String mTitle;

	private String mImgUrl;

	private long mBeginTime;

	private String  mHeadIconUrl;

	private String  mHeadColor;

	private LaunchBaseInfo mMoreLaunchParams;

	private List<BannerActionItemInfo> mBannerActionInfos;

	/**
	 * Null until setActionInfos is called, so getActionInfos may return null.
	 */
	private List<ActionInfo> actionInfos;

	public BannerActionInfo() {
		// The list is created at once so addActionItemInfo always has a list to append to; 5 is
		// only the starting capacity.
		mBannerActionInfos = new ArrayList<BannerActionItemInfo>(5);
	}

	public LaunchBaseInfo getMoreLaunchParams() {
		return mMoreLaunchParams;
	}

	public List<ActionInfo> getActionInfos() {
		return actionInfos;
	}

	public void setActionInfos(List<ActionInfo> actionInfos) {
		this.actionInfos = actionInfos;
	}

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

	public long getEndTime() {
		return mEndTime;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public long getBeginTime() {
		return mBeginTime;
	}

	public BannerActionItemInfo getActionItemInfo(int index) {
		if (mBannerActionInfos == null || index < 0
				|| index >= mBannerActionInfos.size()) {
			return null;
		}
		return mBannerActionInfos.get(index);
	}
	/**
	 * Returns null when the list is unset or the index is outside 0..size-1; for example, index 3
	 * on a three-item list gives null.
	 */
	public ActionInfo getActionInfo(int index) {
		if (actionInfos == null || index < 0
				|| index >= actionInfos.size()) {
			return null;
		}
		return actionInfos.get(index);
	}

	public void setMoreLaunchParams(LaunchBaseInfo launchInfo) {
		mMoreLaunchParams = launchInfo;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setImgUrl(String imgUrl) {
		mImgUrl = imgUrl;
	}

	public void setBeginTime(long beginTime) {
		mBeginTime = beginTime;
	}

	public void addActionItemInfo(BannerActionItemInfo actionInfo) {
		mBannerActionInfos.add(actionInfo);
	}
}
