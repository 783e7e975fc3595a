/*
 * Deletes expired cache files from the app's internal cache directory and from the market
 * directory on external storage, then empties the in-memory image cache. delDir walks directories
 * recursively. Its filter skips skin-directory entries, theme files, APKs newer than the APK
 * clearing interval or still owned by a download task, and other files matching a regular
 * download's APK path. A plain file is deleted only when its last-modified time is older than the
 * cache clearing interval. Only the internal cache result reaches the caller.
 */
package com.priravan.market.clean;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.util.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Set;

/**
 * 清理缓存
 * 
 */
public class ClearAnzhiCacheManager {

    /**
     * Created lazily. The synchronized getInstance makes concurrent first calls produce just one
     * instance.
     */
    private static ClearAnzhiCacheManager sInstance;
    
    synchronized public static ClearAnzhiCacheManager getInstance(){
        if(sInstance == null){
            sInstance = new ClearAnzhiCacheManager();
        }
        
        return sInstance;
    }
    
    public boolean clearAllData(){
        boolean result = true;
        
        //清理应用缓存目录
        result &= delDir(MarketApplication.getApplication().getCacheDir());
        
        //清理SD卡数据，结果不计入返回值
        cleanMarketFileData();
        
        // Runs after both disk passes, whatever they returned.
        ImageMemCache.clear();
        
        return result;
    }
    
    /**
     * Returns true for null or for a file that was deleted or already absent. It returns false for
     * an unexpired file, a failed delete and any directory other than the app cache directory
     * itself. Results from child entries are ignored, and no directory is removed.
     */
    private boolean delDir(File dir){
    	
    	if(dir == null){
    		return true;
    	}
    	
        boolean result = true;
        
        if(dir.isDirectory()){
        	//是否是下载目录
            final boolean isDownloadDir = (dir.getPath() + "/").equals(StorageUtils.getExternalDownloadDirectory());
            
            //是否是皮肤目录
            final boolean isSkinDir = (dir.getPath() + "/").equals(StorageUtils.getExternalSkinDirectory());
            
            
            // Built only for the download directory, from the APK paths of both the regular and
            // the silent download managers.
            final Set<String> apkSet;
            if(isDownloadDir){
                apkSet = new HashSet<String>();
                
                for (DownloadInfo downloadInfo : DownloadManager.getInstance(MarketApplication.getApplication()).getAllDownloadInfos()) {
                    apkSet.add(downloadInfo.getApkPath());
                }
                
                for (DownloadInfo downloadInfo : SilentDownloadManager.getInstance(MarketApplication.getApplication()).getAllDownloadInfos()) {
                    apkSet.add(downloadInfo.getApkPath());
                }
            }
            else{
                apkSet = null;
            }
            
            File files[] = dir.listFiles(new FileFilter() {
                
                @Override
                public boolean accept(File pathname) {
                	//下载目录中的apk文件，未超过清理间隔的不清理
                    if(isDownloadDir && (pathname.getName().endsWith(".apk") || pathname.getName().endsWith(".apk.go"))){                    	
						LogUtils.e("==== ClearAnzhiCacheManager getMarketAPKClearDeltaTime():"
								 + DataPref.getInstance(MarketApplication.getApplication()).getMarketAPKClearDeltaTime() + ", "
								 + (System.currentTimeMillis() - pathname.lastModified() < DataPref.getInstance(MarketApplication.getApplication()).getMarketAPKClearDeltaTime()) + "," 
								 + "apkSet " + apkSet);
						
						//未过期的apk文件，不删除包括过期了但是正在下载的
                    	if((System.currentTimeMillis() - pathname.lastModified() < DataPref.getInstance(MarketApplication.getApplication()).getMarketAPKClearDeltaTime())){
                    		// An APK modified within the interval is kept; with a one-day
                    		// interval, a file two hours old survives.
                    		return false;
                    	}else if(apkSet!=null){
                    		
                    		// 此apk文件已过期且不在下载队列中
							if (!apkSet.contains(pathname.getPath())) {
								return true;
							}
                    		
                    		// Expired, but still referenced by a download task, so it is kept.
                    		return false;
                    	}
                    	
                    	return true;
                    }
                    //皮肤缓存文件不清理
                    else if(isSkinDir || pathname.getName().endsWith(".theme")){
                        // Entries left out by the filter are never visited, so nothing below the
                        // skin directory is examined.
                        return false;
                    }
                    else{
                        //过滤下载任务中的apk
                        for (DownloadInfo downloadInfo : DownloadManager.getInstance(MarketApplication.getApplication()).getAllDownloadInfos()) {
                            // Only the regular download manager is checked here, not the silent
                            // one.
                            if(pathname.getPath().equals(downloadInfo.getApkPath())){
                                return false;
                            }
                        }
                        
                        return true;
                    }
                }
            });
            
            // listFiles returns null when the directory cannot be read; then no children are
            // visited.
            if(files != null){
	            for (File file : files) {
	                delDir(file);
	            }
            }
            
            //只有cache文件夹本身报告成功，其余文件夹返回false
            if(!dir.getPath().equals(MarketApplication.getApplication().getCacheDir().getPath())){
                result = false;
            }
        }
        else{
        	
        	LogUtils.d("==== ClearAnzhiCacheManager getMarketCacheClearDeltaTime():"
       		 + DataPref.getInstance(MarketApplication.getApplication()).getMarketCacheClearDeltaTime()); 
        	
        	LogUtils.d("==== ClearAnzhiCacheManager System.currentTimeMillis():" + System.currentTimeMillis() + 
        		" file.lastModified():" + dir.lastModified() + 
        		" System.currentTimeMillis() - file.lastModified():" + (System.currentTimeMillis() - dir.lastModified()));
        		
        	// 判断文件是否过期
        	if (System.currentTimeMillis() - dir.lastModified() < 
        			DataPref.getInstance(MarketApplication.getApplication()).getMarketCacheClearDeltaTime()) {
        		
        		LogUtils.d("==== ClearAnzhiCacheManager unexpired file.getPath:" + dir.getPath());
        		
                // Returns before the existence check, so an unexpired file counts as a failure.
                return false;
            }

            //删除文件
            if(dir.exists()){
                // A file that no longer exists leaves the result true.
                result &= dir.delete();
            }
            
            LogUtils.d("==== ClearAnzhiCacheManager file.getPath:" + dir.getPath() + " state:" + result);
        }
        
        return result;
    }
    
    /**
     * 清理SD卡上的缓存
     */
    private boolean cleanMarketFileData() {
        // With no SD card available, or no market directory on it, nothing is deleted and the
        // method reports true.
        if (SystemUtils.isSDCardAvailable()) {
            File file = new File(StorageUtils.getExternalMarketDirectory());
            if (file.exists()) {
                try {
                    return delDir(file);
                } 
                catch(Exception e){
                    // Errors are logged and the method falls through to return true; clearAllData
                    // ignores this result anyway.
                    LogUtils.e(e);
                }  
                catch (Throwable e) {
                    LogUtils.e(e);

                }
            }
        }
        return true;
    }
    
    public boolean cancel(){        
        // Does nothing and always reports true.
        return true;
    }
}
