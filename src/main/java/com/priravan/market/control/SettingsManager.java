/*
 * Keeps the app's user settings in the default SharedPreferences file through one process-wide
 * instance, with an in-memory map in front of it. Getters go through the inner CachePref: a cached
 * value wins, otherwise the preference is read with a default and usually cached. Setters read the
 * current value first, commit synchronously, and only after a successful commit update the cache
 * and tell every registered SettingsObserver the key, old and new value. Some setters also act:
 * Wi-Fi-only download can pause downloads, silent-update toggles start a check or delete silent
 * downloads, and root quick install probes root access.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.util.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsManager {
    /**
     * These mode values are only stored and returned by setMobileDownloadMode and
     * getMobileDownloadMode; nothing in this class acts on them.
     */
    public static final int DOWNLOAD_IN_MOBILE_MODE_TIP = 0;
    public static final int DOWNLOAD_IN_MOBILE_MODE_STILL_DOWNLOAD = 1;
    public static final int DOWNLOAD_IN_MOBILE_MODE_SUSPEND = 2;
    /**
     * 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, one week. The int product fits below
     * Integer.MAX_VALUE, so it does not overflow before it is widened to long.
     */
    private static final long AWEEK_MILLIONSECONDS = 1000 * 60 * 60 * 24 * 7;

    private static final String KEY_HIDE_PUSH_OPTION = "hide_push_option";
    private static final String KEY_HIDE_CLOUD_PUSH_OPTION = "hide_cloud_push_option";
    private static final String KEY_DEFAULT_INSTALL_LOCATION = "KEY_DEFAULT_INSTALL_LOCATION";
    private static final String KEY_CERTIFY_STATUS = "KCSTATUS";
    private static final String KEY_ENCODING_STATUS = "KESTATUS";
    private static final String KEY_GAME_ASSISTANT_SWITCH = "GAME_ASSISTANT_SWITCH";

    /**
     * The old key holds the limit as a String and the new key holds it as an int.
     * getCurrentMaxDownloadingCount reads the new key and falls back to the parsed old one.
     */
    public static final String KEY_MAX_ACTIVE_DOWNLOAD_TASKS_NUMBER_OLD = "download_task_max_count";
    public static final String KEY_MAX_ACTIVE_DOWNLOAD_TASKS_NUMBER = "download_task_max_count_new";

    public static final String KEY_INSTALL_COMPLETE_DELAPK = "auto_del_apk";

    public static final String KEY_SHOW_LIST_ANIM = "KALA";
    private static final String KEY_DEFAULT_DOWNLOAD_STORAGE_LOCATION = "KEY_DEFAULT_DOWNLOAD_STORAGE_LOCATION";

    public static final String TAG_NO_LOAD_PIC = "TAG_NO_LOAD_PIC";

    /**
     * 显示收藏的tag
     */
    public static final String TAG_FAVORITES = "FAV";
    /**
     * 显示关注的tag
     */
    public static final String TAG_FOLLOWS = "FOLLOW";
    /**
     * 皮肤名称
     */
    public static final String TAG_SKIN_NAME12 = "TS";

    private static final String TAG_INSTALLED_UPDATE_SETTING = "KSUS";

    private static final String KEY_VIDEO_AUTO_PLAY_FLAG = "KEY_VIDEO_AUTO_PLAY_FLAG"; //  是否自动播放
    private static final String KEY_VIDEO_SILENCE_PLAY = "KEY_VIDEO_SILENCE_PLAY"; //  是否播放时，静音
    public static final String KEY_AUTO_INSTALL = "auto_install";
    public static final String KEY_AUTO_INSTALL_NEW = "auto_install_new";
    public static final String KEY_AUTO_ORIENTATION_NEW = "auto_orientation_new";
    
    public static final String KEY_PUSH_MESSAGE = "push_message";
    public static final String KEY_PUSH_CLOUD = "push_cloud";
    public static final String KEY_PUSH_CLOUD_SOUND = "push_cloud_sound";
    public static final String KEY_DOWNLOAD_WIFI_ONLY = "KDWW";
    public static final String KEY_UNINSTALL_RESIDUAL_NEW = "uninstall_residual_new";
    public static final String KEY_UNINSTALL_RESIDUAL = "uninstall_residual";

    public static final String NAMERANDOM = "DOEKLW";
    public static final String PWDRANDOM = "JLEKSW";

    private static final String TAG_SDCARD_PROMPT = "is_sdcard_prompt";

    /**
     * Called on the thread that made the change, after the value is committed and cached, while
     * the observer list's lock is held.
     */
    public static interface SettingsObserver {

        void onSettingsChange(String key, Object oldValue, Object newValue);
    }

    /**
     * Created lazily by getInstance and kept in this static field from then on.
     */
    private static SettingsManager sInstance;

    private SharedPreferences mPref;

    private Context mContext;

    private List<SettingsObserver> mSettingsObs;
    /**
     * Key to the last value read or written, boxed as Boolean, Integer, Long or String. The type
     * under a key must match the getter used for it, because the getters cast without checking.
     */
    private Map<String, Object> mValueCache;

    /**
     * The first caller's context is kept and used for the preferences file and for every manager
     * lookup made later.
     */
    private SettingsManager(Context context) {
        mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mCachePref = new CachePref();
        mSettingsObs = new ArrayList<SettingsManager.SettingsObserver>();
        mValueCache = new HashMap<String, Object>();
    }

    /**
     * Synchronized so concurrent first calls build only one instance. A context passed after the
     * first call is ignored.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsManager(context);
        }
        return sInstance;
    }

    /**
     * Empties the cache before wiping the file, so no stale value is served afterwards. Observers
     * are not notified, and the result is that of the synchronous commit.
     */
    public boolean clear() {
        mValueCache.clear();
        return mPref.edit().clear().commit();
    }
    private CachePref mCachePref;
    /**
     * 是否显示收藏的app
     */
    public void setFavorites(boolean on) {
        if (mPref == null) {
            return;
        }
        // The old value is read before the write so observers get the previous state. The default
        // is true.
        mCachePref.putBoolean(TAG_FAVORITES, on, getFavorites());
    }

    public boolean getFavorites() {
        return mCachePref.getBoolean(TAG_FAVORITES, true);
    }

    /**
     * 是否显示关注的用户
     */
    public void setFollows(boolean on) {
        if (mPref == null) {
            return;
        }
        mCachePref.putBoolean(TAG_FOLLOWS, on, getFollows());
    }

    public boolean getFollows() {
        return mCachePref.getBoolean(TAG_FOLLOWS, true);
    }

    public void setUpdateSetting(boolean on) {
        if (mPref == null) {
            return;
        }
        mCachePref.putBoolean(TAG_INSTALLED_UPDATE_SETTING, on, isNotifyUpdate());
    }

    /**
     * isNotifyUpdate is evaluated twice, both times before the write. For example, stored true
     * writes false and reports old true.
     */
    public void switchUpdateSetting() {
        if (mPref == null) {
            return;
        }
        mCachePref.putBoolean(TAG_INSTALLED_UPDATE_SETTING, !isNotifyUpdate(), isNotifyUpdate());
    }

    public boolean isNotifyUpdate() {
        // Reads the file directly, not through the cache. It still sees every write, because
        // CachePref commits to the same file before caching.
        return mPref != null ? mPref.getBoolean(TAG_INSTALLED_UPDATE_SETTING, true) : true;
    }

    public void setVideoAutoPlayFlag(int flag) {
        if (mPref == null)
            return;
        mCachePref.putInt(KEY_VIDEO_AUTO_PLAY_FLAG, flag, getVideoAutoPlayFlag());
    }

    public int getVideoAutoPlayFlag() {
        // The default comes from DataPrefBranch only on the first read. After that the cached
        // value is returned, so a later change to that default is not seen until clear().
        return mCachePref.getInt(KEY_VIDEO_AUTO_PLAY_FLAG, DataPrefBranch.getInstance(mContext)
                .getDefaultVideoPlay());
    }

    private static final String KEY_SILENT_UPDATE_TIPS = "KEY_SILENT_UPDATE_TIPS";

    /** True once the silent-update tip has been shown. */
    public boolean isSilentUpdateTips() {
        return mPref != null && mPref.getBoolean(KEY_SILENT_UPDATE_TIPS, false);
    }

    /**
     * Can only set the flag to true. It writes straight to the file, so neither the cache nor the
     * observers see it.
     */
    public void setSilentUpdateTips() {
        if (mPref == null)
            return;
        mPref.edit().putBoolean(KEY_SILENT_UPDATE_TIPS, true).commit();
    }

    private static final String KEY_VIDEO_SILENCE_PLAY_V649 = "KEY_VIDEO_SILENCE_PLAY_V649";

    public void setVideoSilencePlayState(boolean silence) {
        if (mPref == null)
            return;
        mCachePref.putBoolean(KEY_VIDEO_SILENCE_PLAY_V649, silence, isSilencePlay());
    }

    public boolean isSilencePlay() {
        // Same caching as the video auto-play flag: the DataPrefBranch default applies only until
        // a value is cached.
        return mCachePref.getBoolean(KEY_VIDEO_SILENCE_PLAY_V649, DataPrefBranch.getInstance(
                mContext).getDefaultVolumeSilence());
    }

    /**
     * Writes the same key as switchNoLoadPic. isShowIcon is not updated until checkShowIcon runs
     * again.
     */
    public void setLowFlowMode(boolean lowFlow) {
        if (mPref == null)
            return;
        mCachePref.putBoolean(TAG_NO_LOAD_PIC, lowFlow, isNoLoadPic());
    }

    public void switchNoLoadPic() {
        if (mPref == null)
            return;
        mCachePref.putBoolean(TAG_NO_LOAD_PIC, !isNoLoadPic(), isNoLoadPic());
    }

    /**
     * Held in memory only. It starts true and changes only in checkShowIcon.
     */
    private boolean isShowIcon = true;

    public boolean isShowIcon() {

        return isShowIcon;
    }

    public synchronized void checkShowIcon() {
        // Icons show if any of three holds: the network-disabled flag is set, Wi-Fi is available,
        // or no-load-pic is off. For example, mobile data with low-flow mode on gives false.
        isShowIcon = MarketApplication.isNetworkDisabled()
                || Connectivity.getInstance(mContext).isWifiAvailable() || (!isNoLoadPic());
    }

    public boolean isNoLoadPic() {

        return mCachePref.getBoolean(TAG_NO_LOAD_PIC, false);
    }
    public void setDwonloadOnlyWifi(boolean dwonloadOnlyWifi) {
        // The old value is captured before the write. Downloads are paused only on a change from
        // false to true while Wi-Fi is unavailable; turning the option off, or setting true again,
        // pauses nothing.
        boolean oldValue=isDownloadOnlyWifi();
        if (mPref != null) {
            mCachePref.putBoolean(KEY_DOWNLOAD_WIFI_ONLY, dwonloadOnlyWifi , oldValue);
        }
        Context context  = mContext;
        
        if (!oldValue && dwonloadOnlyWifi && !Connectivity.getInstance(context).isWifiAvailable()) {
            DownloadManager.getInstance(context).pauseAllDownloads();
        }
    }
    
    public void switchDwonloadOnlyWifi() {
        // When this turns the option on without Wi-Fi, every downloading task's aid is saved with
        // DataPref.saveSuspendedDownloads before pauseAllDownloads. The ids are therefore
        // collected while the tasks are still downloading, and the HashSet drops duplicate aids.
        boolean oldValue=isDownloadOnlyWifi();
        if (mPref != null) {
            mCachePref.putBoolean(KEY_DOWNLOAD_WIFI_ONLY, !oldValue , oldValue);
        }
        Context context  = mContext;
        if (!oldValue && !Connectivity.getInstance(context).isWifiAvailable()) {
            List<DownloadInfo> list = DownloadManager.getInstance(context)
                    .getAllDownloadingInfos();
            Set<Long> aids = new HashSet<Long>();
            for (DownloadInfo info : list) {
                aids.add(info.getAid());
            }
            DataPref.getInstance(context).saveSuspendedDownloads(aids);
            DownloadManager.getInstance(context).pauseAllDownloads();
        }
    }  
    public boolean isDownloadOnlyWifi() {
        // Defaults to true, so downloads are Wi-Fi-only until the user turns this off.
        return mCachePref.getBoolean(KEY_DOWNLOAD_WIFI_ONLY, true);
    }

    public void setCurrentMaxDownloadingCount(int count) {
        if (mPref != null) {
            mCachePref.putInt(KEY_MAX_ACTIVE_DOWNLOAD_TASKS_NUMBER, count, getCurrentMaxDownloadingCount());
        }
    }

    public int getCurrentMaxDownloadingCount() {
        // The fallback argument is computed on every call, even on a cache hit, so the old key is
        // parsed each time. With nothing stored, "2" is parsed and 2 is returned.
        return mCachePref.getInt(KEY_MAX_ACTIVE_DOWNLOAD_TASKS_NUMBER, getMaxActiveDownloadTasksNumberOld());
    }

    private int getMaxActiveDownloadTasksNumberOld() {

        // Integer.parseInt throws NumberFormatException if the old key holds a non-numeric string.
        return Integer.parseInt(mCachePref.getString(KEY_MAX_ACTIVE_DOWNLOAD_TASKS_NUMBER_OLD, "2"));
    }
    
    
    public void setAutoInstall(boolean auto) {
        if (mPref != null) {
            // Both keys get the same value. isAutoInstall reads only the new key, which the first
            // write leaves alone, so both writes report the same old value and observers hear of
            // each key.
            mCachePref.putBoolean(KEY_AUTO_INSTALL, auto, isAutoInstall());
            mCachePref.putBoolean(KEY_AUTO_INSTALL_NEW, auto, isAutoInstall());
        }
    }

    public void switchAutoInstall(){
        if (mPref != null) {
            // The first write changes only the old key, so the second line still reads the
            // original value. Both keys get the same negation; for example, stored true makes both
            // false.
            mCachePref.putBoolean(KEY_AUTO_INSTALL, !isAutoInstall(), isAutoInstall());
            mCachePref.putBoolean(KEY_AUTO_INSTALL_NEW, !isAutoInstall(), isAutoInstall());
        }
    }

    public boolean isAutoInstall() {
        return mCachePref.getBoolean(KEY_AUTO_INSTALL_NEW, true);
    }
    
    public void setPushMessage(boolean show) {
        if (mPref != null) {
            mCachePref.putBoolean(KEY_PUSH_MESSAGE, show, isPushMessage());
        }
    }
    
    public void switchPushMessage() {
        if (mPref != null) {
            mCachePref.putBoolean(KEY_PUSH_MESSAGE, !isPushMessage(), isPushMessage());
        }
    }

    public boolean isPushMessage() {
        return mCachePref.getBoolean(KEY_PUSH_MESSAGE, false);
    }

    public boolean isCloudPush(){
        return mCachePref.getBoolean(KEY_PUSH_CLOUD, false);
    }

    public void setCloudPush(boolean open){
        if(mPref!=null){
            mCachePref.putBoolean(KEY_PUSH_CLOUD, open, isCloudPush());
        }
    }

    public void switchCloudPush(){
        if(mPref!=null){
            mCachePref.putBoolean(KEY_PUSH_CLOUD, !isCloudPush(), isCloudPush());
        }
    }

    public boolean isCloudPushSound(){
        return mCachePref.getBoolean(KEY_PUSH_CLOUD_SOUND , true);
    }

    public void setCloudPushSound(boolean open){
        if(mPref!=null){
            mCachePref.putBoolean(KEY_PUSH_CLOUD_SOUND, open, isCloudPushSound());
        }
    }

    public void switchCloudPushSound(){
        if(mPref!=null){
            mCachePref.putBoolean(KEY_PUSH_CLOUD_SOUND, !isCloudPushSound(), isCloudPushSound());
        }
    }
    
    public void setScreenUninstallResidual(boolean auto) {
        if (mPref != null) {
            // Same two-key pattern as auto-install: the getter reads only the _NEW key, so the
            // first write does not shift the old value reported by the second.
            mCachePref.putBoolean(KEY_UNINSTALL_RESIDUAL, auto, isUninstallResidual());
            mCachePref.putBoolean(KEY_UNINSTALL_RESIDUAL_NEW, auto, isUninstallResidual());
        }
    }
    
    public void swtichUninstallResidual(){
        if (mPref != null) {
            // Both lines read the original value, because the first write touches only the key the
            // getter does not read.
            mCachePref.putBoolean(KEY_UNINSTALL_RESIDUAL, !isUninstallResidual(), isUninstallResidual());
            mCachePref.putBoolean(KEY_UNINSTALL_RESIDUAL_NEW, !isUninstallResidual(), isUninstallResidual());
        }
    }

    public boolean isUninstallResidual() {
        return mCachePref.getBoolean(KEY_UNINSTALL_RESIDUAL_NEW, true);
    }
    
    public void swtichAutoDeleteAPK() {
        if (mPref != null) {
        	// Old and new values come from isAutoDeleteAPK read before the write. The default is
        	// false.
        	mCachePref.putBoolean(KEY_INSTALL_COMPLETE_DELAPK, !isAutoDeleteAPK(), isAutoDeleteAPK());
        }
    }

    public void setAutoDeleteAPK(boolean auto) {
        if (mPref != null) {
        	mCachePref.putBoolean(KEY_INSTALL_COMPLETE_DELAPK, auto, isAutoDeleteAPK());
        }
    }
    
    public boolean isAutoDeleteAPK() {
        return mCachePref.getBoolean(KEY_INSTALL_COMPLETE_DELAPK, false);
    }

    public void setSDCardExitPrompt(boolean isPrompt) {
        if (mPref != null) {
        	mCachePref.putBoolean(TAG_SDCARD_PROMPT, isPrompt,promptSDCardUnavailableOnDownload());
        }
    }

    public void swtichSDCardExitPrompt() {
        if (mPref != null) {
        	// promptSDCardUnavailableOnDownload is read twice before the write, giving new = !old.
        	// The default is true.
        	mCachePref.putBoolean(TAG_SDCARD_PROMPT, !promptSDCardUnavailableOnDownload(),promptSDCardUnavailableOnDownload());
        }
    }
    
    public boolean promptSDCardUnavailableOnDownload() {
        return mCachePref.getBoolean(TAG_SDCARD_PROMPT, true);
    }

    private static final String SHOW_FLOWRATE_CONFIRM = "SFC";

    public boolean isShowFlowRateConfrim(){
        // Defaults to true, so the confirmation shows until it is turned off.
        return mCachePref.getBoolean(SHOW_FLOWRATE_CONFIRM, true);
    }

    public void setShowFlowRateConfirm(boolean show){
        if (mPref != null) {
         mCachePref.putBoolean(SHOW_FLOWRATE_CONFIRM, show, isShowFlowRateConfrim());
       }
    }
    private static final String SHOW_REPLACE_COMMENT="REPLACE_COMMENT";
    /**
     * Defaults to true, so this confirmation also shows until it is turned off.
     */
    public boolean isShowReplaceCommentConfrim(){
        return mCachePref.getBoolean(SHOW_REPLACE_COMMENT, true);
    }
    public void setShowReplaceCommentConfrim(boolean show){
        if (mPref != null) {
            mCachePref.putBoolean(SHOW_REPLACE_COMMENT, show, isShowReplaceCommentConfrim());
        }
    }

    private static final String KEY_HOMEFEATURE_COUNT = "KEY_HOMEFEATURE_COUNT";
    /**
     * Writes the key read by getHomeFeatureCount, which returns 0 when nothing is stored.
     */
    public void setListItemCount(int size){
        if (mPref != null) {
            mCachePref.putInt(KEY_HOMEFEATURE_COUNT, size, getHomeFeatureCount());
        }
    }
    public int getHomeFeatureCount(){
        return mCachePref.getInt(KEY_HOMEFEATURE_COUNT, 0);
    }
    
    /**
     * 是否加密
     */
    public boolean getEncodingStatus() {
        // Defaults to false when nothing is stored.
        return mCachePref.getBoolean(KEY_ENCODING_STATUS, false);
    }

    public void setEncodingStatus(boolean b) {
        if (mPref != null) {
            mCachePref.putBoolean(KEY_ENCODING_STATUS, b, getEncodingStatus());
        }

    }
    
    public boolean getCertifyStatus() {
        // Also defaults to false.
        return mCachePref.getBoolean(KEY_CERTIFY_STATUS,false);
    }

    public void setCertifyStatus(boolean b) {
        if (mPref != null) {
        	mCachePref.putBoolean(KEY_CERTIFY_STATUS, b, getCertifyStatus());
        }

    }

    public String getCurrentSkinName(){
        // Defaults to the app's own package name when no skin has been stored.
        return mCachePref.getString(TAG_SKIN_NAME12,mContext.getPackageName());
    }

    public void setSkinName(String skinName){
        if (mPref != null) {
        	mCachePref.putString(TAG_SKIN_NAME12, skinName, getCurrentSkinName());
        }
    }

    public boolean isShowListAni(){
        return mCachePref.getBoolean(KEY_SHOW_LIST_ANIM, false);
    }

    public void setShowListAni(boolean showListAni){
        if (mPref != null) {
            mCachePref.putBoolean(KEY_SHOW_LIST_ANIM, showListAni, isShowListAni());
        }
    }
    
    public void registerSettingsObserver(SettingsObserver observer) {
        synchronized (mSettingsObs) {
            // Ignores null and any observer already in the list, as judged by equals.
            if (observer != null && !mSettingsObs.contains(observer)) {
                mSettingsObs.add(observer);
            }
        }
    }

    public void unregisterSettingsObserver(SettingsObserver observer) {
        synchronized (mSettingsObs) {
            mSettingsObs.remove(observer);
        }
    }

    private void notifySettingsChange(String key, Object oldValue, Object newValue) {
        synchronized (mSettingsObs) {
            // Each callback runs under the list's lock. That lock can be re-entered by the same
            // thread, so a callback that adds or removes an observer changes the list while it is
            // being iterated.
            for (SettingsObserver obs : mSettingsObs) {
                obs.onSettingsChange(key, oldValue, newValue);
            }
        }
    }

    public void switchShowListAni() {
        // Both arguments are read before the write, so the new value is the negation of the stored
        // one.
        mCachePref.putBoolean(KEY_SHOW_LIST_ANIM, !isShowListAni(),isShowListAni());
    }

    /**
     * An inner class that works on the outer mPref, mValueCache and notifySettingsChange. It is
     * the single read-and-write path for every cached setting.
     */
    class CachePref {

        protected boolean getBoolean(String key, boolean defValue) {
            return getBoolean(key, defValue, true);
        }

        protected boolean getBoolean(String key, boolean defValue, boolean isCache) {
            // A cached null is skipped and the file is read instead.
            if (mValueCache.containsKey(key)) {
                Object value = mValueCache.get(key);
                if (value != null)
                    return ((Boolean) value).booleanValue();
            }
            boolean ret = mPref.getBoolean(key, defValue);
            // When isCache is false, the value read is returned without being stored. A later
            // write through putBoolean still caches the key.
            if (isCache)
                mValueCache.put(key, ret);
            return ret;
        }
        
        protected int getInt(String key, int defValue) {
            if (mValueCache.containsKey(key)) {
                Object value = mValueCache.get(key);
                if (value != null)
                    return ((Integer) value).intValue();
            }
            int ret = mPref.getInt(key, defValue);
            // Always caches what it read, including the default when the key is absent.
            mValueCache.put(key, ret);
            return ret;
        }
        protected long getLong(String key, long defValue) {
            if (mValueCache.containsKey(key)) {
                Object value = mValueCache.get(key);
                if (value != null)
                    return ((Long) value).longValue();
            }
            long ret = mPref.getLong(key, defValue);
            // Same read-then-cache rule as getInt, with a Long cast on a hit.
            mValueCache.put(key, ret);
            return ret;
        }
        
        protected String getString(String key, String defValue) {
            if (mValueCache.containsKey(key)) {
                // Unlike the other getters, a cached null is returned as is. A null default read
                // once therefore sticks, even if a later call passes another default.
                return (String) mValueCache.get(key);
            }
            String ret = mPref.getString(key, defValue);
            mValueCache.put(key, ret);
            return ret;
        }
        /**
         * commit() writes to disk on the calling thread. If it fails, the cache and observers are
         * left untouched. Observers are told even when the value equals the old one.
         */
        protected void putBoolean(String key, boolean value, boolean oldValue) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putBoolean(key, value);
            if (editor.commit()) {
                mValueCache.put(key, value);
                notifySettingsChange(key, oldValue, value);
            }
        }
        
        protected void putInt(String key, int value, int oldValue) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putInt(key, value);
            if (editor.commit()) {
                mValueCache.put(key, value);
                notifySettingsChange(key, oldValue, value);
            }
        }
        protected void putLong(String key, long value, long oldValue) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putLong(key, value);
            if (editor.commit()) {
                mValueCache.put(key, value);
                notifySettingsChange(key, oldValue, value);
            }
        }
        protected void putString(String key, String value, String oldValue) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putString(key, value);
            if (editor.commit()) {
                mValueCache.put(key, value);
                notifySettingsChange(key, oldValue, value);
            }
        }
    }
    
    private final static String KEY_DEFAULT_SILENT_UPDATE = "KEY_DEFAULT_SILENT_UPDATE";
    
    public void setDefaultSilentUpdate(boolean enable) {
        if (mPref != null) {
            mCachePref.putBoolean(KEY_DEFAULT_SILENT_UPDATE, enable, isDefaultSilentUpdate());
        }
    }
    
    public boolean isDefaultSilentUpdate() {
        
        // Passes isCache false, so each call reads the file until a write through
        // setDefaultSilentUpdate caches the key.
        return mCachePref.getBoolean(KEY_DEFAULT_SILENT_UPDATE, true, false);
    }
    
    
    /**
     * Returns false on every call; no stored value is consulted.
     */
    public boolean isScreenOrientationAuto() {

        return false;
    }
    
    private final static String KEY_SILENT_UPDATE = "KEY_SILENT_UPDATE";
    
    public boolean setSilentUpdate(boolean enable) {
        
        // Has no mPref guard. It returns true whatever the commit did.
        mCachePref.putBoolean(KEY_SILENT_UPDATE, enable, isSilentUpdate());
        
        // Enabling starts AppManager.checkSilentUpdate, and disabling deletes every silent
        // download through SilentDownloadManager.
        if (enable) {
            AppManager.getInstance(mContext).checkSilentUpdate();
        } else {
            SilentDownloadManager.getInstance(mContext).deleteAllSilentDownload();
        }
        return true;
    }
    
    private final static String KEY_NEW_SILENT_UPDATE = "KEY_NEW_SILENT_UPDATE";
    
    
    public boolean isNewSilentUpdate() {
        
        // Falls back along a chain: the new key, then KEY_SILENT_UPDATE, then
        // KEY_DEFAULT_SILENT_UPDATE, then true. On a fresh install this gives true. The fallbacks
        // are evaluated even on a cache hit.
        return mCachePref.getBoolean(KEY_NEW_SILENT_UPDATE, isSilentUpdate(), true);
    }
    
    public boolean setNewSilentUpdate(boolean enable) {
        
        // Same side effects as setSilentUpdate, but keyed on the new flag.
        mCachePref.putBoolean(KEY_NEW_SILENT_UPDATE, enable, isNewSilentUpdate());
        
        if (enable) {
            AppManager.getInstance(mContext).checkSilentUpdate();
        } else {
            SilentDownloadManager.getInstance(mContext).deleteAllSilentDownload();
        }
        return true;
    }
    
    public boolean isSilentUpdate() {
        
        // Falls back to isDefaultSilentUpdate, which reads the file each call until that key is
        // cached.
        return mCachePref.getBoolean(KEY_SILENT_UPDATE,isDefaultSilentUpdate(), true);
    }
    
    public int getDefaultDownloadStorageLocation() {
        
        // On API level 19 this returns 1 at once, ignoring any stored value.
        if (Build.VERSION.SDK_INT == 19) {
            
            return 1;
        }
        
        // The default is recomputed on every call, even when a stored or cached value will be
        // returned.
        String[] volumePaths = StorageUtils.getStoragePath(mContext
                .getSystemService(Context.STORAGE_SERVICE));
        
        // 0: primary storage is the first volume or unknown, 1: primary storage is the second volume
        int location = -1;
        // The trailing "/" is appended, so equality holds only if the volume path string ends with
        // "/". For example, "/storage/emulated/0/" equal to volumePaths[1] gives 1.
        if ((Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/").equals(volumePaths[0])) {
            
            location = 0;
        } else if ((Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/").equals(volumePaths[1])) {
            
            location = 1;
        } else {
            location = 0;
        }
        
        return mCachePref.getInt(KEY_DEFAULT_DOWNLOAD_STORAGE_LOCATION, location);
    }
    
    public void setDefaultDownloadStorageLocation(int location) {
        
        // The reported old value comes from the getter. On API level 19 that is 1 whatever is
        // stored.
        mCachePref.putInt(KEY_DEFAULT_DOWNLOAD_STORAGE_LOCATION, location,
                getDefaultDownloadStorageLocation());
    }

    public boolean isGameAssistantOn() {
        return mCachePref.getBoolean(KEY_GAME_ASSISTANT_SWITCH, true);
    }

    public void setGameAssistantSwitch(boolean isOn) {
        mCachePref.putBoolean(KEY_GAME_ASSISTANT_SWITCH, isOn, isGameAssistantOn());
    }

    private static final String TAG_MOTO_DISCLAIMER = "TMD";
    public boolean isIniMotoDisclaimer() {
        // Starts true and only ever goes false, through setIniMotoDisclaimer.
        return mCachePref.getBoolean(TAG_MOTO_DISCLAIMER, true);
    }
    
    public boolean setIniMotoDisclaimer() {
        // Only writes false, and returns true whatever the commit did.
        mCachePref.putBoolean(TAG_MOTO_DISCLAIMER, false, isIniMotoDisclaimer());
        return true;
    }

    private static final String TAG_PRIVACY_DISCLAIMER="PRIVACY_DISCLAIMER";
    public boolean isPrivacyDisclaimer() {
        return mCachePref.getBoolean(TAG_PRIVACY_DISCLAIMER, true);
    }
    public boolean setPrivacyDisclaimer() {
        // Same one-way pattern: only writes false and returns true.
        mCachePref.putBoolean(TAG_PRIVACY_DISCLAIMER, false, isPrivacyDisclaimer());
        return true;
    }
    private static final String TAG_KTOUCH_DISCLAIMER="KTOUCH_DISCLAIMER";
    public boolean isKtouchDisclaimer() {
        return mCachePref.getBoolean(TAG_KTOUCH_DISCLAIMER, true);
    }
    public void setKtouchDisclaimer() {
        // One-way as well: writes false and returns nothing.
        mCachePref.putBoolean(TAG_KTOUCH_DISCLAIMER, false, isKtouchDisclaimer());
    }

    private static final String KEY_ROOT_QUICK_INSTALL = "ROOT_QUICK_INSTALL";
    public boolean isRootQuickInstall() {
        // Defaults to false. It turns on only through setRootQuickInstall or
        // trySetRootQuickInstall.
        return mCachePref.getBoolean(KEY_ROOT_QUICK_INSTALL, false);
    }
    
    public void setRootQuickInstall(boolean isRootQuickInstall) {
        mCachePref.putBoolean(KEY_ROOT_QUICK_INSTALL, isRootQuickInstall,
                isRootQuickInstall());
    }
    
    public void setDefaultInstallLocation(int location) {
        // The old value comes from getDefaultInstallLocation, which defaults to 0.
        mCachePref.putInt(KEY_DEFAULT_INSTALL_LOCATION, location, getDefaultInstallLocation());
    }
    
    public int getDefaultInstallLocation() {
        return mCachePref.getInt(KEY_DEFAULT_INSTALL_LOCATION, 0);
    }

    public void switchRootQuickInstall() {
        // Turning off needs no check. Turning on goes through the root probe, which writes false
        // if root access fails.
        if (isRootQuickInstall()) {
            setRootQuickInstall(false);
        } else {
            trySetRootQuickInstall();
        }
    }
    
    public void trySetRootQuickInstall() {
        try {
            // If root access throws, the Throwable is logged and the setting is left unchanged. A
            // normal failure writes false.
            boolean accessRootSucceed = SystemUtils.accessRoot();
            LogUtils.d("root accessRoot " + (accessRootSucceed ? "succeed" : "failed"));
            setRootQuickInstall(accessRootSucceed);
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }
    
    /**
     * Held in memory only, so it returns to DOWNLOAD_IN_MOBILE_MODE_TIP whenever a new instance is
     * created.
     */
    private int downloadInMobileMode = DOWNLOAD_IN_MOBILE_MODE_TIP;

    public void setMobileDownloadMode(int downloadInMobileMode) {

        this.downloadInMobileMode = downloadInMobileMode;
    }

    public int getMobileDownloadMode() {

        return this.downloadInMobileMode;
    }

    private static final String KEY_CHECK_LAUNCH_TMS = "KEY_CHECK_LAUNCH_TMS";

    public void setLaunchCheckTMS() {

        // Reading the old value also caches the key. The old value defaults to 0 if nothing has
        // been stamped.
        long oldValue = mCachePref.getLong(KEY_CHECK_LAUNCH_TMS, 0);
        long currentTime = System.currentTimeMillis();
        mCachePref.putLong(KEY_CHECK_LAUNCH_TMS, currentTime, oldValue);
    }

    public boolean shouldTipLaunchCheck() {

        // When DataPref says no launch check is wanted, the method returns false without reading
        // the timestamp.
        boolean checkLaunch = DataPref.getInstance(mContext).checkLaunch();
        
        if (!checkLaunch) {
            
            return false;
        }
        long tmsTime = mCachePref.getLong(KEY_CHECK_LAUNCH_TMS, 0);
        long currentTime = System.currentTimeMillis();
        
        // A timestamp never written counts as 0, so the result is true. It is also true when more
        // than 604,800,000 ms have passed since the stamp; exactly one week gives false.
        return currentTime - tmsTime > AWEEK_MILLIONSECONDS;
    }

}
