/*
 * Builds placeholder FrameLayouts for TT express ads and starts loading an ad into each through
 * FeedExpressAd or BannerExpressAd. Each factory passes a close Runnable that detaches the
 * placeholder from its parent when the ad fails to load or the user dismisses it, so an empty slot
 * takes no room. The LinearLayout factories attach the placeholder themselves before loading.
 * createFooterAd leaves attaching to the caller, whose list must hold the view as a footer or a
 * header to match the footer flag.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;

public class AdViewFactory {
	
	/**
	 * 可见信息流广告
	 */
	public static View createFooterAd(final MarketBaseActivity activity, final ListView listView,
			String adId, int privacyFlag, final boolean footer) {
		// All factories return null without building anything when MarketApplication.adViewsEnabled is false or
		// the privacy flag is not set.
		if (MarketApplication.adViewsEnabled && AppPrefs2.getInstance(activity).hasFlag(privacyFlag)) {
			// Not attached here: the caller must add this view to listView as a footer when footer
			// is true and as a header otherwise, or the close Runnable's removal will not match
			// it.
			final FrameLayout adView = new FrameLayout(activity);
			// The adapter is null, so nothing is notified after render. The height is 1/3 of the
			// screen width, the same 3:1 ratio as the 600x200 dp request; for example, a 1080 px
			// wide screen gives (int)(1080 * 0.33333334f) = 360 px.
			new FeedExpressAd(activity, adView, null,
					new Runnable() {
						@Override
						public void run() {
							if (footer) {
								listView.removeFooterView(adView);
							} else {
								listView.removeHeaderView(adView);
							}
						}
					},
					600f, 200f).loadAd(adId, new FrameLayout.LayoutParams(
					activity.getScreenWidth(),
					(int) (activity.getScreenWidth() * 0.33333334f), Gravity.CENTER));
			return adView;
		}
		return null;
	}
	
	/**
	 * 广告位广告
	 */
	public static View createBannerAd(final MarketBaseActivity activity, final LinearLayout view, String adId, int privacyFlag) {
		if (MarketApplication.adViewsEnabled && AppPrefs2.getInstance(activity).hasFlag(privacyFlag)) {
			
			final FrameLayout adView = new FrameLayout(activity);
			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Attached before loading so the close Runnable has a parent to remove it from, even
			// when the load fails straight away.
			view.addView(adView, pm);
			new FeedExpressAd(activity, adView, null,
					new Runnable() {
						@Override
						public void run() {
							view.removeView(adView);
						}
					},
					600f, 200f).loadAd(adId, new FrameLayout.LayoutParams(
					activity.getScreenWidth(),
					(int) (activity.getScreenWidth() * 0.33333334f), Gravity.CENTER));
			return adView;
		}
		return null;
	}
	
	/**
	 * 大图广告
	 */
	public static View createLargeBannerAd(final MarketBaseActivity activity, final LinearLayout view,
			String adId, int privacyFlag) {
		if (MarketApplication.adViewsEnabled && AppPrefs2.getInstance(activity).hasFlag(privacyFlag)) {
			
			final FrameLayout adView = new FrameLayout(activity);
			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.addView(adView, pm);
			// The ad fills the parent's width, and its height is 0.8 of the screen width; for
			// example, 1080 px gives 864 px.
			new FeedExpressAd(activity, adView, null,
					new Runnable() {
						@Override
						public void run() {
							view.removeView(adView);
						}
					},
					450f, 340f).loadAd(adId, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (activity.getScreenWidth() * 0.8f), Gravity.CENTER));
		}
		return null;
	}
	
	/**
	 * 两边带边距的广告
	 */
	public static View createPaddedAd(final MarketBaseActivity activity, final LinearLayout view,
			String adId, int privacyFlag) {
		if (MarketApplication.adViewsEnabled && AppPrefs2.getInstance(activity).hasFlag(privacyFlag)) {
			
			final FrameLayout adView = new FrameLayout(activity);
			// 5 dp converted to pixels for the device density and applied on all four sides, so
			// the banner sits inset from the parent's edges.
			int padding = activity.dpToPx(5);
			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			adView.setPadding(padding, padding, padding, padding);
			view.addView(adView, pm);
			// BannerExpressAd takes no adapter. The 430x115 dp request is placed at wrap-content
			// height, so the rendered view sets its own height.
			new BannerExpressAd(activity, adView,
					new Runnable() {
						@Override
						public void run() {
							view.removeView(adView);
						}
					},
					430f, 115f).loadAd(adId, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			return adView;
		}
		return null;
	}
}
