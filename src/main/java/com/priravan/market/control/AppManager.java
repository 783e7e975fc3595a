/*
 * Holds one process-wide instance, built on the application context, that caches installed
 * packages, server update results, prompt settings, favourites, follows, pop banners and skins in
 * memory and tells listeners of changes. mInstalled locks the package map, mUpdates the update
 * state, mObservers the listener registry; the other collections are synchronized or
 * copy-on-write. Methods that contact the server block the calling thread and report through
 * runOnMain, which runs callbacks inline on the main thread or posts them there. Listeners are
 * kept per interface class and copied before each dispatch, and queued dialogs show one at a time.
 */
package com.priravan.market.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import com.priravan.common.util.LogUtils;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseGroupInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesGroupInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.model.TextLinkTipInfo;
import com.priravan.market.model.ThemeInfo;
import com.priravan.market.model.UpdateSettingInfo;
import com.priravan.market.model.BannerInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.net.protocol.AppUpdatePaginationProtocol;
import com.priravan.market.net.protocol.AutoInstallInfoProtocol;
import com.priravan.market.net.protocol.AddAndRemoveFollowsProtocol;
import com.priravan.market.net.protocol.AddFavoritesProtocol;
import com.priravan.market.net.protocol.FavoritesListProtocol;
import com.priravan.market.net.protocol.RemoveFavoritesProtocol;
import com.priravan.market.net.protocol.FollowsListProtocol;
import com.priravan.market.net.protocol.MarketUpdateProtocol;
import com.priravan.market.net.protocol.PopBannerProtocol;
import com.priravan.market.net.protocol.RecommendInstallProtocol;
import com.priravan.market.net.protocol.SkinListProtocol;
import com.priravan.market.persist.DataPref;
import com.priravan.market.persist.db.TableDeleteBanner;
import com.priravan.market.persist.db.TableFavorites;
import com.priravan.market.persist.db.TableFollowForums;
import com.priravan.market.persist.db.TableFollows;
import com.priravan.market.persist.db.TableUpdateSetting;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.PageGroup;
import com.priravan.market.ui.RecommendInstallNewActivity;
import com.priravan.market.async.CommonTaskExecutor;
import com.priravan.market.util.LogUtilsLocal;
import com.priravan.market.util.StorageUtils;
import com.priravan.market.util.StringFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppBaseInfo2;

/**
 * Knows the apps on the device and their state against the market: the installed-package cache
 * (kept current by MarketService's package broadcasts), the update list from the server, the apps
 * whose update prompts are off, favourites and follows of the user, pop banners, and the market's
 * own update. Screens observe it through the nested observer interfaces.
 */
public class AppManager {

    /** Installed packages coming and going. */
    public interface PackageObserver {
        /**
         * Called on the main thread after the package map is updated; replacing is true for an
         * update and for every package onPackagesAvailable reports.
         */
        void onPackageAdded(PackageInfo info, boolean replacing);

        /**
         * With replacing true the package stays in the cache and in the update list, yet observers
         * are still told.
         */
        void onPackageRemoved(String packageName, boolean replacing);
    }

    /** Result of an update check and the number of updates that are prompted. */
    public interface AppUpdateObserver {
        /**
         * checkAppUpdate passes the number of known updates, that number minus the prompted ones
         * as ignoredCount, and null as message; success is false unless the server answered 200.
         */
        void onAppUpdateChecked(int updateCount, int ignoredCount, String message, boolean success);

        /**
         * Carries the number of updates whose prompt is on, after a check, a prompt setting
         * change, or an install or removal that dropped an update.
         */
        void onInformingUpdateCountChanged(int count);
    }

    public interface DeltaUpdateObserver {
        /**
         * Called on the main thread with the flag given to notifyDeltaUpdatableChange or
         * setAllDeltaUpdateEnabled.
         */
        void onDeltaUpdatableChange(boolean deltaUpdatable);
    }

    public interface FavoriteObserver {
        /**
         * addFavorite always passes success true; duplicate is true when the package was already a
         * favourite, in which case nothing is stored or sent.
         */
        void onAddFavoritesState(boolean success, boolean duplicate, FavoritesInfo info);

        /**
         * success is whether the package was in the favourite set before removal.
         */
        void onRemoveFavoritesState(boolean success, FavoritesInfo info);
    }

    public interface FollowObserver {
        /**
         * Called after updateFollowAppCacheByFollowList replaced the followed-app set.
         */
        void onAllFollowsLoaded();

        /**
         * addFollowApps passes true for both success and logined, before its server request has
         * finished.
         */
        void onAddFollowsState(boolean success, boolean logined, FollowsInfo info, MarketBaseActivity activity);

        /**
         * success is whether the package was in the followed set.
         */
        void onRemoveFollowsState(boolean success, FollowsInfo info);
    }

    public interface FollowForumObserver {
        /**
         * Called after updateFollowForumCacheByFollowList replaced the followed forum ids.
         */
        void onAllFollowsForumLoaded();

        /**
         * addFollowForums passes true for both flags.
         */
        void onAddFollowsForumState(boolean success, boolean logined, ForumInfo info, MarketBaseActivity activity);

        /**
         * success is whether the forum id was in the followed set.
         */
        void onRemoveFollowsForumState(boolean success, ForumInfo info);
    }

    public interface SendPostCommentTotalReplyCountObserver {
        void onPreviewInnerHighOpinion(long postId, boolean hasFollow);

        void onPreviewInnerComment(long postId);

        /**
         * setReplyCount sends the post id and its new count.
         */
        void onSendCommentFinish(long postId, int commentNum);

        /**
         * Called through notifyZanObserver, directly or from setPraised, with the post's praised
         * state.
         */
        void onSendIsZanonClick(long postId, boolean isZan);
    }

    public interface FollowOperateCallBack {
        /**
         * addFollowApps and addFollowForums call followSuccessCallBack on the caller's thread
         * before observers hear; removeFollowsForum picks success or failure from whether the
         * forum was followed.
         */
        void followSuccessCallBack();

        void followFailedCallBack();
    }

    public interface MarketHanlderObserver {
        void onHandleMessage(Message msg);
    }

    public interface ActivityLifecycleObserver {
        /**
         * registerActivityLifecycle registers only the observer; its activity argument is not
         * stored.
         */
        boolean isCurrentActivity(MarketBaseActivity activity);

        void onActivityCreate();

        void onActivityResume();

        void onActivityPause();

        void onActivityDestroy();
    }

    public interface MarketPageDockedObserver {
        boolean isCurrentPageGroup(PageGroup pager);

        /**
         * notifyMarketPageDockedObserver calls this only on observers whose isCurrentPageGroup
         * returned true, on the caller's thread.
         */
        void onPageDocked(int newPosition);

        void onMainGroupClick();
    }

    /** Told when pop banner data has come, so a banner layout can show its banner. */
    public interface PopBannerDataObserver {
        /**
         * Called after addPopBannerData or a successful requestPopBanner changed the banner list.
         */
        void onPopBannerRefresh();
    }

    /** Told when a pop banner was closed somewhere (allClose: all of them). */
    public interface PopBannerColseObserver {
        /**
         * By the time this runs the banner is marked shown and removed, or every banner cleared
         * when allClose is set.
         */
        void onBannerClose(PopBannerInfo popBannerInfo, boolean allClose);
    }

    public interface DataChangedObserver {
        /**
         * Receives the list initTextLinkData just built; it is empty when the JSON had no usable
         * DATA.
         */
        void onDataChanged(List<TextLinkTipInfo> content);
    }

    public interface BannerChangeListener {
        /**
         * Dispatched only from notifyPopUpdated, with the caller's arguments unchanged.
         */
        void onPopUpdated(PopBannerInfo popInfo, boolean closeButtonClick);
    }

    public interface SessionListener {
        /**
         * followState is true from addFollowForums and false from removeFollowsForum.
         */
        void onForumInfoChanged(boolean followState, ForumInfo data);

        /** A follow request for the forum has finished. */
        default void onForumAction(boolean actionResult, boolean followState, ForumInfo data, MarketBaseActivity activity) {
        }

        /** The followed forums of the account have been fetched. */
        default void toggleHeaderLoading() {
        }
    }

    public interface MarketUpdateObserver {
        void onMarketUpdate();
    }

    public interface AppInfoLoadObserver {
    }

    /**
     * Package events under the other names some screens implement; every variant is told about
     * the same event, a listener overrides the ones it uses.
     */
    public interface PackageChangeListener {
        /**
         * For an added package AppManager calls onPackageAdded, onPackageInstalled, the
         * PackageInfo onPackageChanged, onPackageInfoChanged, the String onPackageChanged and
         * onPackageStateChanged, in that order; for a removal only onPackageRemoved, the String
         * onPackageChanged and onPackageStateChanged.
         */
        default void onPackageAdded(PackageInfo info, boolean replacing) {
        }

        default void onPackageInstalled(PackageInfo info, boolean replacing) {
        }

        /**
         * Only the add path calls this form, so its second argument is always true.
         */
        default void onPackageChanged(PackageInfo info, boolean added) {
        }

        default void onPackageInfoChanged(PackageInfo info, boolean installed) {
        }

        default void onPackageRemoved(String packageName, boolean replacing) {
        }

        /**
         * Called on both add and removal with the replacing flag, so by itself it cannot tell the
         * two apart.
         */
        default void onPackageChanged(String packageName, boolean replacing) {
        }

        /**
         * installed is true on add and false on removal.
         */
        default void onPackageStateChanged(String packageName, boolean installed) {
        }
    }

    /** Update-check events under the names some screens implement. */
    public interface AppUpdateListener {
        /**
         * Gets the same values as AppUpdateObserver.onAppUpdateChecked, sent right after the
         * observers of that type.
         */
        default void onUpdateChecked(int updateCount, int ignoredCount, String message, boolean success) {
        }

        default void onInformingCountChanged(int count) {
        }
    }

    public interface StateListener {
        default void onUpdateStateChanged(boolean pending) {
        }
    }

    public interface AppStatusListener {
        default void onPackagesMoved(String[] packageNames) {
        }

        default void onPackagesChanged(String[] packageNames) {
        }
    }

    public interface LocalAppListener {
        default void onLocalAppsLoaded(int count) {
        }
    }

    /** Favourite events under the names some screens implement. */
    public interface AppInstallListener {
        /**
         * Its second argument is the inverse of duplicate: true only when the favourite was newly
         * added.
         */
        default void onFavoriteAdded(boolean added, boolean success, FavoritesInfo info) {
        }

        /**
         * cancelled is whether the package was in the favourite set before removal.
         */
        default void onFavoriteCancelled(boolean cancelled, FavoritesInfo info) {
        }

        /** The favourites of the signed-in account have been fetched. */
        default void onAccountChanged() {
        }
    }

    /** Favourite events for the app detail screen. */
    public interface AppFavoritesListener {
        /**
         * Also gets the inverse of duplicate as second argument, like
         * AppInstallListener.onFavoriteAdded.
         */
        default void onFavoriteSync(boolean added, boolean success, FavoritesInfo info) {
        }

        default void onFavoriteChanged(boolean removed, FavoritesInfo info) {
        }

        /** The favourites of the signed-in account have been fetched. */
        default void onTabScrolledTo() {
        }
    }

    /** Follow events for the app detail screen. */
    public interface AppFollowListener {
        /**
         * addFollowApps passes true for both success and logined.
         */
        default void onFollowSync(boolean success, boolean logined, FollowsInfo info, MarketBaseActivity activity) {
        }

        default void onFollowChanged(boolean removed, FollowsInfo info) {
        }

        /** The followed apps of the account have been fetched. */
        default void onRefreshIntro() {
        }
    }

    /** Favourite events under the names other screens implement. */
    public interface FavoritesListener {
        /**
         * Gets duplicate as it is, unlike the AppInstallListener and AppFavoritesListener forms,
         * which get its inverse.
         */
        default void onFavoritesUpdated(boolean success, boolean duplicate, FavoritesInfo info) {
        }

        default void onFavoriteToggled(boolean removed, FavoritesInfo info) {
        }

        /** The favourites of the signed-in account have been fetched. */
        default void onAccountChanged() {
        }
    }

    public interface AppDownloadListener {
    }

    public interface AppUpdateRecommChangeCallback {
        int getVersionCode();

        String getRecommendPkgName();

        /** An app's update recommendation, with the install state the manager records on it. */
        interface IRecommedParam {
            String getRecommendPkgName();

            int getVersionCode();

            void setInstallState(int state);

            int getInstallState();
        }
    }

    /** Result of a follow request made for a renamed screen. */
    public interface FollowCallback {
        void onSuccess();

        void onFailure();
    }

    /*
     * Listener types the renamed screens implement or register with addListener; each screen
     * defines its own callbacks, so these only mark it for the registry.
     */
    public interface ActionListener {
    }

    public interface AppChangeListener {
    }

    public interface AppCountListener {
    }

    public interface AppDataListener {
    }

    public interface AppListListener {
    }

    public interface AppRefreshListener {
    }

