package com.priravan.market.persist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseIntArray;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.AppUpdatePushService;
import com.priravan.market.control.PushManager;
import com.priravan.market.util.CommonUtils;
import com.priravan.plugin.framework.BySDKLibInvoke;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

public class DataPref {

    private Context mContext = null;
    private Map<String,Object> mValueCache;
    private CachePref mCachePref;
    private int mNewMark = 0;
    private boolean mGoldMallForDuiba = true;
    private long mOtherSwitchFlg = 0;
    private long mOtherSwitchFlg1 = 2;


    /**
     * Marks only accumulate through bitwise OR. No method here clears a bit, and the persisted
     * value always matches mNewMark after the call.
     */
    public void updateManageNewMarkFlag(int mark){
        mNewMark |= mark;
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("KEY_MANAGE_MAEK_FLAG", mNewMark);
        editor.commit();
    }

    /**
     * Returns false only when every bit of mark is already set. With mNewMark = 5, mark 4 gives
     * false and mark 6 gives true. A zero mNewMark is always true.
     */
    public boolean noManageNewMark(int mark){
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
        return preferences.getBoolean("KEY_CHECK_LAUNCH", true);
    }
    public void setCheckLaunchSent(int mode){
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("KEY_CHECK_LAUNCH_SENT_MODE", mode);
        editor.commit();
    }
    public int checkLaunchSent(){
        return getSharedPreferences().getInt("KEY_CHECK_LAUNCH_SENT_MODE", -1);
    }

