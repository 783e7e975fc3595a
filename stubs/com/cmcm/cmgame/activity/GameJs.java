// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.activity;

/** The game page's JS bridge: its interface object offers the calls of BaseGameJs. */
public class GameJs {
    public GameJs(BaseH5GameActivity activity) {
    }

    public class GameJsInterface extends BaseGameJs {
    }
}
