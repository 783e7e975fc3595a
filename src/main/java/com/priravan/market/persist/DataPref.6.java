package com.priravan.market.persist;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.SparseIntArray;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.util.StorageUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DataPref {

    private static final String KEY_LOCAL_HEADER = "KEY_LOCAL_HEADER";
    private static final String KEY_REQ_SPLASH_INTERVAL = "KEY_REQ_SPLASH_INTERVAL";
    private static final String KEY_SOFT_UPDATE_PAGE_SIZE = "KEY_SOFT_UPDATE_PAGE_SIZE";
    private static final String KEY_CONN_TEST_URL = "KEY_CONN_TEST_URL";
    private static final String KEY_LAST_CONN_FAILURE_REPORT_TIME = "KEY_LAST_CONN_FAILURE_REPORT_TIME";
    private static final String KEY_CONN_FAILURE_REPORT_INTERVAL = "KEY_CONN_FAILURE_REPORT_INTERVAL";
    private static final String KEY_MAYBE_LIKE_SIZE = "KEY_MAYBE_LIKE_SIZE";
    private static final String KEY_MAYBE_LIKE_BACK_UP_SIZE = "KEY_MAYBE_LIKE_BACK_UP_SIZE";
    private static final String KEY_CURRENT_INSTALLED_SORT_BY = "KEY_CURRENT_INSTALLED_SORT_BY";
    private static final String KEY_CURRENT_APK_SORT_BY = "KEY_CURRENT_APK_SORT_BY";
    private static final String KEY_DELTA_UPDATE_ENABLED = "KEY_DELTA_UPDATE_ENABLED";
    private static final String KEY_DELTA_UPDATE_BLACKLIST = "KEY_DELTA_UPDATE_BLACKLIST";
    private static final String KEY_DOWNLOAD_ERROR_CONTENT = "KEY_DOWNLOAD_ERROR_CONTENT";
    private static final String KEY_DOWNLOAD_ERROR_CONTENTTYPE = "KEY_DOWNLOAD_ERROR_CONTENTTYPE";
    private static final String KEY_DOWNLOAD_ERROR_CONTENT_CHECK_LENGTH = "KEY_DOWNLOAD_ERROR_CONTENT_CHECK_LENGTH";
    private static final String KEY_SYNC_CONFIG_TIMES = "KEY_SYNC_CONFIG_TIMES";
    private static final String KEY_SYNC_CONFIG_FREQUENCY = "KEY_SYNC_CONFIG_FREQUENCY";
    private static final String KEY_SYNC_CONFIG_START_MS = "KEY_SYNC_CONFIG_START_MS";
    private static final String KEY_SYNC_CONFIG_LAST_MS = "KEY_SYNC_CONFIG_LAST_MS";
    private static final String KEY_SYNC_CONFIG_MIN_INTERVAL = "KEY_SYNC_CONFIG_MIN_INTERVAL";

    private static final String FIRST_ENTRY_MAIN_NEW = "FIRST_ENTRY_MAIN_NEW";
    private static final String AUTO_INSTALL_TIPS_ASSIST = "AUTO_INSTALL_TIPS_ASSIST";
    private static final String AUTO_INSTALL_LOCAL_SWITCH = "AUTO_INSTALL_LOCAL_SWITCH";

    private static final String SHOW_DAILY = "SHOW_DAILY4";

    private static final String HAS_SUBMIT_CHANNEL = "HAS_SUBMIT_CHANNEL";
    private static final String SYSTEM_CHANNEL_ID = "SYSTEM_CHANNEL_ID";
    private static final String THIRD_CHANNEL_ID = "THIRD_CHANNEL_ID";

    private static final String SHOW_DEFAULT_EBOOK_CAGETORY = "SHOW_DEFAULT_EBOOK_CAGETORY";
    private static final String EBOOK_CATEGORY_ID = "EBOOK_CATEGORY_ID";
    private static final String DOUBLE_COLUMN_FEATURE = "DOUBLE_COLUMN_FEATURE";
    private static final String DOWNGRADE_CHECK = "DOWNGRADE_CHECK";
    private static final String VOICE_SEARCH_PLUGIN_PKG = "VOICE_SEARCH_PLUGIN_PKG";

    private static final String KANRVNAITEAL = "KANRVNAITEAL";
    private static final String KANRVSNAITEAL = "KANRVSNAITEAL";
    private static final String KANALEVEL = "KANALEVEL";
    private static final String KNETLEVEL = "KNETLEVEL";

    private List<String> mAccessApiIPs;
    private List<String> mErrorContents;
    private Map<String, Integer> mErrorContentTypes;
    private int mSynConfFrequency = -1;
    private int mSynConfTimes = -1;
    private long mSynConfStartMS = -1;
    private long mSynConfLastMS = -1;
    private long mSynConfMinInterval = -1;
    private Context mContext;
    private Object mErrorContentLock = new Object();
    private Object mErrorContentTypeLock = new Object();
    private int mContentCheckLength = -1;
    private Boolean mDeltaUpdateEnabled = null;
    private List<Long> mDeltaUpdateBlacklist = null;
    private Object mDeltaUpdateBlacklistLock = new Object();
    private Object mSynConfLock = new Object();
    private SparseIntArray mDailyStyles = new SparseIntArray();
    private CachePref mCachePref;

    public boolean setLocalHeader(boolean useLocalHeader) {
        Editor e = getEditor();
        e.putBoolean(KEY_LOCAL_HEADER, useLocalHeader);
        return e.commit();
    }

    public boolean getLoaclHeader() {
        return getSharedPreferences().getBoolean(KEY_LOCAL_HEADER, true);
    }

    public int getReqSplashInterval() {
        return getSharedPreferences().getInt(KEY_REQ_SPLASH_INTERVAL, 0);
    }

    public boolean setReqSplashInterval(int interval) {
        Editor e = getEditor();
        e.putInt(KEY_REQ_SPLASH_INTERVAL, interval);
        return e.commit();
    }

    public boolean setSoftUpdatePageSize(int pageSize) {
        Editor e = getEditor();
        e.putInt(KEY_SOFT_UPDATE_PAGE_SIZE, pageSize);
        return e.commit();
    }

    public int getSoftUpdatePageSize() {
        return getSharedPreferences().getInt(KEY_SOFT_UPDATE_PAGE_SIZE, 20);
    }

    public boolean setConnTestUrl(String url) {
        Editor e = getEditor();
        e.putString(KEY_CONN_TEST_URL, url);
        return e.commit();
    }

    public String getConnTestUrl() {
        return getSharedPreferences().getString(KEY_CONN_TEST_URL, null);
    }

    public boolean setLastConnFailureReportTime(long time) {
        Editor e = getEditor();
        e.putLong(KEY_LAST_CONN_FAILURE_REPORT_TIME, time);
        return e.commit();
    }

    public long getLastConnFailureReportTime() {
        return getSharedPreferences().getLong(KEY_LAST_CONN_FAILURE_REPORT_TIME, 0);
    }

    public boolean setConnFailureReportInterval(long interval) {
        Editor e = getEditor();
        e.putLong(KEY_CONN_FAILURE_REPORT_INTERVAL, interval);
        return e.commit();
    }

    public long getConnFailureReportInterval() {
        return getSharedPreferences().getLong(KEY_CONN_FAILURE_REPORT_INTERVAL, 0);
    }

    public int getCurrentInstalledSortBy() {
        return getSharedPreferences().getInt(KEY_CURRENT_INSTALLED_SORT_BY, 0);
    }

    public boolean setCurrentInstalledSortBy(int sortBy) {
        Editor e = getEditor();
        e.putInt(KEY_CURRENT_INSTALLED_SORT_BY, sortBy);
        return e.commit();
    }

    public int getCurrentApkSortBy() {
        return getSharedPreferences().getInt(KEY_CURRENT_APK_SORT_BY, 3);
    }

    public boolean setCurrentApkSortBy(int sortBy) {
        Editor e = getEditor();
        e.putInt(KEY_CURRENT_APK_SORT_BY, sortBy);
        return e.commit();
    }

    /**
     * A stored value of zero or less falls back to 20.
     */
    public int getMaybeLikeSize() {
        int size = getSharedPreferences().getInt(KEY_MAYBE_LIKE_SIZE, 20);
        if (size <= 0) {
            return 20;
        }
        return size;
    }

    /**
     * Kept in memory only. Returns null when the array is null, empty or holds only empty strings.
     */
    public void setAccessApiIPs(JSONArray ips) {
        mAccessApiIPs = json2Array(ips);
    }

    public List<String> getAccessApiIPs() {
        return mAccessApiIPs;
    }

    /**
     * The raw JSON is stored only if it produced entries. An empty array stores null, so a later
     * load finds nothing and reports no match.
     */
    public void setErrorContentTypes(JSONArray cts) {
        synchronized (mErrorContentTypeLock) {
            mErrorContentTypes = ctJson2Array(cts);
            Editor e = getEditor();
            e.putString(KEY_DOWNLOAD_ERROR_CONTENTTYPE, mErrorContentTypes == null ? null : cts
                    .toString());
            e.commit();
        }
    }

    /**
     * Loads the map from preferences on first use. Unparseable stored JSON returns false and
     * leaves the cache null, so the parse is tried again on the next call.
     */
    public boolean containsErrorContentType(String ct) {
        if (ct == null) {
            return false;
        }
        synchronized (mErrorContentTypeLock) {
            if (mErrorContentTypes == null) {
                String str = getSharedPreferences().getString(KEY_DOWNLOAD_ERROR_CONTENTTYPE,
                        null);
                if (str == null) {
                    return false;
                }
                try {
                    mErrorContentTypes = ctJson2Array(new JSONArray(str));
                } catch (JSONException e) {
                    return false;
                }
            }
            if (mErrorContentTypes != null) {
                return mErrorContentTypes.containsKey(ct);
            }
            return false;
        }
    }
    
    /**
     * Returns the length paired with the content type, or -1 when the type is null, unknown or
     * cannot be loaded.
     */
    public int getErrorContentTypeSubLength(String ct){
        if(ct == null){
            return -1;
        }
        synchronized (mErrorContentTypeLock) {
            if (mErrorContentTypes == null) {
                String str = getSharedPreferences().getString(KEY_DOWNLOAD_ERROR_CONTENTTYPE,
                        null);
                if (str == null) {
                    return -1;
                }
                try {
                    mErrorContentTypes = ctJson2Array(new JSONArray(str));
                } catch (JSONException e) {
                    return -1;
                }
            }
            if (mErrorContentTypes != null) {
                Integer rtnObj = mErrorContentTypes.get(ct);
                if (rtnObj != null) {
                    return rtnObj;
                } else {
                    return -1;
                }
            }
            return -1;
        }
    }

    public void setErrorContents(JSONArray contents) {
        synchronized (mErrorContentLock) {
            mErrorContents = json2Array(contents);
            Editor e = getEditor();
            e.putString(KEY_DOWNLOAD_ERROR_CONTENT, mErrorContents == null ? null : contents
                    .toString());
            e.commit();
        }
    }

    /**
     * Matches when the content contains any stored fragment as a substring, not only on equality.
     */
    public boolean containsErrorContent(String content) {
        if (content == null) {
            return false;
        }
        synchronized (mErrorContentLock) {
            if (mErrorContents == null) {
                String str = getSharedPreferences().getString(KEY_DOWNLOAD_ERROR_CONTENT, null);
                if (str == null) {
                    return false;
                }
                try {
                    mErrorContents = json2Array(new JSONArray(str));
                } catch (JSONException e) {
                    return false;
                }
            }
            if (mErrorContents != null) {
                for (String ct : mErrorContents) {
                    if (content.contains(ct))
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * The in-memory value is updated before the commit, so it holds even if the write fails.
     */
    public void setContentCheckLength(int length) {
        mContentCheckLength = length;
        Editor e = getEditor();
        e.putInt(KEY_DOWNLOAD_ERROR_CONTENT_CHECK_LENGTH, length);
        e.commit();
    }

    /**
     * The -1 sentinel means not loaded. A stored value of 0 is kept in the cache, but a stored -1
     * would be read again each time.
     */
    public int getContentCheckLength() {
        if (mContentCheckLength == -1) {
            mContentCheckLength = getSharedPreferences().getInt(
                    KEY_DOWNLOAD_ERROR_CONTENT_CHECK_LENGTH, 0);
        }
        return mContentCheckLength;
    }

    /**
     * Each element must itself be an array of [contentType, length], e.g. [["text/html",512]] maps
     * "text/html" to 512. Non-array elements are skipped. A missing length becomes 0. A null or
     * empty input gives null, not an empty map.
     */
    private Map<String, Integer> ctJson2Array(JSONArray array) {
        Map<String, Integer> ret = null;
        if (array != null && array.length() > 0) {
            ret = new HashMap<String, Integer>(array.length());
            for (int index = 0; index < array.length(); index++) {
                JSONArray sArray = array.optJSONArray(index);
                if (sArray != null) {
                    ret.put(sArray.optString(0), sArray.optInt(1));
                }
            }
        }
        return ret;
    }

    /**
     * Empty strings are dropped. A null or empty array gives null, which the lazy loaders treat as
     * not loaded yet.
     */
    private List<String> json2Array(JSONArray array) {
        List<String> list = null;
        if (array != null && array.length() > 0) {
            list = new ArrayList<String>(array.length());
            for (int index = 0; index < array.length(); index++) {
                if (!TextUtils.isEmpty(array.optString(index))) {
                    list.add(array.optString(index));
                }
            }
        }
        return list;
    }

    /**
     * The interval comes in seconds and is kept in milliseconds, e.g. 300 becomes 300000. The
     * times argument goes under its own timestamp key, not KEY_SYNC_CONFIG_TIMES, so the
     * per-window count is left alone. This method does not take mSynConfLock.
     */
    public boolean setSyncConfData(int frequency, long times, long interval) {
        Editor editor = getEditor();
        mSynConfFrequency = frequency;
        interval = interval*1000L;
        mSynConfMinInterval = interval;
        editor.putInt(KEY_SYNC_CONFIG_FREQUENCY, mSynConfFrequency);
        editor.putLong("CONIFG_TIMESTAMP", times);
        editor.putLong(KEY_SYNC_CONFIG_MIN_INTERVAL, mSynConfMinInterval);

        return editor.commit();
    }

    /**
     * Decides whether a config sync may run at sysTime (epoch ms). Each cached field uses -1 to
     * mean not yet loaded, so a stored value of -1 would be read again on every call. Callers
     * should call syncConfigCompleted after a successful sync so that the count and last time move
     * forward.
     */
    public boolean shouldSyncConfig(long sysTime) {
        synchronized (mSynConfLock) {
            if (mSynConfFrequency == -1) {
                mSynConfFrequency = getSharedPreferences().getInt(KEY_SYNC_CONFIG_FREQUENCY, 1);
            }

            if (mSynConfTimes == -1) {
                mSynConfTimes = getSharedPreferences().getInt(KEY_SYNC_CONFIG_TIMES, 0);
            }

            if (mSynConfStartMS == -1) {
                mSynConfStartMS = getSharedPreferences().getLong(KEY_SYNC_CONFIG_START_MS, 0);
            }

            if (mSynConfLastMS == -1) {
                mSynConfLastMS = getSharedPreferences().getLong(KEY_SYNC_CONFIG_LAST_MS, 0);
            }

            if (mSynConfMinInterval == -1) {
                mSynConfMinInterval = getSharedPreferences()
                        .getLong(KEY_SYNC_CONFIG_MIN_INTERVAL, 0);
            }

            LogUtils.i("mSynConfFrequency " + mSynConfFrequency + " mSynConfTimes " + mSynConfTimes
                    + "  mSynConfStartMS " + mSynConfStartMS + " mSynConfMinInterval "
                    + mSynConfMinInterval);
            
            // The minimum gap is enforced only while frequency is positive. With frequency 0 the
            // gap is ignored and the later times >= frequency check refuses every sync.
            if (mSynConfFrequency > 0 && sysTime - mSynConfLastMS < mSynConfMinInterval) {
                LogUtils.i("Do not reach the synConfinterval!");
                return false;
            }
            
            // Opens a new 24-hour window on the first call (count 0) or once 24 whole hours have
            // passed since the window start. The division by 3,600,000 truncates, so 23h59m still
            // counts as 23 and keeps the current window. The reset is written to preferences
            // before the frequency check below uses it.
            if (mSynConfTimes == 0
                    || ((sysTime - mSynConfStartMS) / (1000 * 60 * 60)) >= 24) {
                Editor e = getEditor();
                e.putLong(KEY_SYNC_CONFIG_START_MS, sysTime);
                e.putInt(KEY_SYNC_CONFIG_TIMES, 0);
                e.commit();
                mSynConfStartMS = sysTime;
                mSynConfTimes = 0;
            }

            // With the stored default frequency of 1, only one sync is allowed per 24-hour window.
            if (mSynConfTimes >= mSynConfFrequency) {
                LogUtils.i("reached the mSynConfFrequency: " + mSynConfFrequency);
                return false;
            }
            
            LogUtils.i("Can sync config...  ");
            return true;
        }
    }

    /**
     * Counts the sync inside the current window and records its time for the minimum-interval
     * check. Both are kept in memory and in preferences under the same lock as shouldSyncConfig.
     */
    public boolean syncConfigCompleted(long sysTime) {
        synchronized (mSynConfLock) {
            mSynConfLastMS = sysTime;
            Editor editor = getEditor();
            mSynConfTimes++;
            editor.putInt(KEY_SYNC_CONFIG_TIMES, mSynConfTimes);
            editor.putLong(KEY_SYNC_CONFIG_LAST_MS, sysTime);
            LogUtils.i("Sync config completed.");
            return editor.commit();
        }
    }

    public boolean setMaybeLikeSize(int size) {
        Editor e = getEditor();
        e.putInt(KEY_MAYBE_LIKE_SIZE, size);
        return e.commit();
    }

    /**
     * A stored value of zero or less falls back to 10.
     */
    public int getMaybeLikeBackupSize() {
        int size = getSharedPreferences().getInt(KEY_MAYBE_LIKE_BACK_UP_SIZE, 10);
        if (size <= 0) {
            return 10;
        }
        return size;
    }

    public boolean setMaybeLikeBackupSize(int size) {
        Editor e = getEditor();
        e.putInt(KEY_MAYBE_LIKE_BACK_UP_SIZE, size);
        return e.commit();
    }


    public boolean isDeltaUpdateEnabled() {
        synchronized (mDeltaUpdateBlacklistLock) {
            if (mDeltaUpdateEnabled == null) {
                mDeltaUpdateEnabled = getSharedPreferences().getBoolean(KEY_DELTA_UPDATE_ENABLED,
                        true);
            }
        }
        // This read happens outside the lock. It relies on the field having been set inside the
        // block above and never being reset to null.
        return mDeltaUpdateEnabled.booleanValue();
    }

    public boolean setDeltaUpdateEnabled(boolean enabled) {
        synchronized (mDeltaUpdateBlacklistLock) {
            mDeltaUpdateEnabled = Boolean.valueOf(enabled);
        }
        Editor e = getEditor();
        e.putBoolean(KEY_DELTA_UPDATE_ENABLED, enabled);
        return e.commit();
    }

    /**
     * If the global switch is off this returns false for every app. Otherwise an app is enabled
     * unless its id is on the blacklist.
     */
    public boolean isDeltaUpdateEnabled(long appId) {
        if (isDeltaUpdateEnabled()) {
            initDeltaUpdateBlacklist();
            return !mDeltaUpdateBlacklist.contains(appId);
        }
        return false;
    }

    /**
     * The blacklist is kept as comma-separated ids, e.g. "12,34". It is rewritten in full only
     * when membership really changes, and true is returned when nothing changes.
     */
    public boolean setDeltaUpdateEnabled(long appId, boolean enabled) {
        initDeltaUpdateBlacklist();
        StringBuilder sb = new StringBuilder();
        boolean ret = true;
        synchronized (mDeltaUpdateBlacklistLock) {
            if (enabled) {
                if (mDeltaUpdateBlacklist.contains(appId)) {
                    // Removing by Long.valueOf, not by a long, removes the matching element rather
                    // than an index.
                    mDeltaUpdateBlacklist.remove(Long.valueOf(appId));
                    boolean first = true;
                    for (Long id : mDeltaUpdateBlacklist) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(',');
                        }
                        sb.append(id);
                    }
                    Editor e = getEditor();
                    e.putString(KEY_DELTA_UPDATE_BLACKLIST, sb.toString());
                    ret = e.commit();
                }
            } else {
                if (!mDeltaUpdateBlacklist.contains(appId)) {
                    mDeltaUpdateBlacklist.add(appId);
                    boolean first = true;
                    for (Long id : mDeltaUpdateBlacklist) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append(',');
                        }
                        sb.append(id);
                    }
                    Editor e = getEditor();
                    e.putString(KEY_DELTA_UPDATE_BLACKLIST, sb.toString());
                    ret = e.commit();
                }
            }
        }
        return ret;
    }

    /**
     * Builds the blacklist once from preferences. Entries that are not numbers are logged and
     * skipped, and the rest still load.
     */
    private void initDeltaUpdateBlacklist() {
        synchronized (mDeltaUpdateBlacklistLock) {
            if (mDeltaUpdateBlacklist == null) {
                mDeltaUpdateBlacklist = new ArrayList<Long>();
                String str = getSharedPreferences().getString(KEY_DELTA_UPDATE_BLACKLIST, "");
                if (!StringUtils.isEmpty(str)) {
                    String[] strings = str.split(",");
                    for (int i = 0; i < strings.length; ++i) {
                        try {
                            mDeltaUpdateBlacklist.add(Long.parseLong(strings[i]));
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                }
            }
        }
    }


    public boolean setFisrtEnterMainState() {
        return mCachePref.putInt(FIRST_ENTRY_MAIN_NEW, MarketApplication.getVersionCode(),
                getFisrtEnterMainLastCode());
    }

    public int getFisrtEnterMainLastCode() {
        return mCachePref.getInt(FIRST_ENTRY_MAIN_NEW, 0);
    }

    /**
     * True while the recorded version code is below 5000, including the default 0 when nothing has
     * been recorded.
     */
    public boolean getFisrtEnterMainState() {
        return getFisrtEnterMainLastCode() < 5000;
    }

    public boolean isAssistAutoInstallTipsShown() {
        return getSharedPreferences().getBoolean(AUTO_INSTALL_TIPS_ASSIST, false);
    }

    public boolean setAssisAutoInstallTipsShown(boolean shown) {
        Editor e = getEditor();
        e.putBoolean(AUTO_INSTALL_TIPS_ASSIST, shown);
        return e.commit();
    }

    public boolean isAssistAutoInstallSwitchOn() {
        return getSharedPreferences().getBoolean(AUTO_INSTALL_LOCAL_SWITCH, false);
    }

    public boolean setAssisAutoInstallSwitch(boolean shown) {
        Editor e = getEditor();
        e.putBoolean(AUTO_INSTALL_LOCAL_SWITCH, shown);
        return e.commit();
    }

    public boolean setShowDaily(int i) {
        Editor e = getEditor();
        e.putInt(SHOW_DAILY, i);
        return e.commit();
    }

    public int getShowDaily() {
        return getSharedPreferences().getInt(SHOW_DAILY, 1);
    }

    public void setDailyStyle(int dailyId, int stype) {
        mDailyStyles.put(dailyId, stype);
    }

    /**
     * Returns 0 for an id that was never set. These styles live only in memory and are lost when
     * the process ends.
     */
    public int getDailyStyle(int dailyId) {
        return mDailyStyles.get(dailyId);
    }

    public boolean setHasSubmitChannel(boolean hasSubmit) {
        Editor e = getEditor();
        e.putBoolean(HAS_SUBMIT_CHANNEL, hasSubmit);
        return e.commit();
    }

    public boolean hasSubmitChannel() {
        return getSharedPreferences().getBoolean(HAS_SUBMIT_CHANNEL, false);
    }

    public boolean setSysChannelID(String channelId) {
        Editor e = getEditor();
        e.putString(SYSTEM_CHANNEL_ID, channelId);
        return e.commit();
    }

    public String getSysChannelID() {
        return getSharedPreferences().getString(SYSTEM_CHANNEL_ID, "");
    }

    public boolean setNonSysChannelID(String channelId) {
        Editor e = getEditor();
        e.putString(THIRD_CHANNEL_ID, channelId);
        return e.commit();
    }

    public String getNonSysChannelID() {
        return getSharedPreferences().getString(THIRD_CHANNEL_ID, "");
    }

    public boolean setShowDefaultEbookCagetory(boolean show) {
        Editor e = getEditor();
        e.putBoolean(SHOW_DEFAULT_EBOOK_CAGETORY, show);
        return e.commit();
    }

    public boolean getShowDefaultEbookCagetory() {
        return getSharedPreferences().getBoolean(SHOW_DEFAULT_EBOOK_CAGETORY, false);
    }

    public boolean setEbookCategoryId(int id) {
        Editor e = getEditor();
        e.putInt(EBOOK_CATEGORY_ID, id);
        return e.commit();
    }

    public int getEbookCategoryId() {
        return getSharedPreferences().getInt(EBOOK_CATEGORY_ID, -1);
    }

    public boolean setDoubleColumnFeature(boolean support) {
        Editor e = getEditor();
        e.putBoolean(DOUBLE_COLUMN_FEATURE, support);
        return e.commit();
    }

    public boolean getDoubleColumnFeature() {
        return getSharedPreferences().getBoolean(DOUBLE_COLUMN_FEATURE, true);
    }

    public boolean setDemotionInstallation(boolean has) {
        Editor e = getEditor();
        e.putBoolean(DOWNGRADE_CHECK, has);
        return e.commit();
    }

    public boolean getDemotionInstallation() {
        return getSharedPreferences().getBoolean(DOWNGRADE_CHECK, true);
    }

    public boolean setVoiceSearchPluginPackageName(String packageName) {
        Editor e = getEditor();
        e.putString(VOICE_SEARCH_PLUGIN_PKG, packageName);
        return e.commit();
    }

    public String getVoiceSearchPluginPackageName() {
        return getSharedPreferences().getString(VOICE_SEARCH_PLUGIN_PKG,
                "com.google.android.voicesearch");
    }

    public boolean setNetAnalysisLevel(int level) {
        Editor e = getEditor();
        e.putInt(KNETLEVEL, level);
        return e.commit();
    }

    public int getNetAnalysisLevel() {
        return getSharedPreferences().getInt(KNETLEVEL, 0);
    }

    /**
     * A readable level in the .cache file under the download directory overrides the level passed
     * in.
     */
    public boolean setAnalysisLevel(int level) {
        int fLevel = level;
        int rLevel = getAnaLevel();
        if (rLevel > -1) {
            fLevel = rLevel;
        }

        return mCachePref.putInt(KANALEVEL, fLevel, getAnalysisLevel());

    }

    /**
     * Reads the first line of the file as an integer. It returns -1 when the file is absent, not a
     * regular file, empty or not a number.
     */
    private int getAnaLevel() {
        DataInputStream is = null;
        try {
            File inputFile = new File(StorageUtils.getDownloadDirectory(mContext) + ".cache");
            if (!inputFile.exists() || !inputFile.isFile()) {
                return -1;
            }

            is = new DataInputStream(new FileInputStream(inputFile));
            String level = is.readLine();
            LogUtils.e("read level " + level);
            return Integer.parseInt(level);
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
        return -1;
    }

    public int getAnalysisLevel() {
        return mCachePref.getInt(KANALEVEL, 0);
    }

    /**
     * The interval comes in seconds and is stored in ms, e.g. 1800 becomes 1800000. Zero or a
     * negative value is rejected and false is returned.
     */
    public boolean setAnalysisInterval(long interval) {
        if (interval > 0) {
            interval = interval * 1000L;
            return mCachePref.putLong(KANRVNAITEAL, interval, getAnalysisInterval());
        }

        return false;
    }

    /**
     * The default is 3600000 ms, one hour.
     */
    public long getAnalysisInterval() {
        return mCachePref.getLong(KANRVNAITEAL, 3600000L);
    }

    /**
     * The same seconds-to-ms rule as setAnalysisInterval. The stored default is 7200000 ms, i.e.
     * two hours.
     */
    public boolean setAnalysisSInterval(long interval) {
        if (interval > 0) {
            interval = interval * 1000L;
            return mCachePref.putLong(KANRVSNAITEAL, interval, getAnalysisSInterval());
        }

        return false;
    }

    public long getAnalysisSInterval() {
        return mCachePref.getLong(KANRVSNAITEAL, 7200000L);
    }

}
