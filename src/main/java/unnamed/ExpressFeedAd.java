/*
 * Loads one template-rendered feed ad through the ad SDK, shows it inside a ViewGroup the caller
 * supplies, and reports load errors, shows and clicks. loadAd builds the AdSlot and the TTAdNative
 * once, then requests ads. The load callback replaces the ads list and calls showAd when auto-show
 * was requested and a container is set. showAd takes the head ad, attaches the inflated adView and
 * starts rendering; the rendered view goes into adContainer and triggers the next preload.
 * loadAndShowAd and showAd write container, scene and reportTag, and the callbacks and
 * reportAdEvent read them later.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

public class ExpressFeedAd {
    private static final String TAG = "gamesdk_ttExpressFeedAd";

    private TTAdNative adNative;
    private AdSlot adSlot;
    private String codeId;
    private List<TTNativeExpressAd> ads = new ArrayList<>();

    private ViewGroup container;
    private View adView;
    private FrameLayout adContainer;
    private String scene;
    private String reportTag;

    public ExpressFeedAd(String codeId) {
        this.codeId = codeId;
    }

    /**
     * Stores the target before loading so the async load callback can show into it; the ad appears
     * only after the request succeeds.
     */
    public void loadAndShowAd(ViewGroup container, String scene, String tag) {
        GameLog.info(TAG, "loadAndShowAd mCodeId:" + codeId);
        this.container = container;
        this.scene = scene;
        this.reportTag = tag;
        loadAd(true);
    }

    public void preloadAd() {
        loadAd(false);
    }

    /**
     * The callback captures autoShow: true shows the loaded ad at once if container is set, and
     * false only refills the ads list for a later showAd.
     */
    public void loadAd(final boolean autoShow) {
        GameLog.info(TAG, "loadAd mCodeId:" + codeId);
        // The slot is built on the first call only, so later card-style changes do not affect
        // requests from this instance.
        if (adSlot == null) {
            // Width is 82% of the screen width minus 5, so a 1080 width gives 1080 * 0.82 - 5 =
            // 880.6; a non-positive result falls back to 290.
            float width = ScreenUtil.getScreenWidth(SdkConfig.getContext()) * 0.82f - 5;
            if (width <= 0) {
                width = 290;
            }
            float height = 235;
            if (SdkInfoAccessor.getCardStyle() != null) {
                width = SdkInfoAccessor.getCardStyle().getWidth();
                height = SdkInfoAccessor.getCardStyle().getHeight();
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(600, 150)
                    .build();
        }

        // If creating the TTAdNative throws, the failure is logged and reported and this load is
        // abandoned; adNative stays null, so the next call tries again.
        if (null == adNative) {
            try {
                adNative = TTAdSdk.getAdManager()
                        .createAdNative(SdkConfig.getContext());
            } catch (Exception e) {
                Log.e(TAG, "context", e);
                H5GameErrorStat.report(
                        "createAdNative-游戏退出模板信息流", 0,
                        e.getMessage());
            }

            if (adNative == null) {
                return;
            }
        }

        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                GameLog.info(TAG, "loadAd onError code: " + code + " message: " + message);
                reportAdEvent((byte) 21);
                H5GameErrorStat.report(
                        "onError-游戏退出模板信息流", code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (!list.isEmpty()) {
                    for (TTNativeExpressAd ad : list) {
                        GameLog.info(TAG, "loadAd onNativeAdLoad imageMode: " + ad.getImageMode() + " type:" + ad.getInteractionType());
                    }
                    ads.clear();
                    ads.addAll(list);

                    // container is null after dismissAd, so a load that finishes after dismissal
                    // only refills the list and shows nothing.
                    if (autoShow && container != null)
                    showAd(container, scene, reportTag);
                }
            }
        });
    }

    /**
     * Returns true once rendering has started, not when the ad is visible; false means nothing was
     * attached and the container was hidden.
     */
    public boolean showAd(ViewGroup container, String scene, String tag) {
        this.container = container;
        this.scene = scene;
        this.reportTag = tag;

        // With nothing loaded, the container is hidden and a background load starts so a later
        // call can succeed.
        if (ads.isEmpty()) {
            GameLog.warn(TAG, "showAd error ad is empty and mCodeId: " + codeId);
            this.container.setVisibility(View.GONE);
            preloadAd();
            return false;
        }

        // The view tree is inflated once and reused until dismissAd clears it, using the context
        // of the container passed on that first call.
        if (adView == null) {
            initViews();
        }
        try {
            final TTNativeExpressAd ad = ads.get(0);
            ads.remove(0);
            adView.setVisibility(View.VISIBLE);
            // Removing first lets repeated calls re-add the same adView to this container, because
            // adding a view that still has a parent throws.
            this.container.removeView(adView);
            this.container.addView(adView);
            this.container.setVisibility(View.VISIBLE);

            DislikeDialog dislikeDialog = new DislikeDialog(this.container.getContext(), ad.getFilterWords());
            // Choosing a dislike reason empties and hides the whole container, not only the ad
            // view.
            dislikeDialog.setDislikeListener(new DislikeDialog.DislikeListener() {
                @Override
                public void onSelected(FilterWord filterWord) {
                    if (null != ExpressFeedAd.this.container) {
                        ExpressFeedAd.this.container.removeAllViews();
                        ExpressFeedAd.this.container.setVisibility(View.GONE);
                    }
                }
            });
            ad.setDislikeDialog(dislikeDialog);

            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    GameLog.info(TAG, "onAdClicked and mCodeId: " + codeId);
                    reportAdEvent((byte) 2);
                    RemoteConfig.reportAd(reportTag, 14, 2);
                }

                @Override
                public void onAdShow(View view, int type) {
                    GameLog.info(TAG, "onAdShow and mCodeId: " + codeId);
                    reportAdEvent((byte) 1);
                    RemoteConfig.reportAd(reportTag, 14, 1);
                }

                @Override
                public void onRenderFail(View view, String s, int i) {

                }

                // The rendered view replaces anything left in adContainer, and only then is the
                // next ad preloaded, so preloading waits for a successful render.
                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    GameLog.info(TAG, "onRenderSuccess and mCodeId: " + codeId);
                    if (null != adContainer) {
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                        preloadAd();
                    }
                }
            });
            ad.render();
            GameLog.info(TAG, "showAd and type: " + ad.getInteractionType() + " mCodeId: " + codeId);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "context", e);
            this.container.setVisibility(View.GONE);
            GameLog.error(TAG, "showAd error and mCodeId: " + codeId + " message: " + e.getMessage());
            return false;
        }
    }

    private void initViews() {
        Context context = container.getContext();
        adView = LayoutInflater.from(context)
                .inflate(ResourceIds2.LayoutRes2.cmgame_sdk_feed_ad_item, null, false);

        View lineView = adView.findViewById(ResourceIds2.IdRes2.cmgame_sdk_ad_bottom_line);
        lineView.setVisibility(View.GONE);

        adContainer = adView.findViewById(ResourceIds2.IdRes2.cmgame_sdk_ad_container);
    }

    /**
     * Detaches and drops every view reference so the next showAd inflates fresh views against its
     * own container; does nothing if no view was ever inflated.
     */
    public void dismissAd() {
        if (null != adView) {
            GameLog.info(TAG, "dismissAd");
            adView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            container.removeView(adView);
            adContainer.removeAllViews();
            adContainer = null;
            container = null;
            adView = null;
        }
    }

    /**
     * Sends one action record tagged with this instance's code id and the current scene; callers
     * pass 1 on show, 2 on click and 21 on load error.
     */
    private void reportAdEvent(byte action) {
        AdActionStat adActionStat = new AdActionStat();
        adActionStat.report("", codeId, "", action, "游戏退出模板信息流", scene, "模板信息流", "穿山甲");
    }

}
