package unnamed;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.concurrent.TimeUnit;

// Tracks state of games. Reports data to local broadcast.
public class GameStateTracker {
  /** Combine touch events separated for less than this time. */
  private static final long maxTouchGapMs = TimeUnit.MINUTES.toMillis(1);
  /** Minimum time between two states update. */
  private static final long reportIntervalMs = TimeUnit.SECONDS.toMillis(10);

  private long playTime;
  private long lastTouchTime;
  private long lastReportedTime;
  private String currentState;

  /**
   * Holder idiom: the instance is created on first getInstance call, and class initialization
   * makes that thread-safe.
   */
  static final class InstanceHolder {
    private static final GameStateTracker instance = new GameStateTracker();
  }

  public static GameStateTracker getInstance() {
    return InstanceHolder.instance;
  }

  private GameStateTracker() {
    resetState();
  }

  /**
   * Clears all fields; called at construction and after an exit broadcast so the next game starts
   * from zero play time.
   */
  private void resetState() {
    currentState = "";
    lastReportedTime = 0;
    lastTouchTime = 0;
    playTime = 0;
  }

  /** Broadcast state of this game. */
  private void broadcastState(String gameId) {
    Intent intent = buildStateIntent(currentState, gameId);
    if (intent == null) {
      return;
    }
    LocalBroadcastManager.getInstance(SdkConfig.getContext()).sendBroadcast(intent);
  }

  @Nullable
  private Intent buildStateIntent(String state, String gameId) {
    // Games missing from the cache produce no broadcast at all.
    GameInfo game = GameCache.findCachedGame(gameId);
    if (game == null) {
      return null;
    }
    Intent intent = new Intent("cmgamesdk_game_state");
    intent.putExtra("game_id", game.getGameId());
    intent.putExtra("game_name", game.getName());
    intent.putExtra("game_type", game.getType());
    intent.putExtra("game_state", state);
    intent.putExtra("play_time", playTime);
    return intent;
  }

  public void onStart(String gameId) {
    currentState = "start";
    broadcastState(gameId);
  }

  /** Accumulate play time. */
  public void onTouch(MotionEvent event, String gameId) {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
      long nowTimeMillis = System.currentTimeMillis();
      // With lastTouchTime 0 the gap is the whole epoch time and exceeds the limit, so the first
      // touch after start or pause adds nothing.
      long gap = nowTimeMillis - lastTouchTime;
      // Gaps of a minute or more count as idle and are dropped, e.g. a 30 s gap adds 30000 ms but
      // a 90 s gap adds 0.
      if (gap < maxTouchGapMs) {
        playTime += gap;
      }
      lastTouchTime = nowTimeMillis;
      // Report once play time has grown by more than the interval since the last report.
      if (playTime - lastReportedTime > reportIntervalMs) {
        // Tracks play time, not wall time: reports at roughly every 10 s of accumulated play, e.g.
        // after 10.5 s, 21 s.
        lastReportedTime = playTime;
        onUpdate(gameId);
      }
    }
  }

  private void onUpdate(String gameId) {
    currentState = "update";
    broadcastState(gameId);
  }

  /** Marks the game paused and clears the last touch time. */
  public void onPause() {
    // Pause sends no broadcast.
    currentState = "pause";
    // Resets last touch time so we don't accumulate play time while paused.
    lastTouchTime = 0;
  }

  public void onExit(String gameId) {
    currentState = "exit";
    // Broadcasts the final play time before resetState zeroes it.
    broadcastState(gameId);
    resetState();
  }

}
