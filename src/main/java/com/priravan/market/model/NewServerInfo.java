/*
 * A new-server listing that extends AppInfo with server details, ratings and banner placement, and
 * that can be sent through a Parcel. writeToParcel writes six inherited values through getters,
 * then this class's own fields, then the server fields. CREATOR reads them back in the same order
 * through setters. Some overridden accessors are backed by fields with different names, so the
 * parceled values end up in those fields.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NewServerInfo extends AppInfo implements Parcelable {
	private String appIcon;

	private String title;
	private String summary;
	private int rating;
	private int downloads;
	private String newServerId;
	private int score;

	private int commentCount;
	private boolean featured = false;

	private int bannerCount;

	private int bannerPosition;
	
	private int points;
	
	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	/**
	 * Backed by the downloads field: setPrivacyLevel(3) makes getPrivacyLevel() return 3, and the
	 * parcel carries that value in the downloads slot.
	 */
	@Override
	public int getPrivacyLevel() {
		return downloads;
	}

	@Override
	public void setPrivacyLevel(int downloads) {
		this.downloads = downloads;
	}

	/**
	 * Backed by newServerId. writeToParcel writes it right after the version name, and the creator
	 * restores it through setIconUrl4.
	 */
	public String getIconUrl4() {
		return newServerId;
	}

	public void setIconUrl4(String newServerId) {
		this.newServerId = newServerId;
	}

	/**
	 * score has no getter in this class; it is only set and parceled.
	 */
	public void setScore(int score) {
		this.score = score;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	/**
	 * Banner count and position are overridden to use this class's own fields, and the parcel
	 * carries those fields.
	 */
	@Override
	public int getBannerCount() {
		return bannerCount;
	}

	@Override
	public int getBannerPosition() {
		return bannerPosition;
	}

	@Override
	public void setBannerCount(int bannerCount) {
		this.bannerCount = bannerCount;
	}

	@Override
	public void setBannerPosition(int bannerPosition) {
		this.bannerPosition = bannerPosition;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * The icon is kept in this class's own appIcon field, which is parceled directly.
	 */
	@Override
	public String getAppIcon() {
		return appIcon;
	}

	@Override
	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	@Override
	public boolean equals(Object o) {
		// Parent equality is checked first. Failing that, any AppInfo with the same non-null
		// package name counts as equal, so an entry with a null package name equals only what the
		// parent accepts.
		if (super.equals(o)) {
			return true;
		}

		if (!(o instanceof AppInfo)) {
			return false;
		}
		AppInfo li = (AppInfo) o;
		return packageName != null && packageName.equals(li.getPackageName());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Twenty-five values are written in all, and each read in createFromParcel matches one
		// write here by position and type. Adding a field means adding it at the same spot in both
		// methods.
		dest.writeLong(getAid());
		dest.writeString(getAppName());
		dest.writeString(getPackageName());
		dest.writeLong(getSize());
		dest.writeInt(getVersionCode());

		dest.writeString(getVersionName());

		dest.writeString(newServerId);
		dest.writeString(title);
		dest.writeString(summary);

		dest.writeInt(rating);
		dest.writeInt(downloads);
		dest.writeInt(score);
		dest.writeInt(commentCount);

		dest.writeInt(bannerCount);
		dest.writeInt(bannerPosition);
		
		dest.writeInt(points);
		
		dest.writeString(appIcon);

		dest.writeByte((byte) (featured ? 1 : 0));

		// The server fields come last, so the creator restores them after featured.
		dest.writeString(serverID);
		dest.writeInt(obtainState);
		dest.writeInt(serverAlarmState);
		dest.writeString(serverName);
		dest.writeString(serverTime);
		dest.writeInt(serverType);
		dest.writeInt(testMode);
	}

	public static final Parcelable.Creator<NewServerInfo> CREATOR = new Creator() {
		@Override
		public NewServerInfo createFromParcel(Parcel source) {
			// The instance is built with the no-argument constructor and filled entirely through
			// setters, so overridden setters decide which fields receive the values.
			NewServerInfo info = new NewServerInfo();
			info.setAid(source.readLong());

			info.setAppName(source.readString());
			info.setPackageName(source.readString());
			info.setSize(source.readLong());
			info.setVersionCode(source.readInt());

			info.setVersionName(source.readString());

			info.setIconUrl4(source.readString());
			info.setTitle(source.readString());
			info.setSummary(source.readString());

			info.setRating(source.readInt());
			info.setPrivacyLevel(source.readInt());
			info.setScore(source.readInt());
			info.setCommentCount(source.readInt());

			info.setBannerCount(source.readInt());
			info.setBannerPosition(source.readInt());
			
			info.setPoints(source.readInt());
			
			info.setAppIcon(source.readString());
			
			// Featured is a byte; 1 means true.
			info.setFeatured(source.readByte() == 1);

			info.setServerID(source.readString());
			info.setObtainState(source.readInt());
			info.setServerAlarmState(source.readInt());
			info.setServerName(source.readString());
			info.setServerTime(source.readString());
			info.setServerType(source.readInt());
			info.setTestMode(source.readInt());

			return info;
		}

		@Override
		public NewServerInfo[] newArray(int size) {
			return new NewServerInfo[size];
		}
	};

	/**
	 * Server details: the id, name and time are strings, while obtain state, alarm state, server
	 * type and test mode are int codes passed through unchanged.
	 */
	private String serverID;
	private int obtainState;
	private int serverAlarmState;
	private String serverName;
	private String serverTime;
	private int serverType;
	private int testMode;
	public String getServerID() {
		return serverID;
	}
	public void setServerID(String serverID) {
		this.serverID = serverID;
	}
	public int getObtainState() {
		return obtainState;
	}
	public void setObtainState(int obtainState) {
		this.obtainState = obtainState;
	}
	public int getServerAlarmState() {
		return serverAlarmState;
	}
	public void setServerAlarmState(int serverAlarmState) {
		this.serverAlarmState = serverAlarmState;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getServerTime() {
		return serverTime;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	public int getServerType() {
		return serverType;
	}
	public void setServerType(int serverType) {
		this.serverType = serverType;
	}
	public int getTestMode() {
		return testMode;
	}
	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}
}
