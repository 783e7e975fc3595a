/*
 * Sends a configuration request carrying the stored config timestamp and a flag for whether the
 * native diff library loaded. On a 200 response it copies dozens of server values into AppPrefs,
 * AppSettings, AppPrefs2 and AppManager, one after another. Nearly every read uses optX with a
 * default, so a missing key stores zero, an empty string or the stated default instead of failing.
 * PLUGIN_SWITCH is the one read done with getJSONArray. When the received TIMESTAMP is newer than
 * the stored one, a follow-up ConfigBranch1Protocol is sent, and if it succeeds the stored
 * timestamp is reset to 0.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.util.BSDiff;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequest extends ProtocolRequest {

    /**
     * Preference store that supplies the timestamp sent in the request and receives almost every
     * value from the response.
     */
    private AppPrefs config;

    /**
     * Only used to store the SILENT_UPDATE flag; every other value goes to config, AppPrefs2 or
     * AppManager.
     */
    private AppSettings settings;
    
    public ConfigRequest(Context context) {
        // A null continuation message is passed on to the two-argument constructor.
        this(context, null);
    }
    
    public ConfigRequest(Context context, String nextContinueMsg) {
        super(context, nextContinueMsg);
        config = AppPrefs.getInstance(context);
        settings = AppSettings.getInstance(context);
    }

    @Override
    public boolean isTokenRequired() {
        // The request is allowed to go out without a token.
        return false;
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject body, Object[] args) throws JSONException {
        // After getCachePrefix succeeds this value is 0, so the next request sends TIMESTAMP 0.
        long timestamp = config.getConfigTimestamp();
        // Sent as 1 when BSDiff reports its native code loaded, otherwise 0.
        int nativeLoad = BSDiff.isLoaded() ? 1 : 0;
        body.put("NATIVE_LOADED", nativeLoad);
        body.put("TIMESTAMP", timestamp);
        return body;
    }

    @Override
    protected int parseResponseBody(int headCode, JSONObject body, Object[] args) throws JSONException {
        // Any code other than 200 leaves all stored settings untouched, and the code is returned
        // as is.
        if (200 == headCode) {
            config.setNetChangeTipFrequency(body.optInt("NET_CHANGE_TIP_FREQUENCY"));
            int pushLevel = body.optInt("PUSH_LEVEL");
            config.setPushLevel(pushLevel);

            config.setSwitchSecure(body.optInt("SWITCH_SECURE"));

            //关于的URL地址和时间戳
            String aboutUrl = body.optString("ABOUT_URL");
            // An absent ABOUT_TIMESTAMP reads as 0, so the updated flag stays false unless the
            // stored value is negative.
            long aboutTimestamp = body.optLong("ABOUT_TIMESTAMP", 0);
            // The old value must be read before setAboutUrl overwrites it. Example: stored 100 and
            // received 150 gives setAboutUpdated(true); stored 150 and received 150 gives false.
            long currentAboutTimestamp = config.getAboutTimestamp();
            config.setAboutUrl(aboutUrl, aboutTimestamp);
            MarketApplication.setAboutUpdated(currentAboutTimestamp < aboutTimestamp);

            //条款的URL地址和时间戳
            String termsUrl = body.optString("TERMS_URL");
            // Same pattern as the about page: an absent key is 0, and the comparison uses the
            // value read before it is saved.
            long termsTimestamp = body.optLong("TERMS_TIMESTAMP", 0);
            long currentTermsTimestamp = config.getTermsTimestamp();
            config.setTermsUrl(termsUrl);
            config.setTermsTimestamp(termsTimestamp);
            // Example: stored 0 and received 20 marks the terms as updated; a missing
            // TERMS_TIMESTAMP never does when the stored value is 0 or more.
            MarketApplication.setTermsUpdated(currentTermsTimestamp < termsTimestamp);

            // optJSONArray yields null when BACKUPDOMAIN is absent or not an array, and that null
            // is passed straight to the setter.
            JSONArray urls = body.optJSONArray("BACKUPDOMAIN");
            config.setDownloadDomains(urls);

            config.setAliveServiceInterval(body.optLong("CHK_SERVICE_ALIVE_INTERVAL"));

            config.setMinTipIntervalPush(body.optLong("MIN_TIP_INTERVAL_PUSH"));

            config.setAliveConInterval(body.optLong("CHK_CON_ALIVE_INTERVAL"));

            // -1 marks an absent or non-numeric TIMESTAMP; in that case the stored timestamp is
            // neither changed nor compared.
            long timestamp = body.optLong("TIMESTAMP", -1);
            if (-1 != timestamp) {
                long originTimestamp = config.getConfigTimestamp();
                config.setConfigTimestamp(timestamp);
                // Example: stored 10 and received 12 saves 12 and then calls getCachePrefix, which
                // may set it back to 0. Receiving 10 or less only saves the value.
                if (originTimestamp < timestamp) {
                    //配置有更新
                    getCachePrefix();
                }
            }
            
            // 检测错误内容的长度
            config.setDownloadErrorContentCheckLength(body.optInt("DOWNLOAD_CONTENT_CHECK_LENGTH"));
            config.setDownloadErrorContents(body.optJSONArray("DOWNLOAD_CONTENT_FAIL"));
            config.setDownloadErrorContentTypes(body.optJSONArray("DOWNLOAD_CONTENTTYPE_FAIL"));
            
            // 启动页广告
            config.setSplashInterval(body.optInt("REQ_SPLASH_INTERVAL"));
            config.setSoftUpdatePageSize(body.optInt("SOFT_UPDATE_PAGE_SIZE"));
            config.setConnTestUrl(body.optString("CONN_TEST_URL"));
            config.setConnFailureReportInterval(body.optLong("CONN_FAILURE_REPORT_INTERVAL"));
            
            config.setMaybeLikeSize(body.optInt("MAYBE_LIKE_SIZE"));
            config.setMaybeLikeBackUpSize(body.optInt("MAYBE_LIKE_BACK_UP_SIZE"));
            // 是否显示每日好货
            config.setShowDaily4(body.optInt("SHOW_DAILY"));
            // 是否打开允许下载差分包的开关(1:打开,0:关闭)
            boolean isOpenDeltaSwitch = body.optInt("DELTA_UPDATE") == 1 ? true : false;
            // Delta updates are enabled only when DELTA_UPDATE is exactly 1; absent or any other
            // value disables them.
            AppManager.getInstance(context).setDeltaUpdateEnabled(isOpenDeltaSwitch);

            config.setInstalledRecommend(body.optInt("INSTALLED_RECOMMEND"));
            config.setUpdateRecommend(body.optInt("UPDATE_RECOMMEND"));

            // 是否显示首页默认电子书分类
            config.setShowDefaultEbookCategory(body.optInt("SHOW_DEFAULT_EBOOK_CAGETORY") == 1);
            // 默认电子书分类ID. 默认0
            config.setEbookCategoryId(body.optInt("EBOOK_CATEGORY_ID"));

            // 是否使用双列官方频道GUI
            config.setDoubleColumnFeature(body.optInt("DOUBLE_COLUMN_FEATURE") == 1);
            // 是否进行降级检测
            config.setDowngradeCheck(body.optInt("DOWNGRADE_CHECK") == 1);
            // 语音搜索配置
            config.setVoiceSearchPlugin(body.optString("VOICE_SEARCH_PLUGIN_PKG"));

            // 网络监测相关配置
            config.setNetAnalysisLevel(body.optInt("NET_ANALYSYS_LEVEL"));
            config.setPingHost(body.optString("PING_HOST"));
            config.setGetHeaderUrl(body.optString("GET_HEADER_URL"));

            // 默认头像的地址和上传头像的地址
            config.setAvatarDefaultUrl(body.optString("AVATAR_DEFAULT_URL"));
            String avatarUploadUrl = body.optString("AVATAR_UPLOAD_URL");
            // An empty or missing AVATAR_UPLOAD_URL keeps the previously stored value, unlike the
            // other string keys, which are overwritten with the empty string.
            if (!TextUtils.isEmpty(avatarUploadUrl)) {
                config.setAvatarUploadUrl(avatarUploadUrl);
            }
            // 第三方社交应用分享开关
            config.setConfigSwitchShareApp(body.optInt("SHARE_SWITCH"));

            // 新浪微博配置
            JSONArray sinaWeiboConf = body.optJSONArray("SINA_WEIBO");
            if (sinaWeiboConf != null) {
                // SINA_WEIBO is read by position (0 auth, 1 token, 2 redirect, 3 scope, 4 user
                // info, 5 app key, 6 secret, 7 share URL); a short array yields "" for the missing
                // slots.
                DeviceInfo sinaWeiboInfo = new DeviceInfo();
                sinaWeiboInfo.setAuthUrl(sinaWeiboConf.optString(0));
                sinaWeiboInfo.setTokenUrl(sinaWeiboConf.optString(1));
                sinaWeiboInfo.setRedirectUrl(sinaWeiboConf.optString(2));
                sinaWeiboInfo.setScope(sinaWeiboConf.optString(3));
                sinaWeiboInfo.setUserInfoUrl(sinaWeiboConf.optString(4));
                sinaWeiboInfo.setAppKey(sinaWeiboConf.optString(5));
                sinaWeiboInfo.setAppSecret(sinaWeiboConf.optString(6));
                sinaWeiboInfo.setShareUrl(sinaWeiboConf.optString(7));

                config.setSinaWeiboInfo(sinaWeiboInfo);
            }
            // qq空间配置
            JSONArray qqZoneConf = body.optJSONArray("QQZONE");
            if (qqZoneConf != null) {
                // QQZONE uses a six-slot layout that differs from the Weibo one: index 4 is the
                // app key and index 5 the share URL.
                DeviceInfo qqZoneInfo = new DeviceInfo();
                qqZoneInfo.setAuthUrl(qqZoneConf.optString(0));
                qqZoneInfo.setTokenUrl(qqZoneConf.optString(1));
                qqZoneInfo.setRedirectUrl(qqZoneConf.optString(2));
                qqZoneInfo.setScope(qqZoneConf.optString(3));
                qqZoneInfo.setAppKey(qqZoneConf.optString(4));
                qqZoneInfo.setShareUrl(qqZoneConf.optString(5));

                config.setQqZoneInfo(qqZoneInfo);
            }
            // 微信分享配置
            JSONArray weixinConf = body.optJSONArray("WEIXIN");
            if (weixinConf != null) {
                // WEIXIN holds three slots: app key, share URL, app name.
                DeviceInfo weixinInfo = new DeviceInfo();
                weixinInfo.setAppKey(weixinConf.optString(0));
                weixinInfo.setShareUrl(weixinConf.optString(1));
                weixinInfo.setAppName(weixinConf.optString(2));

                config.setWeixinInfo(weixinInfo);
            }
            config.setPngUrl(body.optString("PNG_URL"));
            
            // The flag is true only for SILENT_UPDATE == 1 and is stored in AppSettings rather
            // than config.
            settings.setSilentUpdate(body.optInt("SILENT_UPDATE") == 1);
            config.setSelfUninstallUrl(body.optString("SELF_UNINSTALL_URL"));
            //更新提示的最小间隔
            config.setNotiUpdateMinInterval(body.optLong("NOTI_UPDATE_MIN_INTERVAL", -1));
            //游戏心跳间隔
            config.setGameHeartbeatInterval(body.optLong("GAME_HEARTBEAT_INTERVAL"));
            
			config.setClearAllPushNesId(body.optInt("CLEAR_ALL_PUSH_NES_ID") == 1);
			//静默更新默认间隔
			config.setSilentNotiUpdateMinInterval(body.optLong("SILENT_NOTI_UPDATE_MIN_INVERTAL", -1));
			//网络切换时再次提示更新默认间隔
			config.setNotiUpdateMinIntervalOnNetChange(body.optLong("NOTI_UPDATE_MIN_INTERVAL_ON_NET_CHANGE", -1));
			
			// 如果没有可下载的软件,直接使用概览页面的数据填充
			config.setDownNoContentUseHomeRecommend(body.optInt("DOWN_NO_CONTENT_USE_HOME_RECOMMEND") == 1);

			// 市场更新安装提示的时间间隔默认为一天(秒)
            config.setMarketUpdateTipPeriod(body.optLong("MARKET_UPDATE_TIP_PERIOD", 86400L) * 1000L);
            // 卸载后再次提示的间隔
            config.setUninstalledTipPeriod(body.optLong("UNINSTALLED_TIP_PERIOD", 86400L) * 1000L);
            
            // 缓存目录, APK存放目录清理间隔(毫秒), 默认7天(秒)
            config.setClearDeltaTimes(body.optLong("MARKET_CACHE_CLEAR_DELTA_TIME", 604800L) * 1000L, 
            		body.optLong("MARKET_APK_CLEAR_DELTA_TIME", 604800L) * 1000L);
            
            // 预搜词播放间隔（单位：毫秒）
            config.setSearchKeywordsPlayInterval(body.optLong("SEARCH_KEYWORDS_PLAY_INTERVAL", 3000L));

            // 官方客服的联系方式
            JSONArray csArray = body.optJSONArray("CUSTOMER_SERVICE");
            // CUSTOMER_SERVICE is expected as an array of [label, contact] pairs; only the first
            // two pairs are read, and either may be absent.
            if (csArray != null) {
                JSONArray array1 = csArray.optJSONArray(0);
                if (array1 != null) {
                    config.setPrimaryServiceLabel(array1.optString(0));
                    config.setPrimaryServiceContact(array1.optString(1));
                }
                // The same variable is reused for the second pair; if that slot is not an array,
                // the secondary contact stays as it was.
                array1 = csArray.optJSONArray(1);
                if (array1 != null) {
                    config.setSecondaryServiceLabel(array1.optString(0));
                    config.setSecondaryServiceContact(array1.optString(1));
                }
            }
            // 搜索栏的语音、二维码、清理icon标识
            config.setVoiceSearchIcon(body.optInt("VOICE_SEARCH", 1));
            // The search-bar icon flags default to 1 when their keys are absent, unlike most int
            // keys here, which default to 0.
            config.setTwoDimCodeIcon(body.optInt("TWO_DIMCODE", 1));
            config.setPhoneCleanIcon(body.optInt("PHONE_CLEAN", 1));
            // 浏览器下载路径
            config.setBrowserDownloadPaths(body.optJSONArray("BROWSER_DOWNLOAD_PATH"));
            // 清理垃圾级别
            config.setClearLevel(body.optInt("CLEAR_LEVEL"));
            // Defaults to 100 when RECENT_GAME_COUNT is absent.
            config.setRecentGameCount(body.optInt("RECENT_GAME_COUNT", 100));
            // wlan网关配置
            config.setWifiApGateways(body.optJSONArray("WIFI_AP_GATEWAY"));
            // 大文件大小阈值，默认是10兆
            config.setClearFileLargeSize(body.optLong("CLEAR_FILE_LARGE_SIZE", 10 * 1024 * 1024));
            // 静默更新开关
            config.setSilentUpdateSwitch(body.optInt("SILENT_UPDATE_SWITCH"));
            
            // socket的端口号
            config.setSocketServerPorts(body.optJSONArray("SOCKET_SERVER_PORT"));
            // 是否开启动作注册
            config.setActionRegisterEntry(body.optInt("ACTION_REGISTER_ENTRY"));
            // sdk信息
            config.setSdkMap(body.optString("SDK_MAP"));
            // 验证码配置
            config.setCheckCodes(body.optJSONArray("CHECK_CODE"));
            // 分享数据配置
            config.setShareInfoTemplate(body.optInt("PARAM_TYPE"), body.optJSONObject("SHARE_INFO_TEMPLATE"));
            // 皮肤静默下载开关
            config.setSkinSilentDownload(body.optInt("SKIN_SILENT_DOWNLOAD") == 1);
            // 一键登陆超时重注册配置
            config.setOnceRegisterTimeout(body.optInt("ONCE_REGISTER_TIMEROUT"));
            // UC地址
            JSONArray urlsArray = body.optJSONArray("UC_URLS");
            // Requires at least one entry. With a single URL, indexes 1 and 2 read as "" and the
            // secondary and tertiary URLs are cleared.
            if (urlsArray != null && urlsArray.length() > 0) {
                config.setUcPrimaryUrl(urlsArray.optString(0));
                config.setUcSecondaryUrl(urlsArray.optString(1));
                config.setUcTertiaryUrl(urlsArray.optString(2));
            }

            // 行为分析上报控制位
            config.setAnalysisLevel(body.optInt("ANALYSYS_LEVEL", 0x1FF));
            // 行为分析上报间隔
            config.setAnalysisInterval(body.optLong("ANALYSYS_INTERVAL"));
            // 行为分析间隔
            config.setAnalysisSInterval(body.optLong("ANALYSYS_SINTERVAL"));
            // Defaults to 0 when REDIRECT_OPT_TYPE is absent.
            config.setRedirectOptType(body.optInt("REDIRECT_OPT_TYPE", 0));
            config.setRedirectCodes(body.optJSONArray("REDIRECT_CODES"));
            config.setReportHeaderCodes(body.optJSONArray("REPORT_HEADER_CODES"));
            config.setAllowedRedirectDownloadDomains(body.optJSONArray("ALLOWED_REDIRECT_DOWNLOAD_DOMAINS"));
            // 关键任务(小任务)的更新时间间隔
            config.setKeyTaskRefreshDeltaTime(body.optLong("KEY_TASK_REFRESH_DELTA_TIME"));
            // getJSONArray throws JSONException when PLUGIN_SWITCH is missing or not an array. The
            // settings above are then already saved, and none of those below are applied.
            JSONArray pluginSwitchs = body.getJSONArray("PLUGIN_SWITCH");
            config.setPluginSwitches(pluginSwitchs);
            
            // Default is 1024 * 1024 = 1048576.
            config.setWapPartSize(body.optLong("WAP_PART_SIZE",1024 * 1024));
            config.setMarketDomains(body.optJSONArray("MARKET_DOMAINS"));
            config.setZhiyooDomains(body.optJSONArray("ZHIYOO_DOMAINS"));

            // Default 86400000 ms is one day; this value goes to AppPrefs2 rather than config.
            AppPrefs2.getInstance(context).setPermissionRedDotShowTime(body.optLong("MANAGE_SETTING_RED_DOT_INTERVAL", 86400000l));

            JSONArray cmccDmConfig = body.optJSONArray("CMCCTMS");
            // All three CMCCTMS values are written together and only when the array has three or
            // more entries; otherwise the stored ones are kept.
            if (cmccDmConfig != null && cmccDmConfig.length() >= 3) {
                AppPrefs2 appPrefs2 = AppPrefs2.getInstance(context);
                appPrefs2.setCmccTmsId(cmccDmConfig.optLong(0, 0));
                appPrefs2.setCmccTmsAppKey(cmccDmConfig.optString(1, ""));
                appPrefs2.setCmccTmsChannel(cmccDmConfig.optString(2, ""));
            }

            AppPrefs2.getInstance(context).setWebQqLoginUa(body.optString("WEB_QQ_LOGIN_UA"));
        }
        // The head code is returned unchanged whether or not settings were applied.
        return headCode;
    }

    /**
     * 后续请求成功时重置本地配置时间戳
     */
    private void getCachePrefix() {
        // Runs from inside response parsing and waits for send() to return its code. A 200 resets
        // the stored config timestamp to 0, overriding the newer one just saved; any other code
        // keeps it.
        ConfigBranch1Protocol configProtocol = new ConfigBranch1Protocol(context);
        if (200 == configProtocol.send()) {
            if (null != config) {
                config.setConfigTimestamp(0L);
            }
        }
    }

    @Override
    public String getProtocolKey() {
        // Protocol key this request is sent under.
        return "GET_CONFIG";
    }

    @Override
    public int getVersion() {
        // Protocol version 16 for this request.
        return 16;
    }
}
