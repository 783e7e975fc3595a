/*
 * Launch entry that opens a web page. It holds the URL, its own title and package name, open mode,
 * type, show flag, a string id, duration, status and source, plus app and firmware values. Its
 * title and packageName fields hide the base ones, so getWebTitle and getWebPackageName differ
 * from getTitle and getPackageName. The Parcel form is launchId, URL, web title, open mode, type,
 * show flag, id, subtitle, duration. Equality needs a non-null equal URL and the base id check.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 启动Web数据bean对象
 *
 */
public class LaunchWebInfo extends LaunchBaseInfo implements Parcelable{
    private String url;
    /**
     * Separate from LaunchBaseInfo's title: setWebTitle writes here, and setTitle writes the base
     * field.
     */
    private String title;
    private int openMode;
    private int type;
    private String packageName;
    private int showFlag;
    private String id;
    private long duration;
    private int status;
    private String source;
    
    
    
    public String getUrl() {
        return url;
    }

    public String getWebTitle() {
        return title;
    }

    public int getOpenMode() {
        return openMode;
    }

    public String getWebPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }
    
    public int getShowFlag() {
        return showFlag;
    }
    
    public String getId() {
        return id;
    }
    
    public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setWebPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public void setWebTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public void setShowFlag(int flag) {
        showFlag = flag;
    }

	public void setId(String id) {
	    this.id = id;
	}
    
    public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
    public boolean equals(Object o) {
        if (o instanceof LaunchWebInfo) {
            LaunchWebInfo info = (LaunchWebInfo)o;
            // A null URL never matches, even against another null URL, and the ids must also match
            // through LaunchBaseInfo.equals.
            return url != null && url.equals(info.getUrl())
                && super.equals(o);
        } else {
            return false;
        }
    }
    
    @Override
	public String toString() {
		// Prints the web title and package name from this class, not the base ones.
		return "LaunchWebInfo [mId=" + id + ", mUrl=" + url + ", mTitle="
				+ title + ", mOpenMode=" + openMode + ", mType=" + type
				+ ", mPackageName=" + packageName + ", mShowFlag=" + showFlag
				+ "]";
	}
	
	public static final Parcelable.Creator<LaunchWebInfo> CREATOR =
		new Parcelable.Creator<LaunchWebInfo>() {
    		public LaunchWebInfo createFromParcel(Parcel in) {
        		// Reads nine values in writeToParcel's order. Status, source, package name and the
        		// app and firmware fields are not in the parcel and come back as defaults.
        		LaunchWebInfo info = new LaunchWebInfo();
        		info.launchId = in.readInt();
        		info.setUrl(in.readString());
        		info.setWebTitle(in.readString());
        		info.setOpenMode(in.readInt());
        		info.setType(in.readInt());
        		info.setShowFlag(in.readInt());
        		info.setId(in.readString());
        		info.setSubtitle(in.readString());
        		info.setDuration(in.readLong());
        		return info;
    		}
	    	
    		public LaunchWebInfo[] newArray(int size) {
        		return new LaunchWebInfo[size];
    		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(launchId);
		dest.writeString(url);
		dest.writeString(title);
		dest.writeInt(openMode);
		dest.writeInt(type);
		dest.writeInt(showFlag);
		dest.writeString(id);
		// The subtitle is the base field, read back with setSubtitle after the id.
		dest.writeString(getSubtitle());
		dest.writeLong(duration);
	}

    private long appId;
    private int supportFirmware;
    private String supportFirmName;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public int getSupportFirmware() {
        return supportFirmware;
    }

    public void setSupportFirmware(int supportFirmware) {
        this.supportFirmware = supportFirmware;
    }

    public String getSupportFirmName() {
        return supportFirmName;
    }

    public void setSupportFirmName(String supportFirmName) {
        this.supportFirmName = supportFirmName;
    }
}
