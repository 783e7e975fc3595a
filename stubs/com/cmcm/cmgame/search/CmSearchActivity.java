// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.search;

import android.app.Activity;

/** The game search screen; the stand-in shows nothing and keeps the keyword it was given. */
public class CmSearchActivity extends Activity {
    private String keyword;

    /** Takes a new keyword; the stand-in has no game index, so nothing is found for it. */
    public void search(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        if (keyword == null && getIntent() != null) {
            keyword = getIntent().getStringExtra("keyword");
        }
        return keyword;
    }
}
