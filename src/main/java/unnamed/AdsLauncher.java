package unnamed;

import android.content.Context;

import com.priravan.market.control.AdsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AdsInfo;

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

    /** Opens the app's detail page the way an app-list entry does; see AdsManager.processAppListApp. */
    public void openDetailsWithInfo(AppInfo appInfo, int fromType) {
        mManager.processAppListApp(appInfo, fromType);
    }

    /** The banner video's name for openDetailsWithInfo. */
    public void launchAppDetails(AppInfo appInfo, int fromType) {
        openDetailsWithInfo(appInfo, fromType);
    }

    /** Opens the app of an ad; see AdsManager.processAdsApp. */
    public void launch(AdsInfo adsInfo) {
        mManager.processAdsApp(adsInfo);
    }

    /** The bulletin dialog's name for launch. */
    public void openBulletin(AdsInfo adsInfo) {
        launch(adsInfo);
    }
}
