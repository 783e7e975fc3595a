/*
 * Gathers the results of a phone-cleaning scan into four group lists (system junk, cache, package
 * files and residual data) that callers read through the getters. A scan must begin with
 * startWorking, which creates six fresh category entries and first resets leftover data if a
 * previous scan is still marked as running. dataCollection then labels those entries, decides
 * which ones start selected, and appends them to the system and residual groups. It also folds the
 * per-app cache children into one size-sorted cache group. apkAdd merges six package sublists into
 * the package group, and clearData zeroes every counter and empties every list. The instance is a
 * process-wide singleton, so all callers share these lists.
 */
package com.priravan.market.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.priravan.common.util.ReflectUtils;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.CleanPhoneInfo;
import com.priravan.market.model.CleanPhoneInfoChild;
import com.priravan.market.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扫描数据管理器
 */
public class BaiduCleanManager {

	/**
	 * Holds the context from the first getInstance call for the singleton's whole life; contexts
	 * passed in later calls are ignored.
	 */
	private Context mContext = null;
	private OnSizeStateListenter onSizeStateListenter;

	// (单例)唯一的BaiduCleanManager对象
	private static BaiduCleanManager mCleanManager = null;

	private BaiduCleanManager(Context context) {

		mContext = context;
	}

	// 得到BaiduCleanManager实例
	public static BaiduCleanManager getInstance(Context context) {
		// The unsynchronized first check avoids taking the lock once the instance exists; the
		// second check inside the lock stops two racing first calls from both constructing one.
		if (mCleanManager == null) {
			synchronized (MarketCleanManager.class) {
				if (mCleanManager == null) {
					mCleanManager = new BaiduCleanManager(context);
				}
			}
		}
		return mCleanManager;
	}

	/**
	 * 设置扫描数据的监听者
	 * 
	 * @param listener
	 */
	public void setOnSizeStateListenter(OnSizeStateListenter listener) {
		onSizeStateListenter = listener;
	}

	private static final int FILE_TYPE_APK = 7;
	private static final int FILE_TYPE_TXT = 8;
	/**
	 * The getters return these same list objects, so callers see later adds and clears; a setter
	 * swaps in the caller's list, which clearData will then empty.
	 */
	private List<CleanPhoneInfo> items_System = new ArrayList<CleanPhoneInfo>();
	private List<CleanPhoneInfo> items_Cache = new ArrayList<CleanPhoneInfo>();
	private List<CleanPhoneInfo> items_AppPkg = new ArrayList<CleanPhoneInfo>();
	private List<CleanPhoneInfo> items_Residual = new ArrayList<CleanPhoneInfo>();

	/**
	 * Per-app cache entries that dataCollection sorts, totals and attaches to a single cache
	 * group.
	 */
	private List<CleanPhoneInfoChild> appInstalledCacheinfos = new ArrayList<CleanPhoneInfoChild>();
	private CleanPhoneInfo cleanphoneinfo_empty = null;
	private CleanPhoneInfo cleanPhoneInfo_log = null;
	private CleanPhoneInfo cleanphoneinfo_temp = null;
	private CleanPhoneInfo cleanphoneinfo_thumbnail = null;
	private CleanPhoneInfo cleanphoneinfo_invalid = null;
	private CleanPhoneInfo cleanphoneinfo_uninstalled = null;
	/**
	 * True from startWorking until clearData, so a second startWorking wipes the previous results
	 * instead of stacking a new scan on top of them.
	 */
	private boolean mIsWorking = false;

	public void startWorking() {
		if (mIsWorking) {
			clearData();
		}
		cleanphoneinfo_empty = new CleanPhoneInfo();
		cleanPhoneInfo_log = new CleanPhoneInfo();
		cleanphoneinfo_temp = new CleanPhoneInfo();
		cleanphoneinfo_thumbnail = new CleanPhoneInfo();
		cleanphoneinfo_invalid = new CleanPhoneInfo();
		cleanphoneinfo_uninstalled = new CleanPhoneInfo();
		mIsWorking = true;
	}

