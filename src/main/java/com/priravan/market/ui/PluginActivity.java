/*
 * Hosts a plugin APK inside this activity and forwards calls to it by reflection. onCreate looks
 * for the plugin file: if it is missing, a download dialog is shown and the callback receives the
 * saved state; otherwise loadPlugin creates the plugin object and onCreate passes on the create
 * call and takes the plugin's root view. Lifecycle, message, touch, key and activity-result events
 * reach the plugin through invoke. invoke looks methods up by name through getMethod and returns
 * null when no class or method is found. Subclasses supply the APK file name, the package name and
 * the native library path.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.priravan.market.R;
import com.priravan.market.model.AppInfo;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.InstallClickListener;
import unnamed.DialogKeyListener;
import unnamed.CancelClickListener;
import unnamed.DownloadCallback;
import unnamed.PluginDownloader;
import unnamed.AlertDialog;
import unnamed.AlertDialogBuilder;
import unnamed.IconStorage;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * <p>
 * 插件Activity， 本类是用委托模式实现的Activity，在启动前先下载插件， 然后再反射调用插件中子类实现逻辑处理
 */
public abstract class PluginActivity extends BaseActivity {

	private Bundle mBundle;

	private AppInfo mPluginInfo;

	/**
	 * Key tracking flag for platforms before Eclair: onKeyUp forwards a back key only while it is
	 * set, and clears it when used.
	 */
	private boolean mIsTrackingKeyEvent = false;
	/**
	 * 插件类
	 */
	protected Class mLoadClass;
	/**
	 * 插件对象
	 */
	protected Object mInstance;

	public Class getPluginClass() {
		return mLoadClass;
	}

