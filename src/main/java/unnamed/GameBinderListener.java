package unnamed;

import com.priravan.battleplatform.IAnzhiBattlePlatformCallback;

/**
 * Receives the data a game sends to the battle platform service, with the game's callback.
 */
public interface GameBinderListener {
    void onGameBinder(int what, String game, String msg, IAnzhiBattlePlatformCallback callback);
}
