/*
 * An APK entry that extends SortAppInfo with a size, selection flags and an optional
 * ApplicationInfo, and that can be parceled and sorted. compareTo delegates to compareWith, which
 * picks its sort key from the mode LocalPackageManager reports at each comparison. Two entries are
 * equal when both the package name and the APK path match.
 */
package com.priravan.market.model;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.priravan.market.control.LocalPackageManager;

public class LocalApkInfo extends SortAppInfo implements Parcelable, Comparable {

	@Override
	public int compareTo(Object o) {
		// Casts without a check, so comparing with an object that is not a LocalApkInfo throws
		// ClassCastException.
		return compareWith((LocalApkInfo) o);
	}

	private boolean selected2 = false;

	private long size;

	private boolean allInfoLoaded;

	private int flags;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** app是否被选中 **/
	private boolean checked = false;

	/**
	 * Kept only in memory: writeToParcel skips this field and allInfoLoaded, so a parceled copy
	 * has a null appInfo and allInfoLoaded set to false.
	 */
	private ApplicationInfo appInfo;

	public LocalApkInfo() {

	}

	public boolean isAllInfoLoaded() {
		return allInfoLoaded;
	}

	public void setAllInfoLoaded(boolean allInfoLoaded) {
		this.allInfoLoaded = allInfoLoaded;
	}

	public void setAppInfo(ApplicationInfo info) {
		this.appInfo = info;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof LocalApkInfo) {
			return packageName.equals(((LocalApkInfo) o).getPackageName())
					&& apkPath.equals(((LocalApkInfo) o).getApkPath());
		} else {
			return false;
		}
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String getAppName() {
		return appName;
	}

	@Override
	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String getHeadLetter() {
		return headLetter;
	}

	/**
	 * A null or blank name, or one whose first character is not an ASCII letter, gets "#".
	 * Otherwise the whole name is stored upper-cased: "maps" becomes "MAPS", while "2048" or
	 * "Éclair" becomes "#".
	 */
	@Override
	public void setHeadLetter(String name) {
		if (name == null || "".equals(name.trim())) {
			this.headLetter = "#";
		} else {
			char c = name.charAt(0);

			if ((c <= 'Z' && c >= 'A') || (c <= 'z' && c >= 'a')) {
				this.headLetter = name.toUpperCase();
			} else {
				this.headLetter = "#";
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apkPath);
		dest.writeString(packageName);
		dest.writeString(appName);
		dest.writeInt(versionCode);
		dest.writeString(mVersionName);
		dest.writeLong(size);
		// Each boolean travels as one byte and is read back as true only when that byte is 1. The
		// creator reads the eleven values in this exact order.
		dest.writeByte((byte) (selected2 ? 1 : 0));
		dest.writeInt(this.flags);
		dest.writeString(headLetter);
		dest.writeByte((byte) (checked ? 1 : 0));
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	public static final Parcelable.Creator<LocalApkInfo> CREATOR = new Creator() {
		@Override
		public LocalApkInfo createFromParcel(Parcel source) {
			LocalApkInfo apkInfo = new LocalApkInfo();
			apkInfo.apkPath = source.readString();
			apkInfo.packageName = source.readString();
			apkInfo.appName = source.readString();
			apkInfo.versionCode = source.readInt();
			apkInfo.mVersionName = source.readString();
			apkInfo.size = source.readLong();
			apkInfo.selected2 = (source.readByte() == 1);
			apkInfo.flags = source.readInt();
			apkInfo.headLetter = source.readString();
			apkInfo.checked = (source.readByte() == 1);
			apkInfo.selected = (source.readByte() == 1);
			return apkInfo;
		}

		@Override
		public LocalApkInfo[] newArray(int size) {
			return new LocalApkInfo[size];
		}
	};
	
	// 按当前排序方式比较
	public int compareWith(LocalApkInfo mApkInfo) {
		// The mode is read again for every comparison, so a sort run follows a single order only
		// if the mode stays fixed while it runs.
		int orderType = LocalPackageManager.getCurrentSoryBy();

		switch (orderType) {
		// Modes 0, 2, 3 and 6, and any mode not listed, sort by head letter ignoring case, so "#"
		// entries come before letters.
		case 0:
		case 2:
		case 3:
		case 6:
			return headLetter.compareToIgnoreCase(mApkInfo.getHeadLetter());
		case 1:
			// Newer createTime sorts first; only the sign of the comparison is used, so large
			// gaps cannot overflow the result.
			return createTime > mApkInfo.getCreateTime() ? -1
					: createTime < mApkInfo.getCreateTime() ? 1 : 0;
		case 5:
			// Mode 5 groups entries by package name ignoring case. Within one package the lower
			// versionCode comes first, so 10 against 12 gives -1.
			int ret = packageName.compareToIgnoreCase(mApkInfo.getPackageName());
			if (ret == 0) {
				return versionCode - mApkInfo.getVersionCode() > 0 ? 1 : versionCode
						- mApkInfo.getVersionCode() < 0 ? -1 : 0;
			} else {
				return ret;
			}
		default:
			return headLetter.compareToIgnoreCase(mApkInfo.getHeadLetter());
		}
	}
}
