/*
 * Holds process-wide SDK state in static fields: the Android context and application, ids, feature
 * switches, manager objects and a list of membership listeners. Most methods are plain getters and
 * setters that store values as given, with no validation. isLoginEnabled combines the local switch
 * with a remote "login" value. notifyListeners pushes a membership result to each registered
 * listener and unregisters those that then report ready.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SdkConfig {

    private static boolean initialized;

    private static Context context;
    private static Application application;
    private static boolean online;
    private static boolean testMode;
    private static boolean debugMode;

    private static String appId;
    private static String gameId;
    private static boolean gameSdkEnabled;
    private static boolean adsEnabled;

    private static UserInfo userInfo;
    private static GameListener listener;
    private static boolean fullScreen;
    /**
     * autoRotate, muted, newUserGuide and loginEnabled start true; every other boolean here starts
     * false.
     */
    private static boolean autoRotate = true;
    /**
     * Starts as "" so getExtraParams returns non-null until a caller sets null.
     */
    private static String extraParams = "";
    private static boolean needRealName;
    private static boolean muted = true;
    private static boolean hideWindow;
    private static boolean vibrate;
    private static boolean newUserGuide = true;
    private static boolean loginEnabled = true;
    private static String host;

    private static AdManager adManager;
    private static StatManager statManager;
    private static PayManager payManager;
    private static LoginManager loginManager;
    private static Plugin plugin;
    /**
     * Starts as an UninitializedImageLoader rather than null, so getProvider returns a non-null
     * loader unless setProvider is given null.
     */
    private static ImageLoader2 provider = new UninitializedImageLoader();

    /**
     * LinkedList allows duplicates: adding the same listener twice registers it twice,
     * notifyListeners calls it twice, and each removeListener call drops one occurrence.
     */
    private static final List<MembershipListener> listeners = new LinkedList<>();

    public static void setContext(Context context) {
        SdkConfig.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        SdkConfig.application = application;
    }

    public static boolean isOnline() {
        return online;
    }

    public static void setOnline(boolean flag) {
        online = flag;
    }

    public static long getTimestamp() {
        // The timestamp is whatever TimeSync reports as the current time.
        return TimeSync.getInstance().getCurrentTime();
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        SdkConfig.appId = appId;
    }

    public static String getGameId() {
        return gameId;
    }

    public static void setGameId(String gameId) {
        SdkConfig.gameId = gameId;
    }


    public static ImageLoader2 getProvider() {
        return provider;
    }

    public static void setProvider(ImageLoader2 provider) {
        SdkConfig.provider = provider;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    @Nullable
    public static Plugin getPlugin() {
        return plugin;
    }

    public static AdManager getAdManager() {
        return adManager;
    }

    public static StatManager getStatManager() {
        return statManager;
    }

    public static LoginManager getLoginManager() {
        return loginManager;
    }

    public static PayManager getPayManager() {
        return payManager;
    }

    public static GameListener getListener() {
        return listener;
    }

    public static void setListener(GameListener listener) {
        SdkConfig.listener = listener;
    }

    public static void setGameSdkEnabled(boolean gameSdkEnabled) {
        SdkConfig.gameSdkEnabled = gameSdkEnabled;
    }

    public static boolean isGameSdkEnabled() {
        return gameSdkEnabled;
    }

    public static void setAdsEnabled(boolean adsEnabled) {
        SdkConfig.adsEnabled = adsEnabled;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static void setFullScreen(boolean fullScreen) {
        SdkConfig.fullScreen = fullScreen;
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static void setAutoRotate(boolean autoRotate) {
        SdkConfig.autoRotate = autoRotate;
    }

    public static boolean isAutoRotate() {
        return autoRotate;
    }

    public static void setExtraParams(String extraParams) {
        SdkConfig.extraParams = extraParams;
    }

    public static String getExtraParams() {
        return extraParams;
    }

    public static void setNeedRealName(boolean needRealName) {
        SdkConfig.needRealName = needRealName;
    }

    public static boolean isHideWindow() {
        return hideWindow;
    }

    public static void setHideWindow(boolean hideWindow) {
        SdkConfig.hideWindow = hideWindow;
    }

    public static boolean isVibrate() {
        return vibrate;
    }

    public static void setVibrate(boolean vibrate) {
        SdkConfig.vibrate = vibrate;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isNewUserGuide() {
        return newUserGuide;
    }

    public static void setNewUserGuide(boolean newUserGuide) {
        SdkConfig.newUserGuide = newUserGuide;
    }

    public static boolean isLoginEnabled() {
        // The remote flag is read on every call, with true passed as its default; login is enabled
        // only when both it and the local switch are true.
        boolean b = RemoteConfig.getValue("", "login", true, boolean.class);
        return loginEnabled && b;
    }

    public static void setLoginEnabled(boolean loginEnabled) {
        SdkConfig.loginEnabled = loginEnabled;
    }

    /**
     * membership listener
     *
     * @param listener the interest listener
     */
    public static void addListener(MembershipListener listener) {
        synchronized (listeners) {
            // Null is ignored rather than stored, so notifyListeners never calls a null entry.
            if (listener != null) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Inform current membership to every listener
     */
    public static void notifyListeners(boolean success, boolean vip, int type, long date) {
        // Holding the lock for the whole loop blocks add and remove until every callback returns.
        // A listener that calls addListener or removeListener from its callback on this thread
        // changes the list, not the copy being iterated.
        synchronized (listeners) {
            Iterator<MembershipListener> iterator = new LinkedList<>(listeners).iterator();
            while (iterator.hasNext()) {
                try {
                    MembershipListener listener = iterator.next();
                    listener.onMembershipUpdated(success, vip, type, date);
                    // A listener that reports ready after its callback is unregistered; listeners
                    // that are not yet ready stay registered for later notifications.
                    if (listener.isReady()) {
                        listeners.remove(listener);
                    }
                } catch (Exception e) {
                    GameLog.error("gamesdk", "inform callback error", e);
                }
            }
        }
    }

    public static void removeListener(MembershipListener listener) {
        // A null argument returns without taking the lock.
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Both values are fixed strings, and the build number equals the part of the version name
     * after the underscore.
     */
    public static String getVersionName() {
        return "2.0.5_202007211637";
    }

    public static String getBuildNumber() {
        return "202007211637";
    }

    public static void setHost(String host) {
        SdkConfig.host = host;
    }

    public static void setDebugMode(boolean debugMode) {
        SdkConfig.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setTestMode(boolean b) {
        testMode = b;
    }

    public static boolean isMuted() {
        return muted;
    }
}
