package unnamed;

/**
 * Told which game the user starts from the quit-game views.
 */
public interface GameStartListener {
    void onGameStart(String gameId);
}
