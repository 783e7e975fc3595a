/*
 * Describes one package installed on the device, built from the platform's PackageInfo and later
 * matched against market records. The static create factory fills the inherited app fields and
 * marks the market-only values with -1. It stores the package and application info, and derives
 * the install time and the move-to-external-storage flag through the two static helpers. The aid,
 * install time and signature are kept both in local fields and in the parent through the
 * overriding setters, and the getters read the local copies. Equality follows the package name,
 * while ordering follows the inherited head letter.
 */
package com.priravan.market.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

import unnamed.Logger;

/**
 * 已安装的应用程序对象
 * @see com.priravan.market.model.SortAppInfo
 */
public class InstalledAppInfo extends SortAppInfo implements Comparable
{
    /**
     * Local copy of the aid that getAid returns; setAid writes it and passes the same value on to
     * the parent.
     */
    private long localAid;
    
    /**
     * Milliseconds taken from the APK file's last-modified time, or 0 when the package has no
     * application info or the file cannot be read.
     */
    private long localInstallTimeMs;
    
    /**
     * Holds the ApplicationInfo flag bits once setApplicationInfo runs with a non-null info; it
     * stays 0 before that unless setAppLevel overwrites it.
     */
    private int appLevel = 0;

    /**
     * Copied from applicationInfo.targetSdkVersion by setApplicationInfo; 0 until a non-null info
     * is given.
     */
    private int targetSdkVersion;

    private ApplicationInfo applicationInfo;

    private String signature;

    private boolean canLaunch;

    private int installedFrom;
    
    private long launchTimes;

    /** The app's cache size in bytes, as the cleaning scan found it. */
    private long appCacheSize;
    
    /**
     * True when the package's declared install location allows external storage; create fills it
     * through hasInstallLocation.
     */
    private boolean canMove;
    
    private PackageInfo packageInfo;

    // Market-side counters; a locally scanned package holds -1 until a market record is matched.
    private int downloads;

    private int currentVer;

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public void setCurrentVer(int currentVer) {
        this.currentVer = currentVer;
    }
    
    /*
     * 通过PackageManager和PackageInfo生成一个InstalledAppInfo
     * @param packageInfo
     * @param pm
     * @return
     */
    public static InstalledAppInfo create(PackageInfo packageInfo, PackageManager pm) {
	// Either argument being null yields null instead of an object, so callers must check the
	// result.
	if (packageInfo != null && pm != null) {
	    InstalledAppInfo appInfo = new InstalledAppInfo();
	    // -1 marks a package not yet matched to a market app; setAid also stores it in the local
	    // copy.
	    appInfo.setAid( -1);
	    appInfo.setPackageName(packageInfo.packageName);
	    appInfo.setVersionName(packageInfo.versionName == null ? "": packageInfo.versionName);
	    // The same platform versionCode goes into both the version code and the app version code.
	    appInfo.setVersionCode(packageInfo.versionCode);
	    appInfo.setAppVersionCode(packageInfo.versionCode);
	    appInfo.setCreateTime(System.currentTimeMillis());
	    appInfo.setCategory(appInfo.getCategory());
	    appInfo.setDownloads( -1);
	    appInfo.setCurrentVer(-1);

	    // setApplicationInfo also copies the flags and target SDK, so it must run before appLevel
	    // or targetSdkVersion are read.
	    appInfo.setApplicationInfo(packageInfo.applicationInfo);
	    appInfo.setPackageInfo(packageInfo);
	    appInfo.setCanMove(hasInstallLocation(packageInfo));
	    
	    // The install time comes from the APK file, not from the moment this object was built,
	    // which went into createTime above.
	    appInfo.setInstallTimeMs(getLastModifiedTime(packageInfo));
	    return appInfo;
	}
	return null;
    }
    
    /*
     * 取得程序安装包的更新时间
     * @param info
     * @return
     */
    public static long getLastModifiedTime(PackageInfo info) {
	// Without applicationInfo there is no source path to look at, so 0 is returned.
	if (info.applicationInfo == null) {
		return 0;
	}
	String sourceDir = info.applicationInfo.sourceDir;
	// File.lastModified returns 0 when the file is missing or unreadable, so such a package also
	// reports 0.
	File mFile = new File(sourceDir);
	
	Date mDate = new Date(mFile.lastModified());
	
	return mDate.getTime();
    }
    
