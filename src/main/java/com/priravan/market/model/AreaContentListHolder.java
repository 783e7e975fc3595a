/*
 * Builds one horizontal list row for an AreaItemInfo, with an image on the left and a line of text
 * on the right, and fetches the image through the shared AsyncImageLoader. setupHolder sets the
 * text from the item's name and then calls loadImages. loadImages cancels the request for the
 * previous key, clears the image and asks the loader for the item's image URL, passing the wifi
 * URL as well. As loader callbacks, onLoadStart lets a request go ahead only for the current key
 * and only when settings allow it. loadInBackground reads a local file or downloads one, and
 * onLoadComplete caches the result and shows it.
 */
package com.priravan.market.model;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.holder.BaseHolder;
import com.priravan.market.ui.widget.ImageFrame;

public class AreaContentListHolder extends BaseHolder<AreaItemInfo>implements
		ImageItem, AsyncImageLoader.ImageLoader {

	private LinearLayout mRootView;

	private ImageFrame mContentImage;

	private TextView mContent;

	/**
	 * Key of the current request; loadImages cancels it before replacing it, so a reused row stops
	 * loading the previous item's image.
	 */
	private AsyncImageLoader mLoader;
	private Object mImageKey;
	/**
	 * May be null when the two-argument constructor is used; then only the icon setting decides
	 * whether images load.
	 */
	private ImageListAdapter mAdapter;
	/**
	 * Set by getCachedImage on a memory-cache hit and cleared again by loadImages and
	 * onLoadComplete.
	 */
	private boolean mLoadFromMem;

	public AreaContentListHolder(MarketBaseActivity activity,
			ImageListAdapter adapter, AreaItemInfo data) {
		super(activity, data);

		mLoader = AsyncImageLoader.getInstance(activity);
		mAdapter = adapter;
		// Runs after super so that getActivity is already available to build the views.
		initRootView();
	}

	public AreaContentListHolder(MarketBaseActivity activity, AreaItemInfo data) {
		this(activity, null, data);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	private void initRootView() {

		mRootView = new LinearLayout(getActivity());

		mRootView.setOrientation(LinearLayout.HORIZONTAL);
		mRootView.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.bg_banner_color));

		// The image is 154 x 86 dp with a 12 dp margin on every side and is centred vertically.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				getActivity().dip2px(154), getActivity().dip2px(86));
		int v = getActivity().dip2px(12);
		p.bottomMargin = v;
		p.leftMargin = v;
		p.rightMargin = v;
		p.topMargin = v;
		p.gravity = Gravity.CENTER_VERTICAL;
		mContentImage = new ImageFrame(getActivity());
		mRootView.addView(mContentImage, p);

		// The text has no left margin because the image's 12 dp right margin already separates the
		// two.
		p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		v = getActivity().dip2px(12);
		p.bottomMargin = v;
		p.topMargin = v;
		p.rightMargin = v;
		p.gravity = Gravity.CENTER_VERTICAL;

		mContent = new TextView(getActivity());
		// The size is given in pixels to match the pixel value read from the dimension resource.
		mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getDimensionPixel(R.dimen.list_item_title_text_size));
		mContent.setTextColor(getActivity().getThemeColor(
				R.color.general_rule_c_5));

		// End ellipsizing is applied only from API level 14 on.
		if (Build.VERSION.SDK_INT >= 14) {
			mContent.setEllipsize(TextUtils.TruncateAt.END);
		}
		mContent.setGravity(Gravity.CENTER_VERTICAL);
		mRootView.addView(mContent, p);
	}

	@Override
	public Drawable loadInBackground(Object id) {

		// The file name is the key's decimal hash code, so a key whose hashCode is -123 is stored
		// as "-123". The local file is tried first, and only on a miss is the key downloaded; the
		// key must be a String URL, or the cast throws.
		String fileName = String.valueOf(id.hashCode());
		Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(),
				fileName, false);
		if (drawable != null) {
			return drawable;
		}
		return AsyncImageLoader.downloadImage(getActivity(), fileName, (String) id,
				false);
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public Object getImageKey() {
		return getData().getImgUrl();
	}

	public void setContentImg(Drawable drawable) {
		if (mContentImage != null) {
			mContentImage.setForegroundDrawable(drawable);
		}
	}

	public void setupHolder() {
		setContent(getData().getAName());
		loadImages();
	}

	@Override
	public void loadImages() {
		// Cancel before reassigning mImageKey, and clear the image so a reused row does not show
		// the old picture while the new one loads.
		mLoader.cancel(mImageKey, this);
		setContentImg(null);
		mLoadFromMem = false;
		mImageKey = getImageKey();
		mLoader.load(mImageKey, getData().getWifiImgUrl(), this);
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(mImageKey, this);
	}

	@Override
	public Drawable getCachedImage(Object id) {
		Drawable drawable = ImageMemCache.getImage(id);
		if (drawable != null) {
			if (!mLoadFromMem) {
				mLoadFromMem = true;
			}
		}
		return drawable;
	}

	@Override
	protected boolean isImageInMem() {
		// True if either the image URL or the wifi URL is already in the memory cache.
		return ImageMemCache.getImage(getImageKey()) != null
				|| ImageMemCache.getImage(getData().getWifiImgUrl()) != null;
	}

	@Override
	public void onLoadComplete(Object id, Drawable d) {
		// Results for any other key are dropped, such as a late result for an item this row no
		// longer shows.
		if (id.equals(getImageKey())) {
			ImageMemCache.putImage(id, d);
			ImageMemCache.keepImage(d);
			if (mLoadFromMem) {
				setContentImg(d);
				mLoadFromMem = false;
			} else {
				setContentImg(d);
			}
		}
	}

	@Override
	public boolean onLoadStart(Object id) {
		boolean load = false;
		// Keys other than the current one return false, so stale requests do not start.
		if (id.equals(mImageKey)) {
			load = shouldLoadImages();
		}
		return load;
	}

	public boolean shouldDisplayImages() {
		return SettingsManager.getInstance(getActivity()).isShowIcon();
	}

	public boolean shouldLoadImages() {
		return shouldRefreshImages();
	}

	/**
	 * With an adapter, both the icon setting and the adapter's shouldRefreshImage must be true;
	 * without one, the setting alone decides.
	 */
	public boolean shouldRefreshImages() {
		boolean refresh = false;
		if (mAdapter != null) {
			refresh = shouldDisplayImages() && mAdapter.shouldRefreshImage();
		} else {
			refresh = shouldDisplayImages();
		}
		return refresh;
	}

}
