/*
 * Holds one prompt_info row (game id, last prompt time in milliseconds, prompt count), which
 * ShortcutGuideDb reads into and writes from.
 */
package unnamed;

/**
 * 引导信息
 */
public class PromptInfo {
    // 游戏id
    private String gameId;
    // 记录时间
    private long lastTime;
    // 引导次数
    private int count;

    /**
     * Used by ShortcutGuideDb.queryByGameId, which fills the fields through the setters.
     */
    public PromptInfo() {}

    public PromptInfo(String gameId, long lastTime, int count) {
        this.gameId = gameId;
        this.lastTime = lastTime;
        this.count = count;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
