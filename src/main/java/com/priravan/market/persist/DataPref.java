package com.priravan.market.persist;

/**
 * @Description: 持久化容器
 */
public class DataPref {
   

    /**
     * The key strings below are what is written to storage, not the constant names. Changing a
     * value makes previously saved data unreachable under the new key.
     */
    private static final String CACHE_NAME = "cache";
    private static final String KEY_NOTI_UPDATE_TMS = "KNOTIUPDATETMS";
    private static final String KEY_NOTI_UPDATE_MIN_INTERVAL = "KNOTIUPDATEMININTERVAL";
    private static final String KEY_NOTI_UPDATE_NET_CHANGE_TMS = "KNOTIUPDATENETCHANGETMS";
    private static final String KEY_NOTI_UPDATE_NET_CHANGE_MIN_INTERVAL = "KNOTIUPDATENETCHANGEMININTERVAL";
    /**
     * A single entry holds the whole notification id collection.
     */
    private static final String KEY_NOTIFICATION_ID_SET = "NOTIFICATION_ID_SET";
    /**
     * The two sort-by keys are separate, so each list keeps its own order.
     */
    private static final String KEY_CURRENT_APK_SORT_BY = "KEY_CURRENT_APK_SORT_BY";
    private static final String KEY_CURRENT_INSTALLED_SORT_BY = "KEY_CURRENT_INSTALLED_SORT_BY";

    private static final String KEY_MANAGE_MAEK_FLAG = "KEY_MANAGE_MAEK_FLAG";

    private static final String KEY_PREFS_TIMESTAMP = "KEY_PREFS_TIMESTAMP";

    private static final String KEY_PHONE_NAME = "KEY_PHONE_NAME";

    private static final String KEY_CONFIG_SWITCH_SHARE_APP = "KEY_CONFIG_SWITCH_SHARE_APP";

    /** IMEI 后期弃用 */
    private static final String KEY_IMEI_OLD = "KI";
    /**
     * This key is paired with KEY_IMEI_OLD, and the two values must stay distinct.
     */
    private static final String KEY_IMEI = "K_DEV_EI";
    /** 手机识别码 */
    private static final String KEY_IMSI_OLD = "SIMIMSI";
    /**
     * This key is paired with KEY_IMSI_OLD, and the two values must stay distinct.
     */
    private static final String KEY_IMSI = "K_DEV_SI";
    /** MAC 地址 */
    private static final String KEY_MAC_ADDRESS_OLD = "MAC_ADDRESS";
    /**
     * This key is paired with KEY_MAC_ADDRESS_OLD, and the two values must stay distinct.
     */
    private static final String KEY_MAC_ADDRESS = "K_DEV_MC";
    /** IP 地址 */
    private static final String KEY_IP = "IP";

    private static final String KEY_ANDROID_ID = "K_ANDROID_ID";
    private static final String KEY_KILL_BACKGROUND = "KEY_KILL_BACKGROUND";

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
    private static final String KEY_OSWCHS = "KEY_OSWCHS";
    private static final String KEY_OSWCHS1 = "asdfaOS345S";
    private static final String KEY_L_I_LAST_ID = "KEY_L_I_LAST_ID";
    private static final String FRAME_TIMESTAMP = "FRAME_TIMESTAMP";
    private static final String KEY_FLAG_NUM1 = "FLNGMKEY";
    private static final String KEY_DESK_TOP_IS_EXIST = "DESK_TOP_IS_EXIST";
    private static final String KEY_DESK_TOP_UPDATE_TIME = "KEY_DESK_TOP_UPDATE_TIME";
    private static final String KEY_LOGIN_STATE = "LOGIN_STATE";
    private static final String KEY_LOGIN_TIME = "KEY_LOGIN_TIME";
    /**
     * Public keys in this file are shared with outside classes. Renaming the string breaks every
     * reader that stores under it.
     */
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

    /**
     * This key must not equal KEY_CLEAN_DEEP_LEVEL_BD's value, or the two clean levels would
     * overwrite each other.
     */
    private static final String KEY_CLEAN_DEEP_LEVEL_TC = "KEY_CLEAN_DEEP_LEVEL_TC";

    /**
     * The stored key omits the _BD suffix its name carries. Keep the string as it is so existing
     * values still load.
     */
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

    /**
     * These two are int values, not storage keys, despite sitting among the keys.
     */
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
    /**
     * This value differs from the constant name: the stored key has LOGINBACK without an
     * underscore.
     */
    private static final String KEY_FOLLOW_APP_REQ_TIMESTAMP_LOGIN_BACK = "KEY_FOLLOW_APP_REQ_TIMESTAMP_LOGINBACK";
    private static final String KEY_FOLLOW_APP_REQ_TIMESTAMP = "KEY_FOLLOW_APP_REQ_TIMESTAMP";

    /**
     * The stored string is KEY_ADOWNLOAD_DOMAINS. It is distinct from KEY_DOWNLOAD_DOMAINS's
     * value, so the two lists are kept apart.
     */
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

    /**
     * The _8 suffix is part of the stored key. Changing it makes the saved timestamp unreadable,
     * so it reads as never set.
     */
    private static final String GET_BACK_AD_TIMESTAMP = "GET_BACK_AD_TIMESTAMP_8";
    private static final String KEY_BACK_AD = "KEY_BACK_AD";

    public static final String GIFT_CNT = "GIFT_CNT";// 礼包中心，礼包更新数量
    /**
     * This holds the same string as GIFT_LIST_TIMESTEMP, so both constants read and write one
     * stored entry. Changing either value splits them into two separate entries.
     */
    private static final String GIFT_Center_TIMESTEMP = "GIFT_LIST_TIMESTEMP";
    /**
     * This holds the same string as GIFT_LIST_READED, so both constants address one stored entry.
     * Keep the two values equal unless the split is meant.
     */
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
    /**
     * This key must stay different from KEY_ALLOWED_DOWNLOAD_DOMAINS's value, or the two domain
     * lists would share storage.
     */
    private static final String KEY_DOWNLOAD_DOMAINS = "KEY_DOWNLOAD_DOMAINS";
    private static final String KEY_HOME_FEATURE_STYLE = "KEY_HOME_FEATURE_STYLE";

    private static final String KEY_LOCAL_HEADER = "KEY_LOCAL_HEADER";

    public static final String KEY_PLUGIN_SWITCH = "PLUGIN_SWITCH";

    private static final String DOWN_NO_CONTENT_USE_HOME_COMMEND = "DOWN_NO_CONTENT_USE_HOME_COMMEND";

    private static final String KEY_MY_GAME_GIFT = "KEY_MY_GAME_GIFT";
    /**
     * The stored key is the shorter KEY_CP_TIME_PUSH, not the constant name.
     */
    private static final String KEY_COUSTOM_PUSH_TIME_STAMP = "KEY_CP_TIME_PUSH";

    private static final String KEY_GAME_HEARTBEAT_INTERVAL = "GAME_HEARTBEAT_INTERVAL";

    public static final String FAV_CNT = "FAV_CNT";
    public static final String INVITE_INSTALL_PID = "INVITE_INSTALL_PID";
    public static final String INVITE_CODE_PID = "INVITE_CODE_PID";
    public static final String INVITE_CODE = "INVITE_CODE";

    /**
     * The stored key is just CONTACT, so any other code using that same string reads and writes
     * this entry.
     */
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
    /**
     * CON_MAX_ID and the ANALYSYS_* keys are public. Their stored strings must match whatever
     * other classes expect.
     */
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

}
