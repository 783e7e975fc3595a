/*
 * A banner or theme entry that extends AppInfo with a position, an AppBaseInfo2 target, an int
 * info type and an attached BannerInfo. All four are plain fields set and read through accessors,
 * with no parceling of their own.
 */
package com.priravan.market.model;

import unnamed.AppBaseInfo2;

public class NewBannerThemeInfo extends AppInfo {
	
	private int position;
	
	private AppBaseInfo2 target;
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public AppBaseInfo2 getTarget() {
		return target;
	}

	public void setTarget(AppBaseInfo2 target) {
		this.target = target;
	}

	

	private int infoType;
	private BannerInfo bannerInfo;
	public int getInfoType() {
		return infoType;
	}
	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}
	public BannerInfo getBannerInfo() {
		return bannerInfo;
	}
	public void setBannerInfo(BannerInfo bannerInfo) {
		this.bannerInfo = bannerInfo;
	}
}
