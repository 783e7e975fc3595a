/*
 * Builds the configuration request and, on an HTTP 200 reply, copies several dozen server-supplied
 * settings into local preference stores. The request carries the last stored config timestamp and
 * a flag telling whether the native diff library is enabled. Parsing writes mostly into DataPref,
 * and routes a few values to SettingsManager, AppManager and DataPrefBranch. When the reply's
 * timestamp is newer than the stored one, a branch-config request is issued from inside the parse.
 * If that request reports a server error, the stored timestamp is reset to 0. Replies with any
 * other status return their code without writing any setting.
 */
package com.priravan.market.net.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.ShareConfigInfo;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.util.BSDiff;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Fetches the market configuration from the server and stores it locally.
 */
public class ConfigProtocol extends JSONProtocol {

    /**
     * Value returned by getKey() to identify this request.
     */
    public static final String KEY = "GET_CONFIG";

    /**
     * The server domains of the market.
     */
    public static final String MARKET_DOMAINS = "MARKET_DOMAINS";

    public static final String ZHIYOO_DOMAINS = "ZHIYOO_DOMAINS";

    public static final String ALLOWED_REDIRECT_DOWNLOAD_DOMAINS = "ALLOWED_REDIRECT_DOWNLOAD_DOMAINS";

    public static final String KEY_TASK_REFRESH_DELTA_TIME = "KEY_TASK_REFRESH_DELTA_TIME";

    public static final String KEY_PLUGIN_SWITCH = "PLUGIN_SWITCH";

    public static final String KEY_WAP_PART_SIZE = "WAP_PART_SIZE";

    /**
     * Its integer is never stored alone; it is passed together with the SHARE_INFO_TEMPLATE object
     * in a single batchUpdateShare call.
     */
    public static final String PARAM_TYPE = "PARAM_TYPE";

    /**
     * The backup domain.
     */
    public static final String BACKUPDOMAIN = "BACKUPDOMAIN";

    /**
     * The url of "about".
     */
    public static final String ABOUT_URL = "ABOUT_URL";
    /**
     * Compared with the stored about timestamp; only a strictly larger value flags the about
     * page's web cache for clearing.
     */
    public static final String ABOUT_TIMESTAMP = "ABOUT_TIMESTAMP";

    /**
     * The url of terms and conditions
     */
    public static final String TERMS_URL = "TERMS_URL";
    // 条款timestamp
    public static final String TERMS_TIMESTAMP = "TERMS_TIMESTAMP";

    /**
     * The strategy for the check of service is alive or not.
     */
    public static final String CHK_SERVICE_ALIVE_INTERVAL = "CHK_SERVICE_ALIVE_INTERVAL";
    /**
     * The minimal interval for prompting by push.
     */
    public static final String MIN_TIP_INTERVAL_PUSH = "MIN_TIP_INTERVAL_PUSH";
    /**
     * The strategy for the check of connection is alive or not.
     */
    public static final String CHK_CON_ALIVE_INTERVAL = "CHK_CON_ALIVE_INTERVAL";

    // 开屏广告
    public static final String REQ_SPLASH_INTERVAL = "REQ_SPLASH_INTERVAL";

    // 管理应用升级广告条个数
    public static final String SOFT_UPDATE_PAGE_SIZE = "SOFT_UPDATE_PAGE_SIZE";

    // 网络测试URL
    public static final String CONN_TEST_URL = "CONN_TEST_URL";
    /**
     * Read as a long with no explicit default, so an absent key is stored as 0.
     */
    public static final String CONN_FAILURE_REPORT_INTERVAL = "CONN_FAILURE_REPORT_INTERVAL";

    // 全功能增量更新开关
    public static final String DELTA_UPDATE = "DELTA_UPDATE";

    // 双栏标志
    public static final String DOUBLE_COLUMN_FEATURE = "DOUBLE_COLUMN_FEATURE";

    // ping网络质量参数
    // ping的地址
    public static final String PING_HOST = "PING_HOST";
    // 网络质量分析级别
    public static final String NET_ANALYSYS_LEVEL = "NET_ANALYSYS_LEVEL";

    // 获取头像的地址
    public static final String GET_HEADER_URL = "GET_HEADER_URL";

    // 头像默认地址
    public static final String AVATAR_DEFAULT_URL = "AVATAR_DEFAULT_URL";

    // 上传头像地址
    public static final String AVATAR_UPLOAD_URL = "AVATAR_UPLOAD_URL";

