// Stand-in for the mini-game SDK (com.cmcm.cmgame), which no registry serves.
package com.cmcm.cmgame.gameshortcut.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.ShortcutInfo;

/** The target of a game's home-screen shortcut; the stand-in has no game to open, so it closes at once. */
public class GameShortcutDelegateActivity extends Activity {
    private static final String EXTRA_URL = "shortcut_url";

    public static Intent createIntent(Context context, ShortcutInfo shortcutInfo) {
        Intent intent = new Intent(context, GameShortcutDelegateActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_URL, shortcutInfo.getUrl());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
