/*
 * Migrates download tasks, update-silence settings and deleted-banner records from older on-device
 * databases into the current tables, then deletes the old database files. copyOldToNew takes
 * download tasks from ralrenex_download.db if that file exists, otherwise from anzhi.db. In both
 * branches the new download table is emptied first, tasks for this app's own package are skipped,
 * and each remaining row is mapped field by field into a DownloadInfo. Update settings then come
 * from anzhi.db or, failing that, ralrenex_asset.db, and banners come over when anzhi_new.db
 * exists. The first exception stops all remaining steps and is only logged.
 */
package com.priravan.market.control;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.DownloadInfoForAnzhiDB;
import com.priravan.market.model.OldDownloadInfo;
import com.priravan.market.model.OldTaskListInfo;
import com.priravan.market.model.UpdateSettingInfo;
import com.priravan.market.model.UpdateSettingInfoForAnzhiDB;
import com.priravan.market.persist.db.OldTableDeleteBanner;
import com.priravan.market.persist.db.OldTableDownloads;
import com.priravan.market.persist.db.OldTableTaskList;
import com.priravan.market.persist.db.OldTableUpdateSetting;
import com.priravan.market.persist.db.TableDeleteBanner;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.persist.db.TableDownloadForAnzhiDB;
import com.priravan.market.persist.db.TableUpdateSetting;
import com.priravan.market.persist.db.TableUpdateSettingForAnzhiDB;

import java.io.File;
import java.util.List;

public class CopyDBToNew {
    /**
     * State strings as stored in the old task list; getDownloadState turns them into the integer
     * states used by DownloadInfo.
     */
    public static final String DOWNLOAD_STATE_DOWNLOADING = "download_state_downloading";
    public static final String DOWNLOAD_STATE_DOWNLOADING_PAUSE = "download_state_downloading_pause";
    public static final String DOWNLOAD_STATE_DOWNLOAD_FAULT = "download_state_download_fault";
    public static final String DOWNLOAD_STATE_WAITING = "download_state_waiting";
    public static final String DOWNLOAD_STATE_COMPLETE = "download_state_complete";
    public static final String DOWNLOAD_STATE_INSTALL_COMPLETE = "download_state_install_complete";