    public static final String SHOW_DEFAULT_EBOOK_CAGETORY = "SHOW_DEFAULT_EBOOK_CAGETORY"; // 书城模块默认是否显示
    public static final String EBOOK_CATEGORY_ID = "EBOOK_CATEGORY_ID"; // 书城分类ID

    public static final String SHARE_SWITCH = "SHARE_SWITCH";
    /**
     * Each of these three share keys holds a positional array, and the meaning of each index
     * differs per key, as the parsing code shows.
     */
    public static final String SINA_WEIBO = "SINA_WEIBO";
    public static final String QQZONE = "QQZONE";
    public static final String WEIXIN = "WEIXIN";

    public static final String SHOW_DAILY = "SHOW_DAILY";

    // 信鸽jar包下载
    private static final String PNG_URL = "PNG_URL";
    // 用户初始静默更新开关
    private static final String SILENT_UPDATE = "SILENT_UPDATE";
    /**
     * Stored as the uninstall notification URL; an absent key is written as an empty string.
     */
    private static final String SELF_UNINSTALL_URL = "SELF_UNINSTALL_URL";
    /**
     * Unlike most long settings here, an absent key is stored as -1 rather than 0.
     */
    private static final String NOTI_UPDATE_MIN_INTERVAL = "NOTI_UPDATE_MIN_INTERVAL";
    // 游戏心跳间隔
    private static final String GAME_HEARTBEAT_INTERVAL = "GAME_HEARTBEAT_INTERVAL";
    // push清空nes_id标识字段
    private static final String CLEAR_ALL_PUSH_NES_ID = "CLEAR_ALL_PUSH_NES_ID";

    // 新的更新通知间隔
    private static final String SILENT_NOTI_UPDATE_MIN_INVERTAL = "SILENT_NOTI_UPDATE_MIN_INVERTAL";
    /**
     * The constant's name and its string differ; the server key is the string value, which ends in
     * ON_NET_CHANGE.
     */
    private static final String NOTI_UPDATE_MIN_INTERVAL_NET_CHANGE = "NOTI_UPDATE_MIN_INTERVAL_ON_NET_CHANGE";
    // 下载内容检查长度
    private static final String DOWNLOAD_CONTENT_CHECK_LENGTH = "DOWNLOAD_CONTENT_CHECK_LENGTH";
    // 内容识别易判断为错误的下载内容，包括资源不存在等
    private static final String DOWNLOAD_CONTENT_FAIL = "DOWNLOAD_CONTENT_FAIL";
    // 易判断为下载失败的ContentType的集合
    private static final String DOWNLOAD_CONTENTTYPE_FAIL = "DOWNLOAD_CONTENTTYPE_FAIL";
    private static final String DOWN_NO_CONTENT_USE_HOME_RECOMMEND = "DOWN_NO_CONTENT_USE_HOME_RECOMMEND";
    /**
     * Sent by the server in seconds; parsing multiplies by 1000 and falls back to one day when the
     * key is absent.
     */
    private static final String MARKET_UPDATE_TIP_PERIOD = "MARKET_UPDATE_TIP_PERIOD";
    private static final String UNINSTALLED_TIP_PERIOD = "UNINSTALLED_TIP_PERIOD";
    /**
     * Also in seconds with a seven-day default, converted to milliseconds together with the APK
     * clear time in one setter call.
     */
    private static final String MARKET_CACHE_CLEAR_DELTA_TIME = "MARKET_CACHE_CLEAR_DELTA_TIME";
    private static final String MARKET_APK_CLEAR_DELTA_TIME = "MARKET_APK_CLEAR_DELTA_TIME";
    private static final String CUSTOMER_SERVICE = "CUSTOMER_SERVICE";

    /**
     * Stored as sent with a default of 3000 and no unit conversion, unlike the tip periods.
     */
    private static final String SEARCH_KEYWORDS_PLAY_INTERVAL = "SEARCH_KEYWORDS_PLAY_INTERVAL";

    // 语言搜索开关
    public static final String VOICE_SEARCH = "VOICE_SEARCH";

    // 二维码开关
    public static final String TWO_DIMCODE = "TWO_DIMCODE";

    // 手机清理开关
    public static final String PHONE_CLEAN = "PHONE_CLEAN";

    // 浏览器下载目录
    private static final String BROWSER_DOWNLOAD_PATH = "BROWSER_DOWNLOAD_PATH";

