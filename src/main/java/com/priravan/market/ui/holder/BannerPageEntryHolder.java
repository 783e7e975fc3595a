/*
 * Builds one row of a page-entry list: a default icon, a title, a one-line hint, and a right-side
 * badge that is a gif, a small icon or a red point. setupHolder fills the texts, picks the badge
 * and calls loadImages, which asks the shared AsyncImageLoader for the icon plus the gif or
 * small-icon URL. The loader calls back into getCachedImage, loadInBackground, onLoadStart and
 * onLoadComplete, and these match the URL against the current data to choose the target view. A
 * click launches the entry through LaunchManager and, when the red point is up, saves the entry's
 * timestamp in DataPrefBranch.
 */
package com.priravan.market.ui.holder;

import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrenex.market.R;

import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.util.StringUtils;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.LaunchManager;
import com.priravan.market.model.BannerEntryInfo;
import com.priravan.market.persist.DataPrefBranch;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;

public class BannerPageEntryHolder extends BaseHolder<BannerEntryInfo> implements ImageItem,
   																			        AsyncImageLoader.ImageLoader,
   																			        View.OnClickListener  {
	
	private LinearLayout mRootView;
	private ImageView mIconView;
	private ImageView mSmallIconView;
	private ImageView mRedPointView;
	private GifImageView mGifView;
	private TextView mTitleView;
	private TextView mHintView;
	
	/**
	 * Holds saved per-entry timestamps; the red point shows while an entry's own timestamp is
	 * newer than the saved one.
	 */
	private DataPrefBranch mPref;
	
	/**
	 * Shared loader; this holder is the callback passed with every request it makes.
	 */
	private AsyncImageLoader mLoader;

	public BannerPageEntryHolder(MarketBaseActivity mActivity, BannerEntryInfo data) {
		super(mActivity, data);
		mPref = DataPrefBranch.getInstance(mActivity.getApplicationContext());
		mLoader = AsyncImageLoader.getInstance(mActivity);
		// Building the views in the constructor means every view field is set once construction
		// ends.
		initView();
	}

	public void initView() {
		mRootView = new LinearLayout(getActivity());
		mRootView.setOrientation(LinearLayout.VERTICAL);
		mRootView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_list_item));
		mRootView.setOnClickListener(this);
		
		RelativeLayout rl = new RelativeLayout(getActivity());
		int padding = getActivity().getThemeDimensionPixel(R.dimen.list_icon_padding_left);
		rl.setPadding(padding, 0, padding, 0);
		rl.setGravity(Gravity.CENTER_VERTICAL);
		// The row fills the width and is a fixed 62 dp high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity().dip2px(62));
		mRootView.addView(rl, params);
		
		mIconView = new ImageView(getActivity());
		// The fixed ids 100, 101 and 102 exist so RIGHT_OF and LEFT_OF rules can refer to the
		// icon, gif and title; they must stay distinct inside rl.
		int id = 100;
		mIconView.setId(id);
		mIconView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.ic_app_default));
		
		int iconSize = getActivity().getThemeDimensionPixel(R.dimen.manage_icon_size);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(iconSize, iconSize);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(mIconView, params1);
		
		// The red point, small icon and gif share the right-edge slot, the point inset 8 dp;
		// setupHolder keeps at most one of them visible.
		mRedPointView = new ImageView(getActivity());
		mRedPointView.setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_msg_bubble));
		mRedPointView.setVisibility(View.INVISIBLE);
		params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.rightMargin = mActivity.dip2px(8);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(mRedPointView, params1);

		mSmallIconView = new ImageView(getActivity());
		mSmallIconView.setVisibility(View.INVISIBLE);
		int tagSize = getActivity().dip2px(20);
		params1 = new RelativeLayout.LayoutParams(tagSize, tagSize);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(mSmallIconView, params1);
		
		mGifView = new GifImageView(getActivity());
		mGifView.setGifViewParams(tagSize, tagSize);
		int gifid = 101;
		mGifView.setId(gifid);
		mGifView.setVisibility(View.INVISIBLE);
		params1 = new RelativeLayout.LayoutParams(tagSize, tagSize);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.addView(mGifView, params1);
		
		mTitleView = new TextView(getActivity());
		int titleViewId = 102;
		mTitleView.setId(titleViewId);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getThemeDimensionPixel(R.dimen.general_rule_f_6));
		mTitleView.setTextColor(mActivity.getThemeColor(R.color.general_rule_c_5));
		mTitleView.setLines(1);
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
		params1.leftMargin = mActivity.getThemeDimensionPixel(R.dimen.manage_icon_tv);
		rl.addView(mTitleView, params1);
		
		mHintView = new TextView(getActivity());
		mHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.dip2px(14));
		mHintView.setTextColor(0xffa6a6a6);
		mHintView.setLines(1);
		mHintView.setEllipsize(TextUtils.TruncateAt.END);
		params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_VERTICAL);
		params1.addRule(RelativeLayout.RIGHT_OF, mTitleView.getId());
		// The hint fills the space between the title and the gif slot, so a long hint is cut with
		// an ellipsis before it reaches the badge; the slot still takes space while invisible.
		params1.addRule(RelativeLayout.LEFT_OF, mGifView.getId());
		params1.leftMargin = mActivity.dip2px(6);
		params1.rightMargin = mActivity.dip2px(6);
		rl.addView(mHintView, params1);
	}
	
	public void setIconView(Drawable drawable){
		if(mIconView != null){
			mIconView.setBackgroundDrawable(drawable);
		}
	}
	
	public void setSmallIconViewDrawable(Drawable drawable){
		if(mSmallIconView != null){
			mSmallIconView.setImageDrawable(drawable);
		}
	}
	
	
    public String getSmallIconUrl() {
    	if(getData() == null)return null;
		return getData().getSmallIconUrl();
	}
    
    public String getSmallGifUrl() {
    	if(getData() == null)return null;
		return getData().getSmallGifUrl();
	}
    
    public String getIconUrl() {
    	if(getData() == null)return null;
    	return getData().getIconUrl();
    }
    
	@Override
	public void loadImages() {
		// Resets to the default icon before loading, so a reused row does not keep the previous
		// entry's icon until the new one arrives.
		mLoader.cancel(getIconUrl(), this);
		setIconView(mActivity.getThemeDrawable(R.drawable.ic_app_default));
		mLoader.load(getIconUrl(), this);
		// At most one badge image is requested, with the gif taking priority over the small icon
		// as in setupHolder.
		if(!StringUtils.isEmpty(getSmallGifUrl())){
			mLoader.load(getSmallGifUrl(), this);
		}else if(!StringUtils.isEmpty(getSmallIconUrl())){
	    	mLoader.load(getSmallIconUrl(), this);
	    }
	}

	@Override
	public void cancelLoadImages() {
		mLoader.cancel(getIconUrl(), this);
		if(!StringUtils.isEmpty(getSmallGifUrl())){
			mLoader.cancel(getSmallGifUrl(), this);
		}else if(!StringUtils.isEmpty(getSmallIconUrl())){
			mLoader.cancel(getSmallIconUrl(), this);
		}
	}
	
	@Override
	public Drawable getCachedImage(Object data) {
		// Looks up the memory cache by the URL object itself.
		return ImageMemCache.getImage(data);
	}

	@Override
	public Drawable loadInBackground(Object data) {
		// The gif URL goes to getGifIcon; onLoadComplete then takes a Movie for it from
		// ImageMemCache and ignores the returned drawable.
		if(data.equals(getSmallGifUrl())){
			return getGifIcon(getSmallGifUrl(),
					          AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
		}
		// Other URLs are keyed locally by the decimal string of their hashCode; a local copy is
		// tried first, and only a miss downloads.
		String key = String.valueOf(data.hashCode());
		Drawable img = AsyncImageLoader.loadLocalImage(getActivity(), key, false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
		if(img != null){
			return img;
		}
		return AsyncImageLoader.downloadImage(getActivity(), key, (String)data, false, AsyncImageLoader.EImageLoaderType.ICON_BANNER_SINGLE_IMAGELOAD);
	}

	@Override
	public boolean onLoadStart(Object data) {
		// Returns true only if the URL equals one of the current data's three URLs; a null URL in
		// the data simply fails to match.
		return data.equals(getIconUrl())
			|| data.equals(getSmallGifUrl())
			|| data.equals(getSmallIconUrl());
	}

	@Override
	public void onLoadComplete(Object data, Drawable d) {
		// The first matching branch wins, so a URL used by both the icon and a badge updates only
		// the icon. Loaded icons are stored with putIcon and also passed to keepIcon.
		if(data.equals(getIconUrl())){
			ImageMemCache.putIcon(data, d);
			ImageMemCache.keepIcon(d);
			setIconView(d);
		}else if(data.equals(getSmallGifUrl()) && ImageMemCache.getGifIcon(getSmallGifUrl()) != null){
			Movie movie = ImageMemCache.getGifIcon(getSmallGifUrl());
			if(movie != null){
				mGifView.setMovie(movie);
			}
		}else if(data.equals(getSmallIconUrl())){
			ImageMemCache.putIcon(data, d);
			ImageMemCache.keepIcon(d);
			setSmallIconViewDrawable(d);
		}
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	public void setupHolder() {
		BannerEntryInfo data = getData();
		if(data == null)return;
		mTitleView.setText(data.getTitle());
		mHintView.setText(StringUtils.isEmpty(data.getHint()) ? "" : data.getHint());
		
		// Badge priority is gif, then small icon, then the red point when the entry's timestamp
		// beats the saved one; for example, 5 against a saved 3 shows the point, while equal
		// values show no badge.
		if(!StringUtils.isEmpty(data.getSmallGifUrl())){
			mRedPointView.setVisibility(View.INVISIBLE);
			mSmallIconView.setVisibility(View.INVISIBLE);
			mGifView.setVisibility(View.VISIBLE);
		}else if(!StringUtils.isEmpty(data.getSmallIconUrl())){
			mGifView.setVisibility(View.INVISIBLE);
			mRedPointView.setVisibility(View.INVISIBLE);
			mSmallIconView.setVisibility(View.VISIBLE);
		}else if(data.getTimeStamp() > mPref.getPageEntryTimeStamp(data.getId())){
			mRedPointView.setVisibility(View.VISIBLE);
			mGifView.setVisibility(View.INVISIBLE);
			mSmallIconView.setVisibility(View.INVISIBLE);
		}else{
			mRedPointView.setVisibility(View.INVISIBLE);
			mGifView.setVisibility(View.INVISIBLE);
			mSmallIconView.setVisibility(View.INVISIBLE);
		}
		loadImages();
	}


	@Override
	public void onClick(View v) {
		final BannerEntryInfo data = getData();
		if(data == null)return;
		LaunchManager.getInstance().launch(getData().getLaunchParam(), getData().getPosition(), getActivity(), 1, getData().getId());
		// Only an entry whose point is showing and still newer than the saved time is marked seen.
		// The final local data keeps the saved timestamp tied to the clicked entry, even if the
		// holder is rebound during the 500 ms delay.
		if(mRedPointView.getVisibility() == View.VISIBLE
		  && data.getTimeStamp() > mPref.getPageEntryTimeStamp(data.getId())){
			mActivity.postDelayed(new Runnable() {
				@Override
				public void run() {
					DataPrefBranch.getInstance(mActivity.getApplicationContext())
										 .savePageEntryTimeStamp(data.getId(), data.getTimeStamp());
					mRedPointView.setVisibility(View.GONE);
				}
			}, 500);
		}
	}
	
	
}