    /**
     * Every existence check and copy runs before the file deletions at the end, so each source is
     * read before its file is removed.
     */
    public static void copyOldToNew(Context context){
        try {
            File oldDownloadDb = context.getDatabasePath("ralrenex_download.db");
            File assetDb = context.getDatabasePath("ralrenex_asset.db");
            File analysisDb = context.getDatabasePath("analysis.db");
            File behaviorDb = context.getDatabasePath("behavior.db");
            File anzhiDB = context.getDatabasePath("anzhi.db");
            File anzhiDBnew = context.getDatabasePath("anzhi_new.db");
            if (oldDownloadDb.exists()) {
                OldTableTaskList tableOldTask = OldTableTaskList.getInstance(context);
                OldTableDownloads tableOldDownlanod = OldTableDownloads.getInstance(context);
                TableDownload tableDownload = TableDownload.getInstance(context);

                // The new table is wiped before copying, so any tasks already in it are replaced
                // by the migrated ones rather than merged with them.
                tableDownload.removeAll();
                List<OldTaskListInfo> taskListInfos = tableOldTask.find(null, null, null, null);
                if (taskListInfos != null && taskListInfos.size() > 0) {
                    int length = taskListInfos.size();
                    for (int i = 0; i < length; i++) {
                        OldTaskListInfo taskListInfos2 = (OldTaskListInfo) (taskListInfos.get(i));
                        String curPkg = context.getPackageName();
                        // Tasks whose package equals the running app's package are not carried
                        // over.
                        if(curPkg.equals(taskListInfos2.getPackageName())){
                            continue;
                        }
                        DownloadInfo downloadInfo = new DownloadInfo();
                        downloadInfo.setAid(taskListInfos2.getAid());
                        downloadInfo.setAppName(taskListInfos2.getName());
                        downloadInfo.setPackageName(taskListInfos2.getPackageName());
                        downloadInfo.setAppSize(taskListInfos2.getSize());
                        downloadInfo.setAppVersionCode(taskListInfos2.getVersionCode());
                        downloadInfo.setAppVersionName(taskListInfos2.getVersionName());
                        downloadInfo.setAuthor(taskListInfos2.getAuthor());
                        downloadInfo.setIconUrl(taskListInfos2.getIcon());
                        downloadInfo.setIconGifUrl(taskListInfos2.getIconGif());
                        // A state string that matches no constant, null included, becomes 0.
                        int st = getDownloadState(taskListInfos2.getDownloadState());
                        downloadInfo.setDownloadState(st);
                        downloadInfo.setCreateTime(taskListInfos2.getDownloadQueueTime());
                        // The old table stores the history flag as an int, and only the value 1
                        // counts as true.
                        downloadInfo.setHistoricalVersion(taskListInfos2.getIsHistoryVersion()==1);
                        // The download details are looked up by matching soft_id to the task's
                        // aid, and only the first match is used. With no match, the apk path, URL,
                        // queue flag, ranges and byte count keep DownloadInfo's defaults.
                        List<OldDownloadInfo> tmpList = tableOldDownlanod.find("soft_id = "+taskListInfos.get(i).getAid(), null, null, null);
                        if (tmpList != null && tmpList.size() > 0){
                            OldDownloadInfo downloadInfo2 = tmpList.get(0);
                            String apkPath = downloadInfo2.getApkPath();
                            // Only the directory segment is rewritten: "/sdcard/gomarket/a.apk"
                            // becomes "/sdcard/anzhi/a.apk". A null path stays null.
                            apkPath = (apkPath != null) ? apkPath.replace("/gomarket/", "/anzhi/") : apkPath;
                            downloadInfo.setApkPath(apkPath);
                            downloadInfo.setIntegrateUrl(downloadInfo2.getDownloadUrl());
                            downloadInfo.setQueue(Boolean.valueOf(taskListInfos2.getIsTaskQueue()));
                            downloadInfo.setRangeFrom(downloadInfo2.getRangeFrom());
                            downloadInfo.setRangeTo(downloadInfo2.getRangeTo());
                            downloadInfo.setCurrentBytes(downloadInfo2.getCurrentBytes());
                        }
                        long id = tableDownload.add(downloadInfo);
                        String oldTask = "aid="+downloadInfo.getAid()+",pkg ="+downloadInfo.getPackageName()+",size="+downloadInfo.getAppSize()+",versionCode="+downloadInfo.getAppVersionCode()+",versionName="+downloadInfo.getAppVersionName()+",state="+downloadInfo.getDownloadState()+",createTime="+downloadInfo.getCreateTime()+",apkPath="+downloadInfo.getApkPath()+",integrateUrl="+downloadInfo.getIntegrateUrl()+",isqueue="+downloadInfo.isQueue()+",rangeFrom="+downloadInfo.getRangeFrom()+",rangeTo="+downloadInfo.getRangeTo()+",currentBytes="+downloadInfo.getCurrentBytes()+",isHistory="+downloadInfo.isHistoricalVersion();
                        // A result of -1 from add is treated as a failed insert; that row is
                        // simply not logged, and the loop carries on.
                        if(id!=-1L){
                            LogUtils.i("copy task  from old table to new table " + oldTask);
                        }
                    }
                    // Both old tables are cleared only when at least one task was read, and only
                    // after every row has been handled.
                    tableOldTask.removeAll();
                    tableOldDownlanod.removeAll();
                }
            } else if (anzhiDB.exists()){
                TableDownloadForAnzhiDB tableDownload = TableDownloadForAnzhiDB.getInstance(context);
                TableDownload tableDownload2 = TableDownload.getInstance(context);
                tableDownload2.removeAll();
                List<DownloadInfoForAnzhiDB> downloadInfos = tableDownload.findAll();
                if (downloadInfos != null && downloadInfos.size() > 0) {
                    for (DownloadInfoForAnzhiDB info : downloadInfos) {
                        String curPkg = context.getPackageName();
                        if(curPkg.equals(info.getPackageName())){
                            continue;
                        }
                        DownloadInfo downloadInfo = new DownloadInfo();
                        downloadInfo.setAid(info.getAid());
                        downloadInfo.setAlreadyDownloaded(info.isAlreadyDownloaded());
                        // The same directory rewrite as the first branch is applied, while the log
                        // line below still prints the unrewritten path from info.
                        String apkPath = info.getApkPath();
                        apkPath = (apkPath != null) ? apkPath.replace("/gomarket/", "/anzhi/") : apkPath;
                        downloadInfo.setApkPath(apkPath);
                        downloadInfo.setAppName(info.getAppName());
                        downloadInfo.setAppSize(info.getAppSize());
                        downloadInfo.setAppVersionCode(info.getAppVersionCode());
                        downloadInfo.setAppVersionName(info.getAppVersionName());
                        downloadInfo.setAuthor(info.getAuthor());
                        downloadInfo.setConInfo(info.getConInfo());
                        downloadInfo.setCreateTime(info.getCreateTime());
                        downloadInfo.setCurrentBytes(info.getCurrentBytes());
                        downloadInfo.setDestIp(info.getDestIp());
                        downloadInfo.setDownloadState(info.getDownloadState());
                        downloadInfo.setErrorInfo(info.getErrorInfo());
                        downloadInfo.setHistoricalVersion(info.isHistoricalVersion());
                        downloadInfo.setIconUrl(info.getIconUrl());
                        downloadInfo.setInstalling(info.isInstalling());
                        downloadInfo.setIntegrateUrl(info.getIntegrateUrl());
                        downloadInfo.setPackageName(info.getPackageName());
                        downloadInfo.setPushInfo(info.getPushInfo());
                        downloadInfo.setQueue(info.isQueue());
                        downloadInfo.setRangeFrom(info.getRangeFrom());
                        downloadInfo.setRangeTo(info.getRangeTo());
                        long id = tableDownload2.add(downloadInfo);
                        // The actual URL, multipart URL string, part size limit and current part
                        // are logged here but are not copied into the new row.
                        String oldTask = "aid="+downloadInfo.getAid()+",ActualUrl="+info.getActualDownloadUrl()+",AlreadyDownloaded="+info.isAlreadyDownloaded()+",apkPath="+info.getApkPath()+",appName="+info.getAppName()+",appSize="+info.getAppSize()+",versionCode="+info.getAppVersionCode()+",versionName="+info.getAppVersionName()+",author="+info.getAuthor()+",createTime="+info.getCreateTime()+",currentBytes="+info.getCurrentBytes()+",currentDownPart="+info.getCurrentDownloadPart()+",destIp="+info.getDestIp()+",downloadState="+info.getDownloadState()+",isHistory="+info.isHistoricalVersion()+",iconUrl="+info.getIconUrl()+",installing="+info.isInstalling()+",integrateUrl="+info.getIntegrateUrl()+",mutipartUrlsString="+info.getMultipartUrlString()+",packageName="+info.getPackageName()+",partSizeLimit="+info.getPartSizeLimit()+",pushId="+info.getPushInfo()+",queue="+info.isQueue()+",rangeFrom="+info.getRangeFrom()+",rangeTo="+info.getRangeTo();
                        if(id!=-1L){
                            LogUtils.i("copy task  from old table to new table " + oldTask);
                        }
                    }
                }
                // Unlike the first branch, the old anzhi download table is cleared even when it
                // held no rows.
                tableDownload.removeAll();
            }

            // Update settings are migrated independently of which download source was used;
            // anzhi.db takes precedence over ralrenex_asset.db.
            if (anzhiDB.exists()){
                TableUpdateSettingForAnzhiDB tableOldUpdateSetting = TableUpdateSettingForAnzhiDB.getInstance(context);
                TableUpdateSetting tableUpdateSetting = TableUpdateSetting.getInstance(context);
                List<UpdateSettingInfoForAnzhiDB> updateSettingInfoList = tableOldUpdateSetting.findAll();
                if (updateSettingInfoList != null && updateSettingInfoList.size() > 0) {
                    for (UpdateSettingInfoForAnzhiDB info : updateSettingInfoList) {
                        UpdateSettingInfo info2 = new UpdateSettingInfo();
                        info2.setPackageName(info.getPackageName());
                        info2.setSettingTime(info.getSettingTime());
                        info2.setSilentDuration(info.getSilentDuration());
                        tableUpdateSetting.add(info2);
                    }
                    tableOldUpdateSetting.removeAll();
                }
                // anzhi.db is deleted here whether or not any settings were found. Once the delete
                // succeeds, the later check for this file finds it gone.
                anzhiDB.delete();
            } else if (assetDb.exists()){
                TableUpdateSetting tableUpdateSetting = TableUpdateSetting.getInstance(context);
                OldTableUpdateSetting oldTableUpdateSetting = OldTableUpdateSetting.getInstance(context);
                List<UpdateSettingInfo> updateSettingInfoList = oldTableUpdateSetting.findAll();
                if (updateSettingInfoList != null && updateSettingInfoList.size() > 0) {
                    // Old rows are removed once the bulk add has been attempted, whatever count it
                    // returns; the count only decides whether the success line is logged.
                    int addCount = tableUpdateSetting.add(updateSettingInfoList);
                    oldTableUpdateSetting.removeAll();
                    if (addCount > 0) {
                        LogUtils.i("copy old table update_setting to new table");
                    }
                }
            }

            // Banner migration depends only on anzhi_new.db existing, not on which sources were
            // used above, and that file is never deleted in this method.
            if(anzhiDBnew.exists()){
                OldTableDeleteBanner oldDeleteBanner = OldTableDeleteBanner.getInstance(context);
                List<BannerInfo> deletedBannerList = oldDeleteBanner.findAll();
                if (deletedBannerList != null && deletedBannerList.size() > 0) {
                    int length = deletedBannerList.size();
                    for (int i = 0; i < length; i++){
                        BannerInfo bannerInfo = deletedBannerList.get(i);
                        // The new table keys banners by a String id, so the old numeric id is
                        // carried over as text, for example 42 becomes "42".
                        bannerInfo.setId(String.valueOf(bannerInfo.getOldId()));
                    }
                    TableDeleteBanner tableDeleteBanner = TableDeleteBanner.getInstance(context);
                    int success = tableDeleteBanner.add(deletedBannerList);
                    oldDeleteBanner.removeAll();
                    if (success > 0){
                        LogUtils.i("copy old table deleted_banner to new table");
                    }
                }
            }

            // A failed delete is only logged, and the method goes on to the next file.
            if (oldDownloadDb.exists()) {
                boolean isSuccess = oldDownloadDb.delete();
                LogUtils.i("delete database " + oldDownloadDb.getName() + (isSuccess ? " ->success" : " ->fail"));
            }

            if (assetDb.exists()) {
                boolean isSuccess = assetDb.delete();
                LogUtils.i("delete database " + assetDb.getName() + (isSuccess ? " ->success" : " ->fail"));
            }

            if (anzhiDB.exists()) {
                boolean isSuccess = anzhiDB.delete();
                LogUtils.i("delete database " + anzhiDB.getName() + (isSuccess ? " ->success" : " ->fail"));
            }
            // analysis.db and behavior.db are deleted without any of their data being migrated.
            if (analysisDb.exists()) {
                boolean isSuccess = analysisDb.delete();
                LogUtils.i("delete database " + analysisDb.getName() + (isSuccess ? " ->success" : " ->fail"));
            }
            if (behaviorDb.exists()) {
                boolean isSuccess = behaviorDb.delete();
                LogUtils.i("delete database " + behaviorDb.getName() + (isSuccess ? " ->success" : " ->fail"));
            }
        }catch (Exception e){
            // Files not yet deleted when the exception hit are left in place, so the existence
            // checks find them again on a later call.
            LogUtils.e(e);
        }
    }

    // {"download_state_downloading":1,"download_state_downloading_pause":3,"download_state_download_fault":4,"download_state_waiting":2,"download_state_complete":5,"download_state_install_complete":6};
    private static int getDownloadState(String state){
        // Each comparison is made on the constant, so a null state raises no exception and falls
        // through to 0.
        return DOWNLOAD_STATE_DOWNLOADING.equals(state)? 1 :
                DOWNLOAD_STATE_DOWNLOADING_PAUSE.equals(state)? 3 :
                        DOWNLOAD_STATE_DOWNLOAD_FAULT.equals(state)? 4 :
                                DOWNLOAD_STATE_WAITING.equals(state)? 2 :
                                        DOWNLOAD_STATE_COMPLETE.equals(state)? 5 :
                                                DOWNLOAD_STATE_INSTALL_COMPLETE.equals(state)? 6 :
                                                        0;
    }

}
