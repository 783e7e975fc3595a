/*
 * Wraps one private SharedPreferences file, named "cache", behind a single shared instance with
 * typed getters and setters for login and session data, device identifiers, server-sent
 * configuration, switches, timestamps and counters. Many setters write through one shared Editor
 * and commit at once. Some go through the inner CachePref instead, which keeps values it has read
 * in mValueCache and tells registered DataPrefObserver instances about writes. Several lists and
 * counters are also parsed once into fields and refreshed by their setters: domain arrays, error
 * content rules, suspended download ids, and the sync and push counters. Device identifiers are
 * stored 3DES-encrypted and fetched from the system when the stored copy is missing, and many
 * intervals that arrive in seconds are stored in milliseconds.
 */
package com.priravan.market.persist;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;
import com.priravan.common.util.LogUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.model.AppInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import com.priravan.common.net.Connectivity;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.market.control.GiftManager;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.util.BuildOption;
import com.priravan.market.util.Des3Util;
import com.priravan.plugin.framework.BySDKLibInvoke;
import org.json.JSONArray;
import org.json.JSONObject;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.UninstallWatch;
import com.priravan.market.model.AnzhiUserInfo;
import java.util.Random;
import org.json.JSONException;
import android.content.SharedPreferences.Editor;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.CertificationInfo;
import com.priravan.market.model.ShareConfigInfo;
import java.util.HashSet;
import java.util.Iterator;
import com.priravan.market.util.StorageUtils;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import com.priravan.market.util.StringFormatUtils;
import android.content.Intent;
import com.priravan.market.app.AppUpdatePushService;
import com.priravan.market.control.PushManager;
import com.priravan.market.util.CommonUtils;

/**
 * @Description: 持久化容器
 * <p>
 * Facade of {@link SharedPreferences}.
 * <p>
 * 数据持久化配置
 * <p>
 * Getters and setters for the app's stored preference values, such as URLs, timestamps,
 * switches and lists.
 */
public class DataPref {

    /**
     * The mobile site's host; the setting market.server (BuildOption.SERVER_BASE) stands in for it when set. Read when
     * a page is asked for, as the preferences are loaded before that setting may be.
     */
    private static String mSite() {
        return BuildOption.SERVER_BASE != null ? BuildOption.SERVER_BASE : "http://m.appstore.example";
    }

    /**
     * Name of the private preference file. getSharedPreferences passes the same name as a literal
     * rather than this constant, so the two have to be changed together or the app opens a new,
     * empty file.
     */
    private static final String CACHE_NAME = "cache";
    /**
     * Many methods below repeat these key strings as literals instead of using the constants.
     * Changing a constant alone does not move where a value is stored; the literal in each
     * accessor has to change too, or the value stays under the old key and reads fall back to
     * their defaults.
     */
    private static final String KEY_NOTI_UPDATE_TMS = "KNOTIUPDATETMS";
    private static final String KEY_NOTI_UPDATE_MIN_INTERVAL = "KNOTIUPDATEMININTERVAL";
    private static final String KEY_NOTI_UPDATE_NET_CHANGE_TMS = "KNOTIUPDATENETCHANGETMS";
    private static final String KEY_NOTI_UPDATE_NET_CHANGE_MIN_INTERVAL = "KNOTIUPDATENETCHANGEMININTERVAL";
    private static final String KEY_NOTIFICATION_ID_SET = "NOTIFICATION_ID_SET";
    private static final String KEY_CURRENT_APK_SORT_BY = "KEY_CURRENT_APK_SORT_BY";
    private static final String KEY_CURRENT_INSTALLED_SORT_BY = "KEY_CURRENT_INSTALLED_SORT_BY";

    private static final String KEY_MANAGE_MAEK_FLAG = "KEY_MANAGE_MAEK_FLAG";

    private static final String KEY_PREFS_TIMESTAMP = "KEY_PREFS_TIMESTAMP";

    private static final String KEY_PHONE_NAME = "KEY_PHONE_NAME";

    private static final String KEY_CONFIG_SWITCH_SHARE_APP = "KEY_CONFIG_SWITCH_SHARE_APP";

    /** IMEI 后期弃用 */
    private static final String KEY_IMEI_OLD = "KI";
    /**
     * The device identifier keys hold 3DES-encrypted text written by getIMEI, getIMSI,
     * getMacAddress and getSIMSN. The matching *_OLD keys are never written in this class; the
     * background task in the constructor only deletes them.
     */
    private static final String KEY_IMEI = "K_DEV_EI";
    /** 手机识别码 */
    private static final String KEY_IMSI_OLD = "SIMIMSI";
    private static final String KEY_IMSI = "K_DEV_SI";
    /** MAC 地址 */
    private static final String KEY_MAC_ADDRESS_OLD = "MAC_ADDRESS";
    private static final String KEY_MAC_ADDRESS = "K_DEV_MC";
    /** IP 地址 */
    private static final String KEY_IP = "IP";

    private static final String KEY_ANDROID_ID = "K_ANDROID_ID";
    private static final String KEY_KILL_BACKGROUND = "KEY_KILL_BACKGROUND";

    /**
     * Push and alive-check intervals are kept in milliseconds. Their setters take seconds and
     * multiply by 1000, and their getters return the stored milliseconds with a millisecond
     * default.
     */
    private static final String KEY_MIN_TIP_INTERVAL_PUSH = "MIN_TIP_INTERVAL_PUSH";
    private static final String KEY_APP_UPDATE_PUSH_LEVEL = "KEY_APP_UPDATE_PUSH_LEVEL";
    private static final String KEY_CLEAR_ALL_PUSH_NES_ID = "CLEAR_ALL_PUSH_NES_ID";

    private static final String KEY_CHECK_LAUNCH = "KEY_CHECK_LAUNCH";
    private static final String KEY_CHECK_LAUNCH_SENT_MODE = "KEY_CHECK_LAUNCH_SENT_MODE";
    private static final String KEY_CHK_CON_ALIVE_INTERVAL = "CHK_CON_ALIVE_INTERVAL";
    private static final String KEY_CHK_SERVICE_ALIVE_INTERVAL = "CHK_SERVICE_ALIVE_INTERVAL";

    /** 密码 */
    private static final String KEY_PWD = "pwd";
    private static final String KEY_PUSH_SESSION_ID = "KPSID";
    private static final String KEY_MIDAS_ID = "SADKMPSID";

    /** 安智Http 请求 网络连接式的Cookies */
    public static final String KEY_AZ_COOKIES = "KACSKEY";
    /**
     * Keys of two flag words. The constructor reads them into mOtherSwitchFlg and
     * mOtherSwitchFlg1, and setOsSwitchs and setOsSwitchs1 rewrite them; each bit of the first
     * word drives one boolean getter near the end of the class.
     */
    private static final String KEY_OSWCHS = "KEY_OSWCHS";
    private static final String KEY_OSWCHS1 = "asdfaOS345S";
    private static final String KEY_L_I_LAST_ID = "KEY_L_I_LAST_ID";
    private static final String FRAME_TIMESTAMP = "FRAME_TIMESTAMP";
    private static final String KEY_FLAG_NUM1 = "FLNGMKEY";
    private static final String KEY_DESK_TOP_IS_EXIST = "DESK_TOP_IS_EXIST";
    private static final String KEY_DESK_TOP_UPDATE_TIME = "KEY_DESK_TOP_UPDATE_TIME";
    private static final String KEY_LOGIN_STATE = "LOGIN_STATE";
    private static final String KEY_LOGIN_TIME = "KEY_LOGIN_TIME";
    public static final String ACTION_REGISTER_ENTRY = "ACTION_REGISTER_ENTRY";
    public static final String KEY_GAME_ONLINE_RANK_TAB = "KEY_GAME_ONLINE_RANK_TAB";
    public static final String KEY_GAME_SINGLERANK_TAB = "KEY_GAME_SINGLERANK_TAB";
    private static final String KEY_MAYBE_LIKE_BACK_UP_SIZE = "KEY_MAYBE_LIKE_BACK_UP_SIZE";
    private static final String KEY_MAYBE_LIKE_SIZE = "KEY_MAYBE_LIKE_SIZE";
    private static final String KEY_CONN_TEST_URL = "KEY_CONN_TEST_URL";

    private static final String KEY_CONN_FAILURE_REPORT_INTERVAL = "KEY_CONN_FAILURE_REPORT_INTERVAL";
    private static final String KEY_LAST_CONN_FAILURE_REPORT_TIME = "KEY_LAST_CONN_FAILURE_REPORT_TIME";

    public static final String KEY_IS_READ_GUIDE = "guide_state";
    public static final String KEY_IS_READ_SHAKE = "shake_state";

    private static final String KEY_POP_BANNER = "KEY_POP_BANNER";
    private static final String KEY_POP_BANNER_CLOSE_IDS = "KEY_POP_BANNER_CLOSE_IDS";

    private static final String KEY_CLEAN_LAST_SCAN_TMS = "KEY_CLEAN_LAST_SCAN_TMS";
    private static final String KEY_CLEAN_GENERAL_CLEAN = "KEY_CLEAN_GENERAL_CLEAN";
    private static final String KEY_CLEAN_MEM_SCAN = "KEY_CLEAN_MEM_SCAN";
    private static final String KEY_CLEAN_APK_SIZE = "KEY_CLEAN_APK_SIZE";

    private static final String KEY_LAST_ONE_KEY_CLEAN_TMS = "KEY_LAST_ONE_KEY_CLEAN_TMS";

    private static final String KEY_CLEAN_TENCENT_SWITCH = "KEY_CLEAN_TENCENT_SWITCH";
    private static final String KEY_CLEAN_BAIDU_SWITCH = "KEY_CLEAN_BAIDU_SWITCH";
    private static final String KEY_CLEAN_UNINSTALL_TRASH_TARGET = "KEY_CLEAN_UNINSTALL_TRASH_TARGET";

    private static final String KEY_CLEAN_UNINSTALL_TRASH_SWITCH = "KEY_CLEAN_UNINSTALL_TRASH_SWITCH";

    private static final String KEY_CLEAN_TENCENT_PKG = "KEY_CLEAN_TENCENT_PKG";
    private static final String KEY_CLEAN_BAIDU_PKG = "KEY_CLEAN_BAIDU_PKG";

    private static final String KEY_CLEAN_DEEP_LEVEL_TC = "KEY_CLEAN_DEEP_LEVEL_TC";

    private static final String KEY_CLEAN_DEEP_LEVEL_BD = "KEY_CLEAN_DEEP_LEVEL";

    private static final String KEY_CLEAN_SHORTCUT_CREATED = "KEY_CLEAN_SHORTCUT_CREATED";

    private static final String KEY_CLEAN_SHORTCUT_SHOULD_CREATE = "KEY_CLEAN_SHORTCUT_SHOULD_CREATE";

    private static final String CLEAR_DB_UPDATE = "CLEAR_DB_UPDATE";
    private static final String CLEAR_DB_LAST_UPDATE_TIME = "CLEAR_DB_LAST_UPDATE_TIME";
    private static final String CLEAR_FILE_LARGE_SIZE = "CLEAR_FILE_LARGE_SIZE";
    private static final String CLEAR_LEVEL = "CLEAR_LEVEL";

    private static final String KEY_MARKET_PKG_DEL_TIME = "MARKET_PKG_DEL_TIME";
    private static final String KEY_MARKET_PKG_DEL_AUTO = "MARKET_PKG_DEL_AUTO";
    private static final String KEY_COOPERATE_WEB_CHS = "KEY_COOPERATE_WEB_CHS";
    public static final String HEARTBAT_ALARM_RUNNING = "HEARTBAT_ALARM_RUNNING";

    private static final String KEY_DEVICEINFO = "DI";
    public static final String KEY_FIRST_LOGIN = "FIRST_LOGIN";
    private static final String AUTO_INSTALL_TIPS_ASSIST = "AUTO_INSTALL_TIPS_ASSIST";
    private static final String AUTO_INSTALL_LOCAL_SWITCH = "AUTO_INSTALL_LOCAL_SWITCH";
    private static final String KEY_CLEAN_SPACE_POP_TIMES = "KEY_CLEAN_SPACE_POP_TIMES";
    private static final String KEY_CLEAN_SPACE_POP_LIMINAL = "KEY_CLEAN_SPACE_POP_LIMINAL";
    private static final String KEY_INIT_LOGIN_TMS = "KEY_INIT_LOGIN_TMS";
    private static final String ACTIVATION_TMS = "ACT_TMS";
    private static final String FIRST_ENTRY_MAIN_NEW = "FIRST_ENTRY_MAIN_NEW";

    private static final String GIFT_LIST_READED = "GIFT_LIST_READED";
    private static final String GIFT_LIST_TIMESTEMP = "GIFT_LIST_TIMESTEMP";

    public static final String CUSTOMER_QQ_URL = "CUSTOMER_QQ_URL";
    public static final String CUSTOMER_QQ_INFO = "CUSTOMER_QQ_INFO";
    public static final String CUSTOMER_PHONE_INFO = "CUSTOMER_PHONE_INFO";
    public static final String CUSTOMER_PHONE_URL = "CUSTOMER_PHONE_URL";

    private static final String KEY_DOWNLOAD_ERROR_CONTENTTYPE = "KEY_DOWNLOAD_ERROR_CONTENTTYPE";
    private static final String KEY_DOWNLOAD_ERROR_CONTENT = "KEY_DOWNLOAD_ERROR_CONTENT";
    private static final String KEY_DOWNLOAD_ERROR_CONTENT_CHECK_LENGTH = "KEY_DOWNLOAD_ERROR_CONTENT_CHECK_LENGTH";

    private static final String KEY_COOPERATE_SHORTCUT = "KEY_COOPERATE_SHORTCUT";
    private static final String KEY_COOPERATE_ICON_IDS = "KEY_COOPERATE_ICON_IDS";

    private static final String FIRST_DOWNLOAD_EBOOK = "FIRST_DOWNLOAD_EBOOK";
    private static final String BROWSER_DOWNLOAD_PATH = "BROWSER_DOWNLOAD_PATH";
    // Comma-separated browser download folders, relative to external storage
    private static final String DOWNLOAD_PATHS = "download,UCDownloads,QQBrowser/安装包,baidu/flyflow/downloads,baidu/searchbox/downloads,360Browser/download,_kbrowser/download/App,MxBrowser/Downloads,TTDownload/installapk,tencent/QQfile_recv,我的下载/浏览器应用";

    private static final String INIT_BROWSER_DOWNLOAD = "INIT_BROWSER_DOWNLOAD";
    private static final String EBOOK_SHORTCUT_HASPROCESSED = "EBOOK_SHORTCUT_HASPROCESSED";

    private static final String EBOOK_ADS_ITEM_COUNT = "EBOOK_ADS_ITEM_COUNT";
    private static final String EBOOK_ADS_IMAGE_RATIO = "EBOOK_ADS_IMAGE_RATIO";

    public static final int KEY_HOME_NECESSARY_TAB_BTN_STATE = 0;
    public static final int ADPLAYTIMES_DEFAULT = 0;

    private static final String KEY_DELTA_UPDATE_ENABLED = "KEY_DELTA_UPDATE_ENABLED";
    private static final String KEY_DELTA_SERVER_TMS = "KEY_DELTA_SERVER_TMS";
    private static final String KEY_PACKET_SHORTCUT = "KEY_PACKET_SHORTCUT";
    public static final String KEY_PACKET_ASSIST_DOT = "KEY_PACKET_ASSIST_DOT";

    private static final String KEY_HOOK_MARKET_VALID_INTERVAL = "HOOK_MARKET_VALID_INTERVAL";
    private static final String KEY_HOOK_IN_SWITCH = "HOOK_IN_SWITCH";
    private static final String KEY_HOOK_REQ_PUSH_INTERVAL = "HOOK_REQ_PUSH_INTERVAL";
    private static final String KEY_HOOK_REQ_PUSH_LAST_TIMESTAMP = "HOOK_REQ_PUSH_LAST_TIMESTAMP";
    private static final String KEY_LAST_POST_HOOK_TIMESTAMP = "LAST_POST_HOOK_TIMESTAMP";
    public static final String KEY_FOLLOW_APP_CNT = "KEY_FOLLOW_APP_CNT";
    private static final String KEY_FOLLOW_APP_REQ_TIMESTAMP_LOGIN_BACK = "KEY_FOLLOW_APP_REQ_TIMESTAMP_LOGINBACK";
    private static final String KEY_FOLLOW_APP_REQ_TIMESTAMP = "KEY_FOLLOW_APP_REQ_TIMESTAMP";

    private static final String KEY_ALLOWED_DOWNLOAD_DOMAINS = "KEY_ADOWNLOAD_DOMAINS";

    private static final String KEY_NEW_SERVER_ALARM_ID = "KEY_NEW_SERVER_ALARM_ID";
    private static final String KEY_NET_CHANGE_TIP_LAST_MS = "KEY_NET_CHANGE_TIP_LAST_MS";
    private static final String KEY_NET_CHANGE_TIP_START_MS = "KEY_NET_CHANGE_TIP_START_MS";
    private static final String KEY_NET_CHANGE_TIP_TIMES = "KEY_NET_CHANGE_TIP_TIMES";
    private static final String KEY_CONIFG_NET_CHANGE_TIP_FREQUENCY = "NET_CHANGE_TIP_FREQUENCY";

    private static final String KEY_ICON_URL = "icon_url";
    private static final String KEY_ICON_GRAY_URL = "icon_gray_url";
    private static final String KEY_ICON_WARNING = "KEY_ICON_WARNING";
    private static final String KEY_ICON_UNSAFE = "KEY_ICON_UNSAFE";

    private static final String KEY_AUTO_INSTALL_PACKAGENAME = "KEY_AUTO_INSTALL_PACKAGENAME";
    private static final String KEY_AUTO_INSTALL_NOTE_TEXT = "KEY_AUTO_INSTALL_NOTE_TEXT";

    private static final String GET_BACK_AD_TIMESTAMP = "GET_BACK_AD_TIMESTAMP_8";
    private static final String KEY_BACK_AD = "KEY_BACK_AD";

    public static final String GIFT_CNT = "GIFT_CNT";// 礼包中心，礼包更新数量
    /**
     * These hold the same strings as GIFT_LIST_TIMESTEMP and GIFT_LIST_READED. The gift center and
     * gift list accessors therefore read and write one shared pair of stored values, and a write
     * through either name is seen by both.
     */
    private static final String GIFT_Center_TIMESTEMP = "GIFT_LIST_TIMESTEMP";
    private static final String GIFT_Center_READED = "GIFT_LIST_READED";

    private static final String KEY_ABOUT_URL = "KEY_ABOUT_URL";
    private static final String KEY_ABOUT_TIMESTAMP = "KEY_ABOUT_TIMESTAMP";

    private static final String KEY_COMMENT_ANONUMOUS_NICK = "KEY_COMMENT_ANONUMOUS_NICK";
    private static final String KEY_COMMENT_ANONUMOUS_AVATAR = "KEY_COMMENT_ANONUMOUS_AVATAR";
    private static final String KEY_COMMENT_APP_VERSIONNAME = "KEY_COMMENT_APP_VERSIONNAME";

    private static final String GET_POP_BANNER_TIMESTAMP = "GET_POP_BANNER_TIMESTAMP";
    private static final String KEY_DELTA_UPDATE_BLACKLIST = "KEY_DELTA_UPDATE_BLACKLIST";
    public static final String ANZHI_BBS_HOST = "ANZHI_BBS_HOST";

    private static final String KEY_CSJ_AD_POP_SHOW = "KEYCSJADPOSDFWEFSFWEML";
    // qq登录 expiresTime
    private static final String KEY_QQ_AUTH_EXPIRESTIME = "QQ_AUTH_EXPIRESTIME";

    private static final String KEY_MARKET_DOMAINS = "KEY_MARKET_DOMAINS";
    private static final String KEY_DOWNLOAD_DOMAINS = "KEY_DOWNLOAD_DOMAINS";
    private static final String KEY_HOME_FEATURE_STYLE = "KEY_HOME_FEATURE_STYLE";

    private static final String KEY_LOCAL_HEADER = "KEY_LOCAL_HEADER";

    public static final String KEY_PLUGIN_SWITCH = "PLUGIN_SWITCH";

    private static final String DOWN_NO_CONTENT_USE_HOME_COMMEND = "DOWN_NO_CONTENT_USE_HOME_COMMEND";

    private static final String KEY_MY_GAME_GIFT = "KEY_MY_GAME_GIFT";
    private static final String KEY_COUSTOM_PUSH_TIME_STAMP = "KEY_CP_TIME_PUSH";

    private static final String KEY_GAME_HEARTBEAT_INTERVAL = "GAME_HEARTBEAT_INTERVAL";

    public static final String FAV_CNT = "FAV_CNT";
    public static final String INVITE_INSTALL_PID = "INVITE_INSTALL_PID";
    public static final String INVITE_CODE_PID = "INVITE_CODE_PID";
    public static final String INVITE_CODE = "INVITE_CODE";

    public static final String FEEDBACK_CONTACT = "CONTACT";

    private static final String HAS_SUBMIT_CHANNEL = "HAS_SUBMIT_CHANNEL";

    private static final String GET_INVITE_INSTALL_INFO_TIMESTAMP = "GET_INVITE_INSTALL_INFO_TIMESTAMP";
    private static final String INVITE_INSTALL_INFO_URL_QRCODE = "INVITE_INSTALL_INFO_URL_QRCODE";
    private static final String INVITE_INSTALL_INFO_URL_SMS = "INVITE_INSTALL_INFO_URL_SMS";
    public static final String GET_HEADER_URL = "KGEDERURL";

    private static final String GET_CONFIGURED_IMG_TIMESTAMP = "GET_CONFIGURED_IMG_TIMESTAMP";

    private static final String GET_ANZHI_AUTO_INSTALL_TIMESTAMP = "GET_ANZHI_AUTO_INSTALL_TIMESTAMP";
    private static final String GET_ANZHI_AUTO_INSTALL_SERVER_SWTICH = "GET_ANZHI_AUTO_INSTALL_SERVER_SWTICH";

    private static final String HIDE_RECOMMEND = "HIDE_RECOMMEND";
    public static final String CON_MAX_ID = "KADNALIEVEL";

    public static final String ANALYSYS_INTERVAL = "KANRVNAITEAL";
    public static final String ANALYSYS_SINTERVAL = "KANRVSNAITEAL";
    public static final String ANALYSYS_LEVEL = "KANALEVEL";

    public static final String DOWNGRADE_CHECK = "DOWNGRADE_CHECK";

    private static final String KEY_GAME_TAB = "KEY_GAME_TAB_LIST";

    public static final String ACCOUNT = "ACCOUNT";
    public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String AVATAR_URL = "AVATAR_URL";
    public static final String AVATAR_DEFAULT_URL = "AVATAR_DEFAULT_URL";
    public static final String AVATAR_UPLOAD_URL = "AVATAR_UPLOAD_URL";
    public static final String CANUPDATE_ACCOUNT = "CANUPDATE_ACCOUNT";

    public static final String DEFAULT_DEVICE_ID = "000000000000000";
    // JSON map from Android API level to version name
    public static final String DEFAULT_SDK_MAP = "{\"19\":\"4.4\",\"17\":\"4.2\",\"18\":\"4.3\",\"15\":\"4.0\",\"16\":\"4.1\",\"13\":\"3.2\",\"14\":\"4.0\",\"11\":\"3.0\",\"12\":\"3.1\",\"3\":\"1.5\",\"10\":\"2.3\",\"7\":\"2.1\",\"6\":\"2.0\",\"5\":\"2.0\",\"4\":\"1.6\",\"9\":\"2.3\",\"8\":\"2.2\"}";

    private static final String KEY_CONIFG_SWITCH_SECURE = "SWITCH_SECURE";
    private static final String KEY_CONIFG_SWITCH_UPDATE_RECOMMEND = "UPDATE_RECOMMEND";
    private static final String KEY_CONIFG_SWITCH_INSTALLED_RECOMMEND = "INSTALLED_RECOMMEND";
    private static final String KEY_CONFIG_EBOOK_CATEGORY_ID = "EBOOK_CATEGORY_ID";
    private static final String KEY_CONFIG_SHOW_DEFAULT_EBOOK_CAGETORY = "SHOW_DEFAULT_EBOOK_CAGETORY";
    private static final String KEY_CONFIG_DOUBLE_COLUMN_FEATURE = "DOUBLE_COLUMN_FEATURE";

    private static final String KEY_CONIFG_TIMESTAMP = "CONIFG_TIMESTAMP";

    private static final String KEY_CONIFG_PUSH_LEVEL = "PUSH_LEVEL";

    private static final String KEY_CONIFG_SINA_ICON_URL = "SINA_ICON_URL";

    private static final String KEY_CONIFG_SINA_SHARE_ID = "SINA_SHARE_ID";
    private static final String KEY_CONIFG_SINA_SHARE_SECRET = "SINA_SHARE_SECRET";
    private static final String KEY_CONIFG_SINA_SHARE_URL1 = "SINA_SHARE_URL1";
    private static final String KEY_CONIFG_SINA_SHARE_URL2 = "SINA_SHARE_URL2";
    private static final String KEY_CONIFG_SINA_OAUTH_URL1 = "SINA_OAUTH_URL1";
    private static final String KEY_CONIFG_SINA_OAUTH_URL2 = "SINA_OAUTH_URL2";
    private static final String KEY_CONIFG_SINA_REDIRECT_URL = "SINA_REDIRECT_URL";
    private static final String KEY_CONIFG_QQZONE_ICON_URL = "QQZONE_ICON_URL";

    private static final String KEY_CONIFG_QQZONE_SHARE_ID = "QQZONE_SHARE_ID";
    private static final String KEY_CONIFG_QQZONE_SHARE_URL1 = "QQZONE_SHARE_URL1";
    private static final String KEY_CONIFG_QQZONE_OAUTH_URL1 = "QQZONE_OAUTH_URL1";
    private static final String KEY_CONIFG_QQZONE_OAUTH_URL2 = "QQZONE_OAUTH_URL2";
    private static final String KEY_CONIFG_QQZONE_REDIRECT_URL = "QQZONE_REDIRECT_URL";

    private static final String KEY_CONIFG_WEIXIN_ID = "WEIXIN_ID";
    private static final String KEY_CONIFG_WEIXIN_ICON_URL1 = "WEIXIN_ICON_URL1";
    private static final String KEY_CONIFG_WEIXIN_ICON_URL2 = "WEIXIN_ICON_URL2";

	/**
	 * Built once by getInstance and never cleared by this class. It keeps the Context passed by
	 * whichever caller came first.
	 */
	private static DataPref sInstance;
	private Context mContext;
	/**
	 * Opened lazily by getSharedPreferences, then reused for every read and for the editors made
	 * from it.
	 */
	private SharedPreferences mPref;
	/**
	 * One Editor shared by every getEditor caller. A commit on it also writes changes another
	 * caller put but did not commit, so a value left pending by setPwd with flag false is written
	 * by the next commit any other method makes.
	 */
	private SharedPreferences.Editor mEditor;
	public static final String TAG_USERNAME = "land";
	private static final String TAG_RESOLUTION = "RESOLUTION";
	private static final String SHOW_DAILY = "SHOW_DAILY4";
	private static final int SHOW_DAILY_DEFAULT_VALUE = 1;
	private static final String TAG_SKIN_ID = "TAG_SKIN_ID";
	private static final String TAG_SKIN_NAME = "TAG_SKIN_NAME";
	private static final String TAG_SKIN_APKPATH = "TAG_SKIN_APKPATH";
    private static final String TAG_SKIN_MD5 = "TAG_SKIN_MD5";
    private static final String TAG_ISCREATE_SHORTCUT = "ISCREATE_SHORTCUT";
    private static final String TAG_ISCREATE_BATTLE_SHORTCUT = "ISCREATE_BATTLE_SHORTCUT";
    private static final String KEY_SHORT_CUT_MY_GAME = "KEY_SHORT_CUT_MY_GAME";
    private static final String TAG_DATA_VERSION = "TAG_DATA_VERSION";
    private static final String SILENT_UPDATE_SWITCH = "SILENT_UPDATE_SWITCH";
    public static final String PHONE_CLEAN = "PHONE_CLEAN";
    public static final String SYNC_LOCAL_FILES = "SYNC_LOCAL_FILES";
    public static final String SDK_MAIN_URL = "SDK_MAIN_URL";
    public static final String SDK_WAP_URL = "SDK_WAP_URL";
    public static final String SDK_DATA_URL = "SDK_DATA_URL";
    public static final String SDK_MAP = "SDK_MAP";
    public static final String TMS_MAIN_URL = "KEYTRKMSSUL";
    public static final String NAMERANDOM = "DOEKLW";
    public static final String PWDRANDOM = "JLEKSW";
    public static final String LAST_ANALYSYS_TMS = "KLSANRVNAITEAL";
    public static final String LAST_ANALYSYS_STMS = "KANRVSLSNAITEAL";
    public static final String VOICE_SEARCH = "VOICE_SEARCH";
    public static final String VOICE_SEARCH_PLUGIN_PKG = "VOICE_SEARCH_PLUGIN_PKG";
    private static final String SOCKET_SERVER_PORT = "SOCKET_SERVER_PORT";
    public static final String NET_ANALYSYS_LEVEL = "KNETLEVEL";
    private static final String KEY_SIMSN = "K_DEV_SN";
    private static final String KEY_SIMSN_OLD = "SIMSN";
    private static final String WIFI_AP_GATEWAY = "WIFI_AP_GATEWAY";


    public static final String SHARE_DETAIL_TEXT = "SHARE_DETAIL_TEXT";
    public static final String SHARE_DETAIL_INFO = "DETAIL_INFO";
    public static final String SHARE_DETAIL_URL = "SHARE_DETAIL_URL";
    public static final String SHARE_INVITE_TEXT = "SHARE_INVITE_TEXT";
    public static final String SHARE_INVITE_TEXT_LOGIN = "SHARE_INVITE_TEXT_LOGIN";
    public static final String SHARE_INVITE_INFO = "INVITE_INFO";
    public static final String SHARE_INVITE_URL = "SHARE_INVITE_URL";
    public static final String SHARE_INVITE_URL_SMS = "SHARE_INVITE_URL_SMS";
    public static final String SHARE_INVITE_URL_ANZHI = "SHARE_INVITE_URL_ANZHI";

    public static final String LAST_UPDATE_TIMESTAMP = "LAST_UPDATE_TIMESTAMP";
    public static final String LAST_UPDATE_TIMESTAMP_COMMIT = "LAST_UPDATE_TIMESTAMP_COMMIT";
    public static final String TWO_DIMCODE = "TWO_DIMCODE";
    public static final String MAIL_ADS = "MAIL_ADS";
    public static final String TERMS_URL = "TERMS_URL";
    public static final String TERMS_TIMESTAMP = "TERMS_TIMESTAMP";
    public static final String ONCE_REGISTER_TIMEOUT = "ONCE_REGISTER_TIMEOUT";
    public static final String SMS_CHECK_CODE = "SMS_CHECK_CODE";

    public static final String UCENTER_UID = "UC_UID";
    public static final String UCENTER_SID = "UC_SID";
    public static final String UCENTER_NICK = "UC_NICK";
    public static final String UCENTER_USERTOKEN = "UC_USERTOKEN";
    public static final String UCENTER_SESSIONID = "UC_SESSIONID";
    public static final String UCENTER_SESSION_SIGN = "UC_SESSION_SIGN";
    public static final String UCENTER_PID = "UC_PID";
    public static final String UCENTER_BIND_EMAIL = "UC_BIND_EMAIL";
    public static final String UCENTER_BIND_TEL = "UC_BIND_TEL";

    public static final String LAST_UPDATE_TIMESTAMP_GIFT = "LAST_UPDATE_TIMESTAMP_GIFT";
    public static final String LAST_UPDATE_TIMESTAMP_SERVER = "LAST_UPDATE_TIMESTAMP_SERVER";
    public static final String RECENT_GAME_CNT = "RECENT_GAME_CNT";

