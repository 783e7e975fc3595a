/*
 * A subject launch entry that adds a kind string, "1" by default, to LaunchCommonInfo. The
 * four-argument constructor passes an empty data string to the five-argument one, which also
 * copies the title into the name. Parceling appends kind after whatever the parent writes.
 */
package com.priravan.market.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaunchSubjectInfo extends LaunchCommonInfo implements Parcelable {

	private String kind = "1";

	public LaunchSubjectInfo(int launchId, long time, String title,
			String kind) {
		this(launchId, time, title, kind, "");
	}

	public LaunchSubjectInfo(int launchId, long time, String title,
			String kind, String data) {
		super(launchId, time, title, data);
		setName(title);
		this.kind = kind;
	}

	public LaunchSubjectInfo() {
		
	}

	public String getKind() {
		return kind;
	}

	@Override
	public boolean equals(Object o) {
		// Two LaunchSubjectInfo objects need matching parent fields and a kind that is null in
		// both or equal by content. Any other object is judged by the parent's equality alone.
		if (o instanceof LaunchSubjectInfo) {
			LaunchSubjectInfo ls = (LaunchSubjectInfo) o;
			return super.equals(o) && (kind == ls.getKind()
					|| (kind != null && kind.equals(ls.getKind())));
		}
		return super.equals(o);
	}

	@Override
	public String toString() {
		return super.toString() + ":" + kind;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(kind);
	}
	public static final Parcelable.Creator<LaunchSubjectInfo> CREATOR = new Creator() {

		@Override
		public LaunchSubjectInfo createFromParcel(Parcel source) {
			// Reads launchId, time, data and subtitle before kind, so it relies on the parent's
			// writeToParcel writing those four fields in that order.
			LaunchSubjectInfo ls = new LaunchSubjectInfo();
			ls.launchId = source.readInt();
			ls.setTime(source.readLong());
			ls.setData(source.readString());
			ls.setSubtitle(source.readString());
			ls.kind = source.readString();
			return ls;
		}

		@Override
		public LaunchSubjectInfo[] newArray(int size) {
			return new LaunchSubjectInfo[size];
		}
	};	
}
