/*
 * Keeps a local set of splash images in step with the server and returns the splash for a given
 * time. updateSplashes runs only when a device check allows it and the preference interval in
 * seconds has passed. It sends a request that fills a SplashInfo list, saves new or changed
 * records through the DAO, downloads any logo or label image whose file (named by the URL's
 * hashCode) is missing, and deletes the files of records the server no longer lists. getSplashAt
 * reads the record for a time and decodes its cached images into bitmaps. refreshInBackground runs
 * the update on a task runner, and the whole update holds the instance lock, so updates never
 * overlap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priravan.common.util.SystemUtils;
import com.priravan.market.persist.DataPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏联网操作集中在一起
 * 
 * 
 * 
 */
public class SplashManager {
	private static SplashManager instance;

	/**
	 * The singleton keeps the context passed on the first call.
	 */
	public static synchronized SplashManager getInstance(Context context) {
		if (instance == null) {
			instance = new SplashManager(context);
		}
		return instance;
	}

	private Context context;
	private SplashLogoDao splashDao;
	private SplashLogo splashRequest;
	/**
	 * Starts at 0, so the first update in a process passes the interval check.
	 */
	private long lastUpdateTime;
	private List<SplashInfo> splashes;

	private SplashManager(Context context) {
		this.context = context;
		splashRequest = new SplashLogo(this.context);
		splashDao = SplashLogoDao.getInstance(this.context);
	}

	/**
	 * 每次更新
	 */
	public void updateSplashes() {
		synchronized (this) {
			if (!DeviceFingerprint.getInstance(context).isEnabled()) {
				return;
			}
			int interval = DataPref.getInstance(context).getReqSplashInterval();
			long currentTime = System.currentTimeMillis();
			// A negative difference, such as after the clock is set back, also forces an update.
			// Example: with an interval of 3600, a last update 1000 s ago returns early, while one
			// 4000 s ago updates.
			if (currentTime - lastUpdateTime < 0 || (currentTime - lastUpdateTime) / 1000 > interval) {
				lastUpdateTime = currentTime;
			} else {
				return;
			}

			splashes = new ArrayList<SplashInfo>();
			// send fills splashes as its output list, and the returned status is used below to
			// tell a server error from an empty answer.
			int status = splashRequest.setOutput(splashes).send();

			if (splashes != null && splashes.size() > 0) {
				boolean isExists = false;
				for (SplashInfo info : splashes) {
					isExists = false;
					// 转义单引号，避免拼接出错误的查询条件
					String safeKey = String.valueOf(info.getKey()).replace("'", "''");
					if (splashDao.findFirst("logo_key = '" + safeKey + "'") != null)
						isExists = true;
					AppLogger.log("initData get info " + info + ",isExists " + isExists);
					boolean urlChanged = false;
					if (!isExists) {
						splashDao.buildValues(info);
					} else {
						// updateLogo returns whether the stored record changed its image URL,
						// which forces a new download below.
						urlChanged = splashDao.updateLogo(info);
					}
					if (StorageDirs.findScreenshotFile(context, "" + info.getLogoUrl().hashCode()) == null
							|| urlChanged)
						downloadSplash(info.getLogoUrl());
					if (info.getLabel() != null
							&& StorageDirs.findScreenshotFile(context, "" + info.getLabel().hashCode()) == null)
						downloadSplash(info.getLabel());
				}
				// deleteExcept removes the rows that are not in the current list and returns them,
				// so their image files can be removed too.
				List<SplashInfo> unused = splashDao.deleteExcept(splashes);
				if (unused != null) {
					deleteSplashFiles(unused);
				}
			} else if (!ApiRequest.isServerError(status)) {
				List<SplashInfo> unused = splashDao.takeAll();
				if (unused != null) {
					deleteSplashFiles(unused);
				}
			}
		}
	}