    /*
     * 判断程序安装包是否支持移动到外部存储
     * @param info
     * @return
     */
    public static boolean hasInstallLocation(PackageInfo info) {
	int version = Build.VERSION.SDK_INT;
	// 只有2.2以上才支持
	if (version < 8)
	    return false;
	boolean hasInstallLocation = false;
	try {
	    // installLocation is read by reflection; a missing field or any other failure lands in the
	    // catch, is logged, and leaves the result false.
	    Field mInstallLocation = PackageInfo.class
		    .getDeclaredField("installLocation");
	    mInstallLocation.setAccessible(true);
	    Integer mRecommendedInstallLocation = (Integer) mInstallLocation
		    .get(info);
	    // By the PackageInfo constants, -1 is INSTALL_LOCATION_UNSPECIFIED and 1 is
	    // INSTALL_LOCATION_INTERNAL_ONLY, both treated as not movable. Any other value, such as 0
	    // for auto or 2 for prefer-external, gives true.
	    if (mRecommendedInstallLocation != null
		    && mRecommendedInstallLocation != -1
		    && mRecommendedInstallLocation != 1) {
		hasInstallLocation = true;
	    }
	} catch (Exception e) {
	    Logger.e(e);
	}
	return hasInstallLocation;
    }
    
    @Override
    public boolean equals(Object o) {
        // Two objects are equal when they are the same object or share a non-null package name.
        if (o instanceof InstalledAppInfo) {
            if (o == this) {
                return true;
            }
            if (getPackageName() != null && getPackageName().equals(((InstalledAppInfo) o).getPackageName())) {
                return true;
            }
            
            return false;
        }
        
        return false;
    }
    
    @Override
    public int compareTo(Object o) {
        // The cast means any argument that is not an InstalledAppInfo throws ClassCastException.
        return compareSignature((InstalledAppInfo) o);
    }
    
    @Override
    public long getAid() {
        return localAid;
    }

    @Override
    public long getInstallTimeMs() {
        return localInstallTimeMs;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public int getAppLevel() {
        return appLevel;
    }
    
    public int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    public boolean isCanLaunch() {
        return canLaunch;
    }
    public boolean isCanMove() {
        return canMove;
    }

    public PackageInfo getPackageInfo() {
		return packageInfo;
	}

    
    @Override
    public void setAid(long aid) {
        localAid = aid;
        super.setAid(aid);
    }

    @Override
    public void setInstallTimeMs(long installTime) {
        localInstallTimeMs = installTime;
        super.setInstallTimeMs(installTime);
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
    	this.applicationInfo = applicationInfo;
    	// A null info is still stored, but appLevel and targetSdkVersion keep their previous
    	// values.
    	if(applicationInfo != null){
    		appLevel = applicationInfo.flags;
    		targetSdkVersion = applicationInfo.targetSdkVersion;
    	}
    }

    public void setAppLevel(int appLevel) {
        this.appLevel = appLevel;
    }
    
    @Override
    public void setSignature(String signature) {
        this.signature = signature;
        super.setSignature(signature);
    }

    public void setCanLaunch(boolean canLaunch) {
        this.canLaunch = canLaunch;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }
    
    public int getInstalledFrom() {
        return installedFrom;
    }

    public void setInstalledFrom(int installedFrom) {
        this.installedFrom = installedFrom;
    }

    public long getLaunchTimes() {
        return launchTimes;
    }

    public void setLaunchTimes(long launchTimes) {
        this.launchTimes = launchTimes;
    }

    public void setAppCacheSize(long appCacheSize) {
        this.appCacheSize = appCacheSize;
    }
    
    public void setPackageInfo(PackageInfo packageInfo) {
	this.packageInfo = packageInfo;
    }

	@Override
	public String toString() {
        // The parent's toString follows after a newline, so the output spans two or more lines.
        return "InstalledAppInfo {aid=" + localAid + ", installTime=" + localInstallTimeMs + ", appLevel="
                + appLevel + ", installedFrom=" + installedFrom + ", applicationInfo="
                + applicationInfo + ", signature=" + signature + ", canLaunch=" + canLaunch
                + ", launchTimes=" + launchTimes +", canMove=" + canMove + "}\n" + super.toString();
    }
    
    /**
     * Compares the inherited head letters ignoring case, not signatures: "b" against "A" gives a
     * positive result, so "b" sorts after "A".
     */
    public int compareSignature(InstalledAppInfo object) {
        int result = headLetter.compareToIgnoreCase(object.getHeadLetter());
        return result;
    }
}
