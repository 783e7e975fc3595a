package unnamed;

import android.content.Context;
import android.content.Intent;

import com.priravan.market.control.AppManager;
import com.priravan.market.control.DownloadManager;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.MainActivity;

/** The older screens' handle on app updates: checks for updates, opens the update pages, and the market's own update. */
public class UpdateManager {

    private static UpdateManager sInstance;

    private final Context context;

    private UpdateManager(Context context) {
        this.context = context;
    }

    public static synchronized UpdateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Asks the server for updates; the result reaches the update listeners. */
    public void refresh() {
        AppManager.getInstance(context).checkUpdates();
    }

    /** Shows the given page of the main screen's manage tab (tab 4). */
    public void selectTab(int page) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("TAB_INDEX", 4);
        intent.putExtra("PAGE_INDEX", page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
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