    private static final String RECENT_GAME_MAX_CNT = "RECENT_GAME_MAX_CNT";
    private static final String RETURN_GESUTRE_TOAST = "RETURN_GESUTRE_TOAST";
    private static final String KEY_SINA_AUTH_TOKEN = "SINA_AUTH_TOKEN";
    private static final String KEY_SINA_AUTH_EXPIRESTIME = "SINA_AUTH_EXPIRESTIME";
    private static final String KEY_SINA_AUTH_UID = "KEY_SINA_AUTH_UID";
    private static final String KEY_QQ_OPEN_ID = "QQ_OPEN_ID";
    private static final String KEY_QQ_AUTH_TOKEN = "QQ_AUTH_TOKEN";
    private static final String KEY_QQ_AUTH_TIMESTAMP = "QQ_AUTH_TIMESTAMP";
    private static final String KEY_SINA_AUTH_TIMESTAMP = "SINA_AUTH_TIMESTAMP";
    private static final String TAG_MOBILE_NETWORK_NOTE = "TMNN";
    private static final String TAG_CT_DISCLAIMER = "TAD";
    public static final String KEY_RANK_TAB = "KEY_RANK_TAB_LIST";
    public static final String KEY_SEARCHKEY_TIMESTAMP_STATE = "searchkey_timestamp";//搜索关键字轮播频率
    private static final String SEARCH_KEYWORDS_PLAY_INTERVAL = "SEARCH_KEYWORDS_PLAY_INTERVAL";//搜索关键字轮播频率
    private static final String KEY_SEARCH_APPNAMEKEY_CONTENT = "SEARCH_PPNAMEKEY_CONTENT";
    private static final String KEY_SEARCH_KEYWORDS_CONTENT = "SEARCH_KEYWORDS_CONTENT";
    private static final String KEY_SEARCH_KEYWORDS_TIMESTAMP = "SEARCH_KEYWORDS_TIMESTAMP";
    private static final String SEARCH_HISTORY_KEYWORDS = "SEARCH_HISTORY_KEYWORDS";
    private static final String SEARCH_HISTORY_NEW_KEYWORDS = "SEARCH_HISTORY_NEW_KEYWORDS";
    private static final String KEY_SESRCH_MODE = "KEY_SESRCH_MODE";
    /**
     * Recent search strings, newest first and capped at 20 by addSearchString. Static and memory
     * only, so the list is empty after each process start until callers add to it.
     */
    private static ArrayList<String> searchStrings;
    /**
     * Maps an app name to the first element of its stored [first, name] pair, while
     * mSearchAppnames keeps the names in stored order. loadSearchAppName and saveSearchKeywords
     * rebuild both from the same JSON.
     */
    public HashMap<String, String> mSearchAppMap;
    public List<String> mSearchAppPackages;
    public List<String> mSearchAppnames;
    // 记录搜索联想用搜索词对应的应用名称
    public List<String> mSearchKeywords;
    public List<String> retKey;
    private static final String KEY_SUSPENDED_TASKS = "KEY_SUSPENDED_TASKS";
    /**
     * Null means the suspended task ids have not been loaded from KEY_SUSPENDED_TASKS yet.
     * 悬停下载的任务（列表）
     */
    private Set<Long> mSuspendedTaskSoftIds = null;
    /*
     * 自动安装提示类型标记
     */
    private static final String KEY_TEXT_WARNING = "KEY_TEXT_WARNING";
    private static final String KEY_TEXT_UNSAFE = "KEY_TEXT_UNSAFE";
    private static final String KEY_TEXT_LINK = "KEY_TEXT_LINK_V2";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TEXT_GRAY = "text_gray";
    private static final String KEY_TIME = "time";

    private static final String KEY_TZSDK_ON = "KEY_TONZSXDK";//开关
    public static final String KEY_TZSDK_WARN = "KEY_ONTTEEWDPURKN";//警告标记
    public static final String KEY_TZSDK_LK = "KEY_TZSDONKOLNK";
    public static final String KEY_TZSDK_PURL = "KEY_ONTZSDPURKON";
    public static final String KEY_TZSDK_TURL = "KEY_ONTTZSDPURKN";
    public static final String KEY_TZSDK_BURL = "KEY_ONTURZSDKBON";//【备用】URL
    public static final String KEY_TZSDK_ACID = "KEY_TZSONDKAOIND";

    private static final String KEY_REDIRECT_CODES = "KEY_REDIRECT_CODES";
    private static final String KEY_REDIRECT_OPT_TYPE = "KEY_REDIRECT_OPT_TYPE";
    public static final String KEY_WAP_DOWNLOAD_PARTSIZE = "KEY_WDOWNPS";
    private static final String KEY_REPORT_HEADER_CODES = "KEY_REPORT_HEADER_CODES";
    private static final String KEY_REQUEST_TEL_TIMESTAMP = "REQUEST_TEL_TIMESTAMP";
    //广告请求间隔时间
    private static final String KEY_REQ_SPLASH_INTERVAL = "KEY_REQ_SPLASH_INTERVAL";
    //静默下载广点通升级提示
    private static final String KEY_SILENT_DOWN_TENCENT_GUIDE = "KEY_SILENT_DOWN_TENCENT_GUIDE";
    private static final String KEY_SILENT_DOWN_BAIDU_GUIDE = "KEY_CLEAN_SL_DBG";
    private static final String KEY_SILENT_UPDATE_MIN_INTERVAL = "KEY_SILENT_UPDATE_MIN_INTERVAL";
    private static final String KEY_REQ_WEB_URL_TIMESTAMP = "REQ_WEB_URL_TIMESTAMP";
    private static final String KEY_REQ_GAME_CATEGORY_URL = "REQ_GAME_CATEGORY_URL";
    private static final String KEY_REQ_APP_CATEGORY_URL ="REQ_APP_CATEGORY_URL";
    private static final String KEY_REQ_DETAIL_FEEDBACK_URL ="REQ_DETAIL_FEEDBACK_URL";
    public static final String KEY_TASK_REFRESH_DELTA_TIME ="KEY_TASK_REFRESH_DELTA_TIME";
    private static final String KEY_REQ_HARMREPORT_URL ="REQ_HARMREPORT_URL";
    private static final String KEY_SESSION_ID = "SID";
    private static final String KEY_SERVER_ID = "SERVER_ID";
    private static final String KEY_UNINSTALL_NOTI_URL = "KEY_UNINSTALL_NOTI_URL";
    private static final String KEY_WELL_CHOSEN_LAST_TIME = "KEY_WELL_CHOSEN_LAST_TIME";
    private static final String KEY_SILENT_UPDATE_TIPS = "SILENT_UPDATE_TIPS";
    private static final String KEY_SILENT_UPDATE_TMS = "KEY_SILENT_UPDATE_TMS";
    private static final String KEY_SOFT_UPDATE_PAGE_SIZE = "KEY_SOFT_UPDATE_PAGE_SIZE";

    /*
     * 反馈部分类型标记
     */
    private static final String KEY_REQ_FEEDBACK_LIST_URL = "REQ_FEEDBACK_LIST_URL";
    private static final String KEY_REQ_FEEDBACK_HELP_URL = "REQ_FEEDBACK_HELP_URL";
    private static final String KEY_REQ_COMMIT_FEEDBACK_URL = "REQ_COMMIT_FEEDBACK_URL";

    public static final String KEY_USER_MSG_NEW = "KEY_USER_MSG_NEW";
    private static final String KEY_USER_MSG_TMS_LAST = "KEY_USER_MSG_TMS_LAST";

    private static final String KEY_SYNC_LOCAL_GIFT= "KEY_SYNC_LOCAL_GIFT";

    private static final String KEY_SKIN_DATA = "KSD";
    private static final String KEY_SKIN_TIMESTAMP = "KST";

    public static final int KEY_TOP_TREND_TAB_BTN_STATE = 1;
    public static final String PRE_KEY_NEW_TAB_BTN_STATE = "new_tab_btn_state";
    public static final int NEW_TAB_BTN_STATE_DEFAULT = 0;
    public static final int NEW_TAB_BTN_STATE_SELECTED = 1;
    public static final int NEW_TAB_BTN_STATE_HIDE_NEW = 2;
    public static final String KEY_SWITCH_HOME_BADGE = "SWITCH_HOME_BADGE";

    private static final String KEY_VALID_SPEED_DOWN_DOMAIN = "VALID_SPEED_DOWN_DOMAIN";

    private static final String KEY_SYNC_CONFIG_FREQUENCY = "KEY_SYNC_CONFIG_FREQUENCY";
    private static final String KEY_SYNC_CONFIG_TIMES = "KEY_SYNC_CONFIG_TIMES";
    private static final String KEY_SYNC_CONFIG_START_MS = "KEY_SYNC_CONFIG_START_MS";
    private static final String KEY_SYNC_CONFIG_LAST_MS = "KEY_SYNC_CONFIG_LAST_MS";
    private static final String KEY_SYNC_CONFIG_MIN_INTERVAL = "KEY_SYNC_CONFIG_MIN_INTERVAL";
    // For Zhiyoo
    private static final String KEY_ZHIYOO_DOMAINS = "KEY_ZHIYOO_DOMAINS";
    private static final String KEY_ZHIYOO_COOKIE = "KEY_ZHIYOO_COOKIE";
    /**
     * Static but assigned in the constructor, which runs once through getInstance, so the list
     * belongs to the single instance. getCheckedList hands out this live list rather than a copy.
     */
    private static List<AppInfo> checkedList;
    //非卸载列表
    public static Vector<AppInfo> necessarycheckedList;

    public static final String TAG_RECOMMEND_INSTALL_STATE = "TAG_RECOMMEND_INSTALL_STATE6694";
    public static final String TAG_RECOMMEND_INSTALL_DISPLAY_TMS = "TAG_RECOMMEND_INSTALL_DISPLAY_TMS";
    public static final String TAG_RECOMMEND_INSTALL_DISPLAY_INTERVAL = "TAG_R_INSTALL_DISPLAY_INTERVAL";

    //扩展原生sp只能获取值的限制，添加缓存池
    private String mPNG_URL_Cache = null;
    /**
     * 以下数据通过mCachePref来操作
     */
    private CachePref mCachePref;
    /**
     * Lock held around reads and writes of the search keyword keys and the cookie string key.
     */
    private Object mPrefRWLock;
    /**
     * Lock for mSessionId, mTime and the session keys. The session methods hold it while they read
     * or change those values.
     */
    private Object mSessionRWLock;
    /**
     * Observers told about CachePref writes. The list object is also the lock taken by
     * notifyDataPrefChange, registerDataPrefObserver, unregisterDataPrefObserver and
     * unregisterAll.
     */
    private List<DataPrefObserver> mDataPreObs;
    /**
     * Read-through cache used by CachePref. Each entry keeps the boxed type of the getter that
     * first loaded it, so one key must always be read with the same type; a later read with
     * another type fails its cast. clear and clearUserData remove entries here as well as in the
     * file.
     */
    private Map<String, Object> mValueCache;
    /**
     * Cookie form of the session, "PHPSESSID=" followed by the id, as saveSession writes it. mTime
     * is the time string saved with it; both start from the stored values in the constructor.
     */
    private String mSessionId;
    private String mTime;
    private static final String TAG_INITSOFTMANAGE = "ISM";
    private static final String TAG_INITSKIN = "FIS";

    private static final String MARKET_UNINSTALL_AID_LIST = "MARKET_UNINSTALL_AID_LIST";
    private static final String MARKET_UNINSTALL_TIP_TIME = "MARKET_UNINSTALL_TIP_TIME";
    private static final String MARKET_UNINSTALL_TIP_PERIOD = "MARKET_UNINSTALL_TIP_PERIOD";
    public static final String MARKET_UPDATE_CURRENT_VERSION = "MARKET_UPDATE_CURRENT_VERSION";
    public static final String MARKET_UPDATE_OLD_VERSION = "MARKET_UPDATE_OLD_VERSION";
    private static final String MARKET_UPDATE_TIP_TIME = "MARKET_UPDATE_TIP_TIME";
    private static final String MARKET_UPDATE_TIP_PERIOD = "MARKET_UPDATE_TIP_PERIOD";
    private static final String MARKET_CACHE_CLEAR_DELTA_TIME = "MARKET_CACHE_CLEAR_DELTA_TIME";
    private static final String MARKET_NEWEST_APP_DOWNLOADED_TIME = "MARKET_NEWEST_APP_DOWNLOADED_TIME";
    private static final String MARKET_APK_CLEAR_DELTA_TIME = "MARKET_APK_CLEAR_DELTA_TIME";
    private static final String KEY_SPACE_INSUFFICIENT_CANCEL_TIMES = "KEY_SPACE_INSUFFICIENT_CANCEL_TIMES";
    private static final String KEY_SPACE_INSUFFICIENT_CHECK_TMS = "KEY_SPACE_INSUFFICIENT_CHECK_TMS";
    private static final String KEY_SPACE_INSUFFICIENT_FIRST_POP_TIME = "KEY_SPACE_INSUFFICIENT_FIRST_POP_TIME";
    private static final String KEY_SPACE_INSUFFICIENT_POP_TIMES = "KEY_SPACE_INSUFFICIENT_POP_TIMES";
    private static final String KEY_SPACE_INSUFFICIENT_TIP_INTERVAL = "KEY_SPACE_INSUFFICIENT_TIP_INTERVAL";
    private static final String LAST_SCANED_TIME = "LAST_SCANED_TIME";
    private static final String KEY_UPDATE_HEADER = "KEY_UPDATE_HEADER";
    private static final String LOWER_VERSION_PACKAGECACHE_MARK = "LOWER_VERSION_PACKAGECACHE_MARK";
    private static final String RENANEM_SDCARD_FILE = "RENANEM_SDCARD_FILE";
    private static final String MOVE_PROJECT_LIST = "MOVE_PROJECT_LIST";

    private static final String TAG_PASSWORK = "port";
    //显示引导界面
    private static final String MARKET_TAB_GUIDETIPVIEW = "MARKET_TAB_GUIDETIPVIEW";

    public static final String SKIN_SILENT_DOWNLOAD = "SKIN_SILENT_DOWNLOAD";

    public static final String MANAGER_MARK_STATE = "MANAGER_MARK_STATE";//底部管理标记
    public static final String MENU_MARK_STATE = "MENU_MARK_STATE";//底部下载标记
    public static final String MANAGER_TRANSFER_DOT_STATE = "MANAGER_TRANSFER_DOT_STATE";//底部管理小红点标记位

    public static final String PING_HOST = "KPIOST";
    public static final String PHPSESSID = "PHPSESSID=";

    /**
     * This style map and the four counts below exist in memory only, so they start from 0 on each
     * process start. SparseIntArray.get returns 0 for an id that was never put.
     */
    private SparseIntArray mDailyStyles = new SparseIntArray();
    private int mHomeSoaringCount;
    private int mAppHotCount;
    private int mGameHotCount;
    private int mAppRankCount;
    /**
     * Memory only. Null until setAccessApiIPs runs, and null again when it receives a null or
     * empty array.
     */
    private List<String> mAccessApiIPs;
    private static final String TAG_ALIX_PAY_FOR_INTRODUCTIONACTIVITY = "TAPI";
    // For Content Check
    private Map<String, Integer> mErrorContentTypes;
    /**
     * mErrorContentTypes maps a content type to a length, and mErrorContents lists body fragments.
     * Each is null until its setter runs or its check method parses the stored JSON, and each has
     * its own lock below.
     */
    private List<String> mErrorContents;
    /**
     * Parsed copies of the stored domain lists. Each stays null until its setter runs or its
     * getter succeeds in parsing the stored JSON.
     */
    private String[] mMarketDomainArray;
    private String[] mDomainArray;
    private String[] mAllowedDomainArray;
    private String[] mZhiyooDomainArray;
    private Object mErrorContentLock = new Object();
    private Object mErrorContentTypeLock = new Object();
    /**
     * -1 means not yet read. getContentCheckLength loads the stored value on first use, with 0 as
     * the default.
     */
    private int mContentCheckLength = -1;
    /**
     * Bit values for the share channels. They match the cases in getSwitchShareApp, which tests a
     * channel by masking the stored flag with its value.
     */
    public static final int SHARE_OPEN_QQ_FRIEND = 4;
	public static final int SHARE_OPEN_QQ_ZONE = 8;
    public static final int SHARE_OPEN_SMS = 32;
	public static final int SHARE_OPEN_WEIXIN_FRIENDS_CIRCLE = 2;
	public static final int SHARE_OPEN_WEIXIN_FRIEND = 1;
	public static final int SHARE_OPEN_WEIBO = 16;
    private static final String KEY_SHARE_PARAM_TYPE = "SHPT";

    private static final String NON_SYSTEM_CHANNEL_ID = "THIRD_CHANNEL_ID";
    private static final String SYSTEM_CHANNEL_ID = "SYSTEM_CHANNEL_ID";

    private static final String PNSFALG = "PNSF";

    /**
     * Loaded once by initDeltaUpdateBlacklist from a comma-separated string. It is guarded by
     * mDeltaUpdateBlacklistLock, which also guards mDeltaUpdateEnabled below.
     */
    private List<Long> mDeltaUpdateBlacklist = null;
    private Object mDeltaUpdateBlacklistLock = new Object();
    private Boolean mDeltaUpdateEnabled = null;

    private Object mSynConfLock = new Object();
    /**
     * For these sync-config fields, -1 means not yet read. shouldSyncConfig loads each one from
     * preferences on first use, and setSyncConfData overwrites the frequency and the interval
     * directly.
     */
    private int mSynConfFrequency = -1;
    private int mSynConfTimes = -1;
    private long mSynConfStartMS = -1;
    private long mSynConfLastMS = -1;
    private long mSynConfMinInterval = -1;
    private Object mPushLock = new Object();
    /**
     * Same -1 convention as the sync-config fields, guarded by mPushLock.
     * 默认是未初始化的状态
     */
    private int mPushTimes = -1;
    /**
     * 首次有效请求时间，毫秒数
     */
    private long mPushStartMS = -1;
    /**
     * 上次推送请求时间，毫秒数
     */
    private long mPushLastMS = -1;
    private Object mTextLinkLock = new Object();
    private Object mAutoInstallTextLock = new Object();

    private String NIGHT_MODEL_SWITCH = "NIGHT_MODEL_SWITCH";
    private String NIGHT_MODEL_BRIGHT = "NIGHT_MODEL_BRIGHT";

    /**
     * Bit set of manage badges already marked. The constructor loads it, updateManageNewMarkFlag
     * ORs bits into it, and noManageNewMark tests it.
     */
    private int mNewMark = 0;

    /**
     * Memory-only switch that must be true, together with bit 4 of mOtherSwitchFlg, for the bit-4
     * getter to return true. Its setter is the one method that changes it.
     */
    private boolean mGoldMallForDuiba = true;

    /**
     * These initial values are replaced in the constructor by the stored flag words. The stored
     * read falls back to a fixed default for mOtherSwitchFlg and to 2 for mOtherSwitchFlg1.
     */
    private long mOtherSwitchFlg = 0;
    private long mOtherSwitchFlg1 = 2;

    Properties di = null;
    // A negative value means the type is not cached yet
    private int mRedirectOptType = -1;
    /**
     * Parsed redirect and report-header codes. Each stays null until its setter runs or its getter
     * parses the stored JSON.
     */
    private int[] mReportHeaderCode;
    private int[] mRedirectCode;

    /**
     * Channel id to flag bits for cooperate web pages. getSwFInMem fills it lazily from
     * KEY_COOPERATE_WEB_CHS, and setCooperateWebSWF empties it so the next read parses again.
     */
    SparseIntArray cooperateSwF = new SparseIntArray();

