/*
 * Typed getters and setters over one private SharedPreferences file, reached through a single
 * process-wide instance. Every setter goes through one lazily created Editor and commits at once,
 * returning whether the write succeeded. Getters read with a per-key default. Lists, switches and
 * pairs are stored as JSON or comma text and parsed on read, with unreadable text treated as
 * empty. Many keys are a fixed prefix plus an id, page name or suffix, so one setter can serve
 * many entries.
 */
package com.priravan.market.persist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.priravan.market.ui.holder.SubscribeActionAppHolder.SubscribeUpdateInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second store next to {@link DataPref}: values that come from the branch config protocols
 * (ConfigBranch1Protocol, ZhiyooConfigProtocol, MainPageTabProtocol ...), push and shortcut-icon
 * state, and per-page refresh times. It keeps its own preference file so its keys never meet
 * the ones of DataPref.
 */
public class DataPrefBranch {

    /**
     * All values live under this file name; changing it would leave earlier values behind in the
     * old file.
     */
    private static final String PREF_NAME = "cache_branch";

    private static final String KEY_GIFT_GAME_PKG_DELTA = "KEY_GIFT_GAME_PKG_DELTA";
    private static final String KEY_SUBSCRIBE_EVENT_FAILED_ID = "KEY_SUBSCRIBE_EVENT_FAILED_ID";
    /**
     * The subscription id is appended to this prefix, giving one entry per subscription.
     */
    private static final String KEY_SUBSCRIBE_BANNER_INFO = "KEY_SUBSCRIBE_BANNER_INFO_";
    private static final String KEY_SLD = "KEY_SLD";
    private static final String KEY_VIDEO_SWITCH = "KEY_VIDEO_SWITCH";
    /**
     * This prefix holds the counts list, and the NUM prefix below holds the running counter for
     * the same suffix. For example, the download tip uses KEY_SHOW_TIP_ROOT_CFG_SHOW_ROOT_DOWNLOAD
     * and KEY_SHOW_TIP_ROOT_NUM_SHOW_ROOT_DOWNLOAD.
     */
    private static final String KEY_SHOW_TIP_ROOT_CFG = "KEY_SHOW_TIP_ROOT_CFG_";
    private static final String KEY_SHOW_TIP_ROOT_NUM = "KEY_SHOW_TIP_ROOT_NUM_";
    private static final String SHOW_ROOT_DOWNLOAD = "SHOW_ROOT_DOWNLOAD";
    private static final String SHOW_ROOT_CLEAR_CACHE = "SHOW_ROOT_CLEAR_CACHE";
    private static final String SHOW_ROOT_ONE_BUTTON_UPDATE = "SHOW_ROOT_ONE_BUTTON_UPDATE";
    /** The four values of SILENT_TASK_CLEAR_CFG, in the order the config array holds them. */
    private static final String[] SILENT_TASK_CLEAR_KEYS = {
            "STC_CFG_M", "STC_CFG_N", "STC_CFG_O", "STC_CFG_P"
    };
    /** Default of MANAGE_SETTING_RED_DOT_INTERVAL: 24 hours. */
    private static final long DEFAULT_PERMISSION_RED_DOT_SHOW_TIME = 24 * 3600 * 1000L;
    /**
     * Picture limit returned when the config never stored one.
     */
    private static final int DEFAULT_IMAGE_MAX_COUNT = 9;

    /**
     * Created on the first getInstance call; later calls ignore the Context they pass.
     */
    private static DataPrefBranch sInstance;
    private Context mContext;
    /**
     * Loaded on first use by getSharedPreferences, then reused.
     */
    private SharedPreferences mPref;
    /**
     * One editor shared by every setter; each commit writes all changes pending on it.
     */
    private Editor mEditor;

