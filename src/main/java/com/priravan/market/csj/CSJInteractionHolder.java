/*
 * Requests one interstitial express ad and renders it. It then either places the ad into a given
 * container or, when the holder has none, lets the SDK show it over the activity. The show
 * callback can record the show time in DataPref for callers that limit how often the pop-up
 * appears. The last loaded ad is kept until onDestroy releases it.
 */
package com.priravan.market.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.priravan.market.persist.DataPref;

import java.util.List;

/**
 * A CSJ interstitial (pop-up) ad. With a container the rendered ad is put into it; without one it
 * is shown as the SDK's own pop-up over the activity.
 */
public class CSJInteractionHolder {
    private final Activity mActivity;
    /**
     * Null selects the SDK pop-up path in onRenderSuccess.
     */
    private final ViewGroup mContainer;
    private final float mExpressWidth;
    private final float mExpressHeight;
    private TTNativeExpressAd mExpressAd;

    public CSJInteractionHolder(Activity activity, ViewGroup container, float expressWidth, float expressHeight) {
        mActivity = activity;
        mContainer = container;
        mExpressWidth = expressWidth;
        mExpressHeight = expressHeight;
    }

    /**
     * Requests one interstitial; when recordShowTime is set, the time it is shown is kept in
     * DataPref (the home page shows the pop-up at most once a day).
     */
    public void loadExpressAd(String codeId, final ViewGroup.LayoutParams params, final boolean recordShowTime) {
        // The accepted size from the constructor goes into the slot, and one ad is asked for.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(mExpressWidth, mExpressHeight).build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only the container is cleared on error; no callback tells the caller.
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty answer changes nothing; any earlier content of the container stays.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                mExpressAd = ads.get(0);
                mExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // The time is written when the ad is actually shown, not when it loads.
                        if (recordShowTime) {
                            DataPref.getInstance(mActivity).setCSJShowPopTMS(System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (mContainer != null) {
                            mContainer.removeAllViews();
                            mContainer.addView(view, params);
                        } else if (mActivity != null && !mActivity.isFinishing()) {
                            mExpressAd.showInteractionExpressAd(mActivity);
                        }
                    }
                });
                mExpressAd.render();
            }
        });
    }

    public void onDestroy() {
        // Destroys the SDK ad and drops the reference; a second call does nothing.
        if (mExpressAd != null) {
            mExpressAd.destroy();
            mExpressAd = null;
        }
    }
}
