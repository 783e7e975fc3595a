/*
 * Implements GameAdProvider for one ad source, managing reward, banner and interstitial wrappers
 * for a single activity. initAd must run first: it records the activity, the game name and id, and
 * the ad ids read from SdkManager's config. The load methods then create each wrapper on first use
 * and reuse it afterwards. Every load and show call first checks isActivityDestroyed. destroyAd
 * releases all wrappers and clears the activity, so later calls do nothing until initAd runs
 * again.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

public class GdtGameAd implements GameAdProvider {
    private GdtRewardAd rewardAd;
    private GdtBannerAd bannerAd;
    private GdtInterstitialAd interactionAd;

    private String appId;

    private String rewardCodeId;
    private String bannerCodeId;
    private String interstitialCodeId;
    private String interactionCodeId;

    private String gameName;
    private String gameId;

    private ViewGroup bannerContainer;

    private Activity activity;

    @Override
    public void initAd(Activity activity, GameInfo gameInfo, ViewGroup menuContainer, ViewGroup popupContainer) {
        Log.i("gamesdk_GDTGameAd", "initAd");

        // Stored before the check so isActivityDestroyed tests the new activity; if the check
        // fails, the ad ids keep their previous values.
        this.activity = activity;
        if (isActivityDestroyed()) {
            Log.i("gamesdk_GDTGameAd", "initAd error activity is null");
            return;
        }

        this.gameName = gameInfo.getName();
        this.gameId = gameInfo.getGameId();

        appId = SdkManager.getInstance().getConfig().getAppId();
        rewardCodeId = SdkManager.getInstance().getConfig().getRewardCodeId();
        bannerCodeId = SdkManager.getInstance().getConfig().getBannerCodeId();
        interstitialCodeId = SdkManager.getInstance().getConfig().getInterstitialCodeId();
        interactionCodeId = SdkManager.getInstance().getConfig().getInteractionCodeId();

        // The menu container becomes the banner host, but it is read only when the banner wrapper
        // is first created, so a later initAd does not move an existing banner.
        this.bannerContainer = menuContainer;
    }

    @Override
    public void loadRewardAd() {
        Log.i("gamesdk_GDTGameAd", "loadRewardAd");
        if (isActivityDestroyed()) {
            Log.i("gamesdk_GDTGameAd", "loadRewardAd activity destroyed");
            return;
        }

        // Created once with the activity current at that time; a new activity from a later initAd
        // reaches it only after destroyAd.
        if (rewardAd == null) {
            rewardAd = new GdtRewardAd(activity);
        }
        rewardAd.loadAd(appId, rewardCodeId, gameName, gameId);
    }

    @Override
    public boolean showRewardAd(AdShowListener listener) {
        boolean showRes = true;
        if (isActivityDestroyed()) {
            Log.i("gamesdk_GDTGameAd", "showRewardAd activity destroyed");
            return false;
        }
        // Returns false when loadRewardAd never ran, since no wrapper exists yet.
        if (rewardAd != null && rewardAd.showAd(listener)) {
            showRes = true;
        } else {
            showRes = false;
        }
        Log.i("gamesdk_GDTGameAd", "showRewardAd and showRes: " + showRes);
        return showRes;
    }

    @Override
    public void loadBannerAd() {
        Log.i("gamesdk_GDTGameAd", "loadBannerAd");
        if (isActivityDestroyed()) {
            Log.i("gamesdk_GDTGameAd", "loadBannerAd activity destroyed");
            return;
        }

        if (bannerAd == null) {
            bannerAd = new GdtBannerAd(activity, bannerContainer);
        }
        bannerAd.loadAd(appId, bannerCodeId, gameName, gameId);
    }

    @Override
    public boolean showBannerAd() {
        Log.i("gamesdk_GDTGameAd", "showBannerAd");
        boolean showRes = true;
        if (isActivityDestroyed()) {
            Log.i("gamesdk_GDTGameAd", "loadBannerAd activity destroyed");
            hideBannerAd();
            return false;
        }
        if (bannerAd != null && bannerAd.showAd()) {
            showRes = true;
        } else {
            showRes = false;
        }
        Log.i("gamesdk_GDTGameAd", "showBannerAd and showRes: " + showRes);
        return showRes;
    }

    @Override
    public void hideBannerAd() {
        Log.i("gamesdk_GDTGameAd", "hideBannerAd");
        if (bannerAd != null) {
            bannerAd.hide();
        }
    }

    @Override
    public void loadInteractionAd() {
        Log.i("gamesdk_GDTGameAd", "loadInteractionAd");
        if (isActivityDestroyed()) {
            Log.i("gamesdk_GDTGameAd", "loadInteractionAd activity destroyed");
            return;
        }
        if (interactionAd == null) {
            // Uses the interaction code id and passes the game name as the wrapper's postId, which
            // the wrapper puts into its event reports.
            interactionAd = new GdtInterstitialAd(activity, appId, interactionCodeId, gameName);
        }
        interactionAd.loadAd();
    }

    @Override
    public boolean showInteractionAd() {
        boolean showRes = true;
        if (isActivityDestroyed()) {
            Log.i("gamesdk_GDTGameAd", "showInteractionAd activity destroyed");
            // A destroyed activity also hides the banner before failure is reported.
            hideBannerAd();
            return false;
        }
        if (interactionAd != null && interactionAd.showAd()) {
            showRes = true;
        } else {
            showRes = false;
        }
        Log.i("gamesdk_GDTGameAd", "showInteractionAd and showRes: " + showRes);
        return showRes;
    }

    @Override
    public void destroyAd() {
        Log.i("gamesdk_GDTGameAd", "destroyAd");
        // With the activity cleared, every later load or show returns early until initAd sets a
        // new one.
        activity = null;
        if (rewardAd != null) {
            rewardAd.release();
            // Nulled so the next load builds a fresh wrapper bound to the current activity.
            rewardAd = null;
        }
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interactionAd != null) {
            interactionAd.destroy();
            interactionAd = null;
        }
    }

    private boolean isActivityDestroyed() {
        // Activity.isDestroyed exists only from API 17, so older versions check isFinishing alone.
        // On any version, a null or finishing activity counts as destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(activity != null && !activity.isDestroyed() && !activity.isFinishing());
        } else {
            return !(activity != null && !activity.isFinishing());
        }
    }
}
