/*
 * Loads one banner express ad into a list row's container, renders it, then refreshes the adapter
 * so the row shows the ad. An error, an empty answer and a failed render all go through onNoAd,
 * which empties the container and runs the caller's failure callback. The container is the row's
 * root view for ImageItem users. onDestroy releases the ad once the row is gone.
 */
package com.priravan.market.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.priravan.common.ui.widget.ImageItem;

import java.util.List;

/**
 * A list row or header part holding one CSJ banner ad. When no ad comes (error, empty answer or a
 * failed render) the failure callback runs, so the caller can drop the placeholder row.
 */
public class CSJFeedHolder implements ImageItem {
    private final Activity mActivity;
    private final ViewGroup mContainer;
    private final BaseAdapter mAdapter;
    private final Runnable mOnFailed;
    /**
     * Accepted size handed to the SDK's express slot, in dp as in CSJAdUtils.
     */
    private final float mExpressWidth;
    private final float mExpressHeight;
    /**
     * Kept after a load so onDestroy can release it; null before a load and after onDestroy.
     */
    private TTNativeExpressAd mExpressAd;

    public CSJFeedHolder(Activity activity, ViewGroup container, BaseAdapter adapter, Runnable onFailed,
            float expressWidth, float expressHeight) {
        mActivity = activity;
        mContainer = container;
        mAdapter = adapter;
        mOnFailed = onFailed;
        mExpressWidth = expressWidth;
        mExpressHeight = expressHeight;
    }

    /**
     * params are the layout params the rendered view gets inside the container.
     */
    public void loadBannerAd(String codeId, final ViewGroup.LayoutParams params) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(mExpressWidth, mExpressHeight).build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                onNoAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    onNoAd();
                    return;
                }
                // Only the first ad is used, matching the slot's request for one.
                mExpressAd = ads.get(0);
                mExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        onNoAd();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        mContainer.removeAllViews();
                        mContainer.addView(view, params);
                        // The adapter refresh makes the list lay the row out again with the ad in
                        // it.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
                mExpressAd.render();
            }
        });
    }

    /**
     * Also reached on a render failure after a successful load, so the container is cleared in
     * every no-ad case.
     */
    private void onNoAd() {
        mContainer.removeAllViews();
        if (mOnFailed != null) {
            mOnFailed.run();
        }
    }

    public void onDestroy() {
        if (mExpressAd != null) {
            mExpressAd.destroy();
            mExpressAd = null;
        }
    }

    @Override
    public View getRootView() {
        return mContainer;
    }

    /**
     * The rendered ad view holds no images of this row's own, so the ImageItem image hooks do
     * nothing.
     */
    @Override
    public void loadImages() {
    }

    @Override
    public void cancelLoadImages() {
    }
}
