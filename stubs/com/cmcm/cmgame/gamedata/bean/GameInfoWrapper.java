// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

/** A cached game, keyed by its id. */
public class GameInfoWrapper {
    private String gameId;
    private GameInfo info;

    public String getGameId() {
        return gameId;
    }

    public GameInfo getInfo() {
        return info;
    }
}
