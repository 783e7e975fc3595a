// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

/** Loads the games the user played last and hands them to the callback on the main thread. */
public class GameLoader {

    public static void loadGames(final GameCache.GamesCallback callback) {
        final List<GameInfo> games = new ArrayList<GameInfo>(GameDataManager.getRecentPlayList());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onGames(games);
            }
        });
    }
}
