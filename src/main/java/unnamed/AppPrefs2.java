/*
 * Gives one shared object over DataPrefBranch: getInstance builds an AppPrefs2 on the first call,
 * and subclasses reach the protected mPref through the protected constructor. Members forward
 * settings for config values, main-page tabs, push, task centre, gifts, subscriptions, shortcut
 * icons and ads, each to one DataPrefBranch call, and some stored values can be reached under two
 * names.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.holder.SubscribeActionAppHolder.SubscribeUpdateInfo;

import org.json.JSONArray;

/**
 * Other name of {@link DataPrefBranch}; every member reads or writes the same store there.
 * AppSettings2, SubscribePrefs and ServerConfig are further names of it.
 */
public class AppPrefs2 {

    /**
     * Holds only the object made by getInstance; subclass objects built through the protected
     * constructor are not stored here.
     */
    private static AppPrefs2 sInstance;

    /**
     * Set once from DataPrefBranch.getInstance in the constructor and visible to subclasses.
     */
    protected final DataPrefBranch mPref;

    protected AppPrefs2(Context context) {
        mPref = DataPrefBranch.getInstance(context);
    }

    /**
     * Synchronized so two first callers cannot both build an object; the Context of later calls is
     * ignored.
     */
    public static synchronized AppPrefs2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppPrefs2(context);
        }
        return sInstance;
    }

    /**
     * Clears one key through clearPrefKeyData; a getter over that key then gets whatever
     * DataPrefBranch gives for a missing entry.
     */
    public boolean removePref(String key) {
        return mPref.clearPrefKeyData(key);
    }

    // ---- config ----

    public boolean setShortcutIconReqTimestampLoginBack(long timestamp) {
        // This login-back pair has its own entry; getShortcutIconReqTimestamp further down calls a
        // different getter.
        return mPref.setLoginBackShortcutIconTimestamp(timestamp);
    }

    public long getShortcutIconReqTimestampLoginBack() {
        return mPref.getLoginBackShortcutIconTimestamp();
    }

    public boolean setGameAssistantInterval(long interval) {
        // The cast keeps only the low 32 bits: 3000000000 becomes -1294967296, while values up to
        // Integer.MAX_VALUE pass unchanged.
        return mPref.setGameAssistantInterval((int) interval);
    }

    public boolean setDelPkgCount(int count) {
        return mPref.setDelPkgCount(count);
    }

    public int getDelPkgCount() {
        return mPref.getDelPkgCount();
    }

    /**
     * The JSON array goes to setSilentTaskClearCfg; no getter for it is offered here.
     */
    public boolean setStcConfig(JSONArray cfgs) {
        return mPref.setSilentTaskClearCfg(cfgs);
    }

    public boolean setCooperatePageName(String pageName) {
        return mPref.setCooperatePageName(pageName);
    }

    /**
     * Each setShowRoot... member stores a JSON array of counts through its own setShowTipRoot...
     * call, and isRootShown asks isShowTipRoot about one tip by key.
     */
    public boolean setShowRootDownload(JSONArray counts) {
        return mPref.setShowTipRootDownload(counts);
    }

    public boolean setShowRootClearCache(JSONArray counts) {
        return mPref.setShowTipRootClearCache(counts);
    }

    public boolean setShowRootOneButtonUpdate(JSONArray counts) {
        return mPref.setShowTipRootOneButtonUpdate(counts);
    }

    public boolean isRootShown(String key) {
        return mPref.isShowTipRoot(key);
    }

    /**
     * Passes no number; how the stored value moves is up to setDownloadNum. The two members below
     * have the same shape.
     */
    public boolean incrementDownloadNum() {
        return mPref.setDownloadNum();
    }

    public boolean incrementClearCacheNum() {
        return mPref.setClearCacheNum();
    }

    public boolean incrementOneButtonUpdateNum() {
        return mPref.setOneButtonUpdateNum();
    }

    /**
     * The pull time is a long of seconds, read back by getTaskResultPullTime; getTaskLastQueryTmp
     * calls getTaskResultLastQueryTmp, which has no setter here.
     */
    public boolean setTaskResultPullTime(long seconds) {
        return mPref.setTaskResultPullTime(seconds);
    }

    public long getTaskResultPullTime() {
        return mPref.getTaskResultPullTime();
    }

    public long getTaskLastQueryTmp() {
        return mPref.getTaskResultLastQueryTmp();
    }

    public boolean setUserRecentTaskQueryTime(long seconds) {
        return mPref.setUserRecentTaskQueryTime(seconds);
    }

    public boolean setPacketAssistHelpUrl(String url) {
        return mPref.setPacketAssistHelpUrl(url);
    }

    public String getPacketAssistHelpUrl() {
        return mPref.getPacketAssistHelpUrl();
    }

    public boolean setPacketShareInfo(String info) {
        return mPref.setPacketShareInfo(info);
    }

    public String getPacketShareInfo() {
        return mPref.getPacketShareInfo();
    }

    /**
     * Writes through setIsUseThridPartyDownUrl; isOpenThirdPartyWapDownload calls
     * isUseThridPartyDownUrl.
     */
    public boolean setOpenThirdPartyWapDownload(boolean open) {
        return mPref.setIsUseThridPartyDownUrl(open);
    }

    public boolean isOpenThirdPartyWapDownload() {
        return mPref.isUseThridPartyDownUrl();
    }

    /**
     * setAidnspUrl writes through setPostAdsInfoUrl; setPostAdsInfoInterval stores the interval
     * beside it.
     */
    public boolean setAidnspUrl(String url) {
        return mPref.setPostAdsInfoUrl(url);
    }

    public boolean setPostAdsInfoInterval(long interval) {
        return mPref.setPostAdsInfoInterval(interval);
    }

    /**
     * setHual writes through setH5SdkUA, and both getH5SdkUA and getCachedValue call getH5SdkUA.
     */
    public boolean setHual(String ua) {
        return mPref.setH5SdkUA(ua);
    }

    public String getH5SdkUA() {
        return mPref.getH5SdkUA();
    }

    /** The user agent the config gave for web content; empty when none was sent. */
    public String getCachedValue() {
        return mPref.getH5SdkUA();
    }

    /**
     * Takes an int, while isForegroundService returns the boolean of isOpenForegroundService.
     */
    public boolean setForegroundService(int open) {
        return mPref.setOpenForegroundService(open);
    }

    public boolean isForegroundService() {
        return mPref.isOpenForegroundService();
    }

    /**
     * Writes through setHomeFeatureListFlg.
     */
    public boolean setDoubleHomeColumn1(int flg) {
        return mPref.setHomeFeatureListFlg(flg);
    }

    public boolean setVideoConfig(JSONArray videoSwitch) {
        return mPref.setVideoSwitch(videoSwitch);
    }

    public boolean setFastEntryScrollInterval(long interval) {
        return mPref.setFastEntryScrollInterval(interval);
    }

    public long getFastEntryScrollInterval() {
        return mPref.getFastEntryScrollInterval();
    }

    /**
     * getLongByKey and setLongByKey read and write the fast-entry scroll time kept under a key,
     * alongside the single interval above.
     */
    public long getLongByKey(String key) {
        return mPref.getFastEntryScrollLastTime(key);
    }

    public boolean setLongByKey(String key, long time) {
        return mPref.updateFastEntryScrollTime(key, time);
    }

    /**
     * The install-recommend value is an int written by setInstallRecommend and read by
     * getInstallRecommend.
     */
    public boolean setAppInstallRecommend(int recommend) {
        return mPref.setInstallRecommend(recommend);
    }

    public int getAppInstallRecommend() {
        return mPref.getInstallRecommend();
    }

    public boolean setSoftDetailCommunityStyle(int style) {
        return mPref.setSoftCommunityStyle(style);
    }

    public boolean setAirUiSdkSwitch(boolean on) {
        return mPref.setAiRuiSDK(on);
    }

    public boolean setImagePushDelay(long delay) {
        return mPref.setImagePushDelay(delay);
    }

    public long getImagePushDelay() {
        return mPref.getImagePushDelay();
    }

    public boolean setPreDownloadDelay(long delay) {
        return mPref.setPreDownloadDelay(delay);
    }

    public boolean setAppGameBar(String names) {
        return mPref.setAppGameBarName(names);
    }

    public String getAppGameBar(int type) {
        return mPref.getAppGameBarName(type);
    }

    /**
     * Same getAppGameBarName(type) call as getAppGameBar.
     */
    public String getValue(int type) {
        return mPref.getAppGameBarName(type);
    }

    /**
     * Only the show time has a setter here; getPermissionRedDot and getPermissionRedDotTms below
     * are read-only.
     */
    public boolean setPermissionRedDotShowTime(long showTime) {
        return mPref.setPermissionRedDotShowTime(showTime);
    }

    public long getPermissionRedDotShowTime() {
        return mPref.getPermissionRedDotShowTime();
    }

    public boolean getPermissionRedDot() {
        return mPref.getPermissionRedDot();
    }

    public long getPermissionRedDotTms() {
        return mPref.getPermissionRedDotTms();
    }

    /**
     * setCmccTmsId calls setCmccTmsReq and setCmccTmsChannel calls setCmccAppId; getCmccAppId
     * calls getCmccAppId, so the names here and in DataPrefBranch differ.
     */
    public boolean setCmccTmsId(long tms) {
        return mPref.setCmccTmsReq(tms);
    }

    public boolean setCmccTmsAppKey(String appkey) {
        return mPref.setCmccAppkey(appkey);
    }

    public String getCmccAppKey() {
        return mPref.getCmccAppkey();
    }

    public boolean setCmccTmsChannel(String appId) {
        return mPref.setCmccAppId(appId);
    }

    public String getCmccAppId() {
        return mPref.getCmccAppId();
    }

    public boolean setWebQqLoginUa(String ua) {
        return mPref.setWebQQLoginUA(ua);
    }

    /**
     * Passes the slot to isCSJAD_ON.
     */
    public boolean hasFlag(int slot) {
        return mPref.isCSJAD_ON(slot);
    }

    public boolean getLoginBeforeComment() {
        return mPref.requireLoginBefComment();
    }

    public boolean setRemovePullDataInterval(long intervalMs) {
        // Same int narrowing as setGameAssistantInterval: a value past Integer.MAX_VALUE wraps to
        // a negative int.
        return mPref.setRemovePullDataInterval((int) intervalMs);
    }

    public boolean setSkippedVersion(int versionCode) {
        return mPref.setSkippedUpdateVersion(versionCode);
    }

    public String getAppSignatureToken() {
        return mPref.getSignatureToken();
    }

    /**
     * getAppSignatureToken calls getSignatureToken, the getter for what this method sets.
     */
    public boolean setSignatureToken(String token) {
        return mPref.setSignatureToken(token);
    }

    public String getStoredKey() {
        return mPref.getBaiduStatKey();
    }

    // ---- zhiyoo config ----

    public boolean setZhiyooUploadImageUrl(String url) {
        return mPref.setUploadImageUrl(url);
    }

    public String getZhiyooUploadImageUrl() {
        return mPref.getUploadImageUrl();
    }

    public boolean setDeviceSN(String sn) {
        return mPref.setDeviceSN(sn);
    }

    /**
     * One call takes both limits; getImgMaxWidth and getImgMaxHeight call separate getters.
     */
    public boolean setImgMaxSize(int maxWidth, int maxHeight) {
        return mPref.setImageMaxWidthHeight(maxWidth, maxHeight);
    }

    public int getImgMaxWidth() {
        return mPref.getImageMaxWidth();
    }

    public int getImgMaxHeight() {
        return mPref.getImageMaxHeight();
    }

    public boolean setMaxImgCount(int count) {
        return mPref.setImageMaxCount(count);
    }

    public int getMaxImgCount() {
        return mPref.getImageMaxCount();
    }

    public boolean setBindTelSwitch(boolean on) {
        return mPref.setBindTelSwitch(on);
    }

    public boolean getBindTelSwitch() {
        return mPref.getBindTelSwitch();
    }

    /**
     * Same getBindTelSwitch call as the member above.
     */
    public boolean isBindCheckEnabled() {
        return mPref.getBindTelSwitch();
    }

    /**
     * No setter for this session id is offered here.
     */
    public String getZhiyooSessionId() {
        return mPref.getZhiyooSessionID();
    }

    public boolean setSubjectDetailImgUrl(String url) {
        return mPref.setSubjectDetailImgUrl(url);
    }

    public String getSubjectDetailImgUrl() {
        return mPref.getSubjectDetailImgUrl();
    }

    // ---- main page tabs, action bar, home ----

    public String getMainTabData() {
        // Calls getMainPageTabCoorperateInfo; the next three getters call the app, game and
        // metadata tab getters.
        return mPref.getMainPageTabCoorperateInfo();
    }

    public String getAppTabConfig() {
        return mPref.getMainPageTabAppInfo();
    }

    public String getMainPageTabGame() {
        return mPref.getMainPageTabGameInfo();
    }

    public String getMainPageTabMd() {
        return mPref.getMainPageTabMetadata();
    }

    /**
     * The banner JSON is cached as a string through cacheMainActionBarBannerJSON and read by
     * getMainActionBarBannerJSON.
     */
    public boolean setMainActionbarBannerJson(String json) {
        return mPref.cacheMainActionBarBannerJSON(json);
    }

    public String getMainActionbarBannerJson() {
        return mPref.getMainActionBarBannerJSON();
    }

    public boolean isSemBannerShow() {
        return mPref.isSemBannerShow();
    }

    /**
     * Passes no value; the name here is clearSemBannerShow while DataPrefBranch's is
     * setSemBannerShow.
     */
    public boolean clearSemBannerShow() {
        return mPref.setSemBannerShow();
    }

    public boolean isHomeExtraReport() {
        return mPref.isExtraReport();
    }

    public boolean setHomeExtraReport(boolean report) {
        return mPref.setExtraReport(report);
    }

    public String getGoldMallFromDuiba() {
        return mPref.getGoldMallFromDuibaData();
    }

    public boolean setGoldMallFromDuiba(String data) {
        return mPref.setGoldMallFromDuibaData(data);
    }

    public long getGoldMallFromDuibaTimestamp() {
        return mPref.getGoldMallFromDuibaTimestamp();
    }

    public boolean setGoldMallFromDuibaTimestamp(long timestamp) {
        return mPref.setGoldMallFromDuibaTimestamp(timestamp);
    }

    /**
     * Keyed by name; the setter below takes the time first and the name second, as
     * setLastUpdateTimeCommit does.
     */
    public long getLastUpdateTimestampCommit(String name) {
        return mPref.getLastUpdateTimeCommit(name);
    }

    public boolean setLastUpdateTimestampCommit(long time, String name) {
        return mPref.setLastUpdateTimeCommit(time, name);
    }

    public boolean setLastUpdateTimestampCooperate(long time, String name) {
        return mPref.setLastUpdateTimeCooperate(time, name);
    }

    /**
     * One MD5 string is kept per column id, read and written through the RecommendLastUpdateMd5
     * calls.
     */
    public String getLastUpdateRecommendMd5(int columnId) {
        return mPref.getRecommendLastUpdateMd5(columnId);
    }

    public boolean setLastUpdateRecommendMd5(int columnId, String md5) {
        return mPref.setRecommendLastUpdateMd5(columnId, md5);
    }

    /**
     * getBooleanByKey and setBooleanByKey use DataPrefBranch's dynamic-key boolean calls, so any
     * key string works.
     */
    public boolean getBooleanByKey(String key) {
        return mPref.getDynamicKeyBooleanValue(key);
    }

    public boolean setBooleanByKey(String key, boolean value) {
        return mPref.setDynamicKeyBooleanValue(key, value);
    }

    public boolean isUseIjkPlayer() {
        return mPref.useIjkPlayer();
    }

    /**
     * Writes through setUseIjkplayer, whose name differs in case from the getter useIjkPlayer.
     */
    public boolean setUseIjkPlayer(boolean use) {
        return mPref.setUseIjkplayer(use);
    }

    // ---- push ----

    public long getReqPushLastTms() {
        return mPref.getReqPushLastTms();
    }

    public boolean setReqPushLastTms(long tms) {
        return mPref.setReqPushLastTms(tms);
    }

    public String getReqPushSubscribeAlarm() {
        return mPref.getReqPushSubcribeAlarm();
    }

    /**
     * Takes a JSON array, while getReqPushSubscribeAlarm returns a String.
     */
    public boolean setReqPushSubscribeAlarm(JSONArray alarms) {
        return mPref.setReqPushSubcribeAlarm(alarms);
    }

    /**
     * isSubscribeAlarmShow and addSubscribeAlarmShow take the same int alarm id.
     */
    public boolean isSubscribeAlarmShow(int id) {
        return mPref.isSubcribeAlarmShow(id);
    }

    public boolean addSubscribeAlarmShow(int id) {
        return mPref.addSubcribeAlarmShow(id);
    }

    public boolean isFollowMsgNew() {
        return mPref.isFollowMsgRedDot();
    }

    /**
     * Takes an int, while isFollowMsgNew returns the boolean of isFollowMsgRedDot.
     */
    public boolean setFollowMsgNew(int redDot) {
        return mPref.setFollowMsgRedDot(redDot);
    }

    /**
     * Returns getSLD's long array; reduceSldTime passes the uploaded timestamp to resetSLD.
     */
    public long[] getSldTimes() {
        return mPref.getSLD();
    }

    public boolean reduceSldTime(long uploadedTms) {
        return mPref.resetSLD(uploadedTms);
    }

    // ---- task center ----

    public boolean isTaskResultRunning() {
        return mPref.isHeartbeatTaskResultAlarmRunning();
    }

    /**
     * Writes through setHeartbeatTaskResultAlarmRunning, which isTaskResultRunning reads through
     * its getter.
     */
    public boolean setTaskResultRunning(boolean running) {
        return mPref.setHeartbeatTaskResultAlarmRunning(running);
    }

    // ---- gifts ----

    public String getGiftGamePkgDelta() {
        // No setter for the gift package delta is offered here; the timestamp below has both.
        return mPref.getGiftGamePkgDelta();
    }

    public long getGiftGamePkgLastTimestamp() {
        return mPref.getGiftGamePkgLastTimestamp();
    }

    public boolean setGiftGamePkgLastTimestamp(long timestamp) {
        return mPref.setGiftGamePkgLastTimestamp(timestamp);
    }

    public String getGiftNewParams() {
        return mPref.getGiftPkgNewParams();
    }

    public boolean setGiftNewParams(String params) {
        return mPref.setGiftPkgNewParams(params);
    }

    /**
     * setGiftNewCount and getGiftNewCount share the GiftNewCnt calls.
     */
    public boolean setGiftNewCount(int count) {
        return mPref.setGiftNewCnt(count);
    }

    public int getGiftNewCount() {
        return mPref.getGiftNewCnt();
    }

    public boolean setGiftHomeInstalledBgUrl(String url) {
        return mPref.setGiftHomeInstalledBg(url);
    }

    public String getGiftHomeInstalledBgUrl() {
        return mPref.getGiftHomeInstalledBg();
    }

    // ---- subscriptions ----

    public String getSubscribeActionInfo() {
        return mPref.getSubscribeActionAppInfo();
    }

    public boolean setSubscribeActionInfo(String info) {
        return mPref.setSubscribeActionAppInfo(info);
    }

    /**
     * Failed ids come back as one string, while addSubscribeFailedEvent takes an int id and a long
     * event id.
     */
    public String getSubscribeFailedEventIds() {
        return mPref.getSubScribeEventFailedId();
    }

    public boolean addSubscribeFailedEvent(int id, long eid) {
        return mPref.addSubscribeEventFailedId(id, eid);
    }

    /** The info's id is the subscription id. */
    public boolean addBannerSubscribe(SubscribeUpdateInfo result) {
        return mPref.setSubscribeActionAppBannerInfo(result);
    }

    /**
     * Another name for addBannerSubscribe.
     */
    public boolean saveSubscribeResult(SubscribeUpdateInfo result) {
        return addBannerSubscribe(result);
    }

    /**
     * Looks up by subscription id through getSubscribeActionAppBannerInfo.
     */
    public SubscribeUpdateInfo getBannerSubscribe(int id) {
        return mPref.getSubscribeActionAppBannerInfo(id);
    }

    // ---- shortcut icon push ----

    public long getShortcutIconReqTimestamp() {
        return mPref.getShortcutIconTimestamp();
    }

    public boolean setShortcutIconReqTimestamp(long timestamp) {
        return mPref.setShortcutIconTimestamp(timestamp);
    }

    public String getShortcutIconReqData() {
        return mPref.getShortcutIconData();
    }

    public boolean setShortcutIconReqData(String data) {
        return mPref.setShortcutIconData(data);
    }

    /**
     * No getter for this id is offered here; the other shortcut icon entries come in get/set
     * pairs.
     */
    public boolean setShortcutIconId(long aid) {
        return mPref.setShortcutIconId(aid);
    }

    /**
     * The clean state is an int, read and written by this pair.
     */
    public int getShortcutIconCleanState() {
        return mPref.getShortcutIconCleanState();
    }

    public boolean setShortcutIconCleanState(int state) {
        return mPref.setShortcutIconCleanState(state);
    }

    public long getShortcutIconCreateTimestamp() {
        return mPref.getShortcutIconCreateTimestamp();
    }

    public boolean setShortcutIconCreateTimestamp(long timestamp) {
        return mPref.setShortcutIconCreateTimestamp(timestamp);
    }

    public String getShortcutIconName() {
        return mPref.getShortcutIconName();
    }

    public boolean setShortcutIconName(String name) {
        return mPref.setShortcutIconName(name);
    }

    public String getShortcutIconPkgName() {
        return mPref.getShortcutIconPkgName();
    }

    public boolean setShortcutIconPkgName(String packageName) {
        return mPref.setShortcutIconPkgName(packageName);
    }

    public String getShortcutIconSilentData() {
        return mPref.getShortcutIconSilentData();
    }

    public boolean setShortcutIconSilentData(String data) {
        return mPref.setShortcutIconSilentData(data);
    }

    // ---- ads, downloads, reports ----

    public long getLongByLongKey(long adId) {
        // getLongByLongKey and setLongByLongKey keep a last play time per ad id.
        return mPref.getAdPlayLastTime(adId);
    }

    public boolean setLongByLongKey(long adId, long time) {
        return mPref.setAdPlayLastTime(adId, time);
    }

    /**
     * Calls addBindDownloadAid, under a set name here.
     */
    public boolean setBindDownloadAid(long aid) {
        return mPref.addBindDownloadAid(aid);
    }

    /**
     * Calls getNumRPTms, which setIgSgNr's tms argument goes with.
     */
    public long getSgNr() {
        return mPref.getNumRPTms();
    }

    public long getIgNr() {
        return mPref.getNumRPInterval();
    }

    /**
     * Passes intervalMs, then tms, to setNumRP; getIgNr calls getNumRPInterval and getSgNr calls
     * getNumRPTms.
     */
    public boolean setIgSgNr(long intervalMs, long tms) {
        return mPref.setNumRP(intervalMs, tms);
    }
}
