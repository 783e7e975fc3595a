// Stand-in for the Tencent GDT (com.qq.e) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** loadAD answers onError on the main thread; no ad is ever loaded, so there is nothing to show. */
public class RewardVideoAD {
    /** The error code the SDK gives when it has no ad to fill. */
    public static final int NO_AD = 5004;

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new AdError(NO_AD, "no ad: ad SDK not present"));
            }
        });
    }

    /** True once an ad was shown; with no ad loaded there is never one to show. */
    public boolean hasShown() {
        return true;
    }

    /** No ad loaded: it has already expired. */
    public long getExpireTimestamp() {
        return 0L;
    }

    public void showAD() {
        throw new IllegalStateException("no ad loaded");
    }
}
