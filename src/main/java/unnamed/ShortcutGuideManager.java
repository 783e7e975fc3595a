/*
 * Lazy singleton over a ShortcutGuideDb opened with the SdkConfig context. It reads a game's
 * prompt record and records new prompts. Both calls hit the database, hence the worker-thread
 * annotations.
 */
package unnamed;

import android.support.annotation.WorkerThread;

public class ShortcutGuideManager {
    private static final LazySingleton<ShortcutGuideManager> instanceHolder = new LazySingleton<ShortcutGuideManager>() {
        @Override
        protected ShortcutGuideManager newInstance() {
            return new ShortcutGuideManager();
        }
    };

    private final ShortcutGuideDb guideDb;

    private ShortcutGuideManager() {
        guideDb = new ShortcutGuideDb(SdkConfig.getContext());
    }

    public static ShortcutGuideManager getInstance() {
        return instanceHolder.get();
    }

    @WorkerThread
    public PromptInfo getPromptInfo(String gameId) {
        return guideDb.queryByGameId(gameId);
    }

    @WorkerThread
    public void recordPrompt(String gameId) {
        // Always writes a count of 1 and the current time, replacing any earlier row for the game.
        PromptInfo promptInfo = new PromptInfo(gameId, System.currentTimeMillis(), 1);
        guideDb.savePromptInfo(promptInfo);
    }
}
