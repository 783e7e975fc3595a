// Stand-in for the mini-game SDK (com.cmcm.cmgame; these of its classes are imported under these names), which no registry serves: it has no games and no signed-in user.
package unnamed;

import android.util.Log;

/** The SDK's main statistics: the stand-in has no report server, so it logs them. */
public class GameMainStat {

    private String gameName;
    private int action;

    public GameMainStat setGamename(String name) {
        gameName = name;
        return this;
    }

    public GameMainStat setAction(int action) {
        this.action = action;
        return this;
    }

    public void report() {
        Log.d("gamesdk_main", "game=" + gameName + " action=" + action);
    }

    /** Where the user opened the game from. */
    public void reportSource(String name, String source) {
        Log.d("gamesdk_main", "game=" + name + " source=" + source);
    }
}
