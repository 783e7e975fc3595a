/*
 * Keeps one process-wide instance of these preferences, created lazily on the first call. The
 * context of that first call is the one it is built with.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.persist.DataPrefBranch;

/**
 * Other name of {@link DataPrefBranch}, by way of {@link AppPrefs2}.
 */
public class SubscribePrefs extends AppPrefs2 {

    private static SubscribePrefs sInstance;

    private SubscribePrefs(Context context) {
        super(context);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized SubscribePrefs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SubscribePrefs(context);
        }
        return sInstance;
    }
}
