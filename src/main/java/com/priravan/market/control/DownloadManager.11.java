package com.priravan.market.control;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.AsyncCallback;
import com.priravan.market.async.DownloadControlTaskExecutor;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.net.protocol.ReceiptMarketUpdateProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableDownload;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.BSDiff;
import com.priravan.market.util.BaseFileUtils;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.StringFormatUtils;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipFile;

public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback, SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver {
	public interface DownloadCheckListener {
		public void onChecked(long aid);
	}

	private Context mContext;
	private List<Long> mDownloadingTasks;
	private int mCurrentMaxDownloadingCount;
	private Map<Long, DownloadInfo> mMapAid2DownloadInfo = null;
	private List<Long> mSaveForResumeOnlyDownloadingApp = new Vector<Long>();
	
	private String doPatchDelta(InstalledAppInfo installed, DownloadInfo info){
		String errorInfo = null;
		String newPath = info.getApkPath();
		
		long realSize = FileUtils.getSize(newPath);
		long expectedSize = info.getAppSize();
		if (realSize == expectedSize){
			LogUtilsLocal.log2File("other thread had PatchDelta! " + info.getAppName());
			return null;
		}

		LogUtilsLocal.log2File(">>> doPatchDelta installed:" + installed + ", apkPath " + newPath + ", exist " + FileUtils.exists(newPath));
		if (installed == null || installed.getApplicationInfo() == null || installed.getApplicationInfo().publicSourceDir == null){
			return "Installed " + info.getPackageName() + " cannot be found now!";
		}

		String oldPath = installed.getApplicationInfo().publicSourceDir;
		boolean exists = FileUtils.exists(oldPath);
		LogUtilsLocal.log2File(">>> oldPath:" + oldPath + ", exist " + exists);
		if (!exists){
			PackageInfo pInfo = SystemUtils.getPackageInfo(mContext, info.getPackageName());
			if (pInfo != null && pInfo.applicationInfo != null){
				oldPath = pInfo.applicationInfo.publicSourceDir;
				LogUtilsLocal.log2File(">>> after retry oldPath:" + oldPath + ", exist " + FileUtils.exists(oldPath));
			}
		}
		String to = info.getApkPath() + ".tmp";
		
		File toFile = new File(to);
		if (toFile.exists()){
			toFile.delete();
		}
		
		try {
			BSDiff.bspatchSafe(oldPath, to, newPath);
		} catch (Throwable e) {
			errorInfo = e.getMessage();
		}

		if (!toFile.exists()){
			if (errorInfo == null)
				errorInfo = "NewFile " + to + " cannot be found after patch!";
			return errorInfo;
		}

		if (toFile.length() != info.getAppSize()){
			if (errorInfo == null)
				errorInfo = "NewFile " + to + " size " + toFile.length() + ", expected " + info.getAppSize();
			return errorInfo;
		}

		// From here on only the archive check decides the result
		errorInfo = null;
		ZipFile apk = null;
		try {
			apk = new ZipFile(to);
		} catch (Exception e) {
			errorInfo = "Is not a apk after bs patch, msg:" + e.getMessage();
		} finally {
			try {
				if (apk != null){
					apk.close();
					apk = null;
				}
			} catch (IOException e) {
				
			}
		}

		if (errorInfo != null){
			return errorInfo;
		}else{
			File newFile = new File(newPath);
			newFile.delete();
			toFile.renameTo(newFile);
		}
		return errorInfo;
	}
	
	private void renameDownloadedFile(DownloadInfo info) {
		String apkPath = info.getApkPath();
		if (apkPath == null)
			return;
		if (apkPath.endsWith(".go")) {
			File oldFile = new File(apkPath);
			String newApkPath = null;
			String name = apkPath.substring(apkPath.lastIndexOf('/') + 1);
			if (name.contains("_") && info.getFileType() != 6) {
				newApkPath = apkPath.substring(0, apkPath.length() - 3);
			}else {
				newApkPath = getDownloadedPath(info.getAppName(), info.getAppVersionName(), info.getAid(), info.getPackageName(), info.getAppSize());
				LogUtilsLocal.log2File("Rename old path to " + newApkPath);
			}
			
			File newFile = new File(newApkPath);
			if (newFile.exists())
				newFile.delete();
			if (oldFile.renameTo(newFile)) {
				if (0 < getDownloadTable().set("apk_path", newApkPath, "aid", new Object[]{info.getAid()})) {
					DownloadInfo dInfo = mMapAid2DownloadInfo.get(info.getAid());
					if (dInfo != null)
						dInfo.setApkPath(newApkPath);
				}
				if (VersionUtils.hasGingerbread()) {
					newFile.setReadable(true, false);
				}
			}
			apkPath = newApkPath;
		}
		if (!VersionUtils.hasGingerbread() && (StorageUtils.isCachePath(mContext, apkPath) || info.getFileType() == 5)) {
			FileUtils.chmod(apkPath, "604");
		}
	}

	/**
	 * 断电等异常情况下退出之后，重启
	 */
	public void restoreAbnormalDownloads() {
		LogUtilsLocal.log2File("restoreAbnormalDownloads! ");
		LocalControlTaskExecutor.execute(new Runnable() {
			public void run() {
				Set<Long> suspendedAids = TableDownload.getInstance(mContext).getDownloadingAids();
				DataPref.getInstance(mContext).updateSuspendedDownload(suspendedAids);
				TableDownload.getInstance(mContext).set("download_state", 3, "download_state IN (1,2)");
				TableDownload.getInstance(mContext).set("download_state", 3, "download_state=9");
				SilentDownloadManager.getInstance(mContext).restoreAbnormalDownloads();
				LogUtilsLocal.log2File("udpate state " + suspendedAids);
			}
		}, new AsyncCallback() {
			public void onDoneInBackground() {
				MarketApplication.getApplication().post(new Runnable() {
					public void run() {
						LogUtilsLocal.log2File("check net state " + Connectivity.getInstance(mContext).isWifiConnected());
						if (Connectivity.getInstance(mContext).isWifiConnected()) {
							LogUtilsLocal.log2File("resume download " + DataPref.getInstance(mContext).loadSuspendedDownloads());
							getInstance(mContext).resumeAllSuspendedDownload();
							DataPref.getInstance(mContext).saveSuspendedDownloads(null);
						}
					}
				});
			}
		});
	}
	
	public boolean isDownloading(long aid){
		Integer state = getDownloadState(aid);
		if(state != null && 1 == state){
			return true;
		}
		return false;
	}

	public boolean isDownloaded(long aid){
		Integer state = getDownloadState(aid);
		if(state != null && 5 == state){
			return true;
		}
		return false;
	}

	public int getFailedCount(){
		int count = 0;
		List<DownloadInfo>dInfoList = getAllDownloadInfos();
		for (DownloadInfo dInfo:dInfoList){
			if(dInfo == null){
				continue;
			}
			if(4 == dInfo.getDownloadState()){
				count++;
			}
		}
		return count;
	}

	public int getDownloadedCount(boolean exceptSilent){
		int count = 0;
		List<DownloadInfo>dInfoList = getAllDownloadInfos();
		for (DownloadInfo dInfo:dInfoList){
			if(dInfo == null){
				continue;
			}
			if(5 == dInfo.getDownloadState()){
				count++;
				
				if(exceptSilent && dInfo.isDownloadedFromSilent()) {
					count--;
				}
				
			}
		}
		return count;
	}

	public List<DownloadInfo> getDownloadedList(boolean exceptSilent){
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
	
		List<DownloadInfo>downloadedList = list;
		List<DownloadInfo>dInfoList = getAllDownloadInfos();
		for (DownloadInfo dInfo:dInfoList){
			if(dInfo == null){
				continue;
			}
			if(5 == dInfo.getDownloadState()){
				downloadedList.add(dInfo);
				
				if(exceptSilent && dInfo.isDownloadedFromSilent()) {
					downloadedList.remove(dInfo);
				}
			}
		}
		return downloadedList;
	}

	@Override
	public void onSettingsChange(String key, Object oldValue, Object newValue) {
		if (!key.equals("download_task_max_count_new"))
			return;

		DownloadControlTaskExecutor.execute(new Runnable() {
			public void run() {
				synchronized (mDownloadingTasks) {
					List<DownloadInfo> dInfos = getAllDownloadInfos();
					int count = 0;
					int oldCount = (Integer) oldValue;
					mCurrentMaxDownloadingCount = (Integer) newValue;
					if (oldCount > mCurrentMaxDownloadingCount) {
						final List<DownloadInfo> dInfosToWait = new LinkedList<DownloadInfo>();
						for (DownloadInfo downInfo : dInfos) {
							if (downInfo == null)
								continue;
							if (1 == downInfo.getDownloadState()) {
								if (count < mCurrentMaxDownloadingCount) {
									count++;
									continue;
								} else {
									dInfosToWait.add(downInfo);
								}
							} else {
								break;
							}
						}
						MarketApplication.getApplication().post(new Runnable() {
							public void run() {
								waitDownloadsInner(dInfosToWait);
							}
						});
					} else if (oldCount < mCurrentMaxDownloadingCount) {
						while (startNextDownload())
							;
					}
				}
			}
		}, 0);
	}

	@Override
	public void onDownloadStart(DownloadInfo info) {
		getDownloadTable().updateDownloadStart(info);
		notifyDownloadStateChanged(new long[] { info.getAid() }, info.getDownloadState());
	}
	@Override
	public void onDownloadProgressed(DownloadInfo info) {
		getDownloadTable().updateProgress(info);
		if (info.getDownloadState() == 1) {
				notifyDownloadProgressed(info.getAid(), info.getCurrentBytes(), info.getAppSize());
		}
	}

	@Override
	public void onDownloadSuspended(final DownloadInfo dInfo) {
		if (dInfo.getFileType() == 5) {
			UnimportantTaskExecutor.execute(new Runnable() {
				public void run() {
					if (0 < getDownloadTable().updateState(dInfo, 4)) {
						updateDownloadState(dInfo, 4, true, true);
						notifyDownloadStateChanged(new long[] { dInfo.getAid() }, 4);
					}
				}
			});
			removeDownloadingId(dInfo.getAid());
			return;
		}

		updateDownloadState(dInfo, 3, true, false);
		MarketApplication app = MarketApplication.getApplication();
		if (app == null) {
			return;
		}
		app.post(new Runnable() {
			public void run() {
				DataPref.getInstance(mContext).updateSuspendedDownload(dInfo.getAid());
				mSaveForResumeOnlyDownloadingApp.add(dInfo.getAid());
				UnimportantTaskExecutor.execute(new Runnable() {
					public void run() {
						if (0 < getDownloadTable().set("download_state", 3, "aid", new Object[]{dInfo.getAid()})) {
							updateDownloadState(dInfo, 3, true, true);
							notifyDownloadStateChanged(new long[] { dInfo.getAid() }, 3);
						}
						removeDownloadingId(dInfo.getAid());
					}
				});
			}
		});
	}

	@Override
	public void onDownloadComplete(final DownloadInfo info) {
		lockDownloadCtrl(info.getAid());
		try {
			if(info.getFileType() == 1
					&& info.getDownloadFrom() != 1
					&& info.getDownloadFrom() != 2
					&& checkAlreadyDownloaded(info)){
				int rows = getDownloadTable().set("aid=" + info.getAid(), new String[]{"download_state", "apk_path"}, 5, info.getApkPath());
				if (rows >= 1) {
					updateDownloadState(info, 5, true, true);
					notifyDownloadStateChanged(new long[] { info.getAid() }, 5);
				}
				removeDownloadingId(info.getAid());
				startNextDownload();
				checkAutoInstall(info);
				if (info.getAnzhiDownloadCB() != null) {
					info.getAnzhiDownloadCB().onState(5, info);
				}
				return;
			}
			if (info.isDeltaMode()) {
				if (StorageUtils.isExternalPath(info.getApkPath() + ".tmp") 
						&& SystemUtils.getExternalSpace() < info.getAppSize()){
					if (0 < getDownloadTable().set("download_state", 8, "aid", new Object[]{info.getAid()})) {
						updateDownloadState(info, 8, true, true);
						notifyDownloadStateChanged(new long[] { info.getAid() }, 8);
					}
					removeDownloadingId(info.getAid());
					startNextDownload();

					submitDeltaDownloadSuccessful(info, false);
					if (AppManager.getInstance(mContext).isCurrentMarketUpdate(info.getAid())) {
						NotiManager.getInstance(mContext).cancelMarketUpdateNotification();
						final int newVersionCode = info.getAppVersionCode();
						UnimportantTaskExecutor.execute(new Runnable() {
							public void run() {
								ReceiptMarketUpdateProtocol protocol = new ReceiptMarketUpdateProtocol(mContext);
	 							protocol.setInput(MarketApplication.getVersionCode(), newVersionCode);
								protocol.request();
							}
						});
					}

					MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_space_not_enough, 1);
					return;
				}

				int rows = getDownloadTable().set("download_state", 9, "aid", new Object[]{info.getAid()});
				if (rows >= 1) {
					updateDownloadState(info, 9, true, true);
					notifyDownloadStateChanged(new long[] { info.getAid() }, 9);
				}
				InstalledAppInfo installedApp = AppManager.getInstance(mContext).getInstalledApp(info.getPackageName());
				String errorInfo = doPatchDelta(installedApp, info);
				if (errorInfo != null) {
					LogUtilsLocal.log2File(errorInfo);
					// Patch失败
					info.setErrorType(7);
					info.setErrorInfo(errorInfo, Connectivity.getInstance(mContext).getCurrentApnInfo());
					// 必须先在这里克隆，否则info对象很有可能被下面的处理所中断，导致保存在数据库中的错误码丢失
					DownloadInfo cloned = info.clone();
					resetDeltaDownloadProgress(info);
					// 增量exception之后，需要下载全量包
					info.setDownloadState(4);
					int rowCount = getDownloadTable().updateUrl(info, true);
					if (rowCount >= 1) {
						TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
						updateDownloadState(info, 4, true, true);
						notifyDownloadStateChanged(new long[] { info.getAid() }, 4);
					}
					AppManager.getInstance(mContext).setDeltaUpdateEnabled(info.getAid(), false);
					removeDownloadingId(info.getAid());
					submitDownloadFailed(cloned, false);
					startNextDownload();
					MarketBaseActivity.showToastInForeground(R.string.toast_delta_patch_failed, 1);
					return;
				}
			}

			int rows = -1;
			if (info.getFileType() == 6) {
				if (StringUtils.isEmpty(info.getPackageName())) {
					fillAppInfoFromApkFile(info);
				}
				rows = getDownloadTable().updateInfo(info, 5, true);
			} else{
				renameDownloadedFile(info);
				rows = getDownloadTable().set("aid=" + info.getAid(),
						new String[] { "download_state", "downloaded_time" },
						5, System.currentTimeMillis());
			}
			LogUtilsLocal.log2File("onDownloadComplete update state " + info.getAid() + " ,rows " + rows);
			if (info.getFileType() == 0) {
				AppManager.getInstance(mContext).setThemeDownloaded(info);
			} else if (info.getFileType() == 5) {
				MarketPluginManager.getInstance(mContext).onPluginDownloaded(info, false);
			}

			if (rows >= 1) {
				TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
				updateDownloadState(info, 5, true, true);
				notifyDownloadStateChanged(new long[] { info.getAid() }, 5);
			}

			removeDownloadingId(info.getAid());
			if (info.getAnzhiDownloadCB() != null){
				info.getAnzhiDownloadCB().onState(5, info);
			}
			startNextDownload();
			if (info.getFileType() == 0) {
				rows = getDownloadTable().remove("aid", info.getAid());
				if (rows >= 1) {
					TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
					removeDownloadInfo(info.getAid(), true);
				}
			} else if (info.getFileType() == 5) {
				rows = getDownloadTable().remove("package_name", info.getPackageName());
				if (rows >= 1) {
					TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
					removeDownloadInfo(info.getAid(), true);
					notifyDownloadDeleted(new long[] { info.getAid() });
				}
			}else {
				DataPref.getInstance(mContext).setMarketAppDownloadedTime(System.currentTimeMillis());
				LogUtilsLocal.log2File("== 记录apk下载完成时间:" + System.currentTimeMillis());

				// 保存apk到任务中心DB中
				AppInfo softInfo = new AppInfo();
				softInfo.setAid(info.getAid());
				softInfo.setPackageName(info.getPackageName());
				softInfo.setScore(info.getScore());
				softInfo.setAppVersionCode(info.getAppVersionCode());
				softInfo.setParentPkg(info.getParentPkg());
				softInfo.setTypeLimit(info.getTypeLimit());
				softInfo.setLimit(info.getLimit());
				softInfo.setAppName(info.getAppName());

				TaskCenterManager taskManager = TaskCenterManager.getInstance(mContext);
				int type = softInfo.getTypeLimit();
				if (type == 1
						|| type == 2
						|| type == 3) {
					taskManager.insertOrUpdateSoftLimitTask(softInfo,"download_time");
				} else {
					taskManager.insertOrUpdateSoftTask(softInfo,"download_time");
				}
			}
			
			submitDownloadSuccessful(info, false);
			if (AppManager.getInstance(mContext).isCurrentMarketUpdate(info.getAid())) {
				NotiManager.getInstance(mContext).cancelMarketUpdateNotification();
				
				final int newVersionCode = info.getAppVersionCode();
				UnimportantTaskExecutor.execute(new Runnable() {
					public void run() {
						ReceiptMarketUpdateProtocol protocol = new ReceiptMarketUpdateProtocol(mContext);
						protocol.setInput(MarketApplication.getVersionCode(), newVersionCode);
						protocol.request();
					}
				});
			}
		} finally{
			unlockDownloadCtrl(info.getAid());
		}
		checkAutoInstall(info);
	}

	private void fillAppInfoFromApkFile(DownloadInfo info) {
		String apkPath = info.getApkPath();
		LogUtilsLocal.log2File("fillAppInfoFromApkFile:" + apkPath);
		File apkFile = new File(apkPath);
		if (!apkFile.exists())
			return;
		try {
			Object apkInfo = LocalPackageManager.showUninstallAPKIcon(mContext, apkPath, false);
			if (apkInfo instanceof LocalApkInfo) {
				LocalApkInfo localInfo = (LocalApkInfo) apkInfo;
				info.setAppVersionCode(localInfo.getAppVersionCode());
				if (localInfo.getAppVersionName() != null)
					info.setAppVersionName(localInfo.getAppVersionName());
				else
					info.setAppVersionName("new");
				info.setPackageName(localInfo.getPackageName());
				if (!StringUtils.isEmpty(localInfo.getAppName()))
					info.setAppName(localInfo.getAppName());
				renameDownloadedFile(info);
			} else {
				info.setAppName(BaseFileUtils.getPureFilenameFromFullName(apkPath));
				info.setAppVersionName(mContext.getString(R.string.unknown));
				info.setPackageName(StringFormatUtils.BLANK_STRING);
				 info.setIsDamage(true);
				renameDownloadedFile(info);
			}
		} catch (Exception e) {
			LogUtilsLocal.log2File(e);
		}
	}

	private void checkAutoInstall(DownloadInfo info) {
		checkAutoInstall(info, false, null);
	}

	private void checkAutoInstall(final DownloadInfo info, boolean askSilentMode, final DownloadCheckListener listener) {
		if (info.getFileType() == 0 || info.getFileType() == 5)
			return;
		LocalPackageManager.getInstance(mContext).addLocalApk(info.getApkPath());
		SettingsManager manager = SettingsManager.getInstance(mContext);
		if (askSilentMode || manager.isAutoInstall() || manager.isRootQuickInstall()) {
			installDownloadedInner(info, false, true, null, listener);
		}
	}

}
