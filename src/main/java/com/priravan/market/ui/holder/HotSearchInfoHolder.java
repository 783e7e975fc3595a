/*
 * Renders one hot-search keyword entry in one of four layouts chosen by the data's type (1, 2, 4
 * or 5) and loads its icon asynchronously, showing an animated GIF instead when the GIF URL names
 * a GIF file whose movie is already in the memory cache. setupHolder picks the layout and calls
 * loadImages, which cancels earlier requests, clears the image and queues the static icon URL
 * and/or the GIF URL with the shared AsyncImageLoader. The loader then calls onLoadStart,
 * getCachedImage, loadInBackground and onLoadComplete, which cache the drawable and hand it to
 * setImage. setImage routes it to the static-view/GIF-view pair that matches the type.
 */
package com.priravan.market.ui.holder;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.SearchKeywordsInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.util.ImageUtils;

public class HotSearchInfoHolder extends BaseHolder<SearchKeywordsInfo> implements ImageItem,
		AsyncImageLoader.ImageLoader {
	private View mRootView;
	private TextView mHotName;
	private ImageFrame mHotItemIcon;
	private IconView mImgIcon;
	private IconView mHotSmallIcon;
	private RelativeLayout mItemIconLayout;
	RelativeLayout mIconlayout;
	protected AsyncImageLoader mLoader;
	private TextView mHotTitle;
	private RelativeLayout mRlSmallIcon;
	/**
	 * Key of the last icon request queued by loadImages, kept so a later cancel targets that
	 * request even after the bound data has changed.
	 */
	protected Object mImageKey;
	private GifImageView mGifIcon;
	private GifImageView mHotItemGif;
	private GifImageView mHotSmallGif;
	private LinearLayout mItemLayout;
	/**
	 * Set when getCachedImage finds this item's icon or GIF in memory; the next onLoadComplete for
	 * the icon key clears it and calls analysisDisplay.
	 */
	private boolean mLoadFromMem = false;
	private OnItemClickListener mOnItemClickListener;
	private LinearLayout mHotViewLayout;

	public interface OnItemClickListener {
		void onItemClick(HotSearchInfoHolder item);
	}

	public HotSearchInfoHolder(MarketBaseActivity activity, SearchKeywordsInfo obj,
			ImageListAdapter adapter) {
		super(activity, obj, adapter);
		mLoader = AsyncImageLoader.getInstance(activity);
		if (adapter != null) {
			adapter.setHasGifView(true);
		}
		// initLayout must run before the click listener is attached, because it is what inflates
		// mRootView.
		initLayout();
		mRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(HotSearchInfoHolder.this);
				}
			}
		});

	}

	/**
	 * An empty value leaves the current text in place, so a reused view keeps whatever title it
	 * showed before.
	 */
	public void setHotWordsTitle(CharSequence data) {
		if (StringUtils.isEmpty(data) == false) {
			mHotTitle.setText(data);
		}
	}

	public void setHotWordsName(CharSequence data) {
		if (StringUtils.isEmpty(data) == false) {
			mHotName.setText(data);
		}
	}

	public void setHotWordsNameColor(int color) {
		mHotName.setTextColor(color);
	}

	public void setHotWordsTitleColor(int color) {
		mHotTitle.setTextColor(color);
	}

	/**
	 * size is resolved through the theme to pixels, and COMPLEX_UNIT_PX applies it without further
	 * scaling.
	 */
	public void setHotWordsNameSize(int size) {
		mHotName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getActivity().getThemeDimensionPixel(size));
	}

	public TextView getHotWordsName() {
		return mHotName;
	}

	public void setImage(Drawable d) {
		setImage(d, false);
	}

	/**
	 * Type 2 uses the large icon slot, type 4 the small icon beside the keyword and type 5 the
	 * item frame; type 1 shows no image, so it is ignored. isGifAnim is read once and then reset
	 * to false, so only the first display of a GIF animates.
	 */
	public void setImage(Drawable d, boolean anim) {
		if (getData().getType() == 2) {
			setGifIcon(mImgIcon, mGifIcon, d, anim, getIconGifUrl(), getAdapter(),
					shouldDisplayImages());
		} else
		if (getData().getType() == 4) {
			setGifIcon(mHotSmallIcon, mHotSmallGif, d, anim, getIconGifUrl(), getAdapter(),
					shouldDisplayImages());
		} else if (getData().getType() == 5) {
			if (mHotItemIcon != null) {
				Movie movie = null;
				if (getIconGifUrl() != null) {
					movie = ImageMemCache.getGifIcon(getIconGifUrl());
				}
				// The GIF replaces the static frame only when the URL names a GIF file and its
				// Movie is already cached; otherwise the static drawable is shown.
				if (ImageUtils.isGifFile(getIconGifUrl()) && movie != null) {
					mHotItemGif.animated = isGifAnim;
					mHotItemGif.setVisibility(View.VISIBLE);
					mHotItemIcon.setVisibility(View.INVISIBLE);
					mHotItemGif.setMovie(movie);
					isGifAnim = false;
					if (getAdapter() != null) {
						// Pausing follows the adapter's shared GIF state rather than this holder's
						// own.
						mHotItemGif.setPaused(getAdapter().getGifState());
					}
				} else {
					mHotItemIcon.setVisibility(View.VISIBLE);
					mHotItemGif.setVisibility(View.INVISIBLE);
					mHotItemIcon.setForegroundDrawable(d, anim);
				}
			}
		}
	}

	public void setImageVisibility(boolean visibility) {
		if (visibility) {
			mIconlayout.setVisibility(View.VISIBLE);
		} else {
			mIconlayout.setVisibility(View.GONE);
		}
	}

	private String getIconGifUrl() {
		if (getData() != null) {
			return getData().getIconGifUrl();
		} else {
			return null;
		}

	}

	/**
	 * Each type sets the visibility of three containers: the keyword row, the small-icon box and
	 * the item layout. Type 1 is text only with 8dp padding on both sides and no image load. Type
	 * 2 shows the large icon with no padding. Type 4 shows the small icon. Type 5 shows the item
	 * layout and its title. Any other type changes nothing, so a recycled view keeps its previous
	 * state.
	 */
	public void setupHolder() {
		final SearchKeywordsInfo data = getData();
		int type = data.getType();
		if (type == 2) {
			setHotWordsName(data.getKeywords());
			setImageVisibility(true);
			mRlSmallIcon.setVisibility(View.GONE);
			mItemLayout.setVisibility(View.GONE);
			loadImages();
			mHotName.setPadding(0, 0, 0, 0);
			mHotViewLayout.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			setHotWordsName(data.getKeywords());
			int p = getActivity().dip2px(8.f);
			mHotName.setPadding(p, 0, p, 0);
			setImageVisibility(false);
			mRlSmallIcon.setVisibility(View.GONE);
			mItemLayout.setVisibility(View.GONE);
			mHotViewLayout.setVisibility(View.VISIBLE);
		} else if (type == 4) {
			setHotWordsName(data.getKeywords());
			int p = getActivity().dip2px(4.0f);
			// Right padding is twice the left; for example, if dip2px(4.0f) returns 8, the padding
			// is 8px on the left and 16px on the right.
			mHotName.setPadding(p, 0, p*2, 0);
			setImageVisibility(false);
			mItemLayout.setVisibility(View.GONE);
			loadImages();
			mRlSmallIcon.setVisibility(View.VISIBLE);
			mHotViewLayout.setVisibility(View.VISIBLE);
		} else if (type == 5) {
			setHotWordsTitle(data.getKeywords());
			mHotViewLayout.setVisibility(View.GONE);
			setImageVisibility(false);
			mItemLayout.setVisibility(View.VISIBLE);
			setImageVisibility(false);
			loadImages();
		}
	}

	/**
	 * Builds the image views in code and adds them to three containers from search_hot_item. In
	 * each container the static view and its GifImageView share the same size and vertical
	 * centring, so toggling visibility swaps them in place. Sizes are
	 * search_hotkey_item_img_height squared, 23dp squared, and the themed item width by height.
	 */
	private void initLayout() {
		mRootView = inflate(R.layout.search_hot_item);
		if (mRootView != null) {
			mHotName = (TextView) mRootView.findViewById(R.id.tx_hot);
			mHotTitle = (TextView) mRootView.findViewById(R.id.txt_item);
			mIconlayout = (RelativeLayout) mRootView.findViewById(R.id.img_layout);
			mRlSmallIcon = (RelativeLayout) mRootView.findViewById(R.id.rl_small_icon);
			mItemIconLayout = (RelativeLayout) mRootView.findViewById(R.id.left_icon);
			mItemLayout = (LinearLayout) mRootView.findViewById(R.id.hot_item_layout);
			mHotViewLayout = (LinearLayout) mRootView.findViewById(R.id.hot_view_layout);

			mImgIcon = new IconView(getActivity());
			mImgIcon.setDefaultResource(R.drawable.ic_app_default);
			
			final int iconSize = getActivity().getDimensionPixel(
					R.dimen.search_hotkey_item_img_height);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(iconSize, iconSize);
			p.addRule(RelativeLayout.CENTER_VERTICAL);
			// The GIF view is added after the static icon, so RelativeLayout draws it on top.
			mIconlayout.addView(mImgIcon, p);

			mGifIcon = new GifImageView(getActivity());
			mGifIcon.setGifViewParams(iconSize, iconSize);
			RelativeLayout.LayoutParams gp = new RelativeLayout.LayoutParams(iconSize, iconSize);
			gp.addRule(RelativeLayout.CENTER_VERTICAL);
			mIconlayout.addView(mGifIcon, gp);

			mHotSmallIcon = new IconView(getActivity());
			mHotSmallIcon.setDefaultResource(R.drawable.ic_app_default);
			final int smallIconSize = getActivity().dip2px(23f);
			RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(smallIconSize,
					smallIconSize);
			p4.addRule(RelativeLayout.CENTER_VERTICAL);
			mRlSmallIcon.addView(mHotSmallIcon, p4);

			mHotSmallGif = new GifImageView(getActivity());
			mHotSmallGif.setGifViewParams(smallIconSize, smallIconSize);
			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(smallIconSize,
					smallIconSize);
			lp4.addRule(RelativeLayout.CENTER_VERTICAL);
			mRlSmallIcon.addView(mHotSmallGif, lp4);

			int itemWidth = getActivity().getThemeDimensionPixel(R.dimen.search_hotitem_img_width);
			int itemHeight = getActivity().getThemeDimensionPixel(R.dimen.search_hotitem_img_height);
			// Forces a 45dp square default icon size, independent of the frame's width and height.
			mHotItemIcon = new ImageFrame(getActivity(), 1) {
				@Override
				public boolean needSpecifyDefaultIconSize() {
					return true;
				}

				@Override
				public int[] getSpecifyIconSize() {
					int size = HotSearchInfoHolder.this.mActivity.dip2px(45.f);
					return new int[] { size, size };
				}
			};
			RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			p5.addRule(RelativeLayout.CENTER_VERTICAL);
			mItemIconLayout.addView(mHotItemIcon, p5);

			mHotItemGif = new GifImageView(getActivity());
			mHotItemGif.setGifViewParams(itemWidth, itemHeight);
			RelativeLayout.LayoutParams hp5 = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			hp5.addRule(RelativeLayout.CENTER_VERTICAL);
			mItemIconLayout.addView(mHotItemGif, hp5);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public Drawable getCachedImage(Object imageKey) {
		if (!shouldDisplayImages()) {
			return null;
		}
		Drawable d = ImageMemCache.getIcon(imageKey);
		if (d != null && (imageKey.equals(getImageKey()) || imageKey.equals(getIconGifUrl()))) {
			if (!mLoadFromMem) {
				mLoadFromMem = true;
			}
		}
		return d;
	}

	@Override
	public Drawable loadInBackground(Object imageKey) {
		if (imageKey.equals(getIconGifUrl())) {
			return getGifIcon(getIconGifUrl());
		}
		String iconName = String.valueOf(imageKey.hashCode());
		Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), iconName, true);
		if (d != null) {
			return d;
		} else {
			// Non-GIF keys must be String URLs; any other key type throws ClassCastException here.
			return AsyncImageLoader.downloadImage(
					getActivity(), iconName, (String) imageKey, true);
		}
	}

	@Override
	public boolean onLoadStart(Object imageKey) {
		if (imageKey.equals(getImageKey()) || imageKey.equals(getIconGifUrl())) {
			return shouldLoadImages();
		} else {
			return false;
		}
	}

	@Override
	public void onLoadComplete(Object imageKey, Drawable drawable) {
		if (imageKey.equals(getImageKey())) {
			ImageMemCache.putIcon(imageKey, drawable);
			ImageMemCache.keepIcon(drawable);
			setImage(drawable);
			if (mLoadFromMem) {
				mLoadFromMem = false;
				analysisDisplay();
			}
			isGifAnim = false;
		} else if (imageKey.equals(getIconGifUrl())) {
			if (ImageMemCache.getGifIcon(getIconGifUrl()) != null) {
				setImage(drawable);
			}
		}

	}

	@Override
	protected boolean isImageInMem() {
		return ImageMemCache.getIcon(getImageKey()) != null
				|| ImageMemCache.getGifIcon(getIconGifUrl()) != null;
	}

	@Override
	public void loadImages() {
		mLoader.cancel(mImageKey, this);
		if (ImageUtils.isGifFile(getIconGifUrl())) {
			mLoader.cancel(getIconGifUrl(), this);
		}
		// Clears the slot so a recycled view does not show the previous item's picture while
		// loading.
		setImage(null, false);
		mImageKey = getImageKey();
		isGifAnim = ImageMemCache.getGifIcon(getIconGifUrl()) == null;
		if (!ImageUtils.isGifFile(getIconGifUrl()) || ImageMemCache.getGifIcon(getIconGifUrl()) == null) {
			mLoader.load(mImageKey, this);
		}
		if (ImageUtils.isGifFile(getIconGifUrl())) {
			mLoader.load(getIconGifUrl(), this);
		}
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(mImageKey, this);
		if (ImageUtils.isGifFile(getIconGifUrl())) {
			mLoader.cancel(getIconGifUrl(), this);
		}
	}

	protected Object getImageKey() {
		if (getData() == null) {
			return null;
		}
		return getData().getIconUrl();
	}

	public boolean shouldLoadImages() {
		return shouldDisplayImages();
	}

	/**
	 * Always true here; overriding it turns off both cache reads and loading, since getCachedImage
	 * and shouldLoadImages depend on it.
	 */
	public boolean shouldDisplayImages() {
		return true;
	}

	@Override
	public View getRootView() {
		return mRootView;
	}
}
