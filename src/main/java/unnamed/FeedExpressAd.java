/*
 * Loads one native express (feed) ad from the TT ad SDK into a container owned by the caller. It
 * follows the same load, bind, render and swap-in steps as the banner class, without a carousel
 * interval. After each successful render, an optional adapter is notified so a list can redraw the
 * row. A load error or a dislike choice empties the container and runs closeCallback. Implementing
 * ImageItem lets AutoPlayManager's filtering keep it as a candidate, and destroyAd releases the
 * SDK ad.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.priravan.common.ui.widget.ImageItem;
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

public class FeedExpressAd implements PageRootView, ImageItem {
	
	private TTAdNative adNative;
	private TTNativeExpressAd expressAd;
	private float expressWidth;
	private float expressHeight;
	private long renderStartTime = 0;
	private boolean downloadStarted = false;
	private MarketBaseActivity activity;
	/**
	 * Optional. When set, it is notified after each successful render so the list can redraw the
	 * row at the ad's real size.
	 */
	private BaseAdapter adapter;
	private ViewGroup container;
	/**
	 * Must be non-null, since the error and dislike paths call it without a check.
	 */
	private Runnable closeCallback;
	
	public FeedExpressAd(MarketBaseActivity activity, ViewGroup container, BaseAdapter adapter, Runnable closeCallback, float expressWidth, float expressHeight) {
		this.activity = activity;
		this.container = container;
		this.adapter = adapter;
		this.expressWidth = expressWidth;
		this.expressHeight = expressHeight;
		TTAdManager ttAdManager = TTAdSdk.getAdManager();
		// 创建AdNative对象，用于调用广告请求接口
		adNative = ttAdManager.createAdNative(this.activity);
		this.closeCallback = closeCallback;
	}
	
	public void loadAd(String codeId, final ViewGroup.LayoutParams params) {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId) // 广告位id
				.setSupportDeepLink(true)
				.setExpressViewAcceptedSize(expressWidth, expressHeight) // 期望模板广告view的size,单位dp
				.setAdCount(1)
				.build();
		// A feed-style request, unlike BannerExpressAd's banner request.
		adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				Logger.e("onAd error " + message);
				container.removeAllViews();
				closeCallback.run();
			}
			
			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// An empty result leaves the container and closeCallback untouched.
				if (ads == null || ads.size() == 0) {
					return;
				}
				expressAd = ads.get(0);
				Logger.e("onAd onFeedAdLoad mTTAd " + expressAd);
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
				Logger.e("render suc: height " + height + ", width " + width);
				container.removeAllViews();
				container.addView(view, params);
				// AdViewFactory passes a null adapter, so only owners that supply one get the
				// refresh.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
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
	
	/**
	 * Does nothing if no ad has loaded yet. The container and the view inside it are left in
	 * place.
	 */
	public void destroyAd() {
		if (expressAd != null) {
			expressAd.destroy();
		}
	}
	
	private void setupDislike(final TTNativeExpressAd ad, boolean isTest) {
		// The dialog branch builds a FilterWordDialog from the ad's filter words and sets no
		// dislike handler when the list is null or empty.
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
		return container;
	}
	
	@Override
	public void onShow() {
	
	}
	
	@Override
	public void initViews() {
	
	}

	/**
	 * The ad has no images of its own, so both ImageItem hooks do nothing.
	 */
	@Override
	public void loadImages() {
	}

	@Override
	public void cancelLoadImages() {
	}
}
