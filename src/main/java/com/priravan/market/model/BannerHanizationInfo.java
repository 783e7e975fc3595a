/*
 * Four-column banner that adds a header icon URL, a header text color and a show time.
 */
package com.priravan.market.model;

public class BannerHanizationInfo extends FourColumnsBanner {

	private String  mHeadIconUrl;  //标题栏icon

	private String  mHeadColor;    //文字标题颜色

	private String ShowTime;  //上架时间


	/**
	 * Overrides the parent's show-time getter and setter so that they use this class's own
	 * ShowTime field, held as a plain string.
	 */
	@Override
	public String getShowTime() {
		return ShowTime;
	}

	@Override
	public void setShowTime(String showTime) {
		this.ShowTime = showTime;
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
}
