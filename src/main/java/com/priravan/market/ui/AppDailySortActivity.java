/*
 * Shows a screen made of a banner area holding a GIF view and a dynamic tab list, and on creation
 * checks in the background whether a pop-up banner should be shown. showPopBanner runs its work on
 * TaskExecutor2. If the banner has image data and its id is not in the closed-id preference, it
 * starts PopBannerActivity and clears popBannerReady for five seconds. Otherwise it reads the
 * banner icon from a cached file, or loads it from the URL, and hands the bytes to AppManager.
 * Touches inside the visible GIF view go to the layout's gesture handler.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.PopBannerInfo;
import com.priravan.market.ui.widget.AbsoluteBannerLayout;
import com.priravan.market.ui.widget.DynamicTabOnlyList;
import com.priravan.market.ui.widget.GifImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActionBar;
import unnamed.AppPrefs;
import unnamed.AppPrefs2;
import unnamed.FormatUtils;
import unnamed.ImageLoader4;
import unnamed.Logger;
import unnamed.NavigationTitleBar;
import unnamed.StatsReporter;
import unnamed.StorageDirs;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;

public class AppDailySortActivity extends ActionBarActivity {
	private AbsoluteBannerLayout dailyLayout;
	private DynamicTabOnlyList loadingView;
	private GifImageView gifImage;
	/**
	 * Gate shared by the calling thread, which reads it, and the background task and delayed
	 * runnable, which write it; it starts true so the first call goes ahead.
	 */
	private AtomicBoolean popBannerReady=new AtomicBoolean(true);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		showPopBanner(AppDailySortActivity.this,524288,-1 );
		StatsReporter.onPageShow(42205184L);
	}
	
	//pop广告
	public void showPopBanner(final MarketBaseActivity activity,final int displayType,final int popId){		
		if(popBannerReady.get()){
			Logger.info("---showPopBanner---activity--"+activity+"--display--"+displayType+"--id--"+popId);
	    	TaskExecutor2.execute(new Runnable() {					
				@Override
				public void run() {
					// Runs off the calling thread, so the banner lookup and any file or network
					// read below do not block it; a null result ends the task with nothing shown.
					PopBannerInfo popInfo = AppManager.getInstance((Context)activity).getPopBanner(displayType,popId,true);
					// No pop banner is fetched or shown while the current activity is
					// SubcribeAppAlarmRemaindActivity.
					if(popInfo!=null&&!(MarketBaseActivity.getCurrentActivity() instanceof SubcribeAppAlarmRemaindActivity)){
						String ids = AppPrefs.getInstance(activity).getPopBannerCloseIds();
						// The id is wrapped in FormatUtils.PLACEHOLDER on both sides before the
						// substring search, so it is matched together with the delimiters around
						// it in the stored closed-id string.
						if(popInfo.getImageData() != null && !ids.contains(FormatUtils.PLACEHOLDER+popInfo.getBannerId()+FormatUtils.PLACEHOLDER)){
							// Cleared before the delayed reset is scheduled, so any showPopBanner
							// call in the next 5000 ms skips the whole lookup.
							popBannerReady.set(false);
							// no further pop banner for 5 seconds
							activity.postDelayed2(new Runnable() {										
								@Override
								public void run() {
									popBannerReady.set(true);
								}
							}, 5000L);
							AppManager.getInstance((Context)activity).markPopBannerShown(popInfo);
							Intent popBanner = new Intent(activity,PopBannerActivity.class);
							popBanner.putExtra("POP_DISPLAY", displayType);
							activity.startActivity(popBanner);
						}else{
							InputStream inputStream;
							// The cache file name is the hash code of the icon URL; the same hash
							// is passed as the key to ImageLoader4 when the file is missing.
							String filePath = StorageDirs.getManageDirectory(activity)+String.valueOf(popInfo.getIconUrl().hashCode());
							Logger.debug("==== requestPopBanner get gif DynamicType filePath:"+filePath);
							try {
								inputStream = new FileInputStream(filePath);
							} catch (FileNotFoundException e) {
								inputStream = ImageLoader4.loadUrlStream(activity, String.valueOf(popInfo.getIconUrl().hashCode()), popInfo.getIconUrl(), false);
							}
							Logger.debug("==== requestPopBanner inputStream inputStream:"+inputStream);
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
							byte[] buffer = new byte[1024];
							int len = 0;
							try {
								// The loop copies the stream in 1024-byte chunks and stops when
								// read returns 0 or -1.
								while ((len = inputStream.read(buffer)) > 0) { 
									outputStream.write(buffer, 0, len);
								}
								outputStream.flush();  
								
								// Bytes are saved only after the whole stream was read; any
								// exception during the read skips the save and is logged.
								AppManager.getInstance((Context)activity).savePopBannerImage(popInfo, outputStream.toByteArray());
								
							} catch (Exception e) {
								Logger.error(e);
							}finally{
								try {
									if (inputStream != null) {
										inputStream.close();
									}
									if (outputStream != null) {
										outputStream.close();
									}
								} catch (IOException e1) {
								}
							}
							
						}
					}
				}
			});					
		}
	}
	
	
	@Override
	public View createContentView3() {
		dailyLayout = new AbsoluteBannerLayout(this);
		loadingView = new DynamicTabOnlyList(this,0);
		loadingView.setDailyLayout(dailyLayout);
		loadingView.setLoadedViewListerner(new DynamicTabOnlyList.ILoadedViewListerner() {				
			
			@Override
			public void fillTextLinkView(View adView) {
				MarketBaseActivity.createListHeader(AppDailySortActivity.this,
    					adView, 524288);
			}
		});
		loadingView.startObserveAppState();
		dailyLayout.addContentView(loadingView);
		gifImage = new GifImageView(this);
		dailyLayout.addBannerView(gifImage,0,524288);
		return dailyLayout;
		}

	@Override
	public ActionBar createActionBar() {
		NavigationTitleBar titleBar = new NavigationTitleBar(this);
		titleBar.setItemVisibility(-4, View.VISIBLE);
		titleBar.setItemVisibility(-1, View.VISIBLE);
		String title = AppPrefs2.getInstance(this).getAppGameBar(0);
		if (StringUtils.isEmpty((CharSequence) title))
			titleBar.setTitle(getString(2131559530));
		else
			titleBar.setTitle(title);
		return titleBar;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events inside the shown GIF banner are consumed by the layout's gesture handling; all
		// others fall through to the default handler.
		if (gifImage != null&&gifImage.isShown() && gifImage.isEventInside(event)&&dailyLayout!=null) {
				return dailyLayout.onGestureTouch(event);
			}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the page opened in onCreate under the same page id, then flushes and resets the
		// reporter.
		StatsReporter.onPageEnd(42205184L,true);
		StatsReporter.flush();
		StatsReporter.reset();
	}	
	
}
