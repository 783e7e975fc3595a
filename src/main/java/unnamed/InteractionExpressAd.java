/*
 * Loads one interaction express ad from the TT ad SDK and shows its rendered view inside a
 * container the caller has already placed. Unlike the feed and banner classes, it has no close
 * callback and no dislike handling. A load error hides the container, and a successful render
 * fills the container and shows it. The steps run as loadAd, then bindAd on the loaded ad, then
 * render(); destroy releases the ad afterwards.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class InteractionExpressAd {
	
	private TTAdNative adNative;
	private TTNativeExpressAd expressAd;
	private float expressWidth;
	private float expressHeight;
	private long renderStartTime = 0;
	/**
	 * Set on the first active-download callback and never reset.
	 */
	private boolean downloadStarted = false;
	private Activity activity;
	private ViewGroup container;
	
	public InteractionExpressAd(Activity activity, ViewGroup container, float expressWidth, float expressHeight) {
		this.activity = activity;
		this.container = container;
		this.expressWidth = expressWidth;
		this.expressHeight = expressHeight;
		TTAdManager ttAdManager = TTAdSdk.getAdManager();
		// 创建AdNative对象，用于调用广告请求接口
		adNative = ttAdManager.createAdNative(this.activity);
	}
	
	public void loadAd(String codeId, final ViewGroup.LayoutParams params) {
		
		// Requests a single ad at expressWidth x expressHeight dp.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId) // 广告位id
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(expressWidth, expressHeight) //期望插屏广告view的size,单位dp
				.build();
		adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				container.removeAllViews();
				// No ad: its slot takes no room (a dialog's ad area would stay an empty block).
				container.setVisibility(View.GONE);
			}
			
			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// With no ads and no error, the container keeps its current contents and
				// visibility.
				if (ads == null || ads.size() == 0) {
					return;
				}
				expressAd = ads.get(0);
				bindAd(expressAd, params);
				renderStartTime = System.currentTimeMillis();
				// Rendering starts only after bindAd, so the render listener is already in place.
				expressAd.render();
			}
		});
	}
	
	private void bindAd(final TTNativeExpressAd ad, final ViewGroup.LayoutParams params) {
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {
				
			}
			
			@Override
			public void onAdShow(View view, int type) {
			
			}
			
			@Override
			public void onRenderFail(View view, String msg, int code) {
				// A render failure only logs: the container is neither hidden nor shown, so it
				// keeps its earlier state.
				Logger.e("render fail:" + (System.currentTimeMillis() - renderStartTime));
			}
			
			@Override
			public void onRenderSuccess(View view, float width, float height) {
				Logger.e("render suc:" + (System.currentTimeMillis() - renderStartTime));
				container.removeAllViews();
				container.addView(view, params);
				// The container is made visible only here, after the ad view is in place, which
				// undoes a GONE set by an earlier error.
				container.setVisibility(View.VISIBLE);
			}
		});
		// The download listener is attached only to ads whose interaction type is an app download.
		if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
			return;
		}
		//可选，下载监听设置
		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {
			
			}
			
			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				if (!downloadStarted) {
					downloadStarted = true;
				}
			}
			
			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
			
			}
			
			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
			
			}
			
			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
			
			}
			
			@Override
			public void onInstalled(String fileName, String appName) {
			
			}
		});
	}
	
	/**
	 * Does nothing if no ad has loaded. The container and its child view are not cleared.
	 */
	public void destroy() {
		if (expressAd != null) {
			expressAd.destroy();
		}
	}
}
