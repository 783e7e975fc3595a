/*
 * A forum-linked app entry in which each field has two accessor names: typeMutiInfo is views,
 * statusMultiInfo is replies, forumInfo is forum, and followed is hot. So setFollowed(true) also
 * sets hot.
 */
package com.priravan.market.model;

import com.priravan.market.model.zhiyoo.ForumInfo;

public class MultiForumAppInfo extends AppInfo {

	private int views;
	private int replies;
	private ForumInfo forum;
	private boolean hot;

	public MultiForumAppInfo() {

	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public ForumInfo getForum() {
		return forum;
	}

	public void setForum(ForumInfo forum) {
		this.forum = forum;
	}

	public int getReplies() {
		return replies;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	/**
	 * hot has no getter of its own; it is read back through isFollowed.
	 */
	public void setHot(boolean hot) {
		this.hot = hot;
	}

	/**
	 * Writing through either name changes the one shared field, so setViews(5) makes this return
	 * 5.
	 */
	public int getTypeMutiInfo() {
		return views;
	}
	public void setTypeMutiInfo(int typeMutiInfo) {
		this.views = typeMutiInfo;
	}
	public int getStatusMultiInfo() {
		return replies;
	}
	public void setStatusMultiInfo(int statusMultiInfo) {
		this.replies = statusMultiInfo;
	}
	public ForumInfo getForumInfo() {
		return forum;
	}
	public void setForumInfo(ForumInfo forumInfo) {
		this.forum = forumInfo;
	}
	public boolean isFollowed() {
		return hot;
	}
	public void setFollowed(boolean followed) {
		this.hot = followed;
	}
}