	/**
	 * 下载闪屏图片并保存到本地
	 * 
	 * @param bitmapUrl
	 */
	private void downloadSplash(String bitmapUrl) {
		InputStream is = null;
		try {
			String splashDir = StorageDirs.getScreenshotDirectory(context);
			if (splashDir == null) {
				AppLogger.log("Not found adjust storage to save splash!");
				return;
			} else if (SystemUtils.getAvailableSpace(splashDir) < 2 * 1024 * 1024) {
				AppLogger.log(splashDir + " vailable space not reach 2m !");
				return;
			} else {
				FileUtil.ensureDirectory(splashDir);
			}
			File newSplash = new File(splashDir + bitmapUrl.hashCode() + ".tmp");
			AppLogger.log("start download splash " + newSplash.getAbsolutePath());
			// A leftover temp file from an earlier attempt is removed before the download starts.
			if (newSplash.exists()) {
				AppLogger.log("delete splash " + bitmapUrl.hashCode() + ".tmp");
				newSplash.delete();
			}
			RetryHttpClient client = new RetryHttpClient();
			HttpFetcher fetcher = HttpFetcher.getInstance(context);
			is = fetcher.downloadStream(client, bitmapUrl, 0);
			if (is != null) {
				byte[] buff = new byte[1024];
				int len = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((len = is.read(buff)) != -1) {
					baos.write(buff, 0, len);
				}
				// The old file for this URL is removed before writing; the whole image is already in
				// memory, so no partial download is left behind.
				String realFile = splashDir + bitmapUrl.hashCode();
				new File(realFile).delete();
				File curStoreFile = new File(realFile + ".tmp");
				FileOutputStream file = new FileOutputStream(curStoreFile);
				file.write(baos.toByteArray(), 0, baos.size());
				// The image is written under the .tmp name and then renamed to the final name that
				// findScreenshotFile looks up.
				curStoreFile.renameTo(new File(realFile));
				file.close();
				AppLogger.log("write splash to file " + realFile);
			}
		} catch (Exception e) {
			AppLogger.log(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					AppLogger.log(e);
				}
			}
		}

	}

	/**
	 * 获取某个时间的闪屏
	 * 
	 * @return
	 */
	public SplashInfo getSplashAt(long date) {
		// The date is in milliseconds and the DAO takes seconds: 1,700,000,000,000 ms becomes
		// 1,700,000,000.
		SplashInfo info = splashDao.getSplashLogo(context, date / 1000);
		if (info == null) {
			return null;
		}
		String topLoc = info.getLogoUrl();
		if (topLoc != null) {
			File file = StorageDirs.findScreenshotFile(context, "" + topLoc.hashCode());
			if (file != null && file.exists()) {
				try {
					Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (b != null) {
						info.setLogoBitmap(b);
					}
				} catch (OutOfMemoryError e) {
					Logger2.logError(e);
				} catch (Exception e) {
					file.delete();
					Logger2.logError(e);
				}
			}
		}
		String bottomName = info.getLabel();
		AppLogger.log("bottomName " + bottomName);
		if (bottomName != null) {
			File file = StorageDirs.findScreenshotFile(context, "" + (bottomName.hashCode()));
			if (file != null && file.exists()) {
				try {
					Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (b != null) {
						info.setBackgroundBitmap(b);
					}
				} catch (OutOfMemoryError e) {
					Logger2.logError(e);
				} catch (Exception e) {
					file.delete();
					AppLogger.log(e);
				}
			}
		}
		return info;
	}

	/**
	 * 清理数据,删除未用的数据
	 * 
	 * @param unused
	 */
	private void deleteSplashFiles(List<SplashInfo> unused) {
		if (unused != null) {
			try {

				for (SplashInfo info : unused) {
					// Each record's logo file is found by the hashCode of its logo URL, the same
					// name downloadSplash wrote.
					File file = StorageDirs.findScreenshotFile(context, "" + info.getLogoUrl().hashCode());
					if (file != null && file.exists() && file.canWrite()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				AppLogger.log(e);
			}
		}
	}

	/**
	 * 刷新数据
	 */
	public void refreshInBackground() {
		// Moves the network and file work of updateSplashes off the calling thread.
		TaskRunner2.post(new Runnable() {
			@Override
			public void run() {
				updateSplashes();
			}
		});
	}
}
