package unnamed;

import com.priravan.market.control.DownloadManager;
import com.priravan.market.control.OutDownloadInterface;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;

/**
 * Download step of OutDownloadInterface, posted to the screen: checks and starts the download, and
 * once it is checked opens the app's details when the flags ask for it.
 */
public class PostDownloadTask implements Runnable {
    private final OutDownloadInterface owner;
    private final AppInfo appItem;
    private final int flags;

    public PostDownloadTask(OutDownloadInterface owner, AppInfo appItem, int flags) {
        this.owner = owner;
        this.appItem = appItem;
        this.flags = flags;
    }

    @Override
    public void run() {
        MarketBaseActivity activity = OutDownloadInterface.getActivity(owner);
        DownloadManager.getInstance(activity).checkAndDownload(activity, appItem,
                new DownloadManager.DownloadCheckListener() {
                    @Override
                    public void onChecked(long appId) {
                        OutDownloadInterface.runOpenAppDetails(owner, appItem, flags);
                    }
                }, null, false, true);
    }
}
