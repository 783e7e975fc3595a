/*
 * Loads, replaces and calls into the push, h5web and snareden plugins through PluginProxy, and
 * tracks plugin updates offered for download. Each loader destroys and unloads a running copy,
 * restores the bundled raw APK when the installed file is missing, wrongly signed or too old, and
 * loads it. Push and h5web then receive host objects through a reflective setParams call, and name
 * listeners are told. updatePlugins records PluginInfo entries and starts silent downloads;
 * onPluginDownloaded checks a finished download against the record and hands it to
 * copyDownloadedPlugin, which verifies the signature, copies the file and reloads. Calls into
 * plugin code go through invokePluginMethod, which resolves methods by reflection.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.priravan.market.app.AppUpdatePushService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.PluginInfo;
import com.priravan.market.ui.AuthorizationTipActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PluginDownloadDialog;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.util.BuildOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import com.priravan.market.control.DownloadManager;

public class PluginManager {

	private static PluginManager instance;
	
	private Context context;

	/**
	 * Owns loading and unloading, the APK paths, and the receiver object and class that reflective
	 * calls go to.
	 */
	private PluginProxy pluginStore;

	/**
	 * Latest offered info per plugin name, written by updatePlugins and removed by
	 * onPluginDownloaded once a matching download arrives; every access holds this map's monitor.
	 */
	private Map<String, PluginInfo> pluginInfos = new HashMap<String, PluginInfo>();

	/**
	 * Lets only one updatePlugins loop run at a time; a call made while one runs is logged and
	 * dropped.
	 */
	private AtomicBoolean updating = new AtomicBoolean();

	AtomicBoolean initialized = new AtomicBoolean(false);

	private PluginManager(Context context) {
		this.context = context;
		pluginStore = PluginProxy.getInstance(this.context);
		infoListeners = new LinkedList<PluginInfoListener>();
		nameListeners = new LinkedList<PluginNameListener>();
		// On API level 28 and above the push plugin is disabled in the store before any load is
		// attempted.
		if (Build.VERSION.SDK_INT >= 28) {
			pluginStore.disable("com.priravan.plugin.push");
		}
	}

	/**
	 * Synchronized, so concurrent first calls create one instance; the first caller's context is
	 * kept.
	 */
	public static synchronized PluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new PluginManager(context);
		}

		return instance;
	}

	/**
	 * 获取插件信息
	 */
	public PluginInfo getPluginInfo(String pluginName) {
		synchronized (pluginInfos) {
			return pluginInfos.get(pluginName);
		}
	}

	// 加载插件
	public void loadPlugins() {
		// The analytics flag is set from preferences before any plugin loads; the loaders then run
		// in the order h5web, push, snareden.
		BaseInfo.enabled = AppPrefs.getInstance(context).isAllowAnalyzeAds();
		loadH5Plugin();
		loadPushPlugin();
		loadSnaredenPlugin();
	}

	private List<PluginNameListener> nameListeners;

	public void removeNameListener(PluginNameListener listener) {
		synchronized (nameListeners) {
			nameListeners.remove(listener);
		}
	}

	/**
	 * Listeners are copied under the lock and called outside it, so a callback may add or remove
	 * listeners without a concurrent-modification error and without holding the lock.
	 */
	private void notifyNameListeners(String pluginName) {
		List<PluginNameListener> listenersCopy = new LinkedList<PluginNameListener>();
		synchronized (nameListeners) {
			listenersCopy.addAll(nameListeners);
		}
		for (PluginNameListener listener : listenersCopy) {
			listener.onNameChanged(pluginName);
		}
		listenersCopy.clear();
	}

	public interface PluginNameListener {

		void onNameChanged(String pluginName);
	}

	private List<PluginInfoListener> infoListeners;

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addInfoListener(PluginInfoListener listener) {
		synchronized (infoListeners) {
			if (listener != null && !infoListeners.contains(listener)) {
				infoListeners.add(listener);
			}
		}
	}

	public void removeInfoListener(PluginInfoListener listener) {
		synchronized (infoListeners) {
			infoListeners.remove(listener);
		}
	}

	private void notifyInfoListeners(PluginInfo info) {
		List<PluginInfoListener> listenersCopy = new LinkedList<PluginInfoListener>();
		synchronized (infoListeners) {
			listenersCopy.addAll(infoListeners);
		}
		for (PluginInfoListener listener : listenersCopy) {
			listener.onPluginInfo(info);
		}
		listenersCopy.clear();
	}

	public interface PluginInfoListener {

		void onPluginInfo(PluginInfo info);
	}

	/**
	 * Any error from the store is reported as not installed.
	 */
	public boolean isPluginInstalled(String pluginName) {
		try {
			return pluginStore.isLoaded(pluginName);
		} catch (Throwable e2) {
			return false;
		}
	}

	public void showDownloadDialog(String pluginName) {
		PluginInfo info = null;
		synchronized (pluginInfos) {
			info = pluginInfos.get(pluginName);
		}
		// Plugins marked for silent download get no dialog; for the others, the silent task is
		// paused first. FLAG_ACTIVITY_NEW_TASK is set because the stored context is not
		// necessarily an activity.
		if (info != null && !info.isSilentDownload()) {
			// 暂停静默下载任务
			SilentDownloadManager.getInstance(context).pauseTask(info.getDownloadId());
			Intent i = new Intent(context, PluginDownloadDialog.class);
			i.putExtra("EXTRA_PLUGIN_PKG_NAME", pluginName);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/**
	 * Names other than the three loadable plugins are ignored.
	 */
	public void reloadPlugin(String pluginName) {
		if ("com.priravan.plugin.push".equals(pluginName)) {
			loadPushPlugin();
		}
		// 重新加载真魔方模块
		else if ("com.priravan.plugin.snareden".equals(pluginName)) {
			loadSnaredenPlugin();
		}
		// 重新加载H5坑位插件
		else if ("com.priravan.plugin.h5web".equals(pluginName)) {
			loadH5Plugin();
		}

	}

	// 加载推送插件
	private void loadPushPlugin() {

		// destroy
		if (pluginStore.isLoaded("com.priravan.plugin.push")) {
			// A running copy gets onDestroy through reflection before it is unloaded, so its file
			// can then be replaced and loaded fresh.
			invokePluginMethod("com.priravan.plugin.push", "onDestroy", null,
					null);
			Logger.log("loadPushPlugin onDestroy ");
			pluginStore.unload("com.priravan.plugin.push");
		}

		// 插件无效则拷贝默认插件进入插件目录
		installDefaultPlugin("com.priravan.plugin.push", R.raw.plugin_push);

		// 加载推送插件
		pluginStore.load("com.priravan.plugin.push", null, null);

		// Name listeners run before setParams here, so a listener reacting at once sees the plugin
		// before it has its host objects. setParams is looked up with exactly four Object
		// parameters and one Class; without that signature the call is logged and skipped.
		notifyNameListeners("com.priravan.plugin.push");
		// 设置参数
		invokePluginMethod(
				"com.priravan.plugin.push",
				"setParams",
				new Class<?>[] { Object.class, Object.class, Object.class,
						Object.class, Class.class },
				new Object[] { AppPrefs.getInstance(context),
						AppPrefs2.getInstance(context),
						NotificationManagerHelper.getInstance(context),
						PushManager2.getInstance(context), BuildOption.class });

		Logger.log("loadPushPlugin setParams ");
	}

	// 加载真魔方
	private void loadSnaredenPlugin() {
		// Everything below runs only when the boolean resource is_open_plugin_versionl is true;
		// otherwise a loaded copy stays as it is.
		Boolean flag = context.getResources().getBoolean(
				R.bool.is_open_plugin_versionl);
		if (flag.booleanValue()) {
			if (pluginStore.isLoaded("com.priravan.plugin.snareden")) {
				invokePluginMethod("com.priravan.plugin.snareden",
						"onDestroy", null, null);
				pluginStore.unload("com.priravan.plugin.snareden");
			}

			// 插件无效则拷贝默认插件进入插件目录
			installDefaultPlugin("com.priravan.plugin.snareden", R.raw.plugin_snareden);

			// 加载真魔方插件
			pluginStore.load("com.priravan.plugin.snareden", null, null);
			notifyNameListeners("com.priravan.plugin.snareden");
		}
	}

	private void loadH5Plugin() {

		// destroy
		if (pluginStore.isLoaded("com.priravan.plugin.h5web")) {

			invokePluginMethod("com.priravan.plugin.h5web", "onDestroy",
					null, null);
			pluginStore.unload("com.priravan.plugin.h5web");
		}

		// 插件无效则拷贝默认插件进入插件目录
		installDefaultPlugin("com.priravan.plugin.h5web", R.raw.plugin_h5web);
		pluginStore.load("com.priravan.plugin.h5web", null, null);
		// The plugin's setParams must declare exactly (Object[], Class[]); host instances go in
		// the first array and host classes in the second. Unlike the push loader, listeners are
		// notified after this call.
		invokePluginMethod(
				"com.priravan.plugin.h5web",
				"setParams",
				new Class<?>[] { Object[].class, Class[].class },
				new Object[] {
						new Object[] { AppPrefs.getInstance(context),
								AppPrefs2.getInstance(context),
								TipManager.getInstance(context),
								NoContentImageManager.getInstance(context),
								MarketApplication.getInstance(),
								NetworkClient.getInstance(context),
								AppSessionState.getInstance() },
						new Class[] { BuildOption.class,
								WebPageActivity.class,
								AnzhiJavaScriptInterface.class,
								WebPageBaseActivity.WebDownloadListener.class,
								TmsProtocol.class, StatsReporter.class,
								AuthorizationTipActivity.class } });

		notifyNameListeners("com.priravan.plugin.h5web");
		Logger.log("loadH5Plugin setParams ");
	}


	
	/**
	 * Restores the bundled APK from rawId when the installed file is missing, when its signature
	 * differs from the fixed expected string, or when its archive cannot be read or has a version
	 * code below getExpectedVersionCode. An empty store path does nothing, and an exception while
	 * reading the signature returns without copying.
	 */
	private boolean installDefaultPlugin(final String pluginName, int rawId) {
		String pluginPath = pluginStore.getPluginPath(pluginName);
		if (!StringUtils.isEmpty((CharSequence) pluginPath)) {
			File defaultPlugin = new File(pluginPath);
			// 如果本地不存在插件
			if (defaultPlugin.exists()) {
				try {
					String str2 = StorageUtil.getApkSignature(pluginPath);
					if (!"218151532,-1185945285".equals(str2)) {
						copyRawPlugin(defaultPlugin, pluginName, rawId);
						Logger.log(pluginName + " invaid sign str " + str2
								+ ", use the default plugin!");
					} else {
						PackageManager packageMgr = context.getPackageManager();
						PackageInfo pkgInfo;
						try {
							pkgInfo = packageMgr.getPackageArchiveInfo(
									defaultPlugin.getAbsolutePath(),
									PackageManager.GET_META_DATA);
						} catch (Throwable e) {
							Logger.logError(e);
							pkgInfo = null;
						}
						// For push the minimum is 6, so an installed archive with version code 5
						// is replaced and one with 6 or higher is kept.
						int minVersionCode = getExpectedVersionCode(pluginName);
						if (pkgInfo == null || pkgInfo.versionCode < minVersionCode) {
							copyRawPlugin(defaultPlugin, pluginName, rawId);
							Logger.log(pluginName
									+ " update plugin from local vc "
									+ minVersionCode
									+ ", lower vc "
									+ (pkgInfo == null ? -1 : pkgInfo.versionCode));
						}
					}
				} catch (Exception e) {
					return false;
				}
			} else {
				copyRawPlugin(defaultPlugin, pluginName, rawId);
			}
		}
		return false;
	}

	/**
	 * Other names give -1, so for them only an unreadable archive triggers a copy.
	 */
	private int getExpectedVersionCode(String pluginName) {
		if ("com.priravan.plugin.push".equals(pluginName)) {
			return 6;
		} else if ("com.priravan.plugin.snareden".equals(pluginName)) {
			return 7;
		} else if ("com.priravan.plugin.h5web".equals(pluginName)) {
			return 9;
		} else if ("com.priravan.plugin.design".equals(pluginName)) {
			return 2;
		}
		return -1;
	}

	/**
	 * Streams the raw resource into a file beside the plugin path with a .raw suffix; only when
	 * that file exists is src deleted and the file copied over it. Read and write errors are
	 * swallowed.
	 */
	private void copyRawPlugin(File src, String pluginName, int rawId) {
		File temp = new File(pluginStore.getPluginPath(pluginName) + ".raw");
		FileOutputStream fos = null;
		try {
			InputStream is = context.getResources().openRawResource(rawId);
			fos = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int bytesread = 0;
			while ((bytesread = is.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesread); // write
			}
		} catch (Throwable e) {
			// 拷贝失败时忽略
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// 关闭失败时忽略
				}
			}
		}
		if (temp.exists()) {
			src.delete();
			// The plugin directory is created before copying in case it does not exist yet.
			FileUtil.mkdirs(pluginStore.getPluginDirPath(pluginName));
			FileUtil.copyFile(temp, src);
			Logger.log(pluginName + ",copyRaw2PluginDir done! ");
		}
	}

	/**
	 * 
	 * 插件下载器更新插件目录
	 * 
	 * @param pluginInfosList
	 */

	public void updatePlugins(List<PluginInfo> pluginInfosList) {
		// A null or empty list returns before the updating flag is touched.
		if (pluginInfosList == null || pluginInfosList.size() == 0) {
			return;
		}

		// getAndSet claims the flag atomically, so two callers cannot both enter the loop.
		if (!updating.getAndSet(true)) {
			for (PluginInfo info : pluginInfosList) {
				DownloadInfo downloadInfo = DownloadManager.getInstance(context).getDownloadInfo(
						info.getDownloadId());
				if (downloadInfo != null) {
					// A download whose delta URL differs from the new plugin URL is deleted and
					// treated as absent. One with a matching URL and version code 1, 2 or 9 is
					// left alone and keeps downloadInfo set, so no second download starts; any
					// other matching one is deleted.
					if (!downloadInfo.getDeltaUrl().equals(info.getPluginUrl())) {
						// 不相同，则直接取消当前的下载
						DownloadManager.getInstance(context).deleteDownload(info.getDownloadId(), true);
						downloadInfo = null;
					} else if (downloadInfo.getVersionCode() == 1
							|| downloadInfo.getVersionCode() == 2
							|| downloadInfo.getVersionCode() == 9) {
						// 还在下载
						AppLog.log(" The plugin is downloading , ignore cur request!");
					} else {
						// 未在下载，取消当前的下载
						DownloadManager.getInstance(context).deleteDownload(info.getDownloadId(), true);
						downloadInfo = null;
					}
				}

				// A silent download starts only when no existing download is left and the info
				// allows automatic or silent download.
				if (downloadInfo == null
						&& (info.isAutoDownload() || info.isSilentDownload())) {
					// 没有下载项
					// 静默下载
					SilentDownloadManager.getInstance(context)
							.checkAndDownload(info, false, true);
				}

				// 记录最新的插件以便显示下载对话框
				synchronized (pluginInfos) {
					// Recorded whatever happened to the download, so onPluginDownloaded can
					// compare the finished URL and showDownloadDialog can find the entry.
					pluginInfos.put(info.getPluginName(), info);
				}

			}
			updating.set(false);
		} else {
			AppLog.log(" The plugin is updating , ignore cur request!");
		}

	}

	/**
	 * 插件下载器下载完成插件压缩包 并回调插件安装完成之后,执行插件操作
	 */
	public boolean onPluginDownloaded(DownloadInfo info, boolean isUpdate) {
		// A download whose delta URL no longer matches the recorded plugin URL is treated as
		// handled and returns true without installing. A matching entry is removed before
		// installing, so a repeated callback for the same package skips the URL check.
		synchronized (pluginInfos) {
			PluginInfo pluginInfo = pluginInfos.get(info.getPackageName());
			if (pluginInfo != null) {
				// 如果是插件内容已经变化,则不安装.
				if (!pluginInfo.getPluginUrl().equals(info.getDeltaUrl())) {
					Logger.log("onPluginDownloaded  igored downloaded plugin, maybe expired plugin! "
							+ pluginInfo.getPluginUrl()
							+ ","
							+ info.getDeltaUrl());
					return true;
				}
				pluginInfos.remove(info.getPackageName());
			}
		}
		// 在插件安装之前先停服务
		if ("com.priravan.plugin.push".equals(info.getPackageName())) {
			// The push service is stopped before its plugin file is replaced and started again
			// after the copy.
			context.stopService(new Intent(context,
					AppUpdatePushService.class));

		} else if ("com.priravan.plugin.snareden".equals(info
				.getPackageName())) {
			// 真魔方插件无需处理
		} else {
			// While MarketBaseActivity.unusedCounter is positive an h5web download is not
			// installed and false is returned; its record was already removed above.
			if (MarketBaseActivity.unusedCounter > 0
					&& "com.priravan.plugin.h5web".equals(info
							.getPackageName())) {
				return false;
			}

			else if ("com.priravan.plugin.design".equals(info
					.getPackageName())) {
				// 设计插件无需处理
			}

		}
		boolean installed = copyDownloadedPlugin(info.getDownloadUrl(),
				info.getPackageName());// 拷贝插件包到
		// plugins下
		// 在插件安装之后启动服务
		if ("com.priravan.plugin.push".equals(info.getPackageName())) {
			Intent it = new Intent(context, AppUpdatePushService.class);
			DrawableUtils.startService(it, this.context);
		} else if ("com.priravan.plugin.snareden".equals(info
				.getPackageName())) {
			// 真魔方插件无需处理
		}
		else if("com.priravan.plugin.h5web".equals(info.getPackageName()))
		{
			// H5插件无需处理
		}
		return installed;
	}

	/**
	 * 插件下载器下载完成插件压缩包 并回调插件安装完成之后,执行插件操作(根据路径copy文件,然后重新加载)
	 * 
	 * @return 路径或插件名为空或插件签名不符时返回false
	 */
	public boolean copyDownloadedPlugin(String packagedPluginPath,
			String pluginName) {
		// Null or empty arguments return false.
		if (StringUtils.isEmpty((CharSequence) packagedPluginPath)
				|| StringUtils.isEmpty((CharSequence) pluginName)) {
			return false;
		}

		String sign;
		try {
			sign = StorageUtil.getApkSignature(packagedPluginPath);
		} catch (Exception e) {
			Logger.logError(e);
			sign = null;
		}
		// A failed signature read leaves sign null, which fails this comparison, so the file is
		// rejected.
		if (!"218151532,-1185945285".equals(sign)) {
			Logger.log(pluginName + " downloaded plugin invaid sign str " + sign
					+ ", ignore it!");
			return false;
		}

		File src = new File(packagedPluginPath);
		File dst = new File(pluginStore.getPluginPath(pluginName));
		// The old file is deleted before copying; the result of copyFile only goes to the log, and
		// true is returned once the signature has matched.
		dst.delete();
		FileUtil.mkdirs(pluginStore.getPluginDirPath(pluginName));
		boolean ret = FileUtil.copyFile(src, dst);

		// 拷贝完成后重新加载插件
		reloadPlugin(pluginName);

		// When called from onPluginDownloaded the entry has already been removed, so listeners
		// receive null there.
		notifyInfoListeners(getPluginInfo(pluginName));
		Logger.log("onPluginDownloaded copy to plugin dir "
				+ dst.getAbsolutePath() + " ,ret " + ret);
		return true;
	}

	/**
	 * 获取sn码
	 */
	public String getSerialNumber(boolean needSpecialSign) {
		// Returns null when the push plugin is not loaded or has no getSN(boolean).
		return (String) invokePluginMethod("com.priravan.plugin.push",
				"getSN", new Class<?>[] { boolean.class },
				new Object[] { needSpecialSign });
	}

	/**
	 * 描述：是否是支持的系统版本. sdkVersion sdk版本. release 版本的修订版本.
	 */
	public boolean isFirmwareSupported(int sdkVersion, String release) {
		// Asks the push plugin with the array [sdkVersion, release]. If the plugin is absent or
		// answers null, the device is unsupported when its SDK level is lower, or equal with
		// release comparing greater than the device's release string. The comparison is
		// lexicographic: for sdkVersion 23 and release 6.0.1 on a device reporting 6.0, 6.0.1
		// compares greater, so the result is false.
		if (pluginStore.isLoaded("com.priravan.plugin.push")) {
			JSONArray requireArray = new JSONArray();
			requireArray.put(sdkVersion).put(release);
			Boolean ret = (Boolean) invokePluginMethod("com.priravan.plugin.push",
					"isFirmwareSupported",
					new Class<?>[] { JSONArray.class },
					new Object[] { requireArray });
			if (ret != null) {
				return ret.booleanValue();
			} else {
				Logger.log("isFirmwareSupported from plugin is null!");
				if (Build.VERSION.SDK_INT < sdkVersion) {
					return false;
				}
				if (Build.VERSION.SDK_INT == sdkVersion
						&& !StringUtils.isEmpty((CharSequence) release)
						&& release.compareTo(Build.VERSION.RELEASE) > 0) {
					return false;
				}
			}
		} else if (Build.VERSION.SDK_INT < sdkVersion) {
			return false;
		} else if (Build.VERSION.SDK_INT == sdkVersion
				&& !StringUtils.isEmpty((CharSequence) release)
				&& release.compareTo(Build.VERSION.RELEASE) > 0) {
			return false;
		}
		return true;
	}

	/**
	 * 给予统计日志使用，传递插件名和插件版本号
	 * 
	 * */
	public JSONArray buildPluginInfoArray(String pluginName, int versionCode,
			int defaultRawId) {
		// Returns [name, versionCode, digest]. With no installed file, the caller's versionCode
		// and a digest of the bundled raw resource are used; with a file, the archive's own
		// version code and a digest of the file. Null when the store has no path or the archive
		// cannot be read.
		JSONArray pluginInfoArray = null;
		String apkPath = pluginStore.getPluginPath(pluginName);
		if (apkPath != null) {
			File apkFile = new File(apkPath);
			if (!apkFile.exists()) {
				pluginInfoArray = new JSONArray();
				pluginInfoArray.put(pluginName).put(versionCode)
						.put(ByteUtil.digestStream(context.getResources().openRawResource(
									defaultRawId)));
			} else {
				PackageInfo pkgInfo = context.getPackageManager()
						.getPackageArchiveInfo(apkPath, 0);
				if (pkgInfo != null) {
					pluginInfoArray = new JSONArray();
					pluginInfoArray.put(pluginName).put(pkgInfo.versionCode)
							.put(ByteUtil.digestFile(apkFile));
				}
			}
		}

		return pluginInfoArray;
	}

	/**
	 * Returns null when the receiver class or method is missing or anything throws, including the
	 * plugin method itself. The unchecked cast means a wrong T fails at the caller with
	 * ClassCastException. setAccessible lets non-public plugin methods be called.
	 */
	@SuppressWarnings("unchecked")
	public <T> T invokePluginMethod(String pluginName, String methodName,
			Class<?>[] methodParamTypes, Object[] methodParamArgs) {
		try {
			Class<?> receiverClazz = pluginStore.getReceiverClass(pluginName);
			if (receiverClazz == null) {
				Logger.log(" receiver is null when invoke " + pluginName
						+ ", methodName " + methodName);
				return null;
			}

			Method method = findMethod(receiverClazz, methodName,
					methodParamTypes);
			if (method != null) {
				method.setAccessible(true);
				Object receiver = pluginStore.getReceiver(pluginName);
				return (T) method.invoke(receiver, methodParamArgs);
			} else {
				Logger.logError(new java.lang.Exception(
						"invoke plugin method: " + methodName + " is not found!"));
				// Diagnostics only: logs each public method name up to the first one with the
				// requested name, then that one's parameter types.
				Method[] methods = receiverClazz.getMethods();
				for (Method method2 : methods) {
					if (methodName.equals(method2.getName())) {
						Class<?>[] types = method2.getParameterTypes();
						StringBuilder builder = new StringBuilder();
						if (types != null) {
							for (Class<?> class1 : types) {
								builder.append(class1.getName()).append(",");
							}
						}

						// 相同的方法名，但是方法签名不一致
						Logger.log("match methodname,but params type "
								+ builder.toString());
						break;
					}
					Logger.log("support method : " + method2.getName());
				}
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}
		return null;
	}

	/**
	 * Tries a method declared on the class at any visibility, then a public one including
	 * inherited ones, then repeats on the superclass, returning null once a class without a
	 * superclass is reached. A null type array counts as no parameters, which is how onDestroy is
	 * found.
	 */
	protected Method findMethod(Class<?> receiverClazz, String methodName,
			Class<?>[] methodParamTypes) {

		if (receiverClazz == null) {
			Logger.log(" class is null  when get method!");
			return null;
		}
		
		Method method = null;
		try {
			method = receiverClazz.getDeclaredMethod(methodName,
					methodParamTypes);
		} catch (Throwable e) {
			try {
				method = receiverClazz.getMethod(methodName, methodParamTypes);
			} catch (Throwable e2) {

				if (receiverClazz.getSuperclass() == null) {
					return null;
				} else {
					Method m = findMethod(receiverClazz.getSuperclass(),
							methodName, methodParamTypes);
					if (m != null) {
						return m;
					}
				}
			}
		}
		return method;
	}

}
