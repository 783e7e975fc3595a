/*
 * Base for list-item holders: each one keeps its activity, bound data, adapter and list position.
 * setPosition stores the position and, when the data is a BaseInfo flagged for ads analysis,
 * reports a display to AdsAnalyze. Subclasses can filter out repeat reports at position 0. The two
 * gif helpers swap a holder between a static icon and a cached animated gif, taking the pause
 * state from the adapter. isDisplayed asks the adapter or its list whether the holder is on
 * screen. getUIThemeDrawable supplies tinted drawables for theming.
 */
package com.priravan.market.ui.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.common.util.LogUtils;
import com.priravan.market.analysis.ads.AdsAnalyze;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.model.BaseInfo;
import com.priravan.market.model.DetailThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.util.ImageUtils;

import java.util.List;

public abstract class BaseHolder<Data> {
	public static final int STATE_UNDEFINED = -1;
	public static final int STATE_DOWNLOAD = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_INSTALL = 2;
	public static final int STATE_INSTALLING = 3;
	public static final int STATE_INSTALLED = 4;
	public static final int STATE_UPDATE = 5;
	public static final int STATE_PAUSED = 6;
	public static final int STATE_WAITING = 7;
	public static final int STATE_FAILED = 8;
	public static final int STATE_TO_VALIDATE = 9;
	public static final int STATE_VALIDATING = 10;
	
	public static final int PRO_STATE_NORMAL = 0;
	public static final int PRO_STATE_YELLOW = 1;
	public static final int PRO_STATE_GRAY = 2;
	public static final int PRO_STATE_RED = 3;
	
	/**
	 * One-shot flag: the next setGifIcon call copies it into the gif view's animated field and
	 * then resets it to false.
	 */
	protected boolean isGifAnim = false;
	protected MarketBaseActivity mActivity;
	private GifImageView mGifIcon;
	private Data mData;	
	protected ImageListAdapter mAdapter;
	
	protected int mPosition;
	
	protected boolean isInHeader = false; 
	/**
	 * Records whether setPosition has ever run, so that with repeat filtering on, position 0 is
	 * reported only once.
	 */
	private boolean hasSetPos = false;
	
	private boolean hasAdAnalysis = false;
	
	public BaseHolder(MarketBaseActivity act, Data data) {
		this(act, data, null);
	}
	
	public BaseHolder(MarketBaseActivity act, Data data, ImageListAdapter adapter) {
		this(act, data, adapter, false);
	}
	
	public BaseHolder(MarketBaseActivity act, Data data, ImageListAdapter adapter, boolean isInHeader) {
		mActivity = act;
		mData = data;
		setAdapter(adapter);
		this.isInHeader = isInHeader;
	}
	

