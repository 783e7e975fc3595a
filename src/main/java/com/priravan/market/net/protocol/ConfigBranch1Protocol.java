/*
 * Turns the server's first-branch configuration response into saved local settings: the request
 * body is sent as built, and on an HTTP 200 reply each known key is copied into one of two
 * preference stores, DataPref or DataPrefBranch. Most keys guarded by a presence check keep their
 * old value when missing, while unguarded keys are overwritten with the JSON library's default (0,
 * "" or null). Server timestamps are compared with stored ones, and when the server's is larger
 * the stored value is reset to 0. Any other status stores nothing and is returned unchanged.
 */
package com.priravan.market.net.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 获得第一个分支配置文件
 * 
 */
public class ConfigBranch1Protocol extends JSONProtocol {

    /** Path key of protocol in server. */
    public static final String KEY = "GET_CONFIG_BRANCH_1";

    /** Key of time stamp. */
    public static final String TIMESTAMP = "TIMESTAMP";

    /** Key of app update push switch. */
    public static final String APP_UPDATE_PUSH_SWITCH = "APP_UPDATE_PUSH_SWITCH";

    /**
     * Stored as the JSON object's text, or as an empty string when the value is present but not an
     * object.
     */
    public static final String KILL_BACKGROUND = "KILL_BACKGROUND";

    public static final String HOOK_IN_SWITCH = "HOOK_IN_SWITCH";

    // mygame gift count
    public static final String GIFT_CENTER_REQ_COUNT = "GIFT_CENTER_REQ_COUNT";

    /**
     * Market支持域名
     */
    public static final String SPEED_DOWN_VALID_DOMAIN = "SPEED_DOWN_VALID_DOMAIN";

    /**
     * hook市场有效时间间隔
     */
    public static final String HOOK_MARKET_VALID_INTERVAL = "HOOK_MARKET_VALID_INTERVAL";

    /**
     * When the server's value is greater than the stored last-update time, a needs-update flag is
     * set.
     */
    public static final String CLEAR_DB_UPDATE_TIMESTAMP = "CLEAR_DB_UPDATE_TIMESTAMP";

    // hook检测时间间隔
    public static final String HOOK_CHECK_INTERVAL = "HOOK_CHECK_INTERVAL";

    /**
     * This and the following *_TIMESTAMP keys are compared with a stored timestamp, which is reset
     * to 0 when the server's is larger.
     */
    public static final String GET_BACK_AD_TIMESTAMP = "GET_BACK_AD_TIMESTAMP";

    public static final String GET_POP_BANNER_TIMESTAMP = "GET_POP_BANNER_TIMESTAMP";

    public static final String GET_CONFIGURED_IMG_TIMESTAMP = "GET_CONFIGURED_IMG_TIMESTAMP";

    public static final String GET_INVITE_INSTALL_INFO_TIMESTAMP = "GET_INVITE_INSTALL_INFO_TIMESTAMP";

    public static final String GET_TRANSFER_PLUGIN_TIMESTAMP = "GET_TRANSFER_PLUGIN_TIMESTAMP";

    public static final String GIS_APPID = "GIS_APPID";

    // Key of external push timestamp.
    public static final String CUSTOM_PUSH_TIMESTAMP = "CUSTOM_PUSH_TIMESTAMP";

    // follow time stamp
    private static final String FOLLOW_REQ_TIMESTAMP = "FOLLOW_REQ_TIMESTAMP";

    // HOOK列表
    public static final String HOOK_LIST = "HOOK_LIST";

    // GameAssistant请求间隔
    public static final String GAME_ASSISTANT_INTERVAL = "GAME_ASSISTANT_INTERVAL";

    // 监测删除apk的最大次数的key
    public static final String DEL_PKG_COUNT = "DEL_PKG_COUNT";

    // 下载完成后静默安装开始的时间点
    public static final String GT_SILENT_BEGIN_TIME = "GT_SILENT_BEGIN_TIME";

    // 下载完成后静默安装的时间间隔
    public static final String GT_SILENT_DURATION = "GT_SILENT_DURATION";

