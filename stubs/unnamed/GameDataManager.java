// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.Collections;
import java.util.List;

public class GameDataManager {
    public static List<GameInfo> getGameInfoList() {
        return Collections.emptyList();
    }

    public static GameInfo getGameInfoById(String gameId) {
        return null;
    }

    public static void openGameById(String gameId) {
    }

    /** The games the user played last: none, as the stand-in opens none. */
    public static List<GameInfo> getRecentPlayList() {
        return Collections.emptyList();
    }
}