	public MarketBaseActivity getActivity(){
		return mActivity;
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	/** Shows the holder's data in its views; holders that show data override it. */
	public void setupHolder() {
	}

	public void setPosition(int position) {
		setPosition(position, true);
	}
	
	public void setPosition(int position, boolean doAnalysis) {
		mPosition = position;
		
		if (doAnalysis) {
			// With filterRepeatGetHolder false, which is the default, every call reports. When it
			// is true, header holders and positions above 0 always report, but position 0 reports
			// only on the first call; for example, setPosition(0) twice reports once.
			if (!filterRepeatGetHolder() || (isInHeader || (!hasSetPos && position == 0) || position > 0)) {
				analysisDisplay();
			}
		}
		// This is set even when doAnalysis is false, so a silent first call uses up the one
		// position-0 report.
		hasSetPos = true;
	}
	
	protected boolean isAdAnalysis() {
		return hasAdAnalysis;
	}
	
	protected void setAdAnalysis(boolean doAnalysis) {
		hasAdAnalysis = doAnalysis;
	}
	
	protected void onHolderDestroy() {
		
	}
	
	protected void analysisDisplay() {
		if (getData() instanceof BaseInfo) {
			analysisDisplay((BaseInfo)getData(), isImageInMem());
		}
	}
	
	protected void analysisDisplay(BaseInfo data) {
		analysisDisplay(data, isImageInMem());
	}
	
	/**
	 * Only data flagged for ads analysis is reported. The position and whether its image was
	 * already in memory are stamped on it before it is handed to AdsAnalyze.
	 */
	protected void analysisDisplay(BaseInfo data, boolean imgdisplayed) {
		if (data == null) {
			return;
		}
		if (data.isAdsAnalysis()) {
			data.setLocation(mPosition);
			data.setImgDisplayed(imgdisplayed);
			AdsAnalyze.getInstance().displayed(data);
		}
	}
	
	/**
	 * By default the image counts as not in memory, and subclasses may override this. The BaseInfo
	 * overload ignores its argument and delegates here.
	 */
	protected boolean isImageInMem() {
		return false;
	}
	
	protected boolean isImageInMem(BaseInfo data) {
		return isImageInMem();
	}
	
	protected boolean filterRepeatGetHolder() {
		return false;
	}
	
	public Data getData(){
		return mData;
	}

	public void setData(Data data){
		this.mData = data;
	}

	public Context getThemeContext(){
		return mActivity;
	}
	
	public Resources getThemeResources() {
		return mActivity.getResources();
	}
	
	public View inflate(int resource) {
		return mActivity.inflate(resource);
	}
	
	public Drawable getGifIcon(String url){
		return getGifIcon(url, AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
	}
	
	/**
	 * Non-gif URLs return null. The cache key is the decimal string of the URL's hashCode, and the
	 * URL itself is passed as both source arguments.
	 */
	public Drawable getGifIcon(String url, AsyncImageLoader.EImageLoaderType type){
		Drawable gifDrawable = null;
    	if(ImageUtils.isGifFile(url)){
			String key = String.valueOf(url.hashCode());
			gifDrawable = ImageUtils.getGifIcon(getActivity(), url, url, key, type);
    	}
		return gifDrawable;
	}
	
	public void setGifIcon(IconView iconview,GifImageView gifimgview,
			Drawable defaultDraw,boolean settingPause,
			String url,ImageListAdapter adapter,boolean hasCachedGif){
		// Besides the gif view, this also replaces the stored adapter with the one passed in,
		// possibly null.
		mGifIcon = gifimgview;
		mAdapter = adapter;
		// The gif view is shown only when the URL is a gif, ImageMemCache already holds its icon,
		// and the caller reports it cached. Otherwise the gif view is hidden and the icon view
		// shows the default drawable. isGifAnim is reset in both branches.
		if(ImageUtils.isGifFile(url)&&
				ImageMemCache.getGifIcon(url)!=null&&hasCachedGif){
			mGifIcon.animated = isGifAnim;
			iconview.setVisibility(View.INVISIBLE);
			mGifIcon.setVisibility(View.VISIBLE);
			mGifIcon.setMovieByteDrawable(url);
			isGifAnim = false;
			// The pause state follows the adapter's gif state; without an adapter, the gif view's
			// pause state is left as it was.
			if(mAdapter!=null)
				mGifIcon.setPaused(mAdapter.getGifState());
		} else {
			isGifAnim = false;
        	mGifIcon.setVisibility(View.INVISIBLE);
        	iconview.setVisibility(View.VISIBLE);
			iconview.setForegroundDrawable(defaultDraw,settingPause);
		}
	}
	
	public void refreshGifState(){
		refreshGifState(mAdapter,mGifIcon);
	}
	
	public static void refreshGifState(ImageListAdapter adapter,GifImageView icon){
		// This is a no-op unless both the adapter and the icon exist and the icon is visible.
		if(adapter==null||icon==null||icon.getVisibility()!=View.VISIBLE){
			return;
		}
		icon.setPaused(adapter.getGifState());
		LogUtils.e(icon+" mGifIcon setPaused "+adapter.getGifState());
	}
	
	public boolean isDisplayed() {
		boolean result = false;
		// A header holder counts as displayed while the list's first visible position is 0. Any
		// other holder counts when the adapter's displayed-item list contains it. Without an
		// adapter, the result is false.
		if (isInHeader && getAdapter() != null && getAdapter().getListView() != null) {
			if (getAdapter().getListView().getFirstVisiblePosition() == 0){
				result = true;
			}
		} else if(getAdapter()!=null) {
			List<ImageItem> displayedList = getAdapter().getDisplayedItems();	
			if(displayedList!=null){
	    		/*
	    		 * 检测自身是否为显示状态
	    		 */
	    		if(displayedList.contains(this)){
	    			result = true;
	    		}
	    	}
		}
		
		return result;
	}	
	
	public ImageListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ImageListAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
	
	public GifImageView getGifIcon() {
		return mGifIcon;
	}

	public void setGifIcon(GifImageView mGifIcon) {
		this.mGifIcon = mGifIcon;
	}
	
	private View bound;
	public View getBounds(){
		// Each call creates a new view and replaces bound, so setBoundGone hides only the most
		// recently returned one.
		bound = new View(getActivity());
		bound.setBackgroundResource(R.drawable.item_round_backgroud_selector);
		return bound;
	}

	protected void setBoundGone() {
		if(bound!=null){
			bound.setVisibility(View.GONE);
		}
	}
	/**
	 * @param tintColor 连带透明度的颜色值
	 */
	public Drawable getUIThemeDrawable(int drawableId,int tintColor) {
		Drawable unwrappedDrawable = ContextCompat.getDrawable(getActivity(), drawableId);
		Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable.mutate());
		// The drawable is mutated first so other users of the same shared drawable keep their
		// colour. From Lollipop on it is tinted; before that a colour filter is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			DrawableCompat.setTint(wrappedDrawable, tintColor);
	    } else {
	    	Drawable mutableWrappedDrawable = wrappedDrawable.mutate();
	    	mutableWrappedDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
	    }
		return wrappedDrawable;
	}
	
	/**
	 * The default does nothing; holders with themeable views override it.
	 */
	public void changeUITheme(DetailThemeInfo themeInfo) {}
}
