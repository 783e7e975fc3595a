/*
 * Wraps a UnifiedInterstitialAD with a small load state machine, so a show request made while an
 * ad is still loading is honoured once the ad arrives. loadAd replaces any existing ad and marks
 * the state as loading. The listener then sets the state to ok or idle, shows a queued request,
 * and starts a new load after each close. Shows, clicks and failures are reported through
 * AdActionStat.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 优量汇
 */
public class GdtInterstitialAd {
    private UnifiedInterstitialAD interstitialAD;

    private static final int LOAD_STATE_IDLE = 3;
    private static final int LOAD_STATE_LOADING = 1;
    private static final int LOAD_STATE_OK = 2;
    /**
     * Starts at 0, which matches no constant, so a show before any load finds no ad object and
     * calls loadAd.
     */
    private int loadState;
    /**
     * Set to LOAD_STATE_OK only by a show request made during loading; onADReceive shows the ad
     * only in that case.
     */
    private int pendingState = LOAD_STATE_IDLE;

    private Activity activity;

    private String appId;
    private String codeId;

    private String postId;

    public GdtInterstitialAd(Activity activity, String appId, String codeId, String postId) {
        this.activity = activity;
        this.appId = appId;
        this.codeId = codeId;
        this.postId = postId;
    }

    public void loadAd() {
        Log.i("gamesdk_gdtInter2", "loadAd");
        // The ids come only from the constructor, so with an empty one nothing is ever created and
        // every showAd call retries loadAd and returns false.
        if (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(this.codeId)) {
            Log.i("gamesdk_gdtInter2", "loadAd param error and mAppId: " + this.appId + " mCodeId: " + this.codeId);
            return;
        }

        // Destroying the previous ad first keeps a single live instance per wrapper.
        if (interstitialAD != null) {
            interstitialAD.destroy();
            interstitialAD = null;
        }

        interstitialAD = new UnifiedInterstitialAD(activity, this.appId, this.codeId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.i("gamesdk_gdtInter2", "onADReceive");
                loadState = LOAD_STATE_OK;
                if (pendingState == LOAD_STATE_OK) {
                    showAd();
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onNoAD(AdError adError) {
                Log.i("gamesdk_gdtInter2", String.format("Inter2 onNoAD，adPostId = %s, eCode = %d, eMsg = %s", codeId, adError.getErrorCode(), adError.getErrorMsg()));
                // Idle makes the next showAd start a fresh load instead of queueing.
                loadState = LOAD_STATE_IDLE;
                reportEvent((byte) 21);
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked() {
                Log.i("gamesdk_gdtInter2", "onADClicked");
                reportEvent((byte) 2);
            }

            @Override
            public void onADClosed() {
                Log.i("gamesdk_gdtInter2", "onADClosed");
                // Calls release and then restore on DeviceIdProvider for the activity, then loads
                // the next ad so one is ready for a later show.
                DeviceIdProvider.release(activity);
                DeviceIdProvider.restore(activity);
                loadAd();
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onVideoCached() {
            }
        });
        loadState = LOAD_STATE_LOADING;
        interstitialAD.loadAD();
    }

    public boolean showAd() {
        // A true result here means the show is queued, not displayed. Example: loadAd sets state
        // 1. showAd sets pending to 2 and returns true. onADReceive sets state 2, sees pending 2
        // and calls showAd, which displays the ad and sets pending to 1, so the reload after close
        // does not show automatically.
        if (loadState == LOAD_STATE_LOADING) {
            pendingState = LOAD_STATE_OK;
            return true;
        }
        if (interstitialAD == null || loadState == LOAD_STATE_IDLE) {
            pendingState = LOAD_STATE_IDLE;
            loadAd();
            return false;
        }
        try {
            pendingState = LOAD_STATE_LOADING;
            interstitialAD.show();
            reportEvent((byte) 1);
            Log.i("gamesdk_gdtInter2", "showAd success");
            return true;
        } catch (Exception e) {
            Log.e("gamesdk_gdtInter2", "showAd: ", e);
            return false;
        }
    }

    public void destroy() {
        activity = null;
        if (interstitialAD != null) {
            interstitialAD.destroy();
        }
    }

    private void reportEvent(byte actionId) {
        new AdActionStat().report(postId, codeId, "", actionId, "游戏内插屏", postId, "模板插屏", "优量汇");
    }
}
