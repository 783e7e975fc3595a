/*
 * Loads and shows one template interstitial through the TTAdSdk express ad API as a link in the
 * AdLoader chain. loadAd asks for a single ad for this config's position id, keeps the first ad
 * that arrives and renders it. Only a successful render marks the loader loaded, through
 * callback.onLoaded. Request errors go through callback.onFailed, while an empty result or a
 * failed render move straight to the next link. showAd then puts the rendered ad on the activity.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class CsjInteractionAdLoader extends AbstractSdkAdLoader {

    private TTNativeExpressAd expressAd;

    public CsjInteractionAdLoader(@NonNull Activity activity, @NonNull AdConfig config, @Nullable AdSourceConfig sourceConfig,
                                  @Nullable AdLoadCallback listener, @Nullable AdPlacement placement) {
        super(activity, config, sourceConfig, listener, placement);
    }

    @Override
    protected void loadAd() {
        TTAdManager adManager = TTAdSdk.getAdManager();
        // Uses the application context stored by AdLoader, not the activity, to create the native
        // loader.
        final TTAdNative adNative = adManager.createAdNative(appContext);
        adNative.loadInteractionExpressAd(buildAdSlot(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                GameLog.verbose("BaseAdLoader", "CsjInteractionLoader  onError - code: " + code + " message: " + message);
                if (callback != null) {
                    callback.onFailed("onError", code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result skips callback.onFailed, so neither error event 21 nor a failure
                // report is sent for it.
                if (ads == null || ads.isEmpty()) {
                    loadNext();
                } else {
                    GameLog.verbose("BaseAdLoader", "CsjInteractionLoader load success express : " + ads.size());
                    expressAd = ads.get(0);
                    ads.clear();
                    bindExpressAd(expressAd);
                }
            }
        });
    }

    private AdSlot buildAdSlot() {
        float height = 0;
        // The default size is 320 wide by 0 high; a configured banner style overrides both.
        float width = 320;
        if (SdkInfoAccessor.getBannerStyle() != null) {
            height = SdkInfoAccessor.getBannerStyle().getHeight();
            width = SdkInfoAccessor.getBannerStyle().getWidth();
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setExpressViewAcceptedSize(width, height) //根据广告平台选择的尺寸，传入同比例尺寸
                .setImageAcceptedSize(640, 320)//这个参数设置即可，不影响模板广告的size
                .setSupportDeepLink(true)
                .setAdCount(1)
                .build();
        return adSlot;
    }

    private void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                // 插屏广告被关闭
                if (callback != null) {
                    callback.onDismissed();
                }
            }

            @Override
            public void onAdClicked(View view, int type) {
                if (callback != null) {
                    callback.onClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                // 插屏广告显示
                if (callback != null) {
                    callback.onShown();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A failed render advances the chain and reports event 40 directly, bypassing
                // Callback, so no event 21 or H5GameErrorStat report is made.
                loadNext();
                reportEvent((byte) 40);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // 渲染加载完成
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        });
        // Rendering starts only after the listener is set, and its success is what marks this
        // loader loaded.
        ad.render(); // 开始渲染
    }

    @Override
    protected void showAd() {
        // 显示插屏广告
        if (expressAd != null && activity != null) {
            // Does nothing if no ad has rendered yet or after destroy, which clears activity.
            expressAd.showInteractionExpressAd(activity);
        }
    }
}