    private DataPrefBranch(Context context) {
        // Prefers the application context so the long-lived instance does not hold an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two first calls cannot each create an instance.
     */
    public static synchronized DataPrefBranch getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataPrefBranch(context);
        }
        return sInstance;
    }

    protected SharedPreferences getSharedPreferences() {
        if (mPref == null) {
            mPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return mPref;
    }

    private Editor getEditor() {
        if (mEditor == null) {
            mEditor = getSharedPreferences().edit();
        }
        return mEditor;
    }

    private boolean putString(String key, String value) {
        // commit() writes synchronously, and its success flag is what every setter returns.
        return getEditor().putString(key, value).commit();
    }

    private boolean putInt(String key, int value) {
        return getEditor().putInt(key, value).commit();
    }

    private boolean putLong(String key, long value) {
        return getEditor().putLong(key, value).commit();
    }

    private boolean putBoolean(String key, boolean value) {
        return getEditor().putBoolean(key, value).commit();
    }

    /**
     * Removes one key, after which its getter returns the default again.
     */
    public boolean clearPrefKeyData(String key) {
        return getEditor().remove(key).commit();
    }

    // ---- config: ConfigBranch1Protocol / ConfigProtocol ----

    public boolean setLoginBackShortcutIconTimestamp(long timestamp) {
        return putLong("KEY_LOGIN_BACK_SHORTCUT_ICON_TIMESTAMP", timestamp);
    }

    public long getLoginBackShortcutIconTimestamp() {
        return getSharedPreferences().getLong("KEY_LOGIN_BACK_SHORTCUT_ICON_TIMESTAMP", 0);
    }

    public boolean setGameAssistantInterval(int interval) {
        return putInt("KEY_GAME_ASSISTANT_INTERVAL", interval);
    }

    public boolean setDelPkgCount(int count) {
        return putInt("KEY_DEL_PKG_COUNT", count);
    }

    public int getDelPkgCount() {
        return getSharedPreferences().getInt("KEY_DEL_PKG_COUNT", 0);
    }

    /**
     * Stores the four silent-task clear values (M, N, O, P) of the config array. A null array,
     * as sent when the key is missing, resets all four to 0.
     */
    public boolean setSilentTaskClearCfg(JSONArray cfgs) {
        // The four puts share one commit. A short array fills missing positions with 0, so [3, 5]
        // stores M=3, N=5, O=0, P=0.
        Editor editor = getEditor();
        for (int i = 0; i < SILENT_TASK_CLEAR_KEYS.length; i++) {
            editor.putInt(SILENT_TASK_CLEAR_KEYS[i], cfgs != null ? cfgs.optInt(i, 0) : 0);
        }
        return editor.commit();
    }

    /** @param key one of STC_CFG_M, STC_CFG_N, STC_CFG_O, STC_CFG_P */
    public int getSilentTaskClearCfg(String key) {
        // An unset key reads 0.
        return getSharedPreferences().getInt(key, 0);
    }

    public boolean setCooperatePageName(String pageName) {
        return putString("KEY_COOPERATE_PAGE_NAME", pageName);
    }

    /**
     * The root-tip config of one key is a list of counts: the tip is shown when the counter of
     * that key (downloads, cache clears, one-button updates) stands at one of them.
     */
    private boolean setShowTipRoot(String key, JSONArray counts) {
        // A null list stores the empty string, which isShowTipRoot reads as no tip.
        return putString(KEY_SHOW_TIP_ROOT_CFG + key, counts != null ? counts.toString() : "");
    }

    public boolean setShowTipRootDownload(JSONArray counts) {
        return setShowTipRoot(SHOW_ROOT_DOWNLOAD, counts);
    }

    public boolean setShowTipRootClearCache(JSONArray counts) {
        return setShowTipRoot(SHOW_ROOT_CLEAR_CACHE, counts);
    }

    public boolean setShowTipRootOneButtonUpdate(JSONArray counts) {
        return setShowTipRoot(SHOW_ROOT_ONE_BUTTON_UPDATE, counts);
    }

    /**
     * With config [1, 5], a counter at 5 returns true, while 0, 2 or 6 return false. Non-numeric
     * entries read as -1, which the counter, starting at 0 and only increasing, never equals.
     */
    public boolean isShowTipRoot(String key) {
        String cfg = getSharedPreferences().getString(KEY_SHOW_TIP_ROOT_CFG + key, "");
        if (cfg == null || cfg.length() == 0) {
            return false;
        }
        int num = getSharedPreferences().getInt(KEY_SHOW_TIP_ROOT_NUM + key, 0);
        try {
            JSONArray counts = new JSONArray(cfg);
            for (int i = 0; i < counts.length(); i++) {
                if (counts.optInt(i, -1) == num) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // Unreadable config text is logged and means no tip.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The counter starts at 0, so the first call stores 1 and a config entry of 1 matches after
     * the first event.
     */
    private boolean increaseTipRootNum(String key) {
        return putInt(KEY_SHOW_TIP_ROOT_NUM + key,
                getSharedPreferences().getInt(KEY_SHOW_TIP_ROOT_NUM + key, 0) + 1);
    }

    /**
     * Adds one to the download counter instead of setting it to a given value.
     */
    public boolean setDownloadNum() {
        return increaseTipRootNum(SHOW_ROOT_DOWNLOAD);
    }

    public boolean setClearCacheNum() {
        return increaseTipRootNum(SHOW_ROOT_CLEAR_CACHE);
    }

    public boolean setOneButtonUpdateNum() {
        return increaseTipRootNum(SHOW_ROOT_ONE_BUTTON_UPDATE);
    }

    /** Pull interval of task results, in seconds. */
    public boolean setTaskResultPullTime(long seconds) {
        return putLong("KEY_TASK_RESULT_PULL_TIME", seconds);
    }

    public long getTaskResultPullTime() {
        // 0 when the config never set an interval.
        return getSharedPreferences().getLong("KEY_TASK_RESULT_PULL_TIME", 0);
    }

    public long getTaskResultLastQueryTmp() {
        return getSharedPreferences().getLong("KEY_TASK_RESULT_LAST_QUERY_TMP", 0);
    }

    public boolean setUserRecentTaskQueryTime(long seconds) {
        return putLong("KEY_USER_RECENT_TASK_QUERY_TIME", seconds);
    }

    public boolean setPacketAssistHelpUrl(String url) {
        return putString("KEY_PACKET_ASSIST_HELP_URL", url);
    }

    public String getPacketAssistHelpUrl() {
        return getSharedPreferences().getString("KEY_PACKET_ASSIST_HELP_URL", "");
    }

    public boolean setPacketShareInfo(String info) {
        return putString("KEY_PACKET_ASSIST_SHARE", info);
    }

    public String getPacketShareInfo() {
        return getSharedPreferences().getString("KEY_PACKET_ASSIST_SHARE", "");
    }

    public boolean setIsUseThridPartyDownUrl(boolean use) {
        return putBoolean("KEY_USE_THIRD_PARTY_DOWN_URL", use);
    }

    public boolean isUseThridPartyDownUrl() {
        // Off until the config stores true.
        return getSharedPreferences().getBoolean("KEY_USE_THIRD_PARTY_DOWN_URL", false);
    }

    public boolean setPostAdsInfoUrl(String url) {
        return putString("KEY_ADS_INFO_POST_URL", url);
    }

    public boolean setPostAdsInfoInterval(long interval) {
        return putLong("KEY_ADS_INFO_POST_INTERVAL", interval);
    }

    public boolean setH5SdkUA(String ua) {
        return putString("KEY_H5_SDK_UA", ua);
    }

    public String getH5SdkUA() {
        return getSharedPreferences().getString("KEY_H5_SDK_UA", "");
    }

    public boolean setOpenForegroundService(int open) {
        return putInt("KEY_OPEN_FOREGROUND_SERVICE", open);
    }

    public boolean isOpenForegroundService() {
        // Only a stored 1 turns it on; 0 or any other value reads as off.
        return getSharedPreferences().getInt("KEY_OPEN_FOREGROUND_SERVICE", 0) == 1;
    }

    /** 0 page list (default), 1 single list, 2 grid. */
    public boolean setHomeFeatureListFlg(int flg) {
        return putInt("KEY_HOME_FEATURE_LIST_FLG", flg);
    }

    public int getHomeFeatureListFlg() {
        // 0 when unset, which is the page-list layout.
        return getSharedPreferences().getInt("KEY_HOME_FEATURE_LIST_FLG", 0);
    }

    /** SWITCH_VIDEO: index 0 the default auto-play flag, index 1 whether to start muted (1). */
    public boolean setVideoSwitch(JSONArray videoSwitch) {
        // A null switch stores the empty string rather than "[]".
        return putString(KEY_VIDEO_SWITCH, videoSwitch != null ? videoSwitch.toString() : "");
    }

    /**
     * An unset key gives "[]"; the empty string stored for a null switch fails to parse and also
     * gives an empty array. Either way both getters fall back to 0 and false.
     */
    private JSONArray getVideoSwitch() {
        try {
            return new JSONArray(getSharedPreferences().getString(KEY_VIDEO_SWITCH, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public int getDefaultVideoPlay() {
        // [1, 1] gives auto-play 1 and a muted start; [1] gives auto-play 1 with sound.
        return getVideoSwitch().optInt(0, 0);
    }

    public boolean getDefaultVolumeSilence() {
        return getVideoSwitch().optInt(1, 0) == 1;
    }

    public boolean setFastEntryScrollInterval(long interval) {
        return putLong("KEY_FAST_ENTRY_SCROLL_INTERVAL", interval);
    }

    public long getFastEntryScrollInterval() {
        return getSharedPreferences().getLong("KEY_FAST_ENTRY_SCROLL_INTERVAL", 0);
    }

    public long getFastEntryScrollLastTime(String key) {
        // The caller's key is appended, so each entry keeps its own last scroll time.
        return getSharedPreferences().getLong("KEY_FAST_ENTRY_SCROLL_TIME_" + key, 0);
    }

    public boolean updateFastEntryScrollTime(String key, long time) {
        return putLong("KEY_FAST_ENTRY_SCROLL_TIME_" + key, time);
    }

    /** 0 no install recommendation, 2 only for downloads marked for it, others always. */
    public boolean setInstallRecommend(int recommend) {
        return putInt("KEY_APP_INSTALL_RECOMMEND", recommend);
    }

    public int getInstallRecommend() {
        // An unset value reads 1, which falls in the "always" case.
        return getSharedPreferences().getInt("KEY_APP_INSTALL_RECOMMEND", 1);
    }

    public boolean setSoftCommunityStyle(int style) {
        return putInt("KEY_SOFT_COMMUNITY_STYLE", style);
    }

    public boolean setAiRuiSDK(boolean on) {
        return putBoolean("KEY_AIRUI_SDK_SWITCH", on);
    }

    public boolean setImagePushDelay(long delay) {
        return putLong("KEY_IMAGE_PUSH_DELAY", delay);
    }

    public long getImagePushDelay() {
        // 0 when the config never set a delay; the pre-download delay below follows the same rule.
        return getSharedPreferences().getLong("KEY_IMAGE_PUSH_DELAY", 0);
    }

    public boolean setPreDownloadDelay(long delay) {
        return putLong("KEY_PRE_DOWNLOAD_DELAY", delay);
    }

    public long getPreDownloadDelay() {
        return getSharedPreferences().getLong("KEY_PRE_DOWNLOAD_DELAY", 0);
    }

    /** APP_GAME_BAR_NAME: a JSON object from category type to bar title. */
    public boolean setAppGameBarName(String names) {
        return putString("KEY_APP_GAME_BAR_NAME", names);
    }

    /**
     * The type is looked up as a string key, so {"1":"Apps"} with type 1 gives "Apps". No stored
     * text, bad JSON, a missing key or an empty title all return null.
     */
    public String getAppGameBarName(int type) {
        String names = getSharedPreferences().getString("KEY_APP_GAME_BAR_NAME", "");
        if (names == null || names.length() == 0) {
            return null;
        }
        try {
            String name = new JSONObject(names).optString(String.valueOf(type), null);
            return name == null || name.length() == 0 ? null : name;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean setPermissionRedDotShowTime(long showTime) {
        return putLong("KEY_PERMISSION_RED_DOT_SHOW_TIME", showTime);
    }

    public long getPermissionRedDotShowTime() {
        // Falls back to the 24-hour default until the config stores an interval.
        return getSharedPreferences().getLong("KEY_PERMISSION_RED_DOT_SHOW_TIME",
                DEFAULT_PERMISSION_RED_DOT_SHOW_TIME);
    }

    public boolean getPermissionRedDot() {
        // True by default, so the dot shows until false is stored.
        return getSharedPreferences().getBoolean("KEY_PERMISSION_RED_DOT", true);
    }

    public long getPermissionRedDotTms() {
        return getSharedPreferences().getLong("KEY_PERMISSION_RED_DOT_TMS", 0);
    }

    public boolean setCmccTmsReq(long tms) {
        return putLong("KEY_CMCC_TMS_REQ", tms);
    }

    public boolean setCmccAppkey(String appkey) {
        return putString("KEY_CMCC_APPKEY", appkey);
    }

    public String getCmccAppkey() {
        // Empty until the config has stored an app key; the app id below behaves the same way.
        return getSharedPreferences().getString("KEY_CMCC_APPKEY", "");
    }

    public boolean setCmccAppId(String appId) {
        return putString("KEY_CMCC_APPID", appId);
    }

    public String getCmccAppId() {
        return getSharedPreferences().getString("KEY_CMCC_APPID", "");
    }

    public boolean setWebQQLoginUA(String ua) {
        return putString("KEY_WEB_QQ_LOGIN_UA", ua);
    }

    /** Bit mask of the ad slots on which the CSJ ad is switched on. */
    public boolean isCSJAD_ON(int slot) {
        // A stored 5 (bits 1 and 4) gives true for slot 4 and false for slot 2. A slot value with
        // several bits counts as on if any of them is set, and an unset mask turns every slot off.
        return (getSharedPreferences().getLong("KEY_CSJ_AD_SWITCH", 0) & slot) != 0;
    }

    public boolean requireLoginBefComment() {
        return getSharedPreferences().getBoolean("KEY_REQUIRE_LOGIN_BEF_COMMENT", false);
    }

    public boolean setRemovePullDataInterval(int intervalMs) {
        return putInt("KEY_REMOVE_PULL_DATA_INTERVAL", intervalMs);
    }

    // ---- zhiyoo config ----

    public boolean setUploadImageUrl(String url) {
        return putString("KEY_UPLOAD_IMAGE_URL", url);
    }

    public String getUploadImageUrl() {
        return getSharedPreferences().getString("KEY_UPLOAD_IMAGE_URL", "");
    }

    public boolean setDeviceSN(String sn) {
        return putString("KEY_DEVICE_SN", sn);
    }

    public boolean setImageMaxWidthHeight(int maxWidth, int maxHeight) {
        Editor editor = getEditor();
        editor.putInt("KEY_IMAGE_MAX_WIDTH", maxWidth);
        editor.putInt("KEY_IMAGE_MAX_HEIGHT", maxHeight);
        // Width and height land in one commit.
        return editor.commit();
    }

    public int getImageMaxWidth() {
        // 0 when never configured; the height getter below works the same way.
        return getSharedPreferences().getInt("KEY_IMAGE_MAX_WIDTH", 0);
    }

    public int getImageMaxHeight() {
        return getSharedPreferences().getInt("KEY_IMAGE_MAX_HEIGHT", 0);
    }

    public boolean setImageMaxCount(int count) {
        return putInt("KEY_IMAGE_MAX_COUNT", count);
    }

    public int getImageMaxCount() {
        // Falls back to 9 pictures.
        return getSharedPreferences().getInt("KEY_IMAGE_MAX_COUNT", DEFAULT_IMAGE_MAX_COUNT);
    }

    public boolean setBindTelSwitch(boolean on) {
        return putBoolean("KEY_BIND_TEL_SWITCH", on);
    }

    public boolean getBindTelSwitch() {
        return getSharedPreferences().getBoolean("KEY_BIND_TEL_SWITCH", false);
    }

    public String getZhiyooSessionID() {
        // Null rather than empty when there is no session, which is also what
        // setZhiyooSessionID(null) leaves.
        return getSharedPreferences().getString("KEY_ZHIYOO_SESSION_ID", null);
    }

    /** A null id (logout) removes the stored one. */
    public boolean setZhiyooSessionID(String sessionId) {
        if (sessionId == null) {
            // Removing the key makes the getter return its null default again.
            return clearPrefKeyData("KEY_ZHIYOO_SESSION_ID");
        }
        return putString("KEY_ZHIYOO_SESSION_ID", sessionId);
    }

    public boolean setSubjectDetailImgUrl(String url) {
        return putString("KEY_SUBJECT_DETAIL_IMG_URL", url);
    }

    public String getSubjectDetailImgUrl() {
        return getSharedPreferences().getString("KEY_SUBJECT_DETAIL_IMG_URL", "");
    }

    // ---- main page tabs, action bar, home ----

    public boolean setMainPageTabHomeInfo(String info) {
        return putString("KEY_MAIN_PAGE_TAB_HOME", info);
    }

    public boolean setMainPageTabAppInfo(String info) {
        return putString("KEY_MAIN_PAGE_TAB_APP", info);
    }

    public String getMainPageTabAppInfo() {
        // Each tab keeps its own raw text, empty until saved.
        return getSharedPreferences().getString("KEY_MAIN_PAGE_TAB_APP", "");
    }

    public boolean setMainPageTabGameInfo(String info) {
        return putString("KEY_MAIN_PAGE_TAB_GAME", info);
    }

    public String getMainPageTabGameInfo() {
        return getSharedPreferences().getString("KEY_MAIN_PAGE_TAB_GAME", "");
    }

    public boolean setMainPageTabCoorperateInfo(String info) {
        return putString("KEY_MAIN_PAGE_TAB_COORPERATE", info);
    }

    public String getMainPageTabCoorperateInfo() {
        return getSharedPreferences().getString("KEY_MAIN_PAGE_TAB_COORPERATE", "");
    }

    public boolean setMainPageTabMetadata(String metadata) {
        return putString("KEY_MAIN_PAGE_TAB_METADATA", metadata);
    }

    public String getMainPageTabMetadata() {
        return getSharedPreferences().getString("KEY_MAIN_PAGE_TAB_METADATA", "");
    }

    public boolean cacheMainActionBarBannerJSON(String json) {
        return putString("KEY_MAIN_ACTION_BAR_BANNER", json);
    }

    public String getMainActionBarBannerJSON() {
        return getSharedPreferences().getString("KEY_MAIN_ACTION_BAR_BANNER", "");
    }

    /** True until a home page carrying the SEM banner has been saved once. */
    public boolean isSemBannerShow() {
        // Stores the inverse: the flag records that the banner was shown, so an unset key means
        // show.
        return !getSharedPreferences().getBoolean("KEY_SEM_BANNER_SHOWN", false);
    }

    public boolean setSemBannerShow() {
        return putBoolean("KEY_SEM_BANNER_SHOWN", true);
    }

    public boolean isAutoPullComplete() {
        return getSharedPreferences().getBoolean("KEY_AUTO_PULL_COMPLETE", false);
    }

    public boolean setAutoPullComplete(boolean complete) {
        return putBoolean("KEY_AUTO_PULL_COMPLETE", complete);
    }

    public boolean isExtraReport() {
        return getSharedPreferences().getBoolean("KEY_EXTRA_REPORT", false);
    }

    public boolean setExtraReport(boolean report) {
        return putBoolean("KEY_EXTRA_REPORT", report);
    }

    public String getGoldMallFromDuibaData() {
        // Empty until the gold-mall request saves a reply; that request also stores "" for a 200
        // reply without DATA.
        return getSharedPreferences().getString("KEY_GOLD_MALL_DUIBA_DATA", "");
    }

    public boolean setGoldMallFromDuibaData(String data) {
        return putString("KEY_GOLD_MALL_DUIBA_DATA", data);
    }

    public long getGoldMallFromDuibaTimestamp() {
        // 0 until a reply with TIMESTAMP is saved; the gold-mall request sends this value back
        // unchanged.
        return getSharedPreferences().getLong("KEY_GOLD_MALL_DUIBA_TMS", 0);
    }

    public boolean setGoldMallFromDuibaTimestamp(long timestamp) {
        return putLong("KEY_GOLD_MALL_DUIBA_TMS", timestamp);
    }

    public long getPageEntryTimeStamp(String id) {
        // The id is appended, so each page keeps its own entry time.
        return getSharedPreferences().getLong("KEY_PAGE_ENTRY_TMS_" + id, 0);
    }

    public boolean savePageEntryTimeStamp(String id, long timeStamp) {
        return putLong("KEY_PAGE_ENTRY_TMS_" + id, timeStamp);
    }

    public String getLabelHashByPage(String page) {
        // Hash and JSON for a page use separate prefixes with the same page name, so a page's hash
        // and its label text are two entries.
        return getSharedPreferences().getString("KEY_LABEL_HASH_" + page, "");
    }

    public boolean putLabelHashByPage(String page, String hash) {
        return putString("KEY_LABEL_HASH_" + page, hash);
    }

    public String getLabelJsonByPage(String page) {
        return getSharedPreferences().getString("KEY_LABEL_JSON_" + page, "");
    }

    public boolean putLabelJsonByPage(String page, String json) {
        return putString("KEY_LABEL_JSON_" + page, json);
    }

    /** Server time of the last refresh of a page, keyed by the caller's page name. */
    public long getLastUpdateTimeCommit(String name) {
        return getSharedPreferences().getLong("KEY_LAST_UPDATE_TIME_COMMIT_" + name, 0);
    }

    public boolean setLastUpdateTimeCommit(long time, String name) {
        return putLong("KEY_LAST_UPDATE_TIME_COMMIT_" + name, time);
    }

    public boolean setLastUpdateTimeCooperate(long time, String name) {
        // Uses its own prefix, so the same name keeps values apart from the commit times above.
        return putLong("KEY_LAST_UPDATE_TIME_COOPERATE_" + name, time);
    }

    public String getRecommendLastUpdateMd5(int columnId) {
        // One digest per column id, empty until set.
        return getSharedPreferences().getString("KEY_RECOMMEND_UPDATE_MD5_" + columnId, "");
    }

    public boolean setRecommendLastUpdateMd5(int columnId, String md5) {
        return putString("KEY_RECOMMEND_UPDATE_MD5_" + columnId, md5);
    }

    public boolean getDynamicKeyBooleanValue(String key) {
        // The key must not hold a value of another type, since SharedPreferences throws
        // ClassCastException in that case.
        return getSharedPreferences().getBoolean(key, false);
    }

    public boolean setDynamicKeyBooleanValue(String key, boolean value) {
        return putBoolean(key, value);
    }

    public boolean useIjkPlayer() {
        // True by default, so that player is used until false is stored.
        return getSharedPreferences().getBoolean("KEY_USE_IJK_PLAYER", true);
    }

    public boolean setUseIjkplayer(boolean use) {
        return putBoolean("KEY_USE_IJK_PLAYER", use);
    }

    // ---- push ----

    public long getReqPushLastTms() {
        return getSharedPreferences().getLong("KEY_REQ_PUSH_LAST_TMS", 0);
    }

    public boolean setReqPushLastTms(long tms) {
        return putLong("KEY_REQ_PUSH_LAST_TMS", tms);
    }

    /** The stored subscribe alarms, as JSON array text. */
    public String getReqPushSubcribeAlarm() {
        // Defaults to "[]" so callers can always parse the text as an array.
        return getSharedPreferences().getString("KEY_REQ_PUSH_SUBCRIBE_ALARM", "[]");
    }

    public boolean setReqPushSubcribeAlarm(JSONArray alarms) {
        // A null array stores "[]", the same as the getter's default.
        return putString("KEY_REQ_PUSH_SUBCRIBE_ALARM", alarms != null ? alarms.toString() : "[]");
    }

    public boolean isSubcribeAlarmShow(int id) {
        return jsonArrayContains(getSharedPreferences().getString("KEY_SUBCRIBE_ALARM_SHOWN", "[]"), id);
    }

    public boolean addSubcribeAlarmShow(int id) {
        String shown = getSharedPreferences().getString("KEY_SUBCRIBE_ALARM_SHOWN", "[]");
        // An id already present is not added again, and the call returns true without writing.
        if (jsonArrayContains(shown, id)) {
            return true;
        }
        // Unreadable stored text is replaced by a fresh array holding only the new id; for
        // example, "[3]" plus 7 becomes "[3,7]".
        return putString("KEY_SUBCRIBE_ALARM_SHOWN", parseArray(shown).put(id).toString());
    }

    public boolean setCurrentAPIReqPushDelay(int delay, int level) {
        Editor editor = getEditor();
        // Delay and level land in the same commit.
        editor.putInt("KEY_CURRENT_API_REQ_PUSH_DELAY", delay);
        editor.putInt("KEY_CURRENT_API_REQ_PUSH_DELAY_LEVEL", level);
        return editor.commit();
    }

    public boolean setCurrentAPIReqPushPids(String pids) {
        return putString("KEY_CURRENT_API_REQ_PUSH_PIDS", pids);
    }

    public boolean isFollowMsgRedDot() {
        // Any positive count shows the dot; 0 or a negative value hides it.
        return getSharedPreferences().getInt("KEY_FOLLOW_MSG_RED_DOT", 0) > 0;
    }

    public boolean setFollowMsgRedDot(int redDot) {
        return putInt("KEY_FOLLOW_MSG_RED_DOT", redDot);
    }

    /**
     * First and last launch time (ms) not yet reported; an empty array when there is none.
     */
    public long[] getSLD() {
        // Stored as "first,last"; for example, "1000,2000" gives {1000, 2000}. A missing key, any
        // other number of comma-separated parts, or a non-number gives an empty array.
        String sld = getSharedPreferences().getString(KEY_SLD, "");
        if (sld == null || sld.length() == 0) {
            return new long[0];
        }
        String[] parts = sld.split(",");
        if (parts.length != 2) {
            return new long[0];
        }
        try {
            return new long[] { Long.parseLong(parts[0]), Long.parseLong(parts[1]) };
        } catch (NumberFormatException e) {
            return new long[0];
        }
    }

    /** Drops the launch data once it has been reported up to uploadedTms. */
    public boolean resetSLD(long uploadedTms) {
        long[] sld = getSLD();
        // If the last launch is newer than the uploaded time, the data is kept and false is
        // returned. For example, stored last 2000 with uploadedTms 1500 keeps it, while
        // uploadedTms 2000 or more removes it. Unreadable data is removed too.
        if (sld.length == 2 && sld[1] > uploadedTms) {
            return false;
        }
        return clearPrefKeyData(KEY_SLD);
    }

    // ---- task center ----

    public boolean isHeartbeatTaskResultAlarmRunning() {
        // False until the alarm has been marked as running.
        return getSharedPreferences().getBoolean("KEY_HEARTBEAT_TASK_RESULT_ALARM", false);
    }

    public boolean setHeartbeatTaskResultAlarmRunning(boolean running) {
        return putBoolean("KEY_HEARTBEAT_TASK_RESULT_ALARM", running);
    }

    // ---- gifts ----

    /** Packages installed since the last report, as JSON array text. */
    public String getGiftGamePkgDelta() {
        // Defaults to "[]" so the add method below always starts from an array.
        return getSharedPreferences().getString(KEY_GIFT_GAME_PKG_DELTA, "[]");
    }

    public boolean addGiftGamePkgDelta(String packageName) {
        // Matching is exact, and packageName must not be null since equals is called on it. An
        // already listed package returns true without writing.
        JSONArray delta = parseArray(getGiftGamePkgDelta());
        for (int i = 0; i < delta.length(); i++) {
            if (packageName.equals(delta.optString(i))) {
                return true;
            }
        }
        delta.put(packageName);
        return putString(KEY_GIFT_GAME_PKG_DELTA, delta.toString());
    }

    public long getGiftGamePkgLastTimestamp() {
        // 0 until a timestamp has been stored.
        return getSharedPreferences().getLong("KEY_GIFT_GAME_PKG_LAST_TIMESTAMP", 0);
    }

    public boolean setGiftGamePkgLastTimestamp(long timestamp) {
        return putLong("KEY_GIFT_GAME_PKG_LAST_TIMESTAMP", timestamp);
    }

    public String getGiftPkgNewParams() {
        return getSharedPreferences().getString("KEY_GIFT_PKG_NEW_PARAMS", "");
    }

    public boolean setGiftPkgNewParams(String params) {
        return putString("KEY_GIFT_PKG_NEW_PARAMS", params);
    }

    public boolean setGiftNewCnt(int count) {
        return putInt("KEY_GIFT_NEW_CNT", count);
    }

    public int getGiftNewCnt() {
        return getSharedPreferences().getInt("KEY_GIFT_NEW_CNT", 0);
    }

    public boolean setGiftHomeInstalledBg(String url) {
        return putString("KEY_GIFT_HOME_INSTALLED_BG", url);
    }

    public String getGiftHomeInstalledBg() {
        return getSharedPreferences().getString("KEY_GIFT_HOME_INSTALLED_BG", "");
    }

    // ---- subscriptions ----

    /** Subscriptions synced to the calendar, as JSON array text. */
    public String getSubscribeActionAppInfo() {
        // Defaults to "[]" so the text always parses as an array.
        return getSharedPreferences().getString("KEY_SUBSCRIBE_ACTION_APP_INFO", "[]");
    }

    public boolean setSubscribeActionAppInfo(String info) {
        return putString("KEY_SUBSCRIBE_ACTION_APP_INFO", info);
    }

    /** [eid, id] pairs that failed to sync, as JSON array text. */
    public String getSubScribeEventFailedId() {
        return getSharedPreferences().getString(KEY_SUBSCRIBE_EVENT_FAILED_ID, "[]");
    }

    public boolean addSubscribeEventFailedId(int id, long eid) {
        // Appends without checking for an existing pair. eid is stored before id, the reverse of
        // the parameter order.
        JSONArray failed = parseArray(getSubScribeEventFailedId());
        JSONArray pair = new JSONArray();
        pair.put(eid);
        pair.put(id);
        failed.put(pair);
        return putString(KEY_SUBSCRIBE_EVENT_FAILED_ID, failed.toString());
    }

    /** Stored as [timeStamp, numbers] under the subscription id. */
    public boolean setSubscribeActionAppBannerInfo(SubscribeUpdateInfo info) {
        // A null info writes nothing and returns false.
        if (info == null) {
            return false;
        }
        JSONArray value = new JSONArray();
        value.put(info.getTimeStamp());
        // Null numbers are stored as "", so the getter never reads a JSON null at position 1.
        value.put(info.getNumerbers() != null ? info.getNumerbers() : "");
        return putString(KEY_SUBSCRIBE_BANNER_INFO + info.getId(), value.toString());
    }

    public SubscribeUpdateInfo getSubscribeActionAppBannerInfo(int id) {
        // Null when nothing was stored for this id. Unreadable text gives an info with timestamp 0
        // and empty numbers.
        String value = getSharedPreferences().getString(KEY_SUBSCRIBE_BANNER_INFO + id, null);
        if (value == null) {
            return null;
        }
        JSONArray array = parseArray(value);
        SubscribeUpdateInfo info = new SubscribeUpdateInfo();
        info.setId(id);
        info.setTimeStamp(array.optLong(0));
        info.setNumerbers(array.optString(1));
        return info;
    }

    // ---- shortcut icon push ----

    public long getShortcutIconTimestamp() {
        // 0 until a shortcut push has been recorded.
        return getSharedPreferences().getLong("KEY_SHORTCUT_ICON_TIMESTAMP", 0);
    }

    public boolean setShortcutIconTimestamp(long timestamp) {
        return putLong("KEY_SHORTCUT_ICON_TIMESTAMP", timestamp);
    }

    public String getShortcutIconData() {
        return getSharedPreferences().getString("KEY_SHORTCUT_ICON_DATA", "");
    }

    public boolean setShortcutIconData(String data) {
        return putString("KEY_SHORTCUT_ICON_DATA", data);
    }

    public long getShortcutIconId() {
        // -1 means no icon recorded, which keeps it apart from a real id of 0.
        return getSharedPreferences().getLong("KEY_SHORTCUT_ICON_ID", -1);
    }

    public boolean setShortcutIconId(long aid) {
        return putLong("KEY_SHORTCUT_ICON_ID", aid);
    }

    public int getShortcutIconCleanState() {
        // 0 when unset.
        return getSharedPreferences().getInt("KEY_SHORTCUT_ICON_CLEAN_STATE", 0);
    }

    public boolean setShortcutIconCleanState(int state) {
        return putInt("KEY_SHORTCUT_ICON_CLEAN_STATE", state);
    }

    public long getShortcutIconCreateTimestamp() {
        return getSharedPreferences().getLong("KEY_SHORTCUT_ICON_CREATE_TIMESTAMP", 0);
    }

    public boolean setShortcutIconCreateTimestamp(long timestamp) {
        return putLong("KEY_SHORTCUT_ICON_CREATE_TIMESTAMP", timestamp);
    }

    public String getShortcutIconName() {
        return getSharedPreferences().getString("KEY_SHORTCUT_ICON_NAME", "");
    }

    public boolean setShortcutIconName(String name) {
        return putString("KEY_SHORTCUT_ICON_NAME", name);
    }

    public String getShortcutIconPkgName() {
        return getSharedPreferences().getString("KEY_SHORTCUT_ICON_PKG_NAME", "");
    }

    public boolean setShortcutIconPkgName(String packageName) {
        return putString("KEY_SHORTCUT_ICON_PKG_NAME", packageName);
    }

    public String getShortcutIconSilentData() {
        return getSharedPreferences().getString("KEY_SHORTCUT_ICON_SILENT_DATA", "");
    }

    public boolean setShortcutIconSilentData(String data) {
        return putString("KEY_SHORTCUT_ICON_SILENT_DATA", data);
    }

    // ---- ads, downloads, reports ----

    public long getAdPlayLastTime(long adId) {
        // The ad id is appended, so each ad keeps its own last play time; 0 means never played.
        return getSharedPreferences().getLong("KEY_AD_PLAY_LAST_TIME_" + adId, 0);
    }

    public boolean setAdPlayLastTime(long adId, long time) {
        return putLong("KEY_AD_PLAY_LAST_TIME_" + adId, time);
    }

    public boolean addBindDownloadAid(long aid) {
        String key = "KEY_BIND_DOWNLOAD_AIDS";
        String aids = getSharedPreferences().getString(key, "[]");
        // Works as a set: an aid already present returns true without writing.
        if (jsonArrayContains(aids, aid)) {
            return true;
        }
        return putString(key, parseArray(aids).put(aid).toString());
    }

    /** GInsight id of this install, as the receiver of its events reports it. */
    public String getSignatureToken() {
        return getSharedPreferences().getString("KEY_SIGNATURE_TOKEN", "");
    }

    public boolean setSignatureToken(String token) {
        return putString("KEY_SIGNATURE_TOKEN", token);
    }

    public String getBaiduStatKey() {
        return getSharedPreferences().getString("KEY_BAIDU_STAT_KEY", "");
    }

    /** Version code of the market update the user chose to skip. */
    public boolean setSkippedUpdateVersion(int versionCode) {
        return putInt("KEY_SKIPPED_UPDATE_VERSION", versionCode);
    }

    public long getNumRPTms() {
        // Set together with the interval by setNumRP; 0 until then.
        return getSharedPreferences().getLong("KEY_NUM_RP_TMS", 0);
    }

    /** In milliseconds. */
    public long getNumRPInterval() {
        return getSharedPreferences().getLong("KEY_NUM_RP_INTERVAL", 0);
    }

    public boolean setNumRP(long intervalMs, long tms) {
        Editor editor = getEditor();
        editor.putLong("KEY_NUM_RP_INTERVAL", intervalMs);
        // Interval and timestamp land in the same commit.
        editor.putLong("KEY_NUM_RP_TMS", tms);
        return editor.commit();
    }

    /**
     * Any failure, including null or malformed text, gives an empty array, so callers can append
     * to the result directly.
     */
    private static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static boolean jsonArrayContains(String text, long value) {
        JSONArray array = parseArray(text);
        for (int i = 0; i < array.length(); i++) {
            // Compares as long. Entries without a numeric value read as Long.MIN_VALUE, so [3,"x"]
            // contains 3 but never matches on "x".
            if (array.optLong(i, Long.MIN_VALUE) == value) {
                return true;
            }
        }
        return false;
    }
}
