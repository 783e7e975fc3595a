/*
 * Hosts the battle platform as a plugin activity and bridges the market's services to the loaded
 * plugin class. On create it registers itself as IAIDLService's game listener and as a listener
 * for downloads, installs, apps and packages, then starts a plugin update check; onDestroy removes
 * those listeners. Game messages reach the plugin by reflection through receiveDataFromGame.
 * Download, install and package events are forwarded by method name through invoke once a plugin
 * class exists. Public methods such as startDownload, pauseDownload and getDownloadState wrap
 * DownloadManager and IconStorage calls.
 */
package com.priravan.market.ui;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.priravan.battleplatform.IAnzhiBattlePlatformCallback;
import com.priravan.market.app.IAIDLService;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import unnamed.AppListener;
import unnamed.AppSettings;
import unnamed.BaseActivity;
import unnamed.DownloadListener;
import com.priravan.market.control.DownloadManager;
import unnamed.GameBinderListener;
import unnamed.IconStorage;
import unnamed.InstallListener;
import unnamed.Logger;
import unnamed.PackageListener;
import unnamed.PackageMonitor;
import unnamed.PluginRunnable;
import unnamed.PluginUpdateCheckTask;
import unnamed.PluginUpdateRunnable;
import unnamed.TaskExecutor;

/**
 * 对战平台Activity
 * @see PluginActivity
 */
