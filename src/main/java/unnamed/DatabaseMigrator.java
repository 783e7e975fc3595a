/*
 * Moves records from several legacy database files into their current tables, then deletes most of
 * the legacy files. Download rows come from ralrenex_download.db if it exists, otherwise from
 * anzhi.db. Time windows come from anzhi.db if it exists, otherwise from ralrenex_asset.db.
 * Deleted-banner rows come from anzhi_new.db, which is read but never deleted here. File existence
 * is checked again before each step, so a file deleted by an earlier step is skipped later. Any
 * exception stops the remaining steps and is only logged, so files not yet deleted are still found
 * by a later call.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.DownloadInfoForAnzhiDB;

import java.io.File;
import java.util.List;

public class DatabaseMigrator {

	public static void migrateOldDatabases(Context context) {
		try {
			File downloadsDb = context.getDatabasePath("ralrenex_download.db");
			File appUpdatesDb = context.getDatabasePath("ralrenex_asset.db");
			File analysisDb = context.getDatabasePath("analysis.db");
			File behaviorDb = context.getDatabasePath("behavior.db");
			File anzhiDb = context.getDatabasePath("anzhi.db");
			File settingsDb = context.getDatabasePath("anzhi_new.db");

			// ralrenex_download.db takes precedence. When it exists, download rows in anzhi.db are
			// never copied, though anzhi.db is still deleted further down.
			if (downloadsDb.exists()) {
				TaskListDao oldDownloadDao = TaskListDao.getInstance(context);
				DownloadDao oldSelectedTabDao = DownloadDao.getInstance(context);
				DownloadDao2 downloadDao2 = DownloadDao2.getInstance(context);
				// The new download table is cleared before copying, so it ends up holding only the
				// migrated rows.
				downloadDao2.deleteAll();
				List<AppRecord> list = oldDownloadDao.findWhere(null, null, null, null);
				if (list != null && list.size() > 0) {
					int count = list.size();
					for (int i = 0; i < count; i++) {
						// 跳过本应用自己的下载任务
						if (context.getPackageName().equals(list.get(i).getPkg())) {
							continue;
						}
						DownloadInfo di = new DownloadInfo();
						// The old createTime value fills the first field and is also the soft_id
						// used below to find the matching ShowConfig row.
						di.setCachedFileSize(list.get(i).getCreateTime());
						di.setAppName(list.get(i).getName());
						di.setPkg(list.get(i).getPkg());
						di.setExtraLong(list.get(i).getVersionCode());
						di.setRawValue(list.get(i).getStatus());
						di.setRawText(list.get(i).getIconUrl());
						di.setApkUrl(list.get(i).getApkUrl());
						di.setPackageName(list.get(i).getVersionName());
						di.setVersionName(list.get(i).getMd5());
						// The old reason text is turned into a numeric state by
						// parseDownloadState, with unknown text giving 0.
						di.setDownloadState(parseDownloadState(list.get(i).getReason()));
						di.setFileName(list.get(i).getAuthor());
						// Only a progress of exactly 1 marks the task completed; any other value
						// gives false.
						di.setCompleted(list.get(i).getProgress() == 1);

						// The query is built by concatenating createTime into the filter, and only
						// the first matching row is used. With no match, the URL, size and range
						// fields stay unset.
						List<ShowConfig> selectedTabList = oldSelectedTabDao
								.findWhere("soft_id = "
										+ list.get(i).getCreateTime(), null,
										null, null);
						if (selectedTabList != null
								&& selectedTabList.size() > 0) {
							ShowConfig selectedTab = selectedTabList.get(0);
							String downloadUrl = selectedTab.getWapUrl();
							if (downloadUrl != null) {
								// Rewrites the path segment "/gomarket/" to "/anzhi/" in the URL;
								// a null URL stays null.
								downloadUrl = downloadUrl.replace("/gomarket/",
										"/anzhi/");
							}
							di.setDownloadUrl(downloadUrl);
							di.setFileUrl(selectedTab.getImageUrl());
							// Boolean.valueOf is true only for the text "true" in any letter case;
							// null or any other text gives false.
							di.setPaused(Boolean.valueOf(list.get(i)
									.getCategory()));
							di.setCompletedBytes(selectedTab.getHeight());
							di.setElapsedTime(selectedTab.getFlag());
							di.setAppSize(selectedTab.getWidth());
						}
						// A result of -1 marks a failed insert. Failed rows are not logged and are
						// not retried, and the old tables are still cleared below.
						long result = downloadDao2.insertDownload(di);
						String sb = "aid="
								+ di.getFileSize()
								+ ",pkg ="
								+ di.getPkgName()
								+ ",size="
								+ di.getAppSizeText()
								+ ",versionCode="
								+ di.getVersionCodeText()
								+ ",versionName="
								+ di.getVersionNameText()
								+ ",state="
								+ di.getDownloadState()
								+ ",createTime="
								+ di.getResumeOffset()
								+ ",apkPath="
								+ di.getDownloadUrl()
								+ ",integrateUrl="
								+ di.getFileUrl()
								+ ",isqueue="
								+ di.isPaused()
								+ ",rangeFrom="
								+ di.getCompletedBytes()
								+ ",rangeTo="
								+ di.getElapsedTime()
								+ ",currentBytes="
								+ di.getAppSize()
								+ ",isHistory=" + di.isCompleted();
						if (result != -1) {
							Logger.log("copy task  from old table to new table "+ sb);
						}
					}
					// 这里写完后就直接把两张表删除
					oldDownloadDao.deleteAll();
					// Both old tables are cleared only when the task list was non-empty; an empty
					// list leaves them untouched.
					oldSelectedTabDao.deleteAll();
				}

			} else {
				// Source of download rows only when ralrenex_download.db is absent.
				if (anzhiDb.exists()) {
					DownloadDao3 dao3 = DownloadDao3.getInstance(context);
					DownloadDao2 downloadDao2 = DownloadDao2.getInstance(context);
					// The new table is emptied even when anzhi.db turns out to hold no download
					// rows.
					downloadDao2.deleteAll();
					List<DownloadInfoForAnzhiDB> oldList = dao3
							.findAll();
					if (oldList != null && oldList.size() > 0) {
						for (DownloadInfoForAnzhiDB oldRecord : oldList) {
							// 跳过本应用自己的下载任务
							if (context.getPackageName().equals(
									oldRecord.getPackageName())) {
								continue;
							}
							DownloadInfo di = new DownloadInfo();
							di.setCachedFileSize(oldRecord.getPackageSize());
							di.setCancelled(oldRecord.isVerified());
							String downloadUrl = oldRecord.getApkPath();
							if (downloadUrl != null) {
								downloadUrl = downloadUrl.replace("/gomarket/",
										"/anzhi/");
							}
							di.setDownloadUrl(downloadUrl);
							di.setAppName(oldRecord.getAppName());
							di.setExtraLong(oldRecord.getAppSizeStr());
							di.setRawValue(oldRecord.getVersionCodeStr());
							di.setRawText(oldRecord.getVersionNameStr());
							di.setApkUrl(oldRecord.getFileName());
							di.setDownloadState(oldRecord.getStateCode());
							di.setFileName(oldRecord.getUpdateTime());
							di.setAppSize(oldRecord.getStatus());
							di.setDescription(oldRecord.getDescription());
							di.setMd5(oldRecord.getVersionCode());
							// setPaused is called again below with isResumable, and that later
							// value is the one stored.
							di.setPaused(oldRecord.isPaused());
							di.setCompleted(oldRecord.isInstalled());
							di.setPackageName(oldRecord.getFilePath());
							di.setInstalled(oldRecord.hasUpdate());
							di.setFileUrl(oldRecord.getIntegrateUrl());
							di.setPkg(oldRecord.getPackageName());
							di.setPushId(oldRecord.getPushId());
							di.setPaused(oldRecord.isResumable());
							// The progress value is cast to long to fit the completed-bytes field.
							di.setCompletedBytes((long) oldRecord.getProgress());
							di.setElapsedTime(oldRecord.getErrorCode());
							long result = downloadDao2.insertDownload(di);
							String sb = "aid="
									+ di.getFileSize()
									+ ",ActualUrl="
									+ oldRecord.getDisplayName()
									+ ",AlreadyDownloaded="
									+ oldRecord.isVerified()
									+ ",apkPath="
									+ oldRecord.getApkPath()
									+ ",appName="
									+ oldRecord.getAppName()
									+ ",appSize="
									+ oldRecord.getAppSizeStr()
									+ ",versionCode="
									+ oldRecord.getVersionCodeStr()
									+ ",versionName="
									+ oldRecord.getVersionNameStr()
									+ ",author="
									+ oldRecord.getFileName()
									+ ",createTime="
									+ oldRecord.getUpdateTime()
									+ ",currentBytes="
									+ oldRecord.getStatus()
									+ ",currentDownPart="
									+ oldRecord.getSelectedIndex()
									+ ",destIp="
									+ oldRecord.getDescription()
									+ ",downloadState="
									+ oldRecord.getVersionCode()
									+ ",isHistory="
									+ oldRecord.isInstalled()
									+ ",iconUrl="
									+ oldRecord.getFilePath()
									+ ",installing="
									+ oldRecord.hasUpdate()
									+ ",integrateUrl="
									+ oldRecord.getIntegrateUrl()
									+ ",mutipartUrlsString="
									+ oldRecord.getUrlsCsv()
									+ ",packageName="
									+ oldRecord.getPackageName()
									+ ",partSizeLimit="
									+ oldRecord.getVersionIndex()
									+ ",pushId="
									+ oldRecord.getPushId()
									+ ",queue="
									+ oldRecord.isResumable()
									+ ",rangeFrom="
									+ oldRecord.getProgress()
									+ ",rangeTo="
									+ oldRecord.getErrorCode();
							if (result != -1) {
								Logger.log("copy task  from old table to new table "	+ sb);
							}
						}
					}
					// Unlike the first branch, the old table is cleared here even when the list
					// was empty or null.
					dao3.deleteAll();
				}
			}
			// Time windows from anzhi.db win over ralrenex_asset.db; only one source is copied.
			if (anzhiDb.exists()) {
				// 迁移时间条件设置
				UpdateSettingDao2 oldConditionDao = UpdateSettingDao2.getInstance(context);
				PackageSettingDao newConditionDao = PackageSettingDao.getInstance(context);
				List<TimeWindow> oldConditionList = oldConditionDao.findAll();
				if (oldConditionList != null && oldConditionList.size() > 0) {
					for (TimeWindow oldRecord : oldConditionList) {
						// Each old window is copied field by field (name, start, end) into a new
						// span; insert results are not checked.
						SimpleTimeSpan condition = new SimpleTimeSpan();
						condition.setName(oldRecord.getName());
						condition.setStartTime(oldRecord.getStartTime());
						condition.setEndTime(oldRecord.getEndTime());
						newConditionDao.insert(condition);
					}
					oldConditionDao.deleteAll();
				}
				// Deleting the file here means the existence check near the end finds it gone, so
				// this delete is never logged. A failed delete leaves the file in place for that
				// later attempt.
				anzhiDb.delete();
			} else if (appUpdatesDb.exists()) {
				PackageSettingDao newConditionDao = PackageSettingDao.getInstance(context);
				UpdateSettingDao oldConditionDao = UpdateSettingDao.getInstance(context);
				List<SimpleTimeSpan> oldConditionList = oldConditionDao.findAll();
				if (oldConditionList != null && oldConditionList.size() > 0) {
					// insertAll returns how many rows were written. The old table is cleared
					// whatever that count is, and only a positive count is logged.
					int insertedCount = newConditionDao
							.insertAll(oldConditionList);
					oldConditionDao.deleteAll();
					if (insertedCount > 0) {
						Logger.log("copy old table update_setting to new table");
					}
				}
			}
			if (settingsDb.exists()) {
				// 迁移已删除的横幅记录
				DeletedBannerDao oldBannerDao = DeletedBannerDao.getInstance(context);
				List<AppBaseInfo2> oldAssetList = oldBannerDao.findAll();
				if (oldAssetList != null && oldAssetList.size() > 0) {
					for (int i = 0; i < oldAssetList.size(); i++) {
						AppBaseInfo2 oldRecord = oldAssetList.get(i);
						// Each record's name is overwritten with its size as decimal text before
						// the insert, so a size of 42 gives the name "42".
						oldRecord.setName(String.valueOf(oldRecord.getSize()));
					}
					BannerDao newBannerDao = BannerDao.getInstance(context);
					int insertedCount = newBannerDao.insertAll(oldAssetList);
					oldBannerDao.deleteAll();
					if (insertedCount > 0) {
						Logger.log("copy old table deleted_banner to new table");
					}
				}
			}
			// 删除旧数据库文件
			if (downloadsDb.exists()) {
				// Each delete's boolean result is logged as success or fail, and a failure does
				// not stop the later deletions.
				boolean isSuccess = downloadsDb.delete();
				Logger.log("delete database "
								+ downloadsDb.getName() + (isSuccess ? " ->success" : " ->fail"));
			}
			if (appUpdatesDb.exists()) {
				boolean isSuccess = appUpdatesDb.delete();
				Logger.log("delete database "
								+ appUpdatesDb.getName() + (isSuccess ? " ->success" : " ->fail"));
			}
			if (anzhiDb.exists()) {
				boolean isSuccess = anzhiDb.delete();
				Logger.log("delete database "
								+ anzhiDb.getName() + (isSuccess ? " ->success" : " ->fail"));
			}
			// analysis.db and behavior.db are only deleted; nothing is migrated from them.
			if (analysisDb.exists()) {
				boolean isSuccess = analysisDb.delete();
				Logger.log("delete database "
								+ analysisDb.getName()+ (isSuccess ? " ->success" : " ->fail"));
			}
			if (behaviorDb.exists()) {
				boolean isSuccess = behaviorDb.delete();
				Logger.log("delete database "
								+ behaviorDb.getName()+ (isSuccess ? " ->success" : " ->fail"));
			}
		} catch (Exception e) {
			// Catching every exception keeps migration failures from reaching the caller. The only
			// trace is the logged error, and later steps are left undone.
			Logger.logError(e);
		}
	}

	/**
	 * Maps the old state text to a numeric state: downloading 1, waiting 2, paused 3, fault 4,
	 * complete 5, install complete 6. For example, "download_state_waiting" gives 2. Calling
	 * equals on the literal makes a null argument fall through every test to 0, as any unknown
	 * text does.
	 */
	private static int parseDownloadState(String text) {
		return "download_state_downloading".equals(text) ? 1 : ("download_state_downloading_pause"
				.equals(text) ? 3 : ("download_state_download_fault"
				.equals(text) ? 4 : ("download_state_waiting".equals(text) ? 2
				: ("download_state_complete".equals(text) ? 5 : ("download_state_install_complete"
						.equals(text) ? 6 : 0)))));
	}

}
