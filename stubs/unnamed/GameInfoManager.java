// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.Collections;
import java.util.List;

/** The SDK's game data: the stand-in relates no games to one another. */
public class GameInfoManager {

    public static List<CmRelatedGameBean> getRelatedGames(String key) {
        return Collections.emptyList();
    }

    public static GameInfo getGameInfo(String gameId) {
        return GameDataManager.getGameInfoById(gameId);
    }
}
