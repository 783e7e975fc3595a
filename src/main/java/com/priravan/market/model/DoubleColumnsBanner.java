/*
 * Describes a banner shown in two columns, holding a title, an icon URL, launch information and a
 * list of further banners of the same type. The launch getter and setter override the BannerInfo
 * ones, so this class keeps its launch value in its own field.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 2 列显示的广告条
 *
 */
public class DoubleColumnsBanner extends BannerInfo {
	
	private String mTitle; /** 标题 */

	private String mIconUrl; /** 图标 url */

	private LaunchBaseInfo LaunchParam; /** 启动信息 */

	/**
	 * Starts as an empty list, but setList replaces it with whatever is passed, including null.
	 */
	private List<DoubleColumnsBanner> mList = new ArrayList<DoubleColumnsBanner>();
	
	@Override
	public LaunchBaseInfo getLaunchParam() {
		return LaunchParam;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public List<DoubleColumnsBanner> getList() {
		return mList;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public void setList(List<DoubleColumnsBanner> list) {
		// Replaces the list reference; it does not copy the elements.
		this.mList = list;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public void setLaunchParam(LaunchBaseInfo launchParam) {
		LaunchParam = launchParam;
	}
}
