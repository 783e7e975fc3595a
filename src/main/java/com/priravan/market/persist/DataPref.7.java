package com.priravan.market.persist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.UninstallWatch;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPref {

    public interface DataPrefObserver {
        /**
         * @param field
         * @param target
         * @param source
         */
        void onDataPrefChange(String field, Object target, Object source);
    }

    private String mPNG_URL_Cache = null;
    private List<DataPrefObserver> mDataPreObs;
    private Context mContext;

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

    /**
     * 以下数据通过mCachePref来操作
     */
    private CachePref mCachePref;

    public boolean setAvatarUrl(String value) {
        // The current value is read first and passed with the new one, so CachePref receives both
        // old and new values.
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
        String url = "http://gomarket.ralrenex.com/avatar.php";
        // Without a stored upload URL this built-in address is returned.
        return mCachePref.getString("AVATAR_UPLOAD_URL", url);
    }

    public boolean setFavorites(int value) {
        return mCachePref.putInt("FAV_CNT", value, getFavorites());
    }

    public int getFavorites() {
        // -1 is returned when no count has been stored, distinct from a stored count of 0.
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
        editor.putBoolean("TAG_RECOMMEND_INSTALL_STATE6694", true);
        return editor.commit();
    }

    public boolean isRecommendInstall() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("TAG_RECOMMEND_INSTALL_STATE6694", false);
    }

    public boolean setRecommendInstallDisInterval(long val) {
        SharedPreferences.Editor editor = getEditor();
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

    public boolean shouldShowRecommendInstall() {

        LogUtils.e("isRecommendInstall " + isRecommendInstall()
                + ",getRecommendInstallDisInterval() " + getRecommendInstallDisInterval()
                + ",getRecommendInstallDisTMS() " + getRecommendInstallDisTMS() + ".curtms "
                + System.currentTimeMillis());

        // Until setRecommendInstall has been called the prompt is always allowed, regardless of
        // interval or timestamp.
        if (!isRecommendInstall()) {
            return true;
        }

        // The interval is stored in milliseconds but set in seconds, so 3600 passed to
        // setRecommendInstallDisInterval becomes 3600000 here; an interval of 0 (the default)
        // never re-enables the prompt once it has been marked installed.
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
        // Falls back to a built-in terms page when no URL has been stored.
        String url = sp.getString("TERMS_URL", "http://m.priravan.com/xieyi.html");
        return url;
    }

    public boolean setSDKMap(String jsonStr) {

        try {
            // The string is parsed only to validate it; malformed or empty JSON objects are
            // refused and the stored map is left unchanged.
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
        // When nothing usable is stored a built-in map from API level to version name is returned,
        // so callers never get an empty string.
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
        SharedPreferences sp = getSharedPreferences();
        String jsonStr = sp.getString("SMS_CHECK_CODE", null);
        String[] result = null;

        // With nothing saved the result is null rather than an empty array.
        if (jsonStr != null) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                result = new String[array.length()];
                // Each element must itself be an array; a plain element throws JSONException and
                // the whole result becomes null.
                for (int i = 0; i < array.length(); i++) {
                    JSONArray sub = array.getJSONArray(i);
                    // Only the last entry of each inner array survives, because every pass
                    // overwrites result[i]; an empty inner array leaves result[i] null.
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
        // Default of 4 items when the count has never been set.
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
        // Default ratio 0.6 when none has been stored.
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

    public boolean getPNSFlag(String val) {
        SharedPreferences sp = getSharedPreferences();
        String hisVal = sp.getString("PNSF", null);

        if (hisVal == null) {
            return false;
        }

        // A null argument is compared as the empty string, matching how setPNSFlag stores null;
        // with no stored flag the answer is always false.
        if (hisVal.equals(val == null ? "" : val)) {
            return true;
        }

        return false;
    }

    public boolean setPNSFlag(String val) {
        SharedPreferences.Editor editor = getEditor();
        // Null is stored as the empty string so getPNSFlag can tell "set to null" apart from
        // "never set".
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
        // Default minimum interval is 28800000 ms, that is 8 hours (8 * 3600 * 1000).
        return sp.getLong("KNOTIUPDATEMININTERVAL", 28800000);
    }

    /**
     * 设置通知更新的最小时长
     * 
     * @param minIntervalTime 秒
     * @return
     */
    public boolean setNotiUpdateMinInterval(long minIntervalTime) {
        if (minIntervalTime >= 0) {
            SharedPreferences.Editor editor = getEditor();
            // Input is in seconds and is stored in milliseconds, e.g. 7200 becomes 7200000;
            // negative values are rejected without writing and return false.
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
        editor.putString("FLNGMKEY", phoneNum);
        return editor.commit();
    }

    /**
     * 通知更新是否合适了(最小更新时间间隔已经经历过了)
     * 
     * @return
     */
    public boolean shouldShowUpdateNotifyOnLogin() {

        long curTms = System.currentTimeMillis();

        long val = curTms - getLastNotiUpdateTMS();

        // The check has a side effect: a true result also records now as the last send time, so
        // two calls in a row return true then false. The comparison is strict, so a gap exactly
        // equal to the interval is not enough.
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
            // Seconds in, milliseconds stored; negative input leaves the old value and returns
            // false.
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

        long curTms = System.currentTimeMillis();

        LogUtils.e("now " + curTms + ",interval " + getNetChangeNotiUpdateMinInterval() + ", last "
                + getLastNotiUpdateOnNetChangeTMS() + " ret "
                + (curTms - getLastNotiUpdateOnNetChangeTMS() > getNetChangeNotiUpdateMinInterval()));

        long val = curTms - getLastNotiUpdateOnNetChangeTMS();

        // Unlike the login check, the timestamp is only updated when setTMS is true, so a caller
        // can test without consuming the slot.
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
            // Seconds in, milliseconds stored; negative input leaves the old value and returns
            // false.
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

        long curtms = System.currentTimeMillis();
        long laststms = getLastSilentNotiUpdateTMS();
        long intervel = getSilentNotiUpdateMinInterval();

        // Same pattern as the login update check: a true result stamps the current time so the
        // next call within the interval returns false.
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

        // Held only in memory, so it is null again after the process restarts.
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
        // Defaults to true, so before any write the first ebook download is assumed not to have
        // happened.
        return sp.getBoolean("FIRST_DOWNLOAD_EBOOK", true);
    }

    protected void notifyDataPrefChange(String field, Object target, Object source) {
        // Observers are called while the list lock is held, so an observer that registers or
        // unregisters from another thread will wait until dispatch ends.
        synchronized (mDataPreObs) {
            for (DataPrefObserver observer : mDataPreObs) {
                observer.onDataPrefChange(field, target, source);
            }
        }
    }

    public void registerDataPrefObserver(DataPrefObserver observer) {
        synchronized (mDataPreObs) {
            // Null and duplicate observers are ignored, so each observer is notified at most once
            // per change.
            if (observer != null && mDataPreObs.contains(observer) == false) {
                mDataPreObs.add(observer);
            }
        }
    }

    public void unregisterDataPrefObserver(DataPrefObserver observer) {
        synchronized (mDataPreObs) {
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
        // The watch is started only when the URL actually changes to a non-null value and only
        // below API 21; it runs on the background executor, before the new value is committed
        // here.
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
        // Seconds in, milliseconds stored, e.g. 20 becomes 20000; large inputs can overflow int.
        editor.putInt("ONCE_REGISTER_TIMEOUT", second * 1000);
        return editor.commit();
    }

    public int getOnceRegisterTimeout() {
        SharedPreferences sp = getSharedPreferences();
        // 最少15秒
        int ret = sp.getInt("ONCE_REGISTER_TIMEOUT", 15000);
        // Values below 15000 ms are raised to 15000, so a stored timeout shorter than 15 seconds
        // never takes effect.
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
        // The current value is passed along with the new one, so CachePref receives both old and
        // new values.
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
        editor.putLong("GIFT_LIST_TIMESTEMP", val);
        return editor.commit();
    }

    public long getGiftCenterTimestemp() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("GIFT_LIST_TIMESTEMP", 0);
    }

    /**
     * Shares the GIFT_LIST_TIMESTEMP key with setGiftCenterTimestemp, so writing either overwrites
     * the other.
     */
    public boolean setGiftListTimestemp(long val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong("GIFT_LIST_TIMESTEMP", val);
        return editor.commit();
    }

    public long getGiftListTimestemp() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getLong("GIFT_LIST_TIMESTEMP", 0);
    }

    public boolean setGiftCenterUnReaded(boolean val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("GIFT_LIST_READED", val);
        return editor.commit();
    }

    public boolean getGiftCenterReaded() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean("GIFT_LIST_READED", false);
    }

    /**
     * Shares the GIFT_LIST_READED key with setGiftCenterUnReaded; both setters and both getters
     * read and write the same flag.
     */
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
}
