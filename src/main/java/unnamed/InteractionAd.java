/*
 * Drives an in-game native interstitial drawn into a caller-supplied layout, with ads fetched one
 * per request through TTAdSdk. setAdParams stores the position id and starts a load, and each
 * loaded ad is queued in nativeAds. showNextAd binds the front of that queue into the views,
 * registers click and show tracking and marks the instance loaded. showAd reveals the container
 * only when an ad is bound. Hiding it, through hideAd or the close area, immediately binds the
 * next queued ad or fetches another.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public class InteractionAd {

    private static final String TAG = "gamesdk_InterAD";
    private String posId;
    private TTAdNative adNative;
    private AdSlot adSlot;
    private TTAdNative.NativeAdListener adListener;
    /**
     * True only while an ad is bound into the views; displayAd uses it to choose visibility.
     */
    private boolean loaded = false;
    private ViewGroup container;
    private ImageView adImage;
    private ImageView logoView;
    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private Button downloadButton;
    private Button detailButton;
    private String gameName; // 用于上报
    private String gameId;
    /**
     * Only ever holds the default entry added in initAdPriority, so hasAdPriorities is true after
     * construction.
     */
    private List<String> adPriorities = new ArrayList<String>();
    /**
     * Counts re-requests after errors; it is reset to zero after each new request or successful
     * bind.
     */
    private int retryCount = 0;
    /**
     * Reset for each bound ad, so its show is reported once even if the SDK calls onAdShow
     * repeatedly.
     */
    private boolean adShown = false;
    /**
     * Ads that have loaded but are not yet bound; showNextAd takes them from the front.
     */
    private List<TTNativeAd> nativeAds = new ArrayList<TTNativeAd>();

    public InteractionAd(ViewGroup container) {
        this.container = container;
        GameLog.verbose(TAG, "mGameName - " + gameName);
        initAdPriority(); // 广告优先级
        initViews();
    }

    /**
     * @param posId    广告id
     * @param gameName 用于上报
     */
    public void setAdParams(String posId, String gameName, String gameId) {
        this.posId = posId;
        this.gameName = gameName;
        this.gameId = gameId;
        // Discards ads queued for the previous id and the cached slot, so the next load builds a
        // slot for the new id.
        clearAds();
    }

    private boolean hasAdPriorities() {
        return adPriorities != null && !adPriorities.isEmpty();
    }

    private void initAdPriority() {
        if (adPriorities.isEmpty()) {
            adPriorities.add("key_ad_tt");
            GameLog.verbose(TAG, "initAdPriority default ad：key_ad_tt");
        }
    }

    private void initViews() {
        adImage = (ImageView) container.findViewById(R.id.cmgame_sdk_image_view_ad);
        iconView = (ImageView) container.findViewById(R.id.cmgame_sdk_icon_ad);
        titleView = (TextView) container.findViewById(R.id.cmgame_sdk_ad_title);
        descView = (TextView) container.findViewById(R.id.cmgame_sdk_text_ad);
        downloadButton = (Button) container.findViewById(R.id.cmgame_sdk_button_ad_download);
        detailButton = (Button) container.findViewById(R.id.cmgame_sdk_button_ad_detail);
        logoView = (ImageView) container.findViewById(R.id.cmgame_sdk_old_interaction_ad_logo);
        RelativeLayout closeView = (RelativeLayout) container.findViewById(R.id.cmgame_sdk_close_button_area);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the ad but keeps its space (INVISIBLE), then binds the next queued
                // ad or fetches one, so a later showAd has something ready.
                if (InteractionAd.this.container != null) {
                    InteractionAd.this.container.setVisibility(View.INVISIBLE);
                    showNextAd();
                }
            }
        });
        adjustLayout();
    }

    private void adjustLayout() {
        // 适配不同宽度的设备，修改广告图高度和位置
        int screenWidth = DeviceIdProvider.getScreenWidth(SdkConfig.getContext());
        // The image height is 0.527 of the screen width, e.g. 1080 px gives 569 px; the logo's top
        // margin is that height minus 30 dp converted by ScreenUtil.dipToPx.
        int adImageHeight = (int) (screenWidth * 0.527);
        RelativeLayout.LayoutParams lpAdImage = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        lpAdImage.height = adImageHeight;
        adImage.setLayoutParams(lpAdImage);

        int logoMargin = adImageHeight - ScreenUtil.dipToPx(
                SdkConfig.getContext(), 30.0F);
        RelativeLayout.LayoutParams lpLogo = (RelativeLayout.LayoutParams)
                logoView.getLayoutParams();
        lpLogo.topMargin = logoMargin;
        logoView.setLayoutParams(lpLogo);
    }

    private void clearAds() {
        nativeAds.clear();
        adSlot = null;
        loadNativeAd();
    }

    private void loadNativeAd() {
        if (posId.isEmpty()) {
            return;
        }
        // The slot is rebuilt only when it or the native loader is missing; clearAds nulls the
        // slot to force one for the current posId.
        if (adNative == null || adSlot == null) {
            // A creation failure is logged and reported and leaves adNative as it was, null on
            // first use, so the request below is then skipped.
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(SdkConfig.getContext());
            } catch (Exception e) {
                Log.e(TAG, "context", e);
                H5GameErrorStat.report("createAdNative-游戏内插屏", 0, e.getMessage());
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(posId)
                    .setSupportDeepLink(true)
                    .setNativeAdType(2)
                    .setImageAcceptedSize(720, 380)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(1)
                    .setUserID("user123")//用户id
                    .build();

            GameLog.verbose(TAG, "initAd mTTPosId: " + posId);
        }
        // A new listener is made on every call, and retries in onError reach it through the
        // adListener field.
        adListener = new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int i, String s) {
                GameLog.verbose(TAG, "loadH5Interaction onError - code: " + i + " message: " + s);
                // Allows up to three immediate re-requests with the same slot; the fourth error
                // resets the counter, clears loaded and reports event 21 and the error.
                if (retryCount < 3) {
                    retryCount++;
                    if (adNative != null)
                        adNative.loadNativeAd(adSlot, adListener);
                } else {
                    retryCount = 0;
                    loaded = false;
                    reportEvent((byte) 21);
                    H5GameErrorStat.report("onError-游戏内插屏", i, s);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // An empty result only clears loaded; it neither retries nor reports.
                if (list == null || list.size() <= 0) {
                    loaded = false;
                    return;
                }
                nativeAds.addAll(list);
                for (TTNativeAd native1 : nativeAds) {
                    GameLog.verbose(TAG, "loadH5Interaction onNativeAdLoad mTTPosId: " + posId +
                            " size: " + native1.getTitle());
                }
                // Binds as soon as ads arrive, so a later showAd can make the container visible at
                // once.
                showNextAd();
            }
        };
        if (adNative != null)
            adNative.loadNativeAd(adSlot, adListener);
        retryCount = 0;
    }

    private void registerInteraction(TTNativeAd ttNativeAd) {
        adShown = false;
        List<View> clickViews = new ArrayList<>();
        clickViews.add(adImage);
        clickViews.add(downloadButton);
        clickViews.add(detailButton);
        clickViews.add(iconView);
        clickViews.add(titleView);
        clickViews.add(descView);
        // The same view list serves as both the click views and the creative-click views.
        ttNativeAd.registerViewForInteraction(container, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                GameLog.verbose(TAG, "onAdClicked");
                String title = ad != null ? ad.getTitle() : "";
                // Both click paths report the same way: event 2 with the ad title and stat action
                // 2 under gameId. Unlike show, every click is reported.
                reportEvent((byte) 2, title);
                RemoteConfig.reportStat(gameId, 5, 2);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                GameLog.verbose(TAG, "onAdCreativeClick");
                String title = ad != null ? ad.getTitle() : "";
                reportEvent((byte) 2, title);
                RemoteConfig.reportStat(gameId, 5, 2);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                String title = ad != null ? ad.getTitle() : "";
                if (!adShown) {
                    adShown = true;
                    GameLog.verbose(TAG, "onAdShow mTTPosId: " + posId);
                    reportEvent((byte) 1, title);
                    RemoteConfig.reportStat(gameId, 5, 1);
                } else {
                    GameLog.verbose(TAG, "onAdShow and not report");
                }
            }
        });
    }

    private void reportEvent(byte eventId) {
        reportEvent(eventId, "");
    }

    private void reportEvent(byte eventId, String title) {
        // Uses gameName in both placement slots of the action report, with fixed type and source
        // labels.
        new AdActionStat().report(gameName, posId, title, eventId,
                "游戏内插屏", gameName, "插屏", "穿山甲");
    }

    private void bindAdData(TTNativeAd adData) {
        // A null ad is ignored, which leaves the previous ad's content in the views.
        if (adData == null) return;
        try {
            GameLog.verbose(TAG, "bindTouTiaoAd mTTPosId: " + posId);
            if (adData.getIcon() != null && !TextUtils.isEmpty(adData.getIcon().getImageUrl())) {
                ImageLoader3.loadImage(SdkConfig.getContext(), adData.getIcon().getImageUrl(), iconView);
            }
            if (adData.getImageList() != null && adData.getImageList().size() > 0 &&
                    !TextUtils.isEmpty(adData.getImageList().get(0).getImageUrl())) {
                ImageLoader3.loadImage(SdkConfig.getContext(), adData.getImageList().get(0).getImageUrl(), adImage);
            }
            descView.setText(adData.getDescription());
            titleView.setText(adData.getTitle());
            logoView.setImageBitmap(adData.getAdLogo());

            int interactionType = adData.getInteractionType();
            // Type 4 shows the download button; every other type shows the detail button.
            if (interactionType == 4) {
                downloadButton.setVisibility(View.VISIBLE);
                detailButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Binding errors are only logged, so showNextAd still registers the ad and marks the
            // instance loaded.
            Log.e(TAG, "context", e);
        }
    }

    public boolean showAd(Activity activity) {
        return hasAdPriorities() && displayAd(activity);
    }

    private boolean displayAd(Activity activity) {
        // Uses GONE, not INVISIBLE, when nothing is bound, and reports event 4 for the failed
        // show.
        container.setVisibility(loaded ? View.VISIBLE : View.GONE);
        if (!loaded) {
            // 通知显示失败
            reportEvent((byte) 4);
        }
        return loaded;
    }

    public boolean hideAd() {
        if (container == null) {
            return false;
        } else {
            // Returns true only when a visible ad was hidden; hiding then moves on to the next ad,
            // as the close area does.
            if (container.getVisibility() == View.VISIBLE) {
                // 隐藏广告
                container.setVisibility(View.INVISIBLE);
                showNextAd();
                return true;
            } else {
                // 广告已经隐藏
                return false;
            }
        }
    }

    private void showNextAd() {
        try {
            // An empty queue clears loaded and reuses the cached slot and listener when the
            // loader, slot and listener all exist; otherwise loadNativeAd rebuilds what is
            // missing.
            if (nativeAds == null || nativeAds.size() <= 0) {
                loaded = false;
                // load if necessary
                if (this.adNative != null && this.adSlot != null && this.adListener != null) {
                    this.adNative.loadNativeAd(adSlot, adListener);
                    this.retryCount = 0;
                } else {
                    loadNativeAd();
                }
            } else {
                loaded = true;
                TTNativeAd nativeAd = nativeAds.get(0);
                bindAdData(nativeAd);
                registerInteraction(nativeAd);
                // The bound ad leaves the queue, so the next call binds the one after it.
                nativeAds.remove(nativeAd);
                retryCount = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "context", e);
        }
    }

    /**
     * After release, showNextAd on an empty queue goes through loadNativeAd, which recreates the
     * native loader and the slot.
     */
    public void release() {
        adSlot = null;
        adNative = null;
        adListener = null;
    }
}
