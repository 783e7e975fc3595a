/*
 * A launch entry listing tag names and a main label. It is parceled as tags, label, launchId,
 * subtitle, and the creator reads those in exactly that order into a fresh instance.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LaunchTagMoreInfo extends LaunchBaseInfo implements Parcelable {

	/**
	 * 标签名称列表
	 */
	private List<String> tags;
	/**
	 * 主标签名称
	 */
	private String label;
	
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getLabel() {
		return label;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(tags);
		dest.writeString(label);
		dest.writeInt(launchId);
		dest.writeString(getSubtitle());
	}
	public static final Parcelable.Creator<LaunchTagMoreInfo> CREATOR = new Creator() {
		@Override
		public LaunchTagMoreInfo createFromParcel(Parcel source) {
			LaunchTagMoreInfo info = new LaunchTagMoreInfo();
			// The list is created here because readStringList fills a list it is given instead of
			// returning a new one.
			List<String> list = new ArrayList<String>(); 
			source.readStringList(list);
			info.setTags(list);
			info.setLabel(source.readString());
			info.setLaunchId(source.readInt());
			info.setSubtitle(source.readString());
			return info;
		}
		@Override
		public LaunchTagMoreInfo[] newArray(int size) {
			return new LaunchTagMoreInfo[size];
		}
	};
	
	@Override
	public String toString() {
		// Prints the tag list in List.toString form and then the label, e.g. "...:[news,
		// games]:hot".
		return super.toString() + ":" + tags + ":" + label;
	}
}
