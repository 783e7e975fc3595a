/*
 * Groups apps by how long ago they were created, measured from the moment the sorter was built.
 * The buckets are created today, within 7 days, within 30 days, or older, with tags 1, 7, 30 and
 * 1000. The groups are sorted with compareGroup before being returned. compareInfos orders apps
 * newest first.
 */
package com.priravan.market.control;

import android.content.Context;

import cn.ralrenex.market.R;

import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SortByDate<Data extends SortAppInfo> extends
		SortDataManager<Data> {

	private final int DATE_TAG_DAY = 1;
	private final int DATE_TAG_WEEK = 7;
	private final int DATE_TAG_MONTH = 30;
	private final int DATE_TAG_MORE = 1000;
	
	/**
	 * Captured once in the constructor, so every app is measured against the same instant, and a
	 * sorter reused later still measures from its creation time.
	 */
	private long currentTime;
	
	private String mGroupNameToday;
	private String mGroupNameWeek;
	private String mGroupNameMonth;
	private String mGroupNameMore;
	
	public SortByDate(int taskFlag, List<Data> items, Context context){
		super(taskFlag,items,context);
		currentTime = System.currentTimeMillis();
		
		mGroupNameToday = mContext.getString(R.string.group_name_day);

		mGroupNameWeek = mContext.getString(R.string.group_name_week);

		mGroupNameMonth = mContext.getString(R.string.group_name_month);

		mGroupNameMore = mContext.getString(R.string.group_name_more);
	}
	
	@Override
	public List<BaseGroupInfo<Data>> sortData() {
		List<Data> tempList = new ArrayList<Data>(mItems);
		for (Data appinfo : tempList) {
			checkAppState(appinfo);
			// The calendar-day check comes first, so a creation time from late yesterday is under
			// one day old yet still lands in the week bucket.
			if (isTodayCreate(appinfo.getCreateTime())) {
				divideGroups(appinfo, mGroupNameToday, DATE_TAG_DAY);
			} else if (dateFormat(appinfo.getCreateTime()) <= DATE_TAG_WEEK) {
				divideGroups(appinfo, mGroupNameWeek, DATE_TAG_WEEK);
			} else if (dateFormat(appinfo.getCreateTime()) <= DATE_TAG_MONTH) {
				divideGroups(appinfo, mGroupNameMonth, DATE_TAG_MONTH);
			} else {
				divideGroups(appinfo, mGroupNameMore, DATE_TAG_MORE);
			}
		}
		Collections.sort(mGroupItems,compareGroup());
		return mGroupItems;
	}

	/**
	 * Compares year, month and day of month through the deprecated Date getters, which use the
	 * device's default time zone.
	 */
	private boolean isTodayCreate(long taskCreateTime) {
		Date updateDate = new Date(taskCreateTime);
		Date currentDate = new Date(currentTime);
		if (updateDate.getYear() == currentDate.getYear()
				&& updateDate.getMonth() == currentDate.getMonth()
				&& updateDate.getDate() == currentDate.getDate()) {
			return true;
		}
		return false;
	}

	/**
	 * The division is done on longs, so partial days are dropped before conversion to float: 8.5
	 * days old gives 8, which exceeds 7 and falls in the month bucket. A creation time in the
	 * future gives a negative value and lands in the week bucket unless it is today.
	 */
	private float dateFormat(long createTime) {
		return (currentTime - createTime) / (24 * 60 * 60 * 1000);
	}

	@Override
	protected Comparator<Data> compareInfos() {
		return new Comparator<Data>() {
			@Override
			public int compare(Data infoOne, Data infoTwo) {
				// Newest first. The long times are compared directly.
				long timeOne = infoOne.getCreateTime();
				long timeTwo = infoTwo.getCreateTime();
				return timeOne > timeTwo ? -1 : (timeOne < timeTwo ? 1 : 0);
			}
		};
	}

}
