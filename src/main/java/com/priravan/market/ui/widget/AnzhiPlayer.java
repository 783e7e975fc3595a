/*
 * Plays a video for MarketVideoPlayer through Android's MediaPlayer, drawing into a SurfaceView
 * that it adds to the given RelativeLayout. initMediaInner builds the surface and the player,
 * starts a one-second timer and prepares the URL asynchronously. onPrepared then attaches the
 * display, sets orientation, time labels and seek-bar maximum, and either starts playback or
 * leaves the player marked as paused. State is shared through playPosition, where any value above
 * zero means paused, and through the video info's loaded flag, which gates pausing, stopping and
 * buffering handling. Buffering, info and error callbacks toggle the loading view and may pause,
 * resume, open the URL in another app, or finish the video.
 */
package com.priravan.market.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 基于原生{@link MediaPlayer}的播放器实现
 */
public class AnzhiPlayer extends AnzhiAbstractPlayer<MediaPlayer> implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
	/** 原生播放器 */
	public MediaPlayer mediaPlayer;

	/**
	 * 构造函数，传入所属视频播放播放器和相关控件
	 * 
	 * @param player
	 * @param layout
	 * @param skbProgress
	 */
	public AnzhiPlayer(MarketVideoPlayer player, RelativeLayout layout,
			SeekBar skbProgress) {
		super(player);
		// init must run here so that mLayout is set before initMediaInner adds the SurfaceView to
		// it.
		init(layout, skbProgress);
	}

	/**
	 * 初始化
	 * 
	 * @param layout
	 * @param skbProgress
	 */
	public void init(RelativeLayout layout, SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mLayout = layout;
	}

	/**
	 * 播放器初始化
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initMediaInner() {
		// 初始化容器显示
		if (mSurface == null) {
			// The surface is created only once and reused when the player is rebuilt; registering
			// this class as its callback lets surfaceCreated and surfaceDestroyed attach and
			// detach the display.
			mSurface = new SurfaceView(mActivity);
			surfaceHolder = mSurface.getHolder();
			surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setKeepScreenOn(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mLayout.addView(mSurface, params);
		}
		// Runs on every initialization; initTask cancels any earlier timer first, so only one
		// timer ticks at a time.
		initTask();
		// An existing player is reused; listeners are registered only when a new instance is
		// created.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			initMediaParams();
		}
		try {
			// 当播放器重新初始化是，标记为未加载完成
			mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
			mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
			// The loading tag is read elsewhere: onInfo keeps the view visible while the tag is 3,
			// and onBufferingUpdate does not hide it while the tag is 2, so a tag must be set
			// before those callbacks run.
			mMarketVideoPlayer.loadingLayout.setTag(Integer.valueOf(1));
			mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity
					.getThemeDrawable(R.drawable.video_pause));
			mMarketVideoPlayer.playLayout.setBackgroundColor(Color.TRANSPARENT);

			// 设置播放地址并异步准备
			mediaPlayer.setLooping(false);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(mMarketVideoPlayer.mVideoInfo
					.getmVideoUrl());
			// prepareAsync returns at once and setup continues in onPrepared; an exception from
			// setDataSource or prepareAsync goes to the catch below.
			mediaPlayer.prepareAsync();
			mMarketVideoPlayer.initVolume();
		} catch (Exception ex) {
			LogUtils.e("----播放器初始化失败-----" + ex);
			// 当播放器初始化失败时，标记为未加载完成
			mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
			mMarketVideoPlayer.netErrorPlay();
		}
	}

	/*** 播放器初始化任务 */
	@Override
	public void initTask() {
		cancelTimer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer task runs on the Timer's own thread, so all UI and player work is
				// posted to the activity's handler.
				if (mediaPlayer == null) {
					return;
				}
				mActivity.getDefaultHandler().post(new Runnable() {
					@Override
					public void run() {
						// On each tick, message 65537 is sent while this activity is in the
						// foreground; otherwise a playing video is paused with bFromUser false, so
						// the pause is recorded as Auto.
						if (MarketBaseActivity.getForegroundActivity(true) == mActivity) {
							mActivity.getDefaultHandler().sendEmptyMessage(65537);
						} else {
							// 切换到别的界面，暂停视频
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								pauseInner(false);
							}
						}
					}
				});
			}
		};
		mTimer = new Timer();
		// A delay of 0 and a period of 1000 ms give an immediate first tick, then one per second.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/*** 播放器参数设置 */
	private void initMediaParams() {

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);

	}

	@Override
	public int getVideoDurationInner() {
		// The duration is cached once positive; a value of 0 or less is queried again on the next
		// call.
		if (duration <= 0 && mediaPlayer != null) {
			duration = mediaPlayer.getDuration();
		}
		return duration;
	}

	@Override
	public int getCurrentDurationInner() {
		// Returns 0 after release, which pauseInner and onError turn into a playPosition of 1.
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public int getVideoWidthInner() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeightInner() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public float getDisplayAspectRatio() {
		return 0;
	}

	@Override
	public int getBufferPositionProgInner() {
		return bufferPositionProg;
	}

	@Override
	public boolean isPausedInner() {
		// playPosition doubles as the paused flag, so every pause stores at least 1; a pause at 0
		// ms still counts as paused.
		return (playPosition > 0);
	}

	/**
	 * 播放视频
	 * */
	@Override
	public void playInner() {
		try {
			if (mediaPlayer != null) {
				// 显示播放器封面时，先跳转到记录的播放进度
				if (mMarketVideoPlayer.mTopImageView != null
						&& mMarketVideoPlayer.mTopImageView.isShown()) {
					mediaPlayer.seekTo(mMarketVideoPlayer.mVideoInfo
							.getProgsVideo());
					LogUtils.e("play seekto "
							+ mMarketVideoPlayer.mVideoInfo.getProgsVideo()
							+ ", "
							+ mMarketVideoPlayer.mTopImageView.getVisibility());
				}
				mMarketVideoPlayer.mVideoInfo.setPaused(false);
				if (!mediaPlayer.isPlaying()) {
					if (mMarketVideoPlayer.imgPlay != null) {
						mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity
								.getThemeDrawable(R.drawable.video_pause));
					}
					mMarketVideoPlayer.playLayout.setBackgroundColor(Color.TRANSPARENT);
					mediaPlayer.start();
					// The cover is hidden after 200 ms, and only if the video player has not been
					// released in the meantime.
					mActivity.postDelayed(new Runnable() {
						public void run() {
							// 如果开始在播放，则隐藏播放封面
							if (mMarketVideoPlayer.mTopImageView != null
									&& !mMarketVideoPlayer.isReleased()) {
								mMarketVideoPlayer.mTopImageView
										.setVisibility(View.GONE);
								LogUtils.e("mTopImageView.setVisibility(View.GONE) 1 "
										+ mMarketVideoPlayer.mVideoInfo
												.getmTitle());
							}
							if (mMarketVideoPlayer.netErrorLayout
									.getVisibility() == View.VISIBLE) {
								mMarketVideoPlayer.netErrorLayout
										.setVisibility(View.GONE);
							}
						}
					}, 200);
					// The player is marked loaded here only when the position is non-zero;
					// onPrepared sets the flag in any case.
					if (getCurrentDurationInner() != 0) {
						mMarketVideoPlayer.mVideoInfo
								.setmMediaPlayerLoaded(true);
					}
					// Clearing playPosition takes the player out of the paused state as
					// isPausedInner sees it.
					if (playPosition > 0) {
						playPosition = 0;
					}
				} else {
					// 如果已经开始播放，直接隐藏播放封面
					if (mMarketVideoPlayer.mTopImageView != null
							&& mMarketVideoPlayer.mTopImageView.getVisibility() == View.VISIBLE) {
						mMarketVideoPlayer.mTopImageView
								.setVisibility(View.GONE);
						LogUtils.e("mTopImageView.setVisibility(View.GONE) 2 "
								+ mMarketVideoPlayer.mVideoInfo.getmTitle());
					}
				}
			} else {
				// With no player, playInner rebuilds it; playback then starts from onPrepared,
				// which calls playInner again when mTopRoot is shown.
				initMediaInner();
			}
		} catch (Exception ex) {
			LogUtils.e(ex);
		}
	}

	/**
	 * 暂停视频
	 * */
	@Override
	public void pauseInner(boolean bFromUser) {
		if (mediaPlayer != null) {
			// The pause type is recorded even when the player is not playing.
			mMarketVideoPlayer.mPauseOptType = bFromUser ? MarketVideoPlayer.EOptType.User
					: MarketVideoPlayer.EOptType.Auto;
			if (mediaPlayer.isPlaying()) {
				try {
					if (mMarketVideoPlayer.imgPlay != null) {
						mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity
								.getThemeDrawable(R.drawable.video_play));
					}
					// The player is paused and progress saved only once the loaded flag is set.
					if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
						mediaPlayer.pause();
						playPosition = getCurrentDurationInner();
						// Example: pausing at 0 ms stores 1 instead, so isPausedInner still
						// returns true.
						if (playPosition == 0) {
							playPosition = 1;
						}
						mMarketVideoPlayer.mVideoInfo.setProgsVideo((int) playPosition);
					}
				} catch (Exception ex) {
					LogUtils.e(ex);
				}
			} else {
				// 未在播放时，在主线程跳转到记录的进度
				mActivity.post(new Runnable() {
					@Override
					public void run() {
						if (mediaPlayer != null
								&& mMarketVideoPlayer.mVideoInfo != null) {
							mediaPlayer
									.seekTo(mMarketVideoPlayer.mVideoInfo.getProgsVideo());
							LogUtils.e("pause  seek to avoid black screen! seekto "
									+ mMarketVideoPlayer.mVideoInfo
											.getProgsVideo());
						}
					}
				});
			}
		}
	}

	/**
	 * 停止播放，重置进度并释放播放器
	 */
	@Override
	public void stopInner() {
		cancelTimer();
		// The seek bars are reset whether or not the player is loaded.
		mMarketVideoPlayer.seekBarVideo.setProgress(0);
		mMarketVideoPlayer.seekBarVideo.setSecondaryProgress(0);
		if (mediaPlayer != null) {
			try {
				// Only a loaded player is stopped and released; one still preparing is kept.
				if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
					playPosition = 0;
					mMarketVideoPlayer.mVideoInfo.setProgsVideo((int) playPosition);
					mediaPlayer.stop();
					mediaPlayer.release();
					// With the field null, the next playInner rebuilds the player through
					// initMediaInner.
					mediaPlayer = null;
				}
			} catch (Exception ex) {
				LogUtils.e(ex);
			}
		}
	}

	/*** 销毁当前的播放器对象 */
	@Override
	public void destroyInner() {
		cancelTimer();
		// 退出全屏模式
		if (mActivity.isInFullVideoMode()) {
			// Full screen is left first, passing the current paused state.
			mMarketVideoPlayer.changeFullScreen(isPausedInner(), true);
		}
		if (mediaPlayer != null) {
			try {
				if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
					mediaPlayer.stop();
				}
				if (surfaceHolder != null) {
					// Removing the callback stops surfaceDestroyed and surfaceCreated from
					// reaching a player that is being released.
					surfaceHolder.removeCallback(this);
				}
				// The field is cleared before the background release so the timer and callbacks
				// see no player while reset and release run on the executor thread.
				final MediaPlayer tmpPlayer = mediaPlayer;
				mediaPlayer = null;
				// 在后台线程中释放播放器
				LocalControlTaskExecutor.execute(new Runnable() {
					public void run() {
						tmpPlayer.reset();
						tmpPlayer.release();
						LogUtils.e("player destory released! ");
					}
				});
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}

	@Override
	public void setVolumeInner(float left, float right) {
		// No null check here: callers may use this only while a player exists.
		mediaPlayer.setVolume(left, right);
	}

	@Override
	public void seekToInner(int msec) {
		// Like setVolumeInner, this needs a live player.
		mediaPlayer.seekTo(msec);
	}

	/**
	 * 取消进度更新定时器
	 */
	@Override
	public void cancelTimer() {
		if (mTimer != null) {
			// Both the Timer and its task are cancelled and cleared, so initTask can schedule
			// fresh ones.
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/*
	 * Surface创建后，将其设置为播放器的显示区域。
	 * 
	 * @param holder
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtils.e("surfaceCreated ");
		try {
			if (mediaPlayer != null) {
				// Attaches the display once the surface is ready; if the player does not exist
				// yet, onPrepared attaches it later.
				mediaPlayer.setDisplay(holder);
			}
		} catch (Exception ex) {
		}
	}

	/*
	 * 每当当前的Surface被销毁，这个方法将被调用。
	 * 
	 * 在Surface被销毁之前，暂停播放并解除显示区域。
	 * 
	 * @param holder
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtils.e("surfaceDestroyed ");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				// Pausing before the surface goes away saves the progress, which pauseInner later
				// reseeks.
				pauseInner(false);
			}
			// Only the surface this class created detaches the display.
			if (mediaPlayer != null && mSurface != null
					&& mSurface.getHolder() == holder) {
				mediaPlayer.setDisplay(null);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		LogUtils.w("bufferedPrg=--"
				+ bufferPositionProg
				+ " --- Loaded :"
				+ mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()
				+ ",bufferingProgress="
				+ percent
				+ ", "
				+ getCurrentDurationInner());
		// Updates arriving before onPrepared are ignored.
		if (!mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
			return;
		}

		// A percent of 0 is ignored entirely, including the secondary progress.
		if (percent != 0) {
			// Counts non-zero updates since the counter was last reset in the branches below.
			bufferPositionCnt++;
			int pos = 0;
			int duration = 0;
			if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
				if (isPausedInner()) {
					// While paused, the stored playPosition stands in for the player position.
					pos = (int) playPosition;
				} else {
					pos = getCurrentDurationInner();
				}
				duration = getVideoDurationInner();
			}

			bufferPositionProg = percent;

			if (bufferPositionProg != 100) {
				// 缓冲位置接近当前播放位置时，提示网速慢并暂停等待缓冲
				if (duration != 0 && pos != 0
						&& (pos + MarketVideoPlayer.BUFFER_PROGRESS_REMAIN) >= (int) (bufferPositionProg / 100.0F * duration)) {
					LogUtils.w("bufferedPrg=1--"
							+ bufferPositionProg
							+ " --- curPos :" + pos + " --- dur :" + duration);
					// On every fifth close update while playing, the toast counter rises; the
					// delayed check shows the slow-network toast once it exceeds 2 (counts 5, 10
					// and 15 give 1, 2 and 3) and then resets it.
					if (!isPausedInner() && bufferPositionCnt > 0
							&& (bufferPositionCnt % 5 == 0)) {
						countToastNetSlow++;
						mActivity.postDelayed(new Runnable() {
							public void run() {
								if (countToastNetSlow > 2) {
									mActivity.showToastSafe(
											R.string.video_load_slow, Toast.LENGTH_SHORT);
									countToastNetSlow = 0;
								}
							}
						}, 500);
					}
					// From the twentieth close update, playback is paused automatically and the
					// loading view shown with tag 3; five seconds later the network-error view
					// appears if the network is disabled.
					if (bufferPositionCnt >= 20
							&& !isPausedInner()) {
						if (mMarketVideoPlayer.mVideoInfo
								.ismMediaPlayerLoaded() && !isPausedInner()) {
							pauseInner(false);
						}
						mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
						mMarketVideoPlayer.loadingLayout.setTag(Integer.valueOf(3));
						mActivity.postDelayed(new Runnable() {
							public void run() {
								if (MarketApplication.isNetworkDisabled()) {
									mMarketVideoPlayer.netErrorPlay();
								}
							}
						}, 5000);
					}

				} else {
					LogUtils.w("bufferedPrg=2--"
							+ bufferPositionProg
							+ " --- curPos :" + pos + " --- dur :" + duration);
					// Buffering has moved ahead again: if playback was paused automatically while
					// loading, it resumes when mTopRoot is shown, and otherwise stays paused with
					// playPosition at least 1.
					if (!mMarketVideoPlayer.mVideoInfo.isPaused()
							&& isPausedInner()
							&& mMarketVideoPlayer.loadingLayout.isShown()
							&& mMarketVideoPlayer.mVideoInfo
									.ismMediaPlayerLoaded()) {
						if (!mMarketVideoPlayer.isUserPaused()) {
							if (mMarketVideoPlayer.mTopRoot.isShown()) {
								playInner();
							} else {
								// 暂停时候，pos也会一直为0。需要设置播放时间，
								// 才能播放正确
								if (playPosition == 0) {
									playPosition = 1;
								}
							}
						}
						mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
						MarketBaseActivity.lastToastText = null;
						countToastNetSlow = 0;
					}
					LogUtils.w("bufferedPrg=2" + mMarketVideoPlayer.loadingLayout.isShown()
							+ " --- isPaused :" + isPausedInner());
					// A loading view tagged 2 is left for MEDIA_INFO_BUFFERING_END in onInfo to
					// hide; Integer.parseInt needs the tag set beforehand.
					if (mMarketVideoPlayer.loadingLayout.isShown()
							&& !isPausedInner()
							&& Integer.parseInt(mMarketVideoPlayer.loadingLayout.getTag()
									.toString()) != 2) {
						mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
					}
					// Both counters restart once the buffer is ahead of the play position.
					bufferPositionCnt = 0;
					countToastNetSlow = 0;
				}
			} else {
				// Fully buffered: the same resume logic applies, without the slow-buffer check.
				LogUtils.w("bufferedPrg=3--"
						+ bufferPositionProg + " --- curPos :" + pos
						+ " --- dur :" + duration);
				if (!mMarketVideoPlayer.mVideoInfo.isPaused()
						&& isPausedInner()
						&& mMarketVideoPlayer.loadingLayout.isShown()
						&& mMarketVideoPlayer.mVideoInfo
								.ismMediaPlayerLoaded()) {
					if (!mMarketVideoPlayer.isUserPaused()) {
						if (mMarketVideoPlayer.mTopRoot.isShown()) {
							playInner();
						} else {
							// 暂停时候，pos也会一直为0。需要设置播放时间，才能播放正确
							if (playPosition == 0) {
								playPosition = 1;
							}
						}
					}
					mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
					MarketBaseActivity.lastToastText = null;
					countToastNetSlow = 0;
				}
				LogUtils.w("bufferedPrg=3" + mMarketVideoPlayer.loadingLayout.isShown()
						+ " --- isPaused :" + isPausedInner());
				// The loading view is hidden here only after playback has passed 500 ms.
				if (mMarketVideoPlayer.loadingLayout.isShown() && !isPausedInner()
						&& getCurrentDurationInner() > 500) {
					mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
				}
				bufferPositionCnt = 0;
				countToastNetSlow = 0;
			}
			// Scales percent to the seek bar's maximum, which onPrepared sets to the duration in
			// ms; for example, 40 percent of 120000 gives 48000.
			skbProgress.setSecondaryProgress((int) (percent / 100.0F * mMarketVideoPlayer.seekBarVideo
					.getMax()));
		}
	}

	/**
	 * 设置播放信息，加载完成后开始播放
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The player may have been released before preparation finished.
		if (mediaPlayer == null) {
			return;
		}
		// The display is attached while the surface is being created or already exists, since
		// surfaceCreated does not fire again for a surface that is already there.
		if (surfaceHolder != null && (surfaceHolder.isCreating()
				|| (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()))) {
			// surfaceCreated does not fire again for an existing surface, so the display is also
			// attached here.
			mediaPlayer.setDisplay(surfaceHolder);
		}
		int video_width = mediaPlayer.getVideoWidth();
		int video_height = mediaPlayer.getVideoHeight();
		// A source that reports no video size ends playback.
		if (video_height == 0 || video_width == 0) {
			mMarketVideoPlayer.finishVideo();
			return;
		}

		// 判断视频显示方式
		if (!VideoControlManager.isFullPlay(mMarketVideoPlayer.mVideoInfo.getStyle())) {
			mMarketVideoPlayer.mVideoInfo.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			// 如果播放全屏视频，根据视频信息判断显示横屏还是竖屏
			if (mMarketVideoPlayer.mVideoInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				mMarketVideoPlayer.mVideoInfo.setOrientation(Configuration.ORIENTATION_PORTRAIT);
			} else {
				mMarketVideoPlayer.mVideoInfo.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
			}
		}
		mMarketVideoPlayer.reInitSurfaceParams();
		mMarketVideoPlayer.txtCurTime.setText(mMarketVideoPlayer.formateTime(getCurrentDurationInner()));
		duration = mediaPlayer.getDuration();
		mMarketVideoPlayer.txtTotTime.setText(mMarketVideoPlayer.formateTime(duration));
		// The seek bar maximum is the duration in ms, so progress and secondary progress are in ms
		// as well.
		mMarketVideoPlayer.seekBarVideo.setMax(mediaPlayer.getDuration());

		try {
			// When mTopRoot is not shown, playPosition 1 leaves the player in the paused state
			// instead of starting.
			if (mMarketVideoPlayer.mTopRoot.isShown()) {
				playInner();
			} else {
				// 设置为已暂停的状态
				playPosition = 1;
			}
			mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);

			// 当视频加载完成后，才记下该状态。
			mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(true);
			LogUtils.e("player start after prepared!");

		} catch (Exception ex) {
			LogUtils.e(ex);
			mMarketVideoPlayer.finishVideo();
		}
	}

	/**
	 * 视频播放完成时触发，重置播放位置。
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resetting playPosition leaves the paused state.
		playPosition = 0;
	}

	/**
	 * 播放出错时处理：部分错误忽略，服务中断时交给系统播放器，
	 * 网络断开时显示网络错误，其余情况结束播放。
	 * 
	 * @param mp
	 * @param what
	 * @param extra
	 * @return
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtils.e("player onError:what---" + what + ", extra=" + extra);
		// Every error clears the loaded flag, so pause, stop and buffering updates ignore the
		// player afterwards.
		mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
		switch (what) {
		case -38:
		case -19:
			// Returning false makes MediaPlayer call onCompletion as well.
			return false;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			if (mediaPlayer != null) {
				// The broken player is released and the same URL is opened as video/mp4 in another
				// app; a missing handler is only logged.
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			System.gc();
			mMarketVideoPlayer.finishVideo();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(mMarketVideoPlayer.mVideoInfo.getmVideoUrl()),"video/mp4");
			try {
				mActivity.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				LogUtils.e(ex);
			}
			return true;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			switch (extra) {
			case -38:
			case -19:
				return false;
			case MediaPlayer.MEDIA_ERROR_IO:
				// Failed to load the media
				if (bufferPositionProg >= 100) {
					mMarketVideoPlayer.finishVideo();
					return true;
				}
				if (MarketApplication.isNetworkDisabled()) {
					// With the network down, a zero position becomes 1 so the player counts as
					// paused; a non-zero position is paused as a user pause before the
					// network-error view is shown.
					playPosition = getCurrentDurationInner();
					if (playPosition == 0) {
						playPosition = 1;
					} else {
						pauseInner(true);
					}
					mMarketVideoPlayer.netErrorPlay();
					return true;
				} else {
					// With the network up, the video ends with a toast, and returning false also
					// triggers onCompletion.
					mMarketVideoPlayer.finishVideo();
					mActivity.showToastSafe(R.string.video_buffer_over, Toast.LENGTH_SHORT);
				}
				return false;
			default:
				mMarketVideoPlayer.finishVideo();
				return true;
			}
		default:
			mMarketVideoPlayer.finishVideo();
			return true;
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mMarketVideoPlayer.mVideoInfo.setSeeked(true);
	}

	@Override
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * @see MediaPlayer.OnInfoListener
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// 当播放器视频播放状态消息或警告消息时触发
		LogUtils.e("onInfo:what=" + what + ", extra=" + extra
				+ ", isPaused=" + mMarketVideoPlayer.mVideoInfo.isPaused()
				+ ", isPaused=" + isPausedInner());
		switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			break;
		// 开始渲染时隐藏加载提示，并保持用户的暂停状态
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
		// Code 8001 is handled the same way as MEDIA_INFO_VIDEO_RENDERING_START.
		case 8001:
			// Tag 3, set by the slow-buffering pause in onBufferingUpdate, keeps the loading view
			// visible.
			if (((Integer) mMarketVideoPlayer.loadingLayout.getTag()).intValue() != 3) {
				mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
			}
			// Rendering can start after the user paused, so the pause is applied again.
			if (mMarketVideoPlayer.mVideoInfo.isPaused()) {
				pauseInner(true);
			}
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			// Do nothing
			break;
		// 缓冲开始时显示加载提示
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (!mMarketVideoPlayer.loadingLayout.isShown()) {
				mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
				// Tag 2 marks loading caused by a buffering start, which onBufferingUpdate leaves
				// for BUFFERING_END to hide.
				mMarketVideoPlayer.loadingLayout.setTag(Integer.valueOf(2));
			}
			break;
		// 缓冲结束时隐藏加载提示
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (((Integer) mMarketVideoPlayer.loadingLayout.getTag()).intValue() != 3) {
				mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			break;
		default: {
			// Unlisted codes restore a user pause and hide loading unless the tag is 3.
			if (mMarketVideoPlayer.mVideoInfo.isPaused()) {
				pauseInner(true);
			}
			if (((Integer) mMarketVideoPlayer.loadingLayout.getTag()).intValue() != 3) {
				mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
			}
		}
			break;
		}
		// Returning false tells MediaPlayer the info was not consumed.
		return false;
	}

}
