/*
 * Splits installed apps into two groups, phone storage and external storage, using the
 * FLAG_EXTERNAL_STORAGE bit of each app's ApplicationInfo. Apps with no ApplicationInfo count as
 * on the phone. Empty groups are left out, and the phone group is added before the external one.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.ralrenex.market.R;

import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortByLocation extends SortDataManager<InstalledAppInfo>{
	
	public SortByLocation(int TaskFlag, List<InstalledAppInfo> items, Context context){
		super(TaskFlag,items,context);
	}
	
	@Override
	public List<BaseGroupInfo<InstalledAppInfo>> sortData() {
		BaseGroupInfo<InstalledAppInfo> inPhone = new BaseGroupInfo<InstalledAppInfo>();
		inPhone.setGroupName((mContext.getString(R.string.group_name_install_phone)));
		BaseGroupInfo<InstalledAppInfo> inSD = new BaseGroupInfo<InstalledAppInfo>();
		inSD.setGroupName((mContext.getString(R.string.group_name_install_sd)));
		
		List<InstalledAppInfo> tempList = new ArrayList<InstalledAppInfo>(mItems);
		for(InstalledAppInfo appInfo:tempList){
			if ((appInfo.getApplicationInfo() != null)
					&& (appInfo.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
				// The binary search assumes the group's items stay ordered by compareInfos. Its
				// result, either the index or a negative insertion point when the app is absent,
				// is passed straight to addInfo.
				int position = Collections.binarySearch(inSD.getItems(), appInfo,compareInfos());
				inSD.addInfo(appInfo, position);
			}else{
				int position = Collections.binarySearch(inPhone.getItems(),appInfo,compareInfos());
				inPhone.addInfo(appInfo, position);
			}
		}
		if(inPhone.size()>0){
			mGroupItems.add(inPhone);
		}
		if(inSD.size()>0){
			mGroupItems.add(inSD);
		}
		return mGroupItems;
	}

}
