/*
 * Describes a bulletin push message: the base push data held by PushInfo, plus a title extra,
 * content and a pushType code that selects which optional group of fields applies. The public
 * constructor fills that group from a JSON object. The Parcel path writes a fixed header, then
 * three PushInfo values, then the group chosen by pushType, then three send-back strings, and
 * reads them back in the same order. writeToParcel and the Parcel constructor must change
 * together, because Parcel reads are positional. Push types 1 to 4 each own one group; any other
 * code carries no extra fields.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulletinPushInfo extends PushInfo implements Parcelable {
	
	/**
	 * Fields for pushType 2 (subject), 3 (activity) and 4 (page, with openMethod). Each stays at
	 * its default for other types.
	 */
	private long subjectId;
	private String subjectName;
	private long activityId;
	private String activityName;
	private String activityUrl;
	private String pageName;
	private String pageUrl;
	private int openMethod;
	
	/**
	 * Set only by the constructors; pushType decides which extra group is parsed and parcelled.
	 */
	private String titleExtra;
	private String content;
	private int pushType;
	private String appDescription;
	private long appTime;

	/**
	 * Returns titleExtra, which is separate from the PushInfo title returned by getTitleText.
	 */
	public String getTitle6() {
		return titleExtra;
	}

	public String getContent() {
		return content;
	}

	public int getPushType() {
		return pushType;
	}

	public String getAppDescription() {
		return appDescription;
	}

	public void setAppDescription(String appDescription) {
		this.appDescription = appDescription;
	}

	public void setAppTime(long appTime) {
		this.appTime = appTime;
	}

	/**
	 * The push type code; 5 is TYPE_BULLETIN_HTML, whose description is a web page.
	 */
	public int getContentType() {
		return getType();
	}

	public String getWebContent() {
		return getDescription();
	}

	public String getTitleText() {
		return getTitle();
	}

	/**
	 * The source list position stored by PushInfo, restored from the Parcel through
	 * setSrcPosition.
	 */
	public int getListPosition() {
		return getSrcPosition();
	}

	public long getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public int getOpenMethod() {
		return openMethod;
	}

	public void setOpenMethod(int openMethod) {
		this.openMethod = openMethod;
	}

	/**
	 * Unlike the public constructor, this one takes description before titleExtra and no JSON,
	 * matching the order the Parcel constructor reads.
	 */
	private BulletinPushInfo(long baseId, int type, String description, String titleExtra,
			boolean pushInBackground, String pushInfo, String title, String content,
			int pushType, String bigImageWifiUrl, String bigImage3gUrl,
			String smallImageWifiUrl, String smallImage3gUrl, String iconUrl) {
		super(baseId, type, pushInBackground, pushInfo, title, description, bigImageWifiUrl,
				bigImage3gUrl, smallImageWifiUrl, smallImage3gUrl, iconUrl);
		this.titleExtra = titleExtra;
		this.content = content;
		this.pushType = pushType;
	}
	
	/**
	 * Note the argument order here is titleExtra then description, the reverse of the private
	 * constructor.
	 */
	public BulletinPushInfo(long baseId, int type, String titleExtra, String description,
			boolean pushInBackground, String pushInfo, String title, String content, int pushType, JSONObject info,
			String bigImageWifiUrl, String bigImage3gUrl,
			String smallImageWifiUrl, String smallImage3gUrl, String iconUrl) {
		super(baseId, type, pushInBackground, pushInfo, title, description, info, bigImageWifiUrl,
				bigImage3gUrl, smallImageWifiUrl, smallImage3gUrl, iconUrl);
		this.titleExtra = titleExtra;
		this.content = content;
		this.pushType = pushType;
		
		// Without info, only the base fields and the three bulletin values are set; the
		// type-specific fields keep their defaults.
		if (info != null) {
			// 按推送类型解析附加信息
			switch (pushType) {
			case 1:
				// APP_INFO is positional: index 0 is the name, 1 the version code, 2 the size, 3
				// the description and 4 the time. A missing index falls back to the opt default,
				// an empty string or zero. An empty or absent array leaves all five unset.
				JSONArray appInfo = info.optJSONArray("APP_INFO");
				if (appInfo != null && appInfo.length() > 0) {
					this.setAppName(appInfo.optString(0));
					this.setVersionCode(appInfo.optInt(1));
					this.setAppSize(appInfo.optLong(2));
					this.setAppDescription(appInfo.optString(3));
					this.setAppTime(appInfo.optLong(4));
				}
				break;
			case 2:
				// Missing keys give 0 for ids and an empty string for names, through the opt
				// methods.
				this.subjectId = info.optLong("SUBJECT_ID");
				this.subjectName = info.optString("SUBJECT_NAME");
				break;
			case 3:
				this.activityId = info.optLong("ACTIVITY_ID");
				this.activityName = info.optString("ACTIVITY_NAME");
				this.activityUrl = info.optString("ACTIVITY_URL");
				break;
			case 4:
				this.pageName = info.optString("PAGE_NAME");
				this.pageUrl = info.optString("PAGE_URL");
				// openMethod becomes 0 when OPEN_METHOD is absent or not numeric.
				this.openMethod = info.optInt("OPEN_METHOD");
				break;
			}
		}
	}
	
	private BulletinPushInfo(Parcel in) {
		// Java evaluates constructor arguments left to right, so these reads consume the first
		// fourteen values in the order writeToParcel wrote them. The byte means true only when it
		// equals 1.
		this(in.readLong(), in.readInt(), in.readString(), in.readString(),
				in.readByte() == 1, in.readString(), in.readString(),
				in.readString(), in.readInt(), in.readString(),
				in.readString(), in.readString(), in.readString(),
				in.readString());
		// These three PushInfo values sit between the header and the type group, so they must be
		// read here, before the switch.
		this.setOptFlg(in.readInt());
		this.setLaunchPath(in.readString());
		this.setSrcPosition(in.readInt());
		// pushType was set by the delegated constructor above, so the group read here matches the
		// one written. appTime is not among the type 1 values and comes back as 0.
		switch (getPushType()) {
		case 1:	
			this.setAppDescription(in.readString());
			this.setAppName(in.readString());
			this.setVersionCode(in.readInt());
			this.setAppSize(in.readLong());
			break;
		case 2:
			this.subjectId = in.readLong();
			this.subjectName = in.readString();
			break;
		case 3:
			this.activityId = in.readLong();
			this.activityName = in.readString();
			this.activityUrl = in.readString();
			break;
		case 4:
			this.pageName = in.readString();
			this.pageUrl = in.readString();
			this.openMethod = in.readInt();
			break;
		}
		
		// The last three strings written are the displayed, clicked and downloaded send-back strings.
		this.setADSSendBackStr(in.readString(), in.readString(), in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The push id goes first and is handed back as baseId when read.
		dest.writeLong(this.getPushId());
		dest.writeInt(this.getType());
		dest.writeString(this.getDescription());
		dest.writeString(this.titleExtra);
		// Booleans go as a single byte, 1 or 0, decoded by the Parcel constructor's == 1 test.
		dest.writeByte((byte) (this.isPushInBackground() ? 1 : 0));
		dest.writeString(this.getInfo());
		dest.writeString(this.getTitle());
		dest.writeString(this.content);
		dest.writeInt(this.pushType);
		dest.writeString(this.getBigImageWifiUrl());
		dest.writeString(this.getBigImage3gUrl());
		dest.writeString(this.getSmallImageWifiUrl());
		dest.writeString(this.getSmallImage3gUrl());
		dest.writeString(this.getIconUrl());
		dest.writeInt(this.getOptFlg());
		dest.writeString(this.getLaunchPath());
		dest.writeInt(this.getSrcPosition());
		// Writes only the group for the current pushType. For types outside 1 to 4 nothing is
		// added, and the send-back strings follow directly.
		switch (this.pushType) {
		case 1:
			dest.writeString(this.getAppDescription());
			dest.writeString(this.getAppName());
			dest.writeInt(this.getVersionCode());
			dest.writeLong(this.getAppSize());
			break;
		case 2:
			dest.writeLong(this.subjectId);
			dest.writeString(this.subjectName);
			break;
		case 3:
			dest.writeLong(this.activityId);
			dest.writeString(this.activityName);
			dest.writeString(this.activityUrl);
			break;
		case 4:
			dest.writeString(this.pageName);
			dest.writeString(this.pageUrl);
			dest.writeInt(this.openMethod);
			break;
		}
		// Written last so the Parcel constructor can read them after whichever group was written,
		// or after none.
		dest.writeString(this.getDisplayedSendBack());
		dest.writeString(this.getClickedSendBack());
		dest.writeString(this.getDownloadedSendBack());
	}

	/**
	 * Rebuilds instances through the Parcel constructor, so the read order lives in one place.
	 */
	public static final Parcelable.Creator<BulletinPushInfo> CREATOR = 
		new Parcelable.Creator<BulletinPushInfo>() {
			public BulletinPushInfo createFromParcel(Parcel in) {
				return new BulletinPushInfo(in);
			}

			public BulletinPushInfo[] newArray(int size) {
				return new BulletinPushInfo[size];
			}
		};
}
