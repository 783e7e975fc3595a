/*
 * Decides when to offer a create-shortcut dialog for one game in an activity. scheduleCheck
 * records a start time and, on a worker thread, asks ShortcutGuideManager for prompt info; if any
 * exists, the prompt counts as already shown. shouldShowShortcut then requires a started check, no
 * earlier prompt, the configured delay to have passed and an enabled config, and it caches that
 * config. showShortcut displays the cached config and records the prompt on a worker thread.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

public class ShortcutNotifier {

    private long startTime;
    private ShortcutConfig pendingConfig;
    private String gameId;
    /**
     * Written on the worker thread in scheduleCheck and read by shouldShowShortcut; it stays false
     * until that query has finished.
     */
    private boolean shown;
    private CreateShortcutDialog dialog;
    private Activity activity;

    public ShortcutNotifier(@NonNull Activity activity, @NonNull String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    public void scheduleCheck() {
        startTime = System.currentTimeMillis();
        ThreadPoolManager.schedule3(new ThreadPoolManager.AbstractNamedRunnable(
                "GameShortcutNotifyHandler") {

            @Override
            public void run() {
                PromptInfo info = queryGame();
                shown = (info != null);
            }
        });
    }

    @WorkerThread
    private PromptInfo queryGame() {
        return ShortcutGuideManager.getInstance().getPromptInfo(gameId);
    }

    public boolean shouldShowShortcut() {
        // Returns false until scheduleCheck has set the start time.
        if (startTime <= 0) {
            return false;
        }
        if (shown) {
            return false;
        }
        long delay = getDelay();
        long cur = System.currentTimeMillis();
        // Example: with a configured delay of 5000 ms, a call 5000 ms after scheduleCheck still
        // returns false; only a gap strictly greater than the delay goes on.
        if (cur - startTime <= delay) {
            return false;
        }
        // pendingConfig is replaced on every check that gets this far, including one that then
        // fails isConfigReady, so showShortcut should be called only after a true result.
        pendingConfig = loadShortcutConfig();
        if (!isConfigReady(pendingConfig)) {
            return false;
        }
        return true;
    }

    public void showShortcut() {
        // Does nothing until shouldShowShortcut has loaded a config; once shown is set, later
        // shouldShowShortcut calls on this instance return false.
        if (pendingConfig == null) {
            return;
        }
        showDialog(pendingConfig);
        shown = true;
        markShortcutShown();
    }

    private void showDialog(ShortcutConfig config) {
        // The dialog is created on the first show and reused after that, so dismissDialog has
        // nothing to close before then.
        if (dialog == null) {
            dialog = new CreateShortcutDialog(activity);
        }
        dialog.showShortcut(config);
    }

    private void markShortcutShown() {
        ThreadPoolManager.schedule3(new ThreadPoolManager.AbstractNamedRunnable(
                "GameShortcutNotifyHandler") {

            @Override
            public void run() {
                ShortcutGuideManager.getInstance().recordPrompt(gameId);
            }
        });
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private long getDelay() {
        return ShortcutConfigManager.getInstance().getConfigTime();
    }

    private ShortcutConfig loadShortcutConfig() {
        return ShortcutConfigManager.getInstance().getShortcutInfo(gameId);
    }

    private boolean isConfigReady(ShortcutConfig config) {
        return config != null && config.isEnabled();
    }
}
