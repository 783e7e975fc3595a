/*
 * Plays a single video with the platform MediaPlayer on a SurfaceView placed in a container, and
 * drives the on-screen state held by an ImageTask. That state covers the loading indicator, the
 * play button, the cover image, the time labels and the progress bars. start creates the surface
 * and the player when they are missing, sets the data source and prepares it asynchronously.
 * onPrepared then reads the size and duration and either resumes playback or records a pending
 * start. pause and resume keep the position in resumePosition and playbackState, and stop hands
 * the player to a background executor for release. A one-second timer posts progress while the
 * activity is visible, and the buffering, info and error callbacks choose between loading, hint
 * and failure states.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer extends VideoPlayerBase implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	/**
	 * Null before the first start and again after stop or a server-died error. getVideoWidth,
	 * getVideoHeight, setVolume and seekTo call it directly, so they need a live player.
	 */
	public MediaPlayer mediaPlayer;

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	
	@Override
	public Object getPlayer()
	{
		return getMediaPlayer();
	}
	
	@Override
	public float getScale()
	{
		return 0.0f;
	}

	public VideoPlayer(ImageTask task, RelativeLayout container, SeekBar seekBar)
	{
		super(task);
		setViews(container, seekBar);
	}

	public void setViews(RelativeLayout container, SeekBar seekBar) {
		this.seekBar = seekBar;
		this.container = container;
	}

	@Override
	public void start()
	{
		// The first start builds and attaches the surface; later starts only re-register the
		// callback, which stop removes.
		if (surfaceView == null) {
			surfaceView = new SurfaceView(activity);//构建了一个视图
			surfaceHolder = surfaceView.getHolder();//拿到holder
			surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);//设置视频播放的格式
			surfaceHolder.addCallback(this);//添加一个surfaceHolder的回调接口
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.setKeepScreenOn(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			container.addView(surfaceView, params);//添加view
		} else {
			surfaceHolder.addCallback(this);
		}
		// The timer starts before any player exists; its task returns early while mediaPlayer is
		// null.
		startProgressTimer();

		// A new player is created only when the field is null, so a start after stop gets a fresh
		// one with its listeners attached.
		if(mediaPlayer==null){
			mediaPlayer = new MediaPlayer();
			initListeners();
		}

		try {
			// loaded stays false until onPrepared. Status tag 1 marks loading from start, tag 2
			// marks buffering reported by onInfo, and tag 3 marks a stall detected in
			// onBufferingUpdate.
			imageTask.playbackState.setLoaded(false);
            imageTask.setLoadingVisibility(View.VISIBLE);
            imageTask.statusView.setTag(1);

			imageTask.playButton.setImageDrawable(activity.getDrawableById(2131231880));

			imageTask.backgroundView.setBackgroundColor(Color.TRANSPARENT);

            mediaPlayer.setLooping(false);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(imageTask.playbackState.getVideoUrl());
            // prepareAsync returns at once and onPrepared continues the work; a failure in
            // setDataSource or the calls before it lands in the catch block, which shows the load
            // failure.
            mediaPlayer.prepareAsync();

			imageTask.onLoadStarted();
		}catch (Exception e){
			Logger.e("----播放器初始化失败-----"+e.toString());
			imageTask.playbackState.setLoaded(false);
			imageTask.showLoadFailed();
		}
	}

	@Override
	public void startProgressTimer() {
		// Cancelling first keeps repeated calls from leaving two timers running.
		cancelTimers();

		progressTask = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer == null) {
                    return;//未开始播放
                }
                // The timer task runs on the Timer thread, so UI checks and pause are posted to
                // the UI handler.
                activity.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Message 65537 is sent only while this activity is the visible one;
                        // otherwise a playing video is paused as an automatic pause.
                        if (MarketBaseActivity.getVisibleActivity(true) == activity) {
							Handler handler = activity.getUiHandler();
							handler.sendEmptyMessage(65537);
						}else{
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                pause(false);
                            }
                        }
                    }
                });
            }
        };

		progressTimer = new Timer();
		// No initial delay, then repeats every 1000 ms.
		progressTimer.schedule(progressTask, 0, 1000);
	}

	private void initListeners() {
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
	public int getDuration() {
		// A positive duration is cached, so later calls skip the player; onPrepared also refreshes
		// it.
		if (duration <= 0 && mediaPlayer != null) {
			duration = mediaPlayer.getDuration();
		}
		return duration;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	@Override
	public void resume() {
		try {
			if (mediaPlayer != null) {
				// Seeks back to the saved position only while the cover image is still showing.
				if(imageTask.topImageView != null && (imageTask.topImageView.isShown())) {
					mediaPlayer.seekTo(imageTask.playbackState.getPlayPosition());
					Logger.e("play seekto "+imageTask.playbackState.getPlayPosition()+", "+ imageTask.topImageView.getVisibility());
				}
				imageTask.playbackState.setPaused(false);

                if (!mediaPlayer.isPlaying()) {
					if (imageTask.playButton != null) {
						imageTask.playButton.setImageDrawable(activity.getDrawableById(2131231880));
					}
					imageTask.backgroundView.setBackgroundColor(Color.TRANSPARENT);

					mediaPlayer.start();
                	// After 200 ms it hides the cover unless shouldKeepCover says to keep it, and
                	// hides a visible progress view.
                	activity.runOnUiDelayed(new Runnable() {
						@Override
						public void run() {
							if (imageTask.topImageView != null && !imageTask.shouldKeepCover()) {
								imageTask.topImageView.setVisibility(View.GONE);
								Logger.e("mTopImageView.setVisibility(View.GONE) 1 " + imageTask.playbackState.getVideoId());
							}
							if (imageTask.progressView.getVisibility() == View.VISIBLE) {
								imageTask.progressView.setVisibility(View.GONE);
							}
						}
					}, 200);
					
					
                	// A position of 0 right after start means playback has not advanced yet, so
                	// loaded is left for onPrepared to set.
                	if(getCurrentPosition() != 0){
                		imageTask.playbackState.setLoaded(true);
                	}
                    // Clearing resumePosition makes hasResumePosition false once playback is
                    // running.
                    if (resumePosition > 0) {
						resumePosition = 0;
                    }
					
				}else{
					if (imageTask.topImageView != null && imageTask.topImageView.getVisibility() == View.VISIBLE) {
						imageTask.topImageView.setVisibility(View.GONE);
						Logger.e("mTopImageView.setVisibility(View.GONE) 2 " + imageTask.playbackState.getVideoId());
					}
				}
			} else {
                start();
            }
		} catch (Exception ex) {
			Logger.printException(ex);
		}
	}

	@Override
	public void pause(boolean userPause) {
        if (mediaPlayer != null) {
			// The trigger is recorded even when the player is not playing.
			imageTask.playbackTrigger = userPause ? ImageTask.PlaybackTrigger.User : ImageTask.PlaybackTrigger.Auto;
			
            if (this.mediaPlayer.isPlaying()) {
				try {
					if (imageTask.playButton != null) {
						imageTask.playButton.setImageDrawable(activity.getDrawableById(2131231881));
					}
					
					// Pauses and saves the position only after preparation; playbackState keeps
					// the position for the seek in resume.
					if (imageTask.playbackState.isLoaded()) {
						this.mediaPlayer.pause();
						resumePosition = getCurrentPosition();
						if (resumePosition == 0)
							resumePosition = 1; //弄个特殊标志，让外面知道虽然没开始，但是也是播放过的
						imageTask.playbackState.setPlayPosition((int) resumePosition);
					}
				}catch (Exception e){
					Logger.printException(e);
				}
            }else{//在非播状态,android系统会有个bug:在暂停状态会出现黑屏
            	// Posted to the UI thread; it re-seeks to the stored position.
            	activity.runOnUi(new Runnable() {
					@Override
					public void run() {
						if(mediaPlayer != null && imageTask.playbackState != null) {
							mediaPlayer.seekTo(imageTask.playbackState.getPlayPosition());
							Logger.e("pause  seek to avoid black screen! seekto " + imageTask.playbackState.getPlayPosition());
						}
					}
				});
            }
        }
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public int getSavedPosition() {
		// Returns the last buffering percentage, from 0 to 100, reported to onBufferingUpdate.
		return bufferedPercent;
	}

	@Override
	public boolean hasResumePosition() {
		return resumePosition > 0;
	}

	@Override
	public void stop() {
        cancelTimers();
		if (activity.isExtraEnabled()) {
			// Recorded before teardown, while hasResumePosition still reflects the last pause.
			imageTask.recordPlayState(hasResumePosition(), true);
		}
        if (this.mediaPlayer != null) {
			try {
				// stop is called only on a prepared player; either way the player is still reset
				// and released below.
				if (imageTask.playbackState.isLoaded())
					this.mediaPlayer.stop();
				if (surfaceHolder != null) {
					surfaceHolder.removeCallback(this);
				}
				// The field is cleared before the background release, so the timer task and the
				// callbacks that check mediaPlayer see null at once.
				final MediaPlayer _mediaPlayer = mediaPlayer;
				mediaPlayer = null;
				BackgroundExecutor2.execute(new Runnable() {
					@Override
					public void run() {
						_mediaPlayer.reset();
						_mediaPlayer.release();
						Logger.e("player destory released! ");
					}
				});
			} catch (Exception ex) {
                Logger.printException(ex);
            }
        }
	}

	@Override
	public void setVolume(float left, float right) {
		mediaPlayer.setVolume(left, right);
	}

	@Override
	public void seekTo(int progress) {
		this.mediaPlayer.seekTo(progress);
	}

	@Override
	public void cancelTimers() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}

		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.e("surfaceCreated ");
		try {
            // The surface and the player can be ready in either order; onPrepared also attaches a
            // valid surface, which covers the other order.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        } catch (Exception e) {

		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.e("surfaceDestroyed ");
		if (mediaPlayer != null) {
			// Pauses first, then detaches the display only when the destroyed holder is this
			// player's own surface.
			if (mediaPlayer.isPlaying()) {
                pause(false);
            }
            if (mediaPlayer != null && this.surfaceView != null && surfaceView.getHolder() == holder) {
				mediaPlayer.setDisplay(null);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        if (this.mediaPlayer == null) {
            return;
        }
        if (this.surfaceHolder != null && this.surfaceHolder.getSurface() != null
                && this.surfaceHolder.getSurface().isValid()) {
			mediaPlayer.setDisplay(this.surfaceHolder);
		}

		int width = this.mediaPlayer.getVideoWidth();
		int height = this.mediaPlayer.getVideoHeight();

		// A zero width or height is treated as a playback error.
		if (height == 0 || width == 0) {
			imageTask.handlePlayError();
		} else {
            // Display mode 1 is chosen only for an auto-play type with play mode 1; every other
            // case gets 2.
            if (!AutoPlayManager.isAutoPlayType(imageTask.playbackState.getAutoPlayType())) {
				imageTask.playbackState.setDisplayMode(2);
			} else {
				if (imageTask.playbackState.getPlayMode() == 1) {
					imageTask.playbackState.setDisplayMode(1);
				} else {
					imageTask.playbackState.setDisplayMode(2);
				}
			}

            imageTask.onVideoPrepared();
            imageTask.currentTimeView.setText(imageTask
                    .formatTime(getCurrentPosition()));
            duration = mediaPlayer.getDuration();
            imageTask.durationView.setText(imageTask
                    .formatTime(duration));
            imageTask.progressBar.setMax(this.mediaPlayer
                    .getDuration());
			
			try {
                // With the controls showing, playback starts now; otherwise resumePosition 1 marks
                // a pending start that the buffering callbacks may act on later.
                if (imageTask.controlsView.isShown()) {
					resume();
				} else {
					resumePosition = 1;
				}

                imageTask.setLoadingVisibility(View.GONE);
                imageTask.playbackState.setLoaded(true);
                Logger.e("player start after prepared!");
				

			} catch (Exception ex) {
                Logger.printException(ex);
                imageTask.handlePlayError();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion clears the pending-resume marker, so hasResumePosition turns false.
		resumePosition = 0;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		final int curBufferingProgress = percent;
		Logger.d("bufferedPrg=--"+bufferedPercent+" --- Loaded :"+ imageTask.playbackState.isLoaded()+",bufferingProgress="+curBufferingProgress+", "+getCurrentPosition());
        // Buffering reports that arrive before preparation finishes are ignored.
        if (!imageTask.playbackState.isLoaded()) {
            return;
        }
		if (curBufferingProgress != 0) {
			bufferCount++;
			int curPosition = 0;
			int duration = 0;
			if (imageTask.playbackState.isLoaded()) {
				curPosition = hasResumePosition() ? (int) resumePosition : getCurrentPosition();
				duration = getDuration();
			}
			bufferedPercent = curBufferingProgress;

			if (bufferedPercent != 100) {
				if (duration != 0 && curPosition != 0 &&
						(ImageTask.networkToleranceMs + curPosition) >= (int) ((bufferedPercent / 100f) * duration)) {
					Logger.d("bufferedPrg=1--"+bufferedPercent+" --- curPos :"+curPosition+" --- dur :"+duration);
					// Every fifth stalled update raises stallCount. The toast check runs 500 ms
					// later and fires once stallCount passes 2, which is at the 15th stalled
					// update, and then resets it.
					if (!hasResumePosition() && bufferCount > 0 && (bufferCount % 5 == 0)) {
						stallCount++;
						// repeated stalls: show a hint
						activity.runOnUiDelayed(new Runnable() {
						@Override
						public void run() {
							if (stallCount > 2) {
	                            activity.showToast(2131559766, Toast.LENGTH_SHORT);
								stallCount = 0;
							}
							}
						}, 500);	
					}
					
					// show the loading indicator
					if (bufferCount >= 20 && !hasResumePosition()) {
						if (imageTask.playbackState.isLoaded() && !hasResumePosition()) {
                            pause(false);
                        }
                        
						imageTask.setLoadingVisibility(View.VISIBLE);
                        imageTask.statusView.setTag(3);

						activity.runOnUiDelayed(new Runnable() {
							@Override
							public void run() {
								if (MarketApplication.isNetworkDisabled()) {
	                                imageTask.showLoadFailed();
								}
							}
						}, 5000);
					}
				} else {
					Logger.d("bufferedPrg=2--"+bufferedPercent+" --- curPos :"+curPosition+" --- dur :"+duration);
					// Buffering has caught up, so a pending resume is carried out unless the user
					// paused, and the loading state and stall counter are cleared.
					if (!imageTask.playbackState.isPaused() && hasResumePosition()
							&& imageTask.statusView.isShown() && imageTask.playbackState.isLoaded()) {
						if (!imageTask.isUserPaused()) {
							if (imageTask.controlsView.isShown()) {
								resume();
							} else if (resumePosition == 0) {
								resumePosition = 1;
							}
						}

						imageTask.setLoadingVisibility(View.GONE);
						MarketBaseActivity.lastToastText = null;
                        stallCount = 0;
					}
					Logger.d("bufferedPrg=2"+imageTask.statusView.isShown()+" --- isPaused :"+hasResumePosition());
					if (imageTask.statusView.isShown() && !hasResumePosition()) {
						// Tag 2 comes from BUFFERING_START in onInfo, and the indicator is left
						// for BUFFERING_END to hide.
						final int status = Integer.parseInt(imageTask.statusView.getTag().toString());
						if (status != 2) {
                            imageTask.setLoadingVisibility(View.GONE);
                        }
					}
					// Both counters reset on any update that is not stalled, so the thresholds
					// count stalled updates with no healthy update in between.
					bufferCount = 0;
                    stallCount = 0;
				}
			}else if (bufferedPercent == 100) {
				Logger.d("bufferedPrg=3--"+bufferedPercent+" --- curPos :"+curPosition+" --- dur :"+duration);
				if (!imageTask.playbackState.isPaused() && hasResumePosition()
						&& imageTask.statusView.isShown() && imageTask.playbackState.isLoaded()) {
					if (!imageTask.isUserPaused()) {
						if (imageTask.controlsView.isShown()) {
							resume();
						} else if (resumePosition == 0) {
							resumePosition = 1;
						}
					}

					imageTask.setLoadingVisibility(View.GONE);
					MarketBaseActivity.lastToastText = null;
                    stallCount = 0;
				}
				Logger.d("bufferedPrg=3"+imageTask.statusView.isShown()+" --- isPaused :"+hasResumePosition());
				// When fully buffered, a leftover indicator is hidden only after playback passes
				// 500 ms.
				if (imageTask.statusView.isShown() && !hasResumePosition() && getCurrentPosition()>500) {
                    imageTask.setLoadingVisibility(View.GONE);
                }
				bufferCount = 0;
                stallCount = 0;
			}

			// Scales the percentage to the progress bar range: 40% of a max of 120000 gives 48000.
			seekBar.setSecondaryProgress((int) ((percent / 100f) * imageTask.progressBar.getMax()));
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Logger.e("onInfo:what=" + what + ", extra=" + extra+", isPaused="+imageTask.playbackState.isPaused()+
				", isPaused="+hasResumePosition());
		switch (what) {
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// The indicator is shown with tag 2 only when none is showing, so an existing tag
				// 1 or 3 is kept.
				if (!imageTask.statusView.isShown()) {
                    imageTask.setLoadingVisibility(View.VISIBLE);
                    imageTask.statusView.setTag(2);
				}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				// A tag 3 stall indicator survives here; only the buffering logic clears it.
				if (((Integer) imageTask.statusView.getTag()).intValue() != 3) {
                    imageTask.setLoadingVisibility(View.GONE);
                }
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			case 8001:// vendor-specific info code, handled like rendering start
				if (((Integer) imageTask.statusView.getTag()).intValue() != 3) {
                    imageTask.setLoadingVisibility(View.GONE);
                }
				// If the state says paused when rendering begins, playback is paused again as a
				// user pause.
				if (imageTask.playbackState.isPaused()) {
                    pause(true);
                }
				break;
			default:
				if (imageTask.playbackState.isPaused()) {
                    pause(true);
                }
				if (((Integer) imageTask.statusView.getTag()).intValue() != 3) {
                    imageTask.setLoadingVisibility(View.GONE);
                }
		}
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.e("player onError:what---"+what+", extra="+extra);

		// Every error clears loaded, including the codes that return early.
		imageTask.playbackState.setLoaded(false);
		// Returning false makes MediaPlayer call onCompletion, which clears resumePosition.
		if (what == -38 || what == -19) {
			return false;
		}
        // The player is released here on the UI thread, an error is shown, and the URL is handed
        // to an ACTION_VIEW activity as video/mp4.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            System.gc();
            imageTask.handlePlayError();
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setDataAndType(Uri.parse(imageTask.playbackState.getVideoUrl()), "video/mp4");
            activity.startActivity(intent2);
        } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            imageTask.handlePlayError();
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            if (extra == -19 || extra == -38) {
                return false;
            } else if (extra == -1004) {
                // For this code, a fully buffered stream counts as a playback error; otherwise the
                // outcome depends on network state.
                if (bufferedPercent >= 100) {
                    imageTask.handlePlayError();
                } else {
                    if (MarketApplication.isNetworkDisabled()) {
                        //save the real point for resuming
                        resumePosition = getCurrentPosition();
                        if (resumePosition == 0)
                            resumePosition = 1; //弄个特殊标志，让外面知道虽然没开始，但是也是播放过的
                        else{
                            pause(true);
                        }
                        imageTask.showLoadFailed();
                    } else {
                        // With the network available, an error and a toast are shown, and false
                        // lets onCompletion run.
                        imageTask.handlePlayError();
                        activity.showToast(2131559763, Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            } else {
                // 未知的错误
                imageTask.handlePlayError();
            }
        } else {
            imageTask.handlePlayError();
        }

		// True marks the error as handled, so MediaPlayer does not call onCompletion.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
        // Marks the seek as done in the shared playback state.
        imageTask.playbackState.setSeekCompleted(true);
	}
}
