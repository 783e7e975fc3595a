package com.priravan.market.persist;

import android.content.Context;
import android.content.SharedPreferences;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.net.protocol.LoginProtocol;
import com.priravan.market.util.StringFormatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPref {
    private Context mContext;
    private Object mPrefRWLock;

    private CachePref mCachePref; 

    
    /**
     * The commit result is returned so callers can tell whether the timestamp was persisted. An
     * unset timestamp reads as 0.
     */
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
        // The current value is passed along with the new one, so CachePref receives both the old
        // and the new switch state.
        return mCachePref.putBoolean("GET_ANZHI_AUTO_INSTALL_SERVER_SWTICH", on, 
                isAnzhiAutoInstallSwitchOn());
    }
    
    public boolean isAnzhiAutoInstallSwitchOn() {
        // An unset switch reads as on.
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
        // The key is the ad id in decimal with no prefix: ad 42 is stored under "42". It shares
        // the preference namespace with every named key in this class.
        pe.putInt("" + adId, times);
        return pe.commit();
    }
    
    public int getAdPlayTimes(long adId) {
        SharedPreferences sp = getSharedPreferences();
        // An ad that has never been recorded reads as 0 plays.
        return sp.getInt("" + adId, 0);
    }
    
    public boolean setManagerPluginList(JSONArray pluginList) {
       SharedPreferences.Editor pe = getEditor();
        // Passing null deletes the key, so a later getManagerPluginList returns null.
        if (pluginList == null) {
            pe.remove("PLUGIN_SWITCH");
            return pe.commit();
        }
        
        // This key is also written by setPluginSwitch and read by getPluginSwitch, so the list
        // must keep the [packageName, flag] row shape those methods expect.
        pe.putString("PLUGIN_SWITCH", pluginList.toString());
        
        // Listeners hear about the change only when a non-null list is stored. This happens before
        // the commit below, and removing the list sends no notification.
        notifyDataPrefChange("PLUGIN_SWITCH", null, pluginList);
        
        return pe.commit();
    }

    public JSONArray getManagerPluginList() {
       SharedPreferences sp = getSharedPreferences();
        // A stored value that fails to parse returns null, exactly as if no value had been stored.
        // The parse error is logged.
        String jsonStr = sp.getString("PLUGIN_SWITCH", null);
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
        // Passing null deletes the stored ad, and getBackAD then returns null.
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
        // Passing null deletes the stored banner, and getPopBanner then returns null.
        if(json == null){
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
        // When nothing is stored, the id list defaults to the divider string alone rather than "",
        // so callers parse it as a list with no ids.
        return sp.getString("KEY_COOPERATE_ICON_IDS", StringFormatUtils.POPBANNER_STRING_DIVIDER);
    }
    
    public boolean setClosePopBannerIds(String value) {
        SharedPreferences.Editor pe = getEditor();
        pe.putString("KEY_POP_BANNER_CLOSE_IDS", value);
        return pe.commit();
    }
    
    public String getClosePopBannerIds() {
        SharedPreferences sp = getSharedPreferences();
        // This uses the same divider-only default as getCooperateIconIds.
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
        pe.putString("INVITE_INSTALL_PID", pid);
        // The same pid is written under two keys so that getInviteInstallPid and getInviteCodePid
        // always agree after this call.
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
        // Cookie reads and writes share mPrefRWLock, so a read never overlaps a write made through
        // these two methods.
        synchronized (mPrefRWLock) {
            SharedPreferences.Editor pe = getEditor();
            pe.putString("KACSKEY", cookies);
            return pe.commit();
        }
    }
    
    public String getAZCookies() {
        synchronized (mPrefRWLock) {
            SharedPreferences sp = getSharedPreferences();
            // Unlike most string getters here, an absent cookie value returns null rather than "".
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
    
    /**
     * This removes any single key by name, including the bare ad-id keys written by
     * setAdPlayTimes.
     */
    public boolean clearPrefKeyData(String key) {
        SharedPreferences.Editor pe = getEditor();
        pe.remove(key);
        return pe.commit();
    }
    
    public void setPluginSwitch(JSONArray jsonData) {
        if(jsonData==null){
            return ;
        }
        // A null argument leaves the stored list untouched, whereas setManagerPluginList removes
        // it.
        SharedPreferences.Editor pe = getEditor();
        pe.putString("PLUGIN_SWITCH", jsonData.toString());
        pe.commit();
    }
    /**
     * The stored list holds rows of the form [packageName, flag], and the first row whose name
     * matches decides the result. For example, [["a.b",1],["c.d",0]] gives true for "a.b" and
     * false for "c.d". Any flag other than 1 counts as off.
     */
    public boolean getPluginSwitch(String packageName) {
        SharedPreferences sp = getSharedPreferences();
        String jsonStr = sp.getString("PLUGIN_SWITCH", null);
        if (!StringUtils.isEmpty(jsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // If a row is not an array, the exception below ends the whole scan, and the
                    // method falls through to the defaults as though no row had matched.
                    JSONArray pluginArray = jsonArray.optJSONArray(i);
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
        // The int argument is widened and stored as a long, so the value must be read back with
        // getLong, which the getter below does.
        pe.putLong("KEY_WELL_CHOSEN_LAST_TIME", lastTime);
        pe.commit();
    }
    public long getWellChosenLastTime() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("KEY_WELL_CHOSEN_LAST_TIME", 0);
    }

    /**
     * These hot and rank counts live only in memory. They are never written to preferences and
     * start at 0 for each new instance.
     */
    private int mGameHotCount;
    public void setGameHotCount(int count) {
        mGameHotCount = count;
    }

    public int getGameHotCount() {
        return mGameHotCount;
    }
    
    private int mAppHotCount;
    public void setAppHotCount(int count) {
        mAppHotCount = count;
    }
    
    public int getAppHotCount() {
        return mAppHotCount;
    }
    
    private int mHomeSoaringCount;
    public void setHomeSoaringCount(int count) {
        mHomeSoaringCount = count;
    }
    
    public int getHomeSoaringCount() {
        return mHomeSoaringCount;
    }
    
    private int mAppRankCount;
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
        // With no stored value, the part size defaults to 1048576 bytes, which is 1 MiB.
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
        // When no phone name has been saved, the device model from LoginProtocol is returned
        // instead.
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
        // The current flag is passed along with the new one, in the same way as
        // setAnzhiAutoInstallSwitch.
        mCachePref.putBoolean("KEY_USER_MSG_NEW", news, getUserMsgNew());
    }
    public boolean getUserMsgNew(){
        return mCachePref.getBoolean("KEY_USER_MSG_NEW", false);
    }
    
    // clean related
    public void updateCleanTrashConfig(JSONArray cleanConfig) {
        SharedPreferences.Editor edt = getEditor();
        
        int index = 0;
        // A missing or non-numeric element reads as 0 here, which counts as switched off.
        int trashSwitch = cleanConfig.optInt(index++);
        // A trash switch of 0 also turns the matching user setting off. A later 1 does not turn it
        // back on.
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
        edt.putBoolean("KEY_CLEAN_SHORTCUT_SHOULD_CREATE", cleanConfig.optInt(index++, 0) == 1);
        edt.putBoolean("KEY_CLEAN_GENERAL_CLEAN", cleanConfig.optInt(index++, 0) == 1);
        // Memory scan is the only boolean in this array that defaults to on when its element is
        // missing.
        edt.putBoolean("KEY_CLEAN_MEM_SCAN", cleanConfig.optInt(index++, 1) == 1);
        edt.putBoolean("KEY_CLEAN_SL_DBG", cleanConfig.optInt(index++, 0) == 1);
        edt.commit();
    }
    
    /**
     * This config is also positional, in this order: Tencent switch, deep level, package, silent
     * guide, uninstall-trash target, space popup threshold, popup count. Adding or reordering
     * elements shifts every later key.
     */
    public void updateCleanTmsConfig(JSONArray tmsData) {
        SharedPreferences.Editor edt = getEditor();
        
        int index = 0;
        edt.putInt("KEY_CLEAN_TENCENT_SWITCH", tmsData.optInt(index++));
        edt.putInt("KEY_CLEAN_DEEP_LEVEL_TC", tmsData.optInt(index++));
        edt.putString("KEY_CLEAN_TENCENT_PKG", tmsData.optString(index++));
        edt.putBoolean("KEY_SILENT_DOWN_TENCENT_GUIDE", tmsData.optInt(index++, 0) == 1);
        edt.putInt("KEY_CLEAN_UNINSTALL_TRASH_TARGET", tmsData.optInt(index++));
        // A missing element is stored as NaN rather than the 0.2 that getCleanSpaceLiminal returns
        // when the key is absent. Any comparison against NaN is false.
        edt.putFloat("KEY_CLEAN_SPACE_POP_LIMINAL", (float)tmsData.optDouble(index++));
        edt.putInt("KEY_CLEAN_SPACE_POP_TIMES", tmsData.optInt(index++));
        edt.commit();
    }
    
    public float getCleanSpaceLiminal() {
        SharedPreferences sp = getSharedPreferences();
        // 0.2 is returned only when the key has never been written.
        return sp.getFloat("KEY_CLEAN_SPACE_POP_LIMINAL", 0.2f);
    }
    
    public int getCleanSpacePopTimes() {
        SharedPreferences sp = getSharedPreferences();
        // Three popups are allowed when no count has been configured.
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
        // Each call adds one to whatever count is currently stored. resetSpaceInsufficientPopTimes
        // sets it back to 0.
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
        // This key is never written in this class, so the default "0.0M" is returned unless it is
        // written elsewhere.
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
        // The switch is stored as an int, and only the value 1 counts as on. An unset switch reads
        // as on.
        return getSharedPreferences().getInt("KEY_CLEAN_UNINSTALL_TRASH_SWITCH", 1) == 1;
    }
    
    public boolean cleanByBaiduOn() {
        // The Baidu switch is off unless the stored int is exactly 1.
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
        // An unset deep level reads as 1. getCleanMethodTC uses the same default for the Tencent
        // level.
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
        // Each call adds one to the stored cancel count, and resetSpaceInsufficientCancelTimes
        // returns it to 0.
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
        // The default is 600000 ms, which is ten minutes. Values stored through
        // updateCleanTrashConfig are already in milliseconds.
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
}
