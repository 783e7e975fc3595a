/*
 * Plays a single banner video full screen and covers it with a play-button overlay whenever the
 * activity pauses. onCreate finishes at once when the intent carries no video or no URL. Otherwise
 * it locks the orientation, sets the window flags, builds the player with the overlay stacked on
 * top and starts playback. Tapping the overlay presses the player's own play button and hides the
 * overlay again.
 */
package com.priravan.market.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.market.model.BannerVideoInfo;

import com.priravan.market.ui.widget.MarketVideoPlayer;
import unnamed.Logger;
import com.priravan.market.control.OnlineAnalysisManager;
import unnamed.StringUtils;

public class VideoActivity extends MarketBaseActivity implements
		View.OnClickListener {

	private BannerVideoInfo video;
	private RelativeLayout overlay;
	private MarketVideoPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		video = getIntent().getParcelableExtra("EXTRA_VIDEO_INFO");
		
		// Without a URL nothing can play, so the activity closes before any view or player is
		// built.
		if (video == null || StringUtils.isEmpty((CharSequence) video.getVideoUrl())) {
			finish();
			return;
		}
		
		// An orientation value of 1 locks landscape; any other value locks portrait.
		if (video.getOrientation() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Logger.info("orientation:" + video.getOrientation());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		video.setStyle(1);
		
		RelativeLayout layout = new RelativeLayout(this);
		player = new MarketVideoPlayer(this, video,
				1);
		layout.addView(player.getRootView(), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		overlay = new RelativeLayout(this);
		overlay.setBackgroundColor(getThemeColor(R.color.video_overlay_color));
		// The overlay reuses this resource id so that onClick can recognise it.
		overlay.setId(R.id.bookmark);
		overlay.setOnClickListener(this);
		layout.addView(overlay, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		ImageView ivButton = new ImageView(this);
		ivButton.setImageDrawable(getThemeDrawable(R.drawable.video_play_overlay_btn));
		RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(getThemeDimenPixelSize(R.dimen.video_play_btn_size),
				getThemeDimenPixelSize(R.dimen.video_play_btn_size));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		overlay.addView(ivButton, lp);
		// Hidden at start; onPause shows it, and the player is also handed it as its top image
		// view.
		overlay.setVisibility(View.GONE);
		player.setTopImageView(overlay);
		player.play();
		OnlineAnalysisManager.reportVideo(this, video,
				0, 1);

		setContentView(layout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// The overlay is shown on every pause, and the player is paused only if it is still
		// playing.
		overlay.setVisibility(View.VISIBLE);
		if (!player.isPaused()) {
			player.pausePlayer(false);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// player stays null when onCreate finished early.
		if (player != null) {
			player.destroyPlayer();
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean allowsTranslucentStatus() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bookmark) {
			// The overlay is hidden only when the player has a play button to press.
			if (player != null && player.getPlayBtn() != null) {
				player.getPlayBtn().performClick();
				overlay.setVisibility(View.GONE);
			}
		}
	}
}