	public Object getPluginInstance() {
		return mInstance;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Messages from the default handler go to the plugin; with no plugin loaded, invoke
		// quietly returns null.
		invoke("onHandleMessage", new Class[] { Message.class },
				new Object[] { msg });
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The path is built by string concatenation, so getPluginPath is expected to end with a
		// separator.
		File plugin = new File(getPluginPath() + getPluginFileName());
		if (plugin == null || !plugin.exists()) {
			Logger.d("not find plugin ");
			final AlertDialogBuilder builder = new AlertDialogBuilder(this);
			final AlertDialog dialog = builder.getDialog();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);

			// Both dialog buttons start hidden, and the positive button is labelled reload. The
			// install, key and cancel listeners all hold the same downloader, which starts before
			// the dialog is shown.
			PluginDownloader downloader = new PluginDownloader(this,
					"com.priravan.battleplatform");
			builder.setView(downloader.getView());
			downloader.setFailText(getString(R.string.info_download_pull_in_failed));

			downloader.reset();

			AppInfo info = new AppInfo();
			info.setPackageName(getPluginPkgName());
			downloader.start(info);

			builder.showPositiveButton(false);
			builder.showNegativeButton(false);
			builder.setPositiveButton(getString(com.priravan.common.R.string.reload));
			builder.showTitle(false);
			builder.setPositiveListener(new InstallClickListener(this, builder, downloader, info));
			dialog.setOnKeyListener(new DialogKeyListener(this, downloader));
			builder.setNegativeButton(getString(com.priravan.common.R.string.cancel));
			builder.setCancelListener(new CancelClickListener(this, builder, downloader));
			dialog.show();

			// The callback is set last and receives the builder, the dialog and savedInstanceState
			// for use when the download finishes.
			downloader.setCallback(new DownloadCallback(this, builder, dialog,
					savedInstanceState));

		} else {
			// loadPlugin must come first because it sets mLoadClass and mInstance. If loading
			// fails, it deletes the files and calls finish, and the invoke calls that follow
			// return null.
			loadPlugin();
			invoke("onCreate", new Class[] { Bundle.class },
					new Object[] { savedInstanceState });
			// The content view is replaced only when the plugin returns a root view.
			View rootView = (View) invoke("getRootView", null, null);
			if (rootView != null) {
				setContentView(rootView);
			}
			Logger.d("Plugin onCreate");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The plugin class is null when the download path was taken or loading failed, so the call
		// is not forwarded then.
		if (getPluginClass() != null) {
			invoke("onResume", null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getPluginClass() != null) {
			invoke("onPause", null, null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (getPluginClass() != null) {
			invoke("onStart", null, null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (getPluginClass() != null) {
			invoke("onStop", null, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getPluginClass() != null) {
			invoke("onDestroy", null, null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The plugin consumes the event only by returning Boolean.TRUE; a false or null result
		// falls back to the default dispatch.
		return Boolean.TRUE.equals(invoke("dispatchTouchEvent",
				new Class[] { MotionEvent.class }, new Object[] { event })) ? true
				: super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On Eclair and later, isTracking and isCanceled are read by reflection. Only a
			// tracked, uncanceled back key is forwarded; any other returns false without calling
			// super. If reflection throws, both flags stay false, so the key is dropped.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				boolean isTracking = false;
				boolean isCanceled = false;
				try {
					Method isTrackingMethod = event.getClass().getMethod(
							"isTracking");
					isTrackingMethod.setAccessible(true);
					isTracking = (Boolean) isTrackingMethod.invoke(event);

					Method isCanceledMethod = event.getClass().getMethod(
							"isCanceled");
					isCanceledMethod.setAccessible(true);
					isCanceled = (Boolean) isCanceledMethod.invoke(event);

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isCanceled && isTracking) {
					return Boolean.TRUE.equals(invoke("onKeyUp", new Class[] {
							int.class, KeyEvent.class }, new Object[] {
							keyCode, event })) ? true : super.onKeyUp(keyCode,
							event);
				} else {
					return false;
				}
			} else {
				if (mIsTrackingKeyEvent) {
					mIsTrackingKeyEvent = false;
					return Boolean.TRUE.equals(invoke("onKeyUp", new Class[] {
							int.class, KeyEvent.class }, new Object[] {
							keyCode, event })) ? true : super.onKeyUp(keyCode,
							event);
				} else {
					return false;
				}
			}
		} else {
			// Keys other than back follow the same rule: Boolean.TRUE from the plugin, otherwise
			// the default handling.
			return Boolean.TRUE.equals(invoke("onKeyUp", new Class[] { int.class,
					KeyEvent.class }, new Object[] { keyCode, event })) ? true
					: super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public int getOrientation() {
		// Every plugin host returns the same fixed orientation value.
		return 1;
	}

	/**
	 * 将结果转发给插件。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.e("onActivityResult...");
		// Forwarded after super, with arguments in the same order as the override.
		invoke("onActivityResult", new Class[] {
				int.class,
				int.class,
				Intent.class }, new Object[] { requestCode, resultCode, data });
	}

	/**
	 * 加载插件
	 */
	@SuppressLint("NewApi")
	public final void loadPlugin() {
		ClassLoader systemLoader = ClassLoader.getSystemClassLoader();
		// The parent is the system loader's parent, so plugin classes do not resolve through the
		// host's classes. The optimized dex goes to the plugin dex directory and native libraries
		// come from getPluginLib.
		DexClassLoader pluginDex = new DexClassLoader(getPluginPath()
				+ getPluginFileName(), IconStorage.getPluginDexDir(this), getPluginLib(),
				systemLoader.getParent());

		Logger.e("plugin path : " + getPluginPath() + getPluginFileName());
		// The archive is parsed with GET_ACTIVITIES, and the first declared activity becomes the
		// plugin class. A null result loads nothing and does not finish.
		PackageInfo info = getPackageManager().getPackageArchiveInfo(
				getPluginPath() + getPluginFileName(), PackageManager.GET_ACTIVITIES);
		try {
			if (info != null) {
				String activity = info.activities[0].name;
				Logger.e("Plugin activity: " + activity);
				if (!StringUtils.isEmpty(activity)) {
					mLoadClass = pluginDex.loadClass(activity);
					// The plugin class needs a public no-argument constructor.
					mInstance = mLoadClass.getConstructor().newInstance();
					// Setters are called in this order to hand the plugin the activity, the
					// callback object, the handler, its own resources, the theme data, the device
					// id and the debug flag.
					invoke("setActivity", new Class[] { Activity.class },
							new Object[] { this });
					invoke("setInvokeObj", new Class[] { Object.class },
							new Object[] { this });
					invoke("setHandler", new Class[] { Handler.class },
							new Object[] { getDefaultHandler() });
					invoke("setResources", new Class[] { Resources.class },
							new Object[] { getAPKResources(getPluginPath()
									+ getPluginFileName()) });
					// Theme resources and the theme name are passed only when they differ from the
					// host's own resources.
					if (getThemeResources() != getResources()) {
						invoke("setThemeResources", new Class[] { Resources.class },
								new Object[] { getThemeResources() });
						invoke("setThemePackageName", new Class[] { String.class },
								new Object[] { AppSettings.getInstance(this).getCurrentThemeName() });
					}
					invoke("setDeviceId", new Class[] { String.class },
							new Object[] { AppSettings.getInstance(this).getDeviceID() });
					invoke("setDebugable", new Class[] { boolean.class },
							new Object[] { Logger.isDebug() });
				}
			}
		} catch (final Exception e) {
			// On any failure, the APK, its ".go" file and the matching ".dex" are deleted and the
			// activity finishes. The next onCreate then finds no file and downloads again. These
			// deletes use getPluginDir, even if a subclass overrides getPluginPath.
			Logger.e(e);
			File file = new File(IconStorage.getPluginDir(this)
					+ getPluginFileName());
			if (file != null) {
				file.delete();
			}
			file = new File(IconStorage.getPluginDir(this)
					+ getPluginFileName()
					+ ".go");
			if (file != null) {
				file.delete();
			}
			file = new File(IconStorage.getPluginDexDir(this)
					+ getPluginFileName().replace(".apk", ".dex"));
			if (file != null) {
				file.delete();
			}
			finish();
		} 
	}

	/**
	 * Exceptions are logged and never thrown; a null params array looks up a method with no
	 * arguments.
	 */
	public Object invoke(String methodName, Class[] params, Object[] args) {
		try {
			Method m = null;
			if ((m = getMethod(mLoadClass, methodName, params)) != null) {
				m.setAccessible(true);
				return m.invoke(mInstance, args);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return null;
	}

	protected Method getMethod(Class<?> pClz, String methodName, Class[] params) {
		// Tries declared methods first, then public ones, then repeats on the superclass. It
		// returns null for a null class or when the top of the hierarchy is reached.
		Method method = null;
		if (pClz != null) {
			try {
				method = pClz.getDeclaredMethod(methodName, params);
			} catch (Exception e) {
				try {
					method = pClz.getMethod(methodName, params);
				} catch (Exception e1) {
					if (pClz.getSuperclass() != null) {
						method = getMethod(pClz.getSuperclass(), methodName,
								params);
					}
				}
			}
		}
		return method;
	}

	/**
	 * 取得插件路径
	 */
	protected String getPluginPath() {
		return IconStorage.getPluginDir(this);
	}

	/**
	 * 根据apk路径创建其资源对象。
	 */
	public Resources getAPKResources(String apkPath)
			throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		// Builds an AssetManager over apkPath by reflection. It then creates Resources with the
		// host's display metrics and configuration, so the plugin's resources resolve for the same
		// screen. Reflection failures are thrown to the caller, so in loadPlugin they end in the
		// cleanup catch.
		Class<?> assetManagerClass = Class
				.forName("android.content.res.AssetManager");
		Constructor<?> constructor = assetManagerClass.getConstructor();
		Object assetManager = constructor.newInstance();
		Method addAssetPath = assetManagerClass.getDeclaredMethod("addAssetPath",
				new Class[] { String.class });
		addAssetPath.invoke(assetManager, new Object[] { apkPath });
		Class<Resources> resourcesClass = Resources.class;
		Resources superRsc = getResources();
		return resourcesClass.getConstructor(assetManager.getClass(),
				superRsc.getDisplayMetrics().getClass(),
				superRsc.getConfiguration().getClass()).newInstance(
				assetManager, superRsc.getDisplayMetrics(),
				superRsc.getConfiguration());
	}

	/**
	 * 取得插件apk名称
	 */
	public abstract String getPluginFileName();

	/**
	 * 取得插件PkgName
	 */
	public abstract String getPluginPkgName();

	public abstract String getPluginLib();
}
