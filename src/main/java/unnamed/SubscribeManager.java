/*
 * Keeps one process-wide instance of these preferences, built on the first call with that call's
 * context. Later calls return it whatever context they pass.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.holder.SubscribeActionAppHolder.SubscribeUpdateInfo;

/**
 * Other name of {@link DataPrefBranch}, by way of {@link AppPrefs2}.
 */
public class SubscribeManager extends AppPrefs2 {

    private static SubscribeManager sInstance;

    private SubscribeManager(Context context) {
        super(context);
    }

    /**
     * Synchronized so that two first calls on different threads still share one instance.
     */
    public static synchronized SubscribeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubscribeManager(context);
        }
        return sInstance;
    }

    public boolean update(SubscribeUpdateInfo result) {
        // Returns whatever addBannerSubscribe reports for the given update.
        return addBannerSubscribe(result);
    }
}
