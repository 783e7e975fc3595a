/*
 * Carries one media search result on top of BaseInfo: which search kind it belongs to, its index
 * in the result list, whether more items follow, and the query keyword.
 */
package com.priravan.market.model;

/**
 * 媒体资讯搜索结果
 */
public class MediaSearchBaseInfo extends BaseInfo {
	/** 视频搜索 */
	public static final int SEARCH_VIDEO = 0;
	/** 新闻搜索 */
	public static final int SEARCH_NEWS = 1;
	/** 资讯分类类型 */
	private int mMediaType;
	/** 资讯条目所在下标 */
	private int mPosition;
	/** 是否有更多条目 */
	private boolean mHasMore;
	/** 查询关键字 */
	private String mQueryKey;

	public int getMediaType() {
		return mMediaType;
	}

	public int getPosition() {
		return mPosition;
	}

	public boolean hasMoreItems() {
		return mHasMore;
	}

	public String getQueryKey() {
		return mQueryKey;
	}

	/**
	 * Expected to be SEARCH_VIDEO or SEARCH_NEWS, but any int is stored without a check.
	 */
	public void setMediaType(int type) {
		mMediaType = type;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public void setMoreItems(boolean has) {
		mHasMore = has;
	}

	public void setQueryKey(String key) {
		mQueryKey = key;
	}

}
