/*
 * Gives the older screens one shared object for reading and writing DataPref settings: getInstance
 * builds it on the first call and returns that same object afterwards. Its members forward to
 * DataPref getters and setters, several of them reachable under two or more names. Listeners are
 * wrapped in DataPref observers and kept in a map keyed by the listener, so the same listener
 * object can later be unregistered.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AnzhiUserInfo;
import com.priravan.market.model.ShareConfigInfo;
import com.priravan.market.persist.DataPref;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Other name of {@link DataPref}, kept for the screens written against it. DataPref has a private
 * constructor, so this class holds the one DataPref and passes each call on to the member that
 * does the same under its own name.
 */
public class AppPrefs {

    /**
     * Built once under the class lock in getInstance; the Context passed on later calls is
     * ignored.
     */
    private static AppPrefs sInstance;

    /**
     * Every member reads or writes through this; it is set once in the constructor.
     */
    private final DataPref mPref;
    /**
     * Maps each PrefChangeListener to the observer registered for it, so removeListener can hand
     * DataPref the exact object it knows. Guarded by synchronizing on the map itself.
     */
    private final Map<PrefChangeListener, DataPref.DataPrefObserver> mObservers =
            new HashMap<PrefChangeListener, DataPref.DataPrefObserver>();

    /** The listener form of {@link DataPref.DataPrefObserver}. */
    public interface PrefChangeListener {
        void onPrefChanged(String key, Object oldValue, Object newValue);
    }

    /**
     * The context goes straight to DataPref.getInstance; this class keeps no Context of its own.
     */
    private AppPrefs(Context context) {
        mPref = DataPref.getInstance(context);
    }

