/*
 * Launch entry for a forum that adds a name, URL, numeric id and type to the base launch fields.
 * It defines no Parcel code, so LaunchBaseInfo's writeToParcel, which writes none of these fields,
 * is used.
 */
package com.priravan.market.model;

public class LaunchForumAppInfo extends LaunchBaseInfo{
	private String forumName;
	private String forumUrl;
	private int forumId;
	public String getForumName() {
		return forumName;
	}
	public void setForumName(String forumName) {
		this.forumName = forumName;
	}
	public String getForumUrl() {
		return forumUrl;
	}
	public void setForumUrl(String forumUrl) {
		this.forumUrl = forumUrl;
	}
	public int getForumId() {
		return forumId;
	}
	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	/**
	 * A String id kept apart from forumId and from the base integer launchId.
	 */
	private String id;
	private int forumType;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getForumType() {
		return forumType;
	}
	public void setForumType(int forumType) {
		this.forumType = forumType;
	}
}
