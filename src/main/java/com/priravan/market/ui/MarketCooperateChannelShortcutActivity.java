/*
 * Shortcut entry point that shows no UI of its own. It opens MainActivity on tab 3, page 0,
 * forcing the tab switch and clearing the stack above it. It then logs a shortcut statistic on a
 * background task and finishes.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;

import unnamed.OnlineAnalysis;
import unnamed.TaskExecutor;

public class MarketCooperateChannelShortcutActivity extends MarketBaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent it = new Intent();
    it.setClass(getApplicationContext(), MainActivity.class);
    it.putExtra("TAB_INDEX", 3);
    it.putExtra("PAGE_INDEX", 0);
    it.putExtra("EXTRA_FORCE_SWITCH", true);
    it.putExtra("EXTRA_CHANGE_TAB_INDEX", true);
    it.putExtra("EXTRA_CLEAR_TOP", true);

    Intent intent = new Intent();
    intent.putExtra("EXTRA_MAIN_INTENT", it);
    MainActivity.launchMainWithIntent(getApplicationContext(), intent);

    TaskExecutor.execute(new Runnable() {

      @Override
      public void run() {
        new OnlineAnalysis(MarketCooperateChannelShortcutActivity.this).setInput("BK_COOPERATE_CHANNEL_SHORTCUT", 2).send();
      }
    });

    // finish runs right after the launch and the posted report, so this activity never stays on
    // screen.
    finish();
  }

}