    public static synchronized AppPrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppPrefs(context);
        }
        return sInstance;
    }

    public void addListener(final PrefChangeListener listener) {
        // A new observer on every call; it only relays the key and both values to the listener, on
        // whatever thread DataPref notifies it.
        DataPref.DataPrefObserver observer = new DataPref.DataPrefObserver() {
            @Override
            public void onDataPrefChange(String key, Object oldValue, Object newValue) {
                listener.onPrefChanged(key, oldValue, newValue);
            }
        };
        // The map is locked only around the put; registering with DataPref happens outside the
        // lock. Adding the same listener twice replaces its map entry, so removeListener then
        // unregisters only the second observer; call this once per listener.
        synchronized (mObservers) {
            mObservers.put(listener, observer);
        }
        mPref.registerDataPrefObserver(observer);
    }

    public void removeListener(PrefChangeListener listener) {
        DataPref.DataPrefObserver observer;
        synchronized (mObservers) {
            // A listener never added, or already removed, gives null here and the call then does
            // nothing.
            observer = mObservers.remove(listener);
        }
        if (observer != null) {
            mPref.unregisterDataPrefObserver(observer);
        }
    }

    /** Called as a statement after a third-party login: stores the account type. */
    public boolean isAccountType(int type) {
        // Returns setAccountType's result; no comparison with the stored type is made.
        return mPref.setAccountType(type);
    }

    /**
     * Getters from here on return DataPref's value unchanged; their names often differ from
     * DataPref's, so trace a setting by the DataPref call rather than by the name here.
     */
    public String getAvatarUrl() {
        return mPref.getAvatarUrl();
    }

    public String getCommentAnonymousAvatar() {
        return mPref.getCommentAnonymousAvatar();
    }

    public String getCommentAnonymousNick() {
        return mPref.getCommentAnonymousNick();
    }

    public String getCommentAppVersionName() {
        return mPref.getCommentAppVersionName();
    }

    public String getIMEI() {
        return mPref.getIMEI();
    }

    public String getMacAddress() {
        return mPref.getMacAddress();
    }

    public long getInviteInstallInfoTimestamp() {
        return mPref.getInviteInstallInfoTimestamp();
    }

    public String getPID() {
        return mPref.getPID();
    }

    public int getRegisterEntry() {
        return mPref.getRegisterEntry();
    }

    public int getSearchMode() {
        return mPref.getSearchMode();
    }

    public String getShareDetailText() {
        return mPref.getShareDetailText();
    }

    public String getShareInviteText() {
        return mPref.getShareInviteText();
    }

    public String getShareInviteTextLogin() {
        return mPref.getShareInviteTextLogin();
    }

    public boolean setInviteInstallInfoTimestamp(long timestamp) {
        return mPref.setInviteInstallInfoTimestamp(timestamp);
    }

    public boolean setSyncLocalGift(boolean sync) {
        return mPref.setSyncLocalGift(sync);
    }

    /**
     * Returns nothing, unlike most setters here; isUserMsgNew calls getUserMsgNew.
     */
    public void setUserMsgNew(boolean news) {
        mPref.setUserMsgNew(news);
    }

    public boolean isShareSwitchOn(int type) {
        return mPref.getSwitchShareApp(type);
    }

    /**
     * isShareSwitchOn and this member make the same getSwitchShareApp(type) call.
     */
    public boolean isShareChannelEnabled(int type) {
        return mPref.getSwitchShareApp(type);
    }

    /**
     * Calls isUseIdByShare, not the per-type switch of the two members above.
     */
    public boolean isShareEnabled() {
        return mPref.isUseIdByShare();
    }

    /**
     * Returns userNameIsEmpty as it is; isFetchDisabled gives the same answer.
     */
    public boolean isAnonymous() {
        return mPref.userNameIsEmpty();
    }

    /** The points mall's name for isAnonymous. */
    public boolean isFetchDisabled() {
        return isAnonymous();
    }

    public ShareConfigInfo getQqZoneShareConfig() {
        return mPref.getQQZoneShareInfo();
    }

    /**
     * Same getQQZoneShareInfo call as getQqZoneShareConfig.
     */
    public ShareConfigInfo getQQAccount() {
        return mPref.getQQZoneShareInfo();
    }

    public ShareConfigInfo getWeixinConfig() {
        return mPref.getWeiXinShareInfo();
    }

    /**
     * Same getWeiXinShareInfo call as getWeixinConfig.
     */
    public ShareConfigInfo getWeixinAccount() {
        return mPref.getWeiXinShareInfo();
    }

    public ShareConfigInfo getSinaShareConfig() {
        return mPref.getSinaShareInfo();
    }

    /**
     * Same getSinaShareInfo call as getSinaShareConfig.
     */
    public ShareConfigInfo getWeiboAccount() {
        return mPref.getSinaShareInfo();
    }

    public AccessTokenInfo getSinaAuthInfo() {
        return mPref.getSinaAccessToken();
    }

    public boolean setSinaAuthInfo(AccessTokenInfo tokenInfo) {
        return mPref.setSinaAccessToken(tokenInfo);
    }

    public String getShareInviteUrl() {
        return mPref.getShareInviteURL();
    }

    public String getShareInviteUrlAnzhi() {
        return mPref.getShareInviteURLAnZhi();
    }

    public String getShareInviteUrlSms() {
        return mPref.getShareInviteURLSMS();
    }

    public String getShareDetailUrl() {
        return mPref.getShareDetailURL();
    }

    /** The area list's name for getShareDetailUrl. */
    public String getShareUrlFormat() {
        return getShareDetailUrl();
    }

    public String getInviteInstallInfoUrlQrcode() {
        return mPref.getInviteInstallURLQRCode();
    }

    public String getInviteInstallInfoUrlSms() {
        return mPref.getInviteInstallURLSMS();
    }

    /**
     * The new and the old search history are separate entries: this pair uses the ...NewData
     * calls, setSearchHistory and getSearchHistory the plain ones.
     */
    public boolean setSearchHistoryNew(String data) {
        return mPref.saveSearchHistoryNewData(data);
    }

    public String getSearchHistoryNew() {
        return mPref.getSearchHistoryNewData();
    }

    public boolean setSearchHistory(String data) {
        return mPref.saveSearchHistoryData(data);
    }

    public String getSearchHistory() {
        return mPref.getSearchHistoryData();
    }

    public String getNick() {
        return mPref.getNickName();
    }

    public String getLand() {
        return mPref.getUserName();
    }

    public String getPhoneName() {
        return mPref.getCommentPhoneName();
    }

    /**
     * setRecentGameCnt and setGiftCnt store through setRecentGames and setGifts; getFavCnt further
     * down calls getFavorites.
     */
    public boolean setRecentGameCnt(int count) {
        return mPref.setRecentGames(count);
    }

    public boolean setGiftCnt(int count) {
        return mPref.setGifts(count);
    }

    public boolean setLastUpdateTimestampGift(long time) {
        return mPref.setLastUpdateTimeGift(time);
    }

    /**
     * Writes through setFollowReqTimestamp, which getFollowAppReqTimestamp also calls; the
     * login-back timestamp has its own getter and no setter here.
     */
    public void setFollowAppReqTimestamp(long timestamp) {
        mPref.setFollowReqTimestamp(timestamp);
    }

    /**
     * Removes one new-server id by its string and returns removeNewServerId's result.
     */
    public boolean removeNewServerAlarmId(String aId) {
        return mPref.removeNewServerId(aId);
    }

    public boolean isClearAllPushNesId() {
        return mPref.isClearAllPushNewServerIds();
    }

    /**
     * Passes realTime on to DataPref's getIMEI overload; getIMEI and getImeiNonNull use the
     * no-argument one.
     */
    public String getImeiOrDefault(boolean realTime) {
        return mPref.getIMEI(realTime);
    }

    /**
     * getEncodedDeviceId and getDeviceId both call getDeviceID(realTime), so they give the same
     * value for the same flag.
     */
    public String getEncodedDeviceId(boolean realTime) {
        return mPref.getDeviceID(realTime);
    }

    /**
     * clearAccount, clearAccountInfo, clearUserAccount, clearLoginInfo and clearLogin all call
     * clearUserData; clearSid calls clearSession instead.
     */
    public boolean clearAccount() {
        return mPref.clearUserData();
    }

    public boolean clearAccountInfo() {
        return mPref.clearUserData();
    }

    public boolean clearUserAccount() {
        return mPref.clearUserData();
    }

    public boolean clearLoginInfo() {
        return mPref.clearUserData();
    }

    /**
     * Writes through setSID; getSID calls DataPref.getSID, while getSidOrDefault and getKpsid call
     * getSessionId, a different getter.
     */
    public boolean setSid(String sid) {
        return mPref.setSID(sid);
    }
    public String getSidOrDefault() {
        return mPref.getSessionId();
    }

    public String getKpsid() {
        return mPref.getSessionId();
    }

    /**
     * setKacsKey stores the cookies through setAZCookies, and getKacsKey calls getAZCookies.
     */
    public boolean setKacsKey(String cookies) {
        return mPref.setAZCookies(cookies);
    }

    /**
     * Returns goldMallForDuiBa; setPointExchangeOpen writes through setGoldMallForDuiBa.
     */
    public boolean isOswchsBit4() {
        return mPref.goldMallForDuiBa();
    }

    public void setPointExchangeOpen(boolean open) {
        mPref.setGoldMallForDuiBa(open);
    }

    public boolean isOswchsBit5() {
        return mPref.delPkgForIgnore();
    }

    /**
     * getPopBannerCloseIds and setPopBannerCloseIds keep the closed ids as one string value.
     */
    public String getPopBannerCloseIds() {
        return mPref.getClosePopBannerIds();
    }

    public boolean setPopBannerCloseIds(String value) {
        return mPref.setClosePopBannerIds(value);
    }

    /**
     * Takes no argument; setRecommendInstallDisTms stores a separate long.
     */
    public boolean setRecommendInstalled() {
        return mPref.setRecommendInstall();
    }

    public boolean setRecommendInstallDisTms(long val) {
        return mPref.setRecommendInstallDisTMS(val);
    }

    /** The server's one-click recommended-install switch (INSTALLED_RECOMMEND). */
    public boolean isRecommendSwitchOn() {
        // Any nonzero stored value counts as on: 1 or 2 both give true, and only 0 gives false.
        return mPref.getSwitchInstalledRecomm() != 0;
    }

    /**
     * The delete time is an int, read back by getPkgDelTime; setPkgDelAuto stores the separate
     * automatic-delete flag.
     */
    public boolean setPkgDelTime(int pkgDelTime) {
        return mPref.setMarketPkgDelTime(pkgDelTime);
    }

    public int getPkgDelTime() {
        return mPref.getMarketPkgDelTime();
    }

    public boolean setPkgDelAuto(boolean autoDelete) {
        return mPref.setMarketPkgDelAuto(autoDelete);
    }

    public boolean setLine1Number(String phoneNum) {
        return mPref.setLineNum1(phoneNum);
    }

    public String getZhiyooCookie() {
        return mPref.getZhiyooCookie();
    }

    public boolean setZhiyooCookie(String cookie) {
        return mPref.setZhiyooCookie(cookie);
    }

    public String getTermsUrl() {
        return mPref.getTermsUrl();
    }

    public String getUID() {
        return mPref.getUID();
    }

    public String getSID() {
        return mPref.getSID();
    }

    public String getHarmReportUrl() {
        return mPref.getHarmReportUrl();
    }

    public String getFeedbackListUrl() {
        return mPref.getFeedbackListUrl();
    }

    public String getFeedbackHelpUrl() {
        return mPref.getFeedbackHelpUrl();
    }

    public String getCommitFeedbackUrl() {
        return mPref.getCommitFeedbackUrl();
    }

    public String getDetailFeedbackUrl() {
        return mPref.getFeedbackDetailUrl();
    }

    public long getFollowAppReqTimestampLoginBack() {
        return mPref.getLoginBackFollowTimestamp();
    }

    public long getFollowAppReqTimestamp() {
        return mPref.getFollowReqTimestamp();
    }

    public int getFollowAppCnt() {
        return mPref.getFollowAppCnt();
    }

    public int getFavCnt() {
        return mPref.getFavorites();
    }

    /**
     * setDeltaServerTms and getDeltaServerTms write and read the same long through the ...TMS
     * calls.
     */
    public boolean setDeltaServerTms(long tms) {
        return mPref.setDeltaServerTMS(tms);
    }

    public long getDeltaServerTms() {
        return mPref.getDeltaServerTMS();
    }

    public boolean setAutoInstallTipsAssist(boolean shown) {
        return mPref.setAssisAutoInstallTipsShown(shown);
    }

    public boolean isUserMsgNew() {
        return mPref.getUserMsgNew();
    }

    /**
     * Calls getUserMsgLaTMSLast, while setUserMsgTmsLast below writes through setUserMsgTMSLast;
     * the two DataPref names differ.
     */
    public long getUserMsgTmsLast() {
        return mPref.getUserMsgLaTMSLast();
    }

    public void setUserMsgTmsLast(long tms) {
        mPref.setUserMsgTMSLast(tms);
    }

    public boolean isUninstallTrashSwitch() {
        return mPref.cleanUninstallTrashOn();
    }

    public boolean isSilentUpdateSwitch() {
        return mPref.isSilentUpdateOn();
    }

    public boolean isAnzhiAutoInstallServerSwitch() {
        return mPref.isAnzhiAutoInstallSwitchOn();
    }

    public String getIp() {
        return mPref.getIP();
    }

    public String getDeviceId(boolean realTime) {
        return mPref.getDeviceID(realTime);
    }

    /**
     * Both take a channel id: isWapDownloadEnabled asks isCooperateWebEnableUrlDownload and
     * isWapAppListEnabled asks isCooperateWebEnableBottomDownload for that channel.
     */
    public boolean isWapDownloadEnabled(int chId) {
        return mPref.isCooperateWebEnableUrlDownload(chId);
    }

    public boolean isWapAppListEnabled(int chId) {
        return mPref.isCooperateWebEnableBottomDownload(chId);
    }

    /** Whether search-news pages show the app download bar. */
    public boolean isCooperateWebFlag() {
        return mPref.isSearchNewsEnableBottomDownload();
    }

    public boolean clearLogin() {
        return mPref.clearUserData();
    }

    /**
     * addPrefListener, registerListener and addPrefChangeListener are all addListener, with its
     * once-per-listener rule.
     */
    public void addPrefListener(PrefChangeListener listener) {
        addListener(listener);
    }

    public void registerListener(PrefChangeListener listener) {
        addListener(listener);
    }

    public void addPrefChangeListener(PrefChangeListener listener) {
        addListener(listener);
    }

    /**
     * These three are all removeListener, so any of them undoes a listener added under any of the
     * three add names.
     */
    public void removePrefListener(PrefChangeListener listener) {
        removeListener(listener);
    }

    public void unregisterListener(PrefChangeListener listener) {
        removeListener(listener);
    }

    public void removePrefChangeListener(PrefChangeListener listener) {
        removeListener(listener);
    }

    /** Stores the day's remaining cooperate-browse count. */
    public void setCooperateBrowse(int lastTime) {
        mPref.setWellChosenLastTime(lastTime);
    }

    /** Stores the ids of the downloads paused for lack of Wi-Fi, so they can be resumed later. */
    public boolean setSuspendedTasks(Set<Long> ids) {
        // The set goes straight to saveSuspendedDownloads; this class keeps no copy of it.
        return mPref.saveSuspendedDownloads(ids);
    }

    public boolean isCheckLaunch() {
        return mPref.checkLaunch();
    }

    public boolean isSyncLocalFiles() {
        return mPref.isSyncLocalFiles();
    }

    public boolean setSyncLocalFiles(boolean sync) {
        return mPref.setSyncLocalFiles(sync);
    }

    /** Whether the old hidden storage tree was moved into the new root. */
    public boolean isGomarketDirMigrated() {
        return mPref.isOldDirRenamed();
    }

    public boolean setGomarketDirMigrated() {
        // Takes no argument, so this class offers no way to turn the flag back.
        return mPref.setOldDirRenamed();
    }

    /** Whether the package list file was copied from storage. */
    public boolean isPackageListCopied() {
        return mPref.isMoveProjectList();
    }

    /**
     * Like setGomarketDirMigrated, takes no argument and has no undo here.
     */
    public boolean setPackageListCopied() {
        return mPref.moveProjectList();
    }

    /**
     * getConfiguredImgTimestamp and setConfiguredImgTimestamp share one long entry name in
     * DataPref.
     */
    public long getConfiguredImgTimestamp() {
        return mPref.getConfiguredImgTimestamp();
    }

    public boolean setConfiguredImgTimestamp(long timestamp) {
        return mPref.setConfiguredImgTimestamp(timestamp);
    }

    public boolean setLoginTime(long loginTime) {
        return mPref.setLoginTime(loginTime);
    }

    public String getBindTel() {
        return mPref.getBindTel();
    }

    /**
     * The array comes straight from loadSession; its length and the order of its items are set
     * there.
     */
    public String[] getSidAndTime() {
        return mPref.loadSession();
    }

    public String getKacsKey() {
        return mPref.getAZCookies();
    }

    /**
     * getKnetLevel returns getNetAnalysisLevel, getKpiost returns getPingHost and getKgederUrl
     * returns getGetHeaderUrl.
     */
    public int getKnetLevel() {
        return mPref.getNetAnalysisLevel();
    }

    public String getKpiost() {
        return mPref.getPingHost();
    }

    public String getKgederUrl() {
        return mPref.getGetHeaderUrl();
    }

    /**
     * Same call as getIMEI.
     */
    public String getImeiNonNull() {
        return mPref.getIMEI();
    }

    public String getCustomerQqInfo() {
        return mPref.getCQQINFO();
    }

    /**
     * hasFlngmKey and setFlngmKey pass the key to getPNSFlag and setPNSFlag; the setter takes no
     * value besides the key.
     */
    public boolean hasFlngmKey(String key) {
        return mPref.getPNSFlag(key);
    }

    public boolean setFlngmKey(String key) {
        return mPref.setPNSFlag(key);
    }

    /**
     * Returns getPNGetUrl.
     */
    public String getAf() {
        return mPref.getPNGetUrl();
    }

    /** The user token of the user centre is its pid. */
    public boolean setUserToken(String userToken) {
        return mPref.setPID(userToken);
    }

    /**
     * setLoginName writes through setName and setLoginNick through setNickName; getNick calls
     * getNickName.
     */
    public boolean setLoginName(String loginName) {
        return mPref.setName(loginName);
    }

    public void setLoginNick(String nick) {
        mPref.setNickName(nick);
    }

    /** Drops the market session, so the next login request opens a new one. */
    public boolean clearSid() {
        return mPref.clearSession();
    }

    public boolean setLoginInfo(AnzhiUserInfo userInfo) {
        return mPref.setLoginInfo(userInfo);
    }

    /**
     * Takes a boolean, but getLoginState returns the int from getLoginFromSDState.
     */
    public boolean setLoginState(boolean loggedIn) {
        return mPref.setLoginFromSDState(loggedIn);
    }

    public int getLoginState() {
        return mPref.getLoginFromSDState();
    }

    public boolean isTonzsxdk() {
        return mPref.isTZSDK_ON();
    }

    /** Account type 3 is a third-party login. */
    public boolean isAccountTypeThree() {
        return mPref.isThirdLoginType();
    }
}
