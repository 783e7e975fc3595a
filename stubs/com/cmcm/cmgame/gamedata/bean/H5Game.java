// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gamedata.bean;

/** Where an H5 game is played. */
public class H5Game implements Cloneable {
    private String h5_game_url;

    public String getH5_game_url() {
        return h5_game_url;
    }

    public void setH5_game_url(String h5GameUrl) {
        this.h5_game_url = h5GameUrl;
    }

    @Override
    public H5Game clone() {
        try {
            return (H5Game) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
