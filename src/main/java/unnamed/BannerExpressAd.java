/*
 * Requests one banner express ad from the TT ad SDK, renders it and puts the rendered view into
 * the given container in place of whatever the container held. loadAd builds the slot and sends
 * the request. When the ad arrives, bindAd attaches the render, dislike and (for download ads)
 * download listeners, then render() is called. onRenderSuccess swaps the view in. On a load error,
 * or when the user picks a dislike reason, the container is emptied and closeCallback runs so its
 * owner can remove it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.ui.MarketBaseActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class BannerExpressAd implements PageRootView {
	
	private TTAdNative adNative;
	private TTNativeExpressAd expressAd;
	private float expressWidth;
	private float expressHeight;
	/**
	 * Set just before render() so both render callbacks can log the elapsed milliseconds.
	 */
	private long renderStartTime = 0;
	/**
	 * Set on the first active-download callback and never reset.
	 */
	private boolean downloadStarted = false;
	private MarketBaseActivity activity;
	private ViewGroup container;
	/**
	 * Must be non-null, since the error and dislike paths call it without a check.
	 */
	private Runnable closeCallback;
	
	public BannerExpressAd(MarketBaseActivity activity, ViewGroup container, Runnable closeCallback, float expressWidth, float expressHeight) {
		this.activity = activity;
		this.container = container;
		this.expressWidth = expressWidth;
		this.expressHeight = expressHeight;
		TTAdManager ttAdManager = TTAdSdk.getAdManager();
		// 创建AdNative对象，用于调用广告请求接口
		adNative = ttAdManager.createAdNative(this.activity);
		this.closeCallback = closeCallback;
	}
	
	public void loadAd(String codeId, final ViewGroup.LayoutParams params) {
		
		// Asks for a single ad at expressWidth x expressHeight dp, with deep links allowed.
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId) // 广告位id
				.setSupportDeepLink(true)
				.setExpressViewAcceptedSize(expressWidth, expressHeight) // 期望模板广告view的size,单位dp
				.setAdCount(1)
				.build();
		adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				Logger.e("onAd error " + message);
				container.removeAllViews();
				closeCallback.run();
			}
			
			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// An empty result leaves the container and closeCallback untouched, so the
				// placeholder keeps its current state.
				if (ads == null || ads.size() == 0) {
					return;
				}
				expressAd = ads.get(0);
				Logger.e("onAd onFeedAdLoad mTTAd " + expressAd);
				expressAd.setSlideIntervalTime(30 * 1000); // 设置轮播间隔  ms
				// Listeners are bound before render() is called, so the render outcome reaches
				// them.
				bindAd(expressAd, params);
				renderStartTime = System.currentTimeMillis();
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
				// A render failure only logs: the container keeps its earlier contents and
				// closeCallback is not run.
				Logger.e("render fail:" + (System.currentTimeMillis() - renderStartTime));
			}
			
			@Override
			public void onRenderSuccess(View view, float width, float height) {
				Logger.e("render suc:" + (System.currentTimeMillis() - renderStartTime));
				// Cleared first, so a later successful render replaces the earlier view instead of
				// stacking another one beside it.
				container.removeAllViews();
				container.addView(view, params);
				
			}
		});
		//dislike设置
		setupDislike(ad, false);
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
			public void onInstalled(String fileName, String appName) {
			
			}
			
			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
			
			}
		});
	}
	
	private void setupDislike(final TTNativeExpressAd ad, boolean isTest) {
		// The dialog branch builds a FilterWordDialog from the ad's filter words. It sets no
		// dislike handler at all when the word list is null or empty.
		if (isTest) {
			
			List<FilterWord> words = ad.getFilterWords();
			if (words == null || words.isEmpty()) {
				return;
			}
			
			final FilterWordDialog dialog = new FilterWordDialog(activity, words);
			dialog.setListener(new FilterWordDialog.FilterWordListener() {
				@Override
				public void onWordSelected(FilterWord filterWord) {
					container.removeAllViews();
					closeCallback.run();
				}
			});
			ad.setDislikeDialog(dialog);
			return;
		}
		// Picking any reason removes the ad and runs closeCallback; cancel and refuse leave the ad
		// shown.
		ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(int position, String value) {
				container.removeAllViews();
				closeCallback.run();
			}
			
			@Override
			public void onCancel() {
				
			}
			
			@Override
			public void onRefuse() {
				
			}
		});
	}
	
	@Override
	public View getRootView() {
		// The root is the container rather than the SDK view, so it exists both before the render
		// and after the ad is removed.
		return container;
	}
	
	@Override
	public void onShow() {
	
	}
	
	@Override
	public void initViews() {
	
	}
}
