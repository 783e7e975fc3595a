/*
 * Muted, looping video player for video cards that starts and pauses itself by visibility. While
 * attached to a window it polls every checkIntervalMillis through ViewUtil.isVisible with a 0.5
 * factor, and window focus changes feed the same updatePlayback path. Each time playback resumes
 * from a hidden state, it reports one action-16 stat carrying the game, tab and template ids set
 * beforehand.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tanjinc.omgvideoplayer.BaseVideoPlayer;
import com.tanjinc.omgvideoplayer.a;
import com.tanjinc.omgvideoplayer.b;
import com.tanjinc.omgvideoplayer.d;
import com.tanjinc.omgvideoplayer.e;

public class CmVideoPlayer extends BaseVideoPlayer {

    /**
     * Bound to the looper of the thread that constructs the player, which is where
     * visibilityChecker runs.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Polling period in milliseconds; it is read on every repost, so a change applies from the
     * next check.
     */
    public int checkIntervalMillis = 500;

    private String videoUrl;
    private String gameId = "";

    /**
     * Limits the action-16 report to once per visible stretch; it is cleared whenever visibility
     * or focus is lost.
     */
    private boolean statsReported;
    private String tabId;
    private String templateId;

    public CmVideoPlayer(Context context) {
        super(context, new b()
                .a(R.layout.cmgame_sdk_item_video_player_controller)
                .a(d.TextureView)
                .a(a.FULL_SCREEN)
                .a(e.MEDIA_PLAYER));
        configurePlayer();
    }

    private void configurePlayer() {
        setMute(true);
        enableMultiPlay(true);
        setReplay(true);
        useVideoCache(true);
        setScreenOnWhilePlaying(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.d("CmVideoPlayer", "onWindowFocusChanged: " + hasWindowFocus);
        updatePlayback(hasWindowFocus);
    }

    @Override
    public void setVideoUrl(String url) {
        super.setVideoUrl(url);
        this.videoUrl = url;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * true starts playback if needed and reports once; false pauses and re-arms the report, so
     * hiding and then showing again yields a second report.
     */
    private void updatePlayback(boolean windowFocus) {
        if (windowFocus) {
            if (!isPlaying()) {
                start();
            }
            if (!statsReported) {
                // action 16: video card shown
                new GameMainStat().setAction(16)
                        .setGamename(gameId)
                        .setTab(tabId)
                        .setThemeName(templateId)
                        .report();
                statsReported = true;
            }
        } else {
            if (isPlaying()) {
                pause();
            }
            statsReported = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.postDelayed(visibilityChecker, checkIntervalMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending callback on this handler, which stops the polling loop started on
        // attach.
        handler.removeCallbacksAndMessages(null);
    }

    private Runnable visibilityChecker = new Runnable() {
        @Override
        public void run() {
            boolean mostlyVisible = isMostlyVisible();
            updatePlayback(mostlyVisible);
            // Re-posts itself, keeping the loop alive until onDetachedFromWindow clears the
            // handler.
            handler.postDelayed(visibilityChecker, checkIntervalMillis);
        }
    };

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        Log.d("CmVideoPlayer", "onFinishTemporaryDetach: ");
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        Log.d("CmVideoPlayer", "onStartTemporaryDetach: ");
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    private boolean isMostlyVisible() {
        return ViewUtil.isVisible(this, 0.5F);
    }
}
