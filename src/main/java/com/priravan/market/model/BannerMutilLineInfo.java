/*
 * Holds a list of NewListAppInfo pages, a flat list of AppInfo, a current page index and a
 * show-order flag. Both lists are stored by reference and stay null until they are set.
 */
package com.priravan.market.model;

import java.util.List;

public class BannerMutilLineInfo extends BannerInfo {
	/**
	 * Starts at 0. setCurrentInde stores any int without checking it against the page count.
	 */
	private int currentInde = 0;
	private List<NewListAppInfo> pages; // 条目
	private List<AppInfo> allAppInfo; // 条目中所有的AppInfo
	private boolean isShowOrder;

	public void setCurrentInde(int index) {
		this.currentInde = index;
	}

	public int getCurrentInde() {
		return this.currentInde;
	}

	public void setItems(List<NewListAppInfo> items) {
		this.pages = items;
	}

	public void setIsShowOrder(boolean b) {
		isShowOrder = b;
	}

	public List<NewListAppInfo> getItems() {
		return pages;
	}

	public boolean isShowOrder() {
		return isShowOrder;
	}

	public void setAllAppInfo(List<AppInfo> allAppInfo) {
		this.allAppInfo = allAppInfo;
	}

	public List<AppInfo> getAllAppInfo() {
		return allAppInfo;
	}
}
