package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.MarketUpdateInfo;

/** The market's own update for the older Go layer: checked at start, installed once downloaded. */
public class UpdateManager {
    private static UpdateManager instance;
    private final Context context;

    private UpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    /** Asks the server for a newer market, off the main thread. */
    public void checkOnStartup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(context).checkMarketUpdate(false);
            }
        }).start();
    }

    /** The update's file is there: install it. */
    public void onSelfUpdateDownloaded() {
        MarketUpdateInfo update = AppManager.getInstance(context).getMarketUpdate();
        if (update != null) {
            DownloadManager.getInstance(context).installDownloaded(update, null);
        }
    }
}