    public interface AppRemovalListener {
    }

    public interface AppStateListener {
    }

    public interface AppVersionListener {
    }

    public interface BannerRefreshListener {
    }

    public interface ContentListener {
    }

    public interface DownloadListener {
    }

    public interface FollowChangeListener {
    }

    public interface FollowListener {
    }

    public interface ForumListener {
    }

    public interface InstallEventListener {
    }

    public interface InstallListener {
    }

    public interface InstallStateListener {
    }

    public interface LikeListener {
    }

    public interface MarketUpdateListener {
    }

    public interface PackageListener {
    }

    public interface PackageStateListener {
    }

    public interface TaskListener {
    }

    public interface UpdateStateListener {
    }

    /**
     * Created by the first getInstance call and never cleared.
     */
    private static AppManager sInstance;

    /**
     * The application context where there is one, so the singleton does not keep an activity
     * alive.
     */
    private final Context mContext;
    private final PackageManager mPm;
    /**
     * Main-looper handler used by runOnMain and by the dialog queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Installed packages by package name, in the order they were first put; also the lock for
     * itself and mInstalledLoaded.
     */
    private final Map<String, PackageInfo> mInstalled = new LinkedHashMap<String, PackageInfo>();
    /**
     * Set after the first full load even when that load failed; reload clears it.
     */
    private boolean mInstalledLoaded;

    /**
     * Known updates of installed apps; also the lock for mNonMarketPkgs, mNoPromptPkgs and
     * mUpdatesChecked.
     */
    private final List<AppUpdateInfo> mUpdates = new ArrayList<AppUpdateInfo>();
    /**
     * Packages the last successful check reported as not found; replaced on each successful check.
     */
    private final List<String> mNonMarketPkgs = new ArrayList<String>();
    /**
     * Packages whose update prompt is off; read from TableUpdateSetting on first use, then changed
     * in memory together with the table.
     */
    private Set<String> mNoPromptPkgs;
    /**
     * True after a successful check until clearAppUpdatesCache; loadUpdateList and
     * checkSilentUpdate read it to skip a new request.
     */
    private boolean mUpdatesChecked;
    private boolean mSilent;

    /**
     * Set only when the server offers a version newer than the running market; kept until release.
     */
    private MarketUpdateInfo mMarketUpdate;
    /**
     * Answer code of the last market update request, whatever its outcome.
     */
    private int mLastMarketUpdateCode;

    /**
     * Favourite package names for fast lookup and duplicate detection; kept in step with
     * mFavorites.
     */
    private final Set<String> mFavoritePkgs = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Favourite records in insertion order; copy-on-write, so loops that remove from it do not
     * throw.
     */
    private final List<FavoritesInfo> mFavorites = new CopyOnWriteArrayList<FavoritesInfo>();
    private final Set<String> mFollowPkgs = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> mFollowForumIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Reply count by post id, written by setReplyCount and cleared with the user data.
     */
    private final Map<Long, Integer> mReplyCounts = Collections.synchronizedMap(new HashMap<Long, Integer>());
    /**
     * Praised state by post id, written by setPraised and cleared with the user data.
     */
    private final Map<Long, Boolean> mPraised = Collections.synchronizedMap(new HashMap<Long, Boolean>());
    /**
     * Package name to app id; null keys and values are never stored.
     */
    private final Map<String, Long> mPackageToAid = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Pop banners; copy-on-write, so addPopBannerData can remove entries while iterating.
     */
    private final List<PopBannerInfo> mPopBanners = new CopyOnWriteArrayList<PopBannerInfo>();
    /**
     * Ids of pop banners already shown or closed, checked by findPopBanner when unshownOnly is
     * set.
     */
    private final Set<String> mShownPopBanners = Collections.synchronizedSet(new HashSet<String>());
    private PopBannerInfo mCurrentPop;
    /**
     * Replaced as a whole by initTextLinkData, never changed in place.
     */
    private List<TextLinkTipInfo> mTextLinks = new ArrayList<TextLinkTipInfo>();
    /**
     * Ids of banners the user deleted, mirrored from TableDeleteBanner.
     */
    private final Set<String> mDeletedBanners = Collections.synchronizedSet(new HashSet<String>());
    private boolean mLocalAppsSynced;

    /**
     * Dialogs waiting to show; this list is also the lock for mDialogShowing.
     */
    private final java.util.LinkedList<Runnable> mDialogQueue = new java.util.LinkedList<Runnable>();
    private boolean mDialogShowing;
    /**
     * Listener lists by interface class; each list is a CopyOnWriteArrayList created on its first
     * add.
     */
    private final Map<Class<?>, List<Object>> mObservers = new HashMap<Class<?>, List<Object>>();
    private Object mMarketUpdateObserver;

    /**
     * The first caller's context decides the instance, and later contexts are ignored; its
     * application context is used when there is one.
     */
    public static synchronized AppManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private AppManager(Context context) {
        mContext = context;
        mPm = context.getPackageManager();
    }

    // ------------------------------------------------------------------ observers

    private void add(Class<?> type, Object observer) {
        // An index of -1 means append.
        add(type, observer, -1);
    }