    // 清理级别
    private static final String CLEAR_LEVEL = "CLEAR_LEVEL";

    /**
     * Falls back to 100 when absent.
     */
    private static final String RECENT_GAME_COUNT = "RECENT_GAME_COUNT";

    // WIFI-AP 网关
    private static final String WIFI_AP_GATEWAY = "WIFI_AP_GATEWAY";

    // 大文件清理阈值
    private static final String CLEAR_FILE_LARGE_SIZE = "CLEAR_FILE_LARGE_SIZE";

    // 本地静默升级开关
    private static final String SILENT_UPDATE_SWITCH = "SILENT_UPDATE_SWITCH";

    // 分享图标和分享内容
    public static final String SHARE_INFO_TEMPLATE = "SHARE_INFO_TEMPLATE";

    // 静默下载Skin
    public static final String SKIN_SILENT_DOWNLOAD = "SKIN_SILENT_DOWNLOAD";

    // 动态注册Socket服务端所开启的端口号
    private static final String SOCKET_SERVER_PORT = "SOCKET_SERVER_PORT";

    /**
     * 动态注册入口
     */
    public static final String ACTION_REGISTER_ENTRY = "ACTION_REGISTER_ENTRY";
    /**
     * The constant's name differs from its server key, which is CHECK_CODE.
     */
    private static final String SMS_CHECK_CODE = "CHECK_CODE";

    /**
     * Expected as an array whose first three positions are read in a fixed order.
     */
    private static final String UC_URLS = "UC_URLS";

    /**
     * The server key lacks the underscore in the constant's name; at least three entries are
     * needed for any value to be applied.
     */
    private static final String CMCC_TMS = "CMCCTMS";

    private static final String ANZHI_BBS_HOST = "ANZHI_BBS_HOST";

    // 统计分析参数
    public static final String ANALYSYS_LEVEL = "ANALYSYS_LEVEL";
    public static final String ANALYSYS_INTERVAL = "ANALYSYS_INTERVAL";
    public static final String ANALYSYS_SINTERVAL = "ANALYSYS_SINTERVAL";

    // 重定向参数
    public static final String REDIRECT_OPT_TYPE = "REDIRECT_OPT_TYPE";
    public static final String REDIRECT_CODES = "REDIRECT_CODES";
    public static final String REPORT_HEADER_CODES = "REPORT_HEADER_CODES";

    //装机推荐开关
    public static final String INSTALLED_RECOMMEND="INSTALLED_RECOMMEND";
    //更新推荐开关
    public static final String UPDATE_RECOMMEND="UPDATE_RECOMMEND";
    //启用降级
    public static final String DOWNGRADE_CHECK="DOWNGRADE_CHECK";
    //开启应用转移功能
    public static final String APPS_TRANSFER="APPS_TRANSFER";

    //是否隐藏星空推送开关
    public static final String HIDE_CLOUD_PUSH_SWITCH="HIDE_CLOUD_PUSH_SWITCH";

    //安全开关
    public static final String SWITCH_SECURE="SWITCH_SECURE";
    //配置Launcher应用右上角badge显示红点策略
    public static final String SWITCH_HOME_BADGE="SWITCH_HOME_BADGE";
    //推送级别
    public static final String PUSH_LEVEL="PUSH_LEVEL";
    //通知栏中的广告入口/应用直达广告不再显示
    public static final String HIDE_REAL_PUSH_SWITCH = "HIDE_REAL_PUSH_SWITCH";
    //网络切换提示次数
    public static final String NET_CHANGE_TIP_FREQUENCY = "NET_CHANGE_TIP_FREQUENCY";
    //可能喜欢的应用条数
    public static final String MAYBE_LIKE_SIZE="MAYBE_LIKE_SIZE";
    //可能喜欢的备份条数
    public static final String MAYBE_LIKE_BACK_UP_SIZE="MAYBE_LIKE_BACK_UP_SIZE";

    // 语言识别插件的包名
    public static final String VOICE_SEARCH_PLUGIN_PKG = "VOICE_SEARCH_PLUGIN_PKG";
    /**
     * Written to DataPrefBranch rather than DataPref.
     */
    private static final String WEB_QQ_LOGIN_UA = "WEB_QQ_LOGIN_UA";//web qq登录ua
    /**
     * The parsed value is already in milliseconds, defaults to 24 hours, and is written to
     * DataPrefBranch.
     */
    public static final String MANAGE_SETTING_RED_DOT_INTERVAL = "MANAGE_SETTING_RED_DOT_INTERVAL";
    /**
     * The key of time stamp.
     */
    public static final String TIMESTAMP = "TIMESTAMP";

