/*
 * Holds one red-packet record: a name, a type, a time value and a money amount. TYPE_QQ and
 * TYPE_WX are the intended type values, but setType stores any int without checking.
 */
package com.priravan.market.model;

/** 红包数据信息 */
public class PacketInfo {

	public static final int TYPE_QQ = 1;
	public static final int TYPE_WX = 2;

	private String mName;

	private int mType;

	private long mTime;

	private double mMoney;

	public String getName() {
		return mName;
	}

	public int getType() {
		return mType;
	}

	public long getTime() {
		return mTime;
	}

	public double getMoney() {
		return mMoney;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public void setMoney(double money) {
		mMoney = money;
	}
}
