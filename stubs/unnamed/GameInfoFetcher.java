// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

/** Fetches the data of games by id: the stand-in knows only the games GameDataManager holds. */
public class GameInfoFetcher {

    public interface FetchCallback {
        void onFailed();

        void onSuccess(List<GameInfo> games);
    }

    public static void fetch(List<String> gameIds, FetchCallback callback) {
        List<GameInfo> found = new ArrayList<GameInfo>();
        for (String id : gameIds) {
            GameInfo info = GameDataManager.getGameInfoById(id);
            if (info != null) {
                found.add(info);
            }
        }
        callback.onSuccess(found);
    }
}
