/*
 * Describes one exit ad: image addresses, action URL, title, time window, an ad key with its
 * resolved launch info, type, priority, position and display type. getImagePath chooses between
 * the local path and the network image URL, based on the current network and what the image caches
 * already hold. Many setters also exist under second names that store into the same fields, and
 * setAdKey also resolves launch info through ActionDispatcher. Parceling writes twelve of the ad's
 * own fields plus three send-back strings from the inherited getters, and CREATOR reads them back
 * in that order; shown and appInfo are not written.
 */
package com.priravan.market.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ActionDispatcher;
import unnamed.DrawableCache;
import unnamed.ImageLoader4;
import unnamed.NetworkMonitor;
import unnamed.StringUtils;

public class BackADInfo extends BaseInfo implements Parcelable {
	private String imageUrl;
	/**
	 * 操作类型
	 */
	private int adType;
	/**
	 * 辅助参数
	 */
	private String adKey;
	private int position;
	private int displayType;
	private long startTime;
	private long endTime;
	private String actionUrl;
	private String title;
	private String localPath;
	private long validTime;//有效时间
	private long priority;//优先级


	/**
	 * On Wi-Fi the local path is used outright. On another live network it is used only when the
	 * small-drawable cache holds it or ImageLoader4 can load it under the key
	 * String.valueOf(localPath.hashCode()). Otherwise, and when there is no network at all, the
	 * remote imageUrl is returned.
	 */
	public String getImagePath(Context context) {
		String imagePath;
		NetworkMonitor cm =
				NetworkMonitor.getInstance(context);
		if (cm.isWifi()) { // 是wifi的情况
			imagePath = localPath;
		} else if(cm.isNetworkAvailable()) {// 非wifi的情况
			if(DrawableCache.getSmallDrawable(localPath) != null
					|| ImageLoader4.loadDrawable(context,
					String.valueOf(localPath.hashCode()), true,
					ImageLoader4.ImageSize.ICON_DEFAULT_IMAGELOAD) != null) {
				// 如果本地缓存有对应的文件
				imagePath = localPath;
			} else {
				imagePath = imageUrl;
			}
		} else {
			imagePath = imageUrl;
		}
		return imagePath;
	}
	
	public int getPosition() {
		return position;
	}

	public long getPriority() {
		return priority;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setPriority(long priority) {
		this.priority = priority;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getTitle4() {
		return title;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getAdKey() {
		return adKey;
	}

	public int getAdType() {
		return adType;
	}

	public long getValidTime() {
		return validTime;
	}

	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * An empty value falls back to whatever imageUrl holds at this moment, so setImageUrl has to
	 * run first, and CREATOR keeps that order. If imageUrl is still unset, localPath becomes null
	 * too.
	 */
	public void setLocalPath(String localPath) {
		if(StringUtils.isEmpty(localPath)) {
			this.localPath = imageUrl;
		} else {
			this.localPath = localPath;
		}
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setAdKey(String adKey) {
		this.adKey = adKey;
		// The key is also resolved into launch info and stored; setLaunch writes the same adKey
		// field without this step.
		setLaunchInfo(ActionDispatcher.getInstance().getLaunchInfoByUrl(adKey));
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	// The exit-ad manager reads the same JSON fields under these names: AD_URL is the image URL,
	// AD_TEXT the action URL, AD_BTN_TEXT the title, AD_CLICK the ad key, AD_ID the priority,
	// DISPLAY_FREQUENCY the display type, AD_LEVEL the position, AD_WIFIURL the local path,
	// COOPERATE_ID the valid time and AD_TYPE the ad type.
	public void setImg3GUrl(String url) {
		setImageUrl(url);
	}

	/**
	 * Goes through setLocalPath, so an empty URL takes the image URL fallback.
	 */
	public void setImgWifiUrl(String url) {
		setLocalPath(url);
	}

	public String getImgUrl(Context context) {
		return getImagePath(context);
	}

	public String getAdText() {
		return actionUrl;
	}

	public void setAdText(String adText) {
		this.actionUrl = adText;
	}

	public void setBtnText(String btnText) {
		this.title = btnText;
	}

	public String getLaunch() {
		return adKey;
	}

	public void setLaunch(String launch) {
		this.adKey = launch;
	}

	public long getAdId() {
		return priority;
	}

	public void setAdId(long adId) {
		this.priority = adId;
	}

	public int getDisplayFrequency() {
		return displayType;
	}

	public void setDisplayFrequency(int displayFrequency) {
		this.displayType = displayFrequency;
	}

	public int getLevel() {
		return position;
	}

	public void setLevel(int level) {
		this.position = level;
	}

	public long getCoopId() {
		return validTime;
	}

	public void setCoopId(long coopId) {
		this.validTime = coopId;
	}

	/**
	 * getType and setType are one more name pair for adType.
	 */
	public int getType() {
		return adType;
	}

	public void setType(int type) {
		this.adType = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BackADInfo> CREATOR = new Creator<BackADInfo>() {
		@Override
		public BackADInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public BackADInfo[] newArray(int size) {
			return newArrayOf(size);
		}

		public BackADInfo[] newArrayOf(int size) {
			return new BackADInfo[size];
		}

		public BackADInfo readFromParcel(Parcel src) {
			// Uses the ordinary setters, so setAdKey rebuilds the launch info from the key on
			// every unparcel, and setLocalPath sees the image URL already set.
			BackADInfo backAdInfo = new BackADInfo();
			backAdInfo.setImageUrl(src.readString());
			backAdInfo.setActionUrl(src.readString());
			backAdInfo.setTitle(src.readString());
			backAdInfo.setStartTime(src.readLong());
			backAdInfo.setEndTime(src.readLong());
			backAdInfo.setAdKey(src.readString());
			backAdInfo.setLocalPath(src.readString());
			backAdInfo.setAdType(src.readInt());
			backAdInfo.setValidTime(src.readLong());
			backAdInfo.setPriority(src.readLong());
			backAdInfo.setPosition(src.readInt());
			backAdInfo.setDisplayType(src.readInt());
			// The last three strings are the displayed, clicked and downloaded send-back strings.
			backAdInfo.setADSSendBackStr(src.readString(),
					src.readString(), src.readString());
			return backAdInfo;
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel position by position: the twelve own fields
		// come first, then the three send-back strings.
		dest.writeString(imageUrl);
		dest.writeString(actionUrl);
		dest.writeString(title);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeString(adKey);
		dest.writeString(localPath);
		dest.writeInt(adType);
		dest.writeLong(validTime);
		dest.writeLong(priority);
		dest.writeInt(position);
		dest.writeInt(displayType);
		dest.writeString(getDisplayedSendBack());
		dest.writeString(getClickedSendBack());
		dest.writeString(getDownloadedSendBack());
	}

	/**
	 * shown and appInfo are kept in memory only; an unparceled copy starts with false and null.
	 */
	private boolean shown;
	private AppInfo appInfo;

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
}
