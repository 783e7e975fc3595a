// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.activity;

import android.app.Activity;

/** The screen an H5 game plays in; the stand-in has no game page, so the page events change nothing. */
public class BaseH5GameActivity extends Activity {
    private String gameId;

    public String getGameId() {
        if (gameId == null && getIntent() != null) {
            gameId = getIntent().getStringExtra("game_id");
        }
        return gameId;
    }

    public void onWebPageStarted(String url) {
    }

    public void onWebPageFinished(String url) {
    }

    public void onWebReceivedError() {
    }
}
