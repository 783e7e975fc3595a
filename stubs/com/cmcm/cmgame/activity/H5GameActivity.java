// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.activity;

public class H5GameActivity extends BaseH5GameActivity {
    private boolean rewardPending;

    /** Whether a reward video was asked for by the game and not yet settled. */
    public boolean L() {
        return rewardPending;
    }

    /** Sets whether a reward video is pending. */
    public void c(boolean pending) {
        rewardPending = pending;
    }
}