public class BattleplatformActivity extends PluginActivity implements GameBinderListener, 
        AppListener, DownloadListener, InstallListener, PackageListener { 
    /**
     * Compared in onPluginUpdate; update notices for any other package are ignored.
     */
    public static final String PLUGIN_PACKAGE_NAME = "com.priravan.battleplatform";
    /**
     * File name inside the private plugin directory, returned by getPluginFileName and used as the
     * copy target in loadAPKFromAssets.
     */
    public static final String PLUGIN_NAME = "com.priravan.battleplatform.apk";
    
    /**
     * 接收到游戏消息时候的反射
     */
    private Method mReceiveMethod = null;
    
    /**
     * Removed from pending callbacks in onDestroy through removeCallback.
     */
    Runnable run = new PluginRunnable(this);

    @Override
    public String getPluginFileName() {
        return PLUGIN_NAME;
    }

    @Override
    public String getPluginPkgName() {
        return PLUGIN_PACKAGE_NAME;
    }

    @Override
    public String getPluginLib() {
        // No native library path is supplied for this plugin.
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Registered before super.onCreate, so a game message that arrives while the activity is
        // still starting is routed to onGameBinder rather than to BattlePlatformBind's fallback.
        IAIDLService.setGameListener(this);
        super.onCreate(savedInstanceState);
        // Each registration here is matched by a removal in onDestroy.
        DownloadManager.getInstance(this).addDownloadListener((DownloadListener) this);
        AppManager.getInstance(this).addListener((AppListener) this);
        DownloadManager.getInstance(this).addInstallListener((InstallListener) this);
        PackageMonitor.getInstance(this).addListener((PackageListener) this);
        checkPluginUpdate();
    }
    
    /**
     * 通过读取数据库中的快捷方式数据表，查询是否有快捷方式
     * @return true表示有此快捷方式存在，false表示无此快捷方式存在
     */
    public boolean hasShortcut() {
        // Queries the launcher's content provider for a row whose title equals the trimmed
        // shortcut label, reading only title and iconResource. Any matching row gives true. A null
        // cursor, an empty result or any exception gives false, and the exception is logged.
        boolean result = false;
        try {
            String uriStr = MarketApplication.getInstance().getLauncherUri(this);
            Logger.debug("quinn url " + uriStr);
            Uri uri = Uri.parse(uriStr);
            ContentResolver cr = getContentResolver();
            Cursor c = cr.query(uri, new String[] {
                    "title", "iconResource"
            }, "title=?", new String[] {
                getString(2131493532).trim()
            }, null);
            // The cursor is closed on both the found and not-found branches; a null cursor needs
            // no close.
            if (c != null && c.moveToFirst()) {
                c.close();
                result = true;
            } else if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }
    
    /**
     ** 删除指定快捷方式
     ** @param shortCutName 快捷方式名称
     **/
     public void delShortCut(final String shortCutName) {
         // The broadcast carries both the shortcut name and the intent built by getShortCutIntent.
         Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
         // 快捷方式名称
         shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
         shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getShortCutIntent());
         sendBroadcast(shortcut);
     }

     /**
     ** 获取对应快捷方式的Intent
     ** @return 快捷方式的Intent
     **/
    private Intent getShortCutIntent() {
        // The component uses this app's package with the string shown as class name; the flags
        // start the target in a new task, resetting it if needed.
        ComponentName comp = new ComponentName(this.getPackageName(),
                "com.android.launcher.action.INSTALL_SHORTCUT");
        Intent shortCutIntent = new Intent(Intent.ACTION_MAIN);
        shortCutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortCutIntent
                .setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        shortCutIntent.setComponent(comp);
        return shortCutIntent;
    }
    
    
    // 检查更新
    private void checkPluginUpdate() {
        TaskExecutor.execute(new PluginUpdateCheckTask(this));
    }
    
    /**
     * The update itself is handled later by a posted PluginUpdateRunnable, which receives the
     * AppInfo and the forceUpdate flag unchanged.
     */
    @Override
    public void onPluginUpdate(final AppInfo appInfo, final boolean forceUpdate) {
        if (PLUGIN_PACKAGE_NAME.equals(appInfo.getPackageName())) {
            post(new PluginUpdateRunnable(this, appInfo, forceUpdate));
        }
    }
    
    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate and drops the pending run callback.
        super.onDestroy();
        PackageMonitor.getInstance(this).removeListener(this);
        DownloadManager.getInstance(this).removeDownloadListener((DownloadListener) this);
        AppManager.getInstance(this).removeListener(this);
        DownloadManager.getInstance(this).removeInstallListener((InstallListener) this);
        this.removeCallback(run);
    }
    
    /**
     * 从assets复制插件apk到插件目录
     */
    private void loadAPKFromAssets() {
        // Copies the bundled asset into the plugin directory only when the target file does not
        // exist yet, so an existing file is never overwritten. Any I/O error is logged and
        // swallowed.
        try {
            // getDir with mode 0 gives the app-private directory named plugin, creating it when
            // absent.
            File apkInfo = new File(getDir("plugin", 0) + "/" + PLUGIN_NAME);
            if (!apkInfo.exists()) {
                InputStream isis = getAssets().open("AnzhiGameBattlePlatform.apk");
                FileOutputStream fos = new FileOutputStream(new File(getDir("plugin", 0)
                        + "/" + PLUGIN_NAME));
                byte[] buf = new byte[64];
                int ch = -1;
                // read returns -1 at end of stream; ch holds the byte count of each chunk, so a
                // final short chunk is written exactly.
                while ((ch = isis.read(buf)) != -1) {
                    fos.write(buf, 0, ch);
                }
                fos.close();
                isis.close();
            }
        } catch (final Exception e) {
            Logger.logException(e);
        }

    }
    
    
    
    
    /**
     * 游戏流通接口
     * 
     * @param what 游戏（对战平台请求/回复）的功能
     * @param game 包名
     * @param msg  携带的信息
     * @param callback 回调对战平台
     */
    @Override
    public void onGameBinder(int what, String game, String msg,IAnzhiBattlePlatformCallback callback){
    	// Looks up receiveDataFromGame(int, String, String, Object) on the loaded plugin class
    	// once and caches it in mReceiveMethod, so later messages skip the lookup. The callback is
    	// passed as a plain Object, and any reflection failure is logged instead of thrown.
    	try {
    		if (mReceiveMethod == null) {
    			mReceiveMethod = getMethod(mLoadClass, "receiveDataFromGame",
    					new Class[] { int.class, String.class, String.class,
    					Object.class });
    			// Allows the call even when the plugin method is not public.
    			mReceiveMethod.setAccessible(true);
    		}
    		// Invoked on mInstance with the four arguments in declared order.
    		mReceiveMethod.invoke(mInstance,what, game, msg,callback);

    	} catch (Exception e) {
                Logger.logException(e);
        }
    }
    
    
    @Override
    public void onDownloadCreated(final DownloadInfo downloadInfo) {
        // Each event forwarder below does nothing until getPluginClass returns a class. It then
        // calls the plugin method of the same name through invoke, passing the package name rather
        // than the DownloadInfo itself.
        if(getPluginClass() != null)
            invoke("onDownloadCreated", new Class<?>[] {
                    String.class
            }, new Object[] {
                downloadInfo.getPackageName()
            });
    }

    @Override
    public void onDownloadStateChanged(final long[] downloadIds, final int newState) {
        // Only the first id in downloadIds is looked up, so the array must hold at least one id.
        // When no DownloadInfo exists for it, the plugin is told to reload its whole list through
        // onRefreshList.
        if(getPluginClass() != null){
            DownloadInfo info = DownloadManager.getInstance(this).getDownloadInfo(
                    downloadIds[0]);
            if(info != null)
                invoke("onDownloadStateChanged", new Class<?>[] {
                        String.class, int.class
                }, new Object[] {
                        info.getPackageName(), newState
                });
            else
                invoke("onRefreshList", null, null);
        }

    }

    @Override
    public void onDownloadProgressed(final long id, final long totalBytes,
            final long currentBytes) {
        // Progress for an unknown id is dropped without a list refresh, unlike the state-change
        // and delete events.
        if(getPluginClass() != null){
            DownloadInfo info = DownloadManager.getInstance(this).getDownloadInfo(id);
            if(info != null)
                invoke("onDownloadProgressed", new Class<?>[] {
                        String.class, long.class,long.class
                    }, new Object[] {
                        info.getPackageName(), totalBytes, currentBytes
                    });
        }
    }

    @Override
    public void onDownloadDeleted(final long[] downloadIds) {
        // Same lookup as onDownloadStateChanged: first id only, with onRefreshList when the record
        // is gone.
        if(getPluginClass() != null){
            DownloadInfo info = DownloadManager.getInstance(this).getDownloadInfo(
                    downloadIds[0]);
            if(info != null)
                invoke("onDownloadDeleted", new Class<?>[] {
                        String.class
                }, new Object[] {
                    info.getPackageName()
                });
            else
                invoke("onRefreshList", null, null);
        }
    }

    @Override
    public void onPackageAdded(final PackageInfo pkgInfo, final boolean reinstall) {
        // Package events need no DownloadInfo lookup; the package name and flag go straight to the
        // plugin.
        if(getPluginClass() != null){
            invoke("onPackageAdded", new Class<?>[] {
                    String.class, boolean.class
                }, new Object[] {
                    pkgInfo.packageName, reinstall
                });
        }

    }

    @Override
    public void onPackageRemoved(final String packageName, final boolean updated) {
        if(getPluginClass() != null){
            invoke("onPackageRemoved", new Class<?>[] {
                    String.class, boolean.class
                }, new Object[] {
                    packageName, updated
                });
        }

    }

    @Override
    public void onInstallStart(final long downloadId) {
        // A missing download record means no plugin call at all, whereas onInstallEnd and
        // onInstallCancel fall back to onRefreshList.
        if (getPluginClass() != null) {
            final DownloadInfo info = DownloadManager.getInstance(this).getDownloadInfo(downloadId);
            if (info != null) {
                invoke("onInstallStart", new Class<?>[] {
                        String.class
                }, new Object[] {
                        info.getPackageName()
                });
            }
        }

    }

    @Override
    public void onInstallEnd(final long downloadId, final boolean succ) {
        // A known record sends the package name with the success flag; an unknown one triggers
        // onRefreshList.
        if (getPluginClass() != null) {
            final DownloadInfo info = DownloadManager.getInstance(this).getDownloadInfo(downloadId);
            if (info != null) {
                invoke("onInstallEnd", new Class<?>[] {
                        String.class, boolean.class
                }, new Object[] {
                        info.getPackageName(), succ
                });
            } else {
                invoke("onRefreshList", null, null);
            }
        }
    }

    @Override
    public void onInstallCancel(final long downloadId) {
        if (getPluginClass() != null) {
            final DownloadInfo info = DownloadManager.getInstance(this).getDownloadInfo(downloadId);
            if (info != null) {
                invoke("onInstallCancel", new Class<?>[] {
                        String.class
                }, new Object[] {
                        info.getPackageName()
                });
            } else {
                invoke("onRefreshList", null, null);
            }
        }
    }
    
    /**
     * 创建快捷方式
     */
    public void createShortcut(final Bitmap bitmap) {
        // Acts only when hasShortcut finds no shortcut and the shortcut setting is enabled. Any
        // stale shortcut with the same label is removed first. The duplicate extra set to false
        // asks the launcher not to add a second copy. The new shortcut opens
        // BattleplatformActivity directly, with the given bitmap as its icon.
        if(!hasShortcut()&&AppSettings.getInstance(this).isShortcutEnabled()){
            delShortCut(getString(2131493532));
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(2131493532));
            shortcut.putExtra("duplicate", false);
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setComponent(new ComponentName(getPackageName(), "com.priravan.market.ui.BattleplatformActivity"));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            sendBroadcast(shortcut);
        }
        
        
    }

  
   
    
    
    /**
     * 下载应用apk方法
     * 
     * @param appName
     *        应用名称
     * @param packageName
     *        包名
     * @param appsize
     *        下载的apk大小
     * @param appVersionCode
     *        应用的版本号
     * @param appVersionName
     *        应用的版本名称
     * @param appDownloadUrl
     *        应用下载url
     */

    public void startDownload(final long id, final String appName,final String packageName, final long appsize,
    		final int appVersionCode,final  String appVersionName,final String appDownloadUrl,String appiconUrl){
    	// Builds an AppInfo from the eight arguments, sets its type to 1 and hands it to
    	// DownloadManager.checkAndDownload with this activity as context.
    	Logger.debug("startDownload "+id);
    	AppInfo appInfo = new AppInfo();
    	appInfo.setId(id);
    	appInfo.setName(appName);
    	appInfo.setPackageName(packageName);
    	appInfo.setSize(appsize);
    	appInfo.setVersionCode(appVersionCode);
    	appInfo.setVersionName(appVersionName);
    	appInfo.setDownloadUrl(appDownloadUrl);
    	appInfo.setIconUrl(appiconUrl);
    	appInfo.setType(1);
        DownloadManager.getInstance(this).checkAndDownload(this, appInfo);
    }
    
    
    
    /**
     * 获取对战游戏特有的Id，游戏进行下载的时候会采用这个ID
     * 
     * @param packageName
     * 			 游戏包名
     */
    
    public long getAidForPlugin(String packageName){
        // Returns the id of the first record for this package that is not yet completed, or 0 when
        // there is none. Completed records are skipped, so a finished download gives 0. For
        // example, records [same package, completed, id 5] then [same package, pending, id 9] give
        // 9.
        long id =0;
        List<DownloadInfo> appList = DownloadManager.getInstance(this).getAllDownloadInfos();
        
        for(int i=0; i<appList.size();i++) {
            DownloadInfo info = appList.get(i);
            if(info.getPackageName().equals(packageName)){
                if (!info.isCompleted()) {
                    id = appList.get(i).getId();
                    break;
                }
            }
        }
        return id;
    }
    
    /**
     * 暂停下载对战游戏apk
     * 
     * @param downloadId
     *        下载的唯一值
     */
    
    public void pauseDownload(long downloadId){
        DownloadManager.getInstance(this).pauseDownload(downloadId);
    }
    
    /**
     * 继续下载对战游戏apk
     * 
     * @param downloadId
     *        下载的唯一值
     */
    
    public void resumeDownload(long downloadId){
        // Resumes through DownloadManager.resume, the counterpart of pauseDownload for the same
        // id.
        DownloadManager.getInstance(this).resume(downloadId);
    }

    /**
     * 安装对战游戏apk
     * 
     * @param downloadId
     *        下载的唯一值
     */
    
    public void installDownload(long downloadId){
        DownloadManager.getInstance(this).installDownloaded(downloadId, false, true);
    }
	
    /**
     * 保存图标
     * 
     * @param pkgName
     * 			包名
     * @param data
     * 			输入流
     * @param dataSize
     * 			输入流数据大小
     * @return 保存图片的路径
     */
    
    public String saveIcon(String pkgName,InputStream data,Integer dataSize){
        // Returns the path that IconStorage.saveIcon reports for the icon written from data.
        return IconStorage.saveIcon(this, pkgName, data, dataSize);
    }
    
    /**
     * 获取指定对战应用的图标路径
     * 
     * @param pkgName
     * 	       包名
     * @return 返回应用图标路径
     */
    
    public String getIconPath(String pkgName){
        // Looks up the stored icon path for the package through IconStorage.
        return IconStorage.getIconPath(this, pkgName);
    }
    
    /**
     * 获取指定下载id的下载状态
     * 
     * @param id
     *                        下载id
     */
    
    public Integer getDownloadState(long id){
        // The Integer from DownloadManager is returned as is, without mapping.
        return DownloadManager.getInstance(this).getDownloadState(id);
    }
    
    /**
     * 获取指定下载id的下载进程
     * 
     * @param id
     */
    
    public float getDownloadProgress(long id){
        return DownloadManager.getInstance(this).getDownloadProgress(id);
    }
    
    /**
     * 获取指定下载id的delta升级的进程
     * 
     * @param id
     * 			下载id
     */
    
    public float getDeltaProgress(long id){
        // Reads the initial progress of a delta download for this id.
        return DownloadManager.getInstance(this).getDeltaDownloadInitialProgress(id);
    }
    
    /**
     * 是否正在安装
     * 
     * @param id
     * 			下载id
     */
    
    public boolean isInstalling(long id){
        return DownloadManager.getInstance(this).isInstalling(id);
    }
    
    /**
     * 游戏列表模式
     */
	public int getBattleGameListMode() {
		// Fixed at 1; this activity offers no other list mode.
		return 1;
	}
	
	
	/**
	 * 关闭对战平台，若没有打开的MainActivity则先启动它。
	 */
	public void closeBattleApp() {
        // Scans the open activities for a MainActivity. When none is found, one is launched with
        // EXTRA_FORCE_SWITCH true and TAB_INDEX 0. In both cases this activity then finishes.
        boolean found = false;
        // Starting MainActivity before finish means the user is not left without a screen when
        // this was the only activity.
        // getAllActivity() lists MarketBaseActivity, of which MainActivity is one.
        for (MarketBaseActivity mActivity : getAllActivity()) {
            if (mActivity instanceof MainActivity) {
                found = true;
                break;
            }
        }
        if (!found) {
        	Intent intent = new Intent(this, MainActivity.class);
        	intent.putExtra("EXTRA_FORCE_SWITCH", true);
			intent.putExtra("TAB_INDEX", 0);
			startActivity(intent);
			
		}
        finish();
	}
	
	
	public void closeSingleMode() {
		// Sends code 4 with an empty string and null to the callback last stored by a game call.
		// Nothing is sent when that callback is null, and a RemoteException from the game side is
		// ignored.
		IAnzhiBattlePlatformCallback callback = IAIDLService.getCallback();
		if (callback != null) {
			try {
				callback.onGameCallback(4,"",null);
			} catch (RemoteException e) {

			}
		}
	}
	
}
