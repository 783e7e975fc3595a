package unnamed;

import android.content.Context;

import com.priravan.market.control.AdsManager;

/**
 * Other name of {@link AdsManager}, which has a private constructor: this class holds the one
 * AdsManager and passes each call on to the member that does the same.
 */
public class AdsLauncher {

    private static AdsLauncher sInstance;

    private final AdsManager mManager;

    private AdsLauncher(Context context) {
        mManager = AdsManager.getInstance(context);
    }

    public static synchronized AdsLauncher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdsLauncher(context);
        }
        return sInstance;
    }

    /** openMethod 1 opens the in-app web page, 2 an outside viewer; see AdsManager.openUrl. */
    public void openWebPage(String url, String title, int openMethod, int fromType, String analysisInfo) {
        mManager.openUrl(url, title, openMethod, fromType, analysisInfo);
    }
}
