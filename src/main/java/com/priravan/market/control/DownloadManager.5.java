package com.priravan.market.control;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.ralrenex.market.R;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.VersionUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.AnzhiDownloadService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.async.DownloadControlTaskExecutor;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.net.protocol.ReqMultipartProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketRootTipDialog;
import com.priravan.market.ui.ShortCutActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.SecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

// 下载管理
public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback, 
LocalPackageManager.LocalPackageObserver, SettingsManager.SettingsObserver {

	private Context mContext;
	// 第三方apk下载使用的负数id, 每次递减
	private long mMinThirdPartApkId = -9223372032559808513L;

	public interface DownloadCheckListener {
		void onChecked(long appId);
	}

	public boolean newDownload(DownloadInfo info, final boolean reqDownProtocol, final boolean isBatch) {
		if (info == null) {
			return false;
		}
		SilentDownloadManager.getInstance(mContext).pauseAllSilentDownload(info.getAid());
		// File type 6 marks a third-party APK; those skip silent-download merging, update-link
		// handling and the duplicate check below.
		final boolean isApkFile = info.getFileType() == 6;
		boolean newTaskFlag = true;
		if (!isApkFile) {
			DownloadInfo silentDownloadInfo = SilentDownloadManager.getInstance(mContext).getDownloadInfo(info.getAid());
			SilentDownloadManager.getInstance(mContext).deleteDownload(info.getAid(), false);
			// A silent download in any state other than 9 is reused, so the visible task resumes
			// from its bytes instead of starting over. The caller's callback and analysis path are
			// kept across the clone, because clone replaces the object.
			if (silentDownloadInfo != null && silentDownloadInfo.getDownloadState() != 9) {
				newTaskFlag = false;
				String anlaysisPath = info.getAnalysisPath();
				AnzhiDownloadService.AnzhiDownloadCallback callback = info.getAnzhiDownloadCB();
				info.adsInfoCopy(silentDownloadInfo);
				info = silentDownloadInfo.clone(true);
				info.setAnzhiDownloadCB(callback);
				info.setAnalysisPath(anlaysisPath);
				info.setDownloadState(3);
				info.setSilentInstallAftDown(false);
				LogUtilsLocal.log2File("find exist silentDownloadInfo " + " " + info.getAid() + "/" + info.getCurrentBytes() + "/"
						+ info.getDownloadState() + "/" + silentDownloadInfo.getDownloadState() + "/" + info.getAppSize() + "/"
						+ info.getDeltaSize() + "/" + info.isDeltaMode() + "/" + info.getApkPath());
			}
			// Checked after the silent task is removed, so the only thing that stops the request
			// here is an existing visible task with the same id.
			if (getDownloadInfo(info.getAid()) != null) {
				return false;
			}
		}

		final DownloadInfo dInfo = info;
		// A result of 0 means the id was not added and nothing else is done. A result of 1 sets
		// state 1, and any other non-zero result sets state 2.
		final int addResult = addDownloadingId(info.getAid(), 
				info.getFileType() == 0, info.getFileType());
		if (addResult == 0) {
			return false;
		}
		final boolean isNewTask = newTaskFlag;

		if (!isApkFile) {
			//------------------------------------------新链接升级------------------------------------------
			AppUpdateInfo updateInfo = AppManager.getInstance(mContext).
			getAppUpdateByPackageNameAndVersion(info.getPackageNameAndVersionCode());
			// The new links are applied only when the pending update matches this same aid, offers
			// a delta package, and the partner id is 0 or 8.
			if (updateInfo != null && updateInfo.getAid() == info.getAid() && 
					updateInfo.isDeltaMode() && 
					(info.getPartnerId() == 0 || info.getPartnerId() == 8)) {
				// 当前不是增量下载时，重置全量下载进度
				if (!info.isDeltaMode()) {
					// Bytes from a full download cannot be reused for a delta download. The
					// progress and every thread record for this aid are cleared before the delta
					// settings are applied.
					resetDownloadProgress(info, false);
					// 新链接升级后删除所有线程记录
					TableDownloadThread.getInstance(mContext).removeByAid(info.getAid());
				}
				// 设置最新下载链接
				info.setIntegrateUrl(updateInfo.getIntegrateUrl());
				info.setDeltaMode(updateInfo.isDeltaMode());
				info.setDeltaSize(updateInfo.getDeltaSize());
				info.setTargetMD5(updateInfo.getTargetMD5());
				info.setAppSize(updateInfo.getAppSize());
				info.setInstallRecommend(updateInfo.isInstallRecommend());
				LogUtilsLocal.log2File("set delta info to download! " + info.getPackageName());
			}
			// Partner 1 always downloads the full package, even after the delta settings above
			// were copied in.
			if (info != null && info.getPartnerId() == 1) {
				info.setDeltaMode(false);
				info.setDeltaSize(0);
			}
			//------------------------------------------新链接升级------------------------------------------
		}
		if (addResult != 1) {
			info.setDownloadState(2);
		} else {
			info.setDownloadState(1);
		}
		// The info is queued in memory before the background work runs. The database insert and
		// the later notification happen on the control executor, keyed by aid.
		addDownloadInfo(dInfo, isBatch);
		DownloadControlTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (StringUtils.isEmpty(dInfo.getTaskSign())) {
					dInfo.setTaskSign(SecurityUtil.genUUID());
				}
				// 正常AppInfo Downloaded广告回传
				if (!StringUtils.isEmpty(dInfo.getDownloadedSendBack())) {
					AdsAnalyze.getInstance().downloaded(dInfo);
				}
				// A negative result from the table insert is treated as failure. Only the
				// downloading id is removed then, and no created notification is sent.
				long ret = getDownloadTable().add(dInfo);
				if (ret >= 0) {
					// 需要先添加到队列后通知
					addDownloadInfo(dInfo, true, true);
					notifyDownloadCreated(dInfo, isBatch);
					prepareDownload(dInfo, isNewTask, reqDownProtocol);
				} else {
					// 写入数据库失败
					removeDownloadingId(dInfo.getAid());
				}
			}
		}, info.getAid());
		return true;
	}
	
	/**
	 * Returns how many of the apps actually started. Apps rejected by newDownload are skipped, and
	 * a null list gives 0.
	 */
	public int newDownloads(List<AppInfo> apps) {
		if (apps == null) {
			return 0;
		}
		int ret = 0;
		for (AppInfo app : apps) {
			if (newDownload(app, false, true)) {
				ret ++;
			}
		}
		return ret;
	}

	public void checkAndNewDownloadForAPK(String url, long size, int partnerId, String path) {
		checkAndNewDownloadForAPK(url, null, size, partnerId, path);
	}

	public void checkAndNewDownloadForAPK(String url, String appName, int partnerId) {
		checkAndNewDownloadForAPK(url, appName, 0L, partnerId, null);
	}

	/**
	 * Starts a download for an APK URL, reuses an existing task for the same URL, or installs a
	 * finished one. An unparsable URL does nothing.
	 */
	public void checkAndNewDownloadForAPK(String url, String appName, long size, int partnerId, String path) {
		Uri uri;
		try {
			uri = Uri.parse(url);
		} catch (Exception e) {
			return;
		}
		DownloadInfo cachedInfo = getDownloadInfoByApkUrl(url);
		if (cachedInfo == null) {
			final DownloadInfo toDownInfo = new DownloadInfo();
			toDownInfo.setAid(getNewThirdPartApkId());
			toDownInfo.setFileType(6);
			toDownInfo.setIntegrateUrl(url);
			// With no app name given, the last path segment of the URL is used as the display
			// name.
			toDownInfo.setAppName(StringUtils.isEmpty(appName) ? uri.getLastPathSegment() : appName);
			toDownInfo.setAppSize(size);
			toDownInfo.setPartnerId(partnerId);
			toDownInfo.setAnalysisPath(StringUtils.isEmpty(path) ? PathAnalysis.getPath() : path);
			downloadCheckStep6(MarketBaseActivity.getCurrentActivity(true), toDownInfo, new Runnable() {
				@Override
				public void run() {
					newDownload(toDownInfo, true, false);
				}
			}, null);
			return;
		}
		// The cached task is resumed unless it is in state 5, or in state 6 while the package is
		// no longer installed. In those two cases an auto-install check runs instead.
		if (cachedInfo.getDownloadState() != 5 && (cachedInfo.getDownloadState() != 6
				|| AppManager.getInstance(mContext).isInstalled(cachedInfo.getPackageName()))) {
			if (cachedInfo.getFileType() == 6) {
				checkAndResumeDownload(MarketBaseActivity.getCurrentActivity(true), cachedInfo.getAid());
				return;
			}
			checkAndResumeDownload(MarketBaseActivity.getCurrentActivity(true), cachedInfo.getAid());
			return;
		}
		checkAutoInstall(cachedInfo);
	}

	public void checkAndNewDownloadForOuterAPK(DownloadInfo info) {
		checkAndNewDownloadForOuterAPK(info, null);
	}

	/**
	 * A URL with no matching task gets a new negative id. A URL with a matching task is reported
	 * through the callback and then installed, announced as installed, or resumed, depending on
	 * its state.
	 */
	public void checkAndNewDownloadForOuterAPK(DownloadInfo info, AnzhiDownloadService.AnzhiDownloadCallback callback) {
		if (info == null) {
			return;
		}
		final DownloadInfo cachedInfo = getDownloadInfoByApkUrl(info.getIntegrateUrl());
		if (cachedInfo == null) {
			// Without a package name, the info is handled as a plain APK file. The callback is
			// attached only on this path, while the resume paths below attach it to the cached
			// task.
			if (StringUtils.isEmpty(info.getPackageName())) {
				Uri uri;
				try {
					uri = Uri.parse(info.getIntegrateUrl());
				} catch (Exception e) {
					return;
				}
				info.setAid(getNewThirdPartApkId());
				info.setFileType(6);
				if (StringUtils.isEmpty(info.getAppName())) {
					info.setAppName(uri.getLastPathSegment());
				}
				info.setAnzhiDownloadCB(callback);
			} else {
				info.setAid(getNewThirdPartApkId());
			}
			if (downloadCheckNetWorkInner(info, true)) {
				newDownload(info, true, false);
			}
			return;
		}
		if (cachedInfo.getDownloadState() == 5) {
			if (callback != null) {
				callback.onState(5, cachedInfo);
			}
			UnimportantTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					checkAutoInstall(cachedInfo);
				}
			});
			return;
		}
		if (cachedInfo.getDownloadState() == 6) {
			if (callback != null) {
				callback.onState(6, cachedInfo);
			}
			// The toast is delayed by 300 ms and shown through the application, not through an
			// activity.
			MarketApplication.getApplication().postDelayed(new Runnable() {
				@Override
				public void run() {
					MarketApplication.getApplication()
							.showToastSafe(R.string.toast_installed, 0, cachedInfo.getAppName());
				}
			}, 300L);
			return;
		}
		if (cachedInfo.getFileType() == 6) {
			cachedInfo.setAnzhiDownloadCB(callback);
			resumeDownloadInner(cachedInfo, false);
			return;
		}
		cachedInfo.setAnzhiDownloadCB(callback);
		resumeDownloadInner(cachedInfo, false);
	}

	/**
	 * Third-party ids count down from a large negative start, so they never collide with the
	 * positive ids of store apps. Each call hands out the next lower value.
	 */
	private long getNewThirdPartApkId() {
		mMinThirdPartApkId -= 1L;
		return mMinThirdPartApkId;
	}

	/**
	 * The listener is told about the aid after the checks pass, even if the network check then
	 * blocks the download.
	 */
	public void checkAndNewDownload(final MarketBaseActivity activity, final AppInfo info,
			final DownloadCheckListener listener, final boolean reqDownProtocol) {
		if (info == null) {
			return;
		}
		downloadCheck(activity, info, new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onChecked(info.getAid());
				}
				if (downloadCheckNetWork(info)) {
					// Download sources 1, 2 and 3 go through newDownloadForOut. All others go
					// through newDownload.
					if (info.getDownloadFrom() != 1 && info.getDownloadFrom() != 2 && info.getDownloadFrom() != 3) {
						newDownload(info, reqDownProtocol, false);
					} else {
						newDownloadForOut(info);
					}
				}
				// After the checks pass, the root-install tip is offered for any file type other
				// than 0 or 5, unless the task is marked visible-download-after-download.
				if (info.getFileType() != 0 && info.getFileType() != 5 && !info.isVisibleDownAftDown()) {
					showRootSettingTip(activity, false, "SHOW_ROOT_DOWNLOAD", false);
				}
			}
		});
	}

	/**
	 * Root counts as available only if an su binary exists in /system/bin or /system/xbin and its
	 * listing shows an executable bit.
	 */
	public boolean isRootAvailable() {
		File f1 = new File("/system/bin/su");
		File f2 = new File("/system/xbin/su");
		
		return (f1.exists() && isExecutable("/system/bin/su")) ? true :
			(f2.exists() && isExecutable("/system/xbin/su")) ? true : false;
	}
	
	private static boolean isExecutable(String path) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("ls -l " + path);
			String lineStr = new BufferedReader(new InputStreamReader(
					process.getInputStream())).readLine();
			// Character 3 of an `ls -l` line is the owner execute position. Both 's' (setuid) and
			// 'x' count as executable.
			if (lineStr != null && lineStr.length() >= 4) {
				char flag = lineStr.charAt(3);
				if (flag == 's' || flag == 'x')
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				LogUtilsLocal.log2File(e);
			}
			process = null;
		}
		return false;
	}
	
	/**
	 * Falls back to the current activity when the given one is null or finishing. With no activity
	 * at all, the tip is started as a new task from the application context.
	 */
	private void showRootTipDialog(MarketBaseActivity activity) {
		if (activity == null || activity.isFinishing()) {
			activity = MarketBaseActivity.getCurrentActivity();
		}
		if (activity == null) {
			try {
				Intent intent = new Intent(mContext, MarketRootTipDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Throwable e) {
				LogUtilsLocal.log2File(e);
			}
		}else if(activity instanceof ShortCutActivity){//从快捷方式启动权限提醒
			final MarketBaseActivity dialogAct = activity;
			activity.post(new Runnable() {
				@Override
				public void run() {
					MarketDialog.Builder builder=new MarketDialog.Builder(dialogAct);
					builder.setNegativeButtonVisible(true)
					.setTitle(R.string.slient_installed)
					.setTextContent(R.string.dlg_msg_auto_install_root)
					.setNegativeButtonVisible(false).setNeutralButtonVisible(false)
					.setTitleExitVisible(true)
					.setPositiveButtonText(R.string.on)
					.setPositiveButtonListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final SettingsManager mSettingsManager = SettingsManager
									.getInstance(dialogAct);
							dialog.dismiss();
							CommonTaskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									// Enabling root install runs off the UI thread, and the result
									// is read back afterward. The toast is posted back to the
									// dialog's activity.
									mSettingsManager.trySetRootQuickInstall();
									final boolean result = mSettingsManager.isRootQuickInstall();

									dialogAct.post(new Runnable() {
										@Override
										public void run() {
											if (result) {
												MarketBaseActivity.showToastInForeground(R.string.toast_root_successful, Toast.LENGTH_SHORT);
												if (!mSettingsManager.isRootQuickInstall()) {
													mSettingsManager.setDefaultInstallLocation(0);
												}
											} else {
												MarketBaseActivity.showToastInForeground(R.string.toast_root_failed, Toast.LENGTH_SHORT);
											}
										}
								   });
								}});
							}
					});
					builder.create().show();
				}
			});
		} else {
			activity.startActivity(new Intent(activity, MarketRootTipDialog.class));
		}
	}
	
	public void showRootSettingTip(final MarketBaseActivity activity, 
			final boolean silentDownload, final String key, final boolean excluded) {
		if(key==null){
			return;
		}
		// Nothing is shown once root quick install is already on.
		if (SettingsManager.getInstance(mContext).isRootQuickInstall()) {
			return;
		}
		UnimportantTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean isRoot = isRootAvailable();
				DataPrefBranch pref = DataPrefBranch.getInstance(mContext);
				LogUtils.e("showRootkey:"+key);
				if (key.equals("SHOW_ROOT_DOWNLOAD")) {
					MarketUpdateInfo updateInfo = AppManager.getInstance(mContext).getMarketUpdate();
					final boolean force = updateInfo != null && updateInfo.isEnforceUpdate();
					// The download counter is advanced only for ordinary downloads, not for
					// silent, forced-update or excluded ones.
					if (!silentDownload && !force && !excluded) {
						pref.setDownloadNum();
					}
					// On a rooted device, the root tip is preferred over the auto-install dialog.
					// Silent or forced downloads show neither.
					if (isRoot) {
						if (silentDownload || force) {
						} else if ((!silentDownload && !force && !excluded && pref.isShowTipRoot(key))) {
							showRootTipDialog(activity);
						} else if (VersionUtils.hasJellyBean() && !silentDownload
								&& !GlobalData.mAssistAutoInstallSwitchOn
								&& (DataPref.getInstance(mContext).isAnzhiAutoInstallSwitchOn())
								&& !force) {
							popAutoInstallDialog(activity);
						}
					} else {
						if (VersionUtils.hasJellyBean() && !silentDownload
								&& !GlobalData.mAssistAutoInstallSwitchOn
								&& (DataPref.getInstance(mContext).isAnzhiAutoInstallSwitchOn())
								&& !force) {
							popAutoInstallDialog(activity);
						}
					}
				} else if (key.equals("SHOW_ROOT_CLEAR_CACHE")) {
					if (isRoot && !excluded) {
						if(pref.isShowTipRoot(key)){
							showRootTipDialog(activity);
						}
						// The clear-cache counter is updated after the check, so the tip decision
						// uses the count from before this call.
						pref.setClearCacheNum();
					}
				} else if (key.equals("SHOW_ROOT_ONE_BUTTON_UPDATE")) {
					if (isRoot && !excluded) {
						if(pref.isShowTipRoot(key)){
							showRootTipDialog(activity);
						}
						pref.setOneButtonUpdateNum();
					}
				} else if (key.equals("SHOW_ROOT_BOOT")) {
					if (isRoot && !excluded) {
						// The boot key shows the tip without consulting any preference counter.
						showRootTipDialog(activity);
					}
				}
			}
		});
	}
	
	public int postDownloadProtocol(DownloadInfo info, 
			boolean installLocal, boolean isListInstall) {
		// Third-party APKs send no request and are reported as 200 straight away.
		if (info.getFileType() == 6) {
			return 200;
		}
		// The root quick-install flag is sent only for a local, non-list install while the setting
		// is on.
		boolean rootQuickInstall = installLocal && !isListInstall 
				&& SettingsManager.getInstance(mContext).isRootQuickInstall();
		ReqMultipartProtocol protocol = new ReqMultipartProtocol(
				mContext,info.getPushInfo(), rootQuickInstall);
		protocol.setPath(info.getAnalysisPath());
		boolean isUpdate = AppManager.getInstance(mContext).isUpdate(info.getPackageName(), info.getAppVersionCode());
		protocol.setInput(info.getAppid(), info.getPackageName(), 
				info.getAppSize(), info.getIntegrateUrl(), 
				info.getFileType(), info.getSrcPosition(), 
				isUpdate ? 1 : 0, info.getTagId(), info.getCateId(), 
				info.getPartnerId(), info.getRankTabId(), info.getScore() > 0 ? 1 : 0, 
				info.getSubjectId(), info.getSearchKeyWord(), 
				info.getCooperation(), info.isAlreadyDownloaded(), 
				info.getExtraInfo(), info.getTaskSign(), 
				(isListInstall  ? 1 : 0), (installLocal  ? 1 : 0),
				info.getAid(), 
				(info.isAutoDownload() ? 1 : 0)).setOutput(info);
		return protocol.request();
	}
}
