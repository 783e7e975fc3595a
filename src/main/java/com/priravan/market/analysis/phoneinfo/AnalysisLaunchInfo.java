/*
 * Holds one launch record, with a getter and setter for each of its six fields; setters store
 * values as given with no checks, and nothing here touches the database.
 */
package com.priravan.market.analysis.phoneinfo;

/**
 * One row of the app launch record: how often a package was started on a date, and when last.
 */
public class AnalysisLaunchInfo {
	private long mId;
	private String mDate;
	private int mTime;
	private String mPkg;
	private int mTimes;
	private long mLastStartMS;

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public int getTime() {
		return mTime;
	}

	public void setTime(int time) {
		mTime = time;
	}

	public String getPkg() {
		return mPkg;
	}

	public void setPkg(String pkg) {
		mPkg = pkg;
	}

	public int getTimes() {
		return mTimes;
	}

	public void setTimes(int times) {
		mTimes = times;
	}

	public long getLastStartMS() {
		return mLastStartMS;
	}

	public void setLastStartMS(long lastStartMS) {
		mLastStartMS = lastStartMS;
	}

	@Override
	public String toString() {
		// Prints all six fields in declaration order; a null date or pkg prints as the word null.
		return "AnalysisLaunchInfo [id=" + mId + ", date=" + mDate + ", time=" + mTime + ", pkg=" + mPkg + ", times="
				+ mTimes + ", lastStartMS=" + mLastStartMS + "]";
	}
}