    /**
     * Written on every 200 reply, so a missing key stores 0.
     */
    public static final String SHORTCUT_ICON_TIMESTAMP = "SHORTCUT_ICON_TIMESTAMP";

    /**
     * Saved as the soft community style.
     */
    public static final String SHOWSTYLE = "SHOWSTYLE";

    /**
     * Written on every 200 reply; a missing or non-array value stores null.
     */
    public static final String SILENT_TASK_CLEAR_CFG = "SILENT_TASK_CLEAR_CFG";

    /**
     * Compared with the current skin timestamp rather than with the stored skin timestamp.
     */
    public static final String SKIN_TIMESTAMP = "SKIN_TIMESTAMP";

    /**
     * This and the next two arrays are written on every 200 reply, so a missing key stores null.
     */
    public static final String SHOW_ROOT_DOWNLOAD = "SHOW_ROOT_DOWNLOAD";

    public static final String SHOW_ROOT_CLEAR_CACHE = "SHOW_ROOT_CLEAR_CACHE";

    public static final String SHOW_ROOT_ONE_BUTTON_UPDATE = "SHOW_ROOT_ONE_BUTTON_UPDATE";

    public static final String SHOW_ROOT_BOOT = "SHOW_ROOT_BOOT";

    // 推送任务时间间隔
    public static final String TASK_PUSH_TIME = "TASK_PUSH_TIME";

    // USER_RECENT_TASK_QUERY_TIME
    public static final String USER_RECENT_TASK_QUERY_TIME = "USER_RECENT_TASK_QUERY_TIME";

    // 抢红包key
    public static final String PACKET_ASSIST_HELP_URL = "PACKET_ASSIST_HELP_URL";

    /**
     * Saved as plain text, not parsed as JSON.
     */
    public static final String PACKET_ASSIST_SHARE = "PACKET_ASSIST_SHARE";
    
    // 上报数据参数
    public static final String ADS_INFO_POST_URL = "AIDNSPURL";
    /**
     * Written on every 200 reply; a missing value stores 0.
     */
    public static final String ADS_INFO_POST_INTERVAL = "SIINNSP";
    // h5 sdk ua
    public static final String H5_SDK_UA = "H5_SDK_UA";
    //是否使用第三方下载链接
    public static final String USE_THIRD_PARTY_WAP_DOWN_URL = "USE_THIRD_PARTY_WAP_DOWN_URL";

    //前台service开关
    public static final String OPEN_FOREGROUND_SERVICE = "OPEN_FOREGROUND_SERVICE";

    /**
     * Saved as the home feature list flag.
     */
    public static final String DOUBLE_HOME_COLUMN = "DOUBLE_HOME_COLUMN";

    /**
     * Saved as a JSON array; a present key with a non-array value stores null.
     */
    public static final String SWITCH_VIDEO = "SWITCH_VIDEO";

    /**
     * Saved only when present, read as a long.
     */
    public static final String FAST_ENTRY_SCROLL_INTERVAL = "FAST_ENTRY_SCROLL_INTERVAL";

    /**
     * Saved only when present, as the install recommendation setting.
     */
    public static final String APP_INSTALL_RECOMMEND = "APP_INSTALL_RECOMMEND";

    /**
     * Only the value 1 turns this on; any other number turns it off.
     */
    public static final String AIRUI_SDK_SWITCH = "AIRUI_SDK_SWITCH";
    /**
     * This key and the next two are written on every 200 reply, with 0 or "" when missing.
     */
    public static final String IMAGE_PUSH_DELAY = "IMAGE_PUSH_DELAY";
    public static final String PRE_DOWNLOAD_DELAY = "PRE_DOWNLOAD_DELAY";

    public static final  String  APP_GAME_BAR_NAME = "APP_GAME_BAR_NAME";

    /** {@link com.priravan.market.persist.DataPref} */
    private DataPref mDataPref;

    /** {@link DataPrefBranch} */
    private DataPrefBranch mDataPrefBranch;

    /**
     * Builds the protocol with a null payload.
     */
    public ConfigBranch1Protocol(Context context) {
        this(context, null);
    }

