/*
 * Loads one self-rendered feed ad through the ad SDK and fills its image, title, description and
 * logo into views this class inflates. loadAd builds the AdSlot and TTAdNative once and requests
 * ads. The callback replaces the ads list and shows at once when auto-show was requested and a
 * container is set. showAd consumes the head ad, binds its content, attaches the view tree to the
 * container, registers the image for clicks and preloads the next ad right away. loadAndShowAd and
 * showAd write container, scene and reportTag, and the callbacks read them later.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeFeedAd {
    private static final String TAG = "gamesdk_ttFeedAd";

    private TTAdNative adNative;
    private AdSlot adSlot;
    private String codeId;

    private List<TTFeedAd> ads = new ArrayList<TTFeedAd>();

    private ViewGroup container;
    private View adView;
    private ViewGroup contentLayout;

    private FrameLayout adContainer;
    private ImageView imageView;
    private ImageView logoView;
    private TextView titleView;
    private TextView descView;

    private String scene;
    private String reportTag;

    public NativeFeedAd(String codeId) {
        this.codeId = codeId;
    }

    /**
     * Stores the target first so the async load callback can show into it; nothing is displayed
     * until the request succeeds.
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
     * The callback captures autoShow: true shows the loaded ad if a container is set, and false
     * only refills the list.
     */
    public void loadAd(final boolean autoShow) {
        GameLog.info(TAG, "loadAd mCodeId:" + codeId);
        if (adSlot == null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3) //奖励的数量
                    .setAdCount(1) //请求广告数量
                    .setUserID("user123")//用户id
                    .build();
        }

        // If TTAdNative creation fails, it is logged and reported and this load is skipped;
        // adNative stays null, so the next call retries.
        if (null == adNative) {
            try {
                adNative =  TTAdSdk.getAdManager().createAdNative(SdkConfig.getContext());
            } catch (Exception e) {
                Log.e(TAG, "loadAd: ", e);
                H5GameErrorStat.report(
                        "createAdNative-游戏退出信息流", 0,
                        e.getMessage());
            }

            if (adNative == null) {
                return;
            }
        }

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                GameLog.info(TAG, "loadAd onError code: " + code + " message: " + message);
                reportAdEvent((byte) 21);
                H5GameErrorStat.report(
                        "onError-游戏退出信息流", code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> adList) {
                if (!adList.isEmpty()) {
                    for (TTNativeAd ad : adList) {
                        GameLog.info(TAG, "loadAd onNativeAdLoad imageMode: " + ad.getImageMode() + " title:" + ad.getTitle() + " desc: " + ad.getDescription());
                    }
                    ads.clear();
                    ads.addAll(adList);

                    // container is null after dismissAd, so a load that completes after dismissal
                    // shows nothing.
                    if (autoShow && container != null)
                    showAd(container, scene, reportTag);
                }
            }
        });
    }

    /**
     * Returns true once the ad is bound and attached. It returns false when the list was empty,
     * the head entry was null or binding threw, and in the empty and throwing cases the container
     * is hidden.
     */
    public boolean showAd(ViewGroup container, String scene, String tag) {
        this.container = container;
        this.scene = scene;
        this.reportTag = tag;

        // An empty list hides the container and starts a background load so a later call can
        // succeed.
        if (ads.isEmpty()) {
            GameLog.warn(TAG, "showAd error ad is empty and mCodeId: " + codeId);
            this.container.setVisibility(View.GONE);
            preloadAd();
            return false;
        }

        if (adView == null) {
            initViews();
        }

        try {
            TTFeedAd ad = ads.get(0);
            if (ad == null) {
                return false;
            }
            ads.remove(0);

            // render
            if (ad.getImageList() != null && !ad.getImageList().isEmpty() && !TextUtils.isEmpty(((TTImage) ad.getImageList().get(0)).getImageUrl())) {
                ImageLoader3.load(SdkConfig.getContext(), ((TTImage) ad.getImageList().get(0)).getImageUrl(), imageView);
            }

            descView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());
            logoView.setImageBitmap(ad.getAdLogo());

            // The image view is the only clickable area and is passed below both as click view and
            // as creative view.
            List<View> clickViews = new ArrayList<>();
            clickViews.add(imageView);

            adView.setVisibility(View.VISIBLE);
            // Removing first lets repeated calls re-add the same adView here, because adding a
            // view that still has a parent throws.
            this.container.removeView(adView);
            this.container.addView(adView);
            this.container.setVisibility(View.VISIBLE);

            ad.registerViewForInteraction(contentLayout, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    GameLog.info(TAG, "onAdClicked and mCodeId: " + codeId);
                    reportAdEvent((byte) 2);
                    RemoteConfig.reportAd(reportTag, 13, 2);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    GameLog.info(TAG, "onAdCreativeClick and mCodeId: " + codeId);
                    reportAdEvent((byte) 2);
                    RemoteConfig.reportAd(reportTag, 13, 2);
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    GameLog.info(TAG, "onAdShow and mCodeId: " + codeId);
                    reportAdEvent((byte) 1);
                    RemoteConfig.reportAd(reportTag, 13, 1);
                }
            });
            GameLog.info(TAG, "showAd and type: " + ad.getInteractionType() + " title: " + ad.getTitle() + " desc: " + ad.getDescription() + " url: " + (ad.getImageList() != null && !ad.getImageList().isEmpty() ? ((TTImage) ad.getImageList().get(0)).getImageUrl() : null));
            // Preloading right after binding refills the list for the following showAd.
            preloadAd();
            return true;
        } catch (Exception e) {
            this.container.setVisibility(View.GONE);
            GameLog.error(TAG, "showAd error and mCodeId: " + codeId + " message: "+ e.getMessage());
            return false;
        }
    }

    /**
     * Inflates the item frame and the native ad layout once, puts the native layout into
     * adContainer and caches the child views. Both inflations use no parent, so the trees can be
     * attached to any container later.
     */
    private void initViews() {
        Context context = container.getContext();
        adView = LayoutInflater.from(context)
                .inflate(ResourceIds2.LayoutRes2.cmgame_sdk_feed_ad_item, null, false);

        View lineView = adView.findViewById(ResourceIds2.IdRes2.cmgame_sdk_ad_bottom_line);
        lineView.setVisibility(View.GONE);

        contentLayout = adView.findViewById(ResourceIds2.IdRes2.cmgame_sdk_content_layout);

        adContainer = adView.findViewById(ResourceIds2.IdRes2.cmgame_sdk_ad_container);
        View nativeView = LayoutInflater.from(context)
                .inflate(ResourceIds2.LayoutRes2.cmgame_sdk_native_feed_ad_layout, null,false);

        imageView = nativeView.findViewById(ResourceIds2.IdRes2.cmgame_sdk_flow_ad_image);
        logoView = nativeView.findViewById(ResourceIds2.IdRes2.cmgame_sdk_ad_logo);
        titleView = nativeView.findViewById(ResourceIds2.IdRes2.cmgame_sdk_ad_title);
        descView = nativeView.findViewById(ResourceIds2.IdRes2.cmgame_sdk_ad_desc);

        adContainer.addView(nativeView);
    }

    /**
     * Detaches the view and clears every cached view reference so the next showAd re-inflates
     * against its container; does nothing if no view was inflated.
     */
    public void dismissAd() {
        if (null != adView) {
            GameLog.info(TAG, "dismissAd");
            adView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            container.removeView(adView);
            adContainer.removeAllViews();
            contentLayout = null;
            adContainer = null;
            imageView = null;
            logoView = null;
            titleView = null;
            descView = null;
            container = null;
            adView = null;
        }
    }

    /**
     * Sends one action record with this instance's code id and the current scene; callers pass 1
     * on show, 2 on click and 21 on load error.
     */
    private void reportAdEvent(byte action) {
        AdActionStat adActionStat = new AdActionStat();
        adActionStat.report("", codeId, "", action, "游戏退出信息流", scene, "信息流", "穿山甲");
    }
}
