/*
 * Builds a list row that shows the first two items of a DoubleColumnsBanner as side-by-side
 * images, sized from the measured width of the host list. loadImages derives one image key per
 * item from its icon URL and hands both keys to the shared AsyncImageLoader, which calls back into
 * getCachedImage, onLoadStart, loadInBackground and onLoadComplete on this object. The mLeftLoaded
 * and mRightLoaded flags carry state between those callbacks, so an image served from the memory
 * cache is set without animation and without a second display report. A click on either image
 * reports the ad click to AdsAnalyze and launches that item's target through LaunchManager.
 */
package com.priravan.market.ui.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.DoubleColumnsBanner;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

/**
 * Banner row showing two images side by side.
 */
public class BannerDoubleHolder extends BannerBaseHolder<DoubleColumnsBanner>
	implements ImageItem, AsyncImageLoader.ImageLoader{
	
	/**
	 * Height-to-width ratio of the whole row.
	 */
	public static final float DOUBLE_HEIGHT_RATIO = 0.29166666f;
	/**
	 * Last width computed by adjustRootSize, then overwritten by adjustImageSize with the inner
	 * width; -1 until either runs with a list present.
	 */
	private int mWidth = -1;
	/** Height-to-width ratio of each image. */
	public final float DOUBLE_IMAGE_RATIO = 0.5782609f;
	/**
	 * Host list; its measured width drives both the row size and the image sizes, so both come out
	 * as 0 if the list has not been measured yet.
	 */
	private AbsListView mListView;
	
	private ImageFrame mLeftIconView;
	private ImageFrame mRightIconView;
	/** Image key (url) of the left image */
	private Object mLeftIconKey;
	/** Image key (url) of the right image */
	private Object mRightIconKey;
	
	private LinearLayout mRootView;
	/** Set when the left image was served from the memory cache */
	private boolean mLeftLoaded;
	/** Set when the right image was served from the memory cache */
	private boolean mRightLoaded;
	
	private AsyncImageLoader mLoader;
	
	private LaunchManager mLaunchManager;
	
	public BannerDoubleHolder(MarketBaseActivity context, AbsListView listView,
			DoubleColumnsBanner info, ImageListAdapter adapter, boolean fling) {
		super(context, info, adapter, fling);
		mLaunchManager = LaunchManager.getInstance();
		mListView = listView;
		mLoader = AsyncImageLoader.getInstance(context);
		// initViews runs only after mListView is stored, because its sizing steps read the list
		// width and return early without it.
		initViews();
	}
	
	@Override
	public View getRootView() {
		return mRootView;
	}
	
	public void setLetIconImage(Drawable image) {
		if(mLeftIconView == null) {
			return;
		}
		mLeftIconView.setForegroundDrawable(image);
	}
	
	/**
	 * The anim overload lets onLoadComplete animate only images that were not already taken from
	 * the memory cache.
	 */
	public void setLetIconImage(Drawable image, boolean anim) {
		if(mLeftIconView == null) {
			return;
		}
		mLeftIconView.setForegroundDrawable(image, anim);
	}
	
	public void setLeftIconVisible(boolean visible) {
		if(mLeftIconView == null) {
			return;
		}
		mLeftIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setRightIconImage(Drawable image) {
		if(mRightIconView == null) {
			return;
		}
		mRightIconView.setForegroundDrawable(image);
	}
	
	public void setRightIconImage(Drawable image, boolean anim) {
		if(mRightIconView == null) {
			return;
		}
		mRightIconView.setForegroundDrawable(image, anim);
	}
	
	public void setRightIconVisible(boolean visible) {
		if(mRightIconView == null) {
			return;
		}
		mRightIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void setData(DoubleColumnsBanner data) {
		super.setData(data);
		// Both sizes are recomputed on each rebind, picking up the list's current measured width.
		adjustRootSize();
		adjustImageSize();
	}
	
	private void initViews() {
		mRootView = new LinearLayout(getActivity());
		mRootView.setOrientation(LinearLayout.HORIZONTAL);
		mRootView.setPadding(0, getActivity().getThemeDimensionPixel(R.dimen.banner_double_padding), 0, 0);
		
		// The root is sized before its children exist; adjustImageSize needs both children, so it
		// runs last.
		adjustRootSize();
		// left image
		mLeftIconView = new ImageFrame(getActivity());
		mLeftIconView.setOnClickListener(new LeftIconOnClickListener());
		mRootView.addView(mLeftIconView);
		
		// right image
		mRightIconView = new ImageFrame(getActivity());
		mRightIconView.setOnClickListener(new RightIconOnClickListener());
		mRootView.addView(mRightIconView);
		adjustImageSize();
	}
	
	/**
	 * Sizes the row to the list width.
	 */
	private void adjustRootSize() {
    	if(mRootView == null || mListView == null) {
    		return;
    	}
    	mWidth = mListView.getMeasuredWidth();
    	// Example: a list 1000 px wide gives a row 1000 px wide and (int)(1000 * 0.29166666) = 291
    	// px high.
    	int height = (int)(mWidth * DOUBLE_HEIGHT_RATIO);
		android.view.ViewGroup.LayoutParams param = mRootView.getLayoutParams();
		// Matching params are kept, so setLayoutParams is only called when the size really
		// changes.
		if ( param != null && param.width == mWidth && param.height == height ){
			return;
		} else {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(mWidth, height);
			mRootView.setLayoutParams(params);
		}
	}
	
	private void adjustImageSize() {
		if (mRootView == null || mListView == null 
				|| mLeftIconView == null || mRightIconView == null) {
			return;
		}
		
		int paddingWidth = getActivity().getThemeDimensionPixel(R.dimen.banner_double_margin);
		// Three margins are subtracted because the left image has a margin on both sides and the
		// right image only on its right: m + w + m + w + m equals the list width.
		int width = (mListView.getMeasuredWidth() - (paddingWidth * 3)) ;
		mWidth = width;
    	width = width / 2;
    	// Example: width 1000 and margin 10 give 970 stored in mWidth, each image 485 px wide and
    	// (int)(485 * 0.5782609) = 280 px high.
    	int height = (int)(width * DOUBLE_IMAGE_RATIO);
    	
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mLeftIconView.getLayoutParams();
		// Existing params are reused whenever the height matches, so the width is only reapplied
		// together with a height change.
		if ( params != null && params.height == height ) {
		} else {
			params = new LinearLayout.LayoutParams(width, height);
			params.leftMargin = paddingWidth;
			params.rightMargin = paddingWidth;
			mLeftIconView.setLayoutParams(params);
		}
		
		params = (LinearLayout.LayoutParams)mRightIconView.getLayoutParams();
		if ( params != null && params.height == height ) {
		} else {
			params = new LinearLayout.LayoutParams(width, height);
			params.rightMargin = paddingWidth;
			mRightIconView.setLayoutParams(params);
		}
    }
	
	/**
	 * Cancels pending loads, clears both images and starts loading them again.
	 */
	@Override
	public void loadImages() {
		// Pending loads for the old keys are cancelled before the keys are replaced, and both
		// images and flags are cleared, so nothing from the previous data reaches this row.
		mLoader.cancel(mLeftIconKey, this);
		mLoader.cancel(mRightIconKey, this);
		setLetIconImage(null, false);
		setRightIconImage(null, false);
		mLeftLoaded = false;
		mRightLoaded = false;
		mLeftIconKey = getLeftIconKey();
		// A null key, from data with fewer items, is still passed on; onLoadStart and
		// loadInBackground both return early for null.
		mLoader.load(mLeftIconKey, this);
		mRightIconKey = getRightIconKey();
		mLoader.load(mRightIconKey, this);
	}
	
	private Object getLeftIconKey(){
		// Key is the icon URL of item 0; null when the data or its list is missing or empty.
		if(getData() == null || getData().getList() == null || getData().getList().size() < 1) {
			return null;
		}
		return getData().getList().get(0).getIconUrl();
	}
	
	private Object getRightIconKey(){
		if(getData() == null || getData().getList() == null || getData().getList().size() < 2) {
			return null;
		}
		return getData().getList().get(1).getIconUrl();
	}

	@Override
	public Drawable getCachedImage(Object key) {
		// When shouldDisplayImage is false nothing is served from the memory cache.
		if(!shouldDisplayImage()) {
			return null;
		}
		Drawable drawable = ImageMemCache.getImage(key);
		if(drawable != null) {
			if(key != null){
				// A cache hit for a current key sets that side's flag, which onLoadComplete reads
				// to set the image without animation and to skip the display report.
				if(key.equals(getLeftIconKey()) && !mLeftLoaded){
					mLeftLoaded = true;
				}else if(key.equals(getRightIconKey()) && !mRightLoaded){
					mRightLoaded = true;
				}
			}
		}
		return drawable;
	}
	
	@Override
	public Drawable loadInBackground(Object key) {
		if(key == null) {
			return null;
		}
		// The on-disk file name is the decimal hashCode of the key, and the key must be a String
		// URL for the download cast below.
		String fileName = String.valueOf(key.hashCode());
		Drawable d = AsyncImageLoader.loadLocalImage(getActivity(), 
				fileName, false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_DOUBLE_IMAGELOAD);
		if(d != null) {
			return d;
		}
		return AsyncImageLoader.downloadImage(getActivity(), fileName, 
				(String)key, false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_DOUBLE_IMAGELOAD);
	}
	
	@Override
	public boolean onLoadStart(Object key) {
		if(key == null) {
			return false;
		}
		// Loads for keys that no longer belong to this row are refused, as are all loads while
		// images should not be displayed.
		if(key.equals(getLeftIconKey()) || key.equals(getRightIconKey())) {
			return shouldDisplayImage();
		}
		return false;
	}
	
	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		if(key == null) {
			return;
		}
		// Each finished drawable is put into ImageMemCache and kept there, then set on the side
		// whose current key matches.
		if(key.equals(getLeftIconKey())) {
			ImageMemCache.putImage(key, drawable);
			ImageMemCache.keepImage(drawable);
			// A cache hit was already shown, so the flag is consumed and no display is reported; a
			// fresh load animates and reports the display only while the row is displayed.
			if(mLeftLoaded){
				setLetIconImage(drawable, false);
				mLeftLoaded = false;
			}else{
				setLetIconImage(drawable, true);
				if(isDisplayed()){
					analysisDisplay(0);
				}
			}
		}else if(key.equals(getRightIconKey())){
			ImageMemCache.putImage(key, drawable);
			ImageMemCache.keepImage(drawable);
			if(mRightLoaded){
				setRightIconImage(drawable,false);
				mRightLoaded = false;
			}else{
				setRightIconImage(drawable, true);
				if(isDisplayed()){
					analysisDisplay(1);
				}
			}
		}
	}
	
	@Override
	public void setPosition(int pos) {
		mPosition = pos;
		// A position change reports both images at once; analysisDisplay drops items not marked
		// for ad analysis.
		analysisDisplay(0);
		analysisDisplay(1);
	}
	
	/**
	 * Reports the display of an ad banner.
	 * @param pos 0 for the left image, 1 for the right image
	 */
	protected void analysisDisplay(int pos) {
		DoubleColumnsBanner info = getData();
		// At least two items are required, so a row holding one item reports nothing; getList must
		// not be null here.
		if ( info == null || info.getList().size() < 2 ) {
			return;
		}
		if ( pos != 0 && pos != 1 ) {
			return;
		}
		BaseInfo item = info.getList().get(pos);
		// The instanceof test also skips a null item.
		if ( item instanceof BaseInfo ) {
			if ( item.isAdsAnalysis() ) {
				// The displayed flag records whether the image was already in memory when the
				// display is reported.
				item.setImgDisplayed(isImageInMem(pos));
				AdsAnalyze.getInstance().displayed(item);
			}
		}
	}
	
	/**
	 * Whether the image is already in the memory cache.
	 * @param dot 0 for the left image, 1 for the right image
	 */
	protected boolean isImageInMem(int dot) {
		// Any value other than 0 selects the right key.
		Object key = dot == 0 ? getLeftIconKey() : getRightIconKey();
		Drawable d = ImageMemCache.getImage(key);
		return d != null;
	}
	
	@Override
	public void cancelLoadImages() {
		// Flags are cleared so a later load takes the animated, reporting path.
		mLeftLoaded = false;
		mRightLoaded = false;
		mLoader.cancel(mLeftIconKey, this);
		mLoader.cancel(mRightIconKey, this);
	}
	
	private class LeftIconOnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(getData().getList() == null || getData().getList().size() < 1) {
				return;
			}
			// List elements are DoubleColumnsBanner items themselves; item 0 is the left image,
			// item 1 the right.
			DoubleColumnsBanner bannerInfo = getData().getList().get(0);
			AdsAnalyze.getInstance().clicked(bannerInfo);
			jumpToActivity(bannerInfo);
		}
	}
	
	private class RightIconOnClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(getData().getList() == null || getData().getList().size() < 2) {
				return;
			}
			DoubleColumnsBanner bannerInfo = getData().getList().get(1);
			AdsAnalyze.getInstance().clicked(bannerInfo);
			jumpToActivity(bannerInfo);
		}
	}
	
	/**
	 * Opens the target of the clicked banner.
	 * @param data the clicked banner
	 */
	private void jumpToActivity (DoubleColumnsBanner data) {
		// The click path node is only recorded when a listener is set on this holder.
		if(mListener != null) {
			PathAnalysis.append(getBannerFourIconClickNode());
		}
		// Ad info is copied into the launch parameters before they are passed to launch.
		data.adsInfoCopy(data.getLaunchParam());
		mLaunchManager.launch(data.getLaunchParam(), data.getPosition(), getActivity(), 1, data.getId());
	}
	
	/**
	 * Path node recorded for image clicks; 0 here.
	 */
	public long getBannerFourIconClickNode() {
		return 0;
	}
}
