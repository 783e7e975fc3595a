package com.priravan.market.app;

import com.priravan.market.control.NotiManager;
import com.priravan.market.analysis.path.PathAnalysis;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.priravan.common.util.LogUtils;
import com.priravan.market.control.ChannelIdReader;
import com.priravan.market.control.CopyDBToNew;
import com.priravan.market.control.GlobalData;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.control.TaskCenterManager;
import com.priravan.market.util.CommonUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppBaseInfo;
import unnamed.AppSessionState;
import unnamed.FileInfo;
import unnamed.StorageDirs;

/**
 * The market's Application. Holds the process-wide state: the UI-thread handler, the offline
 * flag, the channel ids and a few caches that outlive single screens. Work that touches the
 * device or the user's data waits in initMarket() until the privacy disclaimer is accepted.
 */
public class MarketApplication extends Application {

    private static MarketApplication sInstance;

    private static Handler sMainHandler;

    private static long sUiThreadId;

    private static int sVersionCode;

    private static String sVersionName;

    // Ad SDK state; nothing in the app initialises an ad SDK, so the flags stay false. The
    // other names are the same flag as read by the renamed copies of the ad code.
    public static boolean sCSJInited = false;
    public static boolean adsEnabled = false;
    public static boolean adEnabled = false;
    public static boolean csjAdEnabled = false;
    public static boolean adViewsEnabled = false;

    public static boolean insightInitialized = false;

    // Set by the splash once the storage permission is granted.
    public static boolean sExternalStorageGrant = false;

    // While false, the splash does not ask for missing permissions.
    public static boolean sFirstRequestPermission = false;

    private static boolean sClearWebCache = false;

    private static boolean sNeedClearWebCache = false;

    private final AtomicBoolean mMarketInited = new AtomicBoolean(false);

    private volatile boolean mOffline = false;

    private volatile boolean mNeedsAppReload = false;

    private String[] mChannelIds;

    private String mShortcutContentUrl;

    private List<AppBaseInfo> mLoginHistory;

    private FileInfo mCacheRecord;

