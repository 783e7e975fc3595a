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

public class DataPref {
	private static DataPref sInstance;
	private Context mContext;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	public static final String TAG_USERNAME = "land";
	private static final String TAG_RESOLUTION = "RESOLUTION";
	/**
	 * The trailing digit is part of the stored key, so changing it makes every install fall back
	 * to SHOW_DAILY_DEFAULT_VALUE.
	 */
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
    private static ArrayList<String> searchStrings;
    public HashMap<String, String> mSearchAppMap;
    public List<String> mSearchAppPackages;
    public List<String> mSearchAppnames;
    public List<String> mSearchKeywords;
    public List<String> retKey;
    private static final String KEY_SUSPENDED_TASKS = "KEY_SUSPENDED_TASKS";
    /**
     * Null means the suspended task ids have not been loaded from KEY_SUSPENDED_TASKS yet.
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

    /**
     * This is an int constant, not a preference key, even though its name begins with KEY_.
     */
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
    private static List<AppInfo> checkedList;
    //非卸载列表
    public static Vector<AppInfo> necessarycheckedList;

    /**
     * The numeric suffix is part of the key; changing it abandons values already saved under the
     * old name.
     */
    public static final String TAG_RECOMMEND_INSTALL_STATE = "TAG_RECOMMEND_INSTALL_STATE6694";
    public static final String TAG_RECOMMEND_INSTALL_DISPLAY_TMS = "TAG_RECOMMEND_INSTALL_DISPLAY_TMS";
    public static final String TAG_RECOMMEND_INSTALL_DISPLAY_INTERVAL = "TAG_R_INSTALL_DISPLAY_INTERVAL";

    //扩展原生sp只能获取值的限制，添加缓存池
    private String mPNG_URL_Cache = null;
    private CachePref mCachePref;
    private Object mPrefRWLock;
    private Object mSessionRWLock;
    private List<DataPrefObserver> mDataPreObs;
    private Map<String, Object> mValueCache;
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
    /**
     * This constant ends in '=', so it is meant as a cookie prefix to which the session value is
     * appended, not as a preference key.
     */
    public static final String PHPSESSID = "PHPSESSID=";

    private SparseIntArray mDailyStyles = new SparseIntArray();
    private int mHomeSoaringCount;
    private int mAppHotCount;
    private int mGameHotCount;
    private int mAppRankCount;
    private List<String> mAccessApiIPs;
    private static final String TAG_ALIX_PAY_FOR_INTRODUCTIONACTIVITY = "TAPI";
    // For Content Check
    private Map<String, Integer> mErrorContentTypes;
    private List<String> mErrorContents;
    private String[] mMarketDomainArray;
    private String[] mDomainArray;
    private String[] mAllowedDomainArray;
    private String[] mZhiyooDomainArray;
    private Object mErrorContentLock = new Object();
    private Object mErrorContentTypeLock = new Object();
    /**
     * -1 means the check length has not been loaded yet; any real length is zero or greater.
     */
    private int mContentCheckLength = -1;
    /**
     * These share flags are distinct powers of two, so several targets can be combined in one int;
     * for example, QQ friend plus SMS is 4 | 32 = 36.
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
     * Null until loaded; access is meant to go through mDeltaUpdateBlacklistLock.
     */
    private List<Long> mDeltaUpdateBlacklist = null;
    private Object mDeltaUpdateBlacklistLock = new Object();
    /**
     * Null means the enabled state has not been read yet; it is a boxed Boolean so that this third
     * state can exist.
     */
    private Boolean mDeltaUpdateEnabled = null;

    private Object mSynConfLock = new Object();
    /**
     * All the sync-config fields start at -1, meaning not yet read from preferences, so a stored 0
     * can be told apart from a missing value. They are meant to be read and written under
     * mSynConfLock.
     */
    private int mSynConfFrequency = -1;
    private int mSynConfTimes = -1;
    private long mSynConfStartMS = -1;
    private long mSynConfLastMS = -1;
    private long mSynConfMinInterval = -1;
    private Object mPushLock = new Object();
    /**
     * Same -1 convention as the sync-config fields, guarded by mPushLock.
     */
    private int mPushTimes = -1;
    private long mPushStartMS = -1;
    private long mPushLastMS = -1;
    private Object mTextLinkLock = new Object();
    private Object mAutoInstallTextLock = new Object();

    private String NIGHT_MODEL_SWITCH = "NIGHT_MODEL_SWITCH";
    private String NIGHT_MODEL_BRIGHT = "NIGHT_MODEL_BRIGHT";

    private int mNewMark = 0;

    private boolean mGoldMallForDuiba = true;

    private long mOtherSwitchFlg = 0;
    private long mOtherSwitchFlg1 = 2;

    Properties di = null;
    private int mRedirectOptType = -1;
    private int[] mReportHeaderCode;
    private int[] mRedirectCode;

    SparseIntArray cooperateSwF = new SparseIntArray();

    /**
     * Private so that instances come only through the sInstance holder. The steps below read
     * preferences directly, so getSharedPreferences() must work before any cache or observer is
     * used.
     */
    private DataPref(Context context){
		mContext = context;
        // These two lists are static but are replaced on every construction, so building a second
        // instance drops whatever the first one had collected.
        checkedList = new ArrayList<AppInfo>();
        necessarycheckedList = new Vector<AppInfo>();
        mPrefRWLock = new Object();
        mSessionRWLock = new Object();
        mCachePref = new CachePref();
        mDataPreObs = new ArrayList<DataPrefObserver>();
        // The value cache is wrapped for synchronization because it is read and written from
        // several threads, including the background executor; iteration over it still needs an
        // external lock on the map.
        mValueCache = Collections.<String, Object>synchronizedMap(new HashMap<String, Object>());
        // The switch word is read once here, so later changes in preferences under this key are
        // not seen until a new instance is built; the literal is only the default used when the
        // key has never been written.
        mOtherSwitchFlg = getSharedPreferences().getLong("KEY_OSWCHS", 8323598336L);
        // Unlike the line above, the default here is the field's own initializer, so an absent key
        // leaves this flag at 2.
        mOtherSwitchFlg1 = getSharedPreferences().getLong("asdfaOS345S", mOtherSwitchFlg1);
        // 初始化搜索常用关键字
        loadSearchKeywords();
        // 初始化应用匹配列表
        loadSearchAppName();
        // 获取sessionID
        synchronized (mSessionRWLock) {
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
                // Each key is checked before its removal so that no editor is created and
                // committed when the key is already absent, which is the usual case after the
                // first run.
                if(getSharedPreferences().contains("KI"))
                {
                    // commit() writes synchronously and is acceptable here only because this runs
                    // off the calling thread; each removal commits on its own, so a failure on one
                    // key does not stop the others.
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
                // "SIMSN" is the same string as KEY_SIMSN_OLD, so this removes the value stored
                // under the old serial key while the current one under KEY_SIMSN is kept.
                if(getSharedPreferences().contains("SIMSN"))
                {
                    getSharedPreferences().edit().remove("SIMSN").commit();
                }
            }
        });

    }

	/**
	 * Observers receive the key with its old and new values; either value may be null when the key
	 * was absent before or has been removed.
	 */
	public interface DataPrefObserver {
		public void onDataPrefChange(String key, Object oldValue, Object newValue);
	}
}
