package com.priravan.market.control;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.app.DaemonService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.SendProtocolTaskExecutor;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.net.protocol.ReqDownloadProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableDownloadThread;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.util.CommonUtils;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StorageUtils;
import java.io.File;
import java.util.Set;

public class DownloadManager implements
		MutiThreadDownloadTask.DownloadCallback,
		SettingsManager.SettingsObserver, LocalPackageManager.LocalPackageObserver {

	private Context mContext;

	private Set<DownloadInfo> mAsyncAddedDownloads = null;

	private synchronized void prepareDownload(DownloadInfo dInfo,
			boolean connectServer, boolean retrying) {

		SilentDownloadManager.getInstance(mContext).pauseAllSilentDownload();

		// Files that match on disk are reported as finished without a server round trip, except
		// for downloadFrom 1 and 2, which always go through the normal path below.
		if (checkAlreadyDownloaded(dInfo) && dInfo.getDownloadFrom() != 1
					&& dInfo.getDownloadFrom() != 2) {
			// Already downloaded before starting download, always notify
			if (getDownloadTable().set(
					"aid="
							+ dInfo.getAid(),
					new String[] {
							"download_state",
							"apk_path" },
					5, dInfo.getApkPath()) >= 1) {
				updateDownloadState(dInfo, 5, true, true);
				notifyDownloadStateChanged(new long[] { dInfo.getAid() },
						5);
			}

			// Need notice server that it's already downloaded
			SendProtocolTaskExecutor.getInstance(mContext).addTask(dInfo,
					connectServer, false);

			removeDownloadingId(dInfo.getAid());
			startNextDownload();
			checkAutoInstall(dInfo);
		} else if (connectServer) {
			// create file to download
			if (makeDownloadFile(dInfo)) {
				if (dInfo.getFileType() != 5) {
					// The aid range is tested again in the continue branch, where the opposite
					// range is what sends the download request.
					if (dInfo.getAid()<0 && dInfo.getAid()>-9223372032559808513L) {
						// Only the market's own package refetches its update info here. The first
						// checkMarketUpdate(false) call runs before the one whose result supplies
						// the integrate URL.
						if (mContext.getPackageName().equals(
								dInfo.getPackageName())) {
							LogUtilsLocal.log2File("download market app! url "
									+ dInfo.getIntegrateUrl());
							if (StringUtils.isEmpty(dInfo.getIntegrateUrl())) {
								AppManager.getInstance(mContext).checkMarketUpdate(false);
								MarketUpdateInfo info = AppManager.getInstance(mContext).checkMarketUpdate(
										null, null, dInfo.isDeltaMode());
								if (info != null) {
									dInfo.setIntegrateUrl(info.getIntegrateUrl());
								}
								LogUtilsLocal.log2File("Reget market update info, url "
										+ dInfo.getIntegrateUrl());
							}
						}
					} else if (dInfo.getFileType() != 6) {
						// Partners 0 and 8 request the URL from the server when retrying, when no
						// URL is known yet, or when app info is wanted. Every other case only
						// queues the report task.
						if (!((dInfo.getPartnerId() == 0 || dInfo.getPartnerId() == 8) &&
								(retrying || StringUtils.isEmpty(dInfo
								.getIntegrateUrl()) || dInfo
								.getReqAppInfo()))) {
							dInfo.setUpdate(AppManager.getInstance(mContext)
									.isUpdate(dInfo.getPackageName(),
											dInfo.getAppVersionCode()));
							SendProtocolTaskExecutor.getInstance(mContext)
									.addTask(dInfo, connectServer, false);
						} else {
							final boolean isUpdate = AppManager.getInstance(
									mContext).isUpdate(dInfo.getPackageName(),
									dInfo.getAppVersionCode());
							dInfo.setUpdate(isUpdate);

							// 点击下载按钮时判断是否需要静默安装
							boolean isNeedQuickInstall = false;
							if (connectServer) {
								isNeedQuickInstall = SettingsManager
										.getInstance(mContext)
										.isRootQuickInstall();
							}

								ReqDownloadProtocol reqProtocol = new ReqDownloadProtocol(
										mContext, dInfo.getPushInfo(), false,
										isNeedQuickInstall);
								reqProtocol.setPath(dInfo.getAnalysisPath());
								InstalledAppInfo installedAppInfo = null;
								if (DataPref.getInstance(mContext)
										.isDeltaUpdateEnabled(dInfo.getAid())) {
									installedAppInfo = AppManager.getInstance(
											mContext).getInstalledApp(
											dInfo.getPackageName());
								}
								// setOutput(dInfo) lets a successful request write its results
								// back into dInfo before any of the table updates below.
								int resp = reqProtocol.setInput(
										dInfo,
										isUpdate ? 1 : 0,
										installedAppInfo,
										dInfo.getSrcPosition(),
										dInfo.getReqAppInfo(),
										dInfo.getActivityId(),
										dInfo.getFileType(), dInfo.getTagId(),
										dInfo.getCateId(), dInfo.isNoFlow()?1:0,
										dInfo.getRankTabId(),
										dInfo.getScore()>0?1:0,
												dInfo.getSubjectId(),
										dInfo.getSearchKeyWord(),dInfo.getCooperation()).setOutput(dInfo).request();
								// Any non-200 response clears the URL so a later attempt has to
								// ask the server again. It then persists state 4 and notifies
								// listeners only if a row was really updated.
								if (resp != 200) {
									dInfo.setIntegrateUrl("");
									dInfo.setDownloadState(4);
									int count = getDownloadTable()
											.updateUrlAndPath(dInfo, true);
									if (count >= 1) {
										updateDownloadState(dInfo,
												4, true, true);
										// Show the failed state
										notifyDownloadStateChanged(
												new long[] { dInfo.getAid() },
												4);
									}
									// A 410 or 404 removes the record completely: its row, its
									// thread rows, the in-memory entry and the file. It is
									// reported as deleted, not as failed.
									if (resp == 410 || resp == 404) {
										MarketApplication
												.getApplication()
												.showToastSafe(
														MarketApplication
																.getApplication()
																.getResources()
																.getString(
																		R.string.toast_software_removed_can_not_download,
																		dInfo.getAppName()),
														Toast.LENGTH_SHORT);
										dInfo.setErrorInfo(resp, mContext.getString(R.string.toast_software_removed_can_not_download), dInfo.getAppName(),
												Connectivity.getInstance(mContext).getCurrentApnInfo(), 0);
										getDownloadTable().remove("aid=" + dInfo.getAid());
										TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
										removeDownloadInfo(dInfo, true);
										deleteDownloadFile(dInfo.getApkPath());
										notifyDownloadDeleted(new long[] { dInfo.getAid() });
									}else {
										MarketApplication
												.getApplication()
												.showToastSafe(
														R.string.network_retry,
														Toast.LENGTH_LONG);
										dInfo.setErrorInfo(
												resp,
												"ReqDonwload protocol returned error code  in method prepareDownload!",
												"",
												Connectivity.getInstance(
														mContext)
														.getCurrentApnInfo(),
												2);
										
										// A download added asynchronously may have no table row
										// yet. It is inserted here so the failed entry still shows
										// up. If the insert fails, its downloading id is dropped
										// instead.
										if (mAsyncAddedDownloads.contains(dInfo)) {
											if (getDownloadTable().add(dInfo) >= 0) {
												addDownloadInfo(dInfo, true, true);
												notifyDownloadCreated(dInfo);
											} else {
												removeDownloadingId(dInfo.getAid());
											}
										}
										

									}
								
									// Every failure path releases the id, reports the failure and
									// starts the next queued download before returning, so the
									// queue never stalls on this item.
									removeDownloadingId(dInfo.getAid());
									submitDownloadFailed(dInfo, false);
									startNextDownload();
									return;
								}
						}
					}
				}

				// For downloadFrom 1 and 2, the slot is taken here. A result of 0 means no slot,
				// and the method stops without a record. A result of 1 sets state 1; anything else
				// sets state 2.
				if (dInfo.getDownloadFrom() == 1
						|| dInfo.getDownloadFrom() == 2) {
					int ret = addDownloadingId(
							dInfo.getAid(),
							dInfo.getFileType() == 0
									|| dInfo.getFileType() == 5,
							dInfo.getFileType());

					if (ret == 0)
						return;

					// 设置当前为下载中,wait/ing
					if (ret != 1) {// 等待
						dInfo.setDownloadState(2);
					} else {
						dInfo.setDownloadState(1);
					}

					// The info is registered in memory before the table insert. The second
					// addDownloadInfo call runs only after the row exists.
					addDownloadInfo(dInfo, false);

					if (getDownloadTable().add(dInfo) >= 0) {
						addDownloadInfo(dInfo, true, true);
						notifyDownloadCreated(dInfo);
					} else {
						removeDownloadingId(dInfo.getAid());
					}
				}
				getDownloadTable().updateUrlAndPath(dInfo, false);
	
				// A download in state 2 does not wake the service; it will be started later from
				// the queue.
				if (dInfo.getDownloadState() != 2) {
					AppManager.getInstance(mContext).notifyDeltaUpdatableChange(
							false, true);
					Intent intent = new Intent(mContext, DaemonService.class);
					intent.putExtra("EXTRA_DOWNLOAD_APP_ID",
							dInfo.getAid());
					CommonUtils.startService(intent, mContext);
				}
			} else {
				// The file could not be created even after the cache fallback in makeDownloadFile,
				// so this fails the same way a bad server response does.
				dInfo.setDownloadState(4);
				int count = getDownloadTable().updatePath(dInfo, true);
				if (count >= 1) {
					updateDownloadState(dInfo, 4, true, true);
					notifyDownloadStateChanged(
							new long[] { dInfo.getAid() }, 4);
				}
				MarketBaseActivity.showToastInForeground(R.string.toast_create_error,
						Toast.LENGTH_LONG);
				dInfo
						.setErrorInfo(mContext
								.getString(R.string.toast_create_error),
								Connectivity.getInstance(mContext)
										.getCurrentApnInfo());

				removeDownloadingId(dInfo.getAid());
				submitDownloadFailed(dInfo, false);
				startNextDownload();
			}
		} else {
			// File already downloaded or maybe just continuing a prev
			// downloading is more appropriate.
			boolean needSubmitServer = false;
			String oldPath = dInfo.getApkPath();
			boolean apkPathChanged = false;
			// When continuing and the partial file is gone, progress is reset and a new file is
			// made. The thread rows are dropped because they describe byte ranges of the lost
			// file.
			if (!FileUtils.exists(oldPath)) {
				resetDownloadProgress(dInfo, false);
				LogUtilsLocal.log2File("Apk " + dInfo.getApkPath() + " not found, reset download!");
				if (!makeDownloadFile(dInfo)) {
					dInfo.setDownloadState(4);
					int count = getDownloadTable().updatePath(dInfo, true);
					if (count >= 1) {
						TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
						updateDownloadState(dInfo, 4, true, true);
						notifyDownloadStateChanged(
								new long[] { dInfo.getAid() }, 4);
					}
					MarketBaseActivity.showToastInForeground(R.string.toast_create_error,
							Toast.LENGTH_LONG);
					dInfo
							.setErrorInfo(mContext
									.getString(R.string.toast_create_error),
									Connectivity.getInstance(mContext)
											.getCurrentApnInfo());

					removeDownloadingId(dInfo.getAid());
					submitDownloadFailed(dInfo, false);
					startNextDownload();
					return;
				}
				// The new file may land on a different root, such as the cache, so the path change
				// is tracked and decides which table columns are written below.
				apkPathChanged = !dInfo.getApkPath().equals(oldPath);
				getDownloadTable().updatePath(dInfo, false);
				TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
			}
			LogUtilsLocal.log2File(dInfo.getAppName() + " prepareDownload "
					+ "dInfo.getPartnerId() " + dInfo.getPartnerId() + ", dInfo.getIntegrateUrl() "
					+ dInfo.getIntegrateUrl());
			// Only partner 0 with no URL needs a server request on continue.
			if (dInfo.getPartnerId() == 0 && StringUtils.isEmpty(dInfo.getIntegrateUrl())) {
				// Unlike the first-start branch, this request passes null for the rank tab, score
				// flag, subject and keyword.
				if (dInfo.getAid() >= 0 || dInfo.getAid() <= -9223372032559808513L) {
					needSubmitServer = true;
					boolean isUpdate = AppManager.getInstance(mContext).isUpdate(
							dInfo.getPackageName(), dInfo.getAppVersionCode());
					// 点击下载按钮时判断是否需要静默安装
					boolean isNeedQuickInstall = SettingsManager
							.getInstance(mContext).isRootQuickInstall();

					ReqDownloadProtocol reqProtocol = new ReqDownloadProtocol(
							mContext, dInfo.getPushInfo(), false,
							isNeedQuickInstall);
					reqProtocol.setPath(dInfo.getAnalysisPath());
					InstalledAppInfo installedAppInfo = null;
					if (DataPref.getInstance(mContext).isDeltaUpdateEnabled(
							dInfo.getAid())) {
						installedAppInfo = AppManager.getInstance(mContext)
								.getInstalledApp(dInfo.getPackageName());
					}
					int resp = reqProtocol
							.setInput(dInfo, isUpdate ? 1 : 0,
									installedAppInfo, dInfo.getSrcPosition(),
									dInfo.getReqAppInfo(),
									dInfo.getActivityId(), dInfo.getFileType(),
									dInfo.getTagId(), dInfo.getCateId(),dInfo.isNoFlow()?1:0,null,null,null,null,dInfo.getCooperation())
							.setOutput(dInfo).request();
					if (resp != 200) {
						// The true flag also clears the URL and turns off delta mode, so a delta
						// download restarts as a full download.
						resetDownloadProgress(dInfo, true);

						dInfo.setDownloadState(4);
						// The path column is written only when the file was recreated above.
						int count = apkPathChanged ? getDownloadTable()
								.updateUrlAndPath(dInfo, true) : getDownloadTable()
								.updateUrl(dInfo, true);
						if (count >= 1) {
							TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
							updateDownloadState(dInfo, 4,
									true, true);
							notifyDownloadStateChanged(
									new long[] { dInfo.getAid() },
									4);
						}
						if (resp == 410 || resp == 404) {
							MarketApplication
									.getApplication()
									.showToastSafe(
											MarketApplication
													.getApplication()
													.getResources()
													.getString(
															R.string.toast_software_removed_can_not_download,
															dInfo.getAppName()),
											Toast.LENGTH_SHORT);
							dInfo.setErrorInfo(resp, mContext.getString(R.string.toast_software_removed_can_not_download), "",
									Connectivity.getInstance(mContext).getCurrentApnInfo(), 0);
							getDownloadTable().remove("aid=" + dInfo.getAid());
							TableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
							removeDownloadInfo(dInfo, true);
							deleteDownloadFile(dInfo.getApkPath());
							notifyDownloadDeleted(new long[] { dInfo.getAid() });
						}
						else {
							// retrieve download integrate url failed
							if (MarketApplication.getApplication() != null) {
								MarketApplication.getApplication().showToastSafe(
										R.string.network_retry,
										Toast.LENGTH_LONG);
							}
	
							dInfo.setErrorInfo(
									mContext.getString(R.string.network_retry),
									Connectivity
											.getInstance(mContext)
											.getCurrentApnInfo());
						}
						removeDownloadingId(dInfo.getAid());
						submitDownloadFailed(dInfo, false);
						startNextDownload();
						return;
					}
				} else {
					if (mContext.getPackageName().equals(dInfo.getPackageName())) {
						MarketUpdateInfo info = AppManager.getInstance(mContext).checkMarketUpdate(
								null, null, dInfo.isDeltaMode());
						if (info != null) {
							dInfo.setIntegrateUrl(info.getIntegrateUrl());
							needSubmitServer = true;
						}
						LogUtilsLocal.log2File("Reget market update info on retry, url "
								+ dInfo.getIntegrateUrl());
					}
				}
			}
			

			// A suspended task sends its pending reports once and then loses the flag.
			// needSubmitServer is set so the row is rewritten without the flag.
			if (dInfo.isSuspendedTask()) {
				if (!StringUtils.isEmpty(dInfo.getDownloadedSendBack())){
						AdsAnalyze.getInstance().downloaded(dInfo);
				}
				SendProtocolTaskExecutor.getInstance(mContext).addTask(dInfo,
						connectServer, true);
				dInfo.removeSuspendedTaskFlg();
				needSubmitServer = true;
			}

				// 更新地址&路径
				if (needSubmitServer) {
					if (apkPathChanged) {
						getDownloadTable().updateUrlAndPath(dInfo, false);
					} else {
						getDownloadTable().updateUrl(dInfo, false);
					}
				} else if (apkPathChanged) {
					getDownloadTable().updatePath(dInfo, false);
				}

	 if (dInfo.getExtraType() == 1) {
				PreDownloadManager.getInstance(mContext).addPreDownload(dInfo);
			}

			AppManager.getInstance(mContext).notifyDeltaUpdatableChange(false,
					true);
			if (dInfo.getDownloadState() != 2) {
				Intent intent = new Intent(mContext, DaemonService.class);
				intent.putExtra("EXTRA_DOWNLOAD_APP_ID",
						dInfo.getAid());
				CommonUtils.startService(intent, mContext);
			}
		}
	}

    /**
     * This resets the byte position only. With deltaMode set, partner 0 non-type-5 items also lose
     * their URLs and leave delta mode, which forces a fresh URL request.
     */
    private void resetDownloadProgress(DownloadInfo info, boolean deltaMode) {
		info.setCurrentBytes(0);
		info.setRangeFrom(0);
		if (deltaMode) {
			if (info.getPartnerId() == 0 && info.getFileType() != 5) {
				info.setIntegrateUrl("");
				info.setRealReqUrl("");
				info.setDeltaMode(false);
			}
		}
	}

    /**
     * This is the same as resetDownloadProgress with deltaMode true, but it does not check the
     * partner.
     */
    private void resetDeltaDownloadProgress(DownloadInfo info) {
		info.setCurrentBytes(0);
		info.setRangeFrom(0);
		if (info.getFileType() != 5) {
			info.setIntegrateUrl("");
			info.setRealReqUrl("");
			info.setDeltaMode(false);
		}
	}

	private String getDownloadedPath(String appName, String appVersion,
			long aid, String packageName, long size) {
		return getDownloadedPath(mContext, getDownloadInfo(aid), appName,
				appVersion, aid, packageName, size, false);
	}

	private String getDownloadedPath(String appName, String appVersion,
			long aid, String packageName, long size, boolean useCache) {
		return getDownloadedPath(mContext, getDownloadInfo(aid), appName,
				appVersion, aid, packageName, size, useCache);
	}

	/**
	 * Type 5 is always named by package and aid and ignores appName. A null appName falls back to
	 * the old naming, which returns null unless the file type is 1.
	 */
	public static String getDownloadedPath(Context context,
			DownloadInfo downloadInfo, String appName, String appVersion,
			long aid, String packageName, long size, boolean useCache) {
		if (downloadInfo != null
				&& downloadInfo.getFileType() == 5) {
			return useCache ? StorageUtils.getCacheDownloadPath(context,
					downloadInfo.getPackageName(), downloadInfo.getAid())
					: StorageUtils.getProperDownloadPath(context,
							downloadInfo.getAppSize(),
							downloadInfo.getPackageName(),
							downloadInfo.getPackageName(), null,
							downloadInfo.getAid());
		}

		if (appName == null) {
			return getDownloadedPathOld(context, downloadInfo, useCache);
		}
		// These characters are stripped because they are not allowed in file names on common file
		// systems. ':' becomes '_' and the ideographic space becomes a normal space. For example,
		// "A:B?" becomes "A_B".
		appName = appName.replace("*", "");
		appName = appName.replace("/", "");
		appName = appName.replace("%", "");
		appName = appName.replace("\\", "");
		appName = appName.replace("\"", "");
		appName = appName.replace(":", "_");
		appName = appName.replace("?", "");
		appName = appName.replace("|", "");
		appName = appName.replace("<", "");
		appName = appName.replace(">", "");
		appName = appName.replace("\u3000", " ");

		if (appVersion == null) {
			appVersion = "";
		} else {
			appVersion = appVersion.replace("*", "");
			appVersion = appVersion.replace("/", "");
			appVersion = appVersion.replace("%", "");
			appVersion = appVersion.replace("\\", "");
			appVersion = appVersion.replace("\"", "");
			appVersion = appVersion.replace(":", "_");
			appVersion = appVersion.replace("?", "");
			appVersion = appVersion.replace("|", "");
			appVersion = appVersion.replace("<", "");
			appVersion = appVersion.replace(">", "");
			appVersion = appVersion.replace("\u3000", " ");
		}

		String directory;
		String fileName;

		if (downloadInfo != null && downloadInfo.getFileType() == 0) {
			if (useCache) {
				directory = StorageUtils.getCachePath(context);
			} else {
				directory = StorageUtils.getSkinDirectory(context);
			}
			File dirFile = new File(directory);
			if (!dirFile.exists()) {
				boolean dirSuccess = dirFile.mkdirs();
				if (!dirSuccess) {
					StorageUtils.checkCreateFileFailure(context, directory);
				}
			}

			// Theme and type 4 files are named by the package name's hashCode, which can be
			// negative, for example "-12345.theme". The directory string is assumed to end with a
			// separator.
			fileName = downloadInfo.getPackageName().hashCode() + ".theme";
			return directory + fileName;
		} else if (downloadInfo != null && downloadInfo.getFileType() == 4
				) {
			if (useCache) {
				directory = StorageUtils.getCachePath(context);
			} else {
				directory = StorageUtils.getExternalAnimationPath(context);
			}
			File dirFile = new File(directory);
			if (!dirFile.exists()) {
				boolean dirSuccess = dirFile.mkdirs();
				if (!dirSuccess) {
					StorageUtils.checkCreateFileFailure(context, directory);
				}
			}

			fileName = downloadInfo.getPackageName().hashCode() + "";
			return directory + fileName;

		} else {
			if (useCache) {
				return StorageUtils.getCacheDownloadPath(context, packageName,
						aid);
			} else {
				return StorageUtils.getProperDownloadPath(context, size,
						appName, packageName, appVersion, aid);
			}
		}
	}

	/**
	 * This returns true only when external storage is granted and neither storage root has more
	 * than size bytes free. A root that is null counts as full.
	 */
	private boolean isUseCachePath(long size) {
		boolean noStorage = false;
		if (MarketApplication.sExternalStorageGrant) {
			String[] storagePath = StorageUtils.getStoragePath(mContext
					.getSystemService(Context.STORAGE_SERVICE));
			long internalAvailable = SystemUtils
					.getAvailableSpace(storagePath[0]);
			if (SystemUtils.getAvailableSpace(storagePath[1]) <= size
					|| storagePath[1] == null)
				if (internalAvailable <= size || storagePath[0] == null) {
					noStorage = true;
				}
		}
		return noStorage;
	}

	/** Old version of the download path. */
	public static String getDownloadedPathOld(Context context,
			DownloadInfo downloadInfo, boolean useCache) {
		if (downloadInfo != null
				&& downloadInfo.getFileType() == 1) {

			String directory;
			if (useCache){
				directory = StorageUtils.getCacheDownloadPath(context,
								downloadInfo.getPackageName(),
								downloadInfo.getAid());
				
			} else {
				directory = StorageUtils.getProperDownloadPath(context,
								downloadInfo.getAppSize(),
								downloadInfo.getPackageName(),
								downloadInfo.getPackageName(), null, downloadInfo
										.getAid());
			}
			LogUtilsLocal.log2File("apk path(old) " + directory);
			return directory;
		}

		return null;
	}

	public String getDownloadingPath(String apkPath) {
		return apkPath + ".go";
	}

	/**
	 * The path always ends in ".go" while downloading. Any existing file at that path is deleted
	 * first, so a stale partial file is never resumed from here.
	 */
	private boolean makeDownloadFile(DownloadInfo downloadInfo,
			boolean useCache) {
		// create directory for download
		String downloadPath = getDownloadedPath(downloadInfo.getAppName(),
				downloadInfo.getAppVersionName(), downloadInfo.getAid(),
				downloadInfo.getPackageName(), downloadInfo.getAppSize(),
				useCache);
		downloadPath = getDownloadingPath(downloadPath);
		downloadInfo.setApkPath(downloadPath);
		try {
			LogUtilsLocal.log2File("make apk path " + downloadPath);
			File file = new File(downloadPath);
			file.delete();
			boolean ret = file.createNewFile();
			if (!ret) {
				StorageUtils.checkCreateFileFailure(mContext, downloadPath);
			}
			LogUtilsLocal.log2File("apk path " + downloadPath + ", res " + ret + "," + FileUtils.exists(downloadPath));
			return ret;
		} catch (Exception e) {
			LogUtilsLocal.log2File(e);
			return false;
		}
	}

	/**
	 * If the normal location fails and was not already the cache, it retries once in the cache.
	 * getApkPath() here holds the path set by the first attempt.
	 */
	private boolean makeDownloadFile(DownloadInfo downloadInfo) {
		boolean result = makeDownloadFile(downloadInfo, false);
		if (!result && !StorageUtils.isCachePath(mContext, downloadInfo.getApkPath())) {
			result = makeDownloadFile(downloadInfo, true);
		}
		return result;
	}

	private boolean checkAlreadyDownloaded(DownloadInfo downloadInfo) {
		return checkAlreadyDownloaded(downloadInfo, null);
	}

	/**
	 * This clears the already-downloaded flag first, so a false result never leaves a stale true.
	 * A file only counts when its length equals getAppSize() exactly; the new-style path is tried
	 * first, then the old one.
	 */
	public boolean checkAlreadyDownloaded(DownloadInfo downloadInfo,
			String appPath) {
		if (downloadInfo != null) {
			downloadInfo.setAlreadyDownloaded(false);
			long totalSize = downloadInfo.getAppSize();

			if (appPath == null) {
				appPath = getDownloadedPath(downloadInfo.getAppName(),
						downloadInfo.getAppVersionName(),
						downloadInfo.getAid(), downloadInfo.getPackageName(),
						downloadInfo.getAppSize());
			}
			if (appPath == null) {
				return false;
			}
			File apkFile = new File(appPath);
			LogUtilsLocal.log2File("Finding " + appPath + "[" + totalSize
					+ "B]");
			if (!apkFile.exists() || !apkFile.isFile()
					|| apkFile.length() != totalSize) {
				appPath = getDownloadedPathOld(mContext, downloadInfo, false);
				if (appPath == null) {
					return false;
				}
				apkFile = new File(appPath);
				LogUtilsLocal.log2File("Finding(old) " + appPath + "["
						+ totalSize + "B]");
				if (!apkFile.exists() || !apkFile.isFile()
						|| apkFile.length() != totalSize) {
					LogUtilsLocal.log2File("Apk not downloaded yet.");
					return false;
				}
			}
			return isMatchAPK(downloadInfo, appPath);
		}

		LogUtilsLocal.log2File("Apk not downloaded yet.");
		return false;
	}
	
	/**
	 * The package name and version code must match the archive. The version name is compared only
	 * when dInfo has one. On a match, apkPath is pointed at the found file.
	 */
	private boolean isMatchAPK(DownloadInfo downloadInfo, String appPath) {
		boolean result = true;
		PackageInfo info = mContext.getPackageManager()
				.getPackageArchiveInfo(appPath, 0);
		if (info == null
				|| downloadInfo.getPackageName() == null
				|| !downloadInfo.getPackageName()
						.equals(info.packageName)
				|| downloadInfo.getAppVersionCode() != info.versionCode
				|| !(StringUtils.isEmpty(downloadInfo
						.getAppVersionName()) || downloadInfo
						.getAppVersionName().equals(info.versionName))) {
			result = false;
		}
		if (!result) {
			return false;
		} else {
			LogUtilsLocal.log2File("Apk already downloaded on " + appPath);
			downloadInfo.setAlreadyDownloaded(true);
			downloadInfo.setApkPath(appPath);
			return true;
		}
	}
	
	/**
	 * Both the final file and its ".go" partial are removed. With a null path, the ".go" name
	 * becomes "null.go". The result is true if either deletion succeeded.
	 */
	public boolean deleteDownloadFile(String path) {
		boolean result = false;
		if (path != null) {
			result = result | FileUtils.deleteFile(path);
			if (result) {
				LocalPackageManager.getInstance(mContext).deleteLocalApkFromRam(path);
			}
		}
		String gopath = getDownloadingPath(path);
		if (gopath != null) {
			result = result | FileUtils.deleteFile(gopath);
		}
		return result;
	}

}
