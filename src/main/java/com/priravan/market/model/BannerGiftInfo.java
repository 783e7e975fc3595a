/*
 * Gift-list banner with a header icon and color, an ordered list of GiftInfo items, and the gift
 * last passed to setCurClickInfo.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包列表条幅对象
 */
public class BannerGiftInfo extends BannerInfo {

	private String  mHeadIconUrl;

	private String  mHeadColor;

	private GiftInfo CurClickInfo;

	private List<GiftInfo> mGiftInfos;

	/**
	 * The list is created at once so addGift works. After setGiftInfos(null), getGiftCount returns
	 * 0 and getGiftInfo returns null, but addGift, and setGiftInfo with a non-null gift, throw
	 * NullPointerException.
	 */
	public BannerGiftInfo() {
		mGiftInfos = new ArrayList<GiftInfo>();
	}


	public GiftInfo getCurClickInfo() {
		return CurClickInfo;
	}


	/**
	 * @return the headIconUrl
	 */
	public String getHeadIconUrl() {
		return mHeadIconUrl;
	}

	/**
	 * @param headIconUrl
	 *            the headIconUrl to set
	 */
	public void setHeadIconUrl(String headIconUrl) {
		this.mHeadIconUrl = headIconUrl;
	}

	/**
	 * @return the headColor
	 */
	public String getHeadColor() {
		return mHeadColor;
	}

	/**
	 * @param headColor
	 *            the headColor to set
	 */
	public void setHeadColor(String headColor) {
		this.mHeadColor = headColor;
	}

	public List<GiftInfo> getGiftInfos() {
		return mGiftInfos;

	}

	public int getGiftCount() {
		if (mGiftInfos == null) {
			return 0;
		}
		return mGiftInfos.size();
	}

	public GiftInfo getGiftInfo(int index) {
		if (mGiftInfos == null || index < 0 || index >= mGiftInfos.size()) {
			return null;
		}
		return mGiftInfos.get(index);
	}

	/**
	 * Uses equals through indexOf; returns -1 for a null gift, an unset list or a gift not in the
	 * list.
	 */
	public int indexGift(GiftInfo giftInfo) {
		if (giftInfo != null && mGiftInfos != null) {
			return mGiftInfos.indexOf(giftInfo);
		}
		return -1;
	}

	public void setCurClickInfo(GiftInfo currentGift) {
		this.CurClickInfo = currentGift;
	}


	public void setGiftInfos(List<GiftInfo> giftInfos) {
		mGiftInfos = giftInfos;
	}

	/**
	 * Replaces an existing slot only; a null gift or an index outside 0..size-1 is ignored.
	 */
	public void setGiftInfo(int index, GiftInfo giftInfo) {
		if (giftInfo != null && index >= 0 && index < mGiftInfos.size()) {
			mGiftInfos.set(index, giftInfo);
		}
	}

	public void addGift(GiftInfo giftInfo) {
		mGiftInfos.add(giftInfo);
	}
}
