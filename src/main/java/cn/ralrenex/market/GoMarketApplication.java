package cn.ralrenex.market;

import android.app.Application;
import android.content.Context;

import unnamed.AccountInfo;
import unnamed.PageTracker;
import unnamed.ClickLogger;
import unnamed.ImageCache;
import unnamed.AppInitializer;
import unnamed.NetworkMonitor;
import unnamed.HistoryLoader;
import unnamed.UpdateManager;
import unnamed.DialogHelper;
import unnamed.Logger;

public class GoMarketApplication extends Application {
    private static boolean debugMode = true;
    private PageTracker configManager;
    private AccountInfo account;
    private boolean dataLoaded;
    private boolean configLoaded;
    private Object lock;
    private boolean pendingReconnect;
    private static Context appInstance;
    private boolean exiting;

    public GoMarketApplication() {
        this.dataLoaded = false;
        this.configLoaded = false;
        this.lock = new Object();
        this.pendingReconnect = false;
    }

    /**
     * Sets the debug mode.
     * @param mode enabled if true, debug mode will be disabled if false
     */
    public static void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    /**
     * Gets whether debug mode is on or not
     * @return true if debug mode is on, false if it is off
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Puts account information into this application instance
     * @param account user account
     */
    public void setAccount(final AccountInfo account) {
        this.account = account;
    }

    /**
     * Sets the pending reconnect flag
     * @param pendingReconnect pending reconnect flag
     */
    public void setPendingReconnect(final boolean pendingReconnect) {
        this.pendingReconnect = pendingReconnect;
    }

    /**
     * Gets the flag of pending reconnect
     * @return true if pending reconnect, false if not
     */
    public boolean isPendingReconnect() {
        return this.pendingReconnect;
    }

    /**
     * Gets user account information
     *
     * @return user account information, null if none was set
     */
    public AccountInfo getAccount() {
        return this.account;
    }

    /**
     * Sets the data loaded flag.
     *
     * @param loaded data loaded flag
     */
    public void setDataLoaded(final boolean loaded) {
        this.dataLoaded = loaded;
    }

    @Override
    public void onCreate() {
        ClickLogger.init();
        appInstance = this;
        super.onCreate();
        try {
            new AppInitializer(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
        this.configManager = PageTracker.getInstance(getApplicationContext());
        this.configManager.start();

        HistoryLoader historyLoader = new HistoryLoader(this);
        historyLoader.load();

        DialogHelper.init(this);

        UpdateManager.getInstance(this).checkOnStartup();
        NetworkMonitor.getInstance(this).start();
    }

    /** Whether the application is going away (onTerminate ran). */
    public boolean isExiting() {
        return this.exiting;
    }

    @Override
    public void onTerminate() {
        this.exiting = true;
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Logger.warn("Low Memory!!! Release images.");
        ImageCache.releaseAll();
        super.onLowMemory();
    }


}
