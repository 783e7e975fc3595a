/*
 * Handles a tap on a pushed home-screen shortcut and finishes at once without showing its own
 * screen. If the target package is installed, it launches it. If it is not installed and a
 * shortcut path is given, it opens the app's detail page; otherwise it hands the path to the
 * package installer. The chosen case (3, 2 or 1) is sent as the BK_SHORT_CUT_ICON analytics event
 * on a background task.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import unnamed.AppPrefs2;
import unnamed.FileUtil;
import com.priravan.market.control.LocalPackageManager;
import com.priravan.market.control.PushShortcutIconManager;
import unnamed.Logger;
import unnamed.OnlineAnalysis;
import unnamed.StatsReporter;
import unnamed.TaskExecutor2;

public class MarketShortcutIconActivity extends MarketBaseActivity {
	
	/**
	 * Records which branch onCreate took: 3 launch, 2 detail page, 1 installer; it defaults to 1.
	 */
	private int shortcutType = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stats tracking starts before super.onCreate; each branch below starts its own event as
		// well.
		StatsReporter.start(131092L);
		super.onCreate(savedInstanceState);
		final String pkgName = getIntent().getStringExtra("EXTRA_SHORTCUT_PKG");
		// A clean state of 0 makes the manager delete the pushed shortcut icon.
		if (AppPrefs2.getInstance(this).getShortcutIconCleanState() == 0) {
			PushShortcutIconManager.getInstance(this).deleteShortcutIcon();
		}
		long aid = getIntent().getLongExtra("EXTRA_SHORTCUT_AID", 0L);
		String appIconUrl = getIntent().getStringExtra("EXTRA_SHORTCUT_PATH");
		if (AppManager.getInstance(this).isInstalled(pkgName)) {
			shortcutType = 3;
			StatsReporter.start(131091L);
			launchApp(pkgName);
		} else { //未安装
			if (!FileUtil.isEmpty(appIconUrl)) {
				shortcutType = 2;
				StatsReporter.start(131089L);
				// Only the aid, package name and app name are filled in; the detail page is opened
				// with data type 11.
				AppInfo info = new AppInfo();
				info.setAid(aid);
				info.setPackageName(pkgName);
				info.setAppName(getIntent().getStringExtra("EXTRA_SHORTCUT_NAME"));
				Intent intent = new Intent(MarketShortcutIconActivity.this, AppDetailsActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.putExtra("EXTRA_BACK2PARENT", true);
	            intent.putExtra("EXTRA_BACK2PARENT_TAB_INDEX", 0);
	            intent.putExtra("EXTRA_BACK2PARENT_PAGE_INDEX", 0);
	            intent.putExtra("EXTRA_DATA", info);
	            intent.putExtra("EXTRA_DATA_TYPE", 11);
	            startActivity(intent);
			} else {
				shortcutType = 1;
				StatsReporter.start(131090L);
				LocalPackageManager.getInstance(this).installApkFromNewTask(this, appIconUrl, getIntent().getStringExtra("EXTRA_SHORTCUT_PKG"));
			}
		}
		TaskExecutor2.runTask(new Runnable() {
		
			@Override
			public void run() {
				// Analytics are sent from a background task, so finish() below does not wait for
				// them.
				int fromId = new OnlineAnalysis(getApplicationContext()).setInput("BK_SHORT_CUT_ICON", shortcutType).send();
				Logger.error("BK_SHORT_CUT_ICON" + "-----" + shortcutType + "-----" + fromId);
			}
		});
		finish();
	}
	
	@Override
	public void setContentView(View view) {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(getThemeColor(android.R.color.transparent));
	}
	
}
