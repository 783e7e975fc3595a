/*
 * Tag entry built on a search keyword entry: it adds a tag id and a tag request flag, and uses the
 * keyword text as its name. Its Parcel form is tag id, keywords, trend, type8, icon, package and
 * tag request, each through the parent's accessors. Two tags are equal when their keywords are
 * equal.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.SearchKeywordsInfo;

/**
 * tag数据model类
 *
 */
public class TagInfo extends SearchKeywordsInfo implements Parcelable {
	private String tagId;
    // 标签请求来源标识
    public int tagRequest = 1;
	
	public String getTagId() {
		return tagId;
	}
	
	public String getName() {
		return getKeywords();
	}
	public int getTagRequest() {
		return tagRequest;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public void setTagRequest(int tagRequest) {
		this.tagRequest = tagRequest;
	}

	public static final Parcelable.Creator<TagInfo> CREATOR =
		new Parcelable.Creator<TagInfo>() {
    		// Reads seven values in the order writeToParcel writes them.
    		public TagInfo createFromParcel(Parcel in) {
        		TagInfo info = new TagInfo();
        		info.setTagId(in.readString());
        		info.setKeywords(in.readString());
        		info.setTrend(in.readInt());
        		info.setType8(in.readInt());
        		info.setIconUrl(in.readString());
        		info.setPackageName(in.readString());
        		info.setTagRequest(in.readInt());
        		return info;
    		}
	    	
    		public TagInfo[] newArray(int size) {
        		return new TagInfo[size];
    		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tagId);
		dest.writeString(getKeywords());
		dest.writeInt(getTrend());
		dest.writeInt(getType8());
		dest.writeString(getIconUrl());
		dest.writeString(getPackageName());
		dest.writeInt(getTagRequest());
	}

	@Override
	public String toString() {
		return "TagInfo{" +
				"mTagId='" + tagId + "isTagRequest:"+tagRequest+
				'\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TagInfo){
			TagInfo tag = (TagInfo)o;
			// Calls equals on this tag's keywords, so they must not be null here; tagId is
			// ignored.
			return this.getKeywords().equals(tag.getKeywords());
		}else{
			return false;
		}
	}

	public int getRequestType() {
		return tagRequest;
	}
	public void setRequestType(int requestType) {
		this.tagRequest = requestType;
	}
}
