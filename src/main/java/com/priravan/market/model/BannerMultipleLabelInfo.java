/*
 * Keeps an ordered list of LabelItemInfo entries plus display settings such as style, a scroll
 * flag and a line count. It also stores the titles and image URLs for an "all" button and a
 * "complete" button. The list methods guard against null and out-of-range input and return null or
 * 0 instead of throwing, while the other members only store and return values.
 */
package com.priravan.market.model;

import java.util.ArrayList;
import java.util.List;

public class BannerMultipleLabelInfo extends BannerInfo {
	/**
	 * These are the style codes. The style field starts at SHOW_NEW_STYLE, and setStyle stores any
	 * int without checking it against these values.
	 */
	public final static int SHOW_OLD_STYLE = 0;
	public final static int SHOW_NEW_STYLE = 1;
	public final static int SHOW_CIRCLE_STYLE = 2;
	public final static int SHOW_SLIDEABLE_STYLE = 3;
	public final static int SHOW_NEW_SINGLE_LINE_STYLE = 4;
	public final static int SHOW_NEW_DOUBLE_LINE_STYLE = 5;

	/**
	 * The list is created with the object and never reassigned here. getLadelList returns this
	 * same list object, so edits made through it change this banner.
	 */
	private List<LabelItemInfo> mLadelList = new ArrayList<LabelItemInfo>();

	private int style = SHOW_NEW_STYLE;
	private boolean mScrollEnable = false;
	private int mLineCnt;
	private String mHashCode;
	private String mBtnAllTitle;
	private String mBtnAllImgUrl;
	private String mBtnAllGifUrl;

	private String mBtnCompleteTitle;
	private String mBtnCompleteImgUrl;
	private String mBtnCompleteGifUrl;

	private String mUniqKey;

	/**
	 * Returns null for a negative index or one at or past the end; for example, index 3 on a
	 * three-item list gives null.
	 */
	public LabelItemInfo getLadelItem(int index) {
		if (mLadelList != null && index >= 0 && index < mLadelList.size()) {
			return mLadelList.get(index);
		}
		return null;
	}

	public List<LabelItemInfo> getLadelList() {
		return mLadelList;
	}

	public int getLadelItemCount() {
		if (mLadelList != null) {
			return mLadelList.size();
		}

		return 0;
	}

	public int getStyle() {
		return style;
	}

	public boolean isScrollEnable() {
		return mScrollEnable;
	}

	public int getLineCnt() {
		return mLineCnt;
	}

	public String getHashCode() {
		return mHashCode;
	}

	public String getBtnAllTitle() {
		return mBtnAllTitle;
	}

	public String getBtnAllImgUrl() {
		return mBtnAllImgUrl;
	}

	public String getBtnAllGifUrl() {
		return mBtnAllGifUrl;
	}

	public String getBtnCompleteTitle() {
		return mBtnCompleteTitle;
	}

	public String getBtnCompleteImgUrl() {
		return mBtnCompleteImgUrl;
	}

	public String getBtnCompleteGifUrl() {
		return mBtnCompleteGifUrl;
	}

	public String getUniqKey() {
		return mUniqKey;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setScrollEnable(boolean scrollEnable) {
		this.mScrollEnable = scrollEnable;
	}

	public void setLineCnt(int lineCnt) {
		this.mLineCnt = lineCnt;
	}

	public void setHashCode(String hashCode) {
		this.mHashCode = hashCode;
	}

	public void setBtnAllTitle(String btnAllTitle) {
		this.mBtnAllTitle = btnAllTitle;
	}

	public void setBtnAllImgUrl(String btnAllImgUrl) {
		this.mBtnAllImgUrl = btnAllImgUrl;
	}

	public void setBtnAllGifUrl(String btnAllGifUrl) {
		this.mBtnAllGifUrl = btnAllGifUrl;
	}

	public void setBtnCompleteTitle(String btnCompleteTitle) {
		this.mBtnCompleteTitle = btnCompleteTitle;
	}

	public void setBtnCompleteImgUrl(String btnCompleteImgUrl) {
		this.mBtnCompleteImgUrl = btnCompleteImgUrl;
	}

	public void setBtnCompleteGifUrl(String btnCompleteGifUrl) {
		this.mBtnCompleteGifUrl = btnCompleteGifUrl;
	}

	public void setUniqKey(String uniqKey) {
		this.mUniqKey = uniqKey;
	}

	/**
	 * Drops the tail entry, and does nothing on an empty list.
	 */
	public void removeLastItem() {
		if (mLadelList != null && mLadelList.size() > 0) {
			mLadelList.remove(mLadelList.size() - 1);
		}
	}

	/**
	 * Null items are ignored. Duplicates are not checked, so the same item can appear twice.
	 */
	public void addLadelItem(LabelItemInfo item) {
		if (item == null) {
			return;
		}

		mLadelList.add(item);
	}

	/**
	 * Uses List.contains, so whether an item matches depends on LabelItemInfo's equals.
	 */
	public boolean isContainLadelItem(LabelItemInfo labelItem) {
		return mLadelList.contains(labelItem);
	}
}
