/*
 * Represents one forum in lists, holding its id, image URL, title, subNum and postNum counts, plus
 * UI state such as selection, expand state and whether it came from history. It can be built from
 * a positional JSON array or through setters. It compares equal by forum id and parcels only six
 * of its string fields.
 */
package com.priravan.market.model.zhiyoo;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;

public class ForumInfo implements Parcelable {
	private String forumId;
	private String imgUrl;
	private String title;
	private String subNum;
	private String postNum;
	private String favId;
	private int type;
	private String description;
	private boolean selected;// 是否选中状态
	/**
	 * New instances start collapsed; this state is not parcelled, so an unparcelled copy is
	 * collapsed again.
	 */
	private ExpandState state = ExpandState.COLLAPSED;
	private boolean fromHistory;
	// The banner the follow was started from, if any.
	private String bannerId;

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public boolean isFromHistory() {
		return fromHistory;
	}

	public void setFromHistory(boolean fromHistory) {
		this.fromHistory = fromHistory;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public ForumInfo() {
	}

	/**
	 * Reads by position: 0 is the image URL, 1 the title, 2 the forum id, and 3 and 4 the two
	 * counts. A missing slot gives an empty string, except the counts, which default to "0"; for
	 * example, a three-element array leaves subNum and postNum at "0".
	 */
	public ForumInfo(JSONArray item) {
		imgUrl = item.optString(0);
		title = item.optString(1);
		forumId = item.optString(2);
		subNum = item.optString(3, "0");
		postNum = item.optString(4, "0");
	}

	public String getForumId() {
		return forumId;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubNum() {
		return subNum;
	}

	public void setSubNum(String subNum) {
		this.subNum = subNum;
	}

	public String getPostNum() {
		return postNum;
	}

	public void setPostNum(String postNum) {
		this.postNum = postNum;
	}

	public ExpandState getState() {
		return state;
	}

	public void setState(ExpandState state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "ForumInfo [id=" + forumId + ", imgUrl=" + imgUrl + ", title="
				+ title + ", subNum=" + subNum + ", postNum=" + postNum
				+ ", favId=" + favId + ", type=" + type + "]";
	}

	/**
	 * Two forums are equal when their ids match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// instanceof also admits subclasses, and the comparison uses only forumId, ignoring every
		// other field.
		if (o instanceof ForumInfo) {
			return forumId.equals(((ForumInfo) o).getForumId());
		}
		return false;
	}

	public enum ExpandState {
		COLLAPSED, EXPAND;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes title before imgUrl, and createFromParcel reads in this same order. Fields such
		// as type, description and selected are not carried, so they come back at their defaults.
		dest.writeString(forumId);
		dest.writeString(title);
		dest.writeString(imgUrl);
		dest.writeString(subNum);
		dest.writeString(postNum);
		dest.writeString(favId);

	}

	public static final Parcelable.Creator<ForumInfo> CREATOR = new Parcelable.Creator<ForumInfo>() {
		public ForumInfo[] newArray(int size) {
			return new ForumInfo[size];
		}

		@Override
		public ForumInfo createFromParcel(Parcel source) {
			ForumInfo info = new ForumInfo();
			info.forumId = source.readString();
			info.title = source.readString();
			info.imgUrl = source.readString();
			info.subNum = source.readString();
			info.postNum = source.readString();
			info.favId = source.readString();
			return info;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId() {
		return forumId;
	}
	public void setId(String id) {
		this.forumId = id;
	}
}
