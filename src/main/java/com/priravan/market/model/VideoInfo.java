/*
 * Describes one video by title, URL, id and orientation.
 */
package com.priravan.market.model;

public class VideoInfo extends BaseInfo{

	public static final int ORIENTATION_H = 1;//H Horizontal
	public static final int ORIENTATION_V = 2;//V
	
	/**
	 * Defaults to 0 until set, which matches neither ORIENTATION_H nor ORIENTATION_V.
	 */
	private int orientation;
	private String mTitle;
	private String mUrl;
	private String mVideoId;
	
	public String getTitle(){
		return mTitle;
	}
	
	public String getUrl(){
		return mUrl;
	}
	
	public int getOrientation(){
		return orientation;
	}
	
	public String getmVideoId(){
		return mVideoId;
	}
	
	public void setTitle(String title){
		this.mTitle = title;
	}
	
	public void setUrl(String url){
		this.mUrl= url;
	}
	
	public void setOrientation(int value){
		orientation = value;
	}
	
	public void setmVideoId(String value){
		mVideoId = value;
	}
}