	/**
	 * Selection follows size alone: 0 bytes (or a negative value) leaves the entry unselected,
	 * while 1 byte or more selects it.
	 */
	private void setSelectState(CleanPhoneInfo phoneinfo) {
		if (phoneinfo.getMemorySpend() <= 0) {
			phoneinfo.setSelect(false);
		}else{
			 phoneinfo.setSelect(true);
		}
	}

	public void dataCollection() {

		// startWorking creates all six entries together, so checking one of them is enough;
		// without it this method adds nothing.
		if (cleanphoneinfo_empty == null) {
			return;
		}
		cleanphoneinfo_empty.setAppName("空文件夹");
		cleanPhoneInfo_log.setAppName("日志文件");
		cleanphoneinfo_temp.setAppName("临时文件");
		cleanphoneinfo_thumbnail.setAppName("缩略图");
		cleanphoneinfo_invalid.setAppName("无效文件");
		cleanphoneinfo_uninstalled.setAppName("应用残留");
		// Unlike the other categories, the empty-folder entry is selected by its recommendation
		// label, the same label this method gives the cache group, not by its size.
		if(cleanphoneinfo_empty.getJianyi().equals("建议清理"))
		{
			cleanphoneinfo_empty.setSelect(true);
		}
		else
		{
			cleanphoneinfo_empty.setSelect(false);
		}

		setSelectState(cleanPhoneInfo_log);
		setSelectState(cleanphoneinfo_temp);
		setSelectState(cleanphoneinfo_thumbnail);
		setSelectState(cleanphoneinfo_invalid);
		setSelectState(cleanphoneinfo_uninstalled);

		// Entries are appended, so calling dataCollection twice without clearData puts the same
		// objects in the lists twice.
		items_System.add(cleanphoneinfo_empty);
		items_System.add(cleanPhoneInfo_log);
		items_System.add(cleanphoneinfo_temp);
		items_System.add(cleanphoneinfo_thumbnail);

		items_Residual.add(cleanphoneinfo_invalid);
		items_Residual.add(cleanphoneinfo_uninstalled);

		CleanPhoneInfo appcaches = new CleanPhoneInfo();
		appcaches.setAppName("系统缓存");
		if (appInstalledCacheinfos.size() > 0) {
			Collections.sort(appInstalledCacheinfos,
					new Comparator<CleanPhoneInfoChild>() {
						@Override
						public int compare(CleanPhoneInfoChild first,
								CleanPhoneInfoChild second) {
							if (first != null && second != null) {
								// The arguments are swapped to sort largest first: sizes 200 and
								// 500 end up as 500, 200. A pair containing null counts as equal.
								return Long.compare(second.getSize(), first.getSize());
							}
							return 0;
						}
					});

			appcaches.setInfoChilds(appInstalledCacheinfos);
			// Sum of the child sizes; children of 300 and 200 bytes give 500.
			long actualmemory = 0;
			for (CleanPhoneInfoChild cleanPhoneInfoChild : appInstalledCacheinfos) {
				actualmemory += cleanPhoneInfoChild.getSize();
			}
			appcaches.setMemorySpend(actualmemory);
			appcaches.setJianyi("建议清理");
			appcaches.setSelect(true);
			
		}
		
		// The cache group is added even when no app caches exist, keeping its default size and
		// selection. Index 0 places it ahead of anything already in the list.
		items_Cache.add(0, appcaches);
		
	}

	/**
	 * Appends in a fixed order: repeat, broken, old, installed, new, uninstalled. Repeated calls
	 * duplicate entries until clearData.
	 */
	public void apkAdd()
	{
		items_AppPkg.addAll(repeat);
		items_AppPkg.addAll(broken);
		items_AppPkg.addAll(oldApk);
		items_AppPkg.addAll(installed);
		items_AppPkg.addAll(newApk);
		items_AppPkg.addAll(unInstalled);
	}
	
	/**
	 * Package-private size counters that clearData resets to zero.
	 */
	long empty_folder_size = 0;
	long log_file_size = 0;
	long temp_file_size = 0;
	long thumbnail_size = 0;
	long invalid_type_size = 0;
	long uninstalled_app_size = 0;
	long image_file_size = 0;
	long music_file_size = 0;
	long video_file_size = 0;
	long app_trash_file_size = 0;

