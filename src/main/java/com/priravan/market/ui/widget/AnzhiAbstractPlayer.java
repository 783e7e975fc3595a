/*
 * Abstract base for a video player backend, parameterised by the type of the underlying media
 * player object. Subclasses implement play, pause, stop, seek, volume, timer and size queries. The
 * fields here hold the state they share: the owning MarketVideoPlayer and its activity, the
 * surface, layout, seek bar, timer and progress counters.
 */
package com.priravan.market.ui.widget;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AnzhiAbstractPlayer<T> {
    public AnzhiAbstractPlayer(MarketVideoPlayer marketVideoPlayer)
    {
        this.mMarketVideoPlayer = marketVideoPlayer;
        // Copied from the player once, so later changes to marketVideoPlayer.mActivity are not
        // seen here.
        this.mActivity = marketVideoPlayer.mActivity;
    }

    public MarketVideoPlayer mMarketVideoPlayer;
    public MarketBaseActivity mActivity;

    public static final  int PLAYER_NO_INIT = 0;

    public SurfaceView mSurface;
    public RelativeLayout mLayout;
    public Timer mTimer;

    public int duration;

    public TimerTask mTimerTask;
    public SeekBar skbProgress;
    /**
     * Volatile, so a value written on one thread, such as a Timer task's, is visible on others
     * without locking.
     */
    public volatile long playPosition;
    public volatile int bufferPositionCnt;
    /**
     * Starts at -1 rather than 0.
     */
    public volatile int bufferPositionProg= -1;
    public int countToastNetSlow = -1;
    public abstract void cancelTimer();

    //==================流控制===================
    public abstract void pauseInner(boolean hideController);
    public abstract void playInner();
    public abstract void stopInner();
    //==================初始化=====================
    public abstract void destroyInner();

    public abstract void initMediaInner();

    //==================相关数据重置=================
    public abstract void initTask();

    public abstract void seekToInner(int pos);

    public abstract float getDisplayAspectRatio();

    public abstract boolean isPausedInner();

    public abstract void setVolumeInner(float voice, float voice1);

    public abstract int getVideoWidthInner();

    public abstract int getVideoHeightInner();

    /**
     * Returns the backend's own player object, typed by T.
     */
    public abstract T getMediaPlayer();

    public abstract int getVideoDurationInner();
    public abstract int getCurrentDurationInner();
    public abstract int getBufferPositionProgInner();


    public SurfaceHolder surfaceHolder;

}
