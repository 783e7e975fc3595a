/*
 * Wraps one RewardVideoAD. loadAd remembers its arguments and starts a load; showAd displays the
 * ad only if it has not been shown and is not about to expire. Any other outcome reports an event
 * and reloads with the remembered arguments. The listener passed to the latest showAd receives
 * forwarded show, click, completion, close and error events, and each close reloads so an ad is
 * ready for the next show.
 */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 优量汇
 */
public class GdtRewardAd {
    private RewardVideoAD rewardAD;

    private Activity activity;

    private String appId;
    private String codeId;

    private String placementId;
    private String extraId;

    private AdShowListener listener;

    public GdtRewardAd(Activity activity) {
        this.activity = activity;
    }

    private void reload() {
        loadAd(appId, codeId, placementId, extraId);
    }

    public void loadAd(String appId, String codeId, String placementId, String extraId) {
        Log.i("gamesdk_gdtReward", "loadAd");
        // Stored before validation so reload repeats the latest arguments, even invalid ones.
        this.appId = appId;
        this.codeId = codeId;
        this.placementId = placementId;
        this.extraId = extraId;

        if (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(this.codeId)) {
            Log.i("gamesdk_gdtReward", "loadAd param error and mAppId: " + this.appId + " mCodeId: " + this.codeId);
            reportEvent((byte) 28);
            return;
        }

        // The ad object is built once with the first valid ids; later calls update the fields used
        // in reports but reuse that object and only load again.
        if (rewardAD == null) {
            rewardAD = new RewardVideoAD(activity, this.appId, this.codeId, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    Log.i("gamesdk_gdtReward", "onADLoad");
                }

                @Override
                public void onVideoCached() {
                    Log.i("gamesdk_gdtReward", "onVideoCached");
                }

                @Override
                public void onADShow() {
                    Log.i("gamesdk_gdtReward", "onADShow");
                    reportEvent((byte) 1);
                    if (listener != null) {
                        listener.onShown();
                    }
                }

                @Override
                public void onADExpose() {
                    Log.i("gamesdk_gdtReward", "onADExpose");
                    reportEvent((byte) 6);
                }

                @Override
                public void onReward() {
                    reportEvent((byte) 23);
                }

                @Override
                public void onADClick() {
                    Log.i("gamesdk_gdtReward", "onADClick");
                    reportEvent((byte) 2);
                    if (listener != null) {
                        listener.onClicked();
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.i("gamesdk_gdtReward", "onVideoComplete");
                    reportEvent((byte) 22);
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onADClose() {
                    Log.i("gamesdk_gdtReward", "onADClose");
                    reportEvent((byte) 20);
                    if (listener != null) {
                        listener.onClosed();
                    }

                    // Reloading after each close is needed because the shown ad fails the hasShown
                    // check in showAd.
                    reload();
                }

                @Override
                public void onError(AdError adError) {
                    Log.i("gamesdk_gdtReward", String.format("Reward onNoAD，adPostId = %s, eCode = %d, eMsg = %s", codeId, adError.getErrorCode(), adError.getErrorMsg()));
                    reportEvent((byte) 21);
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        }
        rewardAD.loadAD();
    }

    public boolean showAd(AdShowListener listener) {
        this.listener = listener;
        // The source label is sent before the availability check, so the listener gets it even
        // when the show fails.
        if (this.listener != null) {
            this.listener.onSourceSet("优量汇");
        }
        // The 1000 ms margin treats an ad that expires within a second as already expired. With
        // expiry at 50000 and elapsedRealtime at 49200, 49200 < 49000 is false, so it reloads
        // instead.
        if (rewardAD != null && !rewardAD.hasShown() && (SystemClock.elapsedRealtime() < (rewardAD.getExpireTimestamp() - 1000))) {
            try {
                rewardAD.showAD();
                Log.i("gamesdk_gdtReward", "showAd success");
                return true;
            } catch (Exception e) {
                // An exception falls through to the failure path below, which reports and reloads.
                Log.e("gamesdk_gdtReward", "showAd: ", e);
            }
        }
        reportEvent((byte) 4);
        reload();
        Log.i("gamesdk_gdtReward", "showAd fail");
        return false;
    }

    public void release() {
        // Only clears the activity field; the ad object and listener are kept.
        activity = null;
    }

    private void reportEvent(byte actionId) {
        new AdActionStat().report(placementId, codeId, "", actionId, "游戏激励视频", placementId, "激励视频", "优量汇");
    }
}