	/**
	 * Resolves the icon through the package manager, falls back to a reflective call of
	 * ApplicationInfo.loadDefaultIcon, and returns null when the package is unknown or has no
	 * application info.
	 */
	private Drawable getInstalledAppIcon(String packageName) {
		InstalledAppInfo installedApp = AppManager.getInstance(mContext)
				.getInstalledApp(packageName);
		if (installedApp == null) {
			return null;
		}

		ApplicationInfo ai = installedApp.getApplicationInfo();
		if (ai == null) {
			return null;
		}

		Drawable drawable = mContext.getApplicationContext().getPackageManager().getDrawable(ai.packageName, ai.icon, ai);		
		if(drawable == null){
			drawable = ReflectUtils.invoke(Drawable.class, ApplicationInfo.class, "loadDefaultIcon", new Class<?>[]{PackageManager.class}, ai, new Object[]{}, true);
		}

		if (drawable == null) {
			return null;
		}

		return drawable;
	}

	/**
	 * Replaces a null version name with a fixed placeholder label; a non-null name is returned
	 * unchanged.
	 */
	private String getVersionName(String versionname) {
		if (versionname == null) {
			versionname = "未知";
		}
		return versionname;
	}

	public List<CleanPhoneInfo> getItems_System() {
		return items_System;
	}

	public void setItems_System(List<CleanPhoneInfo> items_System) {
		this.items_System = items_System;
	}

	public List<CleanPhoneInfo> getItems_Cache() {
		return items_Cache;
	}

	public void setItems_Cache(List<CleanPhoneInfo> items_Cache) {
		this.items_Cache = items_Cache;
	}

	public List<CleanPhoneInfo> getItems_AppPkg() {
		return items_AppPkg;
	}

	public void setItems_AppPkg(List<CleanPhoneInfo> items_Expire) {
		this.items_AppPkg = items_Expire;
	}

	public List<CleanPhoneInfo> getItems_Residual() {
		return items_Residual;
	}

	public void setItems_Residual(List<CleanPhoneInfo> items_Residual) {
		this.items_Residual = items_Residual;
	}

	/**
	 * 清理所号选择个数及所占内存
	 */
	public void clearData() {
		// Leaves the six category objects in place, and the next startWorking replaces them.
		empty_folder_size = 0;
		log_file_size = 0;
		temp_file_size = 0;
		thumbnail_size = 0;
		invalid_type_size = 0;
		uninstalled_app_size = 0;
		image_file_size = 0;
		music_file_size = 0;
		video_file_size = 0;
		app_trash_file_size = 0;
		items_System.clear();
		items_Cache.clear();
		items_AppPkg.clear();
		items_Residual.clear();
		appInstalledCacheinfos.clear();
		repeat.clear();
		broken.clear();
		oldApk.clear();
		installed.clear();
		newApk.clear();
		unInstalled.clear();
		mIsWorking = false;
	}

	/**
	 * Callback that receives a single size value, registered through setOnSizeStateListenter.
	 */
	public interface OnSizeStateListenter {
		public void OnSizeState(long size);
	}

	/**
	 * 重复安装
	 */
	List<CleanPhoneInfo> repeat = new ArrayList<CleanPhoneInfo>();
	/**
	 * 无效apk
	 */
	List<CleanPhoneInfo> broken = new ArrayList<CleanPhoneInfo>();
	/**
	 * 旧版本
	 */
	List<CleanPhoneInfo> oldApk = new ArrayList<CleanPhoneInfo>();
	/**
	 * 已安装apk
	 */
	List<CleanPhoneInfo> installed = new ArrayList<CleanPhoneInfo>();
	/**
	 * 新版本
	 */
	List<CleanPhoneInfo> newApk = new ArrayList<CleanPhoneInfo>();
	/**
	 * 未安装
	 */
	List<CleanPhoneInfo> unInstalled = new ArrayList<CleanPhoneInfo>();

}
