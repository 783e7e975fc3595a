package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketShortcutIconActivity;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import com.priravan.market.control.DownloadManager;

public class LauncherShortcutManager implements DownloadManager.DownloadObserver,
		DownloadManager.InstallObserver, AppManager.PackageChangeListener {

	private static LauncherShortcutManager instance;
	private Context context;
	PackageManager packageManager = null;
	ContentResolver contentResolver = null;

	Uri shortcutUri;

	private ShortcutIconConfig pendingTask;

	private AtomicBoolean running = new AtomicBoolean(false);

	private String separator = "---";

	private LauncherShortcutManager(Context context) {
		this.context = context;
		packageManager = this.context.getPackageManager();
		contentResolver = this.context.getContentResolver();

		TaskExecutor2.execute(new Runnable() {
			@Override
			public void run() {
				registerListeners();
				loadPendingTask();
			}
		});
	}

	public static LauncherShortcutManager getInstance(Context context) {
		if (instance == null) {
			synchronized (LauncherShortcutManager.class) {
				if (instance == null) {
					instance = new LauncherShortcutManager(context);
				}
			}
		}
		return instance;
	}

	public void refreshShortcuts() {

		long ts = AppPrefs2.getInstance(context)
				.getShortcutIconReqTimestamp();

		int retCode = -1;

		long ts2 = AppPrefs2.getInstance(context)
				.getShortcutIconReqTimestampLoginBack();
		// A request is sent when none has been made yet, or when the login-back timestamp is newer
		// than the last request timestamp.
		if (ts == 0 || ts2 > ts) {
			retCode = new ShortcutIconRequest(context).send();
		}

		loadPendingTask();

		// Only an HTTP-style 200 from a request sent just now triggers creation. When no request
		// was sent, retCode stays -1.
		if (retCode == 200) {
			addPendingShortcut();
		}

	}

	private void loadPendingTask() {
		long ts = AppPrefs2.getInstance(context)
				.getShortcutIconReqTimestamp();
		String data =  AppPrefs2.getInstance(context).getShortcutIconReqData();
		if (ts != 0 && !StringUtils.isEmpty(data)) {
			if (!isSameDayAsLast()) { // 创建的快捷方式和今天不是同一天
				pendingTask = ShortcutIconRequest.parseUpdates(data,context);//从缓存中读取配置信息
			}
		}
	}

	private boolean isSameDayAsLast() {
		// Both times are formatted as yyyy-MM-dd in the default time zone, so 23:59 and 00:01 of
		// the next day count as different days. A stored timestamp of 0 formats to the epoch date,
		// which lets the first creation go ahead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();

		long last = AppPrefs2.getInstance(context)
				.getShortcutIconCreateTimestamp();

		String sNow = sdf.format(now);
		String sLast = sdf.format(last);

		return sNow.equals(sLast);
	}

	public void onDownloadComplete(long taskId) {
		DownloadInfo download = DownloadManager.getInstance(context)
				.getDownloadInfo(taskId);
		if (download != null && !StringUtils.isEmpty(download.getPackageName())) {
			if(download.isAuto()){
				queueShortcut(download.getPackageName(), download.getUpdateTime());
			}
		}
	}

	public void queueShortcut(String pkgName, long vercode) {
		addShortcutForPackage(-1, pkgName, vercode);
	}

	public void addPendingShortcut() {
		try {

			if (pendingTask == null) {
				loadPendingTask();
			}

			if (pendingTask == null
					|| pendingTask.getMarketOpenedData() == null) {
				return;
			}

			if (!isSameDayAsLast()) { // 创建的快捷方式和今天不是同一天

				final ShortcutIconTarget updateInfo;

				// Only the three references are copied under the lock, so the worker thread keeps
				// using the same target objects after createPendingInstall replaces pendingTask.
				synchronized (pendingTask) {
					ShortcutIconConfig taskCopy = copyPendingTask(pendingTask);
					updateInfo = taskCopy.getMarketOpenedData();
				}

				TaskExecutor2.execute(new Runnable() {
					@Override
					public void run() {
						// The request data is checked again on the worker thread because
						// createPendingInstall clears it. A second queued task then finds it empty
						// and stops.
						if (!StringUtils.isEmpty(AppPrefs2.getInstance(
								context).getShortcutIconReqData())) {
							if (updateInfo != null
									&& isShortcutCandidate(
											updateInfo.getAppInfo(),
											updateInfo.getBeginTime(),
											updateInfo.getEndTime())) {
								createPendingInstall(
										updateInfo.getAppInfo(),
										updateInfo
												.getCleanState());
							}
						}
					}
				});
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 *
	 * @param count
	 *            如果是-1，按包名和版本从单个列表中挑选候选app；
	 *            否则在全部更新数据的数量不超过count时使用全部更新数据
	 * @param pkgName
	 *            update的包名
	 * @param vercode
	 *            已安装版本需低于此值
	 */
	public void addShortcutForPackage(final int count, final String pkgName,
			final long vercode) {
		try {

			if(pendingTask==null && !StringUtils.isEmpty(AppPrefs2.getInstance(this.context).getShortcutIconReqData())){
				loadPendingTask();
			}

			if (pendingTask != null && !isSameDayAsLast()) { // 创建的快捷方式和今天不是同一天

				final ShortcutIconConfig pending;

				synchronized (pendingTask) {
					pending = copyPendingTask(pendingTask);
				}

				TaskExecutor2.execute(new Runnable() {
					@Override
					public void run() {
						if (!StringUtils.isEmpty(AppPrefs2.getInstance(
								context).getShortcutIconReqData())) {
							if (pending.getMarketOpenedData() != null) {
								ShortcutIconTarget i = pending
										.getMarketOpenedData();
								if (i != null
										&& isShortcutCandidate(
												i.getAppInfo(),
												i.getBeginTime(),
												i.getEndTime())) {
									createPendingInstall(i.getAppInfo(),
											i.getCleanState());
								}
							}

							// A count of -1 picks at most one matching single-list entry, because
							// of the break. Any other count uses the all-update entry only when
							// its count is at most the given value.
							if (count == -1) {
								List<PackageShortcutTarget> update = pending
										.getSingleList();
								if (update != null && update.size() > 0) {
									for (PackageShortcutTarget f : update) {
										if (f.getPkgName().equals(pkgName)
												&& isShortcutCandidate(
														f.getAppInfo(),
														f.getBeginTime(),
														f.getEndTime())
												&& isVersionOlder(pkgName, vercode)) {
											createPendingInstall(
													f.getAppInfo(),
													f.getCleanState());
											break;
										}
									}
								}
							} else {
								ShortcutIconTarget allUpdate = pending.getAllUpdateData();
								if (allUpdate != null
										&& allUpdate.getCount() <= count
										&& isShortcutCandidate(
												allUpdate
														.getAppInfo(),
												allUpdate
														.getBeginTime(),
												allUpdate
														.getEndTime())) {
									createPendingInstall(
											allUpdate.getAppInfo(),
											allUpdate.getCleanState());
								}
							}
						}
					}
				});
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	private ShortcutIconConfig copyPendingTask(ShortcutIconConfig task) {
		ShortcutIconConfig fc = new ShortcutIconConfig();
		fc.setAllUpdateData(task.getAllUpdateData());
		fc.setSingleList(task.getSingleList());
		fc.setMarketOpenedData(task.getMarketOpenedData());
		return fc;
	}

	private boolean isShortcutCandidate(final AppInfo appInfo,
			final long beginTime, final long endTime) {
		if (appInfo == null
				|| AppManager.getInstance(context).isInstalledAtTime(
						appInfo.getPackageName(), appInfo.getUpdateTime())
				|| isPendingDownload(appInfo)) {
			return false;
		}

		long now = System.currentTimeMillis();
		// Both bounds are inclusive, in epoch milliseconds.
		return now >= beginTime && now <= endTime;
	}

	private boolean isPendingDownload(final AppInfo appInfo) {
		return DownloadManager.getInstance(context).getDownloadInfo(
				appInfo.getAid()) != null
				&& !DownloadManager.getInstance(context).isDownloaded(
						appInfo.getAid());
	}

	private boolean isVersionOlder(String packageName, long versionCode) {
		boolean isInstalledVersionOlder = false;
		AppInfo ai = AppManager.getInstance(context).getAppInfo(packageName);

		if (ai != null) {

			long installed = ai.getUpdateTime();
			if (installed < versionCode) {
				isInstalledVersionOlder = true;
			}
		}

		return isInstalledVersionOlder;
	}

	private void createPendingInstall(AppInfo app, int cleanState) {

		// The saved request data is cleared and pendingTask is emptied before any shortcut source
		// is searched, so each config is used for one creation attempt at most.
		AppPrefs2.getInstance(context).setShortcutIconId(app.getAid());

		AppPrefs2.getInstance(context).setShortcutIconReqData("");
		AppPrefs2.getInstance(context)
				.setShortcutIconCleanState(cleanState);
		pendingTask = new ShortcutIconConfig();

		final LocalApkInfo loc = ImageLoader5.getInstance(context)
				.findLocalApk(app);

		if (loc != null) { // 静默安装的app在apk目录下有apk安装文件，则直接使用apk文件创建快捷方式
			createShortcut(loc.getAid(), loc.getPackageName(),
					loc.getDownloadUrl(), loc.getAppName());
		} else { // 查找APK是否已正常下载
			final DownloadInfo dli = DownloadManager.getInstance(context)
					.getDownloadInfo(app.getAid());
			// Only a finished download is selected. The shortcut is built from that
			// task's fields.
			if (dli != null && DownloadManager.getInstance(context).isDownloaded(app.getAid())) { // 使用done状态的下载任务创建快捷方式
				createShortcut(app.getAid(),
						dli.getPackageName(), dli.getDownloadUrl(),
						dli.getAppName());
			} else { // 是否apk已经在静默安装队列中
				final DownloadInfo dlj = SilentDownloadManager.getInstance(
						context).getDownloadInfo(app.getAid());
				if (dlj != null) { // 使用在队列中的apk创建快捷方式
					createShortcut(app.getAid(),
							dlj.getPackageName(), dlj.getDownloadUrl(),
							dlj.getAppName());
				} else { // 查找静默下载
					String path = SilentDownloadManager.getInstance(context)
							.getApkPathFor(
									DownloadInfo.fromAppInfo(app));

					if (StringUtils.isEmpty(path)) { // 下载静默安装apk

						// When a silent download is not possible, the app is saved in the
						// four-field format that restoreSavedShortcut reads back.
						if (DeviceFingerprint.getInstance(context)
								.isSupported()
								&& !SilentDownloadManager.getInstance(context)
										.isOnWhitelistWifi()) {
							app.setAnalysisPath("131088");
							SilentDownloadManager.getInstance(context)
									.downloadSilently(app, true);// 可以静默下载时直接下载，否则保存信息待之后恢复
						} else {
							AppPrefs2
									.getInstance(context)
									.setShortcutIconSilentData(
											"" + app.getAid()
													+ separator
													+ app.getPackageName()
													+ separator
													+ app.getAppName()
													+ separator
													+ cleanState);
						}
					} else {
						createShortcut(app.getAid(),
								app.getPackageName(), path,
								app.getAppName());
					}
				}
			}
		}
	}

	/*
	 * 创建桌面快捷方式，每天最多创建一次
	 */
	public void createShortcut(final long aid, final String pkgName,
			final String path, final String name) {

		// This check makes createShortcut run at most once per calendar day. The timestamp is
		// written before the delayed work, so a day is used up even when the later path, icon or
		// title checks return early.
		if (isSameDayAsLast()) {
			return;
		}

		AppPrefs2.getInstance(context).setShortcutIconCreateTimestamp(
				System.currentTimeMillis());

		if (MarketApplication.getInstance() == null) {
			return;
		}

		// 先移除旧的快捷方式，5秒后再创建新的
		removeShortcut();
		// The 5 second delay gives the launcher time to act on the uninstall broadcast from
		// removeShortcut before queryShortcutTitle looks for an existing shortcut.
		MarketApplication.getInstance().postDelayed(new Runnable() {
			public void run() {

				String currShortcut = queryShortcutTitle();

				// A shortcut whose intent still holds "custompushicon" means the old one was not
				// removed, so nothing is added and no duplicate appears.
				if (!StringUtils.isEmpty(currShortcut)) {
					return;
				}

				boolean valid = FileUtil.isValidPath(path);
				if(!valid) return;
				Drawable iconInfo = (Drawable) ImageLoader5.loadDrawable(context, path,
						true);
				if(iconInfo == null) return;

				Intent addShortcutIntent = new Intent(
						"com.android.launcher.action.INSTALL_SHORTCUT");

				Intent shortcutIntent = new Intent("android.intent.action.MAIN");
				shortcutIntent.setClass(context,
						MarketShortcutIconActivity.class);
				shortcutIntent.putExtra(
						"EXTRA_SHORTCUT_AID", aid);
				shortcutIntent
						.putExtra(
								"EXTRA_SHORTCUT_PKG",
								pkgName);
				shortcutIntent.putExtra(
						"EXTRA_SHORTCUT_NAME", name);
				shortcutIntent.putExtra(
						"EXTRA_SHORTCUT_PATH", path);

				// This extra is the marker that queryShortcutTitle matches with the pattern
				// "%custompushicon%" in the launcher's intent column.
				shortcutIntent.putExtra("custompushicon", true);

				addShortcutIntent.putExtra("duplicate", false);
				addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
				addShortcutIntent.putExtra(
						Intent.EXTRA_SHORTCUT_ICON,
						toIconBitmap(iconInfo));
				addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
						shortcutIntent);
				MarketApplication.getInstance()
						.getApplicationContext().sendBroadcast(
								addShortcutIntent);
				AppPrefs2.getInstance(context).setShortcutIconName(
						name);
				AppPrefs2.getInstance(context).setShortcutIconPkgName(pkgName);

			}
		}, 5 * 1000);
	}

	public void restoreSavedShortcut() {
		// Only one caller at a time reads and clears the saved silent data. The set(false) below
		// also runs for a caller that lost the compareAndSet, which can reopen the guard while the
		// first caller is still inside.
		if (running.compareAndSet(false, true)) {
			String silentInfo = AppPrefs2
					.getInstance(
							MarketApplication.getInstance()
									.getApplicationContext())
					.getShortcutIconSilentData();
			if (!StringUtils.isEmpty(silentInfo)) {
				AppPrefs2
						.getInstance(
								MarketApplication
										.getInstance()
										.getApplicationContext())
						.setShortcutIconSilentData("");
				try {
					// split takes a regular expression; "---" has no special characters, so it
					// splits on the literal separator. Fields are aid, package name, app name,
					// clean state, the same order setShortcutIconSilentData writes them in. An app
					// name that contains "---" shifts the fields and index 3 may fail to parse.
					String[] arr = silentInfo.split(separator);
					if (arr.length >= 4) {
						AppInfo info = new AppInfo();
						info.setAid(Long.parseLong(arr[0]));
						info.setPackageName(arr[1]);
						// The third field is the app name as written by createPendingInstall,
						// stored here as the app name.
						info.setAppName(arr[2]);
						createPendingInstall(info, Integer.parseInt(arr[3]));
					}
				} catch (NumberFormatException e) {
					Logger.logError(e);
				}
			}
		}
		running.set(false);
	}

	public void removeShortcut() {

		String title = AppPrefs2.getInstance(
				MarketApplication.getInstance()
						.getApplicationContext()).getShortcutIconName();

		// When no name is saved, the title is looked up from the launcher provider instead.
		if (StringUtils.isEmpty(title)) {
			title = queryShortcutTitle();
		}

		if (!StringUtils.isEmpty(title)) {
			Intent intent = new Intent(
					"com.android.launcher.action.UNINSTALL_SHORTCUT");
			// 快捷方式的名称
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			// 设置关联程序
			Intent launcherIntent = new Intent(
					MarketApplication.getInstance(),
					MarketShortcutIconActivity.class);
			launcherIntent.setAction(Intent.ACTION_MAIN);

			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
			MarketApplication.getInstance().sendBroadcast(intent);

			AppPrefs2.getInstance(
					MarketApplication.getInstance()
							.getApplicationContext()).setShortcutIconName(
					"");
			AppPrefs2.getInstance(
					MarketApplication.getInstance()
							.getApplicationContext()).setShortcutIconId(-1L);

			AppPrefs2.getInstance(
					MarketApplication.getInstance()
							.getApplicationContext())
					.setShortcutIconPkgName("");
		}
	}

	private String queryShortcutTitle() {

		if (shortcutUri == null) {
			shortcutUri = Uri.parse(MarketApplication.getInstance()
					.getContentUri(
							MarketApplication
									.getInstance()));
		}

		ContentResolver cResolver = MarketApplication
				.getInstance().getContentResolver();

		Cursor cursor = null;
		String title = null;
		try {
			cursor = cResolver.query(shortcutUri, new String[] { "title" },
					"intent like ?", new String[] { "%custompushicon%" },
					null);
			// Only the first matching row is used.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				title = cursor.getString(cursor.getColumnIndex("title"));
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return title;
	}

	private Bitmap toIconBitmap(Drawable drawable) {
		/* 图标大小为48dp */
		DisplayMetrics dm = MarketApplication.getInstance()
				.getApplicationContext().getResources().getDisplayMetrics();

		float density = dm.density;
		// 48dp in pixels, for example 48 * 3.0 density = 144 px.
		int size = (int) (48 * density);
		// 位图
		Bitmap iconbitmap = Bitmap
				.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		// 画布
		Canvas iconcanvas = new Canvas(iconbitmap);
		// 设置图标大小
		drawable.setBounds(0, 0, size, size);
		// 将图标画在Canvas上
		drawable.draw(iconcanvas);

		// 画画笔
		Paint p = new Paint();
		p.setColor(Color.parseColor("#7f000000"));

		// The bitmap is drawn onto its own canvas. The second pass with DST_IN keeps the
		// destination where the source is opaque, scaled by the paint's alpha of 0x7f.
		iconcanvas.drawBitmap(iconbitmap, 0, 0, p);

		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		iconcanvas.drawBitmap(iconbitmap, 0, 0, p);

		return iconbitmap;
	}

	public void registerListeners() {
		DownloadManager.getInstance(context).registerDownloadObserver(this);
		DownloadManager.getInstance(context).registerInstallObserver(this);
		AppManager.getInstance(context).addPackageChangeListener(this);
	}

	@Override
	public void onDownloadCreated(DownloadInfo i) {
		// Every info change queues a check using the download's update time as the version bound.
		queueShortcut(i.getPackageName(), i.getUpdateTime());
	}

	@Override
	public void onInstallStart(long taskId) {
		// A task start goes through the download-complete path, which acts only on downloads
		// marked auto.
		onDownloadComplete(taskId);
	}

	@Override
	public void onInstallCancel(long taskId) {

	}

	@Override
	public void onDownloadProgressed(long uid, long downloadSize, long totalSize) {

	}

	@Override
	public void onTaskStateChanged(String url, boolean enqueue) {

	}

	@Override
	public void onDownloadDeleted(long[] ids) {

	}

	@Override
	public void onDownloadStateChanged(long[] id, int opt, int index) {
	}

	@Override
	public void onInstallEnd(long id, boolean intentional) {

	}

	@Override
	public void onPackageChanged(PackageInfo pif, boolean removed) {

		try {
			// The shortcut is removed on any change to the saved package, install or removal
			// alike, but only when the stored clean state is 1.
			if (context != null
					&& AppPrefs2.getInstance(context)
							.getShortcutIconCleanState() == 1
					&& AppPrefs2.getInstance(context)
							.getShortcutIconPkgName()
							.equals(pif.packageName)) {
				removeShortcut();
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

}
