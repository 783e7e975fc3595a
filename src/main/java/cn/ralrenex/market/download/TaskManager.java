package cn.ralrenex.market.download;

import android.content.Context;
import android.content.Intent;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.ui.DownloadActivity;

import java.io.File;

import cn.ralrenex.market.control.GoMarketDataProvider;
import unnamed.DialogHelper;
import unnamed.SoftTask;
import unnamed.UpdateManager;

/**
 * The download tasks of the older Go layer, as its receivers use them. (The receivers import it
 * as unnamed.TaskManager, but that name belongs to the reward-task manager, a different class.)
 * Tasks are rows of GoMarketDataProvider's task_list and downloads of the app's DownloadManager.
 */
public class TaskManager {
    private static TaskManager instance;
    private final Context context;

    private TaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager(context);
        }
        return instance;
    }

    /** Drops the soft's task and its download. */
    public void removeSoftTask(int softId) {
        context.getContentResolver().delete(GoMarketDataProvider.taskListUri, "aid = ?",
                new String[]{String.valueOf(softId)});
        DownloadManager.getInstance(context).deleteDownload(softId);
    }

    /** Deletes the downloaded file of an installed plug-in package from the download folder. */
    public void clearPluginFile(String packageName) {
        File dir = new File(DialogHelper.INI_FILE_PATH).getParentFile();
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(packageName) && f.getName().endsWith(".apk")) {
                f.delete();
            }
        }
    }

    /** Asks the server again for the market's update; path is the click path that led here. */
    public void fetchMarketUpdate(String path) {
        UpdateManager.getInstance(context).checkOnStartup();
    }

    /** Shows the download tasks. */
    public void showTaskTab() {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Cancels the task: its row and its download go. */
    public void cancelTask(SoftTask task) {
        removeSoftTask(task.getSoftId());
    }
}
