/*
 * Keeps user settings in the default SharedPreferences behind one process-wide instance, reading
 * and writing them through the inner PrefCache. PrefCache shares the valueCache map: reads return
 * a cached value when present and otherwise load from preferences, usually caching the result.
 * Writes commit synchronously and, only on success, update the cache and pass key, old and new
 * value to every registered SettingsListener. Setters compute the old value with the matching
 * getter before writing. Some values come from DataPref, DataPrefBranch, AppPrefs or a separate
 * clean preferences file instead, and those bypass valueCache.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.SilentDownloadManager;
import com.priravan.market.model.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.priravan.market.control.DownloadManager;

public class AppSettings {

    private static AppSettings instance;
    private Context context;
    private boolean picLoadAllowed = true;
    /**
     * Held only in memory: it starts at 0 in each process and nothing here stores it.
     */
    private int launchCount = 0;

    private List<SettingsListener> listeners;
    /**
     * Shared by every PrefCache method. A key must always be read with the type it was stored as,
     * since cached values are cast to Boolean, Integer, Long or String.
     */
    private Map<String, Object> valueCache;
    private SharedPreferences preferences;
    private PrefCache prefCache;

    public interface SettingsListener {
        void onSettingChanged(String key, Object oldValue, Object newValue);
    }

    private AppSettings(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefCache = new PrefCache();
        listeners = new ArrayList<SettingsListener>();
        valueCache = new HashMap<String, Object>();
    }
    
    /**
     * The Context of the first call is kept for the life of the process; later calls return the
     * same instance and ignore their argument.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);            
        }
        return instance;
    }

    // Favorite (收藏)

    public void setFavorite(boolean flag) {
        if (preferences != null) {
            // Java evaluates isFavorite() before putBoolean runs, so listeners receive the value
            // from before the write.
            prefCache.putBoolean("FAV", flag, isFavorite());
        }
    }

    public boolean isFavorite() {
        return prefCache.getBoolean("FAV", true);
    }

    // Follow (关注)

    public void setFollow(boolean flag) {
        if (preferences != null) {
            prefCache.putBoolean("FOLLOW", flag, isFollow());
        }
    }

    public boolean isFollow() {
        return prefCache.getBoolean("FOLLOW", true);
    }

    /** The count of recent games the user center shows; kept where the app reads it (DataPref). */
    public void setRecentGameCount(int count) {
        // Delegates to AppPrefs; no listener of this class is notified.
        AppPrefs.getInstance(context).setRecentGameCnt(count);
    }

    public void toggleKsus() {
        if (preferences != null) {
            prefCache.putBoolean("KSUS", !isKsus(), isKsus());
        }
    }

    public boolean isKsus() {
        // Reads SharedPreferences directly rather than through valueCache, defaulting to true.
        return (preferences != null) ? preferences.getBoolean("KSUS", true) : true;
    }
    
    // 视频自动播放
	public void setVideoAutoPlayFlag(int videoAutoPlayFlag) {
		if (preferences != null) {
			prefCache.putInt("KEY_VIDEO_AUTO_PLAY_FLAG", videoAutoPlayFlag,
					getVideoAutoPlayFlag());
		}
	}

	public int getVideoAutoPlayFlag() {
		// getInt caches whatever it returns, including this default. After the first read, a
		// change to the DataPrefBranch default is not seen until the key is written here.
		return prefCache.getInt("KEY_VIDEO_AUTO_PLAY_FLAG", DataPrefBranch
				.getInstance(context).getDefaultVideoPlay());
	}
    
    // 视频无声播放
	public void setVideoSilencePlay(boolean isSilence) {
		if (preferences != null) {
			prefCache.putBoolean("KEY_VIDEO_SILENCE_PLAY_V649", isSilence,
					isVideoSilencePlay());
		}
	}

	public boolean isVideoSilencePlay() {
		// As with the auto-play flag, the DataPrefBranch default only matters until the first read
		// caches a value.
		return prefCache.getBoolean("KEY_VIDEO_SILENCE_PLAY_V649", DataPrefBranch
				.getInstance(context).getDefaultVolumeSilence());
	}

    // ToggleNoLoadPic(无图模式)
    public void toggleNoLoadPic() {
        if (preferences != null) {
            prefCache.putBoolean("TAG_NO_LOAD_PIC", !isNoLoadPic(), isNoLoadPic());
        }
    }

    public boolean isPicLoadAllowed() {
        return picLoadAllowed;
    }

    /**
     * The result is held in picLoadAllowed and only changes when this method runs.
     * isPicLoadAllowed() returns whatever was computed last, which starts out true.
     */
    public synchronized void refreshPicLoadAllowed() {
        // True when any of the three holds. It is false only when the network is not disabled,
        // isConnected returns false and no-picture mode is on.
        picLoadAllowed = MarketApplication.isNetworkDisabled()
                || NetworkMonitor.getInstance(context).isConnected()
                || !isNoLoadPic();
    }

    public boolean isNoLoadPic() {
        return prefCache.getBoolean("TAG_NO_LOAD_PIC", false);
    }

    // WIFI下下载(只在 WIFI 下下载软件)
    public void toggleWifiDownloadOnly() {
        // Captured before the write so the branch below knows the previous value.
        boolean downloadWifiOnly = isWifiDownloadOnly();
        if (preferences != null) {
            prefCache.putBoolean("KDWW", !downloadWifiOnly, downloadWifiOnly);
        }

        // Runs when the setting was off and is being turned on while isWifiAvailable returns
        // false. The aids of the downloading tasks go to AppPrefs before pauseAllDownloads, so the
        // set records what was running, and repeated aids collapse in the Set.
        if ((!downloadWifiOnly) && (!NetworkMonitor.getInstance(context).isWifiAvailable())) {
            List<DownloadInfo> downloadInfos = DownloadManager.getInstance(context).getAllDownloadingInfos();
            Set<Long> suspendedTaskIds = new HashSet<Long>();
            for (DownloadInfo downloadInfo : downloadInfos) {
                suspendedTaskIds.add(downloadInfo.getAid());
            }
            AppPrefs.getInstance(context).setSuspendedTasks(suspendedTaskIds);
            DownloadManager.getInstance(context).pauseAllDownloads();
        }
    }

    public boolean isWifiDownloadOnly() {
        return prefCache.getBoolean("KDWW", true);
    }

    // DownloadTaskMaxCount(同时下载任务数)
    public void setDownloadTaskMaxCount(int maxCount) {
        if (preferences != null) {
            prefCache.putInt("download_task_max_count_new", maxCount, getDownloadTaskMaxCount());
        }
    }

    public int getDownloadTaskMaxCount() {
        // The default is computed on every call, before getInt checks the cache, and falls back to
        // the older string key. That string is parsed, so anything but a decimal integer there
        // makes Integer.parseInt throw NumberFormatException. With neither key stored the result
        // is 2.
        return prefCache.getInt("download_task_max_count_new", getDefaultDownloadTaskCount());
    }

    private int getDefaultDownloadTaskCount() {
        return Integer.parseInt(prefCache.getString("download_task_max_count", "2"));
    }

    // Auto Install(自动安装)

    public void toggleAutoInstall() {
        if (preferences != null) {
            // Both keys get the same value because isAutoInstall reads auto_install_new, which the
            // first write does not touch. From true, both become false and both writes report old
            // value true.
            prefCache.putBoolean("auto_install", !isAutoInstall(), isAutoInstall());
            prefCache.putBoolean("auto_install_new", !isAutoInstall(), isAutoInstall());
        }
    }

    public boolean isAutoInstall() {
        return prefCache.getBoolean("auto_install_new", true);
    }

    // 接收推送消息
    public boolean isPushMessage() {
        return prefCache.getBoolean("push_message", false);
    }

    // Cloud Push Service
    public boolean isPushCloud() {
        return prefCache.getBoolean("push_cloud", false);
    }

    public void setPushCloud(boolean flag) {
        if (preferences != null) {
            prefCache.putBoolean("push_cloud", flag, isPushCloud());
        }
    }

    public boolean isPushCloudSound() {
        return prefCache.getBoolean("push_cloud_sound", true);
    }

    public void setPushCloudSound(boolean flag) {
        if (preferences != null) {
            prefCache.putBoolean("push_cloud_sound", flag, isPushCloudSound());
        }
    }

    // Uninstall Residual(卸载残余)
    public void setUninstallResidual(boolean flag) {
        if (preferences != null) {
            // isUninstallResidual reads only uninstall_residual_new, so the old value passed to
            // the second write is still the one from before this call.
            prefCache.putBoolean("uninstall_residual", flag, isUninstallResidual());
            prefCache.putBoolean("uninstall_residual_new", flag, isUninstallResidual());
        }
    }

    public void toggleUninstallResidual() {
        if (preferences != null) {
            // The second line computes the same negation as the first, since the first write goes
            // to the key isUninstallResidual does not read.
            prefCache.putBoolean("uninstall_residual", !isUninstallResidual(), isUninstallResidual());
            prefCache.putBoolean("uninstall_residual_new", !isUninstallResidual(), isUninstallResidual());
        }
    }

    public boolean isUninstallResidual() {
        return prefCache.getBoolean("uninstall_residual_new", true);
    }

    // Delete Package File Automatically After Install(安装后自动删除安装包)

    public void toggleAutoDelApk() {
        if (preferences != null) {
            prefCache.putBoolean("auto_del_apk", !isAutoDelApk(), isAutoDelApk());
        }
    }

    public void setAutoDelApk(boolean flag){
        if (preferences != null) {
        prefCache.putBoolean("auto_del_apk", flag, isAutoDelApk());
        }
    }

    public boolean isAutoDelApk() {
        return prefCache.getBoolean("auto_del_apk", false);
    }

    public void setSdcardPrompt(boolean show) {
        if (preferences != null) {
            prefCache.putBoolean("is_sdcard_prompt", show, isSdcardPrompt());
        }
    }

    public boolean isSdcardPrompt() {
        return prefCache.getBoolean("is_sdcard_prompt", true);
    }

    public boolean isKeStatus() {
        return prefCache.getBoolean("KESTATUS", false);
    }

    public void setKeStatus(boolean sdcardStatus) {
        if (preferences != null) {
            prefCache.putBoolean("KESTATUS", sdcardStatus, isKeStatus());
        }
    }

    public void addListener(SettingsListener listener) {
        // Null and already registered listeners are ignored, so each listener is called at most
        // once per change.
        synchronized (listeners) {
            if ((listener != null) && (!listeners.contains(listener))) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(SettingsListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners(String key, Object oldValue, Object newValue) {
        synchronized (listeners) {
            // Callbacks run on the thread that made the write, while the lock on listeners is
            // held. The list is iterated directly, so callbacks must not add or remove listeners.
            for (SettingsListener listener : listeners) {
                listener.onSettingChanged(key, oldValue, newValue);
            }
        }
    }

    public void setDefaultSilentUpdate(boolean defaultSilentUpdate) {
        if (preferences != null) {
            prefCache.putBoolean("KEY_DEFAULT_SILENT_UPDATE", defaultSilentUpdate, isDefaultSilentUpdate());
        }
    }

    public boolean isDefaultSilentUpdate() {
        // forceCache is false, so the stored value is read from preferences on each call unless
        // setDefaultSilentUpdate has already cached one through putBoolean.
        return prefCache.getBooleanCached("KEY_DEFAULT_SILENT_UPDATE", true, false);
    }

    public boolean setSilentUpdate(boolean silentUpdate) {
        // Writes without checking preferences, and the follow-up action runs whether or not the
        // commit succeeded; the method always returns true.
        prefCache.putBoolean("KEY_SILENT_UPDATE", silentUpdate, isSilentUpdate());
        if (silentUpdate) {
            // Turning it on asks AppManager for a silent-update check; turning it off deletes
            // every silent download through SilentDownloadManager.
            AppManager.getInstance(context).checkSilentUpdate();
        } else {
            SilentDownloadManager.getInstance(context).deleteAllSilentDownload();
        }
        return true;
    }

    public boolean isNewSilentUpdate() {
        // Defaults chain: with nothing stored, isNewSilentUpdate falls back to isSilentUpdate,
        // which falls back to isDefaultSilentUpdate and its default true. The two outer keys then
        // cache true, while the default key stays uncached.
        return prefCache.getBooleanCached("KEY_NEW_SILENT_UPDATE", isSilentUpdate(), true);
    }

    public boolean setNewSilentUpdate(boolean silentUpdate) {
        prefCache.putBoolean("KEY_NEW_SILENT_UPDATE", silentUpdate, isNewSilentUpdate());
        if (silentUpdate) {
            AppManager.getInstance(context).checkSilentUpdate();
        } else {
            SilentDownloadManager.getInstance(context).deleteAllSilentDownload();
        }
        return true;
    }

    public boolean isSilentUpdate() {
        return prefCache.getBooleanCached("KEY_SILENT_UPDATE", isDefaultSilentUpdate(), true);
    }

    public int getDefaultDownloadStorage() {
        int location = 0;
        // On KitKat the answer is always 1, and any stored value is ignored.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            return 1;
        }
        // Expects at least two volume paths. The default becomes 1 only when the primary external
        // storage path plus a trailing slash is not the first volume but is the second; otherwise
        // it is 0. A stored value, once read, is cached and wins over this default.
        String[] sPaths = StorageDirs.getStorageVolumePaths(context
                .getSystemService(Context.STORAGE_SERVICE));
        if (!(Environment.getExternalStorageDirectory().getAbsolutePath() + "/").equals(sPaths[0])
                && (Environment.getExternalStorageDirectory().getAbsolutePath() + "/")
                .equals(sPaths[1])) {
            location = 1;
        }
        return prefCache.getInt(
                "KEY_DEFAULT_DOWNLOAD_STORAGE_LOCATION", location);
    }

    public void setDefaultDownloadStorage(int location) {
        // The old value passed to listeners comes from getDefaultDownloadStorage, so on KitKat it
        // is always 1.
        prefCache.putInt("KEY_DEFAULT_DOWNLOAD_STORAGE_LOCATION", location, getDefaultDownloadStorage());
    }

    public boolean isGameAssistant() {
        return prefCache.getBoolean("GAME_ASSISTANT_SWITCH", true);
    }

    public void setGameAssistant(boolean gameAssistant) {
        prefCache.putBoolean("GAME_ASSISTANT_SWITCH", gameAssistant, isGameAssistant());
    }

    public boolean isTmd() {
        return prefCache.getBoolean("TMD", true);
    }

    public boolean acceptTmd() {
        // One-way flag: true until accepted, then false; nothing here sets it back to true.
        prefCache.putBoolean("TMD", false, isTmd());
        return true;
    }

    public boolean isPrivacyDisclaimer() {
        return prefCache.getBoolean(
                "PRIVACY_DISCLAIMER", true);
    }

    public boolean acceptPrivacyDisclaimer() {
        // Same one-way pattern as acceptTmd; the return is always true.
        prefCache.putBoolean("PRIVACY_DISCLAIMER", false, isPrivacyDisclaimer());
        return true;
    }

    public boolean isTouchDisclaimer() {
        return prefCache.getBoolean("KTOUCH_DISCLAIMER", true);
    }

    public void acceptTouchDisclaimer() {
        prefCache.putBoolean("KTOUCH_DISCLAIMER", false, isTouchDisclaimer());
    }

    public boolean isRootQuickInstall() {
        return prefCache.getBoolean("ROOT_QUICK_INSTALL", false);
    }

    public void setRootQuickInstall(boolean flag) {
        prefCache.putBoolean("ROOT_QUICK_INSTALL", flag, isRootQuickInstall());
    }

    public void setDefaultInstallLocation(int location) {
        prefCache.putInt("KEY_DEFAULT_INSTALL_LOCATION", location, getDefaultInstallLocation());
    }

    public int getDefaultInstallLocation(){
        return prefCache.getInt("KEY_DEFAULT_INSTALL_LOCATION", 0);
    }

    class PrefCache {

        protected boolean getBoolean(String key, boolean defaultValue) {
            return getBooleanCached(key, defaultValue, true);
        }

        protected boolean getBooleanCached(String key, boolean defaultValue, boolean forceCache) {
            // A cached non-null value wins; a cached null falls through to preferences. Whether
            // the result is cached depends on forceCache, so with false a later read goes back to
            // preferences.
            if (valueCache.containsKey(key)) {
                Object value = valueCache.get(key);
                if (value != null) {
                    return ((Boolean) value).booleanValue();
                }
            }
            boolean result = preferences.getBoolean(key, defaultValue);
            if (forceCache) {
                valueCache.put(key, result);
            }
            return result;
        }

        protected int getInt(String key, int defaultValue) {
            if (valueCache.containsKey(key)) {
                Object value = valueCache.get(key);
                if (value != null) {
                    return ((Integer) value).intValue();
                }
            }
            Integer result = preferences.getInt(key, defaultValue);
            // Caches the value even when it is the default, so a later call with a different
            // default still returns this one.
            valueCache.put(key, result);
            return result;
        }

        protected long getLong(String key, long defaultValue) {
            if (valueCache.containsKey(key)) {
                Object value = valueCache.get(key);
                if (value != null) {
                    return ((Long) value).longValue();
                }
            }
            Long result = preferences.getLong(key, defaultValue);
            valueCache.put(key, result);
            return result;
        }

        protected String getString(String key, String defaultValue) {
            // Unlike the other readers, a cached null is returned as is, because only containsKey
            // is checked.
            if (valueCache.containsKey(key)) {
                return (String) valueCache.get(key);
            }
            String result = preferences.getString(key, defaultValue);
            valueCache.put(key, result);
            return result;
        }

        protected void putBoolean(String key, boolean value, boolean oldValue) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            // commit writes synchronously and returns false on failure; the cache then keeps its
            // previous entry and no listener is told.
            if (editor.commit()) {
                valueCache.put(key, value);
                notifyListeners(key, oldValue, value);
            }
        }

        protected void putInt(String key, int value, int oldValue) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            if (editor.commit()) {
                valueCache.put(key, value);
                notifyListeners(key, oldValue, value);
            }
        }

        protected void putLong(String key, long value, long oldValue) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            if (editor.commit()) {
                valueCache.put(key, value);
                notifyListeners(key, oldValue, value);
            }
        }

    }

    /**
     * Root 一键安装开关切换:
     * 已开启时关闭开关, 否则尝试获取 Root 权限并按结果设置开关.
     */
    public void updateRootQuickInstall() {
        if (isRootQuickInstall()) {
            setRootQuickInstall(false);
        } else {
            requestRootAccess();
        }
    }

    public void requestRootAccess() {
        try {
            // Any Throwable from the root check is logged and leaves ROOT_QUICK_INSTALL unchanged;
            // otherwise the setting takes the check's result, true or false.
            boolean flag = StorageUtil.checkRootAccess();
            Logger.info("root accessRoot " + (flag ? "succeed" : "failed"));
            setRootQuickInstall(flag);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
    
    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }
    
    public int getLaunchCount() {
        return launchCount;
    }
    
    /**
     * 记录启动检查时间
     */
    public void recordLaunchCheckTime() {
        // The old value for listeners is read first, 0 when nothing was recorded.
        prefCache.putLong("KEY_CHECK_LAUNCH_TMS", System.currentTimeMillis(),
                prefCache.getLong("KEY_CHECK_LAUNCH_TMS", 0));
    }
    
    // 距上次记录超过 7 天
    public boolean isLaunchCheckDue() {
        // With no recorded time the stored value is 0, so the difference is the whole epoch time
        // and the check is due whenever AppPrefs.isCheckLaunch is true.
        return AppPrefs.getInstance(context).isCheckLaunch() 
                && System.currentTimeMillis() - prefCache.getLong("KEY_CHECK_LAUNCH_TMS", 0)
                > 604800000L;
    }

    /** Signed in: the user centre gave this device a user name. */
    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats both null and an empty string as no name.
        return !android.text.TextUtils.isEmpty(getAccountName());
    }

    public String getAccountName() {
        return com.priravan.market.persist.DataPref.getInstance(context).getUserName();
    }

    /** The name a comment shows for a user who is not signed in. */
    public String getDefaultName() {
        return com.priravan.market.persist.DataPref.getInstance(context).getCommentAnonymousNick();
    }

    /** The deep-clean page's short name for {@link #getInstance}. */
    public static AppSettings get(Context context) {
        return getInstance(context);
    }

    /** The deep-clean page's settings, as the server's clean config left them (DataPref). */
    public boolean isMemoryCleanEnabled() {
        return com.priravan.market.persist.DataPref.getInstance(context).cleanMemOn();
    }

    public boolean isDeepCleanEnabled() {
        // Any getCleanMethodTC value above 0 enables it; 0 or a negative value disables it.
        return com.priravan.market.persist.DataPref.getInstance(context).getCleanMethodTC() > 0;
    }

    public String getDeepCleanPackage() {
        return com.priravan.market.persist.DataPref.getInstance(context).getTencentGuidePkg();
    }

    /** When the memory was last cleaned from the clean shortcut, in ms. */
    public long getLastCleanTime() {
        // Uses its own clean preferences file, outside valueCache, and returns 0 when nothing was
        // saved.
        return context.getSharedPreferences("clean", Context.MODE_PRIVATE).getLong("last_clean_time", 0);
    }

    public void setLastCleanTime(long time) {
        // apply writes asynchronously and notifies no SettingsListener.
        context.getSharedPreferences("clean", Context.MODE_PRIVATE).edit().putLong("last_clean_time", time).apply();
    }

    /** The market session id the event pages are opened with. */
    public String getSessionId() {
        return com.priravan.market.persist.DataPref.getInstance(context).getSID();
    }

    // What the plug-in screen hands its plug-in: the skin in use and the device id.
    public String getCurrentThemeName() {
        return com.priravan.market.persist.DataPref.getInstance(context).getCurrentThemeName();
    }

    public String getDeviceID() {
        return com.priravan.market.persist.DataPref.getInstance(context).getDeviceID();
    }

    /** Whether screens may put their shortcut on the home screen. */
    public boolean isShortcutEnabled() {
        // Defaults to true; nothing in this class writes the key.
        return prefCache.getBoolean("shortcut_enabled", true);
    }

    // Sina Weibo sharing: the endpoints are the SINA_WEIBO entries of the server config (DataPref), the token the one
    // the Weibo login screen saved.
    public String getWeiboShareUrl() {
        return com.priravan.market.persist.DataPref.getInstance(context).getSinaShareInfo().getShareUrl1();
    }

    public String getWeiboBackupShareUrl() {
        return com.priravan.market.persist.DataPref.getInstance(context).getSinaShareInfo().getShareUrl2();
    }

    /** The login address, a format taking the encoded user name and password. */
    public String getWeiboLoginUrl() {
        return com.priravan.market.persist.DataPref.getInstance(context).getSinaShareInfo().getAuthoUrl1();
    }

    public String getWeiboImageUrl() {
        return com.priravan.market.persist.DataPref.getInstance(context).getSinaShareInfo().getIconUrl1();
    }

    public WeiboToken getWeiboToken() {
        WeiboToken token = new WeiboToken();
        // Read straight from preferences, bypassing valueCache: a missing token is null and the
        // two times are 0.
        token.setAccessToken(preferences.getString("weibo_access_token", null));
        token.setExpiresIn(preferences.getLong("weibo_expires_in", 0));
        token.setIssuedTime(preferences.getLong("weibo_issued_time", 0));
        return token;
    }

    public void saveWeiboToken(WeiboToken token) {
        // getWindowMillis is stored under weibo_expires_in and getLastShareTime under
        // weibo_issued_time, the keys getWeiboToken loads into setExpiresIn and setIssuedTime.
        // apply is asynchronous and no listener is notified.
        preferences.edit().putString("weibo_access_token", token.getAccessToken())
                .putLong("weibo_expires_in", token.getWindowMillis())
                .putLong("weibo_issued_time", token.getLastShareTime()).apply();
    }
}
