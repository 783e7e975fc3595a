/*
 * Wraps an IjkMediaPlayer as the player behind MarketVideoPlayer, drawing on a SurfaceView it adds
 * to the given layout and driving that screen's loading view, play icon, seek bar and time labels.
 * initMediaInner creates the surface and player and starts async preparation; onPrepared sets up
 * the screen and then plays or holds paused. onBufferingUpdate and onInfo show or hide loading and
 * detect slow buffering; onError either ends the video or hands the URL to another app. The shared
 * playPosition field encodes pause state: 0 means not paused, any positive value means paused at
 * that position (1 standing in for position 0). A one-second timer, started by initTask and
 * stopped by cancelTimer, watches whether this activity is still in front.
 */
package com.priravan.market.ui.widget;

import android.content.Intent;
import android.content.res.Configuration;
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

import cn.ralrenex.market.R;

import com.priravan.common.util.LogUtils;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.async.LocalControlTaskExecutor;
import com.priravan.market.control.VideoControlManager;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Implements every player and surface callback itself, so the instance passed to the set*Listener
 * calls in initMediaParams and to addCallback receives all events; listener methods read and write
 * the same fields as the play and pause methods.
 */
public class IjkPlayer extends AnzhiAbstractPlayer<IjkMediaPlayer> implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener,
        SurfaceHolder.Callback {

    /**
     * Null before initMediaInner and again after stopInner (when loaded), destroyInner or a
     * case-100 error; most callbacks and the timer check for null before use, so null acts as the
     * released state.
     */
    public IjkMediaPlayer mediaPlayer;

    /**
     * The activity goes to the base class; the layout will host the SurfaceView and the seek bar
     * gets the buffered amount as its secondary progress.
     */
    public IjkPlayer(MarketVideoPlayer activity, RelativeLayout layout, SeekBar progress) {
        super(activity);
        init(layout, progress);
    }

    /**
     * Only stores references; nothing is created until initMediaInner runs.
     */
    public void init(final RelativeLayout mLayout, SeekBar skbProgress) {
        this.skbProgress = skbProgress;
        this.mLayout = mLayout;
    }

    /**
     * 初始化播放器
     */
    @Override
    public void initMediaInner() {
        // The SurfaceView is created and added to mLayout only once, so repeated calls reuse it
        // and its holder instead of stacking views.
        if (mSurface == null) {
            mSurface = new SurfaceView(mActivity);
            surfaceHolder = mSurface.getHolder();
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            surfaceHolder.addCallback(this);
            // The holder is registered with this object before the view is attached, so
            // surfaceCreated can hand it to the player as soon as the surface exists.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.setKeepScreenOn(true);
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mLayout.addView(mSurface, mLayoutParams);
        }
        // Restarts the foreground check timer; initTask cancels any earlier timer first, so
        // calling this again does not leave two running.
        initTask();
        try {
            // A player left over from an earlier call is reused, and its options and listeners are
            // not applied a second time.
            if (mediaPlayer == null) {
                mediaPlayer = new IjkMediaPlayer();
                initMediaParams();
            }
            // Marks the video as not loaded and shows the loading view with tag 1 until onPrepared
            // finishes; other methods skip pause and stop work while loaded is false.
            mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
            mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
            mMarketVideoPlayer.loadingLayout.setTag(1);
            mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_pause));
            mMarketVideoPlayer.playLayout.setBackgroundColor(Color.TRANSPARENT);
            //设置是否循环播放
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mMarketVideoPlayer.mVideoInfo.getmVideoUrl());
            // Preparation is async; the result comes back through onPrepared or onError on the
            // listeners set in initMediaParams.
            mediaPlayer.prepareAsync();
            mMarketVideoPlayer.initVolume();
        } catch (final Exception e) {
            LogUtils.e("----播放器初始化失败-----" + e);
            mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
            mMarketVideoPlayer.netErrorPlay();
        }
    }

    /**
     * Schedules a task every 1000 ms, first run at once, that hops onto the activity's handler so
     * the UI checks run on that handler's thread.
     */
    @Override
    public void initTask() {
        cancelTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips the tick entirely once the player has been released.
                if (mediaPlayer == null) {
                    return;
                }
                mActivity.getDefaultHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // While this activity is in the foreground the handler gets message 65537
                        // each second; otherwise a player that is still playing is paused as an
                        // automatic pause.
                        if (MarketBaseActivity.getForegroundActivity(true) == mActivity) {
                            mActivity.getDefaultHandler().sendEmptyMessage(65537);
                        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            pauseInner(false);
                        }
                    }
                });
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Called once per new IjkMediaPlayer, before setDataSource and prepareAsync, because options
     * only affect a later prepare; the start-on-prepared option makes playback begin on its own,
     * which onPrepared may then undo.
     */
    private void initMediaParams() {
        mediaPlayer.setOption(4, "max-buffer-size", 5 * 1024 * 1024);
        mediaPlayer.setOption(4, "framedrop", 1);
        mediaPlayer.setOption(4, "mediacodec", 0);//关闭硬解码
        mediaPlayer.setOption(4, "opensles", 0);//不使用opensles
        mediaPlayer.setOption(4, "start-on-prepared", 1);//准备完成后自动开始播放
        mediaPlayer.setOption(1, "http-detect-range-support", 1);//detect support of http Range request
        mediaPlayer.setOption(2, "skip_loop_filter", 48L);
        mediaPlayer.setOption(4, "packet-buffering", 1L);
        mediaPlayer.setOption(1, "reconnect", 1L);
        mediaPlayer.setOption(1, "analyzeduration", 200000);
        // Small analyze duration and probe size values limit how much input is read before
        // preparation completes.
        mediaPlayer.setOption(1, "probesize", 2048);

        //设置音频流类型（我们一般都是音乐类型）
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //设置各种监听事件
        mediaPlayer.setOnBufferingUpdateListener(this);
        // Registering this object for prepared, completion, error and seek events is what routes
        // the player's lifecycle into the methods further down.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * Caches the duration: the player is asked only while the stored value is 0 or less, so once a
     * positive length is known later calls return it unchanged.
     */
    @Override
    public int getVideoDurationInner() {
        if (duration <= 0) {
            if (mediaPlayer != null) {
                duration = (int) mediaPlayer.getDuration();
            }
        }
        return duration;
    }

    /**
     * Returns the position in milliseconds cast to int, or 0 when there is no player, which
     * callers such as pauseInner and onBufferingUpdate treat as not started.
     */
    @Override
    public int getCurrentDurationInner() {
        if (mediaPlayer != null) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Starts or resumes playback, or creates the player when none exists; all failures are logged
     * and swallowed.
     */
    @Override
    public void playInner() {
        try {
            if (mediaPlayer != null) {
                if (mMarketVideoPlayer.mTopImageView != null && mMarketVideoPlayer.mTopImageView.isShown()) {
                }
                // Clears the paused flag on the video info before starting so buffering and info
                // callbacks stop treating it as paused.
                mMarketVideoPlayer.mVideoInfo.setPaused(false);
                if (!mediaPlayer.isPlaying()) {
                    if (mMarketVideoPlayer.imgPlay != null) {
                        mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_pause));
                    }
                    mMarketVideoPlayer.playLayout.setBackgroundColor(Color.TRANSPARENT);
                    mediaPlayer.start();
                    // After 200 ms the top cover image and the network error layout are hidden,
                    // giving the first frame time to appear; the released check stops this from
                    // touching a torn-down screen.
                    mActivity.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mMarketVideoPlayer.mTopImageView != null && !mMarketVideoPlayer.isReleased()) {
                                mMarketVideoPlayer.mTopImageView.setVisibility(View.GONE);
                                LogUtils.e("mTopImageView.setVisibility(View.GONE) 1 " + mMarketVideoPlayer.mVideoInfo.getmTitle());
                            }
                            if (mMarketVideoPlayer.netErrorLayout.getVisibility() == View.VISIBLE) {
                                mMarketVideoPlayer.netErrorLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 200);
                    // Loaded is set only when the player reports a position other than 0, so a
                    // start right at position 0 leaves that flag to onPrepared.
                    if (getCurrentDurationInner() != 0) {
                        mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(true);
                    }
                    // Resetting playPosition to 0 is what makes isPausedInner report playing
                    // again.
                    if (playPosition > 0) {
                        playPosition = 0;
                    }
                } else {
                    // Already playing: only the cover image is hidden.
                    if (mMarketVideoPlayer.mTopImageView != null && mMarketVideoPlayer.mTopImageView.getVisibility() == View.VISIBLE) {
                        mMarketVideoPlayer.mTopImageView.setVisibility(View.GONE);
                        LogUtils.e("mTopImageView.setVisibility(View.GONE) 2 " + mMarketVideoPlayer.mVideoInfo.getmTitle());
                    }
                }
            } else {
                initMediaInner();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Records whether the pause came from the user or was automatic, even when nothing else
     * happens, so buffering logic can tell the two apart.
     */
    @Override
    public void pauseInner(boolean isUser) {
        if (mediaPlayer != null) {
            mMarketVideoPlayer.mPauseOptType = isUser ? MarketVideoPlayer.EOptType.User : MarketVideoPlayer.EOptType.Auto;
            if (mediaPlayer.isPlaying()) {
                try {
                    if (mMarketVideoPlayer.imgPlay != null) {
                        mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_play));
                    }
                    // The player is paused only once loaded; before that only the icon changes.
                    if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                        mediaPlayer.pause();
                        // Saves the pause position; a pause at 0 ms is stored as 1 because 0 is
                        // reserved for not paused, e.g. pausing at 0 stores 1 and isPausedInner
                        // then returns true.
                        playPosition = getCurrentDurationInner();
                        if (playPosition == 0) {
                            playPosition = 1;
                        }
                        mMarketVideoPlayer.mVideoInfo.setProgsVideo((int) playPosition);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            } else {
                // When the player is not playing, a seek to the saved progress is posted to the UI
                // thread instead of pausing.
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mMarketVideoPlayer.mVideoInfo != null) {
                            mediaPlayer.seekTo(mMarketVideoPlayer.mVideoInfo.getProgsVideo());
                            LogUtils.e("pause  seek to avoid black screen! seekto " + mMarketVideoPlayer.mVideoInfo.getProgsVideo());
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads straight from the player, so it needs a non-null player, as do the aspect ratio,
     * height, volume and seek methods below.
     */
    @Override
    public int getVideoWidthInner() {
        return (int) mediaPlayer.getVideoWidth();
    }

    /**
     * Scales width over height by the sample aspect ratio when both parts are positive, e.g. 720 x
     * 480 with SAR 32/27 gives 1.5 * 32 / 27 = 1.777; without a SAR the plain ratio 1.5 is
     * returned.
     */
    @Override
    public float getDisplayAspectRatio() {
        float displayAspectRatio = (float) mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
        boolean foundAspectRatio = mediaPlayer.getVideoSarNum() > 0 && mediaPlayer.getVideoSarDen() > 0;
        if (foundAspectRatio)
            displayAspectRatio = displayAspectRatio * mediaPlayer.getVideoSarNum() / mediaPlayer.getVideoSarDen();
        return displayAspectRatio;
    }

    @Override
    public int getVideoHeightInner() {
        return (int) mediaPlayer.getVideoHeight();
    }

    /**
     * Returns the last percent kept by onBufferingUpdate, already rounded up to 100 from 96 or
     * more.
     */
    @Override
    public int getBufferPositionProgInner() {
        return bufferPositionProg;
    }

    /**
     * Paused means playPosition is positive; playInner and onCompletion set it back to 0.
     */
    @Override
    public boolean isPausedInner() {
        return playPosition > 0;
    }

    @Override
    public IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Stops the timer and clears both seek bar progresses first, whether or not a player exists.
     */
    @Override
    public void stopInner() {
        cancelTimer();
        mMarketVideoPlayer.seekBarVideo.setProgress(0);
        mMarketVideoPlayer.seekBarVideo.setSecondaryProgress(0);
        if (mediaPlayer != null) {
            try {
                // Only a loaded player is stopped and released; one still preparing is kept, and
                // its field stays set.
                if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                    playPosition = 0;
                    mMarketVideoPlayer.mVideoInfo.setProgsVideo((int) playPosition);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        //释放实例
                        mediaPlayer.release();
                        mediaPlayer = null;
                        mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * Tears down for good: leaves full screen first if needed, then releases the player off the UI
     * thread.
     */
    @Override
    public void destroyInner() {
        cancelTimer();
        if (mActivity.isInFullVideoMode()) {
            mMarketVideoPlayer.changeFullScreen(isPausedInner(), true);
        }
        if (mediaPlayer != null) {
            try {
                if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                    // Stop is called only when loaded, since stopping a player that never finished
                    // preparing is skipped.
                    mediaPlayer.stop();//stop()之后需要prepare()
                }
                if (surfaceHolder != null) {
                    // Removing the surface callback keeps later surface events from reaching this
                    // object.
                    surfaceHolder.removeCallback(this);
                }
                // The field is cleared before the release is queued, so callbacks and the timer
                // that check mediaPlayer for null stop using it while reset and release run on the
                // executor thread.
                final IjkMediaPlayer tmpPlayer = mediaPlayer;
                mediaPlayer = null;
                LocalControlTaskExecutor.execute(new Runnable() {
                    @Override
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
    public void setVolumeInner(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    /**
     * Resets the slow-buffering counter so the stall count in onBufferingUpdate starts again after
     * each seek.
     */
    @Override
    public void seekToInner(int progress) {
        bufferPositionCnt = 0;
        mediaPlayer.seekTo(progress);
    }

    ///////////////////////////////////////////////////////////////////////////
    // surface 可用监听
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can come up before or after the player exists; when the player is still
        // null, onPrepared attaches the holder instead.
        LogUtils.e("surfaceCreated ");
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Cancels and clears both the Timer and its TimerTask so initTask can create fresh ones; safe
     * to call when neither exists.
     */
    @Override
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Pauses a playing video as an automatic pause before its surface goes away.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.e("surfaceDestroyed ");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pauseInner(false);
            }
            // The display is detached only when the destroyed holder belongs to this object's own
            // SurfaceView, and only if pausing left the player in place.
            if (mediaPlayer != null && mSurface != null && mSurface.getHolder() == holder) {
                mediaPlayer.setDisplay(null);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // MediaPlayer 监听
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Ignores a late callback from a player that has since been released.
        if (mediaPlayer == null) return;
        // The holder is attached here whenever its surface is valid, since a reused surface gets
        // no new surfaceCreated for a new player.
        if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        int mVideoWidth = mediaPlayer.getVideoWidth();
        int mVideoHeight = mediaPlayer.getVideoHeight();
        // A video with zero width or height is ended instead of being shown.
        if (mVideoHeight == 0 || mVideoWidth == 0) {
            mMarketVideoPlayer.finishVideo();
            return;
        }
        // Styles that VideoControlManager does not count as full play are forced to landscape;
        // full-play styles stay portrait only if already portrait, and become landscape otherwise.
        boolean isFullPlay = VideoControlManager.isFullPlay(mMarketVideoPlayer.mVideoInfo.getStyle());
        if (!isFullPlay) {
            mMarketVideoPlayer.mVideoInfo.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            if (mMarketVideoPlayer.mVideoInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                mMarketVideoPlayer.mVideoInfo.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else {
                mMarketVideoPlayer.mVideoInfo.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }
        }

        // Surface sizing runs after orientation is set, so the layout uses the chosen orientation.
        mMarketVideoPlayer.reInitSurfaceParams();
        mMarketVideoPlayer.txtCurTime.setText(mMarketVideoPlayer.formateTime((int) getCurrentDurationInner()));

        // Stores the fresh duration in the shared field that getVideoDurationInner caches, and
        // uses it for the total time label and the seek bar maximum.
        duration = (int) mediaPlayer.getDuration();
        //播放前将总视频时长显示
        mMarketVideoPlayer.txtTotTime.setText(mMarketVideoPlayer.formateTime(duration));
        mMarketVideoPlayer.seekBarVideo.setMax((int) mediaPlayer.getDuration());
        try {
            // Playback goes ahead only when the player root is shown.
            if (mMarketVideoPlayer.mTopRoot.isShown()) {
                playInner();
            } else {
                // Prepared while the player root is not shown: the auto-started playback is paused,
                // and setting playPosition to 1 marks it as paused so a later resume starts it.
                mediaPlayer.pause();
                playPosition = 1;
            }
            // Whether it plays or stays paused, the loading view is hidden and the video counts as
            // loaded, which lets pauseInner, stopInner and onBufferingUpdate act.
            mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
            mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(true);
            LogUtils.e("player start after prepared!");
        } catch (Exception e) {
            LogUtils.e(e);
            mMarketVideoPlayer.finishVideo();
        }
    }

    /**
     * Resets playPosition so a finished video is not reported as paused.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        playPosition = 0;
    }

    /**
     * Tracks buffering to fill the seek bar, spot a stall near the buffered edge, and hide the
     * loading view again once enough data is ahead.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
        int bufferingProgress = percent;
        LogUtils.w("bufferedPrg=--" + percent + " --- Loaded :" + mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()
                + ",bufferingProgress=" + percent + ", " + getCurrentDurationInner());
        // Updates before the video is loaded, and updates of 0 percent, are ignored and do not
        // touch the seek bar.
        if (!mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) return;
        if (bufferingProgress == 0) {
            return;
        }
        // 接近缓冲完成时按完成处理
        if (bufferingProgress >= 96) {
            bufferingProgress = 100;
        }
        // Counts updates only while the last pause was not by the user; the else branches below
        // reset the count, so it measures consecutive updates spent close to the buffered edge.
        if (mMarketVideoPlayer.mPauseOptType != MarketVideoPlayer.EOptType.User) {
            bufferPositionCnt++;
        }

        int cur = 0;
        int dur = 0;
        if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
            // When paused, the saved playPosition stands for the current position, since the
            // player may not report it.
            if (isPausedInner()) {
                cur = (int) playPosition;
            } else {
                cur = getCurrentDurationInner();
            }
            dur = getVideoDurationInner();
        }

        this.bufferPositionProg = bufferingProgress;
        if (bufferPositionProg != 100) {
            // Near the edge test: with dur 100000 ms and 40 percent buffered the buffered end is
            // 40000 ms, and the branch is taken once cur plus BUFFER_PROGRESS_REMAIN reaches it; a
            // cur or dur of 0 goes to the else branch instead.
            if (dur != 0 && cur != 0
                    && cur + MarketVideoPlayer.BUFFER_PROGRESS_REMAIN >= (int) (bufferPositionProg / 100f * dur)) {
                LogUtils.w("bufferedPrg=1--" + bufferPositionProg + " --- curPos :" + cur + " --- dur :" + dur);
                if (!isPausedInner()) {
                    // countToastNetSlow rises every fifth counted update, at 5, 10 and 15; at the
                    // third rise it passes 2, so 500 ms later the slow-load toast shows and the
                    // toast count starts over.
                    if (bufferPositionCnt > 0 && bufferPositionCnt % 5 == 0) {
                        countToastNetSlow++;
                        mActivity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (countToastNetSlow > 2) {
                                    mActivity.showToastSafe(R.string.video_load_slow, Toast.LENGTH_SHORT);
                                    countToastNetSlow = 0;
                                }
                            }
                        }, 500);
                    }
                }

                // After 20 counted updates near the edge while playing, playback is paused
                // automatically and loading is shown with tag 3; 5 s later the network error
                // screen appears only if the network is off.
                if (bufferPositionCnt >= 20
                        && !isPausedInner()) {
                    // 慢播放 停止播放视频
                    if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded() && !isPausedInner()) {
                        pauseInner(false);
                    }
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
                    mMarketVideoPlayer.loadingLayout.setTag(3);
                    mActivity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MarketApplication.isNetworkDisabled()) {
                                mMarketVideoPlayer.netErrorPlay();
                            }
                        }
                    }, 5000L);
                } else {
                    // Already paused near the edge: the loading view is hidden instead.
                    if (isPausedInner()) {
                        mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                    }
                }
            } else {
                LogUtils.w("bufferedPrg=2--" + bufferPositionProg + " --- curPos :" + cur + " --- dur :" + dur);
                // Enough is buffered ahead: a video paused by this class rather than by the user,
                // with loading still shown, resumes when the root is shown, or stays marked paused
                // at 1 when playPosition was 0.
                if (!mMarketVideoPlayer.mVideoInfo.isPaused() && isPausedInner()
                        && mMarketVideoPlayer.loadingLayout.isShown() && mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                    if (!mMarketVideoPlayer.isUserPaused()) {
                        if (mMarketVideoPlayer.mTopRoot.isShown()) {
                            playInner();
                        } else if (playPosition == 0) {
                            playPosition = 1;
                        }
                    }

                    mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                    mActivity.lastToastText = null;
                    countToastNetSlow = 0;
                }
                LogUtils.w("bufferedPrg=2" + mMarketVideoPlayer.loadingLayout.isShown() + " --- isPaused :" + isPausedInner());
                if (mMarketVideoPlayer.loadingLayout.isShown() && !isPausedInner()) {
                    // While playing, loading is hidden unless its tag is 2; the tag is parsed from
                    // its string form.
                    if (Integer.parseInt(mMarketVideoPlayer.loadingLayout.getTag().toString()) != 2) {
                        mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                    }
                }
                // Both counters reset here, so a stall has to build up again from zero.
                bufferPositionCnt = 0;
                countToastNetSlow = 0;
            }
        } else {
            LogUtils.w("bufferedPrg=3--" + bufferPositionProg + " --- curPos :" + cur + " --- dur :" + dur);
            // Fully buffered: the same resume rule as the branch above, so a stall pause ends once
            // the rest of the file is in.
            if (!mMarketVideoPlayer.mVideoInfo.isPaused() && isPausedInner()
                    && mMarketVideoPlayer.loadingLayout.isShown() && mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                if (!mMarketVideoPlayer.isUserPaused()) {
                    if (mMarketVideoPlayer.mTopRoot.isShown()) {
                        playInner();
                    } else if (playPosition == 0) {
                        playPosition = 1;
                    }
                }

                mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                mActivity.lastToastText = null;
                countToastNetSlow = 0;
            }
            LogUtils.w("bufferedPrg=3" + mMarketVideoPlayer.loadingLayout.isShown() + " --- isPaused :" + isPausedInner());
            // Loading is hidden only after playback has passed 500 ms, so it stays during the
            // first moments of play.
            if (mMarketVideoPlayer.loadingLayout.isShown() && !isPausedInner()
                    && this.getCurrentDurationInner() > 500) {
                mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
            }
            bufferPositionCnt = 0;
            countToastNetSlow = 0;
        }

        // Buffered percent is scaled to the seek bar maximum, e.g. 50 percent of a 120000 max
        // gives secondary progress 60000.
        skbProgress.setSecondaryProgress((int) (bufferPositionProg / 100f * mMarketVideoPlayer.seekBarVideo.getMax()));
    }

    /**
     * Returns false in every case; only the loading view and user pause state are handled here.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, final int what, int extra) {
        LogUtils.e("onInfo:what=" + what + ", extra=" + extra + ", isPaused=" + mMarketVideoPlayer.mVideoInfo.isPaused() + ", isPaused=" + isPausedInner());
        switch (what) {
            // These codes are logged and otherwise ignored.
            case 1:
            case 700:
            case 800:
            case 801:
            case 802:
                break;
            // 缓冲开始。
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Loading is shown only if not already visible and the last pause was not the
                // user's; tag 3 marks it as shown by buffering.
                if (!mMarketVideoPlayer.loadingLayout.isShown()) {
                    if (mMarketVideoPlayer.mPauseOptType != MarketVideoPlayer.EOptType.User) {
                        mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
                        mMarketVideoPlayer.loadingLayout.setTag(3);
                    }
                }
                break;
            // 缓冲结束。
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                // A loading view tagged 3 is left for onBufferingUpdate to hide, so buffering end
                // alone does not clear it.
                if ((int) mMarketVideoPlayer.loadingLayout.getTag() != 3) {
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                }
                break;
            // 开始渲染视频第一帧。 暂停时显示视频第一帧
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            case 8001:
                if ((int) mMarketVideoPlayer.loadingLayout.getTag() != 3) {
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                }
                // The first frame is drawn even while paused; if the video info is still marked
                // paused, the player is paused again as a user pause.
                if (mMarketVideoPlayer.mVideoInfo.isPaused()) {
                    pauseInner(true);
                }
                break;
            default:
                // Any other code gets the same repause and hide rules as first-frame rendering.
                if (mMarketVideoPlayer.mVideoInfo.isPaused()) {
                    pauseInner(true);
                }
                if ((int) mMarketVideoPlayer.loadingLayout.getTag() != 3) {
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                }
                break;
        }
        return false;
    }

    /**
     * Clears loaded first, which also means any pauseInner call below will not pause the player or
     * overwrite playPosition.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtils.e("player onError:what---" + what + ", extra=" + extra);
        mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
        switch (what) {
            // These codes return false and leave the video running without ending it.
            case -38:
            case -19:
                return false;
            case 1:
                switch (extra) {
                    case -19:
                    case -38:
                        return false;
                    // 数据错误 缓冲区没达到完成程度时不关闭播放 extra=-1004
                    case -1004:
                        // With everything buffered, a data error ends the video as if it were
                        // done.
                        if (bufferPositionProg >= 100) {
                            mMarketVideoPlayer.finishVideo();
                            return true;
                        } else if (MarketApplication.isNetworkDisabled()) {
                            playPosition = getCurrentDurationInner();
                            if (playPosition == 0) {
                                playPosition = 1;
                            } else {
                                pauseInner(true);
                            }
                            mMarketVideoPlayer.netErrorPlay();
                            return true;
                        } else {
                            // Network on but not fully buffered: the video ends, a buffer toast
                            // shows, and false is returned.
                            mMarketVideoPlayer.finishVideo();
                            mActivity.showToastSafe(R.string.video_buffer_over, Toast.LENGTH_SHORT);
                        }
                        return false;
                    // Any other extra value under this code ends the video.
                    default:
                        mMarketVideoPlayer.finishVideo();
                        return true;
                }
            // 媒体服务挂了，交给系统播放器播放
            case 100:
                // The player is reset and released on this thread, then the video is ended and an
                // ACTION_VIEW intent hands its URL, typed as video/mp4, to another app.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                System.gc();
                mMarketVideoPlayer.finishVideo();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(mMarketVideoPlayer.mVideoInfo.getmVideoUrl()), "video/mp4");
                mActivity.startActivity(intent);
                return true;
        }

        // Any error code not matched above ends the video and is reported as handled.
        mMarketVideoPlayer.finishVideo();
        return true;
    }

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText ijkTimedText) {
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
    }

    /**
     * Sets the seeked flag on the video info, for code outside this class to read.
     */
    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        mMarketVideoPlayer.mVideoInfo.setSeeked(true);
    }
}
