// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

/** Gson model of one related-game entry. */
public class CmRelatedGameBean {
    private String gameId;

    public String getGameId() {
        return gameId;
    }
}
