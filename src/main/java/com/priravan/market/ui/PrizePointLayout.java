/*
 * Builds a row with a prize icon and a label showing the points from PrizeUserDataInfo; callers
 * add it through getRootView. The constructor builds the views and starts the icon load at once,
 * keyed by getPrImgUrl. mPointIconLoaded records whether getCachedImage found a cached copy:
 * onLoadComplete then shows that drawable directly, and otherwise cross-fades it in.
 */
package com.priravan.market.ui;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.PrizeUserDataInfo;
import com.priravan.market.ui.widget.IconView;

public class PrizePointLayout implements AsyncImageLoader.ImageLoader {
	private MarketBaseActivity mBaseActivity;
	private PrizeUserDataInfo prizeUserDataInfo;

	private LinearLayout mRootView;
	private IconView mImgIcon;

	private AsyncImageLoader mLoader;

	private String mPointIconKey;

	private boolean mPointIconLoaded;

	public PrizePointLayout(MarketBaseActivity baseActivity,
			PrizeUserDataInfo prizeUserDataInfo) {
		mBaseActivity = baseActivity;
		// Must be assigned before init, since initView and loadImages both read it.
		this.prizeUserDataInfo = prizeUserDataInfo;
		init();
	}

	public void init() {
		mLoader = AsyncImageLoader.getInstance(mBaseActivity);

		initView();
		loadImages();
	}

	private void initView() {
		mRootView = new LinearLayout(mBaseActivity);
		mRootView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// After its first layout pass, this icon ignores requestLayout calls, so later calls from
		// any source do not reach the parent row.
		mImgIcon = new IconView(mBaseActivity) {
			private boolean mLayouted = false;

			@Override
			public void requestLayout() {
				if (!mLayouted)
					super.requestLayout();
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				mLayouted = true;
				super.onLayout(changed, l, t, r, b);
			}
		};
		mImgIcon.setId(R.id.list_icon);
		mImgIcon.setDefaultResource(R.drawable.ic_app_default);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				(int) (mBaseActivity
						.getThemeDimensionPixel(R.dimen.list_icon_side)),
				(int) (mBaseActivity
						.getThemeDimensionPixel(R.dimen.list_icon_side)));
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		mRootView.addView(mImgIcon, iconParams);

		TextView label = new TextView(mBaseActivity);

		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mBaseActivity.getDimensionPixel(R.dimen.text_size_18_pt));
		label.setTextColor(mBaseActivity
				.getThemeColor(R.color.dlg_msg));

		// The label is a themed format string with the earned points as its argument.
		label.setText(mBaseActivity.getThemeString(
				R.string.dlg_prize_point_draw_content,
				prizeUserDataInfo.getGetPoints()));

		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// Leaves a 10dp gap between the icon and the label.
		labelParams.leftMargin = mBaseActivity.dip2px(10);
		mRootView.addView(label,labelParams);
	
 
	}

	public View getRootView() {
		return mRootView;
	}

	private void setImgIcon(Drawable icon, boolean crossFade) {
		if (mImgIcon == null) {
			return;
		}
		mImgIcon.setForegroundDrawable(icon, crossFade);
	}

	@Override
	public Drawable getCachedImage(Object key) {
		// A null key returns null without touching the cache.
		if (key == null)
			return null;
		Drawable image = ImageMemCache.getImage(key);
		if (key != null && image != null) {
			getHeadCachedImage(key, image);
		}
		return image;
	}

	protected void getHeadCachedImage(Object key, Drawable image) {
		if ((key != null) && (image != null)) {
			// Only a cache hit for the current gift icon URL sets the flag.
			if (key.equals(getGiftIconKey()) && !mPointIconLoaded) {
				mPointIconLoaded = true;
			}
		}
	}

	public void loadImages() {
		// Cancels the previous key before replacing it; on the first call that key is still null.
		mLoader.cancel(mPointIconKey, this);

		mPointIconLoaded = false;
		setImgIcon(null, false);

		// The key is read from the data each time, so a changed image URL is picked up.
		mPointIconKey = getGiftIconKey();
		mLoader.load(mPointIconKey, this);

	}

	private String getGiftIconKey() {
		return prizeUserDataInfo.getPrImgUrl();
	}

	/**
	 * Stops a pending load but leaves the current icon in place.
	 */
	public void cancelLoadImages() {
		mPointIconLoaded = false;
		mLoader.cancel(mPointIconKey, this);
	}

	@Override
	public Drawable loadInBackground(Object key) {
		if (key == null)
			return null;
		// The file is named after the key's hashCode, so repeated loads of one URL reuse the same
		// local file.
		String filename = String.valueOf(key.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(mBaseActivity,
				filename, false,
				AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
		if (drawable != null)
			return drawable;
		return AsyncImageLoader.downloadImage(mBaseActivity, filename,
				(String) key, false,
				AsyncImageLoader.EImageLoaderType.ICON_PRIZE_IMAGELOAD);
	}

	@Override
	public boolean onLoadStart(Object key) {
		// Refuses to start a load for a null key or any key other than the current gift icon URL.
		if (key == null)
			return false;
		if (key.equals(getGiftIconKey())) {
			return true;
		}
		return false;
	}

	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		if (key == null)
			return;
		if (key.equals(getGiftIconKey())) {
			ImageMemCache.putImage(key, drawable);
			ImageMemCache.keepImage(drawable);
			// A cached image is set without a fade, and the flag is reset so that the next
			// completion fades. For example, a cache hit sets the flag true, this branch clears
			// it, and a fresh download then takes the cross-fade branch.
			if (mPointIconLoaded) {
				setImgIcon(drawable, false);
				mPointIconLoaded = false;
			} else {
				setImgIcon(drawable, true);
			}
		}
	}
}
