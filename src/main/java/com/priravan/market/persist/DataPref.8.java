package com.priravan.market.persist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.SettingsManager;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Getters and setters for the app's stored preference values, such as URLs, timestamps,
 * switches and lists.
 */
public class DataPref {
    private Object mTextLinkLock = new Object();
    private Object mAutoInstallTextLock = new Object();
    private String NIGHT_MODEL_SWITCH = "NIGHT_MODEL_SWITCH";
    private String NIGHT_MODEL_BRIGHT = "NIGHT_MODEL_BRIGHT";
    private Context mContext;

    /**
     * The text link and the auto-install text use separate locks. Each get/set pair is serialized
     * only against others that share its lock, not against the rest of this class.
     */
    public boolean setTextLink(String cur) {
        synchronized (mTextLinkLock) {
            Editor editor = getEditor();
            editor.putString("KEY_TEXT_LINK_V2", cur);
            return editor.commit();
        }
    }

    public String getTextLink() {
        synchronized (mTextLinkLock) {
            return getSharedPreferences().getString("KEY_TEXT_LINK_V2", "");
        }
    }

    public boolean setAutoInstallNoteText(String text) {
        synchronized (mAutoInstallTextLock) {
            Editor editor = getEditor();
            editor.putString("KEY_AUTO_INSTALL_NOTE_TEXT", text);
            return editor.commit();
        }
    }

    public String getAutoInstallNoteText() {
        synchronized (mAutoInstallTextLock) {
            return getSharedPreferences().getString("KEY_AUTO_INSTALL_NOTE_TEXT", "");
        }
    }

    /**
     * Shares mAutoInstallTextLock with the note text, so writes to the note and the package names
     * never interleave.
     */
    public boolean setAutoInstallPackageNames(String packageNames) {
        synchronized (mAutoInstallTextLock) {
            Editor editor = getEditor();
            editor.putString("KEY_AUTO_INSTALL_PACKAGENAME", packageNames);
            return editor.commit();
        }
    }

    public String getAutoInstallPackageNames() {
        synchronized (mAutoInstallTextLock) {
            return getSharedPreferences().getString("KEY_AUTO_INSTALL_PACKAGENAME", "");
        }
    }

    // The interval is given in seconds and stored in milliseconds.
    public boolean setGameHeartbeatInterval(long value) {
        // Zero and negative intervals are rejected and leave the stored value unchanged. A value
        // of 30 is stored as 30000 ms.
        if(value > 0)
        {
            Editor editor = getEditor();
            editor.putLong("GAME_HEARTBEAT_INTERVAL", value * 1000);
            return editor.commit();
        }
        return false;
    }

    public long getGameHeartbeatInterval() {
        // The default of 10 * 60 * 1000 is 600000 ms, ten minutes, already in milliseconds because
        // the setter multiplies by 1000.
        return getSharedPreferences().getLong("GAME_HEARTBEAT_INTERVAL", 10 * 60 * 1000);
    }

    public boolean setNewServerId(String aId) {
        if(!StringUtils.isEmpty(aId))
        {
            String aids = getSharedPreferences().getString("KEY_NEW_SERVER_ALARM_ID", "");
            StringBuilder builder = new StringBuilder();
            if(StringUtils.isEmpty(aids))
                builder.append(aId);
            else if(builder.indexOf(aId) == -1)
                builder.append(aids).append(",").append(aId);
            Editor editor = getEditor();
            editor.putString("KEY_NEW_SERVER_ALARM_ID", builder.toString());
            return editor.commit();
        }
        return false;
    }

    public boolean removeNewServerId(String aId) {
        String aids = getSharedPreferences().getString("KEY_NEW_SERVER_ALARM_ID", "");
        // Returns false without writing anything when no ids are stored.
        if(StringUtils.isEmpty(aids)) {
            return false;
        }
        // A stored value of "a,b" splits into two entries. A value with no comma gives a
        // single-entry array, so a lone matching id is dropped and an empty string is written
        // back.
        String[] aArray = aids.split(",");
        ArrayList<String> aList = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<aArray.length; i++) {
            if(!aArray[i].equals(aId)) {
                aList.add(aArray[i]);
            }
        }
        
