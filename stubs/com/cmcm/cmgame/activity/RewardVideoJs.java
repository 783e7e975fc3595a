// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.activity;

/** The game page's reward-video bridge; with no ad SDK there are no reward videos, so it offers no calls. */
public class RewardVideoJs {
    public RewardVideoJs(BaseH5GameActivity activity) {
    }

    public class RewardVideoJsInterface {
    }
}
