/*
 * Groups apps by the first character of their head letter and orders the groups by name, ignoring
 * case. Apps whose head letter is empty are skipped and appear in no group.
 */
package com.priravan.market.control;

import android.content.Context;

import com.priravan.common.util.StringUtils;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortByName<Data extends SortAppInfo> extends SortDataManager<Data>{

	public SortByName(int taskFlag, List<Data> items, Context context){
		super(taskFlag,items,context);
	}
	
	@Override
	public List<BaseGroupInfo<Data>> sortData() {
		List<Data> tempList = new ArrayList<Data>(mItems);
		for (Data appinfo : tempList) {
			checkAppState(appinfo);
			// 有些应用没有获取到开头字母，导致崩溃
			if (StringUtils.isEmpty(appinfo.getHeadLetter())) {
				continue;
			}
			// Only the first character is used, so a head letter such as "AB" files the app under
			// "A".
			divideGroups(appinfo, String.valueOf(appinfo
					.getHeadLetter().charAt(0)));
		}
		Collections.sort(mGroupItems, compareGroup());
		return mGroupItems;
	}
	
	@Override
	protected Comparator<BaseGroupInfo<Data>> compareGroup() {
		return new Comparator<BaseGroupInfo<Data>>() {

			@Override
			public int compare(BaseGroupInfo<Data> objectOne,
					BaseGroupInfo<Data> objectTwo) {
				// Case-insensitive, so groups "a" and "B" sort a before B. Names that differ only
				// in case compare equal and keep their relative order, since Collections.sort is
				// stable.
				return objectOne.getGroupName().compareToIgnoreCase(
						objectTwo.getGroupName());
			}
		};
	}
}
