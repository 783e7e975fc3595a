/*
 * Shows a game ranking page whose list type comes from the GAME_TOP_TAG intent extra: a missing
 * extra or the default tag 49283072 gives type 2, and any other tag gives type 3. onCreate picks
 * the title, pops the stats node for that type and passes the tag through setParams before
 * super.onCreate. The GameDynamicGroup page reports listType from getType and gets the activity's
 * resume, pause and destroy events. Leaving through exitToParent, also used for navigation, pops
 * the node again, then flushes and uploads stats.
 */
package com.priravan.market.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.R;

import unnamed.ActionBar;
import unnamed.StatsReporter;
import unnamed.StringUtils;
import unnamed.TitleActionBar;

public class GameTopActivity extends ActionBarActivity implements TitleActionBar.OnNavigationListener {

	private GameDynamicGroup rankPage;
	private TitleActionBar titleBar;
	private int listType = 3;
	private String title="排行";
	@Override
	public void onCreate(Bundle arg0) {
		//排行页
		String setTitle = getIntent().getStringExtra("EXTRA_TITLE");
		// A null, empty or whitespace-only EXTRA_TITLE falls back to the launch_menu_top theme
		// string.
		if(setTitle != null && !StringUtils.isEmpty(setTitle.trim())){
			title=setTitle;
		}else {
			title = getThemeString(R.string.launch_menu_top);
		}
		int topTag = getIntent().getIntExtra("GAME_TOP_TAG", 49283072);
		if(topTag == 49283072){
			listType = 2;
		}else{
			listType = 3;
		}
		switch (listType) {
		case 2:
			StatsReporter.pop(5111808L, true);
			break;
		case 3:
			StatsReporter.pop(5046272L, true);
			break;
		default:
			break;
		}
		
		setParams(new Object[] { topTag });
		super.onCreate(arg0);
	}
	
	@Override
	public View createContentView3() {
		// getType reads listType when the group asks, so it returns the value chosen in onCreate.
		rankPage = new GameDynamicGroup(this, false) {
			@Override
			public int getType() {
				return listType;
			}
		};
		rankPage.setBackgroundColor(Color.TRANSPARENT);
		rankPage.show();
		return rankPage;
	}

	@Override
	public ActionBar createActionBar() {
		titleBar = new TitleActionBar(this);
		titleBar.setOnNavigationListener(this);
		titleBar.setTitle(title);
		titleBar.setItemVisibility(-4, View.VISIBLE);
		titleBar.setItemVisibility(-1, View.VISIBLE);
		return titleBar;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (rankPage != null) {
			rankPage.onActivityResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (rankPage != null) {
			rankPage.onActivityPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The page is destroyed before super.onDestroy, while pause and resume forward after
		// calling super.
		if (rankPage != null) {
			rankPage.onActivityDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean exitToParent() {
		// Pops the same node for the list type as onCreate did.
		switch (listType) {
		case 2:
			StatsReporter.pop(5111808L, true);
			break;
		case 3:
			StatsReporter.pop(5046272L, true);
			break;
		default:
			break;
		}
		
		StatsReporter.flush();
		StatsReporter.upload();
		return super.exitToParent();
	}

	@Override
	public void onNavigate() {
		exitToParent();
	}

	@Override
	protected boolean allowsTranslucentStatus() {
		return true;
	}
}
