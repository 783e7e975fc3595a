// Stand-in for the Tencent GDT (com.qq.e) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** loadAD answers onNoAD on the main thread; with no ad received, show does nothing. */
public class UnifiedInterstitialAD {
    /** The error code the SDK gives when it has no ad to fill. */
    public static final int NO_AD = 5004;

    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad: ad SDK not present"));
            }
        });
    }

    public void show() {
    }

    public void destroy() {
    }
}
