/*
 * Holds a description, a list of MultiForumAppInfo entries and a horizontal scroll offset for a
 * multi-forum banner. The list is kept by reference and stays null until setForumList runs.
 */
package com.priravan.market.model;

import java.util.List;

public class BannerMultipleForumInfo extends BannerInfo {

	private String mDescription;
	private List<MultiForumAppInfo> mForums;
	private int mScrollX;

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setForumList(List<MultiForumAppInfo> forums) {
		mForums = forums;
	}

	public String getDescription() {
		return mDescription;
	}

	public List<MultiForumAppInfo> getForumList() {
		return mForums;
	}

	public void setScrollX(int scrollx) {
		mScrollX = scrollx;
	}

	public int getScrollX() {
		return mScrollX;
	}
}
