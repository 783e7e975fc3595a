package com.priravan.market.control;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralrenex.market.R;
import com.priravan.common.persist.dao.AbstractTable;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.DownloadControlTaskExecutor;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketDialog;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.SecurityUtil;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadManager implements MutiThreadDownloadTask.DownloadCallback, SettingsManager.SettingsObserver,
		LocalPackageManager.LocalPackageObserver {
	private Context mContext;

	public interface DownloadCheckListener {
		public void onChecked(long size);
	}

	private AtomicBoolean isCheckDownLocked = new AtomicBoolean(false);

	private List<AppInfo> tempRecommend = new ArrayList<AppInfo>();

	public void checkAndDownload(final MarketBaseActivity activity,
			List<AppInfo> list, final DownloadCheckListener listener,
			final boolean checkDownload) {
		// Every early return must clear isCheckDownLocked, otherwise no later batch check could
		// proceed.
		if (list == null) {
			isCheckDownLocked.set(false);
			return;
		}

		int listSize = list.size();
		if (listSize == 0) {
			isCheckDownLocked.set(false);
			return;
		}

		/** 添加至下载队列的列表 **/
		final List<AppInfo> newDownloadList = new ArrayList<AppInfo>(listSize);
		/** 由于版本问题不能安装的列表 **/
		List<AppInfo> nonInstallList = new ArrayList<AppInfo>();
		/** 可以安装的列表 **/
		final List<AppInfo> installedList = new ArrayList<AppInfo>(listSize);
		/** 需继续下载的列表 **/
		final List<DownloadInfo> downloadFilelist = new ArrayList<DownloadInfo>(
				listSize);
		/** 下载标记被删除的文件的下载 **/
		List<DownloadInfo> renewDownloadlist = null;

		for (AppInfo item : list) {
			if (item == null) {
				continue;
			}
			if (TextUtils.isEmpty(item.getAnalysisPath())) {
				item.setAnalysisPath(PathAnalysis.getPath());
			}

			DownloadInfo info = DownloadInfo.from(item);
			DownloadInfo inner = getDownloadInfo(info.getAid());
			Integer downloadState = inner == null ? null : inner
					.getDownloadState();
			// No existing record: the app is new. State 3 and 4 records are resumed, state 5 with
			// its APK gone is downloaded again from scratch, and any other state is only logged.
			if (downloadState == null) {
				if (canInstall(item)) {
					// 当前可以安装的列表
					installedList.add(item);
				} else {
					// 需要升级才能安装的列表
					nonInstallList.add(item);
				}
				// 需要下载的列表（包括需要版本升级的）
				if (item.getMinSdk() <= Build.VERSION.SDK_INT
						&& item.getMaxSdk() >= Build.VERSION.SDK_INT) {
					newDownloadList.add(item);
				}
			} else if (3 == downloadState) {
				downloadFilelist.add(inner);
			} else if (4 == downloadState) {
				downloadFilelist.add(inner);
			} else if (5 == downloadState
					&& !FileUtils.exists(inner.getApkPath())) {
				if (renewDownloadlist == null) {
					renewDownloadlist = new ArrayList<DownloadInfo>();
				}
				renewDownloadlist.add(inner);
			} else {
				LogUtilsLocal.log2File("Ignore " + info.getPackageName()
						+ " in batch download, state=" + downloadState);
			}
		}

		checkAndDownloadStep2(activity, newDownloadList, downloadFilelist,
				renewDownloadlist, listener, null, checkDownload);
	}

	public void checkAndDownloadAll(final MarketBaseActivity activity,
			List<DownloadInfo> list, final DownloadCheckListener listener,
			final Runnable listener2, boolean checkDownload) {
		if (list == null) {
			isCheckDownLocked.set(false);
			return;
		}

		if (list.size() == 0) {
			isCheckDownLocked.set(false);
			return;
		}

		checkAndDownloadStep2(activity, new ArrayList<AppInfo>(0), list, null,
				listener, listener2, checkDownload);

	}

	private boolean downloadCheckNetWork(List<AppInfo> downloadItems,
			List<DownloadInfo> downloadFilelist,
			List<DownloadInfo> renewDownloadlist) {
		int size = downloadItems.size() + downloadFilelist.size()
				+ (renewDownloadlist == null ? 0 : renewDownloadlist.size());
		// With the network available, or nothing to do, the caller proceeds; otherwise all items
		// are recorded as suspended in state 3 and false is returned.
		if (!MarketApplication.isNetworkDisabled() || size == 0) {
			return true;
		}
		MarketApplication.getApplication().showToastSafe(
				R.string.network_retry, Toast.LENGTH_LONG);
		addSuspendDownloadTask(downloadItems, downloadFilelist,
				renewDownloadlist);

		return false;
	}

	private boolean downloadCheckNetWork(AppInfo item) {
		DownloadInfo downloadInfo = getDownloadInfo(item.getAid());
		final boolean isNew = (downloadInfo == null);
		if (isNew) {
			downloadInfo = DownloadInfo.from(item);
		}

		return downloadCheckNetWorkInner(downloadInfo, isNew);
	}

	private boolean downloadCheckNetWork(DownloadInfo item) {
		// File type 5 entries skip the network check entirely.
		if (item.getFileType() == 5) {
			return true;
		}
		return downloadCheckNetWorkInner(item, false);
	}

	private boolean downloadCheckNetWorkInner(DownloadInfo innerExistInfo,
			boolean isNew) {

		if (!MarketApplication.isNetworkDisabled() || innerExistInfo == null) {
			return true;
		}
		int resId = R.string.network_retry;
		// A new task whose file type is not 0 gets the wifi-only message instead of the plain
		// retry message.
		if (isNew && innerExistInfo.getFileType() != 0) {
			resId = R.string.toast_mobile_download_for_only_wifi;
		}
		MarketApplication.getApplication().showToastSafe(resId,
				Toast.LENGTH_LONG);
		addSuspendDownloadTask(innerExistInfo, isNew);

		return false;
	}

	private void addSuspendDownloadTask(final DownloadInfo innerExistInfo,
			final boolean isNew) {

		DataPref.getInstance(mContext).updateSuspendedDownload(
				innerExistInfo.getAid()); // 记录暂停的下载任务

		// A record already in state 3 only needs listeners notified; it is already stored as
		// suspended.
		if (innerExistInfo.getDownloadState() == 3) {
			notifyDownloadStateChanged(
					new long[] { innerExistInfo.getAid() },
					3);
			return;
		}

		// Memory is updated first on the caller's thread; the table write runs later on the
		// executor and only then are created/changed events sent.
		if (isNew) {
			innerExistInfo.setDownloadState(3);
			addDownloadInfo(innerExistInfo, false);
		} else {
			updateDownloadState(innerExistInfo, 3,
					true, false);
		}

		DownloadControlTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (isNew) {

					if (StringUtils.isEmpty(innerExistInfo.getTaskSign())) {
						innerExistInfo.setTaskSign(SecurityUtil.genUUID());
					}
					innerExistInfo.setSuspendedTask(true);

					// The in-memory entry is refreshed and listeners told only if the insert
					// returns a non-negative result.
					if (getDownloadTable().add(innerExistInfo) >= 0) {
						addDownloadInfo(innerExistInfo, true, true);
						notifyDownloadCreated(innerExistInfo);
					}

				} else {
					if (getDownloadTable().set(
							"aid="
									+ innerExistInfo.getAid(),
							new String[] { "download_state" },
							Integer.valueOf(3)) >= 1) {
						updateDownloadState(innerExistInfo,
								3, true, true);
						notifyDownloadStateChanged(
								new long[] { innerExistInfo.getAid() },
								3);
					}
				}
			}
		});
	}

	private void addSuspendDownloadTask(final List<AppInfo> downloadItems,
			final List<DownloadInfo> downloadFilelist,
			final List<DownloadInfo> renewDownloadlist) {

		// Collects every aid touched by this batch so one preference write records all suspended
		// tasks.
		final Set<Long> suspendAids = new HashSet<Long>(downloadItems.size()
				+ downloadFilelist.size()
				+ (renewDownloadlist == null ? 0 : renewDownloadlist.size()));

		final List<DownloadInfo> newDownloadLists = new ArrayList<DownloadInfo>(
				downloadItems.size());
		final List<DownloadInfo> updateLists = new ArrayList<DownloadInfo>(
				downloadFilelist.size());

		for (AppInfo item : downloadItems) {
			DownloadInfo innerInfo = DownloadInfo.from(item);
			innerInfo.setDownloadState(3);
			newDownloadLists.add(innerInfo);
			addDownloadInfo(innerInfo, true);
			suspendAids.add(innerInfo.getAid());
		}

		for (DownloadInfo item : downloadFilelist) {
			updateLists.add(item);
			updateDownloadState(item, 3, true, false);
			suspendAids.add(item.getAid());
		}

		final long[] renewAids;
		if (renewDownloadlist != null && renewDownloadlist.size() > 0) {
			renewAids = new long[renewDownloadlist.size()];
			for (int i = 0; i < renewDownloadlist.size(); i++) {
				DownloadInfo item = renewDownloadlist.get(i);
				// Renewed items are reset in memory and their silent download is deleted before
				// the table row is cleared to state 3 with zero progress.
				resetDownloadInfo(item);
				renewAids[i] = item.getAid();
				suspendAids.add(renewAids[i]);
				SilentDownloadManager.getInstance(mContext).deleteDownload(
						renewAids[i]);
			}
		} else {
			renewAids = null;
		}

		DataPref.getInstance(mContext).updateSuspendedDownload(suspendAids); // 记录暂停的下载任务

		DownloadControlTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (newDownloadLists.size() > 0) {
					for (DownloadInfo innerInfo : newDownloadLists) {
						if (StringUtils.isEmpty(innerInfo.getTaskSign())) {
							innerInfo.setTaskSign(SecurityUtil.genUUID());
						}
						innerInfo.setSuspendedTask(true);
					}

					if (getDownloadTable().add(newDownloadLists) >= 0) {
						for (DownloadInfo item : newDownloadLists) {
							addDownloadInfo(item, true, true);
							notifyDownloadCreated(item);
						}
					}
				}

				if (updateLists.size() > 0) {
					long[] aids = new long[updateLists.size()];
					for (int i = 0; i < updateLists.size(); i++) {
						aids[i] = updateLists.get(i).getAid();
					}
					if (getDownloadTable().set(
							"download_state",
							3, "aid",
							new Object[] { aids }) >= 1) {
						for (DownloadInfo item : updateLists) {
							updateDownloadState(item,
									3, true, true);
						}
						notifyDownloadStateChanged(aids,
								3);
					}
				}

				// The renew update resets download_state, current_bytes, range_from and
				// from_silent together so the file restarts from byte 0.
				if (renewDownloadlist != null
						&& renewDownloadlist.size() > 0
						&& getDownloadTable().set(
								AbstractTable.getBatchWhereClause(
										"aid", new Object[] { renewAids }),
								new String[] {
										"download_state",
										"current_bytes",
										"range_from",
										"from_silent",
								},
								Integer.valueOf(3), Integer.valueOf(0), Integer.valueOf(0), Boolean.valueOf(false)) >= 0) {
					for (DownloadInfo item : renewDownloadlist) {
						updateDownloadState(item,
								3, true, true);
						// This notifies with the full renewAids array once per item, so listeners
						// get the same event renewDownloadlist.size() times.
						notifyDownloadStateChanged(renewAids,
								3);
					}
				}
			}
		});
	}

	public void setRecommendTemp(List<AppInfo> recommendItems) {
		if (recommendItems != null) {
			// Items are only ever appended here; nothing shown clears tempRecommend.
			tempRecommend.addAll(recommendItems);
		}
	}

	private void checkAndDownloadStep2(final MarketBaseActivity activity,
			final List<AppInfo> newDownloadlist,
			final List<DownloadInfo> downloadFilelist,
			final List<DownloadInfo> renewDownloadlist,
			final DownloadCheckListener listener, final Runnable listener2,
			final boolean checkDownload) {

		/** 签名不一致的列表 **/
		final List<AppInfo> signatureUnmatchList = new ArrayList<AppInfo>(
				newDownloadlist.size());
		/** 签名一致的列表 **/
		final List<AppInfo> signatureMatchList = new ArrayList<AppInfo>(
				newDownloadlist.size());
		int scoreValue = 0;
		long matchSize = 0;
		long totalSize = 0;

		int unmatchCount = 0;

		// Entries outside the device SDK range are removed in place and i is stepped back, so the
		// caller's newDownloadlist is changed and later runnables see only compatible apps.
		for (int i = 0; i < newDownloadlist.size(); i++) {
			AppInfo newItem = newDownloadlist.get(i);
			if (newItem.getMinSdk() <= Build.VERSION.SDK_INT
					&& newItem.getMaxSdk() >= Build.VERSION.SDK_INT) {
				scoreValue += newItem.getScore();
				String signature = newItem.getSignature();
				boolean unmatch = false;
				if (!StringUtils.isEmpty(signature)) {
					InstalledAppInfo installedItem = AppManager.getInstance(
							activity).getInstalledApp(
							newItem.getPackageName());
					if (installedItem != null) {
						String installedSignature = installedItem
								.getSignature();
						if (installedSignature == null) {
							installedSignature = SystemUtils
									.getInstalledPackageSignature(activity,
											newItem.getPackageName());
						}

						if (installedSignature != null
								&& !installedSignature.equals(signature)) {
							// 签名不一致
							unmatch = true;
						}
					}
				}
				// Every unmatched app raises unmatchCount, but only those with update prompts
				// still enabled go into signatureUnmatchList, so the Ignore button can be absent
				// even when the dialog shows.
				if (unmatch) {
					unmatchCount++;
					if (AppManager.getInstance(mContext)
							.isUpdatePromptEnabled(
									newItem.getPackageNameAndVersionCode())) {
						signatureUnmatchList.add(newItem);
					}
				} else {
					// Only signature-matching new apps count toward matchSize; resumed and renewed
					// entries are added to both sizes below, so matchSize covers everything the
					// "matched only" path downloads.
					matchSize += newItem.getAppSize();
					signatureMatchList.add(newItem);
				}
				totalSize += newItem.getAppSize();
			} else {
				// 暂不处理可升级列表中版本不适用的app
				newDownloadlist.remove(i--);
			}
		}

		for (DownloadInfo item : downloadFilelist) {
			if (item != null) {
				scoreValue += item.getScore();
				matchSize += item.getRequireBytes();
				totalSize += item.getRequireBytes();
			}
		}

		if (renewDownloadlist != null) {
			// remove invalid versions
			for (int i = 0; i < renewDownloadlist.size(); i++) {
				DownloadInfo item = renewDownloadlist.get(i);
				if (item != null) {
					if (item.getMinSdk() <= Build.VERSION.SDK_INT
							&& item.getMaxSdk() >= Build.VERSION.SDK_INT) {
						scoreValue += item.getScore();
						matchSize += item.isDeltaMode() ? item.getAppSize()
								- item.getDeltaSize() : item.getAppSize();
						// Delta-mode renewals count only appSize minus deltaSize, e.g. appSize
						// 10000 with deltaSize 3000 adds 7000 to both matchSize and totalSize.
						totalSize += item.isDeltaMode() ? item.getAppSize()
								- item.getDeltaSize() : item.getAppSize();
					} else {
						// 暂不处理可升级列表中版本不适用的app
						renewDownloadlist.remove(i--);
					}
				}
			}
		}
		final int fScore = scoreValue;
		final long fMatchSize = matchSize;
		final long fTotalSize = totalSize;

		/** 下载所有签名匹配和不匹配的app **/
		final Runnable rDownloadAll = new Runnable() {
			@Override
			public void run() {

				AppManager.getInstance(mContext).addDialogToFirstShow(
						new Runnable() {

							@Override
							public void run() {
								showRootSettingTip(activity, false,
										"SHOW_ROOT_DOWNLOAD",
										true);
							}
						});

				if (listener != null) {
					listener.onChecked(-1);
				}
				if (downloadCheckNetWork(newDownloadlist, downloadFilelist,
						renewDownloadlist)) {
					newDownloads(newDownloadlist);
					resumeDownloadsInner(downloadFilelist, listener2);
					renewDownloadsInner(renewDownloadlist, listener2);
				} else if (listener2 != null) {
					listener2.run();
				}
				isCheckDownLocked.set(false);
			}
		};

		/** 只下载签名正确的app **/
		final Runnable rDownloadMatched = new Runnable() {

			@Override
			public void run() {

				if (listener != null) {
					listener.onChecked(-1);
				}
				if (downloadCheckNetWork(signatureMatchList, downloadFilelist,
						renewDownloadlist)) {
					newDownloads(signatureMatchList);
					resumeDownloadsInner(downloadFilelist, listener2);
					renewDownloadsInner(renewDownloadlist, listener2);
				} else if (listener2 != null) {
					listener2.run();
				}
				isCheckDownLocked.set(false);

				// The root tip is queued after the downloads start here, whereas rDownloadAll
				// queues it first; listener.onChecked(-1) runs before either path's network check.
				AppManager.getInstance(mContext).addDialogToFirstShow(
						new Runnable() {

							@Override
							public void run() {
								showRootSettingTip(activity, false,
										"SHOW_ROOT_DOWNLOAD",
										true);
							}
						});
			}
		};

		final Runnable rSuspendDownload = new Runnable() {
			@Override
			public void run() {
				addSuspendDownloadTask(newDownloadlist, downloadFilelist,
						renewDownloadlist);
				if (listener2 != null) {
					listener2.run();
				}
				isCheckDownLocked.set(false);
			}
		};

		final Runnable rSuspendDownloadMatched = new Runnable() {
			@Override
			public void run() {
				addSuspendDownloadTask(signatureMatchList, downloadFilelist,
						renewDownloadlist);
				if (listener2 != null) {
					listener2.run();
				}
				isCheckDownLocked.set(false);
			}
		};

		// With no signature conflict everything goes straight on; otherwise checkDownload decides
		// between asking the user and silently dropping the unmatched apps after a toast.
		if (unmatchCount == 0) {
			downloadCheckStep4(activity, fTotalSize, rDownloadAll,
					rSuspendDownload, (scoreValue));
		} else if (!checkDownload) {
			// 不需要检测一致性
			MarketDialog.Builder builder = new MarketDialog.Builder(activity)
					.setTextContent(activity.getThemeString(
							R.string.dlg_msg_part_apps_signature_unmatch,
							(unmatchCount))).setPositiveButtonText(
							R.string.dlg_btn_still_download)
					.setPositiveButtonListener(
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									downloadCheckStep4(activity, fTotalSize,
											rDownloadAll, rSuspendDownload,
											(fScore));
								}
							});

			// Declining the dialog must release the batch lock and still run listener2, just like
			// the success paths do.
			builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int arg1) {
					isCheckDownLocked.set(false);
					if (listener2 != null) {
						listener2.run();
					}
				}
			});

			if (signatureUnmatchList.size() > 0) {
				builder.setNeutralButtonVisible(true)
						.setNeutralButtonText(R.string.dlg_btn_ignore)
						.setNeutralButtonListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppManager.getInstance(activity)
										.disableUpdatePrompt(
												signatureUnmatchList);
								// When nothing matched there is nothing to download, so no further
								// step runs; isCheckDownLocked is not reset on this path.
								if (fMatchSize > 0) {
									downloadCheckStep4(activity, fMatchSize,
											rDownloadMatched,
											rSuspendDownloadMatched, (fScore));
								}
							}
						});
			}
			MarketDialog uninstallDlg = builder.create();
			// Dismissing the dialog without a button is treated like the negative button so the
			// lock is never left set.
			uninstallDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					isCheckDownLocked.set(false);
					if (listener2 != null) {
						listener2.run();
					}
				}
			});
			activity.showDialogSafe(
					8, uninstallDlg);
		} else if (checkDownload) {
			activity.showToastSafe(R.string.toast_sign_error,
					Toast.LENGTH_SHORT);
			// If no matched bytes remain, no runnable runs and isCheckDownLocked stays as the
			// caller set it.
			if (fMatchSize > 0) {
				downloadCheckStep4(activity, fMatchSize, rDownloadMatched,
						rSuspendDownloadMatched, (fScore));
			}

		}
	}

	private void newDownloadForOut(AppInfo data) {
		if (data == null) {
			return;
		}

		// An existing record for this aid means the download is already known, so no second one is
		// created.
		final DownloadInfo info = getDownloadInfo(data.getAid());
		if (info != null) {
			// 下载已存在
			return;
		}

		final DownloadInfo dInfo = DownloadInfo.from(data);
		addDownloadInfo(dInfo, false);

		// The task is keyed by aid, so work for the same app stays grouped on the executor.
		DownloadControlTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				prepareDownload(dInfo, true, true);
			}
		}, dInfo.getAid());
	}

	public boolean newDownload(AppInfo data, boolean reqDownProtocol,
			boolean isBatch) {
		if (data == null) {
			return false;
		}

		DownloadInfo downloadInfo = DownloadInfo.from(data);
		if (data instanceof AppUpdateInfo) {
			final String silentDownloadUrl = ((AppUpdateInfo) data)
					.getSilentDownloadUrl();
			// A silent download URL stands in only when no integrate URL is set, and the entry is
			// then marked with setSkipRed(true, true).
			if (StringUtils.isEmpty(((AppUpdateInfo) data).getIntegrateUrl())
					&& !StringUtils.isEmpty(silentDownloadUrl)) {
				downloadInfo.setIntegrateUrl(silentDownloadUrl);
				downloadInfo.setSkipRed(true, true);
			}
		}
		return newDownload(downloadInfo, reqDownProtocol, isBatch);
	}
}
