/*
 * Shows one advertising banner as either a static image or an animated GIF, stacking both views in
 * a FrameLayout so only one is visible at a time. loadImages requests the static image by its 3G
 * key, with a Wi-Fi alternative, and the GIF by its own URL. onLoadComplete caches and shows
 * whichever one arrives. setImage picks which view to reveal by checking whether the GIF is in
 * ImageMemCache. The flags mLoadFromMem, mLoadGifFromMem and isGifAnim carry state between
 * loadImages, the loader callbacks and setImage.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralrenex.market.R;

import com.priravan.market.control.GlobalData;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.AdsImageInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.adapter.AdsAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.util.ImageUtils;

public class AdsHolder extends LargeImageHolder<AdsImageInfo> {

	private AdsAdapter mAdapter;
	private FrameLayout mBaseLayout;
	private GifImageView mGifIcon;
	private float mItemAspectRatio;
	private int mDisplayStyle = 0;

	public AdsHolder(MarketBaseActivity activity, AdsImageInfo data,
			AdsAdapter adapter, int index, int displayStyle) {
		super(activity, data, index);
		mAdapter = adapter;
		mDisplayStyle = displayStyle;
		init();
	}

	@Override
	public View getRootView() {
		return mBaseLayout;
	}

	@Override
	protected void initViews() {
		// Ignore
	}

	private String getIconGifUrl() {
		if (getData() == null) {
			return null;
		}

		return getData().getUrlGif();
	}

	@Override
	public void loadImages() {
		mLoader.cancel(mImageKey, this);
		if (ImageUtils.isGifFile(getIconGifUrl())) {
			mLoader.cancel(getIconGifUrl(), this);
		}

		Drawable drawable = getTempImg();
		if (drawable == null) {
			setImage(null, false);
		} else {
			setImage(drawable, false);
		}
		mLoadFromMem = false;
		mImageKey = getImageKey();
		// isGifAnim is true while the GIF is not yet cached. setImage copies it into the GIF
		// view's animated flag and then clears it.
		isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null;
		// A cached GIF makes the static download unnecessary. The static image is therefore
		// requested only when the URL is not a GIF file or the GIF is not cached yet.
		if (!ImageUtils.isGifFile(getIconGifUrl())
				|| ImageMemCache.getGifIcon(getIconGifUrl()) == null) {
			mLoader.load(mImageKey, getImageWifiKey(), this);
		}
		if (ImageUtils.isGifFile(getIconGifUrl())) {
			mLoadGifFromMem = ImageMemCache.getGifIcon(getIconGifUrl()) != null;
		}
		// The GIF URL is requested even when it is not a GIF file, and loadInBackground routes it
		// by key.
		mLoader.load(getIconGifUrl(), this);

	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(mImageKey, this);
		if (ImageUtils.isGifFile(getIconGifUrl())) {
			mLoader.cancel(getIconGifUrl(), this);
		}
	}

	@Override
	public boolean onLoadStart(Object url) {
		// Rejects callbacks for keys that no longer match the bound data, such as requests left
		// over from an earlier binding.
		if (!url.equals(mImageKey) && !url.equals(getIconGifUrl())) {
			return false;
		}

		return shouldLoadImages();
	}

	@Override
	public void onLoadComplete(Object url, Drawable drawable) {
		if (url.equals(getImageKey())) {
			ImageMemCache.putImage(url, drawable);
			ImageMemCache.keepImage(drawable);
			setImage(drawable, !mLoadFromMem);
			// The display is reported only for a fresh load not served from memory, and only while
			// the adapter says this position is displayed.
			if (!mLoadFromMem && mAdapter.isDisplayed(getPosition())) {
				analysisDisplay();
			}
			mLoadFromMem = false;
			isGifAnim = false;
		} else if (url.equals(getIconGifUrl())) {
			// Calling setImage(null) here switches to the GIF view, because the cache check inside
			// setImage now passes.
			if (ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
				setImage(null, false);
				if (!mLoadGifFromMem && mAdapter.isDisplayed(getPosition())) {
					analysisDisplay();
				}
				mLoadGifFromMem = false;
			}

		}
	}

	@Override
	protected boolean isImageInMem() {

		return ImageMemCache.getImage(getImageKey()) != null
				|| ImageMemCache.getImage(getImageWifiKey()) != null
				|| ImageMemCache.getGifIcon(getIconGifUrl()) != null;
	}

	protected void init() {

		mBaseLayout = new FrameLayout(getThemeContext());
		mRootView = new ImageFrame(getThemeContext(), 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mBaseLayout.addView(mRootView, params);

		mGifIcon = new GifImageView(getThemeContext());
		// mItemAspectRatio is still 0 on first init, so it is taken from the gallery helper. With
		// a 1080 px screen and a ratio of 2.0, the GIF view is sized 1080 by 540.
		if (mItemAspectRatio == 0) {
			mItemAspectRatio = GalleryAdsenseHolder.getGalleryItemAspectRatio(
					mType, mDisplayStyle);
		}
		mGifIcon.setGifViewParams(GlobalData.getInstance().screenWidth,
				(int) (GlobalData.getInstance().screenWidth / mItemAspectRatio));
		mBaseLayout.addView(mGifIcon, params);
		
		// Style 1 adds a rounded selector as the topmost child, drawn over both the static and GIF
		// views.
		if (mDisplayStyle == 1) {
			View rootView = new View(getThemeContext());
			rootView.setBackgroundDrawable(getActivity()
					.getResDrawable(
							R.drawable.item_round_backgroud_selector));
			mBaseLayout.addView(rootView, params);
		}
	}

	@Override
	public void setImage(Drawable drawable, boolean faded) {
		if (ImageUtils.isGifFile(getIconGifUrl())
				&& ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
			mGifIcon.animated = isGifAnim;
			mRootView.setVisibility(View.INVISIBLE);
			mGifIcon.setVisibility(View.VISIBLE);
			mGifIcon.setMovie(ImageMemCache.getGifIcon(getIconGifUrl()));
			isGifAnim = false;
		} else {
			mRootView.setVisibility(View.VISIBLE);
			mGifIcon.setVisibility(View.INVISIBLE);
			mRootView.setForegroundDrawable(drawable, faded);
		}

	}

	@Override
	public Drawable getCachedImage(Object url) {
		return super.getCachedImage(url);
	}

	@Override
	public Drawable loadInBackground(Object key) {
		if (key.equals(getIconGifUrl())) {
			return getGifIcon(getIconGifUrl(), getImageLoaderType());
		} else {
			return super.loadInBackground(key);
		}
	}

	@Override
	protected Object getImageKey() {
		return getData().getUrl3G();
	}

	@Override
	protected Object getImageWifiKey() {
		return getData().getUrlWifi();
	}

}
