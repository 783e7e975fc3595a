/*
 * Builds a search-result list row that adds, below the base app-info row, either an embedded video
 * player or a strip of three screenshot thumbnails, depending on the app's isIsVideoUnder flag.
 * The views are built once in createItemView from the constructor's data, and setData rebinds the
 * same views when the row is reused for another app. Thumbnail URLs come from the Wi-Fi list or
 * the normal list depending on connectivity, with the other list as fallback. Each
 * ScreenImageFrame loads its picture through AsyncImageLoader callbacks keyed by its current URL.
 * Tapping a frame opens either VideoActivity or ScreenshotsActivity.
 */
package com.priravan.market.ui.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralrenex.market.R;

import com.priravan.common.net.Connectivity;
import com.priravan.common.ui.widget.ImageItem;
import com.priravan.common.ui.widget.ImageListAdapter;
import com.priravan.market.analysis.path.PathAnalysis;
import com.priravan.market.async.AsyncImageLoader;
import com.priravan.market.async.UnimportantTaskExecutor;
import com.priravan.market.control.ImageMemCache;
import com.priravan.market.control.SettingsManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.VideoInfo;
import com.priravan.market.net.protocol.PostOnlineAnalysisProtocol;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.adapter.AppInfoListAdapter;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchThumbnailsHolder extends AppInfoHolder {
	
	private LinearLayout bottomContainer;
	/**
	 * Display width minus 40dp, set only in the thumbnail branch; each frame is a third of it wide
	 * and 180dp tall.
	 */
	protected int mScreenWidth;
	/**
	 * Frames kept in position order, so index i is thumbnail i; it stays empty when fewer than
	 * three URLs were available at construction, which is what setData checks before building
	 * frames later.
	 */
	private List<ScreenImageFrame> listImgView = new ArrayList<ScreenImageFrame>(3);
	protected RelativeLayout mLayoutScreen;
	protected MarketBaseActivity mActivity;	
	protected BannerVideoPlayHolder mVideoHolder;	
	
	/**
	 * Views are built right away from the data passed here, so the video-or-thumbnail choice
	 * follows this first AppInfo.
	 */
	public SearchThumbnailsHolder(MarketBaseActivity activity, ImageListAdapter adapter,
			AppInfo data) {
		super(activity, adapter, data);
		mActivity = activity;
		createItemView();
	}

	public void createItemView() {
		bottomContainer = new LinearLayout(mActivity);
		bottomContainer.setGravity(Gravity.LEFT);
		bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
		bottomContainer.setPadding(0, 0, mActivity.getThemeDimensionPixel(R.dimen.list_item_padding_left_right), 0);
		
		// Marks the source position as 0 and opens the details screen, doing nothing for
		// historical versions or when no adapter is attached; the adapter must be an
		// AppInfoListAdapter for the cast below.
		bottomContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AppInfo info = getData();
				info.setSrcPosition(0);
				if(info.isHistoricalVersion()){
					return;
				}
				if(getAdapter() == null){
					return;
				}
				
				// Records a path marker before navigating, so the analysis path includes this
				// click.
				PathAnalysis.append(6356998L);
				((AppInfoListAdapter)getAdapter()).enterDetail(info);
			}
			
		});
		
		// Video mode places the BannerVideoPlayHolder's root below the base container inside the
		// base root view, which must be a RelativeLayout for the cast and the BELOW rule.
		if(getData().isIsVideoUnder()){			
			RelativeLayout parent = (RelativeLayout)super.getRootView();
			RelativeLayout.LayoutParams lp = 
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, getContainer().getId());
	        lp.leftMargin = lp.rightMargin = getActivity().getDimensionPixel(R.dimen.list_icon_padding_left);
	        
	        mVideoHolder = new BannerVideoPlayHolder(getActivity(), getAdapter().getListView(), getAdapter(), 
	        		getData().getTopVideoInfo(), false, false);
			
	        parent.addView(mVideoHolder.getRootView(), lp);
	        mVideoHolder.setupHolder();		
		} else {
			//app截图
			DisplayMetrics display = getActivity().getResources().getDisplayMetrics();
			// Example: 1080px wide at density 3 gives 1080 - 120 = 960, so each thumbnail frame is
			// 320px wide.
			mScreenWidth = display.widthPixels - getActivity().dip2px(40);
			mLayoutScreen = new RelativeLayout(getActivity());
			mLayoutScreen.setId(R.id.download_search_screen);
			
			LinearLayout layoutPics = new LinearLayout(getActivity());
			layoutPics.setId(R.id.app_screen_thumbnails_container);
			layoutPics.setPadding(0, getActivity().dip2px(10), getActivity().dip2px(10), 0);
			
			// Prefers the Wi-Fi list on Wi-Fi and the normal list otherwise, falling back to the
			// other list when the preferred one is null or has fewer than three entries. Example:
			// on Wi-Fi with 2 Wi-Fi URLs and 5 normal URLs, the normal list is used.
			List<String> urls = null;
			//如果是wifi联网就显示高清图，否则显示低清图
			if (Connectivity.getInstance(getActivity()).isWifiConnected()) {
				urls = ((AppInfo)getData()).getThumbnailsWIFI();
				if (urls == null || urls.size() < 3) {
					urls = ((AppInfo)getData()).getThumbnails();
				}
			} else {
				urls = ((AppInfo)getData()).getThumbnails();
				if (urls == null || urls.size() < 3) {
					urls = ((AppInfo)getData()).getThumbnailsWIFI();
				}
			}
			
			// Only the first three URLs are shown; if neither list has three, no frames are built
			// and the strip stays empty here.
			if(urls != null && urls.size() >= 3){
				for (int i = 0; i < 3; i++) {
					ScreenImageFrame imgFrame = new ScreenImageFrame(getActivity(), urls.get(i), i);
					
					imgFrame.setDuplicateParentStateEnabled(true);
					
					LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(mScreenWidth / 3, getActivity().dip2px(180));
					imgLayoutParams.leftMargin = getActivity().dip2px(10);
					layoutPics.addView(imgFrame, imgLayoutParams);
					listImgView.add(i, imgFrame);
				}				
			}
			
			//上面的分割线
			View topLine1 = new View(getActivity());
			topLine1.setBackgroundResource(R.drawable.divider);
			// A fixed id lets the screenshot container's BELOW rule refer to this divider.
			topLine1.setId(11);
			RelativeLayout.LayoutParams layoutLine = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			
			mLayoutScreen.addView(topLine1, layoutLine);
			
			//屏幕截图
			RelativeLayout.LayoutParams layoutScreen = 
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutScreen.addRule(RelativeLayout.BELOW, topLine1.getId());
	        mLayoutScreen.addView(layoutPics, layoutScreen);
	        
	        RelativeLayout.LayoutParams layoutThumbline1 = 
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        // The thumbnail block sits below the base row's container in the same RelativeLayout
	        // parent.
	        layoutThumbline1.addRule(RelativeLayout.BELOW, getContainer().getId());
			RelativeLayout parent = (RelativeLayout)super.getRootView();
			parent.addView(mLayoutScreen, layoutThumbline1);
			
			//新品首发
			View viewNews = (View)creatNewsView();
			if(viewNews != null){
				RelativeLayout.LayoutParams layoutNews = 
						new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutNews.addRule(RelativeLayout.BELOW, layoutPics.getId());
				mLayoutScreen.addView(viewNews, layoutNews);			
			}			
		}
	}
	
	@Override
	public void setData(AppInfo data) {
		super.setData(data);
		
		if(getData().isIsVideoUnder()){
            mVideoHolder.setData(getData().getTopVideoInfo());
            mVideoHolder.setupHolder();
		} else {
			List<String> mOldThumbsWifi = null;
			if (Connectivity.getInstance(getActivity()).isWifiConnected())
			{
				mOldThumbsWifi = ((AppInfo) getData()).getThumbnailsWIFI();
				if (mOldThumbsWifi == null || mOldThumbsWifi.size() < 3) {
					mOldThumbsWifi = ((AppInfo) getData()).getThumbnails();
				}
			} else {
				mOldThumbsWifi = ((AppInfo) getData()).getThumbnails();
				if (mOldThumbsWifi == null || mOldThumbsWifi.size() < 3) {
					mOldThumbsWifi = ((AppInfo) getData()).getThumbnailsWIFI();
				}
			}
			if(mOldThumbsWifi == null || mOldThumbsWifi.size() < 3){
				mLayoutScreen.setVisibility(View.GONE);
				return;
			}
			mLayoutScreen.setVisibility(View.VISIBLE);
			View view = mLayoutScreen.findViewById(R.id.app_screen_thumbnails_container);
			
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				// Frames are built here only for rows whose first data had too few URLs, so frames
				// are never added twice.
				if (listImgView.size() == 0) {
					for (int i = 0; i < 3; i++) {
						ScreenImageFrame imgFrame = new ScreenImageFrame(getActivity(), mOldThumbsWifi.get(i), i);
						
						imgFrame.setDuplicateParentStateEnabled(true);
						
						LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(mScreenWidth / 3, getActivity().dip2px(180));
						imgLayoutParams.leftMargin = getActivity().dip2px(10);
						vg.addView(imgFrame, imgLayoutParams);
						listImgView.add(i, imgFrame);
					}
				}
			}

			for (int i = 0 ; i < 3 ; i++) {
				if (listImgView.size() > i) {
					ScreenImageFrame frame = listImgView.get(i);
					// Recomputes isVideo for the new data before the URL is swapped; the play
					// cover itself exists only if it was created in the frame's constructor.
					frame.clearData(i);
					frame.setUrl(mOldThumbsWifi.get(i));
					frame.loadImages();
				}
			}
		}
	}


	public BannerVideoPlayHolder getVideoHolder() {
        return mVideoHolder;
    }

	@Override
	public void loadImages() {
		super.loadImages();
		
		// Branches on the current data's flag; the video path relies on mVideoHolder having been
		// created in createItemView.
		if(getData().isIsVideoUnder()){
			mVideoHolder.loadImages();
		} else {
			refreshFrameState();
		}
	}
	
	@Override
	public void refreshGifState() {
		super.refreshGifState();
		if(getData().isIsVideoUnder()){
			mVideoHolder.refreshGifState();
		} else {
			refreshFrameState();
		}
	}

	/**
	 * Applies the adapter's GIF pause state to each frame, then restarts its load, which cancels
	 * any pending request for the same URL first.
	 */
	private void refreshFrameState() {
		for (int i = 0; i < listImgView.size(); i++) {
			ScreenImageFrame frame = listImgView.get(i);
			frame.setGifState();
			frame.loadImages();
		}
	}

	/**
	 * One thumbnail cell: the static image is drawn as the frame's foreground, a GifImageView on
	 * top plays animated thumbnails, and a play-icon cover is added for the video slot. Loader
	 * callbacks compare against mUrl, so results for a URL the frame no longer shows are dropped.
	 */
	public class ScreenImageFrame extends ImageFrame implements AsyncImageLoader.ImageLoader, ImageItem, View.OnClickListener {
		private GifImageView mGifIcon;
		private ImageView mCover;
		private String mUrl;
		private boolean isVideo = false;
		private int mPosition;

		public ScreenImageFrame(Context context, String url, int position) {
			super(context);
			mUrl = url;
			this.mPosition = position;
			// Sets isVideo before the cover check below, so only a frame built at position 0 with
			// a non-empty video list gets a cover.
			clearData(position);
			// 按照apk播放gif的容器
			mGifIcon = new GifImageView(SearchThumbnailsHolder.this.getThemeContext()) {
				private boolean mLayouted = false;

				@Override
				public void requestLayout() {
					if (!mLayouted)
						super.requestLayout();
				}

				@Override
				protected void onLayout(boolean changed, int left, int top,
						int right, int bottom) {
					mLayouted = true;
					super.onLayout(changed, left, top, right, bottom);
				}
			};

			mGifIcon.setId(R.id.list_gif_icon);
			// 动画默认播放
			mGifIcon.animated = true;
			mGifIcon.setGifViewParams(mScreenWidth / 3, mActivity
				.dip2px(180));
			addView(mGifIcon, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if(isVideo){
				mCover = new ImageView(getActivity());
				mCover.setScaleType(ImageView.ScaleType.CENTER);
				mCover.setBackgroundResource(R.drawable.bg_video_thumb);
				mCover.setImageResource(R.drawable.ic_play01);
				mCover.setVisibility(View.GONE);
				addView(mCover, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			
			setOnClickListener(this);
		}
		
		public void setUrl(String url){
			mUrl = url;
		}
		
		/**
		 * isVideo becomes true only for position 0 when the video URL list is non-empty. Example:
		 * with one video, position 0 gives true and positions 1 and 2 give false.
		 */
		public void clearData(int position){			
			if(((AppInfo)getData()).getThumbnailsVideoUrl() != null
					&& ((AppInfo)getData()).getThumbnailsVideoUrl().size() > 0 && position == 0){
				isVideo = true;
			} else {
				isVideo = false;
			}
		}
		
		/**
		 * The pause-or-play state lives in the adapter, so every frame in the list follows the
		 * same setting.
		 */
		public void setGifState() {
			// 根据gif播放状态暂停与重播，由adapter保存暂停或播放状态
			if (mAdapter != null) {
				// 根据adapter中的状态设置控件状态
				if (mGifIcon != null)
					mGifIcon.setPaused(mAdapter.getGifState());
			}
		}

		public boolean shouldDisplayImages()
		{
			return SettingsManager.getInstance(getActivity()).isShowIcon();
		}

		@Override
		public Drawable getCachedImage(Object ref) {
			if (!ScreenImageFrame.this.shouldDisplayImages())
				return null;

			if(ImageUtils.isGifThumbnail(mUrl)){
				return null;
			}
			return ImageMemCache.getImage(ref);
		}

		@Override
		public Drawable loadInBackground(Object ref) {
			if(ImageUtils.isGifThumbnail(mUrl)){
				return getGifIcon(mUrl, AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD);
			}
			
			Drawable drawable = AsyncImageLoader.loadLocalImage(
					getActivity(), "" + mUrl.hashCode(),
					true);

			if (drawable == null) {
				drawable = AsyncImageLoader.downloadImage(getActivity(),
						"" + mUrl.hashCode(), mUrl, true);
			}
			return drawable;
		}

		@Override
		public boolean onLoadStart(Object ref) {
			boolean result = false;
			if(mUrl.equals(ref)){
				result = ScreenImageFrame.this.shouldDisplayImages();
			}
			return result;
		}

		@Override
		public void onLoadComplete(Object ref, Drawable drawable) {
			if (mUrl.equals(ref)) {

				if (drawable != null) {
					setForegroundDrawable(drawable);
					ImageMemCache.putImage(ref, drawable);
					ImageMemCache.keepImage(drawable);
					if(mCover != null){
						if(isVideo){
							mCover.setVisibility(View.VISIBLE);
						} else {
							mCover.setVisibility(View.GONE);
						}
					}
				}
				// 显示gif动画
				if (mGifIcon != null) {
					if(ImageUtils.isGifThumbnail(mUrl) && ImageMemCache.getGifIcon(mUrl) != null){
						mGifIcon.setVisibility(View.VISIBLE);
						mGifIcon.setMovieByteDrawable(mUrl);
					} else {
						mGifIcon.setVisibility(View.GONE);
					}
				}
			}

		}

		@Override
		public void loadImages() {
			// Clears the old picture first so a reused frame does not show the previous app's
			// image while loading.
			setForegroundDrawable(null);
			// Cancelling before loading keeps at most one pending request for this URL and
			// listener.
			AsyncImageLoader.getInstance(getActivity()).cancel(mUrl, this);
			AsyncImageLoader.getInstance(getActivity()).load(mUrl, this);
		}
		
		@Override
		public void cancelLoadImages() {
			AsyncImageLoader.getInstance(getActivity()).cancel(mUrl, this);
		}

		@Override
		public void onClick(View v) {
			
			if(isVideo){
				//屏幕截图视频播放
				PathAnalysis.append(6357006L);
				UnimportantTaskExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						PostOnlineAnalysisProtocol protocol = new PostOnlineAnalysisProtocol(SearchThumbnailsHolder.this.getActivity());
				        protocol.setPath(PathAnalysis.getPath());
				        protocol.setInput("BK_VIDEO_CLICK", 2).request();
					}
				});
				Intent intent = new Intent(getActivity(), VideoActivity.class);

				VideoInfo videoInfo = 
						(VideoInfo) ((AppInfo)getData()).getThumbnailsVideoUrl().get(0);
				BannerVideoInfo bannerVideoinfo = new BannerVideoInfo();
				bannerVideoinfo.setmTitle(videoInfo.getTitle());
				bannerVideoinfo.setmVideoUrl(videoInfo.getUrl());
				bannerVideoinfo.setOrientation(videoInfo.getOrientation());
				bannerVideoinfo.setmVideoId(videoInfo.getmVideoId());
				
				bannerVideoinfo.setmPkgName(SearchThumbnailsHolder.this.getData().getPackageName());
				bannerVideoinfo.setmAppId(SearchThumbnailsHolder.this.getData().getAppid());				
				intent.putExtra("EXTRA_VIDEO_INFO", bannerVideoinfo);
				getActivity().startActivity(intent);
				
			} else {
				if (ImageUtils.isGifThumbnail(mUrl))
					return;

				int[] location = new int[2];
				getLocationOnScreen(location);
				Intent intent = new Intent(getActivity(),
						ScreenshotsActivity.class);
				// When a non-empty video list is present, the first thumbnail is treated
				// as the video slot, so positions and arrays are shifted down by one for the
				// screenshot viewer.
				boolean hasVideo = ((AppInfo)getData()).getThumbnailsVideoUrl() != null
						&& ((AppInfo)getData()).getThumbnailsVideoUrl().size() > 0;
				// Example: with a video present, tapping position 2 sends 1.
				intent.putExtra("EXTRA_POS", (hasVideo ? mPosition - 1: mPosition));

				// Each array is one shorter than its list when a video is present, and zero-length
				// for a null thumbnail list. Example: 4 thumbnails plus a video gives 3 entries
				// once the first is removed below.
				String[] thumbs_url = 
					new String[(((AppInfo) getData()).getThumbnails() == null ? 0 : hasVideo ? 
							((AppInfo) getData()).getThumbnails().size() - 1: ((AppInfo) getData()).getThumbnails().size())];
				String[] thumbs_wifi_url = 
					new String[(((AppInfo) getData()).getThumbnailsWIFI() == null ? 0 : hasVideo ? 
							((AppInfo) getData()).getThumbnailsWIFI().size() - 1: ((AppInfo) getData()).getThumbnailsWIFI().size())];
				String[] pic_url = 
					new String[(hasVideo ? 
							((AppInfo) getData()).getScreenshots().size() - 1: ((AppInfo) getData()).getScreenshots().size())];
				String[] pic_wifi_url = 
					new String[(hasVideo ? 
							((AppInfo) getData()).getScreenShotsWIFI().size() - 1: ((AppInfo) getData()).getScreenShotsWIFI().size())];
				
				List<String> xiao_screenshotLst = ((AppInfo) getData()).getThumbnails() == null ? new ArrayList<String>()
						: new ArrayList<String>(((AppInfo) getData()).getThumbnails());
				if(hasVideo && !xiao_screenshotLst.isEmpty()){
					xiao_screenshotLst.remove(0);
				}
				xiao_screenshotLst.toArray(thumbs_url);							
				
				List<String> xiao_screenshotWifiLst = ((AppInfo) getData()).getThumbnailsWIFI() == null ? new ArrayList<String>()
						: new ArrayList<String>(((AppInfo) getData()).getThumbnailsWIFI());
				if(hasVideo && !xiao_screenshotWifiLst.isEmpty()){
					xiao_screenshotWifiLst.remove(0);
				}
				xiao_screenshotWifiLst.toArray(thumbs_wifi_url);

				// The screenshot lists are not null-checked, so getScreenshots and
				// getScreenShotsWIFI must return non-null lists here.
				List<String> pic_screenshotLst = new ArrayList<String>(((AppInfo) getData()).getScreenshots());
				if(hasVideo){
					pic_screenshotLst.remove(0);
				}
				pic_screenshotLst.toArray(pic_url);
				
				List<String> pic_wifi_screenshotLst = new ArrayList<String>(((AppInfo) getData()).getScreenShotsWIFI());
				if(hasVideo){
					pic_wifi_screenshotLst.remove(0);
				}
				pic_wifi_screenshotLst.toArray(pic_wifi_url);
				
				intent.putExtra("EXTRA_THUMBS", thumbs_url);
				intent.putExtra("EXTRA_THUMBS_WIFI", thumbs_wifi_url);
				intent.putExtra("EXTRA_3G_PIC", pic_url);
				intent.putExtra("EXTRA_WIFI_PIC", pic_wifi_url);
				
				// Sends the tapped thumbnail's on-screen position and measured size along with the
				// URL arrays.
				intent.putExtra("EXTRA_LOCATION_X", location[0]);
				intent.putExtra("EXTRA_LOCATION_Y", location[1]);
				intent.putExtra("EXTRA_SIZE_WIDTH", this.getMeasuredWidth());
				intent.putExtra("EXTRA_SIZE_HEIGHT", this.getMeasuredHeight());
				getActivity().startActivity(intent);
				// Passing 0 and 0 turns off the default activity transition animation.
				getActivity().overridePendingTransition(0, 0);
			}			
		}
	}
	
	protected View creatNewsView(){
		return null;
	}
}