    private final SparseArray<List<String>> mPhoneCache = new SparseArray<List<String>>();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sMainHandler = new Handler(Looper.getMainLooper());
        sUiThreadId = Looper.getMainLooper().getThread().getId();
        // The page path has its root before anything, the crash handler too, reads it.
        PathAnalysis.init();
        Thread.setDefaultUncaughtExceptionHandler(new MarketUncaughtExceptionHandler(this));
        // The storage roots (download, cache, log) are chosen before anything builds a path on them.
        StorageDirs.initStorage(this);
        GlobalData.getInstance();
        // Its copy too: the screens that read the screen's sides from it (screenshots, harm report) find them set.
        AppSessionState.getInstance();
        if (!SettingsManager.getInstance(this).isPrivacyDisclaimer()) {
            initMarket();
        }
    }

    /**
     * Start-up work that reads the device: runs once, at start when the privacy disclaimer was
     * accepted before, otherwise when the user accepts it on the splash.
     */
    public void initMarket() {
        if (!mMarketInited.compareAndSet(false, true)) {
            return;
        }
        getChannelIDs();
        // An older version's downloads and settings move into the new tables before the download
        // manager first reads them (it keeps them in memory from then on).
        CopyDBToNew.copyOldToNew(this);
        // The notifications follow updates, downloads, installs and pushes from here on.
        NotiManager.getInstance(this).registerAsEventObserver();
        // The foreground watch (the in-game assistant, the launch and exit pushes) runs while the
        // game assistant is on and the usage access it reads the foreground app with is granted.
        if (SettingsManager.getInstance(this).isGameAssistantOn()
                && TaskCenterManager.getInstance(this).isUsageStatsSelected()) {
            CommonUtils.startService(new Intent(this, RecentGameService.class), this);
        }
    }

    public static MarketApplication getApplication() {
        return sInstance;
    }

    public static MarketApplication getInstance() {
        return getApplication();
    }

    public static MarketApplication getApp() {
        return getApplication();
    }

    public static MarketApplication getAppContext() {
        return getApplication();
    }

    public static MarketApplication getContext() {
        return getApplication();
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static boolean isUiThread() {
        return Thread.currentThread().getId() == sUiThreadId;
    }

    public static int getVersionCode() {
        if (sVersionCode == 0) {
            readPackageInfo();
        }
        return sVersionCode;
    }

    public static String getVersionName() {
        if (sVersionName == null) {
            readPackageInfo();
        }
        return sVersionName;
    }

    private static void readPackageInfo() {
        if (sInstance == null) {
            return;
        }
        try {
            PackageInfo info = sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
            sVersionCode = info.versionCode;
            sVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e);
        }
    }

    /**
     * The channel in effect: the one packed into this APK, else the one of the system image.
     */
    public static String getChannelCode() {
        if (sInstance == null) {
            return null;
        }
        String[] ids = sInstance.getChannelIDs();
        if (ids == null || ids.length < 2) {
            return null;
        }
        return !TextUtils.isEmpty(ids[1]) ? ids[1] : ids[0];
    }

    /**
     * True while the device has no usable network connection; requests are then answered
     * locally instead of being sent.
     */
    public static boolean isNetworkDisabled() {
        if (sInstance == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    public static boolean isSwitchPending() {
        return isNetworkDisabled();
    }

    public boolean isConnected() {
        return !isNetworkDisabled();
    }

    /** Offline mode, set by the splash and the account screens when the network is disabled. */
    public boolean isOffline() {
        return mOffline;
    }

    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    public void setNetworkDisabled(boolean disabled) {
        setOffline(disabled);
    }

    public void markNetworkDisabled(boolean disabled) {
        setOffline(disabled);
    }

    public void setNetworkPromptPending(boolean pending) {
        setOffline(pending);
    }

    public boolean isExitAdDisabled() {
        return isOffline();
    }

    public boolean isReportEnabled() {
        return isOffline();
    }

    public boolean isAnalysisEnabled() {
        return isOffline();
    }

    public boolean isWifiOnly() {
        return SettingsManager.getInstance(this).isDownloadOnlyWifi();
    }

    public boolean isToggleOn(int keyResId) {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(keyResId), false);
    }

    public boolean post(Runnable r) {
        return sMainHandler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return sMainHandler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        sMainHandler.removeCallbacks(r);
    }

    public void showToastSafe(final CharSequence text, final int duration) {
        if (isUiThread()) {
            Toast.makeText(this, text, duration).show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MarketApplication.this, text, duration).show();
                }
            });
        }
    }

    public void showToastSafe(int resId, int duration) {
        showToastSafe(getString(resId), duration);
    }

    public void showToastSafe(int resId, int duration, Object... args) {
        showToastSafe(getString(resId, args), duration);
    }

    public void showToast(int resId, int duration) {
        showToastSafe(resId, duration);
    }

    public void showToast(CharSequence text, int duration) {
        showToastSafe(text, duration);
    }

    public void showMessage(int resId, int duration) {
        showToastSafe(resId, duration);
    }

    public void showMessage(String text, int duration) {
        showToastSafe(text, duration);
    }

    /** [0] channel id of the system image, [1] channel id of this APK; read once. */
    public synchronized String[] getChannelIDs() {
        if (mChannelIds == null) {
            mChannelIds = new ChannelIdReader(this).getChannelIDs();
        }
        return mChannelIds;
    }

    public String[] getChannelIds() {
        return getChannelIDs();
    }

    public String[] getChannelInfo() {
        return getChannelIDs();
    }

    /**
     * Protocol requests go to the engine's own server unless a key is given another address
     * here; no key has one, so null is returned and the engine's default URL applies.
     */
    public String getProtocolRequestUrl(String key) {
        return null;
    }

    public String getProtocolUrl(String key) {
        return getProtocolRequestUrl(key);
    }

    public String getServerUrl(String key) {
        return getProtocolRequestUrl(key);
    }

    /**
     * The favorites table of the home launcher: the authority of the launcher's provider that is
     * guarded by a READ_SETTINGS permission, or the stock launcher's authority.
     */
    public synchronized String getShortCutContentUrl(Context context) {
        if (mShortcutContentUrl == null) {
            String authority = findLauncherAuthority(context);
            if (authority == null) {
                authority = android.os.Build.VERSION.SDK_INT < 8 ? "com.android.launcher.settings"
                        : "com.android.launcher2.settings";
            }
            mShortcutContentUrl = "content://" + authority + "/favorites?notify=true";
        }
        return mShortcutContentUrl;
    }

    public String getContentUri(Context context) {
        return getShortCutContentUrl(context);
    }

    public String getLauncherUri(Context context) {
        return getShortCutContentUrl(context);
    }

    private static String findLauncherAuthority(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolve = pm.resolveActivity(home, 0);
            if (resolve == null || resolve.activityInfo == null) {
                return null;
            }
            PackageInfo pkg = pm.getPackageInfo(resolve.activityInfo.packageName, PackageManager.GET_PROVIDERS);
            if (pkg.providers == null) {
                return null;
            }
            for (ProviderInfo provider : pkg.providers) {
                if (provider.readPermission != null && provider.readPermission.endsWith(".READ_SETTINGS")) {
                    return provider.authority;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    public boolean hasShortcut(int titleResId) {
        return hasShortcut(getString(titleResId));
    }

    /** Whether the launcher holds a shortcut with this title. */
    public boolean hasShortcut(String title) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = getContentResolver();
            cursor = resolver.query(Uri.parse(getShortCutContentUrl(this)), new String[] { "title" },
                    "title=?", new String[] { title }, null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void setClearWebCache(boolean clear) {
        sClearWebCache = clear;
    }

    public static boolean isClearWebCache() {
        return sClearWebCache;
    }

    public static void setClearTermsWebCache(boolean clear) {
        setClearWebCache(clear);
    }

    public static void setTermsUpdated(boolean updated) {
        setClearWebCache(updated);
    }

    public static void setNeedClearWebCache(boolean clear) {
        sNeedClearWebCache = clear;
    }

    public static boolean needClearWebCache() {
        return sNeedClearWebCache;
    }

    public static void setClearAboutWebCache(boolean clear) {
        setNeedClearWebCache(clear);
    }

    public static void setAboutUpdated(boolean updated) {
        setNeedClearWebCache(updated);
    }

    public List<AppBaseInfo> getLoginHistory() {
        return mLoginHistory;
    }

    public void setLoginHistory(List<AppBaseInfo> history) {
        mLoginHistory = history;
    }

    /** The SMS-code countdown of the register screen, kept while the screen is closed. */
    public FileInfo getCacheRecord() {
        return mCacheRecord;
    }

    public void saveCacheRecord(FileInfo record) {
        mCacheRecord = record;
    }

    /** Phone numbers that already asked for a code, by page. */
    public SparseArray<List<String>> getPhoneCache() {
        return mPhoneCache;
    }

    public boolean needsAppReload() {
        return mNeedsAppReload;
    }

    public void setNeedsAppReload(boolean reload) {
        mNeedsAppReload = reload;
    }

    private final unnamed.ActivityRegistry activityRegistry = new unnamed.ActivityRegistry();

    /** The screens that registered to be closed together. */
    public unnamed.ActivityRegistry getActivityRegistry() {
        return activityRegistry;
    }
}
