/*
 * Carries one article of an app-zone article list, extending BannerInfo with the article id, name,
 * link, profile, counts, timestamps and display fields such as summary, mark text and color,
 * author and images. Values arrive through setters, and several of them come in two spellings that
 * write the same field. writeToParcel writes the article's own fields in a fixed order, and
 * CREATOR reads them back in that order. The remark field and anything held by BannerInfo are not
 * written, so a rebuilt copy has them unset.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * 应用专区-文章列表-文章对象
 *
 */
public class AreaItemInfo extends BannerInfo implements Parcelable {

	/**
	 * type starts at 1 when it is never set.
	 */
	private int aid;
	private String aname;
	private String url;//推广专区时表示打开h5的url？
	private String profile;
	private String browseCount;
	private String atime;
	private String state;
	/**
	 * Shared by getType4/setType4 and getDataType/setDataType; both pairs read and write this one
	 * value.
	 */
	private int type = 1;
    /**
     * remark is set but is neither parceled nor printed by toString.
     */
    private String remark;
    private String summary;
    private String publishTime;
    private String readCounts;
    private String markText;
    private String markColor;
    private String authorNick;
    private String replyTime;
    private String imgUrl;
    private String wifiImgUrl;
    
    public String getSummary() {
        return summary;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getReadCounts() {
        return readCounts;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getWifiImgUrl() {
        return wifiImgUrl;
    }

    public String getMarkText() {
        return markText;
    }

    public String getMarkColor() {
        return markColor;
    }

    public String getAuthorNick() {
        return authorNick;
    }

    public String getReplyTime() {
        return replyTime;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setReadCounts(String readCounts) {
        this.readCounts = readCounts;
    }


    public void setMarkText(String markText) {
        this.markText = markText;
    }

    
    public void setMarkColor(String markColor) {
        this.markColor = markColor;
    }

    
    public void setAuthorNick(String authorNick) {
        this.authorNick = authorNick;
    }
    
    
    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setWifiImgUrl(String wifiImgUrl) {
        this.wifiImgUrl = wifiImgUrl;
    }



	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

	public String getUrl2() {
		return url;
	}

	/**
	 * Stores into url, which getUrl2 and the parcel read and write.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getBrowseCount() {
		return browseCount;
	}

	public void setBrowseCount(String browseCount) {
		this.browseCount = browseCount;
	}

	public String getAtime() {
		return atime;
	}

	public void setAtime(String atime) {
		this.atime = atime;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getType4() {
		return type;
	}

	public void setType4(int type) {
		this.type = type;
	}
	
	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes aid and type as ints and the other fifteen values as strings. The reader in
		// CREATOR must consume them in exactly this order, so a field added here needs a matching
		// read at the same position.
		dest.writeInt(aid);
		dest.writeString(aname);
		dest.writeString(this.url);
		dest.writeString(profile);
		dest.writeString(browseCount);
		dest.writeString(atime);
		dest.writeString(state);
		dest.writeInt(type);
		dest.writeString(summary);
		dest.writeString(publishTime);
		dest.writeString(readCounts);
		dest.writeString(markText);
		dest.writeString(markColor);
		dest.writeString(authorNick);
		dest.writeString(replyTime);
		dest.writeString(imgUrl);
		dest.writeString(wifiImgUrl);
		
	}

	public static final Creator<AreaItemInfo> CREATOR = new Creator<AreaItemInfo>() {
		@Override
		public AreaItemInfo createFromParcel(Parcel source) {
			// Builds a fresh object and fills it through the public setters in readFromParcel.
			return readFromParcel(source);
		}

		@Override
		public AreaItemInfo[] newArray(int size) {
			return newArrayOf(size);
		}
		
		public AreaItemInfo[] newArrayOf(int size) {
			return new AreaItemInfo[size];
		}
		
		// Reads in the same order writeToParcel writes: aid, then seven strings with type after
		// them, then the nine display strings.
		public AreaItemInfo readFromParcel(Parcel source) {
			AreaItemInfo item = new AreaItemInfo();
			item.setAid(source.readInt());
			item.setAname(source.readString());
			item.setUrl(source.readString());
			item.setProfile(source.readString());
			item.setBrowseCount(source.readString());
			item.setAtime(source.readString());
			item.setState(source.readString());
			item.setType4(source.readInt());
			
			item.setSummary(source.readString());
	        item.setPublishTime(source.readString());
            item.setReadCounts(source.readString());
            item.setMarkText(source.readString());
            item.setMarkColor(source.readString());
            item.setAuthorNick(source.readString());
            item.setReplyTime(source.readString());
            item.setImgUrl(source.readString());
            item.setWifiImgUrl(source.readString());
	        return item;
		}
	};

	@Override
	public String toString() {
		// Lists every parceled field; remark and the BannerInfo values do not appear.
		return "AreaItemInfo{" +
				"aid=" + aid +
				", aname='" + aname + '\'' +
				", url='" + url + '\'' +
				", profile='" + profile + '\'' +
				", browseCount=" + browseCount +
				", atime='" + atime + '\'' +
				", state=" + state +
				", type=" + type +
        		", summary=" + summary +
        		", publishTime=" + publishTime +
				", readCounts=" + readCounts +
				", markText=" + markText +
				", markColor=" + markColor +
				", authorNick=" + authorNick +
				", replyTime=" + replyTime +
		        ", imgUrl" + imgUrl +
		        ", wifiImgUrl" + wifiImgUrl +
				'}';
	}

	/**
	 * Second spelling of the aname accessors, reading and writing the same field as getAname and
	 * setAname.
	 */
	public String getAName() {
		return aname;
	}
	public void setAName(String aName) {
		this.aname = aName;
	}
	/**
	 * Second spelling of the atime accessors, sharing the field with getAtime and setAtime.
	 */
	public String getATime() {
		return atime;
	}
	public void setATime(String aTime) {
		this.atime = aTime;
	}
	public int getDataType() {
		return type;
	}
	public void setDataType(int dataType) {
		this.type = dataType;
	}
	/**
	 * Writes wifiImgUrl, the same field setWifiImgUrl sets.
	 */
	public void setWifiImageUrl(String wifiImageUrl) {
		this.wifiImgUrl = wifiImageUrl;
	}
}
