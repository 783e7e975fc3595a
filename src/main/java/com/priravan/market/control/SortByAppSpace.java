/*
 * Groups apps into size buckets by their total size in megabytes: up to 1, 10, 50, 100, 500 and
 * 1024 MB, with everything larger in a final bucket. Each bucket's upper bound is passed as its
 * group tag (3072 for the last bucket). The groups are then ordered by tag from largest to
 * smallest. compareInfos orders apps by size, largest first.
 */
package com.priravan.market.control;

import android.content.Context;

import cn.ralrenex.market.R;

import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortByAppSpace<Data extends SortAppInfo> extends
		SortDataManager<Data> {

	private final int SIZE_1M = 1;
	private final int SIZE_10M = 10;
	private final int SIZE_50M = 50;
	private final int SIZE_100M = 100;
	private final int SIZE_500M = 500;
	private final int SIZE_1G = 1024;
	/**
	 * Tag for the open-ended bucket; it is above 1024, so that group sorts first.
	 */
	private final int SIZE_MORE = 3072;

	private String mGroupName_1M;
	private String mGroupName_10M;
	private String mGroupName_50M;
	private String mGroupName_100M;
	private String mGroupName_500M;
	private String mGroupName_1G;
	private String mGroupName_More;
	
	public SortByAppSpace(int taskFlag, List<Data> items, Context context){
		super(taskFlag,items,context);
		
		mGroupName_1M = mContext
				.getString(R.string.group_name_size_1M);
		mGroupName_10M = mContext
				.getString(R.string.group_name_size_10M);
		mGroupName_50M = mContext
				.getString(R.string.group_name_size_50M);
		mGroupName_100M = mContext
				.getString(R.string.group_name_size_100M);
		mGroupName_500M = mContext
				.getString(R.string.group_name_size_500M);
		mGroupName_1G = mContext
				.getString(R.string.group_name_size_1G);
		mGroupName_More = mContext
				.getString(R.string.group_name_size_More);
	}
	
	@Override
	public List<BaseGroupInfo<Data>> sortData() {
		List<Data> tempList = new ArrayList<Data>(mItems);
		// Each app goes to the first bucket whose bound is at least its size, so bounds are
		// inclusive. Example: 15,728,640 bytes is 15.0 MB, which exceeds 1 and 10 and lands in the
		// 50 MB bucket.
		for(Data appInfo:tempList){
			if (formatApkSize(appInfo.getAppTotalsize()) <= SIZE_1M) {
				divideGroups(appInfo, mGroupName_1M, SIZE_1M);
			} else if (formatApkSize(appInfo.getAppTotalsize()) <= SIZE_10M) {
				divideGroups(appInfo, mGroupName_10M, SIZE_10M);
			} else if (formatApkSize(appInfo.getAppTotalsize()) <= SIZE_50M) {
				divideGroups(appInfo, mGroupName_50M, SIZE_50M);
			} else if (formatApkSize(appInfo.getAppTotalsize()) <= SIZE_100M) {
				divideGroups(appInfo, mGroupName_100M, SIZE_100M);
			} else if (formatApkSize(appInfo.getAppTotalsize()) <= SIZE_500M) {
				divideGroups(appInfo, mGroupName_500M, SIZE_500M);
			} else if (formatApkSize(appInfo.getAppTotalsize()) <= SIZE_1G) {
				divideGroups(appInfo, mGroupName_1G, SIZE_1G);
			} else {
				divideGroups(appInfo, mGroupName_More, SIZE_MORE);
			}
		}
		Collections.sort(mGroupItems,compareGroup());
		return mGroupItems;
	}
	
	@Override
	protected Comparator<Data> compareInfos() {
		return new Comparator<Data>() {
			@Override
			public int compare(Data infoOne, Data infoTwo) {
				// Largest first. The sizes are compared as longs, so large gaps keep their sign.
				return Long.compare(infoTwo.getAppTotalsize(), infoOne.getAppTotalsize());
			}
		}; 
	}

	@Override
	protected Comparator<BaseGroupInfo<Data>> compareGroup() {
		return new Comparator<BaseGroupInfo<Data>>() {

			@Override
			public int compare(BaseGroupInfo<Data> objectOne,
					BaseGroupInfo<Data> objectTwo) {
					// The negated difference gives descending tag order; the tags are at most
					// 3072, so the subtraction cannot overflow.
					return -(objectOne.getTag() - objectTwo.getTag());
			}
		};
	}

	/**
	 * Converts bytes to megabytes with 1 MB = 1,048,576 bytes, in float so fractions survive:
	 * 1,572,864 bytes is 1.5 MB and falls past the 1 MB bucket.
	 */
	private float formatApkSize(float appSize) {
		return appSize / (1024 * 1024);
	}
}