    //单次注册超时时间
    private static final String ONCE_REGISTER_TIMEROUT = "ONCE_REGISTER_TIMEROUT";

    /**
     * Read when the request is built, for the timestamp, and written by almost every parsed
     * setting.
     */
    private DataPref mDataPref;
    /**
     * Used only for the default silent-update flag.
     */
    private SettingsManager mSettingManager;

    /**
     * Delegates with a null url.
     */
    public ConfigProtocol(Context context) {
        this(context, null);
    }

    /**
     * Both stores are obtained through getInstance when the protocol is built, before any request
     * or parse runs.
     */
    public ConfigProtocol(Context context, String url) {
        super(context, url);
        mDataPref = DataPref.getInstance(context);
        mSettingManager = SettingsManager.getInstance(context);
    }

    /**
     * Protocol version reported to the base class.
     */
    @Override
    public int getVersion() {
        return 16;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * Reports that this request does not need a login.
     */
    @Override
    public boolean loginWhenNeeded() {
        return false;
    }

    /**
     * Adds two fields to the base request object and returns that same object, because
     * JSONObject.put returns the object it was called on. The extra params are ignored.
     */
    @Override
    protected JSONObject onMakeRequest(JSONObject data, Object... params)
            throws JSONException {

        // Becomes 0 after getBranchConfig has reset it following a server error.
        long timestamp = mDataPref.getConfigTimeStamp();
        data.put("NATIVE_LOADED", BSDiff.isNativeEnabled() ? 1 : 0);

        return data.put(TIMESTAMP, timestamp);
    }

    /**
     * Parses only when the status is HTTP 200. Almost every key is read with an opt accessor, so
     * an absent key yields 0, an empty string, null or the stated default, and that value is still
     * passed to its setter. Because the settings are applied one after another, an exception part
     * way through leaves the earlier ones written and the later ones not.
     */
    @Override
    protected int onParseResponse(int statusCode, JSONObject response, Object... params)
            throws JSONException {

        if (HttpURLConnection.HTTP_OK == statusCode) {

            // 网络切换提示次数
            mDataPref.setNetChangeTipFrequency(response.
                    optInt(NET_CHANGE_TIP_FREQUENCY));

            // 推送级别
            int pushLevel = response.optInt(PUSH_LEVEL);
            mDataPref.setPushLevel(pushLevel);

            //设置安全是否开启
            mDataPref.setSwitchSecure(response.optInt(SWITCH_SECURE));

            // parse about URL
            String aboutUrl = response.optString(ABOUT_URL);
            // With a default of 0, an absent about timestamp compares false against any stored
            // value of 0 or more. For example, stored 100 and reply 150 flags the cache for
            // clearing; a missing key gives 0 < 100, so it does not.
            long aboutStamp = response.optLong(ABOUT_TIMESTAMP, 0);
            // Read before the setter below overwrites it, so the comparison uses the previous
            // value.
            long oldAboutStamp = mDataPref.getAboutTimestamp();
            mDataPref.setAboutUrl(aboutUrl, aboutStamp);
            // Remove the old cache html file if the timestamp become new.
            MarketApplication.setClearAboutWebCache(oldAboutStamp < aboutStamp);

            // parse terms url
            String termsUrl = response.optString(TERMS_URL);
            long termsStamp = response.optLong(TERMS_TIMESTAMP, 0);
            // Same read-before-write order as the about page, because setTermsTimestamp replaces
            // this value.
            long oldTermsStamp = mDataPref.getTermsTimestamp();
            mDataPref.setTermsUrl(termsUrl);
            mDataPref.setTermsTimestamp(termsStamp);
            MarketApplication.setClearTermsWebCache(oldTermsStamp < termsStamp);

            // Backup domain.
            JSONArray domains = response.optJSONArray(BACKUPDOMAIN);
            // A missing key passes null to the setter.
            mDataPref.setDownloadDomains(domains);

            /* Services alive strategy. */
            // Vaild interval of checking service alive or not.
            long interval = response.optLong(CHK_SERVICE_ALIVE_INTERVAL);
            mDataPref.setCheckServiceAliveInterval(interval);

            long minPushTipInterval = response.optLong(MIN_TIP_INTERVAL_PUSH);
            mDataPref.setMinPushTipInterval(minPushTipInterval);

            // Vaild interval of checking connection alive or not.
            interval = response.optLong(CHK_CON_ALIVE_INTERVAL);
            mDataPref.setCheckConAliveInterval(interval);

            // 配置信息时间戳
            long curTimestamp = response.optLong(TIMESTAMP, -1);
            // -1 marks an absent TIMESTAMP, which leaves the stored timestamp alone and skips the
            // branch fetch. Otherwise the new value is stored first and then compared. Stored 10
            // and reply 20 stores 20 and fetches the branch config. A reply of 10 or 5 is stored
            // without a fetch, so the stored timestamp can also move backwards.
            if (curTimestamp != -1) {
                long oriTimeStamp = mDataPref.getConfigTimeStamp();
                // Stored before getBranchConfig runs, so a server error there replaces it with 0.
                mDataPref.setConfigTimeStamp(curTimestamp);
                if (oriTimeStamp < curTimestamp) {
                    // Runs a second protocol request from inside this parse, before the remaining
                    // settings are written.
                    getBranchConfig();
                }
            }

            // 下载内容检查长度
            mDataPref.setContentCheckLength(response
                    .optInt(DOWNLOAD_CONTENT_CHECK_LENGTH));
            // 易判断为错误的下载内容
            mDataPref.setErrorContents(response
                    .optJSONArray(DOWNLOAD_CONTENT_FAIL));
            // 易判断为下载失败的ContentType的集合
            mDataPref.setErrorContentTypes(response
                    .optJSONArray(DOWNLOAD_CONTENTTYPE_FAIL));

            // 开屏广告请求间隔
            int splashSpaceTime = response.optInt(REQ_SPLASH_INTERVAL);
            mDataPref.setReqSplashInterval(splashSpaceTime);

            // 管理应用升级广告页面个数
            mDataPref.setSoftUpdatePageSize(response
                    .optInt(SOFT_UPDATE_PAGE_SIZE));

            // 网络测试URL
            mDataPref.setConnTestUrl(response.optString(CONN_TEST_URL));

            long connFailureReportInterval = response
                    .optLong(CONN_FAILURE_REPORT_INTERVAL);
            mDataPref.setConnFailureReportInterval(connFailureReportInterval);
            //每次可能喜欢的应用条数
            mDataPref.setMaybeLikeSize(response.optInt(MAYBE_LIKE_SIZE));
            //可能喜欢的备份条数
            mDataPref.setMaybeLikeBackupSize(response.optInt(MAYBE_LIKE_BACK_UP_SIZE));
            // 是否开启每日推荐
            int dailyOpen = response.optInt(SHOW_DAILY);
            mDataPref.setShowDaily(dailyOpen);

            // 是否开启全功能增量更新
            boolean deltaEnabled = response.optInt(
                    DELTA_UPDATE) == 1;
            // Delta update is enabled only for the exact value 1; an absent key or any other
            // number disables it.
            AppManager appManager = AppManager
                    .getInstance(mContext);
            appManager.setAllDeltaUpdateEnabled(deltaEnabled);

            // 装机推荐和更新推荐开关
            mDataPref.setSwitchInstalledRecomm(response.optInt(INSTALLED_RECOMMEND));
            mDataPref.setSwitchUpdateRecomm(response.optInt(UPDATE_RECOMMEND));

            // 是否在书城中显示默认分类
            mDataPref.setShowDefaultEbookCagetory(response.optInt(
                    SHOW_DEFAULT_EBOOK_CAGETORY, 0) == 1);
            // 书城客户端分类Id
            mDataPref.setEbookCategoryId(response.optInt(EBOOK_CATEGORY_ID));

            // 是否启用双栏样式
            mDataPref.setDoubleColumnFeature(response.optInt(DOUBLE_COLUMN_FEATURE) == 1);

            //是否启用降级检查
            mDataPref.setDemotionInstallation(response.optInt(DOWNGRADE_CHECK)==1);
            // 保存语音搜索插件的包名
            mDataPref.setVoiceSearchPluginPackageName(response.optString(VOICE_SEARCH_PLUGIN_PKG));

            // 设置判断网络质量的级别
            int analysisLevel = response.optInt(NET_ANALYSYS_LEVEL);
            mDataPref.setNetAnalysisLevel(analysisLevel);

            // 设置ping的地址
            mDataPref.setPingHost(response.optString(PING_HOST));

            // 设置获取用户头像的url
            mDataPref.setGetHeaderUrl(response.optString(GET_HEADER_URL));

            // 设置头像默认地址
            mDataPref.setAvatarDefaultUrl(response.optString(AVATAR_DEFAULT_URL));

            // 设置上传头像地址
            String avatarUploadUrl = response.optString(AVATAR_UPLOAD_URL);
            // Unlike the neighbouring URLs, an empty or missing upload URL is not written, so the
            // previously stored one stays.
            if (!TextUtils.isEmpty(avatarUploadUrl)) {
                mDataPref.setAvatarUploadUrl(avatarUploadUrl);
            }

            // 是否启用分享应用
            mDataPref.setSwitchShareApp(response.optInt(SHARE_SWITCH));
            // 设置新浪分享到微博应用信息
            JSONArray sinaJA = response.optJSONArray(SINA_WEIBO);
            // Reads fixed positions 0 to 7; optString yields an empty string for any index past
            // the array's end. A missing key skips the block and leaves the earlier stored info.
            if (null != sinaJA) {
                ShareConfigInfo sinaInfo = new ShareConfigInfo();
                sinaInfo.setAuthoUrl1(sinaJA.optString(0));
                sinaInfo.setAuthoUrl2(sinaJA.optString(1));
                sinaInfo.setRedirectUrl(sinaJA.optString(2));
                sinaInfo.setShareUrl1(sinaJA.optString(3));
                sinaInfo.setShareUrl2(sinaJA.optString(4));
                sinaInfo.setAppId(sinaJA.optString(5));
                sinaInfo.setSecret(sinaJA.optString(6));
                sinaInfo.setIconUrl1(sinaJA.optString(7));
                mDataPref.setSinaShareInfo(sinaInfo);
            }
            //设置QQ空间分享应用信息
            JSONArray qqZoneJA = response.optJSONArray(QQZONE);
            // This layout has no second share URL and no secret, so index 4 is the app id here,
            // not a share URL as in the first array.
            if (null != qqZoneJA) {
                ShareConfigInfo qqZoneInfo = new ShareConfigInfo();
                qqZoneInfo.setAuthoUrl1(qqZoneJA.optString(0));
                qqZoneInfo.setAuthoUrl2(qqZoneJA.optString(1));
                qqZoneInfo.setRedirectUrl(qqZoneJA.optString(2));
                qqZoneInfo.setShareUrl1(qqZoneJA.optString(3));
                qqZoneInfo.setAppId(qqZoneJA.optString(4));
                qqZoneInfo.setIconUrl1(qqZoneJA.optString(5));
                mDataPref.setQQZoneShareInfo(qqZoneInfo);
            }
            // 设置分享到微信应用信息
            JSONArray weixinJA = response.optJSONArray(WEIXIN);
            // Only three slots: the app id, then two icon URLs.
            if (null != weixinJA) {
                ShareConfigInfo weixinInfo = new ShareConfigInfo();
                weixinInfo.setAppId(weixinJA.optString(0));
                weixinInfo.setIconUrl1(weixinJA.optString(1));
                weixinInfo.setIconUrl2(weixinJA.optString(2));
                mDataPref.setWeiXinShareInfo(weixinInfo);
            }

            // 信鸽JAR包获取URL
            mDataPref.setPNGetUrl(response.optString(PNG_URL));

            //默认静默更新开关
            mSettingManager.setDefaultSilentUpdate(
                    response.optInt(SILENT_UPDATE) == 1);

            //自卸载通知URL
            mDataPref.setUninstallNotiUrl(
                    response.optString(SELF_UNINSTALL_URL));

            //升级通知最小间隔
            long notiUpdateMinInterval = response
                    .optLong(NOTI_UPDATE_MIN_INTERVAL, -1L);
            // The -1 default keeps an absent key apart from an explicit 0 sent by the server.
            mDataPref.setNotiUpdateMinInterval(notiUpdateMinInterval);
            //游戏心跳间隔
            mDataPref.setGameHeartbeatInterval(
                    response.optLong(GAME_HEARTBEAT_INTERVAL));
            //是否清空Push里nes_id的标识
            mDataPref.setClearAllPushNewServerIds(
                    response.optInt(CLEAR_ALL_PUSH_NES_ID) == 1);

            //设置静默下载最小通知间隔，-1无限制
            mDataPref.setSilentNotiUpdateMinInterval(response
                    .optLong(SILENT_NOTI_UPDATE_MIN_INVERTAL, -1));
            //设置网络切换状态下的更新，-1无限制
            mDataPref.setNetChangeNotiUpdateMinInterval(response
                    .optLong(NOTI_UPDATE_MIN_INTERVAL_NET_CHANGE, -1));
            //设置下载无果的提示新方式
            mDataPref.setDownNoContentUseHomeCommend(
                    response
                            .optInt(DOWN_NO_CONTENT_USE_HOME_RECOMMEND) == 1);

            // 市场更新提示周期和卸载提示周期（秒转为毫秒）
            mDataPref.setMarketUpdateTipPeriod(response.optLong(MARKET_UPDATE_TIP_PERIOD, 24 * 60 * 60) * 1000);
            // Values arrive in seconds. A missing key gives 86400 * 1000 = 86,400,000 ms, and 3600
            // from the server becomes 3,600,000 ms. The cache and APK clear periods just below
            // follow the same rule with a seven-day default, so 604,800 s becomes 604,800,000 ms.
            mDataPref.setMarketUnInstallTipPeriod(response.optLong(UNINSTALLED_TIP_PERIOD, 24 * 60 * 60) * 1000);

            // 市场缓存和安装包清理的周期
            mDataPref.setMarketCacheClearDeltaTime(response.optLong(
                    MARKET_CACHE_CLEAR_DELTA_TIME, 7 * 24 * 60 * 60) * 1000,
                    response.optLong(MARKET_APK_CLEAR_DELTA_TIME,
                            7 * 24 * 3600) * 1000);

            // 搜索关键字动画播放间隔
            mDataPref.setSearchKeywordsPlayInterval(response.optLong(SEARCH_KEYWORDS_PLAY_INTERVAL, 3000));

            // 客户服务信息
            JSONArray customer = response.optJSONArray(CUSTOMER_SERVICE);
            // Expects up to two inner pairs: index 0 gives the cqq URL and info, and index 1 gives
            // the phone URL and info. Each pair is checked on its own, so one can be updated while
            // the other keeps its old values.
            if (customer != null) {
                JSONArray cqq = customer.optJSONArray(0);
                if (cqq != null) {
                    mDataPref.setCQQURL(cqq.optString(0));
                    mDataPref.setCQQINFO(cqq.optString(1));
                }
                JSONArray cphone = customer.optJSONArray(1);
                if (cphone != null) {
                    mDataPref.setCPhoneURL(cphone.optString(0));
                    mDataPref.setCPhoneINFO(cphone.optString(1));
                }
            }

            // 语音搜索开关
            mDataPref.setVoiceSearch(response.optInt(VOICE_SEARCH, 1));
            // 二维码开关
            mDataPref.setTwoDimcode(response.optInt(TWO_DIMCODE, 1));

            // 手机清理开关
            mDataPref.setPhoneClean(response.optInt(PHONE_CLEAN, 1));

            // 浏览器下载路径数据
            mDataPref.saveBrowserDownPath(response.optJSONArray(BROWSER_DOWNLOAD_PATH));
            // 清理级别
            mDataPref.setClearLevel(response.optInt(CLEAR_LEVEL));

            // Count of recent games
            mDataPref.setRecentGameMaxCNT(response.optInt(RECENT_GAME_COUNT, 100));

            mDataPref.setWifiAPGateway(response.optJSONArray(WIFI_AP_GATEWAY));

            mDataPref.setClearFileLargeSize(response.optLong(CLEAR_FILE_LARGE_SIZE, 10485760));

            mDataPref.setSilentUpdateSwitch(response.optInt(SILENT_UPDATE_SWITCH));

            mDataPref.setSocketServerPort(response
                    .optJSONArray(SOCKET_SERVER_PORT));
            mDataPref.setRegisterEntry(response.optInt(ACTION_REGISTER_ENTRY));
            // Read by a literal key, with no constant declared for it.
            mDataPref.setSDKMap(response.optString("SDK_MAP"));
            mDataPref.setSMSCheckcode(response.optJSONArray(SMS_CHECK_CODE));

            // An absent template arrives as null and an absent type as 0, and both go to the same
            // call.
            mDataPref.batchUpdateShare(response.optInt(PARAM_TYPE), response.optJSONObject(SHARE_INFO_TEMPLATE));
            //静默下载Skin
            mDataPref.setSkinSlientDownload(response.optInt(SKIN_SILENT_DOWNLOAD) == 1);

            // 单次注册超时时间
            mDataPref.setOnceRegisterTimeout(response.optInt(ONCE_REGISTER_TIMEROUT));

            JSONArray ucUrls = response.optJSONArray(UC_URLS);
            // Needs at least one element, then reads three positions; slots beyond the array's
            // length come back as empty strings, so a one-element array clears the second and
            // third URLs.
            if (ucUrls != null && ucUrls.length() > 0) {
                mDataPref.setSDKMainURL(ucUrls.optString(0));
                mDataPref.setSDKWapURL(ucUrls.optString(1));
                mDataPref.setTMSMainURL(ucUrls.optString(2));
            }

            // 统计分析参数
            mDataPref.setAnalysisLevel(response.optInt(ANALYSYS_LEVEL, 0x1FF));
            mDataPref.setAnalysisInterval(response.optLong(ANALYSYS_INTERVAL));
            mDataPref.setAnalysisSInterval(response.optLong(ANALYSYS_SINTERVAL));

            // 重定向参数
            mDataPref.setRedirectOptType(response.optInt(REDIRECT_OPT_TYPE, 0)); // 默认0
            mDataPref.setRedirectCodes(response.optJSONArray(REDIRECT_CODES));
            mDataPref.setReportHeaderCodes(response.optJSONArray(REPORT_HEADER_CODES));
            mDataPref.setAllowedDownloadDomains(response.optJSONArray(ALLOWED_REDIRECT_DOWNLOAD_DOMAINS));

            mDataPref.setTaskRefreshDeltaTime(response.optLong(KEY_TASK_REFRESH_DELTA_TIME));
            // Uses getJSONArray rather than optJSONArray, so a reply without a PLUGIN_SWITCH array
            // throws JSONException here. The exception leaves the method, and every setting after
            // this point is not written for that reply.
            mDataPref.setManagerPluginList(response.getJSONArray(KEY_PLUGIN_SWITCH));
            // Defaults to 1024 * 1024 = 1,048,576 when absent.
            mDataPref.setWapDownloadPartSize(response.optLong(KEY_WAP_PART_SIZE, 1024 * 1024));

            mDataPref.setMarketDomains(response.optJSONArray(MARKET_DOMAINS));
            //脚印域名
            mDataPref.setZhiyooDomains(response
                    .optJSONArray(ZHIYOO_DOMAINS));

            //MANAGE_SETTING_RED_DOT_INTERVAL，默认24小时
            DataPrefBranch.getInstance(mContext)
                    .setPermissionRedDotShowTime(response.optLong(MANAGE_SETTING_RED_DOT_INTERVAL, 24 * 3600 * 1000));

            // CMCC TMS 配置：请求时间戳、appkey、appid
            JSONArray jsonArray = response.optJSONArray(CMCC_TMS);
            // An array with fewer than three entries is ignored as a whole, not applied in part.
            // This differs from UC_URLS, which accepts any non-empty array.
            if (jsonArray != null && jsonArray.length() >= 3) {
                DataPrefBranch instance = DataPrefBranch.getInstance(mContext);
                instance.setCmccTmsReq(jsonArray.optLong(0, 0));
                instance.setCmccAppkey(jsonArray.optString(1, ""));
                instance.setCmccAppId(jsonArray.optString(2, ""));
            }

            //WEB_QQ_LOGIN_UA
            DataPrefBranch.getInstance(mContext)
                    .setWebQQLoginUA(response.optString(WEB_QQ_LOGIN_UA));
        }
        // Returned unchanged whether or not it was 200, so callers see the raw HTTP status.
        return statusCode;
    }

    /**
     * Requests branch configuration through ConfigBranch1Protocol. When isServerError judges the
     * returned event a server error, the stored config timestamp becomes 0. The next onMakeRequest
     * then sends 0, and the next parsed timestamp above 0 triggers this fetch again.
     */
    private void getBranchConfig() {
        ConfigBranch1Protocol protocol = new ConfigBranch1Protocol(
                mContext);
        int event = protocol.request();
        if (isServerError(event)) {
            if (mDataPref != null) {
                mDataPref.setConfigTimeStamp(0l);
            }
        }
    }

}
