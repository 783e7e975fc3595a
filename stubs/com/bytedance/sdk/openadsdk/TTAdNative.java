// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: it loads no ad.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Every load answers, on the main thread, through the listener's onError: the stand-in SDK has no ad to give. */
public class TTAdNative {
    /** Error code passed to onError: no ad is available. */
    public static final int NO_AD = 20001;
    private static final String NO_AD_MESSAGE = "no ad: ad SDK not present";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeAdListener extends ErrorListener {
        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener) {
        fail(listener);
    }

    /**
     * The timeout is ignored, so onTimeout never fires, whereas the Pangle SDK ends the load once
     * it passes.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        fail(listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        fail(listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        fail(listener);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        fail(listener);
    }

    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        fail(listener);
    }

    public void loadNativeAd(AdSlot adSlot, NativeAdListener listener) {
        fail(listener);
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        fail(listener);
    }

    /**
     * The Pangle SDK requests an ad over the network and may deliver it through a load callback;
     * here no request is made.
     */
    private void fail(final ErrorListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, NO_AD_MESSAGE);
            }
        });
    }
}
