/*
 * One group of must-have apps: an id, a name, a priority, an int display value and an app list. It
 * is exposed both as a Countable and as SectionDataInterface data, and it is parceled field by
 * field. getId/setId and getItems/setItems are other names for groupId and apps.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.priravan.market.ui.adapter.SectionDataInterface;

import unnamed.Countable;

/**
 * 表示必备软件的一个分组
 *
 */
public class NecessaryGroupInfo implements Countable<AppInfo>, SectionDataInterface<AppInfo>, Parcelable {
	
	//分类ID
	private long groupId;
	
	//分类名称
	private String groupName;

	//优选级
	private int priority;
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<AppInfo> getApps() {
		return apps;
	}

	public void setApps(List<AppInfo> apps) {
		this.apps = apps;
	}

	//应用列表
	private List<AppInfo> apps;

	@Override
	public int count() {
		// Requires apps to be set first, because it calls size() on the list directly. size()
		// returns this same count.
		return apps.size();
	}

	@Override
	public int size() {
		return count();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(groupId);
		dest.writeString(groupName);
		dest.writeInt(priority);
		dest.writeInt(showDisplay);
		// writeList tags each element with its type, and the creator reads the five values back in
		// this order.
		dest.writeList(apps);
	}

	public static final Parcelable.Creator<NecessaryGroupInfo> CREATOR = new Creator() {
		@Override
		public NecessaryGroupInfo createFromParcel(Parcel source) {
			NecessaryGroupInfo info = new NecessaryGroupInfo();
			info.groupId = source.readLong();
			info.groupName = source.readString();
			info.priority = source.readInt();
			info.showDisplay = source.readInt();
			// readList adds into the list it is given, which is why a fresh ArrayList is created
			// first. The class loader comes from the anonymous Creator class and is used to load
			// parcelable app classes in the list.
			info.apps = new ArrayList<AppInfo>();
			source.readList(info.apps, getClass().getClassLoader());
			return info;
		}

		@Override
		public NecessaryGroupInfo[] newArray(int size) {
			return new NecessaryGroupInfo[size];
		}
	};

	private int showDisplay;
	public long getId() {
		return groupId;
	}
	public void setId(long id) {
		this.groupId = id;
	}
	public List<AppInfo> getItems() {
		return apps;
	}
	public void setItems(List<AppInfo> items) {
		this.apps = items;
	}
	public int getShowDisplay() {
		return showDisplay;
	}
	public void setShowDisplay(int showDisplay) {
		this.showDisplay = showDisplay;
	}
}
