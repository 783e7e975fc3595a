package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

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

    /** Downloads the market's update into the download folder under its file name. */
    public void downloadUpdate(SoftItem item) {
        android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(
                Uri.parse(item.getDownloadUrl()));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, item.getFileName());
        request.setTitle(item.getFileName());
        ((android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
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
