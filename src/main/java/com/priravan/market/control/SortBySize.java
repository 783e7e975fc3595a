/*
 * Groups app entries into size bands for the app-management list. sortData passes each item
 * through the inherited checkAppState, which records its install state and default selection. It
 * then converts the item's byte size to megabytes and files it, through divideGroups, under the
 * first band whose upper bound it does not exceed, with that bound as the group tag. Within a
 * band, items are placed by binary search on compareInfos, which orders them by descending size.
 * The finished band list is sorted by descending tag, so the largest band comes first.
 */
package com.priravan.market.control;

import android.content.Context;

import cn.ralrenex.market.R;

import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 应用管理 按照应用大小 排序数据
 * 
 * 
 * @param <Data>
 */

public class SortBySize<Data extends SortAppInfo>
		extends
			SortDataManager<Data> {
	/**
	 * Band upper bounds in megabytes, also used as group tags; SIZE_1G is 1024 MB, and SIZE_MORE
	 * only serves as the tag of the open-ended last band so that it sorts above SIZE_1G.
	 */
	private final int SIZE_1M = 1;
	private final int SIZE_10M = 10;
	private final int SIZE_50M = 50;
	private final int SIZE_100M = 100;
	private final int SIZE_500M = 500;
	private final int SIZE_1G = 1024;
	private final int SIZE_MORE = 3072;

	private String mGroupName_1M;
	private String mGroupName_10M;
	private String mGroupName_50M;
	private String mGroupName_100M;
	private String mGroupName_500M;
	private String mGroupName_1G;
	private String mGroupName_More;

	public SortBySize(int currentSortBy, List<Data> items, Context context) {
		super(currentSortBy, items, context);
		mGroupName_1M = mContext.getString(R.string.group_name_size_1M);
		mGroupName_10M = mContext.getString(R.string.group_name_size_10M);
		mGroupName_50M = mContext.getString(R.string.group_name_size_50M);
		mGroupName_100M = mContext.getString(R.string.group_name_size_100M);
		mGroupName_500M = mContext.getString(R.string.group_name_size_500M);
		mGroupName_1G = mContext.getString(R.string.group_name_size_1G);
		mGroupName_More = mContext.getString(R.string.group_name_size_More);
	}

	@Override
	public List<BaseGroupInfo<Data>> sortData() {
		List<Data> list = new ArrayList<Data>(mItems);
		Iterator<Data> it = list.iterator();
		while (it.hasNext()) {
			Data apkinfo = it.next();
			checkAppState(apkinfo);
			// Bounds are inclusive and tested from the smallest up: 1,572,864 bytes is 1.5 MB,
			// which fails <= 1 and passes <= 10, so the item joins the 10M band with tag 10.
			if (formatApkSize(apkinfo.getAppSize()) <= SIZE_1M) {
				divideGroups(apkinfo, mGroupName_1M, SIZE_1M);
			} else if (formatApkSize(apkinfo.getAppSize()) <= SIZE_10M) {
				divideGroups(apkinfo, mGroupName_10M, SIZE_10M);
			} else if (formatApkSize(apkinfo.getAppSize()) <= SIZE_50M) {
				divideGroups(apkinfo, mGroupName_50M, SIZE_50M);
			} else if (formatApkSize(apkinfo.getAppSize()) <= SIZE_100M) {
				divideGroups(apkinfo, mGroupName_100M, SIZE_100M);
			} else if (formatApkSize(apkinfo.getAppSize()) <= SIZE_500M) {
				divideGroups(apkinfo, mGroupName_500M, SIZE_500M);
			} else if (formatApkSize(apkinfo.getAppSize()) <= SIZE_1G) {
				divideGroups(apkinfo, mGroupName_1G, SIZE_1G);
			} else {
				divideGroups(apkinfo, mGroupName_More, SIZE_MORE);
			}
		}
		// Sorting after every item is placed orders bands by tag rather than by the order in which
		// each band's first member appeared.
		Collections
				.sort((List<BaseGroupInfo<Data>>) mGroupItems, compareGroup());
		return mGroupItems;
	}

	@Override
	protected Comparator<Data> compareInfos() {
		return new Comparator<Data>() {
			@Override
			public int compare(Data apkinfo1, Data apkinfo2) {
				// Descending by size; the sizes are compared as longs, so large gaps keep their sign.
				return Long.compare(apkinfo2.getAppSize(), apkinfo1.getAppSize());
			}
		};
	}

	// 根据tag对group排序
	@Override
	protected Comparator<BaseGroupInfo<Data>> compareGroup() {
		return new Comparator<BaseGroupInfo<Data>>() {

			// Tags 10 and 50 give -(10 - 50) = 40, so the 50 band is placed before the 10 band.
			@Override
			public int compare(BaseGroupInfo<Data> group1,
					BaseGroupInfo<Data> group2) {
				// 要降序排序，反置返回大小
				int r = (int) (-(group1.getTag() - group2.getTag()));
				return r;
			}
		};

	}

	/**
	 * @Description: 对文件大小进行格式化MB
	 */
	private float formatApkSize(float size) {
		// Divides bytes by 1024 * 1024 in float arithmetic, so 3,145,728 bytes gives exactly 3.0
		// and partial megabytes survive for the band tests.
		return size / (1024 * 1024);

	}
}
