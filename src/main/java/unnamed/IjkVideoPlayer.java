/*
 * Wraps an IjkMediaPlayer for an inline video, driving the host ImageTask's controls, cover and
 * seek bar from the player's callbacks. startPlayback adds a full-size SurfaceView to the
 * container once, creates and configures the player if needed, sets the host's URL and prepares
 * asynchronously. onPrepared then attaches the surface, sizes the seek bar and either starts
 * through togglePlayback or pauses at once when the container is hidden. positionMs doubles as the
 * paused flag: any positive value means paused, and 1 marks a pause at position zero. A one-second
 * timer and the buffering callbacks watch for stalls and hidden pages, and release hands the
 * native player to a background executor.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Registers itself as every IMediaPlayer listener and as the surface callback, so one object
 * handles both surface lifecycle and player events; all UI state it changes lives on the ImageTask
 * passed in.
 */
public class IjkVideoPlayer extends VideoPlayerBase implements SurfaceHolder.Callback, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Null before the first startPlayback, after release and after a server-died error; callbacks
     * compare it to null to tell that the player has been let go.
     */
    public IjkMediaPlayer mediaPlayer;

    @Override
    public Object getPlayer() {
        // Returns the raw IjkMediaPlayer, which may be null.
        return getMediaPlayer();
    }

    /**
     * 视频播放类，连接播放器、视图、进度条
     */
    public IjkVideoPlayer(ImageTask host, RelativeLayout surfaceContainer, SeekBar seekBar) {
        // Only stores the views; no surface or player exists until startPlayback runs.
        super(host);
        bindViews(surfaceContainer, seekBar);
    }

    /**
     * A surface is built only while surfaceView is null, so rebinding after playback has started
     * changes the container used for future surfaces, not the existing one.
     */
    public void bindViews(RelativeLayout surfaceContainer, SeekBar seekBar) {
        this.seekBar = seekBar;
        layout = surfaceContainer;
    }

    /**
     * 开始播放
     */
    @Override
    public void startPlayback() {
        // The surface is created once per instance; registering this as callback lets
        // surfaceCreated attach it to the player whenever it becomes ready.
        if (surfaceView == null) {
            surfaceView = new SurfaceView(activity);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.setKeepScreenOn(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Fills the container and stays centred in it.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(surfaceView, params);
        }
        // The timer starts before the player exists; its task returns early while mediaPlayer is
        // null.
        startProgressTimer();
        try {
            // An existing player is reused, so configurePlayer runs only for a newly built one,
            // before any data source is set.
            if (mediaPlayer == null) {
                mediaPlayer = new IjkMediaPlayer();
                configurePlayer();
            }
            host.videoInfo.setLoading(false);
            host.setControlsVisibility(View.VISIBLE);
            // The controls' tag holds a state number: onInfo and onBufferingUpdate set 3 when they
            // raise the controls for buffering and skip auto-hiding them while it is 3.
            host.controlView.setTag(1);
            host.playIcon.setImageDrawable(activity.getThemeDrawable(R.drawable.video_control_pause_state));
            host.coverView.setBackgroundColor(Color.TRANSPARENT);
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(host.videoInfo.getUrl());
            // Returns at once; setup of the surface, seek bar and start of playback continues in
            // onPrepared.
            mediaPlayer.prepareAsync();

            host.onPlayStarted();
        } catch (Exception e) {
            // On failure the loading state is cleared and the retry view shown; the player object
            // is kept for the next attempt.
            Logger.error("----播放器初始化失败-----" + e);
            host.videoInfo.setLoading(false);
            host.showRetry();
        }
    }


    /**
     * 开启进度timer
     */
    @Override
    public void startProgressTimer() {
        // Cancelling first means repeated calls never leave two timers running.
        cancelTimers();
        progressTask = new TimerTask() {
            public void run() {
                if (mediaPlayer == null) {
                    return;
                }
                // The Timer thread only posts; the check and any pause run on the activity's
                // handler.
                activity.getHandler().post(new Runnable() {
                    public void run() {
                        // Sends the progress message only while this activity is the one
                        // getActivity2 returns; otherwise playback is paused as an automatic
                        // (non-user) pause.
                        if (MarketBaseActivity.getActivity2(true) == activity) {
                            activity.getHandler().sendEmptyMessage(65537);
                        } else {
                            //页面不可见了，暂停播放。
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                pausePlayback(false);
                            }
                        }
                    }
                });
            }

        };
        progressTimer = new Timer();
        // Fires immediately, then every 1000 ms.
        progressTimer.schedule(progressTask, 0, 1000);
    }

    private void configurePlayer() {
        IjkMediaPlayer ijkMediaPlayer = this.mediaPlayer;
        // Caps the read-ahead buffer at 5 * 1024 * 1024 = 5,242,880 bytes.
        ijkMediaPlayer.setOption(4, "max-buffer-size", 5 * 1024 * 1024);
        ijkMediaPlayer.setOption(4, "framedrop", 1);
        ijkMediaPlayer.setOption(4, "mediacodec", 0);
        ijkMediaPlayer.setOption(4, "opensles", 0);
        // Makes the player begin playing as soon as preparation finishes.
        ijkMediaPlayer.setOption(4, "start-on-prepared", 1);
        ijkMediaPlayer.setOption(1, "http-detect-range-support", 1);
        ijkMediaPlayer.setOption(2, "skip_loop_filter", 48);
        ijkMediaPlayer.setOption(4, "packet-buffering", 1);
        // 重连
        ijkMediaPlayer.setOption(1, "reconnect", 1);
        // Small probe duration and size shorten stream analysis when the URL is opened.
        ijkMediaPlayer.setOption(1, "analyzeduration", 200000L);
        ijkMediaPlayer.setOption(1, "probesize", 2048L);
        ijkMediaPlayer.setAudioStreamType(3);
        // Every listener points back to this object, routing player events into the methods below.
        ijkMediaPlayer.setOnBufferingUpdateListener(this);
        ijkMediaPlayer.setOnPreparedListener(this);
        ijkMediaPlayer.setOnCompletionListener(this);
        ijkMediaPlayer.setOnInfoListener(this);
        ijkMediaPlayer.setOnErrorListener(this);
        ijkMediaPlayer.setOnSeekCompleteListener(this);
        ijkMediaPlayer.setOnInfoListener(this);

        ijkMediaPlayer.setOnVideoSizeChangedListener(this);

    }


    /**
     * 获取视频总长度
     *
     * @return
     */
    @Override
    public int getDuration() {
        // Cached in durationMs and re-queried only while not positive, so a zero reported before
        // preparation is retried on the next call; onPrepared overwrites the cache.
        if (durationMs <= 0 && mediaPlayer != null) {
            durationMs = (int) mediaPlayer.getDuration();
        }
        return durationMs;
    }

    /**
     * 返回当前播放位置
     *
     * @return
     */
    @Override
    public int getCurrentPosition() {
        // Returns 0 without a player; callers treat 0 as not yet played.
        if (mediaPlayer != null) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 点击播放或暂停的时候调用
     */
    @Override
    public void togglePlayback() {
        // Starts playback when stopped; when already playing it does not pause but only hides the
        // top image. With no player it runs the full startPlayback setup instead.
        try {
            if (mediaPlayer == null) {
                startPlayback();
                return;
            }
            boolean sss = host.topImageView != null && host.topImageView.isShown();
            host.videoInfo.setPendingPlay(false);
            if (!mediaPlayer.isPlaying()) {
                if (host.playIcon != null) {
                    host.playIcon.setImageDrawable(activity.getThemeDrawable(R.drawable.video_control_pause_state));
                }
                host.coverView.setBackgroundColor(Color.TRANSPARENT);
                mediaPlayer.start();
                // After 200 ms the top image is hidden unless the host is locked, and a visible
                // bottom bar is hidden.
                activity.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        if (host.topImageView != null && !host.isLocked()) {
                            host.topImageView.setVisibility(View.GONE);
                            Logger.error("mTopImageView.setVisibility(View.GONE) 1 " + host.videoInfo.getStatusText());
                        }
                        if (host.bottomBar.getVisibility() == View.VISIBLE) {
                            host.bottomBar.setVisibility(View.GONE);
                        }
                    }
                }, 200);
                // 如果进度大于0，则表示进行过播放
                if (getCurrentPosition() != 0) {
                    host.videoInfo.setLoading(true);
                }
                // Clearing positionMs makes isPaused() false again.
                if (positionMs > 0) {
                    positionMs = 0;
                }
            } else {
                if (host.topImageView != null && host.topImageView.getVisibility() == View.VISIBLE) {
                    host.topImageView.setVisibility(View.GONE);
                    Logger.error("mTopImageView.setVisibility(View.GONE) 2 " + host.videoInfo.getStatusText());
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * 暂停播放
     *
     * @param isUserAction 是否用户手动操作
     */
    @Override
    public void pausePlayback(boolean isUserAction) {
        if (mediaPlayer != null) {
            // The pause origin is recorded even when nothing is playing; onBufferingUpdate and
            // onInfo skip stall counting and the buffering overlay for user pauses.
            host.pauseOpt = isUserAction ? ImageTask.PauseOptType.User : ImageTask.PauseOptType.Auto;
            if (mediaPlayer.isPlaying()) {
                try {

                    if (host.playIcon != null) {
                        host.playIcon.setImageDrawable(activity.getThemeDrawable(R.drawable.video_control_play_state));
                    }
                    // 仅在已经开始播放的情况下才允许暂停
                    if (host.videoInfo.isStarted()) {
                        mediaPlayer.pause();

                        // Read after pausing; a zero is raised to 1 so isPaused() still reports
                        // true, e.g. pausing at 0 ms leaves positionMs at 1.
                        positionMs = getCurrentPosition();
                        if (positionMs == 0) {
                            positionMs = 1;
                        }
                        // 保存当前时间
                        host.videoInfo.saveSeekPosition((int) (positionMs));
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else {
                // 重新定位到保存的位置，避免黑屏
                activity.post2(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null
                                && host.videoInfo != null) {
                            mediaPlayer.seekTo(host.videoInfo
                                    .getSeekPosition());
                            Logger.error("pause  seek to avoid black screen! seekto "
                                    + host.videoInfo.getSeekPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取宽度
     *
     * @return
     */
    @Override
    public int getVideoWidth() {
        return (int) mediaPlayer.getVideoWidth();
    }

    @Override
    public float getAspectRatio() {
        // Width over height, then multiplied by the sample aspect ratio when both of its parts are
        // positive: 720x576 gives 1.25, and with a ratio of 16/15 becomes about 1.333. A zero
        // height yields Infinity or NaN in float arithmetic rather than an exception.
        float ar = 1f * mediaPlayer.getVideoWidth()
                / mediaPlayer.getVideoHeight();
        if (mediaPlayer.getVideoSarNum() > 0
                && mediaPlayer.getVideoSarDen() > 0) {
            ar = ar * mediaPlayer.getVideoSarNum()
                    / mediaPlayer.getVideoSarDen();
        }
        return ar;
    }

    /**
     * 获取高度
     *
     * @return
     */
    @Override
    public int getVideoHeight() {
        return (int) mediaPlayer.getVideoHeight();
    }

    @Override
    public int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    public boolean isPaused() {
        // positionMs is the class's only paused flag.
        return positionMs > 0;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // 停止所有定时操作
        cancelTimers();
        // While the activity mask is visible, the host is told the current paused state before the
        // player goes away.
        if (activity.isMaskVisible()) {
            host.handleProgressCheck(isPaused(), true);
        }
        if (mediaPlayer != null) {
            try {
                if (host.videoInfo.isStarted()) {
                    mediaPlayer.stop();
                }
                if (surfaceHolder != null) {
                    // Removing the callback stops surface events from reaching this instance after
                    // release.
                    surfaceHolder.removeCallback(this);
                }
                final IjkMediaPlayer tmpPlayer = mediaPlayer;
                // The field is nulled before the asynchronous release, so onPrepared and the other
                // checks see no player at once.
                mediaPlayer = null;
                //使用线程异步释放Ijkplayer
                BackgroundExecutor2.execute(new Runnable() {

                    public void run() {
                        // reset and release run on BackgroundExecutor2 rather than on the calling
                        // thread.
                        tmpPlayer.reset();
                        tmpPlayer.release();
                        Logger.error("player destory released! ");
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * 调整播放音量： 0~1
     *
     * @param leftVolume  左声道
     * @param rightVolume 右声道
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Values are passed straight to the player, expected in the 0 to 1 range.
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void seekTo(int msec) {
        // A seek restarts the stall count so stalls before the jump do not count after it.
        stallCount = 0;
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int bufferedPrg) {
        Logger.debug("bufferedPrg=--" + bufferedPrg + " --- Loaded :" + host.videoInfo.isStarted() + ",bufferingProgress=" + bufferedPrg + ", " + getCurrentPosition());
        // 仅在视频加载后才处理缓冲进度
        if (!host.videoInfo.isStarted()) {
            // Buffering reports before playback has started, or of zero percent, are ignored.
            return;
        }
        if (bufferedPrg == 0) {
            return;
        }
        // Anything from 96 up counts as fully buffered, e.g. 97 becomes 100, which selects the
        // last branch below.
        if (bufferedPrg >= 96) {
            bufferedPrg = 100;
        }

        // Counts each update except during a user pause; the two non-stall branches reset it, so
        // it measures consecutive stalled updates.
        if (host.pauseOpt != ImageTask.PauseOptType.User) {
            stallCount++;
        }
        int curPos = 0;
        int dur = 0;
        if (host.videoInfo.isStarted()) {
            // While paused the saved positionMs is used instead of the live position.
            curPos = isPaused() ? (int) positionMs : getCurrentPosition();
            dur = getDuration();
        }
        bufferPercent = bufferedPrg;
        // Stalled when the position plus networkToleranceMs reaches the buffered point (percent
        // times duration): with a duration of 100000 ms at 40 percent that point is 40000 ms, so a
        // position of 38000 ms counts as stalled whenever the tolerance is at least 2000 ms.
        if (bufferPercent != 100 && dur != 0 && curPos != 0
                && ImageTask.networkToleranceMs + curPos >= (int) (bufferPercent / 100.f * dur)) {
            Logger.debug("bufferedPrg=1--" + bufferPercent + " --- curPos :" + curPos + " --- dur :" + dur);
            // Every fifth consecutive stall raises toastCount, and the delayed check shows the
            // toast once the count passes 2, so without a reset it first appears on the fifteenth
            // stalled update.
            if (!isPaused() && stallCount > 0 && (stallCount % 5) == 0) {
                toastCount++;
                activity.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        if (toastCount > 2) {
                            activity.showToast(2131559766, Toast.LENGTH_SHORT);
                            toastCount = 0;
                        }
                    }
                }, 500);
            }
            // After 20 consecutive stalled updates playback is paused automatically and the
            // controls shown with tag 3; five seconds later the retry view appears if the network
            // is disabled.
            if (stallCount >= 20 && !isPaused()) {
                if (host.videoInfo.isStarted() && !isPaused()) {
                    pausePlayback(false);
                }
                host.setControlsVisibility(View.VISIBLE);
                host.controlView.setTag(3);

                // 五秒后检查网络状态
                activity.postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        if (MarketApplication.isNetworkDisabled()) {
                            host.showRetry();
                        }
                    }
                }, 5000);

            } else {
                if (isPaused()) {
                    host.setControlsVisibility(View.GONE);
                }
            }
        } else if (bufferPercent != 100) {
            Logger.debug("bufferedPrg=2--" + bufferPercent + " --- curPos :" + curPos + " --- dur :" + dur);

            if (!host.videoInfo.isSeekDone()) {
                // A paused, started video with its controls showing resumes when the container is
                // visible and the user is not touching; with the container hidden it stays marked
                // as paused.
                if (isPaused() && host.controlView.isShown() && host.videoInfo.isStarted()) {
                    if (!host.isTouching()) {
                        if (host.surfaceContainer.isShown()) {
                            togglePlayback();
                        } else if (positionMs == 0) {
                            positionMs = 1;
                        }
                    }
                    host.setControlsVisibility(View.GONE);
                    MarketBaseActivity.lastToastText = null;
                    toastCount = 0;
                }
            }

            // 检查一次播放状态
            Logger.debug("bufferedPrg=2" + host.controlView.isShown() + " --- isPaused :" + isPaused());
            // The tag is parsed as an integer; controls tagged 2 are left visible.
            if (host.controlView.isShown() && !isPaused() && Integer.parseInt(host.controlView.getTag().toString())
                    != 2) {
                host.setControlsVisibility(View.GONE);
            }

            // 重置计数
            stallCount = 0;
            toastCount = 0;

        } else {
            Logger.debug("bufferedPrg=3--" + bufferPercent + " --- curPos :" + curPos + " --- dur :" + dur);

            if (!host.videoInfo.isSeekDone()) {
                if (isPaused() && host.controlView.isShown() && host.videoInfo.isStarted()) {
                    if (!host.isTouching()) {
                        if (host.surfaceContainer.isShown()) {
                            togglePlayback();
                        } else if (positionMs == 0) {
                            positionMs = 1;
                        }
                    }
                    host.setControlsVisibility(View.GONE);
                    MarketBaseActivity.lastToastText = null;
                    toastCount = 0;
                }
            }

            Logger.debug("bufferedPrg=3" + host.controlView.isShown() + " --- isPaused :" + isPaused());
            if (host.controlView.isShown() && !isPaused() && getCurrentPosition() > 500) {
                host.setControlsVisibility(View.GONE);
            }

            stallCount = 0;
            toastCount = 0;
        }
        // 视频后台预加载进度条
        seekBar.setSecondaryProgress((int) ((bufferPercent / 100.f) * host.seekBar.getMax()));

    }

    /**
     * 停止所有定时操作
     */
    @Override
    public void cancelTimers() {
        // Both are nulled so later calls skip them and startProgressTimer can create fresh ones.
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
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.error("surfaceCreated ");
        try {
            // If the player does not exist yet, onPrepared attaches the surface instead.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.error("surfaceDestroyed ");
        // A playing video is paused automatically when its surface goes away.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pausePlayback(false);
            }
            // 解除播放器与已销毁界面的绑定
            if (mediaPlayer != null && surfaceView != null
                    && surfaceView.getHolder() == holder) {
                mediaPlayer.setDisplay(null);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int i, int i1, int i2, int i3) {

    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        // 播放器可能已被释放
        if (this.mediaPlayer == null) {
            return;
        }
        // Attached only when the surface is already valid; otherwise surfaceCreated attaches it
        // later.
        if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            this.mediaPlayer.setDisplay(surfaceHolder);
        }
        int videoWidth = ((int) this.mediaPlayer.getVideoWidth());
        int videoHeight = ((int) this.mediaPlayer.getVideoHeight());
        // A zero width or height resets the host UI and stops setup here.
        if (videoHeight == 0 || videoWidth == 0) {
            host.resetUi();
            return;
        }
        // Display mode 2 unless the cache mode is an auto-play type with state mode 1, which gives
        // mode 1.
        if (!AutoPlayManager
                .isAutoPlayType(host.videoInfo.getCacheMode())) {
            host.videoInfo.setDisplayMode(2);
        } else {
            if (host.videoInfo.getStateMode() == 1) {
                host.videoInfo.setDisplayMode(1);
            } else {
                host.videoInfo.setDisplayMode(2);
            }
        }
        host.resetControls();
        host.currentTimeView.setText(host.formatTime(getCurrentPosition()));
        durationMs = (int) this.mediaPlayer.getDuration();
        host.totalTimeView.setText(host.formatTime(durationMs));
        // The seek bar maximum is the duration in milliseconds, so positions map to progress
        // without conversion.
        host.seekBar.setMax((int) this.mediaPlayer.getDuration());
        try {
            // A visible container starts playback; a hidden one pauses at once and sets positionMs
            // to 1 so isPaused() reports true.
            if (host.surfaceContainer.isShown()) {
                togglePlayback();
            } else {
                //确保播放器启动后可暂停
                this.mediaPlayer.pause();
                positionMs = 1;
            }
            host.setControlsVisibility(View.GONE);
            host.videoInfo.setLoading(true);
            Logger.error("player start after prepared!");
        } catch (Exception e) {
            Logger.logException(e);
            host.resetUi();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        // Clearing positionMs means a finished video no longer reports as paused.
        positionMs = 0;
    }

    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        Logger.error("onInfo:what=" + what + ", extra=" + extra + ", isPaused=" + host.videoInfo.isSeekDone() + ", isPaused=" + isPaused());
        // Always returns false; the listed informational codes need no action.
        switch (what) {
            case 1:
            case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
            case 800:
            case 801:
            case 802:
                break;
            // Shows the controls with tag 3 unless they are already visible or the user paused.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!host.controlView.isShown() && host.pauseOpt != ImageTask.PauseOptType.User) {
                    host.setControlsVisibility(View.VISIBLE);
                    host.controlView.setTag(3);
                }
                break;
            // An overlay raised by the buffering-start case carries tag 3 and so stays visible
            // here.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (((int) (host.controlView.getTag())) != 3) {
                    host.setControlsVisibility(View.GONE);
                }
                break;
            // Once frames render the controls are hidden unless tagged 3, and if the host reports
            // the seek done, playback is paused as a user action.
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case 8001:
                if (((int) (host.controlView.getTag())) != 3) {
                    host.setControlsVisibility(View.GONE);
                }
                if (host.videoInfo.isSeekDone()) {
                    pausePlayback(true);
                }
                break;
            default:
                if (host.videoInfo.isSeekDone()) {
                    pausePlayback(true);
                }
                if (((int) (host.controlView.getTag())) != 3) {
                    host.setControlsVisibility(View.GONE);
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        Logger.error("player onError:what---" + what + ", extra=" + extra);
        // Loading is cleared for every error before the code is examined.
        host.videoInfo.setLoading(false);

        switch (what) {
            case -38:
            case -19:
                break;
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                switch (extra) {
                    // 播放出错，展示重试界面
                    case -1004:
                        // Already fully buffered, so the UI is only reset.
                        if (bufferPercent >= 100) {
                            host.resetUi();
                            return true;
                        }
                        // With the network disabled the position is kept so isPaused() stays true
                        // (0 becomes 1, otherwise a user pause is recorded) and the retry view is
                        // shown.
                        if (MarketApplication.isNetworkDisabled()) {
                            positionMs = getCurrentPosition();
                            if (positionMs == 0) {
                                positionMs = 1;
                            } else {
                                pausePlayback(true);
                            }
                            host.showRetry();
                            return true;
                        }
                        // Otherwise the UI is reset, a toast shown, and the method falls through
                        // to return false.
                        host.resetUi();
                        activity.showToast(2131559763,
                                Toast.LENGTH_SHORT);
                        break;
                    case -38:
                    case -19:
                        break;
                    default:
                        host.resetUi();
                        return true;
                }
                break;
            case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // Releases the player synchronously and nulls the field so later calls treat it as
                // gone.
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.reset();
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
                System.gc();
                host.resetUi();
                // 使用外部播放器播放
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(host.videoInfo.getUrl()), "video/mp4");
                activity.startActivity(intent);
                return true;
            default:
                host.resetUi();
                return true;
        }
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        // Marks the seek as complete on the host's video info.
        host.videoInfo.setSeekComplete(true);
    }

    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

    }
}
