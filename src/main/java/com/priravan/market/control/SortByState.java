/*
 * Groups app entries by install state. sortData names and tags the six state groups inherited from
 * SortDataManager, feeds every item through checkAppState to place it in one of them, and then
 * appends the non-empty groups in a fixed order.
 */
package com.priravan.market.control;

import android.content.Context;

import cn.ralrenex.market.R;

import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.SortAppInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用管理 按照应用状态（已损坏，有可更新的版本，已安装） 排序数据
 * @param <Data>
 */

public class SortByState<Data extends SortAppInfo> extends
		SortDataManager<Data> {
	/**
	 * Group tags 1 to 6; the append order in sortData follows these values, but the list is not
	 * sorted by them here.
	 */
	private final int SIZE_SAME = 1;
	private final int SIZE_DAMAGE = 2;
	private final int SIZE_OLD = 3;
	private final int SIZE_INSTALL = 4;
	private final int SIZE_NEW = 5;
	private final int SIZE_UNINSTALL = 6;

	
	public SortByState(int currentSortBy, List<Data> items, Context context) {
		super(currentSortBy, items, context);
	}
	
	@Override
	public List<BaseGroupInfo<Data>> sortData() {
		installedGroup.setGroupName(mContext.getString(R.string.installed));
		installedGroup.setTag(SIZE_INSTALL);
		uninstalledGroup.setGroupName(mContext.getString(R.string.uninstalled));
		uninstalledGroup.setTag(SIZE_UNINSTALL);
		// 已损坏
		damagedGroup.setGroupName(mContext.getString(R.string.damage));
		damagedGroup.setTag(SIZE_DAMAGE);
		// 有可更新的版本
		newVersionGroup.setGroupName(mContext
				.getString(R.string.new_version));
		newVersionGroup.setTag(SIZE_NEW);
		oldVersionGroup
				.setGroupName(mContext.getString(R.string.old_version));
		oldVersionGroup.setTag(SIZE_OLD);
		sameGroup.setGroupName(mContext.getString(R.string.same));
		sameGroup.setTag(SIZE_SAME);
		
		// Iterating a copy keeps the walk over the items as they stood when sorting began.
		List<Data> list = new ArrayList<Data>(mItems);
		Iterator<Data> it = list.iterator();
		while (it.hasNext()) {
			Data apkinfo = it.next();
			checkAppState(apkinfo);
		}
		// The resulting order is same, damaged, older, installed, newer, uninstalled, with empty
		// groups skipped so that no blank section is returned.
		if (sameGroup.size() > 0) {
			mGroupItems.add(sameGroup);
		}
		if (damagedGroup.size() > 0) {
			mGroupItems.add(damagedGroup);
		}
		if (oldVersionGroup.size() > 0) {
			mGroupItems.add(oldVersionGroup);
		}
		if (installedGroup.size() > 0) {
			mGroupItems.add(installedGroup);
		}
		if (newVersionGroup.size() > 0) {
			mGroupItems.add(newVersionGroup);
		}
		if (uninstalledGroup.size() > 0) {
			mGroupItems.add(uninstalledGroup);
		}
		return mGroupItems;
	}


}
