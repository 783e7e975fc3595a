/*
 * Singleton that measures active play time of the current game from touch events and reports it in
 * batches. startPlay sets the game and zeroes the counters. Each down or move event adds the time
 * since the previous event, skipping gaps of a minute or more. Once five seconds have built up, it
 * schedules a report ten seconds later on the main thread, replacing any pending one. The report
 * resets the running total if the game is unchanged, adds it to reportedSeconds and sends it;
 * reportNow runs a pending report at once.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;

public class PlayTimeTracker {
  private static final long MAX_GAP_MILLIS = TimeUnit.MINUTES.toMillis(1L);

  public static PlayTimeTracker getInstance() {
    return SingletonHolder.INSTANCE;
  }

  static final class SingletonHolder {
    private static final PlayTimeTracker INSTANCE = new PlayTimeTracker();
  }

  private long lastEventTime = 0L;
  private long playedMillis = 0L;
  private String source = "";
  private String gameId = "";
  private Runnable reportTask;
  private Handler handler = new Handler(Looper.getMainLooper());
  private int reportedSeconds = 0;

  public synchronized void onMotionEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        scheduleReport();
        break;
    }
  }

  private void scheduleReport() {
    if (TextUtils.isEmpty(gameId)) {
      GameLog.error("gamesdk_playstat", "missed info " + gameId);
      return;
    }
    long now = SystemClock.uptimeMillis();
    // After startPlay lastEventTime is 0, so the first delta is the whole uptime and is skipped
    // whenever uptime is a minute or more.
    long delta = now - lastEventTime;
    // 如果两次事件大于1分钟，忽略
    if (delta < MAX_GAP_MILLIS) {
      playedMillis += delta;
    }
    lastEventTime = now;

    //累计游玩不足5s不上报
    if (playedMillis < 5000L) {
      return;
    }
    // Every event cancels the pending report and posts a new one with the current total, so steady
    // touching postpones sending until 10 seconds pass without events.
    handler.removeCallbacks(reportTask);

    final PlayReport report = new PlayReport(source, gameId, (int) (playedMillis / 1000L));
    reportTask = new Runnable() {
      @Override
      public void run() {
        // If startPlay switched games before this runs, the new game's counters are left alone
        // while the old report is still sent.
        if (TextUtils.equals(gameId, report.gameId)) {
          lastEventTime = 0L;
          playedMillis = 0L;
          reportedSeconds += report.seconds;
        }
        // Only clears the field when it still points to this task, so a newer pending report is
        // not forgotten.
        if (reportTask == this) {
          reportTask = null;
        }

        new GameTimeReport()
            .setSdkVersion("")
            .setGameVersion(StatUtils.toStatValue(report.source))
            .setGameName(report.gameId)
            .setGameTime(report.seconds)
            .send();
        PlayStats.addPlayTime(report.gameId, report.seconds);
      }
    };
    handler.postDelayed(reportTask, 10000L);
  }

  public synchronized int getTotalSeconds() {
    // Reported seconds plus whole seconds still unreported; e.g. 12 reported and 3400 ms pending
    // gives 15.
    return (int) (reportedSeconds + playedMillis / 1000L);
  }

  public synchronized void reportNow() {
    if (reportTask != null) {
      GameLog.debug("gamesdk_playstat", "report now");
      handler.removeCallbacks(reportTask);
      reportTask.run();
    }
  }

  public synchronized void startPlay(String source, String gameId) {
    GameLog.debug("gamesdk_playstat", "start play " + gameId);
    this.source = source;
    this.gameId = gameId;
    lastEventTime = 0L;
    playedMillis = 0L;
    reportedSeconds = 0;
  }

  class PlayReport {
    String source;
    String gameId;
    int seconds;

    PlayReport(String source, String gameId, int seconds) {
      this.source = source;
      this.gameId = gameId;
      this.seconds = seconds;
    }
  }
}