    public void setFollowAppCnt(int followAppCnt){
        // The current cached value is passed as the old value for the change notification.
        mCachePref.putInt("KEY_FOLLOW_APP_CNT", followAppCnt, getFollowAppCnt());
    }
    public int getFollowAppCnt(){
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
        // The write goes through CachePref, which updates the in-memory cache only after a
        // successful commit. It notifies observers with the previously cached value as the old
        // value.
        boolean ret = mCachePref.putInt("KEY_APP_UPDATE_PUSH_LEVEL", aupSwitch, getAppUpdatePushSwitch());
        // This re-reads through the cache. After a successful put it therefore returns the value
        // just written, not the one before the call.
        if (getAppUpdatePushSwitch() != aupSwitch)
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

    /**
     * A null argument is rejected without writing. Otherwise the service is started whether or not
     * the commit succeeded.
     */
    public boolean setKillBackgroundJson(String killBackgroundJson) {
        if (killBackgroundJson == null) return false;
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
        // An empty stored string is reported as null, so callers see a single "not configured"
        // value.
        String cache =  mCachePref.getString("KEY_KILL_BACKGROUND", null);
        if(!StringUtils.isEmpty(cache)){
            return cache;
        }
        return null;
    }

    /**
     * The old value passed to observers is always 1, whatever was stored before.
     */
    public boolean setHookInSwtich(int on) {
        return mCachePref.putInt("HOOK_IN_SWITCH", on, 1);
    }

    public boolean isHookSwitchOn() {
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
        return getSharedPreferences().getLong("KEY_INIT_LOGIN_TMS", -1);
    }

    /**
     * Stores the switch word first and then acts on it. Bit 23 enables or disables the components
     * behind enable/disableGetuiComponents, and bit 27 does the same for the JiGuang components.
     */
    public void setOsSwitchs(long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("KEY_OSWCHS", value);
        editor.commit();
        mOtherSwitchFlg = value;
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

            // Each toggle has its own try block, so a failure in the first one still lets this one
            // run. Failures are only logged, so the stored value and the in-memory flags stay
            // updated either way.
            try
            {
                if((mOtherSwitchFlg & (1 << 27)) == 0)
                    PushManager.getInstance(mContext).disableJiGuangComponents();
                else
                    PushManager.getInstance(mContext).enableJiGuangComponents();
            }catch (Throwable e)
            {
                LogUtils.e(e);
            }


    }

    /**
     * The value is kept in mOtherSwitchFlg1, which getOsSwitch1 returns. It reports 2 until this
     * setter runs on this instance.
     */
    public void setOsSwitchs1(long value)
    {
        SharedPreferences.Editor editor = getEditor();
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
        return mOtherSwitchFlg1;
    }


    public boolean deleteApkWhenInstalledOn() {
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

    /**
     * Both the in-memory flag and bit 4 must be set. The in-memory flag is not persisted and
     * resets to true with each new instance.
     */
    public boolean goldMallForDuiBa() {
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
        // Bits 31 and 32 need long shifts. An int 1<<31 is negative and sign-extends to
        // 0xFFFFFFFF80000000. An int 1<<32 wraps to 1, which would test bit 0 instead.
        return ((mOtherSwitchFlg & (1L<<31l)) == (1L<<31l));
    }

    public boolean isManageGroupTaskShow()
    {
        return ((mOtherSwitchFlg & (1L<<32l)) == (1L<<32l));
    }

    /**
     * 上传hook结果的时间戳
     */
    public boolean setLastPostHookTimestamp(long timeStamp) {
        // The previous timestamp read from the cache is passed as the old value to observers.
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
        editor.putInt("HOOK_REQ_PUSH_INTERVAL", interval * 1000);
        return editor.commit();
    }

    /**
     * 获取hook-in 消息请求时间间隔,Milli-seconds
     */
    public int getHookReqPushInterval(){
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
                // Only the first default domain is checked. If it is present, "*.zhiyoo.com" is
                // not added, even when the stored list lacks it.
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
        editor.putInt("HOOK_MARKET_VALID_INTERVAL", interval * 1000);
        return editor.commit();
    }

    public int getHookMarketInterval() {
        return getSharedPreferences().getInt("HOOK_MARKET_VALID_INTERVAL", 60000);
    }


    public interface DataPrefObserver{
        public void onDataPrefChange(String key, Object oldVal, Object newVal);
    }

    Properties di = null;
    /**
     * Returns null when no properties are loaded, when the key is absent, or when the value is not
     * a String.
     */
    private String getCustomDI(String key){
        if(di==null) return null;
        Object o = di.get(key);
        if(o==null || !(o instanceof String)) return null;
        return (String) o;
    }

    /**
     * A null array stores an empty string, which getSwFInMem later treats as no channels.
     */
    public boolean setCooperateWebSWF(JSONArray switchs){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if(switchs == null) {
            editor.putString("KEY_COOPERATE_WEB_CHS", "");
            LogUtils.d("news detail switch: is Empty!");
        }
        else {
            editor.putString("KEY_COOPERATE_WEB_CHS", switchs.toString());
            LogUtils.d("news detail switch:" + switchs.toString());
        }
        boolean isPutOk = editor.commit();
        // The parsed map is dropped after the commit so the next query reparses the new value.
        cooperateSwF.clear();//清空内存缓存
        return isPutOk;
    }

    SparseIntArray cooperateSwF = new SparseIntArray();

    /**
     * Lazily parses the stored list, whose format is [[chId, flags], ...], into cooperateSwF. An
     * empty map is reparsed on every call, so an empty or unparsable list costs a read each time.
     */
    private void getSwFInMem(){
        if (cooperateSwF.size() == 0){
            String swfStr = getSharedPreferences().getString(
                    "KEY_COOPERATE_WEB_CHS", "");
            try {
                JSONArray array = new JSONArray(swfStr);
                for (int i =0; i < array.length(); i++){
                    JSONArray arr = array.getJSONArray(i);
                    cooperateSwF.put(arr.getInt(0), arr.getInt(1));
                }
            } catch (JSONException e) {
                // A partial parse is discarded so the map never holds only some of the channels.
                cooperateSwF.clear();
                e.printStackTrace();
            }
        }
    }

    /**
     * An unknown chId maps to 0, so it reports disabled. Bit 1 controls URL download and bit 2
     * controls bottom download.
     */
    public boolean isCooperateWebEnableUrlDownload(int chId){
        getSwFInMem();
        return (cooperateSwF.get(chId) & 1) == 1;
    }

    public boolean isCooperateWebEnableBottomDownload(int chId){
        getSwFInMem();
        return (cooperateSwF.get(chId) & 2) == 2;
    }

    public boolean isSearchNewsEnableBottomDownload(){
        getSwFInMem();
        // Channel id -1 holds the search-news flags.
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

    /**
     * All four TZ flags come from one stored int, and its default of 1 sets only bit 0x01. The
     * banner checks are therefore off until a value is stored.
     */
    public boolean isTZSDK_ON()
    {
        int flag = getSharedPreferences().getInt("KEY_TONZSXDK", 1);
        return (flag&0x01) == 0x01;
    }
    public boolean isTZHomeBanner_ON()
    {
        int flag = getSharedPreferences().getInt("KEY_TONZSXDK", 1);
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

    /**
     * Index 0 is the flag int, and indexes 1 to 5 are strings read back through getTZSDKINFO.
     * Missing entries are stored as 0 or an empty string, and a null array throws.
     */
    public boolean setTZSDK(JSONArray switchs)
    {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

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
     * A read-through cache in front of the preferences. The first read stores the value, or the
     * default if none is stored, and later reads never touch storage again. Values written outside
     * these put methods are not seen after the first read.
     */
    class CachePref{

        protected boolean getBoolean(String key, boolean defaultVal){
            if (mValueCache.containsKey(key)){
                // The cast assumes the key was always cached with this type. A key read with two
                // different types throws ClassCastException.
                return (Boolean)mValueCache.get(key);
            }
            else {
                boolean b = getSharedPreferences().getBoolean(key, defaultVal);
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
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putFloat(key, value);
            boolean isPutOk = editor.commit();
            // The cache and observers are updated only when the commit succeeds, so a failed write
            // leaves the old cached value.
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
            return putString(key, value, oldVal, true);
        }

        protected boolean putString(String key, String value, String oldVal, boolean notify){
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(key, value);
            boolean isPutOk = editor.commit();
            // Unlike the other puts, this updates the cache even when the commit fails, and
            // observers are notified only when notify is true.
            mValueCache.put(key, value);
            if (notify) notifyDataPrefChange(key, oldVal, value);
            return isPutOk;
        }
    }
}
