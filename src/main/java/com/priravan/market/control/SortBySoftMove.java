/*
 * Splits installed apps into phone-storage and SD-card groups for the move-apps screen. sortData
 * walks a copy of mItems and skips each app whose isCanMove is false. It uses the ApplicationInfo
 * external-storage flag to choose a group and inserts the app at the position binarySearch finds
 * with compareInfos, which orders by descending total size. Only non-empty groups are appended,
 * phone first, and no per-app state check is run here.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.ralrenex.market.R;

import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 软件搬家 按照应用类型和大小 排序数据
 */

public class SortBySoftMove
		extends
			SortDataManager<InstalledAppInfo> {
	
	public SortBySoftMove(int currentSortBy, List<InstalledAppInfo> items, Context context) {
		super(currentSortBy, items, context);
	}
	
	@Override
	public List<BaseGroupInfo<InstalledAppInfo>> sortData() {
		BaseGroupInfo<InstalledAppInfo> phoneGroup = new BaseGroupInfo<InstalledAppInfo>();
		phoneGroup.setGroupName(mContext.getString(R.string.local_install_section_phone));
		BaseGroupInfo<InstalledAppInfo> sdGroup = new BaseGroupInfo<InstalledAppInfo>();
		sdGroup.setGroupName(mContext.getString(R.string.local_install_section_sd));
		// 不可选组
		BaseGroupInfo<InstalledAppInfo> noCheckItems = new BaseGroupInfo<InstalledAppInfo>();
		noCheckItems.setGroupName(mContext.getString(R.string.group_name_non_move));
		List<InstalledAppInfo> list = new ArrayList<InstalledAppInfo>(mItems);
		
		Iterator<InstalledAppInfo> it = list.iterator();
		while (it.hasNext()) {
			InstalledAppInfo apkinfo =  it.next();
			// Apps that cannot be moved are left out of every returned group.
			if(apkinfo.isCanMove()){
				// A null ApplicationInfo, or one without the FLAG_EXTERNAL_STORAGE bit, sends the
				// app to the phone group.
				if(apkinfo.getApplicationInfo() != null && (apkinfo.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
					sdGroup.addInfo(apkinfo, Collections.binarySearch(
							(List)sdGroup.getItems(), apkinfo, compareInfos()));
				}else{
					phoneGroup.addInfo(apkinfo, Collections.binarySearch(
							(List)phoneGroup.getItems(), apkinfo, compareInfos()));
				}
			}
		}
		// Groups are appended in this fixed order with no tag sort, so the phone group precedes
		// the SD group whenever both have members.
		if(phoneGroup.size() > 0){
			mGroupItems.add(phoneGroup);
		}
		if(sdGroup.size() > 0){
			mGroupItems.add(sdGroup);
		}	
		return mGroupItems;
	}
	
	@Override
	protected Comparator<InstalledAppInfo> compareInfos() {
		return new Comparator<InstalledAppInfo>() {
			@Override
			public int compare(InstalledAppInfo apkinfo1, InstalledAppInfo apkinfo2) {
				// Descending by total size.
				return Long.compare(apkinfo2.getAppTotalsize(), apkinfo1.getAppTotalsize());
			}
		};
	}
}
