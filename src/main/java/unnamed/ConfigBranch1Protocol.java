/*
 * Reads the general configuration reply and spreads it across two preference stores, AppPrefs and
 * AppPrefs2, which the instance keeps for its whole life. The request body is empty and no token
 * is needed. Nothing is written unless the status is 200. Some keys are then written only when
 * present, and others are always written, using the opt defaults when missing. Several timestamps
 * are compared with stored ones, and when the server's value is larger the stored value is reset
 * to 0 so the matching request runs again.
 */
package unnamed;

import android.content.Context;

import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigBranch1Protocol extends ProtocolRequest {

    private AppPrefs dataPref;
    private AppPrefs2 configPref;

    public ConfigBranch1Protocol(Context context) {
        this(context, null);
    }

    /**
     * The key goes straight to the parent constructor, and the one-argument constructor passes
     * null.
     */
    public ConfigBranch1Protocol(Context context, String key) {
        super(context, key);
        dataPref = AppPrefs.getInstance(context);
        configPref = AppPrefs2.getInstance(context);
    }

    @Override
    protected JSONObject buildRequestBody(JSONObject json, Object[] input)
            throws JSONException {

        return json;
    }

    @Override
    protected int parseResponseBody(int status, JSONObject body, Object[] output) throws JSONException {

        if (200 == status) {
            // 时间戳
            long timestamp = body.optLong("TIMESTAMP", -1L);
            if (timestamp != -1)
                dataPref.setConfigTimestamp(timestamp);

            // 更新推送开关
            if (body.has("APP_UPDATE_PUSH_SWITCH"))
                dataPref.setAppUpdatePushSwitch(body.optInt("APP_UPDATE_PUSH_SWITCH"));

            // 杀后台配置
            if (body.has("KILL_BACKGROUND")) {
                JSONObject obj = body.optJSONObject("KILL_BACKGROUND");
                // A KILL_BACKGROUND that is present but not an object is stored as an empty
                // string.
                dataPref.setKillBackground(obj == null ? "" : obj.toString());
            }

            // hook in app 开关
            if (body.has("HOOK_IN_SWITCH"))
                dataPref.setHookInSwitch(body.optInt("HOOK_IN_SWITCH"));

            // 游戏礼包中心请求个数
            if (body.has("GIFT_CENTER_REQ_COUNT"))
                dataPref.setMyGameGift(body.optInt("GIFT_CENTER_REQ_COUNT"));

            // 加速下载有效域名
            if (body.has("SPEED_DOWN_VALID_DOMAIN"))
                dataPref.setValidSpeedDomainAlt(body.optJSONArray("SPEED_DOWN_VALID_DOMAIN"));

            // hook 市场有效间隔
            if (body.has("HOOK_MARKET_VALID_INTERVAL"))
                dataPref.setHookMarketValidInterval(body.optInt("HOOK_MARKET_VALID_INTERVAL"));

            // 清理db任务的更新时间戳变大时，设置标记让清理db的任务再次执行
            Long lastClearDbUpdateTime = Long.valueOf(body.optLong("CLEAR_DB_UPDATE_TIMESTAMP"));
            // A missing key reads as 0, which cannot exceed a stored time of 0 or more, so the
            // flag stays unset. With a stored time of 100 and a reply of 150, the clear-db task is
            // flagged to run again.
            if (lastClearDbUpdateTime > dataPref.getClearDbLastUpdateTime()) {
                dataPref.setClearDbUpdate(true);
            }

            // 返回广告时间戳变大时重置，以便返回时重新请求广告
            Long backAdTimestamp = body.optLong("GET_BACK_AD_TIMESTAMP");
            // This check and the ones below for pop banner, configured images, invite info, custom
            // push and skin follow the same rule. A stored 100 with a reply of 150 is reset to 0,
            // while a reply of 80 or a missing key leaves 100.
            if (backAdTimestamp > dataPref.getBackAdTimestamp()) {
                dataPref.setBackAdTimestamp(0);
            }

            // 首页popbanner时间戳变大时重置，以便进入首页时重新请求
            Long homePopTimestamp = body.optLong("GET_POP_BANNER_TIMESTAMP");
            if (homePopTimestamp > dataPref.getPopBannerTimestamp()) {
                dataPref.setPopBannerTimestamp(0);
            }

            // 配置图片: 时间戳变大时重置，以便重新请求
            Long configuredImgTimestamp = body.optLong("GET_CONFIGURED_IMG_TIMESTAMP");
            if (configuredImgTimestamp > dataPref.getConfiguredImgTimestamp()) {
                dataPref.setConfiguredImgTimestamp(0);
            }

            // 邀请安装信息时间戳变大时重置，以便重新请求
            Long repeatTimestamp = body.optLong("GET_INVITE_INSTALL_INFO_TIMESTAMP");
            if (repeatTimestamp > dataPref.getInviteInstallInfoTimestamp()) {
                dataPref.setInviteInstallInfoTimestamp(0);
            }

            // 推送信息时间戳变大时重置，以便重新请求
            Long cpMessageTimestamp = body.optLong("CUSTOM_PUSH_TIMESTAMP");
            if (cpMessageTimestamp > dataPref.getCpTimePush()) {
                dataPref.setCpTimePush(0);
            }

            //拉取关注应用时间戳
            long followReqTimestampLoginBack = body.optLong("FOLLOW_REQ_TIMESTAMP");

            // The follow-app timestamp is stored unconditionally, so a missing key writes 0; the
            // log lines around the write show both follow timestamps before and after it.
            Logger.e("------------ConfigBranch1Protocol---------------");
            Logger.e("----------setting before:-------------");
            Logger.e("----------mDataPref.getFollowReqTimestamp():"
                                 + AppPrefs.getInstance(context).getFollowAppReqTimestamp()
                                 + "-----mDataPref.getLoginBackFollowTimestamp():"
                                 + AppPrefs.getInstance(context).getFollowAppReqTimestampLoginBack());
            dataPref.setFollowAppReqTimestampLoginBack(followReqTimestampLoginBack);
            Logger.e("----------setting before:-------------");
            Logger.e("----------mDataPref.getFollowReqTimestamp():"
                                 + AppPrefs.getInstance(context).getFollowAppReqTimestamp()
                                 + "-----mDataPref.getLoginBackFollowTimestamp():"
                                 + AppPrefs.getInstance(context).getFollowAppReqTimestampLoginBack());

            //拉取快捷图标时间戳
            final long shortcutIconReqTimestamp = body.optLong("SHORTCUT_ICON_TIMESTAMP");
            // Like the follow timestamp, this value is written even when the key is absent, as 0.
            configPref.setShortcutIconReqTimestampLoginBack(shortcutIconReqTimestamp);

            // 皮肤时间戳: 变大时重置，以便重新请求
            final Long kst = body.optLong("SKIN_TIMESTAMP", 0);
            if (kst > dataPref.getKst()) {
                dataPref.setKst(0);
            }

            // 游戏助手的时间间隔
            if (body.has("GAME_ASSISTANT_INTERVAL")) {
                // The interval is read as an int and widened to long before it is stored.
                final long ai = body.optInt("GAME_ASSISTANT_INTERVAL");
                configPref.setGameAssistantInterval(ai);
            }

            if (body.has("DEL_PKG_COUNT")) {
                configPref.setDelPkgCount(body.optInt("DEL_PKG_COUNT"));
            }

            // 静默任务清理配置
            configPref.setStcConfig(body.optJSONArray("SILENT_TASK_CLEAR_CFG"));

            // 合作页面
            configPref.setCooperatePageName(body.optString("COOPERATE_PAGE_NAME"));

            // root下载显示配置
            configPref.setShowRootDownload(body.optJSONArray("SHOW_ROOT_DOWNLOAD"));
            // root清理缓存显示配置
            configPref.setShowRootClearCache(body.optJSONArray("SHOW_ROOT_CLEAR_CACHE"));
            // root一键更新显示配置
            configPref.setShowRootOneButtonUpdate(body.optJSONArray("SHOW_ROOT_ONE_BUTTON_UPDATE"));

            // The silent-task, cooperate page and root display settings just above are written on
            // every 200 reply, as null or an empty string when missing. TASK_PUSH_TIME, by
            // contrast, is stored only when present, so an absent key keeps the previous pull
            // time.
            long taskResultPullTime;
            if (body.has("TASK_PUSH_TIME")) {
                taskResultPullTime = body.optLong("TASK_PUSH_TIME");
                configPref.setTaskResultPullTime(taskResultPullTime);
            }

            // 最近任务查询时间，最小为10
            long hours = body.optLong("USER_RECENT_TASK_QUERY_TIME");
            // Values below 10, including the 0 of a missing key, are raised to 10, while 24 is
            // stored as 24.
            if (hours < 10)
                configPref.setUserRecentTaskQueryTime(10);
            else
                configPref.setUserRecentTaskQueryTime(hours);

            // 礼包助手帮助url
            if (body.has("PACKET_ASSIST_HELP_URL")) {
                configPref.setPacketAssistHelpUrl(body.optString("PACKET_ASSIST_HELP_URL"));
            }

            // 礼包助手分享
            if (body.has("PACKET_ASSIST_SHARE")) {
                configPref.setPacketShareInfo(body.optString("PACKET_ASSIST_SHARE"));
            }

            // 是否使用第三方wap下载地址
            int openThirdPartyWapDownload;
            // Only 1 turns third-party WAP download on, and any other present value turns it off;
            // an absent key leaves the setting unchanged.
            if (body.has("USE_THIRD_PARTY_WAP_DOWN_URL")) {
                openThirdPartyWapDownload = body.optInt("USE_THIRD_PARTY_WAP_DOWN_URL");
                configPref.setOpenThirdPartyWapDownload(openThirdPartyWapDownload == 1 ? true : false);
            }

            // 地址
            configPref.setAidnspUrl(body.optString("AIDNSPURL"));
            // 时间间隔
            configPref.setPostAdsInfoInterval(body.optLong("SIINNSP"));

            // H5 SDK UA
            configPref.setHual(body.optString("H5_SDK_UA"));

            // From here through SHOWSTYLE, each value is written only when its key is present, so
            // absent keys keep their earlier settings.
            if (body.has("OPEN_FOREGROUND_SERVICE")) {
                configPref.setForegroundService(body.optInt("OPEN_FOREGROUND_SERVICE")); // 前台服务开关
            }

            if (body.has("DOUBLE_HOME_COLUMN")) {
                configPref.setDoubleHomeColumn1(body.optInt("DOUBLE_HOME_COLUMN"));
            }

            // 原生视频播放开关
            if (body.has("SWITCH_VIDEO")) {
                configPref.setVideoConfig(body.optJSONArray("SWITCH_VIDEO"));
            }

            // 快速入口滚动间隔
            if (body.has("FAST_ENTRY_SCROLL_INTERVAL")) {
                configPref.setFastEntryScrollInterval(body.optLong("FAST_ENTRY_SCROLL_INTERVAL"));
            }

            // 应用安装后推荐开关
            if (body.has("APP_INSTALL_RECOMMEND")) {
                configPref.setAppInstallRecommend(body.optInt("APP_INSTALL_RECOMMEND"));
            }

            if (body.has("SHOWSTYLE")) {
                configPref.setSoftDetailCommunityStyle(body.optInt("SHOWSTYLE"));
            }

            // 静默时间配置
            try {
                // Silent time defaults to a start of 0 and a duration of 6 when the keys are
                // missing. Any Throwable from the push manager is logged and swallowed, so the
                // image push delay, pre-download delay and game bar name below are still written,
                // with 0 or an empty string when missing.
                PushManager.getInstance().setSilentTime(context, body.optInt("GT_SILENT_BEGIN_TIME", 0),
                        body.optInt("GT_SILENT_DURATION", 6));
            } catch (Throwable t) {
                Logger.logException(t);
            }
            // AirUI SDK 开关
            if (body.has("AIRUI_SDK_SWITCH")) {
                // Only 1 turns the switch on, and any other present value turns it off.
                configPref.setAirUiSdkSwitch(1 == body.optInt("AIRUI_SDK_SWITCH"));
            }

            // 图片推送延迟
            configPref.setImagePushDelay(body.optLong("IMAGE_PUSH_DELAY", 0));
            // 预下载延迟
            configPref.setPreDownloadDelay(body.optLong("PRE_DOWNLOAD_DELAY", 0));
            // 游戏栏名称
            configPref.setAppGameBar(body.optString("APP_GAME_BAR_NAME", ""));
        }

        return status;
    }

    @Override
    public String getProtocolKey() {
        return "GET_CONFIG_BRANCH_1";
    }

    @Override
    public int getVersion() {
        return 5;
    }

    @Override
    public boolean isTokenRequired() {
        return false;
    }
}
