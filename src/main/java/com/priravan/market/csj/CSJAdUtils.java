package com.priravan.market.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.persist.DataPrefBranch;

import java.util.List;

/**
 * Builds the ad views of the CSJ ad SDK for lists and panels. Each ad slot has a switch bit in
 * {@link DataPrefBranch#isCSJAD_ON(int)}; while the SDK is not initialised or the bit is off no
 * view is made. A view that gets no ad removes itself, so the page looks as if it had none.
 */
public class CSJAdUtils {

    /** Accepted sizes in dp: a feed picture is 3:1, a feed video 4:3. */
    private static final float FEED_WIDTH = 600f;
    private static final float FEED_HEIGHT = 200f;
    private static final float VIDEO_WIDTH = 450f;
    private static final float VIDEO_HEIGHT = 340f;
    private static final float BANNER_WIDTH = 600f;
    private static final float BANNER_HEIGHT = 90f;

    private CSJAdUtils() {
    }

    private static boolean isSlotOn(Activity activity, int slot) {
        return activity != null && MarketApplication.sCSJInited
                && DataPrefBranch.getInstance(activity).isCSJAD_ON(slot);
    }

    /**
     * A header or footer view for a list holding one feed ad; null when the slot is off.
     */
    public static View createAdFeedViewByListView(Activity activity, AbsListView list, String codeId, int slot,
            boolean video) {
        if (!isSlotOn(activity, slot)) {
            return null;
        }
        FrameLayout container = new FrameLayout(activity);
        container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        loadFeed(activity, container, codeId, video);
        return container;
    }

    /**
     * A header or footer view for a list holding one feed video ad; null when the slot is off.
     */
    public static View createAdFeedVideoByListView(Activity activity, AbsListView list, String codeId, int slot,
            boolean video) {
        return createAdFeedViewByListView(activity, list, codeId, slot, video);
    }

    /** Appends a banner ad to parent when the slot is on. */
    public static void createAdBannerView(Activity activity, ViewGroup parent, String codeId, int slot) {
        if (!isSlotOn(activity, slot)) {
            return;
        }
        final FrameLayout container = new FrameLayout(activity);
        parent.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(BANNER_WIDTH, BANNER_HEIGHT).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new ExpressListener(container));
    }

    /** Appends a feed video ad to parent when the slot is on. */
    public static void createAdFeedVideo(Activity activity, ViewGroup parent, String codeId, int slot) {
        if (!isSlotOn(activity, slot)) {
            return;
        }
        FrameLayout container = new FrameLayout(activity);
        parent.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadFeed(activity, container, codeId, true);
    }

    private static void loadFeed(Activity activity, FrameLayout container, String codeId, boolean video) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(video ? VIDEO_WIDTH : FEED_WIDTH, video ? VIDEO_HEIGHT : FEED_HEIGHT)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadNativeExpressAd(adSlot, new ExpressListener(container));
    }

    /** Puts the rendered ad into the container; on any failure the container is hidden. */
    private static class ExpressListener implements TTAdNative.NativeExpressAdListener {
        private final ViewGroup mContainer;

        ExpressListener(ViewGroup container) {
            mContainer = container;
        }

        @Override
        public void onError(int code, String message) {
            hide();
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            if (ads == null || ads.isEmpty()) {
                hide();
                return;
            }
            TTNativeExpressAd ad = ads.get(0);
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    hide();
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    mContainer.removeAllViews();
                    mContainer.addView(view);
                    mContainer.setVisibility(View.VISIBLE);
                }
            });
            ad.render();
        }

        private void hide() {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
        }
    }
}
