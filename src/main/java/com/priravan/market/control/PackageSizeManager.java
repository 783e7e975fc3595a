/*
 * Resolves the hidden PackageManager.getPackageSizeInfo(String, IPackageStatsObserver) method once
 * by reflection when the class loads, and getPkgSizeInfo invokes it for a package name with a
 * caller-supplied observer. If the method is missing or the call throws, the request is silently
 * dropped and the observer receives nothing.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

/**
 * 取包大小的工具类
 */
public class PackageSizeManager {
	private Context mContext;
	private static Method getPackageSizeInfo;
	static{
		try {
			getPackageSizeInfo = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		} catch (NoSuchMethodException e) {
			getPackageSizeInfo = null;
		}
	}
	
	public PackageSizeManager(Context context){
		mContext = context;
	}
	/**
	 * 获取程序大小
	 * @param pm PackageManager
	 * @param pkgName 包名
	 * @param calObj 回调
	 */
	public static void getPkgSizeInfo(PackageManager pm, String pkgName, IPackageStatsObserver.Stub calObj) {
		try {
			if (getPackageSizeInfo != null) {
				getPackageSizeInfo.invoke(pm, pkgName, calObj);
			}
		} catch (Throwable e) {
		}
	}

}