    /**
     * Runs once, from getInstance. The locks, CachePref, the observer list and mValueCache are
     * created first, because the loading steps that follow read through them; then the flag words,
     * search data, session fields and manage mark are read from the file.
     */
    private DataPref(Context context){
		mContext = context;
        // Assigning the static lists here means each new instance starts with empty selections.
        checkedList = new ArrayList<AppInfo>();
        necessarycheckedList = new Vector<AppInfo>();
        mPrefRWLock = new Object();
        mSessionRWLock = new Object();
        mCachePref = new CachePref();
        mDataPreObs = new ArrayList<DataPrefObserver>();
        mValueCache = Collections.<String, Object>synchronizedMap(new HashMap<String, Object>());
        // Both flag words are read once here. Later changes reach the bit getters only through
        // setOsSwitchs and setOsSwitchs1, which update these fields as well as the file.
        mOtherSwitchFlg = getSharedPreferences().getLong("KEY_OSWCHS", 8323598336L);
        mOtherSwitchFlg1 = getSharedPreferences().getLong("asdfaOS345S", mOtherSwitchFlg1);
        // 初始化搜索常用关键字
        loadSearchKeywords();
        // 初始化应用匹配列表
        loadSearchAppName();
        // 获取sessionID
        synchronized (mSessionRWLock) {
            // Starting mSessionId and mTime from the stored values matters: getCookie and
            // loadSession reload a field from the file only while it is non-null.
            mSessionId = getSharedPreferences().getString(KEY_SESSION_ID, null);
            mTime = getSharedPreferences().getString("time", null);
            LogUtils.i("init prev SessionInfo " + mSessionId);
        }
        //读取管理logo角标状态
        mNewMark = getSharedPreferences().getInt("KEY_MANAGE_MAEK_FLAG", 0);
        // 后台移除旧版本保存的设备信息
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a background executor, so calls made right after construction may still
                // find these keys. Each removal commits its own fresh editor, so nothing pending
                // in the shared editor is written along with it.
                if(getSharedPreferences().contains("KI"))
                {
                    getSharedPreferences().edit().remove("KI").commit();
                }
                if(getSharedPreferences().contains("SIMIMSI"))
                {
                    getSharedPreferences().edit().remove("SIMIMSI").commit();
                }
                if(getSharedPreferences().contains("MAC_ADDRESS"))
                {
                    getSharedPreferences().edit().remove("MAC_ADDRESS").commit();
                }
                if(getSharedPreferences().contains("SIMSN"))
                {
                    getSharedPreferences().edit().remove("SIMSN").commit();
                }
            }
        });

    }

	/**
	 * Called on the thread that made the change, while notifyDataPrefChange holds the observer
	 * list lock. oldValue may be null, and for the user-name key the values may be the encoded
	 * form written by setName.
	 */
	public interface DataPrefObserver {
		public void onDataPrefChange(String key, Object oldValue, Object newValue);
	}

	/**
	 * Synchronized so that two threads cannot each build an instance. After the first call the
	 * context argument is ignored.
	 */
	public static synchronized DataPref getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataPref(context);
		}

		return sInstance;
	}

	/**
	 * Empties mValueCache and then every stored key through the shared editor. Parsed fields such
	 * as the domain arrays, mSuspendedTaskSoftIds, the push and sync counters and mOtherSwitchFlg
	 * keep their current values until their own setters or reloads replace them.
	 */
	public boolean clear() {
		mValueCache.clear();
		return getEditor().clear().commit();
	}

	public String getDataVersion() {
		SharedPreferences prefs = getSharedPreferences();
		// Null when no version has been saved.
		return prefs != null ? prefs.getString("TAG_DATA_VERSION", null) : null;
	}

	/**
	 * Uses the shared editor, so any other pending change is committed with the version.
	 */
	public boolean setDataVersion(String version) {
		boolean success = false;
		SharedPreferences.Editor editor = getEditor();
		if (editor != null) {
			editor.putString("TAG_DATA_VERSION", version);
			success = editor.commit();
		}
		return success;
	}

	//用户名是否为空
	public boolean userNameIsEmpty() {
		// Reads the encoded name straight from the file and bypasses mValueCache. It reflects the
		// last commit, even where CachePref holds a newer cached value for the key.
		String username = getSharedPreferences().getString("land", null);
		if (StringUtils.isEmpty(username)) {
			return true;
		}
		return false;
	}

	//获得用户名
	public String getUserName() {
		// setName stores the name encoded with StringUtils.encode under the NAMERANDOM key; this
		// read reverses it with the same key. A null or empty value is returned as it is, and a
		// decode failure is logged and gives null.
		String username = mCachePref.getString("land", null);

		if (!StringUtils.isEmpty(username)) {
			try {
				username = StringUtils.decode(username, "DOEKLW");
			} catch (Exception e) {
				LogUtils.e(e);
				username = null;
			}
		}
		return username;
	}

	//当前用户的帐号类型
	public boolean setAccountType(int type) {
		// The current type is read first so that observers receive both the old and the new value;
		// the default -1 means no type has been saved.
		return mCachePref.putInt("ACCOUNT_TYPE", type, getAccountType());
	}

	public int getAccountType() {
		return mCachePref.getInt("ACCOUNT_TYPE", -1);
	}

	//当前帐号类型是否为3
	public boolean isThirdLoginType() {
		// Same test as getAccountType() == 3, with the same -1 default when nothing is stored.
		return mCachePref.getInt("ACCOUNT_TYPE", -1) == 3;
	}

	//UC的SID
	public boolean setSID(String sid) {
		// Writes without notifying observers. refreshLoginState sends the change later, once the
		// caller has stored the rest of the login data.
		return mCachePref.putString("UC_SID", sid, getSID(), false);
	}

	@BySDKLibInvoke
	public String getSID() {
		// Read through CachePref, so the first read fills mValueCache and later reads skip the
		// file.
		return mCachePref.getString("UC_SID", null);
	}

	/** Tells the observers about the sid that setSID stored without notifying. */
	public void refreshLoginState() {
		notifyDataPrefChange("UC_SID", null, getSID());
	}

	//智友cookie
	public boolean setZhiyooCookie(String cookie) {
		// Written silently through CachePref; clearUserData removes it from both the file and the
		// cache.
		return mCachePref.putString("KEY_ZHIYOO_COOKIE", cookie, getZhiyooCookie(), false);
	}

	public String getZhiyooCookie() {
		return mCachePref.getString("KEY_ZHIYOO_COOKIE", null);
	}

	@BySDKLibInvoke
	public String getUID() {
		return mCachePref.getString("UC_UID", null);
	}

	public boolean setUID(String sid) {
		// Unlike setSID and setPID, this write notifies observers.
		return mCachePref.putString("UC_UID", sid, getUID());
	}

	//获取UC PID
	@BySDKLibInvoke
	public String getPID() {
		return mCachePref.getString("UC_PID", null);
	}

	public boolean setPID(String pid) {
		// Silent write; observers of the pid key are not told.
		return mCachePref.putString("UC_PID", pid, getPID(), false);
	}

	public boolean setBindTel(String telephone) {
		// Notifying form; setBindTelNoNotify below writes the same key without telling observers.
		return mCachePref.putString("UC_BIND_TEL", telephone, getBindTel());
	}

	public boolean setBindTelNoNotify(String telephone) {
		return mCachePref.putString("UC_BIND_TEL", telephone, getBindTel(), false);
	}

	public String getBindTel() {
		return mCachePref.getString("UC_BIND_TEL", null);
	}

	public boolean setBindEmail(String email) {
		// Notifying form; setBindEmailNoNotify below writes the same key silently.
		return mCachePref.putString("UC_BIND_EMAIL", email, getBindEmail());
	}

	public boolean setBindEmailNoNotify(String email) {
		return mCachePref.putString("UC_BIND_EMAIL", email, getBindEmail(), false);
	}

	public String getBindEmail() {
		return mCachePref.getString("UC_BIND_EMAIL", null);
	}

	public String getNickName() {
		return mCachePref.getString("UC_NICK", null);
	}

	//记录是否首次登录
	public void setFirstLogin(boolean isFirstLogin) {
		// The old value comes from getFirstLogin, so observers see true as the old value before
		// the first write.
		mCachePref.putBoolean("FIRST_LOGIN", isFirstLogin, getFirstLogin());
	}

	public boolean getFirstLogin() {
		// Defaults to true until setFirstLogin stores a value.
		return mCachePref.getBoolean("FIRST_LOGIN", true);
	}

	public String getAccount() {
		return mCachePref.getString("ACCOUNT", "");
	}

	public boolean setAccount(String account) {
		// When StringUtils.isEmpty(account, true) reports the text empty, nothing is written and
		// false is returned.
		if (!StringUtils.isEmpty(account, true)) {
			return mCachePref.putString("ACCOUNT", account, getAccount());
		}
		return false;
	}

	public String getUCSessionId() {
		return mCachePref.getString("UC_SESSIONID", null);
	}

	public boolean setUCSessionId(String uc_sessionid) {
		if (!StringUtils.isEmpty(uc_sessionid, true)) {
			// Passes null as the old value, so observers always see a change from null; a blank id
			// is rejected before the write.
			return mCachePref.putString("UC_SESSIONID", uc_sessionid, null);
		}
		return false;
	}

	public String getUCSessionSign() {
		return mCachePref.getString("UC_SESSION_SIGN", null);
	}

	public boolean setUCSessionSign(String uc_session_sign) {
		if (!StringUtils.isEmpty(uc_session_sign, true)) {
			// Same pattern as setUCSessionId: a blank value is rejected, and observers are told
			// with null as the old value.
			return mCachePref.putString("UC_SESSION_SIGN", uc_session_sign, null);
		}
		return false;
	}

	public boolean setLoginFromSDState(boolean isLoginFromSD) {
		boolean success = false;
		SharedPreferences.Editor edit = getEditor();
		// Stored as 2 for true and 1 for false. getLoginFromSDState returns 0 when nothing was
		// ever stored, so three states can be told apart.
		edit.putInt("LOGIN_STATE", isLoginFromSD ? 2 : 1);
		success = edit.commit();
		return success;
	}

	public int getLoginFromSDState() {
		return getSharedPreferences().getInt("LOGIN_STATE", 0);
	}

	public boolean setServerID(String serverId) {
		// Plain write through the shared editor; getServerID returns "" when nothing is stored.
		SharedPreferences.Editor edit = getEditor();
		edit.putString("SERVER_ID", serverId);
		return edit.commit();
	}

	public String getServerID() {
		return getSharedPreferences().getString("SERVER_ID", "");
	}

	//获得密码
	public String getPassword() {
		// Reads the "port" key through CachePref and decodes it with the PWDRANDOM key. A null or
		// empty value is returned as it is, and a decode failure is logged and gives null.
		String password = mCachePref.getString("port", null);

		if (!StringUtils.isEmpty(password)) {
			try {
				password = StringUtils.decode(password, "JLEKSW");
			} catch (Exception e) {
				LogUtils.e(e);
				password = null;
			}
		}
		return password;
	}

	public boolean setRegisterEntry(int registerEntry) {
		SharedPreferences.Editor edit = getEditor();
		edit.putInt("ACTION_REGISTER_ENTRY", registerEntry);
		return edit.commit();
	}

	public int getRegisterEntry() {
		// Defaults to 1 when no entry point has been stored.
		return getSharedPreferences().getInt("ACTION_REGISTER_ENTRY", 1);
	}

	//清除密码
	public boolean clearPassword() {
		// The key is removed from both the shared editor and mValueCache; removing only one would
		// let CachePref keep returning the old value. Observers are not told.
		SharedPreferences.Editor edit = getEditor();
		edit.remove("port");
		mValueCache.remove("port");
		return edit.commit();
	}

	//清除登录用户所有数据
	public boolean clearUserData() {
		// Each login key is removed from both the shared editor and mValueCache, so later
		// CachePref reads fall through to the file. Removing a key on only one side would leave a
		// stale cached value.
		SharedPreferences.Editor edit = getEditor();
		edit.remove("land");
		mValueCache.remove("land");
		edit.remove("ACCOUNT");
		mValueCache.remove("ACCOUNT");
		edit.remove("port");
		mValueCache.remove("port");
		edit.remove("UC_SID");
		mValueCache.remove("UC_SID");
		edit.remove("UC_PID");
		mValueCache.remove("UC_PID");
		edit.remove("UC_UID");
		mValueCache.remove("UC_UID");
		edit.remove("UC_SESSIONID");
		mValueCache.remove("UC_SESSIONID");
		edit.remove("UC_SESSION_SIGN");
		mValueCache.remove("UC_SESSION_SIGN");
		edit.remove("AVATAR_URL");
		mValueCache.remove("AVATAR_URL");
		
		edit.remove("UC_BIND_TEL");
		mValueCache.remove("UC_BIND_TEL");
		edit.remove("FAV_CNT");
		mValueCache.remove("FAV_CNT");
		edit.remove("MAIL_ADS");
		mValueCache.remove("MAIL_ADS");
		edit.remove("UC_BIND_EMAIL");
		mValueCache.remove("UC_BIND_EMAIL");
		edit.remove("CANUPDATE_ACCOUNT");
		mValueCache.remove("CANUPDATE_ACCOUNT");
		edit.remove("UC_NICK");
		mValueCache.remove("UC_NICK");
		// Commits a null name through CachePref on its own editor, ahead of the shared editor's
		// commit below, and notifies observers of the name key. The cache entry was removed just
		// above, so getUserName reads and decodes the name still stored in the file as the old
		// value.
		mCachePref.putString("land", null, getUserName());
		// Cached gift tab data belongs to the user being logged out, so it is cleared here as
		// well.
		GiftManager.getInstance(mContext).clearGiftPageTabInfos();
		
		edit.remove("KEY_ZHIYOO_COOKIE");
		mValueCache.remove("KEY_ZHIYOO_COOKIE");
		// The stored cookie goes, but mSessionId keeps its value. Because the field is non-null,
		// getCookie reloads it from the file on its next call.
		edit.remove("SID");
		LoginProtocol.clearSessionIns();
		// One commit writes every removal above, along with any other change still pending in the
		// shared editor.
		return edit.commit();
	}

	public boolean setIP(String ip) {
		SharedPreferences.Editor edit = getEditor();
		edit.putString("IP", ip);
		return edit.commit();
	}

	public String getIP() {
		return getSharedPreferences().getString("IP", null);

	}

	/**
	 * One-way flag; no method here clears it back to false.
	 */
	public boolean setOldDirRenamed() {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("RENANEM_SDCARD_FILE", true);
		return edit.commit();
	}

	public boolean isOldDirRenamed() {
		// False until setOldDirRenamed has committed.
		return getSharedPreferences().getBoolean("RENANEM_SDCARD_FILE", false);
	}

	// 标记项目列表已迁移
	public boolean moveProjectList() {
		SharedPreferences.Editor edit = getEditor();
		// One-way flag; isMoveProjectList returns false until this commits.
		edit.putBoolean("MOVE_PROJECT_LIST", true);
		return edit.commit();
	}

	public boolean isMoveProjectList() {
		return getSharedPreferences().getBoolean("MOVE_PROJECT_LIST", false);
	}

	public boolean setSkinInited(boolean isInit) {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("FIS", isInit);
		return edit.commit();
	}
	
	public boolean getSkinInited() {
		// False until setSkinInited(true) has committed.
		return getSharedPreferences().getBoolean("FIS", false);
	}
	
	public boolean setAlixPayFormIntroduction(boolean isIntroduction) {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("TAPI", isIntroduction);
		return edit.commit();
	}
	
	public boolean isAlixPayFormIntroduction() {
		return getSharedPreferences().getBoolean("TAPI", false);
	}

	public boolean isCreateShortcut() {
		// One-shot: the first call sees the default true, stores false and returns true. Every
		// later call returns false.
		boolean isCreate = getSharedPreferences().getBoolean("ISCREATE_SHORTCUT", true);
		if (isCreate) {
			getEditor().putBoolean("ISCREATE_SHORTCUT", false).commit();
		}
		return isCreate;
	}
	
	public boolean isCreateBattleShortcut() {
		// Same one-shot pattern as isCreateShortcut, under its own key.
		boolean isCreate = getSharedPreferences().getBoolean("ISCREATE_BATTLE_SHORTCUT", true);
		if (isCreate) {
			getEditor().putBoolean("ISCREATE_BATTLE_SHORTCUT", false).commit();
		}
		return isCreate;
	}

	public boolean isInitSoftManage() {

		// True until setInitSoftManage stores false. cleanInitSoftManage removes the key, so the
		// default true applies again.
		return getSharedPreferences().getBoolean("ISM", true);
	}

	public boolean setInitSoftManage() {

		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("ISM", false);
		return edit.commit();
	}

	public boolean cleanInitSoftManage() {

		SharedPreferences.Editor edit = getEditor();
		edit.remove("ISM");
		return edit.commit();
	}
	
	public boolean isInitNetworkNote() {
		// Same pattern as isInitSoftManage: true by default, false after setInitNetworkNote, and
		// true again after cleanInitNetworkNoteTag.
		return getSharedPreferences().getBoolean("TMNN", true);
	}

	public boolean setInitNetworkNote() {
		SharedPreferences.Editor edit = getEditor();
		edit.putBoolean("TMNN", false);
		return edit.commit();
	}

	public boolean cleanInitNetworkNoteTag() {
		SharedPreferences.Editor edit = getEditor();
		edit.remove("TMNN");
		return edit.commit();
	}

	public String getResolution() {
		return getResolution(false);
	}

	/**
	 * With realTime false the stored value is used when present. Otherwise the resolution is read
	 * from the system, stored and returned.
	 */
	public String getResolution(boolean realTime) {

		SharedPreferences prefs = getSharedPreferences();
		String resolution = null;
		if (!realTime) {
			resolution = prefs.getString("RESOLUTION", null);
		}
		if (resolution == null) {
			int[] res = SystemUtils.getResolution(mContext);
			// Joined as first and second dimension with "*", so a result of {1080, 1920} is stored
			// as "1080*1920".
			resolution = res[0] + "*" + res[1];

			SharedPreferences.Editor editor = getEditor();
			editor.putString("RESOLUTION", resolution);
			editor.commit();
		}
		return resolution;
	}

	/**
	 * 设备信息 (数组格式) 9位：<br>
	 * 平台类型<br>
	 * CPU内核数量<br>
	 * CPU频率<br>
	 * 内存大小<br>
	 * 密度 字符串<br>
	 * 大屏幕设备 true/false<br>
	 * 联网方式（每次读取时刷新）<br>
	 * 基带<br>
	 * imei数组 JSONArray<br>
	 */
	public JSONArray getDeviceInfo(boolean realTime) {
		// The array is cached as JSON under "DI". With realTime false the stored copy is used, and
		// only its network type slot is refreshed; otherwise the array is rebuilt from the system
		// and stored.
		JSONArray data = null;

		String result = null;
		if (!realTime) {
			SharedPreferences prefs = getSharedPreferences();
			result = prefs.getString("DI", null);
		}
		// A missing or blank stored value is treated like a real-time request.
		if (result == null || result.trim().length() == 0) {
			try {
				String platformType = SystemUtils.getSystemProperty("ro.board.platform");
				int cpuCoreNum = SystemUtils.getNumCores();
				String cpuFreq = SystemUtils.getCpuMaxFreq(cpuCoreNum);
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				boolean isOverLarge = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
						Configuration.SCREENLAYOUT_SIZE_XLARGE) ? true :false;
				boolean isLarge = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
						Configuration.SCREENLAYOUT_SIZE_LARGE) ? true :false;
				boolean isLargeScreenDevice = isOverLarge||isLarge;
				// Stored as -1. The live network type goes into this slot only in the returned
				// array, after the commit below, so the stored copy keeps -1.
				int networkType = -1;
				String ram = String.valueOf(SystemUtils.getRAM());
				String baseband = SystemUtils.getBaseband();
				JSONArray imeiArray = new JSONArray();
				String[] imeis = SystemUtils.getDualIMEI(mContext);
				
				// Copied only when exactly two identifiers come back; any other result leaves the
				// imei array empty.
				if (imeis != null && imeis.length == 2) {
					imeiArray.put(imeis[0]);
					imeiArray.put(imeis[1]);
				} 
				
				data = new JSONArray();
				data.put(null == platformType ? "" : platformType);
				data.put(cpuCoreNum);
				data.put(null == cpuFreq ? "" : cpuFreq);
				data.put(ram);
				data.put(String.valueOf(dm.density));
				data.put(isLargeScreenDevice);
				data.put(networkType);
				data.put(baseband);
				data.put(imeiArray);	// imei数组 type为JSONArray
				
				SharedPreferences.Editor editor = getEditor();
				editor.putString("DI", data.toString());
				editor.commit();
				// With nine elements, length() - 3 is index 6, the network type slot, and
				// JSONArray.put(index, value) replaces it. For example, a stored [..., true, -1,
				// bb, [...]] is returned as [..., true, 1, bb, [...]] when getNetWorkType returns
				// 1.
				data.put(data.length() - 3, Connectivity.getInstance(mContext).getNetWorkType());
			} catch (Throwable e) {
				LogUtils.e(e);
			}
		} else {
			try {
				data = new JSONArray(result);
				// A stored array shorter than nine elements is replaced by a real-time rebuild,
				// which also overwrites the stored copy.
				if (data.length() < 9) {
					LogUtils.e("Use the realTime DI!");
					return getDeviceInfo(true);
				}
				// Same slot replacement as in the rebuild path, so cached reads also report the
				// current network type.
				data.put(data.length() - 3, Connectivity.getInstance(mContext).getNetWorkType());
			} catch (Throwable e) {
				LogUtils.e(e);
			}
		}
		return data;
	}

	@BySDKLibInvoke
	public String getIMEI() {
		return getIMEI(false);
	}

	public String getIMEI(boolean realTime) {
		// Passes the fifteen-zero DEFAULT_DEVICE_ID value as the fallback.
		return getIMEI("000000000000000", realTime);
	}

	/**
	 * With realTime false, the stored value is decrypted and, when present, returned without
	 * asking the system. Otherwise the system value is read, stored encrypted and returned; when
	 * the system has none, defaultData is returned and nothing is stored.
	 */
	public String getIMEI(String defaultData, boolean realTime) {
		String imei = null;
		if (realTime) {

			imei = SystemUtils.getIMEI(mContext);
		} else {
			SharedPreferences prefs = getSharedPreferences();
			imei = getDecry(prefs.getString("K_DEV_EI", null));
		}

		// Reached when real time was asked for or the stored copy is missing. On the stored path
		// this is where the system is queried.
		if (realTime || imei == null || imei.trim().length() == 0) {
			if (!realTime) {
				imei = SystemUtils.getIMEI(mContext);
			}
			// No identifier from either source: the default goes back and nothing is written, so
			// the next call asks the system again.
			if (imei == null || imei.trim().length() == 0) {
				return defaultData;
			}

			// Every successful lookup re-stores the encrypted value, including in real-time mode,
			// so the stored copy follows the latest read.
			SharedPreferences.Editor editor = getEditor();
			editor.putString("K_DEV_EI", getEncry(imei));
			editor.commit();
		}

		return imei;
	}

	public String getSIMSN() {
		return getSIMSN(false);
	}

	/**
	 * Same flow as getIMEI, except that a missing identifier gives null instead of a default.
	 */
	public String getSIMSN(boolean realTime) {
		String simsn = null;
		if (realTime) {
			simsn = SystemUtils.getSimSN(mContext);
		} else {
			SharedPreferences prefs = getSharedPreferences();
			simsn = getDecry(prefs.getString("K_DEV_SN", null));
		}

		if (realTime || simsn == null || simsn.trim().length() == 0) {
			if (!realTime) {
				simsn = SystemUtils.getSimSN(mContext);
			}
			if (simsn == null || simsn.trim().length() == 0) {
				return null;
			}

			SharedPreferences.Editor editor = getEditor();
			editor.putString("K_DEV_SN", getEncry(simsn));
			editor.commit();
		}

		return simsn;
	}

	@BySDKLibInvoke
	public String getIMSI() {
		return getIMSI(false);
	}

	public String getIMSI(boolean realTime) {
		return getIMSI("000000000000000", realTime);
	}

	/**
	 * Same flow as getIMEI: stored copy first unless realTime, then the system, with defaultData
	 * when neither has a value.
	 */
	public String getIMSI(String defaultData, boolean realTime) {
		String imsi = null;
		if (realTime) {
			imsi = SystemUtils.getIMSI(mContext);
		} else {
			SharedPreferences prefs = getSharedPreferences();
			imsi = getDecry(prefs.getString("K_DEV_SI", null));
		}
		if (realTime || imsi == null || imsi.trim().length() == 0) {
			if (!realTime) {
				imsi = SystemUtils.getIMSI(mContext);
			}
			if (imsi == null || imsi.trim().length() == 0) {
				return defaultData;
			}

			SharedPreferences.Editor editor = getEditor();
			editor.putString("K_DEV_SI", getEncry(imsi));
			editor.commit();
		}

		return imsi;
	}

	/**
	 * No real-time mode: the first non-empty value from the system is stored encrypted and used
	 * from then on. An empty system value is returned without being stored.
	 */
	public String getAndroidId() {
		String androidId = null;
		androidId = getDecry(getSharedPreferences().getString("K_ANDROID_ID", null));
		if (StringUtils.isEmpty(androidId)) {
			androidId = SystemUtils.getAndroidId(mContext);
			if (!StringUtils.isEmpty(androidId)) {
				SharedPreferences.Editor editor = getEditor();
				editor.putString("K_ANDROID_ID", getEncry(androidId));
				editor.commit();
			}
		}
		return androidId;
	}

	/**
	 * Same stored-then-system flow as getIMEI, with extra checks on what counts as a usable stored
	 * address.
	 */
	public String getMacAddress(String defaultData, boolean realTime) {
		String macAddress = null;
		if (realTime) {
			macAddress = SystemUtils.getWifiMacAddress(mContext);
		} else {
			SharedPreferences prefs = getSharedPreferences();
			macAddress = getDecry(prefs.getString("K_DEV_MC", null));
		}
		// A stored address is discarded when it contains four zero octets or its trimmed length is
		// not 17, the length of six two-digit octets joined by five colons (6 × 2 + 5 = 17).
		if (realTime || macAddress == null || macAddress.contains("00:00:00:00") || (TextUtils.getTrimmedLength(macAddress) != 17)) {
			if (!realTime) {
				macAddress = SystemUtils.getWifiMacAddress(mContext);
			}
			// Only a 17-character system value is stored. When neither source yields one, the
			// method returns null.
			if (macAddress != null && (TextUtils.getTrimmedLength(macAddress) == 17)) {
				SharedPreferences.Editor editor = getEditor();
				editor.putString("K_DEV_MC", getEncry(macAddress));
				editor.commit();
			} else {
				return null;
			}

		}
		return macAddress;
	}

	@BySDKLibInvoke
	public String getMacAddress() {
		return getMacAddress(false);
	}

	public String getMacAddress(boolean realTime) {
		return getMacAddress("00:00:00:00:00:00", realTime);
	}

	public String getDeviceID() {
		return getDeviceID(false);
	}

	/**
	 * Delegates to getIMEI with the fifteen-zero default, so an unavailable identifier comes back
	 * as that default.
	 */
	public String getDeviceID(boolean realTime) {
		String imei = getIMEI(realTime);
		if (imei == null) {
			imei = "000000000000000";
		}
		return imei;
	}

	/**
	 * 3des解密
	 */
	private String getDecry(String str) {
		// Null for empty input, which makes the identifier getters treat a missing entry as absent
		// and query the system. getEncry uses the same key, and values already stored were
		// encrypted with it.
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		return Des3Util.decrypt(str, "pH63lJx847yCzGTtniLmf9g3");

	}

	/**
	 * 3des加密
	 */
	private String getEncry(String str) {
		// Null for empty input; otherwise the 3DES form written under the identifier keys.
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		return Des3Util.encrypt(str, "pH63lJx847yCzGTtniLmf9g3");
	}

	//皮肤时间戳
	public long getCurrentSkinTimestamp() {
		// 0 until setSkinTimestamp stores a value.
		return getSharedPreferences().getLong("KST", 0);
	}

	public boolean setSkinTimestamp(long timestamp) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong("KST", timestamp);
		return editor.commit();
	}

	public boolean setSkinData(String json) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KSD", json);
		return editor.commit();
	}

	public String getSkinData() {
		return getSharedPreferences().getString("KSD", "");
	}

	public String getCurrentThemeName() {
		// Returns the built-in default skin name until setSkinName stores one.
		return getSharedPreferences().getString("TAG_SKIN_NAME", "cn.ralrenex.market.skin.default");
	}

	public long getCurrentThemeAid() {
		return getSharedPreferences().getLong("TAG_SKIN_ID", 0);
	}

	public String getCurrentThemeMd5() {
		return getSharedPreferences().getString("TAG_SKIN_MD5", "");
	}

	/**
	 * All four skin fields go in one commit, so the separate getters read values that were saved
	 * together.
	 */
	public boolean setSkinName(long seriesId, String str, String apkPath, String skinMd5) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong("TAG_SKIN_ID", seriesId);
		editor.putString("TAG_SKIN_NAME", str);
		editor.putString("TAG_SKIN_APKPATH", apkPath);
		editor.putString("TAG_SKIN_MD5", skinMd5);
		return editor.commit();
	}

	public String getCurrentThemeApkPath() {
		return getSharedPreferences().getString("TAG_SKIN_APKPATH", "");
	}

	public String getPrefsTS() {
		return getSharedPreferences().getString("KEY_PREFS_TIMESTAMP", null);
	}

	public boolean setPrefsTS(String ts) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_PREFS_TIMESTAMP", ts);
		return editor.commit();
	}

	/**
	 * The stored int is widened to long. batchUpdateShare writes it, and 0 is returned before the
	 * first call.
	 */
	public long getShareParamType() {
		SharedPreferences prefs = getSharedPreferences();
		return prefs.getInt("SHPT", 0);
	}

	public boolean isUseIdByShare() {
		// True only for type 1; any other stored type, including the default 0, gives false.
		long type = getShareParamType();
		return type == 1;
	}

	public boolean setCQQURL(String url) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("CUSTOMER_QQ_URL", url);
		return editor.commit();
	}

	public String getCQQURL() {
		return getSharedPreferences().getString("CUSTOMER_QQ_URL", "");
	}

	public boolean setCQQINFO(String qq) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("CUSTOMER_QQ_INFO", qq);
		return editor.commit();
	}

	public String getCQQINFO() {
		return getSharedPreferences().getString("CUSTOMER_QQ_INFO", "");
	}

	public boolean setCPhoneURL(String url) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("CUSTOMER_PHONE_URL", url);
		return editor.commit();
	}

	public String getCPhoneURL() {
		return getSharedPreferences().getString("CUSTOMER_PHONE_URL", "");
	}

	public boolean setCPhoneINFO(String qq) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("CUSTOMER_PHONE_INFO", qq);
		return editor.commit();
	}

	public String getCPhoneINFO() {
		return getSharedPreferences().getString("CUSTOMER_PHONE_INFO", "");
	}

	/**
	 * Writes the type and both share groups in one commit. A group is skipped, keeping its earlier
	 * values, when its array is missing or has fewer than two elements.
	 */
	public boolean batchUpdateShare(int type, JSONObject jData) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt("SHPT", type);
		// DETAIL_INFO: [TEXT,URL]
		// INVITE_INFO: [TEXT,APP_URL,ANZHI_URL,SMS_MESSAGE,LOGIN_TEXT]
		if (jData != null) {
			// Only the first two entries are read, as text then URL, matching the layout noted
			// above.
			JSONArray array = jData.optJSONArray("DETAIL_INFO");
			if (array != null && array.length() >= 2) {
				editor.putString("SHARE_DETAIL_TEXT", array.optString(0));
				editor.putString("SHARE_DETAIL_URL", array.optString(1));
			}
			array = jData.optJSONArray("INVITE_INFO");
			// Indices 2 to 4 are read with optString, which returns an empty string for a missing
			// index, so a two-element INVITE_INFO stores blanks for the last three keys.
			if (array != null && array.length() >= 2) {
				editor.putString("SHARE_INVITE_TEXT", array.optString(0));
				editor.putString("SHARE_INVITE_URL", array.optString(1));
				editor.putString("SHARE_INVITE_URL_ANZHI", array.optString(2));
				editor.putString("SHARE_INVITE_URL_SMS", array.optString(3));
				editor.putString("SHARE_INVITE_TEXT_LOGIN", array.optString(4));
			}
		}
		return editor.commit();
	}

	/**
	 * An empty contact is rejected and the previous value is kept; cleanFeedBackContact is the way
	 * to remove it.
	 */
	public boolean setFeedBackContact(String contact) {
		if (StringUtils.isEmpty(contact)) {
			return false;
		} else {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("CONTACT", contact);
			return editor.commit();
		}
	}

	public String getFeedBackContact() {
		return getSharedPreferences().getString("CONTACT", null);
	}

	public boolean setAnzhiBBSHost(String bbshost) {
		// An empty host is rejected; the getter keeps returning its built-in default until a host
		// is stored.
		if (StringUtils.isEmpty(bbshost)) {
			return false;
		}

		SharedPreferences.Editor editor = getEditor();
		editor.putString("ANZHI_BBS_HOST", bbshost);
		return editor.commit();
	}

	public String getAnzhiBBSHost() {
		return getSharedPreferences().getString("ANZHI_BBS_HOST",
				"http://bbs.appstore.example");
	}

	public boolean cleanFeedBackContact() {
		SharedPreferences.Editor editor = getEditor();
		editor.remove("CONTACT");
		return editor.commit();
	}

	public boolean getSearchKeyStampState() {
		return getSharedPreferences().getBoolean("searchkey_timestamp", false);
	}

	public boolean setSearchKeyStampState(boolean isO) {

		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("searchkey_timestamp", isO);
		return editor.commit();
	}

	public boolean getMarketPkgDelAuto() {
		return getSharedPreferences().getBoolean("MARKET_PKG_DEL_AUTO", false);
	}

	public boolean setMarketPkgDelAuto(boolean autoDelete) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("MARKET_PKG_DEL_AUTO", autoDelete);
		return editor.commit();
	}

	/**
	 * 设置市场在某一个功能的使用记录
	 * 
	 * @param time
	 */
	public boolean setMarketUpdateTime(int time) {
		// The int argument is used as the key itself, so feature 7 keeps its count under key "7".
		// The count is read, incremented and written back, so three calls for 7 leave 3 stored.
		int updateTimes = getMarketUpdateTime(time);
		updateTimes++;
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(time + "", updateTimes);
		return editor.commit();
	}
	public boolean setMarketPkgDelTime(int pkgDelTime) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt("MARKET_PKG_DEL_TIME", pkgDelTime);
		return editor.commit();
	}
	
	public boolean setGuideState() {
		SharedPreferences.Editor editor = getEditor();
		// Stores the running version code. getGuideState stays true only while the stored value is
		// below 6000, and the default 0 makes it true before the first call.
		editor.putInt("guide_state", MarketApplication.getVersionCode());
		return editor.commit();
	}
	public boolean setShakeState() {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt("shake_state", MarketApplication.getVersionCode());
		return editor.commit();
	}
	public boolean getGuideState() {
		// True when nothing is stored (0) or when the stored version code is below 6000.
		return (getSharedPreferences().getInt("guide_state", 0))<6000;
	}
	public boolean getShakeState() {
		// Same rule as getGuideState, under the shake key.
		return (getSharedPreferences().getInt("shake_state", 0))<6000;
	}
	

	/**
	 * 获取市场在某一个功能使用的次数
	 * @param time
	 */
	public int getMarketUpdateTime(int time){
		// Reads the counter that setMarketUpdateTime keeps under the decimal form of time; 0 when
		// it has never been counted.
		return getSharedPreferences().getInt(time + "", 0);
	}
	
	public int getMarketPkgDelTime(){
		return getSharedPreferences().getInt("MARKET_PKG_DEL_TIME",0);
	}
	
	
	
	public boolean setSkinSlientDownload(boolean update){
		SharedPreferences.Editor e =getEditor();
		e.putBoolean("SKIN_SILENT_DOWNLOAD", update);
		return e.commit();
	}
	
	public boolean isSkinSlientDownload(){
		return getSharedPreferences().getBoolean("SKIN_SILENT_DOWNLOAD", false);
	}

	public boolean setManageTransferDotState(){
		// Only writes false, so the dot shows (default true) until the first call and stays hidden
		// afterwards.
		return mCachePref.putBoolean("MANAGER_TRANSFER_DOT_STATE", false, getManageTransferDotState());
	}
	
	public boolean getManageTransferDotState(){
		return mCachePref.getBoolean("MANAGER_TRANSFER_DOT_STATE", true);
	}
	
	/**
	 * 设置是否显示Menu按钮上的提示红点
	 */
	public boolean setMenuMarkState(){
		// Same pattern as the transfer dot: true until first called, then false for good.
		return mCachePref.putBoolean("MENU_MARK_STATE", false, getMenuMarkState());
	}
	
	/**
	 * 获取是否显示Menu按钮上的提示红点
	 */
	public boolean getMenuMarkState(){
		return mCachePref.getBoolean("MENU_MARK_STATE", true);
	}
	
	/**
	 * 设置是否显示管理中心上的提示红点
	 */
	public boolean setManagerMarkState(){
		// Same pattern for the manager mark: true by default, false after the first call.
		return mCachePref.putBoolean("MANAGER_MARK_STATE", false, getManagerMarkState());
	}
	
	/**
	 * 获取是否显示管理中心上的提示红点
	 */
	public boolean getManagerMarkState(){
		return mCachePref.getBoolean("MANAGER_MARK_STATE", true);
	}
	
	
	/**
	 * 是否联通初始化需要免责声明的判断
	 */
	public boolean isIniCTDisclaimer(){
		// True until setIniLenoveA68eDisclaimer stores false.
		return getSharedPreferences().getBoolean("TAD", true);
	}
	
	public boolean setIniLenoveA68eDisclaimer(){
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean("TAD", false);
		return editor.commit();
	}
	
	/**
	 * A null or empty array is rejected and leaves the stored list as it was. The memory copy is
	 * replaced before the commit, so getDownloadDomains returns the new list even if the commit
	 * fails.
	 */
	public boolean setDownloadDomains(JSONArray domainsArray) {
		if (domainsArray == null || domainsArray.length() == 0) {
			return false;
		}
		mDomainArray = analysisDomains(domainsArray);
		if (mDomainArray == null) {
			return false;
		}
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_DOWNLOAD_DOMAINS", domainsArray.toString());
		return editor.commit();

	}

	/**
	 * Copies each element with optString; returns null for null or empty input, which the callers
	 * treat as failure.
	 */
	private String[] analysisDomains(JSONArray domainsArray) {
		if (domainsArray == null || domainsArray.length() == 0) {
			return null;
		}
		String[] domain = new String[domainsArray.length()];
		for (int i = 0; i < domainsArray.length(); i++) {
			domain[i] = domainsArray.optString(i);
		}
		return domain;
	}

	/**
	 * Parsed from the stored JSON on first use. A parse error is logged and leaves the field null,
	 * so the next call tries again.
	 */
	public String[] getDownloadDomains() {
		if (mDomainArray == null) {
			String domains = getSharedPreferences().getString("KEY_DOWNLOAD_DOMAINS",
					null);
			if (domains != null) {
				try {
					mDomainArray = analysisDomains(new JSONArray(domains));
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mDomainArray;
	}

	/**
	 * Same pattern as setDownloadDomains, with its own key and memory copy.
	 */
	public boolean setAllowedDownloadDomains(JSONArray allowDomainsArray) {
		if (allowDomainsArray == null || allowDomainsArray.length() == 0) {
			return false;
		}
		mAllowedDomainArray = analysisDomains(allowDomainsArray);
		if (mAllowedDomainArray == null) {
			return false;
		}
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_ADOWNLOAD_DOMAINS", allowDomainsArray.toString());
		return editor.commit();
	}

	public String[] getAllowedDownloadDomains() {
		// Parsed lazily like getDownloadDomains; null when nothing is stored or the stored JSON
		// does not parse.
		if (mAllowedDomainArray == null) {
			String allowDomains = getSharedPreferences().getString(
					"KEY_ADOWNLOAD_DOMAINS", null);
			if (allowDomains != null) {
				try {
					mAllowedDomainArray = analysisDomains(new JSONArray(
							allowDomains));
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mAllowedDomainArray;
	}

	/**
	 * Same set-then-persist pattern: memory copy first, then the JSON text committed.
	 */
	public boolean setMarketDomains(JSONArray marketArray) {
		if (marketArray == null || marketArray.length() == 0) {
			return false;
		}
		mMarketDomainArray = analysisDomains(marketArray);
		if (mMarketDomainArray == null) {
			return false;
		}
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_MARKET_DOMAINS", marketArray.toString());
		return editor.commit();
	}

	public String[] getMarketDomains() {
		// Lazily parsed; a parse error leaves the field null and is retried on the next call.
		if (mMarketDomainArray == null) {
			String marketdomains = getSharedPreferences().getString(
					"KEY_MARKET_DOMAINS", null);
			if (marketdomains != null) {
				try {
					mMarketDomainArray = analysisDomains(new JSONArray(
							marketdomains));
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mMarketDomainArray;
	}

	/**
	 * Same pattern as the other domain setters, for the fourth list.
	 */
	public boolean setZhiyooDomains(JSONArray zhiyooDomainsArray) {
		if (zhiyooDomainsArray == null || zhiyooDomainsArray.length() == 0) {
			return false;
		}
		mZhiyooDomainArray = analysisDomains(zhiyooDomainsArray);
		if (mZhiyooDomainArray == null) {
			return false;
		}
		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_ZHIYOO_DOMAINS", zhiyooDomainsArray.toString());
		return editor.commit();
	}

	public String[] getZhiyooDomains() {
		// Lazily parsed like the other domain getters.
		if (mZhiyooDomainArray == null) {
			String zhiyoodomains = getSharedPreferences().getString(
					"KEY_ZHIYOO_DOMAINS", null);
			if (zhiyoodomains != null) {
				try {
					mZhiyooDomainArray = analysisDomains(new JSONArray(
							zhiyoodomains));
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mZhiyooDomainArray;
	}

	/**
	 * Codes may arrive as JSON strings or numbers. Each goes through optString and then
	 * StringUtils.parseInt, so ["301","302"] becomes {301, 302}; the array is kept in memory and
	 * its JSON text is stored.
	 */
	public boolean setRedirectCodes(JSONArray appcodeArray) {

		if (appcodeArray == null || appcodeArray.length() == 0) {
			return false;
		}
		String[] redirectCodes = analysisDomains(appcodeArray);
		if (redirectCodes == null) {
			return false;
		}

		mRedirectCode = new int[redirectCodes.length];
		for (int i = 0; i < redirectCodes.length; i++) {
			mRedirectCode[i] = StringUtils.parseInt(redirectCodes[i]);
		}

		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_REDIRECT_CODES", appcodeArray.toString());
		return editor.commit();
	}

	/**
	 * On first use the stored JSON is parsed into ints. A parse error is logged and leaves the
	 * field null, so null is returned and the next call tries again.
	 */
	public int[] getRedirectCodes() {

		if (mRedirectCode == null) {
			String rediectCodes = getSharedPreferences().getString(
					"KEY_REDIRECT_CODES", null);
			if (rediectCodes != null) {
				try {
					String[] appcodes = analysisDomains(new JSONArray(
							rediectCodes));
					mRedirectCode = new int[appcodes.length];
					for (int i = 0; i < appcodes.length; i++) {
						mRedirectCode[i] = StringUtils.parseInt(appcodes[i]);
					}
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mRedirectCode;
	}
	
	/**
	 * Same parsing as setRedirectCodes, for the report-header list.
	 */
	public boolean setReportHeaderCodes(JSONArray reportHeaderCodeArray) {

		if (reportHeaderCodeArray == null || reportHeaderCodeArray.length() == 0) {
			return false;
		}
		String[] reportHeaderCodes = analysisDomains(reportHeaderCodeArray);
		if (reportHeaderCodes == null) {
			return false;
		}

		mReportHeaderCode = new int[reportHeaderCodes.length];
		for (int i = 0; i < reportHeaderCodes.length; i++) {
			mReportHeaderCode[i] = StringUtils.parseInt(reportHeaderCodes[i]);
		}

		SharedPreferences.Editor editor = getEditor();
		editor.putString("KEY_REPORT_HEADER_CODES", reportHeaderCodeArray.toString());
		return editor.commit();
	}
	
	/**
	 * Lazily parsed into ints like getRedirectCodes; null when nothing is stored or the stored
	 * JSON does not parse.
	 */
	public int[] getReportHeaderCodes() {

		if (mReportHeaderCode == null) {
			String reportHeaderCode = getSharedPreferences().getString(
					"KEY_REPORT_HEADER_CODES", null);
			if (reportHeaderCode != null) {
				try {
					String[] reportheaderCodes = analysisDomains(new JSONArray(
							reportHeaderCode));
					mReportHeaderCode = new int[reportheaderCodes.length];
					for (int i = 0; i < reportheaderCodes.length; i++) {
						mReportHeaderCode[i] = StringUtils.parseInt(reportheaderCodes[i]);
					}
				} catch (JSONException e) {
					LogUtils.e(e);
				}
			}
		}
		return mReportHeaderCode;
	}

	/**
	 * The memory copy changes only after a successful commit, so the field never holds a type the
	 * file lacks.
	 */
	public boolean setRedirectOptType(int type) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt("KEY_REDIRECT_OPT_TYPE", type);
		if (editor.commit()) {
			mRedirectOptType = type;
			return true;
		}
		return false;
	}

	/**
	 * A negative field means no type has been cached. A value read from the file is returned but
	 * not kept in the field, so each call reads the file until setRedirectOptType runs; the
	 * default is 0.
	 */
	public int getRedirectOptType() {
		if (mRedirectOptType >= 0) {
			return mRedirectOptType;
		}
		return getSharedPreferences().getInt("KEY_REDIRECT_OPT_TYPE", 0);
	}

	public List<AppInfo> getCheckedList() {
		// Returns the live list; changes made by the caller are seen by every other user of this
		// instance.
		return checkedList;
	}

	/**
	 * The list is emptied before the copy, so passing the list returned by getCheckedList leaves
	 * it empty.
	 */
	public void setCheckedList(List<AppInfo> temp) {
		clearCheckedList();
		checkedList.addAll(temp);
	}

	public void addCheckedList(AppInfo appinfo) {
		// Lookup uses AppInfo.equals, so an equal entry already present is not added twice.
		int i = checkedList.indexOf(appinfo);
		if (i < 0) {
			checkedList.add(appinfo);
		}
	}

	public void removeCheckedList(AppInfo appinfo) {
		int i = checkedList.indexOf(appinfo);
		if (i != -1) {
			checkedList.remove(appinfo);
		}
	}

	/**
	 * Removes every element equal to one in appinfos.
	 */
	public void removeCheckedList(List<AppInfo> appinfos) {
		if (checkedList != null) {
			checkedList.removeAll(appinfos);
		}
	}

	public void clearCheckedList() {
		if (checkedList.size() != 0) {
			checkedList.clear();
		}
	}

	public boolean checkIsChecked(AppInfo info) {
		return checkedList.contains(info);
	}

	public int getCheckedListSize() {
		return checkedList.size();
	}

	/**
	 * Creates the list on first use. Only this getter is synchronized; the list itself is a plain
	 * ArrayList.
	 */
	public synchronized ArrayList<String> getSearchStrings() {
		if (searchStrings == null) {
			searchStrings = new ArrayList<String>();
		}
		return searchStrings;
	}

	/**
	 * Keeps at most 20 entries, newest first. An existing copy of key is removed, so repeating a
	 * search moves it to the front; with 20 entries already, the oldest (last) is dropped before
	 * key goes in at index 0.
	 */
	public void addSearchString(String key) {
		ArrayList<String> searchStrings = getSearchStrings();
		searchStrings.remove(key);
		if (searchStrings.size() >= 20) {
			searchStrings.remove(searchStrings.size() - 1);
		}
		searchStrings.add(0, key);
	}

	/**
	 * URL and timestamp go in one commit, so the two getters read a matching pair.
	 */
	public void setAboutUrl(String url, long timestamp) {
		getEditor().putString("KEY_ABOUT_URL", url).putLong("KEY_ABOUT_TIMESTAMP",
				timestamp).commit();
	}

	public String getAboutUrl() {
		return getSharedPreferences().getString("KEY_ABOUT_URL",
				"http://www.appstore.example/about.php");
	}

	public long getAboutTimestamp() {
		return getSharedPreferences().getLong("KEY_ABOUT_TIMESTAMP", 0L);
	}

	// ================
	// 设置用户登录名
	// ================

	public boolean setName(String name) {
		// Stores the name encoded with the NAMERANDOM key and passes the encoded old value, so
		// observers of the name key receive encoded strings.
		String p = StringUtils.encode(name, "DOEKLW");
		String pp = mCachePref.getString("land", null);
		return mCachePref.putString("land", p, pp);
	}

	/**
	 * 不通知listener
	 * 
	 * @param name
	 */
	public void setNameNoNotify(String name) {
		// Silent write; the old value passed is the decoded name, but no observer is told.
		String p = StringUtils.encode(name, "DOEKLW");
		mCachePref.putString("land", p, getUserName(), false);
	}

	public void setSidNoNotify(String Sid) {
		// Silent write of the sid; refreshLoginState can announce it later.
		mCachePref.putString("UC_SID", Sid, getSID(), false);
	}

	public void setNickNameNoNotify(String nick) {
		mCachePref.putString("UC_NICK", nick, getNickName(), false);
	}

	/**
	 * Notifying form; setNickNameNoNotify writes the same key silently.
	 */
	public void setNickName(String nick) {
		mCachePref.putString("UC_NICK", nick, getNickName(), true);
	}

	public boolean getCanUpadateName() {
		return mCachePref.getBoolean("CANUPDATE_ACCOUNT", false);
	}

	public boolean setCanUpadateName(boolean update) {
		// The current flag is read first so observers get both values; false is the default.
		return mCachePref.putBoolean("CANUPDATE_ACCOUNT", update,
				getCanUpadateName());
	}

	/**
	 * Writes a whole login result. The sid, pid, avatar, phone and email go in silently; the
	 * account and both session values notify; and the encoded name is written last, so an observer
	 * reacting to the name finds the other fields already stored.
	 */
	public boolean setLoginInfo(AnzhiUserInfo aui) {
		String p = StringUtils.encode(aui.getLoginName(), "DOEKLW");
		String pp = mCachePref.getString("land", null);
		mCachePref.putString("UC_SID", aui.getSid(), null, false);
		mCachePref.putString("UC_PID", aui.getPid(), null, false);
		mCachePref.putString("AVATAR_URL", aui.getImage(), null, false);
		mCachePref.putString("UC_BIND_TEL", aui.getTel(), null, false);
		mCachePref.putString("UC_BIND_EMAIL", aui.getEmail(), null, false);
		mCachePref.putString("ACCOUNT", aui.getAccount(), getAccount(), true);
		mCachePref.putString("UC_SESSIONID", aui.getSessionId(), null);
		mCachePref.putString("UC_SESSION_SIGN", aui.getSessionSign(), null);
		return mCachePref.putString("land", p, pp);
	}

	/**
	 * With flag false the value is only put on the shared editor and waits for the next commit any
	 * method makes on it.
	 */
	public void setPwd(String pwd, boolean flag) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("pwd", pwd);
		if (flag)
			editor.commit();
	}

	public String getPwd() {
		return getSharedPreferences().getString("pwd", "");
	}

	/**
	 * Plain write; getMIDAS returns "" when nothing is stored.
	 */
	public boolean setMIDAS(String MIDAS) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("SADKMPSID", MIDAS);
		return editor.commit();
	}

	public String getMIDAS() {
		return getSharedPreferences().getString("SADKMPSID", "");
	}

	/**
	 * Returns the bare session id saved by saveSession. When none is stored, element 2 of
	 * LoginProtocol.getSessionIns() is used instead.
	 */
	public String getSessionId() {
		synchronized (mSessionRWLock) {
			String sid = getSharedPreferences().getString("KPSID", null);
			if (sid == null)
				return LoginProtocol.getSessionIns()[2];
			return sid;
		}
	}

	public String getCookie() {
		synchronized (mSessionRWLock) {
			// The field is reloaded from the file only while it already holds a value. When it is
			// null, element 0 of LoginProtocol.getSessionIns() is used and kept in the field.
			if (mSessionId != null) {
				mSessionId = getSharedPreferences().getString("SID", null);
			}
			if (mSessionId == null) {
				mSessionId = LoginProtocol.getSessionIns()[0];
			}
			return mSessionId;
		}
	}

	/**
	 * Returns {cookie, time}. Each field is refreshed from the file only when it is already
	 * non-null, and both are read under mSessionRWLock.
	 */
	public String[] loadSession() {
		String[] session = new String[2];
		synchronized (mSessionRWLock) {
			if (mSessionId != null) {
				mSessionId = getSharedPreferences().getString("SID", null);
			}

			if (mTime != null) {
				mTime = getSharedPreferences().getString("time", null);
			}
			session[0] = mSessionId;
			session[1] = mTime;
		}
		return session;
	}

	/**
	 * Reads the previous session before writing so that the comparison below sees the value from
	 * before this save.
	 */
	public boolean saveSession(String sessionId, String time) {

		boolean init = false;
		String[] sessions = loadSession();
		SharedPreferences.Editor editor = getEditor();
		synchronized (mSessionRWLock) {
			// SID gets the cookie form "PHPSESSID=" + id, KPSID the bare id that getSessionId
			// returns, and the time goes with them in one commit.
			editor.putString("SID", "PHPSESSID=" + sessionId).putString("time",
					time).putString("KPSID", sessionId);
			// The fields change only after a successful commit, and under the same lock the
			// readers take.
			if (editor.commit()) {
				mSessionId = "PHPSESSID=" + sessionId;
				mTime = time;
				init = true;
			}
		}

		// When the new id differs from the value read earlier, the uninstall watch is started on
		// the background executor instead of the caller's thread.
		if (sessionId != null && !sessionId.equals(sessions[0])) {
			UnimportantTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					UninstallWatch watch = UninstallWatch
							.getInstance(mContext);
					watch.startWatch();
				}
			});
		}

		return init;
	}

	/**
	 * Removes nothing from memory: mSessionId and mTime keep their values, and getCookie and
	 * loadSession reload them from the file on the next call because they are non-null.
	 */
	public boolean clearSession() {
		synchronized (mSessionRWLock) {
			SharedPreferences.Editor editor = getEditor();
			editor.putString("SID", null);
			editor.putString("time", null);
			LoginProtocol.clearSessionIns();
			return editor.commit();
		}
	}

	/**
	 * Rebuilds mSearchAppMap and mSearchAppnames from the stored JSON, an array of [first, name]
	 * pairs. For example, [["a.b","Foo"]] gives names ["Foo"] and maps "Foo" to "a.b".
	 */
	private boolean loadSearchAppName() {
		boolean success = true;
		String _searchappname;
		synchronized (mPrefRWLock) {
			_searchappname = getSharedPreferences().getString(
					"SEARCH_PPNAMEKEY_CONTENT", "");
		}
		JSONArray jsonArray = null;
		int len = 0;
		try {
			// Empty stored text leaves len at 0, which still creates or clears the collections, so
			// they end up empty rather than null.
			if (!"".equals(_searchappname)) {
				jsonArray = new JSONArray(_searchappname);
				len = jsonArray.length();
			}
			if (mSearchAppMap == null) {
				mSearchAppMap = new HashMap<String, String>(len);
				mSearchAppnames = new ArrayList<String>(len);
			} else {
				mSearchAppMap.clear();
				mSearchAppnames.clear();
			}

			for (int i = 0; i < len; i++) {
				// Each element must be an array with at least two strings. A shorter or non-array
				// element throws JSONException, which leaves the collections partly filled and
				// makes the method return false.
				JSONArray _array = jsonArray.getJSONArray(i);
				mSearchAppnames.add(_array.getString(1));
				mSearchAppMap.put(_array.getString(1), _array.getString(0));
			}

		} catch (JSONException e) {
			LogUtils.e(e);
			success = false;
		} catch (NullPointerException e) {
			LogUtils.e(e);
			success = false;
		}
		return success;
	}

	/**
	 * Rebuilds mSearchKeywords from the stored JSON array of strings. It uses a Vector, whose
	 * methods are synchronized, because pickSomeSearchKeywords may copy it from another thread.
	 */
	private boolean loadSearchKeywords() {
		boolean success = true;
		String _searchkeywords;
		synchronized (mPrefRWLock) {
			_searchkeywords = getSharedPreferences().getString(
					"SEARCH_KEYWORDS_CONTENT", "");
		}
		JSONArray jsonArray = null;
		// A parse failure leaves jsonArray null, so the keyword list is still created or cleared,
		// and it ends up empty.
		if (!"".equals(_searchkeywords)) {
			try {
				jsonArray = new JSONArray(_searchkeywords);
			} catch (JSONException e) {
				LogUtils.e(e);
				success = false;
			}
		}
		int len = 0;
		try {
			if (jsonArray != null) {
				len = jsonArray.length();
			}

			if (mSearchKeywords == null) {
				mSearchKeywords = new Vector<String>(len);
			} else {
				mSearchKeywords.clear();
			}
			for (int i = 0; i < len; i++) {
				mSearchKeywords.add(jsonArray.getString(i));
			}

		} catch (JSONException e) {
			LogUtils.e(e);
			success = false;
		} catch (NullPointerException e) {
			LogUtils.e(e);
			success = false;
		}
		return success;
	}

	public long getLastSearchKeywordsTimestamp() {
		synchronized (mPrefRWLock) {
			return getSharedPreferences().getLong("SEARCH_KEYWORDS_TIMESTAMP", 0);
		}
	}

	/**
	 * Commits the keyword text, the app-name text and the timestamp together under mPrefRWLock,
	 * then rebuilds the memory lists from the same text. A null keywords string returns false
	 * before anything is written.
	 */
	public boolean saveSearchKeywords(String keywords, long timestamp,
			String appnames) {
		if (keywords == null) {
			return false;
		}
		synchronized (mPrefRWLock) {
			SharedPreferences.Editor editor = getEditor();
			boolean _boo = editor.putLong("SEARCH_KEYWORDS_TIMESTAMP", timestamp)
					.putString("SEARCH_KEYWORDS_CONTENT", keywords).putString(
							"SEARCH_PPNAMEKEY_CONTENT", appnames).commit();
			// The memory lists are rebuilt only after a successful commit, and the parsing runs
			// outside the lock.
			if (!_boo) {
				return false;
			}
		}
		try {
			JSONArray _k = new JSONArray(keywords);
			int len = _k.length();
			if (mSearchKeywords == null) {
				mSearchKeywords = new Vector<String>(len);
			} else {
				mSearchKeywords.clear();
			}
			for (int i = 0; i < len; i++) {
				mSearchKeywords.add(_k.getString(i));
			}
			// If appnames does not parse, the keyword list has already been replaced but the
			// app-name collections keep their previous contents, and false is returned.
			JSONArray _array = new JSONArray(appnames);
			int len2 = _array.length();
			if (mSearchAppMap != null && mSearchAppnames != null) {
				mSearchAppMap.clear();
				mSearchAppnames.clear();
			} else {
				mSearchAppMap = new HashMap<String, String>(len2);
				mSearchAppnames = new ArrayList<String>(len2);
			}
			for (int j = 0; j < len2; j++) {
				JSONArray array = _array.getJSONArray(j);
				mSearchAppnames.add(array.getString(1));
				mSearchAppMap.put(array.getString(1), array.getString(0));
			}
			return true;
		} catch (JSONException e) {
			LogUtils.e(e);
		}

		return false;
	}

	/**
	 * Returns up to num distinct keywords in random order. num is clamped into 0..size, so asking
	 * for 10 of 4 keywords returns all 4 shuffled, and a negative num returns an empty list.
	 */
	public List<String> pickSomeSearchKeywords(int num) {
		if (mSearchKeywords == null) {
			loadSearchKeywords();
		}
		// Relies on mSearchKeywords being non-null here; loadSearchKeywords creates it even when
		// nothing is stored.
		if (num >= mSearchKeywords.size()) {
			num = mSearchKeywords.size();
		}
		if (num < 0) {
			num = 0;
		}
		List<String> select = new ArrayList<String>(mSearchKeywords);

		List<String> strings = new ArrayList<String>(num);
		Random random = new Random();
		for (int i = 0; i < num; i++) {
			// Removing each pick from the copy keeps the picks distinct. With [a, b, c, d] and num
			// 2, the first draw chooses among four, the second among the remaining three.
			strings.add(select.remove(random.nextInt(select.size())));
		}

		return strings;
	}

    

    /**
     * Parses the comma-separated ids written by saveNotificationIdSet. Any piece that is not an
     * int makes the whole result null.
     */
    public List<Integer> loadNotificationIdSet() {
    	String cidStr = this.getSharedPreferences().getString("NOTIFICATION_ID_SET", "");
    	String tmp[] = cidStr.split(",");
    	int len = tmp.length;
    	// For the empty default, split yields one empty string, which Integer.parseInt rejects, so
    	// an empty stored value gives null rather than an empty list.
    	if(len <= 0) {
    		return null;
    	}
    	
    	try {
    		List<Integer> notificationIdSet = new ArrayList<Integer>(len);
            for (int i = 0; i < len; i++) {
            	Integer cid = Integer.parseInt(tmp[i]);
            	
            	notificationIdSet.add(cid);
            }
            
    		return notificationIdSet;
    	} catch(NumberFormatException nfe) {
    		return null;
    	}
    }
    
    /**
     * Joins the ids with commas in the set's iteration order, for example "3,8,12". A null set
     * stores the empty string.
     */
    public boolean saveNotificationIdSet(Set<Integer> notificationIdSet) {
    	String cidStr = "";
    	if(notificationIdSet != null) {
    		List<Integer> cidList = new ArrayList<Integer>(notificationIdSet);
    		int len = cidList.size();
    		StringBuilder cidListStrBuilder = new StringBuilder();
            int i = -1;
    		for (Integer cid : cidList) {
            	i += 1;
            	// Null ids are skipped; the separator test uses the loop position, not the count
            	// written so far.
            	if(cid != null) {
            		cidListStrBuilder.append(cid);
            		
                    if(i != len - 1) {
                    	cidListStrBuilder.append(',');
                    }
            	}
    		}
    		
    		cidStr = cidListStrBuilder.toString();
    	}
    	
		final Editor editor = this.getEditor();
		
    	editor.putString("NOTIFICATION_ID_SET", cidStr);
    	
    	return editor.commit();
    }
    
	/**
	 * 加载本地的悬停下载的任务ID
	 */
    private void loadSuspendedDownloadsInternal(){
    	// Creates or clears the cached set and fills it from the comma-separated stored ids.
    	// Called lazily by the public methods whenever the cache is still null.
    	if(this.mSuspendedTaskSoftIds == null){
    		this.mSuspendedTaskSoftIds = new HashSet<Long>(4);
    	} else {
    		this.mSuspendedTaskSoftIds.clear();
    	}
    	
    	final String str = this.getSharedPreferences().getString("KEY_SUSPENDED_TASKS", "");
    	final String[] tmp = str.split(",");
    	final int len = tmp.length;
    	
    	if(len <= 0) {
    		return;
    	}
    	
    	try {
            for (int i = 0; i < len; i++) {
            	// Empty pieces, including the single one that splitting an empty value yields, are
            	// skipped, so an empty stored value gives an empty set.
            	if(!StringUtils.isEmpty(tmp[i])) {
            		this.mSuspendedTaskSoftIds.add(Long.parseLong(tmp[i]));
            	}
            }
        } catch(NumberFormatException nfe) {
        	LogUtils.e(nfe);
        }
    }
    
    /**
     * 返回悬停下载的任务列表
     * 
     * @return
     */
    public Set<Long> loadSuspendedDownloads() {
    	// Returns the live cached set, not a copy. The remove methods below change it in place and
    	// then write it back.
    	if(this.mSuspendedTaskSoftIds == null) {
    		this.loadSuspendedDownloadsInternal();
    	}
    	
    	return this.mSuspendedTaskSoftIds;
    }
    
    /**
     * 判断是不是挂起下载的任务
     * 
     * @param softId
     * @return
     */
    public boolean isSuspendedDownload(long softId) {
    	// Loads the set on first use, then answers from memory.
    	if(this.mSuspendedTaskSoftIds == null) {
    		this.loadSuspendedDownloadsInternal();
    	}
    	
    	return this.mSuspendedTaskSoftIds.contains(softId);
    }
    
    /**
     * 保存下载任务的"悬停"的状态
     * 
     * @param softIdSet
     * @return
     */
    private boolean saveSuspendedDownloadsInternal(Set<Long> softIdSet) {
    	// Writes the ids comma-separated, for example "4,7,9", or "" for a null or empty set. It
    	// does not touch the cached set; callers decide how the cache changes.
    	String str = "";
    	if(softIdSet != null && softIdSet.size() != 0) {
    		//创建一个新的HashSet对象，通过对象化集合的实例克隆并保证遍历过程中softIdSet即便被改动也不会抛异常.
    		softIdSet = new HashSet<Long>(softIdSet);
    		//保存悬挂下载任务
    		final int len = softIdSet.size();
    		
    		final StringBuilder strBuilder = new StringBuilder();
            int i = -1;
    		Iterator<Long> iter = softIdSet.iterator();
    		Long softId;
    		while(iter.hasNext()) {
    			softId = iter.next();
    			
    			i += 1;
    			if(softId != null) {
    				strBuilder.append(softId);
    				// The separator depends on the loop position against the copy's size, so the
    				// last id gets no trailing comma.
    				if(i != len - 1) {
    					strBuilder.append(',');
    				}
    			}
    		}
    		
    		str = strBuilder.toString();
    	}
    	
		final Editor editor = this.getEditor();
		
    	editor.putString("KEY_SUSPENDED_TASKS", str);
    	
    	return editor.commit();
    }
    
    /**
     * 覆盖原有的悬停下载的任务（列表）
     * 
     * @param softIdSet
     * @return
     */
    public boolean saveSuspendedDownloads(Set<Long> softIdSet) {
    	// Overwrite mode: the stored list becomes exactly softIdSet.
    	return this.saveSuspendedDownloads(softIdSet, false);
    }
    
    /**
     * 保存下载任务的"悬停"的状态,appendSuspendIds为true时追加到原有列表，否则覆盖
     * 
     * @param softIdSet
     * @param appendSuspendIds
     * @return
     */
    public boolean saveSuspendedDownloads(Set<Long> softIdSet, boolean appendSuspendIds) {
    	// The cache is changed only after the write succeeds. In append mode the stored ids are
    	// loaded first and the union with softIdSet is written. When overwriting on a first call
    	// the cache starts from softIdSet alone, without loading what was stored.
    	Set<Long> toSave = softIdSet;
    	if(appendSuspendIds) {
    		toSave = new HashSet<Long>(this.loadSuspendedDownloads());
    		if(softIdSet != null) {
    			toSave.addAll(softIdSet);
    		}
    	}
    	// The cache is touched only after the write succeeds, so a failed commit leaves memory as
    	// it was.
    	if(this.saveSuspendedDownloadsInternal(toSave)) {
    		if(this.mSuspendedTaskSoftIds == null){
        		this.mSuspendedTaskSoftIds = new HashSet<Long>(4);
        	} else if(!appendSuspendIds) {
        		this.mSuspendedTaskSoftIds.clear();
        	}
    		
    		if(softIdSet != null) {
    			this.mSuspendedTaskSoftIds.addAll(softIdSet);
    		}
    		
    		return true;
    	}
    	
    	return false;
    }

    /**
     * 添加正在下载的任务,会首先调用loadSuspendedDownloads获取老的
     * Running Task，把参数的softId添加到列表，并写回文件
     */
    public boolean updateSuspendedDownload(long softId) {
    	//首先获取老的running Task
    	this.loadSuspendedDownloads();
    	
    	// Set.add returns false when the id is already present. In that case nothing is written
    	// and false is returned, so false means either already suspended or a failed write.
    	if(this.mSuspendedTaskSoftIds.add(softId)) {
    		return this.saveSuspendedDownloadsInternal(this.mSuspendedTaskSoftIds);
    	}
    	
    	return false;
    }
    
    /**
     * 添加正在下载的任务,会首先调用loadSuspendedDownloads获取老的
     * Running Task，把参数的softId添加到列表，并写回文件
     */
    public boolean updateSuspendedDownload(Set<Long> softIdSet) {
    	//首先获取老的running Task
    	this.loadSuspendedDownloads();
    	
    	// Adds to the loaded set and always writes it back, even when every id was already
    	// present.
    	if(softIdSet != null) {
    		this.mSuspendedTaskSoftIds.addAll(softIdSet);
    	}

    	return this.saveSuspendedDownloadsInternal(this.mSuspendedTaskSoftIds);
    }

    /**
     * 移除正在下载的任务
     */
    public boolean removeSuspendedDownloads(List<Long> softIdList) {
    	// Returns true when the list is null or empty, or when none of its ids were stored. A
    	// write happens only when removeAll actually changed the set.
    	if(softIdList != null && softIdList.size() != 0) {
    		final Set<Long> softIdSet = this.loadSuspendedDownloads();
    		if(softIdSet != null && softIdSet.removeAll(softIdList)) {
    			return this.saveSuspendedDownloadsInternal(softIdSet);
    		}
    	}
    	
    	return true;
    }
    
    /**
     * 移除正在下载的任务
     * 
     * @param softIdArray
     * @return
     */
    public boolean removeSuspendedDownloads(long[] softIdArray) {
    	// Unlike the list form, this rewrites the stored ids whenever the array is non-empty, even
    	// if none of them were present.
    	if(softIdArray != null && softIdArray.length != 0) {
    		final Set<Long> softIdSet = this.loadSuspendedDownloads();
    		if(softIdSet != null) {
    			for (long softId : softIdArray) {
					softIdSet.remove(softId);
				}
    			
    			return this.saveSuspendedDownloadsInternal(softIdSet);
    		}
    	}
    	
    	return true;
    }
    
    /**
     * 移除单个悬停下载的任务
     * 
     * @param softId
     * @return
     */
    public boolean removeSuspendedTask(Long softId) {
    	// A null id is treated as nothing to remove and returns true; a write happens only when
    	// remove actually changed the set.
    	if(softId == null) {
    		return true;
    	}
    	
    	final Set<Long> softIdSet = this.loadSuspendedDownloads();
		if(softIdSet != null && softIdSet.remove(softId)) {
			return this.saveSuspendedDownloadsInternal(softIdSet);
		}
		
		return true;
    }

    /**
     * 清空正在下载的任务
     */
    public boolean clearSuspendedDownloads() {
    	// Removes the key through the shared editor. After a successful commit the cache is left
    	// as a loaded empty set, so later reads do not go back to the file.
    	if(this.getEditor().remove("KEY_SUSPENDED_TASKS").commit()) {	
    		if(this.mSuspendedTaskSoftIds == null){
        		this.mSuspendedTaskSoftIds = new HashSet<Long>(4);
        	} else {
        		this.mSuspendedTaskSoftIds.clear();
        	}
    		
    		return true;
    	}
    	
    	return false;
    }

    /**
     * @Description: 设置认证图标url 覆盖的方式
     * @param certInfo
     */
    public void updateCertifyData(CertificationInfo certInfo) {
		// A null info does nothing. Otherwise the certification status is switched on in
		// SettingsManager first, then every icon URL and text from the info is committed together.
		if(certInfo != null) {
			SettingsManager.getInstance(this.mContext).setCertifyStatus(true);
			
			final Editor editor = this.getEditor();

			editor.putString("icon_url", certInfo.getIconUrl());
			editor.putString("icon_gray_url",
					certInfo.getIconGrayUrl());

			editor.putString("text", certInfo.getText());
			editor.putString("text_gray", certInfo.getTextGray());
			
			editor.putString("KEY_ICON_WARNING", certInfo.getIconWarningUrl());
			editor.putString("KEY_ICON_UNSAFE", certInfo.getIconUnsafeUrl());
			editor.putString("KEY_TEXT_WARNING", certInfo.getTextWarning());
			
			editor.putString("KEY_TEXT_UNSAFE", certInfo.getTextUnsafe());
			
			
			editor.commit();
		}
	}
    
    /**
	 * @Description:获取新图标的显示状态
	 * @param type
	 * @return   0 : 表示显示原图标和new
	 * 		         1: 表示显示新图标不显示new
	 *              2: 表示显示原图标不显示new
	 */
	public int getNewTabBtnState(int type){
		// The key is the prefix plus the type, so type 3 uses "new_tab_btn_state3". Values 0, 1
		// and 2 match NEW_TAB_BTN_STATE_DEFAULT, _SELECTED and _HIDE_NEW, and 0 is the default.
		return getSharedPreferences().getInt("new_tab_btn_state"+type, 0);
	}
	
	/**
	 * 设置新图标的显示状态   显示原图标和new
	 * @param type
	 * @return
	 */
	public boolean setNewTabBtnStateDefault(int type){
		// Stores state 0 for this type, the same value a missing key reads as.
		final Editor editor = this.getEditor();
		editor.putInt("new_tab_btn_state"+type, 0);
		
		return editor.commit();		
	}
	
	/**
	 * 设置新图标的显示状态    显示新图标不显示new
	 * @param type
	 * @return
	 */
	public boolean setNewTabBtnStateSelected(int type){
		final Editor editor = this.getEditor();
		editor.putInt("new_tab_btn_state"+type, 1);
		
		return editor.commit();		
	}
	
	/**
	 * 设置新图标的显示状态    显示原图标不显示new
	 * @param type
	 * @return
	 */
	public boolean setNewTabBtnStateHideNew(int type){
		final Editor editor = this.getEditor();
		editor.putInt("new_tab_btn_state"+type, 2);
		
		return editor.commit();		
	}
	
	
    /**
     * Opens the file lazily on first use, in private mode, and keeps it for later calls.
     */
    protected SharedPreferences getSharedPreferences(){
		if(mPref == null) {
			mPref = this.mContext.getSharedPreferences("cache", Context.MODE_PRIVATE);
		}
			
		return mPref;
	}
    
    /**
     * Creates the shared editor once. Every method that uses it shares its pending changes with
     * every other caller.
     */
    private SharedPreferences.Editor getEditor() {
    	if(this.mEditor == null) {
    		this.mEditor = this.getSharedPreferences().edit();
    	}
    	
    	return this.mEditor;
    }
    
    /**
     * @Description: 保存本地的搜索关键字纪录
     * @param data
     * @return
     */
    public boolean saveSearchHistoryData(String data){
		// The text is stored as the caller formats it; getSearchHistoryData returns "" when
		// nothing is saved.
		final Editor editor = this.getEditor();
		editor.putString("SEARCH_HISTORY_KEYWORDS", data);
		
		return editor.commit();		
	}
    
    /**
     * @Description: 取出保存的搜索关键字纪录
     * @return
     */
    public String getSearchHistoryData(){
		return this.getSharedPreferences().getString("SEARCH_HISTORY_KEYWORDS", "");  
	}
    
    /**
     * @Description: 保存新的搜索关键字纪录
     * @param data
     * @return
     */
    public boolean saveSearchHistoryNewData(String data){
		// Kept under a separate key from the older history, so the two records never overwrite
		// each other.
		final Editor editor = this.getEditor();
		editor.putString("SEARCH_HISTORY_NEW_KEYWORDS", data);
		
		return editor.commit();		
	}
    
    /**
     * @Description: 取出保存的新的搜索关键字纪录
     * @return
     */
    public String getSearchHistoryNewData(){
		return this.getSharedPreferences().getString("SEARCH_HISTORY_NEW_KEYWORDS", "");  
	}
    
    /**
     * @Description: 保存新浪分享的token,时间截
     * @param tokenInfo
     * @return
     */
    public boolean setSinaAccessToken(AccessTokenInfo tokenInfo){
    	// Writes the four token fields in one commit. A null info returns false without writing
    	// anything.
    	if(tokenInfo == null){
    		return false;
    	}
    	
    	final Editor editor = this.getEditor();
    	
    	editor.putString("SINA_AUTH_TOKEN", tokenInfo.getToken());
		editor.putLong("SINA_AUTH_EXPIRESTIME", tokenInfo.getExpiresTime());
		editor.putLong("SINA_AUTH_TIMESTAMP", tokenInfo.getTimeStamp());
		editor.putString("KEY_SINA_AUTH_UID", tokenInfo.getOpenId());
		
		return editor.commit();
	}
    
    /**
     * @Description: 取出保存的新浪的token
     * @return
     */
    public AccessTokenInfo getSinaAccessToken(){
    	// Never returns null: with nothing stored, the token and open id are null and both times
    	// are 0.
    	final SharedPreferences pref = this.getSharedPreferences();
    	
    	AccessTokenInfo token = new AccessTokenInfo();
    	
		token.setToken(pref.getString("SINA_AUTH_TOKEN", null));
		token.setExpiresTime(pref.getLong("SINA_AUTH_EXPIRESTIME", 0));
		token.setTimeStamp(pref.getLong("SINA_AUTH_TIMESTAMP", 0));
		token.setOpenId(pref.getString("KEY_SINA_AUTH_UID", null));
		
		return token;
	}
    /**
     * @Description: 移除本地保存的Token
     * @return
     */
    public boolean removeSinaAccessToken(){
    	final Editor editor = this.getEditor();
    	
    	editor.remove("SINA_AUTH_TOKEN");
    	editor.remove("SINA_AUTH_EXPIRESTIME");
    	editor.remove("SINA_AUTH_TIMESTAMP");

		return editor.commit();
	}
    
    /**
     * @Description: 保存QQ的token
     */
    public boolean setQQAccessToken(AccessTokenInfo tokenInfo){
    	// Same four-field write as the other token setter, under its own keys; a null info returns
    	// false.
    	if(tokenInfo == null){
    		return false;
    	}
    	
    	final Editor editor = this.getEditor();
    	
    	editor.putString("QQ_AUTH_TOKEN", tokenInfo.getToken());
		editor.putLong("QQ_AUTH_EXPIRESTIME", tokenInfo.getExpiresTime());
		editor.putLong("QQ_AUTH_TIMESTAMP", tokenInfo.getTimeStamp());
		editor.putString("QQ_OPEN_ID", tokenInfo.getOpenId());
		
		return editor.commit();
	}
    
    /**
     * @Description: 获取保存的QQ的token
     * @return
     */
    public AccessTokenInfo getQQAccessToken(){
    	// Never returns null: fields read as null or 0 when nothing is stored.
    	final SharedPreferences pref = this.getSharedPreferences();
    	
    	AccessTokenInfo token = new AccessTokenInfo();
    	
		token.setToken(pref.getString("QQ_AUTH_TOKEN", null));
		token.setExpiresTime(pref.getLong("QQ_AUTH_EXPIRESTIME", 0));
		token.setTimeStamp(pref.getLong("QQ_AUTH_TIMESTAMP", 0));
		token.setOpenId(pref.getString("QQ_OPEN_ID", null));
		
		return token;
	}
    
    /**
     * @Description: 移除QQ的token
     * @return
     */
    public boolean removeQQAccessToken(){
    	// All four keys written by the setter are removed in one commit.
    	final Editor editor = this.getEditor();
    	
    	editor.remove("QQ_AUTH_TOKEN");
    	editor.remove("QQ_AUTH_EXPIRESTIME");
    	editor.remove("QQ_AUTH_TIMESTAMP");
    	editor.remove("QQ_OPEN_ID");

		return editor.commit();
	}
    
    /**
     * @Description: 设置配置的时间戳
     * @param stamp
     * @return
     */
    public boolean setConfigTimeStamp(long stamp) {
    	// Rejects a non-zero stamp older than the stored one, so with 100 stored, 90 returns false
    	// and 120 is written. A stamp of 0 is always accepted.
    	long preStamp = this.getConfigTimeStamp();
    	//时间戳递增
    	if(stamp != 0 && stamp < preStamp){
    		return false;
    	}
    	
    	final Editor editor = this.getEditor();
		
		editor.putLong("CONIFG_TIMESTAMP", stamp);
		
    	return editor.commit();
    }
    
    /**
     * @Description: 获得配置的时间戳
     * @return
     */
    public long getConfigTimeStamp(){
    	return this.getSharedPreferences().getLong("CONIFG_TIMESTAMP", 0);
    }

    /**
     * 
     * 设置网络切换推送次数
     * 
     * @param fre
     * @return
     */
    public boolean setNetChangeTipFrequency(int fre) {
    	// Read by shouldPushWhenNetChange as the daily limit on pushes; getNetChangeTipFrequency
    	// returns -1 when nothing is stored.
    	final Editor editor = this.getEditor();
		
		editor.putInt("NET_CHANGE_TIP_FREQUENCY", fre);
		
    	return editor.commit();
    }
    
    /**
     * 设置检查服务是否存活间隔，单位:秒
     * 
     * @param interval 秒
     * @return
     */
    public boolean setCheckServiceAliveInterval(long interval) {
    	// Takes seconds and stores milliseconds, so 30 becomes 30000. A zero or negative interval
    	// is rejected and the old value stays.
    	if(interval > 0){
    		final Editor editor = this.getEditor();
    		
    		editor.putLong("CHK_SERVICE_ALIVE_INTERVAL", interval * 1000L);
    		
    		return editor.commit();
    	}
    	
    	return false;
    }
    
    /**
     * 设置检查连接通道是否有效间隔，单位:秒
     * 
     * @param interval 秒
     * @return
     */
    public boolean setCheckConAliveInterval(long interval) {
    	// Same seconds-to-milliseconds rule as the service check; a non-positive interval returns
    	// false.
    	if(interval > 0){
    		final Editor editor = this.getEditor();
    		
    		editor.putLong("CHK_CON_ALIVE_INTERVAL", interval * 1000L);
    		
    		return editor.commit();
    	}
    	
    	return false;
    }
    
    /**
     * 
     * Push两次最小允许的时间间隔,单位秒
     * 
     * @param interval
     * @return
     */
    public boolean setMinPushTipInterval(long interval) {
    	// Seconds in, milliseconds stored: 300 becomes 300000. Non-positive values are rejected.
    	if(interval > 0){
    		final Editor editor = this.getEditor();
    		
    		editor.putLong("MIN_TIP_INTERVAL_PUSH", interval * 1000);
    		
    		return editor.commit();
    	}
    	
    	return false;
    }
    
    /**
     * 
     * 获得Push两次最小允许的时间间隔,单位毫秒,默认10分钟
     * 
     * @return
     */
    public long getMinPushTipInterval() {
    	// The default 10 × 60 × 1000 = 600000 ms is ten minutes.
    	return this.getSharedPreferences().getLong("MIN_TIP_INTERVAL_PUSH", 10 * 60 * 1000L);
    }
    
    /**
     * 获得连接通道是否有效间隔，单位:毫秒
     * 
     * @return
     */
    public long getCheckConAliveInterval() {
    	// The default 360000 ms is six minutes.
    	return this.getSharedPreferences().getLong("CHK_CON_ALIVE_INTERVAL", 
    			360000L);
    }
    
    /**
     * 获得检查服务是否存活间隔，单位:毫秒
     * 
     * @return
     */
    public long getCheckServiceAliveInterval() {
    	// The default 600000 ms is ten minutes.
    	return this.getSharedPreferences().getLong("CHK_SERVICE_ALIVE_INTERVAL", 
    			600000L);
    }
    
    public int getNetChangeTipFrequency() {
    	// -1 when the server never set a frequency; shouldPushWhenNetChange compares counts
    	// against this value.
    	return this.getSharedPreferences().getInt("NET_CHANGE_TIP_FREQUENCY", -1);
    }
    
    /**
     * 
     * 网络状态改变时,判断能否发起Push请求<br>
     * 1.达到 最小推送时间间隔 2.达到每天推送次数
     * 
     * @return
     */
    public boolean shouldPushWhenNetChange(long curTimeMS) {

    	// Three checks in order: the minimum gap since the last push, a 24-hour window that resets
    	// the count, and the daily limit. The counters are loaded lazily from the file and cached
    	// in fields under mPushLock.
    	synchronized (mPushLock) {
    		if(mPushTimes == -1){
    			mPushTimes = this.getSharedPreferences().getInt("KEY_NET_CHANGE_TIP_TIMES", 0);
    		}
    		if(mPushStartMS == -1){
    			mPushStartMS = this.getSharedPreferences().getLong("KEY_NET_CHANGE_TIP_START_MS", 0l);
    		}
    		if(mPushLastMS == -1){
    			mPushLastMS = this.getSharedPreferences().getLong("KEY_NET_CHANGE_TIP_LAST_MS", 0l);
    		}
    		
    		// 最小提示时间间隔
    		long minTipInterval = this.getMinPushTipInterval();
    		
    		LogUtils.i("[shouldPushWhenNetChange] mPushTimes " + mPushTimes
    				+ " mPushStartMS " + mPushStartMS + " mPushLastMS "
    				+ mPushLastMS + " minTipInterval " + minTipInterval);
    		// 最小推送时间间隔 配置为非正数时不限制
    		if (minTipInterval > 0 && (curTimeMS - mPushLastMS < minTipInterval)) {
    			// Example: with the default 600000 ms, a call 400000 ms after the last push
    			// returns false, while one 700000 ms after goes on to the window check.
    			LogUtils.i("[shouldPushWhenNetChange] do not reach minTipInterval :"
    					+ minTipInterval);
    			return false;
    		}
    		
    		// 24小时过后清零
    		if (mPushStartMS == 0 || (curTimeMS - mPushStartMS) / (3600 * 1000) >= 24) {
    			// Reached when no window has started yet or when (cur − start) / 3600000, in whole
    			// hours, is at least 24. For example, 90000000 ms gives 25, so a new window starts
    			// now and the count goes back to 0.
    			Editor editor = this.getEditor();
    			editor.putLong("KEY_NET_CHANGE_TIP_START_MS",
    					curTimeMS);
    			editor.putInt("KEY_NET_CHANGE_TIP_TIMES", 0);
    			editor.commit();
    			mPushStartMS = curTimeMS;
    			mPushTimes = 0;
    		}

    		// 每次通知都判断,不用定时器
    		if (mPushTimes >= this.getNetChangeTipFrequency()) {
    			// With no frequency configured, the default -1 is below any count, so the method
    			// returns false. A frequency of 3 allows three pushes per window.
    			LogUtils.i("[shouldPushWhenNetChange] over the  mPushTimes:"
    					+ mPushTimes);
    			return false;
    		}

    		LogUtils.i("can request push on net change.");
    		return true;
		}
    }
    
    /**
     * 
     * 请求Push完成后调用此方法, 记录推送次数和时间
     * 
     * @param curTimeMS
     * @return
     */
	public boolean netChangePushCompleted(long curTimeMS) {
		// Expects shouldPushWhenNetChange to have loaded mPushTimes first; otherwise the -1
		// sentinel is incremented to 0 and stored. The last push time and the count are stored in
		// one commit.
		synchronized (mPushLock) {
			mPushLastMS = curTimeMS;
			Editor editor = this.getEditor();
			editor.putInt("KEY_NET_CHANGE_TIP_TIMES", ++mPushTimes);
			editor.putLong("KEY_NET_CHANGE_TIP_LAST_MS", curTimeMS);
			LogUtils.i("Request push completed on net change." );
			return editor.commit();
		}
	}
    
    /**
     * @Description:设置是否在公开分享WEB链接的正文中显示应用的分享开关
     * @param flag  各分享渠道按位组合的开关
     * @return
     */
    public boolean setSwitchShareApp(int flag){
    	// Bits follow the SHARE_OPEN_* constants; for example, 5 enables the channels with values
    	// 1 and 4.
    	final Editor editor = this.getEditor();
		editor.putInt("KEY_CONFIG_SWITCH_SHARE_APP", flag);
		return editor.commit();
    }
    
    /**
     * @Description:获取是否在公开分享WEB链接的正文中显示应用的分享开关
     * @param type  分享渠道对应的位值
     * @return
     */
    public boolean getSwitchShareApp(int type){
    	// -1 means the server never sent a flag, and every channel is allowed. Otherwise the
    	// type's bit is tested: with flag 5, types 1 and 4 return true and 2 returns false. A type
    	// outside 1..32 falls through and returns false.
    	int flag = this.getSharedPreferences().getInt("KEY_CONFIG_SWITCH_SHARE_APP", -1);
    	if(flag == -1){
    		return true;
    	}
    	else{
    		switch (type) {
    		case 1:
				return (flag & 1) == 1;

    		case 2:
				return (flag & 2) == 2;

			case 4:
				return (flag & 4) == 4;
				
			case 8:
				return (flag & 8) == 8;
				
			case 16:
				return (flag & 16) == 16;
				
			case 32:
				return (flag & 32) == 32;
			}
    	}
    	
		return false;
    }
    
    /**
     * @Description:设置新浪分享的配置信息
     * @param info
     * @return
     */
	public boolean setSinaShareInfo(ShareConfigInfo info) {
		// info must be non-null, since every field is read from it before the single commit.
		final Editor editor = this.getEditor();
		editor.putString("SINA_OAUTH_URL1", info.getAuthoUrl1());
		editor.putString("SINA_OAUTH_URL2", info.getAuthoUrl2());
		editor.putString("SINA_REDIRECT_URL", info.getRedirectUrl());
		editor.putString("SINA_SHARE_URL1", info.getShareUrl1());
		editor.putString("SINA_SHARE_URL2", info.getShareUrl2());
		editor.putString("SINA_SHARE_ID", info.getAppId());
		editor.putString("SINA_SHARE_SECRET", info.getSecret());
		editor.putString("SINA_ICON_URL", info.getIconUrl1());
		return editor.commit();
	}
	
	/**
	 * Builds a fresh object on every call; fields with nothing stored come back null, except the
	 * id and secret, which have fixed defaults.
	 */
	public ShareConfigInfo getSinaShareInfo(){
		ShareConfigInfo shareCfgInfo = new ShareConfigInfo();
		shareCfgInfo.setAuthoUrl1(this.getSharedPreferences().getString("SINA_OAUTH_URL1", null));
		shareCfgInfo.setAuthoUrl2(this.getSharedPreferences().getString("SINA_OAUTH_URL2", null));
		shareCfgInfo.setRedirectUrl(this.getSharedPreferences().getString("SINA_REDIRECT_URL", null));
		shareCfgInfo.setShareUrl1(this.getSharedPreferences().getString("SINA_SHARE_URL1", null));
		shareCfgInfo.setShareUrl2(this.getSharedPreferences().getString("SINA_SHARE_URL2", null));
		shareCfgInfo.setAppId(this.getSharedPreferences().getString("SINA_SHARE_ID", "YOUR_SINA_APP_KEY"));
		shareCfgInfo.setSecret(this.getSharedPreferences().getString("SINA_SHARE_SECRET", "YOUR_SINA_APP_SECRET"));
		shareCfgInfo.setIconUrl1(this.getSharedPreferences().getString("SINA_ICON_URL", null));
		return shareCfgInfo;
	}
	
	/**
	 * @Description:设置QQ空间分享信息
	 * @param info
	 * @return
	 */
	public boolean setQQZoneShareInfo(ShareConfigInfo info){
		// Same single-commit write as the other share setter, with six fields; info must be
		// non-null.
		final Editor editor = this.getEditor();
		editor.putString("QQZONE_OAUTH_URL1", info.getAuthoUrl1());
		editor.putString("QQZONE_OAUTH_URL2", info.getAuthoUrl2());
		editor.putString("QQZONE_REDIRECT_URL", info.getRedirectUrl());
		editor.putString("QQZONE_SHARE_URL1", info.getShareUrl1());
		editor.putString("QQZONE_SHARE_ID", info.getAppId());
		editor.putString("QQZONE_ICON_URL", info.getIconUrl1());
		return editor.commit();
	}
	
	public ShareConfigInfo getQQZoneShareInfo(){
		ShareConfigInfo shareCfgInfo = new ShareConfigInfo();
		shareCfgInfo.setAuthoUrl1(this.getSharedPreferences().getString("QQZONE_OAUTH_URL1", null));
		shareCfgInfo.setAuthoUrl2(this.getSharedPreferences().getString("QQZONE_OAUTH_URL2", null));
		shareCfgInfo.setRedirectUrl(this.getSharedPreferences().getString("QQZONE_REDIRECT_URL", null));
		shareCfgInfo.setShareUrl1(this.getSharedPreferences().getString("QQZONE_SHARE_URL1", null));
		shareCfgInfo.setAppId(this.getSharedPreferences().getString("QQZONE_SHARE_ID", "YOUR_QQZONE_APP_ID"));
		shareCfgInfo.setIconUrl1(this.getSharedPreferences().getString("QQZONE_ICON_URL", null));
		return shareCfgInfo;
	}
	
	/**
	 * @Description:设置微信的配置信息
	 * @param info
	 * @return
	 */
    public boolean setWeiXinShareInfo(ShareConfigInfo info){
    	// Writes the id and both icon URLs in one commit; info must be non-null.
    	final Editor editor = this.getEditor();
		editor.putString("WEIXIN_ID", info.getAppId());

		editor.putString("WEIXIN_ICON_URL1", info.getIconUrl1());
		
		editor.putString("WEIXIN_ICON_URL2", info.getIconUrl2());
		
		return editor.commit();
    }
    
    public ShareConfigInfo getWeiXinShareInfo(){
    	ShareConfigInfo shareCfgInfo = new ShareConfigInfo();
		shareCfgInfo.setAppId(this.getSharedPreferences().getString("WEIXIN_ID", "YOUR_WEIXIN_APP_ID"));
		shareCfgInfo.setIconUrl1(this.getSharedPreferences().getString("WEIXIN_ICON_URL1", null));
		shareCfgInfo.setIconUrl2(this.getSharedPreferences().getString("WEIXIN_ICON_URL2", null));
		return shareCfgInfo;
    }
	
	/**
	 * @Description:设置PUSH消息级别
	 * @param push
	 * @return
	 */
	public boolean setPushLevel(int push){
		final Editor editor = this.getEditor();
		editor.putInt("PUSH_LEVEL", push);
		return editor.commit();
	}
	
	/**
	 * @Description:获取PUSH消息级别
	 * @return
	 */
	public int getPushLevel(){
		// 15 is returned until a level has been stored.
		return this.getSharedPreferences().getInt("PUSH_LEVEL", 15);
	}
	
	/**
	 * @Description:设置是否显示安全图标
	 * @param secure
	 * @return
	 */
	public boolean setSwitchSecure(int secure){
		final Editor editor = this.getEditor();
		editor.putInt("SWITCH_SECURE", secure);
		return editor.commit();
	}
	
	/**
	 * @Description:获取是否显示安全图标
	 * @return
	 */
	public int getSwitchSecure(){
		// 0 until the server sets a value.
		return this.getSharedPreferences().getInt("SWITCH_SECURE", 0);
	}
	
	/**
	 * @Description:设置是否显示一键安装的图标
	 * @param recommend
	 * @return
	 */
	public boolean setSwitchInstalledRecomm(int recommend){
		final Editor editor = this.getEditor();
		editor.putInt("INSTALLED_RECOMMEND", recommend);
		return editor.commit();
	}
	
	/**
	 * @Description:获取是否显示一键安装的图标
	 * @return
	 */
	public int getSwitchInstalledRecomm(){
		return this.getSharedPreferences().getInt("INSTALLED_RECOMMEND", 0);
	}
	
	/**
	 * @Description:设置是否显示升级的开关
	 * @param recommend
	 * @return
	 */
	public boolean setSwitchUpdateRecomm(int recommend){
		final Editor editor = this.getEditor();
		editor.putInt("UPDATE_RECOMMEND", recommend);
		return editor.commit();
	}
	
	/**
	 * @Description:获取是否显示升级的开关
	 * @return
	 */
	public int getSwitchUpdateRecomm(){
		return this.getSharedPreferences().getInt("UPDATE_RECOMMEND", 0);
	}	
	
	/**
	 * @Description:设置是否显示升级列表里面的头部
	 * @param forSix
	 * @return
	 */
	public boolean setUpdateHeader(boolean forSix){
		final Editor editor = this.getEditor();
		editor.putBoolean("KEY_UPDATE_HEADER", forSix);
		return editor.commit();
	}
	
	/**
	 * @Description:获取是否显示升级列表里面的头部
	 * @return
	 */
	public boolean getUpdateHeader(){
		// Defaults to true, so the header shows until false is stored.
		return this.getSharedPreferences().getBoolean("KEY_UPDATE_HEADER", true);
	}	

    private static final String THIRD_CHANNEL_ID = "THIRD_CHANNEL_ID";

    private static final String SHOW_DEFAULT_EBOOK_CAGETORY = "SHOW_DEFAULT_EBOOK_CAGETORY";
    private static final String EBOOK_CATEGORY_ID = "EBOOK_CATEGORY_ID";
    private static final String DOUBLE_COLUMN_FEATURE = "DOUBLE_COLUMN_FEATURE";

    private static final String KANRVNAITEAL = "KANRVNAITEAL";
    private static final String KANRVSNAITEAL = "KANRVSNAITEAL";
    private static final String KANALEVEL = "KANALEVEL";
    private static final String KNETLEVEL = "KNETLEVEL";

    /**
     * Uses the KEY_LOCAL_HEADER constant, unlike most methods above, so the constant and the
     * stored key are the same string.
     */
    public boolean setLocalHeader(boolean useLocalHeader) {
        Editor e = getEditor();
        e.putBoolean(KEY_LOCAL_HEADER, useLocalHeader);
        return e.commit();
    }

    public boolean getLoaclHeader() {
        // Defaults to true when nothing has been stored.
        return getSharedPreferences().getBoolean(KEY_LOCAL_HEADER, true);
    }

    public int getReqSplashInterval() {
        // 0 until setReqSplashInterval stores a value.
        return getSharedPreferences().getInt(KEY_REQ_SPLASH_INTERVAL, 0);
    }

    public boolean setReqSplashInterval(int interval) {
        Editor e = getEditor();
        e.putInt(KEY_REQ_SPLASH_INTERVAL, interval);
        return e.commit();
    }

    public boolean setSoftUpdatePageSize(int pageSize) {
        Editor e = getEditor();
        e.putInt(KEY_SOFT_UPDATE_PAGE_SIZE, pageSize);
        return e.commit();
    }

    public int getSoftUpdatePageSize() {
        // A page size of 20 is used until the server sends one.
        return getSharedPreferences().getInt(KEY_SOFT_UPDATE_PAGE_SIZE, 20);
    }

    public boolean setConnTestUrl(String url) {
        Editor e = getEditor();
        e.putString(KEY_CONN_TEST_URL, url);
        return e.commit();
    }

    public String getConnTestUrl() {
        // Null when no test URL has been stored.
        return getSharedPreferences().getString(KEY_CONN_TEST_URL, null);
    }

    public boolean setLastConnFailureReportTime(long time) {
        Editor e = getEditor();
        e.putLong(KEY_LAST_CONN_FAILURE_REPORT_TIME, time);
        return e.commit();
    }

    public long getLastConnFailureReportTime() {
        return getSharedPreferences().getLong(KEY_LAST_CONN_FAILURE_REPORT_TIME, 0);
    }

    public boolean setConnFailureReportInterval(long interval) {
        Editor e = getEditor();
        e.putLong(KEY_CONN_FAILURE_REPORT_INTERVAL, interval);
        return e.commit();
    }

    public long getConnFailureReportInterval() {
        // 0 until an interval has been stored.
        return getSharedPreferences().getLong(KEY_CONN_FAILURE_REPORT_INTERVAL, 0);
    }

    public int getCurrentInstalledSortBy() {
        return getSharedPreferences().getInt(KEY_CURRENT_INSTALLED_SORT_BY, 0);
    }

    public boolean setCurrentInstalledSortBy(int sortBy) {
        Editor e = getEditor();
        e.putInt(KEY_CURRENT_INSTALLED_SORT_BY, sortBy);
        return e.commit();
    }

    public int getCurrentApkSortBy() {
        // Defaults to sort mode 3 for APKs, while installed apps default to 0.
        return getSharedPreferences().getInt(KEY_CURRENT_APK_SORT_BY, 3);
    }

    public boolean setCurrentApkSortBy(int sortBy) {
        Editor e = getEditor();
        e.putInt(KEY_CURRENT_APK_SORT_BY, sortBy);
        return e.commit();
    }

    public int getMaybeLikeSize() {
        // A stored zero or negative size is replaced by 20, so callers always get a positive page
        // size.
        int size = getSharedPreferences().getInt(KEY_MAYBE_LIKE_SIZE, 20);
        if (size <= 0) {
            return 20;
        }
        return size;
    }

    public void setAccessApiIPs(JSONArray ips) {
        // Memory only; json2Array gives null for a null or empty array, and getAccessApiIPs then
        // returns null.
        mAccessApiIPs = json2Array(ips);
    }

    public List<String> getAccessApiIPs() {
        return mAccessApiIPs;
    }

    public void setErrorContentTypes(JSONArray cts) {
        // Parses the pairs into mErrorContentTypes and stores the raw JSON text, both under
        // mErrorContentTypeLock, so a concurrent check sees either the old map or the new one.
        synchronized (mErrorContentTypeLock) {
            mErrorContentTypes = ctJson2Array(cts);
            Editor e = getEditor();
            // When the parsed map is null, for a null or empty array, the key is written with a
            // null value, and the check methods then read it as nothing configured.
            e.putString(KEY_DOWNLOAD_ERROR_CONTENTTYPE, mErrorContentTypes == null ? null : cts
                    .toString());
            e.commit();
        }
    }

    public boolean containsErrorContentType(String ct) {
        // A null type is never an error type.
        if (ct == null) {
            return false;
        }
        synchronized (mErrorContentTypeLock) {
            // Loaded lazily once. A missing key returns false without caching anything, so each
            // call reads the file until a value exists; a parse error also returns false.
            if (mErrorContentTypes == null) {
                String str = getSharedPreferences().getString(KEY_DOWNLOAD_ERROR_CONTENTTYPE,
                        null);
                if (str == null) {
                    return false;
                }
                try {
                    mErrorContentTypes = ctJson2Array(new JSONArray(str));
                } catch (JSONException e) {
                    return false;
                }
            }
            if (mErrorContentTypes != null) {
                return mErrorContentTypes.containsKey(ct);
            }
            return false;
        }
    }
    
    /**
     * Returns the length stored with ct, or -1 when ct is null, unknown or nothing is configured.
     * It shares the lazy load with containsErrorContentType.
     */
    public int getErrorContentTypeSubLength(String ct){
        if(ct == null){
            return -1;
        }
        synchronized (mErrorContentTypeLock) {
            if (mErrorContentTypes == null) {
                String str = getSharedPreferences().getString(KEY_DOWNLOAD_ERROR_CONTENTTYPE,
                        null);
                if (str == null) {
                    return -1;
                }
                try {
                    mErrorContentTypes = ctJson2Array(new JSONArray(str));
                } catch (JSONException e) {
                    return -1;
                }
            }
            if (mErrorContentTypes != null) {
                // A type listed without a usable number was stored by ctJson2Array as optInt's 0,
                // so 0 comes back rather than -1.
                Integer rtnObj = mErrorContentTypes.get(ct);
                if (rtnObj != null) {
                    return rtnObj;
                } else {
                    return -1;
                }
            }
            return -1;
        }
    }

    /**
     * Same pattern as setErrorContentTypes: the memory list and the stored text change together
     * under mErrorContentLock, and a null list is stored as a null value.
     */
    public void setErrorContents(JSONArray contents) {
        synchronized (mErrorContentLock) {
            mErrorContents = json2Array(contents);
            Editor e = getEditor();
            e.putString(KEY_DOWNLOAD_ERROR_CONTENT, mErrorContents == null ? null : contents
                    .toString());
            e.commit();
        }
    }

    /**
     * True when content contains any stored fragment as a substring. With fragments ["<html",
     * "error"], any body containing "<html" matches.
     */
    public boolean containsErrorContent(String content) {
        if (content == null) {
            return false;
        }
        synchronized (mErrorContentLock) {
            if (mErrorContents == null) {
                String str = getSharedPreferences().getString(KEY_DOWNLOAD_ERROR_CONTENT, null);
                if (str == null) {
                    return false;
                }
                try {
                    mErrorContents = json2Array(new JSONArray(str));
                } catch (JSONException e) {
                    return false;
                }
            }
            if (mErrorContents != null) {
                // A linear scan that stops at the first fragment found.
                for (String ct : mErrorContents) {
                    if (content.contains(ct))
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * The field is set before the commit, so the getter returns the new value even if the write
     * fails.
     */
    public void setContentCheckLength(int length) {
        mContentCheckLength = length;
        Editor e = getEditor();
        e.putInt(KEY_DOWNLOAD_ERROR_CONTENT_CHECK_LENGTH, length);
        e.commit();
    }

    public int getContentCheckLength() {
        // -1 marks an unread field; the stored value, or 0 when absent, replaces it on first use.
        if (mContentCheckLength == -1) {
            mContentCheckLength = getSharedPreferences().getInt(
                    KEY_DOWNLOAD_ERROR_CONTENT_CHECK_LENGTH, 0);
        }
        return mContentCheckLength;
    }

    /**
     * Turns [["text/html", 512], ...] into {"text/html": 512, ...}. Non-array elements are
     * skipped, a repeated type keeps the last length, and a null or empty array gives null.
     */
    private Map<String, Integer> ctJson2Array(JSONArray array) {
        Map<String, Integer> ret = null;
        if (array != null && array.length() > 0) {
            ret = new HashMap<String, Integer>(array.length());
            for (int index = 0; index < array.length(); index++) {
                JSONArray sArray = array.optJSONArray(index);
                if (sArray != null) {
                    ret.put(sArray.optString(0), sArray.optInt(1));
                }
            }
        }
        return ret;
    }

    /**
     * Keeps only non-empty strings, in order. A null or empty array gives null, while an array
     * holding only empty strings gives an empty list.
     */
    private List<String> json2Array(JSONArray array) {
        List<String> list = null;
        if (array != null && array.length() > 0) {
            list = new ArrayList<String>(array.length());
            for (int index = 0; index < array.length(); index++) {
                if (!TextUtils.isEmpty(array.optString(index))) {
                    list.add(array.optString(index));
                }
            }
        }
        return list;
    }

    /**
     * The frequency and interval are also put into their fields at once, without taking
     * mSynConfLock. The interval arrives in seconds and is stored in milliseconds.
     */
    public boolean setSyncConfData(int frequency, long times, long interval) {
        Editor editor = getEditor();
        mSynConfFrequency = frequency;
        interval = interval*1000L;
        mSynConfMinInterval = interval;
        editor.putInt(KEY_SYNC_CONFIG_FREQUENCY, mSynConfFrequency);
        // times is written under the same key that getConfigTimeStamp reads and setConfigTimeStamp
        // writes.
        editor.putLong("CONIFG_TIMESTAMP", times);
        editor.putLong(KEY_SYNC_CONFIG_MIN_INTERVAL, mSynConfMinInterval);

        return editor.commit();
    }

    /**
     * Same three-step gate as shouldPushWhenNetChange: minimum gap, 24-hour window and per-window
     * limit. Counters are loaded lazily into fields under mSynConfLock; the frequency defaults to
     * 1 and the other counters to 0.
     */
    public boolean shouldSyncConfig(long sysTime) {
        synchronized (mSynConfLock) {
            if (mSynConfFrequency == -1) {
                mSynConfFrequency = getSharedPreferences().getInt(KEY_SYNC_CONFIG_FREQUENCY, 1);
            }

            if (mSynConfTimes == -1) {
                mSynConfTimes = getSharedPreferences().getInt(KEY_SYNC_CONFIG_TIMES, 0);
            }

            if (mSynConfStartMS == -1) {
                mSynConfStartMS = getSharedPreferences().getLong(KEY_SYNC_CONFIG_START_MS, 0);
            }

            if (mSynConfLastMS == -1) {
                mSynConfLastMS = getSharedPreferences().getLong(KEY_SYNC_CONFIG_LAST_MS, 0);
            }

            if (mSynConfMinInterval == -1) {
                mSynConfMinInterval = getSharedPreferences()
                        .getLong(KEY_SYNC_CONFIG_MIN_INTERVAL, 0);
            }

            LogUtils.i("mSynConfFrequency " + mSynConfFrequency + " mSynConfTimes " + mSynConfTimes
                    + "  mSynConfStartMS " + mSynConfStartMS + " mSynConfMinInterval "
                    + mSynConfMinInterval);
            
            // The minimum gap applies only while a positive frequency is configured. With an
            // interval of 3600000 ms, a call 1000000 ms after the last sync returns false.
            if (mSynConfFrequency > 0 && sysTime - mSynConfLastMS < mSynConfMinInterval) {
                LogUtils.i("Do not reach the synConfinterval!");
                return false;
            }
            
            // Also taken while the count is still 0, so the window start moves to now on each call
            // until the first sync completes and increments the count.
            if (mSynConfTimes == 0
                    || ((sysTime - mSynConfStartMS) / (1000 * 60 * 60)) >= 24) {
                Editor e = getEditor();
                e.putLong(KEY_SYNC_CONFIG_START_MS, sysTime);
                e.putInt(KEY_SYNC_CONFIG_TIMES, 0);
                e.commit();
                mSynConfStartMS = sysTime;
                mSynConfTimes = 0;
            }

            // With frequency 3, the fourth call in the same window returns false; a frequency of 0
            // or less blocks every sync.
            if (mSynConfTimes >= mSynConfFrequency) {
                LogUtils.i("reached the mSynConfFrequency: " + mSynConfFrequency);
                return false;
            }
            
            LogUtils.i("Can sync config...  ");
            return true;
        }
    }

    /**
     * Records the sync time and increments the count, in memory and in one commit. Call it only
     * after shouldSyncConfig, so the counters are loaded.
     */
    public boolean syncConfigCompleted(long sysTime) {
        synchronized (mSynConfLock) {
            mSynConfLastMS = sysTime;
            Editor editor = getEditor();
            mSynConfTimes++;
            editor.putInt(KEY_SYNC_CONFIG_TIMES, mSynConfTimes);
            editor.putLong(KEY_SYNC_CONFIG_LAST_MS, sysTime);
            LogUtils.i("Sync config completed.");
            return editor.commit();
        }
    }

    public boolean setMaybeLikeSize(int size) {
        Editor e = getEditor();
        e.putInt(KEY_MAYBE_LIKE_SIZE, size);
        return e.commit();
    }

    public int getMaybeLikeBackupSize() {
        // A stored size of zero or less is replaced by 10.
        int size = getSharedPreferences().getInt(KEY_MAYBE_LIKE_BACK_UP_SIZE, 10);
        if (size <= 0) {
            return 10;
        }
        return size;
    }

    public boolean setMaybeLikeBackupSize(int size) {
        Editor e = getEditor();
        e.putInt(KEY_MAYBE_LIKE_BACK_UP_SIZE, size);
        return e.commit();
    }


    /**
     * Global switch, default true, cached in mDeltaUpdateEnabled after the first read.
     */
    public boolean isDeltaUpdateEnabled() {
        synchronized (mDeltaUpdateBlacklistLock) {
            if (mDeltaUpdateEnabled == null) {
                mDeltaUpdateEnabled = getSharedPreferences().getBoolean(KEY_DELTA_UPDATE_ENABLED,
                        true);
            }
        }
        return mDeltaUpdateEnabled.booleanValue();
    }

    public boolean setDeltaUpdateEnabled(boolean enabled) {
        synchronized (mDeltaUpdateBlacklistLock) {
            // The cached flag changes before the commit, so readers see the new value even if the
            // write fails.
            mDeltaUpdateEnabled = Boolean.valueOf(enabled);
        }
        Editor e = getEditor();
        e.putBoolean(KEY_DELTA_UPDATE_ENABLED, enabled);
        return e.commit();
    }

    public boolean isDeltaUpdateEnabled(long appId) {
        // The per-app answer is false whenever the global switch is off; otherwise the app is
        // enabled unless its id is in the blacklist.
        if (isDeltaUpdateEnabled()) {
            initDeltaUpdateBlacklist();
            return !mDeltaUpdateBlacklist.contains(appId);
        }
        return false;
    }

    /**
     * Enabling removes the id from the blacklist, and disabling adds it. The list is rewritten as
     * comma-joined ids and committed only when its membership changed; otherwise true is returned
     * without a write.
     */
    public boolean setDeltaUpdateEnabled(long appId, boolean enabled) {
        initDeltaUpdateBlacklist();
        StringBuilder sb = new StringBuilder();
        boolean ret = true;
        synchronized (mDeltaUpdateBlacklistLock) {
            if (enabled) {
                if (mDeltaUpdateBlacklist.contains(appId)) {
                    // Long.valueOf makes this call List.remove(Object). A plain long argument
                    // would not pick remove(int index), but the explicit boxing keeps the
                    // element-removal meaning clear.
                    mDeltaUpdateBlacklist.remove(Long.valueOf(appId));
                    boolean first = true;
                    for (Long id : mDeltaUpdateBlacklist) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(',');
                        }
                        sb.append(id);
                    }
                    Editor e = getEditor();
                    e.putString(KEY_DELTA_UPDATE_BLACKLIST, sb.toString());
                    ret = e.commit();
                }
            } else {
                // An id already blacklisted is not added a second time.
                if (!mDeltaUpdateBlacklist.contains(appId)) {
                    mDeltaUpdateBlacklist.add(appId);
                    boolean first = true;
                    for (Long id : mDeltaUpdateBlacklist) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(',');
                        }
                        sb.append(id);
                    }
                    Editor e = getEditor();
                    e.putString(KEY_DELTA_UPDATE_BLACKLIST, sb.toString());
                    ret = e.commit();
                }
            }
        }
        return ret;
    }

    /**
     * Builds the list once from the stored comma-separated ids. Each entry that fails to parse is
     * logged and skipped, so "5,x,9" loads [5, 9].
     */
    private void initDeltaUpdateBlacklist() {
        synchronized (mDeltaUpdateBlacklistLock) {
            if (mDeltaUpdateBlacklist == null) {
                mDeltaUpdateBlacklist = new ArrayList<Long>();
                String str = getSharedPreferences().getString(KEY_DELTA_UPDATE_BLACKLIST, "");
                if (!StringUtils.isEmpty(str)) {
                    String[] strings = str.split(",");
                    for (int i = 0; i < strings.length; ++i) {
                        try {
                            // Long.parseLong accepts an optional sign and decimal digits only, so
                            // spaces around ids make an entry fail.
                            mDeltaUpdateBlacklist.add(Long.parseLong(strings[i]));
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                }
            }
        }
    }


    /**
     * Stores the running version code; getFisrtEnterMainState stays true while the stored code is
     * below 5000.
     */
    public boolean setFisrtEnterMainState() {
        return mCachePref.putInt(FIRST_ENTRY_MAIN_NEW, MarketApplication.getVersionCode(),
                getFisrtEnterMainLastCode());
    }

    public int getFisrtEnterMainLastCode() {
        return mCachePref.getInt(FIRST_ENTRY_MAIN_NEW, 0);
    }

    public boolean getFisrtEnterMainState() {
        // True before the first call, since the default is 0.
        return getFisrtEnterMainLastCode() < 5000;
    }

    public boolean isAssistAutoInstallTipsShown() {
        return getSharedPreferences().getBoolean(AUTO_INSTALL_TIPS_ASSIST, false);
    }

    public boolean setAssisAutoInstallTipsShown(boolean shown) {
        Editor e = getEditor();
        e.putBoolean(AUTO_INSTALL_TIPS_ASSIST, shown);
        return e.commit();
    }

    public boolean isAssistAutoInstallSwitchOn() {
        return getSharedPreferences().getBoolean(AUTO_INSTALL_LOCAL_SWITCH, false);
    }

    public boolean setAssisAutoInstallSwitch(boolean shown) {
        Editor e = getEditor();
        e.putBoolean(AUTO_INSTALL_LOCAL_SWITCH, shown);
        return e.commit();
    }

    /**
     * getShowDaily returns 1 until a value is stored.
     */
    public boolean setShowDaily(int i) {
        Editor e = getEditor();
        e.putInt(SHOW_DAILY, i);
        return e.commit();
    }

    public int getShowDaily() {
        return getSharedPreferences().getInt(SHOW_DAILY, 1);
    }

    /**
     * Memory only; lost when the process ends.
     */
    public void setDailyStyle(int dailyId, int stype) {
        mDailyStyles.put(dailyId, stype);
    }

    public int getDailyStyle(int dailyId) {
        // 0 for any daily id that was never set.
        return mDailyStyles.get(dailyId);
    }

    public boolean setHasSubmitChannel(boolean hasSubmit) {
        Editor e = getEditor();
        e.putBoolean(HAS_SUBMIT_CHANNEL, hasSubmit);
        return e.commit();
    }

    public boolean hasSubmitChannel() {
        return getSharedPreferences().getBoolean(HAS_SUBMIT_CHANNEL, false);
    }

    /**
     * The system and non-system channel ids are kept under separate keys, and each getter returns
     * "" until its value is stored.
     */
    public boolean setSysChannelID(String channelId) {
        Editor e = getEditor();
        e.putString(SYSTEM_CHANNEL_ID, channelId);
        return e.commit();
    }

    public String getSysChannelID() {
        return getSharedPreferences().getString(SYSTEM_CHANNEL_ID, "");
    }

    public boolean setNonSysChannelID(String channelId) {
        Editor e = getEditor();
        e.putString(THIRD_CHANNEL_ID, channelId);
        return e.commit();
    }

    public String getNonSysChannelID() {
        return getSharedPreferences().getString(THIRD_CHANNEL_ID, "");
    }

    public boolean setShowDefaultEbookCagetory(boolean show) {
        Editor e = getEditor();
        e.putBoolean(SHOW_DEFAULT_EBOOK_CAGETORY, show);
        return e.commit();
    }

    public boolean getShowDefaultEbookCagetory() {
        return getSharedPreferences().getBoolean(SHOW_DEFAULT_EBOOK_CAGETORY, false);
    }

    public boolean setEbookCategoryId(int id) {
        Editor e = getEditor();
        e.putInt(EBOOK_CATEGORY_ID, id);
        return e.commit();
    }

    public int getEbookCategoryId() {
        return getSharedPreferences().getInt(EBOOK_CATEGORY_ID, -1);
    }

    public boolean setDoubleColumnFeature(boolean support) {
        Editor e = getEditor();
        e.putBoolean(DOUBLE_COLUMN_FEATURE, support);
        return e.commit();
    }

    public boolean getDoubleColumnFeature() {
        return getSharedPreferences().getBoolean(DOUBLE_COLUMN_FEATURE, true);
    }

    public boolean setDemotionInstallation(boolean has) {
        Editor e = getEditor();
        e.putBoolean(DOWNGRADE_CHECK, has);
        return e.commit();
    }

    public boolean getDemotionInstallation() {
        return getSharedPreferences().getBoolean(DOWNGRADE_CHECK, true);
    }

    public boolean setVoiceSearchPluginPackageName(String packageName) {
        Editor e = getEditor();
        e.putString(VOICE_SEARCH_PLUGIN_PKG, packageName);
        return e.commit();
    }

    public String getVoiceSearchPluginPackageName() {
        // Returns the built-in plugin package name until the server stores another.
        return getSharedPreferences().getString(VOICE_SEARCH_PLUGIN_PKG,
                "com.google.android.voicesearch");
    }

    public boolean setNetAnalysisLevel(int level) {
        Editor e = getEditor();
        e.putInt(KNETLEVEL, level);
        return e.commit();
    }

    public int getNetAnalysisLevel() {
        return getSharedPreferences().getInt(KNETLEVEL, 0);
    }

    /**
     * A level read from the ".cache" file, when it is 0 or more, overrides the argument. A file
     * whose first line is 2 makes every call store 2; with no file, level is stored as given.
     */
    public boolean setAnalysisLevel(int level) {
        int fLevel = level;
        int rLevel = getAnaLevel();
        if (rLevel > -1) {
            fLevel = rLevel;
        }

        return mCachePref.putInt(KANALEVEL, fLevel, getAnalysisLevel());

    }

    /**
     * Returns the integer on the first line of the ".cache" file in the download directory, or -1
     * when the file is missing, is not a regular file, is empty or does not hold an integer.
     */
    private int getAnaLevel() {
        DataInputStream is = null;
        try {
            File inputFile = new File(StorageUtils.getDownloadDirectory(mContext) + ".cache");
            if (!inputFile.exists() || !inputFile.isFile()) {
                return -1;
            }

            is = new DataInputStream(new FileInputStream(inputFile));
            // Reads the first line only; an empty file gives null, which Integer.parseInt rejects,
            // and the catch returns -1. The finally block closes the stream on every path.
            String level = is.readLine();
            LogUtils.e("read level " + level);
            return Integer.parseInt(level);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
        return -1;
    }

    /**
     * 0 until setAnalysisLevel stores a level.
     */
    public int getAnalysisLevel() {
        return mCachePref.getInt(KANALEVEL, 0);
    }

    public boolean setAnalysisInterval(long interval) {
        // Seconds in, milliseconds stored, so 1800 becomes 1800000. Non-positive values are
        // rejected.
        if (interval > 0) {
            interval = interval * 1000L;
            return mCachePref.putLong(KANRVNAITEAL, interval, getAnalysisInterval());
        }

        return false;
    }

    public long getAnalysisInterval() {
        // The default 3600000 ms is one hour.
        return mCachePref.getLong(KANRVNAITEAL, 3600000L);
    }

    public boolean setAnalysisSInterval(long interval) {
        if (interval > 0) {
            interval = interval * 1000L;
            return mCachePref.putLong(KANRVSNAITEAL, interval, getAnalysisSInterval());
        }

        return false;
    }

    public long getAnalysisSInterval() {
        // The default 7200000 ms is two hours.
        return mCachePref.getLong(KANRVSNAITEAL, 7200000L);
    }

    public boolean setLastAnalysisTms(long tms) {
        SharedPreferences.Editor editor = getEditor();

        editor.putLong("KLSANRVNAITEAL", tms);

        return editor.commit();
    }

    public long getLastAnalysisTms() {
        SharedPreferences visibilityPref = getSharedPreferences();
        return visibilityPref.getLong("KLSANRVNAITEAL", 0);
    }

    public boolean setLastAnalysisSTms(long tms) {
        SharedPreferences.Editor editor = getEditor();

        editor.putLong("KANRVSLSNAITEAL", tms);

        return editor.commit();
    }

    public int getCMaxID() {
        SharedPreferences visibilityPref = getSharedPreferences();
        // 0 until setCMaxID stores a value.
        return visibilityPref.getInt("KADNALIEVEL", 0);
    }

    public boolean setCMaxID(int tms) {
        SharedPreferences.Editor editor = getEditor();

        editor.putInt("KADNALIEVEL", tms);

        return editor.commit();
    }

    public long getLastAnalysisSTms() {
        SharedPreferences visibilityPref = getSharedPreferences();
        return visibilityPref.getLong("KANRVSLSNAITEAL", 0);
    }

    public boolean setPingHost(String host) {
        SharedPreferences.Editor editor = getEditor();

        // Plain write; getPingHost returns null when nothing is stored.
        editor.putString("KPIOST", host);

        return editor.commit();
    }

    public String getPingHost() {
        SharedPreferences curPref = getSharedPreferences();
        String res = curPref.getString("KPIOST", null);
        return res;
    }

    public boolean setGetHeaderUrl(String url) {
        SharedPreferences.Editor editor = getEditor();

        editor.putString("KGEDERURL", url);

        return editor.commit();
    }

    public String getGetHeaderUrl() {
        SharedPreferences curPref = getSharedPreferences();
        String res = curPref.getString("KGEDERURL", null);
        return res;
    }

    public boolean setAvatarUrl(String value) {
        return mCachePref.putString("AVATAR_URL", value, getAvatarUrl());
    }

    public String getAvatarUrl() {
        return mCachePref.getString("AVATAR_URL", null);
    }

    public boolean setAvatarDefaultUrl(String value) {
        return mCachePref.putString("AVATAR_DEFAULT_URL", value, getAvatarDefaultUrl());
    }

    public String getAvatarDefaultUrl() {
        return mCachePref.getString("AVATAR_DEFAULT_URL", null);
    }

    public boolean setAvatarUploadUrl(String value) {
        return mCachePref.putString("AVATAR_UPLOAD_URL", value, getAvatarUploadUrl());
    }

    /**
     * 获取头像上传 地址
     * 
     * @return
     */
    public String getAvatarUploadUrl() {
        // The built-in upload address applies until setAvatarUploadUrl stores one.
        String url = "http://gomarket.ralrenex.com/avatar.php";
        return mCachePref.getString("AVATAR_UPLOAD_URL", url);
    }

    public boolean setFavorites(int value) {
        return mCachePref.putInt("FAV_CNT", value, getFavorites());
    }

    public int getFavorites() {
        // -1 means the count is unknown, as distinct from 0 favorites.
        return mCachePref.getInt("FAV_CNT", -1);
    }

    /**
     * 设置新礼包数量
     * 
     * @param value
     * @return
     */
    public boolean setGifts(int value) {
        return mCachePref.putInt("GIFT_CNT", value, getGifts());
    }

    /**
     * 返回新礼包数量
     * 
     * @return
     */
    public int getGifts() {
        // 0 until a count is stored.
        return mCachePref.getInt("GIFT_CNT", 0);
    }

    /**
     * 设置最近玩过的游戏数量
     * 
     * @param newcount
     * @return
     */
    public boolean setRecentGames(int newcount) {
        return mCachePref.putInt("RECENT_GAME_CNT", newcount, getRecentGames());
    }

    /**
     * 返回最近玩过的游戏数量
     * 
     * @return
     */
    public int getRecentGames() {
        return mCachePref.getInt("RECENT_GAME_CNT", 0);
    }

    public boolean setRecommendInstall() {
        SharedPreferences.Editor editor = getEditor();
        // One-way flag; nothing in this class sets it back to false.
        editor.putBoolean("TAG_RECOMMEND_INSTALL_STATE6694", true);
        return editor.commit();
    }

    public boolean isRecommendInstall() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("TAG_RECOMMEND_INSTALL_STATE6694", false);
    }

    public boolean setRecommendInstallDisInterval(long val) {
        SharedPreferences.Editor editor = getEditor();
        // Seconds in, milliseconds stored: 86400 becomes 86400000.
        editor.putLong("TAG_R_INSTALL_DISPLAY_INTERVAL", val * 1000);
        return editor.commit();
    }

    public long getRecommendInstallDisInterval() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("TAG_R_INSTALL_DISPLAY_INTERVAL", 0);
    }

    /**
     * 设置推荐安装显示的时间
     * 
     * @param val
     * @return
     */
    public boolean setRecommendInstallDisTMS(long val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("TAG_RECOMMEND_INSTALL_DISPLAY_TMS", val);
        return editor.commit();
    }

    public long getRecommendInstallDisTMS() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("TAG_RECOMMEND_INSTALL_DISPLAY_TMS", 0);
    }

    /**
     * True until the recommendation has been marked. After that it is true only when a positive
     * interval is set and at least that long has passed since the recorded display time.
     */
    public boolean shouldShowRecommendInstall() {

        LogUtils.e("isRecommendInstall " + isRecommendInstall()
                + ",getRecommendInstallDisInterval() " + getRecommendInstallDisInterval()
                + ",getRecommendInstallDisTMS() " + getRecommendInstallDisTMS() + ".curtms "
                + System.currentTimeMillis());

        if (!isRecommendInstall()) {
            return true;
        }

        // Example: interval 86400000 ms, last display at T; a call at T + 90000000 returns true,
        // and one at T + 3600000 returns false.
        if (getRecommendInstallDisInterval() > 0
                && System.currentTimeMillis() - getRecommendInstallDisTMS() >= getRecommendInstallDisInterval()) {
            return true;
        }

        return false;
    }

    public boolean setTermsUrl(String termsUrl) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("TERMS_URL", termsUrl);
        return editor.commit();
    }

    public String getTermsUrl() {
        SharedPreferences sp = getSharedPreferences();
        // A built-in address is returned until setTermsUrl stores one.
        String url = sp.getString("TERMS_URL", "http://m.priravan.com/xieyi.html");
        return url;
    }

    public boolean setSDKMap(String jsonStr) {

        try {
            // Rejects text that does not parse as a JSON object, and rejects an empty object, so a
            // stored value always holds at least one entry.
            JSONObject json = new JSONObject(jsonStr);
            if (json.length() == 0) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        SharedPreferences.Editor editor = getEditor();
        editor.putString("SDK_MAP", jsonStr);
        return editor.commit();
    }

    public String getSDKMap() {
        SharedPreferences sp = getSharedPreferences();
        String json = sp.getString("SDK_MAP", "");
        if (json == null || json.trim().length() == 0) {
            // 默认对应的版本名
            return "{\"19\":\"4.4\",\"17\":\"4.2\",\"18\":\"4.3\",\"15\":\"4.0\","
                    + "\"16\":\"4.1\",\"13\":\"3.2\",\"14\":\"4.0\",\"11\":\"3.0\","
                    + "\"12\":\"3.1\",\"3\":\"1.5\",\"10\":\"2.3\",\"7\":\"2.1\","
                    + "\"6\":\"2.0\",\"5\":\"2.0\",\"4\":\"1.6\",\"9\":\"2.3\",\"8\":\"2.2\"}";
        }
        return json;
    }

    /**
     * 保存短信验证码
     * 
     * @param array
     * @return
     */
    public boolean setSMSCheckcode(JSONArray array) {
        // A null array is rejected; otherwise its JSON text is stored as is.
        if (array == null) {
            return false;
        }

        SharedPreferences.Editor editor = getEditor();
        editor.putString("SMS_CHECK_CODE", array.toString());
        return editor.commit();
    }

    /**
     * 获取保存的验证码
     * 
     * @return
     */
    public String[] getSMSCheckcode() {
        // Expects an array of arrays. Each row contributes the string form of its last element, so
        // [["a","b"],["c"]] gives ["b","c"], and an empty row leaves null at its index. Null means
        // nothing stored or a parse error.
        SharedPreferences sp = getSharedPreferences();
        String jsonStr = sp.getString("SMS_CHECK_CODE", null);
        String[] result = null;

        if (jsonStr != null) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                result = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONArray sub = array.getJSONArray(i);
                    for (int j = 0; j < sub.length(); j++) {
                        result[i] = sub.get(j).toString();
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(e);
                return null;
            }
        }
        return result;
    }

    public boolean setTermsTimestamp(long time) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("TERMS_TIMESTAMP", time);
        return editor.commit();
    }

    public long getTermsTimestamp() {
        SharedPreferences sp = getSharedPreferences();
        long time = sp.getLong("TERMS_TIMESTAMP", 0);
        return time;
    }

    public boolean setLastUpdateTime(long time) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("LAST_UPDATE_TIMESTAMP", time);
        return editor.commit();
    }

    public long getLastUpdateTime() {
        SharedPreferences sp = getSharedPreferences();
        long time = sp.getLong("LAST_UPDATE_TIMESTAMP", 0);
        return time;
    }

    public boolean setLastUpdateTimeGift(long time) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("LAST_UPDATE_TIMESTAMP_GIFT", time);
        return editor.commit();
    }

    public long getLastUpdateTimeGift() {
        SharedPreferences sp = getSharedPreferences();
        long time = sp.getLong("LAST_UPDATE_TIMESTAMP_GIFT", 0);
        return time;
    }

    public boolean setLastUpdateTimeServer(long time) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("LAST_UPDATE_TIMESTAMP_SERVER", time);
        return editor.commit();
    }

    public long getLastUpdateTimeServer() {
        SharedPreferences sp = getSharedPreferences();
        long time = sp.getLong("LAST_UPDATE_TIMESTAMP_SERVER", 0);
        return time;
    }

    public boolean setEbookAdsItemCount(int count) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("EBOOK_ADS_ITEM_COUNT", count);
        return editor.commit();
    }

    public int getEbookAdsItemCount() {
        SharedPreferences sp = getSharedPreferences();
        // Four ad items are used until the server sets a count.
        int count = sp.getInt("EBOOK_ADS_ITEM_COUNT", 4);
        return count;
    }

    public boolean setEbookAdsImageRatio(float ratio) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat("EBOOK_ADS_IMAGE_RATIO", ratio);
        return editor.commit();
    }

    public float getEbookAdsImageRatio() {
        SharedPreferences sp = getSharedPreferences();
        // A ratio of 0.6 is used until one is stored.
        float ratio = sp.getFloat("EBOOK_ADS_IMAGE_RATIO", 0.6f);
        return ratio;
    }

    public boolean setSyncLocalFiles(boolean sync) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("SYNC_LOCAL_FILES", sync);
        return editor.commit();
    }

    public boolean isSyncLocalFiles() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("SYNC_LOCAL_FILES", false);
    }

    public boolean setActivationTMS(long val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("ACT_TMS", val);

        return editor.commit();
    }

    /**
     * True only when a value has been stored and equals val, with a null val compared as "".
     * Nothing stored always gives false.
     */
    public boolean getPNSFlag(String val) {
        SharedPreferences sp = getSharedPreferences();
        String hisVal = sp.getString("PNSF", null);

        if (hisVal == null) {
            return false;
        }

        // setPNSFlag stores null as "", so a flag saved from null matches a later null.
        if (hisVal.equals(val == null ? "" : val)) {
            return true;
        }

        return false;
    }

    public boolean setPNSFlag(String val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("PNSF", val == null ? "" : val);
        return editor.commit();
    }

    public long getActivationTMS() {
        SharedPreferences curPref = getSharedPreferences();
        long res = curPref.getLong("ACT_TMS", 0);
        return res;
    }

    /**
     * 获得通知更新的最小时长(毫秒)
     * 
     * @return
     */
    public long getNotiUpdateMinInterval() {
        SharedPreferences sp = getSharedPreferences();
        // The default 28800000 ms is eight hours.
        return sp.getLong("KNOTIUPDATEMININTERVAL", 28800000);
    }

    /**
     * 设置通知更新的最小时长
     * 
     * @param minIntervalTime 秒
     * @return
     */
    public boolean setNotiUpdateMinInterval(long minIntervalTime) {
        // Seconds in, milliseconds stored. Unlike the push interval setters, 0 is accepted here.
        if (minIntervalTime >= 0) {
            SharedPreferences.Editor editor = getEditor();
            editor.putLong("KNOTIUPDATEMININTERVAL", minIntervalTime * 1000);
            return editor.commit();
        }

        return false;

    }

    /**
     * 获得上次更新通知发送的时间(毫秒)
     * 
     * @return
     */
    public long getLastNotiUpdateTMS() {
        SharedPreferences sp = getSharedPreferences();
        // 0 when no notification has been sent yet.
        return sp.getLong("KNOTIUPDATETMS", 0);
    }

    /**
     * 保存发送的时间
     * 
     * @param tms
     * @return
     */
    public boolean setLastNotiUpdateTMS(long tms) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("KNOTIUPDATETMS", tms);
        return editor.commit();
    }

    public String getLineNum1() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("FLNGMKEY", null);
    }

    public boolean setLineNum1(String phoneNum) {
        SharedPreferences.Editor editor = getEditor();
        // Plain write; getLineNum1 returns null when nothing is stored.
        editor.putString("FLNGMKEY", phoneNum);
        return editor.commit();
    }

    /**
     * 通知更新是否合适了(最小更新时间间隔已经经历过了)
     * 
     * @return
     */
    public boolean shouldShowUpdateNotifyOnLogin() {

        // Reading this has a side effect: a true result also records now as the last notification
        // time, so a second call right away returns false.
        long curTms = System.currentTimeMillis();

        long val = curTms - getLastNotiUpdateTMS();

        // Example: with the eight-hour default, a call nine hours after the last one returns true;
        // a call seven hours after returns false.
        if (val > getNotiUpdateMinInterval()) {
            setLastNotiUpdateTMS(curTms);
            return true;
        }

        return false;
    }

    /**
     * 获得网络切换时通知更新的最小时长(毫秒)
     * 
     * @return
     */
    public long getNetChangeNotiUpdateMinInterval() {
        SharedPreferences sp = getSharedPreferences();
        // Eight hours by default, like the login interval, but stored separately.
        return sp.getLong("KNOTIUPDATENETCHANGEMININTERVAL", 28800000);
    }

    /**
     * 设置网络切换时通知更新的最小时长
     * 
     * @param minIntervalTime 秒
     * @return
     */
    public boolean setNetChangeNotiUpdateMinInterval(long minIntervalTime) {
        if (minIntervalTime >= 0) {
            SharedPreferences.Editor editor = getEditor();
            editor.putLong("KNOTIUPDATENETCHANGEMININTERVAL", minIntervalTime * 1000);
            return editor.commit();
        }

        return false;

    }

    /**
     * 获得上次网络切换通知发送的时间(毫秒)
     * 
     * @return
     */
    public long getLastNotiUpdateOnNetChangeTMS() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("KNOTIUPDATENETCHANGETMS", 0);
    }

    /**
     * 保存上次网络切换通知发送的时间
     * 
     * @param tms
     * @return
     */
    public boolean setLastNotiUpdateTMSOnNetChange(long tms) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("KNOTIUPDATENETCHANGETMS", tms);
        return editor.commit();
    }

    /**
     * 通知更新是否合适了(最小更新时间间隔已经经历过了)
     * 
     * @return
     */
    public boolean shouldShowUpdateNotifyOnNetChange(boolean setTMS) {

        // Same test as the login version, except that the time is recorded only when setTMS is
        // true, so a caller can check without using up the slot.
        long curTms = System.currentTimeMillis();

        LogUtils.e("now " + curTms + ",interval " + getNetChangeNotiUpdateMinInterval() + ", last "
                + getLastNotiUpdateOnNetChangeTMS() + " ret "
                + (curTms - getLastNotiUpdateOnNetChangeTMS() > getNetChangeNotiUpdateMinInterval()));

        long val = curTms - getLastNotiUpdateOnNetChangeTMS();

        // Strictly greater than: a call exactly at the interval returns false.
        if (val > getNetChangeNotiUpdateMinInterval()) {
            if (setTMS) {
                setLastNotiUpdateTMSOnNetChange(curTms);
            }

            return true;
        }

        return false;
    }

    /**
     * 获得静默更新通知的最小间隔(毫秒)
     * 
     * @return
     */
    public long getSilentNotiUpdateMinInterval() {
        SharedPreferences sp = getSharedPreferences();
        // Eight hours by default.
        long val = sp.getLong("KEY_SILENT_UPDATE_MIN_INTERVAL", 28800000);
        return val;
    }

    /**
     * 设置静默更新通知的最小时长
     * 
     * @param minIntervalTime 秒
     * @return
     */
    public boolean setSilentNotiUpdateMinInterval(long minIntervalTime) {
        if (minIntervalTime >= 0) {
            SharedPreferences.Editor editor = getEditor();
            editor.putLong("KEY_SILENT_UPDATE_MIN_INTERVAL", minIntervalTime * 1000);
            return editor.commit();
        }

        return false;

    }

    /**
     * 获得上次静默更新通知发送的时间(毫秒)
     * 
     * @return
     */
    public long getLastSilentNotiUpdateTMS() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("KEY_SILENT_UPDATE_TMS", 0);
    }

    /**
     * 保存发送的时间
     * 
     * @param tms
     * @return
     */
    public boolean setLastSilentNotiUpdateTMS(long tms) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("KEY_SILENT_UPDATE_TMS", tms);
        return editor.commit();
    }

    /**
     * 登录界面是否显示静默安装
     * 
     * @return
     */
    public boolean shouldShowSilentUpdateNotifyOnLogin() {

        // Like shouldShowUpdateNotifyOnLogin, a true result records now as the last time.
        long curtms = System.currentTimeMillis();
        long laststms = getLastSilentNotiUpdateTMS();
        long intervel = getSilentNotiUpdateMinInterval();

        // With the eight-hour default and the last tip 28800001 ms ago, this returns true.
        if (curtms - laststms > intervel) {
            setLastSilentNotiUpdateTMS(curtms);
            return true;
        }
        return false;
    }

    /**
     * 获得推送到的推送GetUrl
     * 
     * @return
     */
    public String getPNGetUrl() {

        // Memory only, null until setPNGetUrl runs in this process.
        return mPNG_URL_Cache;
    }

    /**
     * 保存
     * 
     * @param url
     */
    public void setPNGetUrl(String url) {
        mPNG_URL_Cache = url;
    }

    public boolean setFirstDownloadEbook(boolean firstDownload) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("FIRST_DOWNLOAD_EBOOK", firstDownload);
        return editor.commit();
    }

    public boolean setEbookShortCutProcessed(boolean firstDownload) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("EBOOK_SHORTCUT_HASPROCESSED", firstDownload);
        return editor.commit();
    }

    public boolean isEbookShortCutProcessed() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("EBOOK_SHORTCUT_HASPROCESSED", false);
    }

    public boolean isFirstDownloadEbook() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("FIRST_DOWNLOAD_EBOOK", true);
    }

    /**
     * Calls each observer in registration order on the caller's thread, holding the list lock. An
     * observer that registers or unregisters from inside its callback changes the list during
     * iteration, which ArrayList's iterator rejects with ConcurrentModificationException.
     */
    protected void notifyDataPrefChange(String field, Object target, Object source) {
        synchronized (mDataPreObs) {
            for (DataPrefObserver observer : mDataPreObs) {
                observer.onDataPrefChange(field, target, source);
            }
        }
    }

    /**
     * Null and duplicate observers are ignored.
     */
    public void registerDataPrefObserver(DataPrefObserver observer) {
        synchronized (mDataPreObs) {
            if (observer != null && mDataPreObs.contains(observer) == false) {
                mDataPreObs.add(observer);
            }
        }
    }

    public void unregisterDataPrefObserver(DataPrefObserver observer) {
        synchronized (mDataPreObs) {
            // Removing an observer that was never registered does nothing.
            mDataPreObs.remove(observer);
        }
    }

    public void unregisterAll() {
        synchronized (mDataPreObs) {
            mDataPreObs.clear();
        }
    }

    public boolean setFrameTimeTamp(long time) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("FRAME_TIMESTAMP", time);
        return editor.commit();
    }

    public long getFrameTimeTamp() {
        SharedPreferences sp = getSharedPreferences();
        long time = sp.getLong("FRAME_TIMESTAMP", 0);
        return time;
    }

    public boolean setUninstallNotiUrl(String url) {
        String old = getUninstallNotiUrl();
        // The uninstall watch is started only below API level 21, and only when a non-null URL
        // differs from the stored one; the URL is stored either way.
        if (url != null && !url.equals(old) && Build.VERSION.SDK_INT < 21) {
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    UninstallWatch.getInstance(mContext).startWatch();
                }
            });
        }
        SharedPreferences.Editor editor = getEditor();
        editor.putString("KEY_UNINSTALL_NOTI_URL", url);
        return editor.commit();
    }

    public String getUninstallNotiUrl() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("KEY_UNINSTALL_NOTI_URL", null);
    }

    public boolean setSilentUpdateTips() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("SILENT_UPDATE_TIPS", true);
        return editor.commit();
    }

    public boolean isShowedSilentUpdateTips() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("SILENT_UPDATE_TIPS", false);
    }

    public boolean setRequestTelTime(long time) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("REQUEST_TEL_TIMESTAMP", time);
        return editor.commit();
    }

    public long getRequestTelTime() {
        SharedPreferences sp = getSharedPreferences();
        long tel = sp.getLong("REQUEST_TEL_TIMESTAMP", 0);
        return tel;
    }

    /**
     * 当下载发现无内容时,是否使用推荐数据
     * 
     * @param once
     * @return
     */
    public boolean setDownNoContentUseHomeCommend(boolean once) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("DOWN_NO_CONTENT_USE_HOME_COMMEND", once);
        return editor.commit();
    }

    public boolean isUseHomeCommendForDown() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("DOWN_NO_CONTENT_USE_HOME_COMMEND", false);
    }

    /**
     * 设置注册的超时时间
     * 
     * @param second
     * @return
     */
    public boolean setOnceRegisterTimeout(int second) {
        SharedPreferences.Editor editor = getEditor();
        // Seconds in, milliseconds stored; the getter raises anything below 15000 ms.
        editor.putInt("ONCE_REGISTER_TIMEOUT", second * 1000);
        return editor.commit();
    }

    public int getOnceRegisterTimeout() {
        SharedPreferences sp = getSharedPreferences();
        // 最少15秒
        int ret = sp.getInt("ONCE_REGISTER_TIMEOUT", 15000);
        // Example: setOnceRegisterTimeout(10) stores 10000, which reads back as 15000; 20 stores
        // and reads 20000.
        if (ret < 15000) {
            ret = 15000;
        }
        return ret;
    }

    /**
     * 设置sdk主域名
     * 
     * @param url 必须以 http:// 开头 /结尾
     * @return
     */
    public boolean setSDKMainURL(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("http://") || !url.endsWith("/")) {
            return false;
        }
        return mCachePref.putString("SDK_MAIN_URL", url, getSDKMainUrl());
    }

    /**
     * 设置和WAP相关的主域名
     * 
     * @param url 必须以 http:// 开头 /结尾
     * @return
     */
    public boolean setSDKWapURL(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("http://") || !url.endsWith("/")) {
            return false;
        }
        return mCachePref.putString("SDK_WAP_URL", url, getSDKWapUrl());
    }

    public boolean setTMSMainURL(String url) {
        // Same prefix and trailing-slash rule as setSDKMainURL.
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("http://") || !url.endsWith("/")) {
            return false;
        }
        return mCachePref.putString("KEYTRKMSSUL", url, getTMSMainUrl());
    }

    public boolean setSDKDataURL(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("http://") || !url.endsWith("/")) {
            return false;
        }
        return mCachePref.putString("SDK_DATA_URL", url, getSDKDataUrl());
    }

    public String getSDKMainUrl() {
        return mCachePref.getString("SDK_MAIN_URL", null);
    }

    public String getTMSMainUrl() {
        return mCachePref.getString("KEYTRKMSSUL", null);
    }

    public String getSDKWapUrl() {
        return mCachePref.getString("SDK_WAP_URL", null);
    }

    public String getSDKDataUrl() {
        return mCachePref.getString("SDK_DATA_URL", null);
    }

    /**
     * 最近一次扫描的时间
     * 
     * @param time
     * @return
     */
    public boolean setLastScanedTime(long time) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("LAST_SCANED_TIME", time);
        return editor.commit();
    }

    public long getLastScanedTime() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("LAST_SCANED_TIME", 0);
    }

    public boolean setGiftCenterTimestemp(long val) {
        SharedPreferences.Editor editor = getEditor();
        // Writes the same key as setGiftListTimestemp.
        editor.putLong("GIFT_LIST_TIMESTEMP", val);
        return editor.commit();
    }

    public long getGiftCenterTimestemp() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("GIFT_LIST_TIMESTEMP", 0);
    }

    public boolean setGiftListTimestemp(long val) {
        SharedPreferences.Editor editor = getEditor();
        // Shares its key with setGiftCenterTimestemp.
        editor.putLong("GIFT_LIST_TIMESTEMP", val);
        return editor.commit();
    }

    public long getGiftListTimestemp() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("GIFT_LIST_TIMESTEMP", 0);
    }

    public boolean setGiftCenterUnReaded(boolean val) {
        SharedPreferences.Editor editor = getEditor();
        // Stores val as given under the read flag, so false marks the list as unread; the same key
        // backs setGiftListUnReaded.
        editor.putBoolean("GIFT_LIST_READED", val);
        return editor.commit();
    }

    public boolean getGiftCenterReaded() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("GIFT_LIST_READED", false);
    }

    public boolean setGiftListUnReaded(boolean val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("GIFT_LIST_READED", val);
        return editor.commit();
    }

    public boolean getGiftListReaded() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("GIFT_LIST_READED", false);
    }

    public boolean setSyncLocalGift(boolean sync) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("KEY_SYNC_LOCAL_GIFT", sync);
        return editor.commit();
    }

    public boolean getSyncLocalGift() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("KEY_SYNC_LOCAL_GIFT", false);
    }

    public boolean setTextLink(String cur) {
        // Reads and writes of the text link share mTextLinkLock, so a read waits for a running
        // write.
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
        // The note text and the package names share mAutoInstallTextLock.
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
        // A non-positive value is rejected, so the ten-minute default stays.
        if(value > 0)
        {
            Editor editor = getEditor();
            editor.putLong("GAME_HEARTBEAT_INTERVAL", value * 1000);
            return editor.commit();
        }
        return false;
    }

    public long getGameHeartbeatInterval() {
        // The default 10 × 60 × 1000 = 600000 ms is ten minutes.
        return getSharedPreferences().getLong("GAME_HEARTBEAT_INTERVAL", 10 * 60 * 1000);
    }

    public boolean setNewServerId(String aId) {
        // Appends aId to the comma-separated list, or starts the list with it; an empty aId is
        // rejected.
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
        // Rebuilds the list without any entry equal to aId, so "3,5,3" becomes "5" when 3 is
        // removed. Returns false only when nothing was stored.
        String aids = getSharedPreferences().getString("KEY_NEW_SERVER_ALARM_ID", "");
        if(StringUtils.isEmpty(aids)) {
            return false;
        }
        String[] aArray = aids.split(",");
        ArrayList<String> aList = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        // The comparison is exact; an id stored with spaces will not match.
        for(int i=0; i<aArray.length; i++) {
            if(!aArray[i].equals(aId)) {
                aList.add(aArray[i]);
            }
        }
        
        for(int i=0; i<aList.size(); i++) {
            builder.append(aList.get(i));
            if(i != aList.size() - 1) builder.append(",");
        }
        Editor editor = getEditor();
        editor.putString("KEY_NEW_SERVER_ALARM_ID", builder.toString());
        return editor.commit();
    }

    public String[] getNewServerIds() {
        // Null when the list is empty; otherwise the split ids.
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
        // True until a value is stored.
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
        // The default 24 × 60 × 60 × 1000 = 86400000 ms is one day.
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
        // With nothing stored, the current time is returned, so an unset value reads as just now.
        return getSharedPreferences().getLong("MARKET_NEWEST_APP_DOWNLOADED_TIME",
                System.currentTimeMillis());
    }

    public boolean setMarketAppDownloadedTime(long  time) {
        Editor editor = getEditor();
        editor.putLong("MARKET_NEWEST_APP_DOWNLOADED_TIME", time);
        return editor.commit();
    }

    public long getMarketCacheClearDeltaTime() {
        // The default 1000 × 24 × 60 × 60 × 7 = 604800000 ms is one week; the APK value below uses
        // the same default.
        return getSharedPreferences().getLong("MARKET_CACHE_CLEAR_DELTA_TIME", 1000l * 24 * 60 * 60 *7);
    }
    public long getMarketAPKClearDeltaTime() {
        return getSharedPreferences().getLong("MARKET_APK_CLEAR_DELTA_TIME", 1000l * 24 * 60 * 60 * 7);
    }
    public boolean setMarketCacheClearDeltaTime(long cacheTime, long apkTime) {
        // Both periods go in one commit.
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
        // Defaults to true when nothing is stored.
        return getSharedPreferences().getBoolean(NIGHT_MODEL_SWITCH, true);
    }

    public boolean containsNightModelBrightProgress() {
        // Lets a caller tell an unset brightness from a stored value, since the getter fills in a
        // default.
        return getSharedPreferences().contains(NIGHT_MODEL_BRIGHT);
    }

    public boolean setNightModelBrightProgress(int progress) {
        Editor editor = getEditor();
        editor.putInt(NIGHT_MODEL_BRIGHT, progress);
        return editor.commit();
    }

    public int getNigthModelBrightProgress() {
        // The system brightness is the default. If the system setting is missing, 30 is used, and
        // a stored progress overrides both.
        int DEFAULT_BRIGHT = 30;
        try {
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
        // Two seconds between keyword changes by default.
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
        // The default is built from mSite on each call, so it follows the current server base.
        return getSharedPreferences().getString("REQ_FEEDBACK_LIST_URL", mSite() + "/feedback_list.html");
    }

    public boolean setFeedbackListUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_FEEDBACK_LIST_URL", url);
        return editor.commit();
    }

    public String getFeedbackDetailUrl() {
        return getSharedPreferences().getString("REQ_DETAIL_FEEDBACK_URL", mSite() + "/feedback.html");
    }

    public boolean setFeedbackDetailUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_DETAIL_FEEDBACK_URL", url);
        return editor.commit();
    }

    public String getFeedbackHelpUrl() {
        return getSharedPreferences().getString("REQ_FEEDBACK_HELP_URL", mSite() + "/help.html");
    }

    public boolean setFeedbackHelpUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_FEEDBACK_HELP_URL", url);
        return editor.commit();
    }

    public String getCommitFeedbackUrl() {
        return getSharedPreferences().getString("REQ_COMMIT_FEEDBACK_URL", mSite() + "/feedback.php");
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
        // Same mSite-based default as the feedback URLs.
        return getSharedPreferences().getString("REQ_HARMREPORT_URL", mSite() + "/report.php");
    }

    public boolean setAppCategoryUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_APP_CATEGORY_URL", url);
        return editor.commit();
    }

    public String getAppCategoryUrl() {
        // Each category URL setter rejects an empty value, so the getters fall back to the
        // mSite-based page.
        return getSharedPreferences().getString("REQ_APP_CATEGORY_URL", mSite() + "/app.html");
    }

    public boolean setGameCategoryUrl(String url) {
        if(StringUtils.isEmpty(url))
            return false;
        Editor editor = getEditor();
        editor.putString("REQ_GAME_CATEGORY_URL", url);
        return editor.commit();
    }

    public String getGameCategoryUrl() {
        return getSharedPreferences().getString("REQ_GAME_CATEGORY_URL", mSite() + "/items.html");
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
        return getSharedPreferences().getInt("KEY_HOME_FEATURE_STYLE", 2);
    }
    
    public void setVoiceSearch(int tag) {
        Editor editor = getEditor();
        editor.putInt("VOICE_SEARCH", tag);
        editor.commit();
    }

    public int getVoiceSearch() {
        // 1 means enabled until a value is stored.
        return getSharedPreferences().getInt("VOICE_SEARCH", 1);
    }

    public void setTwoDimcode(int tag) {
        Editor editor = getEditor();
        editor.putInt("TWO_DIMCODE", tag);
        editor.commit();
    }
    
    public int getTwoDimcode() {
        // Same default of 1 as getVoiceSearch.
        return getSharedPreferences().getInt("TWO_DIMCODE", 1);
    }

    public void setPhoneClean(int tag) {
        Editor editor = getEditor();
        editor.putInt("PHONE_CLEAN", tag);
        editor.commit();
    }
    
    public boolean saveBrowserDownPath(JSONArray paths) {
        // Stores the elements comma-joined, such as "a,b,c". getBrowserDownPath returns the same
        // format, with the DOWNLOAD_PATHS text as its default.
        if(paths == null)
            return false;
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<paths.length(); i++)
        {
            builder.append(paths.opt(i));
            if(i < paths.length() - 1)
                builder.append(",");
        }
        Editor editor = getEditor();
        editor.putString("BROWSER_DOWNLOAD_PATH", builder.toString());
        return editor.commit();
    }
    
    public String getBrowserDownPath() {
        // This default text repeats DOWNLOAD_PATHS and has to be kept equal to it.
        return getSharedPreferences().getString("BROWSER_DOWNLOAD_PATH", "download,UCDownloads,QQBrowser/安装包,baidu/flyflow/downloads,baidu/searchbox/downloads,360Browser/download,_kbrowser/download/App,MxBrowser/Downloads,TTDownload/installapk,tencent/QQfile_recv,我的下载/浏览器应用");
    }
    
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
        // The default 1 << 8 is 256.
        return getSharedPreferences().getInt("CLEAR_LEVEL", 1 << 8);
    }
    
    public boolean setClearFileLargeSize(long size) {
        Editor editor = getEditor();
        editor.putLong("CLEAR_FILE_LARGE_SIZE", size);
        return editor.commit();
    }
    
    public long getClearFileLargeSize() {
        // The default 10 × 1024 × 1024 is 10485760.
        return getSharedPreferences().getLong("CLEAR_FILE_LARGE_SIZE", 10 * 1024 * 1024l);
    }
    
    public boolean setRecentGameMaxCNT(int maxCnt) {
        Editor editor = getEditor();
        editor.putInt("RECENT_GAME_MAX_CNT", maxCnt);
        return editor.commit();
    }
    
    public int getRecentGameMaxCNT() {
        // 100 when nothing is stored.
        return getSharedPreferences().getInt("RECENT_GAME_MAX_CNT", 100);
    }

    /**
     * One-way: once false is stored, getReturnGestureToast returns false for good.
     */
    public boolean closeReturnGestureToast() {
        Editor editor = getEditor();
        editor.putBoolean("RETURN_GESUTRE_TOAST", false);
        return editor.commit();
    }

    public boolean getReturnGestureToast() {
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
        // A switch of 0 also turns off the silent-update setting in SettingsManager before it is
        // stored.
        if(silentUpdateSwitch == 0 ){
            SettingsManager.getInstance(mContext).setSilentUpdate(false);
        }
        Editor editor = getEditor();
        editor.putInt("SILENT_UPDATE_SWITCH", silentUpdateSwitch);
        return editor.commit();
    }

    public boolean isSilentUpdateOn() {
        // Only exactly 1 counts as on, and 1 is the default; any other stored number is off.
        return getSharedPreferences().getInt("SILENT_UPDATE_SWITCH", 1) == 1;
    }

    public boolean setWifiAPGateway(JSONArray json){
        if(json == null)
            return false;

        // The elements are joined with commas, and getWifiAPGateway splits them again.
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
         // With nothing stored, two built-in gateways are returned.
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
        // A single built-in port is returned when nothing is stored.
        return getSharedPreferences().getString("SOCKET_SERVER_PORT",
                "12345").split(",");
    }

    
    public boolean setReqBackADTimestamp(long ad) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("GET_BACK_AD_TIMESTAMP_8", ad);
        return pe.commit();
    }
    
       public long getReqBackADTimestamp() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("GET_BACK_AD_TIMESTAMP_8", 0);
    }
    
    public boolean setAnzhiAutoInstallTimestamp(long timestamp) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("GET_ANZHI_AUTO_INSTALL_TIMESTAMP", timestamp);
        return pe.commit();
    }
    
    public long getAnzhiAutoInstallTimestamp() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("GET_ANZHI_AUTO_INSTALL_TIMESTAMP", 0);
    }
    
    public boolean setAnzhiAutoInstallSwitch(boolean on) {
        // Cached through CachePref and notifying observers; on by default.
        return mCachePref.putBoolean("GET_ANZHI_AUTO_INSTALL_SERVER_SWTICH", on, 
                isAnzhiAutoInstallSwitchOn());
    }
    
    public boolean isAnzhiAutoInstallSwitchOn() {
        return mCachePref.getBoolean("GET_ANZHI_AUTO_INSTALL_SERVER_SWTICH", true);
    }
    
    public boolean setReqPopBannerTimestamp(long timestamp) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("GET_POP_BANNER_TIMESTAMP", timestamp);
        return pe.commit();
    }
    
    public long getReqPopBannerTimestamp() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("GET_POP_BANNER_TIMESTAMP", 0);
    }
    
    /*******************community***************/
    /****************************************
     *       获取详情分享内容
     ****************************************/
    public String getShareDetailText() {
        return getSharedPreferences().getString("SHARE_DETAIL_TEXT", "");
    }
    /****************************************
     *       获取详情分享连接
     ****************************************/
    public String getShareDetailURL() {
        return getSharedPreferences().getString("SHARE_DETAIL_URL", "");
    }
    /****************************************
     *       获取邀请分享内容
     ****************************************/
    public String getShareInviteText() {
        return getSharedPreferences().getString("SHARE_INVITE_TEXT", "");
    }
    
    public String getShareInviteTextLogin() {
        return getSharedPreferences().getString("SHARE_INVITE_TEXT_LOGIN", "");
    }
    /****************************************
     *       获取邀请分享连接
     ****************************************/
    public String getShareInviteURL() {
        return getSharedPreferences().getString("SHARE_INVITE_URL", "");
    }
    /****************************************
     *       获取短信邀请分享连接
     ****************************************/
    public String getShareInviteURLSMS() {
        return getSharedPreferences().getString("SHARE_INVITE_URL_SMS", "");
    }
    /****************************************
     *       获取市场邀请分享连接
     ****************************************/
    public String getShareInviteURLAnZhi() {
        return getSharedPreferences().getString("SHARE_INVITE_URL_ANZHI", "");
    }
    
    public boolean setAdPlayTimes(long adId, int times) {
        SharedPreferences.Editor pe = getEditor();
        // The ad id's decimal form is the key itself, the same numeric-key space
        // setMarketUpdateTime uses, so an ad id equal to a feature number would share its counter.
        pe.putInt("" + adId, times);
        return pe.commit();
    }
    
    public int getAdPlayTimes(long adId) {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("" + adId, 0);
    }
    
    public boolean setManagerPluginList(JSONArray pluginList) {
       SharedPreferences.Editor pe = getEditor();
        // A null list removes the key without telling observers.
        if (pluginList == null) {
            pe.remove("PLUGIN_SWITCH");
            return pe.commit();
        }
        
        pe.putString("PLUGIN_SWITCH", pluginList.toString());
        
        // Observers are told before the commit, so an observer that reads the file at once still
        // sees the old list.
        notifyDataPrefChange("PLUGIN_SWITCH", null, pluginList);
        
        return pe.commit();
    }

    public JSONArray getManagerPluginList() {
       SharedPreferences sp = getSharedPreferences();
        String jsonStr = sp.getString("PLUGIN_SWITCH", null);
        // Null when nothing is stored or the text does not parse.
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                return new JSONArray(jsonStr);
            } catch (JSONException e) {
                LogUtils.e(e);
                return null;
            }
        } else {
            return null;
        }
    }
    
    public boolean setBackAD(JSONObject backAD) {
        SharedPreferences.Editor pe = getEditor();
        // A null object removes the stored ad; otherwise its JSON text replaces it.
        if(backAD == null){
            pe.remove("KEY_BACK_AD");
            return pe.commit();
        }else{
            pe.putString("KEY_BACK_AD", backAD.toString());
            return pe.commit();
        }
        
        
    }
    public JSONObject getBackAD() {
        SharedPreferences sp = getSharedPreferences();
        String jsonStr = sp.getString("KEY_BACK_AD", null);
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                LogUtils.e(e);
                return null;
            }
        } else {
            return null;
        }
    }
    
    public boolean setPopBanner(JSONObject json) {
        SharedPreferences.Editor pe = getEditor();
        if(json == null){
            // A null object removes the banner; either way one commit follows.
            pe.remove("KEY_POP_BANNER");
        }else{
            pe.putString("KEY_POP_BANNER", json.toString());
        }
        
        return pe.commit();
    }
    
    public JSONObject getPopBanner() {
        SharedPreferences sp = getSharedPreferences();
        String jsonStr = sp.getString("KEY_POP_BANNER", null);
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                LogUtils.e(e);
                return null;
            }
        } else {
            return null;
        }
    }
    
    public boolean setCooperateIconIds(String ids) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("KEY_COOPERATE_ICON_IDS", ids);
        return pe.commit();
    }
    
    public String getCooperateIconIds() {
        SharedPreferences sp = getSharedPreferences();
        // Returns the StringFormatUtils divider when no ids are stored, so callers can treat the
        // value as delimited without a null check.
        return sp.getString("KEY_COOPERATE_ICON_IDS", StringFormatUtils.POPBANNER_STRING_DIVIDER);
    }
    
    public boolean setClosePopBannerIds(String value) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("KEY_POP_BANNER_CLOSE_IDS", value);
        return pe.commit();
    }
    
    public String getClosePopBannerIds() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("KEY_POP_BANNER_CLOSE_IDS", StringFormatUtils.POPBANNER_STRING_DIVIDER);
    }
    
    public long getConfiguredImgTimestamp() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("GET_CONFIGURED_IMG_TIMESTAMP", 0);
    }
    public boolean setConfiguredImgTimestamp(long timestamp) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("GET_CONFIGURED_IMG_TIMESTAMP", timestamp);
        return pe.commit();
    }
    
    public long getInviteInstallInfoTimestamp() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("GET_INVITE_INSTALL_INFO_TIMESTAMP", 0);
    }
    
    public boolean setInviteInstallInfoTimestamp(long timestamp) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("GET_INVITE_INSTALL_INFO_TIMESTAMP", timestamp);
        return pe.commit();
    }
    
    public boolean setInviteInstallPid(String pid) {
        SharedPreferences.Editor pe = getEditor();
        // The same pid goes under both keys in one commit, so the two getters agree until one key
        // is changed another way.
        pe.putString("INVITE_INSTALL_PID", pid);
        pe.putString("INVITE_CODE_PID", pid);
        return pe.commit();
    }
    
    public String getInviteInstallPid() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("INVITE_INSTALL_PID", "");
    }
    
    public String getInviteCodePid() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("INVITE_CODE_PID", "");
    }
    
    public boolean setInviteCode(String inviteCode) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("INVITE_CODE", inviteCode);
        return pe.commit();
    }
    
    public String getInviteCode() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("INVITE_CODE", "");
    }
    
    public boolean setAZCookies(String cookies) {
        // Writes and reads of the cookie string share mPrefRWLock.
        synchronized (mPrefRWLock) {
            SharedPreferences.Editor pe = getEditor();
            pe.putString("KACSKEY", cookies);
            return pe.commit();
        }
    }
    
    public String getAZCookies() {
        synchronized (mPrefRWLock) {
            SharedPreferences sp = getSharedPreferences();
            return sp.getString("KACSKEY", null);        
        }
        
    }
    public boolean setInviteInstallURLQRCode(String url) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("INVITE_INSTALL_INFO_URL_QRCODE", url);
        return pe.commit();
    }
    
    public String getInviteInstallURLQRCode() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("INVITE_INSTALL_INFO_URL_QRCODE", "");
    }

    public boolean setInviteInstallURLSMS(String url) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("INVITE_INSTALL_INFO_URL_SMS", url);
        return pe.commit();
    }
    
    public String getInviteInstallURLSMS() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("INVITE_INSTALL_INFO_URL_SMS", "");
    }
    
    public boolean clearPrefKeyData(String key) {
        // Works on the file only. If key is also read through CachePref, the cached value survives
        // this removal.
        SharedPreferences.Editor pe = getEditor();
        pe.remove(key);
        return pe.commit();
    }
    
    public void setPluginSwitch(JSONArray jsonData) {
        // Writes the same key as setManagerPluginList, but a null array is ignored rather than
        // removing it, and observers are not told.
        if(jsonData==null){
            return ;
        }
        SharedPreferences.Editor pe = getEditor();
        pe.putString("PLUGIN_SWITCH", jsonData.toString());
        pe.commit();
    }
    public boolean getPluginSwitch(String packageName) {
        SharedPreferences sp = getSharedPreferences();
        String jsonStr = sp.getString("PLUGIN_SWITCH", null);
        // Expects rows of [package, flag]. With [["p.a",1],["p.b",0]], p.a gives true and p.b
        // gives false.
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray pluginArray = jsonArray.optJSONArray(i);
                    // A non-array row makes optJSONArray return null and this call throw. The
                    // catch below logs it, and the method falls back to the default.
                    String pName = pluginArray.optString(0);
                    if(pName.equals(packageName)){
                        int flag = pluginArray.optInt(1);
                        if(flag==1){
                            return true;
                        }else{
                            return false;
                        }
                    }
                }
            }catch(Exception e){
                LogUtils.e(e);
            }
        }
        
        // the battle platform plugin is on unless the server list says otherwise
        if("com.priravan.battleplatform".equals(packageName)){
            return true;
        }
        return false;
    }

    public void setTaskRefreshDeltaTime(long deltaTime) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("KEY_TASK_REFRESH_DELTA_TIME", deltaTime);
        pe.commit();
    }
    public long getTaskRefreshDeltaTime() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("KEY_TASK_REFRESH_DELTA_TIME", 0);
    }

    public void setWellChosenLastTime(int lastTime) {
        SharedPreferences.Editor pe = getEditor();
        // The int argument is widened and stored as a long.
        pe.putLong("KEY_WELL_CHOSEN_LAST_TIME", lastTime);
        pe.commit();
    }
    public long getWellChosenLastTime() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("KEY_WELL_CHOSEN_LAST_TIME", 0);
    }
    public void setGameHotCount(int count) {
        // These counts live in memory only and return 0 until set.
        mGameHotCount = count;
    }

    public int getGameHotCount() {
        return mGameHotCount;
    }
    public void setAppHotCount(int count) {
        mAppHotCount = count;
    }
    
    public int getAppHotCount() {
        return mAppHotCount;
    }
    public void setHomeSoaringCount(int count) {
        mHomeSoaringCount = count;
    }
    
    public int getHomeSoaringCount() {
        return mHomeSoaringCount;
    }
    public void setAppRankCount(int count) {
        mAppRankCount = count;
    }
    public int getAppRankCount() {
        return mAppRankCount;
    }

    public void setWapDownloadPartSize(long downloadPartSize) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("KEY_WDOWNPS", downloadPartSize);
        pe.commit();
    }

    public long getWapDownloadPartSize() {
        SharedPreferences sp = getSharedPreferences();
        // The default 1048576 is 1024 × 1024.
        return sp.getLong("KEY_WDOWNPS", 1048576L);
    }

    public void setMarketUpdateCurrentVersion(int version) {
        SharedPreferences.Editor pe = getEditor();
        pe.putInt("MARKET_UPDATE_CURRENT_VERSION", version);
        pe.commit();
    }

    public int getMarketUpdateCurrentVersion() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("MARKET_UPDATE_CURRENT_VERSION", 0);
    }

    public void setMarketUpdateOldVersion(int version) {
        SharedPreferences.Editor pe = getEditor();
        pe.putInt("MARKET_UPDATE_OLD_VERSION", version);
        pe.commit();
    }

    public int getMarketUpdateOldVersion() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("MARKET_UPDATE_OLD_VERSION", 0);
    }

    public void setCommentAnonymousNick(String nick) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("KEY_COMMENT_ANONUMOUS_NICK", nick);
        pe.commit();
    }

    public String getCommentAnonymousNick() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("KEY_COMMENT_ANONUMOUS_NICK", "");
    }

    public void setCommentAppVersionName(String versionName) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("KEY_COMMENT_APP_VERSIONNAME", versionName);
        pe.commit();
    }

    public String getCommentAppVersionName() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("KEY_COMMENT_APP_VERSIONNAME", "");
    }

    public void setCommentPhoneName(String phoneName) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("KEY_PHONE_NAME", phoneName);
        pe.commit();
    }

    public String getCommentPhoneName() {
        SharedPreferences sp = getSharedPreferences();
        // The model-number default is computed on every call, even when a name is stored.
        return sp.getString("KEY_PHONE_NAME", LoginProtocol.getModelNumber());
    }

    public void setCommentAnonymousAvatar(String avatar) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("KEY_COMMENT_ANONUMOUS_AVATAR", avatar);
        pe.commit();
    }

    public String getCommentAnonymousAvatar() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("KEY_COMMENT_ANONUMOUS_AVATAR", "");
    }
    
    public void setUserMsgTMSLast(long tms){
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("KEY_USER_MSG_TMS_LAST", tms);
        pe.commit();
    }
    
    public long getUserMsgLaTMSLast(){
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("KEY_USER_MSG_TMS_LAST",0);
    }
    
    public void setUserMsgNew(boolean news){
        // Through CachePref, so observers hear about changes to the new-message flag.
        mCachePref.putBoolean("KEY_USER_MSG_NEW", news, getUserMsgNew());
    }
    public boolean getUserMsgNew(){
        return mCachePref.getBoolean("KEY_USER_MSG_NEW", false);
    }
    
    // clean related
    public void updateCleanTrashConfig(JSONArray cleanConfig) {
        // Reads a fixed index layout: 0 trash switch, 1 second clean switch, 2 deep level, 3 guide
        // package, 4 tip interval in seconds (default 60, stored ×1000, so 60000 ms), then four
        // 0/1 flags. Missing numeric entries read as 0 unless a default is given.
        SharedPreferences.Editor edt = getEditor();
        
        int index = 0;
        // A trash switch of 0 also turns off the matching SettingsManager option before anything
        // is stored.
        int trashSwitch = cleanConfig.optInt(index++);
        if (trashSwitch == 0) {
            SettingsManager sm = SettingsManager.getInstance(mContext);
            sm.setScreenUninstallResidual(false);
        }
        
        edt.putInt("KEY_CLEAN_UNINSTALL_TRASH_SWITCH", trashSwitch);
        edt.putInt("KEY_CLEAN_BAIDU_SWITCH", cleanConfig.optInt(index++));
        edt.putInt("KEY_CLEAN_DEEP_LEVEL", cleanConfig.optInt(index++));
        edt.putString("KEY_CLEAN_BAIDU_PKG", cleanConfig.optString(index++));
        // interval arrives in seconds, stored in milliseconds
        edt.putLong("KEY_SPACE_INSUFFICIENT_TIP_INTERVAL", cleanConfig.optLong(index++, 60) * 1000);
        // A 0/1 entry becomes a boolean: only exactly 1 is true.
        edt.putBoolean("KEY_CLEAN_SHORTCUT_SHOULD_CREATE", cleanConfig.optInt(index++, 0) == 1);
        edt.putBoolean("KEY_CLEAN_GENERAL_CLEAN", cleanConfig.optInt(index++, 0) == 1);
        edt.putBoolean("KEY_CLEAN_MEM_SCAN", cleanConfig.optInt(index++, 1) == 1);
        // The last flag is stored under KEY_SILENT_DOWN_BAIDU_GUIDE's string, which
        // silentDownloadBaiduGuide reads.
        edt.putBoolean("KEY_CLEAN_SL_DBG", cleanConfig.optInt(index++, 0) == 1);
        edt.commit();
    }
    
    public void updateCleanTmsConfig(JSONArray tmsData) {
        // Index layout: 0 switch, 1 deep level, 2 guide package, 3 0/1 guide flag, 4 uninstall
        // trash target, 5 space threshold as a fraction, 6 pop count. All values go in one commit.
        SharedPreferences.Editor edt = getEditor();
        
        int index = 0;
        edt.putInt("KEY_CLEAN_TENCENT_SWITCH", tmsData.optInt(index++));
        edt.putInt("KEY_CLEAN_DEEP_LEVEL_TC", tmsData.optInt(index++));
        edt.putString("KEY_CLEAN_TENCENT_PKG", tmsData.optString(index++));
        edt.putBoolean("KEY_SILENT_DOWN_TENCENT_GUIDE", tmsData.optInt(index++, 0) == 1);
        edt.putInt("KEY_CLEAN_UNINSTALL_TRASH_TARGET", tmsData.optInt(index++));
        // optDouble returns NaN for a missing index, and NaN is what gets stored then.
        edt.putFloat("KEY_CLEAN_SPACE_POP_LIMINAL", (float)tmsData.optDouble(index++));
        edt.putInt("KEY_CLEAN_SPACE_POP_TIMES", tmsData.optInt(index++));
        edt.commit();
    }
    
    public float getCleanSpaceLiminal() {
        SharedPreferences sp = getSharedPreferences();
        // 0.2 is used until a threshold is stored.
        return sp.getFloat("KEY_CLEAN_SPACE_POP_LIMINAL", 0.2f);
    }
    
    public int getCleanSpacePopTimes() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("KEY_CLEAN_SPACE_POP_TIMES", 3);
    }
    
    public int getUnInstallTrashTarget() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("KEY_CLEAN_UNINSTALL_TRASH_TARGET", 0);
    }
    
    public void setSpaceCheckFirstTime(long firstTime) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("KEY_SPACE_INSUFFICIENT_FIRST_POP_TIME", firstTime);
        pe.commit();
    }
    
    public long getSpaceCheckFirstTime() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("KEY_SPACE_INSUFFICIENT_FIRST_POP_TIME", 0L);
    }
    
    public int getSpaceInsufficientPopTimes() {
        return getSharedPreferences().getInt("KEY_SPACE_INSUFFICIENT_POP_TIMES", 0);
    } 
    
    public void setSpaceInsufficientPopTimes() {
        SharedPreferences.Editor pe = getEditor();
        // Reads the count and stores one more; reset writes 0.
        pe.putInt("KEY_SPACE_INSUFFICIENT_POP_TIMES", getSpaceInsufficientPopTimes() + 1);
        pe.commit();
    }
    
    public void resetSpaceInsufficientPopTimes() {
        SharedPreferences.Editor pe = getEditor();
        pe.putInt("KEY_SPACE_INSUFFICIENT_POP_TIMES", 0);
        pe.commit();
    }
    
    public String cleanApkSize() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString("KEY_CLEAN_APK_SIZE", "0.0M");
    }
    
    public boolean silentDownloadBaiduGuide() { 
        return getSharedPreferences().getBoolean("KEY_CLEAN_SL_DBG", false);
    }
    
    public boolean silentDdownloadTencentGuide() {
        return getSharedPreferences().getBoolean("KEY_SILENT_DOWN_TENCENT_GUIDE", false);
    }
    
    public boolean cleanMemOn() {
        return getSharedPreferences().getBoolean("KEY_CLEAN_MEM_SCAN", true);
    }
    
    public boolean cleanUninstallTrashOn() {
        // Only exactly 1 counts as on, and 1 is the default.
        return getSharedPreferences().getInt("KEY_CLEAN_UNINSTALL_TRASH_SWITCH", 1) == 1;
    }
    
    public boolean cleanByBaiduOn() {
        return getSharedPreferences().getInt("KEY_CLEAN_BAIDU_SWITCH", 0) == 1;
    }
    
    public boolean shouldCreateCleanShortcut() {
        return getSharedPreferences().getBoolean("KEY_CLEAN_SHORTCUT_SHOULD_CREATE", false);
    }
    
    public boolean cleanShortcutCreated() {
        return getSharedPreferences().getBoolean("KEY_CLEAN_SHORTCUT_CREATED", false);
    }
    
    public void setCleanShortcutCreated() {
        SharedPreferences.Editor pe = getEditor();
        pe.putBoolean("KEY_CLEAN_SHORTCUT_CREATED", true);
        pe.commit();
    }
    
    public int getCleanMethodBD() {
        // Deep level 1 until the config stores another.
        return getSharedPreferences().getInt("KEY_CLEAN_DEEP_LEVEL", 1);
    }
    
    public int getCleanMethodTC() {
        return getSharedPreferences().getInt("KEY_CLEAN_DEEP_LEVEL_TC", 1);
    }
    
    public String getBaiduGuidePkg() {
        return getSharedPreferences().getString("KEY_CLEAN_BAIDU_PKG", "cn.opda.a.phonoalbumshoushou");
    }
    
    public String getTencentGuidePkg() {
        return getSharedPreferences().getString("KEY_CLEAN_TENCENT_PKG", "com.tencent.qqpimsecure");
    }
    
    public boolean cleanGeneralCleanOn() {
        return getSharedPreferences().getBoolean("KEY_CLEAN_GENERAL_CLEAN", false);
    }
    
    public void setSpaceInsufficientCancelTimes() {
        SharedPreferences.Editor pe = getEditor();
        // Read-increment-write, the same as setSpaceInsufficientPopTimes.
        pe.putInt("KEY_SPACE_INSUFFICIENT_CANCEL_TIMES", getSpaceInsufficientCancelTimes() + 1);
        pe.commit();
    }
    
    public void resetSpaceInsufficientCancelTimes() {
        SharedPreferences.Editor pe = getEditor();
        pe.putInt("KEY_SPACE_INSUFFICIENT_CANCEL_TIMES", 0);
        pe.commit();
    }
    
    public int getSpaceInsufficientCancelTimes() {
        return getSharedPreferences().getInt("KEY_SPACE_INSUFFICIENT_CANCEL_TIMES", 0);
    }
    
    public void setSpaceInsufficientTipInterval(long interval) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("KEY_SPACE_INSUFFICIENT_TIP_INTERVAL", interval);
        pe.commit();
    }    
    
    public long getSpaceInsufficientTipInterval() {
        // The default 60 × 10 × 1000 = 600000 ms is ten minutes, while updateCleanTrashConfig
        // stores 60000 ms when its entry is missing.
        return getSharedPreferences().getLong("KEY_SPACE_INSUFFICIENT_TIP_INTERVAL", 60 * 10 * 1000);
    }
    
    public void setSpaceInsufficientCheckTMS(long tms) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("KEY_SPACE_INSUFFICIENT_CHECK_TMS", tms);
        pe.commit();
    }
    
    public long getSpaceInsufficientCheckTMS() {
        return getSharedPreferences().getLong("KEY_SPACE_INSUFFICIENT_CHECK_TMS", 0);
    }
    
    public void setLastOneKeyCleanTMS(long tms) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("KEY_LAST_ONE_KEY_CLEAN_TMS", tms);
        pe.commit();
    }
    
    public long getLastOneKeyCleanTMS() {
        return getSharedPreferences().getLong("KEY_LAST_ONE_KEY_CLEAN_TMS", 0);
    }
    
    public void setLastScanTMS(long tms) {
        SharedPreferences.Editor pe = getEditor();
        pe.putLong("KEY_CLEAN_LAST_SCAN_TMS", tms);
        pe.commit();
    }
    
    public long getLastScanTMS() {
        return getSharedPreferences().getLong("KEY_CLEAN_LAST_SCAN_TMS", 0);
    }


    public void updateManageNewMarkFlag(int mark){
        // Bits are only ever added here, never cleared. Example: marks 1 then 4 leave mNewMark at
        // 5, stored at once.
        mNewMark |= mark;
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("KEY_MANAGE_MAEK_FLAG", mNewMark);
        editor.commit();
    }

    public boolean noManageNewMark(int mark){
        // False only when every bit of mark is already set. With mNewMark 5 (binary 101), mark 4
        // returns false and mark 2 returns true; an empty mNewMark always returns true.
        if(mNewMark==0) return true;
        if((mNewMark & mark) == mark) return false;
        return true;
    }


    public void setLILastId(long lastId){
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("KEY_L_I_LAST_ID", lastId);
        editor.commit();
    }

    public long getLILastId(){
        SharedPreferences preferences = getSharedPreferences();
        return preferences.getLong("KEY_L_I_LAST_ID", 0);
    }


    public void setCheckLaunch(boolean checkLanuch){
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("KEY_CHECK_LAUNCH", checkLanuch);
        editor.commit();
    }
    public boolean checkLaunch(){
        SharedPreferences preferences = getSharedPreferences();
        // True until setCheckLaunch stores false.
        return preferences.getBoolean("KEY_CHECK_LAUNCH", true);
    }
    public void setCheckLaunchSent(int mode){
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("KEY_CHECK_LAUNCH_SENT_MODE", mode);
        editor.commit();
    }
    public int checkLaunchSent(){
        // -1 means no mode has been recorded.
        return getSharedPreferences().getInt("KEY_CHECK_LAUNCH_SENT_MODE", -1);
    }

    public void setFollowAppCnt(int followAppCnt){
        mCachePref.putInt("KEY_FOLLOW_APP_CNT", followAppCnt, getFollowAppCnt());
    }
    public int getFollowAppCnt(){
        // -1 means the count is not known yet.
        return mCachePref.getInt("KEY_FOLLOW_APP_CNT", -1);
    }

    public void setFollowReqTimestamp(long timestamp){
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("KEY_FOLLOW_APP_REQ_TIMESTAMP", timestamp);
        editor.commit();
    }

    public long getFollowReqTimestamp(){
        return getSharedPreferences().getLong("KEY_FOLLOW_APP_REQ_TIMESTAMP", 0);
    }

    public void setLoginBackFollowTimestamp(long timestamp){
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("KEY_FOLLOW_APP_REQ_TIMESTAMP_LOGINBACK", timestamp);
        editor.commit();
    }

    public long getLoginBackFollowTimestamp(){
        return getSharedPreferences().getLong("KEY_FOLLOW_APP_REQ_TIMESTAMP_LOGINBACK", 0);
    }

    /**
     * 设置是否创建快捷方式
     */
    public boolean setShortCutMyGameExist(int shortCutFlag){
        SharedPreferences.Editor edit = getEditor();
        edit.putInt("KEY_SHORT_CUT_MY_GAME", shortCutFlag);
        return edit.commit();
    }

    /**
     * 获取是否创建快捷方式的标志位
     */
    public int getShortCutMyGameExist(){
        return getSharedPreferences().getInt("KEY_SHORT_CUT_MY_GAME", 0);
    }

    /**
     * app 更新推送
     */
    @BySDKLibInvoke
    public boolean setAppUpdatePushSwitch(int aupSwitch) {
        int oldSwitch = getAppUpdatePushSwitch();
        boolean ret = mCachePref.putInt("KEY_APP_UPDATE_PUSH_LEVEL", aupSwitch, oldSwitch);
        // The value read before the put is compared, so the service starts when the level
        // changes.
        if (oldSwitch != aupSwitch)
        {
            CommonUtils.startService(new Intent(mContext, AppUpdatePushService.class),
                    mContext);
        }
        return ret;
    }

    /**
     * 获取app 更新推送的开关
     */
    @BySDKLibInvoke
    public int getAppUpdatePushSwitch() {
        return mCachePref.getInt("KEY_APP_UPDATE_PUSH_LEVEL", 1);
    }

    public boolean setKillBackgroundJson(String killBackgroundJson) {
        if (killBackgroundJson == null) return false;
        // Passes null as the old value, so observers always see a change. The service below starts
        // every time, whatever the commit result.
        boolean ret = mCachePref.putString("KEY_KILL_BACKGROUND", killBackgroundJson, null);
         CommonUtils.startService(new Intent(mContext, AppUpdatePushService.class),
                mContext);
        return ret;
    }

    /**
     * 结束后台进程的配置 JSON，为空时返回 null
     */
    @BySDKLibInvoke
    public String getKillBackgroundJson() {
        String cache =  mCachePref.getString("KEY_KILL_BACKGROUND", null);
        // Both null and empty stored text come back as null.
        if(!StringUtils.isEmpty(cache)){
            return cache;
        }
        return null;
    }

    public boolean setHookInSwtich(int on) {
        return mCachePref.putInt("HOOK_IN_SWITCH", on, 1);
    }

    public boolean isHookSwitchOn() {
        // On by default; only exactly 1 counts as on.
        return mCachePref.getInt("HOOK_IN_SWITCH", 1) == 1;
    }

    public boolean setMyGameGiftPageSize(int size){
        SharedPreferences.Editor edt = getEditor();
        edt.putInt("KEY_MY_GAME_GIFT", size);
        return edt.commit();
    }

    public int getMyGameGiftPageSize(){
        return getSharedPreferences().getInt("KEY_MY_GAME_GIFT", 20);
    }

    public void setInitLoginTms(long tms){
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("KEY_INIT_LOGIN_TMS", tms);
        editor.commit();
    }

    public long getInitLoginTms(){
        // -1 means no login time has been recorded.
        return getSharedPreferences().getLong("KEY_INIT_LOGIN_TMS", -1);
    }

    public void setOsSwitchs(long value) {
        SharedPreferences.Editor editor = getEditor();
        // The value is stored before the field changes, and then the component state follows the
        // bits.
        editor.putLong("KEY_OSWCHS", value);
        editor.commit();
        mOtherSwitchFlg = value;
            // Bit 23 (1 << 23 = 8388608) picks enable or disable for one group of PushManager
            // components. Each call is wrapped, so a failure is only logged and does not stop the
            // next step.
            if((mOtherSwitchFlg & (1 << 23)) == 0)
            {
                try
                {
                    PushManager.getInstance(mContext).disableGetuiComponents();
                } catch (Throwable e) {
                    LogUtils.e(e);
                }
            }else
            {
                try
                {
                    PushManager.getInstance(mContext).enableGetuiComponents();
                } catch (Throwable e) {
                    LogUtils.e(e);
                }
            }

            try
            {
                // Bit 27 likewise picks enable or disable for a second PushManager component
                // group.
                if((mOtherSwitchFlg & (1 << 27)) == 0)
                    PushManager.getInstance(mContext).disableJiGuangComponents();
                else
                    PushManager.getInstance(mContext).enableJiGuangComponents();
            }catch (Throwable e)
            {
                LogUtils.e(e);
            }


    }

    public void setOsSwitchs1(long value)
    {
        SharedPreferences.Editor editor = getEditor();
        // Unlike setOsSwitchs, this only stores the word and updates the field; no components are
        // touched.
        editor.putLong("asdfaOS345S", value);
        editor.commit();
        mOtherSwitchFlg1 = value;
    }

    public long getCSJShowPopTMS()
    {
        return getSharedPreferences().getLong("KEYCSJADPOSDFWEFSFWEML", 0);

    }

    public void setCSJShowPopTMS(long tms)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("KEYCSJADPOSDFWEFSFWEML", tms);
        editor.commit();
    }

    public long getOsSwitch1()
    {
        // Returns the field read in the constructor or set by setOsSwitchs1, not a fresh read.
        return mOtherSwitchFlg1;
    }


    public boolean deleteApkWhenInstalledOn() {
        // Each bit getter below tests one bit of mOtherSwitchFlg: bit n is on when (flags & (1 <<
        // n)) equals the mask. Flags 5 (binary 101) turn on bits 0 and 2, so this method and
        // userBakDomainOn return true.
        return ((mOtherSwitchFlg & 1) == 1);
    }
    public boolean desktopFolderOn() {
            return ((mOtherSwitchFlg & (1<<1)) == (1<<1));
    }
    public boolean userBakDomainOn() {
            return ((mOtherSwitchFlg & (1<<2)) == (1<<2));
    }
    public boolean useFullScreenIntent() {
            return ((mOtherSwitchFlg & (1<<3)) == (1<<3));
    }

    public boolean goldMallForDuiBa() {
        // Needs both the memory-only field and bit 4.
        return mGoldMallForDuiba && ((mOtherSwitchFlg & (1<<4)) == (1<<4));
    }

    public void setGoldMallForDuiBa(boolean aGoldMallForDuiba){
        this.mGoldMallForDuiba = aGoldMallForDuiba;
    }

    public boolean delPkgForIgnore() {return ((mOtherSwitchFlg & (1<<5)) == (1<<5));}

    public boolean isCached256CheckedUrl(){
        return ((mOtherSwitchFlg & (1<<6)) == (1<<6));
    }

    public boolean isCooperateChannelShow(){
        return ((mOtherSwitchFlg & (1<<7)) == (1<<7));
    }

    public boolean isHomeFreshViewShow(){

        return ((mOtherSwitchFlg & (1<<9)) == (1<<9));
    }

    public boolean loadYiGuanSdk() {

        return ((mOtherSwitchFlg & (1<<11)) == (1<<11));
    }

    public boolean isCreateCooperateChannelShortcut() {

        return ((mOtherSwitchFlg & (1<<12)) == (1<<12));
    }

    public boolean isPacketOn()
    {
        return ((mOtherSwitchFlg & (1<<13)) == (1<<13));
    }

    public boolean isRefreshWapNews()
    {
        return ((mOtherSwitchFlg & (1<<14)) == (1<<14));
    }

    public boolean isDownloadWithUA()
    {
        return ((mOtherSwitchFlg&(1<<15)) == (1<<15));
    }

    public boolean isCreatePacketShortcut()
    {
        return ((mOtherSwitchFlg&(1<<16)) == (1<<16));
    }

    public boolean isCooperateSplashOn()
    {
        return ((mOtherSwitchFlg&(1<<17)) == (1<<17));
    }

    public boolean isPostDeviceSign()
    {
        return ((mOtherSwitchFlg&(1<<18)) == (1<<18));
    }

    public boolean isAllowStatiSelfLaunch()
    {
        return ((mOtherSwitchFlg&(1<<20)) == (1<<20));
    }

    public boolean isAllowPacketTaskShortcut()
    {
        return ((mOtherSwitchFlg&(1<<19)) == (1<<19));
    }

    @BySDKLibInvoke
    public boolean isAllowAnalyzeAds()
    {
        return ((mOtherSwitchFlg&(1<<21)) == (1<<21));
    }

    public boolean isCloseNotifyTitleColor()
    {
        return ((mOtherSwitchFlg&(1<<24)) == (1<<24));
    }

    public boolean isNewRecommendInstall()
    {
        return ((mOtherSwitchFlg & (1<<25)) == (1<<25));
    }

    public boolean UseNotiFoldMode()
    {
        return ((mOtherSwitchFlg & (1<<26)) == (1<<26));
    }

    public boolean isJiGuangOpen()
    {
        return ((mOtherSwitchFlg & (1<<27)) == (1<<27));
    }

    public boolean loadGeShuSDK()
    {
        return ((mOtherSwitchFlg & (1<<28)) == (1<<28));
    }
    public boolean isAppGroupHot()
    {
        return ((mOtherSwitchFlg & (1<<29)) == (1<<29));
    }

    public boolean isGameGroupHot()
    {
        return ((mOtherSwitchFlg & (1<<30)) == (1<<30));
    }


    public boolean isBBSChannelShow()
    {
        return false;
    }

    public boolean cleanByTencentOn()
    {
        return false;
    }

    public boolean isManageGroupMallShow()
    {
        // The 1L shift is needed here, because the int 1 << 31 is negative and would widen to a
        // mask with bits 31 to 63 set, and 1 << 32 as an int wraps around to 1.
        return ((mOtherSwitchFlg & (1L<<31l)) == (1L<<31l));
    }

    public boolean isManageGroupTaskShow()
    {
        // Bit 32 lies outside the int range, so only the long shift can reach it.
        return ((mOtherSwitchFlg & (1L<<32l)) == (1L<<32l));
    }

    /**
     * 上传hook结果的时间戳
     */
    public boolean setLastPostHookTimestamp(long timeStamp) {
        // Through CachePref, so the cached timestamp and the observers update together.
        return mCachePref.putLong("LAST_POST_HOOK_TIMESTAMP", timeStamp, getLastPostHookTimestamp());
    }

    public long getLastPostHookTimestamp(){
        return mCachePref.getLong("LAST_POST_HOOK_TIMESTAMP", 0);
    }


    /**
     * 请求hook-in 消息的时间间隔，传入秒，按Milli-seconds保存
     */
    public boolean setHookReqPushInterval(int interval) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // interval * 1000 is int arithmetic, so inputs above 2147483 seconds wrap. This uses a
        // fresh editor, not the shared one.
        editor.putInt("HOOK_REQ_PUSH_INTERVAL", interval * 1000);
        return editor.commit();
    }

    /**
     * 获取hook-in 消息请求时间间隔,Milli-seconds
     */
    public int getHookReqPushInterval(){
        // The default 300000 ms is five minutes.
        return getSharedPreferences().getInt("HOOK_REQ_PUSH_INTERVAL", 300000);
    }



    public boolean setHookReqPushLastTimestamp(long lastReq) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong("HOOK_REQ_PUSH_LAST_TIMESTAMP", lastReq);
        return editor.commit();
    }

    public long getHookReqPushLastTimestamp() {
        return getSharedPreferences().getLong("HOOK_REQ_PUSH_LAST_TIMESTAMP", 0);
    }

    public boolean setValidSpeedDownDomain(JSONArray array) {
        if (array == null) return false;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // A null array is rejected; otherwise the JSON text replaces the stored list.
        editor.putString("VALID_SPEED_DOWN_DOMAIN", array.toString());
        return editor.commit();
    }

    /**
     * Always returns an array that contains "*.priravan.com". The stored list is parsed, and when
     * that entry is absent both default domains are appended.
     */
    public JSONArray getValidSpeedDownDomain() {
        String json = getSharedPreferences().getString(
                "VALID_SPEED_DOWN_DOMAIN", "[*.anzhi.com]");

        try {
            boolean contains = false;
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++){
                if ("*.priravan.com".equals(array.optString(i))) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                array.put("*.priravan.com");
                array.put("*.zhiyoo.com");
            }
            return array;
        } catch (Exception e) {
            LogUtils.e(e);

            JSONArray array = new JSONArray();
            array.put("*.priravan.com");
            array.put("*.zhiyoo.com");
            return array;
        }
    }

    /**
     * 检测hook-in 开关的时间间隔，传入秒，按Milli-seconds保存
     */
    public boolean setHookMarketInterval(int interval) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Same int seconds-to-milliseconds conversion and wrap range as setHookReqPushInterval.
        editor.putInt("HOOK_MARKET_VALID_INTERVAL", interval * 1000);
        return editor.commit();
    }

    public int getHookMarketInterval() {
        // The default 60000 ms is one minute.
        return getSharedPreferences().getInt("HOOK_MARKET_VALID_INTERVAL", 60000);
    }
    private String getCustomDI(String key){
        // Null when di is null, when the key is absent, or when its value is not a String.
        if(di==null) return null;
        Object o = di.get(key);
        if(o==null || !(o instanceof String)) return null;
        return (String) o;
    }

    public boolean setCooperateWebSWF(JSONArray switchs){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if(switchs == null) {
            // A null array stores "", which getSwFInMem fails to parse, leaving the map empty.
            editor.putString("KEY_COOPERATE_WEB_CHS", "");
            LogUtils.d("news detail switch: is Empty!");
        }
        else {
            editor.putString("KEY_COOPERATE_WEB_CHS", switchs.toString());
            LogUtils.d("news detail switch:" + switchs.toString());
        }
        boolean isPutOk = editor.commit();
        // Emptying the sparse array makes getSwFInMem parse the stored text again on its next
        // call.
        cooperateSwF.clear();//清空内存缓存
        return isPutOk;
    }

    private void getSwFInMem(){
        // Parses only when the map is empty. An empty or unparsable stored list therefore re-reads
        // the file on every call.
        if (cooperateSwF.size() == 0){
            String swfStr = getSharedPreferences().getString(
                    "KEY_COOPERATE_WEB_CHS", "");
            try {
                JSONArray array = new JSONArray(swfStr);
                for (int i =0; i < array.length(); i++){
                    JSONArray arr = array.getJSONArray(i);
                    // Each row is [channelId, flags]; [[12, 3]] maps channel 12 to flags 3.
                    cooperateSwF.put(arr.getInt(0), arr.getInt(1));
                }
            } catch (JSONException e) {
                // A bad row clears everything parsed so far, so a partly valid list acts as no
                // list.
                cooperateSwF.clear();
                e.printStackTrace();
            }
        }
    }

    public boolean isCooperateWebEnableUrlDownload(int chId){
        getSwFInMem();
        // Bit 1 allows URL downloads. A channel with flags 3 allows both kinds, and an unknown
        // channel reads 0, which allows neither.
        return (cooperateSwF.get(chId) & 1) == 1;
    }

    public boolean isCooperateWebEnableBottomDownload(int chId){
        getSwFInMem();
        return (cooperateSwF.get(chId) & 2) == 2;
    }

    public boolean isSearchNewsEnableBottomDownload(){
        getSwFInMem();
        // Channel id -1 holds the flags for search news; bit 2 allows the bottom download.
        return (cooperateSwF.get(-1) & 2) == 2;
    }

    public boolean isCooperateShortcutCreated(){
        return getSharedPreferences().getBoolean("KEY_COOPERATE_SHORTCUT", false);
    }

    public boolean setCooperateShortcutCreated(boolean created){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("KEY_COOPERATE_SHORTCUT", created);
        return editor.commit();
    }

    public boolean setPacketAssistDotVisible(boolean enabled)
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("KEY_PACKET_ASSIST_DOT", enabled);
        return editor.commit();
    }

    public boolean isPacketAssistDotVisible()
    {
        return getSharedPreferences().getBoolean("KEY_PACKET_ASSIST_DOT", true);
    }

    public boolean setPacketShortcutCreated(boolean created){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("KEY_PACKET_SHORTCUT", created);
        return editor.commit();
    }

    public boolean isPacketShortcutCreated(){
        return getSharedPreferences().getBoolean("KEY_PACKET_SHORTCUT", false);

    }

    public boolean isTZSDK_ON()
    {
        // The four TZ getters test bits 0 to 3 of one stored int. Its default 1 turns on only this
        // first bit.
        int flag = getSharedPreferences().getInt("KEY_TONZSXDK", 1);
        return (flag&0x01) == 0x01;
    }
    public boolean isTZHomeBanner_ON()
    {
        int flag = getSharedPreferences().getInt("KEY_TONZSXDK", 1);
        // Bit 1; off under the default.
        return (flag&0x02) == 0x02;
    }

    public boolean isTZAppBanner_ON()
    {
        int flag = getSharedPreferences().getInt("KEY_TONZSXDK", 1);
        return (flag&0x04) == 0x04;
    }

    public boolean isTZPlayBanner_ON()
    {
        int flag = getSharedPreferences().getInt("KEY_TONZSXDK", 1);
        return (flag&0x08) == 0x08;
    }

    public boolean isTZUnloginWarned()
    {
        return getSharedPreferences().getBoolean("KEY_ONTTEEWDPURKN", false);
    }

    public void setTZUnloginWarned()
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("KEY_ONTTEEWDPURKN", true);
        editor.commit();
    }

    public boolean setTZSDK(JSONArray switchs)
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        // Index layout: 0 flag int, then five strings stored under the ACID, LK, BURL, PURL and
        // TURL keys in that order. switchs must be non-null.
        editor.putInt("KEY_TONZSXDK", switchs.optInt(0));
        editor.putString("KEY_TZSONDKAOIND", switchs.optString(1));
        editor.putString("KEY_TZSDONKOLNK", switchs.optString(2));
        editor.putString("KEY_ONTURZSDKBON", switchs.optString(3));
        editor.putString("KEY_ONTZSDPURKON", switchs.optString(4));
        editor.putString("KEY_ONTTZSDPURKN", switchs.optString(5));

        return editor.commit();
    }

    public String getTZSDKINFO(String key)
    {
        // Returns "" for any key that was never stored.
        return getSharedPreferences().getString(key, "");
    }

    public int getPhoneClean(){

        return  0;
    }

    public boolean getIsHomeBadgeSwitchOn(){

        return false;
    }

    public boolean setSwitchHomeBadge(boolean on){

        return true;
    }

    /**
     * Read-through cache over the same file. A getter returns the cached value when the key is in
     * mValueCache and otherwise reads the file and caches the result. Each put commits on its own
     * fresh editor and then updates the cache and tells observers.
     */
    class CachePref{

        protected boolean getBoolean(String key, boolean defaultVal){
            // containsKey rather than a null test, because a cached null string is a valid entry.
            // The cast fails with ClassCastException if the key was first cached with another
            // type.
            if (mValueCache.containsKey(key)){
                return (Boolean)mValueCache.get(key);
            }
            else {
                boolean b = getSharedPreferences().getBoolean(key, defaultVal);
                // The default is cached too, so a later write made only through the shared editor
                // stays hidden until this key is removed from mValueCache.
                mValueCache.put(key, b);
                return b;
            }
        }

        protected int getInt(String key, int defaultVal){
            if (mValueCache.containsKey(key)){
                return (Integer)mValueCache.get(key);
            }
            else {
                int i = getSharedPreferences().getInt(key, defaultVal);
                mValueCache.put(key, i);
                return i;
            }
        }

        protected long getLong(String key, long defaultVal){
            if(mValueCache.containsKey(key)){
                return (Long)mValueCache.get(key);
            }else {
                long l = getSharedPreferences().getLong(key, defaultVal);
                mValueCache.put(key, l);
                return l;
            }
        }

        protected String getString(String key, String defaultVal){
            if(mValueCache.containsKey(key)){
                return (String) mValueCache.get(key);
            }else {
                String l = getSharedPreferences().getString(key, defaultVal);
                mValueCache.put(key, l);
                return l;
            }
        }

        protected float getFloat(String key, float defaultVal){
            if(mValueCache.containsKey(key)){
                return (Float) mValueCache.get(key);
            }else {
                float l = getSharedPreferences().getFloat(key, defaultVal);
                mValueCache.put(key, l);
                return l;
            }
        }

        protected boolean putFloat(String key, float value, float oldVal){
            // A fresh editor, not the shared one, so this commit writes only its own key.
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(key, value);
            boolean isPutOk = editor.commit();
            // Cache and observers change only after a successful commit; a failed write leaves
            // both as they were.
            if(isPutOk){
                mValueCache.put(key, value);
                notifyDataPrefChange(key, oldVal, value);
            }
            return isPutOk;
        }

        protected boolean putBoolean(String key, boolean value, boolean oldVal){
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, value);
            boolean isPutOk = editor.commit();
            if (isPutOk){
                mValueCache.put(key, value);
                notifyDataPrefChange(key, oldVal, value);
            }
            return isPutOk;
        }

        protected boolean putInt(String key, int value, int oldVal){
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, value);
            boolean isPutOk = editor.commit();
            if (isPutOk){
                mValueCache.put(key, value);
                notifyDataPrefChange(key, oldVal, value);
            }
            return isPutOk;
        }

        protected boolean putLong(String key, long value, long oldVal){
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putLong(key, value);
            boolean isPutOk = editor.commit();
            if(isPutOk){
                mValueCache.put(key, value);
                notifyDataPrefChange(key, oldVal, value);
            }
            return isPutOk;
        }

        protected boolean putString(String key, String value, String oldVal){
            // Notifying form; the four-argument overload lets callers write silently.
            return putString(key, value, oldVal, true);
        }

        protected boolean putString(String key, String value, String oldVal, boolean notify){
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(key, value);
            // Unlike the typed puts above, putString updates the cache and notifies observers
            // whatever the commit returns.
            boolean isPutOk = editor.commit();
            mValueCache.put(key, value);
            if (notify) notifyDataPrefChange(key, oldVal, value);
            return isPutOk;
        }
    }

}
