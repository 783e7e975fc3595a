/*
 * Static entry point for event reporting: it holds global switches and settings, fills the shared
 * EventConfig and EventDispatcher singletons during init, and turns reportData calls into
 * EventRecord objects handed to the dispatcher. Reporting relies on init having run, but
 * reportData itself checks only whether the dispatcher's status is CLOSED.
 */
package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.os.Handler;

import java.io.InputStream;

public class GameSdk {
    private static String sdkVersion = "3.0.4";
    private static boolean debugMode = false;
    private static boolean enabled = true;
    private static String channel;
    private static ReportMode reportMode = ReportMode.All;
    private static EventListener listener;
    private static boolean initialized;
    private static int cacheDays = 7;
    private static int sendIntervalSeconds = 30;
    private static String pauseEventName = "sdk_onPause";
    private static String resumeEventName = "sdk_onResume";

    public static String getVersion() {
        return sdkVersion;
    }

    /**
     * 设置是否开启log
     */
    public static void setLogEnabled(boolean enabled) {
        // Sets the shared Logger2.logEnabled flag rather than any per-instance setting.
        Logger2.logEnabled = enabled;
    }

    /**
     * Merges into the shared config's common values and creates the map if it is absent; putAll
     * lets a key given here replace an existing one. init assigns commonValues outright, so values
     * added before init are dropped.
     */
    public static void addCommonValues(ContentValues commonValues) {
        if (commonValues == null) {
            return;
        }
        EventConfig config = EventConfig.getInstance();
        if (config.commonValues == null) {
            config.commonValues = new ContentValues();
        }
        config.commonValues.putAll(commonValues);
    }

    /**
     * @param application bind to activity lifecycle
     */
    public static void init(Application application, String appKey, ContentValues commonValues, int reportFlag,
                            EventListener eventListener) {
        // A null listener turns the enabled flag off instead of throwing, and any previously
        // stored listener is kept.
        if (eventListener == null) {
            enabled = false;
        } else {
            listener = eventListener;
        }
        EventConfig config = EventConfig.getInstance();
        config.appKey = appKey;
        // Replaces rather than merges values set earlier through addCommonValues; if this is null,
        // a later addCommonValues creates a new map.
        config.commonValues = commonValues;
        config.reportFlag = reportFlag;
        config.configured = true;

        EventDispatcher dispatcher = EventDispatcher.getInstance();
        dispatcher.appContext = application.getBaseContext();
        EventInitializer.init(application.getBaseContext());
        // The auto-poster is set up only once: a handler left by an earlier init skips
        // registration. Nothing is set up if autoPostEnabled is false or the base context is null.
        if (dispatcher.appContext != null) {
            if (dispatcher.handler == null) {
                if (dispatcher.autoPostEnabled) {
                    dispatcher.handler = new Handler(dispatcher.appContext.getMainLooper());
                    // Registration failures are only logged, so init still finishes and registers
                    // the lifecycle tracker.
                    try {
                        Logger2.log("initAutoPoster");
                        IntentFilter connectivityFilter = new IntentFilter();
                        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                        dispatcher.appContext.registerReceiver(dispatcher.receiver, connectivityFilter);
                        IntentFilter localeFilter = new IntentFilter();
                        localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
                        dispatcher.appContext.registerReceiver(dispatcher.receiver, localeFilter);
                    } catch (Exception e) {
                        Logger2.log(e);
                    }
                }
            }
        }
        // Each init call registers another ActivityTracker2, so calling init twice registers two
        // trackers.
        application.registerActivityLifecycleCallbacks(new ActivityTracker2());
        initialized = true;
    }

    public static void reportData(String tableName, ContentValues contentValues, boolean discardIfOffline) {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // Returns before building a record when reporting is CLOSED; isInitialized and isEnabled
        // are not checked on this path.
        if (dispatcher.status == EventStatus.CLOSED) {
            Logger2.log("上报被关闭");
            return;
        }
        Logger2.log("上报数据：tableName:" + tableName);
        EventRecord record = new EventRecord();
        // discardIfOffline selects record type 4; otherwise the type is 1.
        if (discardIfOffline) {
            record.type = 4;
        } else {
            record.type = 1;
        }
        record.values = contentValues;
        record.tableName = tableName;
        dispatcher.dispatch(record);
    }

    @Deprecated
    public static void reportJsonData(String tableName, String jsonValues, boolean discardIfOffline) {
        // Converts the JSON text with JsonToValues, then follows the same path as reportData.
        ContentValues contentValues = JsonToValues.parse(jsonValues);
        reportData(tableName, contentValues, discardIfOffline);
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        GameSdk.channel = channel;
    }

    public static ReportMode getReportMode() {
        return reportMode;
    }

    /**
     * Fixed at 7; no setter in this class changes it.
     */
    public static int getCacheDays() {
        return cacheDays;
    }

    public static int getSendIntervalSeconds() {
        return sendIntervalSeconds;
    }

    public static EventStatus getStatus() {
        return EventDispatcher.getInstance().status;
    }

    public static void setEnabled(boolean enabled) {
        GameSdk.enabled = enabled;
    }

    public static EventListener getListener() {
        return listener;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setDatInputStream(InputStream inputStream) {
        Logger2.log("setDatFileInputStream被调用");
        // The stream is only stored on the dispatcher; this method neither reads nor closes it.
        EventDispatcher.getInstance().datInputStream = inputStream;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        GameSdk.debugMode = debugMode;
    }
}
