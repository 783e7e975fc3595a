package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.LocalPackageManager;

import java.util.ArrayList;
import java.util.List;

import cn.ralrenex.market.control.GoMarketDataProvider;

/**
 * Installs downloaded softs and drives the downloads of the older Go screens: installs go through
 * LocalPackageManager, pausing and resuming through the app's DownloadManager, and the market's
 * own update is fetched by the system download manager.
 */
public class AppInstallChecker {
    private static AppInstallChecker instance;
    private final Context context;
    private final List<AppInstallListener> listeners = new ArrayList<AppInstallListener>();

    private AppInstallChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInstallChecker getInstance(Context context) {
        if (instance == null) {
            instance = new AppInstallChecker(context);
        }
        return instance;
    }

    /** Opens the installer for the downloaded file of the soft. */
    public void install(int softId, String packageName, String filePath, String appName,
            boolean fromNotification, boolean autoInstall) {
        Logger.debug("install " + softId + " " + appName + " " + filePath);
        LocalPackageManager.getInstance(context).installApkFromNewTask(context, filePath, packageName);
    }

    /**
     * Downloads the market's update into the download folder under its file name; the listeners
     * hear of a request the system download manager refuses.
     */
    public void downloadUpdate(SoftItem item) {
        try {
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(
                    Uri.parse(item.getDownloadUrl()));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, item.getFileName());
            request.setTitle(item.getFileName());
            ((android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Logger.logException(e);
            for (AppInstallListener listener : getListeners()) {
                listener.onError(0);
            }
        }
    }

    public void addListener(AppInstallListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(AppInstallListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<AppInstallListener> getListeners() {
        synchronized (listeners) {
            return new ArrayList<AppInstallListener>(listeners);
        }
    }

    /** How many installed apps have an update. */
    public int getUpdateCount() {
        return AppManager.getInstance(context).getUpdatableApps().size();
    }

    /** Whether the package is installed at versionCode (or, with orNewer, a newer version). */
    public boolean isInstalled(String packageName, int versionCode, boolean orNewer) {
        try {
            int installed = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            return orNewer ? installed >= versionCode : installed == versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isInstalled(String packageName) {
        return SignatureChecker.getInstance(context).check(packageName);
    }

    /** Queues the download of a soft (the market's update among them). */
    public void addDownload(SoftItem item) {
        downloadUpdate(item);
    }

    /** The soft ids of the Go download task list. */
    public List<Integer> getTaskIds() {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor c = context.getContentResolver().query(GoMarketDataProvider.taskListUri,
                new String[]{"aid"}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ids.add(c.getInt(0));
                }
            } finally {
                c.close();
            }
        }
        return ids;
    }

    public void pauseAllTasks() {
        DownloadManager.getInstance(context).pauseAllDownloads();
    }

    public void resumeAllTasks() {
        DownloadManager.getInstance(context).resumeAllSuspendedDownload();
    }
}