    /**
     * Null listeners and listeners already in the list are ignored. An index outside 0..size
     * appends: with two listeners, index 0 puts the new one first and index 5 puts it last.
     */
    private void add(Class<?> type, Object observer, int index) {
        if (observer == null) {
            return;
        }
        synchronized (mObservers) {
            List<Object> list = mObservers.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<Object>();
                mObservers.put(type, list);
            }
            if (!list.contains(observer)) {
                if (index >= 0 && index <= list.size()) {
                    list.add(index, observer);
                } else {
                    list.add(observer);
                }
            }
        }
    }

    private void remove(Class<?> type, Object observer) {
        synchronized (mObservers) {
            List<Object> list = mObservers.get(type);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> observers(Class<T> type) {
        synchronized (mObservers) {
            List<Object> list = mObservers.get(type);
            // Returns a copy, so a callback that registers or unregisters listeners does not
            // change the loop that is dispatching to it.
            return list == null ? Collections.<T>emptyList() : new ArrayList<T>((List<T>) (List<?>) list);
        }
    }

    /**
     * Each register and unregister pair works on one interface class only; a listener registered
     * under several classes needs each removal, or removeListener.
     */
    public void registerPackageObserver(PackageObserver o) {
        add(PackageObserver.class, o);
    }

    public void unregisterPackageObserver(PackageObserver o) {
        remove(PackageObserver.class, o);
    }

    public void registerAppUpdateObserver(AppUpdateObserver o) {
        add(AppUpdateObserver.class, o);
    }

    public void unregisterAppUpdateObserver(AppUpdateObserver o) {
        remove(AppUpdateObserver.class, o);
    }

    public void registerDeltaUpdateObserver(DeltaUpdateObserver o) {
        add(DeltaUpdateObserver.class, o);
    }

    public void unregisterDeltaUpdateObserver(DeltaUpdateObserver o) {
        remove(DeltaUpdateObserver.class, o);
    }

    /**
     * The index lets a screen be told before listeners registered earlier; out-of-range values
     * append, as in add.
     */
    public void registerFavoriteObserver(int index, FavoriteObserver o) {
        add(FavoriteObserver.class, o, index);
    }

    public void unregisterFavoriteObserver(FavoriteObserver o) {
        remove(FavoriteObserver.class, o);
    }

    public void registerFollowObserver(FollowObserver o) {
        add(FollowObserver.class, o);
    }

    public void registerFollowObserver(int index, FollowObserver o) {
        add(FollowObserver.class, o, index);
    }

    public void unregisterFollowObserver(FollowObserver o) {
        remove(FollowObserver.class, o);
    }

    public void registerFollowForumObserver(int index, FollowForumObserver o) {
        add(FollowForumObserver.class, o, index);
    }

    public void unregisterFollowForumObserver(FollowForumObserver o) {
        remove(FollowForumObserver.class, o);
    }

    public void registerSendPostCommentObserver(SendPostCommentTotalReplyCountObserver o) {
        add(SendPostCommentTotalReplyCountObserver.class, o);
    }

    public void unregisterSendPostCommentObserver(SendPostCommentTotalReplyCountObserver o) {
        remove(SendPostCommentTotalReplyCountObserver.class, o);
    }

    public void registerMarketHandler(MarketHanlderObserver o) {
        add(MarketHanlderObserver.class, o);
    }

    public void unRegisterMarketHandler(MarketHanlderObserver o) {
        remove(MarketHanlderObserver.class, o);
    }

    public void registerActivityLifecycle(MarketBaseActivity activity, ActivityLifecycleObserver o) {
        add(ActivityLifecycleObserver.class, o);
    }

    public void unRegisterActivityLifecycle(ActivityLifecycleObserver o) {
        remove(ActivityLifecycleObserver.class, o);
    }

    public void registerMarketPageDockedObserver(MarketPageDockedObserver o) {
        add(MarketPageDockedObserver.class, o);
    }

    public void unRegisterMarketPageDockedObserver(MarketPageDockedObserver o) {
        remove(MarketPageDockedObserver.class, o);
    }

    public void registerPopBannerObserver(PopBannerDataObserver o) {
        add(PopBannerDataObserver.class, o);
    }

    public void unregisterPopBannerObserver(PopBannerDataObserver o) {
        remove(PopBannerDataObserver.class, o);
    }

    public void registerPopBannerClose(PopBannerColseObserver o) {
        add(PopBannerColseObserver.class, o);
    }

    public void unRegisterPopBannerClose(PopBannerColseObserver o) {
        remove(PopBannerColseObserver.class, o);
    }

    public void registerDataChangedObserver(DataChangedObserver o) {
        add(DataChangedObserver.class, o);
    }

    public void unregisterDataChangedObserver(DataChangedObserver o) {
        remove(DataChangedObserver.class, o);
    }

    public void registerAppInfoLoadObserver(AppInfoLoadObserver o) {
        add(AppInfoLoadObserver.class, o);
    }

    public void unregisterAppInfoLoadObserver(AppInfoLoadObserver o) {
        remove(AppInfoLoadObserver.class, o);
    }

    public void addPackageChangeListener(PackageChangeListener l) {
        add(PackageChangeListener.class, l);
    }

    public void removePackageChangeListener(PackageChangeListener l) {
        remove(PackageChangeListener.class, l);
    }

    public void addPackageListener(PackageChangeListener l) {
        addPackageChangeListener(l);
    }

    public void removePackageListener(PackageChangeListener l) {
        removePackageChangeListener(l);
    }

    public void addAppUpdateListener(AppUpdateListener l) {
        add(AppUpdateListener.class, l);
    }

    public void removeAppUpdateListener(AppUpdateListener l) {
        remove(AppUpdateListener.class, l);
    }

    /** The screens' names for addAppUpdateListener and removeAppUpdateListener. */
    public void addUpdateListener(AppUpdateListener l) {
        addAppUpdateListener(l);
    }

    public void removeUpdateListener(AppUpdateListener l) {
        removeAppUpdateListener(l);
    }

    /**
     * Registers the listener under every observer interface of this class it implements; at
     * index 0 it is told first.
     */
    public void addListener(int index, Object listener) {
        if (listener == null) {
            return;
        }
        // Walks the interfaces nested in AppManager and registers the listener under each one it
        // implements, using the same index for every list. A call whose argument has the static
        // type unnamed.AppListener selects the plug-in overload further down instead.
        for (Class<?> type : AppManager.class.getDeclaredClasses()) {
            if (type.isInterface() && type.isInstance(listener)) {
                add(type, listener, index);
            }
        }
    }

    public void addListener(Object listener) {
        addListener(-1, listener);
    }

    /** Takes the listener out of every observer list. */
    public void removeListener(Object listener) {
        // Removes from every list, so it also undoes registrations made through the typed register
        // and add methods.
        synchronized (mObservers) {
            for (List<Object> list : mObservers.values()) {
                list.remove(listener);
            }
        }
    }

    public void registerUpdateListener(AppUpdateListener l) {
        addAppUpdateListener(l);
    }

    public void unregisterUpdateListener(AppUpdateListener l) {
        removeAppUpdateListener(l);
    }

    public void addStateListener(StateListener l) {
        add(StateListener.class, l);
    }

    public void removeStateListener(StateListener l) {
        remove(StateListener.class, l);
    }

    public void addSessionListener(int index, SessionListener l) {
        add(SessionListener.class, l, index);
    }

    public void removeSessionListener(SessionListener l) {
        remove(SessionListener.class, l);
    }

    public void addPopListener(BannerChangeListener l) {
        add(BannerChangeListener.class, l);
    }

    public void removePopListener(BannerChangeListener l) {
        remove(BannerChangeListener.class, l);
    }

    public void addAppInstallListener(AppInstallListener l) {
        add(AppInstallListener.class, l);
    }

    public void removeAppInstallListener(AppInstallListener l) {
        remove(AppInstallListener.class, l);
    }

    public void addAppStatusListener(AppStatusListener l) {
        add(AppStatusListener.class, l);
    }

    public void removeAppStatusListener(AppStatusListener l) {
        remove(AppStatusListener.class, l);
    }

    public void addLocalAppListener(LocalAppListener l) {
        add(LocalAppListener.class, l);
    }

    public void removeLocalAppListener(LocalAppListener l) {
        remove(LocalAppListener.class, l);
    }

    public void addFavoritesListener(int index, AppFavoritesListener l) {
        add(AppFavoritesListener.class, l, index);
    }

    public void removeFavoritesListener(AppFavoritesListener l) {
        remove(AppFavoritesListener.class, l);
    }

    public void addFollowListener(int index, AppFollowListener l) {
        add(AppFollowListener.class, l, index);
    }

    public void removeFollowListener(AppFollowListener l) {
        remove(AppFollowListener.class, l);
    }

    public void setmMarketUpdateObserver(MarketUpdateObserver observer) {
        mMarketUpdateObserver = observer;
    }

    /**
     * On the main thread the runnable runs before this returns; from any other thread it is posted
     * and runs later, in posting order.
     */
    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    // ------------------------------------------------------------------ installed packages

    /** Whether the installed-package cache has been loaded. */
    public boolean isInitialized() {
        synchronized (mInstalled) {
            return mInstalledLoaded;
        }
    }

    /** Loads the installed-package cache if it is not loaded yet. */
    public void initialize() {
        ensureInstalledLoaded();
    }

    private void ensureInstalledLoaded() {
        // Holds the map lock for the whole package manager query, so concurrent callers wait for
        // one load instead of loading twice.
        synchronized (mInstalled) {
            if (mInstalledLoaded) {
                return;
            }
            try {
                for (PackageInfo info : mPm.getInstalledPackages(0)) {
                    mInstalled.put(info.packageName, info);
                }
            } catch (RuntimeException e) {
                // The package manager can fail on a too large answer; the cache then fills lazily.
                LogUtils.e(e);
            }
            // Set even after a failure, so the full query is not repeated until reload; single
            // lookups then come through installedPackage.
            mInstalledLoaded = true;
        }
    }

    private PackageInfo installedPackage(String packageName) {
        if (packageName == null) {
            return null;
        }
        ensureInstalledLoaded();
        synchronized (mInstalled) {
            PackageInfo info = mInstalled.get(packageName);
            if (info != null) {
                return info;
            }
        }
        // A cache miss asks the package manager directly and stores the answer; the lock is not
        // held during that call, so two threads may both ask and both put the entry.
        try {
            PackageInfo info = mPm.getPackageInfo(packageName, 0);
            synchronized (mInstalled) {
                mInstalled.put(packageName, info);
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is not cached, so each lookup for it asks the
            // package manager again.
            return null;
        }
    }

    public boolean isInstalled(String packageName) {
        return installedPackage(packageName) != null;
    }

    public boolean isInstalled(AppInfo info) {
        return info != null && isInstalled(info.getPackageName());
    }

    /** True when the package is installed with at least the given version. */
    public boolean isInstalled(String packageName, int versionCode) {
        PackageInfo info = installedPackage(packageName);
        // Example: installed 120 and asked 100 gives true; asked 130 gives false.
        return info != null && info.versionCode >= versionCode;
    }

    /** With exact set, only that very version counts as installed. */
    public boolean isInstalled(String packageName, int versionCode, boolean exact) {
        PackageInfo info = installedPackage(packageName);
        if (info == null) {
            return false;
        }
        // Example: installed 120 with exact set matches only 120; with exact unset any requested
        // code up to 120 matches.
        return exact ? info.versionCode == versionCode : info.versionCode >= versionCode;
    }

    /** As isInstalled(pkg, version, exact); with launchable set the app must also have a launcher entry. */
    public boolean isInstalled(String packageName, int versionCode, boolean exact, boolean launchable) {
        // The launch check runs only when the version check passed and launchable is set.
        return isInstalled(packageName, versionCode, exact) && (!launchable || canLaunch(packageName));
    }

    public boolean isPackageInstalled(String packageName) {
        return isInstalled(packageName);
    }

    public boolean isAppInstalled(String packageName, int versionCode, boolean exact) {
        return isInstalled(packageName, versionCode, exact);
    }

    public boolean isInstalledWithVersion(String packageName, int versionCode) {
        return isInstalled(packageName, versionCode, true);
    }

    public boolean isVersionInstalled(String packageName, int versionCode) {
        return isInstalled(packageName, versionCode, true);
    }

    /** True when an older version than versionCode is installed (or, with orEqual, the same one). */
    public boolean isInstalledLowerVerion(String packageName, int versionCode, boolean orEqual) {
        PackageInfo info = installedPackage(packageName);
        // Example: installed 90 and versionCode 100 gives true; installed 100 gives true only with
        // orEqual.
        return info != null && (orEqual ? info.versionCode <= versionCode : info.versionCode < versionCode);
    }

    /** True when the installed version of the package is older than versionCode (an update). */
    public boolean isUpdate(String packageName, int versionCode) {
        PackageInfo info = installedPackage(packageName);
        // A package that is not installed gives false, so updates are reported only for installed
        // packages.
        return info != null && info.versionCode < versionCode;
    }

    public Integer getInstalledVersion(String packageName) {
        PackageInfo info = installedPackage(packageName);
        // Null, not a number, for a package that is not installed.
        return info == null ? null : info.versionCode;
    }

    public Integer getInstalledVersionCode(String packageName) {
        return getInstalledVersion(packageName);
    }

    public int getVersionCode(String packageName) {
        PackageInfo info = installedPackage(packageName);
        // -1 for a package that is not installed.
        return info == null ? -1 : info.versionCode;
    }

    public String getInstalledVersionName(String packageName) {
        PackageInfo info = installedPackage(packageName);
        return info == null ? null : info.versionName;
    }

    public String getVersionName(String packageName) {
        return getInstalledVersionName(packageName);
    }

    public String getAppName(String packageName) {
        PackageInfo info = installedPackage(packageName);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // loadLabel gives the manifest label, or the package name when there is none.
        return String.valueOf(info.applicationInfo.loadLabel(mPm));
    }

    /**
     * The name set by hand for the app of this name, or null when none is set; this build keeps no
     * hand-set names, so the caller falls back to the app's own name.
     */
    public String getManualSetName(String appName) {
        return null;
    }

    /**
     * The app's own copy of the package list kept on external storage.
     */
    public File getPackageListFile() {
        // Resolves to a file in the app's private files directory; the file is neither created nor
        // checked here.
        return new File(mContext.getFilesDir(), "package_list.project");
    }

    public InstalledAppInfo getInstalledApp(String packageName) {
        PackageInfo info = installedPackage(packageName);
        return info == null ? null : named(InstalledAppInfo.create(info, mPm));
    }

    /** Gives the app its label as name, and the head letter of that name (for the sort by name). */
    private InstalledAppInfo named(InstalledAppInfo app) {
        ApplicationInfo ai = app.getApplicationInfo();
        // The trimmed label, or the package name when the package has no ApplicationInfo.
        String name = ai == null ? app.getPackageName() : String.valueOf(ai.loadLabel(mPm)).trim();
        app.setAppName(name);
        // At most the first four characters go into the head letter; a two-letter name uses both,
        // an empty name gives an empty substring.
        app.setHeadLetter(com.priravan.common.util.StringUtils.getHeaderLetters(
                name.substring(0, Math.min(4, name.length())), true, null));
        return app;
    }

    /** Every installed package, as InstalledAppInfo. */
    public List<InstalledAppInfo> getInstalledApp() {
        ensureInstalledLoaded();
        List<PackageInfo> infos;
        synchronized (mInstalled) {
            // The snapshot is taken under the lock and labels are loaded outside it, so slow label
            // loading does not hold up package events.
            infos = new ArrayList<PackageInfo>(mInstalled.values());
        }
        List<InstalledAppInfo> result = new ArrayList<InstalledAppInfo>(infos.size());
        for (PackageInfo info : infos) {
            result.add(named(InstalledAppInfo.create(info, mPm)));
        }
        return result;
    }

    public boolean isSystemApp(String packageName) {
        PackageInfo info = installedPackage(packageName);
        // Updated system apps count too, so a preinstalled app the user updated is still treated
        // as system.
        return info != null && info.applicationInfo != null
                && (info.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM
                | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** True when the installed package is enabled. */
    public boolean isEnabled(String packageName) {
        PackageInfo info = installedPackage(packageName);
        return info != null && info.applicationInfo != null && info.applicationInfo.enabled;
    }

    public boolean canLaunch(String packageName) {
        // Launchable means the package manager returns a launch intent for the package.
        return packageName != null && mPm.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * True when the installed package cannot be replaced by an older version: a system app cannot
     * be uninstalled first.
     */
    public boolean checkPackage(String packageName) {
        return isSystemApp(packageName);
    }

    /** True when the server knows the package (it was not reported as not found by the update check). */
    public boolean isIncludedInMarket(String packageName) {
        synchronized (mUpdates) {
            // Before the first successful check the list is empty, so every package counts as
            // included.
            return !mNonMarketPkgs.contains(packageName);
        }
    }

    /** Installed, non-system apps; with launchable only those with a launcher entry. */
    public List<InstalledAppInfo> getThirdPartyApps(boolean launchable, boolean includeSelf) {
        List<InstalledAppInfo> result = new ArrayList<InstalledAppInfo>();
        for (InstalledAppInfo app : getInstalledApp()) {
            String pkg = app.getPackageName();
            // Each isSystemApp call looks the package up in the cache again.
            if (isSystemApp(pkg) || (!includeSelf && mContext.getPackageName().equals(pkg))) {
                continue;
            }
            if (launchable && !canLaunch(pkg)) {
                continue;
            }
            result.add(app);
        }
        return result;
    }

    /** Reloads the installed-package cache from the package manager. */
    public void reload() {
        // Clears and loads in two steps; a caller arriving in between triggers the load itself,
        // and the flag check under the lock keeps it to one load.
        synchronized (mInstalled) {
            mInstalled.clear();
            mInstalledLoaded = false;
        }
        ensureInstalledLoaded();
    }

    public void refresh() {
        reload();
    }

    /**
     * Third-party installed apps grouped for the installed-apps screen in sort mode sortBy
     * (SortDataManager: 0 name, 1 date, 4 location, 6 app space); other modes give no groups.
     */
    public List<BaseGroupInfo<InstalledAppInfo>> getSortedApps(int sortBy) {
        // System apps and the market itself are left out before grouping.
        List<InstalledAppInfo> apps = getThirdPartyApps(false, false);
        switch (sortBy) {
            case SortDataManager.SORT_BY_NAME:
                return new SortByName<InstalledAppInfo>(sortBy, apps, mContext).sortData();
            case SortDataManager.SORT_BY_DATE:
                return new SortByDate<InstalledAppInfo>(sortBy, apps, mContext).sortData();
            case SortDataManager.SORT_BY_LOCATION:
                return new SortByLocation(sortBy, apps, mContext).sortData();
            case SortDataManager.SORT_BY_APP_SPACE:
                return new SortByAppSpace<InstalledAppInfo>(sortBy, apps, mContext).sortData();
            default:
                return new ArrayList<BaseGroupInfo<InstalledAppInfo>>();
        }
    }

    /**
     * The installed-apps groups in the stored sort mode; with reload the package cache is read
     * again first. Launchable-only lists are not kept apart, so the second flag changes nothing.
     */
    public List<BaseGroupInfo<InstalledAppInfo>> loadInstalledApps(boolean reload, boolean launchableOnly) {
        if (reload) {
            reload();
        }
        // The sort mode is read from DataPref on each call.
        return getSortedApps(DataPref.getInstance(mContext).getCurrentInstalledSortBy());
    }

    /** Packages moved between phone and SD card: re-reads them and regroups. */
    public List<BaseGroupInfo<InstalledAppInfo>> refreshMovedApps(String[] packageNames) {
        // Reloads the whole cache; the names given are not read.
        return loadInstalledApps(true, false);
    }

    /** Packages changed: re-reads them and regroups. */
    public List<BaseGroupInfo<InstalledAppInfo>> refreshApps(String[] packageNames) {
        // Reloads the whole cache; the names given are not read.
        return loadInstalledApps(true, false);
    }

    /** From MarketService on ACTION_PACKAGE_ADDED / REPLACED. */
    public void onPackageAdded(String packageName, boolean replacing) {
        PackageInfo info;
        try {
            // If the package is already gone when the event is handled, the event is dropped and
            // nobody is told.
            info = mPm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        synchronized (mInstalled) {
            mInstalled.put(packageName, info);
        }
        DownloadManager downloads = DownloadManager.getInstance(mContext);
        // Looks up this package's download at the installed version and tells DownloadManager that
        // its install completed.
        downloads.onInstallComplete(downloads.getDownloadInfo(packageName, info.versionCode));
        boolean updated = false;
        synchronized (mUpdates) {
            // Walks backwards so removing by index does not skip the next entry. An update to 50
            // is dropped once 50 or newer is installed; an update to 60 stays.
            for (int i = mUpdates.size() - 1; i >= 0; i--) {
                AppUpdateInfo u = mUpdates.get(i);
                if (packageName.equals(u.getPackageName()) && u.getAppVersionCode() <= info.versionCode) {
                    mUpdates.remove(i);
                    updated = true;
                }
            }
        }
        // Copied into finals for the posted runnable.
        final PackageInfo added = info;
        final boolean replace = replacing;
        final boolean countChanged = updated;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // PackageObservers hear first, then each PackageChangeListener through all its add
                // callbacks, then the prompted count when an update was dropped.
                for (PackageObserver o : observers(PackageObserver.class)) {
                    o.onPackageAdded(added, replace);
                }
                for (PackageChangeListener l : observers(PackageChangeListener.class)) {
                    l.onPackageAdded(added, replace);
                    l.onPackageInstalled(added, replace);
                    l.onPackageChanged(added, true);
                    l.onPackageInfoChanged(added, true);
                    l.onPackageChanged(added.packageName, replace);
                    l.onPackageStateChanged(added.packageName, true);
                }
                if (countChanged) {
                    notifyInformingCount();
                }
            }
        });
    }

    /** From MarketService on ACTION_PACKAGE_REMOVED. */
    public void onPackageRemoved(final String packageName, final boolean replacing) {
        boolean updated = false;
        // A removal that is part of a replacement keeps the package and its updates, since the add
        // event follows with the new version.
        if (!replacing) {
            synchronized (mInstalled) {
                mInstalled.remove(packageName);
            }
            synchronized (mUpdates) {
                for (int i = mUpdates.size() - 1; i >= 0; i--) {
                    if (packageName.equals(mUpdates.get(i).getPackageName())) {
                        mUpdates.remove(i);
                        updated = true;
                    }
                }
            }
        }
        final boolean countChanged = updated;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (PackageObserver o : observers(PackageObserver.class)) {
                    o.onPackageRemoved(packageName, replacing);
                }
                for (PackageChangeListener l : observers(PackageChangeListener.class)) {
                    l.onPackageRemoved(packageName, replacing);
                    l.onPackageChanged(packageName, replacing);
                    l.onPackageStateChanged(packageName, false);
                }
                if (countChanged) {
                    notifyInformingCount();
                }
            }
        });
    }

    /** Apps on the SD card became available again (ACTION_EXTERNAL_APPLICATIONS_AVAILABLE). */
    public void onPackagesAvailable(String[] packages) {
        if (packages == null) {
            return;
        }
        // Each package goes through onPackageAdded as a replacement, so each gets its own lookup
        // and notification.
        for (String pkg : packages) {
            onPackageAdded(pkg, true);
        }
    }

    /** Apps on the SD card went away with it. */
    public void onPackagesUnavailable(String[] packages) {
        if (packages == null) {
            return;
        }
        for (String pkg : packages) {
            // Each package is handled as a full removal, leaving both the cache and the update
            // list.
            onPackageRemoved(pkg, false);
        }
    }

    /** Storage mounted or removed: the apps installed there change, so the cache is read again. */
    public void onMediaStateChanged(String action) {
        // Other actions are ignored.
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            reload();
        }
    }

    // ------------------------------------------------------------------ updates

    private Set<String> noPromptPkgs() {
        synchronized (mUpdates) {
            // Loaded once; the returned set is the live one, which setUpdatePrompt changes under
            // the same lock.
            if (mNoPromptPkgs == null) {
                mNoPromptPkgs = new HashSet<String>(TableUpdateSetting.getInstance(mContext).getNoUpdatePromptList());
            }
            return mNoPromptPkgs;
        }
    }

    private AppUpdateInfo findUpdate(String packageName) {
        if (packageName == null) {
            return null;
        }
        synchronized (mUpdates) {
            // The first entry for the package is returned.
            for (AppUpdateInfo info : mUpdates) {
                if (packageName.equals(info.getPackageName())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Sends the installed third-party apps to the server and keeps the updates it answers with;
     * runs on the caller's (background) thread and tells the update observers on the main thread.
     */
    public void checkAppUpdate() {
        checkAppUpdate(null);
    }

    /** As checkAppUpdate(), for a check a push asked for (its push info goes with the request). */
    public void checkAppUpdate(String pushInfo) {
        // The market itself is included here (includeSelf true), unlike the installed-apps
        // grouping.
        List<InstalledAppInfo> apps = getThirdPartyApps(false, true);
        List<AppUpdateInfo> updates = new ArrayList<AppUpdateInfo>();
        List<String> notFound = new ArrayList<String>();
        // Blocks until the server answers; the protocol fills the update list and the not-found
        // list.
        int code = new AppUpdatePaginationProtocol(mContext, pushInfo).setInput(apps)
                .setOutput(updates, notFound).request(false);
        final boolean success = code == 200;
        if (success) {
            synchronized (mUpdates) {
                // Runs only after a 200 answer, so a failed request keeps the previous update and
                // not-found lists.
                mUpdates.clear();
                for (AppUpdateInfo info : updates) {
                    // Entries for packages that are not installed or already at that version are
                    // dropped. Example: server offers 30, installed 30 gives no update; installed
                    // 29 keeps it.
                    if (isUpdate(info.getPackageName(), info.getAppVersionCode())) {
                        mUpdates.add(info);
                    }
                }
                mNonMarketPkgs.clear();
                mNonMarketPkgs.addAll(notFound);
                mUpdatesChecked = true;
            }
            // the installed games the server named (GAME_DATA) join the recent games, as AppUpdateBaseProtocol does
            RecentGameManage.getInstance(mContext).fillRecentGameData();
        }
        // Counted from the stored list even after a failure, so observers get the old counts with
        // success false.
        final int total = getUpdatableApps().size();
        final int informing = getInformingAppUpdates().size();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (AppUpdateObserver o : observers(AppUpdateObserver.class)) {
                    // Example: 5 updates, 2 with their prompt off: total 5, informing 3, ignored
                    // 2.
                    o.onAppUpdateChecked(total, total - informing, null, success);
                    o.onInformingUpdateCountChanged(informing);
                }
                for (AppUpdateListener l : observers(AppUpdateListener.class)) {
                    l.onUpdateChecked(total, total - informing, null, success);
                    l.onInformingCountChanged(informing);
                }
            }
        });
    }

    public void checkUpdates() {
        checkAppUpdate();
    }

    /**
     * Runs the update check that waited while the recommend-install window was over the main
     * screen; off the caller's (UI) thread.
     */
    public void checkPendingTasks() {
        // Moves the blocking check off the caller's thread onto CommonTaskExecutor.
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkAppUpdate();
            }
        });
    }

    /** Drops the update list, so the next check starts afresh. */
    public void clearAppUpdatesCache() {
        synchronized (mUpdates) {
            // mNonMarketPkgs is left as it was.
            mUpdates.clear();
            mUpdatesChecked = false;
        }
    }

    /** All known updates of installed apps. */
    public List<AppUpdateInfo> getUpdatableApps() {
        synchronized (mUpdates) {
            // A copy, so callers can iterate while a check replaces the list.
            return new ArrayList<AppUpdateInfo>(mUpdates);
        }
    }

    public List<AppUpdateInfo> getAppUpdates() {
        return getUpdatableApps();
    }

    /** Updates whose prompt is on (not ignored by the user). */
    public List<AppUpdateInfo> getInformingAppUpdates() {
        Set<String> ignored = noPromptPkgs();
        List<AppUpdateInfo> result = new ArrayList<AppUpdateInfo>();
        // Filters a copy of the update list against the prompt-off set.
        for (AppUpdateInfo info : getUpdatableApps()) {
            if (!ignored.contains(info.getPackageName())) {
                result.add(info);
            }
        }
        return result;
    }

    /** Updates the user switched the prompt off for. */
    public List<AppUpdateInfo> getNoUpdatePromptApps() {
        Set<String> ignored = noPromptPkgs();
        List<AppUpdateInfo> result = new ArrayList<AppUpdateInfo>();
        for (AppUpdateInfo info : getUpdatableApps()) {
            if (ignored.contains(info.getPackageName())) {
                result.add(info);
            }
        }
        return result;
    }

    public List<AppUpdateInfo> getIgnoredUpdateList() {
        return getNoUpdatePromptApps();
    }

    public Set<String> getNoUpdatePromptPackageNames() {
        synchronized (mUpdates) {
            // A copy taken under the lock, so callers cannot change the prompt settings through
            // it.
            return new HashSet<String>(noPromptPkgs());
        }
    }

    /** Prompted updates (ignored = false) or the ignored ones (ignored = true). */
    public List<AppUpdateInfo> getUpdateList(boolean ignored) {
        return ignored ? getNoUpdatePromptApps() : getInformingAppUpdates();
    }

    public List<AppUpdateInfo> getUpdateList(boolean informing, boolean ignored) {
        // Prompted updates come first, then ignored ones; both flags give every known update,
        // neither gives an empty list.
        List<AppUpdateInfo> result = new ArrayList<AppUpdateInfo>();
        if (informing) {
            result.addAll(getInformingAppUpdates());
        }
        if (ignored) {
            result.addAll(getNoUpdatePromptApps());
        }
        return result;
    }

    /** The update screen's list: the updates the user is told about (the ignored ones are getLocalUpdates). */
    public List<AppUpdateInfo> getUpdates(boolean informing, boolean ignored) {
        // The result depends only on informing; the ignored flag does not change it.
        return getAvailableUpdates(informing);
    }

    public List<AppUpdateInfo> getAvailableUpdates(boolean informing) {
        return informing ? getInformingAppUpdates() : getUpdatableApps();
    }

    public int getNonInstalledUpdatesCount() {
        return getInformingAppUpdates().size();
    }

    public boolean loadUpdateList(boolean force) {
        // Runs the blocking check on the caller's thread when forced or not checked yet; the
        // result is true either way.
        if (force || !mUpdatesChecked) {
            checkAppUpdate();
        }
        return true;
    }

    public AppUpdateInfo getAppUpdateByPackageName(String packageName) {
        return findUpdate(packageName);
    }

    /** The update for exactly this "package====versionCode" key (see getPackageNameAndVersionCode). */
    public AppUpdateInfo getAppUpdateByPackageNameAndVersion(String key) {
        if (key == null) {
            return null;
        }
        synchronized (mUpdates) {
            for (AppUpdateInfo info : mUpdates) {
                // The whole key must match, so an update for another version of the same package
                // does not count.
                if (key.equals(info.getPackageNameAndVersionCode())) {
                    return info;
                }
            }
        }
        return null;
    }

    /** True when an update with this "package====versionCode" key is known. */
    public boolean hasUpdate(String key) {
        return getAppUpdateByPackageNameAndVersion(key) != null;
    }

    /** False when the user ignored updates of the app named in the "package====versionCode" key. */
    public boolean isUpdatePromptEnabled(String key) {
        if (key == null) {
            return true;
        }
        // Example: the key com.a====12 checks com.a; a key without the separator is used whole as
        // the package name.
        int sep = key.indexOf("====");
        return isUpdateEnabled(sep >= 0 ? key.substring(0, sep) : key);
    }

    public int getUpdateCount(String mode) {
        // mode is not read; the count is that of prompted updates.
        return getInformingAppUpdates().size();
    }

    public boolean isUpdateEnabled(String packageName) {
        return !noPromptPkgs().contains(packageName);
    }

    /** True when the update of this app is ignored (its prompt is off). */
    public boolean checkIsIgnoreAppVersion(AppInfo info) {
        return info != null && noPromptPkgs().contains(info.getPackageName());
    }

    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    public boolean hasPendingChanges() {
        return !getInformingAppUpdates().isEmpty();
    }

    /** Switches the update prompt of these apps off and stores it in the update settings. */
    public void disableUpdatePrompt(List<? extends BaseAppInfo> apps) {
        setUpdatePrompt(apps, false);
    }

    /** Switches the update prompt of these apps back on. */
    public void enableUpdatePrompt(List<AppUpdateInfo> apps) {
        setUpdatePrompt(apps, true);
    }

    private void setUpdatePrompt(List<? extends BaseAppInfo> apps, boolean enabled) {
        if (apps == null) {
            return;
        }
        // Each package is written to TableUpdateSetting and to the in-memory set together, so the
        // two agree.
        TableUpdateSetting table = TableUpdateSetting.getInstance(mContext);
        Set<String> ignored = noPromptPkgs();
        for (BaseAppInfo info : apps) {
            String pkg = info.getPackageName();
            if (enabled) {
                // sqlEscapeString quotes the package name, so a quote in it cannot break the where
                // clause.
                table.remove(TableUpdateSetting.FIELD_PACKAGE_NAME + " = "
                        + android.database.DatabaseUtils.sqlEscapeString(pkg));
                synchronized (mUpdates) {
                    ignored.remove(pkg);
                }
            } else {
                UpdateSettingInfo setting = new UpdateSettingInfo();
                setting.setPackageName(pkg);
                setting.setSettingTime(System.currentTimeMillis());
                // Each stored setting gets the current time and a silent duration of 0.
                setting.setSilentDuration(0);
                table.add(setting);
                synchronized (mUpdates) {
                    ignored.add(pkg);
                }
            }
        }
        // One notification after all packages, with the new prompted count.
        notifyInformingCount();
    }

    private void notifyInformingCount() {
        // The count is taken on the calling thread when this is called, not when the listeners
        // run.
        final int informing = getInformingAppUpdates().size();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (AppUpdateObserver o : observers(AppUpdateObserver.class)) {
                    o.onInformingUpdateCountChanged(informing);
                }
                for (AppUpdateListener l : observers(AppUpdateListener.class)) {
                    l.onInformingCountChanged(informing);
                }
            }
        });
    }

    // ------------------------------------------------------------------ delta updates

    /** The server's switch for delta updates of all apps (stored in DataPref). */
    public void setAllDeltaUpdateEnabled(boolean enabled) {
        DataPref.getInstance(mContext).setDeltaUpdateEnabled(enabled);
        // The new switch also goes to the delta observers.
        notifyDeltaUpdatableChange(enabled);
    }

    /** Turns delta updates of one app off (after a failed patch) or on again. */
    public void setDeltaUpdateEnabled(long aid, boolean enabled) {
        DataPref.getInstance(mContext).setDeltaUpdateEnabled(aid, enabled);
    }

    /** True when a delta (patch) download is allowed and possible for the update of the app with this id. */
    public boolean isDeltaUpdateEnabled(long aid) {
        // Three conditions in order: the native patcher is usable, the per-app switch in DataPref
        // is on, and a known update for this id has a patch size above zero.
        if (!com.priravan.market.util.BSDiff.isNativeEnabled()
                || !DataPref.getInstance(mContext).isDeltaUpdateEnabled(aid)) {
            return false;
        }
        AppUpdateInfo info = findUpdateByAid(aid);
        return info != null && info.getDeltaSize() > 0;
    }

    private AppUpdateInfo findUpdateByAid(long aid) {
        synchronized (mUpdates) {
            for (AppUpdateInfo info : mUpdates) {
                if (info.getAid() == aid) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * With refreshUpdates the prompted count goes out before the delta flag.
     */
    public void notifyDeltaUpdatableChange(boolean deltaUpdatable, boolean refreshUpdates) {
        if (refreshUpdates) {
            notifyInformingCount();
        }
        notifyDeltaUpdatableChange(deltaUpdatable);
    }

    public void notifyDeltaUpdatableChange(final boolean deltaUpdatable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (DeltaUpdateObserver o : observers(DeltaUpdateObserver.class)) {
                    o.onDeltaUpdatableChange(deltaUpdatable);
                }
            }
        });
    }

    /** Size of the patch for the app with this id, null when it has no delta update. */
    public Long getDeltaSize(long aid, boolean checkEnabled, boolean checkInstalled) {
        // Checks in order: an update with a patch, then optionally the switches, then optionally
        // that the package is installed; the first failing check gives null.
        AppUpdateInfo info = findUpdateByAid(aid);
        if (info == null || info.getDeltaSize() <= 0) {
            return null;
        }
        if (checkEnabled && !isDeltaUpdateEnabled(aid)) {
            return null;
        }
        if (checkInstalled && !isInstalled(info.getPackageName())) {
            return null;
        }
        return info.getDeltaSize();
    }

    /**
     * Also requires the update's package to be the one the caller shows, so a patch size is not
     * attached to another app with the same id.
     */
    private static Long deltaOf(MarketBaseActivity activity, long aid, String packageName) {
        AppManager am = getInstance(activity);
        if (!am.isDeltaUpdateEnabled(aid)) {
            return null;
        }
        AppUpdateInfo info = am.findUpdateByAid(aid);
        if (info == null || !info.getPackageName().equals(packageName)) {
            return null;
        }
        return info.getDeltaSize();
    }

    /** The app size; for an app with a delta update, the full size struck through and the patch size. */
    public static CharSequence getDownloadSizeText(MarketBaseActivity activity, String appSize, long aid,
            String packageName, int versionCode) {
        Long delta = deltaOf(activity, aid, packageName);
        // No patch or no size text gives the size text unchanged.
        if (delta == null || appSize == null) {
            return appSize;
        }
        // Example: 12 MB with a 3 MB patch becomes 12 MB struck through, a space, then the
        // formatted patch size.
        SpannableStringBuilder sb = new SpannableStringBuilder(appSize);
        sb.setSpan(new StrikethroughSpan(), 0, appSize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(' ').append(StringFormatUtils.formatFileSize(delta));
        return sb;
    }

    /** The same for a size in bytes. */
    public static CharSequence getDownloadSizeText(MarketBaseActivity activity, long appSize, long aid,
            String packageName, int versionCode) {
        return getDownloadSizeText(activity, StringFormatUtils.formatFileSize(appSize), aid, packageName, versionCode);
    }

    /** The same for a size in bytes. */
    public static CharSequence getDownloadSizeText(boolean showDelta, MarketBaseActivity activity, long appSize,
            long aid, String packageName, boolean strike) {
        return getDownloadSizeText(showDelta, activity, StringFormatUtils.formatFileSize(appSize), aid, packageName,
                strike);
    }

    public static CharSequence getDownloadSizeText(boolean showDelta, MarketBaseActivity activity, String appSize,
            long aid, String packageName, boolean strike) {
        // showDelta unset gives the plain text; strike gives the struck-through form; otherwise
        // the patch size or the full size alone.
        if (!showDelta) {
            return appSize;
        }
        if (strike) {
            // The version code goes in as 0, which that overload does not read.
            return getDownloadSizeText(activity, appSize, aid, packageName, 0);
        }
        return getDownloadTotalOrDeltaSize(activity, appSize, aid, packageName);
    }

    public static CharSequence getDownloadSizeTextForSpecial(MarketBaseActivity activity, String appSize, long aid,
            String packageName, int versionCode, boolean showDelta) {
        return showDelta ? getDownloadSizeText(activity, appSize, aid, packageName, versionCode) : appSize;
    }

    /** The same for a size in bytes. */
    public static CharSequence getDownloadSizeTextForSpecial(MarketBaseActivity activity, long appSize, long aid,
            String packageName, int versionCode, boolean showDelta) {
        return getDownloadSizeTextForSpecial(activity, StringFormatUtils.formatFileSize(appSize), aid, packageName,
                versionCode, showDelta);
    }

    /** The patch size for an app with a delta update, otherwise the full size. */
    public static CharSequence getDownloadTotalOrDeltaSize(MarketBaseActivity activity, String appSize, long aid,
            String packageName) {
        Long delta = deltaOf(activity, aid, packageName);
        return delta == null ? appSize : StringFormatUtils.formatFileSize(delta);
    }

    /** The same for a size in bytes. */
    public static CharSequence getDownloadTotalOrDeltaSize(MarketBaseActivity activity, long appSize, long aid,
            String packageName) {
        return getDownloadTotalOrDeltaSize(activity, StringFormatUtils.formatFileSize(appSize), aid, packageName);
    }

    public static CharSequence getDownloadTotalOrDeltaSize(MarketBaseActivity activity, long appSize, long aid,
            String packageName, boolean allowDelta) {
        return getDownloadTotalOrDeltaSize(activity, StringFormatUtils.formatFileSize(appSize), aid, packageName,
                allowDelta);
    }

    public static CharSequence getDownloadTotalOrDeltaSize(MarketBaseActivity activity, String appSize, long aid,
            String packageName, boolean allowDelta) {
        return allowDelta ? getDownloadTotalOrDeltaSize(activity, appSize, aid, packageName) : appSize;
    }

    // ------------------------------------------------------------------ market self-update

    /** Asks the server whether a newer market is out; keeps and returns the answer (null when none). */
    public MarketUpdateInfo checkMarketUpdate(boolean deltaMode, String pushInfo, Object unused) {
        // Sends pushInfo as the request's sign; the Object argument is not read.
        return requestMarketUpdate(pushInfo, deltaMode);
    }

    /**
     * Sends deviceSign in the position pushInfo takes in the overload above.
     */
    public MarketUpdateInfo checkMarketUpdate(String deviceSign, Object unused, boolean deltaMode) {
        return requestMarketUpdate(deviceSign, deltaMode);
    }

    public MarketUpdateInfo checkMarketUpdate(boolean deltaMode) {
        return requestMarketUpdate(null, deltaMode);
    }

    private MarketUpdateInfo requestMarketUpdate(String sign, boolean deltaMode) {
        MarketUpdateInfo info = new MarketUpdateInfo();
        int code = new MarketUpdateProtocol(mContext, sign, deltaMode).setOutput(info).request();
        // Stored before the result is judged, so checkUpdates can report a failure code or a 200
        // that offered nothing newer.
        mLastMarketUpdateCode = code;
        // Only an answer with a package name and a version code above the running market's counts.
        // Example: running 300, offered 301 is kept; offered 300 gives null.
        if (code == 200 && info.getPackageName() != null
                && info.getAppVersionCode() > com.priravan.market.app.MarketApplication.getVersionCode()) {
            mMarketUpdate = info;
            return info;
        }
        // A null result leaves any earlier mMarketUpdate in place.
        return null;
    }

    public MarketUpdateInfo getMarketUpdate() {
        return mMarketUpdate;
    }

    public MarketUpdateInfo getMarketUpdateInfo() {
        return mMarketUpdate;
    }

    public MarketUpdateInfo getUpdateInfo() {
        return mMarketUpdate;
    }

    /** True when the app id is that of the known market update. */
    public boolean isCurrentMarketUpdate(long aid) {
        return mMarketUpdate != null && mMarketUpdate.getAid() == aid;
    }

    /** Checks the market update again unless one is known already (or always when forced). */
    public void refreshUpdateInfo(boolean force) {
        // Unless forced, no request is made while an update is already known.
        if (force || mMarketUpdate == null) {
            checkMarketUpdate(false);
        }
    }

    /** Forgets the market update once its dialog is done. */
    public void release() {
        mMarketUpdate = null;
    }

    // ------------------------------------------------------------------ first launch

    /**
     * After the splash: checks the market update and, when a newer market is out, shows its
     * dialog (MarketUpdateDialog, which leads on to MarketForceUpdateDialog for a forced update).
     * Runs in the background.
     */
    public void checkAndShowDialog(MarketBaseActivity activity) {
        // Blocks on the request; the dialog is started only if the activity is not finishing by
        // then.
        MarketUpdateInfo info = checkMarketUpdate(false);
        if (info != null && activity != null && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity, com.priravan.market.ui.MarketUpdateDialog.class));
        }
    }

    /**
     * On a first launch (or once the display interval has passed) asks the server for the
     * recommended installs and shows RecommendInstallNewActivity when there are some.
     */
    public boolean checkAndShowNewRecommendInstall(MarketBaseActivity activity) {
        return showNewRecommendInstall(activity, false);
    }

    /** As checkAndShowNewRecommendInstall, but from the cached answer only. */
    public boolean checkLocalAndShowNewRecommendInstall(MarketBaseActivity activity) {
        return showNewRecommendInstall(activity, true);
    }

    private boolean showNewRecommendInstall(MarketBaseActivity activity, boolean cacheOnly) {
        DataPref pref = DataPref.getInstance(mContext);
        // No request is made unless there is an activity and both DataPref checks pass.
        if (activity == null || !pref.shouldShowRecommendInstall() || !pref.isNewRecommendInstall()) {
            return false;
        }
        String[] recommendInfo = new String[4];
        List<Object> groups = new ArrayList<Object>();
        // cacheOnly decides whether the protocol answers from its cache only; it fills the
        // four-slot array and the group list.
        int code = new RecommendInstallProtocol(mContext, true).setOutput(recommendInfo, groups).request(cacheOnly);
        // A failed request or an empty recommendation shows nothing.
        if (code != 200 || groups.isEmpty()) {
            return false;
        }
        // The shown state and time are written before the screen starts, so the next call's
        // DataPref checks see them.
        pref.setRecommendInstall();
        pref.setRecommendInstallDisTMS(System.currentTimeMillis());
        activity.startActivity(new Intent(activity, RecommendInstallNewActivity.class));
        return true;
    }

    // ------------------------------------------------------------------ favourites and follows

    public boolean isFavorite(String packageName) {
        return packageName != null && mFavoritePkgs.contains(packageName);
    }

    /** Marks the app as a favourite of the user and tells the favourite observers. */
    public void addFavorite(final FavoritesInfo info, String path) {
        if (info == null) {
            return;
        }
        // Set.add both inserts and reports whether the package was new, so the duplicate test and
        // the insert are one step.
        final boolean duplicate = !mFavoritePkgs.add(info.getPackageName());
        if (!duplicate) {
            // Only a new favourite is put in the list, the table and, through a background
            // request, on the server.
            mFavorites.add(info);
            TableFavorites.getInstance(mContext).add(info);
            // the account's favourites are kept by the server too (SUBMIT_PREFERENCES)
            CommonTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    new AddFavoritesProtocol(mContext).setInput(info.getAid(), info.getPackageName(),
                            info.getVersionName(), null).setOutput(new ArrayList<Object>()).request();
                }
            });
        }
        // Listeners hear even for a duplicate, with success true.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (FavoriteObserver o : observers(FavoriteObserver.class)) {
                    o.onAddFavoritesState(true, duplicate, info);
                }
                for (AppInstallListener l : observers(AppInstallListener.class)) {
                    l.onFavoriteAdded(true, !duplicate, info);
                }
                for (AppFavoritesListener l : observers(AppFavoritesListener.class)) {
                    l.onFavoriteSync(true, !duplicate, info);
                }
                for (FavoritesListener l : observers(FavoritesListener.class)) {
                    l.onFavoritesUpdated(true, duplicate, info);
                }
            }
        });
    }

    public void setFavorite(FavoritesInfo info, String path) {
        addFavorite(info, path);
    }

    public void setFavorite(MarketBaseActivity activity, FavoritesInfo info, String path) {
        addFavorite(info, path);
    }

    public void addFavoriteWithListener(MarketBaseActivity activity, FavoritesInfo info, String path) {
        addFavorite(info, path);
    }

    public void removeFavorites(final FavoritesInfo info, boolean notify, MarketBaseActivity activity, String path) {
        if (info == null) {
            return;
        }
        // The server request and the table delete run even when the package was not a favourite;
        // only the reported success depends on it.
        final boolean removed = mFavoritePkgs.remove(info.getPackageName());
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new RemoveFavoritesProtocol(mContext).setInput(new org.json.JSONArray().put(info.getAid()),
                        new org.json.JSONArray().put(info.getPackageName())).request();
            }
        });
        TableFavorites.getInstance(mContext).remove(TableFavorites.FIELD_PACKAGE_NAME + " = "
                + android.database.DatabaseUtils.sqlEscapeString(info.getPackageName()));
        // Removing inside the loop works because mFavorites is copy-on-write and the loop walks a
        // snapshot.
        for (FavoritesInfo f : mFavorites) {
            if (info.getPackageName().equals(f.getPackageName())) {
                mFavorites.remove(f);
            }
        }
        // With notify unset the change is silent.
        if (notify) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (FavoriteObserver o : observers(FavoriteObserver.class)) {
                        o.onRemoveFavoritesState(removed, info);
                    }
                    for (AppInstallListener l : observers(AppInstallListener.class)) {
                        l.onFavoriteCancelled(removed, info);
                    }
                    for (AppFavoritesListener l : observers(AppFavoritesListener.class)) {
                        l.onFavoriteChanged(removed, info);
                    }
                    for (FavoritesListener l : observers(FavoritesListener.class)) {
                        l.onFavoriteToggled(removed, info);
                    }
                }
            });
        }
    }

    public void removeFavorites(FavoritesInfo info, String path) {
        removeFavorites(info, true, null, path);
    }

    public List<FavoritesInfo> initFavData() {
        // A copy of the cache; the table is not read.
        return new ArrayList<FavoritesInfo>(mFavorites);
    }

    /** The favourites as one group under its section name, for the favourites screen. */
    public List<FavoritesGroupInfo> getFavoriteGroups() {
        List<FavoritesGroupInfo> groups = new ArrayList<FavoritesGroupInfo>();
        // An empty cache is first filled from the table.
        if (mFavorites.isEmpty()) {
            getFavorites();
        }
        // No favourites give an empty list rather than an empty group.
        if (!mFavorites.isEmpty()) {
            FavoritesGroupInfo group = new FavoritesGroupInfo();
            group.setName(mContext.getString(com.priravan.market.R.string.favorites_group_apps));
            for (FavoritesInfo info : mFavorites) {
                group.addFavorite(info);
            }
            groups.add(group);
        }
        return groups;
    }

    public void clearFavoritesCacheInner() {
        // Memory only; the table is untouched.
        mFavoritePkgs.clear();
        mFavorites.clear();
    }

    /** The callers' names for clearFavoritesCacheInner. */
    public void clearCustomIcons() {
        clearFavoritesCacheInner();
    }

    public void clearInstallRecords() {
        clearFavoritesCacheInner();
    }

    public boolean isFollowsApp(String packageName) {
        return packageName != null && mFollowPkgs.contains(packageName);
    }

    public boolean isFollowed(String packageName) {
        return isFollowsApp(packageName);
    }

    public boolean isAppFollowed(String packageName) {
        return isFollowsApp(packageName);
    }

    public boolean isForumFollowed(String forumId) {
        return forumId != null && mFollowForumIds.contains(forumId);
    }

    public boolean isForums(String forumId) {
        return isForumFollowed(forumId);
    }

    /** The banner list's name for addFollowApps and addFollowForums. */
    public void follow(MarketBaseActivity activity, FollowsInfo info, String path, FollowOperateCallBack callBack) {
        addFollowApps(activity, info, path, callBack);
    }

    public void follow(MarketBaseActivity activity, ForumInfo info, String path, FollowOperateCallBack callBack) {
        addFollowForums(activity, info, path, callBack);
    }

    public void addFollowApps(final MarketBaseActivity activity, final FollowsInfo info, String path,
            FollowOperateCallBack callBack) {
        if (info == null) {
            return;
        }
        // The follow is recorded and success reported before the server request, which runs in the
        // background and whose answer is not checked here.
        mFollowPkgs.add(info.getPackageName());
        sendFollow(info, 1);
        if (callBack != null) {
            callBack.followSuccessCallBack();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (FollowObserver o : observers(FollowObserver.class)) {
                    o.onAddFollowsState(true, true, info, activity);
                }
                for (AppFollowListener l : observers(AppFollowListener.class)) {
                    l.onFollowSync(true, true, info, activity);
                }
            }
        });
    }

    public void removeFollowsApp(MarketBaseActivity activity, final FollowsInfo info, String path) {
        if (info == null) {
            return;
        }
        final boolean removed = mFollowPkgs.remove(info.getPackageName());
        // Sent even when the package was not followed; only the reported success depends on that.
        sendFollow(info, 0);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (FollowObserver o : observers(FollowObserver.class)) {
                    o.onRemoveFollowsState(removed, info);
                }
                for (AppFollowListener l : observers(AppFollowListener.class)) {
                    l.onFollowChanged(removed, info);
                }
            }
        });
    }

    /** Keeps the follow count and tells the server that the account follows the app (1) or no longer does (0). */
    private void sendFollow(final FollowsInfo info, final int followType) {
        // The stored count is read after the set changed, so it already includes this follow or
        // unfollow.
        DataPref.getInstance(mContext).setFollowAppCnt(mFollowPkgs.size());
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on CommonTaskExecutor; followType 1 adds and 0 removes.
                new AddAndRemoveFollowsProtocol(mContext).setInput(info.getAid(), info.getPackageName(), followType, 1)
                        .request();
            }
        });
    }

    public void addFollowForums(final MarketBaseActivity activity, final ForumInfo info, String path,
            FollowOperateCallBack callBack) {
        if (info == null) {
            return;
        }
        // Changes only the in-memory set; no request is made here.
        mFollowForumIds.add(info.getForumId());
        if (callBack != null) {
            callBack.followSuccessCallBack();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (FollowForumObserver o : observers(FollowForumObserver.class)) {
                    o.onAddFollowsForumState(true, true, info, activity);
                }
                for (SessionListener l : observers(SessionListener.class)) {
                    l.onForumInfoChanged(true, info);
                    l.onForumAction(true, true, info, activity);
                }
            }
        });
    }

    public void removeFollowsForum(MarketBaseActivity activity, final ForumInfo info, String path,
            FollowOperateCallBack callBack) {
        if (info == null) {
            return;
        }
        // The callback reports failure when the forum was not followed.
        final boolean removed = mFollowForumIds.remove(info.getForumId());
        if (callBack != null) {
            if (removed) {
                callBack.followSuccessCallBack();
            } else {
                callBack.followFailedCallBack();
            }
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (FollowForumObserver o : observers(FollowForumObserver.class)) {
                    o.onRemoveFollowsForumState(removed, info);
                }
                for (SessionListener l : observers(SessionListener.class)) {
                    l.onForumInfoChanged(false, info);
                }
            }
        });
    }

    /** Replaces the cached followed apps with the list the server sent. */
    public void updateFollowAppCacheByFollowList(List<AppInfo> list) {
        // Cleared first, so a null list leaves no followed apps.
        mFollowPkgs.clear();
        if (list != null) {
            for (AppInfo info : list) {
                mFollowPkgs.add(info.getPackageName());
            }
        }
        // The stored follow count matches the new set size.
        DataPref.getInstance(mContext).setFollowAppCnt(mFollowPkgs.size());
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (FollowObserver o : observers(FollowObserver.class)) {
                    o.onAllFollowsLoaded();
                }
                for (AppFollowListener l : observers(AppFollowListener.class)) {
                    l.onRefreshIntro();
                }
            }
        });
    }

    /** Replaces the cached followed forums with the list the server sent. */
    public void updateFollowForumCacheByFollowList(List<ForumInfo> list) {
        // Cleared first, so a null list leaves no followed forums.
        mFollowForumIds.clear();
        if (list != null) {
            for (ForumInfo info : list) {
                mFollowForumIds.add(info.getForumId());
            }
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (FollowForumObserver o : observers(FollowForumObserver.class)) {
                    o.onAllFollowsForumLoaded();
                }
                for (SessionListener l : observers(SessionListener.class)) {
                    l.toggleHeaderLoading();
                }
            }
        });
    }

    public void clearFollowsCacheInner() {
        mFollowPkgs.clear();
    }

    public void clearFollowsAllCache() {
        // Clears apps and forums; clearFollowsCacheInner clears apps only.
        mFollowPkgs.clear();
        mFollowForumIds.clear();
    }

    public void clearFollowedDisplayData() {
        mReplyCounts.clear();
        mPraised.clear();
    }

    /** Forgets everything that belongs to the logged-out user. */
    public void clearUserData() {
        // Favourites, follows and post display state; nothing stored in tables is removed.
        clearFavoritesCacheInner();
        clearFollowsAllCache();
        clearFollowedDisplayData();
    }

    // ------------------------------------------------------------------ forum posts

    public void setReplyCount(final long postId, final int count) {
        // Stored first, then the same count goes to the observers on the main thread.
        mReplyCounts.put(postId, count);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (SendPostCommentTotalReplyCountObserver o : observers(SendPostCommentTotalReplyCountObserver.class)) {
                    o.onSendCommentFinish(postId, count);
                }
            }
        });
    }

    public void setPraised(long postId, boolean praised) {
        mPraised.put(postId, praised);
        notifyZanObserver(postId, praised);
    }

    public void notifyZanObserver(final long postId, final boolean isZan) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (SendPostCommentTotalReplyCountObserver o : observers(SendPostCommentTotalReplyCountObserver.class)) {
                    o.onSendIsZanonClick(postId, isZan);
                }
            }
        });
    }

    // ------------------------------------------------------------------ package to app id

    public Long getPackageToAid(String packageName) {
        // Null when the package was never mapped.
        return mPackageToAid.get(packageName);
    }

    public void updatePackageToAid(String packageName, Long aid) {
        if (packageName != null && aid != null) {
            mPackageToAid.put(packageName, aid);
        }
    }

    // ------------------------------------------------------------------ pop banners

    public void addPopBannerData(PopBannerInfo info, byte[] image) {
        if (info == null) {
            return;
        }
        // The image is attached before the list changes, so observers see it with the banner.
        info.setImageData(image);
        for (PopBannerInfo p : mPopBanners) {
            // A banner with a null id never matches, so it is never replaced.
            if (p.getBannerId() != null && p.getBannerId().equals(info.getBannerId())) {
                mPopBanners.remove(p);
            }
        }
        // The new banner goes to the end, so findPopBanner prefers older matching banners.
        mPopBanners.add(info);
        notifyPopBannerRefresh();
    }

    public void savePopBannerImage(PopBannerInfo info, byte[] image) {
        addPopBannerData(info, image);
    }

    public void saveIconData(PopBannerInfo info, byte[] image) {
        addPopBannerData(info, image);
    }

    public void removePopBanner(PopBannerInfo info) {
        // No observer is told.
        mPopBanners.remove(info);
    }

    public void removePopBannerData(PopBannerInfo info) {
        removePopBanner(info);
    }

    public List<PopBannerInfo> getPopBanners() {
        return new ArrayList<PopBannerInfo>(mPopBanners);
    }

    /** The pop banner for this display place and id; with unshownOnly one not shown yet. */
    public PopBannerInfo findPopBanner(int display, int id, boolean unshownOnly) {
        for (PopBannerInfo info : mPopBanners) {
            // Returns the first banner in list order that passes every filter.
            if (info.getPopShow() != display) {
                continue;
            }
            // An id of 0 or less matches any banner; id 7 only matches the banner id 7.
            if (id > 0 && !String.valueOf(id).equals(info.getBannerId())) {
                continue;
            }
            if (unshownOnly && mShownPopBanners.contains(info.getBannerId())) {
                continue;
            }
            // An end time of 0 means no end; a past end time skips the banner.
            if (info.getEndTime() > 0 && info.getEndTime() < System.currentTimeMillis()) {
                continue;
            }
            return info;
        }
        return null;
    }

    public PopBannerInfo getPopBanner(int display, int id, boolean unshownOnly) {
        return findPopBanner(display, id, unshownOnly);
    }

    public PopBannerInfo getPopBannerInfo(int display, int id, boolean unshownOnly) {
        return findPopBanner(display, id, unshownOnly);
    }

    public PopBannerInfo getPopBanner() {
        return mCurrentPop;
    }

    public void setCurrentPopInfo(PopBannerInfo info) {
        mCurrentPop = info;
    }

    public void setShowingPopBanner(PopBannerInfo info) {
        // Also marks it shown, so lookups with unshownOnly skip it from now on.
        mCurrentPop = info;
        markPopBannerShown(info);
    }

    public void markPopBannerShown(PopBannerInfo info) {
        if (info != null) {
            // Shown state is kept by id only.
            mShownPopBanners.add(info.getBannerId());
        }
    }

    public void markPopShown(PopBannerInfo info) {
        markPopBannerShown(info);
    }

    public void notifyPopUpdated(final PopBannerInfo info, final boolean closeButtonClick) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (BannerChangeListener l : observers(BannerChangeListener.class)) {
                    l.onPopUpdated(info, closeButtonClick);
                }
            }
        });
    }

    public void notifyPopBannerClose(final PopBannerInfo info, final boolean allClose) {
        // Marking comes first, so the closed banner is also left out of unshownOnly lookups.
        markPopBannerShown(info);
        // allClose drops every banner, not just the one given.
        if (allClose) {
            mPopBanners.clear();
        } else {
            mPopBanners.remove(info);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (PopBannerColseObserver o : observers(PopBannerColseObserver.class)) {
                    o.onBannerClose(info, allClose);
                }
            }
        });
    }

    private void notifyPopBannerRefresh() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (PopBannerDataObserver o : observers(PopBannerDataObserver.class)) {
                    o.onPopBannerRefresh();
                }
            }
        });
    }

    public void onPopAdDestroyed() {
        mCurrentPop = null;
    }

    // ------------------------------------------------------------------ text links, pages, handler

    /** The text-link tips of the last server answer. */
    public List<TextLinkTipInfo> getTextLinkTips() {
        // Returns the live list, not a copy.
        return mTextLinks;
    }

    /** Keeps the text-link tips of the server answer and hands them to the observers. */
    public void initTextLinkData(String json) {
        final List<TextLinkTipInfo> list = new ArrayList<TextLinkTipInfo>();
        try {
            // Each DATA element must itself be an array whose first value is the title; other
            // elements are skipped, and malformed JSON is logged and gives an empty list.
            JSONObject jo = new JSONObject(json);
            JSONArray data = jo.optJSONArray("DATA");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONArray item = data.optJSONArray(i);
                    if (item != null) {
                        TextLinkTipInfo info = new TextLinkTipInfo();
                        info.setTextLinkTitle(item.optString(0));
                        list.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        // The list is replaced and observers told even when parsing failed.
        mTextLinks = list;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (DataChangedObserver o : observers(DataChangedObserver.class)) {
                    o.onDataChanged(list);
                }
            }
        });
    }

    public void notifyMarketPageDockedObserver(PageGroup pageGroup, int position) {
        // Runs on the caller's thread and skips observers that are not on this page group.
        for (MarketPageDockedObserver o : observers(MarketPageDockedObserver.class)) {
            if (o.isCurrentPageGroup(pageGroup)) {
                o.onPageDocked(position);
            }
        }
    }

    /** Asks the server for the pop banners; their images are added as they are fetched. */
    public void requestPopBanner() {
        List<PopBannerInfo> list = new ArrayList<PopBannerInfo>();
        // Blocks; on anything but 200 the current banners stay.
        if (new PopBannerProtocol(mContext).setOutput(list).request() == 200) {
            for (PopBannerInfo info : list) {
                // a launcher shortcut is made from its art right after this (CooperateQuickIconManager)
                if (info != null && info.getBannerType() == PopBannerInfo.EBannerType.QuickIcon) {
                    // The icon image is downloaded here, on the request thread, before the list is
                    // swapped in.
                    info.setImageData(readImage(info.getIconUrl()));
                }
            }
            // The whole list is replaced, so banners missing from the answer are gone.
            mPopBanners.clear();
            mPopBanners.addAll(list);
            notifyPopBannerRefresh();
        }
    }

    private byte[] readImage(String url) {
        // The cache key is the URL's hash code as text; a null stream gives null.
        java.io.InputStream in = unnamed.ImageLoader4.loadUrlStream(mContext, String.valueOf(url.hashCode()), url, false);
        if (in == null) {
            return null;
        }
        try {
            // The stream is closed after a successful read.
            byte[] data = com.priravan.market.util.ImageUtils.readStream(in);
            in.close();
            return data;
        } catch (java.io.IOException e) {
            LogUtils.e(e);
            return null;
        }
    }

    /** Pop banners that carry a launcher shortcut icon. */
    public List<PopBannerInfo> getQuickIconInfos() {
        List<PopBannerInfo> result = new ArrayList<PopBannerInfo>();
        for (PopBannerInfo info : mPopBanners) {
            if (info.getBannerType() == PopBannerInfo.EBannerType.QuickIcon) {
                result.add(info);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ banners the user deleted

    /** Reads the banners the user deleted from TableDeleteBanner. */
    public void initDeletedBannerCache() {
        // Rebuilt from the table; a null result leaves it empty.
        List<BannerInfo> list = TableDeleteBanner.getInstance(mContext).findAll();
        mDeletedBanners.clear();
        if (list != null) {
            for (BannerInfo info : list) {
                mDeletedBanners.add(info.getId());
            }
        }
    }

    /** Remembers that the user deleted this banner, so it is left out of lists from now on. */
    public void addDeletedBanner(BannerInfo info) {
        if (info == null || info.getId() == null) {
            return;
        }
        // Set.add returns false for a known id, so the table gets one row per banner.
        if (mDeletedBanners.add(info.getId())) {
            info.setTime(System.currentTimeMillis());
            TableDeleteBanner.getInstance(mContext).add(info);
        }
    }

    /** Takes the banners the user deleted out of the list. */
    public void removeAllDeletedBannerByList(List<? extends BannerInfo> list) {
        if (list == null || mDeletedBanners.isEmpty()) {
            return;
        }
        // Iterates a copy, so removing from the caller's list does not disturb the loop.
        for (BannerInfo info : new ArrayList<BannerInfo>(list)) {
            if (info != null && mDeletedBanners.contains(info.getId())) {
                list.remove(info);
            }
        }
    }

    /** Takes the banners the user deleted out of a list of AppBaseInfo2, whose name holds the banner id. */
    public void syncBanners(List<? extends AppBaseInfo2> list) {
        if (list == null || mDeletedBanners.isEmpty()) {
            return;
        }
        // Backwards by index so removals do not shift entries not yet visited; the name field is
        // compared with the deleted ids.
        for (int i = list.size() - 1; i >= 0; i--) {
            AppBaseInfo2 info = list.get(i);
            if (info != null && mDeletedBanners.contains(info.getName())) {
                list.remove(i);
            }
        }
    }

    // ------------------------------------------------------------------ local apps of the account

    /** Marks the installed apps as synced with the account after login. */
    public void syncLocalApps() {
        // Loads the installed cache if needed; nothing is sent.
        ensureInstalledLoaded();
        mLocalAppsSynced = true;
    }

    public boolean isLocalAppsSynced() {
        return mLocalAppsSynced;
    }

    /** Updates whose app is installed (all known updates concern installed apps). */
    /** The update screen's last section, whose header opens the ignored updates: the updates the user ignored. */
    public List<AppUpdateInfo> getInstalledUpdates() {
        // Returns the updates whose prompt is off.
        return getNoUpdatePromptApps();
    }

    public List<AppUpdateInfo> getLocalUpdates(boolean ignored, boolean informing) {
        // Neither flag is read; the result is the prompt-off updates.
        return getNoUpdatePromptApps();
    }

    /** Prompted updates that are not downloaded and installed yet. */
    public List<AppUpdateInfo> getNonInstalledUpdates(boolean informing) {
        // informing unset gives every known update.
        return informing ? getInformingAppUpdates() : getUpdatableApps();
    }

    /** Checks updates again when the list is unknown. */
    public void checkSilentUpdate() {
        // When a check runs, it blocks the caller's thread.
        if (!mUpdatesChecked) {
            checkAppUpdate();
        }
    }

    /** Drops the known update list so that the next check asks the server again. */
    public void requestUpdates(Object pushInfo) {
        // Only clears the list; pushInfo is not read and no request is made here.
        clearAppUpdatesCache();
    }

    // ------------------------------------------------------------------ account sync

    /** Reads the favourites stored on the device into the cache and returns them. */
    public List<FavoritesInfo> getFavorites() {
        // Replaces both caches from the table; a null result leaves them empty.
        List<FavoritesInfo> list = TableFavorites.getInstance(mContext).findAll();
        mFavorites.clear();
        mFavoritePkgs.clear();
        if (list != null) {
            for (FavoritesInfo info : list) {
                mFavorites.add(info);
                mFavoritePkgs.add(info.getPackageName());
            }
        }
        return new ArrayList<FavoritesInfo>(mFavorites);
    }

    /** Fetches the user's favourites from the server and stores them (blocks; background thread). */
    public void blockUntilFavoritesSynced() {
        List<FavoritesInfo> list = new ArrayList<FavoritesInfo>();
        List<String> unsubscribed = new ArrayList<String>();
        // Blocks; on anything but 200 nothing changes and no listener hears.
        if (new FavoritesListProtocol(mContext).setInput((Object) null).setOutput(list, unsubscribed).request() != 200) {
            return;
        }
        TableFavorites table = TableFavorites.getInstance(mContext);
        for (FavoritesInfo info : list) {
            // a stored record of the app takes the size the server sends
            table.getDao().updateLongFieldArgs(TableFavorites.FIELD_SIZE, info.getAppSize(),
                    TableFavorites.FIELD_PACKAGE_NAME + " = ?", new String[] {info.getPackageName()});
            for (FavoritesInfo stored : mFavorites) {
                if (info.getPackageName().equals(stored.getPackageName())) {
                    stored.setAppSize(info.getAppSize());
                }
            }
            // Only unknown packages are added; local favourites missing from the server list are
            // kept.
            if (!mFavoritePkgs.contains(info.getPackageName())) {
                table.add(info);
                mFavorites.add(info);
                mFavoritePkgs.add(info.getPackageName());
            }
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (AppInstallListener l : observers(AppInstallListener.class)) {
                    l.onAccountChanged();
                }
                for (AppFavoritesListener l : observers(AppFavoritesListener.class)) {
                    l.onTabScrolledTo();
                }
                for (FavoritesListener l : observers(FavoritesListener.class)) {
                    l.onAccountChanged();
                }
            }
        });
    }

    public void syncFavorites(boolean force) {
        // Without force the server is asked only when no favourites are cached.
        if (force || mFavorites.isEmpty()) {
            blockUntilFavoritesSynced();
        }
    }

    /** Fetches the followed apps from the server; FollowsListProtocol hands them to the cache. */
    public void blockUntilFollowsSynced() {
        // The list passed in is not read here afterwards.
        new FollowsListProtocol(mContext).setOutput(new ArrayList<AppInfo>()).request();
    }

    /** Set while the personal-centre request of a logged-in user runs. */
    private final java.util.concurrent.atomic.AtomicBoolean mUcenterInfoProcessing =
            new java.util.concurrent.atomic.AtomicBoolean(false);

    /** Set while the personal-centre request of a user who is not logged in runs. */
    private final java.util.concurrent.atomic.AtomicBoolean mUcenterInfoNoLoginProcessing =
            new java.util.concurrent.atomic.AtomicBoolean(false);

    public boolean isUcenterInfoProtProcessing() {
        return mUcenterInfoProcessing.get();
    }

    /**
     * Fetches the logged-in user's personal-centre data (lottery, point redemptions, tasks,
     * gifts) in one batch request and hands it to GlobalData, whose observers get the answer code.
     */
    public void blockUcenterInfoProtProcessSynced() {
        // A second call while one runs returns at once instead of waiting; finally clears the flag
        // even if the request throws.
        if (!mUcenterInfoProcessing.compareAndSet(false, true)) {
            return;
        }
        try {
            com.priravan.market.model.LotteryInfo lotteryInfo = new com.priravan.market.model.LotteryInfo();
            com.priravan.market.model.UserWealthInfo wealthInfo = new com.priravan.market.model.UserWealthInfo();
            List<com.priravan.market.model.PointRedeemInfo> redeemInfos = new ArrayList<com.priravan.market.model.PointRedeemInfo>();
            List<com.priravan.market.model.TaskInfo> taskInfos = new ArrayList<com.priravan.market.model.TaskInfo>();
            com.priravan.market.model.PointDetailData pointData = new com.priravan.market.model.PointDetailData();
            // the parts of the batch are both its input (their requests) and its output (their answers)
            Object[] parts = new Object[] {
                    new com.priravan.market.net.protocol.tms.GetLotteryInfoProtocol(mContext).setOutput(lotteryInfo),
                    new com.priravan.market.net.protocol.tms.GetPointRedeemListProtocol(mContext)
                            .setInput(2, 1, TaskCenterManager.TASK_INFOS_SIZE).setOutput(redeemInfos),
                    new com.priravan.market.net.protocol.tms.GetUserTasksProtocol(mContext)
                            .setInput(1, TaskCenterManager.TASK_INFOS_SIZE).setOutput(taskInfos),
                    new com.priravan.market.net.protocol.tms.GetPointDetailAndTotalProtocol(mContext).setInput(1, 1).setOutput(pointData),
                    new com.priravan.market.net.protocol.GetNumBoxProtocol(mContext).setInput()
                            .setOutput(new com.priravan.market.model.UserPrizeData(), wealthInfo)};
            int code = new com.priravan.market.net.protocol.tms.UserPersonalCenterProtocol(mContext).setInput(parts)
                    .setOutput(parts).request();
            if (code == 200) {
                // Only on 200; a failed batch leaves GlobalData as it was.
                wealthInfo.setUserPoints(pointData.getmPoints()); // the account's total, read by the points part
                GlobalData.getInstance().setUCenterPersonalInfoLogin(lotteryInfo, wealthInfo, redeemInfos, taskInfos, code);
            }
        } finally {
            mUcenterInfoProcessing.set(false);
        }
    }

    public boolean isUcenterInfoNoLoginProtProcessing() {
        return mUcenterInfoNoLoginProcessing.get();
    }

    /** The same for a user who is not logged in: lottery, point redemptions and tasks. */
    public void blockUcenterInfoNoLoginProtProcessSynced() {
        // A separate flag, so a logged-in load and a logged-out load can run at the same time.
        if (!mUcenterInfoNoLoginProcessing.compareAndSet(false, true)) {
            return;
        }
        try {
            com.priravan.market.model.LotteryInfo lotteryInfo = new com.priravan.market.model.LotteryInfo();
            List<com.priravan.market.model.PointRedeemInfo> redeemInfos = new ArrayList<com.priravan.market.model.PointRedeemInfo>();
            List<com.priravan.market.model.TaskInfo> taskInfos = new ArrayList<com.priravan.market.model.TaskInfo>();
            int code = new com.priravan.market.net.protocol.tms.UserPersonalCenterForNoLoginProtocol(mContext).setOutput(
                    new com.priravan.market.net.protocol.tms.GetLotteryInfoProtocol(mContext).setOutput(lotteryInfo),
                    new com.priravan.market.net.protocol.tms.GetPointRedeemListProtocol(mContext)
                            .setInput(2, 1, TaskCenterManager.TASK_INFOS_SIZE).setOutput(redeemInfos),
                    new com.priravan.market.net.protocol.tms.GetUserTasksProtocol(mContext)
                            .setInput(1, TaskCenterManager.TASK_INFOS_SIZE).setOutput(taskInfos)).request();
            if (code == 200) {
                GlobalData.getInstance().setUCenterPersonalInfoNoLogin(lotteryInfo, redeemInfos, taskInfos, code);
            }
        } finally {
            mUcenterInfoNoLoginProcessing.set(false);
        }
    }

    /** The account screen's names for the user-centre loads above. */
    public boolean isLoginInfoLoading() {
        return isUcenterInfoProtProcessing();
    }

    public void loadLoginInfo() {
        blockUcenterInfoProtProcessSynced();
    }

    public boolean isAnonymousInfoLoading() {
        return isUcenterInfoNoLoginProtProcessing();
    }

    public void loadAnonymousInfo() {
        blockUcenterInfoNoLoginProtProcessSynced();
    }

    public void syncFollows(boolean force) {
        // Without force the server is asked only when no followed apps are cached.
        if (force || mFollowPkgs.isEmpty()) {
            blockUntilFollowsSynced();
        }
    }

    /** Reads the followed apps and forums stored on the device into the cache. */
    public void syncFollowCacheByDB() {
        // Adds to the sets without clearing them, so entries from the server stay.
        List<FollowsInfo> apps = TableFollows.getInstance(mContext).findAll();
        if (apps != null) {
            for (FollowsInfo info : apps) {
                mFollowPkgs.add(info.getPackageName());
            }
        }
        List<ForumInfo> forums = TableFollowForums.getInstance(mContext).findAll();
        if (forums != null) {
            for (ForumInfo info : forums) {
                mFollowForumIds.add(info.getForumId());
            }
        }
    }

    /**
     * Checks for a newer market on the user's request; a found update is shown, otherwise the
     * handler gets the answer code (as msg.obj) for its toast.
     */
    public void checkUpdates(boolean force, String pushInfo, Handler handler, boolean show) {
        // force is not read; the request always runs, blocking the caller.
        MarketUpdateInfo info = requestMarketUpdate(pushInfo, false);
        if (info != null && show) {
            // Only with show set does a found update become a notification.
            NotiManager.getInstance(mContext).notifyMarketUpdate(pushInfo, false, false);
        }
        if (handler != null) {
            // msg.what is 0; obj is null when an update was found, otherwise the last code.
            // Example: a 500 answer gives Integer 500; a 200 with nothing newer gives 200.
            handler.sendMessage(handler.obtainMessage(0, info != null ? null : Integer.valueOf(mLastMarketUpdateCode)));
        }
    }

    // ------------------------------------------------------------------ dialogs one after another

    /** Shows the dialog now when none of the queued ones is open, otherwise after the open one. */
    public void addDialogToFirstShow(Runnable showDialog) {
        synchronized (mDialogQueue) {
            // While a dialog is open new ones wait in arrival order; the flag stays set until
            // showNextDialog finds the queue empty.
            if (mDialogShowing) {
                mDialogQueue.add(showDialog);
                return;
            }
            mDialogShowing = true;
        }
        // Posted outside the lock, so a dialog that queues another does not contend with this
        // call.
        mHandler.post(showDialog);
    }

    /** The open dialog is done: shows the next queued one. */
    public void showNextDialog() {
        Runnable next;
        synchronized (mDialogQueue) {
            next = mDialogQueue.poll();
            // Cleared only when the queue is empty; each dialog must end with showNextDialog or
            // onDialogClosed, or later ones never show.
            mDialogShowing = next != null;
        }
        if (next != null) {
            mHandler.post(next);
        }
    }

    public void onDialogClosed() {
        showNextDialog();
    }

    /** Opens the system page of the app, where it can be moved between phone and SD card. */
    public void appMove(InstalledAppInfo info) {
        if (info == null || info.getPackageName() == null) {
            return;
        }
        // Opens the system app details page for the package.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", info.getPackageName(), null));
        // Needed because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /** Fetches the explanation of automatic installation; AutoInstallInfoProtocol stores it. */
    public void requestAutoInstallNoteText() {
        new AutoInstallInfoProtocol(mContext).request();
    }

    /** Records why the automatic installation of this download failed. */
    public void submitAutoInstallFailed(DownloadInfo info, String reason) {
        // Only written to the local log file; nothing is sent.
        LogUtilsLocal.log2File("auto install failed " + (info == null ? null : info.getPackageName())
                + ": " + reason);
    }

    // ------------------------------------------------------------------ skins and the emoji theme

    private static final String EMOJI_SKIN_PACKAGE = "cn.ralrenex.market.skin.emoji";
    /** Skin version this market can use (sent with the skin-list request and with web pages). */
    private static final int SKIN_VERSION = 6200;

    /**
     * Replaced only after a successful skin list request.
     */
    private final List<ThemeInfo> mThemes = new CopyOnWriteArrayList<ThemeInfo>();
    /**
     * Emoji skin resources, built on first use and cleared when a new emoji skin download
     * finishes.
     */
    private android.content.res.Resources mEmojiResources;

    /** Fetches the skin list from the server (SkinListProtocol marks which ones are on the device). */
    public void checkThemeList() {
        List<ThemeInfo> list = new ArrayList<ThemeInfo>();
        // Blocks the caller; refreshEmojiTheme runs it on CommonTaskExecutor instead.
        int code = new SkinListProtocol(mContext).setInput(SKIN_VERSION,
                DataPref.getInstance(mContext).getCurrentSkinTimestamp()).setOutput(list).request();
        if (code == 200) {
            mThemes.clear();
            mThemes.addAll(list);
        }
    }

    public void refreshEmojiTheme() {
        CommonTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkThemeList();
            }
        });
    }

    /** The skins of the last skin list, the built-in default first; empty while the list is unknown. */
    public List<ThemeInfo> getThemeList() {
        return new ArrayList<ThemeInfo>(mThemes);
    }

    /** The emoji skin of the skin list, null while the list is unknown. */
    public ThemeInfo getEmojiThemeInfo() {
        // Null until a skin list has been fetched, or when the list lacks the emoji skin.
        for (ThemeInfo info : mThemes) {
            if (EMOJI_SKIN_PACKAGE.equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    public ThemeInfo getEmojiTheme() {
        return getEmojiThemeInfo();
    }

    /** The downloaded file of the skin (where DownloadManager puts themes), null when not there. */
    public java.io.File getSkinFile(ThemeInfo info) {
        if (info == null || info.getPackageName() == null) {
            return null;
        }
        String dir = StorageUtils.getSkinDirectory(mContext);
        if (dir == null) {
            return null;
        }
        // The directory is joined to the name by plain concatenation, so it must end with a
        // separator; the name is the package name's hash code plus .theme.
        java.io.File file = new java.io.File(dir + info.getPackageName().hashCode() + ".theme");
        return file.exists() ? file : null;
    }

    public boolean isSkinExists(ThemeInfo info) {
        return getSkinFile(info) != null;
    }

    /** A theme download finished: the emoji skin's resources are read again from the new file. */
    public void setThemeDownloaded(DownloadInfo info) {
        if (info != null && EMOJI_SKIN_PACKAGE.equals(info.getPackageName())) {
            // Only the emoji skin clears the cached resources; other themes leave them.
            mEmojiResources = null;
        }
    }

    /** Resources of the downloaded emoji skin, null when it is not on the device. */
    public android.content.res.Resources getSkinEmojiResource() throws PackageManager.NameNotFoundException {
        // Cached resources are returned without checking the file again.
        if (mEmojiResources != null) {
            return mEmojiResources;
        }
        java.io.File file = getSkinFile(getEmojiThemeInfo());
        if (file == null) {
            return null;
        }
        PackageInfo archive = mPm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (archive == null || archive.applicationInfo == null) {
            return null;
        }
        // Pointing sourceDir and publicSourceDir at the file lets the package manager build
        // resources from an APK that is not installed.
        archive.applicationInfo.sourceDir = file.getAbsolutePath();
        archive.applicationInfo.publicSourceDir = file.getAbsolutePath();
        mEmojiResources = mPm.getResourcesForApplication(archive.applicationInfo);
        return mEmojiResources;
    }

    /** Package of the skin in use. */
    public String getSkinPackage() {
        return DataPref.getInstance(mContext).getCurrentThemeName();
    }

    public String getCurrentThemePackageName() {
        return getSkinPackage();
    }

    /**
     * Maps each plug-in listener to the bridge registered with MarketPluginManager, so
     * removeListener can unregister that same bridge.
     */
    private final java.util.Map<unnamed.AppListener, MarketPluginManager.OnPluginUpdateObserver> pluginUpdateListeners =
            new java.util.HashMap<unnamed.AppListener, MarketPluginManager.OnPluginUpdateObserver>();

    /** The battle platform's listener: told when the server offers a newer plug-in. */
    public void addListener(final unnamed.AppListener listener) {
        // Adapts the plug-in update observer to the listener, passing along whether the update is
        // enforced.
        MarketPluginManager.OnPluginUpdateObserver bridge = new MarketPluginManager.OnPluginUpdateObserver() {
            @Override
            public void onUpdated(com.priravan.market.model.PluginInfo pluginInfo) {
                listener.onPluginUpdate(pluginInfo, pluginInfo.isEnforceUpdate());
            }
        };
        synchronized (pluginUpdateListeners) {
            // Adding the same listener again replaces its map entry.
            pluginUpdateListeners.put(listener, bridge);
        }
        MarketPluginManager.getInstance(mContext).registerUpdateObserver(bridge);
    }

    /**
     * Chosen over removeListener(Object) when the argument's static type is unnamed.AppListener;
     * it does not touch the observer lists.
     */
    public void removeListener(unnamed.AppListener listener) {
        MarketPluginManager.OnPluginUpdateObserver bridge;
        synchronized (pluginUpdateListeners) {
            bridge = pluginUpdateListeners.remove(listener);
        }
        // A listener that was never added, or was already removed, changes nothing.
        if (bridge != null) {
            MarketPluginManager.getInstance(mContext).unregisterUpdateObserver(bridge);
        }
    }
}
