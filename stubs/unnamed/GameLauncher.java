// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.GameReporter;

/** Opens a game the user tapped. */
public class GameLauncher {

    public static void launch(GameInfo info, GameReporter.ReportData reportData) {
        GameDataManager.openGameById(info.getGameId());
    }
}