        // Rebuilds the list without a trailing comma, so the stored form stays "a,b,c". If every
        // entry matched, the key is left holding an empty string rather than being removed.
        for(int i=0; i<aList.size(); i++) {
            builder.append(aList.get(i));
            if(i != aList.size() - 1) builder.append(",");
        }
        Editor editor = getEditor();
        editor.putString("KEY_NEW_SERVER_ALARM_ID", builder.toString());
        return editor.commit();
    }

    public String[] getNewServerIds() {
        // Uses a null default so that both an absent key and an empty stored string give null,
        // never an empty array. Callers must check for null.
        String aids = getSharedPreferences().getString("KEY_NEW_SERVER_ALARM_ID", null);
        if (StringUtils.isEmpty(aids)) {
            return null;
        }
        return aids.split(",");
    }

    public boolean setClearAllPushNewServerIds(boolean value) {
        Editor editor = getEditor();
        editor.putBoolean("CLEAR_ALL_PUSH_NES_ID", true);
        return editor.commit();
    }

    public boolean isClearAllPushNewServerIds() {
        return getSharedPreferences().getBoolean("CLEAR_ALL_PUSH_NES_ID", true);
    }

    public boolean isHeartbeatAlarmRunning() {
        return getSharedPreferences().getBoolean("HEARTBAT_ALARM_RUNNING", false);
    }

    public boolean setHeartbeatAlarmRunning(boolean running) {
        Editor editor = getEditor();
        editor.putBoolean("HEARTBAT_ALARM_RUNNING", running);
        return editor.commit();
    }


    public int getLowerPackageCacheVersion() {
        return getSharedPreferences().getInt("LOWER_VERSION_PACKAGECACHE_MARK", 0);
    }

    public boolean setLowerPackageCacheVersion(int version) {
        Editor editor = getEditor();
        editor.putInt("LOWER_VERSION_PACKAGECACHE_MARK", version);
        return editor.commit();
    }

    public long getMarketUpdateTipTime() {
        return getSharedPreferences().getLong("MARKET_UPDATE_TIP_TIME", 0);
    }

    public boolean setMarketUpdateTipTime(long  time) {
        Editor editor = getEditor();
        editor.putLong("MARKET_UPDATE_TIP_TIME", time);
        return editor.commit();
    }
    public long getMarketUpdateTipPeriod() {
        // The default of 24*60*60*1000 is 86400000 ms, one day. That still fits in an int, so the
        // product does not overflow.
        return getSharedPreferences().getLong("MARKET_UPDATE_TIP_PERIOD", 24*60*60*1000);
    }

    public boolean setMarketUpdateTipPeriod(long  period) {
        Editor editor = getEditor();
        editor.putLong("MARKET_UPDATE_TIP_PERIOD", period);
        return editor.commit();
    }

    public long getMarketUnInstallTipTime() {
        return getSharedPreferences().getLong("MARKET_UNINSTALL_TIP_TIME", 0);
    }

    public boolean setMarketUnInstallTipTime(long  time) {
        Editor editor = getEditor();
        editor.putLong("MARKET_UNINSTALL_TIP_TIME", time);
        return editor.commit();
    }
    public long getMarketUnInstallTipPeriod() {
        return getSharedPreferences().getLong("MARKET_UNINSTALL_TIP_PERIOD", 24*60*60*1000);
    }

    public boolean setMarketUnInstallTipPeriod(long  period) {
        Editor editor = getEditor();
        editor.putLong("MARKET_UNINSTALL_TIP_PERIOD", period);
        return editor.commit();
    }
    public long getMarketAppDownloadedTime() {
        // When nothing has been stored, the default is the current time. A reader that compares
        // against now therefore sees an elapsed time near zero instead of a very large gap.
        return getSharedPreferences().getLong("MARKET_NEWEST_APP_DOWNLOADED_TIME",
                System.currentTimeMillis());
    }

    public boolean setMarketAppDownloadedTime(long  time) {
        Editor editor = getEditor();
        editor.putLong("MARKET_NEWEST_APP_DOWNLOADED_TIME", time);
        return editor.commit();
    }

    public long getMarketCacheClearDeltaTime() {
        // The default of 1000l * 24 * 60 * 60 * 7 is 604800000 ms, seven days. The long literal
        // keeps the product from overflowing int.
        return getSharedPreferences().getLong("MARKET_CACHE_CLEAR_DELTA_TIME", 1000l * 24 * 60 * 60 *7);
    }
    public long getMarketAPKClearDeltaTime() {
        return getSharedPreferences().getLong("MARKET_APK_CLEAR_DELTA_TIME", 1000l * 24 * 60 * 60 * 7);
    }
    /**
     * Both clear intervals go into one commit, so they are written together or not at all.
     */
    public boolean setMarketCacheClearDeltaTime(long cacheTime, long apkTime) {
        Editor editor = getEditor();
        editor.putLong("MARKET_CACHE_CLEAR_DELTA_TIME", cacheTime);
        editor.putLong("MARKET_APK_CLEAR_DELTA_TIME", apkTime);
        return editor.commit();
    }

    public String getMarketUnInstallAidStr() {
        return getSharedPreferences().getString("MARKET_UNINSTALL_AID_LIST", "");
    }

    public boolean setMarketUnInstallAidStr(String aids) {
        Editor editor = getEditor();
        editor.putString("MARKET_UNINSTALL_AID_LIST", aids);
        return editor.commit();
    }

    public boolean getTabGuideTipViewShowed() {
        return getSharedPreferences().getBoolean("MARKET_TAB_GUIDETIPVIEW", false);
    }

    public boolean setTabGuideTipViewShowed(boolean showed) {
        Editor editor = getEditor();
        editor.putBoolean("MARKET_TAB_GUIDETIPVIEW", showed);
        return editor.commit();
    }
    public boolean isShowHideRecommend() {
        return getSharedPreferences().getBoolean("HIDE_RECOMMEND", false);
    }

    public boolean setHideRecommend(boolean hide) {
        Editor editor = getEditor();
        editor.putBoolean("HIDE_RECOMMEND", hide);
        return editor.commit();
    }

    public boolean setNightModelSwitch(boolean open) {
        Editor editor = getEditor();
        editor.putBoolean(NIGHT_MODEL_SWITCH, open);
        return editor.commit();
    }

    public boolean getNightModelSwitch() {
        // Night mode reads as on until it is explicitly turned off.
        return getSharedPreferences().getBoolean(NIGHT_MODEL_SWITCH, true);
    }

    public boolean containsNightModelBrightProgress() {
        // Lets callers tell a stored night brightness apart from the system-brightness fallback
        // used by the getter.
        return getSharedPreferences().contains(NIGHT_MODEL_BRIGHT);
    }

    public boolean setNightModelBrightProgress(int progress) {
        Editor editor = getEditor();
        editor.putInt(NIGHT_MODEL_BRIGHT, progress);
        return editor.commit();
    }

    public int getNigthModelBrightProgress() {
        // Falls back to 30 only if the system brightness setting is missing. Otherwise an unset
        // night brightness defaults to the current screen brightness, which is read on every call.
        int DEFAULT_BRIGHT = 30;
        try {
            // mContext must be set before this is called, or this line throws. mContext is also
            // used by setSilentUpdateSwitch.
            DEFAULT_BRIGHT = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        return getSharedPreferences().getInt(NIGHT_MODEL_BRIGHT, DEFAULT_BRIGHT);
    }

    public boolean setSearchKeywordsPlayInterval(long interval) {
        Editor editor = getEditor();
        editor.putLong("SEARCH_KEYWORDS_PLAY_INTERVAL", interval);
        return editor.commit();
    }

    public long getSearchKeywordsPlayInterval() {
        // The default is 2000 ms.
        return getSharedPreferences().getLong("SEARCH_KEYWORDS_PLAY_INTERVAL", 2000l);
    }

    public long getReqWebUrlTimestamp() {
        return getSharedPreferences().getLong("REQ_WEB_URL_TIMESTAMP", 0l);
    }

    public boolean setReqWebUrlTimestamp(long time) {
        Editor editor = getEditor();
        editor.putLong("REQ_WEB_URL_TIMESTAMP", time);
        return editor.commit();
    }

    public String getFeedbackListUrl() {
        return getSharedPreferences().getString("REQ_FEEDBACK_LIST_URL", "http://m.appstore.example/feedback_list.html");
    }

    public boolean setFeedbackListUrl(String url) {
        // Empty or null URLs are ignored and return false, so the stored or default URL stays in
        // use. The same guard is in every URL setter below.
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_FEEDBACK_LIST_URL", url);
        return editor.commit();
    }

    public String getFeedbackDetailUrl() {
        return getSharedPreferences().getString("REQ_DETAIL_FEEDBACK_URL", "http://m.appstore.example/feedback.html");
    }

    public boolean setFeedbackDetailUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_DETAIL_FEEDBACK_URL", url);
        return editor.commit();
    }

    public String getFeedbackHelpUrl() {
        return getSharedPreferences().getString("REQ_FEEDBACK_HELP_URL", "http://m.appstore.example/help.html");
    }

    public boolean setFeedbackHelpUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_FEEDBACK_HELP_URL", url);
        return editor.commit();
    }

    public String getCommitFeedbackUrl() {
        return getSharedPreferences().getString("REQ_COMMIT_FEEDBACK_URL", "http://m.appstore.example/feedback.php");
    }

    public boolean setCommitFeedbackUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_COMMIT_FEEDBACK_URL", url);
        return editor.commit();
    }
    
    public boolean setHarmReportUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_HARMREPORT_URL", url);
        return editor.commit();
    }

    public String getHarmReportUrl() {
        return getSharedPreferences().getString("REQ_HARMREPORT_URL", "http://m.appstore.example/report.php");
    }

    public boolean setAppCategoryUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_APP_CATEGORY_URL", url);
        return editor.commit();
    }

    public String getAppCategoryUrl() {
        return getSharedPreferences().getString("REQ_APP_CATEGORY_URL", "http://m.appstore.example/app.html");
    }

    public boolean setGameCategoryUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_GAME_CATEGORY_URL", url);
        return editor.commit();
    }

    public String getGameCategoryUrl() {
        return getSharedPreferences().getString("REQ_GAME_CATEGORY_URL", "http://m.appstore.example/items.html");
    }

    public boolean setDeskTopIconExist(boolean isExist) {
        Editor editor = getEditor();
        editor.putBoolean("DESK_TOP_IS_EXIST", isExist);
        return editor.commit();
    }

    public boolean getDeskTopIconExist() { 
        return getSharedPreferences().getBoolean("DESK_TOP_IS_EXIST", false);
    }

    public boolean setDeskTopUpateTime(long time) {
        Editor editor = getEditor();
        editor.putLong("KEY_DESK_TOP_UPDATE_TIME", time);
        return editor.commit();
    }

    public long getDeskTopUpateTime() { 
        return getSharedPreferences().getLong("KEY_DESK_TOP_UPDATE_TIME", 0);
    }

    public String getGameTabList() {
        // Returns null, not an empty string, when no tab list has been stored.
        return getSharedPreferences().getString("KEY_GAME_TAB_LIST", null);
    }

    public boolean setGameTabList(String str) {
        Editor editor = getEditor();
        editor.putString("KEY_GAME_TAB_LIST", str);
        return editor.commit();
    }

    public boolean setDeltaServerTMS(long tms) {
        Editor editor = getEditor();
        editor.putLong("KEY_DELTA_SERVER_TMS", tms);
        return editor.commit();
    }

    public long getDeltaServerTMS() {
        return getSharedPreferences().getLong("KEY_DELTA_SERVER_TMS", 0);
    }

    public boolean setExternalPushTimeStamp(long tms) {
        Editor editor = getEditor();
        editor.putLong("KEY_CP_TIME_PUSH", tms);
        return editor.commit();
    }

    public long getExternalPushTimeStamp() {
        return getSharedPreferences().getLong("KEY_CP_TIME_PUSH", 0);
    }
    
    public boolean setSearchMode(int  searchMode) {
        Editor editor = getEditor();
        editor.putInt("KEY_SESRCH_MODE", searchMode);
        return editor.commit();
    }

    public int getSearchMode() {
        return getSharedPreferences().getInt("KEY_SESRCH_MODE", 0);
    }

    public boolean setHomeFeatureStyle(int  style) {
        Editor editor = getEditor();
        editor.putInt("KEY_HOME_FEATURE_STYLE", style);
        return editor.commit();
    }

    public int getHomeFeatureStyle() {
        // The home feature style defaults to 2 when no value is stored.
        return getSharedPreferences().getInt("KEY_HOME_FEATURE_STYLE", 2);
    }
    
    /**
     * The commit result is discarded here, unlike most setters in this class, so callers cannot
     * learn whether the write succeeded.
     */
    public void setVoiceSearch(int tag) {
        Editor editor = getEditor();
        editor.putInt("VOICE_SEARCH", tag);
        editor.commit();
    }

    public int getVoiceSearch() {
        return getSharedPreferences().getInt("VOICE_SEARCH", 1);
    }

    public void setTwoDimcode(int tag) {
        Editor editor = getEditor();
        editor.putInt("TWO_DIMCODE", tag);
        editor.commit();
    }
    
    public int getTwoDimcode() {
        return getSharedPreferences().getInt("TWO_DIMCODE", 1);
    }

    public void setPhoneClean(int tag) {
        Editor editor = getEditor();
        editor.putInt("PHONE_CLEAN", tag);
        editor.commit();
    }
    
    /**
     * A null array returns false and keeps the previous list. An empty array stores an empty
     * string, which replaces the default list.
     */
    public boolean saveBrowserDownPath(JSONArray paths) {
        if(paths == null)
            return false;
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<paths.length(); i++)
        {
            // opt returns the raw element, so non-string entries are written in their toString
            // form.
            builder.append(paths.opt(i));
            if(i < paths.length() - 1)
                builder.append(",");
        }
        Editor editor = getEditor();
        editor.putString("BROWSER_DOWNLOAD_PATH", builder.toString());
        return editor.commit();
    }
    
    public String getBrowserDownPath() {
        // Comma-separated relative directory names. Entries may contain '/' and non-ASCII
        // characters but never a comma, since commas separate the entries.
        return getSharedPreferences().getString("BROWSER_DOWNLOAD_PATH", "download,UCDownloads,QQBrowser/安装包,baidu/flyflow/downloads,baidu/searchbox/downloads,360Browser/download,_kbrowser/download/App,MxBrowser/Downloads,TTDownload/installapk,tencent/QQfile_recv,我的下载/浏览器应用");
    }
    
    /**
     * A one-way flag. No method in this class clears it.
     */
    public boolean setBrowserDownloadInited() {
        Editor editor = getEditor();
        editor.putBoolean("INIT_BROWSER_DOWNLOAD", true);
        return editor.commit();
    }
    
    public boolean isBrowserDownloadInited() {
        return getSharedPreferences().getBoolean("INIT_BROWSER_DOWNLOAD", false);
    }
    
    public boolean setLastUpdateTimeCommit(long time) {
        Editor editor = getEditor();
        editor.putLong("LAST_UPDATE_TIMESTAMP_COMMIT", time);
        return editor.commit();
    }
    
    public long getLastUpdateTimeCommit() {
        return getSharedPreferences().getLong("LAST_UPDATE_TIMESTAMP_COMMIT", 0l);
    }
    
    public boolean setClearDBLastUpdateTime(long accessTime) {
        Editor editor = getEditor();
        editor.putLong("CLEAR_DB_LAST_UPDATE_TIME", accessTime);
        return editor.commit();
    }
    
    public long getClearDBLastUpdateTime() {
        return getSharedPreferences().getLong("CLEAR_DB_LAST_UPDATE_TIME", 1401095385);
    }
    
    public boolean setClearDBNeetUpdate(boolean isNeedUpdate) {
        Editor editor = getEditor();
        editor.putBoolean("CLEAR_DB_UPDATE", isNeedUpdate);
        return editor.commit();
    }
    
    public boolean isClearDBNeedUpdate() {
        return getSharedPreferences().getBoolean("CLEAR_DB_UPDATE", false);
    }
    
    public boolean setClearLevel(int level) {
        Editor editor = getEditor();
        editor.putInt("CLEAR_LEVEL", level);
        return editor.commit();
    }
    
    public int getClearLevel() {
        // 1 << 8 is 256.
        return getSharedPreferences().getInt("CLEAR_LEVEL", 1 << 8);
    }
    
    public boolean setClearFileLargeSize(long size) {
        Editor editor = getEditor();
        editor.putLong("CLEAR_FILE_LARGE_SIZE", size);
        return editor.commit();
    }
    
    public long getClearFileLargeSize() {
        // 10 * 1024 * 1024l is 10485760 bytes, 10 MiB.
        return getSharedPreferences().getLong("CLEAR_FILE_LARGE_SIZE", 10 * 1024 * 1024l);
    }
    
    public boolean setRecentGameMaxCNT(int maxCnt) {
        Editor editor = getEditor();
        editor.putInt("RECENT_GAME_MAX_CNT", maxCnt);
        return editor.commit();
    }
    
    public int getRecentGameMaxCNT() {
        return getSharedPreferences().getInt("RECENT_GAME_MAX_CNT", 100);
    }

    /**
     * This only ever writes false. Nothing here sets the toast flag back to true.
     */
    public boolean closeReturnGestureToast() {
        Editor editor = getEditor();
        editor.putBoolean("RETURN_GESUTRE_TOAST", false);
        return editor.commit();
    }

    public boolean getReturnGestureToast() {
        // Defaults to true, so the toast shows until closeReturnGestureToast has run once.
        return getSharedPreferences().getBoolean("RETURN_GESUTRE_TOAST", true);
    }

    public boolean setLoginTime(long loginTime) {
        Editor editor = getEditor();
        editor.putLong("KEY_LOGIN_TIME", loginTime);
        return editor.commit();
    }

    public long getLoginTime() {
        return getSharedPreferences().getLong("KEY_LOGIN_TIME", 0);
    }

    public boolean setSilentUpdateSwitch(int silentUpdateSwitch) {
        // A switch value of 0 also turns off the silent-update setting in SettingsManager before
        // the switch is stored. Other values leave that setting as it is.
        if(silentUpdateSwitch == 0 ){
            SettingsManager.getInstance(mContext).setSilentUpdate(false);
        }
        Editor editor = getEditor();
        editor.putInt("SILENT_UPDATE_SWITCH", silentUpdateSwitch);
        return editor.commit();
    }

    public boolean isSilentUpdateOn() {
        // Only the value 1 counts as on. An unset key defaults to 1, so silent update is on until
        // the server sends another value.
        return getSharedPreferences().getInt("SILENT_UPDATE_SWITCH", 1) == 1;
    }

    /**
     * Entries are joined with commas, so an entry that itself contains a comma would split into
     * two on reading.
     */
    public boolean setWifiAPGateway(JSONArray json){
        if(json == null)
            return false;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            builder.append(json.optString(i));
            if (i < json.length() -1)
                builder.append(",");
        }
        Editor editor = getEditor();
        editor.putString("WIFI_AP_GATEWAY", builder.toString());
        return editor.commit();
    }

    public String[] getWifiAPGateway(){
         // split always returns at least one element. A stored empty string yields one empty
         // entry, not an empty array.
         return getSharedPreferences().getString("WIFI_AP_GATEWAY",
                 "192.168.43.1,172.20.10.1").split(",");
    }

    public boolean setSocketServerPort(JSONArray json) {
        if(json == null)
            return false;

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < json.length(); i++) {
            builder.append(json.optString(i));
            if (i < json.length() -1)
                builder.append(",");
        }
        Editor editor = getEditor();
        editor.putString("SOCKET_SERVER_PORT", builder.toString());
        return editor.commit();
    }

    public String[] getSocketServerPort(){
        // Ports are kept as strings. Callers parse them and must handle an empty or non-numeric
        // entry, for example when an empty JSONArray was stored.
        return getSharedPreferences().getString("SOCKET_SERVER_PORT",
                "12345").split(",");
    }
}
