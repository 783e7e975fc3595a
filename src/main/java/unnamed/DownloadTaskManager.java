package unnamed;

import android.content.Context;

import com.priravan.market.control.SettingsManager;

/** The download settings of the older Go settings screen, handed to the app's SettingsManager. */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;
    private final Context context;

    private DownloadTaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskManager(context);
        }
        return instance;
    }

    /** How many downloads may run at once. */
    public void setMaxDownloadCount(int count) {
        SettingsManager.getInstance(context).setCurrentMaxDownloadingCount(count);
    }
}