    /**
     * Both stores are fetched once here and reused while the response is parsed.
     */
    public ConfigBranch1Protocol(Context context, String playLoad) {
        super(context, playLoad);
        mDataPref = DataPref.getInstance(context);
        mDataPrefBranch = DataPrefBranch.getInstance(context);
    }

    @Override
    public String getKey() {
        // Names the server path for this request.
        return KEY;
    }

    @Override
    public int getVersion() {
        // Reports a fixed protocol version to the base class.
        return 5;
    }

    @Override
    public boolean loginWhenNeeded() {
        // This request runs without forcing a login.
        return false;
    }

    @Override
    protected JSONObject onMakeRequest(JSONObject json, Object[] params) throws JSONException {
        // Adds no parameters, so the base request JSON is sent as it is.
        return json;
    }

    /**
     * Reads the reply in a fixed order, writing each key straight into its store, and returns the
     * status unchanged so the caller decides success.
     */
    @Override
    protected int onParseResponse(int respStatus, JSONObject json, Object[] params) throws JSONException {
        if (HttpURLConnection.HTTP_OK == respStatus) {
            // -1 marks a missing key, so a timestamp of exactly -1 sent by the server is never
            // stored.
            long timestamp = json.optLong(TIMESTAMP, -1);
            if (timestamp != -1) {
                mDataPref.setConfigTimeStamp(timestamp);
            }

            // The presence check keeps the old switch when the key is missing; a non-numeric value
            // stores 0.
            if (json.has(APP_UPDATE_PUSH_SWITCH)) {
                mDataPref.setAppUpdatePushSwitch(json.optInt(APP_UPDATE_PUSH_SWITCH));
            }

            if (json.has(KILL_BACKGROUND)) {
                JSONObject killBackground = json.optJSONObject(KILL_BACKGROUND);
                mDataPref.setKillBackgroundJson(killBackground == null ? "" : killBackground.toString());
            }
            if (json.has(HOOK_IN_SWITCH)) {
                mDataPref.setHookInSwtich(json.optInt(HOOK_IN_SWITCH));
            }

            if (json.has(GIFT_CENTER_REQ_COUNT)) {
                mDataPref.setMyGameGiftPageSize(json.optInt(GIFT_CENTER_REQ_COUNT));
            }

            // A present key whose value is not an array passes null on to the store.
            if (json.has(SPEED_DOWN_VALID_DOMAIN)) {
                JSONArray domains = json.optJSONArray(SPEED_DOWN_VALID_DOMAIN);
                mDataPref.setValidSpeedDownDomain(domains);
            }

            if (json.has(HOOK_MARKET_VALID_INTERVAL)) {
                mDataPref.setHookMarketInterval(json.optInt(HOOK_MARKET_VALID_INTERVAL));
            }
            // A missing key gives 0, which never exceeds a stored time of 0 or more. Example:
            // server 1700 against stored 1500 sets the flag; a smaller or equal value leaves any
            // earlier flag as it was.
            Long oldClearDBUpdateTimestamp = Long.valueOf(json.optLong(CLEAR_DB_UPDATE_TIMESTAMP));
            Long tempStamp = mDataPref.getClearDBLastUpdateTime();
            if (oldClearDBUpdateTimestamp > tempStamp) {
                mDataPref.setClearDBNeetUpdate(true);
            }

            // Example: server 200 against stored 150 resets the stored value to 0; server 150 or
            // less leaves it unchanged.
            long oldGetBackADTimestamp = json.optLong(GET_BACK_AD_TIMESTAMP);
            long timeStamp = mDataPref.getReqBackADTimestamp();
            if (oldGetBackADTimestamp > timeStamp) {
                // 请求后台广告的时间戳，默认为0，当每次配置更新，有变化的时候，需要设置此值
                mDataPref.setReqBackADTimestamp(0);
            }
            long popBannerTimestamp = json.optLong(GET_POP_BANNER_TIMESTAMP);
            // 是否获取后台弹出悬浮篮筐活动的时间戳，默认为0，当每次配置更新，有变化的时候，需要设置，及getReqPopBannerTimestamp
            if (popBannerTimestamp > mDataPref.getReqPopBannerTimestamp()) {
                mDataPref.setReqPopBannerTimestamp(0);
            }

            long configImgTimestamp = json.optLong(GET_CONFIGURED_IMG_TIMESTAMP);
            if (configImgTimestamp > mDataPref.getConfiguredImgTimestamp()) {
                mDataPref.setConfiguredImgTimestamp(0);
            }

            long getInviteInstallInfoTimestamp = json.optLong(GET_INVITE_INSTALL_INFO_TIMESTAMP);
            if (getInviteInstallInfoTimestamp > mDataPref.getInviteInstallInfoTimestamp()) {
                mDataPref.setInviteInstallInfoTimestamp(0L);
            }

            // timeStamp is reused here for the stored external push timestamp.
            long pushTimeStamp = json.optLong(CUSTOM_PUSH_TIMESTAMP);
            timeStamp = mDataPref.getExternalPushTimeStamp();

            if (pushTimeStamp > timeStamp) {
                mDataPref.setExternalPushTimeStamp(0L);
            }

            // Written with no comparison; a missing key stores 0.
            long followTimestamp = json.optLong(FOLLOW_REQ_TIMESTAMP);
            LogUtils.e("------------ConfigBranch1Protocol---------------");
            LogUtils.e("----------setting before:-------------");
            // The log lines around the write read fresh DataPref instances to show the follow
            // timestamps before and after it.
            LogUtils.e("----------mDataPref.getFollowReqTimestamp():" + DataPref.getInstance(mContext).getFollowReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():" + DataPref.getInstance(mContext).getLoginBackFollowTimestamp());

            mDataPref.setLoginBackFollowTimestamp(followTimestamp);

            LogUtils.e("----------setting before:-------------");
            LogUtils.e("----------mDataPref.getFollowReqTimestamp():" + DataPref.getInstance(mContext).getFollowReqTimestamp() + "-----mDataPref.getLoginBackFollowTimestamp():" + DataPref.getInstance(mContext).getLoginBackFollowTimestamp());

            long shortcutIconTimestamp = json.optLong(SHORTCUT_ICON_TIMESTAMP);
            // Stored in the branch store with no comparison, so a missing key stores 0.
            mDataPrefBranch.setLoginBackShortcutIconTimestamp(shortcutIconTimestamp);

            // 获取的SKIN_TIMESTAMP大于当前皮肤的时间戳时重置
            long tempSkinTimestamp = json.optLong(SKIN_TIMESTAMP, (long)0);
            // Example: server 12 against current skin 10 resets the stored skin timestamp to 0; 10
            // or less leaves it.
            if (tempSkinTimestamp > mDataPref.getCurrentSkinTimestamp()) {
                mDataPref.setSkinTimestamp(0);
            }

            // Interval and count below are saved only when their keys are present.
            if (json.has(GAME_ASSISTANT_INTERVAL)) {
                mDataPrefBranch.setGameAssistantInterval(json.optInt(GAME_ASSISTANT_INTERVAL));
            }

            if (json.has(DEL_PKG_COUNT)) {
                mDataPrefBranch.setDelPkgCount(json.optInt(DEL_PKG_COUNT));
            }

            JSONArray clearCfgs = json.optJSONArray(SILENT_TASK_CLEAR_CFG);
            mDataPrefBranch.setSilentTaskClearCfg(clearCfgs);

            // Read by literal key and written on every 200 reply, storing "" when missing.
            String pageName = json.optString("COOPERATE_PAGE_NAME");
            mDataPrefBranch.setCooperatePageName(pageName);

            // 保存至setting中
            JSONArray showTipRootDownload = json.optJSONArray(SHOW_ROOT_DOWNLOAD);
            // Each root tip array is stored as received.
            mDataPrefBranch.setShowTipRootDownload(showTipRootDownload);
            JSONArray showTipRootClearClache = json.optJSONArray(SHOW_ROOT_CLEAR_CACHE);
            mDataPrefBranch.setShowTipRootClearCache(showTipRootClearClache);
            JSONArray showTipRootOneButtonUpdate = json.optJSONArray(SHOW_ROOT_ONE_BUTTON_UPDATE);
            mDataPrefBranch.setShowTipRootOneButtonUpdate(showTipRootOneButtonUpdate);
            // Saved only when present, as the task result pull time.
            if (json.has(TASK_PUSH_TIME)) {
                mDataPrefBranch.setTaskResultPullTime(json.optLong(TASK_PUSH_TIME));
            }
            long queryTimeSeconds = json.optLong(USER_RECENT_TASK_QUERY_TIME);
            // Values under 10, including the 0 from a missing key, are raised to 10. Example:
            // absent gives 0 and stores 10, 5 stores 10, 30 stores 30.
            if (queryTimeSeconds < 10) {
                // 失败的默认值为0，不能用
                mDataPrefBranch.setUserRecentTaskQueryTime(10);
            } else {
                mDataPrefBranch.setUserRecentTaskQueryTime(queryTimeSeconds);
            }
            // Both packet assist strings are saved only when present.
            if (json.has(PACKET_ASSIST_HELP_URL)) {
                mDataPrefBranch.setPacketAssistHelpUrl(json.optString(PACKET_ASSIST_HELP_URL));
            }
            if (json.has(PACKET_ASSIST_SHARE)) {
                mDataPrefBranch.setPacketShareInfo(json.optString(PACKET_ASSIST_SHARE));
            }
            if (json.has(USE_THIRD_PARTY_WAP_DOWN_URL)) {
                int isUse = json.optInt(USE_THIRD_PARTY_WAP_DOWN_URL);
                // Only 1 means true; 0, 2 or a non-numeric value all store false.
                boolean isUseBool = isUse == 1 ? true : false;
                mDataPrefBranch.setIsUseThridPartyDownUrl(isUseBool);
            }
            // These three are written on every 200 reply, so missing keys store "" or 0.
            mDataPrefBranch.setPostAdsInfoUrl(json.optString(ADS_INFO_POST_URL));
            mDataPrefBranch.setPostAdsInfoInterval(json.optLong(ADS_INFO_POST_INTERVAL));
            mDataPrefBranch.setH5SdkUA(json.optString(H5_SDK_UA));
            // Saved only when present; a non-numeric value stores 0.
            if (json.has(OPEN_FOREGROUND_SERVICE)) {
                mDataPrefBranch.setOpenForegroundService(json.optInt(OPEN_FOREGROUND_SERVICE));
            }
            if (json.has(DOUBLE_HOME_COLUMN)) {
                mDataPrefBranch.setHomeFeatureListFlg(json.optInt(DOUBLE_HOME_COLUMN));
            }
            if (json.has(SWITCH_VIDEO)) {
                mDataPrefBranch.setVideoSwitch(json.optJSONArray(SWITCH_VIDEO));
            }
            if (json.has(FAST_ENTRY_SCROLL_INTERVAL)) {
                mDataPrefBranch.setFastEntryScrollInterval(json.optLong(FAST_ENTRY_SCROLL_INTERVAL));
            }
            if (json.has(APP_INSTALL_RECOMMEND)) {
                mDataPrefBranch.setInstallRecommend(json.optInt(APP_INSTALL_RECOMMEND));
            }

            if (json.has(SHOWSTYLE)) {
                mDataPrefBranch.setSoftCommunityStyle(json.optInt(SHOWSTYLE));
            }
            if (json.has(AIRUI_SDK_SWITCH)) {
                // Only 1 turns the SDK on.
                mDataPrefBranch.setAiRuiSDK(1 == json.optInt(AIRUI_SDK_SWITCH));
            }
            mDataPrefBranch.setImagePushDelay(json.optLong(IMAGE_PUSH_DELAY,0));
            mDataPrefBranch.setPreDownloadDelay(json.optLong(PRE_DOWNLOAD_DELAY,0));
            // A missing name stores an empty string.
            mDataPrefBranch.setAppGameBarName(json.optString(APP_GAME_BAR_NAME,""));

        }
        // Returned as received, whether or not anything was stored.
        return respStatus;
    }
}
