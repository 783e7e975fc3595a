/*
 * Coordinates app download tasks. It reacts to download-thread callbacks (start, pause, delete,
 * complete, error) by writing each task's state to the download table through the DAO. It then
 * mirrors that state into the in-memory DownloadInfo with updateDownloadState and broadcasts it
 * with notifyIdsChanged. Tasks are keyed by the value from getFileSize, which is written against
 * the "aid" column throughout. When a delta download completes, doPatchDelta rebuilds the full APK
 * from the installed one; if that fails, the task is renewed and resumed. A settings listener
 * re-balances running downloads when the maximum count changes, and restoreAbnormalDownloads
 * resets interrupted tasks and resumes them once the network is connected.
 */
package unnamed;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import com.priravan.market.R;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.BSDiff;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import org.json.JSONArray;

/**
 * Listens to three sources at once: image/APK loader events, per-download thread events and
 * settings changes. Every handler funnels into the same pattern: a DAO write, then an in-memory
 * state update and listener notification only when the write touched at least one row.
 */
public class DownloadManager implements ImageLoader5.Listener,
		DownloadThread2.DownloadListener2, AppSettings.SettingsListener {

	/**
	 * Callbacks for a single task starting, stopping, or being removed with an extra boolean flag.
	 */
	public interface TaskListener {

		void onTaskStarted(long taskId);

		void onTaskStopped(long taskId);

		void onRemovedWithFlag(long taskId, boolean flag);
	}

	static int counter;

	private static DownloadManager instance;

	private Context context;

	private List<DownloadInfo> downloadList = null;

	/**
	 * Lookup from task id to its cached DownloadInfo; renameToApkPath updates the entry found here
	 * so the cached copy keeps the new file path.
	 */
	private Map<Long, DownloadInfo> downloadsById = null;

	private Set<DownloadInfo> pendingDownloads = null;

	private Set<DownloadInfo> activeDownloads = null;

	private Set<DownloadInfo> finishedDownloads = null;

	private Object lock = new Object();

	private AtomicBoolean busy = new AtomicBoolean(false);

	private AtomicBoolean dialogShowing = new AtomicBoolean(false);

	/**
	 * A Vector, whose methods are synchronized; onDelete appends to it from a runnable posted to
	 * the application, separate from the threads that run downloads.
	 */
	private List<Long> pendingIds = new Vector<Long>();

	private List<ProgressListener> progressListeners;

	private List<StateListener> stateListeners;

	private List<DeleteListener> deleteListeners;

	private Set<Long> addedIds = new HashSet<Long>();

	private List<AppInfo> appInfos = new ArrayList<AppInfo>();

	private long flags = -9223372032559808513L;

	/**
	 * Upper bound on concurrently running downloads, overwritten by onSettingChanged from the new
	 * setting value.
	 */
	private int maxActiveDownloads;

	/**
	 * Also used as the monitor in onSettingChanged, so re-balancing after a setting change runs
	 * one at a time.
	 */
	private List<Long> activeIds;

	private List<Long> queuedIds;

	private Boolean cachedStorageFlag;

	/**
	 * Shared result list for getRecentDownloads: each call clears and refills this same instance,
	 * so a list returned earlier changes under its holder.
	 */
	private List<DownloadInfo> bookshelfCache;

	public interface Callback {

		void execute();
	}

	public static interface DeleteListener {

		void onDeleted(long id);
	}

	public static interface IdCallback {

		void accept(long id);
	}

	public static interface IdCallback2 {

		void onIdChanged(long id);
	}

	public static interface ProgressListener {

		void onInfoChanged(DownloadInfo info);

		void onProgress(long id, long current, long total);

		void onIdsStateChanged(long[] ids, int newState, int newState2);

		void onIdsChanged(long[] ids);
	}

	public interface StateListener {

		void onStateChanged(int state, DownloadInfo info, boolean isSilent);
	}

	/**
	 * Retries a delta download whose patch step was blocked by lack of space and returns true when
	 * work was queued. If a valid APK already exists at the resolved path or its alternate key
	 * path, patching is skipped and the task goes straight to state 5. Otherwise the space check
	 * is repeated and the patch runs on the task queue.
	 */
	private boolean startPatchDelta(final DownloadInfo info) {
		if (info == null) {
			return false;
		}
		// Only state 8 qualifies; onComplete puts a delta task in state 8 when the patch could not
		// run for lack of free space.
		if (8 != info.getState()) {
			return false;
		}
		String apkPath = resolveApkPath(info.getTitle(), info.getVersionName(), info.getFileSize(),
				info.getPkgName(), info.getTotalSize());
		String altApkPath = buildKeyFromPath(apkPath);
		// Either path may already hold the finished APK, so both are checked before spending time
		// on a patch.
		if (isApkValid(info, apkPath) || isApkValid(info, altApkPath)) {
			TaskQueueHelper.post(new Runnable() {

				@Override
				public void run() {
					renameToApkPath(info);
					// Memory and listeners are updated only after the row update succeeds, so a
					// task whose row no longer exists gets no notification.
					if (getDownloadDao().updateIntFieldArgs(
							"download_state", 5,
							"aid",
							new Object[] { info.getFileSize() }) >= 1) {
						updateDownloadState(info, 5, true, true);
						notifyIdsChanged(new long[] { info.getFileSize(), }, 5);
					}
					startDownload(info, false);
					refreshDownloadState(info);
				}
			}, info.getFileSize());
			return true;
		}
		// The space check applies only when the temporary output lands in external storage.
		// Example: total size 50 MB with 30 MB free shows the no-space message, returns false and
		// leaves the state at 8.
		if (StorageDirs.isInExternalStorage(info.getApkPath() + ".tmp")
				&& DeviceInfo.getFreeSpace() < info.getTotalSize()) {
			MarketBaseActivity.showCurrentMessage(
					R.string.diff_package_no_space, 1);
			return false;
		}
		// The in-memory state changes to 9 at once. The row follows inside the queued task, after
		// which the same call is repeated with its last argument true.
		updateDownloadState(info, 9, true, false);
		TaskQueueHelper.post(new Runnable() {

			@Override
			public void run() {
				if (getDownloadDao().updateIntFieldArgs(
						"download_state", 9,
						"aid",
						new Object[] { info.getFileSize(), }) >= 1) {
					updateDownloadState(info, 9, true, true);
					notifyIdsChanged(new long[] { info.getFileSize(), }, 9);
				}
				InstalledAppInfo installedAppInfo = AppManager.getInstance(
						context).getInstalledApp(info.getPkgName());
				// doPatchDelta returns null on success, otherwise an error message that is stored
				// with the task.
				String ret = doPatchDelta(installedAppInfo, info);
				if (ret != null) {
					info.setThreadCount(7);
					info.addErrorInfo(ret, NetworkMonitor.getInstance(context)
							.getNetType());
					// On failure the task is renewed, stored whole with state 4 and its per-thread
					// rows deleted, then resumed with its app flag cleared.
					renewDownload(info);
					info.setDownloadState(4);
					if (getDownloadDao().updateFull(info, true) >= 1) {
						DownloadThreadDao.getInstance(context).deleteByAid(
								info.getFileSize());
						updateDownloadState(info, 4, true, true);
						notifyIdsChanged(new long[] { info.getFileSize(), }, 4);
					}
					resumeDownload(info, false);
					AppManager.getInstance(context).setAppFlag(
							info.getFileSize(), false);
					MarketBaseActivity.showCurrentMessage(
							R.string.diff_package_download_fail, 1);
				} else {
					// The success path matches the early-exit branch above: rename, persist state
					// 5, restart, then dispatch for install.
					renameToApkPath(info);
					if (getDownloadDao().updateIntFieldArgs(
							"download_state", 5,
							"aid",
							new Object[] { info.getFileSize(), }) >= 1) {
						updateDownloadState(info, 5, true, true);
						notifyIdsChanged(new long[] { info.getFileSize(), }, 5);
					}
					startDownload(info, false);
					refreshDownloadState(info);
				}
			}
		}, info.getFileSize());
		return true;
	}

	/**
	 * Returns null when the patched APK is in place, otherwise a message. The installed app's APK
	 * is the old input, and apkPath is passed as the patch argument. The output goes to apkPath
	 * plus ".tmp" and, once it checks out, replaces the file at apkPath.
	 */
	private String doPatchDelta(InstalledAppInfo installedAppInfo, DownloadInfo info) {
		String result = null;
		String apkPath = info.getApkPath();
		// A file at apkPath that already has the final length counts as patched. Example: total
		// size 12000000 and a 12000000-byte file makes this call return null without patching.
		if (FileUtil.getFileLength(apkPath) == info.getTotalSize()) {
			AppLog.log("other thread had PatchDelta! " + info.getTitle());
			return result;
		}
		AppLog.log(">>> doPatchDelta installed:" + installedAppInfo + ", apkPath " + apkPath + ", exist " + FileUtil.exists(apkPath));
		// 旧文件在手机中应存在
		if (installedAppInfo == null
				|| installedAppInfo.getApplicationInfo() == null
				|| installedAppInfo.getApplicationInfo().publicSourceDir == null) {
			result = "Installed " + info.getPkgName() + " cannot be found now!";
			return result;
		}
		String oldPath = installedAppInfo.getApplicationInfo().publicSourceDir;
		boolean oldPathExists = FileUtil.exists(oldPath);
		AppLog.log(">>> oldPath:" + oldPath + ", exist " + oldPathExists);
		// If the recorded source path is gone, the package manager is asked once more for the
		// current path; if that also fails, the stale path is still used and the patch reports the
		// error.
		if (!oldPathExists) {
			PackageInfo packageInfo = DeviceInfo.getPackageInfo(context, info.getPkgName());
			if (packageInfo != null && packageInfo.applicationInfo != null) {
				oldPath = packageInfo.applicationInfo.publicSourceDir;
				AppLog.log(">>> after retry oldPath:" + oldPath + ", exist " + FileUtil.exists(oldPath));
			}
		}
		// 临时合成的新文件
		String newFile = info.getApkPath() + ".tmp";
		File patchedFile = new File(newFile);
		// A leftover temp file is removed so the existence check after patching reflects only this
		// run.
		if (patchedFile.exists()) {
			patchedFile.delete();
		}
		// 开始合成
		try {
			BSDiff.bspatchSafe(oldPath, newFile, apkPath);
		} catch (Throwable e) {
			// The error is kept, but the checks below still run. A patch message takes priority in
			// the missing-file and wrong-size cases, because those only set a message when none
			// exists yet.
			result = e.getMessage();
		}
		// 合成完成后验证文件的合法性
		if (!patchedFile.exists()) {
			// 新文件找不到
			if (result == null) {
				result = "NewFile " + newFile + " cannot be found after patch!";
			}
		} else if (patchedFile.length() != info.getTotalSize()) {
			// 大小不一致
			if (result == null) {
				result = "NewFile " + newFile + " size " + patchedFile.length()
						+ ", expected " + info.getTotalSize();
			}
		} else {
			// 验证文件Zip格式合法性
			String zipError = null;
			ZipFile zipFile = null;
			try {
				// Opening the output as a zip archive verifies it is a readable APK; a failure
				// becomes the returned message.
				zipFile = new ZipFile(newFile);
			} catch (Exception e) {
				zipError = "Is not a apk after bs patch, msg:" +  e.getMessage();
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
					}
				}
			}
			// In this branch the result is replaced by the zip check alone, so the file is
			// accepted whenever its size matches and it opens as a zip.
			result = zipError;
			if (result == null) {
				File newApkFile = new File(apkPath);
				// The old file at apkPath is deleted before the rename, because File.renameTo onto
				// an existing file is platform dependent.
				newApkFile.delete();
				patchedFile.renameTo(newApkFile);
			}
		}
		return result;
	}

	@TargetApi(9)
	private void renameToApkPath(DownloadInfo info) {
		String apkPath = info.getApkPath();
		if (apkPath == null) {
			return;
		}
		if (apkPath.endsWith(".go")) {
			File oldFile = new File(apkPath);
			String newFileName = apkPath.substring(apkPath.lastIndexOf('/') + 1);
			if (!newFileName.contains("_") || info.getDownloadType() == 6) {
				apkPath = resolveApkPath(info.getTitle(), info.getVersionName(), info.getFileSize(),
						info.getPkgName(), info.getTotalSize());
				AppLog.log("Rename old path to " + apkPath);
			} else {
				apkPath = apkPath.substring(0, apkPath.length() - ".go".length());
			}

			File newFile = new File(apkPath);
			// Any file already at the target is removed so the rename can succeed.
			if (newFile.exists()) {
				newFile.delete();
			}
			// When the rename fails, neither the row nor the cached path is changed and the ".go"
			// path stays recorded.
			if (oldFile.renameTo(newFile)) {
				int updated = getDownloadDao()
						.updateFieldArgs("apk_path", apkPath,
								"aid",
								new Object[] { info.getFileSize() });
				if (updated > 0) {
					DownloadInfo info2 = downloadsById.get(info.getFileSize());
					if (info2 != null) {
						info2.setApkPath(apkPath);
					}
				}
				if (DeviceUtils.isNewerAndroid()) {
					// ownerOnly false makes the file readable by every user, not only the app.
					newFile.setReadable(true, false);
				}
			}
		}
		// The path is recorded only on older Android and only for files in the cache directory or
		// type 5 tasks. When no rename took place, the original path is the one recorded.
		if (!DeviceUtils.isNewerAndroid()
				&& (StorageDirs.isInCacheDir(context, apkPath) || info.getDownloadType() == 5)) {
			FileUtil.recordPath(apkPath, "604");
		}
	}

	/**
	 * Runs on a background executor: it saves the ids of active tasks as suspended in preferences,
	 * then rewrites states 1, 2 and 9 to state 3 and clears silent pending downloads. On
	 * completion it posts to the main thread, which restarts pending tasks and clears the
	 * suspended set only when the network is connected. Otherwise the set stays stored.
	 */
	public void restoreAbnormalDownloads() {
		AppLog.log("restoreAbnormalDownloads! ");
		BackgroundExecutor2.post(new Runnable() {

			@Override
			public void run() {
				Set<Long> aids = DownloadDao2.getInstance(context)
						.getActiveIds();
				AppPrefs.getInstance(context).addSuspendedTasks(aids);
				DownloadDao2.getInstance(context).updateIntField(
						"download_state", 3,
						"download_state IN (1,2)");

				DownloadDao2.getInstance(context).updateIntField(
						"download_state", 3,
						"download_state=9");
				SilentDownloadManager.getInstance(context)
						.clearPendingDownloads();
				AppLog.log("udpate state " + aids);
			}
		}, new TaskCallback() {

			@Override
			public void onDone() {
				MarketApplication.getApp().post(new Runnable() {

					@Override
					public void run() {
						AppLog.log("check net state "
								+ NetworkMonitor.getInstance(context)
										.isConnected());
						if (NetworkMonitor.getInstance(context).isConnected()) {
							AppLog.log("resume download "
									+ AppPrefs.getInstance(context)
											.getSuspendedTasks());
							getInstance(context).restartPending();
							AppPrefs.getInstance(context).setSuspendedTasks(
									(Set) null);
						}
					}
				});
			}
		});
	}

	public boolean isDownloadComplete(long appId) {
		// A null status means the id is unknown, which counts as not complete.
		return getStatusById(appId) != null
				&& 5 == getStatusById(appId).intValue();
	}

	/**
	 * Collects tasks in state 5, skipping null entries; with skipHidden, a hidden entry is added
	 * and then removed, so it never appears in the result.
	 */
	public List<DownloadInfo> getCompletedDownloads(boolean skipHidden) {
		List<DownloadInfo> completedList = new ArrayList<DownloadInfo>();
		List<DownloadInfo> list = getAllDownloads();
		for (DownloadInfo downloadInfo : list) {
			if (downloadInfo != null
					&& downloadInfo.getState() == 5) {
				completedList.add(downloadInfo);
				if (skipHidden && downloadInfo.isHidden()) {
					completedList.remove(downloadInfo);
				}
			}
		}
		return completedList;
	}

	@Override
	public void onSettingChanged(String key, final Object oldValue, final Object newValue) {
		// Every other setting key is ignored.
		if (!key.equals("download_task_max_count_new")) {
			return;
		}
		TaskQueueHelper.post(new Runnable() {

			@Override
			public void run() {
				// oldValue and newValue must be Integers; the casts throw otherwise.
				synchronized (activeIds) {
					int activeDownloadsCount = 0;
					List<DownloadInfo> list = getAllDownloads();
					int oldMaxCount = (Integer) oldValue;
					maxActiveDownloads = (Integer) newValue;
					// When the limit drops, the list is walked from the start, counting state-1
					// entries until the first entry in another state. Example: old 3, new 1, with
					// three running tasks then a queued one: the first stays, the next two are
					// stopped on the main thread.
					if (oldMaxCount > maxActiveDownloads) {
						final List<DownloadInfo> removeList = new LinkedList<DownloadInfo>();
						for (DownloadInfo item : list) {
							if (item == null) {
								continue;
							}
							if (1 != item.getState()) {
								break;
							}
							if (activeDownloadsCount < maxActiveDownloads) {
								activeDownloadsCount++;
							} else {
								removeList.add(item);
							}
						}
						MarketApplication.getApp().post(new Runnable() {

							@Override
							public void run() {
								stopDownloads(removeList);
							}
						});
					} else {
						// When the limit rises, startNextDownload is called until it reports
						// nothing more to start; an unchanged limit does nothing.
						if (oldMaxCount < maxActiveDownloads) {
							do {
								if (!startNextDownload()) {
									break;
								}
							} while (true);
						}
					}
				}
			}
		}, 0L);
	}

	@Override
	public void onStart(DownloadInfo downloadInfo) {
		// Persists the silent-task fields, then notifies with whatever state the task holds now.
		getDownloadDao().updateSilentState(downloadInfo);
		notifyIdsChanged(new long[] { downloadInfo.getFileSize() }, downloadInfo.getState());
	}

	@Override
	public void onPause(DownloadInfo downloadInfo) {
		// The byte ranges are saved on every pause; progress is pushed, with getFileSizeAlt as the
		// current amount, only while the task is still in state 1.
		getDownloadDao().updateRange(downloadInfo);
		if (downloadInfo.getState() == 1) {
			notifyProgress(downloadInfo.getFileSize(),
					downloadInfo.getFileSizeAlt(), downloadInfo.getTotalSize());
		}
	}

	@Override
	public void onDelete(final DownloadInfo info) {
		// Type 5 tasks become state 4 and leave the queue immediately, while the write runs on the
		// executor.
		if (info.getDownloadType() == 5) {
			TaskExecutor2.post(new Runnable() {
				@Override
				public void run() {
					if (getDownloadDao().updateStatus(info, 4) >= 1) {
						updateDownloadState(info, 4, true, true);
						notifyIdsChanged(new long[] { info.getFileSize() }, 4);
					}
				}
			});
			removeFromQueue(info.getFileSize());
		} else {
			// Other tasks go to state 3 in memory at once. On the main thread they are recorded as
			// suspended and added to pendingIds; the executor then persists state 3 and only
			// afterwards removes them from the queue.
			updateDownloadState(info, 3, true, false);
			MarketApplication application = MarketApplication.getApp();
			if (null != application) {
				application.post(new Runnable() {

					public void run() {
						AppPrefs.getInstance(context).addSuspendedTask(
								info.getFileSize());
						pendingIds.add(info.getFileSize());
						TaskExecutor2.post(new Runnable() {

							public void run() {
								if (getDownloadDao().updateIntFieldArgs(
										"download_state", 3,
										"aid",
										new Object[] { info.getFileSize(), }) >= 1) {
									updateDownloadState(info, 3, true, true);
									notifyIdsChanged(
											new long[] { info.getFileSize() }, 3);
								}
								removeFromQueue(info.getFileSize());
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Handles a finished transfer in one of three ways: immediate install-ready (type 1), delta
	 * patching, or the general path. The general path persists state 5, deletes the row for types
	 * 0 and 5, and records the download time otherwise. beginDownload and onDownloadDone bracket
	 * the work; onDownloadDone is in finally and runs even after the early returns.
	 * refreshDownloadState at the end is skipped by those returns.
	 */
	@Override
	public void onComplete(DownloadInfo downloadInfo) {
		final DownloadInfo info = downloadInfo;
		int rows;
		beginDownload(info.getFileSize());
		try {
			// Type 1 with an install type other than 1 or 2 that is ready to install skips
			// renaming and patching; state 5 and the current apk_path are written in one update.
			if (info.getDownloadType() == 1
					&& info.getInstallType() != 1
					&& info.getInstallType() != 2
					&& isReadyToInstall(info)) {
				rows = getDownloadDao()
						.updateFields(
								(new StringBuilder())
										.append("aid")
										.append("=")
										.append(info.getFileSize()).toString(),
								new String[] {
										"download_state",
										"apk_path" },
								new Object[] {
										Integer.valueOf(5),
										info.getApkPath() });
				if (rows >= 1) {
					updateDownloadState(info, 5, true, true);
					notifyIdsChanged(new long[] { info.getFileSize() }, 5);
				}
				removeFromQueue(info.getFileSize());
				startNextDownload();
				refreshDownloadState(info);
				if (info.getStateCallback() != null) {
					info.getStateCallback().onStateUpdate(5, info);
				}
				return;
			} else if (info.isPatchDelta()) {
				// Lack of space for the temp file parks the task in state 8 and stops it, so
				// startPatchDelta can retry later. The update notification is cancelled and a
				// receipt sent if the app is installed.
				if (StorageDirs.isInExternalStorage(info.getApkPath() + ".tmp")) {
					if (DeviceInfo.getFreeSpace() < info.getTotalSize()) {
						if (getDownloadDao().updateIntFieldArgs(
								"download_state", 8,
								"aid",
								new Object[] { info.getFileSize(), }) >= 1) {
							updateDownloadState(info, 8, true, true);
							notifyIdsChanged(
									new long[] { info.getFileSize(), }, 8);
						}
						removeFromQueue(info.getFileSize());
						startNextDownload();
						stopDownload(info, false);
						if (AppManager.getInstance(context).isInstalledById(
								info.getFileSize())) {
							AppNotificationManager
									.getInstance(context)
									.cancelUpdateNotification();
							final int versionCode = info.getVersionCode();
							TaskExecutor2.post(new Runnable() {

								public void run() {
									PluginReceipt receipt = new PluginReceipt(
											context);
									receipt.setVersionInfo(
											Integer.valueOf(MarketApplication
													.getVersionCode()),
											Integer.valueOf(versionCode));
									receipt.send();
								}
							});
						}
						MarketBaseActivity.showCurrentMessage(
								R.string.diff_package_no_space, 1);
						return;
					}
				}
				// State 9 marks the patch in progress before the possibly long doPatchDelta call.
				if (getDownloadDao().updateIntFieldArgs(
						"download_state", 9,
						"aid",
						new Object[] { info.getFileSize(), }) >= 1) {
					updateDownloadState(info, 9, true, true);
					notifyIdsChanged(new long[] { info.getFileSize(), }, 9);
				}
				String ret = doPatchDelta(AppManager.getInstance(context)
						.getInstalledApp(info.getPkgName()), info);
				if (ret != null) {
					AppLog.log(ret);
					info.setThreadCount(7);
					info.addErrorInfo(ret, NetworkMonitor
							.getInstance(context).getNetType());
					// The copy is taken before renewDownload, so the later resumeDownload receives
					// the task's values as they were before the renewal.
					DownloadInfo copiedInfo = info.copy();
					renewDownload(info);
					info.setDownloadState(4);
					if (getDownloadDao().updateFull(info, true) >= 1) {
						DownloadThreadDao.getInstance(context).deleteByAid(
								info.getFileSize());
						updateDownloadState(info, 4, true, true);
						notifyIdsChanged(new long[] { info.getFileSize(), }, 4);
					}
					AppManager.getInstance(context).setAppFlag(
							info.getFileSize(), false);
					removeFromQueue(info.getFileSize());
					resumeDownload(copiedInfo, false);
					startNextDownload();
					MarketBaseActivity.showCurrentMessage(
							R.string.diff_package_download_fail, 1);
					return;
				}
			}
			// A type 6 task with no package name gets its details from the APK file;
			// fillAppInfoFromApkFile also renames the file.
			if (info.getDownloadType() == 6) {
				if (StringUtils.isEmpty((CharSequence) info.getPkgName())) {
					fillAppInfoFromApkFile(info);
				}
				rows = getDownloadDao().updateState(info, 5, true);
			} else {
				// Other types have a possible ".go" suffix removed before the row gets state 5 and
				// the completion time.
				renameToApkPath(info);
				rows = getDownloadDao()
						.updateFields(
								(new StringBuilder())
										.append("aid")
										.append("=")
										.append(info.getFileSize()).toString(),
								new String[] {
										"download_state",
										"downloaded_time" },
								new Object[] {
										Integer.valueOf(5),
										Long.valueOf(System
												.currentTimeMillis()) });
			}
			AppLog.log((new StringBuilder())
					.append("onDownloadComplete update state ")
					.append(info.getFileSize()).append(" ,rows ")
					.append(rows).toString());
			if (info.getDownloadType() == 0) {
				AppManager.getInstance(context).onDownloadInfo(info);
			} else if (info.getDownloadType() == 5) {
				PluginManager.getInstance(context).onPluginDownloaded(info,
						false);
			}
			// The per-thread rows are deleted only when the state write touched the row.
			if (rows >= 1) {
				DownloadThreadDao.getInstance(context).deleteByAid(
						info.getFileSize());
				updateDownloadState(info, 5, true, true);
				notifyIdsChanged(new long[] { info.getFileSize() }, 5);
			}
			removeFromQueue(info.getFileSize());
			if (info.getStateCallback() != null) {
				info.getStateCallback().onStateUpdate(5, info);
			}
			startNextDownload();
			// Type 0 rows are deleted by id. Type 5 rows are deleted by package name, which can
			// remove several rows, and removal is notified for this id.
			if (info.getDownloadType() == 0) {
				rows = getDownloadDao().deleteWhere("aid",
						Long.valueOf(info.getFileSize()));
				if (rows >= 1) {
					DownloadThreadDao.getInstance(context).deleteByAid(
							info.getFileSize());
					removeDownload(info.getFileSize(), true);
				}
			} else if (info.getDownloadType() == 5) {
				rows = getDownloadDao().deleteWhere(
						"package_name",
						new Object[] { info.getPkgName() });
				if (rows >= 1) {
					DownloadThreadDao.getInstance(context).deleteByAid(
							info.getFileSize());
					removeDownload(info.getFileSize(), true);
					notifyIdsRemoved(new long[] { info.getFileSize() });
				}
			} else {
				// Any other type stores the completion time in preferences and records a
				// download_time event, built from a fresh AppInfo filled from the task.
				AppPrefs.getInstance(context).setNewestAppDownloadedTime(
						System.currentTimeMillis());
				AppLog.log((new StringBuilder())
						.append("== 记录apk下载完成时间:")
						.append(Long.valueOf(System.currentTimeMillis()))
						.toString());
				AppInfo appinfo = new AppInfo();
				appinfo.setAid(info.getFileSize());
				appinfo.setPkgName(info.getPkgName());
				appinfo.setInstallTimeMs(info.getInstallTimeMs());
				appinfo.setVersionCode(info.getVersionCode());
				appinfo.setMirrorUrl(info.getMirrorUrl());
				appinfo.setErrorCode(info.getErrorCode());
				appinfo.setLastModified(info.getLastModified());
				appinfo.setUpdateDes(info.getTitle());
				TaskManager instance = TaskManager
						.getInstance(context);
				switch (appinfo.getAppType()) {
				case 1:
				case 2:
				case 3:
					instance.recordAppEventFull(appinfo, "download_time");
					break;
				default:
					instance.recordAppEvent(appinfo, "download_time");
					break;
				}
			}
			// startDownload runs for every task that reaches this point; on an installed app the
			// update notification is then cancelled and a version receipt is sent on the executor.
			startDownload(info, false);
			if (AppManager.getInstance(context).isInstalledById(
					info.getFileSize())) {
				AppNotificationManager.getInstance(context)
						.cancelUpdateNotification();
				final int versionCode = info.getVersionCode();
				TaskExecutor2.post(new Runnable() {

					public void run() {
						PluginReceipt receipt = new PluginReceipt(context);
						receipt.setVersionInfo(
								Integer.valueOf(MarketApplication
										.getVersionCode()),
								Integer.valueOf(versionCode));
						receipt.send();
					}
				});
			}
		} finally {
			onDownloadDone(info.getFileSize());
		}
		refreshDownloadState(info);
		return;
	}

	/**
	 * Fills the version, package and title of a type 6 task from its APK file, then renames the
	 * file. A missing file changes nothing. An unparseable file keeps its base name as title, gets
	 * an "unknown" version label and an empty package name, and is flagged invalid. Exceptions are
	 * only logged.
	 */
	private void fillAppInfoFromApkFile(DownloadInfo info) {
		String filePath = info.getApkPath();
		AppLog.log((new StringBuilder()).append("fillAppInfoFromApkFile:")
				.append(filePath).toString());
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		try {
			Object apkInfo = ImageLoader5.parseApkInfo(context,
					filePath, false);
			if (apkInfo instanceof LocalApkInfo) {
				LocalApkInfo apkInfo2 = (LocalApkInfo) apkInfo;
				info.setVersionCode(apkInfo2.getVersionCode());
				// A missing version name falls back to the literal "new".
				if (apkInfo2.getVersionName() != null) {
					info.setVersionName(apkInfo2.getVersionName());
				} else {
					info.setVersionName("new");
				}
				info.setPkgName(apkInfo2.getPkgName());
				if (!StringUtils.isEmpty((CharSequence) apkInfo2.getTitle())) {
					info.setTitle(apkInfo2.getTitle());
				}
				renameToApkPath(info);
			} else {
				String fileName = FileUtils.getFileBaseName(filePath);
				info.setTitle(fileName);
				info.setVersionName(context
						.getString(R.string.filemgr_unknown_author));
				info.setPkgName(FormatUtils.EMPTY);
				info.setInvalid(true);
				renameToApkPath(info);
			}
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}

	/**
	 * Non-forced dispatch: installation proceeds only when auto-install or root quick install is
	 * enabled.
	 */
	private void refreshDownloadState(DownloadInfo info) {
		dispatchDownloadState(info, false, null);
	}

	/**
	 * Types 0 and 5 never go through this path. For others, the cached loader entry for the APK
	 * path is evicted so fresh file data is read; dispatchDownloadFull runs when forced or when
	 * either install setting is on.
	 */
	private void dispatchDownloadState(DownloadInfo info, boolean force, IdCallback callback) {
		if (info.getDownloadType() == 0
				|| info.getDownloadType() == 5) {
			return;
		}

		String apkPath = info.getApkPath();
		ImageLoader5.getInstance(context).evict(apkPath);
		AppSettings settings = AppSettings.getInstance(context);
		if (force || settings.isAutoInstall()
				|| settings.isRootQuickInstall()) {
			dispatchDownloadFull(info, false, true, null, callback);
		}
	}

	@Override
	public void onError(DownloadInfo downloadInfo) {
		DownloadInfo copiedInfo;
		// Only a task still in state 1 is classified. Whatever the state, every call then removes
		// the task from the queue, reports state 4 to its callback, resumes it, reports stats and
		// starts the next download.
		if (1 == downloadInfo.getState()) {
			// Error types 3, 8, 11 and 12 take the branch below, which resets the task and stores
			// it whole with state 4.
			if (downloadInfo.getErrorType() != 3 && downloadInfo.getErrorType() != 8
					&& downloadInfo.getErrorType() != 12 && downloadInfo.getErrorType() != 11) {
				// Type 7 is handled like a failed patch: the task is copied, renewed and stored
				// with state 4, and the copy is what gets resumed.
				if (downloadInfo.getErrorType() == 7) {
					copiedInfo = downloadInfo.copy();
					renewDownload(downloadInfo);
					downloadInfo.setDownloadState(4);
					if (getDownloadDao().updateFull(downloadInfo, true) >= 1) {
						DownloadThreadDao.getInstance(context).deleteByAid(downloadInfo.getFileSize());
						updateDownloadState(downloadInfo, 4, true, true);
						notifyIdsChanged(new long[] { downloadInfo.getFileSize(), }, 4);
					}
					AppManager.getInstance(context).setAppFlag(downloadInfo.getFileSize(), false);
					MarketBaseActivity.showCurrentMessage(R.string.diff_package_download_fail, 1);
				} else if (downloadInfo.getErrorType() == 9) {
					downloadInfo.addErrorInfo("No storage space, download path is " + downloadInfo.getApkPath(), NetworkMonitor.getInstance(context).getNetType());
					copiedInfo = downloadInfo.copy();
					downloadInfo.setApkPath(null);
					updateDownloadState(downloadInfo, 3, true, false);
					notifyIdsChanged(new long[] { downloadInfo.getFileSize(), }, 3);
					if (getDownloadDao().updateFull(downloadInfo, true) >= 1) {
						updateDownloadState(downloadInfo, 3, true, true);
						notifyIdsChanged(new long[] { downloadInfo.getFileSize(), }, 3);
					}
				} else {
					// Type 13 shows the no-permission message, deletes the row and thread rows,
					// and finishes the removal, toggling the download flag off before the delete
					// and on after it.
					if (downloadInfo.getErrorType() == 13) {
						MarketApplication.getApp().showMessage(R.string.no_download_permission_tips, 1);
						setDownloadFlag(downloadInfo, false);
						if (getDownloadDao().deleteWhere("aid", Long.valueOf(downloadInfo.getFileSize())) >= 0) {
							DownloadThreadDao.getInstance(context).deleteByAid(downloadInfo.getFileSize());
							setDownloadFlag(downloadInfo, true);
							isApkPresent(downloadInfo.getApkPath());
							notifyIdsRemoved(new long[] { downloadInfo.getFileSize(), });
							finishRemoval(downloadInfo, false);
						}
					} else if (getDownloadDao().updateStatus(downloadInfo, 4) >= 1) {
						updateDownloadState(downloadInfo, 4, true, true);
						notifyIdsChanged(new long[] { downloadInfo.getFileSize(), }, 4);
					}
					copiedInfo = null;
				}
			} else {
				AppLog.log("download failed reset download info error type " + downloadInfo.getErrorType());
				resetDownload(downloadInfo, true);
				downloadInfo.setDownloadState(4);
				if (getDownloadDao().updateFull(downloadInfo, true) >= 1) {
					DownloadThreadDao.getInstance(context).deleteByAid(downloadInfo.getFileSize());
					updateDownloadState(downloadInfo, 4, true, true);
					notifyIdsChanged(new long[] { downloadInfo.getFileSize(), }, 4);
				}
				copiedInfo = null;
			}
		} else {
			copiedInfo = null;
		}
		removeFromQueue(downloadInfo.getFileSize());
		if (downloadInfo.getStateCallback() != null) {
			downloadInfo.getStateCallback().onStateUpdate(4, downloadInfo);
		}
		// With no copy made, the task object itself is resumed.
		if(copiedInfo == null) {
			copiedInfo = downloadInfo;
		}
		resumeDownload(copiedInfo, false);
		NetworkClient.getInstance(context).reportStats(1, new Object[0]);
		startNextDownload();
	}

	/**
	 * Rebuilds bookshelfCache from the bookshelf table, most recently accessed first, and sets
	 * every entry's status to 3 before returning the shared list.
	 */
	public List<DownloadInfo> getRecentDownloads() {
		bookshelfCache.clear();
		List<DownloadInfo> downloadsInBookshelf = BookshelfDao.getInstance(
				context).findWhere(null, null, null,
						"last_access_time DESC");
		for (DownloadInfo info : downloadsInBookshelf) {
			info.setStatus(3);
		}
		bookshelfCache.addAll(downloadsInBookshelf);
		return bookshelfCache;
	}

	/**
	 * Looks up the tracked task for the installed APK; nothing happens for a null argument or an
	 * unknown id. Silent hidden tasks are deleted; others are persisted as state 6, which the log
	 * names installed. Afterwards, for an APK in the cache dir or with auto-delete on that
	 * isApkPresent confirms, the loader cache is cleared. A toast is shown only for non-silent
	 * tasks outside the cache dir.
	 */
	public void onInstallComplete(DownloadInfo installInfo) {
		if (installInfo == null)
			return;
		DownloadInfo info = findById(installInfo.getFileSize());
		if (info == null)
			return;
		BaseAppInfo.updateAppState(5, info, context);
		info.setExtras((JSONArray) null);
		if (info.isSilentTask() && info.isHidden()) {
			deleteDownloadInfo(info, false, true);
		} else {
			long appId = info.getFileSize();
			int updated = getDownloadDao().updateIntFieldArgs(
					"download_state", 6,
					"aid", new Object[] { appId });
			AppLog.log((new StringBuilder())
					.append("onInstallComplete update state  STATE_INSTALLED ")
					.append(installInfo.getFileSize()).append(" ,rows ")
					.append(updated).toString());
			if (updated >= 1) {
				updateDownloadState(installInfo, 6, true, true);
				notifyIdsChanged(
						new long[] { installInfo.getFileSize() }, 6);
			}
		}
		SilentDownloadManager.getInstance(context).deleteByPackage(
				installInfo.getPkgName());
		boolean inCacheDir = StorageDirs.isInCacheDir(context, installInfo.getApkPath());
		if ((inCacheDir || AppSettings.getInstance(context).isAutoDelApk())
				&& isApkPresent(installInfo.getApkPath())) {
			ImageLoader5.getInstance(context).clearCache(
					installInfo.getApkPath());
			if (!inCacheDir && !installInfo.isSilentTask()) {
				MarketBaseActivity activity = MarketBaseActivity
						.getCurrentActivity();
				// The toast goes to the current activity, or the top activity when there is no
				// current one, and is skipped when neither exists.
				if (activity != null) {
					activity.showCurrentToast((CharSequence) activity.getThemeString(
							R.string.cached_app_auto_delete_tip,
							new Object[] { installInfo.getTitle() }), 0);
				} else {
					activity = MarketBaseActivity.getTopActivity();
					if (activity != null) {
						activity.showCurrentToast((CharSequence) activity.getThemeString(
								R.string.cached_app_auto_delete_tip,
								new Object[] { installInfo.getTitle() }), 0);
					}
				}
			}
		}
	}

	/**
	 * Forces a task to state 5; it needs both a row with that aid and a tracked DownloadInfo.
	 * Memory is updated first with its later flags false. Only when the row update succeeds is it
	 * repeated with the second flag true, and listeners get a state change from 5 to 6.
	 */
	public void markCompleted(long id) {
		final DownloadInfo item = (DownloadInfo) getDownloadDao().findFirst(
				(new StringBuilder()).append("aid").append("=")
						.append(id).toString());
		if (item == null) {
			return;
		}
		DownloadInfo info = findById(item.getFileSize());
		if (info == null)
			return;
		updateDownloadStateFull(info, 5, true, false, false);
		if (getDownloadDao()
				.updateFields(
						(new StringBuilder()).append("aid")
								.append("=").append(id).toString(),
						new String[] { "download_state" },
						new Object[] { Integer.valueOf(5) }) > 0) {
			updateDownloadStateFull(info, 5, true, true, false);
			notifyIdsStateChanged(new long[] { info.getFileSize() }, 5, 6);
		}
	}

}
