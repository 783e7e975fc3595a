/*
 * Handles a tap on a shortcut icon. It parses the launch info JSON from the intent and runs side
 * tasks on TaskExecutor2: a play-time update for type-1 web launches, and an analysis event when
 * EXTRA_FROM is 9. It then dispatches the launch through ActionDispatcher, with or without the
 * banner id, and finishes.
 */
package com.priravan.market.ui;

import android.os.Bundle;

import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchWebInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionDispatcher;
import unnamed.OnlineAnalysis;
import com.priravan.market.control.RecentGameManage;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.TaskExecutor2;

/**
 * 用于处理快捷方式图标的点击事件
 */
public class CooperateQuickIconActivity extends MarketBaseActivity {
    /**
     * Null when the JSON does not parse into launch info; onCreate then returns before launching.
     */
    private LaunchBaseInfo launchInfo;

    private int fromSource;
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        String bannerID = getIntent().getStringExtra("KEY_ICON_BANNERID");
        String launchInfoStr = getIntent().getStringExtra("KEY_ICON_LAUNCHINFO");
        final String iconName = getIntent().getStringExtra("KEY_ICON_NAME");
        // Defaults to -1 when the extra is absent; only the value 9 triggers the launcher analysis
        // event.
        fromSource = getIntent().getIntExtra("EXTRA_FROM", -1);
        StatsReporter.enterPage(55771136L);
        StatsReporter.enterPage(55771137L);
        try {
            JSONObject launchInfoJSON = new JSONObject(launchInfoStr);
            launchInfo = ActionDispatcher.getInstance().parseLaunchInfo(launchInfoJSON);
            // Without parsed launch info, nothing is dispatched and finish is not called.
            if (launchInfo == null)
              return;

            if (launchInfo instanceof LaunchWebInfo) {
                // A type-1 web launch records the current time as the play time for this icon
                // name, on a background task.
                if (((LaunchWebInfo) launchInfo).getType() == 1) {
                    TaskExecutor2.execute(new Runnable() {
                        @Override
                        public void run() {
                            RecentGameManage.getInstance(CooperateQuickIconActivity.this).updatePlaytime(iconName, System.currentTimeMillis());
                        }
                    });
                }
            }

            if(fromSource == 9) {
                TaskExecutor2.execute(new Runnable() {
                    @Override
                    public void run() {
                        new OnlineAnalysis(CooperateQuickIconActivity.this).setInput("BK_JS_CREATE_LAUNCHER", 1).send();
                    }
                });
            }

            int launchFrom = getIntent().getIntExtra("KEY_LAUNCH_FROM", 0);
            // An empty or missing banner id uses a plain launch; otherwise the launch is
            // attributed to that banner.
            if(StringUtils.isEmpty((CharSequence)bannerID) || bannerID == "") {
                ActionDispatcher.getInstance().launch(launchInfo, CooperateQuickIconActivity.this.getApplicationContext(), launchFrom);
            } else {
                ActionDispatcher.getInstance().launchFromBanner(launchInfo, CooperateQuickIconActivity.this.getApplicationContext(), launchFrom, bannerID);
            }

            // Finish is called only after the launch has been dispatched.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
