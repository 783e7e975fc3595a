// Stand-in for the omgvideoplayer library (com.tanjinc.omgvideoplayer), which no registry serves: it plays through android.media.MediaPlayer.
package com.tanjinc.omgvideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

/**
 * A video view: a TextureView the platform MediaPlayer draws on, under a preview image that is
 * hidden once playback starts. start() before the video is prepared plays it when it is.
 */
public class BaseVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final MediaPlayer player = new MediaPlayer();
    private final ImageView previewView;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean keepScreenOn;

    public BaseVideoPlayer(Context context, b config) {
        super(context);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewView = new ImageView(context);
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenPrepared) {
                    start();
                }
            }
        });
    }

    public void setVideoUrl(String url) {
        prepared = false;
        try {
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            prepared = false;
        }
    }

    /** Puts the player into the given container, filling it. */
    public void setRootView(ViewGroup root) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPreviewImage(Drawable drawable) {
        previewView.setImageDrawable(drawable);
    }

    public void setMute(boolean mute) {
        float volume = mute ? 0f : 1f;
        player.setVolume(volume, volume);
    }

    /** Several players may play at once; the platform player allows that as it is. */
    public void enableMultiPlay(boolean enable) {
    }

    public void setReplay(boolean replay) {
        player.setLooping(replay);
    }

    /** The platform player streams the url itself; there is no separate cache to switch. */
    public void useVideoCache(boolean use) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        keepScreenOn = screenOn;
        setKeepScreenOn(screenOn && isPlaying());
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void start() {
        if (!prepared) {
            playWhenPrepared = true;
            return;
        }
        playWhenPrepared = false;
        player.start();
        previewView.setVisibility(GONE);
        setKeepScreenOn(keepScreenOn);
    }

    public void pause() {
        playWhenPrepared = false;
        if (isPlaying()) {
            player.pause();
        }
        setKeepScreenOn(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        player.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
