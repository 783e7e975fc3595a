/*
 * AdLoader for interstitial ads from this source. loadAd builds a UnifiedInterstitialAD from the
 * app id returned by showNext and the inherited posId, then starts loading; its listener maps SDK
 * events onto the optional AdLoadCallback. showAd displays the ad only after loadAd has created
 * it, and destroy releases the ad before the base cleanup runs.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtInteractionLoader extends GdtBaseLoader {
    private UnifiedInterstitialAD interstitialAD;

    public GdtInteractionLoader(@NonNull Activity activity, @NonNull AdConfig config, AdSourceConfig source,
                                @Nullable AdLoadCallback callback, @Nullable AdPlacement adPlacement) {
        super(activity, config, source, callback, adPlacement);
    }

    @Override
    protected void loadAd() {
        // Each call constructs a new ad object and overwrites the field.
        interstitialAD = new UnifiedInterstitialAD(activity, showNext(), posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.i("BaseAdLoader", "GdtInteractionLoader onADReceive");
                if (callback != null) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onVideoCached() {

            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onNoAD(AdError adError) {
                // Failure is reported with the tag "onNoAD" plus the SDK's error code and message.
                Log.i("BaseAdLoader", String.format("GdtInteractionLoader onNoAD，adPostId = %s, eCode = %d, eMsg = %s", posId, adError.getErrorCode(), adError.getErrorMsg()));
                if (callback != null) {
                    callback.onFailed("onNoAD", adError.getErrorCode(), adError.getErrorMsg());
                }
            }

            @Override
            public void onADOpened() {

            }

            // Exposure, not opening, is what counts as shown for the callback.
            @Override
            public void onADExposure() {
                // The callback is nullable, so every forwarded event is guarded.
                if (callback != null) {
                    callback.onShown();
                }
            }

            @Override
            public void onADClicked() {
                Log.i("BaseAdLoader", "GdtInteractionLoader onADClicked");
                if (callback != null) {
                    callback.onClicked();
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                Log.i("BaseAdLoader", "GdtInteractionLoader onADClosed");
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        interstitialAD.loadAD();
    }

    @Override
    protected void showAd() {
        // Does nothing if loadAd has not run.
        if (interstitialAD != null) {
            interstitialAD.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitialAD != null) {
            interstitialAD.destroy();
        }
        // The ad object is destroyed before the base class runs its own cleanup.
        super.destroy();
    }
}
