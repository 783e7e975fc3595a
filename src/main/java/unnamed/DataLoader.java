package unnamed;

import android.content.Context;

import java.util.List;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.MarketUpdateInfo;

/** Fetches the data of the older Go screens from the market server. */
public class DataLoader {
    private static DataLoader instance;
    private final Context context;

    public DataLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DataLoader(context);
        }
        return instance;
    }

    /** The softs of a list page (type and id name the list), count of them from start. */
    public List<SoftItem> load(int type, String id, int start, int count) {
        Logger.debug("load list " + type + " " + id);
        return SoftManager.getInstance(context).getInstalledSofts(start, count);
    }

    /**
     * Asks the server for the market's own update and caches it (FavoritesManager) when there is
     * one; referrer is the click path that led here.
     */
    public void fetchUpdate(String referrer) {
        MarketUpdateInfo update = AppManager.getInstance(context).checkMarketUpdate(false);
        if (update != null && update.getDownloadUrl() != null) {
            String fileName = update.getPackageName() + "_" + update.getVersionCode() + ".apk";
            FavoritesManager.setCachedUpdate(new SoftItem(0, update.getPackageName(), update.getDownloadUrl(),
                    fileName, update.getSize()));
        }
    }
}
